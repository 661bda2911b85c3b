package com.sonyericsson.video.vuplugin.coreservice;

import android.content.Context;

import com.sonyericsson.video.common.UserManagerWrapper;
import com.sonyericsson.video.vuplugin.VUError;
import com.sonyericsson.video.vuplugin.config.VUConfig;
import com.sonyericsson.video.vuplugin.coreservice.np.AccountMgr;
import com.sonyericsson.video.vuplugin.coreservice.np.NPSession;
import com.sonyericsson.video.vuplugin.coreservice.np.ServiceCoverage;
import com.sonyericsson.video.vuplugin.drm.DuidGetter;

import java.util.List;

/**
 * Holds {@link NPSession}.
 */
class NPSessionHolder {
    /**
     * The number of maximum retry count of create session. The session is
     * created twice in maximum case with retry.
     */
    static final int MAX_RETRY = 1;

    private final Context mContext;
    /**
     * Read and written only inside synchronized methods.
     */
    private NPSession mNPSession;
    private final ServiceCoverage mServiceCoverage;

    /**
     * Creates {@link NPSessionHolder} object.
     * @param context the context
     */
    NPSessionHolder(final Context context) {
        mContext = context;
        mServiceCoverage = new ServiceCoverage();
    }

    /**
     * Gets the {@link NPSession}. If the instance is null or any session info
     * changes, the instance is re-created.
     * @return the {@link NPSession}
     */
    synchronized NPSession getNPSession() {
        // An existing session is reused unless the account's sign-in type differs from the
        // session's. If AccountMgr cannot be created or the session's type cannot be read, the
        // held session is kept as is.
        boolean requiredCreateSession = false;
        if (mNPSession == null) {
            requiredCreateSession = true;
        } else {
            AccountMgr accMgr = AccountMgr.create(mContext, mServiceCoverage);
            if (accMgr != null) {
                int signinType = accMgr.getSigninType();
                // One-element array used as an out-parameter for getSigninType.
                int[] currentType = new int[1];
                VUError result = mNPSession.getSigninType(currentType);
                if (VUError.SUCCESS.equals(result)) {
                    requiredCreateSession = !(signinType == currentType[0]);

                    // for this sign-in type pair, keep the session only while forced guest mode applies
                    if (signinType == 2 && currentType[0] == 4) {
                        if (mNPSession.isForceGuestMode(VUConfig.getInstance(mContext),
                                DuidGetter.getInstance(mContext).getDuid())) {
                            requiredCreateSession = false;
                        } else {
                            requiredCreateSession = true;
                        }
                    }
                }
            }
        }
        if (requiredCreateSession) {
            // A null session is stored as well, so the next call tries again. Callers read
            // NPSession.getErrorCode() for the reason.
            mNPSession = createNPSession();
        }
        return mNPSession;
    }

    /**
     * Creates the {@link NPSession}.
     */
    private NPSession createNPSession() {
        VUConfig config = VUConfig.getInstance(mContext);
        String consoleId = DuidGetter.getInstance(mContext).getDuid();
        AccountMgr accountMgr = AccountMgr.create(mContext, mServiceCoverage);
        // TODO accountMgr maybe null
        boolean isOwner = UserManagerWrapper.isOwner(mContext);
        NPSession session = NPSession.create(mContext, config, consoleId, accountMgr, isOwner);
        return session;
    }

    /**
     * Gets a list of supported country codes in the service.
     * @param target a list to contain supported country codes
     * @return the error code
     */
    VUError getSupportedCountries(final List<String> target) {
        String npEnv = VUConfig.getInstance(mContext).getNpEnv();
        // Uses only the coverage object, not the held session, so no lock is taken.
        return mServiceCoverage.getSupportedCountries(mContext, target, npEnv);
    }

    /**
     * Releases {@link NPSession}.
     * @param instance the instance to release
     */
    synchronized void release(final NPSession instance) {
        // Clears only when the held session is this instance, so a caller holding an older session
        // cannot drop a newer one that replaced it.
        if (mNPSession != null && mNPSession.equals(instance)) {
            mNPSession = null;
        }
    }

    /**
     * Releases the held {@link NPSession}.
     */
    synchronized void release() {
        mNPSession = null;
    }
}
