/*
 * Names the service table and its columns and builds its CREATE TABLE statement; each row links to
 * a vehicle by id and records a date, an odometer reading, a cost and a description.
 */
package hu.galtatro.fuellog.database.tables;

public final class ServiceDB {


    public static final String KEY_SERVICEID = "_id";
    public static final String KEY_SERVICEDATE = "servicedate";
    public static final String KEY_SERVICEODOMETER = "serviceodometer";
    public static final String KEY_SERVICECOST = "servicecost";
    public static final String KEY_SERVICEDESCRIPTION = "servicedescription";

    public static final String KEY_SERVICEVEHICLEID = "servicevehicleid";

    public static final String SQLITE_TABLE = "Service";

    /**
     * Mirrors the cost table's layout without its type column; "if not exists" means later column
     * edits here have no effect on tables that already exist.
     */
    public static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    KEY_SERVICEID + " integer PRIMARY KEY AUTOINCREMENT," +
                    KEY_SERVICEVEHICLEID + " integer," +
                    KEY_SERVICEDATE + " bigint," +
                    KEY_SERVICEODOMETER + " bigint," +
                    KEY_SERVICECOST + " real," +
                    KEY_SERVICEDESCRIPTION + " text" +
                    ");";
    protected String getTableCreatorString(){
        return DATABASE_CREATE;
    }
}
