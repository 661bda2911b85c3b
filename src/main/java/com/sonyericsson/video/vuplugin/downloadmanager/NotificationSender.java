package com.sonyericsson.video.vuplugin.downloadmanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.sonyericsson.video.vuplugin.Logger;
import com.sonyericsson.video.vuplugin.VUError;

import java.util.HashMap;
import java.util.Map;

/**
 * Class that manages the creation and updating of a VM download notification.
 */
class NotificationSender {
    /**
     * Every notification is posted and cancelled under this tag, with contentId.hashCode() as the
     * id. Each call for the same contentId therefore replaces the earlier notification instead of
     * adding another.
     */
    private static final String NOTIFICATION_TAG = "SOLSVDS_Notification";

    /**
     * The maximum value of the progress bar.
     */
    private static final int RESOLUTION = 100;

    private final Context mContext;
    private final NotificationManager mNotificationManager;
    /**
     * Holds the post time for each contentId, so a running download's timestamp stays fixed across
     * progress updates. Entries are removed on completion or cancel.
     */
    private final Map<String, Long> mWhenMap = new HashMap<String, Long>();

    /**
     * The display type for the notification.
     */
    enum Type {
        STARTING,
        ONGOING,
        READY_TO_WATCH,
        ERROR_PAUSED,
        AUTO_PAUSED,
        COMPLETE
    }

    /**
     * Constructor for the NotificationSender class.
     *
     * @param context The service context.
     */
    NotificationSender(Context context) {
        mContext = context;
        // getSystemService may return null. In that case every method logs a warning and returns
        // without posting or cancelling anything.
        mNotificationManager =
                (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Updates a notification that the specified content transfer is starting. This is indicated by
     * an indeterminate animated progress bar.
     *
     * @param contentId The VM download contentId.
     * @param contentTitle The title for the content transfer.
     */
    void notifyStarting(String contentId, String contentTitle) {
        if (mNotificationManager == null) {
            Logger.w("mNotificationManager is null");
            return;
        }
        Notification.Builder builder = new Notification.Builder(mContext);
        Type type = Type.STARTING;

        /*
         * Status_bar_notification
         */
        builder.setContentTitle(contentTitle);
        builder.setContentText(NotificationResourceRetriever.getSecondaryText(mContext, type,
                0, null));
        builder.setTicker(NotificationResourceRetriever.getTickerText(mContext, type));
        // Reuses the stored time, so repeated starting and progress updates keep the time of the
        // first one.
        builder.setWhen(getWhen(contentId));
        builder.setSmallIcon(NotificationResourceRetriever.getIconResId(mContext, type));
        builder.setContentIntent(PendingIntent.getActivity(mContext, 0,
                NotificationIntentCreator.getTapActionIntent(mContext, type, null, null, null, 0),
                0));
        /*
         * Notification_bar_notifications
         */
        builder.setOngoing(true);
        // Indeterminate bar: when the last argument is true, max and progress are ignored.
        builder.setProgress(0, 0, true);

        Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
        inboxStyle.addLine(
                NotificationResourceRetriever.getExpandableText(mContext, type, null));
        inboxStyle.setSummaryText(
                NotificationResourceRetriever.getTertiaryText(mContext, type, null));
        builder.setStyle(inboxStyle);
        /*
         * Commit
         */
        mNotificationManager.notify(
                NOTIFICATION_TAG, contentId.hashCode(), builder.build());
    }

    /**
     * Updates a notification that the specified content transfer is running or will be running very
     * shortly. The progress will be indicated by a progress bar with detailed text progress
     * information.
     *
     * @param contentId The VM download contentId.
     * @param contentTitle The title for the content transfer.
     * @param contentSize The total size of the content, in bytes.
     * @param downloadedSize The size that has been downloaded so far, in bytes.
     * @param readyToWatch true if ready to watch. In this case, the contentPath must be set.
     * @param contentPath The full file path to the downloaded content. Only needed for the
     * readyToWatch state. Set to null if readyToWatch is set to false.
     */
    void notifyOnGoing(String contentId, String contentTitle, long contentSize,
            long downloadedSize, boolean readyToWatch, String contentPath) {
        if (mNotificationManager == null) {
            Logger.w("mNotificationManager is null");
            return;
        }
        Notification.Builder builder = new Notification.Builder(mContext);
        // READY_TO_WATCH keeps the progress bar but uses its own texts, icon and tap action.
        // contentPath only matters in that state.
        Type type = readyToWatch ? Type.READY_TO_WATCH : Type.ONGOING;

        /*
         * Status_bar_notification
         */
        builder.setContentTitle(contentTitle);
        builder.setContentText(NotificationResourceRetriever.getSecondaryText(mContext, type, 0,
                null));
        builder.setTicker(NotificationResourceRetriever.getTickerText(mContext, type));
        builder.setWhen(getWhen(contentId));
        builder.setSmallIcon(NotificationResourceRetriever.getIconResId(mContext, type));
        builder.setContentIntent(PendingIntent.getActivity(mContext, 0,
                NotificationIntentCreator.getTapActionIntent(mContext, type, null, contentPath,
                        contentTitle, contentSize), 0));
        /*
         * Notification_bar_notifications
         */
        builder.setOngoing(true);
        // The cast to double comes before the division, because long division would give 0 until
        // the download finishes. Truncation keeps the bar below full until the end: 250 of 1000
        // bytes gives 25, 999 of 1000 gives 99.
        int progress = (int)((double)downloadedSize / contentSize * RESOLUTION);
        builder.setProgress(RESOLUTION, progress, false);

        Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
        inboxStyle.addLine(
                NotificationResourceRetriever.getExpandableText(mContext, type, null));
        inboxStyle.setSummaryText(
                NotificationResourceRetriever.getTertiaryText(mContext, type, null));
        builder.setStyle(inboxStyle);
        /*
         * Commit
         */
        mNotificationManager.notify(
                NOTIFICATION_TAG, contentId.hashCode(), builder.build());
    }

    /**
     * Updates a notification that the specified content transfer has encountered an error, which
     * results in a paused state.
     *
     * @param contentId The VM download contentId.
     * @param contentTitle The title for the content transfer.
     * @param vuError The video manager error associated with the error status.
     */
    void notifyErrorPaused(String contentId, String contentTitle, VUError vuError) {
        if (mNotificationManager == null) {
            Logger.w("mNotificationManager is null");
            return;
        }
        // The stored time is refreshed first, so the error shows when it happened rather than when
        // the download started. getWhen below then returns this new value.
        updateWhen(contentId);
        Notification.Builder builder = new Notification.Builder(mContext);
        Type type = Type.ERROR_PAUSED;

        /*
         * Status_bar_notification
         */
        builder.setContentTitle(contentTitle);
        builder.setContentText(NotificationResourceRetriever.getSecondaryText(mContext, type, 0,
                vuError));
        builder.setTicker(NotificationResourceRetriever.getTickerText(mContext, type));
        builder.setWhen(getWhen(contentId));
        builder.setSmallIcon(NotificationResourceRetriever.getIconResId(mContext, type));
        builder.setContentIntent(PendingIntent.getActivity(mContext, 0,
                NotificationIntentCreator.getTapActionIntent(mContext,
                        type, vuError, null, null, 0), 0));
        /*
         * Notification_bar_notifications
         */
        builder.setAutoCancel(true);

        // Unlike the running states, the error detail goes in a big text style, and the tertiary
        // text becomes the sub text instead of the inbox summary.
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        bigTextStyle.bigText(NotificationResourceRetriever.getExpandableText(
                mContext, type, vuError));
        builder.setStyle(bigTextStyle);

        builder.setSubText(
                NotificationResourceRetriever.getTertiaryText(mContext, type, vuError));
        /*
         * Commit
         */
        mNotificationManager.notify(
                NOTIFICATION_TAG, contentId.hashCode(), builder.build());
    }

    /**
     * Updates a notification that the specified content transfer has been automatically paused for
     * a temporary error.
     *
     * @param contentId The VM download contentId.
     * @param contentTitle The title for the content transfer.
     * @param vuError The video manager error associated with the auto-paused status.
     */
    void notifyAutoPaused(String contentId, String contentTitle, VUError vuError) {
        if (mNotificationManager == null) {
            Logger.w("mNotificationManager is null");
            return;
        }
        // Same time refresh as in notifyErrorPaused. This state stays ongoing, so it cannot be
        // swiped away, while the error-paused one is dismissed on tap.
        updateWhen(contentId);
        Notification.Builder builder = new Notification.Builder(mContext);
        Type type = Type.AUTO_PAUSED;

        /*
         * Status_bar_notification
         */
        builder.setContentTitle(contentTitle);
        builder.setContentText(NotificationResourceRetriever.getSecondaryText(mContext, type, 0,
                vuError));
        builder.setTicker(NotificationResourceRetriever.getTickerText(mContext, type));
        builder.setWhen(getWhen(contentId));
        builder.setSmallIcon(NotificationResourceRetriever.getIconResId(mContext, type));
        builder.setContentIntent(PendingIntent.getActivity(mContext, 0,
                NotificationIntentCreator.getTapActionIntent(mContext,
                        type, vuError, null, null, 0), 0));
        /*
         * Notification_bar_notifications
         */
        builder.setOngoing(true);
        builder.setSubText(
                NotificationResourceRetriever.getTertiaryText(mContext, type, vuError));
        /*
         * Commit
         */
        mNotificationManager.notify(
                NOTIFICATION_TAG, contentId.hashCode(), builder.build());
    }

    /**
     * Updates a notification that the specified content has been successfully transferred.
     *
     * @param contentId The VM download contentId.
     * @param contentTitle The title for the content transfer.
     * @param contentSize The total size of the content, in bytes.
     * @param contentPath The full file path to the downloaded content.
     */
    void notifyCompleted(String contentId, String contentTitle,
            long contentSize, String contentPath) {
        if (mNotificationManager == null) {
            Logger.w("mNotificationManager is null");
            return;
        }
        // The time is refreshed here and cleared after posting, so a later download of the same
        // contentId starts with a new time.
        updateWhen(contentId);
        Notification.Builder builder = new Notification.Builder(mContext);
        Type type = Type.COMPLETE;

        /*
         * Status_bar_notification
         */
        builder.setContentTitle(contentTitle);
        // Only the completed state passes the real content size to the secondary text. Every other
        // state passes 0.
        builder.setContentText(NotificationResourceRetriever.getSecondaryText(mContext, type,
                contentSize, null));
        builder.setTicker(NotificationResourceRetriever.getTickerText(mContext, type));
        builder.setWhen(getWhen(contentId));
        builder.setSmallIcon(NotificationResourceRetriever.getIconResId(mContext, type));
        builder.setContentIntent(PendingIntent.getActivity(mContext, 0,
                NotificationIntentCreator.getTapActionIntent(mContext,
                        type, null, contentPath, null, 0), 0));
        /*
         * Notification_bar_notifications
         */
        builder.setAutoCancel(true);
        builder.setSubText(
                NotificationResourceRetriever.getTertiaryText(mContext, type, null));
        /*
         * Commit
         */
        mNotificationManager.notify(
                NOTIFICATION_TAG, contentId.hashCode(), builder.build());
        // This must come after notify. getWhen above needs the entry, and clearing it earlier
        // would let getWhen store a new one that is never removed.
        clearWhen(contentId);
    }

    /**
     * Cancels the VM download notification with the specified contentId.
     *
     * @param contentId The contentId to cancel the notification for.
     */
    void cancel(String contentId) {
        if (mNotificationManager == null) {
            Logger.w("mNotificationManager is null");
            return;
        }
        // Cancelling an id that has no notification does nothing, but the stored time is dropped
        // either way.
        mNotificationManager.cancel(NOTIFICATION_TAG, contentId.hashCode());
        clearWhen(contentId);
    }

    /**
     * Cancels all VM download notifications made by this application.
     */
    void cancelAll() {
        if (mNotificationManager == null) {
            Logger.w("mNotificationManager is null");
            return;
        }
        // NotificationManager.cancelAll removes every notification this app has posted, whatever
        // its tag, not only the ones from this class.
        mNotificationManager.cancelAll();
        mWhenMap.clear();
    }

    /**
     * Saves the current system time for the specified contentId. "When" times are remembered for
     * individual notifications.
     *
     * @param contentId The VM download contentId.
     * @return The new "when" time for the contentId.
     */
    private long updateWhen(String contentId) {
        long when = System.currentTimeMillis();
        mWhenMap.put(contentId, when);
        return when;
    }

    /**
     * Retrieves the saved "when" time for the specified contentId. If the contentId has not been
     * seen before, a new "when" time is set and returned. "When" times are remembered for
     * individual notifications.
     *
     * @param contentId The VM download contentId.
     * @return The "when" time for the contentId.
     */
    private long getWhen(String contentId) {
        Long when = mWhenMap.get(contentId);
        if (when == null) {
            // New contentId, so set a new "when" timestamp.
            when = updateWhen(contentId);
        }
        return when;
    }

    /**
     * Clears the saved "when" time for the specified contentId.
     *
     * @param contentId The VM download contentId.
     */
    private void clearWhen(String contentId) {
        mWhenMap.remove(contentId);
    }
}
