/*
 * Runs a whole store download through the in-app VUService, bound via VUServiceHolder to
 * InAppStore's local content and licence servers, and checks the broadcast events, the bytes
 * written and the final notification. setUp gives Robolectric a mounted primary volume under the
 * app's files dir, a sticky full-battery broadcast and a connected Wi-Fi network. The test signs
 * in, adds the servers' CA to the app's trust store, serves a file and waits until the last event
 * is an error. tearDown stops the InAppStore servers after each test.
 */
package com.sonyericsson.video.vu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Process;
import android.os.storage.StorageManager;

import com.sonyericsson.video.R;
import com.sonyericsson.video.vuplugin.InAppStore;
import com.sonyericsson.video.vuplugin.MarlinMediaDrmShadow;
import com.sonyericsson.video.vuplugin.VUService;
import com.sonyericsson.video.vuplugin.coreservice.SceKeyStore;
import com.sonyericsson.video.vuplugin.device.Storage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A store download through the in-app VUService, as the app binds it, against the content and
 * licence servers' stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = MarlinMediaDrmShadow.class)
public class InAppDownloadTest {

    /**
     * Owns the local servers and the binder handed to VUServiceHolder; tearDown stops it so each
     * test releases them.
     */
    private InAppStore mInApp;
    private Application mApp;
    private File mStorage;

    @Before
    public void setUp() throws Exception {
        mInApp = new InAppStore();
        mApp = RuntimeEnvironment.getApplication();
        // files/storage becomes the primary volume's root, so the INTERNAL download lands here and
        // the test later reads VIDEO/f1.mnvtmp from it.
        mStorage = new File(mApp.getFilesDir(), "storage");
        mStorage.mkdirs();
        shadowOf(mApp.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", mStorage, "Internal", Process.myUserHandle(),
                        "mounted").setIsPrimary(true).build());
        // The broadcast is sticky, so it is returned to any later registration for
        // ACTION_BATTERY_CHANGED with level 100.
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 100));
        // The active network is reported as connected Wi-Fi.
        shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() throws Exception {
        mInApp.stop();
    }

    @Test
    public void downloadRunsFromStartToTheLicenceServersRefusal() throws Exception {
        mInApp.signIn("user@example.com", "secret", "1234567");
        // The app's trust store also trusts the stand-ins' certificate authority.
        SceKeyStore.getInstance(mApp).getKeyStore().setCertificateEntry("standin",
                mInApp.mServer.getTrustStore().getCertificate("ca"));
        // 100 * 1024 gives 102400 bytes; setting byte 7 means the final comparison checks content
        // and not only length.
        byte[] video = new byte[100 * 1024];
        video[7] = 'x';
        mInApp.mContent.putFile("/video/f1.mnv", video);

        // Receiver callbacks append while waitFor reads the list, so a list that tolerates
        // concurrent reads and writes is used.
        final List<String> events = new CopyOnWriteArrayList<String>();
        DownloadStatusReceiver receiver = new DownloadStatusReceiver();
        receiver.setListener(new DownloadStatusReceiver.OnReceiveListener() {
            @Override
            public void onStarted(String contentId) {
                events.add("start " + contentId);
            }

            @Override
            public void onProgress(String contentId, long totalSize, long downloadedSize,
                    String path, boolean readyToPlay) {
                // Recorded as downloaded/total, so the full download shows as progress
                // 102400/102400.
                events.add("progress " + downloadedSize + "/" + totalSize);
            }

            @Override
            public void onError(String contentId, DownloadError.Error error) {
                events.add("error " + error);
            }

            @Override
            public void onCompletion(String contentId) {
                events.add("completion");
            }
        });
        // RECEIVER_EXPORTED is passed explicitly because newer platform levels demand an export
        // flag on dynamic registration.
        mApp.registerReceiver(receiver, receiver.getIntentFilter(), Context.RECEIVER_EXPORTED);

        // The holder is given InAppStore's binder directly for the VUService component.
        VUServiceHolder holder = new VUServiceHolder(mApp,
                new ComponentName(mApp, VUService.class), mInApp.mBinder);
        // Content c1 is fetched from the local server's URL into internal storage under the name
        // f1.
        holder.getDLMgr().download("c1", "Title", mInApp.mServer.getUrl("/video/f1.mnv"), "f1",
                Storage.StorageType.INTERNAL.toInt());
        // Waits until the most recent event is an error, the outcome this test expects.
        InAppStore.waitFor(() -> events.size() > 0
                && events.get(events.size() - 1).startsWith("error"));

        assertEquals("start c1", events.get(0));
        // All 102400 bytes arrived before the licence step failed.
        assertTrue(events.contains("progress " + video.length + "/" + video.length));
        assertEquals("error " + DownloadError.Error.LicenseError, events.get(events.size() - 1));
        // After the licence error the downloaded bytes still sit under the .mnvtmp name in the
        // volume's VIDEO folder.
        assertArrayEquals(video, Files.readAllBytes(
                new File(mStorage, "VIDEO/f1.mnvtmp").toPath()));
        // The notification is looked up by its tag and by an id of c1's hashCode.
        Notification notification = shadowOf(mApp.getSystemService(NotificationManager.class))
                .getNotification("SOLSVDS_Notification", "c1".hashCode());
        assertEquals(mApp.getString(R.string.vuplugin_error_license),
                notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }
}
