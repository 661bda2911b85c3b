/*
 * Translates failures from the media player, the beacon manager, the parameter request and licence
 * downloads into fixed error-code strings of the form group:name(number,""). Each static mapper
 * handles one failure source on its own, takes that source's status (int codes, an enum, or a
 * LicenseDownloadResultInfo) and returns one of the constants; none keeps state.
 * getGetParametersErrorCode alone can return null, which it does for HTTP 200.
 */
package com.sonyericsson.video.player.abs;

import android.media.MediaPlayer;

import com.draratro.snei.vu.vuplugin.VUError;
import com.sonyericsson.video.vu.LicenseDownloadResultInfo;

import java.net.HttpURLConnection;

class MetricsErrorCode {

    /**
     * Each code string packs a group prefix, a name, a numeric code and an empty quoted field.
     */
    static final String ERR_VIDEO_ABORTED = "ERR_VIDEO_BASE:ERR_VIDEO_ABORTED(1,\"\")";
    static final String ERR_VIDEO_NETWORK = "ERR_VIDEO_BASE:ERR_VIDEO_NETWORK(2,\"\")";

    static final String ERR_NOT_ALLOWED_PLAYING = "ERR_GENERAL_BASE:ERR_NOT_ALLOWED_PLAYING(105,\"\")";
    static final String ERR_INTERNAL = "ERR_GENERAL_BASE:ERR_INTERNAL(102,\"\")";
    static final String ERR_MPD_PARSE_ERROR = "ERR_GENERAL_BASE:ERR_MPD_PARSE_ERROR(103,\"\")";

    static final String ERR_HEARTBEAT_SERVER = "ERR_HEARTBEAT_BASE:ERR_HEARTBEAT_SERVER(202,\"\")";
    static final String ERR_HEARTBEAT_REQUEST_ERROR = "ERR_HEARTBEAT_BASE:ERR_HEARTBEAT_REQUEST_ERROR(203,\"\")";
    static final String ERR_HEARTBEAT_INVALID_INTERVALS = "ERR_HEARTBEAT_BASE:ERR_HEARTBEAT_INVALID_INTERVALS(204,\"\")";
    static final String ERR_HEARTBEAT_SIGNATURE_NOTFOUND = "ERR_HEARTBEAT_BASE:ERR_HEARTBEAT_SIGNATURE_NOTFOUND(205,\"\")";
    static final String ERR_HEARTBEAT_INVALID_SIGNATURE = "ERR_HEARTBEAT_BASE:ERR_HEARTBEAT_INVALID_SIGNATURE(206,\"\")";
    static final String ERR_HEARTBEAT_HTTP_BAD_REQUEST = "ERR_HEARTBEAT_BASE:ERR_HEARTBEAT_HTTP_BAD_REQUEST(207,\"\")";
    static final String ERR_HEARTBEAT_TIMETOLIVE_EXPIRED = "ERR_HEARTBEAT_BASE:ERR_HEARTBEAT_TIMETOLIVE_EXPIRED(210,\"\")";

    static final String ERR_HEARTBEAT_HTTP_FORBIDDEN = "ERR_HEARTBEAT_BASE:ERR_HEARTBEAT_HTTP_FORBIDDEN(208,\"\")";
    static final String ERR_HEARTBEAT_UNDER_MAINTENANCE = "ERR_HEARTBEAT_BASE:ERR_HEARTBEAT_UNDER_MAINTENANCE(209,\"\")";
    static final String ERR_HEARTBEAT_UNKNOWN = "ERR_HEARTBEAT_BASE:ERR_HEARTBEAT_UNKNOWN(201,\"\")";

    static final String ERR_APPSERVER_BADREQUEST = "ERR_APPSERVER_BASE:ERR_APPSERVER_BADREQUEST(414,\"\")";
    static final String ERR_APPSERVER_REQUEST_ERROR = "ERR_APPSERVER_BASE:ERR_APPSERVER_REQUEST_ERROR(403,\"\")";
    static final String ERR_APPSERVER_INTERNAL = "ERR_APPSERVER_BASE:ERR_APPSERVER_INTERNAL(415,\"\")";
    static final String ERR_APPSERVER_KMJ_BADREQUEST = "ERR_APPSERVER_BASE:ERR_APPSERVER_KMJ_BADREQUEST(407,\"\")";
    static final String ERR_APPSERVER_HTTP_FORBIDDEN = "ERR_APPSERVER_BASE:ERR_APPSERVER_HTTP_FORBIDDEN(405,\"\")";
    static final String ERR_APPSERVER_SERVER = "ERR_APPSERVER_BASE:ERR_APPSERVER_SERVER(402,\"\")";
    static final String ERR_APPSERVER_UNDER_MAINTENANCE = "ERR_APPSERVER_BASE:ERR_APPSERVER_UNDER_MAINTENANCE(406,\"\")";
    static final String ERR_APPSERVER_UNKNOWN = "ERR_APPSERVER_BASE:ERR_APPSERVER_UNKNOWN(401,\"\")";

    static final String ERR_DRM_REQUEST_ERROR = "ERR_DRM_BASE:ERR_DRM_REQUEST_ERROR(503, )";
    static final String ERR_DRM_SERVER = "ERR_DRM_BASE:ERR_DRM_SERVER(502,\"\")";
    static final String ERR_DRM_UNKNOWN = "ERR_DRM_BASE:ERR_DRM_UNKNOWN(501,\"\")";

    static final String ERR_MARLIN_UNKNOWN = "ERR_MARLIN_BASE:ERR_MARLIN_UNKNOWN(609,\"\")";
    static final String ERR_MARLIN_NEED_ACTIVATION = "ERR_MARLIN_BASE:ERR_MARLIN_NEED_ACTIVATION(608,\"\")";

    static final String ERR_MARLIN_LICENSE = "ERR_MARLIN_BASE:ERR_MARLIN_LICENSE(602,\"\")";
    static final String ERR_MARLIN_EXPIRED = "ERR_MARLIN_BASE:ERR_MARLIN_EXPIRED(605,\"\")";

    private static final String ERR_VIDEO_BASE = "ERR_VIDEO_BASE:";

    private static final String ERR_GENERAL_BASE = "ERR_GENERAL_BASE:";

    private static final String ERR_HEARTBEAT_BASE = "ERR_HEARTBEAT_BASE:";

    private static final String ERR_APPSERVER_BASE = "ERR_APPSERVER_BASE:";

    private static final String ERR_DRM_BASE = "ERR_DRM_BASE:";

    private static final String ERR_MARLIN_BASE = "ERR_MARLIN_BASE:";

    /**
     * Only one pair is singled out: what equal to 100 together with extra equal to
     * MediaPlayer.MEDIA_ERROR_TIMED_OUT gives the network code. Every other pair gives the aborted
     * code, including what 100 with a different extra, or a timeout extra with another what.
     */
    static String getMediaPlayerErrorCode(int what, int extra) {
        if ((what == 100) && (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT)) {
            return ERR_VIDEO_NETWORK;
        }
        return ERR_VIDEO_ABORTED;
    }

    /**
     * Maps each beacon error kind to its heartbeat code by direct lookup. BEACON_UNKNOWN_ERROR and
     * any kind without a case both fall to the heartbeat unknown code, while a null kind throws
     * NullPointerException at the switch.
     */
    static String getBeaconErrorCode(IBeaconManager.ErrorKind error) {
        String returnCode;
        switch (error) {
            case BEACON_SERVER_ERROR:
                returnCode = ERR_HEARTBEAT_SERVER;
                break;
            case BEACON_CLIENT_ERROR:
                returnCode = ERR_HEARTBEAT_REQUEST_ERROR;
                break;
            case BEACON_INVALID_INTERVALS:
                returnCode = ERR_HEARTBEAT_INVALID_INTERVALS;
                break;
            case BEACON_SIGNATURE_NOTFOUND:
                returnCode = ERR_HEARTBEAT_SIGNATURE_NOTFOUND;
                break;
            case BEACON_INVALID_SIGNATURE:
                returnCode = ERR_HEARTBEAT_INVALID_SIGNATURE;
                break;
            case BEACON_HTTP_BAD_REQUEST:
                returnCode = ERR_HEARTBEAT_HTTP_BAD_REQUEST;
                break;
            case BEACON_HTTP_FORBIDDEN:
                returnCode = ERR_HEARTBEAT_HTTP_FORBIDDEN;
                break;
            case BEACON_UNDER_MAINTENANCE:
                returnCode = ERR_HEARTBEAT_UNDER_MAINTENANCE;
                break;
            case BEACON_TIMETOLIVE_EXPIRED:
                returnCode = ERR_HEARTBEAT_TIMETOLIVE_EXPIRED;
                break;
            // The one kind that leaves the heartbeat group: a refusal to play is reported with the
            // general-group code 105.
            case BEACON_PLAY_NOT_ALLOWED:
                returnCode = ERR_NOT_ALLOWED_PLAYING;
                break;
            case BEACON_UNKNOWN_ERROR:
            default:
                returnCode = ERR_HEARTBEAT_UNKNOWN;
        }
        return returnCode;
    }

    /**
     * Returns null for HTTP 200 to mean no error, otherwise an app-server code. Both 400 and 401
     * give the KMJ bad-request code, and 403, 500 and 503 each have their own. Anything else, such
     * as 404 or even another 2xx like 204, gives ERR_APPSERVER_UNKNOWN.
     */
    static String getGetParametersErrorCode(int statusCode) {
        // The initial null is overwritten on every branch of the switch, so the HTTP_OK case is
        // what actually produces null.
        String returnCode = null;

        switch (statusCode) {
            case HttpURLConnection.HTTP_OK:
                returnCode = null;
                break;
            case HttpURLConnection.HTTP_BAD_REQUEST:
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                returnCode = ERR_APPSERVER_KMJ_BADREQUEST;
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                returnCode = ERR_APPSERVER_HTTP_FORBIDDEN;
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                returnCode = ERR_APPSERVER_SERVER;
                break;
            case HttpURLConnection.HTTP_UNAVAILABLE:
                returnCode = ERR_APPSERVER_UNDER_MAINTENANCE;
                break;
            default:
                returnCode = ERR_APPSERVER_UNKNOWN;
        }
        return returnCode;
    }

    /**
     * Checks run in a fixed order and the first match wins, so the HTTP status outranks the MDS
     * code, which outranks the plug-in error. resultInfo must not be null, since it is read
     * straight away, and an MDS code of -1 is treated as unset. For example, HTTP 404 with MDS 22
     * gives the DRM request code rather than Marlin expired, while HTTP 200 with MDS 22 gives
     * Marlin expired.
     */
    static String getLicenceDownloadErrorCode(LicenseDownloadResultInfo resultInfo) {
        String returnCode;

        int httpCode = resultInfo.getHttpStatus();
        int mdsErrorCode = resultInfo.getMDSErrorCode();
        VUError vuError = resultInfo.getVUError();

        if ((httpCode >= 400) && (httpCode <= 499)) {
            // HTTP client error
            returnCode = ERR_DRM_REQUEST_ERROR;
        } else if (mdsErrorCode == 22) {
            // MDS error: license expired
            returnCode = ERR_MARLIN_EXPIRED;
        } else if (mdsErrorCode == 50) {
            // MDS error: device needs activation
            returnCode = ERR_MARLIN_NEED_ACTIVATION;
        } else if (((httpCode >= 500) && (httpCode <= 599))
                || (mdsErrorCode != -1)) {
            // HTTP server error, or any other MDS error set
            returnCode = ERR_DRM_SERVER;
        } else if ((httpCode == 200) && (vuError != VUError.ERROR_UNKNOWN_WHILE_DOWNLOAD)) {
            // Successful response but the plug-in reported an error
            if (vuError == VUError.ERROR_OBTAIN_LICENSE) {
                // Reached only with HTTP 200, MDS -1 and the plug-in reporting
                // ERROR_OBTAIN_LICENSE.
                returnCode = ERR_MARLIN_LICENSE;
            } else {
                // Any other plug-in error at HTTP 200, including a null VUError, since the ==
                // comparison does not dereference it.
                returnCode = ERR_MARLIN_UNKNOWN;
            }
        } else {
            // Reached only with MDS -1, when the HTTP status is neither 4xx, 5xx nor 200 (for
            // example 0 or a 3xx), or when HTTP 200 arrives with ERROR_UNKNOWN_WHILE_DOWNLOAD.
            returnCode = ERR_DRM_UNKNOWN;
        }

        return returnCode;
    }

}
