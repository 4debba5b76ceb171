/*
 * Exercises the main screen's menu and dialogs. These are the rate prompt, driven by a run counter
 * and a flag in shared preferences, the info dialog's support mail, and the pro features, whose
 * state comes from the owned purchases that BillingClient reports at launch.
 * ShadowAlertDialog.reset is called between launches so that latestDialog cannot return a dialog
 * left over from an earlier launch.
 */
package hu.galtatro.fuellog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.android.billingclient.api.BillingClient;

import hu.galtatro.fuellog.common.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class MainMenuTest extends AppTestBase {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
    }

    private static boolean proItemShown(MainActivity main) {
        // A PopupMenu supplies an empty Menu to pass to onCreateOptionsMenu, so the pro item's
        // visibility can be read without the action bar.
        Menu menu = new PopupMenu(main, main.getWindow().getDecorView()).getMenu();
        main.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.menu_pro).isVisible();
    }

    @Test
    public void rateDialogAfterFiveRunsRatesOrIsDeclinedForGood() {
        // commit writes synchronously, so the value is in place before launch.
        prefs().edit().putLong(Constants.appRunCounter, 5).commit();
        startApp();
        // With the counter at 5, this launch shows no dialog; the next launch does.
        assertNull(latestDialog());

        MainActivity main = startApp();
        assertEquals(main.getString(R.string.rate_app), shadowOf(latestDialog()).getMessage());
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // Positive opens the store page for the app's package and sets the rateApp flag.
        assertEquals("market://details?id=hu.galtatro.fuellog", market.getDataString());
        assertTrue(prefs().getBoolean(Constants.rateApp, false));

        // Clearing the flag lets the next launch show the prompt again.
        prefs().edit().putBoolean(Constants.rateApp, false).commit();
        ShadowAlertDialog.reset();
        startApp();
        // Declining also sets the flag, so the launch after it shows nothing.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs().getBoolean(Constants.rateApp, false));
        ShadowAlertDialog.reset();
        startApp();
        assertNull(latestDialog());
    }

    @Test
    public void infoDialogSendsASupportMail() {
        MainActivity main = startApp();
        shadowOf(main).clickMenuItem(R.id.menu_info);
        assertEquals(main.getString(R.string.info_text), shadowOf(latestDialog()).getMessage());
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is carried inside the chooser as EXTRA_INTENT and is addressed by a
        // mailto URI.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(main.getString(R.string.email_sub), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void purchaseFlowLeavesTheFreeVersionUnpaid() {
        MainActivity main = startApp();
        // Asking to buy with no owned purchase leaves the app free, so the save item still gets
        // only the pro info dialog.
        shadowOf(main).clickMenuItem(R.id.menu_pro);
        idle();
        shadowOf(main).clickMenuItem(R.id.menu_save);
        assertEquals(main.getString(R.string.info_text_pro), shadowOf(latestDialog()).getMessage());
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        assertFalse(MainActivity.isProVersion);
        // The ad banners stay visible and the pro menu item is still offered.
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayoutBanners).getVisibility());
        assertTrue(proItemShown(main));
    }

    @Test
    public void ownedPurchaseHidesTheAdsAndWelcomesOnce() {
        BillingClient.addOwnedPurchase(Constants.PRO_KEY);
        MainActivity main = startApp();
        // The purchase found at launch turns on pro, hides the banners and shows the welcome
        // dialog.
        assertTrue(MainActivity.isProVersion);
        assertEquals(View.GONE, main.findViewById(R.id.linearLayoutBanners).getVisibility());
        assertEquals(main.getString(R.string.welcome_in_pro), shadowOf(latestDialog()).getMessage());

        ShadowAlertDialog.reset();
        main = startApp();
        // The welcome appears only on the first pro launch, and the pro item is hidden from then
        // on.
        assertNull(latestDialog());
        assertFalse(proItemShown(main));
    }

    @Test
    public void proSavesAndListsSavedDatabasesToRestore() throws Exception {
        BillingClient.addOwnedPurchase(Constants.PRO_KEY);
        MainActivity main = startApp();
        // The vehicleadmin folder must already exist for createNewFile to return true, and nothing
        // in the test makes it, so the pro launch has created it.
        File saved = new File(Environment.getExternalStorageDirectory() + "/vehicleadmin", "old_vehicle_admin.db");
        assertTrue(saved.createNewFile());

        shadowOf(main).clickMenuItem(R.id.menu_save);
        assertEquals(main.getString(R.string.info_text_save_restore), shadowOf(latestDialog()).getMessage());
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog files = latestDialog();
        assertEquals(main.getString(R.string.select_restore_file), shadowOf(files).getTitle());
        // The restore list shows the file by its name, and choosing it leads to the restore info
        // dialog.
        assertEquals("old_vehicle_admin.db", shadowOf(files).getItems()[0]);
        shadowOf(files).clickOnItem(0);
        idle();
        assertEquals(main.getString(R.string.restore_info), shadowOf(latestDialog()).getMessage());

        // save reads the database from the device's fixed /data/data path, which is not here
        shadowOf(main).clickMenuItem(R.id.menu_save);
        // Here the negative button is the one that starts the save.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(main.getString(R.string.oops_some_error), ShadowToast.getTextOfLatestToast());
    }
}
