/*
 * Keeps one cached NPSession per holder and rebuilds it when the account's sign-in type no longer
 * matches the session's. getNPSession and both release methods are synchronized on the holder, so
 * checking, creating and clearing the cached session don't interleave. The ServiceCoverage made in
 * the constructor is shared by every AccountMgr the holder creates and by getSupportedCountries.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import android.content.Context;

import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.config.VUConfig;
import com.draratro.snei.vu.vuplugin.coreservice.np.AccountMgr;
import com.draratro.snei.vu.vuplugin.coreservice.np.NPSession;
import com.draratro.snei.vu.vuplugin.coreservice.np.ServiceCoverage;
import com.draratro.snei.vu.vuplugin.drm.DuidGetter;

import java.util.List;

/**
 * Holder for NPSession.
 */
class NPSessionHolder {

    final static int MAX_RETRY = 1;

    private final ServiceCoverage mServiceCoverage;

    private final Context mContext;

    /**
     * Cached session. It is null until the first getNPSession call and again after a release.
     */
    private NPSession mNPSession;

    NPSessionHolder(Context context) {
        mContext = context;
        mServiceCoverage = new ServiceCoverage();
    }

    synchronized NPSession getNPSession() {
        // A session is built when none is cached or when the sign-in types differ. If AccountMgr
        // cannot be created or the session doesn't report SUCCESS, the cached session is kept.
        boolean requiredCreateSession = false;
        if (mNPSession == null) {
            requiredCreateSession = true;
        } else {
            AccountMgr accMgr = AccountMgr.create(mContext, mServiceCoverage);
            if (accMgr != null) {
                int signinType = accMgr.getSigninType();
                int[] currentType = new int[1];
                com.draratro.snei.vu.vuplugin.VUError result = mNPSession.getSigninType(currentType);
                if (VUError.SUCCESS.equals(result)) {
                    requiredCreateSession = signinType != currentType[0];

                    // For this pair of types a mismatch alone is not enough. The session is
                    // rebuilt only if it is not in forced guest mode for the current config and
                    // device ID.
                    if (signinType == 2 && currentType[0] == 4) {
                        requiredCreateSession = !mNPSession.isForceGuestMode(VUConfig.getInstance(mContext),
                                DuidGetter.getInstance(mContext).getDuid());
                    }
                }
            }
        }
        if (requiredCreateSession) {
            // The new session replaces the cached one. Callers still holding the old instance keep
            // using it.
            mNPSession = createNPSession();
        }
        return mNPSession;
    }

    private NPSession createNPSession() {
        VUConfig config = VUConfig.getInstance(mContext);

        String consoleId = DuidGetter.getInstance(mContext).getDuid();

        AccountMgr accountMgr = AccountMgr.create(mContext, mServiceCoverage);
        boolean isOwner = UserManagerWrapper.isOwner(mContext);
        // Built from the current config, device ID, a fresh AccountMgr and whether the current
        // user is the owner.
        NPSession session = NPSession.create(mContext, config, consoleId, accountMgr, isOwner);

        return session;
    }

    VUError getSupportedCountries(List<String> target) {
        VUConfig config = VUConfig.getInstance(mContext);
        String env = config.getNpEnv();
        // The environment name comes from the config on each call, so a config change is picked up
        // without recreating the holder.
        return mServiceCoverage.getSupportedCountries(mContext, target, env);
    }

    /**
     * Clears only when the given instance is the one cached. A caller releasing a session that was
     * already replaced therefore does not drop the newer one.
     */
    synchronized void release(NPSession instance) {
        if (mNPSession != null) {
            if (mNPSession.equals(instance)) {
                mNPSession = null;
            }
        }
    }

    synchronized void release() {
        mNPSession = null;
    }
}
