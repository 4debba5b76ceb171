/*
 * Drives the fill-up, service and cost lists end to end. Each test inserts a vehicle and opens its
 * list from the main page. Entries are added through the add screens or straight through the
 * content providers, and the list is then rebuilt so its rows can be read from the adapter. An
 * edit goes through an item click to the add screen, and provider queries check what was stored. A
 * delete presses the row's delete button and confirms the dialog, after which the same list
 * instance must already show the change.
 */
package hu.galtatro.fuellog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import hu.galtatro.fuellog.add.AddCost;
import hu.galtatro.fuellog.add.AddFillUp;
import hu.galtatro.fuellog.add.AddService;
import hu.galtatro.fuellog.database.contentprovider.CostContentProvider;
import hu.galtatro.fuellog.database.contentprovider.FillUpContentProvider;
import hu.galtatro.fuellog.database.contentprovider.ServiceContentProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class ListsTest extends AppTestBase {

    /** 10.01.2020 09:05, local time */
    private static final long STORED = new Calendar.Builder().setDate(2020, 0, 10).setTimeOfDay(9, 5, 0).build().getTimeInMillis();
    /**
     * The same day at 00:00 local time. Rows stored at this moment must still carry it after an
     * edit, which shows that saving keeps the stored date instead of taking a new one.
     */
    private static final long MIDNIGHT = new Calendar.Builder().setDate(2020, 0, 10).build().getTimeInMillis();

    /** Opens the vehicle's list through the page's button. */
    private static ListerActivity openList(int button) {
        // The vehicle is inserted before launch so the main screen has a page with the list
        // buttons; rows inserted before this call use vehicle id 1 as well.
        insertVehicle("Opel", "Astra", 0, "Kilometre km", "Litre l");
        MainActivity main = startApp();
        click(main.findViewById(R.id.pager), button);
        return follow(main, ListerActivity.class);
    }

    /** Back on the list, as after the add or edit screen closed. */
    private static ListerActivity reopen(ListerActivity list) {
        // A new instance built from the same intent reloads every row, including those inserted
        // straight through the provider; the old instance is left as it was.
        ListerActivity again = Robolectric.buildActivity(ListerActivity.class, list.getIntent()).setup().get();
        idle();
        return again;
    }

    private static View row(ListerActivity list, int position) {
        ListView rows = list.findViewById(R.id.listViewContent);
        // A null convertView makes the adapter build a fresh row, so no state from a recycled view
        // is read.
        return rows.getAdapter().getView(position, null, rows);
    }

    private static int rowCount(ListerActivity list) {
        return ((ListView) list.findViewById(R.id.listViewContent)).getAdapter().getCount();
    }

    private static <T extends Activity> T editRow(ListerActivity list, int position, Class<T> type) {
        ListView rows = list.findViewById(R.id.listViewContent);
        // Clicks the item as a tap on the row would, passing its view, position and id, then
        // checks the edit screen that the click starts.
        rows.performItemClick(row(list, position), position, rows.getAdapter().getItemId(position));
        return follow(list, type);
    }

    private static void deleteRow(ListerActivity list, int position) {
        row(list, position).findViewById(R.id.buttonDelete).performClick();
        // A delete needs the confirmation dialog, and pressing its positive button carries it out.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static long storedLong(Uri uri, String column) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{column}, null, null, "_id")) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Test
    public void fillUpsAreListedNewestFirstWithDistanceAndConsumption() {
        ListerActivity list = openList(R.id.buttonFillUp);
        click(list.getWindow().getDecorView(), R.id.buttonAdd);
        AddFillUp add = follow(list, AddFillUp.class);
        type(add, R.id.editTextOdometer, "1000");
        type(add, R.id.editTextVolume, "40");
        // Odometer and volume alone leave save disabled; a price is needed as well.
        assertFalse(add.findViewById(R.id.buttonAddFillUp).isEnabled());
        // A lone dot is typed first, as a user starting a decimal would. The total then follows
        // the full 1.5: 40 × 1.5 = 60.0.
        type(add, R.id.editTextPrice, ".");
        type(add, R.id.editTextPrice, "1.5");
        assertEquals("60.0", text(add.getWindow().getDecorView(), R.id.editTextTotalPrice));
        click(add.getWindow().getDecorView(), R.id.buttonAddFillUp);
        assertTrue(add.isFinishing());

        insert(FillUpContentProvider.CONTENT_URI, "fillupvehicleid", 1, "fillupodometer", 1500,
                "fillupvolume", 35, "fillupvolumeprice", 1.5, "filluppartial", 1, "fillupdate", MIDNIGHT);
        insert(FillUpContentProvider.CONTENT_URI, "fillupvehicleid", 1, "fillupodometer", 2100,
                "fillupvolume", 42, "fillupvolumeprice", 2, "filluppartial", 0, "fillupdate", MIDNIGHT);
        // The list must be rebuilt before it shows the two provider inserts.
        list = reopen(list);

        // Rows come in descending odometer order, which here is also reverse insertion order:
        // 2100, 1500, 1000.
        View newest = row(list, 0);
        assertEquals("10.01.2020", text(newest, R.id.textViewDate));
        assertEquals("2100 km", text(newest, R.id.textViewKM));
        assertEquals("+600 km", text(newest, R.id.textViewPlusKM));
        // 42 l over the 600 km since 1500 gives 7.0 l/100km, and 42 × 2 gives 84.0 EUR.
        assertEquals("7.0 l/100km", text(newest, R.id.textViewConsumption));
        assertEquals("42.0 l", text(newest, R.id.textViewLiters));
        assertEquals("84.0 EUR", text(newest, R.id.textViewPrice));
        assertEquals("+500 km", text(row(list, 1), R.id.textViewPlusKM));
        // The partial fill-up shows the partial_data text instead of a consumption.
        assertEquals(list.getString(R.string.partial_data), text(row(list, 1), R.id.textViewConsumption));
        assertEquals("1000 km", text(row(list, 2), R.id.textViewKM));
        // The oldest fill-up has no earlier one, so its distance is empty.
        assertEquals("", text(row(list, 2), R.id.textViewPlusKM));
    }

    @Test
    public void editingAFillUpKeepsItsDateAndDeleteRemovesIt() {
        insert(FillUpContentProvider.CONTENT_URI, "fillupvehicleid", 1, "fillupodometer", 1000,
                "fillupvolume", 40, "fillupvolumeprice", 1.5, "filluppartial", 1, "fillupdate", MIDNIGHT);
        ListerActivity list = openList(R.id.buttonFillUp);

        AddFillUp edit = editRow(list, 0, AddFillUp.class);
        assertEquals("1000", text(edit.getWindow().getDecorView(), R.id.editTextOdometer));
        assertEquals("10.01.2020", text(edit.getWindow().getDecorView(), R.id.editTextDate));
        // The stored filluppartial value of 1 appears as the checked box.
        assertTrue(((CheckBox) edit.findViewById(R.id.checkBoxPartialFillUp)).isChecked());
        type(edit, R.id.editTextVolume, "30");
        click(edit.getWindow().getDecorView(), R.id.buttonAddFillUp);
        assertEquals(30, storedLong(FillUpContentProvider.CONTENT_URI, "fillupvolume"));
        assertEquals(MIDNIGHT, storedLong(FillUpContentProvider.CONTENT_URI, "fillupdate"));

        // The delete happens on the list opened before the edit, which must update itself to zero
        // rows.
        deleteRow(list, 0);
        assertEquals(0, rowCount(list));
    }

    @Test
    public void servicesAreDoneRemindersOrNew() {
        ListerActivity list = openList(R.id.buttonService);
        click(list.getWindow().getDecorView(), R.id.buttonAdd);
        AddService done = follow(list, AddService.class);
        type(done, R.id.editTextOdometer, "5000");
        type(done, R.id.editTextCost, "120");
        // Odometer and cost alone leave save disabled until a description is typed.
        assertFalse(done.findViewById(R.id.buttonAddService).isEnabled());
        type(done, R.id.editTextDescription, "oil");
        click(done.getWindow().getDecorView(), R.id.buttonAddService);

        click(list.getWindow().getDecorView(), R.id.buttonAdd);
        AddService reminder = follow(list, AddService.class);
        click(reminder.getWindow().getDecorView(), R.id.editTextDate);
        Calendar next = Calendar.getInstance();
        next.add(Calendar.YEAR, 1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // A date a year ahead makes this service a reminder: odometer and description become
        // disabled while save stays enabled.
        picker.updateDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertFalse(reminder.findViewById(R.id.editTextOdometer).isEnabled());
        assertFalse(reminder.findViewById(R.id.editTextDescription).isEnabled());
        assertTrue(reminder.findViewById(R.id.buttonAddService).isEnabled());
        click(reminder.getWindow().getDecorView(), R.id.buttonAddService);
        Intent calendar = shadowOf(reminder).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        long begin = calendar.getLongExtra("beginTime", 0);
        // The calendar event lasts one hour minus one millisecond, so a begin of 0 would give an
        // end of 3,599,999.
        assertEquals(begin - 1 + 3_600_000, calendar.getLongExtra("endTime", 0));
        assertEquals(list.getString(R.string.service), calendar.getStringExtra("title"));

        // A past-dated service with a date only, and no odometer, cost or description.
        insert(ServiceContentProvider.CONTENT_URI, "servicevehicleid", 1, "servicedate", STORED);
        list = reopen(list);
        // Rows are expected newest date first: next year's reminder, then the done service saved
        // just now, then the 2020 row.
        TextView reminderType = row(list, 0).findViewById(R.id.textViewType);
        assertEquals(list.getString(R.string.subsequent), reminderType.getText().toString());
        assertEquals(list.getColor(R.color.yellow), reminderType.getCurrentTextColor());
        assertEquals(list.getString(R.string.no_data), text(row(list, 0), R.id.textViewDesc));
        TextView doneType = row(list, 1).findViewById(R.id.textViewType);
        assertEquals(list.getString(R.string.done), doneType.getText().toString());
        assertEquals(list.getColor(R.color.green), doneType.getCurrentTextColor());
        assertEquals("oil", text(row(list, 1), R.id.textViewDesc));
        assertEquals("120.0 EUR", text(row(list, 1), R.id.textViewPrice));
        // The 2020 row with no data gets the new_service label in red and no_data for its
        // kilometres.
        TextView newType = row(list, 2).findViewById(R.id.textViewType);
        assertEquals(list.getString(R.string.new_service), newType.getText().toString());
        assertEquals(list.getColor(R.color.red), newType.getCurrentTextColor());
        assertEquals(list.getString(R.string.no_data), text(row(list, 2), R.id.textViewKM));
    }

    @Test
    public void editingAServiceKeepsItsMomentAndDeleteRemovesIt() {
        insert(ServiceContentProvider.CONTENT_URI, "servicevehicleid", 1, "servicedate", STORED,
                "serviceodometer", 900, "servicecost", 50, "servicedescription", "tyres");
        ListerActivity list = openList(R.id.buttonService);

        AddService edit = editRow(list, 0, AddService.class);
        assertEquals("09:05", text(edit.getWindow().getDecorView(), R.id.editTextTime));
        type(edit, R.id.editTextDescription, "winter tyres");
        // Text typed into the field must survive a pause and resume of the edit screen.
        leaveAndReturn(edit);
        assertEquals("winter tyres", text(edit.getWindow().getDecorView(), R.id.editTextDescription));
        click(edit.getWindow().getDecorView(), R.id.buttonAddService);
        // Saving after the description edit must keep STORED to the minute, so the 09:05 read into
        // the time field is written back unchanged.
        assertEquals(STORED, storedLong(ServiceContentProvider.CONTENT_URI, "servicedate"));

        deleteRow(list, 0);
        assertEquals(0, rowCount(list));
    }

    @Test
    public void aStoredReminderCanBeSavedAndTodayLaterIsADoneService() {
        insert(ServiceContentProvider.CONTENT_URI, "servicevehicleid", 1, "servicedate",
                System.currentTimeMillis() + 86_400_000L);
        ListerActivity list = openList(R.id.buttonService);
        // A stored service one day ahead opens as a reminder: cost is disabled and save is
        // enabled.
        AddService reminder = editRow(list, 0, AddService.class);
        assertFalse(reminder.findViewById(R.id.editTextCost).isEnabled());
        assertTrue(reminder.findViewById(R.id.buttonAddService).isEnabled());

        click(list.getWindow().getDecorView(), R.id.buttonAdd);
        AddService today = follow(list, AddService.class);
        click(today.getWindow().getDecorView(), R.id.editTextTime);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // With the time moved to 23:59 on the default date, saving must start no calendar activity
        // and must store the odometer, as for a done service.
        picker.updateTime(23, 59);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        type(today, R.id.editTextOdometer, "5000");
        type(today, R.id.editTextCost, "120");
        type(today, R.id.editTextDescription, "oil");
        click(today.getWindow().getDecorView(), R.id.buttonAddService);
        assertNull(shadowOf(today).getNextStartedActivity());
        try (Cursor c = list.getContentResolver().query(ServiceContentProvider.CONTENT_URI,
                new String[]{"serviceodometer"}, "servicedescription=?", new String[]{"oil"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(5000, c.getLong(0));
        }
    }

    @Test
    public void costsShowTheirTypeKeepTheirDateOnEditAndAreDeleted() {
        ListerActivity list = openList(R.id.buttonCosts);
        click(list.getWindow().getDecorView(), R.id.buttonAdd);
        AddCost add = follow(list, AddCost.class);
        type(add, R.id.editTextOdometer, "1200");
        type(add, R.id.editTextCost, "9.5");
        type(add, R.id.editTextDescription, "motorway");
        ((Spinner) add.findViewById(R.id.spinnerCostType)).setSelection(1);
        click(add.getWindow().getDecorView(), R.id.buttonAddCost);

        insert(CostContentProvider.CONTENT_URI, "costvehicleid", 1, "costdate", MIDNIGHT, "costodometer", 800,
                "costcost", 30, "costdescription", "speeding", "costtype", 2);
        list = reopen(list);
        assertEquals("Toll", text(row(list, 0), R.id.textViewType));
        assertEquals("9.5 EUR", text(row(list, 0), R.id.textViewPrice));
        assertEquals("Fine", text(row(list, 1), R.id.textViewType));

        // Editing the Fine row selects its stored type 2 and keeps its MIDNIGHT date while the
        // cost changes to 35.
        AddCost edit = editRow(list, 1, AddCost.class);
        assertEquals(2, ((Spinner) edit.findViewById(R.id.spinnerCostType)).getSelectedItemPosition());
        type(edit, R.id.editTextCost, "35");
        click(edit.getWindow().getDecorView(), R.id.buttonAddCost);
        try (Cursor c = list.getContentResolver().query(CostContentProvider.CONTENT_URI,
                new String[]{"costcost", "costdate"}, "costtype=2", null, null)) {
            c.moveToFirst();
            assertEquals(35, c.getLong(0));
            assertEquals(MIDNIGHT, c.getLong(1));
        }

        // Deleting row 0, the Toll cost, leaves only the Fine row on the same list instance.
        deleteRow(list, 0);
        assertEquals(1, rowCount(list));
        assertEquals("Fine", text(row(list, 0), R.id.textViewType));
    }
}
