/*
 * Drives PlayerActivity with intents in the outside DTCP-IP app's format, whose action and extra
 * names share the DTCP prefix. It checks live playback, channel switching, the error dialog and
 * the pre-play refusals, plus the helpers that turn such intents into playlists and dtcpip URIs.
 * The playing tests mark URIs playable in ShadowMediaPlayer, bind the player service and open the
 * activity through PlayerActivityTest's helpers. A create listener keeps the created MediaPlayer
 * in mPlayer. Fake providers stand in for the channel list and the DTCP-IP store, and each is
 * registered only in the test that needs it. tearDown closes whatever start opened.
 */
package com.sonyericsson.video.player;

import static com.sonyericsson.video.player.PlayerActivityTest.bindPlayerService;
import static com.sonyericsson.video.player.PlayerActivityTest.find;
import static com.sonyericsson.video.player.PlayerActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sonyericsson.dlna.dtcpplayer.ResourceInformation;
import com.sonyericsson.dtcpctrl.DtcpIpStore;
import com.sonyericsson.video.R;
import com.sonyericsson.video.ReadOnlyProvider;
import com.sonyericsson.video.player.service.IVideoPlayerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

/** DTCP-IP content from the outside DTCP-IP app's intent, its pre-play checks and channels. */
@RunWith(RobolectricTestRunner.class)
public class NetworkPlaybackTest {

    /**
     * Prefix of the outside app's action and extras; DTCP + "action.VIEW" is the full action name.
     */
    private static final String DTCP = "com.sonyericsson.dlna.dtcpipplayer.";
    /**
     * The URI the player is expected to open for dtcpLive(), combining its host, its port and its
     * data URI; ch2 is made from it by replacing "ch1".
     */
    private static final String CH1 =
            "dtcpip://AKEHost=127.0.0.1,AKEPort=8001,URI=http://127.0.0.1/ch1,IsRemoteAccess=false";

    /** The DLNA home-media provider's live channels of one server folder (outside app's part). */
    public static class Cds extends ReadOnlyProvider {
        /**
         * Last URI queried, kept static because Robolectric creates the provider, so the test can
         * check the path the service asked for.
         */
        static Uri sQueried;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String order) {
            sQueried = uri;
            // Two fixed rows: for i = 2 the title is "Show 2", the data ends in ch2, the station
            // is "Two" and the channel number is "021".
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "title", "_data",
                    "broadcast_station", "channel_number", "dtcp1host", "dtcp1port"});
            for (int i = 1; i <= 2; i++) {
                c.addRow(new Object[] {i, "Show " + i, "http://127.0.0.1/ch" + i,
                        i == 1 ? "One" : "Two", "0" + i + "1", "127.0.0.1", "8001"});
            }
            return c;
        }
    }

    private ActivityController<PlayerActivity> mActivity;
    private IVideoPlayerService mPlayerService;
    /**
     * One-element array so the create-listener lambda can store the player it receives; it holds
     * the most recently created player.
     */
    private final MediaPlayer[] mPlayer = new MediaPlayer[1];

    /**
     * Turns a URI string into the key ShadowMediaPlayer uses, both for registered media info and
     * for comparing data sources.
     */
    private static DataSource source(String uri) {
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(uri));
    }

    private static void playable(String uri) {
        // Registers a 600000 ms duration with no preparation delay, so the shadow player can
        // prepare this URI.
        ShadowMediaPlayer.addMediaInfo(source(uri), new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    private PlayerActivity start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the activity opens so the player created during start is captured.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> mPlayer[0] = mp);
        // Bound before opening, so the activity's bindService receives this binder.
        mPlayerService = bindPlayerService(app);
        mActivity = PlayerActivityTest.open(intent.setClass(app, PlayerActivity.class));
        return mActivity.get();
    }

    /**
     * A live-type intent with the DTCP mime type, host and port extras, title and channel number;
     * the server UDN and parent id extras end up in the channel list query path (see the check on
     * Cds.sQueried).
     */
    private static Intent dtcpLive() {
        return new Intent(DTCP + "action.VIEW").setDataAndType(
                Uri.parse("http://127.0.0.1/ch1"), "application/x-dtcp1")
                .putExtra(DTCP + "DTCP1HOST", "127.0.0.1").putExtra(DTCP + "DTCP1PORT", "8001")
                .putExtra(DTCP + "extra.DTCPPLAYER_TYPE", ExDtcpPlayerIntents.DTCPPLAYER_LIVE)
                .putExtra(DTCP + "extra.VIDEO_TITLE", "News")
                .putExtra(DTCP + "extra.CHANNEL_NUMBER", "011")
                .putExtra(DTCP + "extra.LIVE_PARENT_ID", "live")
                .putExtra(DTCP + "extra.LIVE_SERVER_UDN", "uuid:tv");
    }

    @Test
    public void dtcpIpLiveViewPlaysAndSwitchesToAChannelChosenInTheDialog() throws Exception {
        // Registered only here; the channel dialog reads its list from this authority.
        Robolectric.setupContentProvider(Cds.class, "com.velnenor.dlna.provider.cds");
        String ch2 = CH1.replace("ch1", "ch2");
        playable(CH1);
        playable(ch2);
        PlayerActivity activity = start(dtcpLive());
        waitFor(() -> mPlayer[0] != null && mPlayer[0].isPlaying());
        // The first player plays CH1, built from the intent's data, host and port.
        assertEquals(source(CH1), shadowOf(mPlayer[0]).getDataSource());

        find(activity.getWindow().getDecorView(),
                v -> v.getId() == R.id.channel_change_button).performClick();
        // A loading dialog first, then the list once the service has read the channels.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        // The query path is items/video/<server UDN>/<parent id>, taken from dtcpLive's
        // LIVE_SERVER_UDN and LIVE_PARENT_ID extras.
        assertEquals("[items, video, uuid:tv, live]", Cds.sQueried.getPathSegments().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) find(dialog.getWindow().getDecorView(),
                v -> v instanceof ListView);
        // Both Cds rows are listed, and the second row's station name "Two" is shown.
        assertEquals(2, list.getCount());
        assertNotNull(find(list,
                v -> v instanceof TextView && "Two".equals(((TextView) v).getText().toString())));
        // Choosing position 1 (id 1) picks the second channel; the player must then be playing the
        // ch2 dtcpip URI.
        list.performItemClick(null, 1, 1);
        waitFor(() -> mPlayer[0] != null && mPlayer[0].isPlaying()
                && source(ch2).equals(shadowOf(mPlayer[0]).getDataSource()));
    }

    @Test
    public void aDtcpIpChannelThatCanNoLongerBeReadSaysItCannotBeAccessed() throws Exception {
        playable(CH1);
        PlayerActivity activity = start(dtcpLive());
        waitFor(() -> mPlayer[0] != null && mPlayer[0].isPlaying());
        // The server stops sending the stream.
        shadowOf(mPlayer[0]).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN,
                MediaPlayer.MEDIA_ERROR_IO);
        // An IO error during playback must lead to the playback error fragment carrying the
        // cannot-access message.
        waitFor(() -> activity.getFragmentManager()
                .findFragmentByTag(PlaybackErrorFragment.FRAGMENT_TAG) != null);
        AlertDialog error = (AlertDialog) ((DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(PlaybackErrorFragment.FRAGMENT_TAG)).getDialog();
        assertEquals(activity.getString(R.string.mv_dialog_body_cannot_access_contents_txt),
                shadowOf(error).getMessage().toString());
    }

    /** The DTCP-IP app's store: one recording still downloading (download_state 3). */
    public static class Downloading extends ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String order) {
            MatrixCursor c = new MatrixCursor(projection);
            // Only a query with exactly this selection string gets a row; any other query gets an
            // empty cursor with the caller's projection.
            if ("download_state= '3'".equals(selection)) {
                c.addRow(new Object[] {"3"});
            }
            return c;
        }
    }

    /**
     * Shared refusal flow: start live playback, wait for PlayerDialogFragment, match its message,
     * press OK and require that nothing plays. A null mPlayer is accepted because the refusal can
     * come before any player is created.
     */
    private void assertRefusedWith(int message) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        playable(CH1);
        PlayerActivity activity = start(dtcpLive());
        waitFor(() -> activity.getFragmentManager()
                .findFragmentByTag("PlayerDialogFragment") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("PlayerDialogFragment")).getDialog();
        assertEquals(app.getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mPlayer[0] == null || !mPlayer[0].isPlaying());
    }

    @Test
    public void dtcpIpPlayableCheckRefusesAnUnsecuredWifi() throws Exception {
        // Wi-Fi with no secured configuration known for it.
        ConnectivityManager cm = RuntimeEnvironment.getApplication()
                .getSystemService(ConnectivityManager.class);
        // Arguments are the detailed state, network type, subtype, availability and state: a
        // connected, available Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        assertRefusedWith(R.string.mv_dialog_body_unsecured_wifi_network_txt);
    }

    @Test
    public void dtcpIpPlayableCheckRefusesWhileTheDtcpIpAppDownloads() throws Exception {
        // With the store reporting a recording in download state 3, the check refuses with the
        // generic failure message.
        Robolectric.setupContentProvider(Downloading.class, DtcpIpStore.AUTHORITY);
        assertRefusedWith(R.string.video_playback_error_generic_failure_txt);
    }

    @Test
    public void onlyNonLocalDtcpIpContentIsChecked() {
        // The same live intent with the player type switched to LOCAL.
        DtcpIpContentPlaylistSeedParams local = new DtcpIpContentPlaylistSeedParams(dtcpLive()
                .putExtra(DTCP + "extra.DTCPPLAYER_TYPE", ExDtcpPlayerIntents.DTCPPLAYER_LOCAL));
        // For local content createTasks returns null, so no check runs; the unchanged live intent
        // yields two tasks.
        assertNull(DtcpIpPlayableCheckTaskCreator.createTasks(null, local));
        assertEquals(2, DtcpIpPlayableCheckTaskCreator.createTasks(null,
                new DtcpIpContentPlaylistSeedParams(dtcpLive())).size());
    }

    @Test
    public void theDtcpIpAppsResourceIsPlayedThroughTheAkeHostOfItsProtocolInfo() {
        ArrayList<ResourceInformation> res = new ArrayList<>();
        // The protocol info carries DTCP1HOST and DTCP1PORT=8002, which differ from the intent's
        // port 8001.
        res.add(new ResourceInformation("http://127.0.0.1/rec.ts", "application/x-dtcp1",
                "0:30:00", "http-get:*:application/x-dtcp1;DTCP1HOST=127.0.0.1;DTCP1PORT=8002;"
                        + "CONTENTFORMAT=\"video/mpeg\":DLNA.ORG_OP=01"));
        IPlaylist list = new DtcpIpContentPlaylistSeedParams(dtcpLive()
                .putExtra(DTCP + "extra.RESOURCE_LIST", res)
                .putExtra(DTCP + "extra.IS_REMOTE_ACCESS", true))
                .createPlaylist(RuntimeEnvironment.getApplication());
        assertTrue(list.open());
        // The opened URI takes port 8002 from the resource's protocol info and IsRemoteAccess=true
        // from the extra.
        assertEquals("dtcpip://AKEHost=127.0.0.1,AKEPort=8002,URI=http://127.0.0.1/rec.ts,"
                + "IsRemoteAccess=true", list.getUri().toString());
        // Without DTCP parameters the intent's own DTCP-IP data is kept.
        res.set(0, new ResourceInformation("http://127.0.0.1/rec.ts", null, null,
                "http-get:*:video/mpeg:*"));
        // This resource's protocol info has no DTCP parameters and no remote-access extra is set,
        // so the result equals CH1: the intent's own data, host, port and IsRemoteAccess=false.
        list = new DtcpIpContentPlaylistSeedParams(dtcpLive()
                .putExtra(DTCP + "extra.RESOURCE_LIST", res))
                .createPlaylist(RuntimeEnvironment.getApplication());
        assertTrue(list.open());
        assertEquals(CH1, list.getUri().toString());
    }

    @Test
    public void dtcpIpUriNeedsHostAndPortAndChapterUriPrefersTheUrl() {
        // buildDtcpIpUri returns null when the host is null or the URL is empty.
        assertNull(DtcpIpUriBuilder.buildDtcpIpUri("http://h/a", null, "1", false, "Time"));
        assertNull(DtcpIpUriBuilder.buildDtcpIpUri("", "h", "1", false, "Time"));
        // A given URL is used as the chapter URI; with a null URL the id is appended to
        // DtcpIpStore's external URI plus "/chapter"; a null id with an empty URL gives null.
        assertEquals(Uri.parse("http://h/ch"),
                DtcpIpUriBuilder.buildChapterInfoUri("12", "http://h/ch"));
        assertEquals(DtcpIpStore.EXTERNAL_CONTENT_URI + "/12/chapter",
                DtcpIpUriBuilder.buildChapterInfoUri("12", null).toString());
        assertNull(DtcpIpUriBuilder.buildChapterInfoUri(null, ""));
    }

    @After
    public void tearDown() throws Exception {
        // No listener is passed because these tests attach none; close returns at once when start
        // was never called.
        PlayerActivityTest.close(mActivity, mPlayerService, null);
    }
}
