package com.sonyericsson.video.vuplugin.storeprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;

import com.sonyericsson.video.vuplugin.InAppStore;
import com.velnenor.video.contentplugin.Genre;
import com.velnenor.video.contentplugin.SkuList;
import com.velnenor.video.contentplugin.VideoContentPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreProviderTest {

    private static final String AUTHORITY =
            "com.sonyericsson.video.vuplugin.storeprovider.StoreProvider";

    private InAppStore mInApp;

    @Before
    public void setUp() throws Exception {
        mInApp = new InAppStore();
        Robolectric.buildContentProvider(StoreProvider.class).create(AUTHORITY);
    }

    @After
    public void tearDown() throws Exception {
        mInApp.stop();
    }

    @Test
    public void detailAndCategoryRowsComeFromTheStoreUnpaid() throws Exception {
        mInApp.mStore.addProduct("P1", "A Film", "About a film", "Drama");
        Application app = RuntimeEnvironment.getApplication();

        Cursor c = app.getContentResolver().query(
                VideoContentPlugin.Items.Detail.getUri(AUTHORITY, "P1"), null, null, null, null);

        assertTrue(c.moveToFirst());
        assertEquals("P1", c.getString(c.getColumnIndex("product_id")));
        assertEquals("A Film", c.getString(c.getColumnIndex("title")));
        assertEquals("About a film", c.getString(c.getColumnIndex("description")));
        assertEquals(Arrays.asList("Drama"),
                Genre.getGenreList(c.getBlob(c.getColumnIndex("genre"))));
        assertTrue(SkuList.getList(c.getBlob(c.getColumnIndex("sku"))).isEmpty());
        c.close();

        mInApp.mStore.addCategory("new-releases");
        Cursor categories = app.getContentResolver().query(
                VideoContentPlugin.Items.Categories.getUri(AUTHORITY), null, null, null, null);
        assertTrue(categories.moveToFirst());
        assertEquals("new-releases", categories.getString(1));
        categories.close();
    }

    @Test
    public void unknownProductUnownedFileAndUnpaidCollectionGiveNoRow() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Cursor detail = resolver.query(VideoContentPlugin.Items.Detail.getUri(AUTHORITY, "none"),
                null, null, null, null);
        Cursor product = resolver.query(VideoContentPlugin.Items.ProductId.getUri(AUTHORITY,
                "f1"), null, null, null, null);
        Cursor collection = resolver.query(VideoContentPlugin.Items.getUri(AUTHORITY,
                "collection"), null, null, null, null);
        assertEquals(0, detail.getCount());
        assertEquals(0, product.getCount());
        assertEquals(0, collection.getCount());
        detail.close();
        product.close();
        collection.close();
    }
}
