/*
 * Robolectric tests check the first-play and licence path for downloaded store videos. The first
 * test binds the app's licence service and opens a store video file with the start-playback
 * action. It makes the shadow player fail once playing and expects the DRM error fragment with the
 * player left unstarted. The second test calls FirstPlayCheckTaskFactory with several playlist
 * seeds and checks which kind of check task, if any, each gets. tearDown closes the fields only
 * the first test fills.
 */
package com.sonyericsson.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import com.sonyericsson.video.player.abs.AbsFirstPlayCheckTask;
import com.sonyericsson.video.player.service.IVideoPlayerService;
import com.velnenor.android.media.marlindrmlicenseservice.MarlinDrmLicenseService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** The first-play and licence check before a downloaded store video plays. */
@RunWith(RobolectricTestRunner.class)
public class PreplayCheckTest {

    /**
     * Set only by the first test; the factory test leaves both fields null for tearDown.
     */
    private IVideoPlayerService mService;
    private ActivityController<PlayerActivity> mActivity;

    @Test
    public void downloadedStoreVideoWithoutLicenceEndsInTheDrmDialogUnplayed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // The .mnv extension and the store MIME type below make the player treat the file as a
        // downloaded store video.
        File file = new File(app.getFilesDir(), "movie.mnv");
        file.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        // The app's own licence service, bound as DlsController binds it.
        Intent licence = new Intent(app, MarlinDrmLicenseService.class);
        // Binding the licence service's intent returns the binder of a service Robolectric has
        // created, so the bind succeeds without a real service start.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(licence,
                licence.getComponent(),
                Robolectric.setupService(MarlinDrmLicenseService.class).onBind(licence));
        mService = PlayerActivityTest.bindPlayerService(app);
        // As the store's downloads and its notification open a downloaded video.
        Intent play = new Intent("com.sonyericsson.video.action.START_PLAYBACK")
                .setClass(app, PlayerActivity.class)
                .setDataAndType(Uri.fromFile(file), "video/vnd.sony.mnv");
        mActivity = PlayerActivityTest.open(play);
        final Activity activity = mActivity.get();

        // The error is only injected once the player plays, so it comes from playback and not from
        // setup.
        PlayerActivityTest.waitFor(() -> player[0] != null && player[0].isPlaying());
        // No DRM engine holds rights for the file: the platform refuses to decode it.
        shadowOf(player[0]).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -1085);
        PlayerActivityTest.waitFor(() -> activity.getFragmentManager()
                .findFragmentByTag(PlaybackDrmErrorFragment.FRAGMENT_TAG) != null);
        // After the error the player must not be left in STARTED.
        assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
    }

    @Test
    public void onlyStoreContentGetsAFirstPlayCheck() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // A listener that does nothing; only the type of the returned task is checked.
        IFirstPlayCheckListener listener = isFirst -> { };
        String vu = "video/vnd.sony.mnv";
        // A store seed for a local .mnvtmp file with no MIME type gets the local first-play check.
        assertEquals(VULocalFirstPlayCheckTask.class, FirstPlayCheckTaskFactory.createTask(activity,
                PlaylistSeed.createVUContentPlaylistSeed(Uri.parse("file:///d/a.mnvtmp"), null,
                        "a", null, "c", "p", 0), null, null, listener).getClass());
        // A store seed on the abs scheme with the store MIME type gets the abs check.
        assertEquals(AbsFirstPlayCheckTask.class, FirstPlayCheckTaskFactory.createTask(activity,
                PlaylistSeed.createVUContentPlaylistSeed(Uri.parse("abs:///c"), vu, "a", null,
                        "c", "p", 0), vu, null, listener).getClass());
        // A store seed for a plain .mp4 gets no check task.
        assertNull(FirstPlayCheckTaskFactory.createTask(activity,
                PlaylistSeed.createVUContentPlaylistSeed(Uri.parse("file:///d/a.mp4"), null, "a",
                        null, "c", "p", 0), null, null, listener));
        // A single-content seed gets no task even for an .mnv file with the store MIME type, so
        // the seed's kind decides along with the file.
        assertNull(FirstPlayCheckTaskFactory.createTask(activity,
                PlaylistSeed.createOneContentPlaylistSeed(Uri.parse("file:///d/a.mnv"), vu, "a",
                        null), vu, null, listener));
    }

    @After
    public void tearDown() throws Exception {
        PlayerActivityTest.close(mActivity, mService, null);
    }
}
