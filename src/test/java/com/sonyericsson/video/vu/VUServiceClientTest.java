package com.sonyericsson.video.vu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;

import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.vuplugin.VUService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VUServiceClientTest {

    @Test
    public void initBindsStoreServiceAndGetsDownloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo store = shadowOf(app.getPackageManager()).addProviderIfNotPresent(
                new ComponentName("com.draratro.snei.vu",
                        "com.draratro.snei.vu.vuplugin.storeprovider.StoreProvider"));
        store.metaData = new Bundle();
        store.metaData.putInt("com.velnenor.video.contentplugin.VERSION", 4);
        UserSetting setting = UserSetting.getInstance(app);
        for (int i = 0; i < 100 && !setting.isLoaded(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        setting.writeAsync("is_network_usage_accepted_prefs", true);
        // Without the store app's own service, the client binds the in-app one.
        ComponentName service = new ComponentName(app, VUService.class);
        Intent bind = new Intent("com.sonyericsson.video.vuplugin.action.VU_SERVICE")
                .setComponent(service);
        shadowOf(app).setComponentNameAndServiceForBindService(service,
                Robolectric.buildService(VUService.class, bind).create().get().onBind(bind));

        VUServiceClient client = new VUServiceClient(app);
        client.init();
        assertTrue(client.isInitialized());
        final Map<?, ?>[] downloads = new Map<?, ?>[1];
        client.getAllDownloadInfo(new VUServiceClient.OnGetAllDownloadInfoCallback() {
            @Override
            public void onGetAllDownloadInfo(Map<String, DownloadInfo> infos) {
                downloads[0] = infos;
            }
        });
        for (int i = 0; i < 200 && downloads[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, downloads[0].size());
        client.destroy();
    }
}
