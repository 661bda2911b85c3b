package com.sonyericsson.video.dlna;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.sonyericsson.dtcpctrl.DtcpIpStore;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.PlatformApi;

import java.util.ArrayList;
import java.util.List;

/**
 * DLNA download content state interrogative class.<br>
 */
class DtcpIpDownloadStateRetriever {

    /**
     * DLNA download state.
     */
    enum DownloadState {
        /** Unknown download state */
        UNKNOWN,
        /** Download state: IN_PROGRESS */
        DOWNLOADING,
        /** Download state: DOWNLOADED */
        DOWNLOADED,
        /** Download state: NOT_DOWNLOADED */
        NOT_DOWNLOADED
    }

    /**
     * Only the download_state column is read by either query.
     */
    private static final String[] DOWNLOAD_STATE_PROJECTION = {
            "download_state"
    };

    private final Context mContext;

    /**
     * Creates new download content state interrogative.<br>
     * @param context The application context
     * @throws IllegalArgumentException when context is null
     */
    DtcpIpDownloadStateRetriever(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null !");
        }
        mContext = context;
    }

    /**
     * Gets the video download state.<br>
     * @param id The id of DLNA download content
     * @return the video download state
     */
    DownloadState getDownloadState(OdekakeIdCreator.OdekakeId id) {
        // Stays UNKNOWN when the store is unavailable, the cursor is null, or rows exist but none
        // has a status from 1 to 5.
        DownloadState retState = DownloadState.UNKNOWN;
        if (!PlatformApi.DTCPIP_STORE.isAvailable()) {
            return retState;
        }

        Cursor cursor = null;
        try {
            cursor = DtcpIpStoreLoader.loadDtcpIpStoreCursorByOdekakeId(mContext, id,
                    DOWNLOAD_STATE_PROJECTION);
            if (cursor != null)  {
                // No matching row at all means the item was never downloaded.
                if (cursor.getCount() == 0) {
                    retState = DownloadState.NOT_DOWNLOADED;
                } else {
                    List<Integer> statusList = new ArrayList<Integer>();
                    // Every row is collected because one id may match several rows, and any
                    // in-progress row outranks a finished one; rows with states 5 and 2 give
                    // DOWNLOADING.
                    while (cursor.moveToNext()) {
                        String status = CursorHelper.getString(cursor, "download_state");
                        // Rows with an empty or null status are skipped.
                        if (!TextUtils.isEmpty(status)) {
                            statusList.add(Integer.valueOf(status));
                        }
                    }
                    // States 1 to 4 count as downloading, 5 as downloaded
                    if (statusList.contains(1)
                            || statusList.contains(2)
                            || statusList.contains(3)
                            || statusList.contains(4)) {
                        retState = DownloadState.DOWNLOADING;
                    } else if (statusList.contains(5)) {
                        retState = DownloadState.DOWNLOADED;
                    }
                }
            }
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return retState;
    }

    /**
     * Gets the video downloading status count.
     * @return the count of downloading status
     */
    int getDownloadingCount() {
        // Returns 0 when the store is unavailable, the cursor is null or the query throws
        // IllegalArgumentException.
        int count = 0;
        if (!PlatformApi.DTCPIP_STORE.isAvailable()) {
            return count;
        }

        Cursor cursor = null;
        try {
            // Only rows whose download_state is 3 are counted.
            final String selection = "download_state= '3'";
            cursor = mContext.getContentResolver().query(DtcpIpStore.EXTERNAL_CONTENT_URI,
                            DOWNLOAD_STATE_PROJECTION, selection, null, null);
            if (cursor != null){
                count = cursor.getCount();
            }
        } catch (IllegalArgumentException e) {
            // The exception is logged and the count stays 0, so callers treat a failed query as
            // nothing downloading.
            Logger.w("IllegalArgumentException when query database: " + e.getMessage());
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return count;
    }
}
