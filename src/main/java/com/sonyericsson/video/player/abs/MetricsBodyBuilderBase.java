/*
 * Collects the JSON key names and fixed coded values used to build a metrics POST body, along with
 * helpers that turn request enums into those codes. getVideoActionPostValue and
 * getStopReasonPostValue map MetricsRequest.VideoAction and MetricsRequest.StopReason to numeric
 * code strings. write emits one key/value pair into a JsonWriter that the caller has already
 * opened. All members are static and package-private, so the class holds no state and every call
 * stands alone.
 */
package com.sonyericsson.video.player.abs;

import android.text.TextUtils;
import android.util.JsonWriter;

import java.io.IOException;

class MetricsBodyBuilderBase {

    // POST payload keys
    final static String POST_KEY_DEVICEID = "deviceId";

    final static String POST_KEY_USER_AGENT = "userAgent";

    final static String POST_KEY_DEVICE_TYPE = "deviceType";

    final static String POST_KEY_FIRM_VERSION = "firmwareVersion";

    final static String POST_KEY_APP_VERSION = "applicationVersion";

    final static String POST_KEY_CUSTOM5 = "cust05";

    final static String POST_KEY_ACCOUNT_ID = "accountId";

    final static String POST_KEY_SESSIONID = "sessionId";

    final static String POST_KEY_EVENT_TYPE = "eventType";

    final static String POST_KEY_VIDEO_ACTION = "videoAction";

    final static String POST_KEY_CONTENT_TYPE = "contentType";

    final static String POST_KEY_VIDEO_URL = "videoUrl";

    final static String POST_KEY_DRM_CONTENT_ID = "drmContentId";

    final static String POST_KEY_CDN_ADDRESS = "cdnAddress";

    final static String POST_KEY_STORE_LANGUAGE_CODE = "storeLanguageCode";

    final static String POST_KEY_AUDIO_LANG_CODE = "audioLangCode";

    final static String POST_KEY_SUBTITLE_LANG_CODE = "subtitleLangCode";

    final static String POST_KEY_STREAM_ID = "streamId";

    final static String POST_KEY_USER_TYPE = "userType";

    final static String POST_KEY_STREAM_TYPE = "streamType";

    final static String POST_KEY_CONTENT_PURCHASE_FORMAT = "contentPurchaseFormat";

    final static String POST_KEY_STORE_COUNTRY_CODE = "storeCountryCode";

    final static String POST_KEY_PERCENT_COMPLETE = "pcnt";

    final static String POST_KEY_REBUFF_COUNT = "rebuffAttempts";

    /**
     * The Java name and the JSON key differ here: this constant yields the wire key rebuffReason,
     * so search for both spellings when tracing the field.
     */
    final static String POST_KEY_STOP_REASON = "rebuffReason";

    final static String POST_KEY_LINK_SPEED = "linkSpeed";

    final static String POST_KEY_MEDIATIME = "mediaTime";

    final static String POST_KEY_TIME = "time";

    final static String POST_USER_AGENT_VALUE = "Mozilla/5.0";

    /**
     * Keys and values are all strings, so when passed through write these codes go into the body
     * as JSON strings such as "205", not as numbers.
     */
    static final String POST_DEVICE_TYPE_VALUE = "205";

    // eventType
    static final String POST_EVENT_TYPE_VALUE = "11";

    // streamType
    static final String POST_STREAM_TYPE_VALUE = "702";

    // userType
    static final String POST_USER_TYPE_VALUE = "303";

    // contentType
    static final String POST_CONTENT_TYPE_VALUE = "102";

    // contentPurchaseFormat
    static final String POST_CONTENT_PURCHASE_FORMAT_SD_VALUE = "102";

    // videoAction

    final static String POST_VIDEO_ACTION_VALUE_PLAY = "801";

    final static String POST_VIDEO_ACTION_VALUE_PAUSE = "802";

    final static String POST_VIDEO_ACTION_VALUE_STOP = "803";

    final static String POST_VIDEO_ACTION_VALUE_REBUFFER = "806";

    final static String POST_VIDEO_ACTION_VALUE_SEEK = "807";

    final static String POST_VIDEO_ACTION_VALUE_REPSWITCH = "809";

    final static String POST_VIDEO_ACTION_VALUE_PLAYPROGRESS = "810";

    final static String POST_VIDEO_ACTION_VALUE_PLAYSTARTED = "815";

    /**
     * Codes are fixed per constant, not by position: BANDWIDTH_CHANGE is 812 while PLAYERERROR,
     * declared after it, is 811.
     */
    final static String POST_VIDEO_ACTION_VALUE_BANDWIDTH_CHANGE = "812";

    final static String POST_VIDEO_ACTION_VALUE_PLAYERERROR = "811";

    final static String POST_STOP_REASON_VALUE_NORMAL_EXIT = "901";

    final static String POST_STOP_REASON_VALUE_USER_PRESSED_STOP = "902";

    final static String POST_STOP_REASON_VALUE_FILE_NOT_FOUND = "903";

    final static String POST_STOP_REASON_VALUE_BAD_CORRUPT_FILE = "904";

    final static String POST_STOP_REASON_VALUE_UNKNOWN_ERROR = "905";

    final static String POST_STOP_REASON_VALUE_TIME_OUT = "906";

    /**
     * Empty, so when it is written with writeIfNotEmpty set to true the stop-reason key is left
     * out of the body entirely.
     */
    final static String POST_STOP_REASON_VALUE_NONE = "";

    /**
     * Returns the code string for an action by direct lookup. An action with no case falls to
     * default and yields null, and a null action throws NullPointerException, because a switch on
     * a null enum does.
     */
    static String getVideoActionPostValue(MetricsRequest.VideoAction action) {
        String postValue = null;
        switch (action) {
            case PLAY:
                postValue = POST_VIDEO_ACTION_VALUE_PLAY;
                break;
            case PAUSE:
                postValue = POST_VIDEO_ACTION_VALUE_PAUSE;
                break;
            case STOP:
                postValue = POST_VIDEO_ACTION_VALUE_STOP;
                break;
            case REBUFFER:
                postValue = POST_VIDEO_ACTION_VALUE_REBUFFER;
                break;
            case SEEK:
                postValue = POST_VIDEO_ACTION_VALUE_SEEK;
                break;
            case REPSWITCH:
                postValue = POST_VIDEO_ACTION_VALUE_REPSWITCH;
                break;
            case PLAYPROGRESS:
                postValue = POST_VIDEO_ACTION_VALUE_PLAYPROGRESS;
                break;
            case PLAYSTARTED:
                postValue = POST_VIDEO_ACTION_VALUE_PLAYSTARTED;
                break;
            case BANDWIDTH_CHANGE:
                postValue = POST_VIDEO_ACTION_VALUE_BANDWIDTH_CHANGE;
                break;
            case PLAYERERROR:
                postValue = POST_VIDEO_ACTION_VALUE_PLAYERERROR;
                break;
            // Leaves postValue null; a caller that writes the result with writeIfNotEmpty true
            // will then skip the key instead of sending a null.
            default:
                break;
        }
        return postValue;
    }

    /**
     * Unlike the action lookup, an unlisted reason maps to the empty POST_STOP_REASON_VALUE_NONE
     * rather than null. A null reason still throws NullPointerException at the switch.
     */
    static String getStopReasonPostValue(MetricsRequest.StopReason reason) {
        String postValue;
        switch (reason) {
            case NORMAL_EXIT:
                postValue = POST_STOP_REASON_VALUE_NORMAL_EXIT;
                break;
            case USER_PRESSED_STOP:
                postValue = POST_STOP_REASON_VALUE_USER_PRESSED_STOP;
                break;
            case FILE_NOT_FOUND:
                postValue = POST_STOP_REASON_VALUE_FILE_NOT_FOUND;
                break;
            case BAD_CPRRUPT_FILE:
                postValue = POST_STOP_REASON_VALUE_BAD_CORRUPT_FILE;
                break;
            case TIME_OUT:
                postValue = POST_STOP_REASON_VALUE_TIME_OUT;
                break;
            case UNKKOWN_ERROR:
                postValue = POST_STOP_REASON_VALUE_UNKNOWN_ERROR;
                break;
            default:
                postValue = POST_STOP_REASON_VALUE_NONE;
        }
        return postValue;
    }

    /**
     * Writes one name/value pair. The writer must currently be inside an object opened with
     * beginObject, since JsonWriter rejects a name elsewhere, and any IOException from the writer
     * propagates to the caller.
     */
    static void write(final JsonWriter writer, final String key, final String value,
            final boolean writeIfNotEmpty) throws IOException {
        // With writeIfNotEmpty false the pair is always written, so an empty value goes out as ""
        // and a null one as a JSON null. With it true, null or "" is skipped: ("pcnt", "", true)
        // writes nothing, while ("pcnt", "50", true) writes "pcnt":"50".
        if (!writeIfNotEmpty || !TextUtils.isEmpty(value)) {
            writer.name(key).value(value);
        }
    }

}
