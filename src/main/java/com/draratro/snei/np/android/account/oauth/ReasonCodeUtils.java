/*
 * Gives callers public CATEGORY_ names for the block masks in ReasonCode, and tests a code's
 * category by passing it to ReasonCodeHelper and comparing the result for exact equality.
 */
package com.draratro.snei.np.android.account.oauth;

import com.draratro.snei.np.android.account.internal.ReasonCodeHelper;

public class ReasonCodeUtils {

    /**
     * Each CATEGORY_ value equals one ReasonCode mask, upper 16 bits with a zero lower half; for
     * example, CATEGORY_UPDATE_CHECK is 0x800A0000.
     */
    public static final int CATEGORY_UPDATE_CHECK     = ReasonCode.VERSION_MASK;

    public static final int CATEGORY_STORAGE               = ReasonCode.STORAGE_MASK;

    public static final int CATEGORY_USER_OPERATION        = ReasonCode.USER_MASK;

    public static final int CATEGORY_ACCOUNT               = ReasonCode.ACC_MASK;

    public static final int CATEGORY_SECURITY               = ReasonCode.SEC_MASK;

    public static final int CATEGORY_BROWSER                = ReasonCode.BROWSER_MASK;

    public static final int CATEGORY_VERSA_NETWORK              = ReasonCode.VERSA_NW_MASK;

    public static final int CATEGORY_VERSA_PROTOCOL             = ReasonCode.VERSA_PR_MASK;

    public static final int CATEGORY_VERSA_SERVER               = ReasonCode.VERSA_SV_MASK;

    public static final int CATEGORY_AUTHGW_NETWORK              = ReasonCode.AGW_NW_MASK;

    public static final int CATEGORY_AUTHGW_SERVER               = ReasonCode.AGW_SV_MASK;

    public static final int CATEGORY_AUTHGW_PROTOCOL             = ReasonCode.AGW_PR_MASK;

    public static final int CATEGORY_GENERAL                = ReasonCode.GENERAL_MASK;

    public static int getCategory(int reasonCode) {
        return ReasonCodeHelper.getCategory(reasonCode);
    }

    /**
     * Calls the helper once, then returns true at the first listed category equal to its result;
     * an empty list gives false, and passing a null array throws NullPointerException in the loop.
     * For example, isCategory(code, CATEGORY_STORAGE, CATEGORY_USER_OPERATION) is true only if the
     * helper returns 0x800C0000 or 0x800F0000.
     */
    public static boolean isCategory(int reasonCode, int... category) {
        int code = ReasonCodeHelper.getCategory(reasonCode);
        for (int c : category) {
            if (code == c) {
                return true;
            }
        }
        return false;
    }
}
