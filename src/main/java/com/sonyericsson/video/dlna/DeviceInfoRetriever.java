package com.sonyericsson.video.dlna;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A class for device history retrieving
 */
public class DeviceInfoRetriever {

    /**
     * The leading space is needed because this is appended straight after a column name, giving
     * "last_played DESC".
     */
    private static final String SORT_ORDER_DESC = " DESC";

    /**
     * Values are read by column name, so the order here does not matter. Every column read in
     * createHistoryFromCursor must still be listed.
     */
    private static final String[] HISTORY_PROJECTION = new String[] {
        DeviceHistoryColumns._ID,
        DeviceHistoryColumns.DEVICE_ID,
        DeviceHistoryColumns.DEVICE_NAME,
        DeviceHistoryColumns.DEVICE_ICON_URI,
        DeviceHistoryColumns.PRESENTATION_URI,
        DeviceHistoryColumns.SSID,
        DeviceHistoryColumns.MAC_ADDRESS,
        DeviceHistoryColumns.LAST_BROWSED,
        DeviceHistoryColumns.LAST_PLAYED
    };

    /**
     * A weak reference does not keep the context alive. Once it is collected, both retrieve
     * methods return an empty list.
     */
    private final WeakReference<Context> mContextRef;


    public DeviceInfoRetriever(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null!");
        }

        mContextRef = new WeakReference<Context>(context);
    }

    /**
     * get all DeviceInfo list
     * @param uri uri of the contentProvider
     * @param ssid filter ssid
     * @return all DeviceInfos retrieved
     */
    public List<DeviceInfo> retrieveFromDeviceProvider(Uri uri, String ssid) {
        if (uri == null || TextUtils.isEmpty(ssid)) {
            throw new IllegalArgumentException("uri nor ssid cannot be null or empty!");
        }

        List<DeviceInfo> ret = new ArrayList<DeviceInfo>();

        Context context = mContextRef.get();
        if (context != null) {
            Cursor deviceCursor = null;
            try {
                // A null projection fetches every column. Only the columns read by name in
                // createDeviceFromCursor are used.
                deviceCursor =
                    context.getContentResolver().query(uri, null, null, null, null);
                if (deviceCursor != null) {
                    addDevicesFromCursor(ret, deviceCursor, ssid);
                }
            } catch (Exception e) {
                // Any failure is only logged. The caller gets the devices added before it, which
                // may be none.
                Logger.e("Exception occrued while retrieveDeviceInfo device info!", e);
            } finally {
                if (deviceCursor != null) {
                    deviceCursor.close();
                }
            }
        }
        return ret;
    }

    /**
     * Retrieve history records from contentProvider of device.
     * records in DB equal to args, will be returned.
     * @param ssid filter of ssid
     * @return list of device histories
     */
    public List<DeviceInfo> retrieveHistoryWithSSID(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            throw new IllegalArgumentException("ssid cannot be null!");
        }

        final List<DeviceInfo> ret = new ArrayList<DeviceInfo>();

        final Context context = mContextRef.get();
        if (context != null) {
            final String where = DeviceHistoryColumns.SSID + "=?";
            final String[] whereArgs = new String[] {ssid};
            // Most recently played first. Rows never played hold 0 and sort last.
            final String sortOrder = DeviceHistoryColumns.LAST_PLAYED + SORT_ORDER_DESC;

            Cursor cursor = null;
            try {
                ContentResolver cr = context.getContentResolver();
                cursor = cr.query(DeviceHistoryProvider.CONTENT_URI,
                                                  HISTORY_PROJECTION,
                                                  where,
                                                  whereArgs,
                                                  sortOrder);
                if (cursor != null) {
                    addHistoriesFromCursor(ret, cursor);
                }
            } catch (Exception e) {
                Logger.e("Faced to exception!", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return ret;
    }


    /**
     * add new devices from the cursor into the given list.
     *
     * @param list      list to which devices will be added
     * @param cursor    cursor that contains device information
     * @param ssid      SSID set on each device
     */
    private void addDevicesFromCursor(List<DeviceInfo> list,
                                      Cursor cursor,
                                      String ssid) {
        // Rows lacking an id, name or MAC are skipped, so one bad row does not empty the whole
        // list.
        if (cursor.moveToFirst()) {
            do {
                DeviceInfo info = createDeviceFromCursor(cursor, ssid);
                if (info != null) {
                    list.add(info);
                }
            } while (cursor.moveToNext());
        }
    }

    /**
     * Create device info from cursor given.
     *
     * @param cursor cursor to create device info form.
     * @param ssid SSID string of the currently connected wi-fi AP.
     * @return DeviceInfo object created from cursor.
     */
    private DeviceInfo createDeviceFromCursor(Cursor cursor, String ssid) {
        // Column names of the device provider, which is a separate source from the history table
        // even where the names coincide.
        String deviceId     = CursorHelper.getString(cursor, "device_id");
        String deviceName   = CursorHelper.getString(cursor, "name");
        String macAddress   = CursorHelper.getString(cursor, "mac_address");

        DeviceInfo ret = null;

        if (!isParameterValid(deviceId, deviceName, macAddress)) {
            // Ignore an instance lacking a required parameter.
            Logger.e("one of id, name or macAddress is null. just ignored.");
        } else {
            Uri deviceIconUri  = CursorHelper.getUri(cursor, "uri_icon");
            // Only exactly 1 means supported. Any other value, or the default of 0, means false.
            boolean dtcpSupport = CursorHelper.getInt(cursor, "dtcp_support", 0) == 1;
            Uri presentationUri = CursorHelper.getUri(cursor, "presentation_uri");

            DeviceInfo.Builder builder = new DeviceInfo.Builder(deviceId, deviceName);
            // The SSID is not read from the cursor. The caller's SSID is put on every device.
            builder.setDeviceIconUri(deviceIconUri)
                    .setDtcpSupport(dtcpSupport)
                   .setPresentationUri(presentationUri)
                   .setMacAddress(macAddress)
                   .setSSID(ssid);

            ret = builder.build();
        }
        return ret;
    }

    /**
     * add histories from cursor to a list
     * @param list add histories from cursor to the list given.
     * @param cursor cursor to get history from
     */
    private void addHistoriesFromCursor(List<DeviceInfo> list, Cursor cursor) {
        if (cursor.moveToFirst()) {
            do {
                DeviceInfo info = createHistoryFromCursor(cursor);
                if (info != null) {
                    list.add(info);
                }
            } while (cursor.moveToNext());
        }
    }


    /**
     * Create DeviceInfo from cursor given.
     *
     * @param cursor Cursor to create device info from
     * @return DeviceInfo object if all parameters are valid, null otherwise.
     */
    private DeviceInfo createHistoryFromCursor(Cursor cursor) {
        String id = CursorHelper.getString(cursor, DeviceHistoryColumns.DEVICE_ID);
        String name = CursorHelper.getString(cursor, DeviceHistoryColumns.DEVICE_NAME);
        String ssid = CursorHelper.getString(cursor, DeviceHistoryColumns.SSID);
        String macAddress = CursorHelper.getString(cursor, DeviceHistoryColumns.MAC_ADDRESS);

        DeviceInfo ret = null;
        // do not create instance if the following values are empty
        if (!isParameterValid(id, name, macAddress)) {
            Logger.e("one of id, name or macAddress is null. just ignored.");
        } else {
            // A missing time becomes 0, which is TIME_NOT_VALID.
            long lastBrowsed = CursorHelper.getLong(cursor, DeviceHistoryColumns.LAST_BROWSED, 0);
            long lastPlayed = CursorHelper.getLong(cursor, DeviceHistoryColumns.LAST_PLAYED, 0);

            Uri iconUri = CursorHelper.getUri(cursor, DeviceHistoryColumns.DEVICE_ICON_URI);
            Uri presentationUri = CursorHelper.getUri(cursor, DeviceHistoryColumns.PRESENTATION_URI);

            DeviceInfo.Builder builder = new DeviceInfo.Builder(id, name);
            builder.setSSID(ssid);
            builder.setDeviceIconUri(iconUri);
            builder.setPresentationUri(presentationUri);
            builder.setDeviceIconUri(iconUri);
            builder.setMacAddress(macAddress);
            builder.setLastBrowsedTime(lastBrowsed);
            builder.setLastPlayedTime(lastPlayed);

            ret = builder.build();
        }
        return ret;
    }

    /**
     * Check whether parameters is valid or not.
     *
     * @param id        device id
     * @param name    device Name
     * @param macAddress device macAddress address
     * @return true if all parameters are valid(not empty) false otherwise.
     */
    private boolean isParameterValid(String id, String name, String macAddress) {
        // Null and empty strings both count as invalid.
        return !TextUtils.isEmpty(id)
                && !TextUtils.isEmpty(name)
                && !TextUtils.isEmpty(macAddress);
    }
}
