/*
 * Checks that DevicePortalAdapter loads its tiles again when init follows destroy, by counting
 * loader-listener calls: one after the first init, two after the second. Before building the
 * adapter the test waits for UserSetting to finish loading and then marks network usage as
 * accepted.
 */
package com.sonyericsson.video.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.common.WifiManagerWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DevicePortalAdapterTest {

    /**
     * Polls up to 200 rounds of 10 ms, stopping once the count is reached; it never fails by
     * itself, so the final assertEquals catches a missing load.
     */
    private static void waitFor(int[] loads, int count) throws InterruptedException {
        for (int i = 0; i < 200 && loads[0] < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loadsTilesAgainWhenInitialisedAfterDestroy() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserSetting setting = UserSetting.getInstance(activity);
        // The setting is written only after its load finishes, polled the same way.
        for (int i = 0; i < 200 && !setting.isLoaded(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        setting.writeAsync("is_network_usage_accepted_prefs", true);
        DevicePortalAdapter adapter = new DevicePortalAdapter(activity,
                new WifiManagerWrapper(activity), DeviceTilesTask.TileSelectionMode.NO_SELECTION,
                null, 1, PortalAdapterBase.ViewType.LIST, -1);
        final int[] loads = new int[1];
        // The loader listener is registered before init, so the first load is counted too.
        adapter.registerLoaderListener(a -> loads[0]++);

        adapter.init();
        waitFor(loads, 1);
        adapter.destroy();
        adapter.init();
        waitFor(loads, 2);
        adapter.destroy();

        assertEquals(2, loads[0]);
    }
}
