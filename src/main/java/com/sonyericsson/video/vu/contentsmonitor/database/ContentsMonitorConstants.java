package com.sonyericsson.video.vu.contentsmonitor.database;

import android.net.Uri;

import com.sonyericsson.video.vu.contentsmonitor.contentmanager.CmMediaStore;

/**
 * Constants definition for contents monitor.
 */
public class ContentsMonitorConstants {
    /**
     * Constructor.
     */
    public ContentsMonitorConstants() {
    }

    /** Table Column. (DB) value. No data. */
    public static final long COLUMNS_VALUE_EXPIRE_TIME_NULL = 0;

    // Table Column. (DB) STATUS values.
    /** Table Column. (DB) value. Downloaded */
    public static final int STATUS_VALUE_DOWNLOADED = 1;
    /** Table Column. (DB) value. Before Early notice */
    public static final int STATUS_VALUE_EXPIRATION_EARLY_NOTIFICATION = 2;
    /** Table Column. (DB) value. Before Late notice */
    public static final int STATUS_VALUE_EXPIRATION_LATE_NOTIFICATION = 3;
    /** Table Column. (DB) value. Already Expired */
    public static final int STATUS_VALUE_EXPIRATION_EXPIRED = 4;
    /** Table Column. (DB) value. Invalid */
    public static final int STATUS_VALUE_EXPIRATION_INVALID = -1;

    // Time Condition. (DB)
    /** Time of 24 Hours (ms). */
    public static final long ONEDAY_MS = 1000L * 60 * 60 * 24;
    /** Time of 1 Hour (ms). */
    public static final long ONEHOUR_MS = 1000L * 60 * 60 * 1;

    // Delay before scheduling expiration alarm.
    /** Time of Normal alarm Delay(ms). */
    public static final Long EXPIRATION_ALARM_DELAY = 1000L * 60 * 3;

    /** MIME TYPE. */
    public static final String VU_CONTENT_MIME_TYPE = "video/vnd.sony.mnv";

    // List sort option
    /** SORT ORDER. ASC */
    public static final String SORT_ORDER_ASC = " ASC";

    // Content Media Store Information
    /** Table information. CMDatabase. */
    public static final Uri CMVIDEO_EXTERNAL_URI =
            CmMediaStore.CmVideo.Media.EXTERNAL_CONTENT_URI;

    // Contents Monitor Application Information
    private static final String CMONITOR_INTENT_PREFIX_A = "com.sonyericsson.video.vu.contentsmonitor.service.action.";
    /**
     * Extra keys use a different prefix from actions, so an action string and an extra key cannot
     * be equal. Receivers match the string value, not the constant name. EXTRA_START_PLAYING_PATH,
     * for example, carries the suffix "START_EXTRA_PATH". The status values 1 to 4 follow the
     * declaration order of ContentsMonitorExpireTimeRange, and the status queries depend on that
     * order.
     */
    private static final String CMONITOR_INTENT_PREFIX_E = "com.sonyericsson.video.vu.contentsmonitor.service.extra.";

    /** Action for service check. */
    public static final String ACTION_START_CMONITOR_SERVICE = CMONITOR_INTENT_PREFIX_A
            + "START_CMONITOR_SERVICE";
    /** Action for checking and changing status. */
    public static final String ACTION_CHECK_AND_CHANGE_STATUS = CMONITOR_INTENT_PREFIX_A
            + "CHECK_AND_CHANGE_STATUS";
    /** Action for expired content deletion. */
    public static final String ACTION_EXPIRED_DELETION = CMONITOR_INTENT_PREFIX_A
            + "EXPIRED_DELETION";
    /** Action for updating expiration status and fire alarm. */
    public static final String ACTION_UPDATE_EXPIRATION = CMONITOR_INTENT_PREFIX_A
            + "UPDATE_EXPIRATION";
    /** Action for expiration alarm. */
    public static final String ACTION_EXPIRE_ALARM = CMONITOR_INTENT_PREFIX_A + "EXPIRE_ALARM";
    /** Action for playing content. */
    public static final String ACTION_PLAY_CONTENT = CMONITOR_INTENT_PREFIX_A + "PLAY_CONTENT";
    /** Action for asking the necessity of expired content deletion. */
    public static final String ACTION_ASK_IF_DELETE_EXPIRED_CONTENTS =
            CMONITOR_INTENT_PREFIX_A + "ASK_IF_DELETE_EXPIRED_CONTENTS";

    /** Action for refresh DB. */
    public static final String ACTION_REFRESH_DB =
            CMONITOR_INTENT_PREFIX_A + "REFRESH_DB";

    /** Action for tapped tray play. */
    public static final String ACTION_TAPPED_TRAY_PLAY =
            CMONITOR_INTENT_PREFIX_A + "TAPPED_TRAY_PLAY";

    /** Action for tapped tray delete. */
    public static final String ACTION_TAPPED_TRAY_DELETE =
            CMONITOR_INTENT_PREFIX_A + "TAPPED_TRAY_DELETE";

    /** contents path extra. */
    public static final String CONTENT_PATH = CMONITOR_INTENT_PREFIX_E + "CONTENT_PATH";

    /** Start Path extra. */
    public static final String EXTRA_START_PLAYING_PATH = CMONITOR_INTENT_PREFIX_E
            + "START_EXTRA_PATH";

    /** Local DB ID extra. */
    public static final String LOCAL_DB_ID = CMONITOR_INTENT_PREFIX_E + "LOCAL_DB_ID";

    /** Show message string extra. */
    public static final String MESSAGE_STRING = CMONITOR_INTENT_PREFIX_E + "MESSAGE_STRING";

    /** Action for showing message. */
    public static final String ACTION_SHOW_MESSAGE =
            CMONITOR_INTENT_PREFIX_A + "SHOW_MESSAGE";

    /** result success. */
    public static final int RESULT_SUCCESS = 18;

    /** result fail. */
    public static final int RESULT_FAIL = 17;

    /** Component name. */
    public static final String COMPONENT_NAME = "com.sonyericsson.video.vu.contentsmonitor";

    /** Error codes. */
    public static final int ERROR = -1;

    /** Error codes. */
    public static final int ERROR_NONE = 0;

}
