/*
 * Asks the VU service for the sign-in type and hands the converted result to a caller callback on
 * a given Handler. run() registers a service stub first and then sends getSigninType(). The reply
 * arrives in onGetSigninType, which posts to the handler; the posted code unregisters the stub,
 * converts the VU error and account type codes, and calls the caller. If the service is missing,
 * registration fails or the request throws, an unknown-error, not-signed-in result is posted
 * instead. The registration flag is written by run() and read inside the posted reply, which runs
 * on the handler's thread, hence volatile.
 */
package com.sonyericsson.video.vu;

import android.os.Handler;
import android.os.RemoteException;

import com.draratro.snei.vu.vuplugin.IVUService;
import com.draratro.snei.vu.vuplugin.IVUServiceCallback;
import com.draratro.snei.vu.vuplugin.VUError;
import com.sonyericsson.video.account.AccountInfoConverter;
import com.sonyericsson.video.account.OnGetSigninTypeCallback;
import com.sonyericsson.video.account.SigninInfo;
import com.sonyericsson.video.common.Logger;

/** {@link IVUService#getSigninType} */
final class GetSigninTypeTask extends VUBaseTask {

    private final Handler mCallbackHandler;

    private final OnGetSigninTypeCallback mCallback;

    private IVUService mVUService;

    /**
     * True only between a successful registerCallback and a successful unregisterCallback. The
     * posted reply checks it, so a second reply that was posted before the first one unregistered
     * is dropped.
     */
    private volatile boolean mIsVUServiceCallbackRegistered;

    private final IVUServiceCallback.Stub mVUServiceCallback = new IVUServiceCallback.Stub() {
        @Override
        public void onAccountChanged() throws RemoteException {
        }

        @Override
        public void onGetSigninType(final int result, final int type) throws RemoteException {
            // Binder replies come in on a binder thread. Posting moves the conversion and the
            // caller's callback onto the handler's thread.
            mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mIsVUServiceCallbackRegistered) {
                        return;
                    }

                    // Unregistered before notifying, so the service stops calling this stub once
                    // the answer has been taken.
                    unregisterCallback();

                    // result is a VU error code, turned into a VUError and then into the account
                    // module's error code. type is an account-manager type code, converted to the
                    // account module's type code in the same way.
                    final int error = AccountInfoConverter.parseErrorFromVU(
                            VUError.fromCode(result)).toCode();
                    final int signinType = AccountInfoConverter.parseTypeFromAccMgrTypeCode(type)
                            .toCode();
                    mCallback.onGetSigninType(error, signinType);
                }
            });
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

    /**
     * Both are required because every outcome, success or error, is delivered by posting to
     * callbackHandler and calling callback.
     */
    GetSigninTypeTask(final Handler callbackHandler, final OnGetSigninTypeCallback callback) {
        if (callbackHandler == null || callback == null) {
            throw new IllegalArgumentException("Parameters should not be null.");
        }

        mCallbackHandler = callbackHandler;
        mCallback = callback;
    }

    @Override
    void run(final VUServiceHolder serviceHolder, final AccountManager acManager,
            final DownloadManager dlManager) {
        // With no holder there is nothing to ask. The error result is still posted, not delivered
        // synchronously.
        if (serviceHolder == null) {
            notifyError();
            return;
        }

        mVUService = serviceHolder.getVUService();
        if (mVUService == null) {
            // A null service leaves the flag false and falls into the same error path as a failed
            // registration.
            mIsVUServiceCallbackRegistered = false;
        } else {
            try {
                mVUService.registerCallback(mVUServiceCallback);
                mIsVUServiceCallbackRegistered = true;
            } catch (RemoteException e) {
                Logger.e("E:registerCallback");
                mIsVUServiceCallbackRegistered = false;
            }
        }

        if (!mIsVUServiceCallbackRegistered) {
            notifyError();
            return;
        }

        // The request is sent only after registering, so the reply cannot arrive before this
        // task's stub is listening.
        boolean isSuccess = true;
        try {
            mVUService.getSigninType();
        } catch (RemoteException e) {
            Logger.e("E:getSigninType");
            isSuccess = false;
        }
        // If sending the request failed, no reply will come. The error is posted and the stub
        // removed.
        if (!isSuccess) {
            notifyError();
            unregisterCallback();
        }
    }

    private void unregisterCallback() {
        if (mVUService != null) {
            try {
                mVUService.unregisterCallback(mVUServiceCallback);
                mIsVUServiceCallbackRegistered = false;
            } catch (RemoteException e) {
                Logger.e("E:unregisterCallback");
            }
        }
    }

    /**
     * Posting instead of calling directly means callers get the result on the handler's thread,
     * after run() has returned.
     */
    private void notifyError() {
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                final int error = SigninInfo.Error.ERROR_UNKNOWN.toCode();
                final int type = SigninInfo.Type.NOT_SIGNIN.toCode();
                mCallback.onGetSigninType(error, type);
            }
        });
    }
}
