/*
 * Reads the store account cached on the device through AccountMgrVucAccessor and classifies the
 * sign-in state from it. Every getter reads the cache afresh on each call rather than keeping a
 * snapshot.
 */
package com.sonyericsson.video.vuplugin.coreservice.np;

import android.content.Context;
import android.text.TextUtils;

/**
 * The signed-in account, as the store client app caches it.
 */
public class AccountMgr {

    public static final int SIGNIN_TYPE_NOT_SIGNIN = 0;
    public static final int SIGNIN_TYPE_USER = 1;
    public static final int SIGNIN_TYPE_GUEST = 2;
    public static final int SIGNIN_TYPE_FORCE_GUEST = 4;

    private final Context mContext;

    private AccountMgr(Context context) {
        mContext = context;
    }

    /**
     * Returns null when either argument is null, so callers must handle a missing manager.
     */
    public static AccountMgr create(Context context, ServiceCoverage serviceCoverage) {
        if (context == null || serviceCoverage == null) {
            return null;
        }
        return new AccountMgr(context);
    }

    /**
     * Counts as a user only when a user account is cached and its sign-in id is non-empty.
     * Otherwise a cached guest gives SIGNIN_TYPE_GUEST, and with neither cached the result is
     * SIGNIN_TYPE_NOT_SIGNIN. SIGNIN_TYPE_FORCE_GUEST is never returned here.
     */
    public int getSigninType() {
        if (AccountMgrVucAccessor.isUserAccountCached(mContext)
                && !TextUtils.isEmpty(getSigninId())) {
            return SIGNIN_TYPE_USER;
        }
        if (AccountMgrVucAccessor.isGuestAccountCached(mContext)) {
            return SIGNIN_TYPE_GUEST;
        }
        return SIGNIN_TYPE_NOT_SIGNIN;
    }

    public String getSigninId() {
        return AccountMgrVucAccessor.getSigninId(mContext);
    }

    String getPassword() {
        return AccountMgrVucAccessor.getPassword(mContext);
    }

    public String getAccountId() {
        return AccountMgrVucAccessor.getAccountId(mContext);
    }

    String getCountryCode() {
        return AccountMgrVucAccessor.getCountryCode(mContext);
    }

    String getLanguage() {
        return AccountMgrVucAccessor.getLanguage(mContext);
    }

    String getBirthday() {
        return AccountMgrVucAccessor.getBirthday(mContext);
    }
}
