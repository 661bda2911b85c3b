/*
 * Tests winding in DefaultPlayerImpl with Robolectric's ShadowMediaPlayer. Setting a play speed
 * and letting the main looper run moves the position, and the test checks where it stops and how
 * many completions fire.
 */
package com.sonyericsson.mediaproxy.player.defaultplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.sonyericsson.mediaproxy.player.IMediaPlayer;
import com.sonyericsson.mediaproxy.player.IPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** Fast-forward and rewind wind by seeking, within the buffered part of the content. */
@RunWith(RobolectricTestRunner.class)
public class DefaultPlayerImplTest {

    /**
     * Counts completion callbacks over the whole test, so each assertion checks a running total.
     */
    private final AtomicInteger mCompletions = new AtomicInteger();

    private DefaultPlayerImpl prepared(String path) throws Exception {
        Uri uri = Uri.parse("file://" + path);
        // Registers a 10000 ms duration with no preparation delay for this URI, so prepare
        // succeeds and the ends lie at 0 and 10000.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                uri), new ShadowMediaPlayer.MediaInfo(10000, 0));
        DefaultPlayerImpl player = new DefaultPlayerImpl();
        player.setDataSource(RuntimeEnvironment.getApplication(), uri);
        player.setOnCompletionListener(p -> mCompletions.incrementAndGet());
        player.setOnSeekCompleteListener(p -> { });
        player.prepare();
        return player;
    }

    private static void wind(IPlayer player, float speed) {
        player.setPlaySpeed(speed);
        // Advances the main looper by three seconds so that work the player posted to it runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void windingStopsAtTheEndsAndAtTheBufferedPart() throws Exception {
        DefaultPlayerImpl player = prepared("/sdcard/w.mp4");
        // At speed 8, three seconds would cover more than the 10000 ms duration, so the position
        // stops at the end and one completion fires.
        wind(player, 8f);
        assertEquals(10000, player.getCurrentPosition());
        assertEquals(1, mCompletions.get());

        wind(player, -8f);
        assertEquals(0, player.getCurrentPosition());
        assertEquals(2, mCompletions.get());

        // Only half is buffered: winding waits there without completing.
        player.onBufferingUpdate((IMediaPlayer) null, 50);
        wind(player, 8f);
        assertEquals(5000, player.getCurrentPosition());
        assertEquals(2, mCompletions.get());
        player.release();
    }
}
