package com.sonyericsson.video.vuplugin;

import com.sonyericsson.video.vuplugin.IVUServiceCallback;

interface IVUService {
    void checkAvailableCountry();
    void getSigninType();
    void getSigninId();
    void systemActivation(boolean isActivate, boolean isActivateForce, String accountIdForMarlin,
            String actionToken);
    IBinder getDLMgrInterface();
    IBinder getAbsMgrInterface();
    void registerCallback(IVUServiceCallback callback);
    void unregisterCallback(IVUServiceCallback callback);
    void reset();
}
