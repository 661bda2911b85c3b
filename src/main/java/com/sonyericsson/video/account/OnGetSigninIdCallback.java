package com.sonyericsson.video.account;

/**
 * One-shot answer of IAccountAccessor.getSigninId.
 */
public interface OnGetSigninIdCallback {

    /**
     * @param result a SigninInfo.Error code
     * @param signinId the signed-in id, may be null
     */
    void onGetSigninId(int result, String signinId);
}
