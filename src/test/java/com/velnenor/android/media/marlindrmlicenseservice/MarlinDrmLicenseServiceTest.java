package com.velnenor.android.media.marlindrmlicenseservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sonyericsson.video.vuplugin.VUError;
import com.sonyericsson.video.vuplugin.drm.DlsController;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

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
    public void rightsOfUnknownContentAreNeitherReadNorRemoved() throws Exception {
        IMarlinDrmLicenseService service = IMarlinDrmLicenseService.Stub.asInterface(
                Robolectric.setupService(MarlinDrmLicenseService.class).onBind(new Intent()));
        Bundle byId = new Bundle();
        byId.putString("CONTENT_ID", "c1");

        assertNull(service.acquireRightsInfo(null, byId));
        assertFalse(service.removeRights(null, byId));
        // a content id and a file together are refused
        assertFalse(service.removeRights(Uri.parse("file:///x.mnv"), byId));
        assertFalse(service.cancelSession(12345L));
    }
}
