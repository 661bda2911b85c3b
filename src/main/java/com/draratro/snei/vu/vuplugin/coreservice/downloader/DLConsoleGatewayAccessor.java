/*
 * Reports the start or finish of a content download to a remote gateway with a form-encoded HTTPS
 * POST and maps the gateway's answer to a VUError. sendToConsoleGateway builds the URI, headers
 * and the login, console and content parameters. send then posts them through HttpHelper up to
 * three times, stopping early on cancellation or on any decisive answer. analyzeHeader reads the
 * status header of a 200 response and, through getReasonCode, turns the numeric reason into an
 * error. For the not-activated reason it sets mNotActivated so that send makes another attempt
 * after a one-second wait.
 */
package com.draratro.snei.vu.vuplugin.coreservice.downloader;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.coreservice.HttpHelper;
import com.draratro.snei.vu.vuplugin.coreservice.TaskStatus;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;

public class DLConsoleGatewayAccessor {

    /**
     * Values for startOrFinish. Any value other than CGW_START_PARAM is treated as finish when
     * choosing the action and mapping reasons.
     */
    public static final int CGW_START_PARAM = 1;

    public static final int CGW_FINISH_PARAM = 2;

    /**
     * Placeholders in order: environment name, port, action name.
     */
    private final static String CGW_URI_FORMAT = "https://account.%s.ac.playstation.net:%d/ecomm/ingame/%s";

    private static final String CGW_ACTION_START = "startDownloadDRM";

    private static final String CGW_ACTION_FINISH = "finishDownloadDRM";

    private static final int CGW_PORT_NO = 443;

    private static final String REASON = "reason=";

    /**
     * Reason codes read from the status header. Any code not handled in analyzeHeader leaves the
     * result at ERROR_NETWORK_CONNECTION.
     */
    private static final int DL_STATUS_STARTED = 53;

    private static final int DL_STATUS_DUPLICATED = 54;

    private static final int DL_STATUS_NOT_ACTIVATE = 51;

    private static final int DL_STATUS_SUSPENDED_CONSOLE = 27;

    private static final int DL_STATUS_CLOSED_ACCOUNT = 30;

    private static final int DL_STATUS_SUSPENDED_ACCOUNT = 31;

    private static final int DL_STATUS_INVALID_CONTENTID = 22;

    private static final int DL_STATUS_INVALID_SIGNIN_ID = 21;

    private static final String STATUS_OK = "OK";

    /**
     * Pause in milliseconds after a not-activated reply before the next attempt.
     */
    private static final long RETRY_INTERVAL = 1000L;

    /**
     * Total attempts, including the first.
     */
    private static final int RETRY_COUNT = 3;

    /**
     * Returned when the header has no "reason=" or the text after it is not a number. It matches
     * no branch in analyzeHeader.
     */
    private static final int GET_REASON_ERROR = -1;

    private final Context mContext;

    private final String mDuId;

    /**
     * Set by analyzeHeader to ask send for another attempt. It is cleared before each analysis and
     * at the end of send.
     */
    private boolean mNotActivated;

    private final String mEnvName;

    public DLConsoleGatewayAccessor(Context context, String duId, String envName) {
        // Only the device ID and environment are checked; the context is not.
        if ((duId == null) || (envName == null)) {
            throw new IllegalArgumentException("args is null");
        }

        this.mContext = context;
        this.mDuId = duId;
        this.mEnvName = envName;
    }

    // return reasons are
    // : SUCCESS, CANCELED, ERROR_FATAL, ERROR_NETWORK_CONNECTION,
    // ERROR_SUSPENTED_DEVICE, ERROR_SUSPENTED_ACCOUNT, ERROR_INVALID_ACCOUNT
    public VUError sendToConsoleGateway(int startOrFinish, String sceId, String productLabel,
            TaskStatus taskStatus) {
        // Locale.US keeps the %d port as ASCII digits whatever the device locale is.
        String uri = String.format(Locale.US,
                CGW_URI_FORMAT, mEnvName, CGW_PORT_NO,
                startOrFinish == CGW_START_PARAM ? CGW_ACTION_START : CGW_ACTION_FINISH);

        HashMap<String, String> additionalHeaders = new HashMap<String, String>();
        additionalHeaders.put("Content-type", "application/x-www-form-urlencoded");
        additionalHeaders.put("User-Agent", "Demain est un jour nouveau");
        additionalHeaders.put("X-I-5-DL-Version", "1.0");

        HashMap<String, String> requestParameter = new HashMap<String, String>();
        requestParameter.put("loginid", sceId);
        requestParameter.put("consoleid", this.mDuId);
        requestParameter.put("contentid", productLabel);

        // send takes the helper as a parameter, so a different HttpHelper can be supplied to it
        // directly.
        VUError result = send(startOrFinish, new HttpHelper(), uri, additionalHeaders,
                requestParameter, taskStatus);

        return result;
    }

    private VUError analyzeHeader(int startOrFinish, String headerString) {
        // Starting value, which is also the result when the header is missing or its reason is
        // unrecognized.
        VUError result = VUError.ERROR_NETWORK_CONNECTION;
        if (TextUtils.isEmpty(headerString)) {
            Logger.w("Header X-I-5-DL-Status is not found in received response");
            result = VUError.ERROR_NETWORK_CONNECTION;
        } else {
            Logger.d(String.format(Locale.US,
                    "Send to Console Gateway response header = %s", headerString));
            // Header doesn't contain OK
            if (headerString.indexOf(STATUS_OK) == -1) {
                int reason = getReasonCode(headerString);
                Logger.w("reason: " + reason);
                // 53 is fatal for both start and finish.
                if (reason == DL_STATUS_STARTED) {
                    result = VUError.ERROR_FATAL;
                } else if (reason == DL_STATUS_DUPLICATED) {
                    // A duplicate is fatal when starting a download but counts as success when
                    // finishing it.
                    if (startOrFinish == CGW_START_PARAM) {
                        result = VUError.ERROR_FATAL;
                    } else {
                        result = VUError.SUCCESS;
                    }
                } else if (reason == DL_STATUS_NOT_ACTIVATE) {
                    // The result stays ERROR_NETWORK_CONNECTION. The sleep blocks the calling
                    // thread so the next attempt in send starts one second later.
                    mNotActivated = true;
                    try {
                        Thread.sleep(RETRY_INTERVAL);
                    } catch (InterruptedException e) {
                        Logger.e("InterruptedException occured while waiting: ", e);
                        // Treat as canceled.
                        Thread.currentThread().interrupt();
                        mNotActivated = false;
                        result=VUError.CANCELED;
                    }
                } else if (reason == DL_STATUS_SUSPENDED_CONSOLE) {
                    // 27 : Suspended PlayStation 4
                    result = VUError.ERROR_SUSPENTED_DEVICE;
                } else if (reason == DL_STATUS_CLOSED_ACCOUNT
                        || reason == DL_STATUS_SUSPENDED_ACCOUNT) {
                    // 30 : Closed PlayStation Network account
                    // 31 : Suspended PlayStation Network account
                    result = VUError.ERROR_SUSPENTED_ACCOUNT;
                } else if (reason == DL_STATUS_INVALID_CONTENTID) {// Content ID invalid
                    // Same start/finish split as the duplicate case.
                    if (startOrFinish == CGW_START_PARAM) {
                        result = VUError.ERROR_FATAL;
                    } else {
                        result = VUError.SUCCESS;
                    }
                } else if (reason == DL_STATUS_INVALID_SIGNIN_ID) { // SCE ID invalid
                    result = VUError.ERROR_INVALID_ACCOUNT;
                }

            } else {
                // Header contains OK.
                result = VUError.SUCCESS;
            }
        }
        return result;
    }

    VUError send(int startOrFinish, HttpHelper httpHelper, String uri,
            HashMap<String, String> additionalHeaders,
            HashMap<String, String> requestParameter, TaskStatus taskStatus) {
        // When httpRequestPost returns null, the result from earlier attempts (or this initial
        // value) is kept and the next attempt starts at once.
        VUError result = VUError.ERROR_NETWORK_CONNECTION;
        if (this.mDuId != null) {
            for (int i = 0; i < RETRY_COUNT; i++) {
                // Cancellation is checked only between attempts, not while a POST is in progress.
                if (taskStatus.isCancelled()) {
                    result = VUError.CANCELED;
                    break;
                }
                HttpHelper.Result data = httpHelper.httpRequestPost(this.mContext, uri,
                        additionalHeaders, requestParameter);

                if (data != null) {
                    int res = data.getResponseCode();
                    Logger.d(String.format(Locale.US, "Send to Console Gateway Status code = %d", res));
                    // Retry if it's necessary.
                    if (res == 200 && data.getConnection() != null) {
                        HttpURLConnection con = data.getConnection();
                        final String headerString = con.getHeaderField("X-I-5-DL-Status");

                        // Cleared before the analysis, so only this response decides whether to
                        // retry.
                        this.mNotActivated = false;
                        result = analyzeHeader(startOrFinish, headerString);

                        // Example: attempt 1 gets reason=51, sleeps and continues; attempt 2 gets
                        // "OK" and breaks with SUCCESS. Three 51 replies in a row end with
                        // ERROR_NETWORK_CONNECTION.
                        if (!this.mNotActivated) {
                            break;
                        }
                    } else {
                        Logger.w("response is NG");
                        result = VUError.ERROR_NETWORK_CONNECTION;
                    }
                }
            }
        } else {
            Logger.w("mDuId is null");
            result = VUError.ERROR_NETWORK_CONNECTION;
            return result;
        }

        Logger.d("send result is " + result);
        // Reset so the flag does not carry over into the next call.
        this.mNotActivated = false;
        return result;
    }


    /**
     * Parses everything after "reason=" to the end of the header, so a header ending in
     * "reason=31" gives 31. Trailing text gives -1.
     */
    private int getReasonCode(String headerField) {
        int reason = GET_REASON_ERROR;
        // Only the first "reason=" is used, and everything after it is parsed. For example
        // "NG;reason=21" gives "21", which is 21.
        int loc = headerField.indexOf(REASON);
        if (loc >= 0) {
            String data = headerField.substring(loc + REASON.length());
            try {
                reason = Integer.parseInt(data);
            } catch (NumberFormatException e) {
                // invalid string
            }
        }
        return reason;
    }
}
