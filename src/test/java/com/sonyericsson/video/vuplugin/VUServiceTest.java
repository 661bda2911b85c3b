/*
 * Binds the service through VUServiceHolder on the fixture's binder and registers a callback that
 * stores each answer. It then asks for the sign-in type, the sign-in id and country availability,
 * and waits until all three have answered. No account is signed in, and the device locale's
 * country is added to the store first. So each result must be SUCCESS, with type NOT_SIGNIN, a
 * null id and the country available.
 */
package com.sonyericsson.video.vuplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

import com.draratro.snei.vu.vuplugin.IVUServiceCallback;
import com.sonyericsson.video.account.AccountInfoConverter;
import com.sonyericsson.video.account.SigninInfo;
import com.sonyericsson.video.vu.VUServiceHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VUServiceTest {

    private InAppStore mInApp;

    @Before
    public void setUp() throws Exception {
        mInApp = new InAppStore();
    }

    @After
    public void tearDown() throws Exception {
        mInApp.stop();
    }

    @Test
    public void signedOutAccountAndServedCountryReachTheApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        VUServiceHolder holder = new VUServiceHolder(app,
                new ComponentName(app, VUService.class), mInApp.mBinder);
        // Callbacks may arrive on a binder thread, so each answer is kept in an AtomicReference;
        // null means not answered yet, which is what waitFor polls for.
        final AtomicReference<int[]> type = new AtomicReference<int[]>();
        final AtomicReference<Object[]> id = new AtomicReference<Object[]>();
        final AtomicReference<Object[]> country = new AtomicReference<Object[]>();
        // Only the three callbacks whose answers are checked record anything; the account and
        // activation callbacks do nothing.
        holder.getVUService().registerCallback(new IVUServiceCallback.Stub() {
            @Override
            public void onGetSigninType(int result, int signinType) {
                type.set(new int[] {result, signinType});
            }

            @Override
            public void onGetSigninId(int result, String signinId) {
                id.set(new Object[] {result, signinId});
            }

            @Override
            public void onCheckAvailableCountry(int result, boolean isAvailable) {
                country.set(new Object[] {result, isAvailable});
            }

            @Override
            public void onAccountChanged() {
            }

            @Override
            public void onSystemActivate(int result) {
            }
        });
        // Seeds the store with the country of the JVM's default locale, the country whose
        // availability is expected to be true below.
        mInApp.mStore.addCountry(Locale.getDefault().getCountry());
        holder.getVUService().getSigninType();
        holder.getVUService().getSigninId();
        holder.getVUService().checkAvailableCountry();
        InAppStore.waitFor(() -> type.get() != null && id.get() != null && country.get() != null);

        assertEquals(VUError.SUCCESS.toCode(), type.get()[0]);
        // The callback carries an account-manager type code, so it is turned into a
        // SigninInfo.Type before comparing.
        assertEquals(SigninInfo.Type.NOT_SIGNIN,
                AccountInfoConverter.parseTypeFromAccMgrTypeCode(type.get()[1]));
        assertEquals(VUError.SUCCESS.toCode(), id.get()[0]);
        assertNull(id.get()[1]);
        assertEquals(VUError.SUCCESS.toCode(), country.get()[0]);
        assertTrue((Boolean)country.get()[1]);
    }
}
