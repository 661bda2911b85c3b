/*
 * Shared constants: -1 stands for an unset int, long, stream index or column index, and string
 * prefixes identify source schemes such as dtcpip, http, https and file.
 */
package com.sonyericsson.mediaproxy.player.common;

public class Constants {

    public static final int UNSET_INT = -1;
    public static final long UNSET_LONG  = -1l;
    public static final String LOG_TAG = "MediaProxyPlayer";
    /**
     * The player's mute setting uses 0.0f for muted and 1.0f for unmuted.
     */
    public static final float MUTE_VALUE = 0.0f;
    public static final float NO_MUTE_VALUE = 1.0f;
    public static final String DTCPIP_MIMETYPE = "video/vnd.dlna.mpeg-tts";

    //Media source part
    public static final String DTCPIP_SCHEME = "dtcpip://";
    public static final String HTTP_SCHEME = "http://";
    public static final String HTTPS_SCHEME = "https://";
    public static final String FILE_SCHEME = "file://";

    // Subtitle part
    public static final int INDEX_OF_STREAM_OFF = -1;
    public static final int INVALID_COLUMN_INDEX = -1;

}
