/*
 * Exposes the Vehichle table through SelfContentProvider under authority hu.galtatro.vehicle.
 * Besides the table URI and the /<number> row URI, it registers an overview path with its own
 * match code. Inserts, updates and deletes go through the base class unchanged, using _id as the
 * row key.
 */
package hu.galtatro.fuellog.database.contentprovider;

import android.content.UriMatcher;
import android.net.Uri;

import hu.galtatro.fuellog.database.SelfContentProvider;
import hu.galtatro.fuellog.database.SelfSQLiteOpenHelper;

public class VehicleContentProvider extends SelfContentProvider
{

    public static final String AUTHORITY = "hu.galtatro.vehicle";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + SelfSQLiteOpenHelper.DATABASE_NAME);

    public static final String VEHICLE_OVERVIEW = "/overview";

    /**
     * Must differ from ALL_DATA (1) and SINGLE_DATA (2). The base class handles only those two
     * codes, so getType, insert, bulkInsert, update and delete reject this URI. query narrows
     * only single-row URIs and answers this one with the whole table.
     */
    private static final int VEHICLE_OVERVIEW_ID = 3;

    private static final UriMatcher URI_MATCHER;

    static
    {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, SelfSQLiteOpenHelper.DATABASE_NAME, ALL_DATA);
        URI_MATCHER.addURI(AUTHORITY, SelfSQLiteOpenHelper.DATABASE_NAME + "/#", SINGLE_DATA);
        // The # pattern matches digits only, so "overview" is never taken for a row id.
        URI_MATCHER.addURI(AUTHORITY, SelfSQLiteOpenHelper.DATABASE_NAME + VEHICLE_OVERVIEW, VEHICLE_OVERVIEW_ID);
    }

    public UriMatcher getUriMatcher()
    {
        return URI_MATCHER;
    }

    public Uri getContentUri()
    {
        return CONTENT_URI;
    }

    public String getDatabaseCreate()
    {
        // Vehichle is the table name used in SQL; getSQLiteTable has to return exactly the same
        // spelling.
        return "CREATE TABLE if not exists Vehichle (" +
                "_id integer PRIMARY KEY AUTOINCREMENT," +
                "vehiclemade text," +
                "vehiclemodel text," +
                "vehicledate text," +
                "vehicledistance integer," +
                "vehiclevolume integer," +
                "vehicleconsumption integer," +
                "vehiclecurrency text" + ");";
    }

    public String getSQLiteTable()
    {
        return "Vehichle";
    }

    public String getSelectionId()
    {
        return "_id";
    }

}
