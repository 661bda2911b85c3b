package com.sonyericsson.video.security;

/**
 * interface of permission request callback.
 */
public interface IPermissionListener {

    /**
     * callback when request permissions done.
     * @param list result list
     */
    void onPermissionResult(PermissionManager.ResultList list);
}
