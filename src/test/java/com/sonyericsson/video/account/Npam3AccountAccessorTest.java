/*
 * Checks that AccountAccessorFactory chooses its accessor by whether a package named
 * NpAccountManager.PACKAGE_NAME is installed. Without it the factory gives a
 * VUServiceAccountAccessor; after the package is installed in the shadow package manager and
 * CredentialServices is bound, it gives an Npam3AccountAccessor. That accessor, once initialised,
 * answers a sign-in query with an unknown error and the not-signed-in type.
 */
package com.sonyericsson.video.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;

import com.draratro.snei.np.android.account.oauth.NpAccountManager;
import com.sonyericsson.video.common.CredentialServices;
import com.sonyericsson.video.vu.VUServiceAccountAccessor;

import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Npam3AccountAccessorTest {

    @Test
    public void accountAppGivesNpam3AccessorAnsweringNotSignedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(AccountAccessorFactory.create(activity) instanceof VUServiceAccountAccessor);

        // A PackageInfo with only its package name set is enough for the shadow package manager to
        // list the package as installed.
        PackageInfo accountApp = new PackageInfo();
        accountApp.packageName = NpAccountManager.PACKAGE_NAME;
        shadowOf(app.getPackageManager()).installPackage(accountApp);
        CredentialServices.bind(app);
        IAccountAccessor accessor = AccountAccessorFactory.create(activity);
        assertTrue(accessor instanceof Npam3AccountAccessor);
        accessor.init();

        // The callback completes a future with the pair [result, type], which
        // CredentialServices.await hands back to the test thread for the two asserts.
        CompletableFuture<int[]> answer = new CompletableFuture<>();
        accessor.getSigninType((result, type) -> answer.complete(new int[] {result, type}));
        int[] signin = CredentialServices.await(answer);

        assertEquals(SigninInfo.Error.ERROR_UNKNOWN.toCode(), signin[0]);
        assertEquals(SigninInfo.Type.NOT_SIGNIN.toCode(), signin[1]);
        accessor.destroy();
    }
}
