/*
 * Checks that SecurityManager's decryption ends quickly with no result when the bound services
 * hold no key. Both services are bound first.
 */
package com.sonyericsson.video.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sonyericsson.video.security.SecurityManager;

import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CredentialManagerWrapperServiceTest {

    @Test
    public void serviceWithoutKeyAnswersAtOnceAndNothingIsDecrypted() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        CredentialServices.bind(app);
        final SecurityManager manager = new SecurityManager();
        long start = System.currentTimeMillis();

        // The decryption runs on its own thread so that await can keep idling the main looper,
        // where the service connections arrive.
        String secret = CredentialServices.await(Executors.newSingleThreadExecutor().submit(
                () -> manager.decryptToString(app, "bGl2ZQ==", "dGVzdA==")));

        assertNull(secret);
        // answered by the bound service, not by the 20 s time-out of each of the two lookups
        assertTrue(System.currentTimeMillis() - start < 15000);
        assertEquals(SecurityManager.Environment.TEST, manager.getEnvironment());
    }
}
