/*
 * Each test gets a fresh fixture and a primary mounted volume under the app's files directory. It
 * also gets a connected wifi network and a receiver that records download broadcasts in order.
 * Start and completion are stored by their action suffix, and errors by the VUError name of their
 * code extra, so one list holds both. Tests then set the battery by sticky broadcast, start a
 * download through the service's download manager and wait for an event count.
 */
package com.sonyericsson.video.vuplugin.downloadmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Process;
import android.os.storage.StorageManager;

import com.draratro.snei.vu.vuplugin.downloadmanager.DownloadItemInfo;
import com.draratro.snei.vu.vuplugin.downloadmanager.IDLMgr;
import com.draratro.snei.vu.vuplugin.downloadmanager.IDLMgrCallback;
import com.sonyericsson.video.vu.VUServiceHolder;
import com.sonyericsson.video.vuplugin.InAppStore;
import com.sonyericsson.video.vuplugin.VUError;
import com.sonyericsson.video.vuplugin.VUService;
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
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DLMgrTest {

    /**
     * Common prefix of the download actions; onReceive strips it so events are kept as short
     * names.
     */
    private static final String ACTION = "com.draratro.snei.vu.vuplugin.action.";

    private InAppStore mInApp;
    private Application mApp;
    private File mStorage;
    /**
     * The receiver adds events while the test thread reads them in waitFor, so the list is
     * copy-on-write.
     */
    private final List<String> mEvents = new CopyOnWriteArrayList<String>();
    private IDLMgr mDLMgr;

    @Before
    public void setUp() throws Exception {
        mInApp = new InAppStore();
        mApp = RuntimeEnvironment.getApplication();
        mStorage = new File(mApp.getFilesDir(), "storage");
        // Partial files appear in VIDEO, named after the file name plus mnvtmp, so the folder must
        // exist before tests pre-write them.
        new File(mStorage, "VIDEO").mkdirs();
        shadowOf(mApp.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", mStorage, "Internal", Process.myUserHandle(),
                        "mounted").setIsPrimary(true).build());
        shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"DOWNLOAD_START", "DOWNLOAD_ERROR",
                "DOWNLOAD_COMPLETION"}) {
            filter.addAction(ACTION + action);
        }
        mApp.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction().substring(ACTION.length());
                mEvents.add(action.equals("DOWNLOAD_ERROR") ? VUError.fromCode(intent.getIntExtra(
                        "com.draratro.snei.vu.vuplugin.extra.ERROR_CODE", 0)).name() : action);
            }
        }, filter, Context.RECEIVER_EXPORTED);
        mDLMgr = new VUServiceHolder(mApp, new ComponentName(mApp, VUService.class),
                mInApp.mBinder).getDLMgr();
    }

    @After
    public void tearDown() throws Exception {
        mInApp.stop();
    }

    /**
     * Sticky, so code that registers for battery changes later still gets the last state at once;
     * plugged 0 means on battery.
     */
    private void setBattery(int level, int plugged) {
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    @Test
    public void lowBatteryPausesAndChargerResumesFromThePartialFile() throws Exception {
        // 64 KiB of the byte 7. The partial file holds its first 1000 bytes, so a resume must
        // fetch the other 64536 bytes for the file to match.
        byte[] video = new byte[64 * 1024];
        Arrays.fill(video, (byte)7);
        mInApp.mContent.putFile("/v/f2.mnv", video);
        File temp = new File(mStorage, "VIDEO/f2.mnvtmp");
        Files.write(temp.toPath(), Arrays.copyOf(video, 1000));
        // Level 5 on battery makes the download pause right after it starts.
        setBattery(5, 0);

        mDLMgr.download("c2", "Title", mInApp.mServer.getUrl("/v/f2.mnv"), "f2",
                Storage.StorageType.INTERNAL.toInt());
        InAppStore.waitFor(() -> mEvents.size() == 2);
        assertEquals(Arrays.asList("DOWNLOAD_START", "PAUSED_LOW_BATTERY"), mEvents);
        // The pause came before any transfer, so the partial file still holds the 1000 bytes
        // written by the test.
        assertEquals(1000, temp.length());

        // A charger plus the power-connected broadcast resumes the paused download, which adds a
        // second start and a final event.
        setBattery(5, BatteryManager.BATTERY_PLUGGED_AC);
        mApp.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Signed out, the resumed download ends at the licence step.
        InAppStore.waitFor(() -> mEvents.size() == 4);
        assertEquals(Arrays.asList("DOWNLOAD_START", "PAUSED_LOW_BATTERY", "DOWNLOAD_START",
                "ERROR_INVALID_ACCOUNT"), mEvents);
        // The partial file now equals the whole video, so the resume appended from offset 1000. It
        // is still the mnvtmp file because the licence step failed.
        assertArrayEquals(video, Files.readAllBytes(temp.toPath()));
    }

    @Test
    public void unreachableServerEndsInANetworkError() throws Exception {
        // The URL is taken while the server runs, then the server is stopped, so the address no
        // longer answers.
        String url = mInApp.mServer.getUrl("/v/f4.mnv");
        mInApp.stop();
        // Full battery on a charger, so the only reason left to fail is the network.
        setBattery(100, BatteryManager.BATTERY_PLUGGED_AC);

        mDLMgr.download("c4", "Title", url, "f4", Storage.StorageType.INTERNAL.toInt());
        InAppStore.waitFor(() -> mEvents.size() == 2);
        assertEquals(Arrays.asList("DOWNLOAD_START", "ERROR_NETWORK_CONNECTION"), mEvents);
    }

    @Test
    public void cancelRemovesThePausedDownloadFromTheListAndStorage() throws Exception {
        mInApp.mContent.putFile("/v/f3.mnv", new byte[4096]);
        File temp = new File(mStorage, "VIDEO/f3.mnvtmp");
        // A 100-byte partial file that cancel must delete; low battery keeps the download paused
        // and in the list.
        Files.write(temp.toPath(), new byte[100]);
        setBattery(5, 0);
        mDLMgr.download("c3", "Title", mInApp.mServer.getUrl("/v/f3.mnv"), "f3",
                Storage.StorageType.INTERNAL.toInt());
        InAppStore.waitFor(() -> mEvents.size() == 2);

        // Each onGetDownloadList answer is appended. The first comes from the call before cancel
        // and the second from the call after the partial file is gone.
        final List<List<DownloadItemInfo>> lists =
                new CopyOnWriteArrayList<List<DownloadItemInfo>>();
        mDLMgr.registerCallback(new IDLMgrCallback.Stub() {
            @Override
            public void onGetDownloadList(List<DownloadItemInfo> list) {
                lists.add(list);
            }

            @Override
            public void onGetAvailableStorages(List<Storage> storages) {
            }

            @Override
            public void onGetDefaultStorage(int storageType) {
            }

            @Override
            public void onIsStorageSelectable(boolean isSelectable) {
            }

            @Override
            public void onGetLicenseLocation(int location) {
            }
        });
        mDLMgr.getDownloadList();
        mDLMgr.cancel("c3");
        // The file vanishing marks the end of cancel, so the second list request sees its result.
        InAppStore.waitFor(() -> !temp.exists());
        mDLMgr.getDownloadList();

        assertEquals("c3", lists.get(0).get(0).getContentId());
        // DownloadItemInfo reports errors with the other package's VUError, so that enum is used
        // here.
        assertEquals(com.draratro.snei.vu.vuplugin.VUError.PAUSED, lists.get(0).get(0).getError());
        assertTrue(lists.get(1).isEmpty());
    }
}
