/*
 * Drives ABS streaming playback by wrapping an IMediaPlayerEngine with an AbsClient for service
 * parameters and licenses, a BeaconStatusUpdater, track selection from the MPD, and an optional
 * MetricsStatusUpdater. The expected order of calls is the constructor, then init(), then
 * setDataSource() to fetch and cache the service info, then checkLicense() and updateMpd() once
 * the MPD is parsed, then playback controls, and finally release(). init() must run before any
 * method that touches the client or the beacon updater. updateMpd() dereferences the service info
 * that setDataSource() stored. Each failure path ends in setError(), which reports only the first
 * error to the listener and then shuts down the beacon and metrics.
 */
package com.sonyericsson.video.player.abs;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.absmanager.AbsServiceInfo;
import com.sonyericsson.video.R;
import com.sonyericsson.video.common.DuidGetter;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.player.PlaylistSeed;
import com.sonyericsson.video.player.controller.VideoConfig;
import com.sonyericsson.video.player.engine.IMediaPlayerEngine;
import com.sonyericsson.video.player.engine.IMediaPlayerEngineListener;
import com.sonyericsson.video.player.engine.MediaPlayerEngineListenerWrapper;
import com.sonyericsson.video.player.engine.states.DataSource;
import com.sonyericsson.video.vu.LicenseDownloadResultInfo;
import com.sonyericsson.video.vu.VUBrandInformationAccessor;
import com.sonyericsson.video.vu.VUPlatformCapability;

import java.util.ArrayList;
import java.util.List;

/**
 * ABS/Beacon related playback control.
 */
public class AbsPlaybackController {

    /**
     * Receives the single Bundle built by getErrorBundle, with "abs_error" set to the error type
     * and "error_message" always present.
     */
    public interface OnErrorListener {

        /**
         * Called when an error occurred.
         *
         * @param extra
         *            extra bundle
         */
        void onError(Bundle extra);

    }

    /**
     * Name given to the background thread started by removeRights.
     */
    private static final String REMOVE_RIGHTS_THREAD = "RemoveRightsThread";

    private final IMediaPlayerEngine mMediaPlayerEngine;

    private final Context mContext;

    private final PlaylistSeed mPlaylistSeed;

    /**
     * Assigned only in init; checkLicense, setDataSource, release, cancel and the metrics calls
     * all dereference it.
     */
    private AbsClient mAbsClient;

    private final OnErrorListener mErrorListener;

    /**
     * Created in init with the callback below. start, fastforward, rewind and stopSeek restart it;
     * setError and release stop it.
     */
    private BeaconStatusUpdater mBeaconStatusUpdater;

    /**
     * Handles beacon failures in two steps: each error kind is first sent to metrics when metrics
     * are enabled. Then BEACON_PLAY_NOT_ALLOWED becomes error -1091, which shows the attention
     * dialog texts. BEACON_UNKNOWN_ERROR and BEACON_TIMETOLIVE_EXPIRED become Integer.MIN_VALUE,
     * which falls into setError's default case and shows the generic message. Other kinds only
     * reach metrics.
     */
    private final BeaconStatusUpdater.Callback mBeaconStatusUpdaterCallback = new BeaconStatusUpdater.Callback() {
        @Override
        public void onError(IBeaconManager.ErrorKind error) {
            if (mMetricsStatusUpdater != null) {
                String beaconErrorCode = MetricsErrorCode.getBeaconErrorCode(error);
                mMetricsStatusUpdater.sendPlayErrorEvent(beaconErrorCode);
            }
            if (error.equals(IBeaconManager.ErrorKind.BEACON_PLAY_NOT_ALLOWED)) {
                setError(-1091);
            } else if (error.equals(IBeaconManager.ErrorKind.BEACON_UNKNOWN_ERROR)
                    || error.equals(IBeaconManager.ErrorKind.BEACON_TIMETOLIVE_EXPIRED)) {
                setError(Integer.MIN_VALUE);
            }
        }
    };

    /**
     * Null until setDataSource fetches it successfully, and set back to null when the fetch fails
     * so the next call retries. updateMpd, getUri, getLastPosition and sendMetricsError all read
     * it.
     */
    private AbsServiceInfo mAbsServiceInfo;

    /**
     * Holds the first MPD given to updateMpd; later calls do not replace it. removeRights reads
     * the content id from it.
     */
    private Mpd mMpd;

    /**
     * Recomputed from the MPD URL on every setDataSource call that has service info; stays null
     * before that.
     */
    private Mpd mSceneMpd;

    /**
     * Built once in the constructor. It is shared with the beacon and metrics updaters and handed
     * out through getTrackInfoHolder.
     */
    private final TrackInfoHolder mTrackInfoHolder;

    /**
     * Non-null only when init finds metrics allowed, which is why every use is guarded by a null
     * check.
     */
    private MetricsStatusUpdater mMetricsStatusUpdater;

    private IMediaPlayerEngineListener mMediaPlayerEngineListener;

    /** Content Id used for metrics reporting */
    private String mContentId;

    /**
     * Zero means no error has been reported yet. setError stores the first error type here and
     * ignores later calls. The reported types seen here are all nonzero, including
     * MediaPlayer.MEDIA_ERROR_UNKNOWN (1) and Integer.MIN_VALUE.
     */
    private int mErrorFactor = 0;

    /**
     * @param mediaPlayerEngine
     *            The engine.
     * @param context
     *            The {@link Context}.
     * @param playlistSeed
     *            The {@link PlaylistSeed}.
     * @param errorListener
     *            The error listener.
     */
    public AbsPlaybackController(IMediaPlayerEngine mediaPlayerEngine, Context context,
            PlaylistSeed playlistSeed, OnErrorListener errorListener) {
        // playlistSeed is not checked; it is only passed on to AbsClient in init.
        if (null == mediaPlayerEngine
                || null == context
                || null == errorListener) {
            throw new IllegalArgumentException("parameters must NOT be null.");
        }
        mMediaPlayerEngine = mediaPlayerEngine;
        mContext = context;
        mPlaylistSeed = playlistSeed;
        mErrorListener = errorListener;

        mTrackInfoHolder = new TrackInfoHolder(mContext);
    }

    /**
     * Initialize.
     *
     * @param uri
     *            The {@link Uri}.
     * @param config
     *            the video config
     */
    public void init(Uri uri, VideoConfig config) {
        if (null == uri) {
            throw new IllegalArgumentException("parameters must NOT be null.");
        }
        // Metrics are optional. When disabled, neither the updater nor the engine error listener
        // is created.
        if (AbsUtils.canGetMetrics(mContext)) {
            mMetricsStatusUpdater = new MetricsStatusUpdater(mMediaPlayerEngine,
                    DuidGetter.getInstance(mContext).getDuid(), mTrackInfoHolder, mContext);
            // add media player error listener
            mMediaPlayerEngineListener = new MediaPlayerEngineListenerWrapper() {
                @Override
                public void onError(int what, int extra) {
                    String mediaPlayerErrorCode = MetricsErrorCode.getMediaPlayerErrorCode(what,
                            extra);
                    sendMetricsError(mediaPlayerErrorCode);
                };
            };
            mMediaPlayerEngine.addListener(mMediaPlayerEngineListener, false);
        }
        // The URI's last path segment acts as the content id for the client, the beacon updater
        // and metrics. For example, a URI ending in "/videos/42" gives "42".
        mAbsClient = new AbsClient(mContext, uri.getLastPathSegment(), mPlaylistSeed);
        mAbsClient.init();
        mBeaconStatusUpdater = new BeaconStatusUpdater(mContext, mMediaPlayerEngine, config,
                uri.getLastPathSegment(), mTrackInfoHolder, mBeaconStatusUpdaterCallback);
        mContentId = uri.getLastPathSegment();
    }

    /**
     * @see IMediaPlayerEngine#prepare()
     */
    public void prepare() {
        mMediaPlayerEngine.prepare();
    }

    /**
     * Check license.
     */
    public void checkLicense() {
        // This is the result of the license download that setDataSource triggers through
        // getParametersAndDownloadLicense. A null result becomes MEDIA_ERROR_UNKNOWN.
        LicenseDownloadResultInfo license = mAbsClient.getResultOfDownloadLicense();
        if (null == license) {
            Logger.e("license download is null");
            setError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
        } else {
            // Only VUError.SUCCESS maps to 0. For example, ERROR_SERVICE_STOPPED maps to -1094,
            // which shows the server maintenance texts; any unmapped error gives
            // Integer.MIN_VALUE.
            int errorMapping = errorMapping(license.getVUError());
            if (errorMapping != 0) {
                Logger.e("download license failed !");
                if (mMetricsStatusUpdater != null) {
                    String licenseDownloadErrorCode = MetricsErrorCode
                            .getLicenceDownloadErrorCode(license);
                    mMetricsStatusUpdater.sendPlayErrorEvent(licenseDownloadErrorCode);
                }
                setError(errorMapping);
            }
        }
    }

    /**
     * Update to MPD information.
     *
     * @param mpd
     *            The {@link Mpd}.
     */
    public void updateMpd(Mpd mpd) {
        // Track info is prepared only on the first call. Later calls reuse mMpd and only redo the
        // beacon preparation, track selection and metrics preparation below.
        if (mMpd == null) {
            mMpd = mpd;
            // Check if null and parse success
            if (mMpd == null || !mMpd.isParseSuccess()) {
                Logger.e("parsing MpdXml failed !");
                if (mMetricsStatusUpdater != null) {
                    sendMetricsError("ERR_GENERAL_BASE:ERR_MPD_PARSE_ERROR(103,\"\")");
                }
                setError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
                return;
            }
            // Requires mAbsServiceInfo from a successful setDataSource. The resume position is
            // converted from seconds to milliseconds, and the track indexes are narrowed to int.
            mTrackInfoHolder.prepare(mMpd, getMillSecPosition(),
                    (int)mAbsServiceInfo.getAudioTrackIndex(),
                    (int)mAbsServiceInfo.getTextTrackIndex());
        }
        // Tracks are selected in a fixed order: audio for every period, then subtitles, then
        // video. Video selection may restrict representations to SD and may raise an error.
        mBeaconStatusUpdater.prepare(mAbsServiceInfo, mMpd);
        selectTracks(mTrackInfoHolder.getAllPeriodSelectAudioTrackInfo());
        selectTracks(mTrackInfoHolder.getAllPeriodSelectSubtitleTrackInfo());
        selectVideoTracks(mTrackInfoHolder.getAllPeriodSelectVideoTrackInfo(),
                VUPlatformCapability.getInstance().isHDSupport());

        // Update information to metrics
        if (mMetricsStatusUpdater != null) {
            // Starts the metrics session using the engine's duration, which is only meaningful
            // once the engine has been prepared.
            mMetricsStatusUpdater.prepare(mAbsServiceInfo.getMpdUrl(), mContentId,
                    mAbsServiceInfo.getHashedAccountId(), mAbsServiceInfo.getLine(),
                    mAbsServiceInfo.getCountryCode(), mAbsServiceInfo.getLanguageCode(),
                    mAbsServiceInfo.getBeaconToken(), mMediaPlayerEngine.getDuration(),
                    mAbsClient.getCurrentPageUrl(), mAbsClient.getLaunchedFrom());
        }
    }

    /**
     * Set data source.
     */
    public void setDataSource() {
        // The service info is fetched only once. Later calls skip to building the data source from
        // the cached info.
        if (mAbsServiceInfo == null) {
            mAbsServiceInfo = mAbsClient.getParametersAndDownloadLicense();
            String errorCode = null;
            VUError vuerror = null;
            if (mAbsServiceInfo == null) {
                vuerror = VUError.ERROR_UNKNOWN;
            } else {
                vuerror = VUError.fromCode(mAbsServiceInfo.getErrorCode());
                if (vuerror != VUError.SUCCESS) {
                    // error
                    int httpStatus = mAbsServiceInfo.getHttpStatus();
                    // A failed parameter request is reported to metrics by its HTTP status.
                    errorCode = MetricsErrorCode.getGetParametersErrorCode(httpStatus);
                } else {
                    // A response that reports success but lacks a line, MPD URL, beacon token or
                    // beacon URL is downgraded to ERROR_UNKNOWN, with a fixed app-server request
                    // error code for metrics.
                    if (!isValidAbsServiceInfo()
                            && vuerror == VUError.SUCCESS) {
                        vuerror = VUError.ERROR_UNKNOWN;
                        errorCode = "ERR_APPSERVER_BASE:ERR_APPSERVER_REQUEST_ERROR(403,\"\")";
                    }
                }
            }

            if (vuerror != VUError.SUCCESS) {
                Logger.e("Getting parameter from kamaji failed !");
                // When the service info itself is null, errorCode stays null and nothing goes to
                // metrics. The metrics report must come before mAbsServiceInfo is cleared, because
                // sendMetricsError returns early without it.
                if (mMetricsStatusUpdater != null
                        && mAbsServiceInfo != null
                        && null != errorCode) {
                    sendMetricsError(errorCode);
                }
                // Error handling
                setError(errorMapping(vuerror));
                // The info is cleared so the next call fetches again. Returning here means the
                // engine never receives a data source.
                mAbsServiceInfo = null;
                return;
            }
            // Pre-set information to metrics
            if (mMetricsStatusUpdater != null && mAbsServiceInfo != null) {
                // Records the play parameters ahead of the metrics session, with the resume
                // position in milliseconds.
                mMetricsStatusUpdater.prepareSendPlayEvent(mAbsServiceInfo.getMpdUrl(), mContentId,
                        mAbsServiceInfo.getHashedAccountId(), mAbsServiceInfo.getLine(),
                        mAbsServiceInfo.getCountryCode(), mAbsServiceInfo.getLanguageCode(),
                        mAbsServiceInfo.getBeaconToken(), getLastPosition(),
                        mAbsClient.getCurrentPageUrl(), mAbsClient.getLaunchedFrom());
            }
        }
        Uri mpduri = null;
        if (mAbsServiceInfo != null) {
            // The MPD URL is turned into the engine's own scheme through getMpdUri.
            mpduri = getMpdUri(mAbsServiceInfo);
            mSceneMpd = SceneUtility.getSceneMpdFromContentMpdUrl(
                    mAbsServiceInfo.getMpdUrl());
        }
        DataSource ds = new DataSource.Builder(mContext, mpduri).build();
        mMediaPlayerEngine.setDataSource(ds);
    }

    /**
     * Send metrics error.
     *
     * @param errorCode
     *            The error code
     */
    private void sendMetricsError(String errorCode) {
        // An error cannot be reported without service info because the session parameters come
        // from it.
        if (mMetricsStatusUpdater == null || mAbsServiceInfo == null) {
            return;
        }
        // In case of some metrics parameters is null
        String mpdUri = mAbsServiceInfo.getMpdUrl();
        if (mpdUri == null) {
            mpdUri = "";
        }
        String accountId = mAbsServiceInfo.getHashedAccountId();
        String line = mAbsServiceInfo.getLine();
        String countryCode = mAbsServiceInfo.getCountryCode();
        if (countryCode == null) {
            countryCode = "";
        }
        String languageCode = mAbsServiceInfo.getLanguageCode();
        if (languageCode == null) {
            languageCode = "";
        }
        String beaconToken = mAbsServiceInfo.getBeaconToken();
        if (beaconToken == null) {
            beaconToken = "";
        }
        // The line and the hashed account id are mandatory; if either is empty, the error is
        // dropped.
        if (TextUtils.isEmpty(line) || TextUtils.isEmpty(accountId)) {
            // Information not enough to send the error
            return;
        }
        // A session that has not started yet is opened at position 0, so the error event has a
        // session to attach to.
        if (!mMetricsStatusUpdater.isPrepared()) {
            // If metrics session not started, start it
            mMetricsStatusUpdater.prepare(mpdUri, mContentId, accountId, line, countryCode,
                    languageCode, beaconToken, 0, mAbsClient.getCurrentPageUrl(),
                    mAbsClient.getLaunchedFrom());
        }
        mMetricsStatusUpdater.sendPlayErrorEvent(errorCode);
    }

    /**
     * Start playback.
     */
    public void start() {
        // The beacon is restarted before the engine resumes. fastforward and rewind do the same
        // before trick play.
        mBeaconStatusUpdater.start();
        mMediaPlayerEngine.play();
    }

    /**
     * Report play started event to metrics.
     */
    public void playstarted() {
        if (mMetricsStatusUpdater != null) {
            mMetricsStatusUpdater.sendPlayStartedEvent();
        }
    }

    /**
     * Performs fast forward.
     *
     * @param speed
     *            The speed.
     * @param isMute
     *            mute flag passed to the engine.
     * @param isPlayback
     *            playback flag passed to the engine.
     */
    public void fastforward(float speed, boolean isMute, boolean isPlayback) {
        mBeaconStatusUpdater.start();
        mMediaPlayerEngine.fastforward(speed, isMute, isPlayback);
    }

    /**
     * Performs rewind.
     *
     * @param speed
     *            The speed.
     * @param isMute
     *            mute flag passed to the engine.
     * @param isPlayback
     *            playback flag passed to the engine.
     */
    public void rewind(float speed, boolean isMute, boolean isPlayback) {
        mBeaconStatusUpdater.start();
        mMediaPlayerEngine.rewind(speed, isMute, isPlayback);
    }

    /**
     * Stop seeking to specific position.
     *
     * @param isPauseBeforeSeek
     *            check if it was paused operation before seeking.
     * @param isPlayingSeeking
     *            check if it was seeking image in playing mode.
     */
    public void stopSeek(boolean isPauseBeforeSeek, boolean isPlayingSeeking) {
        // check and re send abs beacon
        if (isPauseBeforeSeek && isPlayingSeeking) {
            // The beacon is restarted only when both flags are set; otherwise only the engine's
            // seek is stopped.
            mBeaconStatusUpdater.start();
        }
        mMediaPlayerEngine.stopSeek();
    }

    /**
     * Seek to {@code msec}.
     *
     * @param msec
     *            The time in ms.
     */
    public void seekto(int msec) {
        // The engine seeks first and metrics are told afterwards. flash and pause follow the same
        // order.
        mMediaPlayerEngine.seekTo(msec);

        // Update to metrics
        if (mMetricsStatusUpdater != null) {
            mMetricsStatusUpdater.sendSeekEvent();
        }
    }

    /**
     * Seek to {@code msec} in flash mode.
     *
     * @param msec
     *            The time in ms.
     */
    public void flash(int msec) {
        mMediaPlayerEngine.flash(msec);

        // Update to metrics
        if (mMetricsStatusUpdater != null) {
            mMetricsStatusUpdater.sendFlashEvent();
        }
    }

    /**
     * Pause the playback.
     */
    public void pause() {
        mMediaPlayerEngine.pause();

        // Update to metrics
        if (mMetricsStatusUpdater != null) {
            mMetricsStatusUpdater.sendPauseEvent();
        }
    }

    /**
     * Stop playback.
     */
    public void stop() {
        mMediaPlayerEngine.stop();

        // Update to metrics
        if (mMetricsStatusUpdater != null) {
            // A user stop sends the stop event with false; onCompletion sends it with true.
            mMetricsStatusUpdater.sendStopEvent(false);
        }
    }

    /**
     * Release the playback.
     */
    public void release() {
        // Update to metrics
        if (mMetricsStatusUpdater != null) {
            // Metrics are closed first. Then the beacon is released with a last-position update,
            // unlike setError, which passes false. Then the engine is released, the rights are
            // removed on a background thread, and the client is destroyed.
            mMetricsStatusUpdater.sendStopEvent(false);
            mMetricsStatusUpdater.release();
        }

        releaseBeacon(true);
        mMediaPlayerEngine.release();
        removeRights();
        mAbsClient.destroy();
    }

    /**
     * Reset the playback.
     */
    public void reset() {
        mMediaPlayerEngine.reset();
    }

    /**
     * Cancel.
     */
    public void cancel() {
        mAbsClient.cancel();
    }

    /**
     * Get the {@link Uri};
     */
    public Uri getUri() {
        // Throws IllegalArgumentException when setDataSource has not stored service info.
        return getMpdUri(mAbsServiceInfo);
    }

    /**
     * Get the last played postion time, in milliseconds.
     *
     * @return last played postion time, in milliseconds.
     */
    public long getLastPosition() {
        // The service info position is in seconds; the long literal keeps the multiplication in
        // long arithmetic. For example, 90 gives 90000 ms, and missing info gives 0.
        return mAbsServiceInfo == null ? 0 : mAbsServiceInfo.getPosition() * 1000l;
    }

    /**
     * Sets fixed resume position for report to beacon.
     *
     * @param lastPosition
     *            Last position for resume feature.
     */
    public void setFixedResumePosition(long lastPosition) {
        mBeaconStatusUpdater.setFixedResumePosition(lastPosition);
    }

    /**
     * Gets Scene.
     *
     * @return the scene
     */
    public Mpd getSceneMpd() {
        return mSceneMpd;
    }

    /**
     * Release beacon.
     *
     * @param updateLastPosition
     *            check if to report beacon
     */
    public void releaseBeacon(boolean updateLastPosition) {
        // setError passes false and release passes true.
        mBeaconStatusUpdater.release(updateLastPosition);
    }

    /**
     * Set error.<br>
     * Only the first error is reported during the lifetime of this class.
     *
     * @param errorType
     *            The error type.
     */
    private void setError(int errorType) {
        // Only the first error reaches the listener; every later call returns here.
        if (mErrorFactor != 0) {
            // to focus on only one error
            return;
        }
        String title;
        String message;
        Resources res = mContext.getApplicationContext().getResources();
        // Chooses the dialog texts by error type. -1092, -1093 and -1095 carry a message but no
        // title.
        switch (errorType) {
            // ABS error
            case -1092:
                title = null;
                message = res.getString(
                        R.string.mvp_dialog_body_error_reach_max_number_of_account_registration_txt);
                break;
            case -1091:
                title = res.getString(R.string.mvp_attention_dialog_title_txt);
                message = res.getString(R.string.mvp_attention_1st_dialog_body_txt);
                break;
            case -1094:
                title = res.getString(R.string.mvp_dialog_title_server_maintenance_txt);
                message = res.getString(R.string.mvp_dialog_body_server_maintenance_txt);
                break;
            case -1095:
                title = null;
                message = res.getString(
                        R.string.mvp_dialog_body_deactive_device_recog_sen_v_app_txt,
                        VUBrandInformationAccessor.getServiceName(mContext, true));
                break;
            case -1093:
                title = null;
                message = res.getString(R.string.mvp_dialog_body_wifi_disconnect_txt);
                break;
            // MEDIA_ERROR_UNKNOWN, Integer.MIN_VALUE and every other type end up here with no
            // texts, so getErrorBundle substitutes the generic failure message.
            default:
                title = null;
                message = null;
        }
        // The listener is notified before the beacon and metrics are shut down.
        mErrorListener
                .onError(getErrorBundle(-1090, errorType, title,
                        message));
        // Release Beacon when error occurrence
        releaseBeacon(false);
        if (mMetricsStatusUpdater != null) {
            mMetricsStatusUpdater.release();
        }
        // Recording the type here blocks all later errors, for example beacon errors raised while
        // the beacon is being released.
        mErrorFactor = errorType;
    }

    /**
     * When the message is empty, only the generic "error_message" is stored and "error_title" is
     * left out. Otherwise the title, possibly null, is stored with the message.
     */
    private Bundle getErrorBundle(int errorExtra, int abs_error, String title, String message) {
        Bundle ret = new Bundle();
        ret.putInt("abs_error", abs_error);
        if (!TextUtils.isEmpty(message)) {
            ret.putString("error_title", title);
            ret.putString("error_message", message);
        } else {
            ret.putString("error_message", mContext
                    .getString(R.string.video_playback_error_generic_failure_txt));
        }
        return ret;
    }

    /**
     * Anything not listed, including ERROR_UNKNOWN, falls to Integer.MIN_VALUE. For example,
     * ERROR_REGISTERED_MAX_NUM_OF_DEVICE becomes -1092, which shows the registration-limit
     * message.
     */
    private static int errorMapping(VUError error) {
        int errorExtra = Integer.MIN_VALUE;
        switch (error) {
            case SUCCESS:
                errorExtra = 0;
                break;
            case ERROR_REGISTERED_WITH_ANOTHER_ACCOUNT:
                errorExtra = -1095;
                break;
            case ERROR_SERVICE_STOPPED:
                errorExtra = -1094;
                break;
            case ERROR_REGISTERED_MAX_NUM_OF_DEVICE:
                errorExtra = -1092;
                break;
        }
        return errorExtra;
    }

    /**
     * Requires mAbsServiceInfo to be non-null; setDataSource calls it only in the success branch.
     */
    private boolean isValidAbsServiceInfo() {
        return !TextUtils.isEmpty(mAbsServiceInfo.getLine())
                && !TextUtils.isEmpty(mAbsServiceInfo.getMpdUrl())
                && !TextUtils.isEmpty(mAbsServiceInfo.getBeaconToken())
                && !TextUtils.isEmpty(mAbsServiceInfo.getBeaconUrl());
    }

    /**
     * Get track info holder
     *
     * @return the track info holder
     */
    public TrackInfoHolder getTrackInfoHolder() {
        return mTrackInfoHolder;
    }

    private Uri getMpdUri(AbsServiceInfo serviceInfo) {
        Uri mpduri = null;
        if (serviceInfo == null) {
            throw new IllegalArgumentException("AbsServiceInfo not allowed to be null.");
        }
        String mpdstr = serviceInfo.getMpdUrl();
        if (!TextUtils.isEmpty(mpdstr)) {
            if (mpdstr.startsWith("http")) {
                mpdstr = mpdstr.replaceFirst("http", "vuabs");
            } else if (mpdstr.startsWith("https")) {
                mpdstr = mpdstr.replaceFirst("https", "vuabss");
            }
            mpduri = Uri.parse(mpdstr);
        }
        return mpduri;
    }

    /**
     * Same conversion as getLastPosition: seconds times 1000, or 0 without service info.
     */
    private long getMillSecPosition() {
        return mAbsServiceInfo == null ? 0 : mAbsServiceInfo.getPosition() * 1000l;
    }

    /**
     * Every listed adaptation set is selected on the engine, one call per track.
     */
    private void selectTracks(List<AbsTrackInfo> trackInfoList) {
        for (AbsTrackInfo track : trackInfoList) {
            mMediaPlayerEngine.selectTrack(track.getAdaptationSetIndex());
        }
    }

    private void selectVideoTracks(List<AbsTrackInfo> trackInfoList, boolean isHDSupport) {
        // An empty video list raises an error. The loop below then does nothing.
        if (trackInfoList.size() == 0) {
            Logger.e("no valid video track failed !");
            if (mMetricsStatusUpdater != null) {
                sendMetricsError("ERR_GENERAL_BASE:ERR_INTERNAL(102,\"\")");
            }
            setError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
        }
        for (AbsTrackInfo track : trackInfoList) {
            mMediaPlayerEngine.selectTrack(track.getAdaptationSetIndex());
            // Without HD support, each selected video track is limited to its SD representations.
            if (!isHDSupport) {
                disableHdContents(track.getAdaptationSetIndex(), track.getRepresentation());
            }
        }
    }

    private void disableHdContents(int trackIndex, List<RepresentationInfo> repInfoList) {
        List<Integer> validRepList = new ArrayList<Integer>();
        for (RepresentationInfo representationInfo : repInfoList) {
            // Both bounds are inclusive. 854x480 and 640x360 are kept, while 1280x720 is dropped.
            if (representationInfo.getWidth() <= 854
                    && representationInfo.getHeight() <= 480) {
                validRepList.add(representationInfo.getRepresentationIndex());
            }
        }
        // select contents
        if (validRepList.size() > 0) {
            // The indexes are copied into an int array, the form selectRepresentations takes.
            int[] validContents = new int[validRepList.size()];
            for (int i = 0; i < validRepList.size(); i++) {
                validContents[i] = validRepList.get(i);
            }
            mMediaPlayerEngine.selectRepresentations(trackIndex, validContents);
        } else {
            // no SD representation available
            Logger.e("no valid video track failed !");
            if (mMetricsStatusUpdater != null) {
                sendMetricsError("ERR_GENERAL_BASE:ERR_INTERNAL(102,\"\")");
            }
            // A video track with no SD representation is treated as an error rather than played in
            // HD.
            setError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
        }
    }

    /**
     * Remove VU rights information.
     */
    private void removeRights() {
        // Nothing is removed when no MPD was ever received.
        if (mMpd != null) {
            // Remove rights information
            Thread removeRightsThread = new Thread(new Runnable() {
                // Runs off the caller's thread and reads mMpd and mAbsClient from there. An empty
                // content id skips the removal.
                public void run() {
                    String contentId = mMpd.getMpdOthersParamInfo().getMarlinContentId();
                    if (!TextUtils.isEmpty(contentId)) {
                        mAbsClient.removeAbsRights(contentId);
                    }
                }
            }, REMOVE_RIGHTS_THREAD);
            removeRightsThread.start();

        }
    }

    /**
     * On buffering
     */
    public void onBuffering() {
        // Rebuffering, completion and position updates go only to metrics, and only when metrics
        // are enabled.
        if (mMetricsStatusUpdater != null) {
            mMetricsStatusUpdater.sendReBufferEvent();
        }
    }

    /**
     * Report complete event to metrics
     */
    public void onCompletion() {
        if (mMetricsStatusUpdater != null) {
            mMetricsStatusUpdater.sendStopEvent(true);
        }
    }

    /**
     * Report position changed event to metrics.
     * @param position The time in msec.
     */
    public void onPositionChanged(int position) {
        if (mMetricsStatusUpdater != null) {
            // The position is in milliseconds, as given by the caller.
            mMetricsStatusUpdater.updateProgress(position);
        }
    }
}
