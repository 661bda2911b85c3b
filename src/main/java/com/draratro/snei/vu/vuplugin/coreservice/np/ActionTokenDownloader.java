/*
 * Requests an action token from a server with an HTTP POST and stores the response body in a local
 * file. Each public call sets the registration or acquisition mode and creates or reuses the
 * target file. It then builds headers carrying the sign-in ID, encrypted password, protocol
 * version and user agent, plus a form body with the duidcontainer value (and the content ID for
 * acquisition), and passes them to startDownload. The response's X-Mln-ATAcq-Status header decides
 * the outcome. OK copies the body into the file; otherwise the reason code is recorded and
 * converted to a VUError using the mode flag set earlier.
 */
package com.draratro.snei.vu.vuplugin.coreservice.np;

import static com.draratro.snei.vu.vuplugin.VUError.ERROR_NETWORK_CONNECTION;
import static com.draratro.snei.vu.vuplugin.VUError.ERROR_UNKNOWN_WHILE_DOWNLOAD;
import static com.draratro.snei.vu.vuplugin.VUError.SUCCESS;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.coreservice.HttpHelper;
import com.draratro.snei.vu.vuplugin.coreservice.LicenseDownloadResultInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Action token downloader for new ActionToken mechanism.
 */
class ActionTokenDownloader {

	/**
	 * Form-urlencoded matches how both requests send their body, as name/value pairs from
	 * bodyParams.
	 */
	private static final String CONTENT_TYPE = "application/x-www-form-urlencoded";

    /**
     * The server host is built as MDS_DOMAIN + mNpEnv + one of the two path suffixes below, so
     * mNpEnv selects the environment inside the host name.
     */
    private static final String MDS_DOMAIN = "https://mds.";

    private static final String ACQUISITION_URL = ".ac.playstation.net/ws/services/licenseActionToken";
    private static final String REGISTRATION_URL = ".ac.playstation.net/ws/services/registrationActionToken";

    private static final String USER_AGENT = "PSN/ActionTokenAcquisition";

    /**
     * duidcontainer and contentid go into the form body; the other names here are request headers,
     * and PROTOCOL_VERSION is the value sent in the version header.
     */
    private static final String CONTENT_TYPE_PARAMNAME = "Content-Type";
    private static final String SIGNIN_ID_PARAMNAME = "X-UC-LoginId";
    private static final String ENCRYPTED_PASSWORD_PARAMNAME = "X-UC-EPassword";
    private static final String DUID_CONTAINER_PARAMNAME = "duidcontainer";
    private static final String USER_AGENT_PARAMNAME = "User-Agent";
    private static final String PROTOCOL_VERSION_PARAMNAME = "X-Mln-ATAcq-Version";
    private static final String CONTENTID_PARAMNAME = "contentid";
    private static final String PROTOCOL_VERSION = "2.0";

    private final Context mContext;
    private final String mNpEnv;
    private final String mSigninId;
    private final String mEncryptedPassword;
    private final String mDuidContainer;
    private final HttpHelper mHttpHelper;

    /**
     * Set at the start of each public request and read later in saveData to choose how an error
     * reason maps to a VUError; because it is instance state, saveData sees the value of the most
     * recently started request.
     */
    private boolean mIsRegistration;

    /**
     * Constructor.
     *
     * @param context used for Http request.
     * @param npEnv environment name used in the server host.
     * @param signinId sign in ID of user.
     * @param encryptedPassword encrypted password of user.
     * @param duidContainer related information.
     */
    ActionTokenDownloader(final Context context, final String npEnv, final String signinId,
                          final String encryptedPassword, final String duidContainer) {
        mContext = context;
        mNpEnv = npEnv;
        mSigninId = signinId;
        mEncryptedPassword = encryptedPassword;
        mDuidContainer = duidContainer;
        // A single HttpHelper is kept and reused for every request this instance makes.
        mHttpHelper = new HttpHelper();
    }

    /**
     * Method called to get registration action token from MDS.
     *
     * @param actionTokenPath for path to be stored in storage.
     * @param result for keep code from server.
     * @return VUerror status code.
     */
    VUError getRegistrationActionToken(final String actionTokenPath, final LicenseDownloadResultInfo result) {

    	this.mIsRegistration = true;

       VUError vuError = SUCCESS;

       File actionTokenFile = null;
       try {
           actionTokenFile = createFile(actionTokenPath);
       } catch (IOException e) {
           Logger.e("Cannot create file: ", e);
           vuError = ERROR_UNKNOWN_WHILE_DOWNLOAD;
           return vuError;
       }

       // createFile returns null when the file does not exist and createNewFile fails; no request
       // is sent in that case.
       if (actionTokenFile == null) {
           vuError = ERROR_UNKNOWN_WHILE_DOWNLOAD;
       } else {
           // Registration sends only the duidcontainer body field, while acquisition also sends
           // contentid; both send the same headers.
           String serverUrl = MDS_DOMAIN + this.mNpEnv + REGISTRATION_URL;
           HashMap<String, String> headerParams = new HashMap<String, String>();
           headerParams.put(PROTOCOL_VERSION_PARAMNAME, PROTOCOL_VERSION);
           headerParams.put(SIGNIN_ID_PARAMNAME, this.mSigninId);
           headerParams.put(ENCRYPTED_PASSWORD_PARAMNAME, this.mEncryptedPassword);
           headerParams.put(USER_AGENT_PARAMNAME, USER_AGENT);
           headerParams.put(CONTENT_TYPE_PARAMNAME, CONTENT_TYPE);

           HashMap<String, String> bodyParams = new HashMap<String, String>();
           bodyParams.put(DUID_CONTAINER_PARAMNAME, this.mDuidContainer);

           vuError = startDownload(this.mContext, serverUrl, actionTokenFile, headerParams, bodyParams, result);
       }
       return vuError;
    }

    /**
     * Method called to get license action token from MDS.
     *
     * @param actionTokenPath for path to be stored in storage.
     * @param contentId for content to be identified.
     * @param result for keep code from server.
     * @return VUerror status code.
     */
    VUError getAcquisitionActionToken(final String actionTokenPath, final String contentId, final LicenseDownloadResultInfo result) {

    	this.mIsRegistration = false;

    	VUError vuError = SUCCESS;

        File actionTokenFile = null;
        try {
            actionTokenFile = createFile(actionTokenPath);
        } catch (IOException e) {
            Logger.e("Cannot create file: ", e);
            vuError = ERROR_UNKNOWN_WHILE_DOWNLOAD;
            return vuError;
        }

        if (actionTokenFile == null) {
            vuError = ERROR_UNKNOWN_WHILE_DOWNLOAD;
        } else {
            String serverUrl = MDS_DOMAIN + this.mNpEnv + ACQUISITION_URL;
            HashMap<String, String> headerParams = new HashMap<String, String>();
            headerParams.put(PROTOCOL_VERSION_PARAMNAME, PROTOCOL_VERSION);
            headerParams.put(SIGNIN_ID_PARAMNAME, this.mSigninId);
            headerParams.put(ENCRYPTED_PASSWORD_PARAMNAME, this.mEncryptedPassword);
            headerParams.put(USER_AGENT_PARAMNAME, USER_AGENT);
            headerParams.put(CONTENT_TYPE_PARAMNAME, CONTENT_TYPE);

            HashMap<String, String> bodyParams = new HashMap<String, String>();
            bodyParams.put(DUID_CONTAINER_PARAMNAME, this.mDuidContainer);
            // contentId is the only input that differs from the registration request besides the
            // URL suffix.
            bodyParams.put(CONTENTID_PARAMNAME, contentId);

            vuError = startDownload(this.mContext, serverUrl, actionTokenFile, headerParams, bodyParams, result);
        }
        return vuError;
    }

    /**
     * Create target file for downloaded action token
     *
     * @param path
     *            Full path to be created
     * @return File object which was created
     * @throws IOException
     */
    private File createFile(String path) throws IOException {
        File file = new File(path);

        // An existing file is reused as is; its old contents are replaced later because
        // writeDataToFile opens it without append.
        if (!file.exists() && !file.createNewFile()) {
            Logger.w("Cannot create file");
            file = null;
        }

        // Permissions are applied to both newly created and already existing files.
        if (file != null) {
            setPermission(file);
        }

        return file;
    }

    /**
     * Posts the request and sorts out transport failures. A null result or status 500 gives
     * ERROR_NETWORK_CONNECTION. Any other status, including other error codes, is handed to
     * saveData, which judges success by the status header alone. The HTTP status is stored in the
     * result info whenever a response exists, even for 500.
     */
    private VUError startDownload(final Context context, final String url, final File actionTokenFile,
                              final Map<String, String> headerParams, final Map<String, String> bodyParams, final LicenseDownloadResultInfo actionTokenDownloadResult) {
        VUError vuError = SUCCESS;

        HttpHelper.Result httpResult = this.mHttpHelper.httpRequestPost(context, url, headerParams, bodyParams);

        if (actionTokenDownloadResult != null && httpResult != null) {
            actionTokenDownloadResult.setHttpStatus(httpResult.getResponseCode());
        }

        if (httpResult == null || httpResult.getResponseCode() == 500) {
            vuError = ERROR_NETWORK_CONNECTION;
            if (httpResult != null) {
                Logger.w("Bad response: " + httpResult.getResponseCode());
            }
        } else {
            vuError = saveData(actionTokenFile, httpResult, actionTokenDownloadResult);
        }

        return vuError;
    }

    /**
     * Parse and save data to action token file
     *
     * @param actionTokenFile data will be saved.
     * @param httpResult
     *            Downloaded data result from Http request.
     *
     * @return VUERROR constant value to notify the final result.
     */
    private VUError saveData(final File actionTokenFile, final HttpHelper.Result httpResult,
                             final LicenseDownloadResultInfo actionTokenDownloadResult) {
        // Stays ERROR_NETWORK_CONNECTION when there is no connection or the status header is
        // missing or empty.
        VUError vuError = ERROR_NETWORK_CONNECTION;

        if (httpResult.getConnection() != null) {
            final String statusHeader = httpResult.getConnection().getHeaderField("X-Mln-ATAcq-Status");
            if (!TextUtils.isEmpty(statusHeader)) {
                if (isStatusOK(statusHeader)) {
                    vuError = writeDataToFile(actionTokenFile, httpResult);
                } else {
                    Logger.w("Failed getting ActionToken: " + statusHeader);
                    // For example, a header "NG; reason=12" is not OK and yields reason 12; with
                    // no reason option, -1 is recorded and converted.
                    final int reason = reasonForNG(statusHeader);
                    if (actionTokenDownloadResult != null) {
                        actionTokenDownloadResult.setMDSErrorCode(reason);
                    }
                    vuError = ActionTokenReasonCodeConverter.fromMDSErrorCode(reason, this.mIsRegistration);
                }
            }
        }

        return vuError;
    }

    /**
     * Copies the response body one byte at a time through buffered streams, overwriting the file;
     * an IOException while opening or reading the input, or while writing, gives
     * ERROR_UNKNOWN_WHILE_DOWNLOAD.
     */
    private VUError writeDataToFile(final File actionTokenFile, final HttpHelper.Result httpResult) {
        VUError vuError = SUCCESS;

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;

        if (actionTokenFile != null && httpResult != null) {
            try {
                InputStream is = httpResult.getConnection().getInputStream();
                bis = new BufferedInputStream(is);

                FileOutputStream fos = new FileOutputStream(actionTokenFile, false);
                bos = new BufferedOutputStream(fos);

                int oneByteData = -1;
                while ((oneByteData = bis.read()) != -1) {
                    bos.write(oneByteData);
                }
            } catch (IOException e) {
                Logger.e("Cannot write data to file: ", e);
                vuError = ERROR_UNKNOWN_WHILE_DOWNLOAD;
            }
        }

        // Runs on both success and failure. Closing bos flushes its buffer into the file; an error
        // here is logged and reported as ERROR_UNKNOWN_WHILE_DOWNLOAD.
        try {
            if (bis != null) {
                bis.close();
            }
            if (bos != null) {
                bos.close();
            }
        } catch (IOException e) {
            Logger.e(e.getMessage());
            vuError = ERROR_UNKNOWN_WHILE_DOWNLOAD;
        }

        return vuError;
    }

    /**
     * Only the first ";"-separated token, trimmed, is compared, and the match is case-sensitive:
     * "OK; x=1" passes, while "ok" or "NG" do not.
     */
    private boolean isStatusOK(final String headerField) {
        boolean isOK = false;

        final String[] statusValues = splitString(headerField, ";");
        if (statusValues != null && statusValues.length > 0) {
            isOK = statusValues[0].trim().equals("OK");
        }

        return isOK;
    }

    // Takes the value of the last "reason=" option in the status header.
    private int reasonForNG(final String statusHeader) {
        int reason = -1;
        final String[] byStatusHeader = splitString(statusHeader, ";");
        if (byStatusHeader != null) {
            // Index 0 holds the status word, so options start at 1; tokens without exactly one "="
            // or with a different key are skipped.
            for (int i = 1; i < byStatusHeader.length; i++) {
                final String[] byValuePair = splitString(byStatusHeader[i], "=");
                if (byValuePair != null && byValuePair.length == 2 && byValuePair[0].trim().equals("reason")) {
                    reason = Integer.parseInt(byValuePair[1].trim());
                }
            }
        }
        return reason;
    }

    /**
     * splitStr is compiled as a regular expression, where ";" and "=" have no special meaning.
     * Pattern.split drops trailing empty tokens, so "OK;" yields just ["OK"].
     */
    private String[] splitString(final String sourceStr, final String splitStr) {
        String[] splitValues = null;
        if (sourceStr != null && splitStr != null) {
            Pattern paramSplitPattern = Pattern.compile(splitStr);
            splitValues = paramSplitPattern.split(sourceStr);
        }
        return splitValues;
    }

    /**
     * Grants the owner read and write and clears the owner's execute permission; a failed call is
     * only logged, and the file is still used.
     */
    private void setPermission(File file) {
        boolean retSetReadable = file.setReadable(true, true);
        boolean retSetWritable = file.setWritable(true, true);
        boolean retSetExecutable = file.setExecutable(false);

        if (!retSetReadable || !retSetWritable || !retSetExecutable) {
            Logger.e("Set permission failed");
        }
    }

}
