/*
 * Shows fuel and cost statistics for one vehicle, using unit labels and a vehicle id read from the
 * launching intent. onResume clears the running totals and restarts three cursor loaders, for
 * fill-ups, costs and service entries, each filtered by that vehicle id. onLoadFinished branches
 * on the loader id: fill-up rows become FillUpDTO objects that each carry the previous odometer
 * reading, and fillUpFuelData then derives consumption, mileage and cost rates; cost and service
 * rows are only summed. All three branches add into the shared totalCost field and rewrite the
 * total-cost view, so the shown total grows as each loader reports. Values reach the screen
 * through addDataToTextView, which writes only positive finite numbers, rounded to two decimals.
 */
package hu.galtatro.fuellog;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import hu.galtatro.fuellog.common.Constants;
import hu.galtatro.fuellog.database.contentprovider.CostContentProvider;
import hu.galtatro.fuellog.database.contentprovider.FillUpContentProvider;
import hu.galtatro.fuellog.database.contentprovider.ServiceContentProvider;
import hu.galtatro.fuellog.database.dto.FillUpDTO;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Calculates and shows vehicle's data.
 */
public class StatActivity extends FragmentActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader ids passed to restartLoader and matched again in onCreateLoader and onLoadFinished to
     * pick the query and the handling of the returned cursor.
     */
    public static final int LOADER_SERVICE = 0;
    public static final int LOADER_FILL_UPS = 1;
    public static final int LOADER_COSTS = 2;
    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long MILLISEC_TO_DAY = 86_400_000L;
    private String currency;
    private String distance;
    private String volume;
    /**
     * Index of the consumption unit; it selects the label from consumption_array, is passed to
     * Constants.calculateConsumption and decides which extreme counts as the best value.
     */
    private int consumption;
    /**
     * Sum of the distances between consecutive fill-ups, built in fillUpFuelData and reset in
     * onResume.
     */
    private long dist = 0;
    private String consumptionName;
    /**
     * A value of 0 in minDate means no date has been seen yet; the first fill-up seeds both
     * minDate and maxDate.
     */
    private long minDate = 0;
    private long maxDate = 0;
    /**
     * Shared by all three loader branches; each adds its own part and redisplays the running sum.
     */
    private double totalCost = 0;
    /**
     * Replaced by a new list at the start of every onLoadFinished call and filled only by the
     * fill-up branch.
     */
    List<FillUpDTO> fillUpDTOs;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stats_activity);
        // volume and distance are unit suffixes appended to displayed numbers; they are read only
        // when present.
        if (this.getIntent().hasExtra("volume")) {
            this.volume = this.getIntent().getExtras().getString("volume");
        }
        // currency is read without a hasExtra check, so the intent must carry extras.
        this.currency = this.getIntent().getExtras().getString("currency");
        if (this.getIntent().hasExtra("distance")) {
            this.distance = this.getIntent().getExtras().getString("distance");
        }
        if (this.getIntent().hasExtra("consumption")) {
            this.consumption = this.getIntent().getExtras().getInt("consumption");
            // The stored index must lie within consumption_array, or the array lookup throws.
            this.consumptionName = this.getResources().getStringArray(R.array.consumption_array)[this.consumption];
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Totals are rebuilt from scratch every time the loaders are restarted
        this.totalCost = 0;
        this.dist = 0;
        this.minDate = 0;
        this.maxDate = 0;
        // Each loader adds to totalCost and rewrites the total view, so the totals come out the
        // same whichever loader finishes first.
        this.getSupportLoaderManager().restartLoader(LOADER_FILL_UPS, null, this);
        this.getSupportLoaderManager().restartLoader(LOADER_COSTS, null, this);
        this.getSupportLoaderManager().restartLoader(LOADER_SERVICE, null, this);

    }

    /**
     * Calculates Fill ups data.
     */
    private void fillUpFuelData() {
        // Walks the fill-ups in odometer order, accumulating distance, fuel, fuel cost, the date
        // range and consumption extremes, and then writes every derived figure to its view.
        float fillUpConsumption;
        float lowestConsumption = 0;
        float highestConsumption = 0;
        int numOfConsumption = 0;
        float sumOfConsumption = 0;
        float totalFuel = 0;
        float totalFuelCosts = 0;
        boolean firstDTO = true;
        // The list is sorted by odometer ascending, so each entry's lastFillUp is the reading of
        // the entry before it.
        for (final FillUpDTO dto : this.fillUpDTOs) {
            // The first entry's lastFillUp is 0, so counting it would add its whole odometer
            // reading; for readings 1000, 1400 and 1750 the distance is 400 + 350 = 750.
            if (!firstDTO) {
                final long km = dto.getKilometers() - dto.getLastFillUp();
                this.dist += km;
            }
            totalFuel += dto.getVolume();
            // Fuel cost is unit price times volume, e.g. 1.5 × 40 = 60.
            totalFuelCosts += (dto.getPrice() * dto.getVolume());
            if (this.minDate == 0) {
                this.minDate = this.maxDate = dto.getDate();
            }
            // Partial fill-ups and the first entry produce no consumption figure, although their
            // volume and cost still count toward the totals.
            if (!dto.isPartialFillUp() && !firstDTO) {
                fillUpConsumption = Constants.calculateConsumption(this.consumption, dto.getKilometers(), dto.getLastFillUp(), dto.getVolume());
                // The first consumption figure seeds both extremes, so their initial 0 never
                // survives as the lowest value.
                if (numOfConsumption == 0) {
                    lowestConsumption = fillUpConsumption;
                    highestConsumption = lowestConsumption;
                }
                sumOfConsumption += fillUpConsumption;
                // The switch below decides which extreme is shown as best for the unit.
                if (fillUpConsumption < lowestConsumption) {
                    lowestConsumption = fillUpConsumption;
                }
                if (highestConsumption < fillUpConsumption) {
                    highestConsumption = fillUpConsumption;
                }
                numOfConsumption++;
            }
            if (dto.getDate() < this.minDate) {
                this.minDate = dto.getDate();
            }
            if (this.maxDate < dto.getDate()) {
                this.maxDate = dto.getDate();
            }
            firstDTO = false;
        }
        this.totalCost += totalFuelCosts;
        switch (this.consumption) {
            // Units where the lowest value is the best
            case 0:
            case 4:
            case 5:
            case 6:
                this.addDataToTextView(R.id.textViewBestFuel, lowestConsumption, this.consumptionName);
                this.addDataToTextView(R.id.textViewWorstFuel, highestConsumption, this.consumptionName);
                break;
            // Units where the highest value is the best
            case 1:
            case 2:
            case 3:
            case 7:
                this.addDataToTextView(R.id.textViewBestFuel, highestConsumption, this.consumptionName);
                this.addDataToTextView(R.id.textViewWorstFuel, lowestConsumption, this.consumptionName);
                break;
            default:
                break;
        }
        // When no figure was computed this is 0 / 0, which gives NaN; addDataToTextView skips NaN
        // and leaves the view unchanged.
        this.addDataToTextView(R.id.textViewAverageFuel, sumOfConsumption / numOfConsumption, this.consumptionName);
        ((TextView) this.findViewById(R.id.textViewTotalFillUps)).setText(String.valueOf(this.fillUpDTOs.size()));
        ((TextView) this.findViewById(R.id.textViewTotalFuel)).setText(totalFuel + this.volume);
        // This total also includes whatever the cost and service loaders have already added.
        this.addDataToTextView(R.id.textViewTotalCosts, this.totalCost, this.currency);
        this.addDataToTextView(R.id.textViewTotalFuelCosts, totalFuelCosts, this.currency);
        ((TextView) this.findViewById(R.id.textViewTotalMileage))
                .setText(this.dist + this.distance);
        ((TextView) this.findViewById(R.id.textViewCostPerKmTitle)).setText(this.getResources()
                .getString(R.string.cost_per_dist) + " " + this.distance);
        // With a single fill-up dist is 0, so the division gives Infinity or NaN, and
        // addDataToTextView does not write it.
        this.addDataToTextView(R.id.textViewCostPerKm, totalFuelCosts / this.dist, this.currency);
        // Integer division truncates: a span of 10 days and 5 hours counts as 10 days.
        int dayDiff = (int) ((this.maxDate - this.minDate) / MILLISEC_TO_DAY);
        // A span shorter than one day would divide by zero; clamping to 1 makes the daily cost
        // equal the whole fuel cost.
        if (dayDiff == 0) {
            dayDiff = 1;
        }
        final float costPerDay = totalFuelCosts / dayDiff;
        this.addDataToTextView(R.id.textViewCostPerDay, costPerDay, this.currency);
        // Week, month and year costs are scaled from the daily cost using 7, 30 and 365 days.
        this.addDataToTextView(R.id.textViewCostPerWeek, costPerDay * 7.0f, this.currency);
        this.addDataToTextView(R.id.textViewCostPerMonth, costPerDay * 30.0f, this.currency);
        this.addDataToTextView(R.id.textViewCostPerYear, costPerDay * 365.0f, this.currency);
    }

    public void onClickGraph(final View view) {
        final Intent graphActivityIntent = new Intent(this, GraphActivity.class);
        // putExtras copies every extra of this activity's intent; the vehicle id is then set again
        // explicitly.
        graphActivityIntent.putExtras(this.getIntent());
        graphActivityIntent.putExtra("vehicleId", this.getIntent().getExtras().getInt("vehicleId"));
        this.startActivity(graphActivityIntent);
        // finish removes this activity, so the graph screen replaces it rather than sitting on top
        // of it.
        finish();
    }


    @Override
    public Loader<Cursor> onCreateLoader(final int i, final Bundle bundle) {
        // An id that matches no case returns null.
        CursorLoader cursorLoader = null;
        switch (i) {
            case LOADER_SERVICE:
                final String[] serviceProjection = {"_id",
                        "servicecost",
                        "servicedate",
                        "servicedescription",
                        "serviceodometer"};
                // The vehicle id, converted to text, is bound to the ? placeholder of the
                // selection.
                final String[] serviceSelectionArgs = {String.valueOf(this.getIntent().getExtras()
                        .getInt("vehicleId"))};
                cursorLoader = new CursorLoader(this, ServiceContentProvider.CONTENT_URI,
                        serviceProjection, "servicevehicleid=?",
                        serviceSelectionArgs, null);
                break;
            case LOADER_FILL_UPS:
                final String[] projection = {"fillupdate",
                        "_id",
                        "fillupodometer",
                        "fillupvolume",
                        "fillupvolumeprice",
                        "filluppartial"};
                final String[] selectionArgs = {String.valueOf(this.getIntent().getExtras()
                        .getInt("vehicleId"))};
                // Ascending odometer order is required, because onLoadFinished chains each row to
                // the row before it and fillUpFuelData subtracts consecutive readings.
                cursorLoader = new CursorLoader(this, FillUpContentProvider.CONTENT_URI, projection,
                        "fillupvehicleid=?",
                        selectionArgs, "fillupodometer asc");
                break;
            case LOADER_COSTS:
                final String[] costProjection = {"_id",
                        "costcost",
                        "costdate",
                        "costdescription",
                        "costodometer",
                        "costtype"};
                final String[] costSelectionArgs = {String.valueOf(this.getIntent().getExtras()
                        .getInt("vehicleId"))};
                cursorLoader = new CursorLoader(this, CostContentProvider.CONTENT_URI,
                        costProjection, "costvehicleid=?",
                        costSelectionArgs, null);
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        FillUpDTO fillUPDTO;
        // Recreated for every loader, including the cost and service loaders, which leave it
        // empty.
        this.fillUpDTOs = new ArrayList<>();
        final int loaderId = loader.getId();
        double sumOneTimeCosts = 0;
        double sumTollCosts = 0;
        double sumFines = 0;
        double sumOtherCosts = 0;
        // Starting at 0 gives the first DTO a lastFillUp of 0, which fillUpFuelData skips through
        // its firstDTO flag.
        long lastKm = 0;
        float lastVolume = 0;
        double sumServiceCosts = 0;
        switch (loaderId) {
            case LOADER_FILL_UPS:
                // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop does
                // not run.
                data.moveToFirst();
                while (!data.isAfterLast()) {
                    fillUPDTO = new FillUpDTO();
                    fillUPDTO.setId(data.getInt(data.getColumnIndexOrThrow("_id")));
                    fillUPDTO.setDate(data.getLong(data.getColumnIndexOrThrow("fillupdate")));
                    fillUPDTO.setKilometers(data.getLong(data.getColumnIndexOrThrow("fillupodometer")));
                    fillUPDTO.setPrice(data.getFloat(data.getColumnIndexOrThrow("fillupvolumeprice")));
                    fillUPDTO.setVolume(data.getFloat(data.getColumnIndexOrThrow("fillupvolume")));
                    // The partial flag is stored as an integer, and only 1 counts as partial.
                    fillUPDTO.setPartialFillUp(data.getInt(data.getColumnIndexOrThrow("filluppartial")) == 1);
                    fillUPDTO.setLastFillUp(lastKm);
                    fillUPDTO.setLastVolume(lastVolume);
                    this.fillUpDTOs.add(fillUPDTO);
                    lastKm = fillUPDTO.getKilometers();
                    lastVolume = fillUPDTO.getVolume();
                    data.moveToNext();
                }
                // With no rows, fillUpFuelData is not called, so the fuel views keep their
                // previous text.
                if (data.getCount() > 0) {
                    this.fillUpFuelData();
                }
                break;
            case LOADER_COSTS:
                data.moveToFirst();
                while (!data.isAfterLast()) {
                    // Cost type codes 0–3 map to the four category sums; any other code is ignored
                    // and does not reach totalCost.
                    switch (data.getInt(data.getColumnIndexOrThrow("costtype"))) {
                        case 0:
                            sumOneTimeCosts += data.getFloat(data.getColumnIndexOrThrow("costcost"));
                            break;
                        case 1:
                            sumTollCosts += data.getFloat(data.getColumnIndexOrThrow("costcost"));
                            break;
                        case 2:
                            sumFines += data.getFloat(data.getColumnIndexOrThrow("costcost"));
                            break;
                        case 3:
                            sumOtherCosts += data.getFloat(data.getColumnIndexOrThrow("costcost"));
                            break;
                        default:
                            break;
                    }
                    data.moveToNext();
                }
                this.addDataToTextView(R.id.textViewTotalOneTimeCosts, sumOneTimeCosts, this.currency);
                this.addDataToTextView(R.id.textViewTotalTollCosts, sumTollCosts, this.currency);
                this.addDataToTextView(R.id.textViewTotalFines, sumFines, this.currency);
                this.addDataToTextView(R.id.textViewTotalOtherCosts, sumOtherCosts, this.currency);
                // Only the four category sums are added to the shared total.
                this.totalCost += sumOneTimeCosts + sumTollCosts + sumFines + sumOtherCosts;
                this.addDataToTextView(R.id.textViewTotalCosts, this.totalCost, this.currency);
                break;
            case LOADER_SERVICE:
                data.moveToFirst();
                while (!data.isAfterLast()) {
                    // Every service row for the vehicle adds its cost; service entries have no
                    // categories.
                    sumServiceCosts += data.getFloat(data.getColumnIndexOrThrow("servicecost"));
                    data.moveToNext();
                }
                this.addDataToTextView(R.id.textViewTotalServiceCosts, sumServiceCosts, this.currency);
                this.totalCost += sumServiceCosts;
                this.addDataToTextView(R.id.textViewTotalCosts, this.totalCost, this.currency);
                break;
        }
    }

    /**
     * Cursors are read fully inside onLoadFinished and not kept, so there is nothing to release
     * here.
     */
    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {

    }

    /**
     * Zero, negative, infinite and NaN values are not written, so the view keeps its previous
     * text. Other values are rounded half-up to two decimals, e.g. 7.456 becomes 7.46, and shown
     * through doubleValue, so 5.10 appears as 5.1 followed by the unit.
     */
    private void addDataToTextView(final int viewId, final double value, final String unit) {
        if (0 < value && !Double.isInfinite(value) && !Double.isNaN(value)) {
            final BigDecimal bigDecimal = new BigDecimal(value).setScale(2, RoundingMode.HALF_UP);
            ((TextView) this.findViewById(viewId)).setText(bigDecimal.doubleValue() + unit);
        }
    }

}
