/*
 * Holds shared-preference keys, two date formats and small static helpers that parse entered
 * numbers and turn a fill-up's distance and volume into a rounded consumption figure.
 */
package hu.galtatro.fuellog.common;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Constants {
    public static String sharedPref = "sharedPrefVA";
    public static String proPackage = "hu.galtatro.pro.fuellogpro";
    public static String PRO_KEY = "pro_key";
    public static String appRunCounter = "appRun";
    public static String rateApp = "rateApp";
    public static String appIsPro = "isProVersion";
    public static DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    public static DateFormat dateFormatSave = new SimpleDateFormat("dd_MM_yyyy_HH_mm", Locale.getDefault());

    /**
     * Returns the text after the last space, or the whole string when there is none, because
     * lastIndexOf then gives -1; "12 km" yields "km".
     */
    public static String getLastWordFromString(String s) {
        int lastIndex = s.lastIndexOf(" ");
        return s.substring(lastIndex + 1);
    }

    // An entry still being typed, such as "." or "-", reads as 0 until it is a number.
    public static float getFloatFromString(String s) {
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException e) {
            return 0.0f;
        }
    }

    //Consumption calculation
    private static float galPerKm = 0.0026417205f;
    private static float galPer100Km = 0.26417205f;
    private static float lPerKm = 0.01f;
    private static float kmPerGal = 378.54117f;
    private static float kmPerL = 100.0f;

    // chosenConsumption is the index of the selected consumption unit
    public static float calculateConsumption(int chosenConsumption, long currentDistance, long lastDistance, float volume) {
        // Computes volume per 100 distance first and derives the other results from it by
        // chosenConsumption. For example, currentDistance 1500, lastDistance 1000 and volume 40
        // give 8. Case 3 gives (1/8)*100 = 12.5, and case 7 gives 378.54117/8, rounded to 47.32.
        // An index outside 0 to 7 gives 0.
        float distance = currentDistance - lastDistance;
        float ret = volume / distance * 100;
        float distancePerVolume = distance / volume;
        switch (chosenConsumption) {
            case 0:
                break;
            case 1:
            case 2:
                ret = distancePerVolume;
                break;
            case 3:
                ret = (1 / ret) * kmPerL;
                break;
            case 4:
                ret *= lPerKm;
                break;
            case 5:
                ret *= galPer100Km;
                break;
            case 6:
                ret *= galPerKm;
                break;
            case 7:
                ret = kmPerGal / ret;
                break;
            default:
                ret = 0.0f;
                break;
        }
        // Equal odometer readings or a zero volume give infinity or NaN, which BigDecimal refuses.
        if (Float.isInfinite(ret) || Float.isNaN(ret)) {
            return ret;
        }
        // Rounds half up to two decimals, so 8.125 becomes 8.13.
        BigDecimal big = new BigDecimal(ret).setScale(2, BigDecimal.ROUND_HALF_UP);
        return big.floatValue();
    }

}
