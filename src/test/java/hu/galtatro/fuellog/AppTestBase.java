package hu.galtatro.fuellog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.karumi.dexter.DexterActivity;

import hu.galtatro.fuellog.database.contentprovider.VehicleContentProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Starts the app as the launcher would: the manifest's application and providers, the
 * permissions that it asks for granted, and a clean billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void grantPermissions() {
        dalvik.system.CloseGuard.setReporter((message, allocationSite) -> { });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    @After
    public void resetStatics() {
        MainActivity.isProVersion = false;
        BillingClient.clearOwnedPurchases();
    }

    /**
     * Runs the main looper, a frame's time included for layouts, and the loaders' background
     * pool until both have been quiet three times in a row: a worker that has taken a task but
     * not yet begun it looks quiet for a moment.
     */
    public static void idle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, round = 0; quiet < 3 && round < 5000; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            boolean busy = pool.getTaskCount() != pool.getCompletedTaskCount()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static MainActivity startApp() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
        return main;
    }

    /** Starts the activity that the given one asked for, checking that it is of the given class. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return next;
    }

    /** Pauses the screen and resumes it, as when the user switches to another app and back. */
    public static void leaveAndReturn(Activity screen) {
        new Instrumentation().callActivityOnPause(screen);
        new Instrumentation().callActivityOnResume(screen);
        idle();
    }

    /** The user refused the permission once, so Android asks the app to explain before asking again. */
    public static void refusedBefore(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(permission, true);
    }

    /**
     * Answers the system's permission dialog, which Dexter's screen started from the given one
     * must show, and takes it off the started screens: the given result for the given permission,
     * the others granted.
     */
    public static void answerPermission(Activity from, String permission, int result) {
        DexterActivity dexter = follow(from, DexterActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(dexter).getLastRequestedPermission();
        List<String> requested = Arrays.asList(asked.requestedPermissions);
        assertTrue(requested.contains(permission));
        shadowOf(dexter).getNextStartedActivity();
        int[] results = new int[requested.size()];
        results[requested.indexOf(permission)] = result;
        dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        idle();
    }

    /** Inserts a row of the given columns and values (null leaves one empty) through the app's provider. */
    public static void insert(Uri uri, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            Object value = columnsAndValues[i + 1];
            values.put((String) columnsAndValues[i], value == null ? null : value.toString());
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }

    public static void insertVehicle(String make, String model, int consumption, String distance, String volume) {
        insert(VehicleContentProvider.CONTENT_URI, "vehiclemade", make, "vehiclemodel", model,
                "vehicledate", "1.2.2020", "vehicleconsumption", consumption, "vehicledistance", distance,
                "vehiclevolume", volume, "vehiclecurrency", "EUR");
    }

    public static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses one of the dialog's buttons, as a user's tap would. */
    public static void press(android.app.Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }
}
