/*
 * Exposes the VehichleImage table, one blob per row, through SelfContentProvider under authority
 * hu.galtatro.vehicleimage. The table URI and the /<number> row URI work as in the other
 * providers.
 */
package hu.galtatro.fuellog.database.contentprovider;

import android.content.UriMatcher;
import android.net.Uri;

import hu.galtatro.fuellog.database.SelfContentProvider;
import hu.galtatro.fuellog.database.SelfSQLiteOpenHelper;

public class VehicleImageContentProvider extends SelfContentProvider
{

    public static final String AUTHORITY = "hu.galtatro.vehicleimage";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + SelfSQLiteOpenHelper.DATABASE_NAME);

    private static final UriMatcher URI_MATCHER;

    static
    {
        // Only the table and numeric row patterns exist, so any other path reaches the base class
        // as NO_MATCH.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, SelfSQLiteOpenHelper.DATABASE_NAME, ALL_DATA);
        URI_MATCHER.addURI(AUTHORITY, SelfSQLiteOpenHelper.DATABASE_NAME + "/#", SINGLE_DATA);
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
        // _id is a plain INTEGER PRIMARY KEY without AUTOINCREMENT, so a caller may supply it;
        // with the base insert's CONFLICT_REPLACE, inserting again with the same _id replaces the
        // stored blob.
        return "CREATE TABLE if not exists VehichleImage (" +
                "_id integer PRIMARY KEY," +
                "vehicleimage blob" + ");";
    }

    public String getSQLiteTable()
    {
        return "VehichleImage";
    }

    public String getSelectionId()
    {
        return "_id";
    }

}
