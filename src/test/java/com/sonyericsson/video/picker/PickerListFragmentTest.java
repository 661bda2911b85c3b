/*
 * Checks that the video picker lists the MediaStore videos and, on a click, sets its activity's
 * result to the clicked video's content URI. Host adds PickerListFragment under the tag "picker"
 * and exposes a PermissionManager through PermissionManagerAccessable. The test grants read
 * storage and inserts two videos into TestMediaStore. After building Host, it waits for the list
 * to fill, clicks the second video's row and reads the result from the shadow activity.
 */
package com.sonyericsson.video.picker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.sonyericsson.video.browser.TestMediaStore;
import com.sonyericsson.video.security.PermissionManager;
import com.sonyericsson.video.security.PermissionManagerAccessable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PickerListFragmentTest {

    /** An app's activity hosting the picker. */
    public static class Host extends Activity implements PermissionManagerAccessable {
        /**
         * Built with the host activity and returned as is by getPermissionManager.
         */
        private final PermissionManager mPermissionManager = new PermissionManager(this);

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // commitNow attaches the fragment before onCreate returns, so
            // findFragmentByTag("picker") finds it right after setup.
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, PickerListFragment.newInstance(), "picker").commitNow();
        }

        @Override
        public PermissionManager getPermissionManager() {
            return mPermissionManager;
        }
    }

    @Test
    public void clickingAVideoReturnsItsUri() throws Exception {
        // Granted before the host is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE);
        TestMediaStore.register();
        TestMediaStore.addVideo(RuntimeEnvironment.getApplication(), "/sdcard/a.mp4", "a");
        Uri second = TestMediaStore.addVideo(RuntimeEnvironment.getApplication(),
                "/sdcard/b.mp4", "b");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        PickerListFragment picker =
                (PickerListFragment) host.getFragmentManager().findFragmentByTag("picker");
        ListView list = picker.getListView();
        // The list fills asynchronously: each round sleeps 20 ms and then runs the main looper's
        // queued work, for at most 100 rounds (about 2 s), stopping once both rows are there.
        for (int i = 0; i < 100 && list.getCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getCount());
        // Row order is not assumed: if row 0's id equals the numeric last path segment of the
        // second video's URI, row 0 is clicked, otherwise row 1.
        int position = list.getItemIdAtPosition(0) == Long.parseLong(second.getLastPathSegment())
                ? 0 : 1;
        list.performItemClick(null, position, list.getItemIdAtPosition(position));

        ShadowActivity shadow = shadowOf(host);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The expected URI is rebuilt on MediaStore's external video URI with the same id, so the
        // result must use that base and not the URI that addVideo returned.
        assertEquals(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                second.getLastPathSegment()), shadow.getResultIntent().getData());
    }
}
