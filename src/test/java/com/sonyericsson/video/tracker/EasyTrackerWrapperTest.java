/*
 * Checks that a page view tracked right after init, before the tag manager container has loaded,
 * still ends up in the tag manager's data layer as screenName.
 */
package com.sonyericsson.video.tracker;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EasyTrackerWrapperTest {

    @Test
    public void pageViewQueuedBeforeContainerLoadIsPushedAfterIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EasyTrackerWrapper tracker = EasyTrackerWrapper.getInstance();
        tracker.init(app, true);
        tracker.trackPageView("Settings");

        // Idling runs the work init posted to the main looper; the loop then polls up to 200 times
        // at 10 ms, about two seconds, because the value can arrive later.
        ShadowLooper.idleMainLooper();
        DataLayer dataLayer = TagManager.getInstance(app).getDataLayer();
        for (int i = 0; i < 200 && dataLayer.get("screenName") == null; i++) {
            Thread.sleep(10);
        }

        assertEquals("Settings", dataLayer.get("screenName"));
    }
}
