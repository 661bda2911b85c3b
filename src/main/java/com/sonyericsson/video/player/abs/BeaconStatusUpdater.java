/*
 * Reports playback status to a beacon server at regular intervals and turns the server's replies
 * into errors for the player. The class is a Handler. prepare() builds a BeaconSender and a
 * response callback from the service info. start() starts the beacon manager, sends one status at
 * once and then re-sends it every 30 seconds through MESSAGE_ID_BEACON_UPDATE. Each update works
 * out a position, the selected audio and subtitle indexes and a signature from IBeaconManager,
 * then passes the request to the sender. release() stops the timer, may send a last status, ends
 * the heartbeat and makes the callback drop any late replies.
 */
package com.sonyericsson.video.player.abs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.draratro.snei.vu.vuplugin.absmanager.AbsServiceInfo;
import com.sonyericsson.mediaproxy.player.IPlayer;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.player.controller.VideoConfig;
import com.sonyericsson.video.player.engine.IMediaPlayerEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * Update beacon status.
 */
public class BeaconStatusUpdater extends Handler {
    /**
     * Sentinel for mFixedResumePosition meaning "use the player position". The field
     * holds this value until setFixedResumePosition() is called.
     */
    private static final long INVALID_PLAY_POSITION = -1L;
    /**
     * Delay in milliseconds between periodic updates; handleMessage re-posts the message after
     * each update, so the cycle runs until updateStop removes it.
     */
    private static final int BEACON_UPDATE_SPAN = 30 * 1000;
    private static final int MESSAGE_ID_BEACON_UPDATE = 256;
    /**
     * Values keyed by the line string from AbsServiceInfo.getLine(); for one line, both this map's
     * entry and the live map's entry go to getSignature and consumeBeacon.
     */
    private static final Map<String, String> sTestExtraDataMap = new HashMap<String, String>();
    /**
     * If the current line has no key here, get() returns null, and createBeaconRequest throws
     * IllegalArgumentException, which updateBeaconStatus does not catch.
     */
    private static final Map<String, String> sLiveExtraDataMap = new HashMap<String, String>();
    static {
        // TEST Line
        sTestExtraDataMap.put("e1-np",
                "qBB5593P9ZU0sKzF6LnWN4UjND4ircvmB0d9P838Za9dKQk9K3fxdxq1FSdmRG"
                        + "wN4c8FQLoMvIvn\nE8IrKUJyM+utjH4p4l64AR+7hsAXZMk=");
        sTestExtraDataMap.put("d1-np",
                "veqq0A3eigaD9MvFJxKplrXaOIqpwOSJSvFmoQaZP5CBpyD4eA7OBhcCD2GqBNl"
                        + "1xLOCpsuObY1N\nDgRUOeHfTtooFr7Cw5nBftndUZ+ibrE=");
        sTestExtraDataMap.put("e2-np",
                "fPzOxzRCmfXnHTMocSF31RJASJlYo3h2Xm7Y0E6mrmbs7t0+TNFukkWwkiXxqmKAvqjbjpLAGUNV\n"
                        + "rPA1u9KfchyNEeh0JEz+nlBdYe9/2KE=");
        sTestExtraDataMap.put("np", "Dummy");

        // LIVE Line
        sLiveExtraDataMap.put("e1-np",
                "dnlKos+D84/fjyd5rOoZYYOeRmFfFCPonQIGA8ijzMbiadsaYiQzinztfB/NVWUP"
                        + "hIn+6alLOB6Y\n9kibPhmK6EGupDHQfu8BTQbzckO4/wY=");
        sLiveExtraDataMap.put("d1-np",
                "AUGR7uZUBbLrLNbsjotVQ/AFJ3gKAMxjvi4zn1gKKnf1JrbOEPBVKMzF7BxkQ1"
                        + "V6hhHCTWZw3Dot\nl3CCsuvRVr+cHXrkotqycGaUfbkaAFE=");
        sLiveExtraDataMap.put("e2-np",
                "fPzOxzRCmfXnHTMocSF31RJASJlYo3h2Xm7Y0E6mrmbs7t0+TNFukkWwkiXxqmKAvqjbjpLAGUNV\n"
                        + "rPA1u9KfchyNEeh0JEz+nlBdYe9/2KE=");
        sLiveExtraDataMap.put("np", "7FNdnDgoE8MhHB/loUxrredspMrRotwxPukGGJ8R+GvNVpRWmjF7v5+hNFgJoPW"
                + "QkJ7p2Q2CRxIK\nQbZ/FT4ZXZ1OUEmXkJn1mmutaZPrnVs=");
    }

    /**
     * Not checked by the constructor, but updateBeaconStatus reads the current position from it on
     * every update, so it must be non-null once updates run.
     */
    private final IMediaPlayerEngine mIMediaPlayerEngine;
    private final VideoConfig mVideoConfig;
    private final String mContentId;
    private BeaconSender mBeaconSender;
    private final Callback mCallback;
    private final IBeaconManager mBeaconManager;
    private AbsServiceInfo mAbsServiceInfo;
    private Mpd mMpd;
    private final TrackInfoHolder mTrackInfoHolder;
    /**
     * Set by prepare so that the first status after preparing reports the server-supplied position
     * from AbsServiceInfo rather than the player's position; cleared after that one report.
     */
    private boolean mIsFirstUpdate;
    private BeaconSenderCallback mBeaconSenderCallback;
    /**
     * Milliseconds; reported instead of the player position only when the config disables bookmark
     * updates and a value has been set.
     */
    private long mFixedResumePosition = INVALID_PLAY_POSITION;
    /**
     * Gates start and release, so neither does anything before prepare or after release.
     */
    private boolean mPrepared;
    /**
     * Lets release send a final status only if playback was actually started.
     */
    private boolean mStarted;
    private final Context mContext;

    /**
     * The implicit Handler constructor binds to the calling thread's Looper, and the
     * BeaconManager, and later the BeaconSender, get the same Looper, so this must be built on a
     * Looper thread.
     */
    public BeaconStatusUpdater (final Context context, final IMediaPlayerEngine engine,
            final VideoConfig config, final String contentId, final TrackInfoHolder trackInfoHolder,
            final Callback callback) {
        if (context == null || config == null || contentId == null || trackInfoHolder == null
                || callback == null) {
            throw new IllegalArgumentException("cannot be null");
        }
        mIMediaPlayerEngine = engine;
        mVideoConfig = config;
        mContentId = contentId;
        mTrackInfoHolder = trackInfoHolder;
        mCallback = callback;
        mBeaconManager = new BeaconManager(context, Looper.myLooper(), mCallback);
        mContext = context;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case MESSAGE_ID_BEACON_UPDATE:
                updateBeaconStatus();
                sendMessageDelayed(obtainMessage(MESSAGE_ID_BEACON_UPDATE), BEACON_UPDATE_SPAN);
                break;
        }
        super.handleMessage(msg);
    }

    /* package */void prepare(final AbsServiceInfo absServiceInfo, final Mpd mpd) {
        if (absServiceInfo == null || mpd == null) {
            throw new IllegalArgumentException("cannot be null");
        }
        mAbsServiceInfo = absServiceInfo;
        mMpd = mpd;
        mIsFirstUpdate = true;
        mBeaconSenderCallback = new BeaconSenderCallback(mAbsServiceInfo.getLine(),
                mCallback, mBeaconManager);
        mBeaconSender = new BeaconSender(mAbsServiceInfo.getBeaconUrl(), Looper.myLooper(),
                mBeaconSenderCallback, mContext);
        mPrepared = true;
        mBeaconSenderCallback.setIgnoreBeaconRespose(false);
    }

    /* package */void start() {
        if (mPrepared) {
            updateStart();
            mStarted = true;
        }
    }

    /* package */void release(final boolean finishSession) {
        if (mPrepared) {
            updateStop(finishSession && mStarted);
            finishHeartbeat(finishSession);
            mBeaconSenderCallback.setIgnoreBeaconRespose(true);
            mPrepared = false;
            mStarted = false;
            mIsFirstUpdate = false;
        }
    }

    /* package */void setFixedResumePosition(final long position) {
        mFixedResumePosition = position;
    }

    /**
     * Sends the first status at once; removeMessages runs before scheduling so that a repeated
     * start leaves one timer, not two.
     */
    private void updateStart() {
        if (mBeaconManager != null) {
            mBeaconManager.start();
        }
        updateBeaconStatus();
        removeMessages(MESSAGE_ID_BEACON_UPDATE);
        sendMessageDelayed(obtainMessage(MESSAGE_ID_BEACON_UPDATE), BEACON_UPDATE_SPAN);
    }

    /**
     * Cancels the pending update before stopping the manager so that no timed update fires against
     * a stopped manager.
     */
    private void updateStop(final boolean finishSession) {
        if (finishSession) {
            updateBeaconStatus();
        }
        removeMessages(MESSAGE_ID_BEACON_UPDATE);
        if (mBeaconManager != null) {
            mBeaconManager.stop();
        }
    }

    private void finishHeartbeat(final boolean updateTermination) {
        if (mBeaconSender != null) {
            mBeaconSender.finishHeartbeat(updateTermination);
            mBeaconSender = null;
        }
    }

    /**
     * Returns early before prepare or after release, when the sender is null.
     */
    private void updateBeaconStatus() {
        if (mBeaconSender == null || mAbsServiceInfo == null) {
            return;
        }
        // Player position in milliseconds; position below is in seconds.
        final long currentTime = mIMediaPlayerEngine.getCurrentPosition();
        final long duration = (int)mMpd.getMpdOthersParamInfo().getTotalLength();
        // position in seconds
        long position;
        // The first report after prepare uses the server's own position.
        if (mIsFirstUpdate) {
            position = mAbsServiceInfo.getPosition();
            mIsFirstUpdate = false;
        } else if (currentTime < mVideoConfig.getConstraintForStart()
                || currentTime > duration - mVideoConfig.getConstraintForEnd()) {
            position = 0;
        } else if (mVideoConfig.updateBookmark() || mFixedResumePosition == INVALID_PLAY_POSITION) {
            position = currentTime / 1000;
        } else {
            position = mFixedResumePosition / 1000;
        }

        // Track lookup takes milliseconds, so it uses the exact player time.
        final BeaconRequest br = createBeaconRequest(
                mBeaconManager, mContentId, mAbsServiceInfo.getBeaconToken(), position,
                getSelectTrackBeaconIndex(IPlayer.StreamType.Audio, currentTime),
                getSelectTrackBeaconIndex(IPlayer.StreamType.Subtitle, currentTime),
                sLiveExtraDataMap.get(mAbsServiceInfo.getLine()),
                sTestExtraDataMap.get(mAbsServiceInfo.getLine()));
        // A null request means signing or building failed; the error callback is called, and the
        // timer keeps running.
        if (br != null) {
            mBeaconSender.updatePlayStatus(br);
        } else {
            Logger.w("Failed to create BeaconRequest, Player would be in error state");
            mCallback.onError(IBeaconManager.ErrorKind.BEACON_UNKNOWN_ERROR);
        }
    }

    /**
     * Signs the same content id, token, position and indexes that it puts into the request. Null
     * arguments throw IllegalArgumentException to the caller. Null-pointer, illegal-argument or
     * illegal-state failures from getSignature, and an illegal-state failure from build(), all
     * return null; only the illegal-state failure from getSignature is not logged.
     */
    private static BeaconRequest createBeaconRequest(final IBeaconManager beaconManager,
            final String contentId, final String beaconToken,
            final long position, final long audioIndex, final long subtitleIndex,
            final String ext1, final String ext2) {
        if (beaconManager == null || contentId == null || beaconToken == null
                || ext1 == null || ext2 == null) {
            throw new IllegalArgumentException("no parameters can be null!");
        }
        String signature;
        BeaconRequest br;
        try {
            signature = beaconManager.getSignature(contentId, beaconToken, position, audioIndex,
                    subtitleIndex, ext1, ext2);
        } catch (final NullPointerException npe) {
            Logger.e("createBeaconRequest() could not create BeaconRequest: " + npe.getMessage());
            return null;
        } catch (IllegalArgumentException iae) {
            Logger.e("createBeaconRequest() could not create BeaconRequest: " + iae.getMessage());
            return null;
        } catch (IllegalStateException ise) {
            return null;
        }
        final BeaconRequest.Builder builder = new BeaconRequest.Builder();
        builder.setContentId(contentId)
                .setToken(beaconToken)
                .setPosition(position)
                .setAudioTrackIndex(audioIndex)
                .setTextTrackIndex(subtitleIndex)
                .setSignature(signature);
        try {
            br = builder.build();
        } catch (IllegalStateException ise) {
            Logger.e("createBeaconRequest() could not create BeaconRequest: " + ise.getMessage());
            return null;
        }
        return br;
    }

    /**
     * Gets select track list of parameter type.
     *
     * @param type The StreamType(Audio or Subtitle)
     * @param position The playback position in milliseconds
     * @return beacon index
     */
    public int getSelectTrackBeaconIndex(final IPlayer.StreamType type, final long position) {
        int selectIndex = -1;
        final String pid = mMpd.getCurrentPeriodId(position);
        if (IPlayer.StreamType.Audio.equals(type)) {
            selectIndex = TrackInfoUtil.getBeaconIndexFromSelectedTrack(
                    mMpd.getAudioTrackInfo(), mTrackInfoHolder.getAudioInfo(pid));
        } else if (IPlayer.StreamType.Subtitle.equals(type)
                && (!mTrackInfoHolder.isSubtitleForceDisplayOnly(pid))) {
            selectIndex = TrackInfoUtil.getBeaconIndexFromSelectedTrack(
                    mMpd.getSubtitleTrackInfo(), mTrackInfoHolder.getSubtitleInfo(pid));
        } else {
            Logger.e("getSelectTrackBeaconIndex unknown type = " + type);
        }
        return selectIndex;
    }

    /**
     * Receives results from BeaconSender and turns them into Callback.onError calls; it holds the
     * line so it can pick the same extra data that was used for signing.
     */
    private static class BeaconSenderCallback implements BeaconSender.Callback {
        private final String mLine;
        private final Callback mCallback;
        private final IBeaconManager mIBeaconManager;
        /**
         * Set to true by release so that replies arriving after the session ends are dropped
         * before consumeBeacon is called.
         */
        private boolean mIgnoreBeaconRespose;

        public BeaconSenderCallback(final String line, final Callback callback,
                final IBeaconManager beaconManager) {
            mLine = line;
            mCallback = callback;
            mIBeaconManager = beaconManager;
        }

        @Override
        public void onBeaconResponse(final BeaconSender sender, final BeaconResponse response) {
            if (mIgnoreBeaconRespose) {
                return;
            }
            if (mIBeaconManager == null) {
                throw new IllegalArgumentException("no parameters can be null!");
            }
            final IBeaconManager.PlayableState state = mIBeaconManager.consumeBeacon(response,
                    sLiveExtraDataMap.get(mLine), sTestExtraDataMap.get(mLine));
            // PLAY_ALLOWED raises nothing, and TIME_TO_LIVE_EXPIRED is only logged, so playback
            // continues for both.
            if (state == IBeaconManager.PlayableState.PLAY_NOT_ALLOWED) {
                mCallback.onError(IBeaconManager.ErrorKind.BEACON_PLAY_NOT_ALLOWED);
            } else if (state == IBeaconManager.PlayableState.INVALID_SIGNATURE) {
                mCallback.onError(IBeaconManager.ErrorKind.BEACON_INVALID_SIGNATURE);
                Logger.w("PlayableState is retuned by BeaconManager! " + state.name());
            } else if (state == IBeaconManager.PlayableState.UNKNOWN_ERROR) {
                mCallback.onError(IBeaconManager.ErrorKind.BEACON_UNKNOWN_ERROR);
                Logger.w("PlayableState is retuned by BeaconManager! " + state.name());
            } else if (state == IBeaconManager.PlayableState.TIME_TO_LIVE_EXPIRED) {
                Logger.w("PlayableState is retuned by BeaconManager! " + state.name());
            }
        }

        @Override
        public void onError(final BeaconSender sender, final BeaconSender.Error error) {
            final IBeaconManager.ErrorKind errorKind = convertErrorKindFromBeaconSenderError(error);
            mCallback.onError(errorKind);
        }

        void setIgnoreBeaconRespose(final boolean ignore) {
            mIgnoreBeaconRespose = ignore;
        }

        /**
         * Maps sender errors one-to-one to error kinds; HTTP_ERROR, UNKNOWN_ERROR and any other
         * value become BEACON_UNKNOWN_ERROR.
         */
        private IBeaconManager.ErrorKind convertErrorKindFromBeaconSenderError(
                final BeaconSender.Error error) {
            IBeaconManager.ErrorKind errorKind = IBeaconManager.ErrorKind.BEACON_UNKNOWN_ERROR;
            switch (error) {
                case HTTP_FORBIDDEN:
                    errorKind = IBeaconManager.ErrorKind.BEACON_HTTP_FORBIDDEN;
                    break;
                case INVALID_INTERVALS:
                    errorKind = IBeaconManager.ErrorKind.BEACON_INVALID_INTERVALS;
                    break;
                case HTTP_CLIENT_ERROR:
                    errorKind = IBeaconManager.ErrorKind.BEACON_CLIENT_ERROR;
                    break;
                case HTTP_SERVER_ERROR:
                    errorKind = IBeaconManager.ErrorKind.BEACON_SERVER_ERROR;
                    break;
                case HTTP_SERVICE_UNAVAILABLE:
                    errorKind = IBeaconManager.ErrorKind.BEACON_UNDER_MAINTENANCE;
                    break;
                case HTTP_BAD_REQUEST:
                    errorKind = IBeaconManager.ErrorKind.BEACON_HTTP_BAD_REQUEST;
                    break;
                case NOTFOUND_SIGNATURE:
                    errorKind = IBeaconManager.ErrorKind.BEACON_SIGNATURE_NOTFOUND;
                    break;
                case HTTP_ERROR:
                case UNKNOWN_ERROR:
                default:
                    errorKind = IBeaconManager.ErrorKind.BEACON_UNKNOWN_ERROR;
                    break;
            }
            return errorKind;
        }
    }

    /**
     * Receives every beacon error: failures to build a request, rejected replies and sender
     * errors.
     */
    public interface Callback {
        void onError(IBeaconManager.ErrorKind error);
    }

}
