/*
 * Downloads an action token by HTTP POST and stores the response body in a local file. Each public
 * method builds the same headers from the credentials given at construction and adds form
 * parameters: the container value, plus a content id for acquisition. It then creates or reuses
 * the target file and calls startDownload. startDownload treats a null response or status 500 as a
 * network error; otherwise saveData reads the status header and either writes the body to the file
 * or maps the header's reason code to a VUError. The registration flag is instance state set by
 * the public method and read during saveData, so requests on one instance must not overlap.
 */
package com.sonyericsson.video.vuplugin.coreservice.np;

import android.content.Context;
import android.text.TextUtils;

import com.sonyericsson.video.vuplugin.Logger;
import com.sonyericsson.video.vuplugin.VUError;
import com.sonyericsson.video.vuplugin.coreservice.HttpHelper;
import com.sonyericsson.video.vuplugin.coreservice.LicenseDownloadResultInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

class ActionTokenDownloader {

    // values
    private static final String MDS_DOMAIN = "https://mds.";
    private static final String REGISTRATION_URL = ".ac.playstation.net/ws/services/registrationActionToken";
    private static final String ACQUISITION_URL = ".ac.playstation.net/ws/services/licenseActionToken";
    private static final String PROTOCOL_VERSION = "2.0";
    private static final String USER_AGENT = "PSN/ActionTokenAcquisition";
    private static final String CONTENT_TYPE = "application/x-www-form-urlencoded";

    // HTTP header
    private static final String PROTOCOL_VERSION_PARAMNAME = "X-Mln-ATAcq-Version";
    private static final String SIGNIN_ID_PARAMNAME = "X-UC-LoginId";
    private static final String ENCRYPTED_PASSWORD_PARAMNAME = "X-UC-EPassword";
    private static final String USER_AGENT_PARAMNAME = "User-Agent";
    private static final String CONTENT_TYPE_PARAMNAME = "Content-Type";

    //HTTP parameter
    private static final String DUID_CONTAINER_PARAMNAME = "duidcontainer";
    private static final String CONTENTID_PARAMNAME = "contentid";

    private final Context mContext;
    /**
     * Inserted between MDS_DOMAIN and the fixed path suffix, so this value becomes the host label
     * that follows "mds.".
     */
    private final String mNpEnv;
    private final String mSigninId;
    private final String mEncryptedPassword;
    private final String mDuidContainer;
    private final HttpHelper mHttpHelper;
    /**
     * Set by each public method before its request and read in saveData to choose how a reason
     * code is converted; it is the only mutable field.
     */
    private boolean mIsRegistration;

    ActionTokenDownloader(final Context context,
            final String npEnv,
            final String signinId,
            final String encryptedPassword,
            final String duidContainer) {
        mContext = context;
        mNpEnv = npEnv;
        mSigninId = signinId;
        mEncryptedPassword = encryptedPassword;
        mDuidContainer = duidContainer;
        mHttpHelper = new HttpHelper();
    }

    VUError getRegistrationActionToken(final String fileName,
                                    final LicenseDownloadResultInfo aDownloadResultInfo) {
        // Must be set before startDownload because saveData, reached from it, passes this flag to
        // the reason code converter.
        mIsRegistration = true;
        VUError ret = VUError.SUCCESS;
        File file = null;
        try {
            // An existing file is reused and later truncated; an IOException here, for example
            // from a missing parent directory, returns an error before any network traffic.
            file = createFile(fileName);
        } catch (IOException e) {
            Logger.e("Cannot create file: ", e);
            ret = VUError.ERROR_UNKNOWN_WHILE_DOWNLOAD;
            return ret;
        }
        // A null file means createNewFile returned false, which happens when the file came into
        // existence between the exists check and the creation.
        if (file == null) {
            ret = VUError.ERROR_UNKNOWN_WHILE_DOWNLOAD;
        } else {
            // generate URL
            final String url = MDS_DOMAIN + mNpEnv + REGISTRATION_URL;
            // get parameters
            final Map<String, String> addHeaders = new HashMap<String, String>();
            addHeaders.put(PROTOCOL_VERSION_PARAMNAME, PROTOCOL_VERSION);
            addHeaders.put(SIGNIN_ID_PARAMNAME, mSigninId);
            addHeaders.put(ENCRYPTED_PASSWORD_PARAMNAME, mEncryptedPassword);
            addHeaders.put(USER_AGENT_PARAMNAME, USER_AGENT);
            addHeaders.put(CONTENT_TYPE_PARAMNAME, CONTENT_TYPE);

            final Map<String, String> addParams = new HashMap<String, String>();
            addParams.put(DUID_CONTAINER_PARAMNAME, mDuidContainer);

            // start HTTP POST
            ret = startDownload(mContext, url, file, addHeaders, addParams, aDownloadResultInfo);
        }
        return ret;
    }

    VUError getAcquisitionActionToken(final String fileName,
                                    final String contentId,
                                    final LicenseDownloadResultInfo aDownloadResultInfo) {
        // Cleared so that, after an earlier registration on this instance, an acquisition failure
        // is not converted as a registration failure.
        mIsRegistration = false;
        VUError ret = VUError.SUCCESS;
        File file = null;
        try {
            file = createFile(fileName);
        } catch (IOException e) {
            Logger.e("Cannot create file: ", e);
            ret = VUError.ERROR_UNKNOWN_WHILE_DOWNLOAD;
            return ret;

        }
        if (file == null) {
            ret = VUError.ERROR_UNKNOWN_WHILE_DOWNLOAD;
        } else {
            // generate URL
            final String url = MDS_DOMAIN + mNpEnv + ACQUISITION_URL;
            // get parameters
            final Map<String, String> addHeaders = new HashMap<String, String>();
            addHeaders.put(PROTOCOL_VERSION_PARAMNAME, PROTOCOL_VERSION);
            addHeaders.put(SIGNIN_ID_PARAMNAME, mSigninId);
            addHeaders.put(ENCRYPTED_PASSWORD_PARAMNAME, mEncryptedPassword);
            addHeaders.put(USER_AGENT_PARAMNAME, USER_AGENT);
            addHeaders.put(CONTENT_TYPE_PARAMNAME, CONTENT_TYPE);

            final Map<String, String> addParams = new HashMap<String, String>();
            addParams.put(DUID_CONTAINER_PARAMNAME, mDuidContainer);
            // Besides the URL, the content id parameter is the only difference from the
            // registration request.
            addParams.put(CONTENTID_PARAMNAME, contentId);

            // start HTTP POST
            ret = startDownload(mContext, url, file, addHeaders, addParams, aDownloadResultInfo);
        }
        return ret;
    }

    /**
     * Returns null only when the file did not exist and could not be created; permissions are
     * applied to new and existing files alike.
     */
    private File createFile(final String fileName) throws IOException {
        File file = new File(fileName);
        if (!file.exists()) {
            if (!file.createNewFile()) {
                Logger.w("Cannot create file");
                file = null;
            }
        }
        if(file != null) {
            setPermission(file);
        }
        return file;
    }

    private VUError startDownload(final Context context,
                                final String url,
                                final File file,
                                final Map<String, String> addHeaders,
                                final Map<String, String> addParams,
                                final LicenseDownloadResultInfo aDownloadResultInfo) {
        VUError ret = VUError.SUCCESS;
        final HttpHelper.Result response = mHttpHelper.httpRequestPost(context, url, addHeaders, addParams);
        // The status is recorded before the 500 check, so the caller sees the code even when this
        // method reports a network error.
        if (aDownloadResultInfo != null && response != null) {
            aDownloadResultInfo.setHttpStatus(response.getResponseCode());
        }
        // Only status 500 is rejected here; every other status, including other error codes, goes
        // on to saveData, where the status header decides the outcome.
        if (response == null || response.getResponseCode() == 500) {
            ret = VUError.ERROR_NETWORK_CONNECTION;
            if (response != null) {
                Logger.w("Bad response: " + response.getResponseCode());
            }
        } else {
            ret = saveData(file, response, aDownloadResultInfo);
        }
        return ret;
    }

    private VUError saveData(final File file,
                           final HttpHelper.Result response,
                           final LicenseDownloadResultInfo aDownloadResultInfo) {
        // Starts as a network error, so a missing connection or an absent or empty status header
        // yields ERROR_NETWORK_CONNECTION and nothing is written.
        VUError ret = VUError.ERROR_NETWORK_CONNECTION;
        if (response.getConnection() != null) {
            String headerStr = response.getConnection().getHeaderField("X-Mln-ATAcq-Status");
            if (!TextUtils.isEmpty(headerStr)) {
                if (!isStatusOK(headerStr)) {
                    Logger.w("Failed getting ActionToken: " + headerStr);
                    // For a header such as "ERR; reason=5" the code is 5; with no reason entry it
                    // is -1, which is still stored and converted.
                    int errorCode = reasonForNG(headerStr);
                    if (aDownloadResultInfo != null) {
                        aDownloadResultInfo.setMDSErrorCode(errorCode);
                    }
                    ret = ActionTokenReasonCodeConverter.fromMDSErrorCode(errorCode, mIsRegistration);
                } else {
                    ret = writeDataToFile(file, response);
                }
            }
        }
        return ret;
    }

    private VUError writeDataToFile(final File file, final HttpHelper.Result response) {
        VUError ret = VUError.SUCCESS;
        BufferedInputStream isBuffer = null;
        BufferedOutputStream osBuffer = null;
        if (file != null && response != null) {
            try {
                InputStream is = response.getConnection().getInputStream();
                isBuffer = new BufferedInputStream(is);
                // Opening with append set to false truncates a reused file, so earlier content is
                // replaced by the new body.
                FileOutputStream fos = new FileOutputStream(file, false);
                osBuffer = new BufferedOutputStream(fos);
                int oneByteData;
                // Copies one byte per call; the buffered wrappers keep each call from reaching the
                // socket or the disk directly.
                while ((oneByteData = isBuffer.read()) != -1) {
                    osBuffer.write(oneByteData);
                }
            } catch (IOException e) {
                Logger.e("Cannot write data to file: ", e);
                ret = VUError.ERROR_UNKNOWN_WHILE_DOWNLOAD;
            }
        }
        // Runs whether or not the copy succeeded; closing the output buffer flushes pending bytes,
        // so a failure during close also reports an error.
        try {
            if (isBuffer != null) {
                isBuffer.close();
            }
            if (osBuffer != null) {
                osBuffer.close();
            }
        } catch (IOException e) {
            Logger.e(e.getMessage());
            ret = VUError.ERROR_UNKNOWN_WHILE_DOWNLOAD;
        }
        return ret;
    }

    /**
     * Only the first ";"-separated token counts, after trimming: "OK" and " OK ; x=1" pass, while
     * "ok" fails because the comparison is case-sensitive.
     */
    private boolean isStatusOK(final String aStatusValue) {
        boolean result = false;
        String[] resultArray = splitString(aStatusValue, ";");
        if (resultArray !=  null && resultArray.length > 0) {
            if (resultArray[0].trim().equals("OK")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Scans the tokens after the first for a "reason=<n>" pair; if several appear, the last one
     * wins. A non-numeric value throws NumberFormatException, which nothing in this class catches.
     */
    private int reasonForNG(final String aStatusValue) {
        int result = -1;
        String[] resultArray = splitString(aStatusValue, ";");
        if (resultArray != null) {
            for (int i = 1; i < resultArray.length; ++i) {
                String[] subString = splitString(resultArray[i], "=");
                if (subString != null && subString.length == 2) {
                    if (subString[0].trim().equals("reason")) {
                        result = Integer.parseInt(subString[1].trim());
                    }
                }
            }
        }
        return result;
    }

    /**
     * The separator is compiled as a regular expression; ";" and "=" have no special meaning in
     * one. Trailing empty tokens are dropped, so "A;" gives a single element.
     */
    private String[] splitString(final String srcString, final String separator) {
        String[] result = null;
        if (srcString != null && separator != null)
        {
            final Pattern paramSplitPattern = Pattern.compile(separator);
            result = paramSplitPattern.split(srcString);
        }
        return result;
    }

    /**
     * Grants owner-only read and write and clears owner execute; a failed change is only logged,
     * and the file is still used.
     */
    private void setPermission(final File file) {
        final boolean retSetReadable = file.setReadable(true, true);
        final boolean retSetWritable = file.setWritable(true, true);
        final boolean retSetExecutable = file.setExecutable(false);
        if (!retSetReadable || !retSetWritable || !retSetExecutable) {
            Logger.e("Set permission failed");
        }
    }

}
