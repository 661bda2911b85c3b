/*
 * Reports adaptive-streaming playback metrics from a dedicated background thread; subclasses
 * supply the handler and decide which messages to act on. The constructor wraps the player engine
 * in a MediaPlayerHolder, which guards session metadata and engine reads with one lock, and
 * creates a named HandlerThread. Metrics events from the engine's IAbsMetrics listener, and other
 * messages, go through sendMetricsMessage. That method queues a message only while mPrepared is
 * set, delayed by the engine's send delay. MetricsUpdateSendStatus splits a duration into quarter
 * ranges and tracks which ranges still need a status update, and finishSendMetrics clears the
 * holder and quits the thread.
 */
package com.sonyericsson.video.player.abs;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.sonyericsson.mediaproxy.player.AbsMetricsDataInfo;
import com.sonyericsson.mediaproxy.player.IAbsMetrics;
import com.sonyericsson.mediaproxy.player.IPlayer;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.SceHttpsURLConnectionFactory;
import com.sonyericsson.video.player.engine.IMediaPlayerEngine;

import java.io.IOException;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

/**
 * MetricsStatusUpdaterBase.<br>
 */
public abstract class MetricsStatusUpdaterBase {

    /** 180[sec] * 1000[milli sec] = 3[min] */
    static final int UPDATE_BANDWIDTH_SPAN = 180 * 1000;

    /**
     * Codes for Message.what on the send thread; each subclass chooses through isSendMetrics which
     * of them reach dohandleMessage, and the rest are ignored.
     */
    static final int MESSAGE_METRICS_FINISH = 0x0201;
    static final int MESSAGE_METRICS_EVENT_SWITCH = 0x0202;
    static final int MESSAGE_METRICS_UPDATE_STATUS = 0x0203;
    static final int MESSAGE_METRICS_USER_SEEK = 0x0204;
    static final int MESSAGE_METRICS_USER_PAUSE = 0x0205;
    static final int MESSAGE_METRICS_STOP = 0x0206;
    static final int MESSAGE_METRICS_USER_PLAY_PREPARE = 0x0207;
    static final int MESSAGE_METRICS_USER_REBUFFER = 0x0208;
    static final int MESSAGE_METRICS_PLAY_STARTED = 0x0209;
    static final int MESSAGE_METRICS_BANDWIDTH_CHANGE = 0x020A;
    static final int MESSAGE_METRICS_USER_PLAY = 0x020B;
    static final int MESSAGE_METRICS_PLAY_ERROR = 0x020C;

    private static final String THREAD_NAME = "SendMetrics";

    final String mDuid;
    IAbsMetrics mAbsMetrics;

    /**
     * Each non-null data object from the engine becomes an EVENT_SWITCH message carrying that
     * object; a null event produces no message at all.
     */
    final IAbsMetrics.OnMetricsEventListener mOnMetricsEventListener = new IAbsMetrics.OnMetricsEventListener() {
        @Override
        public void onMetricsEvent(AbsMetricsDataInfo data) {
            if (data != null) {
                sendMetricsMessage(mSendMetricsHandler.obtainMessage(MESSAGE_METRICS_EVENT_SWITCH, data));
            }
        }
    };

    final MetricsUpdateSendStatus mSendStatus;
    final MediaPlayerHolder mMediaPlayerHolder;
    final HandlerThread mSendMetricsThread;
    final SendMetricsHandlerBase mSendMetricsHandler;
    /**
     * Gate read by sendMetricsMessage: while false, messages handed to it are never queued, so
     * they are simply dropped.
     */
    boolean mPrepared;

    enum Status {
        IDLE, PLAY, PASUE, PLAY_STARTED, REBUFFER, STOP
    }

    long mRebuffCount;

    /**
     * Constructor.<br>
     * @param playerEngine playerEngine player engine
     * @param duid duid
     * @param holder TrackInfoHolder
     */
    public MetricsStatusUpdaterBase(final IMediaPlayerEngine playerEngine, final String duid,
            final TrackInfoHolder holder) {
        mDuid = duid;
        mMediaPlayerHolder = new MediaPlayerHolder(playerEngine, holder);

        // Only created here; the constructor itself never starts the thread.
        mSendMetricsThread = new HandlerThread(THREAD_NAME);

        // createSendMetricsHandler runs before mAbsMetrics and mSendStatus are assigned, so an
        // implementation must not read those fields.
        mSendMetricsHandler = createSendMetricsHandler();
        mAbsMetrics = playerEngine.getAbsMetrics();
        mSendStatus = new MetricsUpdateSendStatus();
    }

    /**
     * Releases the player holder and quits the send metrics thread.<br>
     */
    void finishSendMetrics() {
        // The holder is released before the thread quits, so any handler code still running sees
        // empty metadata and null or default engine values instead of stale session data.
        mMediaPlayerHolder.release();
        mSendMetricsThread.quit();
    }

    /* package */String getTimeOfDay() {
        return getTimeOfDay(System.currentTimeMillis());
    }

    /* package */String getTimeOfDay(final long timeInMillis) {
        // A new formatter is built per call because SimpleDateFormat is not thread-safe; the
        // output is UTC with milliseconds and a literal Z suffix.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(new Date(timeInMillis));
    }

    /**
     * Hashes the UTF-8 bytes of the token with SHA-256 and Base64-encodes the 32-byte digest
     * without line breaks, giving 44 characters; a null or empty token, or any exception on the
     * way, yields "".
     */
    String getSessionId(final String beaconToken) {
        String result = "";
        if (!TextUtils.isEmpty(beaconToken)) {
            MessageDigest messageDigest;
            try {
                messageDigest = MessageDigest.getInstance("SHA-256");
                messageDigest.update(beaconToken.getBytes("UTF-8"));
                result = Base64.encodeToString(messageDigest.digest(), Base64.NO_WRAP);
            } catch (Exception e) {
                Logger.e("MessageDigest.getInstance failed");
            }
        }
        return result;
    }

    /**
     * SendMetricsHandler.<br>
     */
    abstract class SendMetricsHandlerBase extends Handler {
        public SendMetricsHandlerBase(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);

            // super.handleMessage runs first; afterwards only codes accepted by the subclass are
            // dispatched.
            if (isSendMetrics(msg.what)) {
                dohandleMessage(msg);
            }
        }

        abstract boolean isSendMetrics(final int what);

        abstract void dohandleMessage(final Message msg);
    }

    void sendMetricsMessage(final Message message) {
        if (mPrepared) {
            // The delay comes from the metrics interface, so every queued message is postponed by
            // the same engine-defined time.
            mSendMetricsHandler.sendMessageDelayed(message, getMetricsDataSendDelayedTime());
        }
    }

    long getMetricsDataSendDelayedTime() {
        // With no metrics interface the delay is 0 and messages are handled as soon as the looper
        // reaches them.
        return mAbsMetrics != null ? mAbsMetrics.getMetricsDataSendDelayedTime() : 0;
    }

    abstract SendMetricsHandlerBase createSendMetricsHandler();

    /**
     * ProgressUpdateHolder.<br>
     */
    static class ProgressUpdateHolder {
        MetricsRequest mRequest;
        int mSendRangeIndex;
    }

    /**
     * Each index is a playback range starting at mSendPosition[i]; mSendStatus[i] true means the
     * update for that range is still pending.
     */
    static class MetricsUpdateSendStatus {
        private static final int SEND_1ST = 0;
        private static final int SEND_2ND = 1;
        private static final int SEND_3RD = 2;
        private static final int SEND_4TH = 3;
        private static final int SEND_5TH = 4;
        private static final int NUM_OF_SEND = 5;
        /**
         * Both arrays share the same index, from 0 to NUM_OF_SEND - 1.
         */
        private final boolean[] mSendStatus = new boolean[NUM_OF_SEND];
        private final long[] mSendPosition = new long[NUM_OF_SEND];
        private boolean mIsInit;

        private MetricsUpdateSendStatus() {
            clear();
        }

        /**
         * Boundaries use integer division. For duration 100000 they are 0, 25000, 50000, 75000 and
         * 100000; for duration 10 they are 0, 2, 5, 6 and 10, since 10 / 4 is 2 and 2 * 3 is 6.
         */
        void init(final long duration) {
            mSendPosition[SEND_1ST] = 0;
            mSendPosition[SEND_2ND] = duration / 4;
            mSendPosition[SEND_3RD] = duration / 2;
            mSendPosition[SEND_4TH] = (duration / 4) * 3;
            mSendPosition[SEND_5TH] = duration;
            mIsInit = true;
        }

        /**
         * Marks every range pending again but keeps the boundaries and the init flag, unlike
         * clear.
         */
        void clearSendStatus() {
            for (int i = 0; i < NUM_OF_SEND; i++) {
                mSendStatus[i] = true;
            }
        }

        /**
         * Boundaries of -1 together with mIsInit false make every lookup return -1 until init is
         * called.
         */
        private void clear() {
            for (int i = 0; i < NUM_OF_SEND; i++) {
                mSendStatus[i] = true;
                mSendPosition[i] = -1;
            }
            mIsInit = false;
        }

        /**
         * Returns the first range i with boundary[i] <= position < boundary[i + 1]. With the
         * 100000 example, 30000 maps to 1, and 100000 or beyond maps to 4. A negative position, or
         * a call before init, gives -1. If the duration is 0, all boundaries are 0, no range
         * matches, and any non-negative position maps to 4.
         */
        int convertSendRangeIndex(final long currentPosition) {
            int result = -1;
            if ((0 <= currentPosition) && (mIsInit)) {
                result = SEND_5TH;
                for (int i = 0; i < SEND_5TH; i++) {
                    if ((mSendPosition[i] <= currentPosition)
                            && (currentPosition < mSendPosition[i + 1])) {
                        result = i;
                        break;
                    }
                }
            }
            return result;
        }

        boolean isNeedToSendUpdateStatus(final int sendRangeIndex) {
            boolean result = false;
            // An index of -1 or any other out-of-range index, or a call before init, reports
            // nothing to send.
            if (mIsInit && ((0 <= sendRangeIndex) && (NUM_OF_SEND > sendRangeIndex))) {
                result = mSendStatus[sendRangeIndex];
            }
            return result;
        }

        void setSendUpdateStatus(final int sendRangeIndex, final boolean isSend) {
            // Writes are silently ignored before init or for an index outside 0 to 4.
            if (mIsInit && ((0 <= sendRangeIndex) && (NUM_OF_SEND > sendRangeIndex))) {
                mSendStatus[sendRangeIndex] = isSend;
            }
        }
    }

    /**
     * HttpsUrlConnectionGetter.<br>
     */
    static class HttpsUrlConnectionGetter implements MetricsSender.UrlConnectionGetter {
        @Override
        public HttpsURLConnection get(URL url, Context context) throws IOException {
            // Connection creation is delegated entirely to the shared factory.
            return SceHttpsURLConnectionFactory.createConnection(url, context);
        }
    }

    /**
     * MediaPlayerHolder.<br>
     */
    static class MediaPlayerHolder {
        /**
         * Every accessor synchronizes on this holder, so metadata written by prepare and release
         * is seen consistently by the send thread.
         */
        private final IMediaPlayerEngine mMediaPlayerEngine;
        private final IAbsMetrics mAbsMetrics;
        private final TrackInfoHolder mTrackInfoHolder;

        private boolean mIsPrepared;
        private String mMpdUri;
        private String mContentId;
        private String mAccountId;
        private String mLine;
        private String mCountryCode;
        private String mLanguageCode;
        private String mSessionId;
        private int mDuration;

        private MediaPlayerHolder(final IMediaPlayerEngine playerEngine, final TrackInfoHolder trackInfoHolder) {
            mMediaPlayerEngine = playerEngine;
            mAbsMetrics = playerEngine.getAbsMetrics();
            mTrackInfoHolder = trackInfoHolder;
            clearMetadata();
        }

        /**
         * mIsPrepared and mMpdUri are not touched here; release resets the flag itself.
         */
        private synchronized void clearMetadata() {
            mContentId = "";
            mAccountId = "";
            mLine = "";
            mCountryCode = "";
            mLanguageCode = "";
            mSessionId = "";
            mDuration = 0;
        }

        synchronized void prepare(final String mpdUri, final String contentId, final String accountId,
                final String line, final String countryCode, final String languageCode, final String sessionId,
                int durationInSecond) {
            // Setting the flag makes the engine-backed getters start querying the engine.
            mIsPrepared = true;
            mMpdUri = mpdUri;
            mContentId = contentId;
            mAccountId = accountId;
            mLine = line;
            mCountryCode = countryCode;
            mLanguageCode = languageCode;
            mSessionId = sessionId;
            mDuration = durationInSecond;
        }

        private synchronized void release() {
            mIsPrepared = false;
            clearMetadata();
        }

        synchronized Mpd getMpd() {
            // Returns null after release or before prepare, without touching the engine.
            return mIsPrepared ? mMediaPlayerEngine.getMpd() : null;
        }

        synchronized int getCurrentPosition() {
            // Returns 0 when not prepared or when the engine throws a RuntimeException, so callers
            // cannot tell position 0 from failure.
            int currentPositionInMilliSecond = 0;
            if (mIsPrepared) {
                try {
                    currentPositionInMilliSecond = mMediaPlayerEngine.getCurrentPosition();
                } catch (RuntimeException e) {
                    Logger.e("getCurrentPosition failed");
                    //do nothing return 0
                }
            }
            return currentPositionInMilliSecond;
        }

        synchronized AbsMetricsDataInfo getMetricsDataInfo() {
            // Returns null when not prepared or when the engine has no metrics interface.
            return mIsPrepared && (mAbsMetrics != null) ? mAbsMetrics.getMetricsData() : null;
        }

        synchronized String getMpdUri() {
            return mMpdUri;
        }

        synchronized String getContentId() {
            return mContentId;
        }

        synchronized String getAccountId() {
            return mAccountId;
        }

        synchronized String getLine() {
            return mLine;
        }

        synchronized String getCountryCode() {
            return mCountryCode;
        }

        synchronized String getLanguageCode() {
            return mLanguageCode;
        }

        synchronized String getSessionId() {
            return mSessionId;
        }

        synchronized int getDuration() {
            return mDuration;
        }

        synchronized String getStreamLang(IPlayer.StreamType stream) {
            String result = "";
            // Returns "" when not prepared, when no track of this stream type exists, when the
            // engine position read throws, or when no user-selected track is found for the period
            // at the current position.
            if (mIsPrepared && mTrackInfoHolder.isTrackExist(stream)) {

                int position;
                try {
                    position = mMediaPlayerEngine.getCurrentPosition();
                } catch (RuntimeException e) {
                    Logger.e("getCurrentPosition failed");
                    // do nothing return ""
                    return result;
                }

                AbsTrackInfo track = mTrackInfoHolder.getCurrentPeriodUserSelectTrack(stream, position);
                if (track != null) {
                    result = track.getLang();
                }
            }
            return result;
        }

        synchronized int getStreamId() {
            // The stream id is the bandwidth found by matching the current metrics video URL
            // against the video representations of the current period; -1 means no metrics, no
            // position, no representations or no URL.
            int result = -1;
            if (mIsPrepared && mAbsMetrics != null) {
                final AbsMetricsDataInfo metricsDataInfo = mAbsMetrics.getMetricsData();
                if (metricsDataInfo != null) {

                    int position;
                    try {
                        position = mMediaPlayerEngine.getCurrentPosition();
                    } catch (RuntimeException e) {
                        Logger.e("getCurrentPosition failed");
                        // do nothing return -1
                        return result;
                    }
                    List<RepresentationInfo> infos =
                            mTrackInfoHolder.getCurrentPeriodVideoRepresentationInfo(position);
                    String videoUri = metricsDataInfo.getVideoUrl();

                    if ((infos != null) && !TextUtils.isEmpty(videoUri)) {
                        result = TrackInfoUtil.getBandwidthFromVideoUrl(infos, videoUri);
                    }
                }
            }
            return result;
        }

    }
}
