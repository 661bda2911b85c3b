package com.sonyericsson.video.dlna;

import static com.sonyericsson.video.player.PlayerActivityTest.bindPlayerService;
import static com.sonyericsson.video.player.PlayerActivityTest.createVideoSurface;
import static com.sonyericsson.video.player.PlayerActivityTest.find;
import static com.sonyericsson.video.player.PlayerActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sonyericsson.video.ReadOnlyProvider;
import com.sonyericsson.video.browser.BrowserActivity;
import com.sonyericsson.video.browser.BrowserActivityTest;
import com.sonyericsson.video.browser.ShadowDrmManagerClient;
import com.sonyericsson.video.browser.provider.BrowserUris;
import com.sonyericsson.video.player.PlayerTransitionManagerAccessible;
import com.sonyericsson.video.player.VideoSurfaceView;
import com.sonyericsson.video.player.service.IVideoPlayerService;
import com.velnenor.cardview.CardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.Map;

/** A DLNA server's item chosen in the browser plays: by DLNA pull, or DTCP-IP protected. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDrmManagerClient.class)
public class DlnaPlaybackStarterTest {

    /** The DLNA home-media provider: the server's one video item, for list and item queries. */
    public static class Cds extends ReadOnlyProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test sets the row
         * before setupContentProvider, and its values must follow the column order below.
         */
        static Object[] sItem;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String order) {
            // Every query, whatever its URI, selection or order, returns the same one-row cursor,
            // so the list and the single-item reads see the same item.
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "class", "mimetype", "title",
                    "_data", "duration", "dtcp1host", "dtcp1port"});
            c.addRow(sItem);
            return c;
        }
    }

    /** Opens the server's item list as its tile does (portal.provider.Tile), taps "Trip". */
    private static void playFromTheBrowser(Object[] item, String played) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IVideoPlayerService service = bindPlayerService(app);
        DataSource source = DataSource.toDataSource(app, Uri.parse(played));
        // Only this data source is known to the shadow player, with a 600000 ms duration and no
        // preparation delay; a player given any other source would not have this media info.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(600000, 0));
        final MediaPlayer[] player = new MediaPlayer[1];
        // Keeps the MediaPlayer the app creates so its state and data source can be checked; the
        // one-element array lets the lambda store it.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        BrowserActivity browser = BrowserActivityTest.start();
        Cds.sItem = item;
        // This authority must equal the dlna_authority parameter placed in the items URI below,
        // which is how the browser finds this provider.
        Robolectric.setupContentProvider(Cds.class, "com.velnenor.dlna.provider.cds");
        Map<String, String> parameters = new HashMap<>();
        parameters.put("dlna_authority", "com.velnenor.dlna.provider.cds");
        // The server descriptor sets DTCP support to true, which both cases share.
        DeviceInfo server = new DeviceInfo.Builder("uuid:tv", "TV").setSSID("home")
                .setMacAddress("00:11:22:33:44:55").setDtcpSupport(true).build();
        browser.getBrowserTransitionManager().start(browser, new Intent(
                "com.sonyericsson.video.action.SHOW_CATEGORY",
                BrowserUris.Default.getDlnaItemsUri(app, parameters, server)));
        BrowserActivityTest.idle();
        View card = find(browser.getWindow().getDecorView(),
                v -> v instanceof TextView && "Trip".equals(((TextView) v).getText().toString()));
        // Climbs from the title text to the view whose parent is the CardView, then clicks that
        // child rather than the CardView itself.
        while (!(card.getParent() instanceof CardView)) {
            card = (View) card.getParent();
        }
        card.performClick();
        // A DTCP-IP item is first read from the server on a background task.
        waitFor(() -> find(browser.getWindow().getDecorView(),
                v -> v instanceof VideoSurfaceView) != null);
        // Sets up the video surface in the browser so playback can begin on it.
        createVideoSurface(browser);
        waitFor(() -> player[0] != null && player[0].isPlaying());
        // DataSource equality compares the source built from the expected URI with the one the
        // player was given.
        assertEquals(source, shadowOf(player[0]).getDataSource());
        // The engine holds a process-wide lock until the player is closed and released.
        PlayerTransitionManagerAccessible.Accessor.get(browser).start(browser,
                new Intent("com.sonyericsson.video.action.FINISH_PLAYER"));
        service.release();
        // Idles the main looper about 100 times, 10 ms apart, so closing and releasing finish
        // before the next test starts.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void aDlnaItemIsPulledFromItsNetworkPath() throws Exception {
        playFromTheBrowser(new Object[] {"7", "object.item.videoItem", "video/mp4", "Trip",
                "http://127.0.0.1/srv/a.mp4", 600000, null, null}, "http://127.0.0.1/srv/a.mp4");
    }

    @Test
    public void aDtcpIpItemIsReadFromTheServerAndPlaysThroughItsAkeHost() throws Exception {
        // The DTCP-IP row adds host and port; the expected URI combines the dtcp1host, dtcp1port
        // and _data values with IsRemoteAccess=false.
        playFromTheBrowser(new Object[] {"rec{&}7/metadata", "object.item.videoItem",
                "application/x-dtcp1", "Trip", "http://127.0.0.1/rec7", 600000, "127.0.0.1",
                "8001"}, "dtcpip://AKEHost=127.0.0.1,AKEPort=8001,URI=http://127.0.0.1/rec7,"
                + "IsRemoteAccess=false");
    }
}
