/*
 * The streaming binder. It delegates parameter and licence requests to one task manager, passing
 * the shared core service on each call, and cancels tasks either by content id or all at once.
 * Each request returns its AbsServiceInfo directly to the binder caller.
 */
package com.sonyericsson.video.vuplugin.absmanager;

import android.content.Context;

import com.draratro.snei.vu.vuplugin.absmanager.AbsServiceInfo;
import com.draratro.snei.vu.vuplugin.absmanager.IAbsMgr;
import com.sonyericsson.video.vuplugin.coreservice.IVUCoreService;

/**
 * The service's streaming binder: streaming parameters and licences of store contents.
 */
public class AbsMgr extends IAbsMgr.Stub {

    private final IVUCoreService mCoreService;
    private final AbsTaskManager mTaskManager;

    public AbsMgr(Context context, IVUCoreService coreService) {
        mCoreService = coreService;
        mTaskManager = new AbsTaskManager(context);
    }

    @Override
    public AbsServiceInfo getParameters(String contentId) {
        return mTaskManager.getParameters(mCoreService, contentId);
    }

    @Override
    public AbsServiceInfo downloadLicense(String contentId) {
        return mTaskManager.downloadLicense(mCoreService, contentId);
    }

    @Override
    public void cancelRequest(String contentId) {
        mTaskManager.cancelTasks(contentId);
    }

    /**
     * Called by VUService.onDestroy to cancel every task the manager still holds.
     */
    public void release() {
        mTaskManager.cancelAllTask();
    }
}
