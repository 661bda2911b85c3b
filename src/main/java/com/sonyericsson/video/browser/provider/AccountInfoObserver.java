/*
 * Wraps one shared sign-in state (type, id, date of birth) and hands out one-row cursors that copy
 * it, so content observers registered on those cursors hear about later changes. update() stores
 * the new values under the mObservers lock, then dispatches a change once to each distinct
 * observer found across all cursors, outside the lock. Each cursor from createAccountInfoCursor
 * routes its register, unregister and close calls into the cursor-to-observers map. A caller that
 * kept an AccountInfo snapshot can pass it to addObserver to be notified at once if the state has
 * moved on since.
 */
package com.sonyericsson.video.browser.provider;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.sonyericsson.video.account.SigninInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class AccountInfoObserver {
    private static final int COLUMN_INDEX_ID = 0;

    private static final int COLUMN_INDEX_SIGNIN_TYPE = 1;

    private static final int COLUMN_INDEX_SIGNIN_ID = 2;

    private static final int COLUMN_INDEX_DOB = 3;

    /**
     * Column order here must match the COLUMN_INDEX_* constants, which createAccountInfoCursor
     * uses to fill the row.
     */
    private static final String[] ACCOUNT_INFO_PROJECTION =
            new String[] {"_id",
                    "signin_type",
                    "signin_id",
                    "dob"};


    /**
     * Its monitor also guards the three account fields, so update, getAccountInfo and
     * createAccountInfoCursor each see a consistent type, id and dob.
     */
    private Map<Cursor, List<ContentObserver>> mObservers =
            new HashMap<Cursor, List<ContentObserver>>();

    /**
     * Stays at the UNDEFINED code, with id and dob null, until update is first called.
     */
    private int mSigninType = SigninInfo.Type.UNDEFINED.toCode();

    private String mSigninId;

    private String mDob;

    void addObserver(Cursor cursor, ContentObserver observer) {
        addObserver(cursor, observer, null);
    }

    /**
     * A null observer is ignored. A repeat registration for the same cursor is a no-op and never
     * triggers the immediate dispatch, which runs while the lock is held.
     */
    void addObserver(Cursor cursor, ContentObserver observer, AccountInfo lastAccountInfo) {
        if (observer == null) {
            return;
        }

        synchronized (mObservers) {
            List<ContentObserver> list = mObservers.get(cursor);
            if (list == null) {
                list = new ArrayList<ContentObserver>();
            }

            if (!list.contains(observer)) {
                list.add(observer);

                // Notify right away if the account changed since the caller last saw it
                if (lastAccountInfo != null && !equalsAccountInfo(lastAccountInfo)) {
                    observer.dispatchChange(true, null);
                }
            }
            // Put back unconditionally because a list created just above is not in the map yet.
            mObservers.put(cursor, list);
        }
    }

    /**
     * Expects the cursor to already have an entry. The entry is dropped once its last observer is
     * removed, so the map never keeps empty lists.
     */
    void removeObserver(Cursor cursor, ContentObserver observer) {
        synchronized (mObservers) {
            List<ContentObserver> list = mObservers.get(cursor);
            list.remove(observer);
            if (list.isEmpty()) {
                mObservers.remove(cursor);
            }
        }
    }

    void removeObservers(Cursor cursor) {
        synchronized (mObservers) {
            mObservers.remove(cursor);
        }
    }

    /**
     * The lock is released before notifyUpdate, so observer callbacks do not run while holding it.
     */
    void update(int signinType, String signinId, String dob) {
        synchronized (mObservers) {
            mSigninType = signinType;
            mSigninId = signinId;
            mDob = dob;
        }

        notifyUpdate();
    }

    AccountInfo getAccountInfo() {
        synchronized (mObservers) {
            return new AccountInfo(mSigninType, mSigninId, mDob);
        }
    }

    int getSigninType() {
        return mSigninType;
    }

    String getSigninId() {
        return mSigninId;
    }

    String getDob() {
        return mDob;
    }

    /**
     * Copies the distinct observers under the lock and dispatches from the copy, so a callback
     * that registers or unregisters does not change the map while it is being iterated.
     */
    private void notifyUpdate() {
        List<ContentObserver> observers = new ArrayList<ContentObserver>();

        synchronized (mObservers) {
            Set<Map.Entry<Cursor, List<ContentObserver>>> s = mObservers.entrySet();

            for (Map.Entry<Cursor, List<ContentObserver>> e : s) {
                List<ContentObserver> list = e.getValue();

                for (ContentObserver o : list) {
                    // An observer registered on cursors A and B is added once here and gets one
                    // dispatch, not two.
                    if (!observers.contains(o)) {
                        observers.add(o);
                    }
                }
            }
        }

        for (ContentObserver observer : observers) {
            observer.dispatchChange(true, null);
        }
    }

    /**
     * TextUtils.equals counts two nulls as equal, so an unset id or dob matches an unset one.
     */
    private boolean equalsAccountInfo(AccountInfo accountInfo) {
        return mSigninType == accountInfo.mSigninType
                && TextUtils.equals(mSigninId, accountInfo.mSigninId)
                && TextUtils.equals(mDob, accountInfo.mDob);
    }

    /**
     * Returns a fresh snapshot each call. The _id is always 0, and the three account values are
     * read together under the lock.
     */
    Cursor createAccountInfoCursor() {
        MatrixCursor cursor = new AccountInfoCursor(ACCOUNT_INFO_PROJECTION);
        Object[] row = new Object[ACCOUNT_INFO_PROJECTION.length];
        row[COLUMN_INDEX_ID] = 0;
        synchronized (mObservers) {
            row[COLUMN_INDEX_SIGNIN_TYPE] = mSigninType;
            row[COLUMN_INDEX_SIGNIN_ID] = mSigninId;
            row[COLUMN_INDEX_DOB] = mDob;
        }

        cursor.addRow(row);
        return cursor;
    }

    /**
     * A MatrixCursor whose observer hooks use itself as the key in the outer map, tying
     * notifications to this cursor's lifetime.
     */
    private class AccountInfoCursor extends MatrixCursor {

        private final List<ContentObserver> mRegisteredObservers =
                new ArrayList<ContentObserver>();

        public AccountInfoCursor(String[] columnNames) {
            super(columnNames);
        }

        @Override
        public void registerContentObserver(ContentObserver observer) {
            if (observer == null) {
                return;
            }

            synchronized (mRegisteredObservers) {
                if (!mRegisteredObservers.contains(observer)) {
                    mRegisteredObservers.add(observer);
                }
            }

            // Passes null as the last AccountInfo, so registering through a cursor never causes an
            // immediate dispatch.
            AccountInfoObserver.this.addObserver(this, observer, null);
        }

        @Override
        public void unregisterContentObserver(ContentObserver observer) {
            AccountInfoObserver.this.removeObserver(this, observer);
            synchronized (mRegisteredObservers) {
                mRegisteredObservers.remove(observer);
            }
        }

        @Override
        public void close() {
            super.close();
            // Removes every observer keyed by this cursor, so a closed cursor gets no further
            // notifications and leaves no map entry.
            AccountInfoObserver.this.removeObservers(this);
        }
    }

    /**
     * Immutable snapshot of the three account values. Its constructor is private, so only
     * getAccountInfo creates one, and equalsAccountInfo reads its fields directly.
     */
    static class AccountInfo {
        private final int mSigninType;

        private final String mSigninId;

        private final String mDob;

        private AccountInfo(int signinType, String signinId, String dob) {
            mSigninType = signinType;
            mSigninId = signinId;
            mDob = dob;
        }

        int getSigninType() {
            return mSigninType;
        }

        String getSigninId() {
            return mSigninId;
        }

        String getDob() {
            return mDob;
        }

    }
}
