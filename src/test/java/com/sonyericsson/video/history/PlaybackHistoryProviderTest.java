/*
 * Robolectric test of the playback history: one played video is inserted, then read back by query
 * and by its bookmark. The browser's clear-history confirmation dialog is then accepted, and the
 * test polls until the history is empty.
 */
package com.sonyericsson.video.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.sonyericsson.video.browser.HistoryClearConfirmationDialog;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.history.provider.PlaybackHistoryColumns;
import com.sonyericsson.video.history.provider.PlaybackHistoryUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlaybackHistoryProviderTest {

    @Test
    public void insertQueryAndClearHistory() throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        Uri video = Uri.parse("content://media/external/video/media/7");
        ContentValues values = new ContentValues();
        values.put(PlaybackHistoryColumns.URI, video.toString());
        values.put(PlaybackHistoryColumns.TITLE, "Seven");
        values.put(PlaybackHistoryColumns.MIME_TYPE, "video/mp4");
        values.put(PlaybackHistoryColumns.DURATION, 60000);
        values.put(PlaybackHistoryColumns.BOOKMARK, 1500);
        // Inserts one history entry whose bookmark, 1500, is read back below through the
        // retriever.
        cr.insert(PlaybackHistoryUris.getHistoryUri(), values);

        Cursor c = cr.query(PlaybackHistoryUris.getHistoryUri(), null, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Seven", CursorHelper.getString(c, PlaybackHistoryColumns.TITLE));
        assertEquals(video.toString(), CursorHelper.getString(c, PlaybackHistoryColumns.URI));
        c.close();
        // PlaybackHistoryRetriever looks the bookmark up by the video's URI string stored in the
        // URI column.
        assertEquals(1500, new PlaybackHistoryRetriever(cr).getBookmark(video));

        // The browser's "clear history" option asks first, then clears everything.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HistoryClearConfirmationDialog.show(activity);
        // Runs the main looper so the dialog is shown before the latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
                .performClick();
        // Clearing does not finish within the click, so this polls up to 100 times, 10 ms apart,
        // idling the looper each time, and stops once the count reaches 0.
        for (int i = 0; i < 100 && count(cr) > 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, count(cr));
    }

    /**
     * Each count opens a new query and closes its cursor.
     */
    private static int count(ContentResolver cr) {
        Cursor c = cr.query(PlaybackHistoryUris.getHistoryUri(), null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
