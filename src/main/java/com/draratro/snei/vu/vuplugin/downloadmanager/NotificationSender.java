package com.draratro.snei.vu.vuplugin.downloadmanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to send the notification.
 */
class NotificationSender {

    private static final String NOTIFICATION_TAG = "SOLSVDS_Notification";
    private static final int RESOLUTION = 100;
    private final NotificationManager mNotificationManager;
    private final Context mContext;
    private final Map<String, Long> mWhenMap = new HashMap<String, Long>();

    enum Type {
        STARTING,
        ONGOING,
        READY_TO_WATCH,
        ERROR_PAUSED,
        AUTO_PAUSED,
        COMPLETE,
    }

    NotificationSender(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    void notifyStarting(final String contentId, final String contentTitle) {
        if (mNotificationManager == null) {
            Logger.w("mNotificationManager is null");
            return;
        }

        final Notification.Builder builder = new Notification.Builder(mContext);

        final Type type = Type.STARTING;

        // Title of the content
        builder.setContentTitle(contentTitle);

        // Text as secondary status
        builder.setContentText(NotificationResourceRetriever.getSecondaryText(mContext, type, 0, null));

        // Text to be displayed on status bar
        builder.setTicker(NotificationResourceRetriever.getTickerText(mContext, type));

        // Time shown on the notification
        builder.setWhen(getWhen(contentId));

        // Icon as main indicator on status.
        builder.setSmallIcon(NotificationResourceRetriever.getIconResId(mContext, type));

        // Intent to be called when title bar is tapped.
        builder.setContentIntent(PendingIntent.getActivity(mContext, 0,
                NotificationIntentCreator.getTapActionIntent(mContext, type, null, null, null, 0), 0));

        // Set progress bar.
        builder.setOngoing(true);
        builder.setProgress(0, 0, true);

        final Notification.InboxStyle style = new Notification.InboxStyle();
        style.addLine(NotificationResourceRetriever.getExpandableText(mContext, type, null));
        style.setSummaryText(NotificationResourceRetriever.getTertiaryText(mContext, type, null));
        builder.setStyle(style);

        mNotificationManager.notify(NOTIFICATION_TAG, contentId.hashCode(), builder.build());
    }

    void notifyOnGoing(final String contentId, final String contentTitle, final long totalSize,
                       final long fileSize, final boolean readyToWatch, final String fullPath) {
        if (mNotificationManager == null) {
            Logger.w("mNotificationManager is null");
            return;
        }

        final Notification.Builder builder = new Notification.Builder(mContext);

        final Type type = readyToWatch ? Type.READY_TO_WATCH : Type.ONGOING;

        // Title of the content
        builder.setContentTitle(contentTitle);

        // Text as secondary status
        builder.setContentText(NotificationResourceRetriever.getSecondaryText(mContext, type, 0, null));

        // Text to be displayed on status bar
        builder.setTicker(NotificationResourceRetriever.getTickerText(mContext, type));

        // Time shown on the notification
        builder.setWhen(getWhen(contentId));

        // Icon as main indicator on status.
        builder.setSmallIcon(NotificationResourceRetriever.getIconResId(mContext, type));

        // Intent to be called when title bar is tapped.
        builder.setContentIntent(PendingIntent.getActivity(mContext, 0,
                NotificationIntentCreator.getTapActionIntent(mContext, type, null, fullPath, contentTitle,
                        totalSize), 0));

        // Set progress bar.
        builder.setOngoing(true);
        builder.setProgress(RESOLUTION, (int) ((double) fileSize / totalSize * RESOLUTION), false);

        final Notification.InboxStyle style = new Notification.InboxStyle();
        style.addLine(NotificationResourceRetriever.getExpandableText(mContext, type, null));
        style.setSummaryText(NotificationResourceRetriever.getTertiaryText(mContext, type, null));
        builder.setStyle(style);

        mNotificationManager.notify(NOTIFICATION_TAG, contentId.hashCode(), builder.build());
    }

    void notifyErrorPaused(final String contentId, final String contentTitle, final VUError vuError) {
        if (mNotificationManager == null) {
            Logger.w("mNotificationManager is null");
            return;
        }

        // Catch a time when downloading is paused.
        updateWhen(contentId);

        final Notification.Builder builder = new Notification.Builder(mContext);

        final Type type = Type.ERROR_PAUSED;

        // Title of the content
        builder.setContentTitle(contentTitle);

        // Text as secondary status
        builder.setContentText(NotificationResourceRetriever.getSecondaryText(mContext, type, 0, vuError));

        // Text to be displayed on status bar
        builder.setTicker(NotificationResourceRetriever.getTickerText(mContext, type));

        // Time shown on the notification
        builder.setWhen(getWhen(contentId));

        // Icon which shows error
        builder.setSmallIcon(NotificationResourceRetriever.getIconResId(mContext, type));

        // Intent to be called when title bar is tapped.
        builder.setContentIntent(PendingIntent.getActivity(mContext, 0,
                NotificationIntentCreator.getTapActionIntent(mContext, type, vuError, null, null, 0), 0));

        // Dismissed when tapped.
        builder.setAutoCancel(true);

        final Notification.BigTextStyle style = new Notification.BigTextStyle();
        style.bigText(NotificationResourceRetriever.getExpandableText(mContext, type, vuError));
        builder.setStyle(style);

        builder.setSubText(NotificationResourceRetriever.getTertiaryText(mContext, type, vuError));

        mNotificationManager.notify(NOTIFICATION_TAG, contentId.hashCode(), builder.build());
    }

    void notifyAutoPaused(final String contentId, final String contentTitle, final VUError vuError) {
        if (mNotificationManager == null) {
            Logger.w("mNotificationManager is null");
            return;
        }

        // Catch a time when downloading is paused.
        updateWhen(contentId);

        final Notification.Builder builder = new Notification.Builder(mContext);

        final Type type = Type.AUTO_PAUSED;

        // Title of the content
        builder.setContentTitle(contentTitle);

        // Text as secondary status
        builder.setContentText(NotificationResourceRetriever.getSecondaryText(mContext, type, 0, vuError));

        // Text to be displayed on status bar
        builder.setTicker(NotificationResourceRetriever.getTickerText(mContext, type));

        // Time shown on the notification
        builder.setWhen(getWhen(contentId));

        // Icon which shows error
        builder.setSmallIcon(NotificationResourceRetriever.getIconResId(mContext, type));

        // Intent to be called when title bar is tapped.
        builder.setContentIntent(PendingIntent.getActivity(mContext, 0,
                NotificationIntentCreator.getTapActionIntent(mContext, type, vuError, null, null, 0), 0));

        // Keep the notification ongoing.
        builder.setOngoing(true);

        builder.setSubText(NotificationResourceRetriever.getTertiaryText(mContext, type, vuError));

        mNotificationManager.notify(NOTIFICATION_TAG, contentId.hashCode(), builder.build());
    }

    void notifyCompleted(final String contentId, final String contentTitle, final long fileSize,
                         final String fullPath) {
        if (mNotificationManager == null) {
            Logger.w("mNotificationManager is null");
            return;
        }

        // Catch a time when downloading successfully completes.
        updateWhen(contentId);

        final Notification.Builder builder = new Notification.Builder(mContext);

        final Type type = Type.COMPLETE;

        // Title of the content
        builder.setContentTitle(contentTitle);

        // Text as secondary status
        builder.setContentText(NotificationResourceRetriever.getSecondaryText(mContext, type, fileSize, null));

        // Text to be displayed on status bar
        builder.setTicker(NotificationResourceRetriever.getTickerText(mContext, type));

        // Time shown on the notification
        builder.setWhen(getWhen(contentId));

        // Icon which shows completion
        builder.setSmallIcon(NotificationResourceRetriever.getIconResId(mContext, type));

        // Intent to be called when the notification is tapped.
        builder.setContentIntent(PendingIntent.getActivity(mContext, 0,
                NotificationIntentCreator.getTapActionIntent(mContext, type, null, fullPath, null, 0), 0));

        // Dismissed when tapped.
        builder.setAutoCancel(true);

        builder.setSubText(NotificationResourceRetriever.getTertiaryText(mContext, type, null));

        mNotificationManager.notify(NOTIFICATION_TAG, contentId.hashCode(), builder.build());

        // Clear map.
        clearWhen(contentId);
    }

    void cancel(final String contentId) {
        if (mNotificationManager == null) {
            Logger.w("mNotificationManager is null");
            return;
        }

        mNotificationManager.cancel(NOTIFICATION_TAG, contentId.hashCode());

        // Clear map.
        clearWhen(contentId);
    }

    void cancelAll() {
        if (mNotificationManager == null) {
            Logger.w("mNotificationManager is null");
            return;
        }

        mNotificationManager.cancelAll();

        // Clear map.
        mWhenMap.clear();
    }

    private long updateWhen(final String contentId) {
        final long when = System.currentTimeMillis();
        mWhenMap.put(contentId, when);
        return when;
    }

    private long getWhen(final String contentId) {
        Long whenL = mWhenMap.get(contentId);
        if (whenL == null) {
            whenL = updateWhen(contentId);
        }
        return whenL;
    }

    private void clearWhen(final String contentId) {
        mWhenMap.remove(contentId);
    }
}
