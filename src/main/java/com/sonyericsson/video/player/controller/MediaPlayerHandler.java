/*
 * Runs video playback control on the looper thread given to its Builder. Clients post request
 * messages (codes below 100) to handleMessage, which drives an IMediaPlayerEngine directly or, for
 * content AbsUtils reports as ABS, through an AbsPlaybackController. Engine state callbacks arrive
 * in EngineListener, which moves setup along (IDLE sets the data source, INITIALIZED prepares,
 * PREPARED completes the metadata) and reports results to the client's main-thread handler as
 * codes of 100 and above through MainThreadHandlerWrapper. Playlist position, subtitle and
 * closed-caption rendering, bookmarks and chapter jumps all share this state, and a track change
 * tears down and rebuilds the whole engine stack. Most actions do nothing until
 * MSG_CREATE_MEDIA_PLAYER has created the engine.
 */
package com.sonyericsson.video.player.controller;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.sonyericsson.mediaproxy.player.IPlayer;
import com.sonyericsson.mediaproxy.player.TrackInfo;
import com.sonyericsson.mediaproxy.player.common.Method;
import com.sonyericsson.video.R;
import com.sonyericsson.video.common.Constants;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.DrmChecker;
import com.sonyericsson.video.common.IntentHelper;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.MediaCodes;
import com.sonyericsson.video.common.PathUtils;
import com.sonyericsson.video.common.PlayTimeUpdateTask;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.common.UserSetting.PlayMode;
import com.sonyericsson.video.common.Utils;
import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.metadata.common.ChannelInfoMetadata;
import com.sonyericsson.video.metadata.common.StreamMetadata;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.player.Capability;
import com.sonyericsson.video.player.IPlaylist;
import com.sonyericsson.video.player.PlaylistSeed;
import com.sonyericsson.video.player.PlaylistSeedParams;
import com.sonyericsson.video.player.abs.AbsPlaybackController;
import com.sonyericsson.video.player.abs.AbsSubtitleAdapter;
import com.sonyericsson.video.player.abs.AbsUtils;
import com.sonyericsson.video.player.abs.Mpd;
import com.sonyericsson.video.player.abs.SceneInfoAbs;
import com.sonyericsson.video.player.abs.TrackInfoHolder;
import com.sonyericsson.video.player.abs.TrackInfoUtil;
import com.sonyericsson.video.player.engine.IMediaPlayerEngine;
import com.sonyericsson.video.player.engine.IMediaPlayerEngineListener;
import com.sonyericsson.video.player.engine.MediaPlayerEngineImp;
import com.sonyericsson.video.player.engine.MediaPlayerEngineListenerWrapper;
import com.sonyericsson.video.player.engine.states.DataSource;
import com.sonyericsson.video.player.engine.states.SemcMetaData;
import com.sonyericsson.video.player.engine.states.State;
import com.sonyericsson.video.player.subtitle.ISubtitleAdapter;
import com.sonyericsson.video.player.subtitle.SubtitleDataAdapter;
import com.sonyericsson.video.player.subtitle.SubtitleHandler;
import com.sonyericsson.video.player.subtitle.SubtitleTypes;
import com.sonyericsson.video.player.subtitle.TimedTextSubtitleAdapter;
import com.sonyericsson.video.player.subtitle.cff.CffMetadataRetriever;
import com.sonyericsson.video.podcast.PodcastFirstPlayedCheckTask;
import com.sonyericsson.video.scenesearch.SceneInfoLocal;
import com.sonyericsson.video.vu.VUUtils;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Handler communication with media player engine.
 */
public class MediaPlayerHandler extends Handler
        implements VideoMetadataMonitor.OnVideoMetadataUpdatedListener {

    /**
     * Request codes posted to this handler and dispatched in handleMessage on the looper thread;
     * each case reads its own parameters from arg1, arg2 or obj.
     */
    public static final int MSG_CREATE_MEDIA_PLAYER = 1;
    public static final int MSG_ACTION_PLAY = 2;
    public static final int MSG_ACTION_PAUSE = 3;
    public static final int MSG_ACTION_SEEK_TO = 4;
    public static final int MSG_ACTION_STOP_AND_SHOW_ERROR = 5;
    public static final int MSG_SHUTDOWN_MEDIA_PLAYER_HANDLER = 6;
    public static final int MSG_ACTION_FASTFORWARD = 7;
    public static final int MSG_ACTION_REWIND = 8;
    public static final int MSG_ACTION_STOPWINDING = 9;
    public static final int MSG_ACTION_SET_SUBTITLE_DISPLAY = 12;
    public static final int MSG_ACTION_SELECT_STREAM_INDEX = 13;
    public static final int MSG_ACTION_START_SEEK = 14;
    public static final int MSG_ACTION_STOP_SEEK = 15;
    public static final int MSG_REQUEST_STREAMMETADATA = 16;
    public static final int MSG_ACTION_CLOSED_CAPTION_ENABLE = 17;
    public static final int MSG_ACTION_CLOSED_CAPTION_DISPLAY = 18;
    public static final int MSG_ACTION_SET_VIDEO_DISPLAY = 19;
    public static final int MSG_ACTION_NEXT_TRACK = 20;
    public static final int MSG_ACTION_PREV_TRACK = 21;
    public static final int MSG_ACTION_SET_MUTE = 22;
    public static final int MSG_ACTION_SET_VIDEO_SCALING_MODE = 23;
    public static final int MSG_ACTION_SET_PLAYLIST_POSITION = 24;
    public static final int MSG_GET_CURRENT_POSITION = 25;
    public static final int MSG_ACTION_FLASH_FORWARD = 26;
    public static final int MSG_ACTION_FLASH_REWIND = 27;
    public static final int MSG_ACTION_NEXT_CHAPTER = 28;
    public static final int MSG_ACTION_PREV_CHAPTER = 29;
    public static final int MSG_REQUEST_CHANNEL_INFO = 30;
    public static final int MSG_REQUEST_SWITCH_CHANNEL = 31;
    public static final int MSG_MEDIA_PLAYBACK_CONTROL_ACTION = 32;
    public static final int MSG_ACTION_SET_SUBTITLE_VISIBILITY = 33;

    /**
     * Notification codes posted back to the client's main-thread handler through
     * MainThreadHandlerWrapper. They start at 100, apart from the request codes, and are not
     * declared in numeric order.
     */
    public static final int MSG_PLAYBACK_ERROR = 100;
    public static final int MSG_READY_TO_PLAY = 101;
    public static final int MSG_PLAYBACK_STARTED = 102;
    public static final int MSG_PLAYBACK_PAUSED = 103;
    public static final int MSG_BUFFERING = 104;
    public static final int MSG_BUFFERING_UPDATE = 105;
    public static final int MSG_PROGRESS_UPDATED = 107;
    public static final int MSG_LOADING_VIDEO = 108;
    public static final int MSG_VIDEO_SIZE_CHANGED = 109;
    public static final int MSG_DURATION_CHANGED = 110;
    public static final int MSG_PLAYBACK_FINISHED = 111;
    public static final int MSG_RELEASED = 112;
    public static final int MSG_PLAYABLE_RANGE_UPDATED = 113;
    public static final int MSG_REQUEST_STREAMMETADATA_COMPLETED = 114;
    public static final int MSG_SET_PROGRESS_REFRESH_INTERVAL = 115;
    public static final int MSG_METADATA_UPDATE = 121;
    public static final int MSG_STOP_WINDING = 120;
    public static final int MSG_START_WINDING = 119;
    public static final int MSG_TRACK_CHANGE_STARTED = 117;
    public static final int MSG_TRACK_CHANGED = 118;
    public static final int MSG_DOWNLOAD_LICENSE = 116;
    /**
     * These two are not message codes but arg1 values for MSG_DOWNLOAD_LICENSE, sent by
     * sendDownloadLicenseMessage before and after the prepare step.
     */
    public static final int DOWNLOAD_LICENSE_START = 1;
    public static final int DOWNLOAD_LICENSE_END = 2;
    public static final int MSG_FASTFORWARDING = 122;
    public static final int MSG_REWINDING = 123;
    public static final int MSG_MEDIA_INFO = 124;
    public static final int MSG_GET_CURRENT_POSITION_COMPLETED = 125;
    public static final int MSG_STOP_SEEK = 126;
    public static final int MSG_REQUEST_CHANNEL_INFO_COMPLETED = 127;
    public static final int MSG_ACTION_CHANNEL_SWITCH_STARTED = 128;
    public static final int MSG_ACTION_CHANNEL_SWITCHED = 129;
    public static final int MSG_ON_ALERT = 130;
    public static final int MSG_CHAPTER_SKIPPED = 131;
    public static final int MSG_FLASH_COMPLETED = 132;
    public static final int MSG_ON_MEDIA_PLAYBACK_CONTROL_ACTION = 133;

    /**
     * Internal code: the chapter-info worker thread posts it back to this same handler, so
     * setChapterInfo runs on the looper thread.
     */
    private static final int MSG_GET_CHAPTER_INFO_COMPLETED = 200;

    /** VideoMetadata object. */
    public static final String BUNDLE_VIDEO_META_DATA = "video_meta_data";
    /**
     * Key for the StreamMetadata parcelable in MSG_REQUEST_STREAMMETADATA_COMPLETED replies.
     */
    public static final String BUNDLE_STREAM_META_DATA = "stream_meta_data";
    /**
     * Key for the ArrayList of ChannelInfoMetadata in MSG_REQUEST_CHANNEL_INFO_COMPLETED replies.
     */
    public static final String BUNDLE_CHANNEL_INFO_META_DATA = "channel_info_meta_data";
    /** True if available, false otherwise. */
    public static final String BUNDLE_HAS_SUBTITLE = "has_subtitle";
    /** True if available, false otherwise. */
    public static final String BUNDLE_HAS_CLOSED_CAPTION = "has_closed_caption";
    /** Audio session id of the media player engine. */
    public static final String BUNDLE_AUDIO_SESSION_ID = "audio_session_id";
    /** Positive duration value in millisecond. */
    public static final String BUNDLE_DURATION = "duration";

    /**
     * Zero is treated as no session: isValidAudioSessionId compares against it before sound
     * enhancement is turned on or off.
     */
    private static final int INVALID_AUDIO_SESSION_ID = 0;

    private final Context mContext;
    private final IPlaylist mPlaylist;
    private final Capability mCapability;
    private final boolean mIsPlayAnywhere;
    /**
     * Passed to the engine builder and, for ABS content, to AbsPlaybackController.stopSeek.
     */
    private final boolean mIsPauseBeforeSeek;

    /**
     * Null until MSG_CREATE_MEDIA_PLAYER is handled and null again after release(); most message
     * cases check it before acting. It is assigned under this handler's monitor together with
     * mAbsPlaybackController, and cancel() takes the same lock.
     */
    private IMediaPlayerEngine mMediaPlayerEngine;
    private int mAudioSessionId = INVALID_AUDIO_SESSION_ID;
    /**
     * Non-null only for ABS content. When it is present, play, pause, seek, winding, stop, reset
     * and release go through it instead of the engine.
     */
    private AbsPlaybackController mAbsPlaybackController;
    private SetDisplaySafeCaller mSetDisplaySafeCaller;
    /**
     * -1 means no scaling mode was requested. Any other value is kept so that
     * createMediaPlayerEngine can apply it to an engine created later.
     */
    private int mScalingMode = -1;
    /**
     * One listener instance is added to every engine created, so callbacks from each rebuilt
     * engine reach the same EngineListener.
     */
    private final IMediaPlayerEngineListener mListener = new EngineListener();
    private final MainThreadHandlerWrapper mMainThreadHandlerWrapper;

    private SurfaceHolder mSubtitleSurfaceHolder;
    private SurfaceHolder mClosedCaptionSurfaceHolder;
    private SubtitleHandler mSubtitleHandler;
    /**
     * Target of the most recent seekTo, or -1 after MSG_ACTION_START_SEEK. MSG_ACTION_STOP_SEEK
     * reports MSG_STOP_SEEK only when it is above -1.
     */
    private int mLastSeekPos = -1;
    /**
     * volatile, so a reader on another thread sees the value that readyToPlay last wrote on the
     * handler thread.
     */
    private volatile PlaylistSeed mOneContentPlaylistSeed;
    private final Intent mIntent;
    private final PlaylistSeed mPlaylistSeed;
    private final VideoConfig mVideoConfig;

    private TrackSelectionManager mTrackSelectionManager;
    private CffMetadataRetriever mCffMetadataRetriever;
    /**
     * Set from whether an .M4T companion file exists for the media URI. It gates the
     * closed-caption enable message and the creation of the CffMetadataRetriever.
     */
    private boolean mHasClosedCaptionData;
    /**
     * Set first from an .srt companion file, then recomputed at PREPARED by hasTimedTextTrack,
     * which also counts embedded timed-text tracks.
     */
    private boolean mHasTimedTextData;
    private final ClosedCaptionManager mClosedCaptionManager;

    private TimedTextSubtitleAdapter mTtsAdapter;
    private SubtitleDataAdapter mSubtitleDataAdapter;

    /**
     * True only for ABS content. It makes sendDownloadLicenseMessage emit the start and end
     * license events around prepare.
     */
    private boolean mIsDownloadLicenseInPrepare;
    /**
     * Last state reported by the engine's onStateChanged. isPlaying, stopSeek and setChapterInfo
     * read this value rather than querying the engine.
     */
    private int mCurrentState;

    private VideoMetadataMonitor mVideoMetadataMonitor;
    private Intent mNowPlayingIntent;

    /**
     * Wall-clock time of the last previous-chapter request, read and updated by isMultiplePrevTap.
     */
    private long mLastTimeOfPrevChapter;
    /**
     * Chapter points that arrived while the engine was PREPARING. At PREPARED they are moved into
     * the VideoMetadata, or dropped for online live content.
     */
    private int[] mChapterInfoTmpBuf;
    /**
     * User-requested subtitle visibility. It takes effect only together with the track selection's
     * enabled flag, and it is reset to true when the engine is released.
     */
    private boolean mSubtitleVisibility = true;
    private boolean mSoundSettingExists;
    /**
     * True while doTrackChange rebuilds the engine, so the old engine's RELEASED state is not
     * forwarded as MSG_RELEASED.
     */
    private boolean mIsTrackChanging;
    /**
     * Progressive-download file size, read in the constructor when the playlist opens and passed
     * to each DataSource.
     */
    private long mProgDlFileSize;
    private final PositionMonitor mPositionMonitor;

    /*
     * The builder class which builds up a MediaPlayerHandler object.
     */
    public static class Builder {
        private final Context mContext;
        private final SetDisplaySafeCaller mSetDisplaySafeCaller;
        private final VideoConfig mVideoConfig;
        private final Looper mLooper;
        private final Handler mMainThreadHandler;
        private boolean mIsPlayAnywhere;
        /**
         * Defaults to true unless setIsPauseBeforeSeek is called.
         */
        private boolean mIsPauseBeforeSeek = true;
        private final PlaylistSeed mSeed;
        private final Capability mCapability;
        private final Intent mIntent;

        /**
         * Constructor
         *
         * @param context Context
         * @param setDisplaySafeCaller SafeCaller interface of MediaPlayer
         * @param videoConfig configuration class for video application
         * @param looper Looper for the media player handler thread
         * @param mainThreadHandler Handler to communicate with client
         * @param seed Playlist seed to create a playlist.
         * @param capability {@link Capability}
         * @param intent intent to start video
         */
        public Builder(Context context, SetDisplaySafeCaller setDisplaySafeCaller,
                VideoConfig videoConfig, Looper looper, Handler mainThreadHandler,
                PlaylistSeed seed, Capability capability, Intent intent) {

            // seed must also be non-null, because the handler constructor calls createPlaylist on
            // it.
            if (context == null
                    || videoConfig == null
                    || looper == null
                    || mainThreadHandler == null
                    || capability == null
                    || intent == null) {
                throw new IllegalArgumentException("No values can be null.");
            }

            mContext = context;
            mSetDisplaySafeCaller = setDisplaySafeCaller;
            mVideoConfig = videoConfig;
            mLooper = looper;
            mMainThreadHandler = mainThreadHandler;
            mSeed = seed;
            mCapability = capability;
            mIntent = intent;
        }

        /**
         * Is it possible to play in background after first play.
         *
         * @param isPlayAnywhere true if the media player must play anywhere.
         * @return the Builder
         */
        public Builder setIsPlayAnywhere(boolean isPlayAnywhere) {
            mIsPlayAnywhere = isPlayAnywhere;
            return this;
        }

        /**
         * Is it necessary to stop playing every seek.
         *
         * @param isPauseBeforeSeek true if it is necessary to stop playing every seek.
         * @return the Builder
         */
        public Builder setIsPauseBeforeSeek(boolean isPauseBeforeSeek) {
            mIsPauseBeforeSeek = isPauseBeforeSeek;
            return this;
        }

        /**
         * Create the MediaPlayerHandler object with the parameters from the builder.
         *
         * @return the initialized MediaPlayerHandler
         */
        public MediaPlayerHandler build() {
            // Runs the protected constructor, which opens the playlist right away; the engine is
            // created later, when MSG_CREATE_MEDIA_PLAYER is handled.
            return new MediaPlayerHandler(this);
        }
    }

    /**
     * Called by AbsPlaybackController on an ABS error. A playing engine is stopped and reset
     * first; then the error is handed to the engine as an ABS general error, using the bundle's
     * abs_error code and the bundle itself.
     */
    private final AbsPlaybackController.OnErrorListener mAbsErrorListener =
            new AbsPlaybackController.OnErrorListener() {

        @Override
        public void onError(Bundle bundle) {
            if (mMediaPlayerEngine != null) {
                if (isPlaying()) {
                    stop();
                    reset();
                }
                mMediaPlayerEngine.setError(MediaCodes.GeneralErrors.ABS,
                        bundle.getInt("abs_error"), bundle);
            }
        }
    };

    /**
     * Called by TrackSelectionManager. A subtitle track change clears everything SubtitleHandler
     * holds, while a forced-display change clears only the data currently shown.
     */
    private final TrackSelectionManager.SubtitleTrackChangeListener mSubtitleTrackChangeListener =
            new TrackSelectionManager.SubtitleTrackChangeListener() {
        @Override
        public void onSubtitleChange() {
            if (mSubtitleHandler != null) {
                mSubtitleHandler.clear();
            }
        }

        @Override
        public void onSubtitleForceDisplayChange() {
            if (mSubtitleHandler != null) {
                mSubtitleHandler.clearCurrentData();
            }
        }
    };

    /**
     * Receives engine callbacks and forwards most of them to the client as MSG_* codes;
     * onStateChanged also drives the setup sequence and bookmark saving.
     */
    private class EngineListener extends MediaPlayerEngineListenerWrapper {

        @Override
        public void onInfo(int what, int extra) {
            // what and extra travel unchanged as arg1 and arg2.
            mMainThreadHandlerWrapper.sendMessageWithArgs(MSG_MEDIA_INFO, what, extra);
        }

        @Override
        public void onPlayableRangeUpdated(final int percent) {
            // In this and the other single-value forwards, arg2 is -1 and is unused.
            mMainThreadHandlerWrapper.sendMessageWithArgs(MSG_PLAYABLE_RANGE_UPDATED, percent, -1);
        }

        @Override
        public void onStateChanged(final int newState) {
            // Stored before the switch, so every helper called below already sees the new state
            // through isPlaying or getCurrentState.
            mCurrentState = newState;
            switch(newState){

                case State.IDLE:
                    // IDLE starts the sequence: metadata loading begins in the background, the
                    // client is told loading has started, and the data source is set. The
                    // INITIALIZED case continues from there.
                    mVideoMetadataMonitor.getVideoMetadataAsync();
                    mMainThreadHandlerWrapper.sendEmptyMessage(MSG_LOADING_VIDEO);
                    setDataSource();
                    break;

                case State.INITIALIZED:
                    // Display, screen-on, audio stream type and mute are applied before preparing.
                    // Play-anywhere content is prepared from the metadata bookmark. Otherwise,
                    // online URIs are prepared asynchronously when the engine supports
                    // PrepareAsync, and everything else uses the blocking prepare().
                    setDisplay(mSetDisplaySafeCaller);
                    mMediaPlayerEngine.setScreenOnWhilePlaying(mVideoConfig.keepScreenOn());
                    mMediaPlayerEngine.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mMediaPlayerEngine.setMute(mVideoConfig.isMute());
                    // The license start and end events bracket the prepare call; they are sent
                    // only for ABS content.
                    sendDownloadLicenseMessage(DOWNLOAD_LICENSE_START);
                    if (mIsPlayAnywhere) {
                        VideoMetadata videoMetadata = mVideoMetadataMonitor.getVideoMetadata(true);
                        if (videoMetadata != null) {
                            mTrackSelectionManager.prepareMediaPlayerEngine(
                                    videoMetadata.getBookmark());
                        }
                    } else {
                        if (mMediaPlayerEngine.isMethodSupported(Method.PrepareAsync)
                                && VideoTypeChecker.isOnlineContent(
                                        mPlaylist.getUri().getScheme())) {
                            mTrackSelectionManager.prepareAsyncMediaPlayerEngine();
                        } else {
                            prepare();
                        }
                    }
                    sendDownloadLicenseMessage(DOWNLOAD_LICENSE_END);
                    break;
                case State.PREPARED:
                {
                    // PREPARED: the tracks are now known, so timed-text presence and the subtitle
                    // type are resolved, the VideoMetadata is completed from engine and playlist
                    // values, and readyToPlay reports it to the client.
                    mHasTimedTextData = hasTimedTextTrack(mPlaylist.getUri());
                    SemcMetaData metaData = mMediaPlayerEngine.getMetaData();
                    boolean isOnlineLive = isOnlineLiveContent(metaData);
                    setSubtitleType(mPlaylist.getUri());
                    setSubtitleEnable(mSubtitleVisibility
                            && mTrackSelectionManager.isSubtitleEnabled());
                    VideoMetadata videoMetadata = mVideoMetadataMonitor.getVideoMetadata(true);
                    if (videoMetadata != null) {
                        // chapter info which arrived before the engine got prepared
                        if (mChapterInfoTmpBuf != null) {
                            if (!isOnlineLive) {
                                videoMetadata.setChapterInfo(mChapterInfoTmpBuf);
                            }
                            mChapterInfoTmpBuf = null;
                        }
                        videoMetadata.setIsLiveContent(isOnlineLive);
                        videoMetadata.setIsDrmContent(isDrmContent());
                        // Engine dimensions take precedence over the stored ones; both width and
                        // height are rewritten when either one differs.
                        if (videoMetadata.getWidth() != mMediaPlayerEngine.getVideoWidth()
                                || videoMetadata.getHeight()
                                        != mMediaPlayerEngine.getVideoHeight()) {
                            videoMetadata.setWidth(mMediaPlayerEngine.getVideoWidth());
                            videoMetadata.setHeight(mMediaPlayerEngine.getVideoHeight());
                        }
                        videoMetadata.setTrackNumber(mPlaylist.getPosition());
                        videoMetadata.setNumOfAllTracks(mPlaylist.getCount());
                        // ABS content takes its resume position and scene information from the
                        // controller and its MPD. Other content builds scene info from the
                        // metadata and the engine's duration.
                        if (mAbsPlaybackController != null) {
                            mAbsPlaybackController.updateMpd(mMediaPlayerEngine.getMpd());
                            mAbsPlaybackController.checkLicense();
                            long lastPosition = mAbsPlaybackController.getLastPosition();
                            // The controller's long position is narrowed to int for the bookmark.
                            videoMetadata.setBookmark((int) lastPosition);
                            // When bookmarks are not updated, the resume position is fixed at the
                            // value just read.
                            if (!mVideoConfig.updateBookmark()) {
                                mAbsPlaybackController.setFixedResumePosition(lastPosition);
                            }
                            Mpd mpd = mAbsPlaybackController.getSceneMpd();
                            if (mpd != null) {
                                videoMetadata.setSceneInfo(SceneInfoAbs.newInstanceFromMpd(mpd));
                            }
                        } else {
                            videoMetadata.setSceneInfo(SceneInfoLocal.newInstanceFromVideoMetadata(
                                    videoMetadata, mMediaPlayerEngine.getDuration()));
                        }
                        // For podcast content, the first-played check runs as a background task on
                        // the metadata URI's path.
                        if (videoMetadata.isPodcastContent()) {
                            new PodcastFirstPlayedCheckTask(mContext)
                                    .execute(new String[] {videoMetadata.getUri().getPath()});
                        }
                        // A current channel's info is copied into the metadata.
                        ChannelInfoMetadata channelInfo = mPlaylist.getCurrentChannelInfo();
                        if (channelInfo != null) {
                            videoMetadata.setChannelInfo(channelInfo);
                        }
                        // The playlist title is used only when the metadata title is null or empty
                        // and the playlist title is not.
                        if (TextUtils.isEmpty(videoMetadata.getTitle())
                                && !TextUtils.isEmpty(mPlaylist.getTitle())) {
                            videoMetadata.setTitle(mPlaylist.getTitle());
                        }
                    }
                    StreamMetadata streamMetadata = createStreamMetadata();
                    // Live online streams always finish on completion, overriding the
                    // shouldFinishOnCompletion value set at creation.
                    if (isOnlineLive) {
                        mMediaPlayerEngine.setFinishOnCompletion(true);
                    }
                    // readyToPlay requires both metadata objects to be non-null and throws
                    // IllegalArgumentException otherwise.
                    readyToPlay(videoMetadata, streamMetadata);
                    Uri uri = mPlaylist.getUri();
                    // Play time is recorded only when bookmarks are enabled and the content is
                    // local, not ABS and not VU progressive download.
                    if (mVideoConfig.updateBookmark()
                            && !mPlaylist.isOnlineContent()
                            && !AbsUtils.isAbsContent(uri)
                            && !VUUtils.isVUProgressiveDLContents(uri)) {
                        new PlayTimeUpdateTask(mContext).execute(new Uri[] {uri});
                    }
                    // Metadata change monitoring starts only after the first ready report; later
                    // changes reach onVideoMetadataUpdated.
                    mVideoMetadataMonitor.startMonitoring(MediaPlayerHandler.this);
                    break;
                }
                case State.PLAYING:
                    // The ABS controller hears about playback start before the client does.
                    playstarted();
                    mMainThreadHandlerWrapper.sendEmptyMessage(MSG_PLAYBACK_STARTED);
                    break;
                case State.PAUSED:
                    // Paused, completed and reset-paused states save the current position as a
                    // bookmark before reporting.
                    setBookmark();
                    mMainThreadHandlerWrapper.sendEmptyMessage(MSG_PLAYBACK_PAUSED);
                    break;
                case State.PLAYBACK_COMPLETED:
                    setBookmark();
                    // Completion moves on according to the play mode; see onPlaybackCompleted.
                    onPlaybackCompleted();
                    break;
                case State.ERROR:
                    sendErrorMessage(mMediaPlayerEngine.getStateBundle());
                    break;
                case State.RELEASED:
                    // Suppressed during doTrackChange, because that release is internal and a new
                    // engine follows immediately.
                    if (!mIsTrackChanging) {
                        mMainThreadHandlerWrapper.sendEmptyMessage(MSG_RELEASED);
                    }
                    break;
                case State.BUFFERING:
                    mMainThreadHandlerWrapper.sendEmptyMessage(MSG_BUFFERING);
                    // Only plain buffering informs the ABS controller; the winding buffering
                    // states just notify the client.
                    onBuffering();
                    break;
                case State.FASTFORWARD_BUFFERING:
                    mMainThreadHandlerWrapper.sendEmptyMessage(MSG_BUFFERING);
                    break;
                case State.REWIND_BUFFERING:
                    mMainThreadHandlerWrapper.sendEmptyMessage(MSG_BUFFERING);
                    break;
                case State.FASTFORWARDING:
                    mMainThreadHandlerWrapper.sendEmptyMessage(MSG_FASTFORWARDING);
                    break;
                case State.REWINDING:
                    mMainThreadHandlerWrapper.sendEmptyMessage(MSG_REWINDING);
                    break;
                case State.INITIALIZATION_ERROR:
                    // There is no engine bundle here, so sendErrorMessage substitutes the generic
                    // failure text.
                    sendErrorMessage(null);
                    break;
                case State.RESETED_PAUSED:
                    setBookmark();
                    mMainThreadHandlerWrapper.sendEmptyMessage(MSG_PLAYBACK_PAUSED);
                    break;
                case State.RESETED_BUFFERING:
                    mMainThreadHandlerWrapper.sendEmptyMessage(MSG_BUFFERING);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onVideoSizeChanged(final int width, final int height) {
            mMainThreadHandlerWrapper.sendMessageWithArgs(MSG_VIDEO_SIZE_CHANGED, width, height);
        }

        @Override
        public void onDurationChanged(final int duration) {
            mMainThreadHandlerWrapper.sendMessageWithArgs(MSG_DURATION_CHANGED, duration, -1);
        }

        @Override
        public void onPositionChanged(final int msec) {
            // Each tick updates the client, the ABS controller and, once SubtitleHandler is
            // prepared, the subtitle renderer. A negative position is logged instead of rendered.
            mMainThreadHandlerWrapper.sendMessageWithArgs(MSG_PROGRESS_UPDATED, msec, -1);
            if (mAbsPlaybackController != null) {
                mAbsPlaybackController.onPositionChanged(msec);
            }
            if (mSubtitleHandler != null && mSubtitleHandler.isPrepared()) {
                if (msec < 0) {
                    Logger.e("position is negative. state = " + getCurrentState());
                } else {
                    mSubtitleHandler.render(msec);
                }
            }
            // While paused or completed, every tick rewrites the bookmark; setBookmarkImpl skips
            // the write when the value has not changed.
            if (mCurrentState == State.PAUSED
                    || mCurrentState == State.RESETED_PAUSED
                    || mCurrentState == State.PLAYBACK_COMPLETED) {
               setBookmark();
            }
        }
    }

    /**
     * Constructor
     *
     * @param builder The MediaPlayerHandler.Builder object with all its initialization
     */
    protected MediaPlayerHandler(final Builder builder) {
        // Binds the handler to the builder's looper, so handleMessage runs on that thread. The
        // playlist is created and opened here; the file size is read only if open succeeds, and if
        // it fails, MSG_CREATE_MEDIA_PLAYER later reports an error.
        super(builder.mLooper);
        mContext = builder.mContext;
        mSetDisplaySafeCaller = builder.mSetDisplaySafeCaller;
        mPlaylistSeed = builder.mSeed;
        mPlaylist = builder.mSeed.createPlaylist(mContext);
        mCapability = builder.mCapability;
        mIntent = builder.mIntent;
        if (mPlaylist.open()) {
            mProgDlFileSize = mPlaylist.getProgressiveDownloadFileSize();
        }
        mVideoConfig = builder.mVideoConfig;
        mMainThreadHandlerWrapper = new MainThreadHandlerWrapper(builder.mMainThreadHandler);
        mIsPlayAnywhere = builder.mIsPlayAnywhere;
        mIsPauseBeforeSeek = builder.mIsPauseBeforeSeek;
        mClosedCaptionManager = new ClosedCaptionManager(mContext);
        mPositionMonitor = new PositionMonitor(mVideoConfig);
    }

    /**
     * Dispatches each request on the looper thread. Most engine actions are silently ignored
     * before the engine is created and after shutdown.
     */
    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
        case MSG_CREATE_MEDIA_PLAYER:
            // Creates the engine with the default refresh interval; doTrackChange instead carries
            // over the previous engine's interval.
            if (mPlaylist.isOpened()) {
                createMediaPlayerEngine(mPlaylist.getUri(), Constants.PROGRESS_REFRESH_INTERVAL);
            } else {
                sendErrorMessage(null);
            }
            break;
        case MSG_ACTION_PLAY:
            if (mMediaPlayerEngine != null) {
                play();
            }
            break;
        case MSG_ACTION_PAUSE:
            if (mMediaPlayerEngine != null) {
                pause();
            }
            break;
        case MSG_ACTION_SEEK_TO:
            if (mMediaPlayerEngine != null && mVideoMetadataMonitor != null) {
                VideoMetadata videoMetadata = mVideoMetadataMonitor.getVideoMetadata();
                // Seeking is not done for live content.
                if (videoMetadata != null && !videoMetadata.isLiveContent()) {
                    // Pending progress updates are removed from the client queue, so the client
                    // does not receive a position from before the seek.
                    mMainThreadHandlerWrapper.removeMessages(MSG_PROGRESS_UPDATED);
                    seekTo(msg.arg1);
                }
            }
            break;
        case MSG_ACTION_STOP_AND_SHOW_ERROR:
            // The error always reaches the client. When an engine exists, it is also stopped and
            // the error codes and data are recorded in it.
            if (mMediaPlayerEngine != null) {
                stop();
                mMediaPlayerEngine.setError(msg.arg1, msg.arg2, msg.getData());
            }
            sendErrorMessage(msg.getData());
            break;
        case MSG_SHUTDOWN_MEDIA_PLAYER_HANDLER:
            // Pending messages are removed first, so nothing queued runs against the released
            // engine. The playlist is then closed and the surface references cleared.
            removeCallbacksAndMessages(null);
            releaseMediaPlayerEngine();
            mPlaylist.close();
            mSetDisplaySafeCaller = null;
            mSubtitleSurfaceHolder = null;
            mClosedCaptionSurfaceHolder = null;
            break;
        case MSG_ACTION_FASTFORWARD:
            if (mMediaPlayerEngine != null) {
                // obj must be an Object array holding the speed as a Float and two Booleans
                // (infinite rate, then play after), in that order.
                Object[] obj = (Object[])msg.obj;
                fastforward((Float)obj[0], (Boolean)obj[1], (Boolean)obj[2]);
            }
            break;
        case MSG_ACTION_REWIND:
            if (mMediaPlayerEngine != null) {
                Object[] obj = (Object[])msg.obj;
                rewind((Float)obj[0], (Boolean)obj[1], (Boolean)obj[2]);
            }
            break;
        case MSG_ACTION_STOPWINDING:
            if (mMediaPlayerEngine != null) {
                // The client is told winding has stopped before the engine is.
                mMainThreadHandlerWrapper.sendEmptyMessage(MSG_STOP_WINDING);
                mMediaPlayerEngine.stopwinding();
            }
            break;
        case MSG_ACTION_SET_SUBTITLE_DISPLAY:
            // A subtitle surface is taken only when the track list has a subtitle stream. When an
            // adapter exists, rendering goes through SubtitleHandler; otherwise the engine draws
            // on the surface itself.
            if (mMediaPlayerEngine != null && mTrackSelectionManager != null
                    && mTrackSelectionManager.isTrackExist(IPlayer.StreamType.Subtitle)) {
                SurfaceHolder subtitleHolder = (SurfaceHolder)msg.obj;
                mSubtitleSurfaceHolder = subtitleHolder;
                ISubtitleAdapter adapter = getSubtitleAdapter(mPlaylist.getUri());
                if (adapter != null) {
                    prepareSubtitleHandler();
                } else {
                    mMediaPlayerEngine.setSubtitleDisplay(subtitleHolder);
                }
            }
            break;
        case MSG_ACTION_SELECT_STREAM_INDEX:
            if (mMediaPlayerEngine != null) {
                // Metadata monitoring stops while the track switches. The new choice is stored and
                // applied, then subtitle rendering is rebuilt for it.
                mVideoMetadataMonitor.stopMonitoring();
                IPlayer.StreamType streamType = (IPlayer.StreamType)msg.obj;
                int changingIndex = msg.arg1;
                mTrackSelectionManager.storeTrack(streamType, changingIndex);
                mTrackSelectionManager.selectTrack(streamType, changingIndex);
                prepareSubtitleHandler();
            }
            break;
        case MSG_ACTION_START_SEEK:
            // Reset so that a stop-seek with no seek in between reports nothing.
            mLastSeekPos = -1;
            if (mMediaPlayerEngine != null) {
                mMediaPlayerEngine.startSeek();
                mSubtitleHandler.onSeekStarted();
            }
            break;
        case MSG_ACTION_STOP_SEEK:
            if (mMediaPlayerEngine != null) {
                stopSeek();
                // seekTo sets this value during the seek; it stays -1 if no seek happened after
                // the start.
                if (mLastSeekPos > -1) {
                    mMainThreadHandlerWrapper
                            .sendMessageWithArgs(MSG_STOP_SEEK, mLastSeekPos, 0);
                } else {
                    Logger.w("The last seeked position is invalid.");
                }
            }
            break;
        case MSG_REQUEST_STREAMMETADATA:
        {
            if (mMediaPlayerEngine != null) {
                StreamMetadata streamMetadata = createStreamMetadata();
                Bundle bundle = new Bundle();
                bundle.putParcelable(BUNDLE_STREAM_META_DATA, streamMetadata);
                mMainThreadHandlerWrapper.sendMessageWithBundle(
                        MSG_REQUEST_STREAMMETADATA_COMPLETED, bundle);
            }
            break;
        }
        case MSG_ACTION_CLOSED_CAPTION_ENABLE:
            // Ignored when the media has no .M4T companion. Otherwise subtitle state is cleared
            // and the renderer is rebuilt with closed captions on or off.
            if (mHasClosedCaptionData) {
                boolean enable = (Boolean)msg.obj;
                mClosedCaptionManager.setClosedCaptionEnabled(enable);
                if (mSubtitleHandler != null) {
                    mSubtitleHandler.clear();
                }
                prepareSubtitleHandler();
            }
            break;
        case MSG_ACTION_CLOSED_CAPTION_DISPLAY:
        {
            SurfaceHolder ccHolder = (SurfaceHolder)msg.obj;
            // Stored even when no engine exists, so a later prepareSubtitleHandler can use it.
            mClosedCaptionSurfaceHolder = ccHolder;
            prepareSubtitleHandler();
            break;
        }
        case MSG_ACTION_SET_VIDEO_DISPLAY:
            // The caller is kept for later engines and applied to the current engine if there is
            // one.
            mSetDisplaySafeCaller = (SetDisplaySafeCaller)msg.obj;
            setDisplay(mSetDisplaySafeCaller);
            break;
        case MSG_ACTION_NEXT_TRACK:
            if (mMediaPlayerEngine != null) {
                forceChangeTrackToNext();
            }
            break;
        case MSG_ACTION_PREV_TRACK:
            if (mMediaPlayerEngine != null) {
                forceChangeTrackToPrev();
            }
            break;
        case MSG_ACTION_SET_MUTE:
            // Unboxed before the engine check, so obj must be a Boolean even when no engine
            // exists.
            boolean muteEnable = (Boolean)msg.obj;
            if (mMediaPlayerEngine != null) {
                mMediaPlayerEngine.setMute(muteEnable);
            }
            break;
        case MSG_ACTION_SET_VIDEO_SCALING_MODE:
            // Stored before the engine check, so createMediaPlayerEngine can apply it to a later
            // engine.
            mScalingMode = msg.arg1;
            if (mMediaPlayerEngine != null) {
                mMediaPlayerEngine.setVideoScalingMode(msg.arg1);
            }
            break;
        case MSG_ACTION_SET_PLAYLIST_POSITION:
            if (mMediaPlayerEngine != null) {
                setPlaylistPosition(msg.arg1, (SetDisplaySafeCaller)msg.obj);
            }
            break;
        case MSG_GET_CURRENT_POSITION:
            if (mMediaPlayerEngine != null) {
                // The reply carries the engine's current position in arg1.
                int position = mMediaPlayerEngine.getCurrentPosition();
                mMainThreadHandlerWrapper.sendMessageWithArgs(
                        MSG_GET_CURRENT_POSITION_COMPLETED, position, -1);
            }
            break;
        case MSG_ACTION_FLASH_FORWARD:
            // The reply's arg1 is the requested span, or -1 when no jump was made; arg2 is 1 for
            // forward and -1 for rewind.
            int forwardSpan = msg.arg1;
            forwardSpan = flashForward(forwardSpan);
            mMainThreadHandlerWrapper.sendMessageWithArgs(MSG_FLASH_COMPLETED, forwardSpan, 1);
            break;
        case MSG_ACTION_FLASH_REWIND:
            int rewindSpan = msg.arg1;
            rewindSpan = flashRewind(rewindSpan);
            mMainThreadHandlerWrapper.sendMessageWithArgs(MSG_FLASH_COMPLETED, rewindSpan, -1);
            break;
        case MSG_ACTION_NEXT_CHAPTER:
            nextChapter();
            break;
        case MSG_ACTION_PREV_CHAPTER:
            prevChapter();
            break;
        case MSG_REQUEST_CHANNEL_INFO:
            Bundle bundle;
            bundle = new Bundle();
            // The result of getChannelInfo is cast to ArrayList. When a channel is current, its
            // title also replaces the metadata title and an update is sent.
            bundle.putParcelableArrayList(BUNDLE_CHANNEL_INFO_META_DATA,
                    (ArrayList<ChannelInfoMetadata>) mPlaylist.getChannelInfo(mContext));
            mMainThreadHandlerWrapper.sendMessageWithBundle(
                    MSG_REQUEST_CHANNEL_INFO_COMPLETED, bundle);
            if (mPlaylist.getCurrentChannelInfo() != null) {
                VideoMetadata videoMetadata = mVideoMetadataMonitor.getVideoMetadata();
                videoMetadata.setTitle(mPlaylist.getCurrentChannelInfo().getTitle().toString());
                sendUpdatedMetadata(videoMetadata);
            }
            break;
        case MSG_REQUEST_SWITCH_CHANNEL:
            if (mMediaPlayerEngine != null) {
                mMainThreadHandlerWrapper.sendEmptyMessage(MSG_ACTION_CHANNEL_SWITCH_STARTED);
                VideoMetadata videoMetadata = mVideoMetadataMonitor.getVideoMetadata();
                bundle = new Bundle();
                int channelIndex = msg.arg1;
                // The switch happens only for a valid index that differs from the current playlist
                // position. The engine is then reset and given the new source in place, without a
                // rebuild. MSG_ACTION_CHANNEL_SWITCHED is sent either way, with the current
                // metadata.
                if (mPlaylist.getChannelInfo(mContext) != null && channelIndex > -1
                        && channelIndex < mPlaylist.getChannelInfo(mContext).size()
                        && channelIndex != mPlaylist.getPosition()) {
                    mPlaylist.switchChannel(channelIndex);
                    videoMetadata.setTitle(mPlaylist.getTitle());
                    videoMetadata.setUri(mPlaylist.getUri());
                    videoMetadata.setContentUri(mPlaylist.getUri());
                    reset();
                    setDataSource();
                }
                bundle.putParcelable(BUNDLE_VIDEO_META_DATA, videoMetadata);
                mMainThreadHandlerWrapper.sendMessageWithBundle(MSG_ACTION_CHANNEL_SWITCHED,
                        bundle);
            }
            break;
        case MSG_SET_PROGRESS_REFRESH_INTERVAL:
            // The new interval is accepted only while subtitles are not being rendered, because
            // prepareSubtitleHandler sets its own interval for rendering.
            if (mSubtitleHandler != null) {
                if (!mSubtitleHandler.isPrepared()) {
                    setProgressRefreshInterval(msg.arg1);
                }
            }
            break;
        case MSG_ACTION_SET_SUBTITLE_VISIBILITY:
            // Visibility takes effect only if the selected track also has subtitles enabled.
            mSubtitleVisibility = (Boolean) msg.obj;
            setSubtitleEnable(mSubtitleVisibility
                    && mTrackSelectionManager.isSubtitleEnabled());
            break;
        case MSG_MEDIA_PLAYBACK_CONTROL_ACTION:
            // The action is passed straight back to the client under the reply code.
            int action = msg.arg1;
            mMainThreadHandlerWrapper.sendMessageWithArgs(
                    MSG_ON_MEDIA_PLAYBACK_CONTROL_ACTION, action, -1);
            break;
        case MSG_GET_CHAPTER_INFO_COMPLETED:
            // Posted by the thread in getChapterInfoAsync and handled here, on the looper thread.
            int[] chapterInfo = (int[]) msg.obj;
            setChapterInfo(chapterInfo);
            break;
        default:
            break;
        }
        // The base Handler implementation still runs after the dispatch.
        super.handleMessage(msg);
    }

    /**
     * A capability that forces one-item or one-item-repeat mode wins. Any other forced value falls
     * back to the user's stored play mode.
     */
    private PlayMode getPlayMode() {
        PlayMode playMode;
        switch (mCapability.getForcePlayMode()) {
            // force play mode
            case PLAY_MODE_ONE:
                playMode = PlayMode.PLAY_MODE_ONE;
                break;
            case PLAY_MODE_ONE_REPEAT:
                playMode = PlayMode.PLAY_MODE_ONE_REPEAT;
                break;
            default:
                playMode = UserSetting.getInstance(mContext).getPlayMode();
                break;
        }
        return playMode;
    }

    /**
     * Moves on according to the play mode with playback on, then notifies the ABS controller. If a
     * track change happened, that controller belongs to the new engine.
     */
    private void onPlaybackCompleted() {
        changeTrackToNext(getPlayMode(), true);
        if (mAbsPlaybackController != null) {
            mAbsPlaybackController.onCompletion();
        }
    }

    private void onBuffering() {
        if (mAbsPlaybackController != null) {
            mAbsPlaybackController.onBuffering();
        }
    }

    /**
     * The play state is read before any track change, so playing or paused carries over. Even when
     * the position is unchanged, the track restarts at 0.
     */
    private void setPlaylistPosition(int position, SetDisplaySafeCaller callback) {
        mSetDisplaySafeCaller = callback;

        boolean isPlaying = isPlaying();

        if (mPlaylist.getPosition() != position) {
            mPlaylist.setPosition(position);
            doTrackChange();
        }

        seekAndSetPlayStatus(0, isPlaying);
    }

    /**
     * Skipped for live content and single-item playlists. A user skip always uses
     * sequential-repeat, so it wraps from the last item to the first whatever the play mode.
     */
    private void forceChangeTrackToNext() {

        if (!isForceTrackChangeEnabled()) {
            return;
        }

        boolean isPlaying = isPlaying();

        changeTrackToNext(PlayMode.PLAY_MODE_SEQUENTIAL_REPEAT, isPlaying);
    }

    /**
     * Example: with 5 items at position 4, sequential mode returns false and MSG_PLAYBACK_FINISHED
     * is sent, while sequential-repeat moves to 0 and rebuilds. In one-repeat mode the position
     * does not change, so there is no rebuild, only a seek to 0.
     */
    private void changeTrackToNext(PlayMode playMode, boolean enablePlayAtChange) {

        // move next track
        int prevPosition = mPlaylist.getPosition();
        if (moveNextTrack(playMode)) {

            if (prevPosition != mPlaylist.getPosition()) {
                doTrackChange();
            }

            seekAndSetPlayStatus(0, enablePlayAtChange);

        } else {
            mMainThreadHandlerWrapper.sendEmptyMessage(MSG_PLAYBACK_FINISHED);
        }
    }

    /**
     * Previous does not wrap: at the first item the position stays 0, nothing is rebuilt, and the
     * track restarts at 0 in its current play state.
     */
    private void forceChangeTrackToPrev() {

        if (!isForceTrackChangeEnabled()) {
            return;
        }

        boolean isPlaying = isPlaying();

        if (movePrevTrackTrack()) {
            doTrackChange();
        }

        seekAndSetPlayStatus(0, isPlaying);
    }

    /**
     * Seeks first, then plays or pauses; used after every track move.
     */
    private void seekAndSetPlayStatus(int position, boolean enablePlayAtChange) {
        seekTo(position);

        if (enablePlayAtChange) {
            play();
        } else {
            pause();
        }
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    /**
     * Returns a copy, so callers cannot change the stored intent; it is null before the first
     * PREPARED.
     */
    public Intent getNowPlayingIntent() {
        return mNowPlayingIntent == null ? null : new Intent(mNowPlayingIntent);
    }

    public PlaylistSeed getOneContentPlaylistSeed() {
        return mOneContentPlaylistSeed;
    }

    /**
     * Based only on the last reported state, so winding and buffering count as not playing.
     */
    private boolean isPlaying() {
        return mCurrentState == State.PLAYING;
    }

    /**
     * Updates the now-playing intent and the one-content seed, then sends MSG_READY_TO_PLAY with
     * the metadata, the subtitle and closed-caption flags, the audio session id and the position
     * monitor's duration.
     */
    private void readyToPlay(VideoMetadata videometadata, StreamMetadata streammetadata) {

        if (videometadata == null || streammetadata == null) {
            throw new IllegalArgumentException("Input should not be null!");
        }

        setNowPlayingIntent(videometadata);
        mOneContentPlaylistSeed = mPlaylist.getOneContentPlaylistSeed();
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_VIDEO_META_DATA, videometadata);
        boolean hasSubtitle = streammetadata.hasSubtitles();
        bundle.putBoolean(BUNDLE_HAS_SUBTITLE, hasSubtitle);
        bundle.putBoolean(BUNDLE_HAS_CLOSED_CAPTION, mHasClosedCaptionData);
        bundle.putInt(BUNDLE_AUDIO_SESSION_ID, mMediaPlayerEngine.getAudioSessionId());
        bundle.putInt(BUNDLE_DURATION, mPositionMonitor.getDuration());
        mMainThreadHandlerWrapper.sendMessageWithBundle(MSG_READY_TO_PLAY, bundle);
    }

    /**
     * Set the data source.
     */
    private void setDataSource() {
        // For ABS content the controller sets the source. Otherwise play-anywhere mode uses the
        // playlist's content URI instead of its playback URI when one exists, and the download
        // size, duration and MIME type are added.
        if (mAbsPlaybackController != null) {
            mAbsPlaybackController.setDataSource();
        } else {
            Uri uri = mPlaylist.getUri();
            if (mIsPlayAnywhere && mPlaylist.getContentUri() != null) {
                uri = mPlaylist.getContentUri();
            }

            DataSource ds = new DataSource.Builder(mContext, uri)
                    .setFileSize(mProgDlFileSize)
                    .setDuration(mPlaylist.getDuration())
                    .setMimeType(mPlaylist.getMimeType())
                    .build();
            mMediaPlayerEngine.setDataSource(ds);
        }
    }

    @Override
    public void onVideoMetadataUpdated(final VideoMetadata videoMetadata) {
        sendUpdatedMetadata(videoMetadata);
    }

    /**
     * Built from the current track selection. For ABS content, the MPD is attached only in the
     * PREPARED state, while closed-caption presence is read from the MPD in any state.
     */
    private StreamMetadata createStreamMetadata() {
        Uri uri = mPlaylist.getUri();
        StreamMetadata.Builder builder = new StreamMetadata.Builder(mContext,
                PathUtils.hasExtraFile(uri, ".M4T"),
                mClosedCaptionManager.isClosedCaptionEnabled(), mHasTimedTextData,
                AbsUtils.isAbsContent(uri));
        mTrackSelectionManager.getSelectedTrack(builder);
        Mpd mpd = mMediaPlayerEngine.getMpd();
        if (mpd != null) {
            if (AbsUtils.isAbsContent(uri)) {
                if (getCurrentState() == State.PREPARED) {
                    builder.setMpd(mpd);
                }
                builder.setHasClosedCaptionTrack(TrackInfoUtil.hasClosedCaption(mpd));
            }
        }
        return builder.build();
    }

    /**
     * True when an .srt companion exists, or else when the track list has a timed-text entry.
     * Example: with no .srt and tracks for video, audio and timed text, the result is true; with
     * no engine, it is false.
     */
    private boolean hasTimedTextTrack(Uri uri) {
        boolean hasTrack = true;

        if (!PathUtils.hasExtraFile(uri, ".srt")) {
            if (mMediaPlayerEngine != null) {
                TrackInfo[] trackinfos = mTrackSelectionManager.getTrackInfo();
                for (int i = 0; i < trackinfos.length; i++) {
                    // 3: timed text track
                    if (trackinfos[i].getTrackType() == TrackInfo.TRACK_TYPE_TIMEDTEXT) {
                        return hasTrack;
                    }
                }
            }
            hasTrack = false;
        }

        return hasTrack;
    }

    /**
     * Takes the same lock under which createMediaPlayerEngine assigns the controller and
     * releaseMediaPlayerEngine releases it.
     */
    public void cancel() {
        synchronized (this) {
            if (mAbsPlaybackController != null) {
                mAbsPlaybackController.cancel();
            }
        }
    }

    /**
     * Emits only for ABS content, because only createMediaPlayerEngine sets the flag.
     */
    void sendDownloadLicenseMessage(int event) {
        if (mIsDownloadLicenseInPrepare) {
            mMainThreadHandlerWrapper.sendMessageWithArgs(MSG_DOWNLOAD_LICENSE, event, -1);
        }
    }

    /**
     * Builds a new engine stack for uri: metadata monitor, companion-file flags, engine with
     * subtitle adapters and refresh interval, an optional ABS controller, track selection,
     * subtitle handler and CffMetadataRetriever. The listener is added only after position
     * monitoring has started.
     */
    private void createMediaPlayerEngine(final Uri uri, int interval) {
        mVideoMetadataMonitor = new VideoMetadataMonitor(mContext, mPlaylist);
        mVideoMetadataMonitor.setOnVideoMetadataUpdatedListener(this);

        mHasClosedCaptionData = PathUtils.hasExtraFile(uri, ".M4T");
        mHasTimedTextData = PathUtils.hasExtraFile(uri, ".srt");

        MediaPlayerEngineImp.Builder mpeBuilder =
                new MediaPlayerEngineImp.Builder(mContext, uri, mVideoConfig);
        mpeBuilder.setIsPlayAnywhere(mIsPlayAnywhere);
        mpeBuilder.setIsPauseBeforeSeek(mIsPauseBeforeSeek);
        mTtsAdapter = new TimedTextSubtitleAdapter(mContext);

        String path = null;
        // An .srt companion is passed to the engine by its cached path from SrtCacheManager;
        // otherwise the path stays null.
        if (PathUtils.hasExtraFile(uri, ".srt")) {
            Uri uriforPath = PathUtils.changeUriExtension(uri, ".srt");
            if (uriforPath != null) {
                path = uriforPath.getPath();
            }
            if (path != null) {
                path = SrtCacheManager.getSrtPath(mContext, path);
            }
        }
        mpeBuilder.setTimedTextParam(path, mTtsAdapter);

        mSubtitleDataAdapter = new SubtitleDataAdapter(mContext);
        mpeBuilder.setSubtitleDataParam(mSubtitleDataAdapter);

        mpeBuilder.setProgressRefreshInterval(interval);

        IMediaPlayerEngine mediaPlayerEngine = mpeBuilder.build();

        // The engine and the ABS controller are assigned together under the lock that cancel()
        // takes.
        synchronized (this) {
            mMediaPlayerEngine = mediaPlayerEngine;
            if (AbsUtils.isAbsContent(uri)) {
                mAbsPlaybackController = new AbsPlaybackController(mMediaPlayerEngine, mContext,
                        mPlaylistSeed, mAbsErrorListener);
                mAbsPlaybackController.init(uri, mVideoConfig);
            }
        }

        // For ABS content, track selection uses the controller's track holder; for other content
        // it gets null.
        TrackInfoHolder trackInfoHolder = null;
        if (mAbsPlaybackController != null) {
            trackInfoHolder = mAbsPlaybackController.getTrackInfoHolder();
        }
        mTrackSelectionManager = TrackSelectionManager.create(mContext, mediaPlayerEngine, uri,
                mPositionMonitor, trackInfoHolder, mSubtitleTrackChangeListener);

        mMediaPlayerEngine.setFinishOnCompletion(mVideoConfig.shouldFinishOnCompletion());

        mSubtitleHandler = new SubtitleHandler(mContext);

        if (AbsUtils.isAbsContent(uri)) {
            mIsDownloadLicenseInPrepare = true;
        }

        if (mHasClosedCaptionData) {
            mCffMetadataRetriever = new CffMetadataRetriever(true);
            // A parse failure disables closed captions for this engine only; playback continues.
            try {
                mCffMetadataRetriever.initByUri(PathUtils.changeUriExtension(uri, ".M4T"));
            } catch(ParseException e) {
                mCffMetadataRetriever = null;
                Logger.e("Cff parser has some problem!" + e);
            }
        }

        // Chapter points for MIME types that match isDtcpIpContent are fetched off the looper
        // thread.
        if (VideoTypeChecker.isDtcpIpContent(mPlaylist.getMimeType())) {
            getChapterInfoAsync();
        }
        mPositionMonitor.startMonitoring(mMediaPlayerEngine);

        // Added after setup, so callbacks find the track manager, subtitle handler and monitors
        // already in place.
        mMediaPlayerEngine.addListener(mListener, true);

        // start enhancer
        mSoundSettingExists =
                IntentHelper.ExternalApp.AUDIO_EFFECT_CONTROL_PANEL.isAvailable(mContext);
        // Enhancement is turned on only when it is configured, the control panel app is available
        // and the session id is not zero.
        mAudioSessionId = mMediaPlayerEngine.getAudioSessionId();
        if (mVideoConfig.isEnableSoundEnhance()
                && mSoundSettingExists
                && isValidAudioSessionId(mAudioSessionId)) {
            Utils.enableSoundEnhancement(mContext, mAudioSessionId, true);
        }
        // apply a scaling mode requested before the engine existed
        if (mScalingMode != -1) {
            mMediaPlayerEngine.setVideoScalingMode(mScalingMode);
        }
    }

    /**
     * Tears down in order: enhancement off, monitoring stopped, bookmark saved, engine released
     * under the lock, then the caption retriever, subtitle handler and metadata monitor dropped.
     * Each step checks for null, so it can run when nothing was created.
     */
    private void releaseMediaPlayerEngine() {

        // stop enhancer
        if (mVideoConfig.isEnableSoundEnhance()
                && mSoundSettingExists
                && isValidAudioSessionId(mAudioSessionId)) {
            Utils.enableSoundEnhancement(mContext, mAudioSessionId, false);
            // The session id is cleared only if enhancement had been enabled for it.
            mAudioSessionId = INVALID_AUDIO_SESSION_ID;
        }

        if (mVideoMetadataMonitor != null) {
            mVideoMetadataMonitor.stopMonitoring();
        }

        // Must run before the monitor shutdown below, because setBookmarkImpl writes through
        // mVideoMetadataMonitor.
        setBookmark();

        if (mMediaPlayerEngine != null) {
            synchronized (this) {
                release();
            }
        }

        if (mCffMetadataRetriever != null) {
            mCffMetadataRetriever.destroy();
            mCffMetadataRetriever = null;
        }

        if (mSubtitleHandler != null) {
            mSubtitleHandler.release();
            mSubtitleHandler = null;
        }

        mIsDownloadLicenseInPrepare = false;

        if (mVideoMetadataMonitor != null) {
            mVideoMetadataMonitor.shutdown();
            mVideoMetadataMonitor = null;
        }

        mSubtitleVisibility = true;
        mChapterInfoTmpBuf = null;
    }

    /**
     * Rebuilds the engine for the playlist's current position and keeps the old refresh interval,
     * which subtitle rendering may have changed. The flag hides the old engine's RELEASED from the
     * client, and MSG_TRACK_CHANGED carries the new metadata.
     */
    private void doTrackChange() {
        mIsTrackChanging = true;
        mMainThreadHandlerWrapper.sendEmptyMessage(MSG_TRACK_CHANGE_STARTED);
        int interval = Constants.PROGRESS_REFRESH_INTERVAL;
        if (mMediaPlayerEngine != null) {
            interval = mMediaPlayerEngine.getProgressRefreshInterval();
        }
        releaseMediaPlayerEngine();
        createMediaPlayerEngine(mPlaylist.getUri(), interval);
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_VIDEO_META_DATA,
                mVideoMetadataMonitor.getVideoMetadata());
        mMainThreadHandlerWrapper.sendMessageWithBundle(MSG_TRACK_CHANGED, bundle);
        mIsTrackChanging = false;
    }

    /**
     * For playlists with more than one item, or after a channel switch, the intent is rebuilt from
     * a copy of the seed with the current position, URI, MIME type and title. Otherwise the
     * original intent gets the original seed and capability.
     */
    private void setNowPlayingIntent(VideoMetadata videoMetadata) {
        if (mPlaylist.getCount() > 1 || isChannelChanged(videoMetadata)) {
            PlaylistSeed seed = mPlaylistSeed.copy();

            Uri uri = mPlaylist.getUri();
            String data = mPlaylist.getData();
            int position = mPlaylist.getPosition();
            String title = mPlaylist.getTitle();

            PlaylistSeedParams params = seed.getParams();

            // update intent data
            params.updateStartPosition(position, videoMetadata.getDatabaseId(), data);
            String mimeType = videoMetadata.getMimeType();
            // The metadata MIME type is used first; the seed's is used when it is null or empty.
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = params.getMimeType();
            }

            Intent ret = new Intent(mIntent);
            ret.setDataAndType(uri, mimeType);

            // replace playlist-seed
            ret.putExtra("playlist_seed", seed);
            // replace capability-prefs
            ret.putExtra("capability_prefs", mCapability);

            ret.putExtra(Intent.EXTRA_TITLE, title);

            mNowPlayingIntent = ret;
        } else {
            Intent ret = new Intent(mIntent);
            // replace playlist-seed
            ret.putExtra("playlist_seed", mPlaylistSeed);
            // replace capability-prefs
            ret.putExtra("capability_prefs", mCapability);
            mNowPlayingIntent = ret;
        }
    }

    /**
     * Save a bookmark asynchronously.
     * @param bookmark The position to be saved in milliseconds.
     */
    private void setBookmarkImpl(final int bookmark) {
        // Skipped for live content, disabled bookmarks, a -1 position and an unchanged value.
        // Otherwise the metadata is updated and written asynchronously by the monitor.
        if (mVideoMetadataMonitor != null) {
            VideoMetadata videoMetadata = mVideoMetadataMonitor.getVideoMetadata();
            if (videoMetadata != null
                    && !videoMetadata.isLiveContent()
                    && mVideoConfig.updateBookmark()
                    && bookmark != -1
                    && bookmark != videoMetadata.getBookmark()) {
                videoMetadata.setBookmark(bookmark);
                mVideoMetadataMonitor.setVideoMetadataAsync();
            }
        }
    }

    /**
     * setBookmarkImpl ignores a -1 from the position monitor.
     */
    private void setBookmark() {
        int bookmark = mPositionMonitor.getBookMarkPosition();
        setBookmarkImpl(bookmark);
    }

    /**
     * A null bundle is replaced by the generic failure message. The ABS beacon is released before
     * the client is told.
     */
    private void sendErrorMessage(Bundle errorInfoBundle) {
        Bundle bundle;
        if (null == errorInfoBundle) {
            bundle = new Bundle();
            bundle.putString("error_message",
                    mContext.getString(R.string.video_playback_error_generic_failure_txt));
        } else {
            bundle = errorInfoBundle;
        }
        if (mAbsPlaybackController != null) {
            mAbsPlaybackController.releaseBeacon(false);
        }
        mMainThreadHandlerWrapper.sendErrorMessage(MSG_PLAYBACK_ERROR, bundle);
    }

    /**
     * Maps the selected subtitle index to its TrackInfo entry; a -1 from either lookup gives null.
     */
    private TrackInfo getSelectedSubtitleTrackInfo() {
        TrackInfo info = null;
        int selectedIndex = mTrackSelectionManager.getSelectedTrackIndex(IPlayer.StreamType.Subtitle);
        if (selectedIndex != -1) {
            TrackInfo[] trackInfos = mTrackSelectionManager.getTrackInfo();
            int index = TrackSelectionManager.getTrackInfoIndex(trackInfos,
                    IPlayer.StreamType.Subtitle, selectedIndex);
            if (index != -1) {
                info = trackInfos[index];
            }
        }
        return info;
    }

    /**
     * ABS content always uses TTML. Other content uses the MIME type of the selected subtitle
     * track, and a timed-text selection leaves the type unchanged.
     */
    private void setSubtitleType(Uri uri) {
        if (AbsUtils.isAbsContent(uri)) {
            mSubtitleDataAdapter.setType(SubtitleTypes.SUBTITLE_TYPE_TTML.toString());
        } else {
            TrackInfo trackInfo = getSelectedSubtitleTrackInfo();
            if (trackInfo == null) {
                return;
            }
            // 4: subtitle track
            if (trackInfo.getTrackType() == TrackInfo.TRACK_TYPE_SUBTITLE) {
                String mimeType = trackInfo.getMimeType();
                mSubtitleDataAdapter.setType(mimeType);
            }
        }
    }

    /**
     * Chooses the data source for the renderer. ABS content gets a TTML adapter over the engine's
     * MPD. Otherwise a timed-text track uses the timed-text adapter, a subtitle track uses the
     * data adapter with the track's MIME type, and no selection gives null.
     */
    private ISubtitleAdapter getSubtitleAdapter(Uri uri) {
        ISubtitleAdapter adapter = null;
        if (AbsUtils.isAbsContent(uri)) {
                mSubtitleDataAdapter.setType(SubtitleTypes.SUBTITLE_TYPE_TTML.toString());
                mSubtitleDataAdapter.setMpd(mMediaPlayerEngine.getMpd());
                adapter = new AbsSubtitleAdapter(mSubtitleDataAdapter,
                        mAbsPlaybackController.getTrackInfoHolder());
        } else {
            TrackInfo trackInfo = getSelectedSubtitleTrackInfo();
            if (trackInfo == null) {
                return adapter;
            }

            int trackType = trackInfo.getTrackType();

            // 3: timed text track, 4: subtitle track
            if (trackType == TrackInfo.TRACK_TYPE_TIMEDTEXT) {
                adapter = mTtsAdapter;
            } else if (trackType == TrackInfo.TRACK_TYPE_SUBTITLE) {
                String mime = trackInfo.getMimeType();
                mSubtitleDataAdapter.setType(mime);
                adapter = mSubtitleDataAdapter;
            }
        }
        return adapter;
    }

    /**
     * Closed captions, when present and enabled, take priority over subtitles. Each path prepares
     * the renderer only when its surface and data source exist, and sets its own refresh interval.
     * If neither path succeeds, the handler is cleared and released. For ABS content the subtitle
     * path is tried even when track selection has subtitles off.
     */
    private void prepareSubtitleHandler() {
        if (mSubtitleHandler != null) {
            if (mHasClosedCaptionData && mClosedCaptionManager.isClosedCaptionEnabled()) {
                if (mClosedCaptionSurfaceHolder != null && mCffMetadataRetriever != null) {
                    mSubtitleHandler.prepare(mClosedCaptionSurfaceHolder,
                            mSubtitleVisibility, mCffMetadataRetriever);
                    setProgressRefreshInterval(Constants.PROGRESS_REFRESH_INTERVAL);
                    return;
                }
            } else {
                if (mTrackSelectionManager.isSubtitleEnabled()
                        || AbsUtils.isAbsContent(mPlaylist.getUri())) {
                    ISubtitleAdapter adapter = getSubtitleAdapter(mPlaylist.getUri());
                    if (mSubtitleSurfaceHolder != null && adapter != null) {
                        mSubtitleHandler.prepare(mSubtitleSurfaceHolder,
                                mSubtitleVisibility, adapter);
                        setProgressRefreshInterval(Constants.PROGRESS_REFRESH_INTERVAL_WHEN_SUBTITLE_RENDERING);
                        return;
                    }
                }
            }
            mSubtitleHandler.clear();
            mSubtitleHandler.release();
        }
    }

    /**
     * Blocking prepare through the track manager, followed by the ABS controller's prepare when a
     * controller exists.
     */
    private void prepare() {
        mTrackSelectionManager.prepareMediaPlayerEngine();
        if (mAbsPlaybackController != null) {
            mAbsPlaybackController.prepare();
        }
    }

    /**
     * With an ABS controller, the controller releases; otherwise the engine releases directly.
     * Both references are then nulled, so later messages see no engine.
     */
    private void release() {
        // Detach the display before the engine is released.
        setDisplay(null);

        if (mAbsPlaybackController != null) {
            mAbsPlaybackController.release();
            mAbsPlaybackController = null;
        } else {
            mMediaPlayerEngine.release();
        }
        mMediaPlayerEngine = null;
    }

    /**
     * An IllegalArgumentException from the DRM check is logged, and the content is treated as not
     * DRM.
     */
    private boolean isDrmContent() {
        boolean ret = false;
        try {
            if (mAbsPlaybackController != null) {
                ret = DrmChecker.isDrmContent(mContext, mAbsPlaybackController.getUri());
            } else {
                ret = DrmChecker.isDrmContent(mContext, mPlaylist.getUri());
            }
        } catch (IllegalArgumentException e) {
            Logger.w("Utils.isDrmContent() is failed by IllegalArgumentException! " + e.getMessage());
        }
        return ret;
    }

    private void play() {
        if (mAbsPlaybackController != null) {
            mAbsPlaybackController.start();
        } else {
            mMediaPlayerEngine.play();
        }
    }

    private void playstarted() {
        if (mAbsPlaybackController != null) {
            mAbsPlaybackController.playstarted();
        }
    }

    /**
     * MSG_START_WINDING carries the speed and true for forward; rewind sends false.
     */
    private void fastforward(float speedKey, boolean isInfiniteRate, boolean playbackPlay) {
        Object[] obj = new Object[]{speedKey, true};
        mMainThreadHandlerWrapper.sendMessageWithObject(MSG_START_WINDING, obj);
        if (mAbsPlaybackController != null) {
            mAbsPlaybackController.fastforward(speedKey, isInfiniteRate, playbackPlay);
        } else {
            mMediaPlayerEngine.fastforward(speedKey, isInfiniteRate, playbackPlay);
        }
    }

    private void rewind(float speedKey, boolean isInfiniteRate, boolean playbackPlay) {
        Object[] obj = new Object[]{speedKey, false};
        mMainThreadHandlerWrapper.sendMessageWithObject(MSG_START_WINDING, obj);
        if (mAbsPlaybackController != null) {
            mAbsPlaybackController.rewind(speedKey, isInfiniteRate, playbackPlay);
        } else {
            mMediaPlayerEngine.rewind(speedKey, isInfiniteRate, playbackPlay);
        }
    }

    /**
     * For ABS content, whether the last state was PLAYINGSEEKING is passed as the controller's
     * fast-forward flag, along with the pause-before-seek setting.
     */
    private void stopSeek() {
        if (mAbsPlaybackController != null) {
            boolean isFastForward = (mCurrentState == State.PLAYINGSEEKING);
            mAbsPlaybackController.stopSeek(mIsPauseBeforeSeek, isFastForward);
        } else {
            mMediaPlayerEngine.stopSeek();
        }
        mSubtitleHandler.onSeekStopped();
    }

    private void pause() {
        if (mAbsPlaybackController != null) {
            mAbsPlaybackController.pause();
        } else {
            mMediaPlayerEngine.pause();
        }
    }

    private void reset() {
        if (mAbsPlaybackController != null) {
            mAbsPlaybackController.reset();
        } else {
            mMediaPlayerEngine.reset();
        }
    }

    private void stop() {
        if (mAbsPlaybackController != null) {
            mAbsPlaybackController.stop();
        } else {
            mMediaPlayerEngine.stop();
        }
    }

    /**
     * Records the target for the MSG_STOP_SEEK report, then clears subtitle state for the new
     * position.
     */
    private void seekTo(int position) {
        mLastSeekPos = position;

        if (mAbsPlaybackController != null) {
            mAbsPlaybackController.seekto(position);
        } else {
            mMediaPlayerEngine.seekTo(position);
        }
        mSubtitleHandler.clear(position);
    }

    private void setProgressRefreshInterval(int interval) {
        if (mMediaPlayerEngine != null) {
            mMediaPlayerEngine.setProgressRefreshInterval(interval);
        }
    }

    /**
     * Jumps ahead by searchTime but never past the duration. Example: at position 55000 with
     * duration 60000 and span 10000, it jumps to 60000 and returns 10000. At or past the end, it
     * returns -1 and does nothing.
     */
    private int flashForward(int searchTime) {
        int ret = -1;
        if (mMediaPlayerEngine != null) {
            int currentPos = mMediaPlayerEngine.getCurrentPosition();
            int duration = mMediaPlayerEngine.getDuration();
            if (currentPos >= duration) {
                return ret;
            }
            int flashPos = currentPos + searchTime;
            if (flashPos > duration) {
                flashPos = duration;
            }
            if (mAbsPlaybackController != null) {
                mAbsPlaybackController.flash(flashPos);
            } else {
                mMediaPlayerEngine.flash(flashPos);
            }
            ret = searchTime;
        }
        return ret;
    }

    /**
     * Mirrors flashForward but clamps at 0. Example: at position 3000 with span 10000, it jumps to
     * 0 and returns 10000. At 0 or below, it returns -1.
     */
    private int flashRewind(int searchTime) {
        int ret = -1;
        if (mMediaPlayerEngine != null) {
            int currentPos = mMediaPlayerEngine.getCurrentPosition();
            if (currentPos <= 0) {
                return ret;
            }
            int flashPos = currentPos - searchTime;
            if (flashPos < 0) {
                flashPos = 0;
            }
            if (mAbsPlaybackController != null) {
                mAbsPlaybackController.flash(flashPos);
            } else {
                mMediaPlayerEngine.flash(flashPos);
            }
            ret = searchTime;
        }
        return ret;
    }

    /**
     * The backward scan treats the chapter points as ascending. Landing exactly on a point goes to
     * the previous one; being past a point goes to that point, or to the one before it on a quick
     * repeated tap. Example: with points 0, 60000 and 120000 at position 70000, it jumps to 60000,
     * or to 0 on a repeated tap, and reports a one-based chapter number.
     */
    private void prevChapter() {
        int[] chapterInfo = getChapterInfoFromMetadataMonitor();
        if (chapterInfo == null || chapterInfo.length == 0 || mMediaPlayerEngine == null) {
            return;
        }
        int currentPos = mMediaPlayerEngine.getCurrentPosition();
        boolean isMultipleTap = isMultiplePrevTap();
        int chapterIdx = 0;
        /* If it is multiple prev tap, it moves one more chapter back when current position is
         * past a chapter point. */
        for (int idx = chapterInfo.length - 1; idx >= 0; idx--) {
            if (chapterInfo[idx] == currentPos) { // current pos is right on top of chapter point.
                chapterIdx = idx - 1;
                break;
            } else if (chapterInfo[idx] < currentPos) { // current pos is next to chapter point.
                chapterIdx = isMultipleTap ? idx - 1 : idx;
                break;
            }
        }
        if (chapterIdx < 0) {
            chapterIdx = 0;
        }
        mMainThreadHandlerWrapper.sendMessageWithArgs(
                MSG_CHAPTER_SKIPPED, chapterIdx + 1, -1);
        mMediaPlayerEngine.flash(chapterInfo[chapterIdx]);
    }

    /**
     * Records this tap's time and reports whether the gap since the previous tap is under
     * PREV_MULTIPLE_TAP_INTERVAL. The first call measures from 0, which gives a large gap.
     */
    private boolean isMultiplePrevTap() {
        long timeNow = System.currentTimeMillis();
        long timePrevTap = timeNow - mLastTimeOfPrevChapter;
        mLastTimeOfPrevChapter = timeNow;
        if (timePrevTap < Constants.PREV_MULTIPLE_TAP_INTERVAL) {
            return true;
        }
        return false;
    }

    /**
     * Jumps to the first chapter point after the current position and reports its one-based
     * number; past the last point nothing happens. Example: with points 0, 60000 and 120000 at
     * 70000, it jumps to 120000 and reports 3.
     */
    private void nextChapter() {
        int[] chapterInfo = getChapterInfoFromMetadataMonitor();
        if (chapterInfo == null || chapterInfo.length == 0 || mMediaPlayerEngine == null) {
            return;
        }
        int currentPos = mMediaPlayerEngine.getCurrentPosition();
        int chapterIdx = 0;
        for (int pos : chapterInfo) {
            chapterIdx++;
            if (currentPos < pos) {
                mMainThreadHandlerWrapper.sendMessageWithArgs(
                        MSG_CHAPTER_SKIPPED, chapterIdx, -1);
                mMediaPlayerEngine.flash(pos);
                break;
            }
        }
    }

    private int[] getChapterInfoFromMetadataMonitor() {
        if (mVideoMetadataMonitor != null) {
            VideoMetadata videoMetadata = mVideoMetadataMonitor.getVideoMetadata();
            if (videoMetadata != null) {
                return videoMetadata.getChapterInfo();
            }
        }
        return null;
    }

    /**
     * Queries the playlist on a new thread and posts a non-empty result back to this handler; a
     * null or empty result is dropped.
     */
    private void getChapterInfoAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int[] chapterInfo = mPlaylist.getChapterInfo();
                if (chapterInfo != null && chapterInfo.length > 0) {
                    Message msg = obtainMessage(MSG_GET_CHAPTER_INFO_COMPLETED, chapterInfo);
                    sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * During PREPARING the points are held in mChapterInfoTmpBuf for the PREPARED case. Otherwise
     * they go into non-live metadata and the client receives an update.
     */
    private void setChapterInfo(int[] chapterInfo) {
        if (mVideoMetadataMonitor != null && chapterInfo != null) {
            if (mCurrentState == State.PREPARING) {
                mChapterInfoTmpBuf = chapterInfo;
            } else {
                VideoMetadata videoMetadata = mVideoMetadataMonitor.getVideoMetadata();
                if (videoMetadata != null && !videoMetadata.isLiveContent()) {
                    videoMetadata.setChapterInfo(chapterInfo);
                    sendUpdatedMetadata(videoMetadata);
                }
            }
        }
    }

    private void sendUpdatedMetadata (VideoMetadata videoMetadata) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_VIDEO_META_DATA, videoMetadata);
        mMainThreadHandlerWrapper.sendMessageWithBundle(MSG_METADATA_UPDATE, bundle);
    }

    /**
     * The safe caller attaches its surface to the engine, and a null caller detaches it. Without
     * an engine nothing happens.
     */
    private void setDisplay(SetDisplaySafeCaller setDisplaySafeCaller) {
        if (mMediaPlayerEngine != null) {
            if (setDisplaySafeCaller != null) {
                setDisplaySafeCaller.setDisplay(mMediaPlayerEngine);
            } else {
                mMediaPlayerEngine.setDisplay(null);
            }
        }
    }

    /**
     * Online content without seek support counts as live. With channel switching enabled, all
     * content counts as live, even when the metadata is null.
     */
    private boolean isOnlineLiveContent(SemcMetaData semcMetaData) {
        boolean isOnlineLiveContent = false;

        if (semcMetaData != null) {
            if (mPlaylist.isOnlineContent()
                    && !semcMetaData.isSeekAvailable()) {
                isOnlineLiveContent = true;
            } else {
                isOnlineLiveContent = false;
            }
        }

        // Channel switch content is always treated as live.
        if (mCapability.isEnableChannelSwitch()) {
            isOnlineLiveContent = true;
        }
        return isOnlineLiveContent;
    }

    private static boolean isValidAudioSessionId(int audioSessionId) {
        return (audioSessionId != INVALID_AUDIO_SESSION_ID);
    }

    /**
     * Affects only a prepared SubtitleHandler. Otherwise the visibility reaches the renderer
     * through mSubtitleVisibility at the next prepare.
     */
    private void setSubtitleEnable(boolean enable) {
        if (mSubtitleHandler != null && mSubtitleHandler.isPrepared()) {
            mSubtitleHandler.enable(enable);
        }
    }

    private boolean isForceTrackChangeEnabled() {
        boolean enabled = true;

        VideoMetadata videometadata = mVideoMetadataMonitor.getVideoMetadata();
        if (videometadata != null && videometadata.isLiveContent()) {
            enabled = false;
        } else if (mPlaylist.getCount() == 1) {
            enabled = false;
        }
        return enabled;
    }

    /**
     * In background-check mode, walks back to the nearest playable item and stays there; if none
     * is found, it restores the old position and returns false. Otherwise prev() decides, and a
     * failed prev() leaves the position at 0.
     */
    private boolean movePrevTrackTrack() {
        boolean ret = true;
        if (needToCheckBackgroundPlayableContent()) {
            int position = mPlaylist.getPosition();
            for (int i = position - 1; i >= 0; i--) {
                mPlaylist.setPosition(i);
                if (isBackgroundPlayableContent(mPlaylist.getUri(), mPlaylist.getMimeType())) {
                    return ret;
                }
            }
            mPlaylist.setPosition(position);
            ret = false;
        } else {
            if (!mPlaylist.prev()) {
                mPlaylist.setPosition(0);
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Example with 3 items at position 2: sequential mode returns false and keeps 2, while
     * sequential-repeat moves to (2 + 1) % 3 = 0. One-repeat returns true without moving, so the
     * caller restarts the same track; one-item mode returns false.
     */
    private boolean moveNextTrack(PlayMode playMode) {
        boolean ret = false;
        if (needToCheckBackgroundPlayableContent()) {
            ret = moveNextBackgroundPlayableTrack(playMode);
        } else {
            if (PlayMode.PLAY_MODE_ONE.equals(playMode)) {
                // Do nothing
            } else if (PlayMode.PLAY_MODE_ONE_REPEAT.equals(playMode)) {
                ret = true;
            } else {
                int count = mPlaylist.getCount();
                int position = mPlaylist.getPosition();
                if (PlayMode.PLAY_MODE_SEQUENTIAL.equals(playMode)) {
                    if ((position + 1) < count) {
                        mPlaylist.setPosition(position + 1);
                        ret = true;
                    }
                } else if (PlayMode.PLAY_MODE_SEQUENTIAL_REPEAT.equals(playMode)) {
                    int next = (position + 1) % count;
                    mPlaylist.setPosition(next);
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Uses the same modes, but only chooses items that pass isBackgroundPlayableContent.
     * Sequential-repeat checks each item once and reaches the current item last, when i equals
     * count. For the sequential modes, if no item qualifies, the original position is restored.
     */
    private boolean moveNextBackgroundPlayableTrack(PlayMode playMode) {
        boolean ret = false;
        if (PlayMode.PLAY_MODE_ONE.equals(playMode)) {
            // Do nothing
        } else if (PlayMode.PLAY_MODE_ONE_REPEAT.equals(playMode)) {
            ret = isBackgroundPlayableContent(mPlaylist.getUri(), mPlaylist.getMimeType());
        } else {
            int count = mPlaylist.getCount();
            int position = mPlaylist.getPosition();
            if (PlayMode.PLAY_MODE_SEQUENTIAL.equals(playMode)) {
                for (int i = position + 1; i < count; i++) {
                    mPlaylist.setPosition(i);
                    if (isBackgroundPlayableContent(mPlaylist.getUri(),
                            mPlaylist.getMimeType())) {
                        return true;
                    }
                }
            } else if (PlayMode.PLAY_MODE_SEQUENTIAL_REPEAT.equals(playMode)) {
                for (int i = 1; i <= count; i++) {
                    int next = (position + i) % count;
                    mPlaylist.setPosition(next);
                    if (isBackgroundPlayableContent(mPlaylist.getUri(),
                            mPlaylist.getMimeType())) {
                        return true;
                    }
                }
            }
            mPlaylist.setPosition(position);
        }
        return ret;
    }

    /**
     * Background checks apply only before Lollipop, and only when the display surface is not
     * valid.
     */
    private boolean needToCheckBackgroundPlayableContent() {
        return !DeviceProperty.isLollipopOrLater() && !mSetDisplaySafeCaller.isSurfaceValid();
    }

    /**
     * Items matching isDtcpIpContent or isOdekakeContent are excluded from background play.
     */
    private static boolean isBackgroundPlayableContent(Uri uri, String mimeType) {
        return !VideoTypeChecker.isDtcpIpContent(mimeType)
                && !VideoTypeChecker.isOdekakeContent(uri);
    }

    /**
     * Counts as changed when a channel is current and the seed's data string differs from the
     * string form of the metadata URI.
     */
    private boolean isChannelChanged(VideoMetadata videoMetadata) {
        if (mPlaylist.getCurrentChannelInfo() != null) {
            String seedData = mPlaylistSeed.getParams().getData();
            Uri videoUri = videoMetadata.getUri();
            if (!TextUtils.isEmpty(seedData)
                    && videoUri != null
                    && !seedData.equals(videoUri.toString())) {
                return true;
            }
        }
        return false;
    }

}
