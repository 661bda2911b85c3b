package com.sonyericsson.video.vuplugin.storeprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.sonyericsson.video.contentplugin.PluginProvider;
import com.sonyericsson.video.details.provider.DetailsUri;
import com.sonyericsson.video.details.provider.VUContentSearchCursorCreater;
import com.sonyericsson.video.vuplugin.InAppStore;
import com.velnenor.video.contentplugin.Genre;
import com.velnenor.video.contentplugin.SkuList;
import com.velnenor.video.contentplugin.VideoContentPlugin;
import com.velnenor.video.contentplugin.VideoContentPluginVu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreProviderTest {

    private static final String AUTHORITY =
            "com.sonyericsson.video.vuplugin.storeprovider.StoreProvider";

    private InAppStore mInApp;

    @Before
    public void setUp() throws Exception {
        mInApp = new InAppStore();
        // Created after the fixture, so the proxy and the fake account provider already exist when
        // the provider first reaches them.
        Robolectric.buildContentProvider(StoreProvider.class).create(AUTHORITY);
    }

    @After
    public void tearDown() throws Exception {
        mInApp.stop();
    }

    @Test
    public void detailAndCategoryRowsComeFromTheStoreUnpaid() throws Exception {
        // The product has no price arguments, which is why its SKU list below is empty.
        mInApp.mStore.addProduct("P1", "A Film", "About a film", "Drama");
        Application app = RuntimeEnvironment.getApplication();

        Cursor c = app.getContentResolver().query(
                VideoContentPlugin.Items.Detail.getUri(AUTHORITY, "P1"), null, null, null, null);

        assertTrue(c.moveToFirst());
        assertEquals("P1", c.getString(c.getColumnIndex("product_id")));
        assertEquals("A Film", c.getString(c.getColumnIndex("title")));
        assertEquals("About a film", c.getString(c.getColumnIndex("description")));
        // Genre and SKU come as blobs, read back through Genre and SkuList.
        assertEquals(Arrays.asList("Drama"),
                Genre.getGenreList(c.getBlob(c.getColumnIndex("genre"))));
        assertTrue(SkuList.getList(c.getBlob(c.getColumnIndex("sku"))).isEmpty());
        c.close();

        mInApp.mStore.addCategory("new-releases");
        Cursor categories = app.getContentResolver().query(
                VideoContentPlugin.Items.Categories.getUri(AUTHORITY), null, null, null, null);
        assertTrue(categories.moveToFirst());
        // Column 1 of a category row holds the category name.
        assertEquals("new-releases", categories.getString(1));
        categories.close();
    }

    @Test
    public void unknownProductUnownedFileAndUnpaidCollectionGiveNoRow() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // An unknown product, a file id no account owns, and the collection while signed out must
        // each give an empty cursor rather than null.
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

    /** The product ids of the rows, closing the cursor. */
    private static List<String> ids(Cursor c) {
        List<String> ids = new ArrayList<String>();
        while (c.moveToNext()) {
            ids.add(c.getString(c.getColumnIndex("product_id")));
        }
        c.close();
        return ids;
    }

    @Test
    public void searchRelatedRatingCategoryAndDownloadItemsComeFromTheStore() throws Exception {
        // Only P1 and P2 have Space in their titles; the lower-case search below returns both in
        // that order, so the match ignores case.
        for (String[] p : new String[][] {{"P1", "Space One", "Drama"},
                {"P2", "Space Two", "Drama"}, {"P3", "Comedy", "Comedy"}}) {
            mInApp.mStore.addProduct(p[0], p[1], "A film", p[2]);
        }
        mInApp.mStore.addCategory("c1", "P1", "P2");
        // P3 is only in category 1, and the banner query below returns just P3.
        mInApp.mStore.addCategory("1", "P3");
        // Two ratings for P1, so the mean the title row must reach is (4 + 5) / 2 = 4.5.
        mInApp.mStore.rate("P1", 4);
        mInApp.mStore.rate("P1", 5);
        // Signs in so the download-item query runs for an account; the account owns nothing.
        mInApp.signIn("user@example.com", "secret", "1234567");
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();

        assertEquals(Arrays.asList("P1", "P2"),
                ids(VUContentSearchCursorCreater.create(app, "videoAll", "space")));
        Uri details = DetailsUri.getItemUri("vu_products", "P1");
        // The details item for P1 has six rows in all, one per view type section.
        assertEquals(6, resolver.query(details, null, null, null, null).getCount());
        // View types: 0 main title (its rating), 5 the related grid.
        Cursor related = resolver.query(DetailsUri.getViewTypesUri(details, 5), null, null,
                null, null);
        assertEquals(1, related.getCount());
        related.close();
        // The rating only reaches the title row after background work, so the check polls until it
        // reads 4.5.
        InAppStore.waitFor(() -> {
            Cursor title = resolver.query(DetailsUri.getViewTypesUri(details, 0), null, null,
                    null, null);
            title.moveToFirst();
            float rating = title.getFloat(title.getColumnIndex("rating"));
            title.close();
            return rating == 4.5f;
        });
        // Category c1 holds P1 and P2; the sort-order text LIMIT 1 OFFSET 1 skips P1 and leaves
        // P2.
        assertEquals(Arrays.asList("P2"), ids(resolver.query(PluginProvider
                .getVUTopCategoryContentsUri(AUTHORITY, "c1"), null, null, null,
                "LIMIT 1 OFFSET 1")));
        assertEquals(Arrays.asList("P3"), ids(resolver.query(
                PluginProvider.getBannerUri(AUTHORITY), null, null, null, null)));
        // Recommendations return all three seeded products.
        assertEquals(3, ids(resolver.query(PluginProvider.getRecommendUri(AUTHORITY), null, null,
                null, null)).size());
        // The signed-in account owns nothing: no download row.
        assertEquals(0, resolver.query(VideoContentPluginVu.DownloadItems.getUri(AUTHORITY,
                "collection", "P1"), null, null, null, null).getCount());
    }
}
