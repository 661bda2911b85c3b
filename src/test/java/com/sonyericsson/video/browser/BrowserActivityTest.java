package com.sonyericsson.video.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.provider.BrowserProvider;
import com.sonyericsson.video.browser.provider.BrowserUris;
import com.velnenor.cardview.CardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDrmManagerClient.class)
public class BrowserActivityTest {

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Launches the app with two videos in the MediaStore, past the welcome screen of a first start. */
    static BrowserActivity start() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TestMediaStore.register();
        // Android creates the app's providers on the main thread when the process starts.
        Robolectric.setupContentProvider(BrowserProvider.class, BrowserUris.AUTHORITY);
        TestMediaStore.addVideo(app, "/sdcard/Movies/one.mp4", "One");
        TestMediaStore.addVideo(app, "/sdcard/Movies/two.mp4", "Two");
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        TestMediaStore.runMetadataSync(app);
        View notNow = activity.findViewById(R.id.deny_button_selector);
        if (notNow != null) {
            notNow.performClick();
        }
        idle();
        return activity;
    }

    /** The card (a child of a CardView) showing the given title. */
    static View card(View view, String title) {
        if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
            View v = view;
            while (!(v.getParent() instanceof CardView)) {
                v = (View) v.getParent();
            }
            return v;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = card(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void startShowsTheMediaStoreVideosAsCards() throws Exception {
        View root = start().getWindow().getDecorView();
        assertNotNull(card(root, "One"));
        assertNotNull(card(root, "Two"));
        assertNotNull(card(root, "Movies"));
    }

    private static Intent playerIntent(BrowserActivity activity, boolean showDetail) {
        Fragment player = activity.getFragmentManager().findFragmentByTag("PlayerWrapperFragment")
                .getChildFragmentManager().findFragmentByTag("PlayerFragment");
        assertEquals(showDetail, player.getArguments().getBoolean("show_detail"));
        return player.getArguments().getParcelable("intent");
    }

    @Test
    public void clickingAVideoCardStartsItsPlayback() throws Exception {
        BrowserActivity activity = start();
        card(activity.getWindow().getDecorView(), "One").performClick();
        idle();
        Intent intent = playerIntent(activity, false);
        assertEquals("com.sonyericsson.video.action.START_PLAYBACK", intent.getAction());
        assertEquals("/sdcard/Movies/one.mp4", intent.getData().getPath());
    }

    @Test
    public void anItemsInformationIntentOpensThePlayerWithItsDetails() throws Exception {
        BrowserActivity activity = start();
        Intent info = new Intent("com.sonyericsson.video.action.START_PLAYBACK_WITH_DETAIL");
        info.setDataAndType(Uri.parse("file:///sdcard/Movies/one.mp4"), "video/mp4");
        activity.getBrowserTransitionManager().start(activity, info);
        idle();
        assertEquals(info.getData(), playerIntent(activity, true).getData());
    }
}
