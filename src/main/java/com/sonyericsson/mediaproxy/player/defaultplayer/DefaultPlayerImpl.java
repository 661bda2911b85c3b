/*
 * Wraps an IMediaPlayer (the Android player, or a SomcMediaPlayer for VU content) behind the
 * IPlayer interface. Client calls mostly pass straight through. Player callbacks are wrapped so
 * that client listeners receive this object rather than the inner player. For sources set through
 * setDataSourceDtcpIpOikake or setDataSourceProgressiveDL, a BufferingStatusController watches
 * buffering, pauses and resumes the player, and reports buffering progress through PlayerNotifier.
 * That notifier calls back into this class's IPlayer listener methods. For non-dlna sources,
 * SeekWindingUtil emulates play speeds by issuing seeks through an inner adapter. The expected
 * order is: set the data source, register listeners, then prepare; tracks are chosen only once
 * preparation has finished.
 */
package com.sonyericsson.mediaproxy.player.defaultplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.sonyericsson.mediaproxy.player.ErrorDetail;
import com.sonyericsson.mediaproxy.player.IAbsMetrics;
import com.sonyericsson.mediaproxy.player.IDASHMediaPlayer;
import com.sonyericsson.mediaproxy.player.IMediaPlayer;
import com.sonyericsson.mediaproxy.player.IPlayer;
import com.sonyericsson.mediaproxy.player.Metadata;
import com.sonyericsson.mediaproxy.player.SelectedTrack;
import com.sonyericsson.mediaproxy.player.SubtitleData;
import com.sonyericsson.mediaproxy.player.TrackInfo;
import com.sonyericsson.mediaproxy.player.common.Method;
import com.sonyericsson.mediaproxy.player.common.PlayerNotifier;
import com.sonyericsson.mediaproxy.player.common.TrackSelectionUtil;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * Implements the IMediaPlayer listener types to receive the inner player's callbacks. It also
 * implements the IPlayer buffering and info listeners, so the notifier can send
 * controller-generated events back through the same forwarding methods.
 */
public class DefaultPlayerImpl implements IPlayer,
        IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnSubtitleDataListener,
        IPlayer.OnBufferingUpdateListener, IPlayer.OnInfoListener
{
    private static final String TAG = "MediaProxyPlayer";
    /**
     * Passed to SeekWindingUtil.setSeekUpdateTime in setupSeekUtil.
     */
    private static final long SEEK_UPDATE_PERIOD = 200;
    private final IMediaPlayer mPlayer;
    private final SeekWindingUtilAdapter mSeekUtilAdapter;
    /**
     * Not final because setupSeekUtil creates it after the adapter exists. It is created once and
     * reused across reset.
     */
    private SeekWindingUtil mSeekUtil;
    protected Uri mUri;
    private final PlayerNotifier mNotifier;
    private BufferingStatusController mBufferingStatusController;
    /**
     * Stays -1 until the first buffering update. getSeekableTime treats a negative value as fully
     * seekable.
     */
    private int mBufferedPercent;
    private OnPreparedListener mOnPreparedListener;
    /**
     * Audio and subtitle choices saved by prepareAsync(audio, subtitle). onPrepared applies them
     * and then clears them.
     */
    private SelectedTrack mAudioTrack;
    private SelectedTrack mSubtitleTrack;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnInfoListener mOnInfoListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnErrorListener mOnErrorListener;
    private String mTimedTextPath;
    private MediaPlayer.OnTimedTextListener mOnTimedTextListener;
    private OnSubtitleDataListener mOnSubtitleDataListener;
    private IDASHMediaPlayer mIDashMediaPlayer;
    /**
     * While true, getCurrentPosition returns mCurrentPositionWhileSeeking instead of the player's
     * live position.
     */
    private boolean mIsSeeking;
    private int mCurrentPositionWhileSeeking;
    /**
     * The value -1 marks a source not set through setDataSourceDtcpIpOikake. release and reset
     * store -1 again, so the checks in checkIsSeekAvailable and
     * setOnBufferingUpdateListener treat a reset player the same as a new one. Any value
     * above 0 overrides the player's duration.
     */
    private long mOikakeDuration = -1;
    /**
     * Only for URIs with this scheme does setPlaySpeed send the speed to the player itself.
     */
    private static final String SCHEME_DLNA = "dlna";

    public DefaultPlayerImpl(final IMediaPlayer player) {
        mPlayer = player;
        // Buffering updates are attached here by default. setDataSourceDtcpIpOikake later detaches
        // them.
        mPlayer.setOnBufferingUpdatedListener(this);
        mPlayer.setOnSeekCompletedListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                mIsSeeking = false;
            }
        });
        mCurrentPositionWhileSeeking = -1;
        mBufferedPercent = -1;
        mSeekUtilAdapter = new SeekWindingUtilAdapter();
        setupSeekUtil();
        mNotifier = new PlayerNotifier(this);
        // mListener is a field initializer, so it already holds its value when this line runs.
        mBufferingStatusController = new BufferingStatusController(this, mListener);
    }

    public DefaultPlayerImpl() {
        // Uses the plain Android player with no timed text, subtitle listener or DASH support.
        this(new AndroidMediaPlayer());
    }

    private void addTimedTextSource() {
        // Adds the stored path as a SubRip source only when a path was given.
        if (!TextUtils.isEmpty(mTimedTextPath)) {
            mPlayer.addTimedTextSource(mTimedTextPath, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
        }
    }

    private boolean isTimedTextEnabled() {
        return (mOnTimedTextListener != null);
    }

    public DefaultPlayerImpl(final String timedTextPath, final MediaPlayer.OnTimedTextListener timedTextListener,
                             final OnSubtitleDataListener subtitleDataListener, final boolean isVuContent,
                             final Map<String, Integer> customMediaFormatParams) {
        // getMediaPlayer is static because a call inside this(...) cannot use instance methods.
        // The VU flag chooses the inner player type.
        this(getMediaPlayer(isVuContent, customMediaFormatParams));
        mTimedTextPath = timedTextPath;
        mOnTimedTextListener = timedTextListener;
        mOnSubtitleDataListener = subtitleDataListener;
        if (mOnTimedTextListener != null) {
            mPlayer.setOnTimedTextListener(mOnTimedTextListener);
        }
        if (mOnSubtitleDataListener != null) {
            // Registers this object rather than the client listener, so onSubtitleData can pass
            // the wrapper to the client.
            mPlayer.setOnSubtitleDataListener(this);
        }
        if (isVuContent) {
            // The cast succeeds only if the player built for VU content implements
            // IDASHMediaPlayer; otherwise it throws ClassCastException. For other content the DASH
            // accessors return null or do nothing.
            mIDashMediaPlayer = (IDASHMediaPlayer)mPlayer;
        }
    }

    @Override
    public void start() {
        // While the controller reports buffering, startImpl raises BUFFERING_START instead of
        // playing, and playback waits for the controller's onBufferingEnd.
        startImpl(mBufferingStatusController.isBuffering());
        // If the controller is holding back a buffering-end event, it is announced now, after
        // startImpl.
        if (mBufferingStatusController.isBufferingEndSuspended()) {
            mNotifier.notifyInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        }
        // Records that the user wants playback, as opposed to a pause made by the buffering
        // controller.
        mBufferingStatusController.setIsPlayFromUser(true);
    }

    @Override
    public void seekTo(final int msec) throws IllegalStateException {
        // The snapshot must be taken before the flag is set. During a seek already in progress,
        // getCurrentPosition returns the earlier snapshot, so chained seeks keep reporting the
        // position from before the first seek.
        mCurrentPositionWhileSeeking = getCurrentPosition();
        // The only code that clears this flag is the seek-complete callback installed by the
        // constructor or setOnSeekCompleteListener. Until that callback runs, getCurrentPosition keeps reporting
        // the position from before the seek.
        mIsSeeking = true;
        mPlayer.seekTo(msec);
    }

    @Override
    public void stop() throws IllegalStateException {
        mPlayer.stop();
        // Stops buffering monitoring after the player so the controller cannot restart a stopped
        // player.
        mBufferingStatusController.stopBufferingMonitor();
    }

    @Override
    public void pause() throws IllegalStateException {
        pauseImpl();
        mBufferingStatusController.setIsPlayFromUser(false);
    }

    @Override
    public void release() {
        mOikakeDuration = -1;
        mBufferingStatusController.release();
        mNotifier.clear();
        mUri = null;
        mPlayer.release();
        mSeekUtil.close();
    }

    @Override
    public void reset() {
        mOikakeDuration = -1;
        mUri = null;
        mBufferingStatusController.release();
        mSeekUtil.resetPlaySpeed();
        mPlayer.reset();
    }

    @Override
    public void prepare() throws IOException, IllegalStateException {
        // Each step after this needs a prepared player. getDuration, passed to
        // startBufferingMonitor, returns the real duration only now, unless a
        // setDataSourceDtcpIpOikake duration overrides it.
        mPlayer.prepare();
        checkIsSeekAvailable();
        if (isTimedTextEnabled()) {
            addTimedTextSource();
        }
        mSeekUtil.onPlayerPrepared();
        mBufferingStatusController.startBufferingMonitor(getDuration());
    }

    @Override
    public SelectedTrack[] prepare(final SelectedTrack audio, final SelectedTrack subtitle)
            throws IOException, IllegalStateException {
        // Both arguments are checked before the player is touched. A null throws without
        // preparing.
        if (audio == null || subtitle == null) {
            throw new IllegalArgumentException("parameters cannot be null.");
        }

        mPlayer.prepare();
        checkIsSeekAvailable();
        if (isTimedTextEnabled()) {
            addTimedTextSource();
        }
        // Track info becomes available only after prepare, so selection happens here. The result
        // holds the chosen audio index and subtitle index, each -1 if none.
        final SelectedTrack[] tracks = selectTrack(audio, subtitle);
        mSeekUtil.onPlayerPrepared();
        mBufferingStatusController.startBufferingMonitor(getDuration());
        return tracks;
    }

    @Override
    public SelectedTrack[] prepareAndSeek(final SelectedTrack audio, final SelectedTrack subtitle, final int playPosition)
            throws IOException, IllegalStateException {
        // Runs the full prepare, so checkIsSeekAvailable runs twice here.
        final SelectedTrack[] tracks = prepare(audio, subtitle);
        checkIsSeekAvailable();
        // Calls the inner player directly rather than this.seekTo. mIsSeeking stays false, so
        // getCurrentPosition reports the live position during this initial seek.
        mPlayer.seekTo(playPosition);
        return tracks;
    }

    @Override
    public void prepareAsync() throws IOException, IllegalStateException {
        // The result of an async prepare arrives only through onPrepared, so calling without a
        // listener is rejected before preparing.
        if (mOnPreparedListener == null) {
            throw new IllegalStateException("OnPreparedListener is not registered");
        }

        mPlayer.prepareAsync();
    }

    @Override
    public void prepareAsync(final SelectedTrack audio, final SelectedTrack subtitle)
            throws IOException, IllegalStateException {
        if (mOnPreparedListener == null) {
            throw new IllegalStateException("OnPreparedListener is not registered");
        }
        if (audio == null || subtitle == null) {
            throw new IllegalArgumentException("parameters cannot be null.");
        }
        // Saved for onPrepared. The tracks cannot be selected until preparation has finished.
        mAudioTrack = audio;
        mSubtitleTrack = subtitle;
        mPlayer.prepareAsync();
    }

    @Override
    public boolean onInfo(IPlayer mp, int what, int extra) {
        // The IPlayer-side callbacks come from PlayerNotifier, for controller-driven sources. They
        // are sent into the IMediaPlayer-side handlers, so the client sees one path.
        return onInfo(mPlayer, what, extra);
    }

    @Override
    public void onBufferingUpdate(IPlayer mp, int percent) {
        // Also updates mBufferedPercent, so controller percentages feed getSeekableTime.
        onBufferingUpdate(mPlayer, percent);
    }

    @Override
    public void setDisplay(final SurfaceHolder sh) {
        mPlayer.setDisplay(sh);
    }

    @Override
    public void setDataSource(final Context c, final Uri uri) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {
        mUri = uri;
        mPlayer.setDataSource(c, uri);
    }

    @Override
    public void setDataSourceDtcpIpOikake(Context c, Uri uri, long duration) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {
        // The file size is unknown (-1) and the given duration is used. The notifier is pointed at
        // this object so that controller events reach the client listeners.
        mBufferingStatusController.prepareBufferingMonitor(uri, -1, duration);
        mNotifier.setOnBufferingUpdateListener(this);
        mNotifier.setOnInfoListener(this);
        mUri = uri;
        // Once set, getDuration returns this value whenever it is above 0, and
        // setOnBufferingUpdateListener stops re-attaching the player's own buffering updates.
        mOikakeDuration = duration;
        mPlayer.setDataSource(c, uri);
        // Detached after setDataSource, so buffering percentages come only from the controller
        // through the notifier.
        mPlayer.setOnBufferingUpdatedListener(null);
    }

    @Override
    public void setDataSourceProgressiveDL(Context c, Uri uri, long fileSize)
            throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException, UnsupportedOperationException {
        // Here the file size is known and the duration is left at -1. The player's own buffering
        // listener stays attached.
        mBufferingStatusController.prepareBufferingMonitor(uri, fileSize, -1);
        mNotifier.setOnBufferingUpdateListener(this);
        mNotifier.setOnInfoListener(this);
        mUri = uri;
        // Plays the local path from offset 0; -1 is passed as the length.
        mPlayer.setDataSource(uri.getPath(), 0, -1);
    }

    @Override
    public void setAudioStreamType(final int streamtype) {
        mPlayer.setAudioStreamType(streamtype);
    }

    @Override
    public void setMute(final boolean isMute) {
        if (isMute) {
            // Mute is done by volume only: 0 on both channels, and 1 for full volume when unmuted.
            mPlayer.setVolume(0.0f, 0.0f);
        } else {
            mPlayer.setVolume(1.0f, 1.0f);
        }
    }

    @Override
    public int getDuration() {
        // For example, a setDataSourceDtcpIpOikake duration of 90000 is returned as 90000 whatever
        // the player reports. A value of 0 or -1 falls back to the player.
        return (mOikakeDuration > 0) ? (int)mOikakeDuration : getDurationFromMediaPlayer();
    }

    int getDurationFromMediaPlayer() {
        return mPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        // The player is queried even during a seek, but its value is replaced by the pre-seek
        // snapshot until the seek-complete callback clears mIsSeeking.
        int pos = mPlayer.getCurrentPosition();
        if (mIsSeeking) {
            pos = mCurrentPositionWhileSeeking;
        }
        return pos;
    }

    @Override
    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    @Override
    public int getAudioSessionId() {
        return mPlayer.getAudioSessionId();
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    public void setScreenOnWhilePlaying(final boolean screenOn) {
        mPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setVideoScalingMode(final int mode) throws IllegalStateException,
            IllegalArgumentException {
        mPlayer.setVideoScalingMode(mode);
    }

    @Override
    public Object getMetadata(final boolean update_only, final boolean apply_filter) {
        return mPlayer.getMetadata(update_only, apply_filter);
    }

    @Override
    public void setPlaySpeed(final float speed) throws IllegalStateException {
        // After reset or release mUri is null, so the speed goes to SeekWindingUtil. For non-dlna
        // sources, SeekWindingUtil produces the speed by calling the adapter's changeElapsedTime.
        if (mUri != null && SCHEME_DLNA.equals(mUri.getScheme())) {
            mPlayer.setPlaySpeed(speed);
        } else {
            mSeekUtil.setPlaySpeed(speed);
        }
    }

    @Override
    public ErrorDetail getErrorDetail() {
        // This implementation always returns null.
        return null;
    }

    /**
     * Gives SeekWindingUtil read access to the player and lets it drive seeks. As its winding
     * listener, it also handles reaching either end while winding.
     */
    private class SeekWindingUtilAdapter implements SeekWindingUtil.PlayerAdapter,
            SeekWindingUtil.OnWindingSeekListener {

        @Override
        public void playPause() {
            // Only pauses; it never starts playback.
            if (mPlayer.isPlaying()) {
                DefaultPlayerImpl.this.pause();
            }
        }

        @Override
        public boolean isPlaying() {
            return mPlayer.isPlaying();
        }

        @Override
        public long getSeekableTime(final long msec) {
            // For example, with a duration of 100000 and 40 percent buffered, the limit is 40000.
            // A msec of 30000 returns 30000, -500 returns 0, and 50000 stays at 40000. Before any
            // buffering update, the limit is the full duration. The multiplication is done in
            // long, so it cannot overflow an int.
            final long duration = DefaultPlayerImpl.this.getDuration();
            long seekabletime = (mBufferedPercent < 0 ? duration
                    : duration * mBufferedPercent / 100);

            if (msec <= seekabletime) {
                seekabletime = (msec > 0 ? msec : 0);
            }
            return seekabletime;
        }

        @Override
        public long getElapsedTime() {
            // Reads the live player position, bypassing the seek snapshot that getCurrentPosition
            // returns.
            return mPlayer.getCurrentPosition();
        }

        @Override
        public long getDuration() {
            return DefaultPlayerImpl.this.getDuration();
        }

        @Override
        public void changeElapsedTime(final long seekableTime) {
            // Drops winding ticks while a seek is in flight, so seeks do not pile up faster than
            // the player completes them.
            if (!mIsSeeking) {
                DefaultPlayerImpl.this.seekTo((int) seekableTime);
            }
        }

        @Override
        public void onSeekToHead() {
            // Returns to normal speed before seeking, which for non-dlna sources tells
            // SeekWindingUtil to stop winding.
            DefaultPlayerImpl.this.setPlaySpeed(1.0f);
            if (mPlayer.isPlaying()) {
                DefaultPlayerImpl.this.pause();
            }
            DefaultPlayerImpl.this.seekTo(0);
            // Reaching the start while rewinding is reported to the client as a completion.
            mNotifier.notifyCompletion();
        }

        @Override
        public void onSeekToEnd(final boolean isBuffering) {
            DefaultPlayerImpl.this.setPlaySpeed(1.0f);
            // While buffering, only the speed is reset. There is no pause, seek to the end or
            // completion.
            if (!isBuffering) {
                if (mPlayer.isPlaying()) {
                    DefaultPlayerImpl.this.pause();
                }
                DefaultPlayerImpl.this.seekTo((int)getDuration());
                mNotifier.notifyCompletion();
            }
        }

    }

    @Override
    public void onBufferingUpdate(final IMediaPlayer mp, final int percent) {
        // Stored even when no listener is registered, because getSeekableTime depends on it.
        mBufferedPercent = percent;
        if (mOnBufferingUpdateListener != null) {
            mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
        }
    }

    @Override
    public boolean onInfo(final IMediaPlayer mp, final int what, final int extra) {
        // Returns false, meaning not handled, when no client listener is set.
        return (mOnInfoListener != null)
                ? mOnInfoListener.onInfo(this, what, extra)
                : false;
    }

    @Override
    public void onPrepared(final IMediaPlayer mp) {
        // Follows the same steps in the same order as the synchronous prepare.
        checkIsSeekAvailable();
        if (isTimedTextEnabled()) {
            addTimedTextSource();
        }
        // Stays null when prepareAsync was called without tracks. The client then receives null
        // instead of an array.
        SelectedTrack[] tracks = null;
        if (mAudioTrack != null && mSubtitleTrack != null) {
            tracks = selectTrack(mAudioTrack, mSubtitleTrack);
            // Cleared so that a later prepare does not reuse the old choices.
            mAudioTrack = null;
            mSubtitleTrack = null;
        }
        mSeekUtil.onPlayerPrepared();
        mBufferingStatusController.startBufferingMonitor(getDuration());

        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(this, tracks);
        }
    }

    @Override
    public boolean onError(final IMediaPlayer mp, final int width, final int extra) {
        // Buffering monitoring is stopped first, so the controller does not try to resume a failed
        // player.
        mBufferingStatusController.release();
        return (mOnErrorListener != null)
                ? mOnErrorListener.onError(this, width, extra)
                : false;
    }

    @Override
    public void onSubtitleData(IMediaPlayer mp, SubtitleData data) {
        if (mOnSubtitleDataListener != null) {
            mOnSubtitleDataListener.onSubtitleData(this, data);
        }
    }

    @Override
    public void setOnAutoStartedListener(final OnAutoStartedListener listener) {

    }

    @Override
    public void setOnAutoPausedListener(final OnAutoPausedListener listener) {

    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
        // Not re-attached for setDataSourceDtcpIpOikake sources, whose percentages come from the
        // controller. Setting null leaves the player callback attached; onBufferingUpdate then
        // simply skips forwarding.
        if (mOnBufferingUpdateListener != null && mOikakeDuration == -1) {
            mPlayer.setOnBufferingUpdatedListener(this);
        }
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        mNotifier.setOnCompletionListener(listener);
        if (listener != null) {
            // Player completion goes through the notifier, the same path used by the winding head
            // and end completions.
            mPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(final IMediaPlayer mp) {
                        mNotifier.notifyCompletion();
                    }
                });
        }
    }

    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        mOnInfoListener = listener;
        // A null listener leaves this object attached; onInfo then returns false.
        if (mOnInfoListener != null) {
            mPlayer.setOnInfoListener(this);
        }
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        mOnPreparedListener = listener;
        if (mOnPreparedListener != null) {
            mPlayer.setOnPreparedListener(this);
        }
    }

    @Override
    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
        if (mOnSeekCompleteListener != null) {
            // Replaces the constructor's seek-complete callback. The new callback still clears
            // mIsSeeking, or getCurrentPosition would report the pre-seek snapshot for good.
            mPlayer.setOnSeekCompletedListener(new IMediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(IMediaPlayer mp) {
                    mIsSeeking = false;
                    // Reads the field when the callback runs, so the latest listener is used.
                    if (mOnSeekCompleteListener != null) {
                        mOnSeekCompleteListener.onSeekComplete(DefaultPlayerImpl.this);
                    }
                }
            });
        }
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
        if (mOnVideoSizeChangedListener != null) {
            // Wraps the callback so the client receives this object instead of the inner player.
            mPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(IMediaPlayer mp,
                        int width, int height) {
                    if (mOnVideoSizeChangedListener != null) {
                        mOnVideoSizeChangedListener.onVideoSizeChanged(DefaultPlayerImpl.this,
                                    width, height);
                    }
                }
            });
        }
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
        if (mOnErrorListener != null) {
            mPlayer.setOnErrorListener(this);
        }
    }

    @Override
    public boolean isMethodSupported(final Method method) {
        // Methods listed below return true. Any other constant falls to default and returns false.
        switch (method) {
            case Start:
            case SeekTo:
            case Stop:
            case Pause:
            case Release:
            case Reset:
            case Prepare:
            case PrepareAsync:
            case SetDisplay:
            case SetDataSource:
            case SetDataSourceDtcpIpOikake:
            case SetPlaySpeed:
            case SetAudioStreamType:
            case SetMute:
            case GetDuration:
            case GetCurrentPosition:
            case GetVideoWidth:
            case GetVideoHeight:
            case GetAudioSessionId:
            case IsPlaying:
            case SetScreenOnWhilePlaying:
            case GetMetadata:
            case GetErrorDetail:
            case SetVideoScalingMode:
            case GetTrackInfo:
            case SelectTrack:
            case DeselectTrack:
                return true;
            default:
                return false;
        }
    }

    @Override
    public TrackInfo[] getTrackInfo() throws IllegalStateException {
        TrackInfo[] ret = null;
        try {
            // The list is read from the player on each call and is not cached.
            ret = mPlayer.getTrackInfo();
        } catch (final RuntimeException ex) {
            Log.w(TAG, DefaultPlayerImpl.class.getSimpleName()
                    + " getTrackInfo() RunTimeException: "
                    + ex.getMessage());
        }
        // When there is no track, a zero-length array may be returned.
        if (null == ret || ret.length <= 0) {
            // Never returns null, which lets callers check only the length.
            ret = TrackInfo.EMPTY_ARRAY;
        }
        return ret;
    }

    @Override
    public void selectTrack(final int index) throws IllegalStateException {
        try {
             mPlayer.selectTrack(index);
        } catch (final RuntimeException ex) {
            Log.w(TAG, DefaultPlayerImpl.class.getSimpleName()
                    + " selectTrack() RunTimeException: "
                    + ex.getMessage());
        }
    }

    @Override
    public void deselectTrack(final int index) throws IllegalStateException {
        try {
            mPlayer.deselectTrack(index);
        } catch (final RuntimeException ex) {
            Log.w(TAG, DefaultPlayerImpl.class.getSimpleName()
                    + " deselectTrack() RunTimeException: "
                    + ex.getMessage());
        }
    }

    @Override
    public void setSubtitleSurfaceHolder(SurfaceHolder sh) {
    }

    @Override
    public IDASHMediaPlayer getDASHMediaPlayer() {
        // Null unless the constructor was told the content is VU.
        return mIDashMediaPlayer;
    }

    public String getMpdFile() {
        String ret = null;
        try {
            // Returns null for non-VU content or when the DASH player throws.
            if (mIDashMediaPlayer != null) {
                ret = mIDashMediaPlayer.getMpdFile();
            }
        } catch (final RuntimeException ex) {
            Log.w(TAG, DefaultPlayerImpl.class.getSimpleName()
                    + " getMPDFile() RunTimeException: "
                    + ex.getMessage());
        }
        return ret;
    }

    @Override
    public IAbsMetrics getAbsMetrics() {
        IAbsMetrics absMetrics = null;
        // Null for non-VU content. Unlike its neighbours, this call is not wrapped in a catch.
        if (mIDashMediaPlayer != null) {
            absMetrics = mIDashMediaPlayer.getAbsMetrics();
        }
        return absMetrics;
    }

    public void selectRepresentations(final int track, final int[] representations) {
        try {
            // Does nothing without a DASH player, and failures are only logged.
            if (mIDashMediaPlayer != null) {
                mIDashMediaPlayer.selectRepresentations(track, representations);
            }
        } catch (final RuntimeException ex) {
            Log.w(TAG, DefaultPlayerImpl.class.getSimpleName()
                    + " selectRepresentations() RunTimeException: "
                    + ex.getMessage());
        }
    }

    //////////////////////////////////
    // private members               //
    //////////////////////////////////

    private void setupSeekUtil() {
        // The null guard makes this create the SeekWindingUtil only once. The single adapter
        // serves as both its player adapter and its winding listener.
        if (mSeekUtil == null) {
            mSeekUtil = new SeekWindingUtil(mSeekUtilAdapter);
            mSeekUtil.addOnWindingSeekListener(mSeekUtilAdapter);
            mSeekUtil.setSeekUpdateTime(SEEK_UPDATE_PERIOD);
        }
    }

    /**
     * Logs a line such as " selectTrack(a,s) = (x,y)". ret must not be null.
     */
    void dumpSelectedTrack(final SelectedTrack audio, final SelectedTrack subtitle,
            final SelectedTrack[] ret) {
        final StringBuilder sb = new StringBuilder();
        sb.append(" selectTrack(" + audio + "," + subtitle + ")");
        sb.append(" = (");
        for (int i = 0; i < ret.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(ret[i].toString());
        }
        sb.append(")");
        Log.v(TAG, getClass().getSimpleName()+ sb.toString());
    }

    private SelectedTrack[] selectTrack(final SelectedTrack audio, final SelectedTrack subtitle) {
        SelectedTrack[] ret = null;
        final TrackInfo[] trackInfoArray = getTrackInfo();
        // When the player lists no tracks, UNSELECTED is returned and neither track is selected on
        // the player.
        if (trackInfoArray != null && trackInfoArray.length > 0) {
            final SelectedTrack audioRet = selectTrack(audio, StreamType.Audio, trackInfoArray);
            final SelectedTrack subtitleRet = selectTrack(subtitle, StreamType.Subtitle, trackInfoArray);
            ret = new SelectedTrack[] {audioRet, subtitleRet};
        } else {
            ret = SelectedTrack.UNSELECTED;
        }
        return ret;
    }

    private SelectedTrack selectTrack(final SelectedTrack stream,
            final StreamType streamType, final TrackInfo[] trackInfoArray) {
        // SelectedTrack types other than INDEX and LANGUAGE leave -1, meaning nothing is selected.
        int index = -1;
        switch (stream.getType()) {
        case INDEX:
            index = stream.getIndex();
            index = getTrackIndex(index, streamType, trackInfoArray);
            break;

        case LANGUAGE:
            final String language = stream.getLanguage();
            index = getTrackIndex(language, streamType, trackInfoArray);
            break;
        default:
            break;
        }
        // Only a found track is applied to the player. Either way, the returned SelectedTrack
        // carries the index, -1 meaning none.
        if (index != -1) {
            selectTrack(index);
        }

        return new SelectedTrack(index);
    }

    private int getTrackIndex(final int index, final StreamType streamType,
            final TrackInfo[] trackInfoArray) {
        int ret = -1;
        // The requested index is kept if it is in range and its track maps to the wanted stream
        // type, or if it is -1 for a subtitle, meaning subtitles off. For tracks [video, audio,
        // audio, subtitle], audio 3 falls back to 1, audio -1 also gives 1, and subtitle -1 stays
        // -1.
        if ((index < 0 || index >= trackInfoArray.length
                || streamType != TrackSelectionUtil.getStreamType(
                        trackInfoArray[index].getTrackType()))
                && !(streamType == StreamType.Subtitle && index == -1)) {
            // Searching the same StreamType
            for (int i = 0; i < trackInfoArray.length; i++) {
                if (streamType == TrackSelectionUtil.getStreamType(
                        trackInfoArray[i].getTrackType())) {
                    ret = i;
                    // The first track of the wanted type is chosen. If none exists, the result is
                    // -1.
                    break;
                }
            }
        } else {
            ret = index;
        }
        return ret;
    }

    private int getTrackIndex(final String language, final StreamType streamType,
            final TrackInfo[] trackInfoArray) {
        String lang = language;
        int index = -1;
        // "OFF" turns subtitles off. For audio it is treated like no language, so the device
        // default is used.
        if ("OFF".equals(lang)) {
            if (streamType == StreamType.Subtitle) {
                return -1;
            }
            lang = null;
        }
        if (TextUtils.isEmpty(lang)) {
            try {
                // For example, an English default locale gives its three-letter ISO code. If the
                // locale has none, nothing is selected and -1 is returned.
                lang = Locale.getDefault().getISO3Language();
            } catch (final MissingResourceException e) {
                Log.w(TAG, "Cannot get getISO3Language()");
                return -1;
            }
        }
        for (int i = 0; i < trackInfoArray.length; i++) {
            if (streamType == TrackSelectionUtil.getStreamType(
                    trackInfoArray[i].getTrackType())) {
                // With audio at 1 "jpn" and 2 "eng" and lang "eng", index is first set to 1 as a
                // fallback, then 2 matches and is returned.
                if (trackInfoArray[i].getLanguage().equals(lang)) {
                    // If same language, select the stream.
                    index = i;
                    break;
                }
                if (index == -1) {
                    // Selects the first stream, if there isn't same language stream.
                    index = i;
                }
            }
        }
        return index;
    }

    private void startImpl(boolean isBuffering) {
        // While buffering, start only announces BUFFERING_START; the controller's onBufferingEnd
        // calls this again to play.
        if (isBuffering) {
            mNotifier.notifyInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        } else {
            mPlayer.play();
        }
    }

    private void pauseImpl() {
        // SeekWindingUtil's timer is stopped first so winding cannot issue seeks after the pause.
        mSeekUtil.stopTimer();
        mPlayer.pause();
    }

    private void checkIsSeekAvailable() {
        // Applies only to sources set through setDataSourceDtcpIpOikake. When the metadata says
        // seeking is not available, buffering monitoring is released.
        if (mOikakeDuration != -1) {
            final Metadata metaData = (Metadata)getMetadata(false, false);
            if (metaData != null && !metaData.isSeekAvailable()) {
                mBufferingStatusController.release();
            }
        }
    }

    private static IMediaPlayer getMediaPlayer(final boolean isVUContent,
                                               final Map<String, Integer> customMediaFormatParams) {
        IMediaPlayer ret;
        if (isVUContent) {
            ret = new SomcMediaPlayer(customMediaFormatParams);
        } else {
            ret = new AndroidMediaPlayer();
        }
        return ret;
    }

    private final BufferingStatusController.Listener mListener = new BufferingStatusController.Listener() {
        // Resumes through startImpl, which plays unless the controller still reports buffering.
        public void onBufferingEnd(boolean isBuffering) {
            startImpl(isBuffering);
            mNotifier.notifyInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        }

        public void onBufferingStart() {
            // Pauses through pauseImpl rather than pause(), so the user's play flag stays set and
            // playback can resume when buffering ends.
            pauseImpl();
            mNotifier.notifyInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        }

        public void onBufferingUpdate(int percent) {
            mNotifier.notifyBufferingUpdate(percent);
        }
    };

}
