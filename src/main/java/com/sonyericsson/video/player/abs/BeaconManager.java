/*
 * Tracks whether playback of one content item may continue, based on signed responses from a
 * beacon service. getSignature binds the manager to the first content id and token it sees and
 * signs them. consumeBeacon checks a response against that token and, if play is allowed, sets an
 * expiry deadline from its time-to-live. A private Handler schedules timeout and deny messages
 * against that deadline, and errors reach the callback on the supplied looper. start() arms or
 * resumes the countdown, and stop() cancels pending messages but keeps the deadline.
 */
package com.sonyericsson.video.player.abs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.sonyericsson.video.common.Logger;

/**
 * Manages Beacon Service request and response.
 */
class BeaconManager implements IBeaconManager {
    /**
     * How long we should wait to get the response with initial expiry time.
     */
    private static final long INITIAL_EXPIRY_TIME = 60 * 1000; // one minute

    /**
     * Message codes for mHandler; any other code is handled as a deny.
     */
    private static final int EVENT_TIMEOUT = 0;
    private static final int EVENT_DENY_PLAY = 1;

    private final Context mContext;
    /**
     * Posts callback errors on the looper passed in, while mHandler, built with Handler's
     * no-argument constructor, runs on the looper of the thread that constructs this manager.
     */
    private final Handler mNotifier;
    private final BeaconStatusUpdater.Callback mCallback;
    private final BeaconSecurityManager mSecurityManager;
    private final BeaconTimeoutHandler mHandler;

    /**
     * Set by the first getSignature call and not reset in this class; later signatures and beacons
     * must carry the same token, and mContentId works the same way for content ids.
     */
    private String mToken;
    private String mContentId;
    /**
     * Server timestamp of the last accepted beacon; it starts at 0, and a beacon is accepted only
     * if its timestamp is greater than this.
     */
    private long mPreviousTimestamp;
    /**
     * Elapsed-realtime deadline in ms; -1 means no countdown has started, which start() uses to
     * choose the initial one-minute wait.
     */
    private long mExpiryTime = -1;

    /**
     * Creates a BeaconManager instance.
     *
     * @param context Context.
     * @param looper Looper.
     * @param callback Callback to receive the result.
     */
    BeaconManager(Context context, Looper looper, BeaconStatusUpdater.Callback callback) {
        if (context == null
                || looper == null
                || callback == null) {
            throw new IllegalArgumentException("Args should not be null.");
        }
        mContext = context;
        mNotifier = new Handler(looper);
        mCallback = callback;
        mSecurityManager = new BeaconSecurityManager();
        mHandler = new BeaconTimeoutHandler();
    }

    @Override
    public void start() {
        long now = SystemClock.elapsedRealtime();
        // Resuming measures the remaining time against the same deadline, so time spent stopped
        // still counts. Example: a deadline 60000 ms after the first start, stopped at 20000 and
        // restarted at 50000, leaves a 10000 ms delay.
        if (mExpiryTime >= 0) {
            long duration = mExpiryTime - now;
            if (duration > 0) {
                mHandler.removeMessages(EVENT_TIMEOUT);
                final Message msg = mHandler.obtainMessage(EVENT_TIMEOUT);
                mHandler.sendMessageDelayed(msg, duration);
            } else {
                // The deadline has passed, which also holds after any deny because a deny sets it
                // to now, so play is denied at once.
                Logger.e("Already expired.");
                mHandler.removeMessages(EVENT_TIMEOUT);
                final Message msg = mHandler
                        .obtainMessage(EVENT_DENY_PLAY, PlayableState.TIME_TO_LIVE_EXPIRED);
                mHandler.sendMessage(msg);
            }
        } else {
            // First start: allows one minute for a beacon response to arrive before timing out.
            mExpiryTime = now + INITIAL_EXPIRY_TIME; // wait Beacon response
            mHandler.removeMessages(EVENT_TIMEOUT);
            final Message msg = mHandler.obtainMessage(EVENT_TIMEOUT);
            mHandler.sendMessageDelayed(msg, INITIAL_EXPIRY_TIME);
        }
    }

    @Override
    public void stop() {
        // mExpiryTime is kept, so the next start() continues the same countdown.
        mHandler.removeMessages(EVENT_TIMEOUT);
        mHandler.removeMessages(EVENT_DENY_PLAY);
    }

    @Override
    public String getSignature(String contentId,
                               String token,
                               long startPosition,
                               long audioTrackIndex,
                               long textTrackIndex,
                               String liveKey,
                               String testKey) throws IllegalStateException,
                                                      NullPointerException,
                                                      IllegalArgumentException {
        if (TextUtils.isEmpty(contentId)
                || TextUtils.isEmpty(token)) {
            throw new IllegalArgumentException("contentid and token should not be null.");
        }
        String result = getSignatureImpl(contentId, token, liveKey, testKey);
        return result;
    }

    private String getSignatureImpl(String contentId,
                                    String token,
                                    String liveKey,
                                    String testKey) {
        String result = null;
        // Binds the token on the first call; a different token later returns null without signing.
        if (TextUtils.isEmpty(mToken)) {
            mToken = token;
        } else if (!mToken.equals(token)) {
            Logger.e("Invalid token.");
            return result;
        }

        if (TextUtils.isEmpty(mContentId)) {
            mContentId = contentId;
        } else if (!mContentId.equals(contentId)) {
            Logger.e("Invalid content ID.");
            return result;
        }

        // Only the content id and token are signed; the position and track indices are not part of
        // the signed string.
        final String signature = contentId + "/" + token;
        result = mSecurityManager.sign(mContext, signature, liveKey, testKey);
        return result;
    }

    @Override
    public PlayableState consumeBeacon(BeaconResponse response, String liveKey, String testKey)
            throws IllegalStateException, IllegalArgumentException  {
        if (response == null) {
            throw new IllegalArgumentException("BeaconResponse should not be null.");
        }
        PlayableState result = consumeBeaconImpl(response.getAllowPlay(),
                                                 response.getTimeToLive(),
                                                 response.getToken(),
                                                 response.getTimeStamp(),
                                                 response.getSignature(),
                                                 liveKey,
                                                 testKey);
        return result;
    }

    private PlayableState consumeBeaconImpl(boolean allowPlay,
                                            long timeToLive,
                                            String token,
                                            long timestamp,
                                            String expectedSignature,
                                            String liveKey,
                                            String testKey) {
        PlayableState result;
        // The fields are joined with slashes, for example "true/61000/abc/1000", and must match
        // the response's signature under the same keys.
        final String signature = allowPlay + "/" + timeToLive
                + "/" + token + "/" + timestamp;
        if (!mSecurityManager.checkSignature(mContext, signature, expectedSignature,
                                             liveKey, testKey)) {
            Logger.e("Bad signature.");
            result = PlayableState.INVALID_SIGNATURE;
        } else if (TextUtils.isEmpty(mToken)) {
            Logger.e("Saved token should not be empty.");
            result = PlayableState.UNKNOWN_ERROR;
        } else if (!mToken.equals(token)) {
            Logger.e("Invalid token.");
            result = PlayableState.UNKNOWN_ERROR;
        } else if (mPreviousTimestamp >= timestamp) {
            Logger.e("An old beacon is used.");
            result = PlayableState.UNKNOWN_ERROR;
        } else if (!allowPlay) {
            Logger.e("allowPlay is false.");
            // The deny message sets the deadline to now without calling onError; a later start()
            // then sees the passed deadline and reports TIME_TO_LIVE_EXPIRED, unless a newer
            // allowed beacon has moved it.
            mHandler.removeMessages(EVENT_TIMEOUT);
            final Message msg = mHandler
                    .obtainMessage(EVENT_DENY_PLAY, PlayableState.PLAY_NOT_ALLOWED);
            mHandler.sendMessage(msg);
            result = PlayableState.PLAY_NOT_ALLOWED;
        } else {
            // Time left is the server's time-to-live minus its timestamp, applied to the local
            // clock. Example: timestamp 1000 and time-to-live 61000 give 60000 ms, so the deadline
            // becomes now + 60000.
            long timelimit = timeToLive - timestamp;
            mPreviousTimestamp = timestamp;
            if (timelimit > 0) {
                long now = SystemClock.elapsedRealtime();
                mExpiryTime = now + timelimit;
                mHandler.removeMessages(EVENT_TIMEOUT);
                final Message msg = mHandler.obtainMessage(EVENT_TIMEOUT);
                mHandler.sendMessageDelayed(msg, timelimit);
                result = PlayableState.PLAY_ALLOWED;
            } else {
                Logger.e("Time is expired.");
                mHandler.removeMessages(EVENT_TIMEOUT);
                final Message msg = mHandler
                        .obtainMessage(EVENT_DENY_PLAY, PlayableState.TIME_TO_LIVE_EXPIRED);
                mHandler.sendMessage(msg);
                result = PlayableState.TIME_TO_LIVE_EXPIRED;
            }
        }
        return result;
    }

    private class BeaconTimeoutHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_TIMEOUT:
                    beaconTimeout();
                    break;
                case EVENT_DENY_PLAY:
                default:
                    // EVENT_DENY_PLAY carries its PlayableState in obj; a missing state is treated
                    // as UNKNOWN_ERROR.
                    PlayableState state = (PlayableState)msg.obj;
                    if (state == null) {
                        state = PlayableState.UNKNOWN_ERROR;
                    }
                    beaconDenyPlay(state);
                    break;
            }
            super.handleMessage(msg);
        }

        private void beaconTimeout() {
            // Deny play only once the expiry time has been reached.
            long now = SystemClock.elapsedRealtime();
            if (mExpiryTime <= now) {
                beaconDenyPlay(PlayableState.TIME_TO_LIVE_EXPIRED);
            }
        }

        private void beaconDenyPlay(PlayableState causeState) {
            ErrorKind errorKind = ErrorKind.BEACON_UNKNOWN_ERROR;
            switch (causeState) {
                case TIME_TO_LIVE_EXPIRED:
                    errorKind = ErrorKind.BEACON_TIMETOLIVE_EXPIRED;
                    break;
                case PLAY_NOT_ALLOWED:
                    // Callback.onError() will not be called.
                default:
                    errorKind = ErrorKind.BEACON_UNKNOWN_ERROR;
                    break;
            }
            // Marks the deadline as reached, so a later start() denies at once instead of arming a
            // timer.
            mExpiryTime = SystemClock.elapsedRealtime();
            // PLAY_NOT_ALLOWED is the only state that skips the callback; the others, including
            // UNKNOWN_ERROR, reach onError.
            if (!PlayableState.PLAY_NOT_ALLOWED.equals(causeState)) {
                notifyError(errorKind);
            }
        }

        private void notifyError(final ErrorKind kind) {
            // Runs mCallback.onError on the looper given to the constructor rather than on this
            // handler's thread.
            mNotifier.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onError(kind);
                }
            });
        }
    }
}
