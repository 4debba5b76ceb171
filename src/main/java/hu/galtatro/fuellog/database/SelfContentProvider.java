/*
 * Generic ContentProvider base that serves one SQLite table per subclass, all inside the database
 * file that SelfSQLiteOpenHelper opens. Subclasses supply the URI matcher, content URI, create
 * statement, table name and id column. onCreate keeps the helper and runs the create statement,
 * and every later call goes through that helper. URIs matched as ALL_DATA address the whole table
 * and SINGLE_DATA URIs address one row, whose id buildSelection folds into the WHERE clause for
 * query, update and delete. Writes notify observers of the URI they were given, and bulkInsert and
 * applyBatch each run inside one transaction.
 */
package hu.galtatro.fuellog.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

public abstract class SelfContentProvider extends ContentProvider
{
    /** URIMatcher code for the whole table */
    public static final int ALL_DATA = 1;

    /** URIMatcher code for a single row */
    public static final int SINGLE_DATA = 2;

    /** the helper */
    private SelfSQLiteOpenHelper dbHelper;

    /** unsupported URI string */
    private final static String UNSUPPORTED_URI = "Unsupported URI: ";

    /**
     * The matcher must map the table URI to ALL_DATA and a row URI, whose second path segment is
     * the id, to SINGLE_DATA; buildSelection reads that segment.
     */
    abstract public UriMatcher getUriMatcher();
    /**
     * Base to which insert appends "/" and the new row id.
     */
    abstract public Uri getContentUri();
    /**
     * Run on every onCreate, so it has to be safe to repeat, as CREATE TABLE if not exists is.
     */
    abstract public String getDatabaseCreate();
    abstract public String getSQLiteTable();
    /**
     * Column compared with the row id taken from a SINGLE_DATA URI.
     */
    abstract public String getSelectionId();

    @Override
    public boolean onCreate()
    {
        dbHelper = new SelfSQLiteOpenHelper(getContext());
        // Opening for writing creates the database file on first use, and the subclass table is
        // then created in it.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL(getDatabaseCreate());
        return false;
    }

    @Override
    public String getType(Uri uri)
    {
        String mime;

        // Both types are fixed strings, so every subclass reports the same pair; only the dir or
        // item part tells a table from a row.
        switch(getUriMatcher().match(uri))
        {
            case ALL_DATA:
                mime = "vnd.android.cursor.dir/vnd.hu.aensys.contentprovider.fgyozofuellog";
                break;
            case SINGLE_DATA:
                mime = "vnd.android.cursor.item/vnd.hu.aensys.contentprovider.fgyozofuellog";
                break;
            default:
                throw new IllegalArgumentException(UNSUPPORTED_URI + uri);
        }
        return mime;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        Uri insertId;
        switch (getUriMatcher().match(uri)) {
            case ALL_DATA:
                // With CONFLICT_REPLACE, values carrying an existing _id replace that row instead
                // of failing; on an insert error the library returns -1, which then ends the
                // returned URI.
                long rowId = dbHelper.getWritableDatabase().insertWithOnConflict(getSQLiteTable(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // Observers of the given table URI are told, not observers of the new row's URI.
                getContext().getContentResolver().notifyChange(uri, null);
                insertId = Uri.parse(getContentUri() + "/" + rowId);
                break;
            default:
                throw new IllegalArgumentException(UNSUPPORTED_URI + uri);
        }
        return insertId;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values)
    {
        switch (getUriMatcher().match(uri)) {
            case ALL_DATA:
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                database.beginTransaction();
                try {
                    // An exception from any insert skips setTransactionSuccessful, so
                    // endTransaction rolls back every row and no change is notified.
                    for (ContentValues obj : values) {
                        database.insertWithOnConflict(getSQLiteTable(), null, obj, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    database.setTransactionSuccessful();
                    getContext().getContentResolver().notifyChange(uri, null);
                } finally {
                    database.endTransaction();
                }
                // Counts the values passed in, not the rows written.
                return values.length;
            default:
                throw new IllegalArgumentException(UNSUPPORTED_URI + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Only row URIs are narrowed; any other URI, matched or not, queries the whole table with
        // the caller's selection.
        if (getUriMatcher().match(uri) == SINGLE_DATA) {
            selection = buildSelection(uri, selection);
        }
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(getSQLiteTable());
        Cursor cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        // buildSelection throws for URIs the matcher does not know, before anything is deleted.
        selection = buildSelection(uri, selection);
        int result = dbHelper.getWritableDatabase().delete(getSQLiteTable(), selection, selectionArgs);
        // Sent even when no row matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        selection = buildSelection(uri, selection);
        int result = dbHelper.getWritableDatabase().update(getSQLiteTable(), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException
    {
        final int opsSize = operations.size();
        final ContentProviderResult[] results = new ContentProviderResult[opsSize];
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            int i = 0;
            // Each operation calls back into insert, update or delete here, which use the same
            // database object from the helper and so join this transaction; results is passed so
            // later operations can refer back to earlier results by index.
            for (ContentProviderOperation operation : operations) {
                results[i] = operation.apply(this, results, i);
                ++i;
            }
            db.setTransactionSuccessful();
        } finally {
            // If any operation throws, the transaction was never marked successful and all batch
            // writes roll back, although the notifications those calls sent have already gone out.
            db.endTransaction();
        }
        return results;
    }

    /** restricts the selection to the row id of a single-row URI */
    private String buildSelection(Uri uri, String selection)
    {
        switch (getUriMatcher().match(uri))
        {
            case ALL_DATA:
                break;
            case SINGLE_DATA:
                // For .../fgyozofuellog/5 the segments are [fgyozofuellog, 5], so id is "5"; the #
                // pattern in the matcher lets only digits reach this line.
                String id = uri.getPathSegments().get(1);
                final StringBuilder selectionBuilder = new StringBuilder();
                selectionBuilder.append(getSelectionId()).append("=").append(id);
                if (!TextUtils.isEmpty(selection))
                {
                    // The parentheses keep an OR in the caller's selection from escaping the id
                    // test: id 5 with costtype=? becomes "_id=5 AND (costtype=?)".
                    selectionBuilder.append(" AND (").append(selection).append(")");
                }
                selection = selectionBuilder.toString();
                break;
            default:
                throw new IllegalArgumentException(UNSUPPORTED_URI + uri);
        }
        return selection;
    }
    
    /**
     * Builds one "table.column as alias" item of a SELECT column list, followed by a comma; Costs,
     * costcost, cost gives "Costs.costcost as cost,".
     */
    protected void appendColumnToStringBuilder(StringBuilder stringBuilder, String table, String columnName, String returnName)
    {
        appendColumnToStringBuilder(stringBuilder, table, columnName, returnName, false);
    }

    protected void appendColumnToStringBuilder(StringBuilder stringBuilder, String table, String columnName)
    {
        appendColumnToStringBuilder(stringBuilder, table, columnName, false);
    }

    /**
     * last=true leaves out the comma, for the final column of the list.
     */
    protected void appendColumnToStringBuilder(StringBuilder stringBuilder, String table, String columnName, boolean last)
    {
        stringBuilder.append(table).append(".").append(columnName).append(" as ").append(columnName);
        if(!last)
        {
            stringBuilder.append(",");
        }
    }

    protected void appendColumnToStringBuilder(StringBuilder stringBuilder, String table, String columnName, String returnName, boolean last)
    {
        stringBuilder.append(table).append(".").append(columnName).append(" as ").append(returnName);
        if(!last)
        {
            stringBuilder.append(",");
        }
    }

    /**
     * Lets subclasses run their own queries on the helper created in onCreate.
     */
    protected SelfSQLiteOpenHelper getDbHelper()
    {
        return dbHelper;
    }
}
