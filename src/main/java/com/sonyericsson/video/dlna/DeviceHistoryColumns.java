package com.sonyericsson.video.dlna;

import android.provider.BaseColumns;

/**
 * Column names of the history table. These strings must match the CREATE TABLE in
 * DeviceHistoryDatabaseHelper. _ID comes from BaseColumns. LAST_BROWSED and LAST_PLAYED default to
 * 0, which equals DeviceInfo.TIME_NOT_VALID.
 */
public class DeviceHistoryColumns implements BaseColumns {

    /**
     * Identifier used to uniquely identify the record.
     */
    public static final String DEVICE_ID = "device_id";

    /**
     * {@code String} that holds the name of device.
     * The name is used to provide readable device name for the user.
     */
    public static final String DEVICE_NAME = "name";

    /**
     * {@code String} That holds the icon URI that indicate the location in the local device
     */
    public static final String DEVICE_ICON_URI = "uri_icon";

    /**
     * {@code String} That holds the URI which is used to get device's product image.
     */
    public static final String PRESENTATION_URI = "presentation_uri";

    /**
     * {@code mac_address} that holds the device's MAC address information.
     */
    public static final String MAC_ADDRESS = "mac_address";

    /**
     * {@code ssid} that holds ssid of the record.
     */
    public static final String SSID = "ssid";

    /**
     * Last browsed time of this record, long type.
     */
    public static final String LAST_BROWSED = "last_browsed";

    /**
     * Last played time of this record, long type.
     */
    public static final String LAST_PLAYED  = "last_played";


    // This class cannot be instantiated
    private DeviceHistoryColumns() {
        // Do nothing
    }
}
