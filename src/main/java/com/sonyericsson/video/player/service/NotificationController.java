/*
 * Builds and posts the player's single ongoing notification, with a compact and an expanded
 * RemoteViews layout whose pause, next and previous buttons send action intents to
 * VideoPlayerService. showNotification decides on the caller's thread whether anything changed and
 * posts the build to a main-looper Handler, where doSendNotification creates both layouts, keeps
 * an untouched copy of the expanded one, posts the notification and starts a thumbnail load.
 * updateNotificationProgress redraws the expanded view from that copy with a new progress value,
 * and thumbnail results are written into the current views and the copy. hideNotification drops
 * pending Handler work, cancels the notification and clears all remembered state, so the next
 * showNotification rebuilds from scratch.
 */
package com.sonyericsson.video.player.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.sonyericsson.video.R;
import com.sonyericsson.video.bitmapmanager.BitmapManager;
import com.sonyericsson.video.common.AribFontManager;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.VideoTypeChecker;

import java.util.Locale;

/**
 * Controller to handle Notification action
 */
class NotificationController {
    /**
     * Every notify and cancel call uses this ID, so each post replaces the previous player
     * notification.
     */
    private static final int NOTIFICATION_ID_PLAYER = 0;

    /**
     * Distinct request codes keep PendingIntents apart even when the action is the same, such as
     * the compact and expanded pause buttons; with FLAG_CANCEL_CURRENT each rebuild replaces only
     * the intent with its own code.
     */
    private static final int MOVE_TO_PLAYER_ID = 1;
    private static final int PAUSE_ID = 2;
    private static final int NEXT_ID = 3;
    private static final int PAUSE_EXPAND_ID = 4;
    private static final int NEXT_EXPAND_ID = 5;
    private static final int PREV_ID = 6;

    private final Context mContext;
    private final NotificationManager mNotificationManager;
    private final Handler mHandler;
    /**
     * One builder is reused; every build sets the same fields again, so values from the previous
     * notification are overwritten.
     */
    private final Notification.Builder mNotificationBuilder;

    /**
     * mShowingUri and mTitle are written on the caller's thread and compared by showNotification
     * to skip redundant rebuilds.
     */
    private Uri mShowingUri;
    private String mTitle;
    /**
     * Set on the Handler thread after a post; null means nothing is shown, which the progress and
     * thumbnail paths check for.
     */
    private Notification mNotification;
    /**
     * Expanded layout without progress updates; each progress redraw clones it, so only one
     * progress setting is applied on top of the base actions rather than piling up.
     */
    private RemoteViews mExpandBaseView;
    /**
     * Duration of the shown content, read by the progress runnable as the progress bar maximum.
     */
    private int mDuration;
    /**
     * Latest progress value, written before the progress runnable is posted.
     */
    private int mProgress;


    /**
     * Constructor to create NotificationController instance
     * @param context The context to use for application
     */
    NotificationController(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context is null!");
        }
        mContext = context;
        mNotificationManager =
                (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Construction fails outright when the notification service is unavailable.
        if(mNotificationManager == null) {
            throw new IllegalStateException("Cannot get NotificationManager");
        }
        // Notification building and progress redraws run on the main looper through this Handler.
        mHandler = new Handler(mContext.getMainLooper());
        mNotificationBuilder = new Notification.Builder(mContext);
    }

    /**
     * Show player notification.
     * @param params NotificationParams
     * @param thumbnailLoader Loader to load video frame when no thumbnail is attached.
     */
    void showNotification(final NotificationParams params
            , final VideoFrameThumbnailLoader thumbnailLoader) {

        // A new notification is posted when the URI changed, no URI is shown yet, an update is
        // forced, or the title differs from the last one.
        if (params == null) {
            // Null params are only logged; no notification is posted or changed.
            Logger.e("argument is not allowed to be null!");
        } else if (mShowingUri == null
                || !mShowingUri.equals(params.getUri())
                || params.isForceUpdate()
                || !TextUtils.equals(mTitle, getTitle(params))) {

            // The build is deferred; the title is recomputed inside, from the same params, when
            // the Runnable runs.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // For an empty title, only content types 1 and 2 get a substitute, and any
                    // other type keeps the empty or null title.
                    String title = getTitle(params);
                    if (TextUtils.isEmpty(title)) {
                        int contentType = params.getContentType();
                        // 1: online content, 2: live streaming
                        if (contentType == 1) {
                            title = mContext.getResources().getText(R.string.streaming).toString();
                            title = title.toUpperCase(Locale.getDefault());
                        } else if (contentType == 2) {
                            title = mContext.getResources()
                                    .getText(R.string.streaming_live).toString();
                            title = title.toUpperCase(Locale.getDefault());
                        }
                    }

                    doSendNotification(title, params.getUri(), params.getIntent(),
                            params.getContentType(), params.getDuration(), thumbnailLoader,
                            params.isEnableNextPrev());

                }
            });

            // Remembered state is updated at once, before the Runnable runs, so an identical
            // second call made in the meantime is skipped.
            mShowingUri = params.getUri();
            // The raw getTitle result is stored, not the streaming substitute, so later
            // comparisons use the same kind of value.
            mTitle = getTitle(params);
            mDuration = params.getDuration();
        }
    }

    /**
     * Removing the pending Runnable first collapses bursts: calls with 1000 and then 2000 before
     * the Handler runs produce one redraw showing 2000.
     */
    void updateNotificationProgress(int progress) {
        mHandler.removeCallbacks(mUpdateNotificationRunnable);
        mProgress = progress;
        mHandler.post(mUpdateNotificationRunnable);
    }

    /**
     * Does nothing until a notification has been posted; it re-posts the whole notification with a
     * fresh expanded view.
     */
    private final Runnable mUpdateNotificationRunnable = new Runnable() {
        @Override
        public void run() {
            Notification notification = mNotification;
            if (notification != null) {
                // Cloning the base view keeps the thumbnail set there and discards earlier
                // progress settings.
                notification.bigContentView = mExpandBaseView.clone();
                setupProgressBar(notification.bigContentView, mDuration, mProgress);
                mNotificationManager.notify(NOTIFICATION_ID_PLAYER, notification);
            }
        }
    };

    /**
     * Hides the notification that is shown by
     * {@link #showNotification(NotificationParams, VideoFrameThumbnailLoader)}.
     */
    void hideNotification() {
        // Removes every pending Runnable, including queued builds and progress redraws; thumbnail
        // loads already running are not stopped.
        mHandler.removeCallbacksAndMessages(null);
        mNotificationManager.cancel(NOTIFICATION_ID_PLAYER);
        // Clearing mShowingUri makes the next showNotification call pass its change check and
        // rebuild.
        mNotification = null;
        mShowingUri = null;
        mTitle = null;
        mDuration = 0;
        mProgress = 0;
    }

    /**
     * Notify notification.
     * @param title To set title on notification panel.
     * @param data Data that is going to be played.
     * @param extra Intent to open the player with. can be null
     * @param contentType Type of content.
     * @param duration Duration of the content.
     * @param videoFrameLoader Loader to load video frame if thumbnail image not attach.
     * @param enableNextPrev Whether next and previous buttons are shown.
     */
    private void doSendNotification(String title,
            final Uri data, final Intent extra, final int contentType, final int duration,
            final VideoFrameThumbnailLoader videoFrameLoader, boolean enableNextPrev) {

        // The extras and flags below are written into the caller's Intent object itself when one
        // is given.
        Intent intent;
        if (extra != null) {
            intent = extra;
        } else {
            intent = new Intent();
        }
        intent.putExtra("attach_player", true);
        intent.putExtra("key_replace_fragment", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this request code, so the
        // click opens the player with the newest extras.
        final PendingIntent pendingIntent = PendingIntent.getActivity(mContext, MOVE_TO_PLAYER_ID,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        final RemoteViews contentView = createNotificationLayout(enableNextPrev);
        contentView.setTextViewText(R.id.notification_title, title);
        // Ongoing and not auto-cancelled, so the user cannot dismiss it; it goes away through
        // hideNotification.
        Notification notification = mNotificationBuilder
                .setContent(contentView)
                .setSmallIcon(R.drawable.mv_notification_movies_icn)
                .setAutoCancel(false)
                .setOngoing(true)
                .setTicker(title)
                .setContentIntent(pendingIntent)
                .build();
        // The expanded view starts at progress 0; updateNotificationProgress supplies later
        // values.
        notification.bigContentView = createExpandNotificationLayoutView(title, duration,
                enableNextPrev);
        // The copy is taken before any progress update, so it stays the clean base for later
        // clones.
        mExpandBaseView = notification.bigContentView.clone();

        // The thumbnail resource comes from the player Intent extra and may be null.
        ImageResource imageRes =
                (ImageResource)intent.getParcelableExtra(
                        "key_thumbnail_image_resource");
        // Results arrive through notifyThumbnailLoaded, which works on mNotification as assigned
        // just below.
        loadThumbnail(mContext, data, contentType, imageRes, videoFrameLoader);
        mNotificationManager.notify(NOTIFICATION_ID_PLAYER, notification);
        mNotification = notification;
    }

    /**
     * Compact layout: pause is always wired, next is wired or hidden, and there is no previous
     * button here.
     */
    private RemoteViews createNotificationLayout(boolean enableNextPrev) {
        RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
                R.layout.notification_controller);
        // Create PendingIntent for pause
        Intent onPauseIntent = new Intent("com.sonyericsson.video.player.service.ACTION_PAUSE",
                null,
                mContext,
                VideoPlayerService.class);
        PendingIntent pendingOnPauseIntent = PendingIntent.getService(mContext,
                PAUSE_ID,
                onPauseIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        contentView.setOnClickPendingIntent(R.id.notification_video_pause_button,
                pendingOnPauseIntent);
        if (enableNextPrev) {
            // Create PendingIntent for next
            Intent onNextIntent = new Intent(
                    "com.sonyericsson.video.player.service.ACTION_NEXT_TRACK",
                    null,
                    mContext,
                    VideoPlayerService.class);
            PendingIntent pendingOnNextIntent = PendingIntent.getService(mContext,
                    NEXT_ID,
                    onNextIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            contentView.setOnClickPendingIntent(R.id.notification_video_next_button,
                    pendingOnNextIntent);
        } else {
            //Hide button
            contentView.setViewVisibility(R.id.notification_video_next_button, View.GONE);
        }

        // The background color is applied only on Lollipop and later.
        if (DeviceProperty.isLollipopOrLater()) {
            contentView.setInt(R.id.notification_view,
                    "setBackgroundResource", R.color.notification_background);
        }

        return contentView;
    }

    /**
     * Expanded layout: title, progress bar, pause, and either both next and previous wired or both
     * hidden.
     */
    private RemoteViews createExpandNotificationLayoutView(String title, int duration,
            boolean enableNextPrev) {
        RemoteViews contentViewExpand = new RemoteViews(mContext.getPackageName(),
                R.layout.notification_expand_controller);
        contentViewExpand.setTextViewText(R.id.notification_title, title);
        setupProgressBar(contentViewExpand, duration, 0);
        // Create PendingIntent for pause
        Intent onPauseIntent = new Intent("com.sonyericsson.video.player.service.ACTION_PAUSE",
                null,
                mContext,
                VideoPlayerService.class);
        PendingIntent pendingOnPauseIntent = PendingIntent.getService(mContext,
                PAUSE_EXPAND_ID,
                onPauseIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        contentViewExpand.setOnClickPendingIntent(R.id.notification_video_pause_button,
                pendingOnPauseIntent);
        if (enableNextPrev) {
            // Create PendingIntent for next
            Intent onNextIntent = new Intent(
                    "com.sonyericsson.video.player.service.ACTION_NEXT_TRACK",
                    null,
                    mContext,
                    VideoPlayerService.class);
            PendingIntent pendingOnNextIntent = PendingIntent.getService(mContext,
                    NEXT_EXPAND_ID,
                    onNextIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            // Create PendingIntent for prev
            Intent onPrevIntent = new Intent(
                    "com.sonyericsson.video.player.service.ACTION_PREV_TRACK",
                    null,
                    mContext,
                    VideoPlayerService.class);
            PendingIntent pendingOnPrevIntent = PendingIntent.getService(mContext,
                    PREV_ID,
                    onPrevIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            contentViewExpand.setOnClickPendingIntent(R.id.notification_video_prev_button,
                    pendingOnPrevIntent);
            contentViewExpand.setOnClickPendingIntent(R.id.notification_video_next_button,
                    pendingOnNextIntent);
        } else {
            // Hide button
            contentViewExpand.setViewVisibility(R.id.notification_video_prev_button, View.GONE);
            contentViewExpand.setViewVisibility(R.id.notification_video_next_button, View.GONE);
        }
        if (DeviceProperty.isLollipopOrLater()) {
            contentViewExpand.setInt(R.id.notification_view,
                    "setBackgroundResource", R.color.notification_background);
        }

        return contentViewExpand;
    }

    /**
     * A duration of 0 or less hides the bar; otherwise the bar's maximum is the duration, so
     * duration 120000 with progress 30000 shows it a quarter full.
     */
    private void setupProgressBar(RemoteViews rootView, int duration, int progress) {
        if (duration > 0) {
            rootView.setViewVisibility(R.id.notification_progress, View.VISIBLE);
            rootView.setProgressBar(
                    R.id.notification_progress, duration, progress, false);
        } else {
            rootView.setViewVisibility(R.id.notification_progress, View.GONE);
        }
    }

    /**
     * Returns null when params is null or its title is empty, so callers can tell a missing title
     * apart.
     */
    private String getTitle(NotificationParams params) {
        String title = null;
        if (params != null && !TextUtils.isEmpty(params.getTitle())) {
            if (VideoTypeChecker.isDtcpIpContent(params.getMimeType())) {
                // DTCP-IP titles may contain ARIB font characters; strip them.
                title = AribFontManager.removeAribFont(params.getTitle()).toString();
            } else {
                title = params.getTitle();
            }
        }
        return title;
    }

    /**
     * Every content type other than 3, 4 and 2, including 1, goes to the video thumbnail path.
     */
    private void loadThumbnail(final Context context, final Uri video, final int contentType,
            ImageResource imageRes, final VideoFrameThumbnailLoader thumbnailLoader) {
        //Load thumbnail image
        if (contentType == 3) {
            // Load character's thumbnail for Odekake content as thumbnail.
            loadOdekakeGenreThumbnail(context, video);
        } else if (contentType != 4 && contentType != 2) {
            // Load thumbnail from video file; none for online YouTube (4) or live streaming (2)
            loadVideoThumbnail(context, video, imageRes, thumbnailLoader);
        }
    }

    /**
     * Decoding runs off the main thread; the default thumbnail is used when the character image is
     * missing, and onPostExecute hands the result over on the main thread.
     */
    private void loadOdekakeGenreThumbnail(final Context context, final Uri video) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap thumbnail = NotificationThumbnailLoadHelper
                        .loadOdekakeGenreThumbnail(context, video);
                if (thumbnail == null) {
                    thumbnail = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.video_default_thumbnail);
                }
                return thumbnail;
            }
            @Override
            protected void onPostExecute(Bitmap result) {
                if (result != null) {
                    notifyThumbnailLoaded(result);
                }
            }
        }.execute();
    }

    /**
     * A null bitmap from the task is replaced by the default thumbnail; the second null check
     * covers the default failing to decode.
     */
    private void loadVideoThumbnail(final Context context, Uri uri, ImageResource imageRes,
            final VideoFrameThumbnailLoader thumbnailLoader) {
        LoadThumbnailTask task = new LoadThumbnailTask(context,
                new BitmapManager.Callback() {

                    @Override
                    public void onBitmapLoaded(Bitmap bmp) {
                        Bitmap bitmap = bmp;
                        if (bitmap == null) {
                            bitmap = BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.video_default_thumbnail);
                        }
                        if (bitmap != null) {
                            notifyThumbnailLoaded(bitmap);
                        }
                    }
                }, false);
        task.setThumbnailLoader(thumbnailLoader);
        task.execute(uri, imageRes);
    }

    private void notifyThumbnailLoaded(Bitmap bmp) {
        // The notification may already have been hidden.
        Notification notification = mNotification;
        if (notification != null) {
            notification.contentView.setImageViewBitmap(R.id.notification_thumbnail, bmp);
            notification.bigContentView.setImageViewBitmap(R.id.notification_thumbnail, bmp);
            // The base copy also gets the image, so expanded views cloned for later progress
            // redraws keep the thumbnail.
            mExpandBaseView.setImageViewBitmap(R.id.notification_thumbnail, bmp);
            mNotificationManager.notify(NOTIFICATION_ID_PLAYER, notification);
        }
    }
}
