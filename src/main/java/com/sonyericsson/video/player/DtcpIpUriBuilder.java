package com.sonyericsson.video.player;

import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.dtcpctrl.DtcpIpStore;
import com.sonyericsson.video.common.DeviceProperty;

public class DtcpIpUriBuilder {

    private static final String DTCPIP_SCHEME = "dtcpip://";
    private static final String DTCPIP_HOST_PARAM = "AKEHost=";
    private static final String DTCPIP_PORT_PARAM = "AKEPort=";
    private static final String DTCPIP_URI_PARAM = "URI=";
    private static final String DTCPIP_IS_REMOTE_ACCESS = "IsRemoteAccess=";
    private static final String DTCPIP_SEEK_TYPE_PARAM = "SeekType=";
    private static final String DTCP_SEEK_TYPE_TIME = "Time";
    private static final String DTCP_SEEK_TYPE_BYTE = "Byte";
    private static final String DTCP_SEEK_TYPE_NONE = "None";

    private static String buildDtcpIpUri(final String uri, final String host, final String port, final boolean isRemoteAccess) {
        String dtcpIpUri = null;
        if (TextUtils.isEmpty(uri) || TextUtils.isEmpty(host) || TextUtils.isEmpty(port)) {
            return dtcpIpUri;
        }

        StringBuilder builder = new StringBuilder();
        builder.append(DTCPIP_SCHEME);
        builder.append(DTCPIP_HOST_PARAM);
        builder.append(host);
        builder.append(",");
        builder.append(DTCPIP_PORT_PARAM);
        builder.append(port);
        builder.append(",");
        builder.append(DTCPIP_URI_PARAM);
        builder.append(uri);
        builder.append(",");
        builder.append(DTCPIP_IS_REMOTE_ACCESS);
        // append(boolean) writes the literal text "true" or "false".
        builder.append(isRemoteAccess);
        dtcpIpUri = builder.toString();

        return dtcpIpUri;
    }

    /* package */static String buildDtcpIpUri(final String uri, final String host, final String port, final boolean isRemoteAccess,
            final String seekType) {
        String dtcpIpUri = buildDtcpIpUri(uri, host, port, isRemoteAccess);

        // On Lollipop and later the seek type is dropped entirely.
        if (DeviceProperty.isLollipopOrLater()) {
            return dtcpIpUri;
        }

        String validSeektype = getSeekType(seekType);

        // A null base string stays null, and an empty seek type adds nothing.
        if (!TextUtils.isEmpty(validSeektype) && dtcpIpUri != null) {
            dtcpIpUri = new StringBuilder(dtcpIpUri).append(",").append(DTCPIP_SEEK_TYPE_PARAM).append(validSeektype).toString();
        }
        return dtcpIpUri;
    }

    /* package */static Uri buildChapterInfoUri(String chapterSrcId, String chapterSrcUri) {
        // A chapter URI takes precedence over an ID. With only the ID "42", the result is
        // EXTERNAL_CONTENT_URI with "42/chapter" appended; with both empty, the result is null.
        Uri uri = null;
        if (!TextUtils.isEmpty(chapterSrcUri)) {
            uri = Uri.parse(chapterSrcUri);
        } else if (!TextUtils.isEmpty(chapterSrcId)) {
            uri = Uri.withAppendedPath(DtcpIpStore.EXTERNAL_CONTENT_URI, chapterSrcId + "/chapter");
        }
        return uri;
    }

    /**
     * Matching ignores case: "none" becomes "None" and "byte" becomes "Byte". Any other non-empty
     * value, such as "time" or an unknown word, becomes "Time". Null or empty input is returned
     * unchanged.
     */
    private static String getSeekType(final String seekType) {
        String validSeektype = seekType;

        if (!TextUtils.isEmpty(validSeektype)) {
            if ("NONE".equalsIgnoreCase(validSeektype)) {
                validSeektype = DTCP_SEEK_TYPE_NONE;
            } else if ("BYTE".equalsIgnoreCase(validSeektype)) {
                validSeektype = DTCP_SEEK_TYPE_BYTE;
            } else /* TIME or others */{
                validSeektype = DTCP_SEEK_TYPE_TIME;
            }
        }
        return validSeektype;
    }
}
