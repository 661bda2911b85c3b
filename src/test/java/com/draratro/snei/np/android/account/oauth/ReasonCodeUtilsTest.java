/*
 * Checks ReasonCodeUtils.isCategory on three reason codes: a general code matches the general
 * category, a token-expired code matches when given the account and server categories together,
 * and the user-cancel code does not match the general category.
 */
package com.draratro.snei.np.android.account.oauth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReasonCodeUtilsTest {

    @Test
    public void codesFallUnderTheMaskOfTheirUpperHalf() {
        assertTrue(ReasonCodeUtils.isCategory(ReasonCode.GENERAL_ACTIVITY_NOT_SPECIFIED,
                ReasonCodeUtils.CATEGORY_GENERAL));
        assertTrue(ReasonCodeUtils.isCategory(ReasonCode.VERSA_SV_TOKEN_EXPIRED,
                ReasonCodeUtils.CATEGORY_ACCOUNT, ReasonCodeUtils.CATEGORY_VERSA_SERVER));
        assertFalse(ReasonCodeUtils.isCategory(ReasonCode.USER_CANCELED,
                ReasonCodeUtils.CATEGORY_GENERAL));
    }
}
