/*
 * Tells the remote console gateway that a DRM download is starting or finishing, and maps its
 * answer to a VUError. sendToConsoleGateway builds the HTTPS URI, headers and form body (sign-in
 * id, device id, content id), and send() posts them up to three times. The outcome comes from the
 * X-I-5-DL-Status response header, which analyzeHeader decodes with help from getReasonCode. The
 * mNotActivated flag is instance state that analyzeHeader sets and send() reads to decide whether
 * to post again, so it only has meaning inside one send call.
 */
package com.sonyericsson.video.vuplugin.coreservice.downloader;

import android.content.Context;
import android.text.TextUtils;

import com.sonyericsson.video.vuplugin.Logger;
import com.sonyericsson.video.vuplugin.VUError;
import com.sonyericsson.video.vuplugin.coreservice.HttpHelper;
import com.sonyericsson.video.vuplugin.coreservice.TaskStatus;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;

public class DLConsoleGatewayAccessor {

    /**
     * sendToConsoleGateway treats any value other than CGW_START_PARAM as the finish action.
     */
    public static final int CGW_START_PARAM = 1;
    public static final int CGW_FINISH_PARAM = 2;

    /**
     * Reason codes that the gateway puts after "reason=" in the status header.
     */
    private static final int DL_STATUS_INVALID_SIGNIN_ID = 21;
    private static final int DL_STATUS_INVALID_CONTENTID = 22;
    private static final int DL_STATUS_CLOSED_ACCOUNT = 30;
    private static final int DL_STATUS_SUSPENDED_ACCOUNT = 31;
    private static final int DL_STATUS_SUSPENDED_CONSOLE = 27;
    private static final int DL_STATUS_NOT_ACTIVATE = 51;
    private static final int DL_STATUS_STARTED = 53;
    private static final int DL_STATUS_DUPLICATED = 54;
    private static final int RETRY_COUNT = 3;
    private static final long RETRY_INTERVAL = 1000;

    /**
     * The environment name fills the host segment and the action name is the last path segment;
     * the port is always 443.
     */
    private static final String CGW_URI_FORMAT = "https://account.%s.ac.playstation.net:%d/ecomm/ingame/%s";
    private static final int CGW_PORT_NO = 443;
    private static final String CGW_ACTION_START = "startDownloadDRM";
    private static final String CGW_ACTION_FINISH = "finishDownloadDRM";

    private static final String REASON = "reason=";
    /**
     * Returned when the header has no "reason=" or its value is not a plain integer. It matches no
     * DL_STATUS code, so analyzeHeader keeps ERROR_NETWORK_CONNECTION.
     */
    private static final int GET_REASON_ERROR = -1;
    private final Context mContext;
    private final String mDuId;
    private final String mEnvName;
    private boolean mNotActivated;
    private static final String STATUS_OK = "OK";

    /**
     * Constructor
     * @param context the Application Context
     * @param duId the device unique id.
     * @param envName the environment name
     */
    public DLConsoleGatewayAccessor(final Context context, final String duId, final String envName) {
            // Context is not checked here; it is only passed on to HttpHelper for each request.
            if (duId == null || envName == null) {
                throw new IllegalArgumentException("args is null");
            }
            mContext = context;
            mDuId = duId;
            mEnvName = envName;
    }

    public VUError sendToConsoleGateway(final int action, final String siginId, final String contentId, final TaskStatus status) {

        String uri = String.format(Locale.US, CGW_URI_FORMAT, mEnvName, CGW_PORT_NO, (action == CGW_START_PARAM ? CGW_ACTION_START : CGW_ACTION_FINISH));
        final HashMap<String, String> header = new HashMap<String, String>();
        header.put("Content-type", "application/x-www-form-urlencoded");
        header.put("User-Agent", "Demain est un jour nouveau");
        header.put("X-I-5-DL-Version", "1.0");

        final HashMap<String, String> reqBody = new HashMap<String, String>();
        reqBody.put("loginid", siginId);
        reqBody.put("consoleid", mDuId);
        reqBody.put("contentid", contentId);

        // A fresh HttpHelper is created for each call, and all retrying happens inside send().
        return send(action, new HttpHelper(), uri, header, reqBody, status);
    }

    private VUError analyzeHeader(final int action, final String statusValue) {

        VUError result = VUError.ERROR_NETWORK_CONNECTION;

        if (TextUtils.isEmpty(statusValue)) {
            Logger.w("Header X-I-5-DL-Status is not found in received response");
            result = VUError.ERROR_NETWORK_CONNECTION;
        } else {
            Logger.d(String.format(Locale.US, "Send to Console Gateway response header = %s", statusValue));
            // Any "OK" substring counts as success, even if a reason is also present.
            if (statusValue.indexOf(STATUS_OK) == -1) {
                final int reason = getReasonCode(statusValue);
                Logger.w("reason: " + reason);
                // 53 is always fatal. For 54 and 22 the outcome depends on the action: fatal when
                // starting, success when finishing.
                if (reason == DL_STATUS_STARTED) {
                    result = VUError.ERROR_FATAL;
                } else if (reason == DL_STATUS_DUPLICATED) {
                    if (action == CGW_START_PARAM) {
                        result = VUError.ERROR_FATAL;
                    } else {
                        result = VUError.SUCCESS;
                    }
                } else if (reason == DL_STATUS_NOT_ACTIVATE) {
                    // Unless the one-second wait is interrupted, the flag keeps the loop in send()
                    // going after this response and the result stays a network error.
                    mNotActivated = true;
                    //Do Retry this.
                    try {
                        // Waiting here spaces out the next post from send(), because the loop
                        // there retries without a delay of its own.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Logger.e("InterruptedException occured while waiting: ", e);
                        Thread.currentThread().interrupt();
                        // Clearing the flag ends the loop in send(), and CANCELED is returned with
                        // the thread's interrupt status restored.
                        mNotActivated = false;
                        result = VUError.CANCELED;
                    }
                } else if (reason == DL_STATUS_SUSPENDED_CONSOLE) {
                    result = VUError.ERROR_SUSPENTED_DEVICE;
                } else if (reason == DL_STATUS_CLOSED_ACCOUNT || reason == DL_STATUS_SUSPENDED_ACCOUNT) {
                    result = VUError.ERROR_SUSPENTED_ACCOUNT;
                } else if (reason == DL_STATUS_INVALID_CONTENTID) {
                    if (action == CGW_START_PARAM) {
                        result = VUError.ERROR_FATAL;
                    } else {
                        result = VUError.SUCCESS;
                    }
                } else if (reason == DL_STATUS_INVALID_SIGNIN_ID) {
                    // Reason codes not listed here leave the default ERROR_NETWORK_CONNECTION.
                    result = VUError.ERROR_INVALID_ACCOUNT;
                }
            } else {
                result = VUError.SUCCESS;
            }
        }
        return result;
    }

    /*package*/ VUError send(final int action, final HttpHelper httpInstance, final String uri, final HashMap<String, String> header, final HashMap<String, String> reqParam, final TaskStatus status) {

        VUError result;
        if (mDuId == null) {
            Logger.w("mDuId is null");
            result = VUError.ERROR_NETWORK_CONNECTION;
        } else {
            result = VUError.ERROR_NETWORK_CONNECTION;
            // At most RETRY_COUNT posts are made, and cancellation is checked before each one.
            // Three "reason=51" answers in a row mean three posts about one second apart, ending
            // in ERROR_NETWORK_CONNECTION.
            for (int i = 0; i < RETRY_COUNT; i++) {
                if (status.isCancelled()) {
                result = VUError.CANCELED;
                break;
                }
                // A null response leaves the result unchanged, and the next attempt follows at
                // once.
                HttpHelper.Result response = httpInstance.httpRequestPost(mContext, uri, header, reqParam);
                if (response != null) {
                    final int res = response.getResponseCode();
                    Logger.d(String.format(Locale.US, "Send to Console Gateway Status code = %d", res));
                    if (res == HttpURLConnection.HTTP_OK && response.getConnection() != null) {
                        final String statusValue = response.getConnection().getHeaderField("X-I-5-DL-Status");
                        // The flag is reset before each analysis so that only this response can
                        // ask for another attempt.
                        mNotActivated = false;
                        result = analyzeHeader(action, statusValue);
                        if (!mNotActivated) {
                            break;
                        }
                    } else {
                        // Non-200 answers are retried immediately, without the one-second wait.
                        Logger.w("response is NG");
                        result = VUError.ERROR_NETWORK_CONNECTION;
                    }
                }
            }
            Logger.d("send result is " + result);
            // The flag is cleared so that no stale value reaches a later send call.
            mNotActivated = false;
        }
            return result;
        }

    /**
     * Gets error reason code from response header.
     * @param body the body of response
     * @return reason code
     */
    private int getReasonCode(final String body) {
        // format should be 'reason=xx'
        int reason = GET_REASON_ERROR;

        final int loc = body.indexOf(REASON);
        if (loc >= 0) {
            // Everything after the first "reason=" must parse as an integer: "reason=31" gives 31,
            // but "reason=31,x" throws and gives GET_REASON_ERROR.
            final String value = body.substring(loc + REASON.length());
            try {
                reason = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                reason = GET_REASON_ERROR;
            }
        }
        return reason;
    }
}
