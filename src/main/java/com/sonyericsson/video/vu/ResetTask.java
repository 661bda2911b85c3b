/*
 * Calls reset() on the VU service and reports the outcome to an OnResetCallback on a given
 * Handler. run() registers a service stub before calling reset(). The stub acts only on
 * onAccountChanged, which is taken as the reset having finished and reports true. A missing holder
 * or service, a failed registration or a failed request posts false instead. No flag guards the
 * reply, so each account-change notice received before unregistering takes effect posts its own
 * onReset(true).
 */
package com.sonyericsson.video.vu;

import android.os.Handler;
import android.os.RemoteException;

import com.draratro.snei.vu.vuplugin.IVUService;
import com.draratro.snei.vu.vuplugin.IVUServiceCallback;
import com.sonyericsson.video.common.Logger;

/**
 * VU Service Pluginの resetを呼び出し、アカウント変更の通知で結果を返すTask
 */
final class ResetTask extends VUBaseTask {

    private final Handler mCallbackHandler;

    private final VUServiceClient.OnResetCallback mCallback;

    private IVUService mVUService;

    private final IVUServiceCallback.Stub mVUServiceCallback = new IVUServiceCallback.Stub() {
        @Override
        public void onAccountChanged() throws RemoteException {
            // An account change is the completion signal. Any account change arriving while
            // registered, whatever caused it, is reported as a successful reset.
            mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Unregistering first stops further account-change notices from reaching this
                    // task.
                    unregisterCallback();
                    mCallback.onReset(true);
                }
            });
        }

        @Override
        public void onGetSigninType(final int result, final int type) throws RemoteException {
        }

        @Override
        public void onGetSigninId(final int result, final String signinId) throws RemoteException {
        }

        @Override
        public void onCheckAvailableCountry(final int result, final boolean available)
                throws RemoteException {
        }

        @Override
        public void onSystemActivate(final int resultCode) throws RemoteException {
        }

    };

    ResetTask(final Handler callbackHandler, final VUServiceClient.OnResetCallback callback) {
        if (callbackHandler == null || callback == null) {
            throw new IllegalArgumentException("Parameters should not be null.");
        }

        mCallbackHandler = callbackHandler;
        mCallback = callback;
    }

    @Override
    void run(final VUServiceHolder serviceHolder, final AccountManager acManager,
            final DownloadManager dlManager) {
        if (serviceHolder == null) {
            notifyError();
            return;
        }

        mVUService = serviceHolder.getVUService();
        // Stays false when the service is null or registering throws; both cases lead to the error
        // result.
        boolean isRegistered = false;
        if (mVUService != null) {
            try {
                mVUService.registerCallback(mVUServiceCallback);
                isRegistered = true;
            } catch (RemoteException e) {
                Logger.e("E:registerCallback");
                isRegistered = false;
            }
        }

        if (!isRegistered) {
            notifyError();
            return;
        }

        boolean isSuccess = true;
        try {
            mVUService.reset();
        } catch (RemoteException e) {
            Logger.e("E:getSigninType");
            isSuccess = false;
        }
        // A failed reset() call means no account change will signal completion, so false is posted
        // and the stub removed.
        if (!isSuccess) {
            notifyError();
            unregisterCallback();
        }
    }

    private void unregisterCallback() {
        if (mVUService != null) {
            try {
                mVUService.unregisterCallback(mVUServiceCallback);
            } catch (RemoteException e) {
                Logger.e("E:unregisterCallback");
            }
        }
    }

    /**
     * Posted so the caller sees false on the handler's thread, the same thread as the success
     * path.
     */
    private void notifyError() {
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onReset(false);
            }
        });
    }
}
