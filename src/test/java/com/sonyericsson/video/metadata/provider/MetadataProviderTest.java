/*
 * Robolectric tests of MetadataProvider fed by MediaStoreSync from a test media store. The sync is
 * given a do-nothing download queue and a delete listener that records paths. The tests cover the
 * video rows and their item, genre, contributor and folder reads. They also cover marking a video
 * gone from the media store, ignoring a resolution tag as a year, and inserts and updates that
 * carry series values.
 */
package com.sonyericsson.video.metadata.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.sonyericsson.video.browser.TestMediaStore;
import com.sonyericsson.video.common.DeleteUtils;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.metadata.common.ContributorMetadata;
import com.sonyericsson.video.metadata.common.Metadata;
import com.sonyericsson.video.metadata.common.MetadataUtils;
import com.sonyericsson.video.metadata.common.VideoMetadata;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MetadataProviderTest {
    private Context mContext;
    private ContentResolver mResolver;
    /**
     * Paths reported by the sync's delete listener, in call order.
     */
    private final List<String> mDeleted = new ArrayList<String>();

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
        Robolectric.setupContentProvider(MetadataProvider.class, Video.AUTHORITY);
        TestMediaStore.register();
    }

    private void sync() {
        // Both queue methods ignore their metadata, so a sync only copies media store rows into
        // the provider.
        MediaStoreSync.syncDatabase(mContext, new IMetadataDownloadQueue() {
            @Override
            public void putMetadataInDownloadQueue(Metadata metadata, boolean addFirst) {
            }

            @Override
            public void putVUMetadataInDownloadQueue(Metadata metadata) {
            }
        }, new DeleteUtils.OnDeletedListener() {
            @Override
            public void onDeleted(Context context, String path) {
                mDeleted.add(path);
            }
        });
    }

    private Cursor query(Uri uri, String... projection) {
        return mResolver.query(uri, projection, null, null, null);
    }

    @Test
    public void syncFillsVideosAndProviderAnswersTheirUris() throws InterruptedException {
        TestMediaStore.addVideo(mContext, "/sdcard/Movies/Alien.mp4", "Alien");
        sync();
        Cursor c = query(Video.CONTENT_URI, "_id", "title", "uri", "duration");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        int id = c.getInt(0);
        assertEquals("/sdcard/Movies/Alien.mp4", c.getString(2));
        // The uri column holds the file path, and 60000 is the duration the sync copied from the
        // test media store row.
        assertEquals(60000, c.getInt(3));

        VideoMetadata metadata = new VideoMetadata(null, "Alien");
        metadata.setDatabaseId(id);
        metadata.setYear(1979);
        metadata.addGenre("Science fiction");
        metadata.addActor(new ContributorMetadata("Sigourney Weaver", 1, "", "c1"));
        // Writes the year, genre and contributor through MetadataUtils; the checks below read them
        // back by the row id.
        MetadataUtils.updateMetadata(mContext, metadata);

        Uri item = Uri.withAppendedPath(Video.CONTENT_URI, String.valueOf(id));
        c = query(item, "year");
        c.moveToFirst();
        assertEquals(1979, c.getInt(0));
        assertEquals("[Science fiction]", MetadataUtils.getGenres(mResolver, id).toString());
        // Contributors are read from the video item URI with a contributor segment appended.
        c = query(Uri.withAppendedPath(item, "contributor"), "contributor_name");
        c.moveToFirst();
        assertEquals("Sigourney Weaver", c.getString(0));
        // The folder list is sorted as the user set it, once the settings are read.
        UserSetting setting = UserSetting.getInstance(mContext);
        // The folders query sorts by a user setting, so this waits up to 100 times, 20 ms apart,
        // for the settings to load.
        for (int i = 0; i < 100 && !setting.isLoaded(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The only video is in /sdcard/Movies, so the folder list has one row.
        assertEquals(1, query(Uri.withAppendedPath(Video.CONTENT_URI, "folders")).getCount());
    }

    @Test
    public void fileGoneFromMediaStoreIsMarkedUnavailable() {
        TestMediaStore.addVideo(mContext, "/sdcard/Movies/Alien.mp4", "Alien");
        sync();
        // Removes every media store video; the second sync finds the file gone.
        mResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null);
        sync();
        Cursor c = query(Video.CONTENT_URI, "unavailable_timestamp");
        c.moveToFirst();
        // The row stays but gets a positive unavailable timestamp, and the listener receives the
        // removed file's path once.
        assertTrue(c.getLong(0) > 0);
        assertEquals("[/sdcard/Movies/Alien.mp4]", mDeleted.toString());
    }

    @Test
    public void resolutionTagInFileNameIsNotTakenAsYear() {
        TestMediaStore.addVideo(mContext, "/sdcard/Movies/Alien.1080p.mp4", "Alien");
        sync();
        Cursor c = query(Video.CONTENT_URI, "year");
        c.moveToFirst();
        // The file name carries 1080p; the stored year of 0 shows 1080 was not read as a year.
        assertEquals(0, c.getInt(0));
    }

    @Test
    public void insertedVideoKeepsItsSeriesValues() {
        TestMediaStore.addVideo(mContext, "/sdcard/Movies/Alien.mp4", "Alien");
        sync();
        ContentValues values = new ContentValues();
        values.put("title", "Pilot");
        values.put("uri", "/sdcard/Movies/Pilot.mp4");
        values.put("tv_series", "The Show");
        // Insert returns the new item's URI, which is then queried directly.
        Uri item = mResolver.insert(Video.CONTENT_URI, values);
        Cursor c = query(item, "tv_series");
        c.moveToFirst();
        assertEquals("The Show", c.getString(0));
    }

    @Test
    public void videoUpdatedWithSeriesIdKeepsTheSeriesRow() {
        ContentValues values = new ContentValues();
        values.put("title", "The Show");
        // The same ContentValues are reused: the title is overwritten and a uri added for the
        // video, then cleared before the update.
        Uri series = mResolver.insert(Video.Series.CONTENT_URI, values);
        values.put("title", "Pilot");
        values.put("uri", "/sdcard/Movies/Pilot.mp4");
        Uri item = mResolver.insert(Video.CONTENT_URI, values);
        values.clear();
        values.put("title", "Episode 1");
        // The series id comes from the last path segment of the URI returned by the series insert.
        values.put("series_id", Integer.parseInt(series.getLastPathSegment()));
        assertEquals(1, mResolver.update(item, values, null, null));
        Cursor c = query(item, "title", "series_id");
        c.moveToFirst();
        assertEquals("Episode 1", c.getString(0));
        // Reading series_id as a string gives back the same segment text.
        assertEquals(series.getLastPathSegment(), c.getString(1));
        // The series row's title is still "The Show" after the video update.
        c = query(Video.Series.CONTENT_URI, "title");
        c.moveToFirst();
        assertEquals("The Show", c.getString(0));
    }
}
