/*
 * Creates VideoPlayerService with Robolectric, binds it in-process, and drives it with MediaStore
 * videos whose durations or failures are set on ShadowMediaPlayer. Service actions are sent
 * through startCommand, notification buttons through their PendingIntents, and media-button,
 * headset, audio-focus and Wi-Fi display events arrive as broadcasts or listener calls. Results
 * come back through the controller and service listeners into mEvents, mProgress, mController and
 * mCreateError, which waitFor polls while idling the main looper; runClockUntil also moves the
 * fake clock so that playing videos reach their end. Each test creates one playback, and tearDown
 * detaches and releases it, waiting for "released" whenever a controller came up.
 */
package com.sonyericsson.video.player.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.sonyericsson.video.browser.TestMediaStore;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.history.provider.PlaybackHistoryColumns;
import com.sonyericsson.video.history.provider.PlaybackHistoryUris;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.player.Capability;
import com.sonyericsson.video.player.CapabilityFactory;
import com.sonyericsson.video.player.PlaylistSeed;
import com.sonyericsson.video.player.controller.MediaButtonControl;
import com.sonyericsson.video.player.controller.MediaButtonEventReceiver;
import com.sonyericsson.video.player.controller.VideoConfig;
import com.velnenor.tvout.wifidisplay.playbackcontrol.IWfdPlaybackController;
import com.velnenor.tvout.wifidisplay.playbackcontrol.OnPlaybackModeChangedListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** Plays a MediaStore video through the player service down to the platform MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerServiceTest {

    /**
     * Callback names in call order, such as "ready0", "started" and "paused"; the copy-on-write
     * list allows polling while callbacks add to it.
     */
    private final List<String> mEvents = new CopyOnWriteArrayList<String>();
    /**
     * Refilled by every states() call with the matching broadcasts, so its indices line up with
     * the list that call returns.
     */
    private final List<Intent> mStates = new ArrayList<Intent>();
    private volatile IVideoPlayerController mController;
    private volatile Bundle mCreateError;
    /**
     * Last position reported by onProgressUpdated; seek tests wait on it.
     */
    private volatile int mProgress;
    private Application mApp;
    private ServiceController<VideoPlayerService> mServiceController;
    private IVideoPlayerService mService;

    /**
     * Overrides only the callbacks these tests record and leaves the rest to the wrapper.
     */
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
        public void onPlaybackReady(VideoMetadata metadata, boolean hasSubtitle,
                boolean hasClosedCaption, int audioSessionId, int duration) {
            // The number comes from the metadata's track number: ready0 for the sequence's first
            // item and ready1 for its second.
            mEvents.add("ready" + metadata.getTrackNumber());
        }

        @Override
        public void onPlaybackFinished() {
            mEvents.add("finished");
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
            // Tests wait for this before using the controller; tearDown also uses it to decide
            // whether to wait for "released".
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
        // Registers the MediaStore provider before any insert or query in the tests.
        TestMediaStore.register();
        // As on a device, the history provider is created on the main thread, not by the
        // service's first write from its worker thread.
        mApp.getContentResolver().acquireContentProviderClient(PlaybackHistoryUris.AUTHORITY)
                .close();
        // One service per test, created but not started; onBind is called directly and wrapped
        // through asInterface.
        mServiceController = Robolectric.buildService(VideoPlayerService.class).create();
        mService = IVideoPlayerService.Stub.asInterface(mServiceController.get().onBind(
                new Intent(mApp, VideoPlayerService.class)));
    }

    @After
    public void tearDown() throws Exception {
        // The engine holds a process-wide lock until its player is released.
        mService.detach(mServiceListener);
        // When no controller was ever created, as in the unplayable-file test, no release event is
        // waited for.
        mService.release();
        if (mController != null) {
            waitFor(() -> mEvents.contains("released"));
        }
    }

    /**
     * Creates an empty file and a MediaStore row with the given title and duration, and returns
     * the row's content uri.
     */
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
        // A positive duration gives the shadow player that length; 0 or less makes setting the
        // data source throw an IOException instead, which the unplayable-file test relies on.
        if (duration > 0) {
            ShadowMediaPlayer.addMediaInfo(ds, new ShadowMediaPlayer.MediaInfo(duration, 0));
        } else {
            ShadowMediaPlayer.addException(ds, new java.io.IOException("broken"));
        }
        return uri;
    }

    private void create(Uri uri) throws Exception {
        // A one-item playlist built from the uri, with mime type video/mp4 and title "a".
        create(new Intent(Intent.ACTION_VIEW, uri),
                PlaylistSeed.createOneContentPlaylistSeed(uri, "video/mp4", "a", null));
    }

    /** Plays the MediaStore's videos in order, as the camera folder's play-all seed does. */
    private void createSequence() throws Exception {
        // Rows are inserted in order, so when the seed sorts by _id, s0 (60 s) is item 0 and s1
        // (30 s) is item 1.
        insertVideo("s0.mp4", 60000);
        insertVideo("s1.mp4", 30000);
        create(new Intent(Intent.ACTION_VIEW), PlaylistSeed.createSequencePlaylistSeed(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id", "_data", null, null, "_id",
                0, -1));
        waitFor(() -> mController != null);
    }

    private void create(Intent intent, PlaylistSeed seed) throws Exception {
        // The capability is derived from the same intent and seed that go to create, and the two
        // builders supply their default settings.
        Capability capability = CapabilityFactory.createCapability(mApp, intent, false, seed);
        mService.create(seed, new VideoConfig.Builder().build(), true, false,
                new MediaButtonControl.Builder().build(), mControllerListener, mServiceListener,
                null, capability, intent);
    }

    /** The history's row count, or its first bookmark (-1 with no row). */
    private int history(boolean bookmark) {
        try (Cursor c = mApp.getContentResolver().query(PlaybackHistoryUris.getHistoryUri(),
                new String[] {PlaybackHistoryColumns.BOOKMARK}, null, null, null)) {
            // One query serves both uses: with bookmark false it returns the row count, and with
            // true it returns the first row's bookmark, for example 30000 after a pause there, or
            // -1 for an empty table.
            return !bookmark ? c.getCount() : c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /** Lets the fake clock run, so the playing video moves on, until the condition holds. */
    private static void runClockUntil(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            // Every poll moves the clock by 500 ms, so over waitFor's 500 polls up to 250 s of
            // playback time can pass; from 59000 ms in a 60000 ms video, two polls are enough.
            ShadowSystemClock.advanceBy(Duration.ofMillis(500));
            return condition.call();
        });
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 tries, each one idling the main looper and sleeping 10 ms, which is about 5
        // s of real time; the final assert checks the condition again, so a timeout fails the
        // test.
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
        // The duration comes from the media info that insertVideo gave the shadow player.
        assertEquals(60000, mController.getDuration());
        // The service writes the video into the playback history.
        waitFor(() -> history(false) == 1);

        mController.play();
        waitFor(() -> mController.isPlaying());
        mController.seekTo(30000);
        // Checks with >= because the reported position may already be past the 30000 ms target.
        waitFor(() -> mProgress >= 30000);

        // The pause goes through onStartCommand, the same path the notification's pause button
        // uses.
        mServiceController.withIntent(
                new Intent("com.sonyericsson.video.player.service.ACTION_PAUSE")).startCommand(0, 1);
        waitFor(() -> !mController.isPlaying());
        waitFor(() -> mEvents.contains("paused"));
        // The pause writes the position into the history row as its bookmark.
        waitFor(() -> history(true) >= 30000);
    }

    @Test
    public void mediaButtonIsRebroadcastToThePlayingController() throws Exception {
        create(insertVideo("b.mp4", 60000));
        waitFor(() -> mController != null);
        mController.play();
        waitFor(() -> mController.isPlaying());

        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        // The receiver is called directly with a pause key-down event.
        new MediaButtonEventReceiver().onReceive(mApp, key);

        // The latest recorded broadcast must be the receiver's own rebroadcast under
        // MediaButtonEventReceiver.ACTION_MEDIA_BUTTON, and the playing controller then pauses.
        Intent sent = shadowOf(mApp).getBroadcastIntents().get(
                shadowOf(mApp).getBroadcastIntents().size() - 1);
        assertEquals(MediaButtonEventReceiver.ACTION_MEDIA_BUTTON, sent.getAction());
        waitFor(() -> !mController.isPlaying());
    }

    /** The PendingIntent the notification made for the action, or null. */
    private PendingIntent notificationAction(String action, int requestCode) {
        // With FLAG_NO_CREATE this returns the PendingIntent that already exists for the same
        // request code and an equal intent, or null; in these tests 4 goes with pause, 5 with next
        // and 6 with previous.
        return PendingIntent.getService(mApp, requestCode,
                new Intent(action, null, mApp, VideoPlayerService.class),
                PendingIntent.FLAG_NO_CREATE);
    }

    private void waitForNotification() throws Exception {
        // Exactly one notification must be posted before the buttons' PendingIntents are looked
        // for.
        waitFor(() -> shadowOf((NotificationManager) mApp.getSystemService(
                Context.NOTIFICATION_SERVICE)).size() == 1);
    }

    /** Sends what the notification's button sends, through its own PendingIntent. */
    private void sendNotificationAction(String action, int requestCode) throws Exception {
        // Fails with the action's name if the notification never made a PendingIntent for it.
        PendingIntent pending = notificationAction(action, requestCode);
        assertNotNull(action, pending);
        pending.send();
        // Sending a service PendingIntent only records the started service, so the recorded intent
        // is fed to startCommand by hand.
        mServiceController.withIntent(shadowOf(mApp).getNextStartedService()).startCommand(0, 1);
    }

    @Test
    public void notificationNextPrevAndPlayMoveThroughTheFolder() throws Exception {
        // Background play is turned on for this test and turned off in finally, so later tests
        // start with it off.
        UserSetting.getInstance(mApp).writeAsync("is_background_play_prefs", true);
        try {
            createSequence();
            mController.play();
            waitFor(() -> mController.isPlaying());
            waitForNotification();

            sendNotificationAction("com.sonyericsson.video.player.service.ACTION_NEXT_TRACK", 5);
            // Next moves from item 0 to item 1, which must get ready and keep playing.
            waitFor(() -> mEvents.contains("ready1") && mController.isPlaying());
            sendNotificationAction("com.sonyericsson.video.player.service.ACTION_PAUSE", 4);
            waitFor(() -> !mController.isPlaying());
            sendNotificationAction("com.sonyericsson.video.player.service.ACTION_PREV_TRACK", 6);
            // Previous after a pause returns to item 0 and leaves it paused, as the next line
            // asserts.
            waitFor(() -> mEvents.contains("ready0"));
            assertFalse(mController.isPlaying());
            // ACTION_PLAY has no notification button; other callers start the service with it.
            mServiceController.withIntent(new Intent(
                    "com.sonyericsson.video.player.service.ACTION_PLAY")).startCommand(0, 1);
            waitFor(() -> mController.isPlaying());
        } finally {
            UserSetting.getInstance(mApp).writeAsync("is_background_play_prefs", false);
        }
    }

    @Test
    public void aSingleVideosNotificationHasNoNextOrPrevious() throws Exception {
        UserSetting.getInstance(mApp).writeAsync("is_background_play_prefs", true);
        try {
            play("h.mp4");
            waitForNotification();
            // A single video gets a pause button but neither a next nor a previous PendingIntent.
            assertNotNull(notificationAction(
                    "com.sonyericsson.video.player.service.ACTION_PAUSE", 4));
            assertNull(notificationAction(
                    "com.sonyericsson.video.player.service.ACTION_NEXT_TRACK", 5));
            assertNull(notificationAction(
                    "com.sonyericsson.video.player.service.ACTION_PREV_TRACK", 6));
        } finally {
            UserSetting.getInstance(mApp).writeAsync("is_background_play_prefs", false);
        }
    }

    @Test
    public void noNotificationStaysAfterTheServiceEnds() throws Exception {
        // Playback is already running before background play is enabled.
        play("i.mp4");
        UserSetting.getInstance(mApp).writeAsync("is_background_play_prefs", true);
        try {
            // the service ends before the main thread gets to the notification just asked for
            mServiceController.destroy();
            // Runs whatever work was posted to the main thread, after the service has already been
            // destroyed.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(0, shadowOf((NotificationManager) mApp.getSystemService(
                    Context.NOTIFICATION_SERVICE)).size());
        } finally {
            UserSetting.getInstance(mApp).writeAsync("is_background_play_prefs", false);
        }
    }

    @Test
    public void playbackStateIsBroadcastToOtherAppsReceivers() throws Exception {
        // A widget of another app that listens for the player's state.
        ComponentName widget = new ComponentName("com.example.widget", "com.example.widget.Now");
        // A receiver in another package whose filter accepts only the four playback actions, with
        // a file uri and a video type.
        shadowOf(mApp.getPackageManager()).addReceiverIfNotPresent(widget);
        IntentFilter filter = new IntentFilter(PlaybackStateIntents.ACTION_PLAYBACK_READY);
        filter.addAction(PlaybackStateIntents.ACTION_PLAYBACK_STARTED);
        filter.addAction(PlaybackStateIntents.ACTION_PLAYBACK_PAUSED);
        filter.addAction(PlaybackStateIntents.ACTION_PLAYBACK_FINISHED);
        filter.addDataScheme("file");
        filter.addDataType("video/*");
        shadowOf(mApp.getPackageManager()).addIntentFilterForReceiver(widget, filter);

        create(insertVideo("e.mp4", 60000));
        waitFor(() -> mController != null);
        mController.play();
        waitFor(() -> mController.isPlaying());
        mController.pause();
        waitFor(() -> mEvents.contains("paused"));
        // Seeking to 59000 ms of the 60000 ms video lets it finish after about one second of clock
        // time.
        mController.seekTo(59000);
        mController.play();
        runClockUntil(() -> states().contains("FINISHED"));

        // The full order: READY, STARTED, PAUSED after the first pause, STARTED again after the
        // seek, and FINISHED at the end.
        assertEquals("[READY, STARTED, PAUSED, STARTED, FINISHED]", states().toString());
        // Index 2 is the PAUSED broadcast; it must carry the file name as its title and the 60000
        // ms duration.
        Intent paused = mStates.get(2);
        assertEquals("e.mp4", paused.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(60000, paused.getIntExtra(PlaybackStateIntents.EXTRA_DURATION, 0));
    }

    private List<String> states() {
        mStates.clear();
        List<String> states = new ArrayList<String>();
        for (Intent i : shadowOf(mApp).getBroadcastIntents()) {
            // Keeps only broadcasts under the service's action prefix, and the greedy pattern cuts
            // the action down to what follows the last ".PLAYBACK_", for example
            // "...PLAYBACK_STARTED" becomes "STARTED".
            if (i.getAction().startsWith("com.sonyericsson.video.player.service.action.")) {
                mStates.add(i);
                states.add(i.getAction().replaceFirst(".*\\.PLAYBACK_", ""));
            }
        }
        return states;
    }

    @Test
    public void nextWrapsAtTheLastItemAndPrevRestartsTheFirst() throws Exception {
        createSequence();
        mController.play();
        // Next from item 0 gives ready1; next from item 1, the last item, wraps back to item 0 and
        // gives ready0.
        mController.nextTrack();
        waitFor(() -> mEvents.contains("ready1"));
        mController.nextTrack();
        waitFor(() -> mEvents.contains("ready0"));

        mController.seekTo(20000);
        waitFor(() -> mProgress == 20000);
        // Counts the events so far, so the test can prove that previous adds none.
        int tracks = mEvents.size();
        mController.prevTrack();
        // Twenty seconds into the first item, previous restarts that same item at 0, reloads
        // nothing and keeps it playing.
        waitFor(() -> mProgress == 0);
        assertEquals(tracks, mEvents.size());
        assertTrue(mController.isPlaying());
    }

    @Test
    public void theEndOfAnItemPlaysTheNextOnlyInSequentialModeAndStopsAtTheLast()
            throws Exception {
        createSequence();
        // Sequential mode is set for this test and put back to PLAY_MODE_ONE in finally.
        UserSetting.getInstance(mApp).writePlayModeAsync("play_mode_prefs",
                UserSetting.PlayMode.PLAY_MODE_SEQUENTIAL);
        try {
            // Item 0 is 60 s long, so from 59000 ms it ends within a few clock steps.
            mController.seekTo(59000);
            mController.play();
            runClockUntil(() -> mEvents.contains("finished"));
            // By the time "finished" arrives, item 1 has been made ready, and item 0 has not been
            // loaded again after the last item.
            assertTrue(mEvents.contains("ready1"));
            assertFalse(mEvents.contains("ready0"));
        } finally {
            UserSetting.getInstance(mApp).writePlayModeAsync("play_mode_prefs",
                    UserSetting.PlayMode.PLAY_MODE_ONE);
        }
    }

    /**
     * Inserts a 60 s video, creates its playback and waits until it is playing.
     */
    private void play(String name) throws Exception {
        create(insertVideo(name, 60000));
        waitFor(() -> mController != null);
        mController.play();
        waitFor(() -> mController.isPlaying());
    }

    @Test
    public void unpluggingTheHeadsetPauses() throws Exception {
        play("f.mp4");
        // The noisy-audio broadcast that the platform sends when the headset is unplugged.
        mApp.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        waitFor(() -> !mController.isPlaying());
    }

    @Test
    public void onlyATransientAudioFocusLossResumesOnRegain() throws Exception {
        play("g.mp4");
        // Takes the listener from the service's latest audio focus request.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) mApp
                .getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        // A transient loss pauses playback, and the gain after it resumes.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        waitFor(() -> !mController.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitFor(() -> mController.isPlaying());

        // A permanent loss also pauses playback, but the gain after it must leave playback paused.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        waitFor(() -> !mController.isPlaying());
        int paused = mEvents.size();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // Waiting for the seek's progress lets work posted after the gain run before the events
        // are counted and playback is checked.
        mController.seekTo(1000);
        waitFor(() -> mProgress == 1000);
        assertEquals(paused, mEvents.size());
        assertFalse(mController.isPlaying());
    }

    @Test
    public void unplayableFileReportsCreateError() throws Exception {
        // A duration of 0 makes insertVideo register an IOException, so creating the playback
        // fails.
        create(insertVideo("c.mp4", 0));
        waitFor(() -> mCreateError != null);
        assertNotNull(mCreateError.getString("error_message"));
        assertFalse(mEvents.contains("started"));
    }

    /** The outside Wi-Fi display app's playback control, whose unregister fails as when it died. */
    private static class WfdController extends IWfdPlaybackController.Stub {
        /**
         * Counts registrations; the test expects one for each time state 5 is broadcast.
         */
        final AtomicInteger mRegistered = new AtomicInteger();
        public void registerPlaybackListener(OnPlaybackModeChangedListener l) {
            mRegistered.incrementAndGet();
        }
        public void unregisterPlaybackListener(OnPlaybackModeChangedListener l)
                throws RemoteException {
            // Throws on every unregister call.
            throw new DeadObjectException();
        }
        public void setPlaybackMode(int mode) { }
    }

    private void wifiDisplayState(int state) {
        // Sticky, followed by one idle, so the service's receiver has handled each state before
        // the next one is sent.
        mApp.sendStickyBroadcast(new Intent(
                "com.velnenor.tvout.wifidisplay.intent.action.WIFI_DISPLAY_STATE_CHANGED")
                .putExtra("com.velnenor.tvout.wifidisplay.intent.extra.WIFI_DISPLAY_STATE", state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aWifiDisplayStartedAgainBindsItsControlAnewAfterAFailedUnregister() throws Exception {
        WfdController wfd = new WfdController();
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IWfdPlaybackController.class.getName())
                        .setPackage("com.velnenor.tvout.wifidisplay"),
                new ComponentName("com.velnenor.tvout.wifidisplay", "w.PlaybackControlService"), wfd);
        // Makes onServiceConnected run during bindService itself, so each bind registers before
        // the next state is sent.
        shadowOf(mApp).setBindServiceCallsOnServiceConnectedDirectly(true);
        wifiDisplayState(5);
        wifiDisplayState(6);
        wifiDisplayState(5);
        // The sequence 5, 6, 5 must register twice: the failed unregister after state 6 does not
        // stop the second 5 from registering again.
        assertEquals(2, wfd.mRegistered.get());
    }
}
