package com.sonyericsson.video.dlna;

import android.net.Uri;

import com.velnenor.mediacontent.ContentPlugin;

/**
 * Data class for query information.
 */
public class DlnaItemQueryInfo {

    /**
     * Values are stored as given, without null checks; getQueryUri passes them straight through.
     */
    private final String mAuthority;

    private final String mDeviceId;

    private final String mItemId;

    private final boolean mIsDtcpIp;

    /**
     * Creates a new instance of this data class.
     *
     * @param authority The Authority.
     * @param deviceId The device ID.
     * @param itemId The item ID.
     * @param isDtcpIp True if the content is DTCP-IP, false if not.
     */
    public DlnaItemQueryInfo(final String authority,
                             final String deviceId,
                             final String itemId,
                             final boolean isDtcpIp) {
        mAuthority = authority;
        mDeviceId = deviceId;
        mItemId = itemId;
        mIsDtcpIp = isDtcpIp;
    }

    /**
     * Returns the content URI in media cloud.
     *
     * @return The content URI.
     */
    public Uri getQueryUri() {
        // The media type is fixed to "video"; authority, device and item IDs come from the
        // constructor unchanged.
        return ContentPlugin.Items.getUri(mAuthority,
                                          "video",
                                          mDeviceId,
                                          mItemId);
    }

    /**
     * Returns whether the content is DTCP-IP or not.
     *
     * @return True if DTCP-IP.
     */
    public boolean isDtcpIp() {
        return mIsDtcpIp;
    }
}
