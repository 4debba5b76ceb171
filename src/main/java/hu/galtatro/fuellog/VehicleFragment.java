/*
 * Shows one vehicle from the arguments bundle built by newInstance, lets the user replace its
 * picture, and opens the fill-up, service, cost, graph and calculator screens for it. Two cursor
 * loaders share this fragment as their callback. The image loader reads the stored picture and
 * sets isNewImage, which later decides whether insertImage inserts or updates the row. The service
 * loader runs again on every resume and toggles the due-service indicator. A new picture goes from
 * the dialog, through a Dexter permission check and startActivityForResult, to onActivityResult,
 * where it is downsampled and saved as a JPEG blob. The fill-up button goes through a rewarded
 * video ad when one is loaded.
 */
package hu.galtatro.fuellog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import hu.galtatro.fuellog.common.Constants;
import hu.galtatro.fuellog.database.contentprovider.ServiceContentProvider;
import hu.galtatro.fuellog.database.contentprovider.VehicleImageContentProvider;
import hu.galtatro.fuellog.database.dto.VehicleDTO;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class VehicleFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, RewardedVideoAdListener {

    /**
     * Loader ids that onCreateLoader and onLoadFinished switch on. The two must stay distinct, or
     * the image and service results would be handled by the wrong branch.
     */
    private final int imageLoader = 0;
    private final int serviceLoader = 1;
    /**
     * Set from the "_id" argument in onCreateView before either loader is started, because
     * onCreateLoader builds its selection from it. It is also the row key for the stored image and
     * the vehicle id passed to every opened activity.
     */
    private int vehicleID;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * a gallery pick from a camera shot.
     */
    public static final int CAMERA = 1000;
    public static final int GALLERY = 2000;
    private ImageView imageView;
    /**
     * MediaStore row created just before the camera is launched. The camera writes the full image
     * to it, and onActivityResult reads it back from this field.
     */
    private Uri imageUri;
    /**
     * Starts true so that a save made before any stored image is found inserts a row. The image
     * loader sets it to false once a row for this vehicle exists, and insertImage then updates
     * instead.
     */
    private boolean isNewImage = true;
    /**
     * Shown by checkNewService when a due service has no description, and hidden otherwise.
     */
    private View serviceInicator;
    private RewardedVideoAd mRewardedVideoAd;

    public VehicleFragment() {
    }

    /**
     * Copies the DTO into the arguments bundle under the keys that onCreateView and the click
     * handlers read back. The fragment keeps no reference to the DTO itself, so these arguments
     * are its only vehicle data.
     */
    public static VehicleFragment newInstance(VehicleDTO vehicleDTO) {
        VehicleFragment fragment = new VehicleFragment();
        Bundle args = new Bundle();
        args.putString("vehiclemade", vehicleDTO.getMake());
        args.putString("vehiclemodel", vehicleDTO.getModel());
        args.putString("vehicledate", vehicleDTO.getDate());
        args.putInt("_id", vehicleDTO.getId());
        args.putInt("vehicleconsumption", vehicleDTO.getConsumption());
        args.putString("vehiclevolume", vehicleDTO.getVolume());
        args.putString("vehicledistance", vehicleDTO.getDistance());
        args.putString("vehiclecurrency", vehicleDTO.getCurrency());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        // Releases the ad instance taken in onCreateView. onPause and onResume forward the same
        // lifecycle steps, so the ad follows the fragment.
        mRewardedVideoAd.destroy(getContext());
        super.onDestroy();
    }

    @Override
    public void onPause() {
        mRewardedVideoAd.pause(getContext());
        super.onPause();
    }

    @Override
    public void onResume() {
        // restartLoader discards the previous result and queries again, so the service indicator
        // reflects changes made while the fragment was not in front.
        getLoaderManager().restartLoader(serviceLoader, null, this);
        mRewardedVideoAd.resume(getContext());
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ad is requested as soon as the view is built, so it may be ready when the fill-up
        // button is pressed. With this fragment as listener, onRewarded leads on to fillUpClicked.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getContext());
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        mRewardedVideoAd.loadAd(getResources().getString(R.string.video_ad_unit_id), new AdRequest.Builder().build());

        View v = inflater.inflate(R.layout.vehicle_fragment, container, false);
        // The camera may answer after the activity was recreated, so its target is kept.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }

        ((TextView) v.findViewById(R.id.textViewModel)).setText(getArguments().getString("vehiclemodel"));
        ((TextView) v.findViewById(R.id.textViewMake)).setText(getArguments().getString("vehiclemade"));
        ((TextView) v.findViewById(R.id.textViewDate)).setText(getArguments().getString("vehicledate"));
        Log.d("", getArguments().getInt("vehicleconsumption") + "");
        ((TextView) v.findViewById(R.id.textViewConsumption)).setText(getResources().getStringArray(R.array.consumption_array)[getArguments().getInt("vehicleconsumption")]);
        serviceInicator = v.findViewById(R.id.viewRectangle);
        vehicleID = getArguments().getInt("_id");

        this.imageView = v.findViewById(R.id.imageViewPicture);
        // The stored image is queried only while none is known yet. Its result both fills the
        // ImageView and sets isNewImage for the next save.
        if (isNewImage)
            getLoaderManager().restartLoader(imageLoader, null, this);

        RelativeLayout relativeLayout = v.findViewById(R.id.relativeLayoutImage);
        // Tapping the picture area opens a dialog whose positive button picks from the gallery and
        // whose negative button takes a photo.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

                alertDialog.setTitle(R.string.do_you_really_want_to_change_this_image);
                alertDialog.setMessage(R.string.select_image_from);
                alertDialog.setPositiveButton(R.string.gallery, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                            // From KitKat on, read access is requested through Dexter first.
                            // onPermissionsChecked starts the picker whatever the report says.
                            // setAction replaces the action given to the constructor, so the
                            // chooser is built for ACTION_GET_CONTENT on every version.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                Dexter.withActivity(getActivity())
                                        .withPermissions(
                                                Manifest.permission.READ_EXTERNAL_STORAGE
                                        ).withListener(new MultiplePermissionsListener() {
                                    @Override
                                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                                        intent.setType("image/*");
                                        intent.setAction(Intent.ACTION_GET_CONTENT);
                                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), GALLERY);
                                    }

                                    @Override
                                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                        // Continuing at once lets the system permission dialog
                                        // appear without a custom rationale screen.
                                        token.continuePermissionRequest();
                                    }
                                }).check();
                            } else {
                                // Below KitKat the picker is opened directly, with no runtime
                                // permission step.
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(Intent.createChooser(intent, "Select Picture"), GALLERY);
                            }

                    }
                });
                alertDialog.setNegativeButton(R.string.take_a_photo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Both permissions are requested together, and the single report that
                        // comes back is checked in onPermissionsChecked.
                        Dexter.withActivity(getActivity())
                                .withPermissions(
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                ).withListener(new MultiplePermissionsListener() {
                            // A declared but refused camera permission makes the capture intent
                            // throw, and before Android Q so does the MediaStore insert without the
                            // storage permission, so then nothing is started.
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                for (PermissionDeniedResponse denied : report.getDeniedPermissionResponses()) {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Manifest.permission.CAMERA.equals(denied.getPermissionName())) {
                                        return;
                                    }
                                }
                                // An empty image row is inserted first, and its Uri is passed as
                                // EXTRA_OUTPUT, so the camera stores the full-size photo there.
                                // Its Uri stays in imageUri for onActivityResult.
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.TITLE, "Vehicle Admin image");
                                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                                imageUri = getActivity().getContentResolver().insert(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                                Intent cameraIntent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                startActivityForResult(cameraIntent, CAMERA);
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        }).check();

                    }
                });

                AlertDialog alert = alertDialog.create();

                alert.show();
            }
        });

        // When a rewarded ad is loaded, the fill-up list opens only from onRewarded after the
        // reward is granted. Closing the ad early opens nothing, since onRewardedVideoAdClosed is
        // empty. With no ad loaded, the list opens at once.
        Button addButton = v.findViewById(R.id.buttonFillUp);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                } else {
                    fillUpClicked();
                }
                }
        });

        // The service and cost buttons build the same intent and differ only in the loader
        // constant.
        Button serviceButton = v.findViewById(R.id.buttonService);
        serviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent listerActivityIntent = new Intent(getActivity(), ListerActivity.class);
                // The loader extra selects which list ListerActivity shows.
                listerActivityIntent.putExtra("loader", ListerActivity.LOADER_SERVICE);
                listerActivityIntent.putExtra("currency", getArguments().getString("vehiclecurrency"));
                listerActivityIntent.putExtra("distance", Constants.getLastWordFromString(getArguments().getString("vehicledistance")));
                listerActivityIntent.putExtra("vehicleId", vehicleID);
                startActivity(listerActivityIntent);
            }
        });

        Button costButton = v.findViewById(R.id.buttonCosts);
        costButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent listerActivityIntent = new Intent(getActivity(), ListerActivity.class);
                listerActivityIntent.putExtra("loader", ListerActivity.LOADER_COSTS);
                listerActivityIntent.putExtra("currency", getArguments().getString("vehiclecurrency"));
                listerActivityIntent.putExtra("distance", Constants.getLastWordFromString(getArguments().getString("vehicledistance")));
                listerActivityIntent.putExtra("vehicleId", vehicleID);
                startActivity(listerActivityIntent);
            }
        });

        Button graphButton = v.findViewById(R.id.buttonGraphs);
        graphButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The graph screen gets the currency, the distance and volume units, the
                // consumption index and the vehicle id.
                Intent graphActivityIntent = new Intent(getActivity(), GraphActivity.class);
                graphActivityIntent.putExtra("currency", getArguments().getString("vehiclecurrency"));
                graphActivityIntent.putExtra("distance", Constants.getLastWordFromString(getArguments().getString("vehicledistance")));
                graphActivityIntent.putExtra("volume", Constants.getLastWordFromString(getArguments().getString("vehiclevolume")));
                graphActivityIntent.putExtra("consumption", getArguments().getInt("vehicleconsumption"));
                graphActivityIntent.putExtra("vehicleId", vehicleID);
                startActivity(graphActivityIntent);
            }
        });

        Button calculatorButton = v.findViewById(R.id.buttonCalculator);
        calculatorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The calculator gets the same unit and consumption extras as the graph screen,
                // keyed by the vehicle id.
                Intent calculatorActivityIntent = new Intent(getActivity(), CalculatorActivity.class);
                calculatorActivityIntent.putExtra("vehicleId", vehicleID);
                calculatorActivityIntent.putExtra("consumption", getArguments().getInt("vehicleconsumption"));
                calculatorActivityIntent.putExtra("currency", getArguments().getString("vehiclecurrency"));
                calculatorActivityIntent.putExtra("distance", Constants.getLastWordFromString(getArguments().getString("vehicledistance")));
                calculatorActivityIntent.putExtra("volume", Constants.getLastWordFromString(getArguments().getString("vehiclevolume")));
                startActivity(calculatorActivityIntent);
            }
        });


        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored here and restored in onCreateView, so a camera result that arrives after
        // recreation still knows where the photo was written.
        outState.putParcelable("imageUri", imageUri);
    }

    /**
     * Opens the fill-up list with every unit extra it needs. It is reached directly from the
     * button when no ad is loaded, or from onRewarded.
     */
    private void fillUpClicked() {
        Intent listerActivityIntent = new Intent(getActivity(), ListerActivity.class);
        listerActivityIntent.putExtra("loader", ListerActivity.LOADER_FILL_UPS);
        listerActivityIntent.putExtra("consumption", getArguments().getInt("vehicleconsumption"));
        listerActivityIntent.putExtra("currency", getArguments().getString("vehiclecurrency"));
        listerActivityIntent.putExtra("distance", Constants.getLastWordFromString(getArguments().getString("vehicledistance")));
        listerActivityIntent.putExtra("volume", Constants.getLastWordFromString(getArguments().getString("vehiclevolume")));
        listerActivityIntent.putExtra("vehicleId", vehicleID);
        startActivity(listerActivityIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("fragment", "result " + requestCode + " " + resultCode);
        // Only a successful pick is handled. Cancelled results and other request codes fall
        // through and change nothing.
        if (requestCode == GALLERY && resultCode == Activity.RESULT_OK) {
            // The picked Uri is resolved to a file path because decodeDownsampledBitmap decodes
            // from a path, not a Uri.
            String imagePath = getRealPathFromURI(data.getData());
            this.imageView.setImageBitmap(decodeDownsampledBitmap(imagePath));
            this.insertImage(decodeDownsampledBitmap(imagePath));

        } else if (requestCode == CAMERA && resultCode == Activity.RESULT_OK) {

            // The preview shows the bitmap read from the MediaStore Uri, while the stored copy is
            // decoded again from the file path with downsampling. Any failure is logged and
            // reported, and nothing is saved.
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(
                        getActivity().getContentResolver(), imageUri);
                this.imageView.setImageBitmap(bitmap);
                this.insertImage(decodeDownsampledBitmap(getRealPathFromURI(imageUri)));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Image loading error", Toast.LENGTH_LONG).show();
            }
        }
    }

    //kép összenyomása és megakadályozása crash ellen
    public Bitmap decodeDownsampledBitmap(String imagePath) {

        // Reads only the image bounds first, then picks a power-of-two sample size that brings
        // both sides below 1024. For example, 3000x2000 halves to 1500x1000 (rate 2), then to
        // 750x500 (rate 4), so the decode returns about 750x500. A path that cannot be read leaves
        // the bounds below 1024, so the rate stays 1 and decodeFile returns null.
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        //az inJustDecodeBounds-al csak a kép méreteit olvassuk be
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bmOptions);
        int bitmapWidth = bmOptions.outWidth;
        int bitmapHeight = bmOptions.outHeight;
        int scaleRate = 1;
        while (true) {
            //addig felezi a szélességet és magasságot, amíg mindkettő 1024 alá nem kerül
            if (bitmapWidth < 1024 && bitmapHeight < 1024)
                break;
            bitmapHeight /= 2;
            bitmapWidth /= 2;
            //megduplázza a mintavételezési arányt
            scaleRate *= 2;
        }
        //dekódolás opciói
        bmOptions = new BitmapFactory.Options();
        //ha 2 lesz a mintavételezési arány, a kép magassága és szélessége a fele lesz, 4 esetén a negyede
        bmOptions.inSampleSize = scaleRate;
        return BitmapFactory.decodeFile(imagePath, bmOptions);
    }

    /**
     * Compresses to JPEG at quality 60 and stores the bytes in "vehicleimage" under this vehicle's
     * _id. isNewImage chooses between an insert and an update of the row matched by _id. A null
     * bitmap only shows a toast and stores nothing.
     */
    private void insertImage(Bitmap bitmap) {

        if (bitmap == null) {
            Toast.makeText(getActivity(), "Image loading error", Toast.LENGTH_LONG).show();
        } else {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            ContentValues values = new ContentValues();
            values.put("vehicleimage", stream.toByteArray());
            values.put("_id", vehicleID);
            if (isNewImage)
                getActivity().getContentResolver().insert(VehicleImageContentProvider.CONTENT_URI, values);
            else
                getActivity().getContentResolver().update(VehicleImageContentProvider.CONTENT_URI, values, "_id=?", new String[]{String.valueOf(vehicleID)});
        }
    }

    public String getRealPathFromURI(Uri contentUri) {
        String realPath = null;
        // Reads the DATA column of the first row only. The Uri is expected to point to a single
        // image. Document and cloud providers may answer no cursor or no DATA column: the path is
        // then null, which decodes to no bitmap, and insertImage reports that.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // A negative index means the provider has no DATA column. moveToFirst fails on an
            // empty cursor. Either way the path stays null.
            if (column_index >= 0 && cursor.moveToFirst())
                realPath = cursor.getString(column_index);
        } finally {
            cursor.close();
        }
        return realPath;
    }

    /**
     * Walks all services of this vehicle. The indicator shows as soon as one row has a null
     * description and a servicedate, in epoch milliseconds, earlier than now. For example, a row
     * dated yesterday with no description shows it. An empty cursor skips the loop and hides it.
     */
    private void checkNewService(Cursor c) {
        c.moveToFirst();
        while (!c.isAfterLast()) {
            if (c.getString(c.getColumnIndex("servicedescription")) == null &&
                    c.getLong(c.getColumnIndex("servicedate")) < System.currentTimeMillis()) {
                serviceInicator.setVisibility(View.VISIBLE);
                c.close();
                return;
            }
            c.moveToNext();
        }
        serviceInicator.setVisibility(View.GONE);
        c.close();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The image loader selects the row whose _id equals the vehicle id. The service loader
        // selects rows by servicevehicleid. Any other id gets a null loader.
        CursorLoader cursorLoader = null;
        if (i == imageLoader) {
            String[] projection = {
                    "_id",
                    "vehicleimage"};

            String selection = "_id=?";
            String[] selectionArgs = {String.valueOf(vehicleID)};

            cursorLoader = new CursorLoader(getActivity(), VehicleImageContentProvider.CONTENT_URI,
                    projection, selection, selectionArgs, null);
        } else if (i == serviceLoader) {
            String[] projection = {
                    "servicedescription",
                    "servicedate",
                    "servicevehicleid"};

            String selection = "servicevehicleid=?";
            String[] selectionArgs = {String.valueOf(vehicleID)};

            cursorLoader = new CursorLoader(getActivity(), ServiceContentProvider.CONTENT_URI,
                    projection, selection, selectionArgs, null);
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Only the first image row is used. Finding one switches later saves to update, and
        // finding none keeps them as inserts.
        if (loader.getId() == imageLoader) {
            if (cursor.moveToFirst()) {
                isNewImage = false;
                byte[] imageInByteArray = cursor.getBlob(cursor.getColumnIndex("vehicleimage"));
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageInByteArray, 0, imageInByteArray.length);
                this.imageView.setImageBitmap(bitmap);
            } else {
                isNewImage = true;
            }
        } else if (loader.getId() == serviceLoader) {
            // The service result only drives the indicator, and nothing else reads it.
            this.checkNewService(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // A completed reward is the only ad event that leads anywhere. The remaining listener
        // callbacks below do nothing.
        fillUpClicked();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    /**
     * Closing the ad without a reward leaves the user on this screen. No callback here requests
     * another ad, because loadAd runs only in onCreateView.
     */
    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }
}
