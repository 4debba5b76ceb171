package hu.galtatro.fuellog.database.contentprovider;

import android.content.UriMatcher;
import android.net.Uri;

import hu.galtatro.fuellog.database.SelfContentProvider;
import hu.galtatro.fuellog.database.SelfSQLiteOpenHelper;

public class FillUpContentProvider extends SelfContentProvider
{

    public static final String AUTHORITY = "hu.galtatro.fillup";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + SelfSQLiteOpenHelper.DATABASE_NAME);

    private static final UriMatcher URI_MATCHER;

    static
    {
        // Same two patterns as the other providers; only the authority tells this provider's URIs
        // apart.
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
        // One row per fill-up, tied to a vehicle by fillupvehicleid; filluppartial is stored as a
        // tinyint, and AUTOINCREMENT ids are never reused after deletion.
        return "CREATE TABLE if not exists Fillups (" +
                "_id integer PRIMARY KEY AUTOINCREMENT," +
                "fillupvehicleid integer," +
                "fillupdate bigint," +
                "fillupodometer bigint," +
                "fillupvolume real," +
                "fillupvolumeprice real," +
                "filluppartial tinyint" + ");";
    }

    public String getSQLiteTable()
    {
        return "Fillups";
    }

    public String getSelectionId()
    {
        return "_id";
    }

}
