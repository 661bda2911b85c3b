/*
 * Controls playback in a separate player service through the IPlayer interface. prepare, start,
 * pause and stop each make a remote call on IPlayerService, and the caller then blocks until the
 * matching state string arrives by broadcast. setDataSource binds the service, starts a
 * HandlerThread and registers a receiver on it. The receiver keeps only broadcasts carrying this
 * instance's player id: it queues state strings into Synchronizer for the blocked caller, and it
 * notifies listeners directly about states the service reached on its own. PositionMgr estimates
 * the position from elapsed time and tracks seeks, with WorkHandler polling while a seek is
 * pending. mState is checked through State.isValid, and release and reset tear down the service,
 * thread and receiver, so setDataSource must run again before the next prepare.
 */
package com.sonyericsson.mediaproxy.player.serviceplayer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.sonyericsson.mediaproxy.player.ErrorDetail;
import com.sonyericsson.mediaproxy.player.IAbsMetrics;
import com.sonyericsson.mediaproxy.player.IDASHMediaPlayer;
import com.sonyericsson.mediaproxy.player.IPlayer;
import com.sonyericsson.mediaproxy.player.SelectedTrack;
import com.sonyericsson.mediaproxy.player.TrackInfo;
import com.sonyericsson.mediaproxy.player.common.Method;
import com.sonyericsson.mediaproxy.player.common.PlayerNotifier;
import com.sonyericsson.mediaproxy.player.common.State;
import com.sonyericsson.mediaproxy.playerservice.IPlayerService;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/*
 * ServicePlayer
 * This is Client of Playback Service(PlayerService).
 */
public class ServicePlayer implements IPlayer {

    private static final boolean DOLOGGING = false;

    /**
     * Remote service proxy. It is null until setDataSource succeeds, and it is cleared on
     * disconnect, release and reset; most commands throw IllegalStateException while it is null.
     */
    private IPlayerService mPlayerService;
    /**
     * Explicit-component intent passed to ServicePlayerServiceCreator.create each time
     * setDataSource binds a service.
     */
    private final Intent mServiceStartIntent;
    /**
     * Unique per instance, combining uptime with a random long. Broadcasts whose player-id extra
     * differs are ignored, so several players can share the same broadcast actions.
     */
    private String mPlayerId;
    private SurfaceHolder mSurfaceHolder;
    private Context mContext;
    private Uri mUri;
    /**
     * Title and message of the first error broadcast after the last release or reset; later errors
     * do not overwrite it.
     */
    private ErrorDetail mErrorDetail;
    /**
     * The screen is kept on only while both this flag and mStayAwake are true; see
     * updateSurfaceScreenOn.
     */
    private boolean mScreenOnWhilePlaying;
    private boolean mStayAwake;
    private final PlayerNotifier mNotifier;
    private final Synchronizer mSynchronizer;
    /**
     * Local playback state. It is written only through changeState, which makes Error sticky.
     */
    private State mState;
    /**
     * Makes sure BUFFERING_START and BUFFERING_END reach the info listener strictly in pairs,
     * whatever the number of calls.
     */
    private boolean mIsBuffering;
    /**
     * Passed unchanged as the last argument of every open() call.
     */
    private final Bundle mBundle;
    /**
     * Runs the broadcast receiver and the position polling. It is set to null on teardown, which
     * turns refreshPositionDelayed and removeMsgRefreshPosition into no-ops.
     */
    private Handler mHandler;
    private HandlerThread mThread;

    /**
     * Used only while waiting for STATE_RELEASED during teardown.
     */
    private static final int RELEASE_TIMEOUT = 5000; // [ms]
    /**
     * Limit for each single poll of the state queue. An unrelated state that arrives starts a new
     * full wait, so a command can block longer than this in total.
     */
    private static final int TIMEOUT = 60000; // [ms]
    /**
     * A seek counts as finished once the reported position differs from the pre-seek position by
     * at least this amount.
     */
    private static final int SEEK_COMPLETE_THRESHOLD = 1000; // [ms]
    private static final int REFRESH_POSITION_PERIOD = 500; // [ms]
    private static final String HANDLER_THREAD_NAME = "ServicePlayerConnectionCtrl";
    private static final String SERVICE_PLAYER_ID_PREFIX = "ServicePlayer_";
    private final PositionMgr mPositionMgr;

    public ServicePlayer(Context con, Bundle bundle, String serviceAction, String targetPackageName,
            String targetClassName) {
        mBundle = bundle;
        // Gives a form such as ServicePlayer_<uptime ms>_<random hex>.
        mPlayerId = SERVICE_PLAYER_ID_PREFIX + SystemClock.elapsedRealtime() + "_"
                + Long.toHexString(new SecureRandom().nextLong());
        mSynchronizer = new Synchronizer();
        mNotifier = new PlayerNotifier(this);
        mState = State.Idle;
        mPositionMgr = new PositionMgr();
        mServiceStartIntent = new Intent(serviceAction);
        mServiceStartIntent.setComponent(new ComponentName(targetPackageName, targetClassName));
    }

    /**
     * Sends BUFFERING_START only if buffering is not already signalled, so repeated seeks produce
     * a single start event.
     */
    private void notifyBufferingStart() {
        if (!mIsBuffering) {
            mNotifier.notifyInfo(MEDIA_INFO_BUFFERING_START, 0);
            mIsBuffering = true;
        }
    }

    private void notifyBufferingEnd() {
        if (mIsBuffering) {
            mNotifier.notifyInfo(MEDIA_INFO_BUFFERING_END, 0);
            mIsBuffering = false;
        }
    }

    /**
     * Ends buffering first, so listeners get BUFFERING_END before the seek-complete callback.
     */
    private void notifySeekComplete() {
        notifyBufferingEnd();
        mNotifier.notifySeekComplete();
    }

    /**
     * Schedules one position poll 500 ms ahead on the work thread. It does nothing after teardown
     * has nulled mHandler.
     */
    private void refreshPositionDelayed() {
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(
                    WorkHandler.MSG_REFRESH_POSITION, REFRESH_POSITION_PERIOD);
        }
    }

    /**
     * Estimates the playback position locally so that getCurrentPosition needs no remote call. The
     * position is a base value plus the time elapsed since mStartPlayTime while playing. While a
     * seek is in flight, the seek target is reported until the service reports a position that has
     * moved away from the pre-seek one. All public entry points are synchronized, so the receiver
     * thread and callers see consistent fields.
     */
    private class PositionMgr {
        /**
         * Marks mNextSeek, and mDuration, as not set.
         */
        private static final int INVALID_TIME = -1;
        private long mStartPlayTime;
        private long mPlaybackPosition;
        private boolean mIsStopped;
        private boolean mIsSeeking;
        private int mNextSeek;
        private int mDuration;
        private int mPrevPosition;

        private PositionMgr() {
            clear();
        }

        /**
         * Resets for the next session. mDuration is left as it is and gets overwritten by the next
         * successful prepare.
         */
        private synchronized void clear() {
            mStartPlayTime = 0;
            mPlaybackPosition = 0;
            mIsStopped = true;
            mIsSeeking = false;
            mNextSeek = INVALID_TIME;
            mPrevPosition = 0;
        }

        /**
         * Re-bases on the service's real position when no seek is pending. During a seek, the seek
         * target already stored in mPlaybackPosition stays the base.
         */
        private synchronized void start() {
            if (!mIsSeeking) {
                mStartPlayTime = SystemClock.elapsedRealtime();
                mPlaybackPosition = getRealPlaybackPosition();
            }
            mIsStopped = false;
        }

        /**
         * Folds the elapsed play time into the base. For example, a base of 10000 stopped 3000 ms
         * after start becomes 13000. The guard keeps a second call from adding time twice.
         */
        private synchronized void stop() {
            if (!mIsStopped) {
                mPlaybackPosition += SystemClock.elapsedRealtime() - mStartPlayTime;
                mStartPlayTime = 0;
                mIsStopped = true;
            }
        }

        /**
         * Performs a seek on the service. It is called only from synchronized methods, so the lock
         * is held. The pre-seek real position is saved for the completion test in updatePosition.
         * The target becomes the reported position at once. When paused, the seek completes
         * immediately; in any other state it stays pending until a position report confirms it.
         */
        private void seekActual(int msec) {
            mPrevPosition = getRealPlaybackPosition();
            if (mPlayerService != null) {
                try {
                    mPlayerService.setPlaybackPosition(msec);
                } catch (RemoteException e) {
                    // The seek is aborted before any local field except mPrevPosition changes.
                    throw new IllegalStateException("RemoteException received.");
                }
                mPlaybackPosition = msec;
                // Buffering and polling begin only for the first seek of a chain. A chained seek
                // issued from updatePosition already has polling running.
                if (mState.equals(State.Started) && !mIsSeeking) {
                    notifyBufferingStart();
                    refreshPositionDelayed();
                }
                if (mState.equals(State.Paused)) {
                    notifySeekComplete();
                } else {
                    mIsSeeking = true;
                }
            }
        }

        /**
         * Coalesces seeks: while one is pending, only the latest target is kept. For example,
         * seek(5000) followed by seek(8000) and seek(9000) before completion issues 5000 now and
         * 9000 later, and 8000 is dropped.
         */
        private synchronized void seek(int msec) {
            if (mIsSeeking) {
                mNextSeek = msec;
            } else {
                seekActual(msec);
            }
        }

        /**
         * While stopped or seeking, returns the frozen base. Otherwise it returns base plus
         * elapsed time; for example, a base of 20000 started 1500 ms ago gives 21500. The result
         * is capped at mDuration unless that is INVALID_TIME, so a duration of 60000 turns 61200
         * into 60000.
         */
        private synchronized int getCurrentPosition() {
            int playbackPosition;
            if (mIsStopped || mIsSeeking) {
                playbackPosition = (int) (mPlaybackPosition);
            } else {
                playbackPosition = (int)(
                        SystemClock.elapsedRealtime() - mStartPlayTime + mPlaybackPosition);
            }
            if (mDuration == INVALID_TIME) {
                mDuration = getDuration();
            }
            if (mDuration != INVALID_TIME && mDuration < playbackPosition) {
                playbackPosition = mDuration;
            }

            return playbackPosition;
        }

        /**
         * Handles a position reported by the service. Without a pending seek, it simply re-bases.
         * With a seek pending, reports near the pre-seek position are ignored. For example, with
         * prev 30000, a report of 30400 is ignored and a report of 90100 (difference 60100 ≥ 1000)
         * ends the seek. A queued next seek is then issued instead of completing. The return value
         * is true only when the seek has really finished.
         */
        private synchronized boolean updatePosition(int msec) {
            boolean completed = false;
            if (!mIsSeeking) {
                mPlaybackPosition = msec;
                mStartPlayTime = SystemClock.elapsedRealtime();
            } else if (Math.abs(msec - mPrevPosition) >= SEEK_COMPLETE_THRESHOLD) {
                if (mNextSeek != INVALID_TIME) {
                    seekActual(mNextSeek);
                    mNextSeek = INVALID_TIME;
                } else {
                    mPlaybackPosition = msec;
                    mStartPlayTime = SystemClock.elapsedRealtime();
                    mIsSeeking = false;
                    completed = true;
                }
            }
            return completed;
        }

        private synchronized boolean isSeeking() {
            return mIsSeeking;
        }

        private synchronized void setDuration(int duration) {
            mDuration = duration;
        }

    } // PositionMgr

    /**
     * Synchronous remote query. It returns 0 when no service exists or the call fails, which
     * callers cannot tell apart from position zero.
     */
    private int getRealPlaybackPosition() {
        int ret = 0;
        if (mPlayerService != null) {
            try {
                ret = mPlayerService.getPlaybackPosition();
            } catch (RemoteException e) {
                // Do nothing.
            }
        }
        return ret;
    }

    /**
     * Stops the seek-polling chain. pause and stop call it so that no polls run while not playing.
     */
    private void removeMsgRefreshPosition() {
        if (mHandler != null) {
            mHandler.removeMessages(WorkHandler.MSG_REFRESH_POSITION);
        }
    }

    /**
     * get absolute metrics interface class.
     * Not support. Just return null.
     */
    @Override
    public IAbsMetrics getAbsMetrics() {
        return null;
    }

    @Override
    public void start() {
        // Invalid calls also force the Error state before throwing, so the player has to be reset
        // afterward.
        if (!mState.isValid(Method.Start)) {
            changeStateAndWakeMode(State.Error);
            throw new IllegalStateException("start() is not valid in this state.");
        }
        // The keep-screen-on flag is raised before the remote call. changeStateAndWakeMode drops
        // it again whenever a non-Started state is set.
        stayAwake(true);
        if (mPlayerService == null) {
            throw new IllegalStateException("player is not created.");
        }
        try {
            // The flag must be set before play(), so that the receiver treats the resulting
            // STATE_PLAYING as the answer to this call and not as a service-initiated start.
            mSynchronizer.setWaitForPlaying();
            mPlayerService.play();
        } catch (RemoteException e) {
            throw new IllegalStateException("RemoteException received.");
        }
        WaitResult ret = mSynchronizer.waitForState(
                "com.sonyericsson.mediaproxy.playerservice.playercallbacks.STATE_PLAYING", TIMEOUT);
        if (!ret.equals(WaitResult.Success)) {
            throw new IllegalStateException("start() is not valid in this state.");
        }
        // Read before the state change below, which would overwrite Prepared.
        boolean isPrepared = mState.equals(State.Prepared);
        mPositionMgr.start();
        changeStateAndWakeMode(State.Started);
        // When resuming from pause or stop with a seek still pending, polling had been cancelled,
        // so buffering is signalled again and polling restarts.
        if (!isPrepared) {
            if (mPositionMgr.isSeeking()) {
                notifyBufferingStart();
                refreshPositionDelayed();
            }
        }
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        if (!mState.isValid(Method.SeekTo)) {
            changeStateAndWakeMode(State.Error);
            throw new IllegalStateException("seekTo() is not valid in this state.");
        }
        if (mPlayerService == null) {
            throw new IllegalStateException("player is not created.");
        }
        // Remote failures surface from PositionMgr as IllegalStateException.
        mPositionMgr.seek(msec);
    }

    @Override
    public void stop() throws IllegalStateException {
        if (!mState.isValid(Method.Stop)) {
            changeStateAndWakeMode(State.Error);
            throw new IllegalStateException("stop() is not valid in this state.");
        }
        if (mPlayerService == null) {
            throw new IllegalStateException("ServicePlayer is not created.");
        }
        // Stop is carried out as a pause on the service; only the local state distinguishes
        // Stopped from Paused.
        try {
            mSynchronizer.setWaitForPaused();
            mPlayerService.pause();
        } catch (RemoteException e) {
            throw new IllegalStateException("RemoteException received.");
        }
        removeMsgRefreshPosition();
        WaitResult ret = mSynchronizer.waitForState(
                "com.sonyericsson.mediaproxy.playerservice.playercallbacks.STATE_PAUSED", TIMEOUT);
        // On Timeout or Error the local state is left unchanged, apart from any Error already set
        // by the receiver.
        if (ret.equals(WaitResult.Success)) {
            mPositionMgr.stop();
            changeStateAndWakeMode(State.Stopped);
        } else if (ret.equals(WaitResult.AlreadyReleased)) {
            mPositionMgr.stop();
            changeStateAndWakeMode(State.End);
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        if (!mState.isValid(Method.Pause)) {
            changeStateAndWakeMode(State.Error);
            throw new IllegalStateException("pause() is not valid in this state.");
        }
        if (mPlayerService == null) {
            throw new IllegalStateException("ServicePlayer is not created.");
        }
        // Calling pause while already paused is a no-op and makes no remote call.
        if (!State.Paused.equals(mState)) {
            try {
                mSynchronizer.setWaitForPaused();
                mPlayerService.pause();
            } catch (RemoteException e) {
                throw new IllegalStateException("RemoteException received.");
            }
            removeMsgRefreshPosition();
            WaitResult ret = mSynchronizer.waitForState(
                    "com.sonyericsson.mediaproxy.playerservice.playercallbacks.STATE_PAUSED", TIMEOUT);
            if (ret.equals(WaitResult.Success)) {
                mPositionMgr.stop();
                changeStateAndWakeMode(State.Paused);
            } else if (ret.equals(WaitResult.AlreadyReleased)) {
                mPositionMgr.stop();
                changeStateAndWakeMode(State.End);
            }
        }
    }

    /**
     * Unlike reset, this also clears every registered listener.
     */
    @Override
    public void release() {
        releasePlayerService();
        changeStateAndWakeMode(State.End);
        mNotifier.clear();
        mErrorDetail = null;
    }

    /**
     * Listeners survive, so the same instance can be reused after a new setDataSource.
     */
    @Override
    public void reset() {
        releasePlayerService();
        changeStateAndWakeMode(State.Idle);
        mErrorDetail = null;
    }

    @Override
    public void prepare() throws IOException, IllegalStateException {
        prepare(0);
    }

    /**
     * Shared by every prepare variant. playPosition is forwarded to open(), and the call blocks
     * until the service reports STATE_OPENED.
     */
    private void prepare(int playPosition) throws IOException, IllegalStateException {
        if (!mState.isValid(Method.Prepare)) {
            throw new IllegalStateException("prepare() is not valid in this state.");
        }
        if (mUri == null) {
            throw new IllegalStateException("Data source is not set.");
        }
        if (mPlayerService == null) {
            throw new IllegalStateException("ServicePlayer is not created.");
        }
        try {
            // The playing-wait flag is not cleared by a wait for STATE_OPENED, so it stays set
            // after prepare. A STATE_PLAYING broadcast arriving before start() is therefore queued
            // and not handled as a self-start.
            mSynchronizer.setWaitForPlaying();
            mPlayerService.open(mUri, 0, playPosition, true, mBundle);
        } catch (RemoteException e) {
            throw new IllegalStateException("RemoteException received.");
        }
        WaitResult ret = mSynchronizer.waitForState(
                "com.sonyericsson.mediaproxy.playerservice.playercallbacks.STATE_OPENED", TIMEOUT);
        if (ret.equals(WaitResult.Success)) {
            // The state is set before getDuration runs, since getDuration validates mState and
            // moves to Error when the method is not allowed.
            changeStateAndWakeMode(State.Prepared);
            mPositionMgr.setDuration(getDuration());
        } else {
            if (ret.equals(WaitResult.AlreadyReleased)) {
                changeStateAndWakeMode(State.End);
            }
            throw new IllegalStateException("prepare() is not valid in this state.");
        }

    }

    /**
     * The track selections are ignored, and the service decides the tracks.
     */
    @Override
    public SelectedTrack[] prepare(SelectedTrack audio, SelectedTrack subtitle)
            throws IOException, IllegalStateException {
        prepare(0);
        return SelectedTrack.UNSELECTED;
    }

    @Override
    public SelectedTrack[] prepareAndSeek(SelectedTrack audio, SelectedTrack subtitle,
            int playPosition) throws IOException, IllegalStateException {
        prepare(playPosition);
        return SelectedTrack.UNSELECTED;
    }

    @Override
    public void prepareAsync() throws IOException, IllegalStateException {
        throw new UnsupportedOperationException("prepareAsync is not supported.");
    }

    @Override
    public void prepareAsync(SelectedTrack audio, SelectedTrack subtitle)
            throws IOException, IllegalStateException {
        throw new UnsupportedOperationException("prepareAsync is not supported.");
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        mSurfaceHolder = sh;
        updateSurfaceScreenOn();
    }

    /**
     * Called with true from start() and with false on any other state change.
     */
    private void stayAwake(boolean awake) {
        mStayAwake = awake;
        updateSurfaceScreenOn();
    }

    /**
     * The screen is kept on only when screen-on-while-playing is requested and playback has
     * started; with no surface held, only the flags are stored.
     */
    private void updateSurfaceScreenOn() {
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
        }
    }

    /**
     * The service is bound and the receiver registered here, before the uri is stored. If binding
     * fails, the exception leaves the state unchanged.
     */
    @Override
    public void setDataSource(Context c, Uri uri) throws IOException, IllegalArgumentException,
            SecurityException, IllegalStateException {
        if (!mState.isValid(Method.SetDataSource)) {
            throw new IllegalStateException("setDataSource() is not valid in this state.");
        }
        if (c == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        if (uri == null) {
            throw new IllegalArgumentException("Uri must not be null.");
        }
        createPlayerService(c);
        mUri = uri;
        changeStateAndWakeMode(State.Initialized);
    }

    @Override
    public void setDataSourceDtcpIpOikake(Context c, Uri uri, long duration) {
        throw new UnsupportedOperationException("ServicePlayer dose not support");
    }

    @Override
    public void setDataSourceProgressiveDL(Context c, Uri uri, long fileSize)
            throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException, UnsupportedOperationException {
        throw new UnsupportedOperationException("ServicePlayer dose not support");
    }

    @Override
    public boolean isMethodSupported(Method method) {
        boolean ret = false;
        switch (method) {
            case Start:
            case SeekTo:
            case Stop:
            case Pause:
            case Release:
            case Reset:
            case Prepare:
            case SetDisplay:
            // Each listed method returns true, including some that are accepted but do nothing
            // here, such as setPlaySpeed.
            case SetDataSource:
            case SetPlaySpeed:
            case SetAudioStreamType:
            case GetDuration:
            case GetCurrentPosition:
            case GetVideoWidth:
            case GetVideoHeight:
            case GetAudioSessionId:
            case IsPlaying:
            case SetScreenOnWhilePlaying:
            case GetMetadata:
            case GetErrorDetail:
                ret = true;
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    public TrackInfo[] getTrackInfo() throws IllegalStateException {
        return TrackInfo.EMPTY_ARRAY;
    }

    @Override
    public void selectTrack(int index) throws IllegalStateException {
    }

    @Override
    public void deselectTrack(int index) throws IllegalStateException {
    }

    @Override
    public void setSubtitleSurfaceHolder(SurfaceHolder sh) {
    }

    @Override
    public void setVideoScalingMode(int mode) {
    }

    /**
     * Binds the service, then creates the work thread and registers the receiver on its handler.
     * onReceive therefore runs on that thread, not on the caller's, so a caller blocked in
     * waitForState can be woken by the broadcasts it waits for.
     */
    private void createPlayerService(Context c) {
        // On service death, the proxy is dropped and listeners get SERVER_DIED. Later commands
        // then throw because mPlayerService is null.
        ServicePlayerServiceListener listener = new ServicePlayerServiceListener() {
            @Override
            public void onPlayerDisconnected(IPlayerService playerService) {
                if (mPlayerService != null) {
                    ServicePlayerServiceCreator.release(mContext, mPlayerService);
                    mPlayerService = null;
                }
                mNotifier.notifyError(MEDIA_ERROR_SERVER_DIED, Integer.MIN_VALUE);
            }
        };
        mPlayerService = ServicePlayerServiceCreator.create(
                c, mPlayerId, listener, mServiceStartIntent);
        if (mPlayerService == null) {
            throw new IllegalStateException("Player creation failed.");
        }
        mThread = new HandlerThread(HANDLER_THREAD_NAME);
        mThread.start();
        Looper looper = mThread.getLooper();
        if (looper == null) {
            throw new IllegalStateException("looper cannot be gotten!");
        }
        mHandler = new WorkHandler(looper);
        IntentFilter f = new IntentFilter();
        f.addAction("com.sonyericsson.mediaproxy.playerservice.playercallbacks.ACTION_PLAYER_STATE");
        f.addAction("com.sonyericsson.mediaproxy.playerservice.playercallbacks.ACTION_PLAYBACK_INFO");
        c.getApplicationContext().registerReceiver(mBroadcastReceiver, f, null, mHandler);
        // releasePlayerService unregisters the receiver only when mContext is non-null, so a
        // failed registration leaves nothing to undo.
        mContext = c; // Set after registerReceiver() to prevent throwing exception
    }

    private class WorkHandler extends Handler {
        private static final int MSG_REFRESH_POSITION = 1;

        private WorkHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_POSITION:
                    handleMsgRefreshPosition();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        /**
         * Runs every 500 ms while a seek is pending. It polls the real position, completes the
         * seek when updatePosition confirms it, and otherwise reschedules itself. The second
         * isSeeking check stops the chain when the seek has ended.
         */
        private void handleMsgRefreshPosition() {
            if (mPositionMgr.isSeeking()) {
                int realPlaybackPosition = getRealPlaybackPosition();
                boolean completed = mPositionMgr.updatePosition(realPlaybackPosition);
                if (completed) {
                    notifySeekComplete();
                } else if (mPositionMgr.isSeeking()) {
                    refreshPositionDelayed();
                }
            }
        }
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing or different player-id extra means the broadcast belongs to another
            // player.
            if(intent != null && isMyPlayerId(intent)) {
                String action = intent.getAction();
                if ("com.sonyericsson.mediaproxy.playerservice.playercallbacks.ACTION_PLAYER_STATE"
                        .equals(action)) {
                    String state = getStateFromIntent(intent);
                    if ("com.sonyericsson.mediaproxy.playerservice.playercallbacks.STATE_IDLE"
                            .equals(state)) {
                        changeStateAndWakeMode(State.PlaybackCompleted);
                        mNotifier.notifyCompletion();
                    } else if ("com.sonyericsson.mediaproxy.playerservice.playercallbacks.STATE_PLAYING"
                            .equals(state)) {
                        // Started by the service itself, not by start()
                        if (!mState.equals(State.Started) && !mSynchronizer.isWaitForPlaying()) {
                            mPositionMgr.start();
                            changeState(State.Started);
                            mNotifier.notifyStarted();
                            if (mPositionMgr.isSeeking()) {
                                notifyBufferingStart();
                                refreshPositionDelayed();
                            }
                            return;
                        }
                    } else if ("com.sonyericsson.mediaproxy.playerservice.playercallbacks.STATE_PAUSED"
                            .equals(state)) {
                        // Paused by the service itself, not by pause() or stop()
                        if (!State.Paused.equals(mState) && !mSynchronizer.isWaitForPaused()) {
                            removeMsgRefreshPosition();
                            mPositionMgr.stop();
                            changeState(State.Paused);
                            mNotifier.notifyPaused();
                            return;
                        }
                    } else if ("com.sonyericsson.mediaproxy.playerservice.playercallbacks.STATE_ERROR"
                            .equals(state)) {
                        int error = intent.getIntExtra(
                                "com.sonyericsson.mediaproxy.playerservice.playercallbacks.EXTRA_ERROR_CODE", 0);
                        String errorMsg = intent.getStringExtra(
                                "com.sonyericsson.mediaproxy.playerservice.playercallbacks.EXTRA_ERROR_MESSAGE");
                        Log.d("MediaProxyPlayer", "Received error"
                                + " error code = " + error
                                + " error message = " + errorMsg);
                        // Only codes 0 and 1 are treated as errors. They are queued afterward, so
                        // a pending waitForState ends with Error. Any other code is dropped
                        // without being queued.
                        if (error == 1 || error == 0) {
                            removeMsgRefreshPosition();
                            changeStateAndWakeMode(State.Error);
                            setErrorDetail(intent);
                            mNotifier.notifyError(
                                    convertErrorWhat(error), convertErrorExtra(error));
                        } else {
                            return;
                        }
                    }
                    // States with no branch above, such as STATE_OPENED and STATE_RELEASED, reach
                    // the waiting caller only through this queue.
                    mSynchronizer.setState(state);
                } else if ("com.sonyericsson.mediaproxy.playerservice.playercallbacks.ACTION_PLAYBACK_INFO"
                        .equals(action)) {
                    // A missing extra yields -1, which is still passed to updatePosition.
                    int pos = intent.getIntExtra(
                            "com.sonyericsson.mediaproxy.playerservice.playercallbacks.EXTRA_PLAYBACK_POSITION_CHANGED",
                            -1);
                    if (mPositionMgr.updatePosition(pos)) {
                        notifySeekComplete();
                        removeMsgRefreshPosition();
                    }
                }
            }
        }

        // A missing or empty state extra is mapped to STATE_ERROR. With no error-code extra the
        // code defaults to 0, so such a broadcast is treated as an error.
        private String getStateFromIntent(Intent intent) {
            String ret;
            if (intent == null) {
                ret = "com.sonyericsson.mediaproxy.playerservice.playercallbacks.STATE_ERROR";
            } else {
                ret = intent.getStringExtra(
                        "com.sonyericsson.mediaproxy.playerservice.playercallbacks.EXTRA_STATE");
                if (TextUtils.isEmpty(ret)) {
                    ret = "com.sonyericsson.mediaproxy.playerservice.playercallbacks.STATE_ERROR";
                }
            }
            return ret;
        }

        private boolean isMyPlayerId(Intent intent) {
            String playerId = intent.getStringExtra(
                    "com.sonyericsson.mediaproxy.playerservice.playercallbacks.EXTRA_PLAYER_ID");
            return playerId != null && mPlayerId.equals(playerId);
        }

        // Only the first error is kept. release and reset clear it so that a new session can
        // record its own.
        private void setErrorDetail(Intent intent) {
            if (mErrorDetail == null) {
                String errMsg = intent.getStringExtra(
                        "com.sonyericsson.mediaproxy.playerservice.playercallbacks.EXTRA_ERROR_TITLE");
                String errDetail = intent.getStringExtra(
                        "com.sonyericsson.mediaproxy.playerservice.playercallbacks.EXTRA_ERROR_MESSAGE");
                mErrorDetail = new ErrorDetail(errMsg, errDetail);
            }
        }

        // Every code maps to MEDIA_ERROR_UNKNOWN.
        private int convertErrorWhat(int errorCode) {
            int ret = MEDIA_ERROR_UNKNOWN;
            switch (errorCode) {
                default:
                    ret = MEDIA_ERROR_UNKNOWN;
                    break;
            }
            return ret;
        }

        // Code 0 gives the extra -1010; every other code gives Integer.MIN_VALUE.
        private int convertErrorExtra(int errorCode) {
            int ret = Integer.MIN_VALUE;
            switch (errorCode) {
                case 0:
                    ret = -1010;
                    break;
                default:
                    ret = Integer.MIN_VALUE;
                    break;
            }
            return ret;
        }
    };

    /**
     * Interrupts yield Timeout; poll timeouts and STATE_ERROR yield Error.
     */
    private enum WaitResult {
        Success,
        AlreadyReleased,
        Timeout,
        Error
    }

    /**
     * Hands state strings from the receiver thread to a caller blocked in a command. It also
     * records which command is waiting, so the receiver can tell answered states from
     * service-initiated ones. mServiceState holds the last state consumed and carries over between
     * waits.
     */
    private class Synchronizer {
        private static final int NUM_OF_QUEUE = 8;
        private BlockingQueue<String> mQueue;
        private String mServiceState;
        private boolean mIsWaitForPlaying;
        private boolean mIsWaitForPaused;

        private Synchronizer() {
            // A fair queue of 8 entries. put() blocks the receiver thread while 8 states remain
            // unconsumed.
            mQueue = new ArrayBlockingQueue<String>(NUM_OF_QUEUE, true);
        }

        /**
         * Returns false if interrupted while waiting for room in the queue; its caller ignores the
         * result.
         */
        private boolean setState(String state) {
            boolean ret = true;
            try {
                mQueue.put(state);
            } catch (InterruptedException e) {
                ret = false;
            }
            return ret;
        }

        /**
         * Returns Success at once when the last consumed state already matches, for example a
         * stop() called right after pause() has already seen STATE_PAUSED. Otherwise it consumes
         * queued states one by one and discards the ones that do not match, until one of them
         * matches, STATE_RELEASED or STATE_ERROR arrives, or a poll times out.
         */
        private WaitResult waitForState(String state, long timeout) {
            WaitResult ret = WaitResult.Success;
            while (!state.equals(mServiceState)) {
                if ("com.sonyericsson.mediaproxy.playerservice.playercallbacks.STATE_RELEASED"
                        .equals(mServiceState)) {
                    ret = WaitResult.AlreadyReleased;
                    synchronized (this) {
                        mIsWaitForPlaying = false;
                        mIsWaitForPaused = false;
                    }
                    break;
                }
                try {
                    // The timeout restarts with every poll, so each unrelated state extends the
                    // total wait.
                    mServiceState = mQueue.poll(timeout, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    mNotifier.notifyError(MEDIA_ERROR_UNKNOWN, Integer.MIN_VALUE);
                    ret = WaitResult.Timeout;
                    break;
                }
                if (mServiceState == null) {
                    // The poll timed out, so listeners get an error with extra -1005.
                    mNotifier.notifyError(MEDIA_ERROR_UNKNOWN, -1005);
                    ret = WaitResult.Error;
                    break;
                }
                if (mServiceState.equals(
                        "com.sonyericsson.mediaproxy.playerservice.playercallbacks.STATE_ERROR")) {
                    // STATE_ERROR is queued only after the receiver has moved to Error and
                    // notified the listener, so the wait stops here as Error instead of running
                    // to the timeout.
                    ret = WaitResult.Error;
                    break;
                }
            }
            // Only the flag matching the awaited state is cleared. A wait for STATE_OPENED or
            // STATE_RELEASED leaves both flags as they were.
            if (state.equals("com.sonyericsson.mediaproxy.playerservice.playercallbacks.STATE_PLAYING")) {
                synchronized (this) {
                    mIsWaitForPlaying = false;
                }
            }
            else if (state.equals("com.sonyericsson.mediaproxy.playerservice.playercallbacks.STATE_PAUSED")) {
                synchronized (this) {
                    mIsWaitForPaused = false;
                }
            }
            return ret;
        }

        private synchronized void setWaitForPlaying() {
            mIsWaitForPlaying = true;
        }

        private synchronized void setWaitForPaused() {
            mIsWaitForPaused = true;
        }

        private synchronized boolean isWaitForPlaying() {
            return mIsWaitForPlaying;
        }

        private synchronized boolean isWaitForPaused() {
            return mIsWaitForPaused;
        }
    }

    @Override
    public int getDuration() {
        int duration = 0;
        // An invalid call does not throw: it moves to Error, reports extra -1083 to the error
        // listener and returns 0.
        if (!mState.isValid(Method.GetDuration)) {
            Log.w("MediaProxyPlayer", "invalid state for getDuration() : " + mState.name());
            changeStateAndWakeMode(State.Error);
            mNotifier.notifyError(MEDIA_ERROR_UNKNOWN, -1083);
        } else {
            if (mPlayerService == null) {
                throw new IllegalStateException("ServicePlayer is not created.");
            }
            try {
                // A failed remote call returns 0.
                duration = mPlayerService.getDuration();
            } catch (RemoteException e) {
                // Keep the default duration.
            }
        }
        return duration;
    }

    @Override
    public int getCurrentPosition() {
        int position = 0;
        // Unlike getDuration, an invalid call reports the error but keeps the current state.
        if (!mState.isValid(Method.GetCurrentPosition)) {
            Log.w("MediaProxyPlayer",
                    "invalid state for getCurrentPosition() : " + mState.name());
            mNotifier.notifyError(MEDIA_ERROR_UNKNOWN, -1083);
        } else {
            if (mPlayerService == null) {
                throw new IllegalStateException("ServicePlayer is not created.");
            }
            // Served from the local estimate, without a remote call.
            position = mPositionMgr.getCurrentPosition();
        }
        return position;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        if (!mState.isValid(Method.IsPlaying)) {
            throw new IllegalStateException("isPlaying() is not valid in this state.");
        }
        // True only in Started. A seek in progress still counts as playing.
        return mState.equals(State.Started);
    }

    @Override
    public void setPlaySpeed(float speed) throws IllegalStateException {
    }

    @Override
    public void setAudioStreamType(int streamtype) {
    }

    @Override
    public void setMute(boolean isMute) {
        // Unmuting is accepted as a no-op; only muting is refused.
        if (isMute) {
            throw new UnsupportedOperationException("ServicePlayer dose not support mute");
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (!mState.isValid(Method.SetScreenOnWhilePlaying)) {
            throw new IllegalStateException(
                    "setScreenOnWhilePlaying() is not valid in this state.");
        }
        mScreenOnWhilePlaying = screenOn;
        updateSurfaceScreenOn();
    }

    @Override
    public Object getMetadata(boolean update_only, boolean apply_filter) {
        return null;
    }

    @Override
    public ErrorDetail getErrorDetail() {
        if (!mState.isValid(Method.GetErrorDetail)) {
            throw new IllegalStateException("getErrorDetail() is not valid in this state.");
        }
        // Null unless an error broadcast with code 0 or 1 has arrived since the last release or
        // reset.
        return mErrorDetail;
    }

    @Override
    public IDASHMediaPlayer getDASHMediaPlayer() {
        return null;
    }

    /**
     * Listeners are held by mNotifier. release clears them, while reset keeps them.
     */
    @Override
    public void setOnCompletionListener(OnCompletionListener completionListener) {
        mNotifier.setOnCompletionListener(completionListener);
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener bufferingListener) {
        mNotifier.setOnBufferingUpdateListener(bufferingListener);
    }

    @Override
    public void setOnInfoListener(OnInfoListener infoListener) {
        mNotifier.setOnInfoListener(infoListener);
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener seekCompleteListener) {
        mNotifier.setOnSeekCompleteListener(seekCompleteListener);
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener videoSizeChangedListener) {
        mNotifier.setOnVideoSizeChangedListener(videoSizeChangedListener);
    }

    @Override
    public void setOnErrorListener(OnErrorListener errorListener) {
        mNotifier.setOnErrorListener(errorListener);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener preparedListener) {
        mNotifier.setOnPreparedListener(preparedListener);
    }

    @Override
    public void setOnAutoStartedListener(OnAutoStartedListener autoStartedListener) {
        mNotifier.setOnAutoStartedListener(autoStartedListener);
    }

    @Override
    public void setOnAutoPausedListener(OnAutoPausedListener autoPausedListener) {
        mNotifier.setOnAutoPausedListener(autoPausedListener);
    }

    /**
     * The keep-screen-on flag is dropped before changeState runs, so it is dropped even when a
     * sticky Error rejects the new state.
     */
    private void changeStateAndWakeMode(State newState) {
        // If not start, cancel keepScreenOn setting
        if (!State.Started.equals(newState)) {
            stayAwake(false);
        }
        changeState(newState);
    }

    /**
     * Synchronized, so state changes from the receiver thread and from callers are serialized. For
     * example, while in Error, changeState(Paused) returns silently and changeState(Idle) is
     * applied.
     */
    private synchronized void changeState(State newState) {
        if (newState == null) {
            throw new IllegalArgumentException("State must not be null.");
        }
        // Error state can only be left through Idle or End
        if (State.Error.equals(mState)) {
            switch (newState) {
                case Idle:
                case End:
                    break;
                default:
                    return;
            }
        }
        mState = newState;
    }

    /**
     * Skips the remote release when no service exists, as after a disconnect or a failed
     * createPlayerService().
     */
    private void releasePlayerService() {
        // The receiver and work thread must still be alive while waiting, so that the
        // STATE_RELEASED broadcast can be delivered. They are torn down only afterward.
        if (mPlayerService != null) {
            try {
                mPlayerService.release();
            } catch (RemoteException e) {
                // Ignored.
            }
            mSynchronizer.waitForState(
                    "com.sonyericsson.mediaproxy.playerservice.playercallbacks.STATE_RELEASED",
                    RELEASE_TIMEOUT);
            // Without this, the next session's waitForState would see the stale STATE_RELEASED and
            // return AlreadyReleased at once.
            mSynchronizer.mServiceState = null;
        }
        if (mHandler != null) {
            mHandler.removeMessages(WorkHandler.MSG_REFRESH_POSITION);
            mHandler = null;
        }
        if (mThread != null) {
            // quit() ends the looper, and join() waits until the work thread has finished before
            // the receiver is unregistered.
            mThread.quit();
            try {
                mThread.join();
            } catch (InterruptedException e) {
            }
            mThread = null;
        }
        if (mPlayerService != null) {
            ServicePlayerServiceCreator.release(mContext, mPlayerService);
            mPlayerService = null;
        }
        if (mContext != null) {
            mContext.getApplicationContext().unregisterReceiver(mBroadcastReceiver);
            mContext = null;
        }
        // Clear playing state manager for next playback
        mPositionMgr.clear();
    }
}
