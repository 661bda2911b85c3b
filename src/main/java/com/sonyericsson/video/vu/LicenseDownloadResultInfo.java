/*
 * Immutable result of a license download: a required VUError plus an HTTP status and an error
 * code, either of which may be NOT_SET.
 */
package com.sonyericsson.video.vu;

import com.draratro.snei.vu.vuplugin.VUError;

public class LicenseDownloadResultInfo {

    /**
     * Marker for an absent HTTP status or error code. The single-argument constructor sets both
     * fields to it.
     */
    public static final int NOT_SET = -1;

    private final VUError mVUError;

    private final int mHttpStatus;

    private final int mMDSErrorCode;

    public LicenseDownloadResultInfo(final VUError vuError) {
        this(vuError, NOT_SET, NOT_SET);
    }

    public LicenseDownloadResultInfo(final VUError vuError, final int httpStatus,
            final int mdsErrorCode) {
        // Only the VUError is checked; the two ints accept any value, including NOT_SET.
        if (vuError == null) {
            throw new IllegalArgumentException("vuError is null.");
        }
        mVUError = vuError;
        mHttpStatus = httpStatus;
        mMDSErrorCode = mdsErrorCode;
    }

    public int getHttpStatus() {
        return mHttpStatus;
    }

    public int getMDSErrorCode() {
        return mMDSErrorCode;
    }

    public VUError getVUError() {
        return mVUError;
    }
}
