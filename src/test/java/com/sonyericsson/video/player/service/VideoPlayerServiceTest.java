package com.sonyericsson.video.player.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.sonyericsson.video.browser.TestMediaStore;
import com.sonyericsson.video.history.provider.PlaybackHistoryUris;
import com.sonyericsson.video.player.Capability;
import com.sonyericsson.video.player.CapabilityFactory;
import com.sonyericsson.video.player.PlaylistSeed;
import com.sonyericsson.video.player.controller.MediaButtonControl;
import com.sonyericsson.video.player.controller.MediaButtonEventReceiver;
import com.sonyericsson.video.player.controller.VideoConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** Plays a MediaStore video through the player service down to the platform MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerServiceTest {

    private final List<String> mEvents = new CopyOnWriteArrayList<String>();
    private volatile IVideoPlayerController mController;
    private volatile Bundle mCreateError;
    private volatile int mProgress;
    private Application mApp;
    private ServiceController<VideoPlayerService> mServiceController;
    private IVideoPlayerService mService;

    private final VideoPlayerControllerListener mControllerListener =
            new VideoPlayerControllerListenerWrapper() {
        @Override
        public void onProgressUpdated(int position) {
            mProgress = position;
        }

        @Override
        public void onPlaybackStarted() {
            mEvents.add("started");
        }

        @Override
        public void onPlaybackPaused() {
            mEvents.add("paused");
        }

        @Override
        public void onRelease() {
            mEvents.add("released");
        }
    };

    private final VideoPlayerServiceListener mServiceListener = new VideoPlayerServiceListener() {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onCreated(IVideoPlayerController controller) {
            mController = controller;
        }

        @Override
        public void onCreateError(Bundle errorBundle) {
            mCreateError = errorBundle;
        }

        @Override
        public void onAttached(IVideoPlayerController controller) {
        }

        @Override
        public void onAttachError() {
        }

        @Override
        public void onChanged(IVideoPlayerController controller) {
        }
    };

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        TestMediaStore.register();
        // As on a device, the history provider is created on the main thread, not by the
        // service's first write from its worker thread.
        mApp.getContentResolver().acquireContentProviderClient(PlaybackHistoryUris.AUTHORITY)
                .close();
        mServiceController = Robolectric.buildService(VideoPlayerService.class).create();
        mService = IVideoPlayerService.Stub.asInterface(mServiceController.get().onBind(
                new Intent(mApp, VideoPlayerService.class)));
    }

    @After
    public void tearDown() throws Exception {
        // The engine holds a process-wide lock until its player is released.
        mService.detach(mServiceListener);
        mService.release();
        if (mController != null) {
            waitFor(() -> mEvents.contains("released"));
        }
    }

    private Uri insertVideo(String name, int duration) throws Exception {
        File file = new File(mApp.getFilesDir(), name);
        file.createNewFile();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.TITLE, name);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DURATION, duration);
        Uri uri = mApp.getContentResolver().insert(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        DataSource ds = DataSource.toDataSource(mApp, Uri.fromFile(file));
        if (duration > 0) {
            ShadowMediaPlayer.addMediaInfo(ds, new ShadowMediaPlayer.MediaInfo(duration, 0));
        } else {
            ShadowMediaPlayer.addException(ds, new java.io.IOException("broken"));
        }
        return uri;
    }

    private void create(Uri uri) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PlaylistSeed seed = PlaylistSeed.createOneContentPlaylistSeed(uri, "video/mp4", "a", null);
        Capability capability = CapabilityFactory.createCapability(mApp, intent, false, seed);
        mService.create(seed, new VideoConfig.Builder().build(), true, false,
                new MediaButtonControl.Builder().build(), mControllerListener, mServiceListener,
                null, capability, intent);
    }

    private int historyCount() {
        try (Cursor c = mApp.getContentResolver().query(PlaybackHistoryUris.getHistoryUri(),
                null, null, null, null)) {
            return c == null ? -1 : c.getCount();
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    @Test
    public void playsPausesAndSeeksThroughServiceActions() throws Exception {
        create(insertVideo("a.mp4", 60000));
        waitFor(() -> mController != null);
        assertEquals(60000, mController.getDuration());
        // The service writes the video into the playback history.
        waitFor(() -> historyCount() == 1);

        mController.play();
        waitFor(() -> mController.isPlaying());

        mServiceController.withIntent(
                new Intent("com.sonyericsson.video.player.service.ACTION_PAUSE")).startCommand(0, 1);
        waitFor(() -> !mController.isPlaying());
        waitFor(() -> mEvents.contains("paused"));

        mController.seekTo(30000);
        mController.play();
        waitFor(() -> mProgress >= 30000);
    }

    @Test
    public void mediaButtonIsRebroadcastToThePlayingController() throws Exception {
        create(insertVideo("b.mp4", 60000));
        waitFor(() -> mController != null);
        mController.play();
        waitFor(() -> mController.isPlaying());

        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        new MediaButtonEventReceiver().onReceive(mApp, key);

        Intent sent = shadowOf(mApp).getBroadcastIntents().get(
                shadowOf(mApp).getBroadcastIntents().size() - 1);
        assertEquals(MediaButtonEventReceiver.ACTION_MEDIA_BUTTON, sent.getAction());
        waitFor(() -> !mController.isPlaying());
    }

    @Test
    public void unplayableFileReportsCreateError() throws Exception {
        create(insertVideo("c.mp4", 0));
        waitFor(() -> mCreateError != null);
        assertNotNull(mCreateError.getString("error_message"));
        assertFalse(mEvents.contains("started"));
    }
}
