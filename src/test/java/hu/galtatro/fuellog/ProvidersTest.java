/*
 * Exercises the app's content providers through the application content resolver: each provider's
 * table accepting and returning a row, single-row URIs narrowing updates and deletes,
 * all-or-nothing bulk inserts and batches, MIME types, and the refusal of unsupported URIs. Most
 * tests work on the cost provider. They build rows with cost and check the outcome as the
 * space-joined string that descriptions returns. The checks that new ids start at 1 rely on each
 * test beginning with empty tables.
 */
package hu.galtatro.fuellog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import hu.galtatro.fuellog.database.contentprovider.CostContentProvider;
import hu.galtatro.fuellog.database.contentprovider.FillUpContentProvider;
import hu.galtatro.fuellog.database.contentprovider.ServiceContentProvider;
import hu.galtatro.fuellog.database.contentprovider.VehicleContentProvider;
import hu.galtatro.fuellog.database.contentprovider.VehicleImageContentProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class ProvidersTest extends AppTestBase {

    /**
     * Taken from the Robolectric application, so every call below reaches the providers registered
     * for the app under test.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Builds one cost row for vehicle id 1. The amount goes into costcost, which the selections
     * below filter on, as in costcost=10.
     */
    private static ContentValues cost(double amount, String description) {
        ContentValues values = new ContentValues();
        values.put("costvehicleid", 1);
        values.put("costcost", amount);
        values.put("costdescription", description);
        return values;
    }

    /**
     * Reads every cost description ordered by _id, so rows come in insertion order, each followed
     * by a space. The final trim drops the last space, so rows a, B and c give "a B c" and an
     * empty table gives "".
     */
    private String descriptions() {
        StringBuilder all = new StringBuilder();
        try (Cursor c = resolver.query(CostContentProvider.CONTENT_URI, new String[]{"costdescription"},
                null, null, "_id")) {
            while (c.moveToNext()) {
                all.append(c.getString(0)).append(' ');
            }
        }
        return all.toString().trim();
    }

    @Test
    public void everyProviderHasItsTableFromTheStart() {
        // Each entry holds a provider URI, one column of that provider's table and a value for it.
        // The byte array for the image table is the only value that is not turned into text.
        Object[][] tables = {
                {VehicleContentProvider.CONTENT_URI, "vehiclemodel", "Astra"},
                {VehicleImageContentProvider.CONTENT_URI, "vehicleimage", new byte[]{1, 2, 3}},
                {FillUpContentProvider.CONTENT_URI, "fillupodometer", 1500L},
                {ServiceContentProvider.CONTENT_URI, "servicedescription", "oil"},
                {CostContentProvider.CONTENT_URI, "costdescription", "toll"}};
        for (Object[] table : tables) {
            ContentValues values = new ContentValues();
            if (table[2] instanceof byte[]) {
                values.put((String) table[1], (byte[]) table[2]);
            } else {
                // Non-byte values are stored as text, so 1500L becomes "1500", and the read-back
                // compares against the same toString.
                values.put((String) table[1], table[2].toString());
            }
            Uri row = resolver.insert((Uri) table[0], values);
            // Getting id 1 in every table shows that each table exists and starts empty.
            assertEquals(1, ContentUris.parseId(row));
            try (Cursor c = resolver.query((Uri) table[0], new String[]{(String) table[1]}, null, null, null)) {
                assertTrue(c.moveToFirst());
                if (table[2] instanceof byte[]) {
                    // Only the blob's length is compared, 3 for the bytes 1, 2, 3.
                    assertEquals(3, c.getBlob(0).length);
                } else {
                    assertEquals(table[2].toString(), c.getString(0));
                }
            }
        }
    }

    @Test
    public void singleRowUriNarrowsUpdateAndDeleteToThatRow() {
        // Three rows with ids 1, 2 and 3, costs 10, 20 and 30, and descriptions a, b and c.
        resolver.insert(CostContentProvider.CONTENT_URI, cost(10, "a"));
        Uri second = resolver.insert(CostContentProvider.CONTENT_URI, cost(20, "b"));
        resolver.insert(CostContentProvider.CONTENT_URI, cost(30, "c"));

        ContentValues changed = new ContentValues();
        changed.put("costdescription", "B");
        // the caller's OR stays inside the row's filter
        assertEquals(1, resolver.update(second, changed, "costcost=10 OR costcost=20", null));
        // "a" keeps its lower case even though costcost=10 matches it, so the caller's selection
        // was added to the row's _id filter instead of replacing it.
        assertEquals("a B c", descriptions());

        // With a row URI and no selection, only row 2 is removed.
        assertEquals(1, resolver.delete(second, null, null));
        assertEquals("a c", descriptions());

        changed.put("costdescription", "x");
        // The table URI with a null selection updates every remaining row, which gives 2 here.
        assertEquals(2, resolver.update(CostContentProvider.CONTENT_URI, changed, null, null));
        // The argument "10" binds to the ?, so only the cost-10 row goes, and the one row left
        // reads "x".
        assertEquals(1, resolver.delete(CostContentProvider.CONTENT_URI, "costcost=?", new String[]{"10"}));
        assertEquals("x", descriptions());
    }

    @Test
    public void bulkInsertWritesEveryRowOrNone() {
        // bulkInsert returns the number of rows written.
        assertEquals(2, resolver.bulkInsert(CostContentProvider.CONTENT_URI,
                new ContentValues[]{cost(1, "a"), cost(2, "b")}));
        assertEquals("a b", descriptions());

        ContentValues broken = cost(3, "d");
        // A column the table lacks makes this row's insert fail with an SQLException.
        broken.put("nocolumn", 1);
        try {
            // The valid row c comes before the broken one. The unchanged "a b" afterwards shows
            // the provider wrote neither, so the whole bulk insert runs as one unit.
            resolver.bulkInsert(CostContentProvider.CONTENT_URI, new ContentValues[]{cost(3, "c"), broken});
            fail();
        } catch (SQLException expected) {
        }
        assertEquals("a b", descriptions());
    }

    @Test
    public void applyBatchPassesBackReferencesAndRollsBackOnFailure() throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(CostContentProvider.CONTENT_URI).withValues(cost(5, "new")).build());
        // The one-element argument array starts with a null entry. withSelectionBackReference(0,
        // 0) fills it with the id returned by operation 0, so the update targets the row just
        // inserted.
        ops.add(ContentProviderOperation.newUpdate(CostContentProvider.CONTENT_URI)
                .withSelection("_id=?", new String[1]).withSelectionBackReference(0, 0)
                .withValue("costdescription", "renamed").build());
        // applyBatch returns one result per operation.
        assertEquals(2, resolver.applyBatch(CostContentProvider.AUTHORITY, ops).length);
        assertEquals("renamed", descriptions());

        ops.clear();
        ops.add(ContentProviderOperation.newInsert(CostContentProvider.CONTENT_URI).withValues(cost(6, "lost")).build());
        // This insert carries only an unknown column, so it fails after "lost" was inserted, and
        // "lost" has to be rolled back.
        ops.add(ContentProviderOperation.newInsert(CostContentProvider.CONTENT_URI).withValue("nocolumn", 1).build());
        try {
            resolver.applyBatch(CostContentProvider.AUTHORITY, ops);
            fail();
        } catch (SQLException expected) {
        }
        assertEquals("renamed", descriptions());
    }

    @Test
    public void getTypeTellsTableFromRowAndUnsupportedUrisAreRefused() {
        // The table URI gets the dir MIME type and a numeric row URI gets the item type.
        assertEquals("vnd.android.cursor.dir/vnd.hu.aensys.contentprovider.fgyozofuellog",
                resolver.getType(FillUpContentProvider.CONTENT_URI));
        assertEquals("vnd.android.cursor.item/vnd.hu.aensys.contentprovider.fgyozofuellog",
                resolver.getType(Uri.withAppendedPath(FillUpContentProvider.CONTENT_URI, "7")));

        // Built by appending the VEHICLE_OVERVIEW string to the vehicle URI. This URI and a cost
        // URI with a non-numeric last segment must both throw IllegalArgumentException on insert
        // and on delete.
        Uri overview = Uri.parse(VehicleContentProvider.CONTENT_URI + VehicleContentProvider.VEHICLE_OVERVIEW);
        Uri[] refused = {overview, Uri.withAppendedPath(CostContentProvider.CONTENT_URI, "x")};
        for (Uri uri : refused) {
            try {
                resolver.insert(uri, cost(1, "a"));
                fail(uri.toString());
            } catch (IllegalArgumentException expected) {
            }
            try {
                resolver.delete(uri, null, null);
                fail(uri.toString());
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            // A numeric row URI is refused for insert as well; insert only accepts the table URI.
            resolver.insert(Uri.withAppendedPath(CostContentProvider.CONTENT_URI, "1"), cost(1, "a"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
