package com.sonyericsson.video.account;

/**
 * Hears every change of the sign-in state.
 */
public interface AccountListener {

    /**
     * @param isSuccess true if the state was read
     * @param signinType a SigninInfo.Type code
     * @param signinId the signed-in id, may be null
     * @param dob the date of birth, may be null
     */
    void onChange(boolean isSuccess, int signinType, String signinId, String dob);
}
