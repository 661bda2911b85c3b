package com.sonyericsson.video.vu;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VUTransitionManagerTest {

    /** A screen that offers the store client, as the browser and details screens do. */
    public static class StoreScreen extends Activity implements VUServiceClientAccessible {
        private VUServiceClient mClient;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mClient = new VUServiceClient(this);
        }

        @Override
        public VUServiceClient getVUServiceClient() {
            return mClient;
        }
    }

    @Test
    public void downloadOfStreamableRentalShowsNoteFirst() {
        StoreScreen screen = Robolectric.buildActivity(StoreScreen.class).setup().get();
        Intent download = VUDownloadIntentHelper.createVUDownloadIntent(
                VUDownloadIntentHelper.getDownloadExtras("c1", "Alien", true, 1000L));
        new VUTransitionManager().start(screen, download);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.getFragmentManager().findFragmentByTag("VUAbsDownloadNoteDialog"));
    }
}
