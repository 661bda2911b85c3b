package com.sonyericsson.video.dlna;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.sonyericsson.dtcpctrl.DtcpIpStore;
import com.sonyericsson.video.common.Logger;

/**
 * Class for retrieving chapter points of odekake content from the DTCP/IP store.
 */
public class OdekakeChapterRetriever implements IChapterInfoRetriever {
    /**
     * Column selection for querying chapter points.
     */
    private static final String[] DTCPIP_PROJECTION = {
        "chapter_point"
    };

    /**
     * Uri use to get the chapter points for a video item.
     */
    private final Uri mUri;

    /**
     * Content resolver use to get the chapter points for a video item.
     */
    private final ContentResolver mResolver;

    /**
     * Organizer of the retrieved chapter points.
     */
    private final ChapterPointOrganizer mChapterPointOrganizer;

    /**
     * Utility method for creating odekake chapter uri.
     * @param id media database identification for video file
     * @return odekake chapter uri.
     */
    public static Uri createUri(final String id) {
        // For example, id "12" gives EXTERNAL_CONTENT_URI/12/chapter.
        return Uri.withAppendedPath(DtcpIpStore.EXTERNAL_CONTENT_URI, id + "/chapter");
    }

    /**
     * Constructs the chapter information retriever.
     *
     * @param context context needed to get the content resolver.
     * @param uri uri which refers to a container with chapter information.
     * @throws IllegalArgumentException if either context or uri are null.
     */
    public OdekakeChapterRetriever(final Context context, final Uri uri) {
        if (context == null || uri == null) {
            throw new IllegalArgumentException("null parameter is not allowed");
        }
        mResolver = context.getContentResolver();
        mUri = uri;

        mChapterPointOrganizer = new ChapterPointOrganizer();
    }

    @Override
    public int[] getChapterInfo() {
        // A null cursor, like an empty one, yields an empty array.
        Cursor cursor = mResolver.query(mUri, DTCPIP_PROJECTION, null, null, null);
        int[] chapterArray = null;
        if (cursor == null) {
            chapterArray = new int[0];
        } else {
            try {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String timeStr = cursor.getString(cursor
                                .getColumnIndexOrThrow("chapter_point"));
                        // The organizer converts each point from its text form and decides the
                        // order of the returned array.
                        int chapterPoint = mChapterPointOrganizer.convertChapterPoint(timeStr);
                        mChapterPointOrganizer.addChapterPoint(chapterPoint);
                    }
                    chapterArray = mChapterPointOrganizer.getAllChapterPoints();
                } else {
                    chapterArray = new int[0];
                }
            } catch (SQLiteException sqliteException) {
                // On SQLiteException, chapterArray stays null and null is returned instead of an
                // empty array.
                Logger.w("Exception occured while querying media store", sqliteException);
            } finally {
                // Clearing the organizer on every path keeps a later call from returning points
                // collected by an earlier one.
                mChapterPointOrganizer.clear();
                cursor.close();
            }
        }
        return chapterArray;
    }
}
