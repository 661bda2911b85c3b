package com.sonyericsson.video.vuplugin.coreservice;

/**
 * License download result info.
 */
public class LicenseDownloadResultInfo {

    /**
     * Marks a value that was never filled in. The no-arg constructor sets both fields to it. -1
     * lies outside the HTTP status range.
     */
    public static final int NOT_SET = -1;

    private int mHttpStatus;
    private int mMDSErrorCode;

    public LicenseDownloadResultInfo() {
        this(NOT_SET, NOT_SET);
    }

    public LicenseDownloadResultInfo(final int httpStatus, final int mdsErrorCode) {
        mHttpStatus = httpStatus;
        mMDSErrorCode = mdsErrorCode;
    }

    /**
     * @return the mHttpStatus
     */
    public int getHttpStatus() {
        return mHttpStatus;
    }

    /**
     * @param httpStatus the mHttpStatus to set
     */
    public void setHttpStatus(final int httpStatus) {
        mHttpStatus = httpStatus;
    }

    /**
     * @return the mMDSErrorCode
     */
    public int getMDSErrorCode() {
        return mMDSErrorCode;
    }

    /**
     * @param mdsErrorCode the mMDSErrorCode to set
     */
    public void setMDSErrorCode(final int mdsErrorCode) {
        mMDSErrorCode = mdsErrorCode;
    }
}
