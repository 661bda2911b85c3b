/*
 * Maps a notification type, and for errors a VUError, to the strings and status-bar icons of the
 * download notifications. Each method is a static lookup in app or platform resources. Types other
 * than STARTING, ONGOING, READY_TO_WATCH and COMPLETE get the paused texts and the warning icon.
 */
package com.sonyericsson.video.vuplugin.downloadmanager;

import android.content.Context;
import android.text.format.Formatter;

import com.sonyericsson.video.R;
import com.sonyericsson.video.vuplugin.VUError;

/**
 * Texts and icons of the download notifications.
 */
final class NotificationResourceRetriever {

    private NotificationResourceRetriever() {
    }

    static String getTickerText(Context context, NotificationSender.Type type) {
        switch (type) {
            case STARTING:
                return context.getString(R.string.vuplugin_notification_starting);
            case ONGOING:
                return context.getString(R.string.vuplugin_notification_ongoing);
            case READY_TO_WATCH:
                return context.getString(R.string.vuplugin_notification_ready_to_watch);
            case COMPLETE:
                return context.getString(R.string.vuplugin_notification_complete);
            default:
                // Any other type gets the paused ticker.
                return context.getString(R.string.vuplugin_notification_paused);
        }
    }

    /**
     * @return the size of a completed download, otherwise the state.
     */
    static String getSecondaryText(Context context, NotificationSender.Type type, long size,
            VUError error) {
        if (type == NotificationSender.Type.COMPLETE) {
            // Formatter.formatFileSize gives a size string with a unit, in the user's locale.
            return Formatter.formatFileSize(context, size);
        }
        return getTickerText(context, type);
    }

    static String getExpandableText(Context context, NotificationSender.Type type,
            VUError error) {
        // With a null error the type's ticker is used; any error, whatever the type, replaces it
        // with that error's text.
        return error == null ? getTickerText(context, type) : getErrorText(context, error);
    }

    static String getTertiaryText(Context context, NotificationSender.Type type, VUError error) {
        // The summary line is the same for every type and error.
        return context.getString(R.string.vuplugin_notification_summary);
    }

    static int getIconResId(Context context, NotificationSender.Type type) {
        switch (type) {
            case STARTING:
            case ONGOING:
            case READY_TO_WATCH:
                // The three in-progress types share the platform's downloading icon.
                return android.R.drawable.stat_sys_download;
            case COMPLETE:
                return android.R.drawable.stat_sys_download_done;
            default:
                return android.R.drawable.stat_sys_warning;
        }
    }

    private static String getErrorText(Context context, VUError error) {
        // A network pause and a network error share one text, as do the two storage-unavailable
        // errors and the two storage-full errors; any error not listed gets the unknown-error
        // text.
        switch (error) {
            case PAUSED_NETWORK_DISCONNECT:
            case ERROR_NETWORK_CONNECTION:
                return context.getString(R.string.vuplugin_error_network);
            case PAUSED_WIFI_DISCONNECT:
                return context.getString(R.string.vuplugin_error_wifi);
            case PAUSED_LOW_BATTERY:
                return context.getString(R.string.vuplugin_error_battery);
            case PAUSED_DURING_CALL:
                return context.getString(R.string.vuplugin_error_call);
            case ERROR_NO_STORAGE:
            case ERROR_STORAGE_NOT_WRITABLE:
                return context.getString(R.string.vuplugin_error_storage);
            case ERROR_STORAGE_FULL_INTERNAL:
            case ERROR_STORAGE_FULL_EXTERNAL:
                return context.getString(R.string.vuplugin_error_storage_full);
            case ERROR_OBTAIN_LICENSE:
                return context.getString(R.string.vuplugin_error_license);
            default:
                return context.getString(R.string.vuplugin_error_unknown);
        }
    }
}
