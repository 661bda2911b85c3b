/*
 * Checks SafeCursorLoader against TestMediaStore. With one video row, an unfiltered load returns a
 * cursor of count 1, and a selection naming a column the table lacks makes loadInBackground return
 * null instead of throwing. @Config swaps the app's Application class for the platform one.
 */
package com.sonyericsson.video.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.provider.MediaStore;

import com.sonyericsson.video.browser.TestMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SafeCursorLoaderTest {

    @Test
    public void aFailingQueryGivesNoCursorInsteadOfAnException() {
        Application app = RuntimeEnvironment.getApplication();
        TestMediaStore.register();
        TestMediaStore.addVideo(app, "/sdcard/a.mp4", "a");
        assertEquals(1, new SafeCursorLoader(app, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null).loadInBackground().getCount());
        assertNull(new SafeCursorLoader(app, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, "no_such_column = 1", null, null).loadInBackground());
    }
}
