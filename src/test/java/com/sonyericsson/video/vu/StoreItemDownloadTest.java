/*
 * Prepares a download of product P1 through a DownloadManager wired to the in-app VUService, with
 * an account signed in that does not own P1. The prepare callback captures the DownloadInfo and
 * returns false; the test polls until it has been called, stops the servers, then expects state
 * ERROR with a Fatal error.
 */
package com.sonyericsson.video.vu;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;

import com.sonyericsson.video.vuplugin.InAppStore;
import com.sonyericsson.video.vuplugin.MarlinMediaDrmShadow;
import com.sonyericsson.video.vuplugin.VUService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A download of a store item that the signed-in account does not own, prepared through the
 * in-app store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = MarlinMediaDrmShadow.class)
public class StoreItemDownloadTest {

    @Test
    public void downloadOfAnUnownedStoreItemEndsInAFatalError() throws Exception {
        InAppStore inApp = new InAppStore();
        // P1 is only added to the catalogue, never bought, so the signed-in account does not own
        // it.
        inApp.mStore.addProduct("P1", "A Film", "About a film", "Drama");
        inApp.signIn("user@example.com", "secret", "1234567");
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager manager = new DownloadManager(app, new VUServiceHolder(app,
                new ComponentName(app, VUService.class), inApp.mBinder).getDLMgr());
        // init runs before prepare so the manager is set up when the request goes out.
        manager.init();
        // A one-element array lets the lambda hand back its result, since captured locals must be
        // effectively final.
        final DownloadInfo[] prepared = new DownloadInfo[1];
        manager.prepare("P1", "A Film", (info, storages, storage, selectable, licence) -> {
            prepared[0] = info;
            return false;
        });
        InAppStore.waitFor(() -> prepared[0] != null);
        inApp.stop();
        assertEquals(DownloadError.Error.Fatal, prepared[0].getError());
        assertEquals(DownloadInfo.State.ERROR, prepared[0].getState());
    }
}
