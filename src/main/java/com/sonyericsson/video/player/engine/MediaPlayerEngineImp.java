/*
 * Wraps a single IPlayer in a state machine: most control calls are forwarded to the current State
 * object, which drives the player and moves the engine on through setState or createState. Player
 * callbacks such as completion, error, info, seek complete, auto start and auto pause also trigger
 * transitions. Listeners are told about state, duration, position, video size, buffering and
 * errors, and a Handler repeats position updates while the engine is playing or winding and no
 * seek is running. Seeks are serialized: one runs at a time, and later requests overwrite a single
 * queued target. The constructor takes a lock from a static monitor, plus a BitmapManager decoder
 * lock when the config asks for one, and releaseMediaPlayer gives both back.
 */
package com.sonyericsson.video.player.engine;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.sonyericsson.mediaproxy.player.IAbsMetrics;
import com.sonyericsson.mediaproxy.player.IPlayer;
import com.sonyericsson.mediaproxy.player.SelectedTrack;
import com.sonyericsson.mediaproxy.player.TrackInfo;
import com.sonyericsson.mediaproxy.player.common.Method;
import com.sonyericsson.video.bitmapmanager.BitmapManager;
import com.sonyericsson.video.common.Constants;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.player.abs.AbsUtils;
import com.sonyericsson.video.player.abs.Mpd;
import com.sonyericsson.video.player.controller.VideoConfig;
import com.sonyericsson.video.player.engine.states.BufferingState;
import com.sonyericsson.video.player.engine.states.DataSource;
import com.sonyericsson.video.player.engine.states.ErrorState;
import com.sonyericsson.video.player.engine.states.FastForwardBufferingState;
import com.sonyericsson.video.player.engine.states.FastForwardingState;
import com.sonyericsson.video.player.engine.states.IEngineControl;
import com.sonyericsson.video.player.engine.states.IdleState;
import com.sonyericsson.video.player.engine.states.InitializationErrorState;
import com.sonyericsson.video.player.engine.states.InitializedState;
import com.sonyericsson.video.player.engine.states.PausedFastForwardingState;
import com.sonyericsson.video.player.engine.states.PausedRewindingState;
import com.sonyericsson.video.player.engine.states.PausedSeekingState;
import com.sonyericsson.video.player.engine.states.PausedState;
import com.sonyericsson.video.player.engine.states.PlaybackCompletedState;
import com.sonyericsson.video.player.engine.states.PlayingSeekingState;
import com.sonyericsson.video.player.engine.states.PlayingState;
import com.sonyericsson.video.player.engine.states.PreparedState;
import com.sonyericsson.video.player.engine.states.PreparingState;
import com.sonyericsson.video.player.engine.states.ReleasedState;
import com.sonyericsson.video.player.engine.states.ResetedBufferingState;
import com.sonyericsson.video.player.engine.states.ResetedPausedState;
import com.sonyericsson.video.player.engine.states.ResetedState;
import com.sonyericsson.video.player.engine.states.RewindBufferingState;
import com.sonyericsson.video.player.engine.states.RewindingState;
import com.sonyericsson.video.player.engine.states.SemcMetaData;
import com.sonyericsson.video.player.engine.states.State;
import com.sonyericsson.video.player.engine.states.StoppedState;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayerEngineImp implements IMediaPlayerEngine, IEngineControl, IPlayer.OnErrorListener,
        IPlayer.OnCompletionListener, IPlayer.OnVideoSizeChangedListener, IPlayer.OnSeekCompleteListener,
        IPlayer.OnInfoListener, IPlayer.OnAutoStartedListener, IPlayer.OnAutoPausedListener,
        IPlayer.OnBufferingUpdateListener {

    private static final int MSG_NOTIFY_POSITION_REPEAT = 0;
    /**
     * Static, so every engine in the process takes lock ids from the same monitor. The constructor
     * acquires a lock with mLockId and releaseMediaPlayer releases it.
     */
    private static final MediaPlayerMonitor sMediaPlayerMonitor = new MediaPlayerMonitor();

    private Context mContext;
    /**
     * Last duration sent to listeners. It stays VALUE_UNSET until a state reports one, and reset()
     * puts it back to VALUE_UNSET.
     */
    private int mDuration = State.VALUE_UNSET;
    private IPlayer mMediaPlayer;
    private State mState;
    private final List<IMediaPlayerEngineListener> mListeners = new ArrayList<IMediaPlayerEngineListener>();
    private final RefreshHandler mRefreshHandler = new RefreshHandler();
    /**
     * True sends playback that ends normally to PlaybackCompletedState. False rewinds to 0 and
     * pauses instead.
     */
    private boolean mShouldFinishOnCompletion = true;
    /**
     * Seek bookkeeping. mIsSeeking is true from seekTo until onSeekComplete. mSeekPos holds the
     * target of the running seek, and mDelayedSeekPos holds the newest request that arrived during
     * it; -1 means none.
     */
    private boolean mIsSeeking;
    private int mSeekPos = -1;
    private int mDelayedSeekPos = -1;
    /**
     * Set by createState(PREPARED) when the previous state was PREPARING. The next seekTo reads it
     * and clears it.
     */
    private boolean mIsAfterPrepareAsync;
    /**
     * Written in onInfo under this object's monitor and read by the synchronized
     * isBufferingStarted.
     */
    private boolean mIsBufferingStarted = false;
    /**
     * Held from prepareAsync until onPrepared hands it to the state, then cleared so it is
     * delivered only once.
     */
    private TrackSelectionCallback mTrackSelectionCallback;

    /**
     * Passed to the player on every prepareAsync instead of being registered in the constructor.
     * It forwards the selected tracks and the stored callback to whatever state is current when
     * preparation finishes.
     */
    private final IPlayer.OnPreparedListener mOnPreparedListener = new IPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IPlayer mp, SelectedTrack[] information) {
            mState.onPrepared(MediaPlayerEngineImp.this, information, mTrackSelectionCallback);
            mTrackSelectionCallback = null;
        }
    };

    /**
     * A field initializer, so it runs before the constructor body.
     * waitForMediaPlayerEngineAvailable may replace it with a fresh id.
     */
    private long mLockId = sMediaPlayerMonitor.getLockId();

    private int mProgressRefreshInterval;
    private final VideoConfig mVideoConfig;
    private final PerformanceLog mPerformanceLog;

    private final boolean mIsPauseBeforeSeek;
    private final Uri mVideoUri;
    private final boolean mIsPlayAnywhere;
    private DataSource mLastDataSource;
    private Mpd mMpd;

    /**
     * Copies the builder values, then creates and wires the player only if the locks were
     * obtained. On failure mContext and mMediaPlayer stay null and the engine starts in
     * InitializationErrorState.
     */
    private MediaPlayerEngineImp(final Builder builder) {
        mProgressRefreshInterval = builder.mProgressRefreshInterval;
        mVideoConfig = builder.mVideoConfig;
        mPerformanceLog = new PerformanceLog();
        mIsPauseBeforeSeek = builder.mIsPauseBeforeSeek;
        mVideoUri = builder.mVideoUri;
        mIsPlayAnywhere = builder.mIsPlayAnywhere;
        if (waitForMediaPlayerEngineAvailable(mVideoConfig.needToLockBitmapManager())) {
            mContext = builder.mContext;
            MediaPlayerFactory.Builder mpfbuilder = new MediaPlayerFactory.Builder(mContext,
                    mVideoUri);
            mpfbuilder
            .setPlayAnywhereParam(builder.mIsPlayAnywhere)
            .setTimedTextParam(builder.mTimedTextPath, builder.mTimedTextListener)
            .setSubtitleDataParam(builder.mOnSubtitleDataListener);
            MediaPlayerFactory mediaPlayerFactory = mpfbuilder.build();
            mMediaPlayer = mediaPlayerFactory.getMediaPlayer();
            Logger.i("Creating MediaPlayer: " + System.identityHashCode(mMediaPlayer));
            // Registers the engine itself for every player callback except prepared, which goes
            // through mOnPreparedListener per prepareAsync.
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnInfoListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setOnAutoStartedListener(this);
            mMediaPlayer.setOnAutoPausedListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mState = IdleState.createState();
        } else {
            // No player was created on this path, so states reached from here must not rely on
            // getMediaPlayer().
            mState = InitializationErrorState.createState();
        }
    }

    /**
     * Try acquiring lock for MediaPlayer object and BitmapManager decoder if
     * required.
     *
     * @param needToLockBitmapManager if need to lock BitmapManager decoder, set
     *            this flag as true
     * @return true if acquired lock successfully, else false.
     */
    private boolean waitForMediaPlayerEngineAvailable(boolean needToLockBitmapManager) {
        // A failed acquire with the pre-fetched id invalidates it and takes a new lock, so the
        // monitor alone never makes this method return false; ret is false only when the decoder
        // lock fails.
        if (!sMediaPlayerMonitor.acquireLock(mLockId)) {
            Logger.e("Failed to acquire lock.");
            mLockId = sMediaPlayerMonitor.invalidateAndAcquireLock();
        }
        boolean ret = true;
        if (needToLockBitmapManager
                && !BitmapManager.getInstance().lockDecoder(30000L)) {
            Logger.e("Failed to acquire lock BitmapManager.");
            // Gives the monitor lock back on decoder failure, so an engine left in
            // InitializationErrorState holds no lock.
            sMediaPlayerMonitor.releaseLock(mLockId);
            ret = false;
        }
        return ret;
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds the engine, and handleMessage runs there.
     */
    private class RefreshHandler extends Handler {

        @Override
        public void handleMessage(final Message msg) {
            // Each repeat message posts the next one after mProgressRefreshInterval before
            // reporting the position. The chain continues until doStateChange, seekTo or this
            // check removes it.
            super.handleMessage(msg);

            // With no listeners the chain stops here without re-posting; a later state change
            // restarts it.
            if (mListeners.size() == 0) {
                return;
            }

            switch (msg.what) {
            case MSG_NOTIFY_POSITION_REPEAT:
                sendMessageDelayed(obtainMessage(MSG_NOTIFY_POSITION_REPEAT),
                        mProgressRefreshInterval);
                break;

            default:
                break;
            }

            // Any message reaching this point produces a position update, whatever its what value.
            notifyPositionChanged(getCurrentPosition());
        }
    };

    @Override
    public void addListener(final IMediaPlayerEngineListener listener) {
        // Defaults to rebroadcasting the current state so the new listener starts in sync.
        addListener(listener, true);
    }

    @Override
    public void addListener(final IMediaPlayerEngineListener listener, final boolean notifyState) {
        mListeners.add(listener);
        if (notifyState) {
            // Re-installing the current state sends state and, when changed, duration to every
            // listener, including the one just added. It also starts or stops the refresh chain to
            // match.
            setState(mState);
        }
    }

    @Override
    public void removeListener(final IMediaPlayerEngineListener listener) {
        mListeners.remove(listener);
    }

    private boolean isPlaying() {
        return mState.getStateType() == State.PLAYING;
    }

    @Override
    public void setFinishOnCompletion(final boolean finishOnCompletion) {
        mShouldFinishOnCompletion = finishOnCompletion;
    }

    /**
     * These are the states in which the periodic position refresh runs.
     */
    private boolean isPlayingOrWinding() {
        return isPlaying() || isWinding();
    }

    private boolean isWinding() {
        switch (mState.getStateType()) {
        case State.FASTFORWARDING:
        case State.REWINDING:
        case State.PAUSEDFASTFORWARDING:
        case State.PAUSEDREWINDING:
            return true;

        default:
            return false;
        }
    }

    public synchronized void setState(final State nextState) {
        final int currentState = mState.getStateType();
        doStateChange(nextState, currentState);
    }

    /**
     * Order matters: the new state is installed first so its duration can be read, listeners are
     * notified next, and the refresh chain is adjusted last. Duration is reported only when it is
     * set and differs from the cached value. For example, cached 60000 with reported 60000 gives
     * no callback, and a reported VALUE_UNSET keeps 60000.
     */
    private void doStateChange(final State nextState, final int currentState) {
        mState = nextState;
        if (shouldGetDuration()) {
            int stateDuration = mState.getDuration(this);
            if (stateDuration != State.VALUE_UNSET && stateDuration != mDuration) {
                mDuration = stateDuration;
                notifyDurationChanged(mDuration);
            }
        }
        notifyStateChanged(mState.getStateType());

        // Stops the chain during a seek or outside playing and winding. It starts one only if none
        // is queued, so at most one chain runs.
        if (mIsSeeking || !isPlayingOrWinding()) {
            mRefreshHandler.removeMessages(MSG_NOTIFY_POSITION_REPEAT);
        } else if (!mRefreshHandler.hasMessages(MSG_NOTIFY_POSITION_REPEAT)) {
            mRefreshHandler.sendEmptyMessage(MSG_NOTIFY_POSITION_REPEAT);
        }
    }

    /**
     * For play-anywhere sources, the duration is frozen once a positive value is cached. Other
     * sources ask the state every time. Example: play-anywhere with mDuration 0 queries the state;
     * with 120000 the cached value is used.
     */
    private boolean shouldGetDuration() {
        return !mIsPlayAnywhere || mDuration <= 0;
    }

    @Override
    public void onCompletion(final IPlayer mp) {
        // seekTo runs before setState, so the winding state handles the seek. Fast-forward parks
        // paused at the end, rewind parks paused at 0, and normal playback either completes or, if
        // finishing is disabled, rewinds and pauses.
        switch (getCurrentState()) {
        case State.FASTFORWARDING:
        case State.PAUSEDFASTFORWARDING:
            seekTo(getDuration());
            setState(PausedState.createState());
            // Winding can be started muted, so after it ends the mute setting is restored from the
            // video config.
            mState.setMute(this, mVideoConfig.isMute());
            break;
        case State.REWINDING:
        case State.PAUSEDREWINDING:
            seekTo(0);
            setState(PausedState.createState());
            mState.setMute(this, mVideoConfig.isMute());
            break;

        default:
            if (mShouldFinishOnCompletion) {
                setState(PlaybackCompletedState.createState());
            } else {
                seekTo(0);
                setState(PausedState.createState());
            }
            break;
        }
    }

    @Override
    public boolean onError(final IPlayer mp, final int what, final int extra) {
        Logger.e("onError : what --> " + what + "  extra --> " + extra);
        // Listeners get the raw codes before the transition. ErrorState receives the last data
        // source's Uri, or null if setDataSource was never called.
        notifyError(what, extra);
        setState(ErrorState.createState(
                mLastDataSource == null ? null : mLastDataSource.getUri(), what, extra, this));
        return true;
    }

    @Override
    public void onVideoSizeChanged(final IPlayer mp, final int width, final int height) {
        // Zero width or height is not forwarded to listeners.
        if (width != 0 && height != 0) {
            notifyVideoSizeChanged(width, height);
        }
    }

    @Override
    public void onSeekComplete(final IPlayer mp) {
        mIsSeeking = false;
        mSeekPos = -1;
        if (mDelayedSeekPos >= 0) {
            seekTo(mDelayedSeekPos);
        } else {
            notifyPositionChanged(getCurrentPosition());
            // With no queued seek, the refresh chain that seekTo stopped is restarted when playing
            // or winding, unless one is already queued.
            if (!isPlayingOrWinding() || mRefreshHandler.hasMessages(MSG_NOTIFY_POSITION_REPEAT)) {
                return;
            }
            mRefreshHandler.sendEmptyMessage(MSG_NOTIFY_POSITION_REPEAT);
        }
    }

    @Override
    public boolean onInfo(final IPlayer mp, final int what, final int extra) {
        switch (what) {
        case IPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
            mState.startVideoRendering(this);
            break;
        case IPlayer.MEDIA_INFO_BUFFERING_START:
            // The flag is set before the state is told, so a state that calls isBufferingStarted
            // sees the new value.
            synchronized (this) {
                mIsBufferingStarted = true;
            }
            mState.startBuffering(this);
            break;
        case IPlayer.MEDIA_INFO_BUFFERING_END:
            synchronized (this) {
                mIsBufferingStarted = false;
            }
            mState.stopBuffering(this);
            break;
        // These two codes are passed to listeners unchanged. Codes not listed are ignored, and the
        // method returns true for every code.
        case 1000:
        case 1001:
            notifyInfo(what, extra);
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    public void onAutoStarted(final IPlayer mp) {
        // The player started or paused on its own, so the engine follows without going through the
        // current state.
        setState(PlayingState.createState());
    }

    @Override
    public void onAutoPaused(final IPlayer mp) {
        setState(PausedState.createState());
    }

    @Override
    public void onBufferingUpdate(final IPlayer mp, final int percent) {
        // The buffering percentage is reported to listeners as the playable range.
        notifyPlayableRangeUpdated(percent);
    }

    @Override
    public int getAudioSessionId() {
        return mState.getAudioSessionId(this);
    }

    @Override
    public void setScreenOnWhilePlaying(final boolean screenOn) {
        mState.setScreenOnWhilePlaying(this, screenOn);
    }

    @Override
    public void setWakeMode(final Context context, final int mode) {
        mState.setWakeMode(this, context, mode);
    }

    @Override
    public void setAuxEffectSendLevel(final float level) {
        mState.setAuxEffectSendLevel(this, level);
    }

    @Override
    public void prepare() {
        mState.prepare(this);
    }

    @Override
    public void prepare(final SelectedTrack selectedAudioTrack,
            final SelectedTrack selectedSubtitleTrack, final TrackSelectionCallback callback) {
        mState.prepare(this, selectedAudioTrack, selectedSubtitleTrack, callback);
    }

    @Override
    public void prepareAndSeek(final SelectedTrack audio, final SelectedTrack subtitle,
            final int playPosition, final TrackSelectionCallback callback) {
        mState.prepareAndSeek(this, playPosition, audio, subtitle, callback);
    }

    @Override
    public void prepareAsync() {
        mState.prepareAsync(this, mOnPreparedListener);
    }

    @Override
    public void prepareAsync(final SelectedTrack selectedAudioTrack,
            final SelectedTrack selectedSubtitleTrack, final TrackSelectionCallback callback) {
        // Stored before delegating so mOnPreparedListener can hand it over when the player reports
        // prepared.
        mTrackSelectionCallback = callback;
        mState.prepareAsync(this, selectedAudioTrack, selectedSubtitleTrack, mOnPreparedListener);
    }

    @Override
    public void seekTo(final int msec) {
        // While a seek runs, only the newest target is remembered and the player is not called.
        if (mIsSeeking) {
            mDelayedSeekPos = msec;
        } else {
            // Read and cleared on every seek that is not queued, so the skip below applies only to
            // the first seek after an async prepare.
            boolean isAfterPrepareAsync = mIsAfterPrepareAsync;
            mIsAfterPrepareAsync = false;
            // Example: after prepareAsync reaches PREPARED, seekTo(0) does nothing and sets no
            // seek state, so no onSeekComplete is awaited. seekTo(3000) would run normally.
            if (isAfterPrepareAsync && mState.getStateType() == State.PREPARED && msec <= 0) {
                // Right after an async prepare, a seek to the start is skipped.
            } else {
                mDelayedSeekPos = -1;
                // mSeekPos lets getCurrentPosition report the target during the seek. The refresh
                // chain stays stopped until onSeekComplete restarts it.
                mSeekPos = msec;
                mIsSeeking = true;
                mRefreshHandler.removeMessages(MSG_NOTIFY_POSITION_REPEAT);
                mState.seekTo(this, msec);
            }
        }
    }

    @Override
    public void play() {
        mState.play(this);
    }

    @Override
    public void stop() {
        mState.stop(this);
    }

    @Override
    public void pause() {
        mState.pause(this);
    }

    @Override
    public void release() {
        // The state handles the player first. Listeners are then dropped so no further callbacks
        // reach them, and the seek and track-selection bookkeeping is cleared.
        mState.release(this);
        mListeners.clear();
        mContext = null;

        mIsSeeking = false;
        mDelayedSeekPos = -1;
        mTrackSelectionCallback = null;
    }

    @Override
    public void reset() {
        mState.reset(this);

        mIsSeeking = false;
        mDelayedSeekPos = -1;
        // Back to VALUE_UNSET so the next source's duration differs from the cache and is
        // reported, even if it equals the old one.
        mDuration = State.VALUE_UNSET;
        mTrackSelectionCallback = null;
    }

    @Override
    public void setDataSource(final DataSource ds) {
        // Recorded before delegation so error states can report this Uri even if the current state
        // rejects the call.
        mLastDataSource = ds;
        mState.setDataSource(this, ds);
    }

    @Override
    public void attachAuxEffect(final int effectId) {
        mState.attachAuxEffect(this, effectId);
    }

    @Override
    public int getCurrentPosition() {
        // During a seek this returns the queued target if any, else the running one. Example: a
        // seek to 4000 runs with 9000 queued, giving 9000; with nothing queued, 4000.
        if (mIsSeeking) {
            return (mDelayedSeekPos == -1) ? mSeekPos : mDelayedSeekPos;
        } else {
            return mState.getCurrentPosition(this);
        }
    }

    @Override
    public int getDuration() {
        // Uses the same rule as doStateChange: play-anywhere with a positive cached value returns
        // the cache.
        return shouldGetDuration() ? mState.getDuration(this) : mDuration;
    }

    @Override
    public TrackInfo[] getTrackInfo() {
        return mState.getTrackInfo(this);
    }

    @Override
    public void selectTrack(final int index) {
        mState.selectTrack(this, index);
    }

    @Override
    public void deselectTrack(final int index) {
        mState.deselectTrack(this, index);
    }

    @Override
    public int getVideoHeight() {
        return mState.getVideoHeight(this);
    }

    @Override
    public int getVideoWidth() {
        return mState.getVideoWidth(this);
    }

    @Override
    public void setAudioSessionId(final int sessionId) {
        mState.setAudioSessionId(this, sessionId);
    }

    @Override
    public void setAudioStreamType(final int streamtype) {
        mState.setAudioStreamType(this, streamtype);
    }

    @Override
    public void setMute(final boolean mute) {
        mState.setMute(this, mute);
    }

    private void notifyStateChanged(final int state) {
        // A listener may release this engine (a track change on completion), clearing the list.
        for (final IMediaPlayerEngineListener listener
                : new ArrayList<IMediaPlayerEngineListener>(mListeners)) {
            listener.onStateChanged(state);
        }
    }

    private void notifyVideoSizeChanged(final int width, final int height) {
        // These loops iterate the live list, unlike notifyStateChanged. A listener that adds or
        // removes listeners inside one of these callbacks makes the ArrayList iterator throw
        // ConcurrentModificationException.
        for (final IMediaPlayerEngineListener listener : mListeners) {
            listener.onVideoSizeChanged(width, height);
        }
    }

    private void notifyDurationChanged(final int duration) {
        for (final IMediaPlayerEngineListener listener : mListeners) {
            listener.onDurationChanged(duration);
        }
    }

    private void notifyPositionChanged(final int currentPosition) {
        for (final IMediaPlayerEngineListener listener : mListeners) {
            listener.onPositionChanged(currentPosition);
        }
    }

    private void notifyPlayableRangeUpdated(final int playablePercentage) {
        for (final IMediaPlayerEngineListener listener : mListeners) {
            listener.onPlayableRangeUpdated(playablePercentage);
        }
    }

    private void notifyInfo(final int what, final int extra) {
        for (final IMediaPlayerEngineListener listener : mListeners) {
            listener.onInfo(what, extra);
        }
    }

    private void notifyError(final int what, final int extra) {
        for (final IMediaPlayerEngineListener listener : mListeners) {
            listener.onError(what, extra);
        }
    }

    @Override
    public int getCurrentState() {
        return mState.getStateType();
    }

    @Override
    public SemcMetaData getMetaData() {
        return mState.getMetaData(this);
    }

    @Override
    public void releaseMediaPlayer() {
        Logger.i("Releasing MediaPlayer: " + System.identityHashCode(mMediaPlayer));
        mMediaPlayer = null;
        mMpd = null;
        sMediaPlayerMonitor.releaseLock(mLockId);
        if (mVideoConfig.needToLockBitmapManager()) {
            BitmapManager.getInstance().unlockDecoder();
        }
    }

    @Override
    public void setDisplay(final SurfaceHolder sh) {
        mState.setDisplay(this, sh);
    }

    @Override
    public void fastforward(final float speed, final boolean mute, final boolean autoResume) {
        mState.fastforward(this, speed, mute, autoResume);
    }

    @Override
    public void rewind(final float speed, final boolean mute, final boolean autoResume) {
        mState.rewind(this, speed, mute, autoResume);
    }

    @Override
    public void stopwinding() {
        mState.stopwinding(this);
    }

    @Override
    public Bundle getStateBundle() {
        return mState.getBundle();
    }

    @Override
    public void setSubtitleDisplay(final SurfaceHolder sh) {
        mState.setSubtitleDisplay(this, sh);
    }

    @Override
    public void startSeek() {
        mState.startSeek(this);
    }

    @Override
    public void stopSeek() {
        mState.stopSeek(this);
    }

    @Override
    public void setVideoScalingMode(final int mode) {
        // A RuntimeException from the state or player is logged and swallowed, so scaling failures
        // never reach the caller.
        try {
            mState.setVideoScalingMode(this, mode);
        } catch (RuntimeException e) {
            Logger.e("setVideoScalingMode failed " + e.getMessage());
        }
    }

    @Override
    public void createState(final int state, final int what, final int extra) {
        switch (state) {
        case State.IDLE:
            setState(IdleState.createState());
            break;
        case State.INITIALIZED:
            setState(InitializedState.createState());
            break;
        case State.PREPARED:
            // Checked before the transition because it depends on the state being left, whether
            // PREPARED was reached through an async prepare.
            mIsAfterPrepareAsync = mState.getStateType() == State.PREPARING;
            setState(PreparedState.createState());
            break;
        case State.PLAYING:
            setState(PlayingState.createState());
            break;
        case State.PAUSED:
            setState(PausedState.createState());
            break;
        case State.PLAYBACK_COMPLETED:
            setState(PlaybackCompletedState.createState());
            break;
        case State.STOPPED:
            setState(StoppedState.createState());
            break;
        case State.ERROR:
            setState(ErrorState.createState(
                    mLastDataSource == null ? null : mLastDataSource.getUri(), what, extra, this));
            break;
        case State.RELEASED:
            setState(ReleasedState.createState());
            break;
        case State.BUFFERING:
            setState(BufferingState.createState());
            break;
        case State.FASTFORWARD_BUFFERING:
            setState(FastForwardBufferingState.createState());
            break;
        case State.REWIND_BUFFERING:
            setState(RewindBufferingState.createState());
            break;
        case State.FASTFORWARDING:
            setState(FastForwardingState.createState());
            break;
        case State.REWINDING:
            setState(RewindingState.createState());
            break;
        case State.PAUSEDFASTFORWARDING:
            setState(PausedFastForwardingState.createState());
            break;
        case State.PAUSEDREWINDING:
            setState(PausedRewindingState.createState());
            break;
        case State.PAUSEDSEEKING:
            setState(PausedSeekingState.createState());
            break;
        case State.PLAYINGSEEKING:
            setState(PlayingSeekingState.createState());
            break;
        case State.RESETED:
            setState(ResetedState.createState());
            break;
        case State.RESETED_PAUSED:
            setState(ResetedPausedState.createState());
            break;
        case State.RESETED_BUFFERING:
            setState(ResetedBufferingState.createState());
            break;
        case State.PREPARING:
            setState(PreparingState.createState());
            break;
        default:
            throw new IllegalArgumentException("No corresponding state for [" + state + "]");
        }
    }

    @Override
    public void createState(final int state) {
        // Both codes are VALUE_UNSET, since only ERROR reads them.
        createState(state, State.VALUE_UNSET, State.VALUE_UNSET);
    }

    @Override
    public IPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public synchronized boolean isBufferingStarted() {
        return mIsBufferingStarted;
    }

    @Override
    public boolean isMute() {
        // Reports the configured mute, not values passed to setMute.
        return mVideoConfig.isMute();
    }

    @Override
    public DataSource getLastDataSource() {
        return mLastDataSource;
    }

    @Override
    public void setProgressRefreshInterval(final int msecPeriod) {
        mProgressRefreshInterval = msecPeriod;
        // A running chain restarts at once, giving one immediate position update, so the new
        // period applies from now. With no chain running, the value is used when the chain next
        // starts.
        if (mRefreshHandler.hasMessages(MSG_NOTIFY_POSITION_REPEAT)) {
            mRefreshHandler.removeMessages(MSG_NOTIFY_POSITION_REPEAT);
            mRefreshHandler.sendEmptyMessage(MSG_NOTIFY_POSITION_REPEAT);
        }
    }

    @Override
    public int getProgressRefreshInterval() {
        return mProgressRefreshInterval;
    }

    /**
     * The constructor rejects a null context, Uri or config. Optional values default to false for
     * play-anywhere and pause-before-seek, and to Constants.PROGRESS_REFRESH_INTERVAL for the
     * refresh period. build() immediately takes the locks and creates the player.
     */
    public static class Builder {
        private final Uri mVideoUri;
        private final Context mContext;
        private final VideoConfig mVideoConfig;
        private boolean mIsPlayAnywhere;
        private int mProgressRefreshInterval = Constants.PROGRESS_REFRESH_INTERVAL;
        private String mTimedTextPath;
        private MediaPlayer.OnTimedTextListener mTimedTextListener;
        private boolean mIsPauseBeforeSeek;
        private IPlayer.OnSubtitleDataListener mOnSubtitleDataListener;

        public Builder(final Context context, final Uri videoUri, final VideoConfig videoConfig) {
            if (context == null || videoUri == null || videoConfig == null) {
                throw new IllegalArgumentException("No values can be null.");
            }
            mContext = context;
            mVideoUri = videoUri;
            mVideoConfig = videoConfig;
        }

        public Builder setIsPlayAnywhere(final boolean isPlayAnywhere) {
            mIsPlayAnywhere = isPlayAnywhere;
            return this;
        }

        public IMediaPlayerEngine build() {
            return new MediaPlayerEngineImp(this);
        }

        public Builder setTimedTextParam(final String timedTextPath,
                final MediaPlayer.OnTimedTextListener textListener) {
            mTimedTextPath = timedTextPath;
            mTimedTextListener = textListener;
            return this;
        }

        public Builder setSubtitleDataParam(final IPlayer.OnSubtitleDataListener onSubtitleDataListener) {
            mOnSubtitleDataListener = onSubtitleDataListener;
            return this;
        }

        public Builder setIsPauseBeforeSeek(final boolean isPauseBeforeSeek) {
            mIsPauseBeforeSeek = isPauseBeforeSeek;
            return this;
        }

        public Builder setProgressRefreshInterval(final int msecPeriod) {
            mProgressRefreshInterval = msecPeriod;
            return this;
        }
    }

    @Override
    public boolean isPauseBeforeSeek() {
        return mIsPauseBeforeSeek;
    }

    @Override
    public Mpd getMpd() {
        // Parsed lazily from the state's MPD text, using a URL derived from the video Uri, and
        // cached until releaseMediaPlayer. Empty or null text leaves it null, so the next call
        // tries again.
        if (mMpd != null) {
            return mMpd;
        }
        String xml = mState.getMpdFile(this);
        if (!TextUtils.isEmpty(xml)) {
            mMpd = Mpd.parseFromString(xml, AbsUtils.getMpdUrl(mVideoUri));
        }
        return mMpd;
    }

    @Override
    public void selectRepresentations(final int trackIndex, final int[] repIndexes) {
        mState.selectRepresentations(this, trackIndex, repIndexes);
    }

    @Override
    public void setError(final int what, final int extra, final Bundle info) {
        // The Uri is added only when a bundle is given. A null info is passed on to ErrorState as
        // is.
        if (info != null) {
            info.putParcelable("content_uri", mLastDataSource == null ? null
                    : mLastDataSource.getUri());
        }
        setState(ErrorState.createState(what, extra, info, this));
    }

    @Override
    public IAbsMetrics getAbsMetrics() {
        // Goes straight to the player, bypassing the current state.
        return getMediaPlayer().getAbsMetrics();
    }

    @Override
    public void flash(int playPosition) {
        // Reports the requested position at once instead of waiting for onSeekComplete. If a seek
        // is running, the request is queued.
        seekTo(playPosition);
        notifyPositionChanged(playPosition);
    }

    @Override
    public boolean isMethodSupported(Method method) {
        // Goes straight to the player with no state check.
        return getMediaPlayer().isMethodSupported(method);
    }
}
