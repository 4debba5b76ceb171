/*
 * Drives the main screen. On creation it requests calendar and storage permissions, sets up a
 * pager for vehicles, starts a cursor loader over the vehicle content provider, ensures a backup
 * folder exists on external storage, then counts runs, may ask for a rating and starts billing to
 * choose between ads and pro mode. Loader results are converted to VehicleDTO objects and poured
 * into the MainFragmentAdapter's list, giving one page per vehicle. Menu actions open the vehicle
 * list, an info dialog or the purchase flow, or, for pro only, copy the raw database file to and
 * from the external folder. A successful purchase reruns the rating and pro check, which refreshes
 * the static isProVersion flag that the save menu reads.
 */
package hu.galtatro.fuellog;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import hu.galtatro.fuellog.add.AddVehicle;
import hu.galtatro.fuellog.common.Constants;
import hu.galtatro.fuellog.common.ProVersionUtil;
import hu.galtatro.fuellog.database.contentprovider.VehicleContentProvider;
import hu.galtatro.fuellog.database.dto.VehicleDTO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

/**
 * The main activity of the vehicle admin application.
 * It is the entry point.
 */
public class MainActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, PurchasesUpdatedListener {
    /**
     * Folder name appended to the external storage root. onCreate, saveDatabase, restoreFile and
     * listRestoreDirectory all build their paths from it, so backups and the restore listing share
     * one place.
     */
    private static String directoryName = "/vehicleadmin";
    /**
     * Built in getBillingContent during onCreate, and built again each time rateAppAndCheckPro
     * runs after a purchase. The pro menu item and the buy dialog pass it to ProVersionUtil.
     */
    private BillingClient billingClient;
    /**
     * Mirrors the persisted rate flag. Either rating dialog button sets it true, after which the
     * run counter is no longer increased on later starts.
     */
    private boolean rated;
    /**
     * Request code shared by the vehicle list and the add-vehicle activity. onActivityResult
     * restarts the vehicle loader for this code only.
     */
    private final int requestCodeVehicle = 1001;
    /**
     * Static, so it outlives this activity instance. Only handleFreeAndProContent writes it and
     * the save menu reads it; it stays false until the billing check calls back.
     */
    public static boolean isProVersion = false;
    /**
     * Obtained in onCreate and used in onResume, which the activity lifecycle always runs after
     * onCreate.
     */
    private Tracker tracker;
    /**
     * Its adapter is always the MainFragmentAdapter set in onCreate; onLoadFinished casts to that
     * type.
     */
    ViewPager mPager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Ask for calendar and external storage permissions.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.WRITE_CALENDAR,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .withListener(
                        new MultiplePermissionsListener() {
                            // The outcome is not acted on: the rest of onCreate runs whether or
                            // not the permissions are granted.
                            @Override
                            public void onPermissionsChecked(final MultiplePermissionsReport report) {
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(
                                    final List<PermissionRequest> permissions,
                                    final PermissionToken token) {
                                // Continues the request without showing a custom rationale, so the
                                // system permission dialog still appears.
                                token.continuePermissionRequest();
                            }
                        }).check();

        // The cast requires the application class to be AnalyticsApplication.
        tracker = ((AnalyticsApplication)getApplication()).
                getDefaultTracker();

        mPager = (ViewPager) findViewById(R.id.pager);
        // The adapter starts with an empty list; pages appear only once onLoadFinished fills it.
        mPager.setAdapter(new MainFragmentAdapter(getSupportFragmentManager()));

        // Loader id 0 with this activity as callbacks. onCreateLoader builds the query,
        // onLoadFinished fills the pager, and onActivityResult restarts the same id.
        getSupportLoaderManager().initLoader(0, null, this);

        String path = Environment.getExternalStorageDirectory().toString()
                + directoryName;
        File directory = new File(path);
        // isDirectory is already false for a missing path, so this branch runs when the folder is
        // absent or is a plain file. mkdir creates only the last path segment, and its result is
        // ignored.
        if (!(directory.isDirectory() && directory.exists())) {
            directory.mkdir();
        }

        // Runs after the pager and loader are set up, because the billing callback it starts
        // touches views of this layout.
        rateAppAndCheckPro();
    }

    /**
     * Checks if pro version already bought.
     * If yes the ads are removed.
     */
    private void getBillingContent() {
        // The billing client is built with this activity as the purchases listener, so purchase
        // results arrive in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).setListener(this)
                .enablePendingPurchases().build();
        // The connection is asynchronous; the pro check only starts once setup finishes. The setup
        // result is not inspected, so the check runs whatever it reports.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(
                    final BillingResult initialBRR) {
                ProVersionUtil.checkIsProInstalled(MainActivity.this,
                        billingClient, new ProVersionUtil.ProInstalledCallback() {
                            @Override
                            public void isProInstalled(
                                    final boolean isProVersion) {
                                // The callback hands the pro status to handleFreeAndProContent,
                                // which sets the static flag and shows or hides the ads.
                                handleFreeAndProContent(isProVersion);
                            }
                        });
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged; nothing here reconnects the client.
                Log.d("BILLING",
                        "onBillingServiceDisconnected | DISCONNECTED");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen view is sent on every resume, so returning from the vehicle list or the add
        // screen counts again.
        tracker.setScreenName("MainActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Asks the user to rate the app after a few runs, counts the runs
     * until rated, and checks the pro version.
     */
    private void rateAppAndCheckPro() {
        final SharedPreferences pref = getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
        final Editor editor = pref.edit();
        // The stored count of earlier runs. The first run reads 0 and stores 1.
        long counter = pref.getLong(Constants.appRunCounter, 0);
        rated = pref.getBoolean(Constants.rateApp, false);
        // The dialog needs a stored count above 5. Example: the seventh run reads 6, so it is the
        // first run to ask, unless rating was already answered.
        if (5L < counter && !rated) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(R.string.va_info)
                    .setMessage(R.string.rate_app)
                    .setIcon(R.drawable.ic_launcher)
                    .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Opens the store listing for this package through the market scheme.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                    "market://details?id=" + getApplicationContext().getPackageName())));
                            rated = true;
                            editor.putBoolean(Constants.rateApp, rated);
                            // Persists the answer asynchronously. The negative button below writes
                            // the same flag synchronously with commit.
                            editor.apply();
                        }
                    })
                    .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            rated = true;
                            editor.putBoolean(Constants.rateApp, rated);
                            editor.commit();
                            dialog.cancel();
                        }
                    })
                    .create().show();
        }
        // Billing starts on every call, whether or not the rating dialog was shown.
        getBillingContent();

        // show() does not block, so this runs before any dialog button is pressed. On the run that
        // shows the dialog, rated is still false here and the counter is increased once more.
        if (!rated) {
            // Pre-increment, so the stored value is one more than the value read. Example: read 3,
            // store 4.
            editor.putLong(Constants.appRunCounter, ++counter);
            editor.commit();
        }
    }

    /**
     * Set up the ads for free version, hide them for pro version.
     *
     * @param isProVersion
     *            boolean to decide if it is pro or not
     */
    private void handleFreeAndProContent(final boolean isProVersion) {
        // Set first, so the save menu sees the current status even before the views below are
        // changed.
        MainActivity.isProVersion = isProVersion;
        final SharedPreferences pref = getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
        final Editor editor = pref.edit();

        final LinearLayout linearLayoutBanners = (LinearLayout) findViewById(R.id.linearLayoutBanners);

        if (!isProVersion) {
            // Ads are initialised and a banner is requested only on the free path.
            MobileAds.initialize(this, getResources().getString(R.string.banner_ad_unit_id));

            final AdView mAdView = (AdView) findViewById(R.id.adView);

            final AdRequest adRequest = new AdRequest.Builder().build();

            // Start loading the ad in the background.
            mAdView.loadAd(adRequest);
        } else {
            // Hiding the container removes the whole banner area from the layout in pro mode.
            linearLayoutBanners.setVisibility(View.GONE);
        }

        // The welcome dialog appears once: afterwards the persisted appIsPro flag is true. That
        // flag also hides the buy item the next time the options menu is built. Nothing here sets
        // it back to false.
        if (isProVersion && !pref.getBoolean(Constants.appIsPro, false)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(R.string.va_info)
                    .setMessage(R.string.welcome_in_pro)
                    .setIcon(R.drawable.ic_launcher)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.cancel();
                        }
                    })
                    .create().show();
            editor.putBoolean(Constants.appIsPro, true);
            editor.apply();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        Log.d("activity", "result");
        // Any result from either child activity, whatever its result code, reloads the vehicle
        // list.
        if (requestCode == requestCodeVehicle) {
            getSupportLoaderManager().restartLoader(0, null, this);

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        final MenuItem itemBuy = menu.findItem(R.id.menu_pro);
        final SharedPreferences pref = getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
        // Visibility follows the persisted appIsPro flag rather than the static isProVersion
        // field.
        itemBuy.setVisible(!pref.getBoolean(Constants.appIsPro, false));
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The method returns true for every item, including ids not handled here.
        switch (item.getItemId()) {
            case R.id.menu_vehicles: {
                final Intent intent = new Intent(this, ListerActivity.class);
                // The extra tells ListerActivity which loader to run; here it is the vehicles
                // loader.
                intent.putExtra("loader", ListerActivity.LOADER_VEHICLES);
                startActivityForResult(intent, requestCodeVehicle);
                break;
            }

            case R.id.menu_info: {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.va_info)
                        .setMessage(R.string.info_text)
                        .setIcon(R.drawable.ic_launcher)
                        .setNegativeButton(android.R.string.ok, null)
                        .setPositiveButton(R.string.email, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int which) {
                                // ACTION_SENDTO with a mailto Uri limits the chooser to mail apps.
                                // The subject comes from resources.
                                final Intent intent = new Intent(
                                        Intent.ACTION_SENDTO,
                                        Uri.fromParts("mailto", "support@mail.example", null)
                                );
                                intent.putExtra(Intent.EXTRA_SUBJECT,
                                        getResources().getString(R.string.email_sub));
                                startActivity(Intent.createChooser(intent,
                                        "Send email..."));
                            }
                        })
                        .create().show();
                break;
            }

            case R.id.menu_pro: {
                // Uses the client built in getBillingContent. The purchase result comes back
                // through onPurchasesUpdated.
                ProVersionUtil.startPurchaseFlow(this, Constants.PRO_KEY,
                        billingClient);
                break;
            }

            case R.id.menu_save: {
                // Gated by the static flag, which stays false until the billing callback has
                // reported pro.
                if (isProVersion) {
                    final AlertDialog.Builder builderSaveRestore = new AlertDialog.Builder(this);
                    // Save sits on the negative button and Restore on the positive one.
                    builderSaveRestore
                            .setTitle(R.string.save_restore)
                            .setMessage(R.string.info_text_save_restore)
                            .setNegativeButton(R.string.save, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        final DialogInterface dialog, final int which) {
                                    try {
                                        // A missing database file raises FileNotFoundException, an
                                        // IOException subclass, so it lands in this catch as well.
                                        saveDatabase();
                                    } catch (final IOException e) {
                                        Toast.makeText(MainActivity.this, R.string.oops_some_error, Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setPositiveButton(R.string.restore, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        final DialogInterface dialog, final int which) {
                                    // File.list returns null when the folder is not a readable
                                    // directory. Each call to listRestoreDirectory re-reads the
                                    // folder, so the name picked by index below comes from a
                                    // listing taken at click time.
                                    if (MainActivity.this.listRestoreDirectory() == null) {
                                        Toast.makeText(
                                                MainActivity.this,
                                                R.string.oops_some_error,
                                                Toast.LENGTH_LONG).show();
                                    } else {
                                        final AlertDialog.Builder builderSelectRestoreFile = new AlertDialog.Builder(MainActivity.this);
                                        builderSelectRestoreFile
                                                .setTitle(R.string.select_restore_file);
                                        // An empty folder shows a message instead of a file list.
                                        if (MainActivity.this.listRestoreDirectory().length == 0) {
                                            builderSelectRestoreFile
                                                    .setMessage(R.string.no_data_to_restore);
                                        } else {
                                            builderSelectRestoreFile
                                                    .setItems(
                                                            MainActivity.this.listRestoreDirectory(),
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(
                                                                        final DialogInterface dialog,
                                                                        final int which) {
                                                                    // which is the index of the tapped row in the listed
                                                                    // names.
                                                                    restoreFile(MainActivity.this.listRestoreDirectory()[which]);
                                                                }
                                                            }
                                                    );
                                        }
                                        builderSelectRestoreFile
                                                .create().show();
                                    }
                                }
                            }).create().show();
                } else {
                    // Users without pro get an offer to buy instead of the save and restore
                    // dialog.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(
                            this);
                    builder.setTitle(R.string.va_info)
                            .setMessage(R.string.info_text_pro)
                            .setIcon(R.drawable.ic_launcher)
                            .setNegativeButton(R.string.no_thanks, null)
                            .setPositiveButton(R.string.buy_the_pro, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    ProVersionUtil.startPurchaseFlow(
                                            MainActivity.this, Constants.PRO_KEY,
                                            billingClient);
                                }
                            })
                            .create().show();
                }
                break;
            }

            default:
                break;
        }
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // These columns must include every column read in getVehicleFromCursor, because
        // getColumnIndexOrThrow throws for a missing one.
        final String[] projection = {
                "_id",
                "vehiclemade",
                "vehiclemodel",
                "vehicleconsumption",
                "vehicledate",
                "vehicledistance",
                "vehiclevolume",
                "vehiclecurrency" };

        // No selection or sort order is given, so all vehicle rows come back in the provider's
        // default order. The id and args parameters are not used.
        return new CursorLoader(this, VehicleContentProvider.CONTENT_URI,
                projection, null, null, null);
    }

    /**
     * Saving our database from internal application directory to the external
     * and visible application directory for the user.
     *
     * @throws IOException
     *             occurs if the database file does not exists.
     */
    private void saveDatabase() throws IOException {
        // The live database path is built from this app's package name under its private data
        // directory.
        final String inFileName = "/data/data/"
                + this.getApplicationContext().getPackageName()
                + "/databases/fgyozofuellog";
        final File dbFile = new File(inFileName);
        // The input is opened before anything is created. If the database is missing, this throws
        // and no backup file is written.
        final FileInputStream fis = new FileInputStream(dbFile);
        final File directory = new File(Environment.getExternalStorageDirectory()
                .toString() + directoryName);
        if (!(directory.isDirectory() && directory.exists())) {
            directory.mkdir();
        }
        // The backup name is the current time, formatted by Constants.dateFormatSave, followed by
        // a fixed suffix. Each save therefore creates a new file rather than replacing an older
        // one.
        final String fileName = Environment.getExternalStorageDirectory()
                .toString()
                + directoryName
                + "/"
                + Constants.dateFormatSave.format(new Date(System
                .currentTimeMillis())) + "_vehicle_admin.db";
        Log.d("", fileName);

        final OutputStream out = new FileOutputStream(fileName);

        // Copies in 1 KB chunks until read returns -1 at end of file.
        final byte[] buf = new byte[1024];
        int len;
        while ((len = fis.read(buf)) > 0) {
            out.write(buf, 0, len);
        }

        out.flush();
        out.close();
        fis.close();
        // The toast shows the full path of the new backup.
        Toast.makeText(
                this,
                getResources().getString(R.string.save_success) + " "
                        + fileName, Toast.LENGTH_LONG).show();
    }

    /**
     * Restores the saved database of a file. This file must exist on the
     * external and visible application directory.
     *
     * @param filename
     *            which has to be restored.
     */
    private void restoreFile(final String filename) {

        // Restoring overwrites the live database, so the user confirms first.
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                MainActivity.this);
        builder.setTitle(R.string.va_info)
                .setMessage(R.string.restore_info)
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        try {
                            // The source is a file name taken from the same external folder that
                            // listRestoreDirectory lists.
                            final String inFileName = Environment
                                    .getExternalStorageDirectory().toString()
                                    + directoryName + "/" + filename;
                            final File dbFile = new File(inFileName);
                            // The backup is opened before the live database is deleted, so a
                            // missing backup throws here and leaves the current database in place.
                            final FileInputStream fis = new FileInputStream(dbFile);

                            // This path has the package name written out, while saveDatabase
                            // builds it with getPackageName.
                            final File dbFileExisting = new File(
                                    "/data/data/hu.galtatro.fuellog/databases/fgyozofuellog");
                            if (dbFileExisting.exists()) {
                                dbFileExisting.delete();
                            }

                            // Open the empty db as the output stream
                            final OutputStream output = new FileOutputStream(
                                    "/data/data/hu.galtatro.fuellog/databases/fgyozofuellog");

                            // Transfer bytes from the input file to the output
                            // file
                            final byte[] buffer = new byte[1024];
                            int length;
                            while ((length = fis.read(buffer)) > 0) {
                                output.write(buffer, 0, length);
                            }

                            // Close the streams
                            output.flush();
                            output.close();
                            fis.close();

                            // Restart the app so the restored database is used
                            final Intent mStartActivity = getBaseContext().getPackageManager()
                                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
                            // The launch intent with CLEAR_TOP starts the app anew. System.exit
                            // then ends this process, so on the next start the database is opened
                            // again from the restored file.
                            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(mStartActivity);
                            System.exit(0);
                        } catch (final FileNotFoundException e) {
                            // Any failure before the restart shows a generic error toast.
                            Toast.makeText(MainActivity.this, R.string.oops_some_error, Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } catch (final IOException e) {
                            Toast.makeText(MainActivity.this, R.string.oops_some_error, Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.cancel();
                    }
                })
                .create().show();

    }

    /**
     * Returns with the file list of the visible application directory.
     *
     * @return all the files of the application directory
     */
    private String[] listRestoreDirectory() {
        // Creates the folder if it is absent, then returns bare file names, not paths. The result
        // is null if the path is not a directory or cannot be read.
        final File directory = new File(Environment
                .getExternalStorageDirectory().toString()
                + directoryName);
        if (!(directory.isDirectory() && directory.exists())) {
            directory.mkdir();
        }
        return directory.list();
    }

    /**
     * Adds the new vehicle through the AddVehicle Activity.
     *
     * @param v
     *            calling button
     */
    public void onClickAdd(final View v) {
        // Public and taking a View, the signature used by layout onClick handlers. The result code
        // brings the reload in onActivityResult.
        startActivityForResult(new Intent(this, AddVehicle.class),
                requestCodeVehicle);
    }

    /**
     * Convert the Cursor to Vehicle object.
     *
     * @param cursor full of Vehicles.
     * @return Vehicle object
     */
    private VehicleDTO getVehicleFromCursor(final Cursor cursor) {
        // Maps the row the cursor is currently on; the caller moves the cursor. Consumption and id
        // are read as ints, and the other columns as strings.
        final VehicleDTO vehicle = new VehicleDTO();

        vehicle.setConsumption(cursor.getInt(cursor
                .getColumnIndexOrThrow("vehicleconsumption")));
        vehicle.setCurrency(cursor.getString(cursor
                .getColumnIndexOrThrow("vehiclecurrency")));
        vehicle.setVolume(cursor.getString(cursor
                .getColumnIndexOrThrow("vehiclevolume")));
        vehicle.setDate(cursor.getString(cursor
                .getColumnIndexOrThrow("vehicledate")));
        vehicle.setDistance(cursor.getString(cursor
                .getColumnIndexOrThrow("vehicledistance")));
        vehicle.setId(cursor.getInt(cursor
                .getColumnIndexOrThrow("_id")));
        vehicle.setMake(cursor.getString(cursor
                .getColumnIndexOrThrow("vehiclemade")));
        vehicle.setModel(cursor.getString(cursor
                .getColumnIndexOrThrow("vehiclemodel")));

        return vehicle;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        // The placeholder icon is hidden once the first load has finished, whatever the result.
        findViewById(R.id.imageViewIcon).setVisibility(View.GONE);
        // With no rows, the add prompt is shown, the tab strip is hidden and the adapter's list is
        // emptied.
        if (data.getCount() == 0) {
            findViewById(R.id.linearLayoutAddStuff).setVisibility(View.VISIBLE);
            findViewById(R.id.pagerTabStrip).setVisibility(View.GONE);
            ((MainFragmentAdapter)mPager.getAdapter()).getVehicleDTOList().clear();
        } else {
            findViewById(R.id.linearLayoutAddStuff).setVisibility(View.GONE);
            findViewById(R.id.pagerTabStrip).setVisibility(View.VISIBLE);
            ((MainFragmentAdapter)mPager.getAdapter()).getVehicleDTOList().clear();
            // Walks every row from the first, adding one DTO per vehicle to the list cleared just
            // above.
            data.moveToFirst();
            while (!data.isAfterLast()) {
                ((MainFragmentAdapter)mPager.getAdapter()).getVehicleDTOList()
                        .add(getVehicleFromCursor(data));
                data.moveToNext();
            }
        }
        // The adapter returns POSITION_NONE, so this call rebuilds every page from the refreshed
        // list.
        mPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * The adapter holds DTO copies, not the cursor, so nothing needs releasing here.
     */
    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.android.billingclient.api.PurchasesUpdatedListener#onPurchasesUpdated
     * (com.android.billingclient.api.BillingResult, java.util.List)
     */
    @Override
    public void onPurchasesUpdated(final BillingResult billingResult,
                                   final List<Purchase> purchases) {
        // purchases can be null, for example when no purchase came through; then nothing happens.
        Log.d("BILLING", "onPurchasesUpdated | " + purchases);
        if (purchases == null) {
            return;
        }

        for (final Purchase billingPurchase : purchases) {
            // Only the pro item with an OK or ITEM_ALREADY_OWNED response reruns
            // rateAppAndCheckPro. That builds a new billing client and rechecks pro, then updates
            // the ads and the static flag. It also raises the run counter again if the rating was
            // not yet answered.
            if (Constants.PRO_KEY.equals(billingPurchase.getSku())) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ||
                        billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    rateAppAndCheckPro();
                }
            }
        }
    }
}
