/*
 * Builds an ErrorState directly, through ErrorState.createState, for an ABS uri with a minimal
 * engine, and checks the message the state puts into its bundle. The shadow ConnectivityManager is
 * given no active network, and the state must choose the text that asks for a network.
 */
package com.sonyericsson.video.player.engine.states;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.sonyericsson.mediaproxy.player.IPlayer;
import com.sonyericsson.mediaproxy.player.defaultplayer.DefaultPlayerImpl;
import com.sonyericsson.video.R;
import com.sonyericsson.video.player.abs.AbsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The error dialog's texts that the player's error state builds from the error codes. */
@RunWith(RobolectricTestRunner.class)
public class ErrorStateTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /** The engine as the error state sees it: the app's context and a platform player. */
    private final IEngineControl mEngine = new IEngineControl() {
        // A platform-backed player, so the error state can reach a real IPlayer through
        // getMediaPlayer.
        private final IPlayer mPlayer = new DefaultPlayerImpl();
        public IPlayer getMediaPlayer() { return mPlayer; }
        // State changes are ignored; the test reads only the bundle of the state it built itself.
        public void createState(int stateType) { }
        public void createState(int stateType, int what, int extra) { }
        public DataSource getLastDataSource() { return null; }
        public Context getContext() { return mApp; }
        public boolean isMute() { return false; }
        public boolean isPauseBeforeSeek() { return false; }
        public boolean isBufferingStarted() { return false; }
        public void releaseMediaPlayer() { }
    };

    @Test
    public void anIoErrorOfAbsStreamingWithoutNetworkAsksForTheNetwork() {
        // Clearing the active network info makes the device look offline to anything that asks
        // ConnectivityManager.
        shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // what is 1 and extra is -1004, the value of MediaPlayer.MEDIA_ERROR_IO, on an ABS uri for
        // content "c1".
        ErrorState state = ErrorState.createState(AbsUtils.createUri("c1"), 1, -1004, mEngine);
        assertEquals(mApp.getString(R.string.mv_dialog_body_network_req_txt),
                state.getBundle().getString("error_message"));
    }
}
