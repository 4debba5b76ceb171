/*
 * Defines the fill-up table: each row links to a vehicle by id and stores a date, an odometer
 * reading, a volume, a volume price and a partial flag.
 */
package hu.galtatro.fuellog.database.tables;

public final class FillUpDB {


    public static final String KEY_FILLUPID = "_id";
    public static final String KEY_FILLUPDATE = "fillupdate";
    public static final String KEY_FILLUPODOMETER = "fillupodometer";
    public static final String KEY_FILLUPVOLUMEPRICE = "fillupvolumeprice";
    public static final String KEY_FILLUPVOLUME = "fillupvolume";
    public static final String KEY_FILLUPVEHICLEID = "fillupvehicleid";
    /**
     * SQLite has no boolean storage class, so the declared tinyint column gets integer affinity
     * and the flag is stored as a number.
     */
    public static final String KEY_FILLUPPARTIAL = "filluppartial";

    public static final String SQLITE_TABLE = "Fillups";

    /**
     * Date and odometer are bigint so they can hold long values, and the real columns hold
     * floating-point values; "if not exists" leaves an existing table untouched.
     */
    public static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    KEY_FILLUPID + " integer PRIMARY KEY AUTOINCREMENT," +
                    KEY_FILLUPVEHICLEID + " integer," +
                    KEY_FILLUPDATE + " bigint," +
                    KEY_FILLUPODOMETER + " bigint," +
                    KEY_FILLUPVOLUME + " real," +
                    KEY_FILLUPVOLUMEPRICE + " real," +
                    KEY_FILLUPPARTIAL + " tinyint" +
                    ");";
    protected String getTableCreatorString(){
        return DATABASE_CREATE;
    }
}
