/*
 * Gives the app the signed-in account's id, sign-in type and date of birth, using
 * NpAccountManagerWrapper to fetch them and AccountChangeReceiver to learn of account changes.
 * init() must run before any getter or listener call, and destroy() ends that period. Each getter
 * answers at once from the wrapper's cache when it holds a sign-in id; otherwise it queues a
 * one-shot callback. When the wrapper reports sign-in info, the queued callbacks are drained and
 * called once each. The persistent AccountListeners are also told of every result.
 */
package com.sonyericsson.video.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.sonyericsson.video.R;

import java.util.ArrayList;
import java.util.List;

/**
 * IAccountAccessor for NPAM 3.
 */
public class Npam3AccountAccessor implements IAccountAccessor {
    private final NpAccountManagerWrapper mAccMgrWrapper;
    private final Context mContext;
    /**
     * One-shot queues, one per kind of answer; each list is also the lock that guards it.
     */
    private final List<OnGetSigninIdCallback> mOnGetSigninIdCallbacks =
            new ArrayList<OnGetSigninIdCallback>();
    private final List<OnGetSigninTypeCallback> mOnGetSigninTypeCallbacks =
            new ArrayList<OnGetSigninTypeCallback>();
    private final List<OnGetDobCallback> mOnGetDobCallbacks =
            new ArrayList<OnGetDobCallback>();

    /**
     * Persistent listeners, unlike the queues above: notifyAccountChanged copies them but never
     * removes them.
     */
    private final List<AccountListener> mAccountListener = new ArrayList<AccountListener>();

    private boolean mIsInitialized;
    private final AccountChangeReceiver mReceiver;

    private final NpAccountManagerWrapper.Listener mAccMgrListener =
            new NpAccountManagerWrapper.Listener() {
        @Override
        public void onSignIn(boolean isSuccess) {
            // Only a failed sign-in shows a long toast with the generic error text; a success does
            // nothing here.
            if (!isSuccess) {
                String errorMessage = mContext.getString(
                        R.string.mv_error_unknown_error_txt);
                Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG)
                        .show();
            }
        }

        @Override
        public void onGetSignInInfo(int resultCode, String signinId, final String dob) {
            // Results that arrive while not initialized are dropped, so callbacks still queued at
            // destroy() are never answered. Order: id, then type, then dob, then the account
            // listeners.
            if (mIsInitialized) {
                notifyOnGetSigninId(resultCode, signinId);
                notifyOnGetSigninType(resultCode, getSigninType(signinId));
                notifyOnGetDob(resultCode, dob);
                notifyAccountChanged(resultCode, signinId, dob);
            }
        }

    };

    private final AccountChangeReceiver.Listener mReceiverListener =
           new AccountChangeReceiver.Listener() {
        @Override
        public void onChanged() {
            // An account change makes the wrapper fetch the sign-in info again, and the answer
            // comes back through onGetSignInInfo above.
            if (mIsInitialized) {
                    mAccMgrWrapper.getSignInId(true);
            }
        }
    };

    /**
     * Constructor.
     * @param context  context
     */
    public Npam3AccountAccessor(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("param is null");
        }
        mContext = context;

        mAccMgrWrapper = new NpAccountManagerWrapper(context);

        mReceiver = new AccountChangeReceiver();
    }

    @Override
    public void init() {
        if (mIsInitialized) {
            throw new IllegalStateException("Npam3AccountAccessor has already initialized.");
        }

        // The wrapper listener is registered before the first request, so the wrapper has
        // somewhere to report its answer.
        mAccMgrWrapper.registerCallback(mAccMgrListener);
        mAccMgrWrapper.getSignInId(false);
        mReceiver.init(mContext, mReceiverListener);

        mIsInitialized = true;
    }

    @Override
    public void destroy() {
        if (!mIsInitialized) {
            throw new IllegalStateException("Npam3AccountAccessor has already initialized.");
        }

        // The change receiver is torn down first, so no further change event can start a request.
        // Only then is the wrapper's callback dropped and the wrapper released.
        mReceiver.destroy(mContext);

        mAccMgrWrapper.unregisterCallback();
        mAccMgrWrapper.release();

        mIsInitialized = false;
    }

    @Override
    public void getSigninType(OnGetSigninTypeCallback callback) {
        if (!mIsInitialized) {
            throw new IllegalStateException("Npam3AccountAccessor has not initialized yet.");
        }

        if (callback != null) {
            boolean alreadyHas;
            // The cache check and the enqueue share the lock that notifyOnGetSigninType uses to
            // drain this queue. So each callback is either answered from the cache or left in the
            // queue for a notify.
            synchronized (mOnGetSigninTypeCallbacks) {
                alreadyHas = mAccMgrWrapper.isCachedSignInId();
                if (!alreadyHas) {
                    mOnGetSigninTypeCallbacks.add(callback);
                }
            }
            if (alreadyHas) {
                // A cached answer goes to the callback on the caller's thread, outside the lock,
                // and always as SUCCESS.
                callback.onGetSigninType(SigninInfo.Error.SUCCESS.toCode(), getSigninType(
                        mAccMgrWrapper.getCachedSignInId()));
            }
        }
    }

    /**
     * checks Npam3AccountAccessor is initialized.
     *
     * @return true if Npam3AccountAccessor is initialized.
     */
    public boolean isInitialized() {
        return mIsInitialized;
    }

    @Override
    public void getSigninId(OnGetSigninIdCallback callback) {
        if (!mIsInitialized) {
            throw new IllegalStateException("Npam3AccountAccessor has not initialized yet.");
        }

        if (callback != null) {
            boolean alreadyHas;
            synchronized (mOnGetSigninIdCallbacks) {
                alreadyHas = mAccMgrWrapper.isCachedSignInId();
                if (!alreadyHas) {
                    mOnGetSigninIdCallbacks.add(callback);
                }
            }
            if (alreadyHas) {
                callback.onGetSigninId(SigninInfo.Error.SUCCESS.toCode(),
                        mAccMgrWrapper.getCachedSignInId());
            }
        }
    }

    @Override
    public void getDob(OnGetDobCallback callback) {
        if (!mIsInitialized) {
            throw new IllegalStateException("Npam3AccountAccessor has not initialized yet.");
        }

        if (callback != null) {
            boolean alreadyHas;
            synchronized (mOnGetDobCallbacks) {
                // The cache is judged by the sign-in id flag, and the cached dob is returned
                // alongside it.
                alreadyHas = mAccMgrWrapper.isCachedSignInId();
                if (!alreadyHas) {
                    mOnGetDobCallbacks.add(callback);
                }
            }
            if (alreadyHas) {
                callback.onGetDob(SigninInfo.Error.SUCCESS.toCode(), mAccMgrWrapper.getCachedDob());
            }
        }
    }

    @Override
    public void addAccountListener(AccountListener listener) {
        if (!mIsInitialized) {
            throw new IllegalStateException("Npam3AccountAccessor has not initialized yet.");
        }

        if (listener != null) {
            boolean alreadyHas;
            // -1 and the nulls are only placeholders, because the listener is called below only
            // when the cache held data.
            int signinType = -1;
            String signinId = null;
            String dob = null;
            synchronized (mAccountListener) {
                alreadyHas = mAccMgrWrapper.isCachedSignInId();
                if (alreadyHas) {
                    signinId = mAccMgrWrapper.getCachedSignInId();
                    signinType = getSigninType(signinId);
                    dob = mAccMgrWrapper.getCachedDob();
                }
                // The listener is added whether or not data is cached; with a cache it also gets
                // the current state at once, reported as a success.
                mAccountListener.add(listener);
            }
            if (alreadyHas) {
                listener.onChange(true, signinType, signinId, dob);
            }
        }
    }

    @Override
    public void removeAccountListener(AccountListener listener) {
        if (!mIsInitialized) {
            throw new IllegalStateException("Npam3AccountAccessor has not initialized yet.");
        }

        if (listener != null) {
            synchronized (mAccountListener) {
                mAccountListener.remove(listener);
            }
        }
    }

    /**
     * Show sign in screen.
     * @param activity  activity
     */
    public void showSignInScreen(Activity activity) {
        // This does not check mIsInitialized; a failed sign-in is only reported if mAccMgrListener
        // is registered.
        mAccMgrWrapper.signIn(activity);
    }

    private void notifyOnGetSigninId(int statusCode, String signinId) {
        List<OnGetSigninIdCallback> tmpCallbacks;
        synchronized (mOnGetSigninIdCallbacks) {
            // The queue is copied and the copied entries removed under the lock, then called
            // outside it. This makes each callback one-shot, and a callback can queue a new
            // request without deadlocking.
            tmpCallbacks = new ArrayList<OnGetSigninIdCallback>(
                    mOnGetSigninIdCallbacks);
            mOnGetSigninIdCallbacks.removeAll(tmpCallbacks);
        }

        for (OnGetSigninIdCallback callback : tmpCallbacks) {
            callback.onGetSigninId(statusCode, signinId);
        }
    }

    private void notifyOnGetSigninType(int statusCode, int signinType) {
        List<OnGetSigninTypeCallback> tmpCallbacks;
        synchronized (mOnGetSigninTypeCallbacks) {
            tmpCallbacks = new ArrayList<OnGetSigninTypeCallback>(
                    mOnGetSigninTypeCallbacks);
            mOnGetSigninTypeCallbacks.removeAll(tmpCallbacks);
        }

        for (OnGetSigninTypeCallback callback : tmpCallbacks) {
            callback.onGetSigninType(statusCode, signinType);
        }
    }

    private void notifyOnGetDob(int statusCode, String dob) {
        List<OnGetDobCallback> tmpCallbacks;
        synchronized (mOnGetDobCallbacks) {
            tmpCallbacks = new ArrayList<OnGetDobCallback>(
                    mOnGetDobCallbacks);
            mOnGetDobCallbacks.removeAll(tmpCallbacks);
        }

        for (OnGetDobCallback callback : tmpCallbacks) {
            callback.onGetDob(statusCode, dob);
        }
    }

    private void notifyAccountChanged(int resultCode, String signinId, String dob) {
        List<AccountListener> tmpListeners;
        synchronized (mAccountListener) {
            tmpListeners = new ArrayList<AccountListener>(mAccountListener);
        }

        // Only the SUCCESS code counts as success; every other code is passed to listeners as
        // false, with the same id and dob.
        boolean isSuccess = resultCode == SigninInfo.Error.SUCCESS.toCode();
        int signinType = getSigninType(signinId);
        for (AccountListener listener : tmpListeners) {
            listener.onChange(isSuccess, signinType, signinId, dob);
        }
    }

    private int getSigninType(String signinId) {
        // A null or empty id gives NOT_SIGNIN and any other id gives USER; for example, "" gives
        // NOT_SIGNIN and "abc" gives USER.
        int type = SigninInfo.Type.NOT_SIGNIN.toCode();
        if (!TextUtils.isEmpty(signinId)) {
            type = SigninInfo.Type.USER.toCode();
        }
        return type;
    }
}
