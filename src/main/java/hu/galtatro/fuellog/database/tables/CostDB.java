/*
 * Collects the table name, column names and CREATE TABLE statement for cost records, each linked
 * to a vehicle by id. Queries that build their SQL from these constants stay in step with the
 * schema defined here.
 */
package hu.galtatro.fuellog.database.tables;

public final class CostDB {


    /**
     * The create statement makes this column integer PRIMARY KEY AUTOINCREMENT, so SQLite assigns
     * the ids and does not reuse them after deletes.
     */
    public static final String KEY_COSTID = "_id";
    public static final String KEY_COSTDATE = "costdate";
    public static final String KEY_COSTODOMETER = "costodometer";
    public static final String KEY_COSTCOST = "costcost";
    public static final String KEY_COSTDESCRIPTION = "costdescription";
    public static final String KEY_COSTTYPE = "costtype";

    public static final String KEY_COSTVEHICLEID = "costvehicleid";

    public static final String SQLITE_TABLE = "Costs";

    /**
     * Because of "if not exists", running this against an existing table does nothing, so editing
     * the columns here does not change tables that were already created.
     */
    public static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    KEY_COSTID + " integer PRIMARY KEY AUTOINCREMENT," +
                    KEY_COSTVEHICLEID + " integer," +
                    KEY_COSTDATE + " bigint," +
                    KEY_COSTODOMETER + " bigint," +
                    KEY_COSTTYPE + " integer," +
                    KEY_COSTCOST + " real," +
                    KEY_COSTDESCRIPTION + " text" +
                    ");";
    /**
     * Returns the same text as DATABASE_CREATE; as a protected method of a final class it can only
     * be reached from this package.
     */
    protected String getTableCreatorString(){
        return DATABASE_CREATE;
    }
}
