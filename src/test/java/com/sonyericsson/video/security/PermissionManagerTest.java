/*
 * Starts the browser activity as a launcher would, answers its first permission request by denying
 * every requested permission, and checks that the deny-required dialog fragment gets added. A test
 * media store, the browser provider and a shadowed DRM client are set up first so that the
 * activity can start under Robolectric.
 */
package com.sonyericsson.video.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.sonyericsson.video.browser.BrowserActivity;
import com.sonyericsson.video.browser.ShadowDrmManagerClient;
import com.sonyericsson.video.browser.TestMediaStore;
import com.sonyericsson.video.browser.provider.BrowserProvider;
import com.sonyericsson.video.browser.provider.BrowserUris;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDrmManagerClient.class)
public class PermissionManagerTest {

    @Test
    public void deniedPermissionsAtStartShowTheDenyRequiredDialog() {
        TestMediaStore.register();
        // Registered before setup so the provider exists while the activity goes through create,
        // start and resume.
        Robolectric.setupContentProvider(BrowserProvider.class, BrowserUris.AUTHORITY);
        ActivityController<BrowserActivity> app = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        BrowserActivity activity = app.get();
        // The request made at start is expected to use the combined read request code.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PermissionManager.REQUEST_ID_READ_EXTERNAL_AND_DUID_READ, request.requestCode);
        // One DENIED per requested permission, since results are matched to permissions by index.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                denied);
        // Runs queued main-looper work, so a dialog shown through a posted task is present before
        // the lookup.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.getFragmentManager().findFragmentByTag(
                PermissionDenyRequiredDialog.TAG_PERMISSION_DENY_REQUIRED_DIALOG));
        app.destroy(); // ends its first-start check, as the process would
    }
}
