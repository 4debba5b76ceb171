/*
 * Tests the vehicle page in MainActivity's pager: the fields it shows, the intents its buttons
 * start, the service reminder indicator, and setting the vehicle picture from the gallery or the
 * camera. Gallery is registered per test under "test.gallery" or "media" and serves the file named
 * in its static picked field, which photo writes. pick drives the image dialog and returns the
 * chooser's result, so the app reads the picture through Gallery and stores it in the vehicle
 * image table. picked is static and outlives a test, so every test that registers Gallery sets it
 * first.
 */
package hu.galtatro.fuellog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import hu.galtatro.fuellog.database.contentprovider.ServiceContentProvider;
import hu.galtatro.fuellog.database.contentprovider.VehicleImageContentProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VehiclePageTest extends AppTestBase {

    /**
     * One day in milliseconds, used to place service dates on either side of now.
     */
    private static final long DAY = 86_400_000L;

    /**
     * Plays the gallery and the media store: answers the DATA column with the path of the picked
     * file, or with no picked file, as a document provider does, a cursor without that column;
     * a new row's file is the picked one.
     */
    public static class Gallery extends ContentProvider {
        /**
         * Path of the picture to serve; null stands for a picked document that has no file path.
         */
        static String picked;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The only column is DATA when picked is set and _display_name when it is null. One
            // row is always added, holding picked, which may be null.
            MatrixCursor cursor = new MatrixCursor(new String[]{picked == null ? "_display_name" : MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picked});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ignores the values and answers with row 1. The camera test receives this URI as
            // EXTRA_OUTPUT.
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Serves the picked file read-only whatever the URI.
            return ParcelFileDescriptor.open(new File(picked), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Adds a service for vehicle 1 on the given date. The reminder test varies the date and
     * whether the description is null.
     */
    private static void addService(long date, String description) {
        insert(ServiceContentProvider.CONTENT_URI, "servicevehicleid", 1, "servicedate", date,
                "servicedescription", description);
    }

    private static void pickFromGallery(MainActivity main, int width, int height) throws Exception {
        photo(main, width, height);
        pick(main);
    }

    /** A red picture of the given size, picked in the gallery or taken by the camera. */
    private static void photo(MainActivity main, int width, int height) throws Exception {
        // The width is part of the file name, so pictures of different sizes in one test go to
        // different files in the app's cache.
        File file = new File(main.getCacheDir(), "picked" + width + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Gallery.picked = file.getPath();
    }

    private static void pick(MainActivity main) {
        click(main.findViewById(R.id.pager), R.id.relativeLayoutImage);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        Intent gallery = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.gallery/images/1")));
        idle();
    }

    private static int storedImages() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(VehicleImageContentProvider.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    private static int[] storedImageSize() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(VehicleImageContentProvider.CONTENT_URI, null, null, null, null)) {
            // Requires exactly one image row with id 1, so a second pick for the same vehicle
            // replaces the picture instead of adding a row. The size comes from decoding the
            // stored JPEG.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("_id")));
            byte[] jpeg = c.getBlob(c.getColumnIndexOrThrow("vehicleimage"));
            Bitmap stored = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            return new int[]{stored.getWidth(), stored.getHeight()};
        }
    }

    @Test
    public void pageShowsTheVehicleAndItsButtonsOpenItsScreens() {
        insertVehicle("Opel", "Astra", 3, "Kilometre km", "Litre l");
        MainActivity main = startApp();
        View page = main.findViewById(R.id.pager);
        assertEquals("Opel", text(page, R.id.textViewMake));
        assertEquals("Astra", text(page, R.id.textViewModel));
        assertEquals("1.2.2020", text(page, R.id.textViewDate));
        assertEquals("km/l", text(page, R.id.textViewConsumption));

        // Parallel arrays: entry i of the buttons, the expected activities and the expected
        // "loader" extras belong together.
        int[] buttons = {R.id.buttonFillUp, R.id.buttonService, R.id.buttonCosts, R.id.buttonGraphs, R.id.buttonCalculator};
        Class<?>[] screens = {ListerActivity.class, ListerActivity.class, ListerActivity.class,
                GraphActivity.class, CalculatorActivity.class};
        int[] loaders = {2, 1, 3, 0, 0};
        for (int i = 0; i < buttons.length; i++) {
            click(page, buttons[i]);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            Bundle extras = started.getExtras();
            assertEquals(loaders[i], extras.getInt("loader"));
            assertEquals(1, extras.getInt("vehicleId"));
            assertEquals("EUR", extras.getString("currency"));
            assertEquals("km", extras.getString("distance"));
            // For service and costs, the consumption and volume extras are not checked.
            if (buttons[i] != R.id.buttonService && buttons[i] != R.id.buttonCosts) {
                assertEquals(3, extras.getInt("consumption"));
                assertEquals("l", extras.getString("volume"));
            }
        }
    }

    @Test
    public void serviceIndicatorShowsOnlyForADueReminder() {
        insertVehicle("Opel", "Astra", 0, "Kilometre km", "Litre l");
        long now = System.currentTimeMillis();
        // A future reminder with no description and a past service with a description both leave
        // the indicator hidden.
        addService(now + DAY, null);
        addService(now - DAY, "oil");
        MainActivity main = startApp();
        assertEquals(View.GONE, main.findViewById(R.id.viewRectangle).getVisibility());

        // A past-dated service without a description shows it. startApp runs again so the page
        // reads the new row.
        addService(now - DAY, null);
        main = startApp();
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewRectangle).getVisibility());
    }

    @Test
    public void galleryPictureIsDownsampledStoredAndShownAgain() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        insertVehicle("Opel", "Astra", 0, "Kilometre km", "Litre l");
        MainActivity main = startApp();

        pickFromGallery(main, 2400, 1200);
        // 2400 by 1200 is stored as 600 by 300, a quarter in each dimension with the aspect kept.
        assertEquals(600, storedImageSize()[0]);
        assertEquals(300, storedImageSize()[1]);

        main = startApp();
        // After a restart the page shows the stored 600-wide picture.
        Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.imageViewPicture)).getDrawable()).getBitmap();
        assertEquals(600, shown.getWidth());

        pickFromGallery(main, 800, 400);
        // An 800-wide picture is stored unscaled.
        assertEquals(800, storedImageSize()[0]);
    }

    @Test
    public void cameraPhotoGoesIntoANewMediaStoreRowAndIsStoredAfterTheScreenWasRecreated() throws Exception {
        // Registered under "media", so the app's insert of a new MediaStore row for the capture
        // reaches Gallery and gets row 1.
        Robolectric.setupContentProvider(Gallery.class, "media");
        insertVehicle("Opel", "Astra", 0, "Kilometre km", "Litre l");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity main = screen.get();
        photo(main, 200, 100);
        click(main.findViewById(R.id.pager), R.id.relativeLayoutImage);
        // The negative button leads to the camera.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);

        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        assertTrue(output.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        // The page stays open while the camera runs.
        assertFalse(main.isFinishing());

        // The screen is rebuilt while the camera is open, and the result goes to the new instance.
        // It must still know the output row, since the 200-wide photo is stored from it.
        screen.recreate();
        idle();
        screen.get().onActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        idle();
        assertEquals(200, storedImageSize()[0]);
    }

    @Test
    public void aPickedDocumentWithoutAFilePathIsReportedAndNotStored() {
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        // With picked null, the query answers without a DATA column, so the app cannot get a file
        // path; it shows the error toast and stores no image.
        Gallery.picked = null;
        insertVehicle("Opel", "Astra", 0, "Kilometre km", "Litre l");
        MainActivity main = startApp();
        pick(main);
        assertEquals("Image loading error", ShadowToast.getTextOfLatestToast());
        assertEquals(0, storedImages());
    }

    @Test
    public void cameraRefusedBeforeIsAskedForAgainAndStaysClosedWhileRefused() {
        insertVehicle("Opel", "Astra", 0, "Kilometre km", "Litre l");
        MainActivity main = startApp();
        refusedBefore(Manifest.permission.CAMERA);
        click(main.findViewById(R.id.pager), R.id.relativeLayoutImage);
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // After the camera permission is denied, no activity is started, so the camera stays
        // closed.
        answerPermission(main, Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
