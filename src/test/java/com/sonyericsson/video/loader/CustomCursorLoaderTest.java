/*
 * Robolectric test of CustomCursorLoader with a controller whose init and destroy do nothing,
 * leaving only its listener in use. The loader loads on start and reloads when the test media
 * store changes. It delivers nothing while observation is suspended, and reloads when observation
 * resumes with true.
 */
package com.sonyericsson.video.loader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Loader;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;

import com.sonyericsson.video.browser.TestMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomCursorLoaderTest {
    private Cursor mResult;
    /**
     * Counts results handed to the listener; await compares against it.
     */
    private int mDeliveries;

    private static class Controller extends ObserverController {
        @Override
        protected void init() {
        }

        @Override
        protected void destroy() {
        }
    }

    /**
     * Polls up to 200 times, 10 ms apart, idling the main looper, and returns once enough results
     * arrived; it never fails itself, leaving that to the assertions after it.
     */
    private void await(int deliveries) throws InterruptedException {
        for (int i = 0; i < 200 && mDeliveries < deliveries; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void reloadsOnChangeUnlessObservationIsSuspended() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestMediaStore.register();
        TestMediaStore.addVideo(app, "/sdcard/a.mp4", "a");
        Controller controller = new Controller();
        CustomCursorLoader loader = new CustomCursorLoader(app,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null,
                Executors.newSingleThreadExecutor(), controller);
        loader.registerListener(0, new Loader.OnLoadCompleteListener<Cursor>() {
            @Override
            public void onLoadComplete(Loader<Cursor> l, Cursor data) {
                mResult = data;
                mDeliveries++;
            }
        });
        loader.startLoading();
        await(1);
        assertEquals(1, mResult.getCount());

        controller.getListener().onSuspendObservation();
        TestMediaStore.addVideo(app, "/sdcard/b.mp4", "b");
        // Waits the full two seconds here, since no delivery is expected while suspended.
        await(2);
        assertEquals(1, mDeliveries);

        // Resuming with true brings the change missed while suspended, so the next result holds
        // both videos.
        controller.getListener().onResumeObservation(true);
        await(2);
        assertEquals(2, mResult.getCount());

        TestMediaStore.addVideo(app, "/sdcard/c.mp4", "c");
        await(3);
        assertEquals(3, mResult.getCount());
    }
}
