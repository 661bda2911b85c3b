/*
 * Exercises BrowserProvider through the content resolver after placing data where the provider
 * reads it. column queries a URI with no projection or selection and collects one named column as
 * strings. The first test adds two videos to TestMediaStore, runs the metadata sync and checks the
 * collections, categories and items built from them. The second inserts a playback history row and
 * reads the list sub-text. The third installs a system package whose activity has no meta-data and
 * expects an empty extension list.
 */
package com.sonyericsson.video.browser.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import com.sonyericsson.video.browser.BrowserActivityTest;
import com.sonyericsson.video.browser.TestMediaStore;
import com.sonyericsson.video.history.provider.PlaybackHistoryColumns;
import com.sonyericsson.video.history.provider.PlaybackHistoryUris;
import com.sonyericsson.video.metadata.MetadataSyncController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowserProviderTest {

    /**
     * getColumnIndexOrThrow makes a missing column fail the test with IllegalArgumentException
     * rather than reading index -1.
     */
    private static List<String> column(Uri uri, String name) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, null, null, null, null);
        List<String> values = new ArrayList<String>();
        while (c.moveToNext()) {
            values.add(c.getString(c.getColumnIndexOrThrow(name)));
        }
        c.close();
        return values;
    }

    @Test
    public void turnsMediaStoreVideosIntoCollectionsCategoriesAndItems() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestMediaStore.register();
        TestMediaStore.addVideo(app, "/sdcard/Movies/one.mp4", "One");
        TestMediaStore.addVideo(app, "/sdcard/Movies/two.mp4", "Two");
        // The sync is started here and then run to completion by runMetadataSync before any query.
        new MetadataSyncController(app, "vu").startSync();
        BrowserActivityTest.runMetadataSync(app);

        // Exactly two collection rows are expected.
        assertEquals(2, column(BrowserUris.getCollectionsUri(), "_id").size());
        List<String> categories = column(BrowserUris.Default.getCategoriesUri(), "_id");
        // containsAll rather than equality, so other category rows may sit beside 1001, 1010 and
        // 1012.
        assertTrue(categories.containsAll(Arrays.asList("1001", "1010", "1012")));
        // Category 1001 lists both videos by title; their order is not checked.
        List<String> titles = column(BrowserUris.Default.getItemsUri(1001), "title1");
        assertEquals(2, titles.size());
        assertTrue(titles.containsAll(Arrays.asList("One", "Two")));
        // Category 1010's rows are titled Movies, the directory both added paths share, then
        // Camera videos; the first row's sub-text counts the two videos.
        assertEquals(Arrays.asList("Movies", "Camera videos"),
                column(BrowserUris.Default.getItemsUri(1010), "title1"));
        assertEquals("2 items", column(BrowserUris.Default.getItemsUri(1010), "sub_text1").get(0));
    }

    @Test
    public void historyListRowsShowPlayTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestMediaStore.register();
        Uri video = TestMediaStore.addVideo(app, "/sdcard/Movies/one.mp4", "One");
        ContentValues values = new ContentValues();
        // The history row points at the media store URI that addVideo returned.
        values.put(PlaybackHistoryColumns.URI, video.toString());
        values.put(PlaybackHistoryColumns.TITLE, "One");
        values.put(PlaybackHistoryColumns.MIME_TYPE, "video/mp4");
        // 60000 ms is one minute, and the list text asserted below reads "1 minute".
        values.put(PlaybackHistoryColumns.DURATION, 60000);
        app.getContentResolver().insert(PlaybackHistoryUris.getHistoryUri(), values);

        // The list row of a history item carries its play time, as the grid row does.
        Uri items = BrowserUris.Default.getItemsUri(PresetIdHolder.getInstance(app).getHistory());
        assertEquals(Arrays.asList("1 minute"), column(items, "sub_text2_for_list"));
    }

    @Test
    public void extensionAppWithoutMetadataLeavesTheExtensionListWorking() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A preloaded tile app that declares the tile activity but gives it no metadata.
        PackageInfo tiles = new PackageInfo();
        tiles.packageName = "com.example.tiles";
        tiles.requestedPermissions = new String[] {"com.velnenor.media.permission.TILES_ACCESS"};
        tiles.applicationInfo = new ApplicationInfo();
        tiles.applicationInfo.packageName = tiles.packageName;
        // FLAG_SYSTEM makes the package manager shadow report the package as a system application.
        tiles.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(tiles);
        ComponentName tile = new ComponentName(tiles.packageName, tiles.packageName + ".Tile");
        // The activity is added without a meta-data bundle, and the intent filter makes it
        // resolvable for the tile view action.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(tile);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(tile,
                new IntentFilter("com.velnenor.media.dashboard.ACTION_VIEW_MOVIE_TILE"));

        // Without a title the app is left out of the list.
        assertEquals(0, column(BrowserUris.getExtensionAppUri(), "_id").size());
    }
}
