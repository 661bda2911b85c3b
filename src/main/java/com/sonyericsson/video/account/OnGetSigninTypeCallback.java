package com.sonyericsson.video.account;

/**
 * One-shot answer of IAccountAccessor.getSigninType.
 */
public interface OnGetSigninTypeCallback {

    /**
     * @param result a SigninInfo.Error code
     * @param signinType a SigninInfo.Type code
     */
    void onGetSigninType(int result, int signinType);
}
