/*
 * Registers on the shadow application the binder each service returns from onBind, so bindService
 * connects at once for the wrapper's explicit intent and for the manager's action-and-package
 * intent. await lets a test wait for work on another thread while it keeps idling the main looper,
 * where service connection callbacks are delivered.
 */
package com.sonyericsson.video.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.sonyericsson.credentialmanagerservice.CredentialManagerIpcService;
import com.sonyericsson.credentialmanagerservice.ICredentialManagerIpcService;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/** Binds the credential wrapper and the credential-manager stand-in, as the device would. */
public final class CredentialServices {

    private CredentialServices() {
    }

    public static void bind(Application app) {
        ShadowApplication shadow = shadowOf(app);
        Intent wrapper = new Intent(app, CredentialManagerWrapperService.class);
        shadow.setComponentNameAndServiceForBindServiceForIntent(wrapper, wrapper.getComponent(),
                Robolectric.setupService(CredentialManagerWrapperService.class).onBind(wrapper));
        // The manager is reached by its interface name as the action, plus a package, so its
        // component name is given separately.
        Intent manager = new Intent(ICredentialManagerIpcService.class.getName())
                .setPackage("com.sonyericsson.credentialmanagerservice");
        shadow.setComponentNameAndServiceForBindServiceForIntent(manager,
                new ComponentName("com.sonyericsson.credentialmanagerservice",
                        CredentialManagerIpcService.class.getName()),
                Robolectric.setupService(CredentialManagerIpcService.class).onBind(manager));
    }

    /** Runs the main looper until the background work is done. */
    public static <T> T await(Future<T> future) throws Exception {
        // Waits for at most 15 s; if the future is still not done, get waits one more second and
        // then throws TimeoutException.
        long end = System.currentTimeMillis() + 15000;
        while (!future.isDone() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            // The short sleep leaves the worker thread time to run between idles.
            Thread.sleep(5);
        }
        return future.get(1, TimeUnit.SECONDS);
    }
}
