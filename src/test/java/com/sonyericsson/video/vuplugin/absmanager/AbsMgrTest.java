/*
 * Gets the ABS manager from the bound service and checks that, with no signed-in account, both the
 * streaming-parameter request and the licence download for a content id return
 * ERROR_INVALID_ACCOUNT.
 */
package com.sonyericsson.video.vuplugin.absmanager;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;

import com.draratro.snei.vu.vuplugin.absmanager.IAbsMgr;
import com.sonyericsson.video.vu.VUServiceHolder;
import com.sonyericsson.video.vuplugin.InAppStore;
import com.sonyericsson.video.vuplugin.VUError;
import com.sonyericsson.video.vuplugin.VUService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbsMgrTest {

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
    public void streamingParametersAndLicenceAreRefusedToSignedOutAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VUServiceHolder holder = new VUServiceHolder(app, new ComponentName(app, VUService.class),
                mInApp.mBinder);
        // getAbsMgrInterface returns a raw IBinder, and Stub.asInterface wraps it in the AIDL
        // interface.
        IAbsMgr absMgr = IAbsMgr.Stub.asInterface(holder.getVUService().getAbsMgrInterface());

        // The calls answer with a result object rather than a callback, so the error code can be
        // checked at once without waitFor.
        assertEquals(VUError.ERROR_INVALID_ACCOUNT.toCode(),
                absMgr.getParameters("c1").getErrorCode());
        assertEquals(VUError.ERROR_INVALID_ACCOUNT.toCode(),
                absMgr.downloadLicense("c1").getErrorCode());
    }
}
