// Stand-in for the outside account-manager library (sign-in service client).
package com.draratro.snei.np.android.account.internal;

public final class ReasonCodeHelper {

    private ReasonCodeHelper() {
    }

    /** @return the category mask: the upper 16 bits of the reason code */
    public static int getCategory(int reasonCode) {
        return reasonCode & 0xFFFF0000;
    }
}
