/*
 * Defines a table that stores a single image blob for each id.
 */
package hu.galtatro.fuellog.database.tables;

public final class VehicleImageDB {
    public static final String KEY_VEHICLEIMAGEID = "_id";
    public static final String KEY_VEHICLEIMAGE = "vehicleimage";
    public static final String SQLITE_TABLE = "VehichleImage";

    public static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    KEY_VEHICLEIMAGEID + " integer PRIMARY KEY," +
                    KEY_VEHICLEIMAGE + " blob" +
                    ");";
    protected String getTableCreatorString() {
        return DATABASE_CREATE;
    }

}
