/*
 * Runs a periodic beacon heartbeat on its own background thread. Callers queue play-status
 * requests and a finish command, and a handler on that thread sends the latest request to the
 * server through BeaconSenderSession, then schedules the next send. The delay before each next
 * send comes from the intervals list of the last successful response, indexed by the number of
 * consecutive failures, so repeated failures walk down the list until it runs out and the
 * heartbeat stops with an error. Results and errors are posted back to the looper given to the
 * constructor. After construction, the state, last request, last response and failure count are
 * only read and written on the heartbeat thread.
 */
package com.sonyericsson.video.player.abs;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.sonyericsson.video.common.SceHttpsURLConnectionFactory;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

class BeaconSender {

    private static final String LOG_TAG = BeaconSender.class.getSimpleName();

    /**
     * Runs on the heartbeat thread, so every state change it triggers happens one at a time with
     * the others.
     */
    private class HeartbeatHandler extends Handler {

        public HeartbeatHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_ID_UPDATE_REQUEST:
                    updateBeacon((BeaconRequest)msg.obj);
                    break;
                case MESSAGE_ID_SEND_BEACON:
                    sendBeacon();
                    break;
                case MESSAGE_ID_FINISH_HEARTBEAT:
                    // arg1 carries the boolean given to finishHeartbeat(boolean), encoded as 1 or
                    // 0.
                    sendLastBeaconAndFinish(msg.arg1 != 0);
                    break;
                default:
                    Log.e("SemcVideoPlayer", LOG_TAG + " unknown command: " + msg.what);
                    break;
            }
        }

    }

    /**
     * Default connection source for the session; it supplies the HTTPS connection used for every
     * beacon this sender sends.
     */
    private static class HttpsUrlConnectionGetter implements BeaconSenderSession.UrlConnectionGetter {
        @Override
        public HttpsURLConnection get(URL url, Context context) throws IOException {
            return SceHttpsURLConnectionFactory.createConnection(url, context);
        }
    }

    enum Error {

        /**
         * NONE is the only value sendBeacon treats as success; any other value counts as a failed
         * try.
         */
        NONE,

        /**
         * Used when response code is HTTP_BAD_REQUEST
         */
        HTTP_BAD_REQUEST,

        /**
         * Used when response code is HTTP_FORBIDDEN
         */
        HTTP_FORBIDDEN,

        /**
         * Used when response code is HTTP_UNAVAILABLE
         */
        HTTP_SERVICE_UNAVAILABLE,

        /**
         * Used when response code is 5xx(500s)
         */
        HTTP_SERVER_ERROR,

        /**
         * Used when response code is 4xx(400s)
         */
        HTTP_CLIENT_ERROR,

        /**
         * Used when response code is undefined
         */
        HTTP_ERROR,

        /**
         * Intervals in the response is invalid
         */
        INVALID_INTERVALS,

        /**
         * Signature is not found in the response
         */
        NOTFOUND_SIGNATURE,

        /**
         * Errors except http. Used when connection exception or json exception.
         * */
        UNKNOWN_ERROR,
    }

    interface Callback {
        void onBeaconResponse(BeaconSender sender, BeaconResponse response);
        void onError(BeaconSender sender, Error error);
    }

    enum ResumeInfoStatus {
        PLAYABLE,
        ALREADY_PLAYING_BY_ANOTHER_DEVICE,
        FAILED_TO_GET_RESUME_INFO,
    }

    /**
     * INITIALIZED until the first update request starts sending, HEARTBEATING while beacons are
     * scheduled, STOPPED once intervals run out or the heartbeat finishes; reset moves it back to
     * INITIALIZED.
     */
    enum State {
        INITIALIZED,
        HEARTBEATING,
        STOPPED,
    }

    private static final String THREAD_NAME = "Heartbeat";
    private static final int MESSAGE_ID_UPDATE_REQUEST = 0x01;
    private static final int MESSAGE_ID_SEND_BEACON = 0x02;
    private static final int MESSAGE_ID_FINISH_HEARTBEAT = 0x03;

    private final String mServerUrl;
    private final HandlerThread mHeartbeatThread;
    private final HeartbeatHandler mHeartbeatHandler;
    private final BeaconSenderSession.UrlConnectionGetter mUrlConnectionGetter;
    private final Callback mCallback;
    private final Context mContext;
    private final Handler mNotifier;

    /**
     * Consecutive failed sends since the last success, also used as the index into the last
     * response's intervals, so 0 picks the first interval.
     */
    private int mTryCount;
    private BeaconRequest mLastRequest;
    private State mState;
    /**
     * Last response without an error; its intervals keep driving the schedule while later sends
     * fail.
     */
    private BeaconResponse mLastResponse;

    BeaconSender(String serverUrl, Looper looper, Callback callback, Context context)
            throws IllegalArgumentException {
        if (serverUrl == null || looper == null || callback == null) {
            throw new IllegalArgumentException(
                    "serverUrl, looper and callback must NOT be null.");
        }
        mServerUrl = serverUrl;
        // The thread is started before getLooper is called, since a HandlerThread only has a
        // looper once it is running.
        mHeartbeatThread = new HandlerThread(THREAD_NAME);
        mHeartbeatThread.start();
        mHeartbeatHandler = new HeartbeatHandler(mHeartbeatThread.getLooper());
        mUrlConnectionGetter = new HttpsUrlConnectionGetter();
        mCallback = callback;
        mContext = context;
        // Callbacks are posted through this handler so they run on the caller's looper rather than
        // on the heartbeat thread.
        mNotifier = new Handler(looper);
        mState = State.INITIALIZED;
    }

    void updatePlayStatus(BeaconRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("request cannot be null");
        }
        // Drops any update still queued, so when several arrive quickly only the newest request is
        // applied.
        mHeartbeatHandler.removeMessages(MESSAGE_ID_UPDATE_REQUEST);
        Message msg = mHeartbeatHandler.obtainMessage(MESSAGE_ID_UPDATE_REQUEST,
                request);
        mHeartbeatHandler.sendMessage(msg);
    }

    void finishHeartbeat(boolean sendLastStatus) {
        // Without a last status, a queued update is discarded so it cannot replace the request or
        // start heartbeating before the finish runs.
        if (!sendLastStatus) {
            mHeartbeatHandler.removeMessages(MESSAGE_ID_UPDATE_REQUEST);
        }
        // Cancels the scheduled beacon; the finish message is queued after any kept update, so
        // that update still becomes the request sent last.
        mHeartbeatHandler.removeMessages(MESSAGE_ID_SEND_BEACON);
        Message msg = mHeartbeatHandler.obtainMessage(MESSAGE_ID_FINISH_HEARTBEAT,
                sendLastStatus ? 1 : 0, 0);
        mHeartbeatHandler.sendMessage(msg);
    }

    private void updateBeacon(BeaconRequest request) {
        mLastRequest = request;
        // Only the first update after construction or reset sends at once; later updates just
        // replace the request that the next scheduled send picks up.
        if (State.INITIALIZED.equals(mState)) {
            mState = State.HEARTBEATING;
            sendBeacon();
        }
    }

    private void sendBeacon() {
        // The state is checked because a send message already queued can arrive after the
        // heartbeat has stopped.
        if (State.HEARTBEATING.equals(mState)) {
            BeaconResponse response = sendToServer(mLastRequest);
            if (response == null || !Error.NONE.equals(response.getError())) {
                mTryCount++;
            } else {
                mLastResponse = response;
                mTryCount = 0;
                notifyBeaconResponse(response);
            }

            // With no successful response yet there are no intervals, so a failed first send stops
            // the heartbeat at once.
            if (mLastResponse != null) {
                List<Integer> intervals = mLastResponse.getIntervals();
                if (intervals != null && (mTryCount < intervals.size())) {
                    // Intervals are in seconds: with [30, 60], a success schedules the next send
                    // in 30000 ms, one failure after it waits 60000 ms, and a second failure gives
                    // index 2, which is out of range and stops the heartbeat.
                    int gatin = intervals.get(mTryCount) * 1000;
                    mHeartbeatHandler.sendEmptyMessageDelayed(MESSAGE_ID_SEND_BEACON, gatin);
                    return;
                }
            }

            mState = State.STOPPED;
            notifyError(response != null ? response.getError() : Error.UNKNOWN_ERROR);
        }
    }

    private void sendLastBeaconAndFinish(boolean sendLastStatus) {
        if (State.HEARTBEATING.equals(mState) && sendLastStatus) {
            // The final status is sent once, with its result ignored, and only if heartbeating had
            // started.
            sendToServer(mLastRequest);
        }
        finishHeartbeat();
    }

    private void finishHeartbeat() {
        mState = State.STOPPED;
        // Quitting ends the heartbeat thread's looper, so messages posted afterwards are not
        // handled.
        mHeartbeatThread.quit();
    }

    private void notifyBeaconResponse(final BeaconResponse response) {
        mNotifier.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onBeaconResponse(BeaconSender.this, response);
            }
        });
    }

    private void notifyError(final Error error) {
        mNotifier.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onError(BeaconSender.this, error);
            }
        });
    }

    private BeaconResponse sendToServer(final BeaconRequest request) {
        return BeaconSenderSession.sendToServer(request, mServerUrl, mUrlConnectionGetter, mContext);
    }

    void reset() {
        // Pending updates are removed at once, while clearing scheduled sends and the state change
        // are posted to the heartbeat thread so they run after any send in progress, including one
        // that has just rescheduled itself.
        mHeartbeatHandler.removeMessages(MESSAGE_ID_UPDATE_REQUEST);
        mHeartbeatHandler.post(new Runnable() {
            @Override
            public void run() {
                mHeartbeatHandler.removeMessages(MESSAGE_ID_SEND_BEACON);
                mState = State.INITIALIZED;
            }
        });
    }
}
