/*
 * Checks the statistics screen and the fuel calculator reached from a vehicle's page. Data comes
 * from GraphsTest's startWithData and fillUp helpers or from insertVehicle; the app is then
 * started, and each screen is reached by clicking a button and following the activity it starts.
 * Assertions compare the displayed strings, so formatting is tested too: units, decimals, and "-"
 * where there is no value.
 */
package hu.galtatro.fuellog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;

public class StatsTest extends AppTestBase {

    /**
     * The statistics button is found by position, as the last child of the parent of the graph
     * container, so reordering that layout breaks this lookup.
     */
    private static StatActivity openStats(GraphActivity graph) {
        ViewGroup screen = (ViewGroup) graph.findViewById(R.id.linearLayoutGraphContainer).getParent();
        screen.getChildAt(screen.getChildCount() - 1).performClick();
        return follow(graph, StatActivity.class);
    }

    private static String shown(StatActivity stats, int id) {
        return text(stats.getWindow().getDecorView(), id);
    }

    /**
     * Parses the field's text as a float. An empty field would throw NumberFormatException.
     */
    private static float number(CalculatorActivity calculator, int id) {
        return Float.parseFloat(text(calculator.getWindow().getDecorView(), id));
    }

    @Test
    public void statisticsSumTheVehiclesFillUpsCostsAndServices() {
        // With argument 0 the figures come out in l/100km; with 3, in the test below, they come
        // out in km/l.
        StatActivity stats = openStats(GraphsTest.openGraph(GraphsTest.startWithData(0)));

        // In l/100km the lower figure, 7.0, counts as best.
        assertEquals("7.0l/100km", shown(stats, R.id.textViewBestFuel));
        assertEquals("8.0l/100km", shown(stats, R.id.textViewWorstFuel));
        assertEquals("7.5l/100km", shown(stats, R.id.textViewAverageFuel));
        assertEquals("4", shown(stats, R.id.textViewTotalFillUps));
        assertEquals("143.0l", shown(stats, R.id.textViewTotalFuel));
        assertEquals("246.0EUR", shown(stats, R.id.textViewTotalFuelCosts));
        assertEquals("1400km", shown(stats, R.id.textViewTotalMileage));
        // The total costs of 381.0 are the sum of the fuel costs 246.0, one-time costs 10.0, toll
        // 5.0 and services 120.0.
        assertEquals("381.0EUR", shown(stats, R.id.textViewTotalCosts));
        assertEquals("Cost per km", shown(stats, R.id.textViewCostPerKmTitle));
        // Cost per km uses the fuel costs only: 246.0 over 1400 km is 0.1757, shown as 0.18. The
        // daily 8.2 is scaled by 7, 30 and 365 to give 57.4, 246.0 and 2993.0.
        assertEquals("0.18EUR", shown(stats, R.id.textViewCostPerKm));
        assertEquals("8.2EUR", shown(stats, R.id.textViewCostPerDay));
        assertEquals("57.4EUR", shown(stats, R.id.textViewCostPerWeek));
        assertEquals("246.0EUR", shown(stats, R.id.textViewCostPerMonth));
        assertEquals("2993.0EUR", shown(stats, R.id.textViewCostPerYear));
        assertEquals("10.0EUR", shown(stats, R.id.textViewTotalOneTimeCosts));
        assertEquals("5.0EUR", shown(stats, R.id.textViewTotalTollCosts));
        // A category with no costs shows "-" instead of 0.
        assertEquals("-", shown(stats, R.id.textViewTotalFines));
        assertEquals("120.0EUR", shown(stats, R.id.textViewTotalServiceCosts));
    }

    @Test
    public void bestIsTheHighestWhereHigherIsBetter() {
        StatActivity stats = openStats(GraphsTest.openGraph(GraphsTest.startWithData(3)));
        // The same readings converted: 100/7 is 14.2857, shown as 14.29, and 100/8 is 12.5. In
        // km/l the higher figure is best.
        assertEquals("14.29km/l", shown(stats, R.id.textViewBestFuel));
        assertEquals("12.5km/l", shown(stats, R.id.textViewWorstFuel));
    }

    @Test
    public void oneFillUpLeavesTheRatesUnshown() {
        insertVehicle("Opel", "Astra", 0, "Kilometre km", "Litre l");
        // With a single reading there is no distance, so average consumption and cost per km show
        // "-". Cost per day is still filled in; its 60.0 matches 40 times 1.5 from this fill-up.
        GraphsTest.fillUp(1, 1000, 40, 1.5, 0);
        StatActivity stats = openStats(GraphsTest.openGraph(startApp()));
        assertEquals("1", shown(stats, R.id.textViewTotalFillUps));
        assertEquals("-", shown(stats, R.id.textViewAverageFuel));
        assertEquals("-", shown(stats, R.id.textViewCostPerKm));
        assertEquals("60.0EUR", shown(stats, R.id.textViewCostPerDay));
    }

    @Test
    public void aRepeatedOdometerReadingIsLeftOutOfTheConsumption() {
        insertVehicle("Opel", "Astra", 0, "Kilometre km", "Litre l");
        GraphsTest.fillUp(1, 1000, 40, 1.5, 0);
        GraphsTest.fillUp(11, 1500, 35, 1.6, 0);
        // The repeated reading at 1500 adds no distance. It still counts among the 3 fill-ups, but
        // best stays at 35 l over 500 km, which is 7.0 l/100km.
        GraphsTest.fillUp(11, 1500, 35, 1.6, 0);
        StatActivity stats = openStats(GraphsTest.openGraph(startApp()));
        assertEquals("7.0l/100km", shown(stats, R.id.textViewBestFuel));
        assertEquals("3", shown(stats, R.id.textViewTotalFillUps));
    }

    @Test
    public void graphAndBackToStatisticsKeepsTheUnits() {
        StatActivity stats = openStats(GraphsTest.openGraph(GraphsTest.startWithData(3)));
        ViewGroup screen = (ViewGroup) stats.findViewById(R.id.textViewBestFuel).getParent();
        // The graph button is the last child of the parent of the best-fuel view.
        screen.getChildAt(screen.getChildCount() - 1).performClick();
        GraphActivity graph = follow(stats, GraphActivity.class);
        // Going to the graph finishes the statistics screen, so the second openStats builds a new
        // StatActivity, which must still show km/l and the same totals.
        assertTrue(stats.isFinishing());

        stats = openStats(graph);
        assertEquals("14.29km/l", shown(stats, R.id.textViewBestFuel));
        assertEquals("143.0l", shown(stats, R.id.textViewTotalFuel));
        assertEquals("0.18EUR", shown(stats, R.id.textViewCostPerKm));
    }

    @Test
    public void calculatorGivesTheOtherTwoFromAnyOne() {
        MainActivity main = GraphsTest.startWithData(0);
        click(main.findViewById(R.id.pager), R.id.buttonCalculator);
        CalculatorActivity calculator = follow(main, CalculatorActivity.class);
        assertEquals("km", text(calculator.getWindow().getDecorView(), R.id.textViewDistance));
        EditText distance = calculator.findViewById(R.id.editTextDistance);
        EditText price = calculator.findViewById(R.id.editTextPrice);
        EditText volume = calculator.findViewById(R.id.editTextVolume);

        // Entering one field fills in the other two and disables them. Volume 15 is 200 km at the
        // 7.5 l/100km average.
        distance.setText("200");
        assertEquals(27.0, number(calculator, R.id.editTextPrice), 0.001);
        assertEquals(15.0, number(calculator, R.id.editTextVolume), 0.001);
        assertFalse(price.isEnabled());
        assertFalse(volume.isEnabled());

        // Reset empties the fields and enables them again.
        click(calculator.getWindow().getDecorView(), R.id.buttonReset);
        assertTrue(price.isEnabled());
        assertEquals("", distance.getText().toString());
        price.setText("27");
        assertEquals(200.0, number(calculator, R.id.editTextDistance), 0.01);
        assertEquals(15.0, number(calculator, R.id.editTextVolume), 0.001);

        click(calculator.getWindow().getDecorView(), R.id.buttonReset);
        volume.setText("15");
        assertEquals(200.0, number(calculator, R.id.editTextDistance), 0.01);
        assertEquals(27.0, number(calculator, R.id.editTextPrice), 0.001);
        assertFalse(distance.isEnabled());

        // a price begun with its decimal point, and a distance with decimals
        click(calculator.getWindow().getDecorView(), R.id.buttonReset);
        price.setText(".");
        // A lone "." counts as zero, so the distance shows 0.
        assertEquals(0, number(calculator, R.id.editTextDistance), 0.001);
        click(calculator.getWindow().getDecorView(), R.id.buttonReset);
        distance.setText("12.5");
        // 12.5 km at 7.5 l/100km gives 0.9375 l.
        assertEquals(0.9375, number(calculator, R.id.editTextVolume), 0.0001);
    }

    @Test
    public void calculatorWithoutFillUpsTurnsItsInputsOff() {
        insertVehicle("Opel", "Astra", 0, "Kilometre km", "Litre l");
        MainActivity main = startApp();
        click(main.findViewById(R.id.pager), R.id.buttonCalculator);
        CalculatorActivity calculator = follow(main, CalculatorActivity.class);
        // A vehicle without fill-ups gets the no-data notice, and both the inputs and reset are
        // disabled.
        assertEquals(View.VISIBLE, calculator.findViewById(R.id.textViewCalcNoData).getVisibility());
        assertFalse(calculator.findViewById(R.id.editTextDistance).isEnabled());
        assertFalse(calculator.findViewById(R.id.buttonReset).isEnabled());
    }
}
