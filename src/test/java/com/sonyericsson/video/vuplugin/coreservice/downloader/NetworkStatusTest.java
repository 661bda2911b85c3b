/*
 * Registers the settings provider and an active, connected mobile network, then steps one
 * NetworkStatus through three states. With mobile data allowed it reports SUCCESS. After the
 * wifi-only setting is written, the listener has fired and the status is PAUSED_WIFI_DISCONNECT.
 * With no active network at all it becomes PAUSED_NETWORK_DISCONNECT.
 */
package com.sonyericsson.video.vuplugin.coreservice.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.sonyericsson.video.settings.VUSettingsProvider;
import com.sonyericsson.video.vuplugin.VUError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkStatusTest {

    private static final String AUTHORITY = "com.sonyericsson.video.settings.vusettingsprovider";

    @Test
    public void mobileNetworkFollowsTheWifiOnlySettingAndNoNetworkPauses() {
        Application app = RuntimeEnvironment.getApplication();
        // The provider must be in place before NetworkStatus is built, so its reads and its change
        // watching resolve against this authority.
        Robolectric.setupContentProvider(VUSettingsProvider.class, AUTHORITY);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
        final AtomicInteger updates = new AtomicInteger();
        NetworkStatus status = new NetworkStatus(app, new NetworkStatus.NetworkStatusListener() {
            @Override
            public void onUpdate() {
                updates.incrementAndGet();
            }
        });
        assertEquals(VUError.SUCCESS, status.getNetworkStatus());

        // Writing true to user_commercial is the wifi-only switch; on a mobile network it turns
        // the status into a wifi pause.
        ContentValues wifiOnly = new ContentValues();
        wifiOnly.put("value", true);
        app.getContentResolver().update(Uri.parse("content://" + AUTHORITY + "/user_commercial"),
                wifiOnly, null, null);
        // The change notice is posted to the main looper, so without idling here the listener
        // count could still be zero.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(updates.get() > 0);
        assertEquals(VUError.PAUSED_WIFI_DISCONNECT, status.getNetworkStatus());

        // No looper run comes before the next check, so the network state is read when
        // getNetworkStatus is called.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(VUError.PAUSED_NETWORK_DISCONNECT, status.getNetworkStatus());
        status.destroy();
    }
}
