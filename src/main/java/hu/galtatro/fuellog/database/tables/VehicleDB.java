/*
 * Defines the vehicle table, which holds make, model, a date, distance, volume and consumption
 * values, and a currency, with an autoincremented id.
 */
package hu.galtatro.fuellog.database.tables;

public final class VehicleDB {


    public static final String KEY_VEHICLEID = "_id";
    public static final String KEY_VEHICLEMADE = "vehiclemade";
    public static final String KEY_VEHICLEMODEL = "vehiclemodel";
    public static final String KEY_VEHICLEDATE = "vehicledate";
    public static final String KEY_VEHICLEDISTANCE = "vehicledistance";
    public static final String KEY_VEHICLEVOLUME = "vehiclevolume";
    public static final String KEY_VEHICLECONSUMPTION = "vehicleconsumption";
    public static final String KEY_VEHICLECURRENCY = "vehiclecurrency";

    /**
     * Other code must use this exact spelling; changing it would create a new, empty table and
     * leave existing rows under the old name.
     */
    public static final String SQLITE_TABLE = "Vehichle";

    /**
     * Unlike the bigint dates in the other tables, vehicledate is declared text, so its values
     * sort and compare as strings; distance, volume and consumption are integers.
     */
    public static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    KEY_VEHICLEID + " integer PRIMARY KEY AUTOINCREMENT," +
                    KEY_VEHICLEMADE + " text," +
                    KEY_VEHICLEMODEL + " text," +
                    KEY_VEHICLEDATE + " text," +
                    KEY_VEHICLEDISTANCE + " integer," +
                    KEY_VEHICLEVOLUME + " integer," +
                    KEY_VEHICLECONSUMPTION + " integer," +
                    KEY_VEHICLECURRENCY + " text" +
                    ");";

    protected String getTableCreatorString() {
        return DATABASE_CREATE;
    }
}
