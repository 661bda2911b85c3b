package com.velnenor.android.media.marlindrmlicenseservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.draratro.snei.vu.vuplugin.IVUService;
import com.draratro.snei.vu.vuplugin.IVUServiceCallback;
import com.sonyericsson.video.vu.VUServiceHolder;
import com.sonyericsson.video.vuplugin.InAppStore;
import com.sonyericsson.video.vuplugin.VUError;
import com.sonyericsson.video.vuplugin.VUService;
import com.sonyericsson.video.vuplugin.drm.DlsController;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AbsentDrmEngine.class)
public class MarlinDrmLicenseServiceTest {

    private Application mApp;
    private DlsController mDls;

    @Before
    public void bindAsDlsControllerDoes() {
        mApp = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(mApp, MarlinDrmLicenseService.class);
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(intent,
                intent.getComponent(),
                Robolectric.setupService(MarlinDrmLicenseService.class).onBind(intent));
        mDls = new DlsController(mApp);
        mDls.init();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void licenceIsRefused() throws Exception {
        VUError result = Executors.newSingleThreadExecutor().submit(() -> mDls.saveRights(
                DlsController.ContentMode.OFFLINE, "account", "12345",
                mApp.getFilesDir() + "/a.mnl")).get(60, TimeUnit.SECONDS);

        assertEquals(VUError.ERROR_OBTAIN_LICENSE, result);
    }

    @Test
    public void activationGivesUpWhenTheServiceNeverReports() throws Exception {
        Intent intent = new Intent(mApp, MarlinDrmLicenseService.class);
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(intent,
                intent.getComponent(), new IMarlinDrmLicenseService.Stub() {
                    public long handleActionToken(Uri uri, Bundle parameters,
                            IMarlinDrmLicenseServiceCallback callbackHandler) {
                        return 1;
                    }

                    public boolean setCallbackListener(long processId,
                            IMarlinDrmLicenseServiceCallback cb, Bundle parameters) {
                        return false;
                    }

                    public boolean cancelSession(long processId) {
                        return false;
                    }

                    public Map acquireRightsInfo(Uri filepath, Bundle parameters) {
                        return null;
                    }

                    public boolean removeRights(Uri filepath, Bundle parameters) {
                        return false;
                    }
                });
        final DlsController silent = new DlsController(mApp);
        silent.init();
        ShadowLooper.idleMainLooper();

        VUError result = Executors.newSingleThreadExecutor().submit(() -> silent.systemActivate(
                true, false, "account", "12345")).get(60, TimeUnit.SECONDS);

        assertEquals(VUError.ERROR_UNKNOWN, result);
    }

    @Test
    public void storeServiceAnswersActivationWithTheMappedErrorThenTheCountry() throws Exception {
        InAppStore inApp = new InAppStore();
        final AtomicReference<Integer> activated = new AtomicReference<Integer>();
        final AtomicReference<Integer> country = new AtomicReference<Integer>();
        try {
            IVUService vu = new VUServiceHolder(mApp, new ComponentName(mApp, VUService.class),
                    inApp.mBinder).getVUService();
            vu.registerCallback(new IVUServiceCallback.Stub() {
                public void onGetSigninType(int result, int signinType) {
                }

                public void onGetSigninId(int result, String signinId) {
                }

                public void onCheckAvailableCountry(int result, boolean isAvailable) {
                    country.set(result);
                }

                public void onAccountChanged() {
                }

                public void onSystemActivate(int result) {
                    activated.set(result);
                }
            });
            vu.systemActivation(true, false, "account", "12345");
            vu.checkAvailableCountry();
            InAppStore.waitFor(() -> activated.get() != null && country.get() != null);
        } finally {
            inApp.stop();
        }
        // no DRM engine: the service's error report (-4) maps to ERROR_UNKNOWN
        assertEquals(VUError.ERROR_UNKNOWN.toCode(), (int) activated.get());
    }
}
