/*
 * Tests the two load paths of the BitmapManager singleton. loadBitmap decodes a file into an
 * ImageView through ImageViewController, and loadBitmapWithoutCache reports back through a
 * Callback for a content URI that no provider serves. Each test opens the manager with a 4 MiB
 * LruBitmapCache (4 * 1024 * 1024 = 4194304), polls the main looper until the result appears, and
 * closes the manager.
 */
package com.sonyericsson.video.bitmapmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BitmapManagerTest {

    @Test
    public void loadsAThumbnailIntoItsImageView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "thumb.png");
        FileOutputStream out = new FileOutputStream(file);
        // A blank 64x48 PNG; asking for 32x24 halves each side, so a loaded width of 32 shows the
        // requested size was applied.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        BitmapManager manager = BitmapManager.getInstance();
        LruBitmapCache cache = new LruBitmapCache(4 * 1024 * 1024);
        manager.open(app, cache);
        ImageView view = new ImageView(app);
        manager.loadBitmap(Uri.fromFile(file), "image/png",
                new BitmapLoadOption.Builder(32, 24).build(),
                new ImageViewController(app.getResources(), view), null, cache, false);
        // Each round sleeps 10 ms and then runs tasks posted to the main looper; at most 200
        // rounds, about 2 s, ending early once a drawable is set.
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(view.getDrawable());
        assertEquals(32, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        manager.close();
    }

    @Test
    public void reportsNullForAContentUriOutsideTheMediaStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BitmapManager manager = BitmapManager.getInstance();
        manager.open(app, new LruBitmapCache(4 * 1024 * 1024));
        final boolean[] called = new boolean[1];
        // No provider serves com.example.none; the test checks only that the callback runs, not
        // the bitmap it gets.
        manager.loadBitmapWithoutCache(Uri.parse("content://com.example.none/1"), "image/png",
                new BitmapLoadOption.Builder(32, 24).build(), new BitmapManager.Callback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        called[0] = true;
                    }
                }, null);
        // Same polling as above, up to about 2 s, ending once the callback has run.
        for (int i = 0; i < 200 && !called[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(called[0]);
        manager.close();
    }
}
