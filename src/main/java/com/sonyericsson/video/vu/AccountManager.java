/*
 * Keeps the signed-in account's type and id in step with the VU service and pushes them to
 * registered listeners on the main thread. init registers a binder callback and requests type and
 * id; the service answers through onGetSigninType and onGetSigninId, which store the values and
 * set mIsChecked. mListeners doubles as the lock for the listener list and for the three state
 * fields, so callListeners can hand out a consistent snapshot. Every notification is posted to a
 * main-looper Handler, so listeners run on the main thread.
 */
package com.sonyericsson.video.vu;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.draratro.snei.vu.vuplugin.IVUService;
import com.draratro.snei.vu.vuplugin.IVUServiceCallback;
import com.draratro.snei.vu.vuplugin.VUError;
import com.sonyericsson.video.account.AccountListener;
import com.sonyericsson.video.common.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The account management class.
 */
public class AccountManager {
    private final IVUService mService;
    private final List<AccountListener> mListeners;
    private final Handler mHandler;
    private String mSigninId;
    /**
     * Zero stands for no known type; onAccountChanged sets it back to zero.
     */
    private int mSigninType = 0;
    /**
     * True only while the latest type or id reply succeeded; for example, a successful type reply
     * followed by a failed id reply leaves the type stored but this false.
     */
    private boolean mIsChecked;
    private boolean mIsInitialized;

    /**
     * Callback for VU signin service.
     */
    private IVUServiceCallback mCallback = new IVUServiceCallback.Stub() {

        @Override
        public void onSystemActivate(int resultCode) throws RemoteException {
        }

        @Override
        public void onGetSigninType(int result, int signinType) throws RemoteException {
            // Binder callbacks arrive on binder threads, so writes take the same lock that
            // callListeners reads under.
            synchronized (mListeners) {
                if (VUError.fromCode(result) == VUError.SUCCESS) {
                    mSigninType = signinType;
                    mIsChecked = true;
                } else {
                    mIsChecked = false;
                }
            }
            notifyChange();
        }

        @Override
        public void onGetSigninId(int result, String signinId) throws RemoteException {
            synchronized (mListeners) {
                if (VUError.fromCode(result) == VUError.SUCCESS) {
                    mSigninId = signinId;
                    mIsChecked = true;
                } else {
                    mIsChecked = false;
                }
            }
            notifyChange();
        }

        @Override
        public void onCheckAvailableCountry(int result, boolean available) throws RemoteException {
            // do nothing.
        }

        @Override
        public void onAccountChanged() throws RemoteException {
            // Clears the cached account before re-requesting it, so listeners notified now see an
            // unchecked state until the new replies arrive.
            synchronized (mListeners) {
                mSigninType = 0;
                mSigninId = null;
                mIsChecked = false;
            }
            try {
                mService.getSigninType();
                mService.getSigninId();
            } catch (RemoteException e) {
                Logger.e("onAccountChanged", e);
            }
            notifyChange();
        }
    };

    /**
     * Constructor.
     * @param service IVUService interface
     */
    AccountManager(final IVUService service) {
        if (service == null) {
            throw new IllegalArgumentException("Args cannot be null!");
        }
        mService = service;
        mListeners = new ArrayList<AccountListener>();
        // Bound to the main looper, so listener calls happen on the main thread whichever thread
        // triggers them.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Initializes the manager.
     */
    void init() {
        // Prevents registering the callback twice; the flag is set even if a remote call threw, so
        // a failed init is not retried.
        if (!mIsInitialized) {
            try {
                mService.registerCallback(mCallback);
                mService.getSigninType();
                mService.getSigninId();
            } catch (RemoteException e) {
                Logger.e("init", e);
            }
            mIsInitialized = true;
        }
    }

    /**
     * Cleans the manager.
     */
    void destroy() {
        // Unregisters only if init ran, so repeated destroy calls do nothing.
        if (mIsInitialized) {
            try {
                mService.unregisterCallback(mCallback);
            } catch (RemoteException e) {
               Logger.e("init", e);
            }
            mIsInitialized = false;
        }
    }

    /**
     * Add a listener which will be notified when account state is changed.
     * @param listener The listener.
     */
    void addListener(final AccountListener listener) {
        // notify current data
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // Delivers the current snapshot to the new listener alone, later on the main
                // thread, so it starts with state even if no change ever arrives.
                callListeners(Collections.singletonList(listener));
            }
        });
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    /**
     * Remove a listener.
     * @param listener The listener which will be removed.
     */
    void removeListener(final AccountListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * Notify the change to all the listeners.
     */
    private void notifyChange() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                List<AccountListener> tempListeners;
                synchronized (mListeners) {
                    // The list is copied under the lock so listeners can add or remove themselves
                    // during the loop without disturbing iteration.
                    tempListeners = new ArrayList<AccountListener>(mListeners);
                }
                callListeners(tempListeners);
            }
        });
    }

    /**
     * Hands the given listeners one consistent account state, read under the lock that the
     * callbacks write it under.
     */
    private void callListeners(List<AccountListener> listeners) {
        final boolean isChecked;
        final int signinType;
        final String signinId;
        synchronized (mListeners) {
            isChecked = mIsChecked;
            signinType = mSigninType;
            signinId = mSigninId;
        }
        for (AccountListener listener : listeners) {
            // The fourth argument is always null here.
            listener.onChange(isChecked, signinType, signinId, null);
        }
    }
}
