package com.sonyericsson.video.vuplugin;

oneway interface IVUServiceCallback {
    void onGetSigninType(int result, int type);
    void onGetSigninId(int result, String signinId);
    void onCheckAvailableCountry(int result, boolean isAvailable);
    void onAccountChanged();
    void onSystemActivate(int result);
}
