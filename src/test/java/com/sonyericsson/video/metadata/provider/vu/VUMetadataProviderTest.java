/*
 * Checks that syncing the store's available collection into the VU media store mirrors that
 * collection, including when the collection becomes empty. setUp registers three providers with
 * Robolectric under fixed authorities: VUMetadataProvider, MetadataProvider and the fake Store.
 * The test fills the shared COLLECTION that Store serves and runs
 * VUMediaStoreSync.syncDatabaseAvailable. It then reads the titles back through the content
 * resolver in SORT_LOCALIZED order.
 */
package com.sonyericsson.video.metadata.provider.vu;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.sonyericsson.video.ReadOnlyProvider;
import com.sonyericsson.video.metadata.provider.MetadataProvider;
import com.velnenor.video.contentplugin.VideoContentPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VUMetadataProviderTest {
    /**
     * Authority of the fake Store provider; Store builds its only answered URI from this same
     * value, so the two must match.
     */
    private static final String STORE = "com.sonyericsson.video.vuplugin.storeprovider.StoreProvider";
    /**
     * Static because Robolectric creates the Store instance itself, so the test can reach the rows
     * only through shared state; setUp clears it so tests do not see each other's items.
     */
    private static final List<ContentValues> COLLECTION = new ArrayList<ContentValues>();
    private ContentResolver mResolver;

    /** The store plugin's collection, as its provider answers items/collection. */
    public static class Store extends ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            // Only the items/collection URI of STORE gets a cursor; every other URI gets null.
            if (!uri.equals(VideoContentPlugin.Items.getUri(STORE, "collection"))) {
                return null;
            }
            // Columns follow the caller's projection, and each value is looked up by column name,
            // so a column an item lacks is added as null.
            MatrixCursor c = new MatrixCursor(projection);
            for (ContentValues item : COLLECTION) {
                MatrixCursor.RowBuilder row = c.newRow();
                for (String column : projection) {
                    row.add(item.get(column));
                }
            }
            return c;
        }
    }

    @Before
    public void setUp() {
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Registers the provider that owns VUMediaStore.AUTHORITY, which titles() queries.
        Robolectric.setupContentProvider(VUMetadataProvider.class, VUMediaStore.AUTHORITY);
        Robolectric.setupContentProvider(MetadataProvider.class,
                "com.sonyericsson.video.metadata.provider.metadataprovider");
        Robolectric.setupContentProvider(Store.class, STORE);
        // Cleared after registration and before each test.
        COLLECTION.clear();
    }

    /**
     * Builds an item whose other ids derive from the class id: item("1", "Alien") gets product_id
     * "p1" and file_id "f1".
     */
    private static ContentValues item(String id, String title) {
        ContentValues item = new ContentValues();
        item.put("class_id", id);
        item.put("title", title);
        item.put("product_id", "p" + id);
        item.put("file_id", "f" + id);
        return item;
    }

    private List<String> titles() {
        // Only the title column is read. A null cursor would throw at moveToNext, so the provider
        // must answer this URI.
        Cursor c = mResolver.query(VUMediaStore.Video.CONTENT_URI, new String[] {"title"}, null,
                null, VUMediaStore.Video.SORT_LOCALIZED);
        List<String> titles = new ArrayList<String>();
        while (c.moveToNext()) {
            titles.add(c.getString(0));
        }
        c.close();
        return titles;
    }

    @Test
    public void syncKeepsStoreCollectionInProvider() {
        COLLECTION.add(item("1", "Alien"));
        COLLECTION.add(item("2", "Brazil"));
        VUMediaStoreSync.syncDatabaseAvailable(RuntimeEnvironment.getApplication(), mResolver);
        // Reading back only the two titles of the store's collection shows that each item reached
        // the provider as an available video.
        assertEquals("[Alien, Brazil]", titles().toString());

        // An emptied collection leaves no available item.
        COLLECTION.clear();
        VUMediaStoreSync.syncDatabaseAvailable(RuntimeEnvironment.getApplication(), mResolver);
        assertEquals("[]", titles().toString());
    }
}
