/*
 * Checks BrowserActivity's first-start welcome screen in a simulated fresh process. freshProcess
 * empties the stored preferences and, through reflection, resets the UserSetting singleton and
 * WelcomeScreenChecker's first-time state, so each scenario starts from no settings even when two
 * run in one test. A scenario starts the activity, runs BrowserActivityTest.runMetadataSync,
 * expects the welcome fragment, answers it with a button and reads the resulting settings. The
 * second test stops the activity before the settings have loaded and expects the welcome fragment
 * once the activity is restarted.
 */
package com.sonyericsson.video.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.provider.BrowserProvider;
import com.sonyericsson.video.browser.provider.BrowserUris;
import com.sonyericsson.video.common.UserSetting;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDrmManagerClient.class)
public class WelcomeScreenCheckerTest {

    /** A fresh process with no settings, its providers created. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Application freshProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Mode 0 is MODE_PRIVATE; commit writes synchronously, so the file is already empty before
        // the singleton is cleared.
        app.getSharedPreferences("USER_PREFERENCES", 0).edit().clear().commit();
        // Clears the cached singleton by reflection; if the field is renamed, this throws
        // NoSuchFieldException.
        Field setting = UserSetting.class.getDeclaredField("sInstance");
        setting.setAccessible(true);
        setting.set(null, null);
        Field state = WelcomeScreenChecker.class.getDeclaredField("sFirstTimeCheckState");
        state.setAccessible(true);
        // The raw Class cast lets Enum.valueOf look the constant up by name without naming the
        // field's enum type; a missing NOT_STARTED constant throws IllegalArgumentException.
        state.set(null, Enum.valueOf((Class) state.getType(), "NOT_STARTED"));
        // Grants read storage permission on the application's shadow, then registers the test
        // media store and the browser provider.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TestMediaStore.register();
        Robolectric.setupContentProvider(BrowserProvider.class, BrowserUris.AUTHORITY);
        return app;
    }

    /** A first start of the app (fresh process, no settings) answered with the given button. */
    private static UserSetting firstStartAnswering(int button) throws Exception {
        Application app = freshProcess();
        // setup drives the activity through create, start, post-create, resume and visible.
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        BrowserActivityTest.runMetadataSync(app);
        // The fragment must be present before the click, or the button lookup below would return
        // null.
        assertNotNull(activity.getFragmentManager().findFragmentByTag("WelcomeFragment"));

        activity.findViewById(button).performClick();
        BrowserActivityTest.runMetadataSync(app);

        // Once answered, the fragment is gone, and the settings are read through the activity's
        // context.
        assertNull(activity.getFragmentManager().findFragmentByTag("WelcomeFragment"));
        return UserSetting.getInstance(activity);
    }

    @Test
    public void agreeAndNotNowEachSetTheStoreLinkAndEndTheFirstStart() throws Exception {
        // Both answers run in one test; freshProcess between them resets the state the first
        // answer left behind.
        UserSetting agreed = firstStartAnswering(R.id.agree_button_selector);
        assertTrue(agreed.isVULinkAvailable());
        assertTrue(agreed.isFirstTimeWelcomeScreenShown());

        UserSetting notNow = firstStartAnswering(R.id.deny_button_selector);
        assertEquals(false, notNow.isVULinkAvailable());
        assertTrue(notNow.isFirstTimeWelcomeScreenShown());
    }

    @Test
    public void settingsLoadedWhileStoppedShowTheWelcomeScreenOnReturn() throws Exception {
        Application app = freshProcess();
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(
                BrowserActivity.class, new Intent(Intent.ACTION_MAIN));
        // The user leaves the app before its settings have loaded.
        controller.create().start().resume().pause().stop();
        BrowserActivityTest.runMetadataSync(app);
        // The settings finish loading while the activity is stopped.
        assertTrue(UserSetting.getInstance(app).isLoaded());

        // restart, start and resume bring the same activity instance back, where the welcome
        // fragment is expected.
        controller.restart().start().resume();
        BrowserActivityTest.runMetadataSync(app);
        assertNotNull(controller.get().getFragmentManager().findFragmentByTag("WelcomeFragment"));
        // Answering the screen ends the first start before the test finishes.
        controller.get().findViewById(R.id.deny_button_selector).performClick();
        BrowserActivityTest.runMetadataSync(app);
    }
}
