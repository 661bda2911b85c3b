package com.sonyericsson.video.vuplugin.coreservice;

import android.text.TextUtils;

import com.sonyericsson.video.vuplugin.Logger;
import com.sonyericsson.video.vuplugin.VUError;
import com.sonyericsson.video.vuplugin.drm.DlsController;

import java.math.BigInteger;

/**
 * Task Control System Activation.
 */
public class SystemActivationTask extends BaseTask {

    private final CallbackSender mCallbackSender;
    private final DlsController mDlsController;
    private final boolean mIsActivate;
    private final boolean mIsActivateForce;
    private final String mAccountIdForMarlin;
    private final String mActionToken;


    /**
     * Creates {@link SystemActivationTask} object.
     * @param callbackSender the sender of callback
     * @param dlsController the contoller of dls operations
     * @param isActivate the flag for activating or deactivating
     * @param isActivateForce is activate force
     * @param accountIdForMarlin the accuntId for marlin
     * @param actionToken the action token as a hexadecimal string
     */
    public SystemActivationTask(final CallbackSender callbackSender,
            final DlsController dlsController, final boolean isActivate,
            final boolean isActivateForce, final String accountIdForMarlin, final String actionToken) {
        // Empty strings are rejected as well as nulls.
        if (callbackSender == null
                || dlsController == null
                || TextUtils.isEmpty(accountIdForMarlin)
                || TextUtils.isEmpty(actionToken)) {
            throw new IllegalArgumentException("args cannot be null");
        }
        mCallbackSender = callbackSender;
        mDlsController = dlsController;
        mIsActivate = isActivate;
        mIsActivateForce = isActivateForce;
        mAccountIdForMarlin = accountIdForMarlin;
        mActionToken = actionToken;
    }

    @Override
    void runTask(final TaskStatus status, final int taskId) {
        // A cancel is reported as ERROR_UNKNOWN, not as a cancel code.
        if (status.isCancelled()) {
            Logger.e("SystemActivateion task canceled");
            mCallbackSender.notifySystemActivate(taskId, VUError.ERROR_UNKNOWN);
        } else {
            // convert the hexadecimal action token to a decimal string
            byte[] tokenBytes = new BigInteger(mActionToken, 16)
                    .toByteArray();
            // The round trip keeps the value positive: toByteArray adds a leading zero byte when
            // the top bit is set, so "ff" gives bytes 00 FF and the string "255". A token that is
            // not valid hex throws NumberFormatException out of runTask.
            String cipherActionToken = new BigInteger(tokenBytes).toString();

            VUError error = mDlsController.systemActivate(mIsActivate, mIsActivateForce,
                    mAccountIdForMarlin, cipherActionToken);
            // The DLS call has already run by now; a late cancel changes only the reported result.
            if (status.isCancelled()) {
                Logger.e("SystemActivateion task canceled");
                error = VUError.ERROR_UNKNOWN;
            }
            mCallbackSender.notifySystemActivate(taskId, error);
        }
    }
}
