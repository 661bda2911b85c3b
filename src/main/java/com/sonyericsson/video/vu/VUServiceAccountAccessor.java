package com.sonyericsson.video.vu;

import android.app.Activity;

import com.sonyericsson.video.account.AccountListener;
import com.sonyericsson.video.account.IAccountAccessor;
import com.sonyericsson.video.account.OnGetDobCallback;
import com.sonyericsson.video.account.OnGetSigninIdCallback;
import com.sonyericsson.video.account.OnGetSigninTypeCallback;
import com.sonyericsson.video.account.SigninInfo;

/**
 * {@link IAccountAccessor} implementation for VUService.
 *
 */
public class VUServiceAccountAccessor implements IAccountAccessor {

    /**
     * True if internal VUServiceClient is created here. In this case
     * {@link VUServiceClient#init()} and {@link VUServiceClient#destroy()} is
     * needed to be called here. False if the VUServiceClient is attached to the
     * given activity, in that case its client should be neither initialized nor
     * destroyed.
     */
    private final boolean mIsNeedToInit;
    private final VUServiceClient mClient;

    public VUServiceAccountAccessor(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is not allowed to be null.");
        }
        // Try to cast to VUServiceClientAccessible and get the VUServiceClient
        VUServiceClient client = null;
        // An activity that does not implement VUServiceClientAccessible throws here. The exception
        // is swallowed, so the client stays null and a private one is created below.
        try {
            client = ((VUServiceClientAccessible) activity).getVUServiceClient();
        } catch (ClassCastException e) {
            // Do nothing.
        }

        // A null client means either the cast failed or the activity has no client to share. In
        // both cases this accessor owns a new client.
        if (client == null) {
            client = new VUServiceClient(activity);
            mIsNeedToInit = true;
        } else {
            mIsNeedToInit = false;
        }
        mClient = client;
    }

    @Override
    public void init() {
        // Only a client owned here is initialized here. The isInitialized check keeps a repeated
        // init from reaching VUServiceClientImpl, which throws on a second init.
        if (mIsNeedToInit && !mClient.isInitialized()) {
            mClient.init();
        }
    }

    @Override
    public void destroy() {
        // A client taken from the activity is left running, because the activity manages its
        // lifecycle.
        if (mIsNeedToInit && mClient.isInitialized()) {
            mClient.destroy();
        }
    }

    @Override
    public void getSigninType(OnGetSigninTypeCallback callback) {
        // Before init or after destroy the call is dropped and the callback is never invoked.
        if (mClient.isInitialized()) {
            mClient.getSigninType(callback);
        }
    }

    @Override
    public void getSigninId(OnGetSigninIdCallback callback) {
        if (mClient.isInitialized()) {
            mClient.getSigninId(callback);
        }
    }

    @Override
    public void getDob(OnGetDobCallback callback) {
        // The date of birth is not provided; always reports success without a value.
        callback.onGetDob(SigninInfo.Error.SUCCESS.toCode(), null);
    }

    @Override
    public void addAccountListener(AccountListener listener) {
        if (mClient.isInitialized()) {
            mClient.addAccountListener(listener);
        }
    }

    @Override
    public void removeAccountListener(AccountListener listener) {
        if (mClient.isInitialized()) {
            mClient.removeAccountListener(listener);
        }
    }

}
