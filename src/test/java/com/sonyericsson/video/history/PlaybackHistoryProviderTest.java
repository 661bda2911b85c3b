package com.sonyericsson.video.history;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.history.provider.PlaybackHistoryColumns;
import com.sonyericsson.video.history.provider.PlaybackHistoryUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaybackHistoryProviderTest {

    @Test
    public void insertQueryAndDeleteAHistoryEntry() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        Uri video = Uri.parse("content://media/external/video/media/7");
        ContentValues values = new ContentValues();
        values.put(PlaybackHistoryColumns.URI, video.toString());
        values.put(PlaybackHistoryColumns.TITLE, "Seven");
        values.put(PlaybackHistoryColumns.MIME_TYPE, "video/mp4");
        values.put(PlaybackHistoryColumns.DURATION, 60000);
        values.put(PlaybackHistoryColumns.BOOKMARK, 1500);
        cr.insert(PlaybackHistoryUris.getHistoryUri(), values);

        Cursor c = cr.query(PlaybackHistoryUris.getHistoryUri(), null, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Seven", CursorHelper.getString(c, PlaybackHistoryColumns.TITLE));
        assertEquals(video.toString(), CursorHelper.getString(c, PlaybackHistoryColumns.URI));
        c.close();
        assertEquals(1500, new PlaybackHistoryRetriever(cr).getBookmark(video));

        new PlaybackHistoryUpdater(RuntimeEnvironment.getApplication()).delete(null, null);
        c = cr.query(PlaybackHistoryUris.getHistoryUri(), null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }
}
