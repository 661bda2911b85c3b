/*
 * An Android service whose binder forwards account, country and activation calls to the
 * process-wide core service. It also hands out the download and streaming managers as sub-binders.
 * onCreate builds all three before onBind can return mBinder, and onDestroy releases the two
 * managers but not the shared core service. The forwarded calls return nothing. Their results
 * arrive later through the callbacks added with registerCallback, because the core service queues
 * them on its worker thread.
 */
package com.sonyericsson.video.vuplugin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sonyericsson.video.vuplugin.absmanager.AbsMgr;
import com.sonyericsson.video.vuplugin.coreservice.VUCoreService;
import com.sonyericsson.video.vuplugin.downloadmanager.DLMgr;

/**
 * The in-app store service, bound when the outside store app is absent: account state, device
 * activation, and the download and streaming binders.
 */
public class VUService extends Service {

    private VUCoreService mCoreService;
    private DLMgr mDLMgr;
    private AbsMgr mAbsMgr;

    /**
     * These methods run on binder threads and use fields set in onCreate, which the platform calls
     * before onBind.
     */
    private final IVUService.Stub mBinder = new IVUService.Stub() {
        @Override
        public void checkAvailableCountry() {
            mCoreService.checkAvailableCountry();
        }

        @Override
        public void getSigninType() {
            mCoreService.getSigninType();
        }

        @Override
        public void getSigninId() {
            mCoreService.getSigninId();
        }

        @Override
        public void systemActivation(boolean isActivate, boolean isActivateForce,
                String accountIdForMarlin, String actionToken) {
            mCoreService.systemActivation(isActivate, isActivateForce, accountIdForMarlin,
                    actionToken);
        }

        @Override
        public IBinder getDLMgrInterface() {
            return mDLMgr;
        }

        @Override
        public IBinder getAbsMgrInterface() {
            return mAbsMgr;
        }

        @Override
        public void registerCallback(IVUServiceCallback callback) {
            // Registration goes to the core service's single CallbackSender, so every bound client
            // hears every result.
            mCoreService.getCallbackSender().registerCallback(callback);
        }

        @Override
        public void unregisterCallback(IVUServiceCallback callback) {
            mCoreService.getCallbackSender().unregisterCallback(callback);
        }

        @Override
        public void reset() {
            mCoreService.reset();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mCoreService = VUCoreService.getInstance(this);
        mDLMgr = new DLMgr(this);
        mAbsMgr = new AbsMgr(this, mCoreService);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Releasing the streaming manager cancels all of its tasks, as AbsMgr.release shows.
        mDLMgr.release();
        mAbsMgr.release();
        super.onDestroy();
    }
}
