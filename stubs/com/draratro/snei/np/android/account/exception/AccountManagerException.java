// Stand-in for the outside account-manager library (sign-in service client).
package com.draratro.snei.np.android.account.exception;

public class AccountManagerException extends Exception {
    private final int mReasonCode;

    public AccountManagerException(int reasonCode) {
        mReasonCode = reasonCode;
    }

    public int getReasonCode() {
        return mReasonCode;
    }
}
