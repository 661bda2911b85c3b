/*
 * Starts the browser activity, gives its transition manager a VU download intent and checks that
 * the download note dialog is shown first. ShadowDrmManagerClient stands in for the platform DRM
 * client during the test.
 */
package com.sonyericsson.video.vu;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.sonyericsson.video.browser.BrowserActivity;
import com.sonyericsson.video.browser.BrowserActivityTest;
import com.sonyericsson.video.browser.ShadowDrmManagerClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDrmManagerClient.class)
public class VUTransitionManagerTest {

    @Test
    public void downloadOfStreamableRentalShowsNoteFirst() throws Exception {
        BrowserActivity activity = BrowserActivityTest.start();
        Intent download = VUDownloadIntentHelper.createVUDownloadIntent(
                VUDownloadIntentHelper.getDownloadExtras("c1", "Alien", true, 1000L));
        activity.getBrowserTransitionManager().start(activity, download);
        // Idling lets the dialog's fragment transaction commit before the tag lookup.
        BrowserActivityTest.idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("VUAbsDownloadNoteDialog"));
    }
}
