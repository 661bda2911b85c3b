/*
 * Tests ServicePlayer against a fake remote player service that Robolectric's shadow application
 * binds in place of a real one. The fake answers open, play, pause and release with state
 * broadcasts carrying the player id it was given, and it records every seek position it receives.
 * Each test builds a player with playerOn and drives it through setDataSource, prepare and start,
 * then checks what reached the fake or what the player reports. The fake broadcasts a position
 * only when the test calls reached, so the test decides when a pending seek counts as done.
 */
package com.sonyericsson.mediaproxy.player.serviceplayer;

import static com.sonyericsson.video.player.PlayerActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sonyericsson.mediaproxy.playerservice.IPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** Seeks of the player that plays on another app's player service. */
@RunWith(RobolectricTestRunner.class)
public class ServicePlayerTest {

    /**
     * Prefix shared by every action, extra and state value the fake broadcasts; a full name is the
     * prefix plus a suffix, e.g. CB + "STATE_OPENED".
     */
    private static final String CB = "com.sonyericsson.mediaproxy.playerservice.playercallbacks.";
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** The other app's player service: answers with its state broadcasts, records seeks. */
    class Remote extends IPlayerService.Stub {
        /**
         * The test thread reads these while waitFor polls, so the list tolerates concurrent reads
         * and the id is volatile.
         */
        final List<Integer> mSeeks = new CopyOnWriteArrayList<>();
        /**
         * Stays null until the player calls setPlayerId, so any broadcast sent earlier carries a
         * null id.
         */
        volatile String mId;

        void send(Intent intent) {
            // Tags each intent with the id the player gave, then sends it as an application-wide
            // broadcast.
            mApp.sendBroadcast(intent.putExtra(CB + "EXTRA_PLAYER_ID", mId));
        }

        void state(String state) {
            send(new Intent(CB + "ACTION_PLAYER_STATE").putExtra(CB + "EXTRA_STATE", CB + state));
        }

        void reached(int msec) {
            send(new Intent(CB + "ACTION_PLAYBACK_INFO")
                    .putExtra(CB + "EXTRA_PLAYBACK_POSITION_CHANGED", msec));
        }

        public void init() { }
        public void setPlayerId(String id) { mId = id; }
        /**
         * Open answers at once with STATE_OPENED; no position report follows, and duration and
         * position come only from the getters below.
         */
        public void open(Uri uri, int flags, int pos, boolean play, Bundle extras) { state("STATE_OPENED"); }
        public void play() { state("STATE_PLAYING"); }
        public void pause() { state("STATE_PAUSED"); }
        /**
         * Only records the seek; no position broadcast follows, so the seek stays pending until
         * the test calls reached.
         */
        public void setPlaybackPosition(int msec) { mSeeks.add(msec); }
        public int getPlaybackPosition() { return 0; }
        /**
         * A fixed 60-second duration, longer than every seek target used in the tests.
         */
        public int getDuration() { return 60000; }
        public void release() { state("STATE_RELEASED"); }
    }

    /** A player bound to the given remote player service. */
    private ServicePlayer playerOn(Remote remote) {
        // The same component is the bind intent's target and the shadow's key, so a bind on action
        // "PLAYER" with this component connects to the fake; direct onServiceConnected makes the
        // connection inside bindService rather than on a later looper pass.
        ComponentName service = new ComponentName("com.velnenor.playanywhere", "p.PlayerService");
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("PLAYER").setComponent(service), service, remote);
        shadowOf(mApp).setBindServiceCallsOnServiceConnectedDirectly(true);
        // Action, package and class must match the intent registered above, or the bind finds no
        // service.
        return new ServicePlayer(mApp, null, "PLAYER",
                service.getPackageName(), service.getClassName());
    }

    @Test
    public void seeksAskedWhileOneIsPendingSendOnlyTheLatestAndAPausedSeekCompletesAtOnce()
            throws Exception {
        Remote remote = new Remote();
        ServicePlayer player = playerOn(remote);
        AtomicInteger completed = new AtomicInteger();
        player.setOnSeekCompleteListener(p -> completed.incrementAndGet());
        player.setDataSource(mApp, Uri.parse("content://media/external/video/media/1"));
        player.prepare();
        player.start();
        // Three seeks while playing: 10000 goes out at once, then 20000 and 30000 arrive while it
        // is still pending.
        player.seekTo(10000);
        player.seekTo(20000);
        player.seekTo(30000);
        // Only the first seek reached the fake; the later two wait for it to finish.
        assertEquals(Arrays.asList(10000), remote.mSeeks);
        // Reporting 10000 completes the first seek, so the player sends the latest queued target,
        // 30000, and 20000 is never sent.
        remote.reached(10000);
        waitFor(() -> remote.mSeeks.size() == 2);
        assertEquals(Arrays.asList(10000, 30000), remote.mSeeks);
        // Still no completion reported, because the 30000 seek is now pending.
        assertEquals(0, completed.get());
        remote.reached(30000);
        waitFor(() -> completed.get() == 1);
        // While paused, the seek to 5000 completes without any position broadcast, and the player
        // reports 5000 even though the fake's getPlaybackPosition returns 0.
        player.pause();
        player.seekTo(5000);
        waitFor(() -> completed.get() == 2);
        assertEquals(5000, player.getCurrentPosition());
        player.release();
    }

    @Test
    public void aResetPlayerPlaysTheNextSource() throws Exception {
        Remote remote = new Remote();
        ServicePlayer player = playerOn(remote);
        player.setDataSource(mApp, Uri.parse("content://media/external/video/media/1"));
        player.prepare();
        player.start();
        // After reset the same player takes a new source through the full setDataSource, prepare,
        // start order again.
        player.reset();
        player.setDataSource(mApp, Uri.parse("content://media/external/video/media/2"));
        player.prepare();
        player.start();
        assertEquals(true, player.isPlaying());
        player.release();
    }

    @Test
    public void startFailsWhenTheServiceAnswersWithItsErrorState() throws Exception {
        // The fake's play answers STATE_ERROR instead of STATE_PLAYING, so start throws
        // IllegalStateException.
        Remote remote = new Remote() {
            @Override
            public void play() { state("STATE_ERROR"); }
        };
        ServicePlayer player = playerOn(remote);
        player.setDataSource(mApp, Uri.parse("content://media/external/video/media/1"));
        player.prepare();
        assertThrows(IllegalStateException.class, player::start);
        player.release();
    }
}
