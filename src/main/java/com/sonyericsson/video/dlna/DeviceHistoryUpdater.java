package com.sonyericsson.video.dlna;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

/**
 * Insert or update history of device.
 */
public class DeviceHistoryUpdater {

    /**
     * Static helpers only.
     */
    private DeviceHistoryUpdater() {
        // Do nothing
    }

    /**
     * Update history of the given device info.
     *
     * @param context Context used to access content provider.
     * @param devInfo device info to be stored into database
     */
    public static void update(Context context, DeviceInfo devInfo) {
        if (context == null || devInfo == null) {
            throw new IllegalArgumentException("parameters cannot be null or empty");
        }
        // SSID and MAC address are required here even though DeviceInfo.Builder lets them stay
        // null.
        if (TextUtils.isEmpty(devInfo.getDeviceId())
            || TextUtils.isEmpty(devInfo.getDeviceName())
            || TextUtils.isEmpty(devInfo.getSSID())
            || TextUtils.isEmpty(devInfo.getMacAddress())) {
            throw new IllegalArgumentException(
                "device id, name, mac address or ssid cannot be empty.");
        }

        final ContentValues values = createValuesFromInfo(devInfo);
        final ContentResolver cr = context.getContentResolver();

        // Returns before the row is written. A failed insert is never reported to the caller.
        doUpdateInBackground(cr, values);
    }

    /**
     * Delete history records of the Device Info whose id is specified.
     *
     * @param context Context used to access content provider.
     * @param devId id of device whose history will be deleted.
     */
    public static void deleteHistoryByDeviceId(Context context, String devId) {
        if (context == null || TextUtils.isEmpty(devId)) {
            throw new IllegalArgumentException("parameters cannot be null or empty");
        }

        final ContentResolver cr = context.getContentResolver();

        // The id is bound as an argument, not concatenated, so quotes in it cannot change the
        // clause.
        final String where = DeviceHistoryColumns.DEVICE_ID + "=?";
        final String[] whereArgs = new String[] {devId};

        doDeleteInBackground(cr, where, whereArgs);
    }

    /**
     * Make ContentValues from device info.
     *
     * @param devInfo device info used to construct {@code ContentValues}
     * @return prepared {@code ContentValues}
     */
    private static ContentValues createValuesFromInfo(DeviceInfo devInfo) {
        ContentValues values = new ContentValues();
        values.put(DeviceHistoryColumns.DEVICE_ID, devInfo.getDeviceId());
        values.put(DeviceHistoryColumns.DEVICE_NAME, devInfo.getDeviceName());
        // Null URIs are left out of the values instead of calling toString on null.
        Uri iconUri = devInfo.getDeviceIconUri();
        if (iconUri != null) {
            values.put(DeviceHistoryColumns.DEVICE_ICON_URI, iconUri.toString());
        }
        Uri presentationUri = devInfo.getPresentationUri();
        if (presentationUri != null) {
            values.put(DeviceHistoryColumns.PRESENTATION_URI, presentationUri.toString());
        }

        values.put(DeviceHistoryColumns.MAC_ADDRESS, devInfo.getMacAddress());
        values.put(DeviceHistoryColumns.SSID, devInfo.getSSID());

        // last_browsed and last_played are set only if it isn't TIME_NOT_VALID
        if (devInfo.getLastBrowsedTime() != DeviceInfo.TIME_NOT_VALID) {
            // TIME_NOT_VALID is 0, the same as the column default, so leaving the key out stores
            // the same value.
            values.put(DeviceHistoryColumns.LAST_BROWSED, devInfo.getLastBrowsedTime());
        }
        if (devInfo.getLastPlayedTime() != DeviceInfo.TIME_NOT_VALID) {
            values.put(DeviceHistoryColumns.LAST_PLAYED, devInfo.getLastPlayedTime());
        }

        return values;
    }

    private static void doUpdateInBackground(final ContentResolver cr, final ContentValues values) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                cr.insert(DeviceHistoryProvider.CONTENT_URI, values);
            }
        });
    }

    private static void doDeleteInBackground(final ContentResolver cr,
            final String where, final String[] whereArgs) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                cr.delete(DeviceHistoryProvider.CONTENT_URI, where, whereArgs);
            }
        });
    }
}
