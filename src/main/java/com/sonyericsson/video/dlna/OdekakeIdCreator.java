package com.sonyericsson.video.dlna;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.sonyericsson.video.common.CursorHelper;

/**
 * ID creator for odekake.
 */
public class OdekakeIdCreator {

    /**
     * Used only as the authority of the ID string. Nothing here resolves it through a
     * ContentResolver.
     */
    private static final String AUTHORITY = "com.sonyericsson.video.odekake_id";

    private OdekakeIdCreator() {
    }

    /**
     * Create uri for odekake ID from cursor of DtcpIpStore.
     * @param cursor The cursor of DtcpIpStore.
     * @return Uri for odekake ID.
     */
    public static String createFromDtcpIpStoreCursor(Cursor cursor) {
        if (cursor == null) {
            throw new IllegalArgumentException("Parameter not allowed to be null.");
        }
        // The cursor must already be on a row and hold the udn, title, station_name and
        // record_date columns.
        String udn = CursorHelper.getString(cursor, "udn");
        String title = CursorHelper.getString(cursor, "title");
        String stationName = CursorHelper.getString(cursor, "station_name");
        String recordDate = CursorHelper.getString(cursor, "record_date");
        // The argument order is device, station, title, date. Swapping station and title would
        // change the ID.
        return new OdekakeId(udn, stationName, title, recordDate).toString();
    }

    /**
     * Create uri for odekake ID from cursor of DLNA item.
     * @param cursor The cursor of DLNA item.
     * @param udn The Unified Device Name.
     * @return Uri for odekake ID.
     */
    public static String createFromDlnaItemCursor(Cursor cursor, String udn) {
        if (cursor == null) {
            throw new IllegalArgumentException("Parameter not allowed to be null.");
        }
        // The column names differ from DtcpIpStore's, but the values feed the same path order. The
        // same recording therefore gives the same ID from either source.
        String title =  CursorHelper.getString(cursor, "title");
        String stationName = CursorHelper.getString(cursor,
                "broadcast_station");
        String recordDate = CursorHelper.getString(cursor,
                "recorded_time");
        return new OdekakeId(udn, stationName, title, recordDate).toString();
    }

    /**
     * Create OdekakeId from DlnaContentExtraInfo.
     * @param info The DlnaContentExtraInfo.
     * @param udn The Unified Device Name.
     * @return OdekakeId.
     */
    public static OdekakeId createFromDlnaContentExtraInfo(DlnaContentExtraInfo info,
            String udn) {
        if (info == null) {
            throw new IllegalArgumentException("Parameter not allowed to be null.");
        }
        // Returns the object rather than its string. Call toString for the form the other
        // factories return.
        return new OdekakeId(udn, info.getStationName(), info.getTitle(),
                info.getRecordedTime());
    }

    /**
     * ID data for odekake
     */
    public static class OdekakeId {
        private final String mDeviceId;
        private final String mStationName;
        private final String mTitle;
        private final String mRecordedDate;

        /**
         * Create OdekakeId.
         * @param deviceId The deviceId.
         * @param stationName The broadcast station name.
         * @param title The title of content.
         * @param recordedDate The recorded date.
         */
        public OdekakeId(String deviceId, String stationName,
                String title, String recordedDate) {
            mDeviceId = deviceId;
            mStationName = stationName;
            mTitle = title;
            mRecordedDate = recordedDate;
        }

        /**
         * Get device ID.
         * @return Device ID.
         */
        public String getDeviceId() {
            return mDeviceId;
        }

        /**
         * Get broadcast station name.
         * @return Broadcast station.
         */
        public String getStationName() {
            return mStationName;
        }

        /**
         * Get title.
         * @return Title.
         */
        public String getTitle() {
            return mTitle;
        }

        /**
         * Get recorded date.
         * @return Recorded date.
         */
        public String getRecordedDate() {
            return mRecordedDate;
        }

        @Override
        public String toString() {
            // Rebuilt on every call. IDs are compared by this string, so all four fields count.
            return buildUri(mDeviceId, mStationName, mTitle, mRecordedDate).toString();
        }

        private Uri buildUri(String udn, String stationName, String title, String recordDate) {
            final Uri.Builder builder = new Uri.Builder();
            builder.scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY);
            builder.appendPath(udn).appendPath(stationName).appendPath(title).appendPath(recordDate);
            return builder.build();
        }
    }
}
