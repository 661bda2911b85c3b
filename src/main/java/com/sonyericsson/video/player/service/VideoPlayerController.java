/*
 * Exposes one video player to binder clients and runs the player behind it. Most control calls
 * return at once after release; otherwise they wrap the request in a PlayerServiceTask queued on
 * the task handler, passing along the player handler and the audio focus controller. The
 * MediaPlayerHandler runs on its own "PlayerHandler" thread. Its events come back on the main
 * looper through MainThreadHandler, which caches duration, metadata, size and playing state and
 * then forwards each event to the listener notifier. Broadcast receivers and the audio focus
 * listener send pause, play and wind messages straight to the player handler. Call init once after
 * construction; release starts the shutdown, and the final teardown runs when MSG_RELEASED
 * arrives.
 */
package com.sonyericsson.video.player.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.MAPIWrapper;
import com.sonyericsson.video.common.MediaCodes;
import com.sonyericsson.video.common.NetworkUtils;
import com.sonyericsson.video.metadata.common.ChannelInfoMetadata;
import com.sonyericsson.video.metadata.common.StreamMetadata;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.player.Capability;
import com.sonyericsson.video.player.DtcpIpContentPlaylistSeedParams;
import com.sonyericsson.video.player.PlaylistSeed;
import com.sonyericsson.video.player.PlaylistSeedParams;
import com.sonyericsson.video.player.controller.AudioFocusController;
import com.sonyericsson.video.player.controller.MediaButtonControl;
import com.sonyericsson.video.player.controller.MediaButtonEventReceiver;
import com.sonyericsson.video.player.controller.MediaPlayerHandler;
import com.sonyericsson.video.player.controller.SetDisplaySafeCaller;
import com.sonyericsson.video.player.controller.VideoConfig;
import com.sonyericsson.video.player.engine.states.State;

import java.util.List;

/**
 * Implementation of {@link IVideoPlayerController}.
 */
public class VideoPlayerController extends IVideoPlayerController.Stub {

    /**
     * Action of the broadcast that ServiceCommandBroadcastReceiver listens for; only an intent
     * whose CMDNAME extra equals CMDPAUSE pauses playback.
     */
    private static final String SERVICECMD = "com.android.music.musicservicecommand"; //$NON-NLS-1$

    private static final String CMDNAME = "command";

    private final static String CMDPAUSE = "pause";

    /**
     * Delay between releasing a wind key and sending the stop-winding message, so a re-press
     * within this time keeps winding going.
     */
    private final static int KEY_REPEAT_MAX_TIME = ViewConfiguration.getKeyRepeatTimeout();

    /**
     * Receives every PlayerServiceTask built by the public calls; the constructor rejects null, so
     * it is always set.
     */
    private final VideoPlayerServiceTaskHandler mTaskHandler;

    /**
     * Player-side handler bound to the "PlayerHandler" thread looper; built in init and set to
     * null once MSG_RELEASED has been handled.
     */
    private MediaPlayerHandler mPlayerHandler;

    /**
     * Created in the constructor, enabled in init, disabled in release and set to null after
     * MSG_RELEASED, so code on the main thread checks it for null.
     */
    private VideoPlayerControllerListenerNotifier mNotifier;

    private MainThreadHandler mMainThreadHandler;

    private Context mContext;

    private PlaylistSeed mPlaylistSeed;

    /**
     * True from construction until init finishes and again after release; nearly every public call
     * returns early while it is set.
     */
    private boolean mIsReleased;

    private AudioManager mAudioManager;

    /**
     * Cached from the main-thread events MSG_READY_TO_PLAY, MSG_TRACK_CHANGED,
     * MSG_ACTION_CHANNEL_SWITCHED and MSG_METADATA_UPDATE; getVideoMetadata returns it without a
     * released check, so it is null after release.
     */
    private VideoMetadata mVideoMetadata;

    /**
     * Set by MSG_READY_TO_PLAY and MSG_DURATION_CHANGED; getDuration returns the last value even
     * after release.
     */
    private int mDuration;

    private boolean mHasSubtitle;

    private boolean mHasClosedCaption;

    private int mAudioSessionId;

    private Capability mCapability;

    private MediaButtonEventReceiverHolder mMediaButtonEventReceiverHolder;

    /**
     * Width and height come from arg1 and arg2 of MSG_VIDEO_SIZE_CHANGED.
     */
    private int mWidth;

    private int mHeight;

    /**
     * At most one toast is kept; showAudioErrorToast and release cancel it before it is replaced
     * or dropped.
     */
    private Toast mToast;

    private TelephonyManager mTelephonyManager;

    /**
     * Reset to 1.0 by play, stopWinding, togglePlayPause and the pause, finish and error events;
     * fastforward and rewind store the caller's speed before the task runs.
     */
    private float mPlaySpeed;

    /**
     * Last mute state applied by setStreamMute, compared so the audio manager is only called when
     * the state changes.
     */
    private volatile boolean mIsStreamMute;

    /**
     * Written by setIsPlaying and by the main-thread events; isPlaying returns false after release
     * no matter what value is held here.
     */
    private volatile boolean mIsPlaying;

    /**
     * Set when a transient focus loss pauses active playback, so the next focus gain resumes it;
     * cleared once that resume succeeds.
     */
    private boolean mPlayOnAudioFocus;

    private ServiceCommandBroadcastReceiver mServiceCommandBroadcastReceiver;

    private AudioPauseBroadcastReceiver mAudioPauseBroadcastReceiver;

    private VideoConfig mVideoConfig;

    private PlaybackStatusSender mPlaybackStatusSender;

    private HeadsetBroadcastReceiver mHeadsetBroadcastReceiver;

    private MediaButtonControl mMediaButtonControl;

    /**
     * Reset to true by init and by MSG_TRACK_CHANGE_STARTED and cleared by info code 1000;
     * fastforward and rewind are ignored while it is false.
     */
    private boolean mIsTrickPlaySupported = true;

    /**
     * Together with mAlertBundle this decides whether an alert goes out now or waits until a
     * listener has received onCreated.
     */
    private volatile boolean mIsOnCreatedNotified;

    private volatile Bundle mAlertBundle;

    private WifiDisplayModeSelector mWifiDisplayModeSelector;

    private BroadcastReceiver mWifiStateReceiver;

    private Intent mIntent;

    /**
     * -1 means no playable range has been reported; addListener replays the stored value to each
     * listener it adds, and playback finish and MSG_RELEASED reset it to -1.
     */
    private int mPlayableRangePercent = -1;

    /**
     * Controller ID.
     */
    private final int mPlayerControllerId;

    /**
     * Static counter shared by all instances; each constructor takes the current value as its id
     * and increments it. If the increment overflows past Integer.MAX_VALUE to a negative value, it
     * is reset to 0, so ids are never negative.
     */
    private static int mSequenceId = 0;

    private AudioFocusController mAudioFocusController;

    /**
     * Listener for Audio focus.
     */
    private final AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // A transient loss pauses and may mark playback for resume, a permanent loss
                    // pauses without resume, and a gain resumes only if a transient loss marked
                    // it.
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            pause(true);
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            pause(false);
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN:
                            if (mPlayOnAudioFocus) {
                                // The play message is sent only if the focus controller accepts
                                // setPlaying(true); if it refuses, the flag stays set for the next
                                // gain and an error toast is shown.
                                if (mAudioFocusController.setPlaying(true)) {
                                    mPlayerHandler.sendEmptyMessage(MediaPlayerHandler.MSG_ACTION_PLAY);
                                    mPlayOnAudioFocus = false;
                                } else {
                                    showAudioErrorToast();
                                }
                            }
                            // The media button receiver is registered again on each gain because
                            // pause unregisters it on any loss; the holder ignores a second
                            // register.
                            if (mMediaButtonEventReceiverHolder != null) {
                                mMediaButtonEventReceiverHolder.registerMediaButtonEventReceiver();
                            }
                        default:
                            break;
                    }
                }

                /**
                 * Pause actions.
                 *
                 * @param playOnAudioFocus used to know if it should be set
                 * PlayOnAudioFocus flag.
                 */
                private void pause(boolean playOnAudioFocus) {
                    // Defaults to false, so if the query throws, playback will not resume on the
                    // next gain.
                    boolean isPlaying = false;
                    try {
                        isPlaying = isPlaying();
                    } catch (RemoteException e) {
                        Logger.e("failed to execute isPlaying()!! " + e.getMessage());
                    }
                    // For example, a transient loss while playing stores true, a transient loss
                    // while paused stores false, and a permanent loss always stores false.
                    mPlayOnAudioFocus = isPlaying && playOnAudioFocus;
                    mPlayerHandler.sendEmptyMessage(MediaPlayerHandler.MSG_ACTION_PAUSE);
                    if (mMediaButtonEventReceiverHolder != null) {
                        mMediaButtonEventReceiverHolder.unregisterMediaButtonEventReceiver();
                    }
                }
            };

    /**
     * Instantiates a new video player controller.
     *
     * @param video_draw_task_handler the task handler.
     */
    /* protected */VideoPlayerController(
            VideoPlayerServiceTaskHandler video_draw_task_handler) {
        // mIsReleased starts true so every call made before init is ignored; the notifier exists
        // from here so listeners can be added in init.
        mNotifier = new VideoPlayerControllerListenerNotifier();
        mIsReleased = true;
        mTaskHandler = video_draw_task_handler;
        mPlayableRangePercent = -1;

        if (null == mTaskHandler) {
            throw new IllegalArgumentException("Parameters should not be null.");
        }
        // Takes the next id from the shared counter; the check below keeps the counter from going
        // negative after overflow.
        mPlayerControllerId = mSequenceId++;
        if (mSequenceId < 0) {
            mSequenceId = 0;
        }
    }

    /**
     * Init this instance.
     *
     * @param context the context.
     * @param playlistSeed the playlist seed.
     * @param config the config.
     * @param listener the listener for this instance.
     * @param isPlayingOnDevice Playing on device flag.
     * @param isPauseBeforeSeek true if pause before seek else false.
     * @param mediaButtonControl the media button control.
     * @param surfaceCaller the set display safe caller.
     * @param capability the capability.
     * @param mediaPlaybackController the media play back controller.
     * @param wifiDisplayModeSelector the wifi display mode selector.
     * @param intent the activity intent.
     */
    /* package */void init(Context context, PlaylistSeed playlistSeed,
            VideoConfig config, VideoPlayerControllerListener listener, boolean isPlayingOnDevice,
            boolean isPauseBeforeSeek, MediaButtonControl mediaButtonControl,
            SetDisplaySafeCaller surfaceCaller, Capability capability, MediaPlaybackController
            mediaPlaybackController, WifiDisplayModeSelector wifiDisplayModeSelector, Intent intent) {
        // The listener and surfaceCaller are not checked here; every other reference argument must
        // be non-null.
        if (context == null
                || playlistSeed == null
                || config == null
                || mediaButtonControl == null
                || capability == null
                || mediaPlaybackController == null
                || wifiDisplayModeSelector == null
                || intent == null) {
            throw new IllegalArgumentException("All of parameters not allowed to be null.");
        }

        mContext = context;
        // The notifier is enabled before the first listener is added; release disables it again.
        mNotifier.setEnable(true);
        mNotifier.addListener(listener);
        mVideoConfig = config;
        mCapability = capability;
        mMediaButtonControl = mediaButtonControl;
        mWifiDisplayModeSelector = wifiDisplayModeSelector;
        mIntent = intent;

        // A copy of the seed is stored; track changes update the start position of this stored
        // copy, and getPlaylistSeed hands out further copies of it.
        mPlaylistSeed = playlistSeed.copy();
        mIsTrickPlaySupported = true;
        mPlaySpeed = 1.0f;

        // Start the player thread and instantiate the main thread handler.
        HandlerThread handlerThread = new HandlerThread("PlayerHandler");
        // The thread must be started before its looper is taken for the builder below; the
        // main-thread handler runs on the context's main looper, so player events reach listeners
        // on the UI thread.
        handlerThread.start();
        mMainThreadHandler = new MainThreadHandler(context.getMainLooper());

        MediaPlayerHandler.Builder mphBuilder = new MediaPlayerHandler.Builder(
                context, surfaceCaller, config, handlerThread.getLooper(), mMainThreadHandler,
                playlistSeed, capability, intent);
        // isPlayAnywhere is the opposite of isPlayingOnDevice.
        mphBuilder.setIsPlayAnywhere(!isPlayingOnDevice);
        mphBuilder.setIsPauseBeforeSeek(isPauseBeforeSeek);

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Focus changes are routed to mAudioFocusChangeListener, which pauses or resumes through
        // mPlayerHandler; the mute setting of the config is handed over too.
        mAudioFocusController = new AudioFocusController(mAudioManager, mAudioFocusChangeListener);
        mAudioFocusController.setMute(config.isMute());
        mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        mPlayerHandler = mphBuilder.build();
        // The media player is created asynchronously on the player thread; this is the first
        // message that handler receives.
        mPlayerHandler.sendEmptyMessage(MediaPlayerHandler.MSG_CREATE_MEDIA_PLAYER);
        // Own Broadcast Receivers section.
        if (mVideoConfig.registerReceivers()) {
            mMediaButtonEventReceiverHolder =
                    new MediaButtonEventReceiverHolder(
                            mContext, mAudioManager, mediaPlaybackController,
                            new InternalMediaButtonReceiver());

            mAudioPauseBroadcastReceiver = new AudioPauseBroadcastReceiver();
            // Every receiver is registered on the application context, and release unregisters
            // them there too.
            mContext.getApplicationContext().registerReceiver(
                    mAudioPauseBroadcastReceiver,
                    new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

            // The Bluetooth sink and Wi-Fi receivers are registered only for these two playlist
            // types, so for other types both fields stay null.
            if (mPlaylistSeed.getParams().getType() == PlaylistSeed.PLAYLIST_TYPE_DTCP_IP_CONTENT
                    || mPlaylistSeed.getParams().getType() == PlaylistSeed.PLAYLIST_TYPE_ODEKAKE_SEQUENCE) {
                mHeadsetBroadcastReceiver = new HeadsetBroadcastReceiver();
                mContext.getApplicationContext().registerReceiver(
                        mHeadsetBroadcastReceiver,
                        new IntentFilter(
                                "com.sonyericsson.bluetooth.a2dp.action.SINK_PROPERTIES_CHANGED"));
                // May be null for the local player type, which skips Wi-Fi registration.
                mWifiStateReceiver = getWifiStateReceiver(mPlaylistSeed);

                if (mWifiStateReceiver != null) {
                    mContext.getApplicationContext().registerReceiver(
                            mWifiStateReceiver,
                            new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
                }
            }

            mServiceCommandBroadcastReceiver = new ServiceCommandBroadcastReceiver();
            mContext.getApplicationContext().registerReceiver(
                    mServiceCommandBroadcastReceiver,
                    new IntentFilter(SERVICECMD));
            // The media button receiver is registered at once; later focus losses and gains toggle
            // it through the holder.
            mMediaButtonEventReceiverHolder.registerMediaButtonEventReceiver();

            // The factory may return null; a non-null sender is added as a listener and so
            // receives every notifier callback.
            mPlaybackStatusSender = PlaybackStatusSenderFactory.create(mContext,
                    mPlaylistSeed, capability);
            if (mPlaybackStatusSender != null) {
                mNotifier.addListener(mPlaybackStatusSender);
            }
        }
        // Public calls are accepted from this point on.
        mIsReleased = false;
    }

    /**
     * Releases all resources.
     */
    /* package */void release() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        // Mirrors the registration in init; each field is checked because the Bluetooth and Wi-Fi
        // receivers exist only for some playlist types.
        if (mVideoConfig.registerReceivers()) {
            if (mMediaButtonEventReceiverHolder != null) {
                mMediaButtonEventReceiverHolder.unregisterMediaButtonEventReceiver();
                mMediaButtonEventReceiverHolder = null;
            }

            if (mServiceCommandBroadcastReceiver != null) {
                mContext.getApplicationContext().unregisterReceiver(
                        mServiceCommandBroadcastReceiver);
                mServiceCommandBroadcastReceiver = null;
            }
            if (mAudioPauseBroadcastReceiver != null) {
                mContext.getApplicationContext().unregisterReceiver(mAudioPauseBroadcastReceiver);
                mAudioPauseBroadcastReceiver = null;
            }
            if (mHeadsetBroadcastReceiver != null) {
                mContext.getApplicationContext().unregisterReceiver(mHeadsetBroadcastReceiver);
                mHeadsetBroadcastReceiver = null;
            }

            if (mWifiStateReceiver != null) {
                mContext.getApplicationContext().unregisterReceiver(mWifiStateReceiver);
                mWifiStateReceiver = null;
            }
            if (mPlaybackStatusSender != null) {
                // The sender is only removed from the notifier here; it is destroyed later, when
                // MSG_RELEASED is handled on the main thread.
                mNotifier.removeListener(mPlaybackStatusSender);
            }
        }
        mVideoMetadata = null;
        mContext = null;
        mAlertBundle = null;
        mIsOnCreatedNotified = false;

        // Restores the stream mute state while mAudioManager is still set, since setStreamMute
        // uses it; the audio manager is dropped only afterwards.
        setStreamMute(false);
        mAudioFocusController.release();
        mAudioManager = null;
        mTelephonyManager = null;

        mNotifier.setEnable(false);
        // Pending player work is cancelled and its queued messages removed before the shutdown
        // message is sent, so shutdown is the last message the handler processes.
        mPlayerHandler.cancel();
        mPlayerHandler.removeCallbacksAndMessages(null);
        Message msg = mPlayerHandler.obtainMessage(MediaPlayerHandler.MSG_SHUTDOWN_MEDIA_PLAYER_HANDLER);
        msg.sendToTarget();
        // The player thread keeps running until the shutdown produces MSG_RELEASED, which the
        // main-thread handler then uses for the final cleanup.
        mIsReleased = true;
    }

    @Override
    public boolean isPlayOnAudioFocus() {
        return mPlayOnAudioFocus;
    }

    /**
     * Gets the playerController Id.
     *
     * @return playerController Id.
     */
    /*package*/ int getPlayerControllerId() {
        return mPlayerControllerId;
    }

    /**
     * Checks if this VideoPlayerController instance has been released.
     *
     * @return true if released.
     */
    /*package*/ boolean isReleased() {
        return mIsReleased;
    }

    /**
     * Gets the video width.
     *
     * @return the video width.
     */
    /* package */int getWidth() {
        return mWidth;
    }

    /**
     * Gets the video height.
     *
     * @return the video height.
     */
    /* package */int getHeight() {
        return mHeight;
    }

    /**
     * Checks if {@link VideoPlayerControllerListener#onCreated()} has been
     * notified to given listener.
     *
     * @return true if the notification is finished.
     */
    /* package */ boolean isOnCreatedNotified() {
        return mIsOnCreatedNotified;
    }

    /**
     * Notifies {@link VideoPlayerControllerListener#onCreated()} to given
     * listener.
     *
     * @param listener to notify service is ready.
     */
    /* package */void notifyOnCreated(VideoPlayerControllerListener listener) {
        // Calls after release and null listeners are ignored; otherwise the listener is added and
        // the instance is marked as having sent onCreated.
        if (isReleased() || listener == null) {
            return;
        }
        mNotifier.addListener(listener);
        mIsOnCreatedNotified = true;
        if (mAlertBundle != null) {
            // The field is cleared before delivery so a parked alert goes out only once;
            // notifyEvent is called directly, so the alert reaches listeners synchronously rather
            // than through the queue.
            Bundle bundle = mAlertBundle;
            Message msg = mMainThreadHandler.obtainMessage(MediaPlayerHandler.MSG_ON_ALERT);
            msg.setData(bundle);
            mAlertBundle = null;
            mMainThreadHandler.notifyEvent(msg);
        }
    }

    /**
     * Gets the capability.
     *
     * @return the capability.
     */
    /* package */Capability getCapability() {
        return mCapability;
    }

    @Override
    public void play() throws RemoteException {
        // Every control call follows this pattern: return after release, update any cached speed,
        // then queue a task that carries this controller, the player handler and the focus
        // controller.
        if (isReleased()) {
            return;
        }
        mPlaySpeed = 1.0f;
        mTaskHandler.sendTask(new PlayerServiceTask.PlayTask(this, mPlayerHandler,
                mAudioFocusController));
    }

    @Override
    public void pause() throws RemoteException {
        if (isReleased()) {
            return;
        }
        mTaskHandler.sendTask(new PlayerServiceTask.PauseTask(this, mPlayerHandler,
                mAudioFocusController));
    }

    @Override
    public boolean isTrickPlaySupported() {
        return mIsTrickPlaySupported;
    }

    @Override
    public void fastforward(float speed, boolean isMute, boolean isPlayback)
            throws RemoteException {
        // Dropped silently while trick play is unsupported; the speed is stored before the task
        // runs, so getPlaySpeed reports the requested speed at once.
        if (isReleased() || !mIsTrickPlaySupported) {
            return;
        }
        mPlaySpeed = speed;
        mTaskHandler.sendTask(new PlayerServiceTask.FastforwardTask(this, mPlayerHandler,
                mAudioFocusController, speed, isMute, isPlayback));
    }

    @Override
    public void rewind(float speed, boolean isMute, boolean isPlayback)
            throws RemoteException {
        if (isReleased() || !mIsTrickPlaySupported) {
            return;
        }
        mPlaySpeed = speed;
        mTaskHandler.sendTask(new PlayerServiceTask.RewindTask(this, mPlayerHandler,
                mAudioFocusController, speed, isMute, isPlayback));
    }

    @Override
    public void nextTrack() throws RemoteException {
        if (isReleased()) {
            return;
        }
        mTaskHandler.sendTask(new PlayerServiceTask.NextTrackTask(this, mPlayerHandler,
                mAudioFocusController));
    }

    @Override
    public void prevTrack() throws RemoteException {
        if (isReleased()) {
            return;
        }
        mTaskHandler.sendTask(new PlayerServiceTask.PrevTrackTask(this, mPlayerHandler,
                mAudioFocusController));
    }

    @Override
    public void setPlaylistPosition(int position, SurfaceHolderWrapper surface)
            throws RemoteException {
        if (isReleased()) {
            return;
        }
        // A null wrapper passes a null surface holder on to the task.
        SurfaceHolder sh = null;
        if (surface != null) {
            sh = surface.getSurfaceHolder();
        }
        mTaskHandler.sendTask(new PlayerServiceTask.SetPlaylistPositionTask(this, mPlayerHandler,
                mAudioFocusController, position, sh));
    }

    @Override
    public void stopWinding() throws RemoteException {
        if (isReleased()) {
            return;
        }
        mPlaySpeed = 1.0f;
        mTaskHandler.sendTask(new PlayerServiceTask.StopWindingTask(this, mPlayerHandler,
                mAudioFocusController));
    }

    @Override
    public void togglePlayPause() throws RemoteException {
        if (isReleased()) {
            return;
        }
        mPlaySpeed = 1.0f;
        mTaskHandler.sendTask(new PlayerServiceTask.TogglePlayPauseTask(this, mPlayerHandler,
                mAudioFocusController));
    }

    @Override
    public void setProgressRefreshInterval(int milliSec) throws RemoteException {
        if (isReleased()) {
            return;
        }
        mTaskHandler.sendTask(new PlayerServiceTask.SetProgressRefreshIntervalTask(this,
                mPlayerHandler, mAudioFocusController, milliSec));
    }

    @Override
    public boolean isPlaying() throws RemoteException {
        // After release this returns false no matter what mIsPlaying holds.
        return isReleased() ? false : mIsPlaying;
    }

    /**
     * Set status isPlaying.
     *
     * @param isPlaying parameter.
     */
    /*package*/ void setIsPlaying(boolean isPlaying) {
        if (isReleased()) {
            return;
        }
        mIsPlaying = isPlaying;
    }

    @Override
    public boolean isBuffering() throws RemoteException {
        // Reads the player handler's current state directly rather than a cached flag.
        return isReleased() ? false : mPlayerHandler.getCurrentState() == State.BUFFERING;
    }

    @Override
    public void startSeek() throws RemoteException {
        if (isReleased()) {
            return;
        }
        mTaskHandler.sendTask(new PlayerServiceTask.StartSeekTask(this, mPlayerHandler,
                mAudioFocusController));
    }

    @Override
    public void stopSeek() throws RemoteException {
        if (isReleased()) {
            return;
        }
        mTaskHandler.sendTask(new PlayerServiceTask.StopSeekTask(this, mPlayerHandler,
                mAudioFocusController));
    }

    @Override
    public void seekTo(int mSec) throws RemoteException {
        if (isReleased()) {
            return;
        }
        mTaskHandler.sendTask(new PlayerServiceTask.SeekToTask(this, mPlayerHandler,
                mAudioFocusController, mSec));
    }

    @Override
    public void setSubtitleDisplay(SurfaceHolderWrapper surface) throws RemoteException {
        if (isReleased()) {
            return;
        }
        SurfaceHolder sh = null;
        if (surface != null) {
            sh = surface.getSurfaceHolder();
        }
        mTaskHandler.sendTask(new PlayerServiceTask.SetSubtitleDisplayTask(this, mPlayerHandler,
                mAudioFocusController, sh));
    }

    @Override
    public void setClosedCaptionDisplay(SurfaceHolderWrapper surface) throws RemoteException {
        if (isReleased()) {
            return;
        }
        SurfaceHolder sh = null;
        if (surface != null) {
            sh = surface.getSurfaceHolder();
        }
        mTaskHandler.sendTask(new PlayerServiceTask.SetClosedCaptionDisplayTask(this,
                mPlayerHandler, mAudioFocusController, sh));
    }

    @Override
    public void selectStreamAndReset(int streamTypeVal, int index) throws RemoteException {
        if (isReleased()) {
            return;
        }
        mTaskHandler.sendTask(new PlayerServiceTask.SelectStreamAndResetTask(this, mPlayerHandler,
                mAudioFocusController, streamTypeVal, index));
    }

    @Override
    public void enableClosedCaption(boolean enable) throws RemoteException {
        if (isReleased()) {
            return;
        }
        mTaskHandler.sendTask(new PlayerServiceTask.EnableClosedCaptionTask(this, mPlayerHandler,
                mAudioFocusController, enable));
    }

    @Override
    public void requestStreamMetadata() throws RemoteException {
        if (isReleased()) {
            return;
        }
        mTaskHandler.sendTask(new PlayerServiceTask.RequestStreamMetadataTask(this, mPlayerHandler,
                mAudioFocusController));
    }

    @Override
    public void addListener(VideoPlayerControllerListener listener) throws RemoteException {
        // Null listeners and calls after release are ignored.
        if (isReleased() || listener == null) {
            return;
        }
        PlayerServiceTask.AddListenerTask.AddListenerCallback addListenerCallback =
                new PlayerServiceTask.AddListenerTask.AddListenerCallback() {
            @Override
            public void onAddListenerCallback() {
                // Once the task has added the listener, the last playable range (or -1 if none) is
                // replayed through notifyEvent so the new listener sees the current value.
                Message msg = mMainThreadHandler.obtainMessage(MediaPlayerHandler.MSG_PLAYABLE_RANGE_UPDATED);
                msg.arg1 = mPlayableRangePercent;
                mMainThreadHandler.notifyEvent(msg);
            }
        };
        mTaskHandler.sendTask(new PlayerServiceTask.AddListenerTask(this, mPlayerHandler,
                mAudioFocusController, mNotifier, listener, addListenerCallback));
    }

    @Override
    public void removeListener(VideoPlayerControllerListener listener) throws RemoteException {
        if (isReleased() || listener == null) {
            return;
        }

        // Removal is queued like addListener, so it happens in order with other queued tasks.
        mTaskHandler.sendTask(new PlayerServiceTask.RemoveListenerTask(this, mPlayerHandler,
                mAudioFocusController, mNotifier, listener));
    }

    @Override
    public VideoMetadata getVideoMetadata() throws RemoteException {
        return mVideoMetadata;
    }

    @Override
    public void setVideoDisplay(SurfaceHolderWrapper surface) throws RemoteException {
        if (isReleased()) {
            return;
        }
        SurfaceHolder sh = null;
        if (surface != null) {
            sh = surface.getSurfaceHolder();
        }
        mTaskHandler.sendTask(new PlayerServiceTask.SetVideoDisplayTask(
                this, mPlayerHandler, mAudioFocusController, sh, mWifiDisplayModeSelector));
    }

    @Override
    public int getDuration() throws RemoteException {
        return mDuration;
    }

    @Override
    public boolean hasSubtitle() throws RemoteException {
        return mHasSubtitle;
    }

    @Override
    public boolean hasClosedCaption() throws RemoteException {
        return mHasClosedCaption;
    }

    @Override
    public int getAudioSessionId() throws RemoteException {
        return mAudioSessionId;
    }

    @Override
    public void setMute(boolean isEnabled) throws RemoteException {
        if (isReleased()) {
            return;
        }
        mTaskHandler.sendTask(new PlayerServiceTask.SetMuteTask(this, mPlayerHandler,
                mAudioFocusController, isEnabled));
    }

    @Override
    public void setVideoScalingMode(int mode) throws RemoteException {
        if (isReleased()) {
            return;
        }
        mTaskHandler.sendTask(new PlayerServiceTask.SetScalingTask(this, mPlayerHandler,
                mAudioFocusController, mode));
    }

    @Override
    public PlaylistSeed getPlaylistSeed() throws RemoteException {
        // Each call returns a fresh copy of the stored seed, including any start position updated
        // by track changes.
        return mPlaylistSeed.copy();
    }

    @Override
    public float getPlaySpeed() throws RemoteException {
        return mPlaySpeed;
    }

    @Override
    public void requestVideoSize() throws RemoteException {
        if (isReleased()) {
            return;
        }
        // Unlike the other tasks, this one only gets the notifier, not the player handler.
        mTaskHandler.sendTask(new PlayerServiceTask.RequestVideoSizeTask(this, mNotifier));
    }

    @Override
    public void getCurrentPosition() {
        if (isReleased()) {
            return;
        }
        mTaskHandler.sendTask(new PlayerServiceTask.GetCurrentPositionTask(this, mPlayerHandler,
                mAudioFocusController));
    }

    @Override
    public void flashForward(int value) {
        if (isReleased()) {
            return;
        }
        mTaskHandler.sendTask(new PlayerServiceTask.FlashForwardTask(this, mPlayerHandler,
                mAudioFocusController, value));
    }

    @Override
    public void flashRewind(int value) {
        if (isReleased()) {
            return;
        }
        mTaskHandler.sendTask(new PlayerServiceTask.FlashRewindTask(this, mPlayerHandler,
                mAudioFocusController, value));
    }

    @Override
    public void nextChapter() {
        if (isReleased()) {
            return;
        }
        mTaskHandler.sendTask(new PlayerServiceTask.NextChapterTask(this, mPlayerHandler,
                mAudioFocusController));
    }

    @Override
    public void prevChapter() {
        if (isReleased()) {
            return;
        }
        mTaskHandler.sendTask(new PlayerServiceTask.PrevChapterTask(this, mPlayerHandler,
                mAudioFocusController));
    }

    @Override
    public VideoConfig getVideoConfig() throws RemoteException {
        return mVideoConfig;
    }

    @Override
    public void requestChannelInfo() throws RemoteException {
        if (isReleased()) {
            return;
        }
        mTaskHandler.sendTask(new PlayerServiceTask.RequestChannelInfoTask(this, mPlayerHandler,
                mAudioFocusController));
    }

    @Override
    public void requestSwitchChannel(int index) throws RemoteException {
        if (isReleased()) {
            return;
        }
        mTaskHandler.sendTask(new PlayerServiceTask.RequestSwitchChannelTask(this, mPlayerHandler,
                mAudioFocusController, index));
    }

    @Override
    public void setSubtitleVisibility(boolean isVisible) {
        if (isReleased()) {
            return;
        }
        mTaskHandler.sendTask(new PlayerServiceTask.SetSubtitleVisibilityTask(this, mPlayerHandler,
                mAudioFocusController, isVisible));
    }

    /**
     * Get nowplaying intent.
     *
     * @return Intent.
     */
    @Override
    public Intent getNowPlayingIntent() {
        // The field is read into a local because MSG_RELEASED sets it to null on the main thread;
        // a released or shut-down player yields null.
        MediaPlayerHandler handler = mPlayerHandler;
        if (isReleased() || handler == null) {
            return null;
        }
        return handler.getNowPlayingIntent();
    }

    /**
     * Gets the one content playlist seed.
     * @return play list seed.
     */
    public PlaylistSeed getOneContentPlaylistSeed() {
        // Same pattern as getNowPlayingIntent: null after release or after the handler has been
        // dropped.
        MediaPlayerHandler handler = mPlayerHandler;
        if (isReleased() || handler == null) {
            return null;
        }
        return handler.getOneContentPlaylistSeed();
    }

    /**
     * @return intent.
     */
    public Intent getIntent() {
        return mIntent;
    }

    /**
     * Control playing of media by remote(headset etc).
     * @param action action.
     * @throws RemoteException remote exception.
     */
    /*package*/void mediaPlaybackControlAction(int action) throws RemoteException {
        if (isReleased()) {
            return;
        }
        // Used by the media playback controller path; ignored after release like the public calls.
        mTaskHandler.sendTask(new PlayerServiceTask.MediaPlaybackControlActionTask(this,
                mPlayerHandler, mAudioFocusController, action));
    }

    /**
     * Set the system to mute or unmute.
     *
     * @param state true if mute else false.
     */
    private void setStreamMute(boolean state) {
        // The audio manager is only called when the state changes; from Android M on the wrapper
        // adjusts the stream volume, and older versions mute STREAM_MUSIC directly.
        if (mIsStreamMute != state) {
            if (DeviceProperty.isMOrLater()) {
                MAPIWrapper.adjustStreamVolume(mAudioManager, state);
            } else {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, state);
            }
            mIsStreamMute = state;
        }
    }

    /**
     * Private broadcast receiver for service commands.
     */
    private final class ServiceCommandBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Sends pause straight to the player handler without going through the task handler or
            // the released check.
            if (SERVICECMD.equals(action)) {
                String cmd = intent.getStringExtra(CMDNAME);
                if (CMDPAUSE.equals(cmd)) {
                    mPlayerHandler.sendEmptyMessage(MediaPlayerHandler.MSG_ACTION_PAUSE);
                }
            }
        }
    }

    /**
     * Private broadcast receiver used for detect audio outputs.
     */
    private final class AudioPauseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Pauses when audio is about to become noisy and lifts any stream mute set for the
            // Bluetooth sink.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                mPlayerHandler.sendEmptyMessage(MediaPlayerHandler.MSG_ACTION_PAUSE);
                setStreamMute(false);
            }
        }
    }

    /**
     * Private broadcast receiver used for detect Wifi signal.
     */
    private class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Only a fully CONNECTED network is checked; if it is not secured, playback is stopped
            // and an error is shown.
            if (networkInfo != null && networkInfo.getDetailedState() == DetailedState.CONNECTED) {
                boolean isSecured = NetworkUtils.isSecuredNetwork(context, networkInfo);
                if (!isSecured) {
                    showUnsecuredWiFiNetworkError();
                }
            }
        }
    };
    /**
     * Holder that registers and unregisters the media button event receiver.
     */
    private static class MediaButtonEventReceiverHolder {
        /**
         * mRegistered makes register and unregister idempotent, and both methods are synchronized,
         * so focus changes, init and release can call them in any order.
         */
        private final Context mContext;

        private final AudioManager mAudioManager;

        private final MediaPlaybackController mMediaPlaybackController;

        private final InternalMediaButtonReceiver mInternalMediaButtonReceiver;

        private boolean mRegistered;

        private MediaButtonEventReceiverHolder(final Context context,
                final AudioManager audioManager, final MediaPlaybackController
                mediaPlaybackController, final InternalMediaButtonReceiver
                internalMediaButtonReceiver) {
            if (context == null || audioManager == null || mediaPlaybackController == null
                    || internalMediaButtonReceiver == null) {
                throw new IllegalArgumentException("invalid parameters");
            }
            mContext = context;
            mAudioManager = audioManager;
            mMediaPlaybackController = mediaPlaybackController;
            mInternalMediaButtonReceiver = internalMediaButtonReceiver;
            mRegistered = false;
        }

        private synchronized void registerMediaButtonEventReceiver() {
            if (!mRegistered) {
                // Registration covers both the media playback controller and the internal key
                // receiver, and unregistering undoes both.
                mMediaPlaybackController.register(mAudioManager);
                mContext.getApplicationContext().registerReceiver(mInternalMediaButtonReceiver,
                        new IntentFilter(MediaButtonEventReceiver.ACTION_MEDIA_BUTTON));
                mRegistered = true;
            }
        }

        private synchronized void unregisterMediaButtonEventReceiver() {
            if (mRegistered) {
                mMediaPlaybackController.unregister(mAudioManager);
                mContext.getApplicationContext().unregisterReceiver(mInternalMediaButtonReceiver);
                mRegistered = false;
            }
        }
    }

    /**
     * Private broad cast receiver class used for BT earphone information.
     */
    private final class HeadsetBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.sonyericsson.bluetooth.a2dp.action.SINK_PROPERTIES_CHANGED".equals(action)) {
                // A missing extra counts as false, so a sink whose properties lack the flag is
                // treated as failing the check.
                boolean isSCMS = intent.getBooleanExtra(
                        "com.sonyericsson.bluetooth.a2dp.extra.SINK_SCMS_T_STATUS",
                        false);
                // When A2DP is connecting or connected and the flag is false, audio is muted; the
                // alert is raised only once the profile is fully connected. For example, a
                // broadcast while connecting mutes without an alert, and a later one after
                // connecting adds the alert. Any other case unmutes.
                if (isA2dpConnecting() && !isSCMS) {
                    Bundle bundle = new Bundle();
                    bundle.putString("error_title",
                            mContext.getString(R.string.mv_dialog_title_note_txt));
                    bundle.putString("error_message",
                            mContext.getString(R.string.mv_dialog_body_unmatch_headset_txt));
                    setStreamMute(true);
                    if (isA2dpConnected()) {
                        // If no listener has received onCreated yet, the alert is parked in
                        // mAlertBundle and delivered by notifyOnCreated.
                        if (isOnCreatedNotified()) {
                            Message msg = mMainThreadHandler
                                    .obtainMessage(MediaPlayerHandler.MSG_ON_ALERT);
                            msg.setData(bundle);
                            mMainThreadHandler.notifyEvent(msg);
                        } else {
                            mAlertBundle = bundle;
                        }
                    }
                } else {
                    setStreamMute(false);
                }
            }
        }

        private boolean isA2dpConnecting() {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // With no default Bluetooth adapter this returns false; connecting and connected both
            // count.
            return bluetoothAdapter != null
                    && (bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTING
                    || bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED);
        }

        private boolean isA2dpConnected() {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            return bluetoothAdapter != null
                    && bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP)
                        == BluetoothProfile.STATE_CONNECTED;
        }
    }

    /**
     * Private broadcast receiver class used for KeyEvent.
     */
    private final class InternalMediaButtonReceiver extends BroadcastReceiver {
        /**
         * True from the first wind key-down until the delayed stop runs, so key-down repeats while
         * the key is held send no further wind messages.
         */
        private boolean mWinding;

        private final Handler mHandler = new Handler();

        /**
         * Posted after a wind key goes up; it stops winding and clears mWinding unless a new
         * key-down cancels it first.
         */
        private final Runnable mDelayTask = new Runnable() {
            @Override
            public void run() {
                if (isReleased()) {
                    return;
                }

                mPlayerHandler.sendEmptyMessage(MediaPlayerHandler.MSG_ACTION_STOPWINDING);
                mWinding = false;
            }
        };

        /**
         * Receive a key code from media controller.
         *
         * @param context The Context in which the receiver is running.
         * @param intent The Intent being received.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents missing either extra are ignored; the -1 defaults below are not reached for
            // them.
            if (!intent.hasExtra("EXTRA_KEY_ACTION")
                    || !intent.hasExtra("EXTRA_KEY_CODE")) {
                return;
            }
            int keyAction = intent.getIntExtra("EXTRA_KEY_ACTION", -1);
            int keyCode = intent.getIntExtra("EXTRA_KEY_CODE", -1);

            if (keyAction == KeyEvent.ACTION_DOWN) {
                // Any key-down cancels a pending stop, so pressing a wind key again within the
                // repeat timeout continues the current wind.
                mHandler.removeCallbacks(mDelayTask);
                // Wind, next and previous keys are tried first; other keys go to play/pause
                // handling, and a repeated wind key-down falls through to the default case there,
                // which does nothing.
                if (!handleMediaKeyNextPrevDown(keyCode)) {
                    handleMediaKeyDown(keyCode);
                }
            } else if (keyAction == KeyEvent.ACTION_UP) {
                handleMediaKeyNextPrevUp(keyCode);
            }
        }

        /**
         * Received a KEYCODE_MEDIA_REWIND, KEYCODE_MEDIA_FAST_FORWARD, KEYCODE_MEDIA_NEXT or
         * KEYCODE_MEDIA_PREVIOUS of ACTION_DOWN.
         *
         * @param keyCode KeyEvent Code.
         * @return true if the key was handled.
         */
        private boolean handleMediaKeyNextPrevDown(int keyCode) {
            if (mMediaButtonControl.isEnableWinding()) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                        if (mWinding) {
                            return false;
                        }
                        mWinding = true;
                        boolean isPlaying = mPlayerHandler.getCurrentState() == State.PLAYING;
                        // Fast forward uses 10.0 and rewind -10.0; the array also carries true and
                        // whether the player is currently PLAYING.
                        Object[] obj = new Object[]{-10.0f, true, isPlaying};
                        Message msg = mPlayerHandler.obtainMessage(MediaPlayerHandler.MSG_ACTION_REWIND, obj);
                        mPlayerHandler.sendMessage(msg);
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        if (mWinding) {
                            return false;
                        }
                        mWinding = true;
                        isPlaying = mPlayerHandler.getCurrentState() == State.PLAYING;
                        obj = new Object[]{10.0f, true, isPlaying};
                        msg = mPlayerHandler.obtainMessage(MediaPlayerHandler.MSG_ACTION_FASTFORWARD, obj);
                        mPlayerHandler.sendMessage(msg);
                        return true;
                    default:
                        break;
                }
            }

            // Next and previous are handled whether or not winding is enabled; with winding
            // disabled, the wind keys return false here.
            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    mPlayerHandler.sendEmptyMessage(MediaPlayerHandler.MSG_ACTION_PREV_TRACK);
                    return true;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    mPlayerHandler.sendEmptyMessage(MediaPlayerHandler.MSG_ACTION_NEXT_TRACK);
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Received a KEYCODE_MEDIA_REWIND or KEYCODE_MEDIA_FAST_FORWARD of ACTION_UP.
         *
         * @param keyCode KeyEvent Code.
         * @return true if the key was handled.
         */
        private boolean handleMediaKeyNextPrevUp(int keyCode) {
            if (mMediaButtonControl.isEnableWinding()) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        // Any earlier pending stop is replaced, so the stop comes
                        // KEY_REPEAT_MAX_TIME after the last release of a wind key.
                        mHandler.removeCallbacks(mDelayTask);
                        mHandler.postDelayed(mDelayTask, KEY_REPEAT_MAX_TIME);
                        return true;
                    default:
                        break;
                }
            }
            return false;
        }

        private void handleMediaKeyDown(int keyCode) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    // Play goes through the task handler with the focus controller, while pause
                    // and stop are sent straight to the player handler.
                    mPlaySpeed = 1.0f;
                    mTaskHandler.sendTask(new PlayerServiceTask.PlayTask(VideoPlayerController.this,
                            mPlayerHandler, mAudioFocusController));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    mPlayerHandler.sendEmptyMessage(MediaPlayerHandler.MSG_ACTION_PAUSE);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    // Playing, buffering and winding states pause; paused, paused-winding and
                    // prepared states play; any other state ignores the key.
                    if (mPlayerHandler.getCurrentState() == State.PLAYING
                            || mPlayerHandler.getCurrentState() == State.BUFFERING
                            || mPlayerHandler.getCurrentState() == State.REWINDING
                            || mPlayerHandler.getCurrentState() == State.REWIND_BUFFERING
                            || mPlayerHandler.getCurrentState() == State.FASTFORWARDING
                            || mPlayerHandler.getCurrentState() == State.FASTFORWARD_BUFFERING) {
                        mPlayerHandler.sendEmptyMessage(MediaPlayerHandler.MSG_ACTION_PAUSE);
                    } else if (mPlayerHandler.getCurrentState() == State.PAUSED
                            || mPlayerHandler.getCurrentState() == State.PAUSEDREWINDING
                            || mPlayerHandler.getCurrentState() == State.PAUSEDFASTFORWARDING
                            || mPlayerHandler.getCurrentState() == State.PREPARED) {
                        mPlaySpeed = 1.0f;
                        mTaskHandler.sendTask(
                                new PlayerServiceTask.PlayTask(VideoPlayerController.this,
                                        mPlayerHandler, mAudioFocusController));
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    mPlayerHandler.sendEmptyMessage(MediaPlayerHandler.MSG_ACTION_PAUSE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Private main thread handler class.
     */
    private class MainThreadHandler extends Handler {

        public MainThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message is passed to notifyEvent first; MSG_RELEASED then triggers the final
            // teardown below.
            notifyEvent(msg);
            if (msg.what == MediaPlayerHandler.MSG_RELEASED) {
                // request for release.
                if (mPlaybackStatusSender != null) {
                    // The status sender is destroyed here rather than in release; the notifier's
                    // release callbacks are then forced and focus is released.
                    mPlaybackStatusSender.destroy();
                    mPlaybackStatusSender = null;
                }
                if (mNotifier != null) {
                    mNotifier.forceNotifyOnRelease();
                }
                mAudioFocusController.release();
                // The player looper is stopped and its thread is given up to 1500 ms to end before
                // the references are dropped.
                mPlayerHandler.getLooper().quit();
                try {
                    mPlayerHandler.getLooper().getThread().join(1500);
                } catch (InterruptedException e) {
                    mPlayerHandler.getLooper().getThread().isInterrupted();
                }
                // After these assignments, code that reads mPlayerHandler, mMainThreadHandler or
                // mNotifier sees null.
                mPlayableRangePercent = -1;
                mPlayerHandler = null;
                mMainThreadHandler.removeCallbacksAndMessages(null);
                mMainThreadHandler = null;
                mNotifier = null;
            }
            super.handleMessage(msg);
        }

        private void notifyEvent(Message msg) {

            // With no listeners the event is dropped entirely, including the cached state updates
            // below, such as duration and metadata.
            if (mNotifier == null || mNotifier.isListenerEmpty()) {
                return;
            }
            Bundle bundle = msg.getData();

            switch (msg.what) {
                case MediaPlayerHandler.MSG_READY_TO_PLAY:
                    // Caches metadata, duration, audio session id and the subtitle and closed
                    // caption flags before notifying, so the getters match what listeners receive.
                    if (bundle != null) {
                        VideoMetadata videoData = getVideoMetadata(bundle);
                        mVideoMetadata = videoData;
                        mDuration = bundle.getInt("duration");
                        mAudioSessionId = bundle.getInt("audio_session_id");
                        mHasSubtitle = bundle.getBoolean("has_subtitle");
                        mHasClosedCaption = bundle.getBoolean("has_closed_caption");

                        mNotifier.notifyOnPlaybackReady(videoData, mHasSubtitle, mHasClosedCaption,
                                mAudioSessionId, mDuration);
                    }
                    break;
                case MediaPlayerHandler.MSG_PLAYBACK_FINISHED:
                    // Finishing resets playing state, speed and the playable range; an error below
                    // resets the same fields except the range.
                    mIsPlaying = false;
                    mPlaySpeed = 1.0f;
                    mPlayableRangePercent = -1;
                    mNotifier.notifyOnPlaybackFinished();
                    break;
                case MediaPlayerHandler.MSG_PLAYBACK_ERROR:
                    mIsPlaying = false;
                    mPlaySpeed = 1.0f;
                    mNotifier.notifyOnPlaybackError(bundle);
                    break;
                case MediaPlayerHandler.MSG_BUFFERING:
                    mNotifier.notifyOnBuffering();
                    break;
                case MediaPlayerHandler.MSG_LOADING_VIDEO:
                    mNotifier.notifyOnLoadingVideo();
                    break;
                case MediaPlayerHandler.MSG_VIDEO_SIZE_CHANGED:
                    mWidth = msg.arg1;
                    mHeight = msg.arg2;
                    mNotifier.notifyOnVideoSizeChanged(mWidth, mHeight);
                    break;
                case MediaPlayerHandler.MSG_PLAYBACK_STARTED:
                    mIsPlaying = true;
                    mNotifier.notifyOnPlaybackStarted();
                    break;
                case MediaPlayerHandler.MSG_START_WINDING:
                    mIsPlaying = true;
                    // The message object is an array whose first two items are a Float speed and a
                    // Boolean direction.
                    Object[] obj = (Object[]) msg.obj;
                    float speed = (Float) obj[0];
                    boolean isForward = (Boolean) obj[1];
                    mNotifier.notifyOnStartWinding(speed, isForward);
                    break;
                case MediaPlayerHandler.MSG_STOP_WINDING:
                    // The focus controller is told the current playing flag once winding ends.
                    mAudioFocusController.setPlaying(mIsPlaying);
                    mNotifier.notifyOnStopWinding();
                    break;
                case MediaPlayerHandler.MSG_DURATION_CHANGED:
                    mDuration = msg.arg1;
                    mNotifier.notifyOnDurationChanged(mDuration);
                    break;
                case MediaPlayerHandler.MSG_PLAYBACK_PAUSED:
                    mIsPlaying = false;
                    mPlaySpeed = 1.0f;
                    mNotifier.notifyOnPlaybackPaused();
                    // Focus state is updated after listeners have been told about the pause.
                    mAudioFocusController.setPlaying(mIsPlaying);
                    break;
                case MediaPlayerHandler.MSG_PROGRESS_UPDATED:
                    mNotifier.notifyOnProgressUpdated(msg.arg1);
                    break;
                case MediaPlayerHandler.MSG_PLAYABLE_RANGE_UPDATED:
                    mNotifier.notifyOnPlayableRangeUpdated(msg.arg1);
                    // Stored so addListener can replay it to listeners added later.
                    mPlayableRangePercent = msg.arg1;
                    break;
                case MediaPlayerHandler.MSG_STOP_SEEK:
                    mNotifier.notifyOnStopSeek(msg.arg1);
                    break;
                case MediaPlayerHandler.MSG_FASTFORWARDING:
                    mNotifier.notifyOnWinding();
                    break;
                case MediaPlayerHandler.MSG_REWINDING:
                    mNotifier.notifyOnWinding();
                    break;
                case MediaPlayerHandler.MSG_ACTION_CHANNEL_SWITCH_STARTED:
                    mNotifier.notifyChannelSwitchStarted();
                    break;
                case MediaPlayerHandler.MSG_ACTION_CHANNEL_SWITCHED:
                    mVideoMetadata = getVideoMetadata(bundle);
                    mNotifier.notifyChannelSwitched(mVideoMetadata);
                    break;
                case MediaPlayerHandler.MSG_DOWNLOAD_LICENSE:
                    int result = msg.arg1;
                    mNotifier.notifyOnDownloadLicense(result);
                    break;
                case MediaPlayerHandler.MSG_CHAPTER_SKIPPED:
                    mNotifier.notifyChapterSkipped(msg.arg1);
                    break;
                case MediaPlayerHandler.MSG_METADATA_UPDATE:
                    VideoMetadata data = getVideoMetadata(bundle);
                    mVideoMetadata = data;
                    mNotifier.notifyOnMetadataUpdated(data);
                    break;
                case MediaPlayerHandler.MSG_ON_ALERT:
                    if (bundle != null) {
                        mNotifier.notifyOnAlert(bundle);
                    }
                    break;
                case MediaPlayerHandler.MSG_REQUEST_CHANNEL_INFO_COMPLETED:
                    mNotifier.notifyRequestOnChannelInfoCompleted(getChannelInfoMetadata(bundle));
                    break;
                case MediaPlayerHandler.MSG_REQUEST_STREAMMETADATA_COMPLETED:
                    if (bundle != null) {
                        StreamMetadata streamData =
                                (StreamMetadata)bundle.getParcelable("stream_meta_data");
                        mNotifier.notifyOnRequestStreamMetadataCompleted(streamData);
                    }
                    break;
                case MediaPlayerHandler.MSG_FLASH_COMPLETED:
                    // Any positive arg2 is passed on as true.
                    mNotifier.notifyOnFlashCompleted(msg.arg1, (msg.arg2 > 0));
                    break;
                case MediaPlayerHandler.MSG_TRACK_CHANGE_STARTED:
                    mIsTrickPlaySupported = true;
                    mNotifier.notifyOnTrackChangeStarted();
                    break;
                case MediaPlayerHandler.MSG_TRACK_CHANGED:
                    VideoMetadata videoData = getVideoMetadata(bundle);
                    mVideoMetadata = videoData;
                    // For a track number of zero or more, the stored seed's start position is
                    // updated with the track, database id and URI string (null if there is no
                    // URI), so later getPlaylistSeed copies start at this track.
                    if (videoData != null && videoData.getTrackNumber() >= 0) {
                        PlaylistSeedParams params = mPlaylistSeed.getParams();
                        Uri uri = videoData.getUri();
                        params.updateStartPosition(videoData.getTrackNumber(),
                                videoData.getDatabaseId(),
                                uri != null ? uri.toString() : null);
                    }
                    mNotifier.notifyOnTrackChanged(videoData);
                    break;
                case MediaPlayerHandler.MSG_ON_MEDIA_PLAYBACK_CONTROL_ACTION:
                    mNotifier.notifyOnMediaPlaybackControlAction(msg.arg1);
                    break;
                case MediaPlayerHandler.MSG_MEDIA_INFO:
                    // Info code 1000 means trick play is not supported.
                    if (msg.arg1 == 1000) {
                        mIsTrickPlaySupported = false;
                    }
                    mNotifier.notifyOnInfo(msg.arg1, msg.arg2);
                    break;
                case MediaPlayerHandler.MSG_GET_CURRENT_POSITION_COMPLETED:
                    mNotifier.notifyOnProgressUpdated(msg.arg1);
                    break;
                default:
                    break;
            }
        }

        private VideoMetadata getVideoMetadata(Bundle bundle) {
            // A missing parcel is replaced by an empty VideoMetadata, so listeners never receive
            // null from here; the bundle itself must be non-null.
            VideoMetadata videoData =
                    (VideoMetadata)bundle.getParcelable("video_meta_data");
            if (videoData == null) {
                Logger.w("Failed to create VideoData object");
                videoData = new VideoMetadata();
            }
            return videoData;
        }

        private List<ChannelInfoMetadata> getChannelInfoMetadata(Bundle bundle) {
            List<ChannelInfoMetadata> channelInfoMetadataList =
                    bundle.getParcelableArrayList("channel_info_meta_data");
            return channelInfoMetadataList;
        }
    }

    void showAudioErrorToast() {
        // After release the telephony manager is null, so no toast is shown.
        if (mTelephonyManager == null) {
            return;
        }

        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }

        // Any call state other than idle, ringing or off-hook, selects the phone-call message;
        // otherwise the generic playback error is shown.
        int state = mTelephonyManager.getCallState();
        if (state != TelephonyManager.CALL_STATE_IDLE) {
            mToast = Toast.makeText(mContext, R.string.mv_toast_cannot_play_phonecall_txt,
                    Toast.LENGTH_SHORT);
        } else {
            mToast = Toast.makeText(mContext, R.string.video_playback_error_generic_failure_txt,
                    Toast.LENGTH_SHORT);
        }

        mToast.show();
    }

    /**
     * Get the Wifi State broadcast receiver. If read source is local phone, the receiver is null.
     */
    private WifiStateReceiver getWifiStateReceiver(PlaylistSeed playlistSeed) {
        WifiStateReceiver stateReceiver = null;
        // Only the DTCP-IP type can get a receiver, and only when its player type is not the local
        // one; every other case returns null.
        if (playlistSeed.getParams().getType() == PlaylistSeed.PLAYLIST_TYPE_DTCP_IP_CONTENT) {
            DtcpIpContentPlaylistSeedParams seedParams =
                    (DtcpIpContentPlaylistSeedParams) playlistSeed.getParams();
            if (!seedParams.getDtcpIpPlayerType().equals(
                    "com.sonyericsson.dlna.dtcpipplayer.DTCPPLAYER_LOCAL")) {
                stateReceiver = new WifiStateReceiver();
            }
        }
        return stateReceiver;
    }

    /**
     * Shows the unsecured Wi-Fi network error.
     */
    private void showUnsecuredWiFiNetworkError() {
        // Does nothing once the player handler has been dropped; arg1 is 1 and arg2 carries the
        // security error code.
        if (mPlayerHandler != null) {
            Message msg = mPlayerHandler.obtainMessage(MediaPlayerHandler.MSG_ACTION_STOP_AND_SHOW_ERROR);
            msg.arg1 = 1;
            msg.arg2 = MediaCodes.GeneralErrors.SECURITY;
            Context context = mContext;
            // The title and message bundle is attached only while the context is still set; after
            // release the stop message goes out without text.
            if (context != null) {
                Bundle bundle = new Bundle();
                bundle.putString("error_title",
                        context.getString(R.string.mv_dialog_title_network_req_txt));
                bundle.putString("error_message",
                        context.getString(R.string.mv_dialog_body_unsecured_wifi_network_txt));
                msg.setData(bundle);
            }
            mPlayerHandler.sendMessage(msg);
        }
    }
}
