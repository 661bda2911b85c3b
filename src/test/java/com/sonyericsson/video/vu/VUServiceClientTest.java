/*
 * Checks that VUServiceClient.init binds a download service and that getAllDownloadInfo returns
 * the one download started beforehand. The store app is faked by a provider with version metadata
 * 4, network usage is accepted once UserSetting has loaded, and a download of c1 starts through
 * the in-app VUService. The client must then report exactly one entry, keyed by content id and
 * carrying its title.
 */
package com.sonyericsson.video.vu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;

import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.vuplugin.InAppStore;
import com.sonyericsson.video.vuplugin.VUService;
import com.sonyericsson.video.vuplugin.device.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VUServiceClientTest {

    @Test
    public void initBindsStoreServiceAndGetsItsDownloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the store app's provider component so the package manager reports it, with
        // version 4 in its metadata.
        ProviderInfo store = shadowOf(app.getPackageManager()).addProviderIfNotPresent(
                new ComponentName("com.draratro.snei.vu",
                        "com.draratro.snei.vu.vuplugin.storeprovider.StoreProvider"));
        store.metaData = new Bundle();
        store.metaData.putInt("com.velnenor.video.contentplugin.VERSION", 4);
        UserSetting setting = UserSetting.getInstance(app);
        // Polls up to 100 times at 20 ms, idling the main looper each round, so the setting write
        // below happens only after UserSetting has loaded.
        for (int i = 0; i < 100 && !setting.isLoaded(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        setting.writeAsync("is_network_usage_accepted_prefs", true);
        // Without the store app's own service, the client binds the in-app one.
        InAppStore inApp = new InAppStore();
        // A 1 KiB file is served for the download that the client later lists.
        inApp.mContent.putFile("/video/f1.mnv", new byte[1024]);
        new VUServiceHolder(app, new ComponentName(app, VUService.class), inApp.mBinder)
                .getDLMgr().download("c1", "Title", inApp.mServer.getUrl("/video/f1.mnv"), "f1",
                        Storage.StorageType.INTERNAL.toInt());

        VUServiceClient client = new VUServiceClient(app);
        client.init();
        // One-element holder so the callback can pass its map back to the test thread.
        final Map<?, ?>[] downloads = new Map<?, ?>[1];
        client.getAllDownloadInfo(new VUServiceClient.OnGetAllDownloadInfoCallback() {
            @Override
            public void onGetAllDownloadInfo(Map<String, DownloadInfo> infos) {
                downloads[0] = infos;
            }
        });
        InAppStore.waitFor(() -> downloads[0] != null);
        assertEquals(1, downloads[0].size());
        // The entry is keyed by content id c1 and keeps the title given to download.
        assertEquals("Title", ((DownloadInfo) downloads[0].get("c1")).getTitle());
        // The client is destroyed before the servers stop, so it unbinds while they still run.
        client.destroy();
        inApp.stop();
    }
}
