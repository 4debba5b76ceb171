/*
 * Tests adding, editing and deleting vehicles through AddVehicle and the vehicle list, and the
 * vehicle limit without the pro purchase. fillAndSave fills the add form in the order it needs:
 * make and model, then the date through a DatePickerDialog, then the consumption unit. It checks
 * that the save button is enabled only once all of these are set. vehicleCount queries the
 * provider directly to confirm what was saved.
 */
package hu.galtatro.fuellog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;

import hu.galtatro.fuellog.add.AddVehicle;
import hu.galtatro.fuellog.common.Constants;
import hu.galtatro.fuellog.database.contentprovider.VehicleContentProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class VehiclesTest extends AppTestBase {

    private static void fillAndSave(AddVehicle add, String make, String model, int consumption) {
        // Save stays disabled before and after make and model; only the date enables it.
        assertFalse(add.findViewById(R.id.buttonAddVehicle).isEnabled());
        ((EditText) add.findViewById(R.id.editTextMake)).setText(make);
        ((EditText) add.findViewById(R.id.editTextModel)).setText(model);
        assertFalse(add.findViewById(R.id.buttonAddVehicle).isEnabled());
        click(add.getWindow().getDecorView(), R.id.editTextDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so (2020, 1, 3) is 3 February, shown day first
        // as "3.2.2020".
        picker.updateDate(2020, 1, 3);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("3.2.2020", text(add.getWindow().getDecorView(), R.id.editTextDate));
        ((Spinner) add.findViewById(R.id.spinnerConsumption)).setSelection(consumption);
        assertTrue(add.findViewById(R.id.buttonAddVehicle).isEnabled());
        click(add.getWindow().getDecorView(), R.id.buttonAddVehicle);
    }

    private static ListerActivity openVehicleList(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.menu_vehicles);
        return follow(main, ListerActivity.class);
    }

    private static int vehicleCount() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(VehicleContentProvider.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void addVehicleFromTheMainScreenShowsItsPage() {
        MainActivity main = startApp();
        ((ViewGroup) main.findViewById(R.id.linearLayoutAddStuff)).getChildAt(1).performClick();
        // peek leaves the intent queued for follow; it is kept to return a result to main
        // afterwards.
        Intent addIntent = shadowOf(main).peekNextStartedActivity();
        AddVehicle add = follow(main, AddVehicle.class);

        Spinner currency = add.findViewById(R.id.spinnerCurrency);
        // The currency spinner starts at the currency of the default locale and lists more than
        // 100 codes.
        assertEquals(java.util.Currency.getInstance(java.util.Locale.getDefault()).getCurrencyCode(),
                currency.getSelectedItem());
        assertTrue(currency.getCount() > 100);
        fillAndSave(add, "Skoda", "Octavia", 0);
        assertTrue(add.isFinishing());

        // Even with RESULT_CANCELED returned, the pager shows the new vehicle read from the
        // database.
        shadowOf(main).receiveResult(addIntent, Activity.RESULT_CANCELED, null);
        idle();
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("Octavia", pager.getAdapter().getPageTitle(0));
        assertEquals("Skoda", text(pager, R.id.textViewMake));
        assertEquals("3.2.2020", text(pager, R.id.textViewDate));
        assertEquals("l/100km", text(pager, R.id.textViewConsumption));
    }

    @Test
    public void mismatchedUnitsShowWrongDataAndSaveNothing() {
        ListerActivity list = openVehicleList(startApp());
        click(list.getWindow().getDecorView(), R.id.buttonAdd);
        AddVehicle add = follow(list, AddVehicle.class);

        fillAndSave(add, "Ford", "Mustang", 1);

        // The wrong-data dialog keeps the screen open and nothing is saved.
        assertFalse(add.isFinishing());
        assertEquals(add.getString(R.string.wrong_data), shadowOf(latestDialog()).getTitle());
        assertEquals(0, vehicleCount());

        ((Spinner) add.findViewById(R.id.spinnerDistance)).setSelection(1);
        ((Spinner) add.findViewById(R.id.spinnerVolume)).setSelection(1);
        click(add.getWindow().getDecorView(), R.id.buttonAddVehicle);
        assertTrue(add.isFinishing());
        assertEquals(1, vehicleCount());
    }

    @Test
    public void vehicleListShowsEditsAndDeletesRows() {
        insertVehicle("Opel", "Astra", 3, "Kilometre km", "Litre l");
        ListerActivity list = openVehicleList(startApp());
        ListView rows = list.findViewById(R.id.listViewContent);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Opel", text(row, R.id.textViewMake));
        assertEquals("Astra", text(row, R.id.textViewModel));
        assertEquals("1.2.2020", text(row, R.id.textViewDate));
        assertEquals("km/l", text(row, R.id.textViewConsumption));
        assertEquals("EUR", text(row, R.id.textViewCurrency));

        // Clicking a row opens AddVehicle filled with the saved values, including the consumption
        // position 3 and the currency.
        rows.performItemClick(row, 0, rows.getAdapter().getItemId(0));
        AddVehicle edit = follow(list, AddVehicle.class);
        assertEquals("Astra", text(edit.getWindow().getDecorView(), R.id.editTextModel));
        assertEquals(3, ((Spinner) edit.findViewById(R.id.spinnerConsumption)).getSelectedItemPosition());
        assertEquals("EUR", ((Spinner) edit.findViewById(R.id.spinnerCurrency)).getSelectedItem());
        ((EditText) edit.findViewById(R.id.editTextModel)).setText("Corsa");
        // The typed model must survive leaving and returning, since the save afterwards stores
        // "Corsa".
        leaveAndReturn(edit);
        click(edit.getWindow().getDecorView(), R.id.buttonAddVehicle);
        // Saving an edit updates the existing row: the count stays 1 and the currency is kept.
        assertEquals(1, vehicleCount());
        try (Cursor c = edit.getContentResolver().query(VehicleContentProvider.CONTENT_URI,
                new String[]{"vehiclemodel", "vehiclecurrency"}, null, null, null)) {
            c.moveToFirst();
            assertEquals("Corsa", c.getString(0));
            assertEquals("EUR", c.getString(1));
        }

        // The row view from before the edit still deletes. The confirmation names make and model,
        // and after OK both the table and the list adapter are empty.
        row.findViewById(R.id.buttonDelete).performClick();
        AlertDialog confirm = latestDialog();
        assertEquals("Opel Corsa", shadowOf(confirm).getMessage());
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, vehicleCount());
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void freeVersionAddsNoThirdVehicleButProDoes() {
        insertVehicle("Opel", "Astra", 0, "Kilometre km", "Litre l");
        insertVehicle("Opel", "Corsa", 0, "Kilometre km", "Litre l");
        ListerActivity list = openVehicleList(startApp());
        click(list.getWindow().getDecorView(), R.id.buttonAdd);
        // With two vehicles and no pro purchase, adding shows the pro info dialog and starts no
        // activity.
        assertEquals(list.getString(R.string.info_text_pro), shadowOf(latestDialog()).getMessage());
        assertNull(shadowOf(list).getNextStartedActivity());

        // With PRO_KEY owned, a fresh start allows the third vehicle.
        BillingClient.addOwnedPurchase(Constants.PRO_KEY);
        list = openVehicleList(startApp());
        click(list.getWindow().getDecorView(), R.id.buttonAdd);
        fillAndSave(follow(list, AddVehicle.class), "Opel", "Zafira", 0);
        assertEquals(3, vehicleCount());
    }
}
