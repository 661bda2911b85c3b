package com.sonyericsson.video.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.sonyericsson.video.R;
import com.sonyericsson.video.player.PlayerActivityTest;
import com.sonyericsson.video.player.service.IVideoPlayerService;
import com.sonyericsson.video.widget.PlayerFragmentContainerViewGroup;

import java.time.Duration;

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

    @Test
    public void homeMakesTheMiniPlayerAndATapOnItTheFullPlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IVideoPlayerService service = PlayerActivityTest.bindPlayerService(app);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                Uri.parse("file:///sdcard/Movies/one.mp4")), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Movies/one.mp4"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        BrowserActivity activity = BrowserActivityTest.start();
        BrowserActivityTest.card(activity.getWindow().getDecorView(), "One").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PlayerActivityTest.createVideoSurface(activity);
        PlayerActivityTest.waitFor(() -> player[0] != null && player[0].isPlaying());
        final PlayerFragmentContainerViewGroup container =
                activity.findViewById(R.id.player_fragment_container);

        shadowOf(activity).clickMenuItem(android.R.id.home);
        PlayerActivityTest.waitFor(container::isMiniPlayer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        container.performClick();
        PlayerActivityTest.waitFor(() -> !container.isMiniPlayer());

        // The engine holds a process-wide lock until the player is released.
        service.release();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
