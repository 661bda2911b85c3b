/*
 * Fetches the sign-in id from the remote IVUService asynchronously and reports it once through the
 * handler. run registers a callback stub, then calls getSigninId. The answer arrives in
 * onGetSigninId on a binder thread, which posts to the handler; there the stub is unregistered,
 * the result code is converted and the callback is called. If the service is missing, or
 * registering or requesting fails, ERROR_UNKNOWN with a null id is posted instead.
 */
package com.sonyericsson.video.vu;

import android.os.Handler;
import android.os.RemoteException;

import com.draratro.snei.vu.vuplugin.IVUService;
import com.draratro.snei.vu.vuplugin.IVUServiceCallback;
import com.draratro.snei.vu.vuplugin.VUError;
import com.sonyericsson.video.account.AccountInfoConverter;
import com.sonyericsson.video.account.OnGetSigninIdCallback;
import com.sonyericsson.video.account.SigninInfo;
import com.sonyericsson.video.common.Logger;

/* package */final class GetSigninIdTask extends VUBaseTask {

    private final Handler mCallbackHandler;

    private final OnGetSigninIdCallback mCallback;

    /**
     * Set in run and read by unregisterCallback, so the service instance that took the
     * registration is the one asked to remove it.
     */
    private IVUService mVUService;

    /**
     * Only onGetSigninId acts. The other events reach this stub while it is registered, but are
     * ignored.
     */
    private final IVUServiceCallback.Stub mVUServiceCallback = new IVUServiceCallback.Stub() {

        @Override
        public void onAccountChanged() throws RemoteException {
            // Nothing to do.
        }

        @Override
        public void onGetSigninType(int result, int type) throws RemoteException {
            // Nothing to do.
        }

        @Override
        public void onGetSigninId(final int result, final String signinId) throws RemoteException {
            // Binder callbacks run off the handler's thread, so the work is posted. Unregistering
            // inside the posted runnable keeps the stub registered until the result is delivered.
            mCallbackHandler.post(new Runnable() {

                @Override
                public void run() {
                    unregisterCallback();
                    // The raw code goes to VUError, then to the account error form through
                    // AccountInfoConverter, then back to an int for the callback.
                    int signinResult = AccountInfoConverter.parseErrorFromVU(
                            VUError.fromCode(result)).toCode();
                    mCallback.onGetSigninId(signinResult, signinId);
                }

            });
        }

        @Override
        public void onCheckAvailableCountry(int result, boolean isAvailable)
                throws RemoteException {
            // Nothing to do.
        }

        @Override
        public void onSystemActivate(int resultCode) throws RemoteException {
            // Nothing to do.
        }
    };

    GetSigninIdTask(Handler callbackHandler, OnGetSigninIdCallback callback) {
        if (callbackHandler == null || callback == null) {
            throw new IllegalArgumentException("Parameters should not be null.");
        }
        mCallbackHandler = callbackHandler;
        mCallback = callback;
    }

    @Override
    void run(VUServiceHolder serviceHolder, AccountManager acManager, DownloadManager dlManager) {
        if (serviceHolder == null) {
            notifyError();
            return;
        }
        boolean isSuccess = false;
        mVUService = serviceHolder.getVUService();
        if (mVUService != null) {
            try {
                mVUService.registerCallback(mVUServiceCallback);
                isSuccess = true;
            } catch (RemoteException e) {
                Logger.e("E:registerCallback");
                isSuccess = false;
            }
        }
        // Covers both a null service and a failed registration; nothing was registered, so there
        // is nothing to unregister.
        if (!isSuccess) {
            notifyError();
            return;
        }

        isSuccess = false;
        try {
            mVUService.getSigninId();
            isSuccess = true;
        } catch (RemoteException e) {
            Logger.e("E:getSigninId");
            isSuccess = false;
        }
        // If the request fails after registration, the stub is unregistered here, because the
        // normal path unregisters only from onGetSigninId.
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
     * Reports failure as ERROR_UNKNOWN with a null id, posted to the handler like a real result so
     * the caller sees both on the same thread.
     */
    private void notifyError() {
        mCallbackHandler.post(new Runnable() {

            @Override
            public void run() {
                mCallback.onGetSigninId(SigninInfo.Error.ERROR_UNKNOWN.toCode(), null);
            }
        });
    }

}
