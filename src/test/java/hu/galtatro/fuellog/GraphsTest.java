/*
 * Checks the graph screen against known data. One vehicle's fill-ups, costs and services are
 * inserted through the content providers before launch, the graph screen is opened from the page's
 * button, and each spinner mode is chosen in turn. The private dataset and renderer are read by
 * reflection, so each mode is checked by its single series and its chart title. The cost and
 * service modes need an owned pro purchase.
 */
package hu.galtatro.fuellog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.Spinner;

import com.android.billingclient.api.BillingClient;

import hu.galtatro.fuellog.common.Constants;
import hu.galtatro.fuellog.database.contentprovider.CostContentProvider;
import hu.galtatro.fuellog.database.contentprovider.FillUpContentProvider;
import hu.galtatro.fuellog.database.contentprovider.ServiceContentProvider;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

public class GraphsTest extends AppTestBase {

    /**
     * Returns midnight local time on the given day of January 2020 as epoch millis; month 0 is
     * January in Calendar.
     */
    static long day(int dayOfJanuary) {
        return new Calendar.Builder().setDate(2020, 0, dayOfJanuary).build().getTimeInMillis();
    }

    /**
     * Every fill-up belongs to vehicle id 1, the id that the one inserted vehicle is expected to
     * get.
     */
    static void fillUp(int day, int odometer, double volume, double price, int partial) {
        insert(FillUpContentProvider.CONTENT_URI, "fillupvehicleid", 1, "fillupdate", day(day),
                "fillupodometer", odometer, "fillupvolume", volume, "fillupvolumeprice", price, "filluppartial", partial);
    }

    /** A vehicle with four fill-ups, the third partial, two costs and two services. */
    static MainActivity startWithData(int consumption) {
        insertVehicle("Opel", "Astra", consumption, "Kilometre km", "Litre l");
        fillUp(1, 1000, 40, 1.5, 0);
        fillUp(11, 1500, 35, 1.6, 0);
        // The partial fill-up on day 21 gets no consumption point. Day 31 then measures 48 l over
        // the 600 km from 1800 to 2400, giving 8.0, and day 11 gives 35 l over 500 km, giving 7.0.
        fillUp(21, 1800, 20, 1.7, 1);
        fillUp(31, 2400, 48, 2.0, 0);
        insert(CostContentProvider.CONTENT_URI, "costvehicleid", 1, "costdate", day(5), "costodometer", 1100,
                "costcost", 10, "costtype", 0);
        insert(CostContentProvider.CONTENT_URI, "costvehicleid", 1, "costdate", day(6), "costodometer", 1200,
                "costcost", 5, "costtype", 1);
        insert(ServiceContentProvider.CONTENT_URI, "servicevehicleid", 1, "servicedate", day(7),
                "serviceodometer", 1300, "servicecost", 100);
        // This service is dated one day after now and has no odometer; the service graph leaves it
        // out, as the single day 7 point shows.
        insert(ServiceContentProvider.CONTENT_URI, "servicevehicleid", 1, "servicedate",
                System.currentTimeMillis() + 86_400_000L, "servicecost", 20);
        return startApp();
    }

    static GraphActivity openGraph(MainActivity main) {
        click(main.findViewById(R.id.pager), R.id.buttonGraphs);
        return follow(main, GraphActivity.class);
    }

    private static void assertSeries(GraphActivity graph, int[] days, double... values) {
        // Reads the private field by its name, so renaming mDataset in GraphActivity breaks these
        // tests.
        XYMultipleSeriesDataset dataset = ReflectionHelpers.getField(graph, "mDataset");
        assertEquals(1, dataset.getSeriesCount());
        XYSeries series = dataset.getSeriesAt(0);
        assertEquals(values.length, series.getItemCount());
        for (int i = 0; i < values.length; i++) {
            // X values are epoch millis and must match each day exactly; y is compared within
            // 0.001.
            assertEquals(day(days[i]), (long) series.getX(i));
            assertEquals(values[i], series.getY(i), 0.001);
        }
    }

    private static String chartTitle(GraphActivity graph) {
        return ReflectionHelpers.<XYMultipleSeriesRenderer>getField(graph, "mRenderer").getChartTitle();
    }

    private static void choose(GraphActivity graph, int mode) {
        ((Spinner) graph.findViewById(R.id.spinnerGraphMode)).setSelection(mode);
        // Idling lets the spinner's selection callback and the reload that follows finish before
        // the asserts run.
        idle();
    }

    @Test
    public void eachFreeModePlotsItsValuesFromTheFillUps() {
        GraphActivity graph = openGraph(startWithData(0));
        // After a pause and resume, the container must still hold exactly one chart view.
        leaveAndReturn(graph);
        ViewGroup container = graph.findViewById(R.id.linearLayoutGraphContainer);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof GraphicalView);

        assertEquals("Consumption graph", chartTitle(graph));
        assertSeries(graph, new int[]{11, 31}, 7.0, 8.0);
        choose(graph, 1);
        assertEquals("Fuel price graph", chartTitle(graph));
        assertSeries(graph, new int[]{1, 11, 21, 31}, 1.5, 1.6, 1.7, 2.0);
        choose(graph, 2);
        // Volume times price for each fill-up: 40×1.5=60, 35×1.6=56, 20×1.7=34, 48×2.0=96.
        assertSeries(graph, new int[]{1, 11, 21, 31}, 60, 56, 34, 96);
        choose(graph, 3);
        assertEquals("Trip graph", chartTitle(graph));
        // Distance since the previous fill-up, so the first fill-up has no point.
        assertSeries(graph, new int[]{11, 21, 31}, 500, 300, 600);
        choose(graph, 4);
        assertSeries(graph, new int[]{1, 11, 21, 31}, 1000, 1500, 1800, 2400);
        choose(graph, 5);
        assertEquals("Volume graph", chartTitle(graph));
        assertSeries(graph, new int[]{1, 11, 21, 31}, 40, 35, 20, 48);
    }

    @Test
    public void costAndServiceModesArePro() {
        GraphActivity graph = openGraph(startWithData(0));
        // In the free version, choosing a pro mode snaps the spinner back to 0, shows the pro info
        // dialog and keeps the consumption series.
        choose(graph, 6);
        assertEquals(0, ((Spinner) graph.findViewById(R.id.spinnerGraphMode)).getSelectedItemPosition());
        assertEquals(graph.getString(R.string.info_text_pro), shadowOf(latestDialog()).getMessage());
        assertSeries(graph, new int[]{11, 31}, 7.0, 8.0);

        BillingClient.addOwnedPurchase(Constants.PRO_KEY);
        // The app is relaunched so that MainActivity picks up the purchase just added; the rows
        // inserted earlier are still there.
        graph = openGraph(startApp());
        choose(graph, 6);
        assertEquals("Cost graph", chartTitle(graph));
        assertSeries(graph, new int[]{5, 6}, 10, 5);
        choose(graph, 7);
        assertEquals("Service price graph", chartTitle(graph));
        assertSeries(graph, new int[]{7}, 100);
    }
}
