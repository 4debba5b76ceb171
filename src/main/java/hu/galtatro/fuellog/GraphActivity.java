/*
 * Draws a time chart of one vehicle's records with AChartEngine, and a spinner picks what is
 * plotted. Picking a mode stores it in selectedId and restarts the fill-up, cost or service
 * loader. onLoadFinished routes the cursor, by loader id and selectedId, to fillDataArrays, which
 * clears the shared dataset and renderer, builds a single series and repaints. Consumption and
 * trip modes first turn the cursor into FillUpDTO objects that carry the previous row's odometer;
 * the other modes read the cursor directly. onResume rebuilds the chart view around the same
 * dataset and renderer, and every loader filters on the vehicleId extra of the launching intent.
 */
package hu.galtatro.fuellog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import hu.galtatro.fuellog.common.Constants;
import hu.galtatro.fuellog.common.ProVersionUtil;
import hu.galtatro.fuellog.database.contentprovider.CostContentProvider;
import hu.galtatro.fuellog.database.contentprovider.FillUpContentProvider;
import hu.galtatro.fuellog.database.contentprovider.ServiceContentProvider;
import hu.galtatro.fuellog.database.dto.FillUpDTO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Activity that is also the callback for all of its own loaders, so each finished query comes back
 * to onLoadFinished here.
 */
public class GraphActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader ids passed to the LoaderManager and switched on in onCreateLoader and onLoadFinished;
     * only the service, fill-up and cost ids produce a loader there.
     */
    public static final int LOADER_VEHICLES = 0;
    public static final int LOADER_SERVICE = 1;
    public static final int LOADER_FILL_UPS = 2;
    public static final int LOADER_COSTS = 3;
    /**
     * Rebuilt as an empty list on every finished load and filled only for the consumption and trip
     * modes, whose drawing reads this list instead of the cursor.
     */
    List<FillUpDTO> fillUpDTOs;
    /**
     * Dataset and renderer are created once and handed to every chart view built in onResume, so
     * refilling them in fillDataArrays changes what the current view shows.
     */
    private final XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
    private final XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
    /**
     * The single series on the chart; fillDataArrays replaces it on each load.
     */
    private XYSeries mCurrentSeries;
    private GraphicalView mChartView;
    /**
     * Mode value taken from the graph_mode_values resource array; onLoadFinished maps 0 to
     * consumption, 1 to fuel price, 2 to fill-up price, 3 to trips, 4 to odometer and any other
     * value to volumes.
     */
    private int selectedId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.graph_activity);

        // set some properties on the main renderer
        mRenderer.setApplyBackgroundColor(true);
        // Grey at alpha 50 out of 255, so the background is mostly see-through.
        mRenderer.setBackgroundColor(Color.argb(50, 50, 50, 50));
        mRenderer.setAxisTitleTextSize(20);
        mRenderer.setChartTitleTextSize(22);
        mRenderer.setLabelsTextSize(16);
        mRenderer.setLegendTextSize(16);
        // Margins in pixels, in the renderer's top, left, bottom, right order.
        mRenderer.setMargins(new int[]{20, 30, 15, 0});
        mRenderer.setZoomButtonsVisible(false);
        mRenderer.setPointSize(5f);

        final Spinner spinner = (Spinner) findViewById(R.id.spinnerGraphMode);
        spinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {

                        // modes above 5 (costs, services) are only available in the pro version
                        if (5 < index) {


                            if (MainActivity.isProVersion) {


                                // restartLoader drops any earlier result for that id and runs the
                                // query again, so the newly chosen mode is always drawn from fresh
                                // data.
                                if (index == 6) {
                                    getSupportLoaderManager().restartLoader(LOADER_COSTS, null, GraphActivity.this);
                                } else {
                                    getSupportLoaderManager().restartLoader(LOADER_SERVICE, null, GraphActivity.this);
                                }

                            } else {

                                // Without the pro version the spinner and selectedId go back to 0
                                // and the fill-ups are reloaded, so the chart shows consumption
                                // again under the purchase dialog.
                                spinner.setSelection(0);
                                selectedId = 0;

                                getSupportLoaderManager().restartLoader(LOADER_FILL_UPS, null, GraphActivity.this);
                                new AlertDialog.Builder(GraphActivity.this)
                                        .setTitle(R.string.va_info)
                                        .setMessage(R.string.info_text_pro)
                                        .setIcon(R.drawable.ic_launcher)
                                        .setNegativeButton(R.string.no_thanks, null)
                                        .setPositiveButton(R.string.buy_the_pro,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {

                                                        ProVersionUtil.startPurchaseFlow(GraphActivity.this, Constants.PRO_KEY, null);
                                                    }
                                                }
                                        )
                                        .create()
                                        .show();
                            }
                        } else {
                            // The spinner position is only an index; the mode value the loader
                            // callback switches on comes from this array.
                            int[] values = getResources().getIntArray(R.array.graph_mode_values);
                            selectedId = values[index];


                            getSupportLoaderManager().restartLoader(LOADER_FILL_UPS, null, GraphActivity.this);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

    }

    @Override
    protected void onResume() {

        super.onResume();
        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutGraphContainer);
        // The chart of an earlier resume gives way to the new one.
        layout.removeView(mChartView);
        // X values are fill-up, cost or service dates in milliseconds, shown on the axis with the
        // day.month.year pattern.
        mChartView = ChartFactory.getTimeChartView(this, mDataset, mRenderer, "dd.MM.yyyy");
        mRenderer.setClickEnabled(true);
        // A click counts as hitting a point when it lands within 10 pixels of it.
        mRenderer.setSelectableBuffer(10);

        mChartView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        mChartView.getCurrentSeriesAndPoint();
                    }
                });

        // initLoader reuses an existing fill-up loader and hands back its last cursor if it
        // already has one; only when there is no loader yet does it start a new query.
        layout.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getSupportLoaderManager().initLoader(LOADER_FILL_UPS, null, this);
    }

    /**
     * Opens the statistics screen for the same vehicle and units by copying five extras from this
     * activity's intent, then finishes this activity. The launching intent must carry extras,
     * since getExtras is dereferenced without a check.
     */
    public void onClickStats(View view) {

        Intent statClickActivityIntent = new Intent(GraphActivity.this, StatActivity.class);

        statClickActivityIntent.putExtra("consumption", getIntent().getExtras().getInt("consumption"));
        statClickActivityIntent.putExtra("currency", getIntent().getExtras().getString("currency"));
        statClickActivityIntent.putExtra("distance", getIntent().getExtras().getString("distance"));
        statClickActivityIntent.putExtra("volume", getIntent().getExtras().getString("volume"));
        statClickActivityIntent.putExtra("vehicleId", getIntent().getExtras().getInt("vehicleId"));

        startActivity(statClickActivityIntent);
        finish();
    }

    /**
     * Draws one mode. The dataset, series renderers, text labels and axis ranges are cleared first
     * because every load calls this again; without that, series from earlier modes would stack up.
     * AVARAGE and TRIPS read fillUpDTOs, which onLoadFinished must build before the call, and
     * every other type walks the cursor from its first row.
     */
    private void fillDataArrays(Cursor cursor, DataTypes type) {

        boolean isFirstElement = true;

        mDataset.clear();
        mRenderer.removeAllRenderers();
        mRenderer.clearXTextLabels();
        mRenderer.clearYTextLabels();
        // Resets the axis ranges of scale 0 so the axes fit the new series instead of keeping the
        // last mode's range.
        mRenderer.initAxesRangeForScale(0);

        switch (type) {
            case AVARAGE: {

                mCurrentSeries = new TimeSeries(getResources().getString(R.string.consumption));
                break;
            }
            case FUEL_PRICE: {

                mCurrentSeries = new TimeSeries(getResources().getString(R.string.fuel_price));
                break;
            }
            case FILL_UP_PRICE: {

                mCurrentSeries = new TimeSeries(getResources().getString(R.string.fill_up_price));
                break;
            }
            case ODOMETER: {

                mCurrentSeries = new TimeSeries(getResources().getString(R.string.odometer));
                break;
            }
            case TRIPS: {

                mCurrentSeries = new TimeSeries(getResources().getString(R.string.trip));
                break;
            }
            case VOLUMES: {

                mCurrentSeries = new TimeSeries(getResources().getString(R.string.volume));
                break;
            }
            case COSTS: {

                mCurrentSeries = new TimeSeries(getResources().getString(R.string.cost));
                break;
            }
            case SERVICES: {

                mCurrentSeries = new TimeSeries(getResources().getString(R.string.service));
                break;
            }
            default: {

                mCurrentSeries = new TimeSeries("title");
                break;
            }
        }

        // AChartEngine pairs series and series renderers by position, so adding exactly one of
        // each keeps the yellow style on this series.
        mDataset.addSeries(mCurrentSeries);
        XYSeriesRenderer renderer = new XYSeriesRenderer();
        renderer.setColor(getResources().getColor(R.color.yellow));
        mRenderer.addSeriesRenderer(renderer);
        renderer.setPointStyle(PointStyle.DIAMOND);
        renderer.setFillPoints(false);
        renderer.setDisplayChartValues(true);
        // Values are printed next to points only when they are at least 10 pixels apart, so dense
        // data does not overlap.
        renderer.setDisplayChartValuesDistance(10);

        renderer.setLineWidth(3f);


        switch (type) {

            case AVARAGE: {
                // the first fill-up has no previous odometer value, partial fill-ups are skipped
                for (FillUpDTO item : fillUpDTOs) {

                    // isFirstElement is cleared on skipped rows as well, so only the very first
                    // row is dropped for having no predecessor; later partial rows are dropped on
                    // their own.
                    if (isFirstElement || item.isPartialFillUp()) {

                        isFirstElement = false;

                        continue;
                    }

                    isFirstElement = false;

                    // Odometer distance since the previous row in odometer order, which is kept
                    // even when that previous row was a partial fill-up. A distance of 0 makes the
                    // division below infinite, or NaN when the volume is 0 too.
                    long distance = item.getKilometers() - item.getLastFillUp();
                    DecimalFormat df = new DecimalFormat("###.###");

                    // Liters per 100 km, cut to at most three decimals. DecimalFormat uses the
                    // default locale, which may print a comma (45 L over 600 km gives "7,5"), so
                    // the comma is replaced before parsing or Double.valueOf would throw. It
                    // prints infinity as a symbol that Double.valueOf cannot read, so only finite
                    // results are formatted.
                    double raw = item.getVolume() / distance * 100;

                    if (isGoodDouble(item.getDate(), raw)) {

                        // Format, swap the comma, parse: 7.12345 becomes "7.123" and then 7.123.
                        Double avarage = Double.valueOf(df.format(raw).replace(",", "."));
                        mCurrentSeries.add(item.getDate(), avarage);
                    }
                }
                break;
            }
            case TRIPS: {
                // Plots the distance driven between consecutive fill-ups. The first row is skipped
                // because its previous odometer is 0, which would plot the whole odometer reading
                // as one trip.
                for (FillUpDTO item : fillUpDTOs) {

                    if (isFirstElement) {

                        isFirstElement = false;
                        continue;
                    }

                    isFirstElement = false;

                    // For odometer readings 12000 then 12450, the second row plots 450 at its own
                    // date.
                    long distance = item.getKilometers() - item.getLastFillUp();
                    if (isGoodDouble(item.getDate(), distance)) {

                        mCurrentSeries.add(item.getDate(), distance);
                    }

                }
                break;
            }
            default: {

                // The cursor may sit after its last row when the loader gave it back before, so it
                // is rewound first.
                cursor.moveToFirst();

                while (cursor.isAfterLast() == false) {

                    switch (type) {

                        case VOLUMES: {

                            float volume = cursor.getFloat(cursor.getColumnIndexOrThrow("fillupvolume"));
                            long date = cursor.getLong(cursor.getColumnIndexOrThrow("fillupdate"));

                            if (isGoodDouble(date, volume)) {

                                mCurrentSeries.add(
                                        cursor.getLong(cursor
                                                .getColumnIndexOrThrow("fillupdate")),
                                        cursor.getFloat(cursor
                                                .getColumnIndexOrThrow("fillupvolume")));
                            }
                            break;
                        }
                        case FILL_UP_PRICE: {

                            float volume = cursor.getFloat(cursor.getColumnIndexOrThrow("fillupvolume"));
                            float price = cursor.getFloat(cursor.getColumnIndexOrThrow("fillupvolumeprice"));

                            // The total paid for one fill-up, volume times unit price: 40 at 1.5
                            // gives 60.
                            double cost = volume * price;
                            long date = cursor.getLong(cursor.getColumnIndexOrThrow("fillupdate"));

                            if (isGoodDouble(date, cost)) {

                                mCurrentSeries.add(
                                        cursor.getLong(cursor
                                                .getColumnIndexOrThrow("fillupdate")),
                                        cost);
                            }
                            break;
                        }
                        case FUEL_PRICE: {

                            float price = cursor.getFloat(cursor.getColumnIndexOrThrow("fillupvolumeprice"));
                            long date = cursor.getLong(cursor.getColumnIndexOrThrow("fillupdate"));

                            if (isGoodDouble(date, price)) {

                                mCurrentSeries.add(
                                        cursor.getLong(cursor
                                                .getColumnIndexOrThrow("fillupdate")),
                                        cursor.getFloat(cursor
                                                .getColumnIndexOrThrow("fillupvolumeprice")));
                            }
                            break;
                        }
                        case COSTS: {

                            float cost = cursor.getFloat(cursor.getColumnIndexOrThrow("costcost"));
                            long date = cursor.getLong(cursor.getColumnIndexOrThrow("costdate"));

                            if (isGoodDouble(date, cost)) {

                                mCurrentSeries.add(
                                        cursor.getLong(cursor
                                                .getColumnIndexOrThrow("costdate")),
                                        cursor.getFloat(cursor
                                                .getColumnIndexOrThrow("costcost")));
                            }
                            break;
                        }
                        case SERVICES: {

                            float cost = cursor.getFloat(cursor.getColumnIndexOrThrow("servicecost"));
                            long date = cursor.getLong(cursor.getColumnIndexOrThrow("servicedate"));

                            // services planned for the future are not shown
                            if (isGoodDouble(date, cost) && date <= System.currentTimeMillis()) {

                                mCurrentSeries.add(
                                        cursor.getLong(cursor
                                                .getColumnIndexOrThrow("servicedate")),
                                        cursor.getFloat(cursor
                                                .getColumnIndexOrThrow("servicecost")));
                            }
                            break;
                        }
                        case ODOMETER: {

                            // No finiteness check is made here because both columns are read as
                            // long, which can be neither NaN nor infinite.
                            mCurrentSeries.add(
                                    cursor.getLong(cursor
                                            .getColumnIndexOrThrow("fillupdate")),
                                    cursor.getLong(cursor
                                            .getColumnIndexOrThrow("fillupodometer")));
                            break;
                        }
                    }

                    cursor.moveToNext();
                }

            }
        }


        // Chart and axis titles follow the mode. Services use the service_price string in the
        // chart title but the service string on the Y axis.
        switch (type) {
            case AVARAGE: {

                mRenderer.setChartTitle(getResources().getString(R.string.consumption) + " " + getResources().getString(R.string.graph));
                mRenderer.setXTitle(getResources().getString(R.string.date));
                mRenderer.setYTitle(getResources().getString(R.string.consumption));
                break;
            }
            case FUEL_PRICE: {

                mRenderer.setChartTitle(getResources().getString(R.string.fuel_price) + " " + getResources().getString(R.string.graph));
                mRenderer.setXTitle(getResources().getString(R.string.date));
                mRenderer.setYTitle(getResources().getString(R.string.fuel_price));
                break;
            }
            case FILL_UP_PRICE: {

                mRenderer.setChartTitle(getResources().getString(R.string.fill_up_price) + " " + getResources().getString(R.string.graph));
                mRenderer.setXTitle(getResources().getString(R.string.date));
                mRenderer.setYTitle(getResources().getString(R.string.fill_up_price));
                break;
            }
            case ODOMETER: {

                mRenderer.setChartTitle(getResources().getString(R.string.odometer) + " " + getResources().getString(R.string.graph));
                mRenderer.setXTitle(getResources().getString(R.string.date));
                mRenderer.setYTitle(getResources().getString(R.string.odometer));
                break;
            }
            case TRIPS: {

                mRenderer.setChartTitle(getResources().getString(R.string.trip) + " " + getResources().getString(R.string.graph));
                mRenderer.setXTitle(getResources().getString(R.string.date));
                mRenderer.setYTitle(getResources().getString(R.string.trip));
                break;
            }
            case VOLUMES: {

                mRenderer.setChartTitle(getResources().getString(R.string.volume) + " " + getResources().getString(R.string.graph));
                mRenderer.setXTitle(getResources().getString(R.string.date));
                mRenderer.setYTitle(getResources().getString(R.string.volume));
                break;
            }
            case COSTS: {

                mRenderer.setChartTitle(getResources().getString(R.string.cost) + " " + getResources().getString(R.string.graph));
                mRenderer.setXTitle(getResources().getString(R.string.date));
                mRenderer.setYTitle(getResources().getString(R.string.cost));
                break;
            }
            case SERVICES: {

                mRenderer.setChartTitle(getResources().getString(R.string.service_price) + " " + getResources().getString(R.string.graph));
                mRenderer.setXTitle(getResources().getString(R.string.date));
                mRenderer.setYTitle(getResources().getString(R.string.service));
                break;
            }
        }

        // Both calls are needed to redraw a view that already exists with the changed dataset.
        mChartView.invalidate();
        mChartView.repaint();
    }

    /**
     * True only when both the date, passed as a double, and the value are finite and not NaN, so
     * the series never receives a point it could not place on the axes.
     */
    private boolean isGoodDouble(double key, double value) {

        return !(Double.isInfinite(value))&& !(Double.isNaN(value))&& !(Double.isInfinite(key))&& !(Double.isNaN(key));
    }

    /**
     * Builds the query for a loader id. Each query keeps only the rows whose vehicle id equals the
     * vehicleId extra, bound as a parameter, and sorts by odometer ascending. Any id other than
     * the three handled here gives null.
     */
    public Loader<Cursor> onCreateLoader(int index, Bundle args) {

        CursorLoader loader = null;
        switch (index) {
            case LOADER_SERVICE: {

                String[] projection = new String[]{"_id", "servicecost",
                        "servicedate", "servicedescription",
                        "serviceodometer"};

                String selection = "servicevehicleid=?";

                String[] selectionParams = new String[]{
                        String.valueOf(getIntent().getExtras().getInt("vehicleId"))};


                loader = new CursorLoader(this, ServiceContentProvider.CONTENT_URI,
                        projection, selection, selectionParams,
                        "serviceodometer asc");
                break;
            }
            case LOADER_FILL_UPS: {

                String[] projection = new String[]{"fillupdate", "_id", "fillupodometer", "fillupvolume",
                        "fillupvolumeprice", "filluppartial"};

                String selection = "fillupvehicleid=?";

                String[] selectionParams = new String[]{
                        String.valueOf(getIntent().getExtras().getInt("vehicleId"))};


                loader = new CursorLoader(this, FillUpContentProvider.CONTENT_URI,
                        projection, selection, selectionParams,
                        "fillupodometer asc");
                break;
            }
            case LOADER_COSTS: {

                String[] projection = new String[]{"_id", "costcost",
                        "costdate", "costdescription",
                        "costodometer"};

                String selection = "costvehicleid=?";

                String[] selectionParams = new String[]{
                        String.valueOf(getIntent().getExtras().getInt("vehicleId"))};


                loader = new CursorLoader(this, CostContentProvider.CONTENT_URI,
                        projection, selection, selectionParams,
                        "costodometer asc");
                break;
            }

        }

        return loader;
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Replaced before any branch so fill-up modes that read the cursor never see a list left
        // over from an earlier consumption or trip load.
        fillUpDTOs = new ArrayList<FillUpDTO>();
        int id = loader.getId();

        switch (id) {
            case LOADER_SERVICE: {

                fillDataArrays(data, DataTypes.SERVICES);
                break;
            }
            case LOADER_FILL_UPS: {

                // Start at 0 so the first row gets 0 as its previous odometer and volume; the
                // consumption and trip drawing skip that row.
                long lastFillUp = 0;
                float lastVolume = 0;
                switch (selectedId) {

                    case 0: {

                        // Builds one FillUpDTO per row, passing each row's odometer and volume on
                        // to the next as its previous values. A filluppartial value of exactly 1
                        // marks a partial fill-up; any other value counts as full.
                        data.moveToFirst();

                        while (data.isAfterLast() == false) {

                            FillUpDTO fillUpDTO = new FillUpDTO();
                            fillUpDTO.setId(data.getInt(data.getColumnIndexOrThrow("_id")));
                            fillUpDTO.setDate(data.getLong(data.getColumnIndexOrThrow("fillupdate")));
                            fillUpDTO.setKilometers(data.getLong(data.getColumnIndexOrThrow("fillupodometer")));
                            fillUpDTO.setPrice(data.getFloat(data.getColumnIndexOrThrow("fillupvolumeprice")));
                            fillUpDTO.setVolume(data.getFloat(data.getColumnIndexOrThrow("fillupvolume")));
                            fillUpDTO.setPartialFillUp(data.getInt(data.getColumnIndexOrThrow("filluppartial")) == 1);
                            fillUpDTO.setLastFillUp(lastFillUp);
                            fillUpDTO.setLastVolume(lastVolume);
                            fillUpDTOs.add(fillUpDTO);
                            lastFillUp = fillUpDTO.getKilometers();
                            lastVolume = fillUpDTO.getVolume();

                            data.moveToNext();
                        }

                        // The loop leaves the cursor after its last row, which is harmless here
                        // because AVARAGE reads only fillUpDTOs.
                        fillDataArrays(data, DataTypes.AVARAGE);
                        break;
                    }
                    case 1:{

                        fillDataArrays(data, DataTypes.FUEL_PRICE);
                        break;
                    }
                    case 2:{

                        fillDataArrays(data, DataTypes.FILL_UP_PRICE);
                        break;
                    }
                    case 3:{

                        // Same list building as for consumption, since trip lengths need the
                        // previous odometer as well.
                        data.moveToFirst();

                        while (data.isAfterLast() == false) {

                            FillUpDTO fillUpDTO = new FillUpDTO();
                            fillUpDTO.setId(data.getInt(data.getColumnIndexOrThrow("_id")));
                            fillUpDTO.setDate(data.getLong(data.getColumnIndexOrThrow("fillupdate")));
                            fillUpDTO.setKilometers(data.getLong(data.getColumnIndexOrThrow("fillupodometer")));
                            fillUpDTO.setPrice(data.getFloat(data.getColumnIndexOrThrow("fillupvolumeprice")));
                            fillUpDTO.setVolume(data.getFloat(data.getColumnIndexOrThrow("fillupvolume")));
                            fillUpDTO.setPartialFillUp(data.getInt(data.getColumnIndexOrThrow("filluppartial")) == 1);
                            fillUpDTO.setLastFillUp(lastFillUp);
                            fillUpDTO.setLastVolume(lastVolume);
                            fillUpDTOs.add(fillUpDTO);
                            lastFillUp = fillUpDTO.getKilometers();
                            lastVolume = fillUpDTO.getVolume();

                            data.moveToNext();
                        }

                        fillDataArrays(data, DataTypes.TRIPS);
                        break;
                    }
                    case 4:{

                        fillDataArrays(data, DataTypes.ODOMETER);
                        break;
                    }
                    default:{

                        // Any mode value that no case above matches falls back to the volume
                        // chart.
                        fillDataArrays(data, DataTypes.VOLUMES);
                        break;
                    }
                }
                break;
            }
            case LOADER_COSTS: {

                fillDataArrays(data, DataTypes.COSTS);
                break;
            }

        }
    }

    /**
     * Nothing is cleared because no cursor is kept in a field; fillDataArrays copies every value
     * it needs into the series.
     */
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Chart modes. The type chooses the series title, where points come from and the axis titles
     * in fillDataArrays; AVARAGE and TRIPS read fillUpDTOs and all the others read the cursor.
     */
    private enum DataTypes {

        AVARAGE, FUEL_PRICE, FILL_UP_PRICE, TRIPS, ODOMETER, VOLUMES, COSTS, SERVICES
    }
}
