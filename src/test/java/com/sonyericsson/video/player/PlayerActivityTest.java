/*
 * Runs PlayerActivity end to end under Robolectric. A video is inserted into TestMediaStore,
 * backed by a file in the app's files dir whose ShadowMediaPlayer entry decides whether it plays.
 * The real VideoPlayerService is built, and its binder is registered for bindService. The activity
 * is opened with a view intent and given a fake 1280x720 video surface, and waitFor then polls the
 * main looper until playback, dialogs or drawn subtitles appear. NetworkPlaybackTest reuses the
 * static helpers, and tearDown calls close after each test.
 */
package com.sonyericsson.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.ReadOnlyProvider;
import com.sonyericsson.video.browser.TestMediaStore;
import com.sonyericsson.video.metadata.common.StreamData;
import com.sonyericsson.video.player.service.IVideoPlayerController;
import com.sonyericsson.video.player.service.IVideoPlayerService;
import com.sonyericsson.video.player.service.VideoPlayerServiceListener;
import com.sonyericsson.video.player.service.VideoPlayerService;
import com.sonyericsson.video.player.subtitle.cff.CffMetadataRetrieverTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/** An ACTION_VIEW of a MediaStore video opens the player, which plays it through the service. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private IVideoPlayerService mPlayerService;
    private ActivityController<PlayerActivity> mActivity;
    /**
     * Kept so tearDown can detach the listener that one test attaches.
     */
    private VideoPlayerServiceListener mAttached;

    /**
     * Creates an empty file and stores its path in DATA with a 60000 ms duration. Whether it plays
     * depends on the ShadowMediaPlayer entry for the file's URI: media info of 60000 ms, or an
     * IOException for the unplayable case.
     */
    private Uri insertVideo(Application app, String name, boolean playable) throws Exception {
        // Registered before inserting, so the insert reaches the test store.
        TestMediaStore.register();
        File file = new File(app.getFilesDir(), name);
        file.createNewFile();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.TITLE, name);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DURATION, 60000);
        DataSource ds = DataSource.toDataSource(app, Uri.fromFile(file));
        if (playable) {
            ShadowMediaPlayer.addMediaInfo(ds, new ShadowMediaPlayer.MediaInfo(60000, 0));
        } else {
            ShadowMediaPlayer.addException(ds, new java.io.IOException("broken"));
        }
        // The returned row URI is what the view intents carry.
        return app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Runs the app's player service and hands its binder to the screens that bind it. */
    public static IVideoPlayerService bindPlayerService(Application app) {
        // The service is only created, never started. onBind is called directly, and its binder is
        // mapped to the bind intent, so a bindService to VideoPlayerService hands the screen this
        // same binder.
        ServiceController<VideoPlayerService> service =
                Robolectric.buildService(VideoPlayerService.class).create();
        Intent bind = new Intent(app, VideoPlayerService.class);
        IBinder binder = service.get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, VideoPlayerService.class), binder);
        return IVideoPlayerService.Stub.asInterface(binder);
    }

    private PlayerActivity start(boolean playable) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // "a.mp4" is the playable name; the subtitle tests write a.srt and a.M4T under the same
        // files dir, beside it.
        Uri uri = insertVideo(app, playable ? "a.mp4" : "b.mp4", playable);
        mPlayerService = bindPlayerService(app);
        Intent view = new Intent(Intent.ACTION_VIEW, uri).setClass(app, PlayerActivity.class)
                .setDataAndType(uri, "video/mp4");
        mActivity = open(view);
        return mActivity.get();
    }

    /** Starts the player screen with the intent and gives it its video surface. */
    public static ActivityController<PlayerActivity> open(Intent intent) {
        ActivityController<PlayerActivity> controller =
                Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        // Runs work the setup posted, so the view tree is ready before the surface is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        createVideoSurface(controller.get());
        return controller;
    }

    /** Creates the video surface as the platform does once the view is laid out. */
    public static void createVideoSurface(Activity activity) {
        View surface = find(activity.getWindow().getDecorView(),
                v -> v instanceof VideoSurfaceView);
        assertNotNull(surface);
        // Robolectric does not create surfaces, so each registered callback is told by hand that
        // the surface exists and has size 1280x720 (format 0).
        ShadowSurfaceView.FakeSurfaceHolder holder =
                ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 1280, 720);
        }
    }

    /**
     * Depth-first search: the view itself if it matches, else the first match among its children
     * in index order, else null.
     */
    public static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Up to 500 rounds of running the main looper and sleeping 10 ms (about 5 s of sleep). The
     * final assert evaluates the condition once more, so a timeout fails as an assertion.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    @Test
    public void viewIntentPlaysTheVideoInTheService() throws Exception {
        final PlayerActivity activity = start(true);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("PlayerFragment"));
        // Another screen attaches to the service the way the browser checks the current content.
        final IVideoPlayerController[] attached = new IVideoPlayerController[1];
        // Only onAttached matters: it keeps the controller; the other callbacks are no-ops.
        mAttached = new VideoPlayerServiceListener.Stub() {
            @Override
            public void onCreated(IVideoPlayerController controller) {
            }

            @Override
            public void onCreateError(Bundle errorBundle) {
            }

            @Override
            public void onAttached(IVideoPlayerController controller) {
                attached[0] = controller;
            }

            @Override
            public void onAttachError() {
            }

            @Override
            public void onChanged(IVideoPlayerController controller) {
            }
        };
        mPlayerService.attach(mAttached);
        // Polls the attached controller until it plays; its duration then matches the 60000 ms
        // registered in insertVideo.
        waitFor(() -> attached[0] != null && attached[0].isPlaying());
        assertEquals(60000, attached[0].getDuration());
    }

    @After
    public void tearDown() throws Exception {
        close(mActivity, mPlayerService, mAttached);
    }

    /**
     * Closes the player screen and releases the service's player: the engine holds a process-wide
     * lock until then.
     */
    public static void close(ActivityController<?> activity, IVideoPlayerService service,
            VideoPlayerServiceListener attached) throws Exception {
        // A test that never opened an activity has nothing to close, and its service may be null
        // as well.
        if (activity == null) {
            return;
        }
        // The activity is taken through pause, stop and destroy before the service releases its
        // player.
        activity.pause().stop().destroy();
        if (attached != null) {
            service.detach(attached);
        }
        service.release();
        // Runs the main looper 100 times with 10 ms sleeps (about 1 s), letting work posted by the
        // release finish before the next test starts.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A legacy canvas that also writes the text drawn on it into its bitmap's description. */
    @Implements(Canvas.class)
    public static class TextCanvas extends ShadowLegacyCanvas {
        @Implementation
        protected void drawText(CharSequence text, int start, int end, float x, float y,
                Paint paint) {
            // Only the characters from start to end are recorded.
            appendDescription(text.subSequence(start, end).toString());
        }
    }

    /**
     * Chooses the subtitle menu's item at position and OK, which also resumes the playback the
     * menu paused; returns the screen behind the subtitle surface the player then draws on.
     */
    private static Bitmap chooseSubtitle(PlayerActivity activity, int position, int label)
            throws Exception {
        shadowOf(activity).clickMenuItem(R.id.menu_subtitle_option);
        // Runs the menu click's posted work so the stream selection dialog fragment exists.
        shadowOf(Looper.getMainLooper()).idle();
        StreamSelectionDialog dialog = (StreamSelectionDialog) activity.getFragmentManager()
                .findFragmentByTag(StreamSelectionDialog.TAG_STREAM_SELECT_DIALOG);
        ListView list = dialog.getListView();
        // The label at the position is checked before clicking, so an unexpected list order fails
        // here rather than at drawing.
        assertEquals(activity.getString(label),
                ((StreamData) list.getAdapter().getItem(position)).getLanguage());
        list.performItemClick(null, position, position);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The subtitle surface view is added once the player reports its subtitle.
        final View[] view = new View[1];
        // The lambda stores the view it finds; polling ends once there is a SurfaceView other than
        // the video surface.
        waitFor(() -> (view[0] = find(activity.getWindow().getDecorView(),
                v -> v instanceof SurfaceView && !(v instanceof VideoSurfaceView))) != null);
        // Each lockCanvas returns a new canvas on this one bitmap, so everything the player draws
        // lands in screen, where TextCanvas records the text.
        final Bitmap screen = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(screen);
            }
        };
        // Only surfaceCreated is sent to the subtitle surface's callbacks, with the custom holder
        // in place of the fake one.
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView) shadowOf(view[0]))
                .getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return screen;
    }

    /** Subtitles are drawn on the engine's position ticks, which follow the player's clock. */
    private static void waitForDrawn(Bitmap screen, String text) throws Exception {
        // Each round advances the looper clock by 50 ms so the position ticks fire, for up to 500
        // rounds (25 s of looper time); it stops once the text is in the bitmap's description.
        for (int i = 0; i < 500 && !shadowOf(screen).getDescription().contains(text); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(shadowOf(screen).getDescription().contains(text));
    }

    @Test
    @Config(shadows = TextCanvas.class)
    public void anSrtBesideTheVideoIsChosenAndItsCueDrawnOnTheSubtitleSurface() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Files.write(new File(app.getFilesDir(), "a.srt").toPath(),
                "1\n00:00:00,000 --> 00:00:50,000\nHello SRT\n\n".getBytes());
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        final PlayerActivity activity = start(true);
        waitFor(() -> player[0] != null && player[0].isPlaying());
        Bitmap screen = chooseSubtitle(activity, 0, R.string.mv_dialog_body_personal_subtitle_txt);
        // The platform player hands its cues to the listener on its own event thread.
        final MediaPlayer.OnTimedTextListener listener =
                ReflectionHelpers.getField(player[0], "mOnTimedTextListener");
        ReflectionHelpers.<Handler>getField(player[0], "mEventHandler").post(
                () -> listener.onTimedText(player[0], new TimedText("Hello SRT", null)));
        waitForDrawn(screen, "Hello SRT");
    }

    @Test
    @Config(shadows = TextCanvas.class)
    public void aTtmlCaptionFileBesideTheVideoIsChosenAndItsCueDrawn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One paragraph shown from 0 s to 50 s, stored as a.M4T beside a.mp4.
        byte[] ttml = ("<tt xmlns=\"http://www.w3.org/ns/ttml\"><body><div><p begin=\"0s\""
                + " end=\"50s\">Hello TTML</p></div></body></tt>").getBytes();
        Files.write(new File(app.getFilesDir(), "a.M4T").toPath(),
                CffMetadataRetrieverTest.file(ttml, 0, 50000));
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        final PlayerActivity activity = start(true);
        waitFor(() -> player[0] != null && player[0].isPlaying());
        // Unlike the SRT test, no cue is posted here; the text has to reach the screen from the
        // file alone.
        Bitmap screen = chooseSubtitle(activity, 0, R.string.mvp_closed_caption_txt);
        waitForDrawn(screen, "Hello TTML");
    }

    /** The outside power-saving app's settings: power saving on, the screen at 30 fps. */
    public static class PowerSavingProvider extends ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Paths ending in "fps" answer "30" and every other path answers "true", matching
            // power saving on and 30 fps.
            cursor.addRow(new Object[] {uri.getPath().endsWith("fps") ? "30" : "true"});
            return cursor;
        }
    }

    @Test
    public void powerSavingModeIsConfirmedBeforePlaying() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An installed package that holds the provider permission, plus a provider entry and
        // Robolectric registration under the authority, make the power-saving app present.
        PackageInfo outside = new PackageInfo();
        outside.packageName = "com.velnenor.superstamina";
        outside.requestedPermissions = new String[] {"com.velnenor.permission.XSSM_PROVIDER"};
        outside.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(outside);
        ProviderInfo provider = new ProviderInfo();
        provider.packageName = outside.packageName;
        provider.name = PowerSavingProvider.class.getName();
        provider.authority = "com.velnenor.superstamina.xperiapowerservice.provider";
        shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);
        Robolectric.setupContentProvider(PowerSavingProvider.class, provider.authority);
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);

        final PlayerActivity activity = start(true);
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("PlayerDialogFragment") != null);
        // The dialog comes before playback: the player is either not created yet or not playing.
        assertTrue(player[0] == null || !player[0].isPlaying());
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("PlayerDialogFragment");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> player[0] != null && player[0].isPlaying());
    }

    @Test
    public void unplayableVideoShowsTheErrorDialog() throws Exception {
        // The false flag inserts b.mp4, whose data source throws an IOException, so the error
        // fragment must appear.
        final PlayerActivity activity = start(false);
        waitFor(() -> activity.getFragmentManager()
                .findFragmentByTag(PlaybackErrorFragment.FRAGMENT_TAG) != null);
    }

    @Test
    public void aStartThatEndedInTheErrorDialogSurvivesARotation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Uri uri = insertVideo(app, "a.mp4", true);
        mPlayerService = bindPlayerService(app);
        // A progressive-download start of a video that is no store download has no capability.
        Intent intent = new Intent("com.sonyericsson.video.action.PROGRESSIVE_PLAYBACK")
                .setClass(app, PlayerActivity.class).setDataAndType(uri, "video/mp4");
        // Built without open(), so no video surface is created; the error fragment appears anyway.
        mActivity = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        waitFor(() -> mActivity.get().getFragmentManager()
                .findFragmentByTag(PlaybackErrorFragment.FRAGMENT_TAG) != null);
        // After recreation the new activity must show the error fragment again.
        mActivity.recreate();
        waitFor(() -> mActivity.get().getFragmentManager()
                .findFragmentByTag(PlaybackErrorFragment.FRAGMENT_TAG) != null);
    }

    @Test
    public void removingAStorageWhosePathOnlyBeginsLikeTheVideosKeepsThePlayerOpen()
            throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        final PlayerActivity activity = start(true);
        waitFor(() -> player[0] != null && player[0].isPlaying());
        // The video is in .../files; a storage mounted at .../file is removed.
        String files = app.getFilesDir().getPath();
        Intent eject = new Intent(Intent.ACTION_MEDIA_EJECT,
                Uri.fromFile(new File(files.substring(0, files.length() - 1))));
        app.sendBroadcast(eject);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertTrue(player[0].isPlaying());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drmRightsErrorShowsTheDrmErrorDialogWithoutARenewApp() throws Exception {
        // Makes startActivity fail for intents that no installed activity resolves, so no renew
        // app can be launched.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        final PlayerActivity activity = start(true);
        waitFor(() -> player[0] != null && player[0].isPlaying());
        // The platform's DRM engine reports that the licence rights are gone.
        shadowOf(player[0]).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -1085);
        // The DRM error fragment, not the general playback error one, must appear.
        waitFor(() -> activity.getFragmentManager()
                .findFragmentByTag(PlaybackDrmErrorFragment.FRAGMENT_TAG) != null);
    }
}
