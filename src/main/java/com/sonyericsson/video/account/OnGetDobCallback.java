package com.sonyericsson.video.account;

/**
 * One-shot answer of IAccountAccessor.getDob.
 */
public interface OnGetDobCallback {

    /**
     * @param result a SigninInfo.Error code
     * @param dob the date of birth, may be null
     */
    void onGetDob(int result, String dob);
}
