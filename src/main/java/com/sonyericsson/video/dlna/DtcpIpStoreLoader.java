package com.sonyericsson.video.dlna;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.sonyericsson.dtcpctrl.DtcpIpStore;
import com.sonyericsson.video.common.Logger;

/**
 * Utility class for creating cursor on dtcp/ip data. Parameters for position
 * selection either bdr uri or internal odekake id.
 */
class DtcpIpStoreLoader {
    /**
     * Static helpers only; never instantiated.
     */
    private DtcpIpStoreLoader() {
    }

    /**
     * Create cursor on database with selection on bdr uri.
     * @param context valid activity context.
     * @param odekakeBdrUri bdr uri for selection
     * @param projection list of data to be retrieved from the query
     * @return a valid cursor instance or null if something went wrong or no match was found.
     */
    static Cursor loadDtcpIpStoreCursorByBdrUri(final Context context, final String odekakeBdrUri,
            final String[] projection) {
        Cursor cursor = null;
        try {
            // Only rows whose download_state is one of the listed values match. State 5, which
            // DtcpIpStoreMetadataGetter treats as already downloaded, is not among them.
            String selection = "(download_state='2' OR download_state='3' OR download_state='4'"
                    + " OR download_state='6' OR download_state='7') AND bdr_uri= ?";
            // The bdr uri is bound as an argument, so quotes in it need no escaping.
            // String.valueOf turns a null uri into the text "null".
            String[] selectionArgs = {
                    String.valueOf(odekakeBdrUri)
            };

            ContentResolver cr = context.getContentResolver();
            cursor = cr.query(DtcpIpStore.EXTERNAL_CONTENT_URI, projection, selection,
                    selectionArgs, null, null);

        } catch (Exception ex) {
            // Any failure returns null. Callers must handle a null cursor and close a non-null
            // one.
            Logger.e("Query error " + ex.getMessage());
        }
        return cursor;
    }

    /**
     * Create cursor on database with selection on odekake id.
     * @param context valid activity context.
     * @param odekakeId odekake id object which fetch metadata selection.
     * @param projection list of data to be retrieved from the query
     * @return a valid cursor instance or null if something went wrong or no match was found.
     */
    static Cursor loadDtcpIpStoreCursorByOdekakeId(final Context context,
            final OdekakeIdCreator.OdekakeId odekakeId,
            final String[] projection) {
        Cursor cursor = null;
        try {
            // The numbered placeholders ?1 to ?4 bind to selectionArgs in array order, so the
            // order below must match.
            String selection = "udn = ?1 AND station_name = ?2 AND title = ?3 AND record_date = ?4";

            String deviceId = odekakeId.getDeviceId();
            String stationName = odekakeId.getStationName();
            String title = odekakeId.getTitle();
            String recordedDate = odekakeId.getRecordedDate();
            String[] selectionArgs = {
                    deviceId, stationName, title, recordedDate
            };

            ContentResolver cr = context.getContentResolver();
            cursor = cr.query(DtcpIpStore.EXTERNAL_CONTENT_URI, projection, selection,
                    selectionArgs, null, null);
        } catch (Exception ex) {
            Logger.e("Query error " + ex.getMessage());
        }
        return cursor;
    }

}
