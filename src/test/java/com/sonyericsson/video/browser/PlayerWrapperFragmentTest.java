/*
 * Tests the browser's embedded player moving between full and mini player modes. play() binds the
 * video player service, gives ShadowMediaPlayer a 60-second clip for one.mp4, captures the
 * MediaPlayer the app creates, starts the browser, taps card "One", creates the video surface and
 * waits until playback runs. Each test then uses the Home menu item, a tap or synthetic
 * multi-pointer touches and waits for isMiniPlayer to change; tearDown finishes the player and
 * releases the service after every test.
 */
package com.sonyericsson.video.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sonyericsson.video.R;
import com.sonyericsson.video.player.PlayerActivityTest;
import com.sonyericsson.video.player.PlayerTransitionManagerAccessible;
import com.sonyericsson.video.player.service.IVideoPlayerService;
import com.sonyericsson.video.widget.PlayerFragmentContainerViewGroup;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The player inside the browser goes to the mini player and back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDrmManagerClient.class)
public class PlayerWrapperFragmentTest {

    /**
     * Both are set by play() and used by tearDown; a null activity means play() never got that
     * far, and tearDown does nothing.
     */
    private IVideoPlayerService mService;
    private BrowserActivity mActivity;

    /** Starts the app and plays "One"; returns the player's container, in full player mode. */
    private PlayerFragmentContainerViewGroup play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        mService = PlayerActivityTest.bindPlayerService(app);
        // Registered under both the file URI and the bare path, so either form that reaches
        // MediaPlayer has media info: 60000 ms duration, 0 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                Uri.parse("file:///sdcard/Movies/one.mp4")), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Movies/one.mp4"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        final MediaPlayer[] player = new MediaPlayer[1];
        // Keeps the MediaPlayer the code under test creates, so the wait below can poll isPlaying
        // on it.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        BrowserActivity activity = mActivity = BrowserActivityTest.start();
        BrowserActivityTest.card(activity.getWindow().getDecorView(), "One").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PlayerActivityTest.createVideoSurface(activity);
        PlayerActivityTest.waitFor(() -> player[0] != null && player[0].isPlaying());
        return activity.findViewById(R.id.player_fragment_container);
    }

    /** The engine holds a process-wide lock until the player is closed and released. */
    @After
    public void tearDown() throws Exception {
        if (mActivity == null) {
            return;
        }
        // Finish the player through its transition manager, release the service, then run the main
        // looper 100 times with 10 ms sleeps so both finish before the next test.
        PlayerTransitionManagerAccessible.Accessor.get(mActivity).start(mActivity,
                new Intent("com.sonyericsson.video.action.FINISH_PLAYER"));
        mService.release();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void homeMakesTheMiniPlayerAndATapOnItTheFullPlayer() throws Exception {
        final PlayerFragmentContainerViewGroup container = play();
        BrowserActivity activity = mActivity;

        shadowOf(activity).clickMenuItem(android.R.id.home);
        PlayerActivityTest.waitFor(container::isMiniPlayer);
        // Lets a second of main-looper time pass so tasks delayed by the switch run before the
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        container.performClick();
        PlayerActivityTest.waitFor(() -> !container.isMiniPlayer());
    }

    /**
     * xy holds one x,y pair per pointer, and pointer i gets id i; eight floats make four pointers.
     * The trailing arguments set meta state, buttons, device, edge flags, source and flags to 0
     * and both precisions to 1.
     */
    private static void touch(View view, long down, long time, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, time, action, count, props, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void aDragDownHeldStillAfterATwoFingerTouchMakesTheMiniPlayer() throws Exception {
        final PlayerFragmentContainerViewGroup container = play();
        View pager = mActivity.findViewById(R.id.player_video_pager);
        float x = pager.getWidth() / 2f;
        float y = pager.getHeight() / 3f;
        View root = mActivity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        touch(root, t, t, MotionEvent.ACTION_DOWN, x, y);
        // Shifting 1 by 8 sets the action's pointer index to 1: a second finger goes down 50 px to
        // the right, then lifts, before the first finger lifts.
        touch(root, t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), x, y, x + 50, y);
        touch(root, t, t + 20, MotionEvent.ACTION_POINTER_UP | (1 << 8), x, y, x + 50, y);
        touch(root, t, t + 30, MotionEvent.ACTION_UP, x, y);

        t = SystemClock.uptimeMillis();
        // A new gesture: one finger down, held still for a second of looper time, then ten moves
        // of 40 px each, 400 px down in all, and up.
        touch(root, t, t, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long now = SystemClock.uptimeMillis();
        for (int i = 1; i <= 10; i++) {
            touch(root, t, now + 10 * i, MotionEvent.ACTION_MOVE, x, y + 40 * i);
        }
        touch(root, t, now + 110, MotionEvent.ACTION_UP, x, y + 400);
        PlayerActivityTest.waitFor(container::isMiniPlayer);
    }
}
