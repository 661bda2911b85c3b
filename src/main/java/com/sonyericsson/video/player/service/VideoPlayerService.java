/*
 * Runs a video player controller inside an Android service and mirrors its state into a playback
 * notification, a MediaPlaybackController, analytics events and the playback history. Clients call
 * the binder stub, which wraps attach, create, detach and release requests into PlayerServiceTask
 * objects and queues them on a dedicated handler thread, so the controller is built and torn down
 * off the binder threads. The controller reports back through mPlayerControllerListener, whose
 * callbacks refresh the notification, push position and speed to MediaPlaybackController, and
 * queue a release when no client is bound or attached. Start intents with play, pause, next or
 * previous actions drive the current controller directly. onCreate must run before any binder
 * call, because it builds the controller holder, thread and task handler that every other path
 * uses.
 */
package com.sonyericsson.video.player.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.sonyericsson.video.R;
import com.sonyericsson.video.VideoApplication;
import com.sonyericsson.video.bitmapmanager.BitmapManager;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.history.PlaybackHistoryUpdater;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.player.Capability;
import com.sonyericsson.video.player.DtcpIpContentPlaylistSeedParams;
import com.sonyericsson.video.player.PlaylistSeed;
import com.sonyericsson.video.player.controller.MediaButtonControl;
import com.sonyericsson.video.player.controller.VideoConfig;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;

/**
 * Service that hosts the video player controller and its playback notification.
 */
public class VideoPlayerService extends Service {
    /**
     * Thread whose looper runs every queued PlayerServiceTask; it is created in onCreate and
     * handed to the DestroyTask in onDestroy.
     */
    private HandlerThread mHandlerThread;
    /**
     * Set to null in onDestroy; each sender checks for null, so a request arriving after
     * destruction is dropped instead of queued.
     */
    private VideoPlayerServiceTaskHandler mTaskHandler;
    /**
     * The create task that is still pending, or null. Guarded by synchronizing on mBinder and
     * cleared by mCallback when the task finishes, so a newer create call can cancel one that has
     * not run yet.
     */
    private PlayerServiceTask.CreateTask mCreateTask;
    private VideoPlayerControllerHolder mVideoPlayerControllerHolder;
    /**
     * Duration from the last onPlaybackReady, reused whenever notification parameters are built.
     */
    private int mDuration;
    /**
     * True from onBind or onRebind until onUnbind. While it is false, a paused, failed or finished
     * playback releases the player, and a completed release stops the service.
     */
    private boolean mIsBind;
    private BitmapManager mBitmapManager;
    private NotificationController mNotificationController;
    private WifiDisplayModeSelector mWifiDisplayModeSelector;
    private MediaPlaybackController mMediaPlaybackController;
    private VideoFrameThumbnailLoader mThumbnailLoader;
    /**
     * Last known playback position. Progress and seek callbacks update it, a track change resets
     * it to 0, and every state or metadata update to MediaPlaybackController sends it.
     */
    private int mCurrentPosition;

    /**
     * Holds the service listeners that attach registers; isAttached() asks it whether any client
     * is still attached.
     */
    private final VideoPlayerServiceListenerNotifier mServiceListenerNotifier =
            new VideoPlayerServiceListenerNotifier();
    /**
     * Keeps playlist seeds that clients saved under integer ids, keyed also by controller id so
     * onTrackChanged can update the entry for the current controller.
     */
    private final PlaylistSeedHolder mPlaylistSeedHolder = new PlaylistSeedHolder();

    private final PlayerServiceTask.CreateTask.CallbackListener mCallback =
            new PlayerServiceTask.CreateTask.CallbackListener() {
        @Override
        public void onExecuteDone() {
            // Locks on mBinder as create() does, so this write never interleaves with create's
            // cancel-and-replace sequence.
            synchronized (mBinder) {
                mCreateTask = null;
            }
        }
    };

    private final OnPlayerReleasedListener mOnPlayerReleasedListener =
            new OnPlayerReleasedListener() {

                @Override
                public void onReleased() {
                    // Passed as the release callback to both ReleaseTask and DetachTask. It hides
                    // the notification and, when no client is bound, stops the service.
                    clearNotification(mNotificationController);
                    if (!mIsBind) {
                        stopSelf();
                    }
                }
            };

    /**
     * Binder returned from onBind. Its methods run on binder threads: the player-affecting ones
     * only enqueue tasks, while the playlist seed methods work directly on the holder and
     * mPlaylistSeedHolder.
     */
    private final IVideoPlayerService.Stub mBinder = new IVideoPlayerService.Stub() {

        @Override
        public void attach(VideoPlayerServiceListener listener) throws RemoteException {
            // Without a task handler, after onDestroy, the attach request is silently dropped.
            if (mTaskHandler != null) {
                PlayerServiceTask.AttachTask task = new PlayerServiceTask.AttachTask(
                        mVideoPlayerControllerHolder, listener, mServiceListenerNotifier);
                mTaskHandler.sendTask(task);
            }
        }

        @Override
        public void create(PlaylistSeed playlistSeed, VideoConfig videoConfig,
                boolean isPlayingOnDevice, boolean isPauseBeforeSeek,
                MediaButtonControl mediaButtonControl,
                VideoPlayerControllerListener controllerListener,
                VideoPlayerServiceListener serviceListener, SurfaceHolderWrapper surfaceholder,
                Capability capability, Intent intent) throws RemoteException {

            // Cancels any create still pending, so the newest create request replaces an older one
            // that has not finished.
            synchronized (mBinder) {
                if (mCreateTask != null) {
                    mCreateTask.cancel();
                    mCreateTask = null;
                }
            }

            if (mTaskHandler != null) {
                // A null wrapper gives the task a null SurfaceHolder.
                SurfaceHolder holder = null;
                if (surfaceholder != null) {
                    holder = surfaceholder.getSurfaceHolder();
                }
                // Checks again under the lock because another create call may have stored its own
                // task between the two synchronized blocks.
                synchronized (mBinder) {
                    if (mCreateTask != null) {
                        mCreateTask.cancel();
                    }
                    // The task receives the shared holder, notifier, notification and media
                    // controllers and mCallback, which clears mCreateTask once the task has
                    // executed.
                    mCreateTask = new PlayerServiceTask.CreateTask(VideoPlayerService.this,
                            mVideoPlayerControllerHolder,
                            mTaskHandler, playlistSeed, videoConfig, controllerListener,
                            serviceListener, mServiceListenerNotifier, isPlayingOnDevice,
                            isPauseBeforeSeek, mediaButtonControl, capability,
                            mNotificationController, mMediaPlaybackController, holder, mWifiDisplayModeSelector,
                            mCallback, intent);

                    // Sent while the lock is still held, so the queued task is always the one
                    // stored in mCreateTask.
                    mTaskHandler.sendTask(mCreateTask);
                }
            }
        }

        @Override
        public void detach(VideoPlayerServiceListener listener) throws RemoteException {
            if (mTaskHandler != null) {
                // The detach task receives the same release listener as ReleaseTask, so a release
                // that it performs is handled like any other.
                PlayerServiceTask.DetachTask task = new PlayerServiceTask.DetachTask(
                        mVideoPlayerControllerHolder, listener,
                        mServiceListenerNotifier, mOnPlayerReleasedListener);
                mTaskHandler.sendTask(task);
            }
        }

        @Override
        public void release() throws RemoteException {
            // true requests a forced release. The internal releases after unbind or at the end of
            // playback pass false.
            sendReleaseTask(true);
        }

        @Override
        public int savePlaylistSeed() throws RemoteException {
            // Returns -1 when no controller exists, for example before a create task has run or
            // after a release.
            int id = -1;
            VideoPlayerController controller = mVideoPlayerControllerHolder.getPlayerController();
            if (controller != null) {
                PlaylistSeed seed = controller.getPlaylistSeed();
                // Saved against the controller's id. This is the key that onTrackChanged later
                // uses to record the new track in the same entry.
                id = mPlaylistSeedHolder.save(controller.getPlayerControllerId(), seed);
            }
            return id;
        }

        @Override
        public PlaylistSeed getSavedPlaylistSeed(int id) throws RemoteException {
            return mPlaylistSeedHolder.get(id);
        }

        @Override
        public void removeSavedPlaylistSeed(int id) throws RemoteException {
            mPlaylistSeedHolder.remove(id);
        }
    };

    /**
     * The holder passes controller events to this listener, which keeps the notification,
     * MediaPlaybackController, analytics and history in step with playback.
     */
    private VideoPlayerControllerListener mPlayerControllerListener =
            new VideoPlayerControllerListenerWrapper() {

        @Override
        public void onPlaybackReady(VideoMetadata videoMetadata, boolean isSubtitleExists,
                boolean isClosedCaptionExists, int audioSession, int duration) {
            mDuration = duration;
            VideoConfig videoConfig = getVideoConfig();
            // Content-type analytics are sent only when a config exists and playback is not muted.
            if (videoConfig != null && !videoConfig.isMute()) {
                trackContentTypeEvent();
            }
            if (videoMetadata != null) {
                // Runs before updatePlaybackHistory because that step passes mThumbnailLoader on
                // to the history updater.
                prepareVideoFrameThumbnailLoader(videoMetadata);
                updatePlaybackHistory(videoMetadata, duration);
            }
        }

        @Override
        public void onPlaybackStarted() {
            UserSetting setting = UserSetting.getInstance(VideoPlayerService.this);
            // The notification appears only while the background-play setting is on. The
            // forced-update flag is false here but true on metadata updates.
            if (setting.isBackgroundPlay()) {
                showNotification(mNotificationController,
                        getVideoMetadata(), false);
            }
            if (mMediaPlaybackController != null) {
                // A null argument makes the lookup use the holder's current controller.
                ImageResource imageResource = getThumbnailImageResource(null);
                mMediaPlaybackController.updateMetadata(getApplicationContext(), getVideoMetadata(),
                        getPlaylistSeed(), mCurrentPosition, imageResource, mThumbnailLoader);
            }
        }

        @Override
        public void onPlaybackPaused() {
            clearNotification(mNotificationController);
            if (mMediaPlaybackController != null) {
                mMediaPlaybackController.setPlaybackState(MediaPlaybackController.STATE_PAUSED,
                        mCurrentPosition, getPlaySpeed());
            }
            // Releases when no listener is attached or no client is bound. Example: a client has
            // unbound and playback pauses. The player is released unless
            // controller.isPlayOnAudioFocus() returns true, and then it is kept.
            if (!isAttached() || !mIsBind) {
                VideoPlayerController controller = mVideoPlayerControllerHolder
                        .getPlayerController();
                if (controller == null || !controller.isPlayOnAudioFocus()) {
                    sendReleaseTask(false);
                }
            }
        }

        @Override
        public void onPlaybackError(Bundle parameters) {
            clearNotification(mNotificationController);
            if (mMediaPlaybackController != null) {
                mMediaPlaybackController.setPlaybackState(MediaPlaybackController.STATE_STOPPED,
                        mCurrentPosition, getPlaySpeed());
            }
            // Same release rule as on pause, but with no audio-focus exception.
            if (!isAttached() || !mIsBind) {
                sendReleaseTask(false);
            }
        }

        @Override
        public void onPlaybackFinished() {
            clearNotification(mNotificationController);
            if (mMediaPlaybackController != null) {
                mMediaPlaybackController.setPlaybackState(MediaPlaybackController.STATE_STOPPED,
                        mCurrentPosition, getPlaySpeed());
            }
            if (!isAttached() || !mIsBind) {
                sendReleaseTask(false);
            }
        }

        @Override
        public void onTrackChanged(VideoMetadata videoMetadata) {
            clearNotification(mNotificationController);
            VideoPlayerController controller = mVideoPlayerControllerHolder.getPlayerController();
            if (controller != null) {
                // A negative track number skips the seed update. Otherwise the new track number,
                // database id and uri string are stored, with a null uri stored as null.
                if (videoMetadata != null && videoMetadata.getTrackNumber() >= 0) {
                    Uri uri = videoMetadata.getUri();
                    mPlaylistSeedHolder.update(controller.getPlayerControllerId(),
                            videoMetadata.getTrackNumber(), videoMetadata.getDatabaseId(),
                            uri != null ? uri.toString() : null);
                }
            }
            if (mMediaPlaybackController != null) {
                mMediaPlaybackController.setPlaybackState(MediaPlaybackController.STATE_PAUSED,
                        mCurrentPosition, getPlaySpeed());
            }
            // Reset after the state is reported, so the paused state carries the old track's
            // position and the next track starts counting from 0.
            mCurrentPosition = 0;
        }

        @Override
        public void onMetadataUpdated(VideoMetadata videoMetadata) {
            VideoPlayerController controller = mVideoPlayerControllerHolder.getPlayerController();
            // Acts only when a controller exists, background play is on and the controller is
            // playing. A RemoteException from isPlaying is logged and nothing is shown.
            if (controller != null
                    && UserSetting.getInstance(VideoPlayerService.this).isBackgroundPlay()) {
                try {
                    if (controller.isPlaying()) {
                        showNotification(mNotificationController, videoMetadata, true);
                        if (mMediaPlaybackController != null) {
                            ImageResource image = getThumbnailImageResource(controller);
                            mMediaPlaybackController.updateMetadata(getApplicationContext(),
                                    getVideoMetadata(), getPlaylistSeed(), mCurrentPosition,
                                    image, mThumbnailLoader);
                        }
                    }
                } catch (RemoteException e) {
                    Logger.e("Fail to get Play Status! " + e.getMessage());
                }
            }
        }

        @Override
        public void onStartWinding(float speed, boolean isForward) {
            if (mMediaPlaybackController != null) {
                // Direction picks the fast-forward or rewind state. The reported speed comes from
                // the controller through getPlaySpeed().
                if (isForward) {
                    mMediaPlaybackController.setPlaybackState(MediaPlaybackController.STATE_FAST_FORWARDING,
                            mCurrentPosition, getPlaySpeed());
                } else {
                    mMediaPlaybackController.setPlaybackState(MediaPlaybackController.STATE_REWINDING,
                            mCurrentPosition, getPlaySpeed());
                }
            }
        }

        @Override
        public void onStopWinding() {
            VideoPlayerController controller = mVideoPlayerControllerHolder.getPlayerController();
            if (controller != null && mMediaPlaybackController != null) {
                try {
                    // When winding ends, the state returns to playing or paused, depending on what
                    // the controller reports.
                    if (controller.isPlaying()) {
                        mMediaPlaybackController.setPlaybackState(
                                MediaPlaybackController.STATE_PLAYING, mCurrentPosition, getPlaySpeed());
                    } else {
                        mMediaPlaybackController.setPlaybackState(MediaPlaybackController.STATE_PAUSED,
                                mCurrentPosition, getPlaySpeed());
                    }
                } catch (RemoteException e) {
                    Logger.e("Fail to get Play Status! " + e.getMessage());
                }
            }
        }

        @Override
        public void onProgressUpdated(int progress) {
            updateNotificationProgress(mNotificationController, progress);
            // Stored so that later state changes and metadata updates report this position.
            mCurrentPosition = progress;
            if (mMediaPlaybackController != null) {
                mMediaPlaybackController.setCurrentPosition(mCurrentPosition);
            }
        }

        @Override
        public void onStopSeek(int position) {
            mCurrentPosition = position;
            if (mMediaPlaybackController != null) {
                mMediaPlaybackController.setCurrentPosition(mCurrentPosition);
            }
        }
    };


    private final UserSetting.UserSettingListener mUserSettingListener =
            new UserSetting.UserSettingListener() {

        @Override
        public void onSharedPreferenceChanged(String key) {
            // Reacts only to the background-play key. Turning the setting off pauses a playing
            // controller and hides the notification. Turning it on while playing shows the
            // notification and refreshes metadata.
            if ("is_background_play_prefs".equals(key)) {
                VideoPlayerController controller = mVideoPlayerControllerHolder
                        .getPlayerController();
                if (!UserSetting.getInstance(VideoPlayerService.this).isBackgroundPlay()) {
                    try {
                        if (controller != null && controller.isPlaying()) {
                            controller.pause();
                        }
                    } catch (RemoteException e) {
                        Logger.e("failed to execute isPlaying() or pause()!! " + e.getMessage());
                    }
                    clearNotification(mNotificationController);
                } else {
                    try {
                        if (controller != null && controller.isPlaying()) {
                            showNotification(mNotificationController, getVideoMetadata(), false);
                            if (mMediaPlaybackController != null) {
                                ImageResource image = getThumbnailImageResource(controller);
                                mMediaPlaybackController.updateMetadata(getApplicationContext(),
                                        getVideoMetadata(), getPlaylistSeed(), mCurrentPosition,
                                        image, mThumbnailLoader);
                            }
                        }
                    } catch (RemoteException e) {
                        Logger.e("failed to execute isPlaying()!! " + e.getMessage());
                    }
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mWifiDisplayModeSelector = new WifiDisplayModeSelector(this);
        mWifiDisplayModeSelector.init();
        mVideoPlayerControllerHolder = new VideoPlayerControllerHolder(mPlayerControllerListener);
        // The holder must exist first because MediaPlaybackController.getController takes it.
        mMediaPlaybackController = MediaPlaybackController.getController(this, mVideoPlayerControllerHolder);

        // The null check keeps onCreate from starting a second thread if one already exists.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("VideoPlayerServiceHandlerThread");
            mHandlerThread.start();
            mTaskHandler = new VideoPlayerServiceTaskHandler(this, mHandlerThread.getLooper());
        }

        Context applicationContext = getApplicationContext();
        mBitmapManager = BitmapManager.getInstance();
        // The application's bitmap cache reference count is raised here; onDestroy lowers it and
        // closes the manager.
        mBitmapManager.open(applicationContext,
                ((VideoApplication)getApplication()).addBitmapCacheRef());
        mNotificationController = new NotificationController(applicationContext);

        // Removed again in onDestroy so the singleton stops calling back into a destroyed service.
        UserSetting.getInstance(this).addListener(mUserSettingListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mNotificationController != null) {
            // The notification is hidden before the field is nulled; the helpers that take the
            // field do nothing on null.
            mNotificationController.hideNotification();
            mNotificationController = null;
        }
        UserSetting.getInstance(this).removeListener(mUserSettingListener);

        ((VideoApplication)getApplication()).decBitmapCacheRef();
        if (mBitmapManager != null) {
            mBitmapManager.close();
            mBitmapManager = null;
        }

        if (mWifiDisplayModeSelector != null) {
            mWifiDisplayModeSelector.destroy();
            mWifiDisplayModeSelector = null;
        }

        // Listeners are cleared before the destroy task is queued.
        mServiceListenerNotifier.clearListeners();
        // The destroy task is queued behind any pending tasks on the same looper and is given the
        // thread. The fields are nulled afterwards, so binder calls and sendReleaseTask that
        // arrive later skip through their null checks.
        mTaskHandler.sendTask(new PlayerServiceTask.DestroyTask(mVideoPlayerControllerHolder, mHandlerThread));
        mTaskHandler = null;
        mHandlerThread = null;

        mPlaylistSeedHolder.clear();
        if (mMediaPlaybackController != null) {
            mMediaPlaybackController.release();
            mMediaPlaybackController = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        mIsBind = true;
        // Every bind receives the same stub instance.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mIsBind = false;
        // When the last client unbinds, a non-forced release is queued. Returning true makes
        // Android call onRebind, not onBind, when a client binds again.
        sendReleaseTask(false);
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        mIsBind = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // The intent can be null, and an intent without an action does nothing.
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                VideoPlayerController controller = mVideoPlayerControllerHolder
                        .getPlayerController();
                try {
                    // Actions are ignored when no controller exists. Pause, next and previous are
                    // logged under the notification-control category, and play is not logged.
                    if (controller != null) {
                        if ("com.sonyericsson.video.player.service.ACTION_PLAY".equals(action)) {
                            controller.play();
                        } else if ("com.sonyericsson.video.player.service.ACTION_PAUSE".equals(action)) {
                            controller.pause();
                            EasyTrackerWrapper.getInstance().trackEvent(
                                    getString(R.string.category_notification_control),
                                    // Pause button clicked.
                                    getString(R.string.notification_pause), "", 0L);
                        } else if ("com.sonyericsson.video.player.service.ACTION_NEXT_TRACK".equals(action)) {
                            controller.nextTrack();
                            EasyTrackerWrapper.getInstance().trackEvent(
                                    getString(R.string.category_notification_control),
                                    // Next button clicked.
                                    getString(R.string.notification_next), "", 0L);

                        } else if ("com.sonyericsson.video.player.service.ACTION_PREV_TRACK".equals(action)) {
                            controller.prevTrack();
                            EasyTrackerWrapper.getInstance().trackEvent(
                                    getString(R.string.category_notification_control),
                                    // Previous button clicked.
                                    getString(R.string.notification_prev), "", 0L);
                        }
                    }
                } catch (RemoteException e) {
                    // A RemoteException from the controller is logged and the command is dropped.
                    Logger.e("Requested command is failed! : " + e.getMessage());
                }
            }
        }
        // START_NOT_STICKY: if the process is killed, Android does not restart the service just to
        // deliver a null intent.
        return START_NOT_STICKY;
    }

    /**
     * isForceRelease is true only for the binder's release(); internal callers pass false. The
     * task gets the release listener, which clears the notification and stops an unbound service.
     */
    private void sendReleaseTask(boolean isForceRelease) {
        if (mTaskHandler != null) {
            PlayerServiceTask.ReleaseTask task = new PlayerServiceTask.ReleaseTask(
                    mVideoPlayerControllerHolder, isForceRelease,
                    mOnPlayerReleasedListener, mServiceListenerNotifier);
            mTaskHandler.sendTask(task);
        }
    }

    /**
     * Nothing is shown when the notification controller or player controller is missing, or when
     * NotificationParams.create returns null. The notification is built from mDuration, the
     * now-playing intent and the current thumbnail loader.
     */
    private void showNotification(
            NotificationController controller, VideoMetadata data, boolean isForcedUpdate) {
        if (controller != null) {
            VideoPlayerController playerController = mVideoPlayerControllerHolder
                    .getPlayerController();
            if (playerController != null) {
                NotificationParams params = NotificationParams.create(data,
                        (VideoApplication)getApplication(), mDuration, isForcedUpdate,
                        playerController.getNowPlayingIntent());

                if (params != null) {
                    controller.showNotification(params, mThumbnailLoader);
                }
            }
        }
    }

    /**
     * Null-tolerant wrapper, because the notification controller field is nulled in onDestroy.
     */
    private void updateNotificationProgress(NotificationController controller, int progress) {
        if (controller != null) {
            controller.updateNotificationProgress(progress);
        }
    }

    private void clearNotification(NotificationController controller) {
        if (controller != null) {
            controller.hideNotification();
        }
    }

    /**
     * Returns null when no controller exists or the remote call fails, and logs the failure.
     * getPlaySpeed, getPlaylistSeed and getVideoConfig follow the same pattern.
     */
    private VideoMetadata getVideoMetadata() {
        VideoMetadata videoMetadata = null;
        VideoPlayerController controller = mVideoPlayerControllerHolder.getPlayerController();
        if (controller != null) {
            try {
                videoMetadata = controller.getVideoMetadata();
            } catch (RemoteException e) {
                Logger.e("Cannot get VideoMetadata! " + e.getMessage());
            }
        }
        return videoMetadata;
    }

    private boolean isAttached() {
        return PlayerServiceTask.isAttached(mServiceListenerNotifier);
    }

    private float getPlaySpeed() {
        // Defaults to 1.0, normal speed, when no controller exists or the call fails.
        float playSpeed = 1.0f;
        VideoPlayerController controller = mVideoPlayerControllerHolder.getPlayerController();
        if (controller != null) {
            try {
                playSpeed = controller.getPlaySpeed();
            } catch (RemoteException e) {
                Logger.e("Fail to get Play Speed " + e.getMessage());
            }
        }
        return playSpeed;
    }

    private PlaylistSeed getPlaylistSeed() {
        PlaylistSeed playlistSeed = null;
        VideoPlayerController controller = mVideoPlayerControllerHolder.getPlayerController();
        if (controller != null) {
            try {
                playlistSeed = controller.getPlaylistSeed();
            } catch (RemoteException e) {
                Logger.e("Cannot get playlistSeed! " + e.getMessage());
            }
        }
        return playlistSeed;
    }

    private VideoConfig getVideoConfig() {
        VideoConfig videoConfig = null;
        VideoPlayerController controller = mVideoPlayerControllerHolder.getPlayerController();
        if (controller != null) {
            try {
                videoConfig = controller.getVideoConfig();
            } catch (RemoteException e) {
                Logger.e("Cannot get videoConfig! " + e.getMessage());
            }
        }
        return videoConfig;
    }

    /**
     * Unlike the other getters, this one has no RemoteException to catch.
     */
    private Capability getCapability() {
        Capability capability = null;
        VideoPlayerController controller = mVideoPlayerControllerHolder.getPlayerController();
        if (controller != null) {
            capability = controller.getCapability();
        }
        return capability;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Hides the notification when the app's task is removed from recents.
        if (mNotificationController != null) {
            mNotificationController.hideNotification();
        }
    }

    private void trackContentTypeEvent() {
        Capability capability = getCapability();
        VideoMetadata videoMetadata = getVideoMetadata();
        PlaylistSeed playlistSeed = getPlaylistSeed();

        // Sends an event only when capability, metadata and seed are all non-null; otherwise
        // nothing is tracked.
        if (capability != null && videoMetadata != null && playlistSeed != null) {
            Context context = getApplicationContext();
            String action = getContentType(context, capability, videoMetadata, playlistSeed);
            String label = getLabel(context, action, videoMetadata, playlistSeed);
            String category = context
                    .getString(R.string.category_play_contents_type);

            EasyTrackerWrapper.getInstance().trackEvent(category, action, label, 0L);
        }
    }

    private String getContentType(Context context, Capability capability,
            VideoMetadata videoMetadata, PlaylistSeed playlistSeed) {
        // Defaults to the capability's tag. Sequence-content seeds override it: the ODEKAKE
        // metadata type gives the DTCP-IP local string, and any other type gives the plain local
        // string.
        String contentType = capability.getTag();

        // Seed type 1 is local content.
        if (playlistSeed.getParams().getType() == PlaylistSeed.PLAYLIST_TYPE_SEQUENCE_CONTENT) {
            if (VideoMetadata.Type.ODEKAKE.equals(videoMetadata.getType())) {
                contentType = context.getString(R.string.play_dtcpip_local);
            } else {
                contentType = context.getString(R.string.play_local);
            }
        }
        return contentType;
    }

    private String getLabel(Context context, String contentType,
            VideoMetadata videoMetadata, PlaylistSeed playlistSeed) {
        String label = "";
        // Branches are checked in order and the first match wins: DTCP-IP streaming, camera,
        // preload, then streaming. The label stays empty when nothing matches. The cast assumes
        // that the DTCP-IP streaming content type always comes with
        // DtcpIpContentPlaylistSeedParams.
        if (contentType.equals(context.getString(R.string.play_dtcpip_streaming))) {
            DtcpIpContentPlaylistSeedParams param = (DtcpIpContentPlaylistSeedParams)
                    playlistSeed.getParams();
            if (param.isRemoteAccess()) {
                // Remote accessed content.
                label = context.getString(R.string.label_remote_access);
            }
        } else if (videoMetadata.isCameraContent()) {
            // Camera content.
            label = context.getString(R.string.label_camera);
        } else if (videoMetadata.isPreloadContent()) {
            // Preload content.
            label = context.getString(R.string.label_preload);
        } else if (contentType.equals(context.getString(R.string.play_streaming))) {
            VideoPlayerController controller = mVideoPlayerControllerHolder.getPlayerController();
            if (controller != null) {
                Intent intent = controller.getIntent();
                // hasExtra is checked first, so a missing extra leaves the label empty instead of
                // falling back to the default.
                if (intent != null && intent.hasExtra("key_is_mystream_type")) {
                    boolean isMyStreamContent = intent.getBooleanExtra("key_is_mystream_type", false);
                    if (isMyStreamContent) {
                        // MyStream content.
                        label = context.getString(R.string.label_my_stream);
                    }
                }
            }
        }
        return label;
    }

    /**
     * When we play content as Streaming, we need to prepare VideoFrameThumbnailLoader here
     * It can be used by Notification, lock screen, etc.
     */
    private void prepareVideoFrameThumbnailLoader(VideoMetadata videoMetadata) {
        // Replaces the loader on each ready callback and sets it to null for content whose frames
        // cannot be retrieved. Without a controller, the previous loader is kept.
        VideoPlayerController controller = mVideoPlayerControllerHolder.getPlayerController();
        if (controller != null) {
            Intent intent = controller.getIntent();
            if (VideoTypeChecker.isVideoFrameRetrievableStreamingContent(
                    videoMetadata.getUri(), videoMetadata.getMimeType(), intent)) {
                mThumbnailLoader = new VideoFrameThumbnailLoader();
                mThumbnailLoader.start(videoMetadata, getApplicationContext());
            } else {
                mThumbnailLoader = null;
            }
        }
    }

    private void updatePlaybackHistory(VideoMetadata videoMetadata, int duration) {
        // Live content, unknown-provider content and null metadata are never written to history. A
        // controller and its intent are also required.
        if (shouldStoreToHistory(videoMetadata)) {
            VideoPlayerController playerController = mVideoPlayerControllerHolder
                    .getPlayerController();
            if (playerController != null) {
                Intent intent = playerController.getIntent();
                if (intent != null) {
                    VideoMetadata historyVideoMetadata = new VideoMetadata();
                    // A new object receives the copy, so the title and duration set below change
                    // only the history entry.
                    historyVideoMetadata.copy(videoMetadata);

                    PlaylistSeed originalSeed = getPlaylistSeed();
                    String title = getTitle(originalSeed, videoMetadata, intent);
                    historyVideoMetadata.setTitle(title);
                    historyVideoMetadata.setDuration(duration);

                    // The history entry stores the one-content seed, while the title came from the
                    // full playlist seed.
                    PlaylistSeed param = playerController.getOneContentPlaylistSeed();

                    PlaybackHistoryUpdater updater = new PlaybackHistoryUpdater(
                            getApplicationContext());
                    updater.update(historyVideoMetadata, param, intent, mThumbnailLoader);
                }
            }
        }
    }

    /**
     * The first non-empty title wins: seed title, then metadata title, then the intent's
     * EXTRA_TITLE. For example, an empty seed title with a metadata title uses the metadata title.
     * The result can still be null.
     */
    private String getTitle(PlaylistSeed originalSeed, VideoMetadata videoMetadata, Intent intent) {
        String title = null;
        if (originalSeed != null) {
            title = originalSeed.getParams().getTitle();
        }
        if (TextUtils.isEmpty(title)) {
            title = videoMetadata.getTitle();
        }
        if (TextUtils.isEmpty(title)) {
            title = intent.getStringExtra(Intent.EXTRA_TITLE);
        }
        return title;
    }

    /**
     * Accepts null to mean the holder's current controller. The result is null when there is no
     * controller, no intent or no thumbnail extra.
     */
    private ImageResource getThumbnailImageResource(VideoPlayerController controller) {
        ImageResource imageResource = null;
        if (controller == null) {
            controller = mVideoPlayerControllerHolder.getPlayerController();
        }

        if (controller != null) {
            Intent intent = controller.getIntent();
            if (intent != null) {
                imageResource = (ImageResource) intent.getParcelableExtra("key_thumbnail_image_resource");
            }
        }
        return imageResource;
    }

    private boolean shouldStoreToHistory(VideoMetadata videoMetadata) {
        return videoMetadata != null
                && !videoMetadata.isLiveContent()
                && !isUnknownProviderContent(videoMetadata);
    }

    /**
     * Only the EXTERNAL metadata type can count as unknown-provider; for that type,
     * VideoTypeChecker decides from the uri.
     */
    private boolean isUnknownProviderContent(VideoMetadata videoMetadata) {
        boolean isUnknownProvider = false;
        if (videoMetadata.getType() == VideoMetadata.Type.EXTERNAL) {
            Uri uri = videoMetadata.getUri();
            isUnknownProvider = VideoTypeChecker.isNotMediaStoreAndVideoDbContent(uri);
        }
        return isUnknownProvider;
    }
}
