/*
 * Drives BrowserActivity end to end under Robolectric. start() registers a fake MediaStore holding
 * two videos, sets up BrowserProvider, launches the activity, runs any MetadataService starts it
 * asked for and dismisses a first-start welcome screen. The tests then find views by walking the
 * hierarchy (card, cardView), feed synthetic touches, fire transition intents and check fragments,
 * back stack, scroll position and view detachment. idle, runMetadataSync, start and card are
 * static so other test classes reuse them.
 */
package com.sonyericsson.video.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.provider.BrowserProvider;
import com.sonyericsson.video.browser.provider.BrowserUris;
import com.sonyericsson.video.metadata.MetadataService;
import com.velnenor.cardview.CardView;
import com.velnenor.cardview.item.CardItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDrmManagerClient.class)
public class BrowserActivityTest {

    /**
     * About 1 s in total: 50 rounds of a 20 ms sleep followed by a main-looper run, so results
     * posted back from other threads reach the views before the test looks.
     */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the metadata service starts the app asked for, as the system would, until idle. */
    public static void runMetadataSync(Application app) throws InterruptedException {
        Intent intent;
        // getNextStartedService removes each queued start as it returns it, so the loop drains the
        // queue; starts issued while a service runs are picked up in the same loop, and intents
        // for any other service are dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (MetadataService.class.getName().equals(intent.getComponent().getClassName())) {
                // Flags 0 and start id 1, as for a service's first start.
                Robolectric.buildService(MetadataService.class, intent).create()
                        .startCommand(0, 1);
            }
        }
        idle();
    }

    /** Launches the app with two MediaStore videos, past a first start's welcome screen. */
    public static BrowserActivity start() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TestMediaStore.register();
        // Android creates the app's providers on the main thread when the process starts.
        Robolectric.setupContentProvider(BrowserProvider.class, BrowserUris.AUTHORITY);
        TestMediaStore.addVideo(app, "/sdcard/Movies/one.mp4", "One");
        TestMediaStore.addVideo(app, "/sdcard/Movies/two.mp4", "Two");
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        runMetadataSync(app);
        // The welcome screen appears only on a first start; when the button is absent the click is
        // skipped.
        View notNow = activity.findViewById(R.id.deny_button_selector);
        if (notNow != null) {
            notNow.performClick();
        }
        idle();
        return activity;
    }

    /** The card (a child of a CardView) showing the given title. */
    static View card(View view, String title) {
        // Depth-first search; on a TextView whose text equals the title, it climbs parents until
        // the next parent is a CardView and returns that ancestor, the card item itself. Returns
        // null when no view has the title.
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
    }

    /**
     * PlayerFragment is a child of PlayerWrapperFragment, so it is found through the wrapper's
     * child fragment manager; asserts its show_detail argument and returns the intent it was
     * given.
     */
    private static Intent playerIntent(BrowserActivity activity, boolean showDetail) {
        Fragment player = activity.getFragmentManager().findFragmentByTag("PlayerWrapperFragment")
                .getChildFragmentManager().findFragmentByTag("PlayerFragment");
        assertEquals(showDetail, player.getArguments().getBoolean("show_detail"));
        return player.getArguments().getParcelable("intent");
    }

    @Test
    public void clickingAVideoCardStartsItsPlayback() throws Exception {
        BrowserActivity activity = start();
        // A plain card click gives the player a START_PLAYBACK intent for one.mp4 with show_detail
        // false.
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
        // The with-detail action opens the same player with show_detail true, for the same data
        // URI.
        activity.getBrowserTransitionManager().start(activity, info);
        idle();
        assertEquals(info.getData(), playerIntent(activity, true).getData());
    }

    @Test
    public void backFromAChildCategoryOpenedFromHomeReturnsHome() throws Exception {
        BrowserActivity activity = start();
        // A child category for the internal-memory preset's items, opened from home, pushes one
        // back-stack entry; back must pop it to zero.
        Intent child = new Intent("com.sonyericsson.video.action.SHOW_CATEGORY",
                BrowserUris.Default.getItemsUri(activity.getResources()
                        .getInteger(R.integer.browser_preset_id_internal_memory)));
        child.putExtra("key_title", "Folder");
        child.putExtra("key_is_category_child", true);
        activity.getBrowserTransitionManager().start(activity, child);
        idle();
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
        // The drawer introduction may still be open; the user closes it first.
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout))
                .closeDrawer(activity.findViewById(R.id.drawer_wrap), false);
        idle();
        activity.onBackPressed();
        idle();
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
    }

    /**
     * Depth-first, returning the first CardView that is shown, or null.
     */
    static CardView cardView(View view) {
        if (view instanceof CardView && view.isShown()) {
            return (CardView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CardView found = cardView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * One drag at x = 100: down at fromY, ten moves 100 ms apart at evenly spaced heights, up at
     * 1100 ms. For 400 to 100 the moves go to 400 - 30k, i.e. 370, 340, ... 100.
     */
    private static void drag(View view, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int k = 1; k <= 10; k++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 100, MotionEvent.ACTION_MOVE,
                    100, fromY + (toY - fromY) * k / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void draggingTheCardGridScrollsItWithinItsContent() throws Exception {
        CardView grid = cardView(start().getWindow().getDecorView());
        drag(grid, 400, 100);
        idle();
        // Dragging up scrolls the grid down; with two cards the scroll is expected to reach the
        // content's end.
        int end = grid.getScrollY();
        assertTrue(end > 0);
        // A second identical drag leaves the scroll unchanged, so the first already hit the limit.
        drag(grid, 400, 100);
        idle();
        assertEquals(end, grid.getScrollY());
        // Dragging back down returns exactly to the top, never past it.
        drag(grid, 100, 400);
        idle();
        assertEquals(0, grid.getScrollY());
    }

    @Test
    public void aRemovedCardsPreparedPanelLeavesTheWindow() throws Exception {
        BrowserActivity activity = start();
        // One-element array so the anonymous listener can set a flag the test reads.
        final boolean[] detached = new boolean[1];
        ((CardItemView) card(activity.getWindow().getDecorView(), "One"))
                .getAdjacentViewById(R.id.bottom_panel)
                .addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        detached[0] = true;
                    }
                });
        // Deleting "One" from the MediaStore and rerunning the metadata sync, which also idles,
        // must remove its card and detach the panel prepared next to it.
        activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.TITLE + "=?", new String[] {"One"});
        runMetadataSync(activity.getApplication());
        assertTrue(detached[0]);
    }
}
