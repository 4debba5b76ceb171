/*
 * Opens the SQLite file that every SelfContentProvider shares; the providers create their own
 * tables, so onCreate here only turns foreign key enforcement on.
 */
package hu.galtatro.fuellog.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SelfSQLiteOpenHelper extends SQLiteOpenHelper
{

    /**
     * Also used as the path segment of every provider's content URI.
     */
    public final static String DATABASE_NAME = "fgyozofuellog";

    /**
     * onUpgrade runs only when this number is raised above the version stored in an existing file.
     */
    private final static int DATABASE_VERSION = 1;

    private final static String LOG_TAG = "DBCreator";

    public SelfSQLiteOpenHelper(final Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase sqliteDatabase)
    {
        // activate foreign key support
        sqliteDatabase.execSQL("PRAGMA foreign_keys=ON;");
    }

    @Override
    public void onUpgrade(
            final SQLiteDatabase sqliteDatabase,
            final int oldVersion,
            final int newVersion)
    {
        Log.w(
                SelfSQLiteOpenHelper.LOG_TAG,
                "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

        this.onCreate(sqliteDatabase);
    }

}
