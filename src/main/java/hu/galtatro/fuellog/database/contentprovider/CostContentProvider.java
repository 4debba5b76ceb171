package hu.galtatro.fuellog.database.contentprovider;

import android.content.UriMatcher;
import android.net.Uri;

import hu.galtatro.fuellog.database.SelfContentProvider;
import hu.galtatro.fuellog.database.SelfSQLiteOpenHelper;

public class CostContentProvider extends SelfContentProvider
{

    public static final String AUTHORITY = "hu.galtatro.cost";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + SelfSQLiteOpenHelper.DATABASE_NAME);

    private static final UriMatcher URI_MATCHER;

    static
    {
        // Unknown URIs get NO_MATCH, which query answers with the whole table and the other base
        // methods reject.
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
        // Each cost row points to its vehicle through costvehicleid; AUTOINCREMENT keeps the ids
        // of deleted rows from being handed out again.
        return "CREATE TABLE if not exists Costs (" +
                "_id integer PRIMARY KEY AUTOINCREMENT," +
                "costvehicleid integer," +
                "costdate bigint," +
                "costodometer bigint," +
                "costtype integer," +
                "costcost real," +
                "costdescription text" + ");";
    }

    public String getSQLiteTable()
    {
        return "Costs";
    }

    public String getSelectionId()
    {
        return "_id";
    }

}
