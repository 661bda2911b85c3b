/*
 * Drives PlayerActivity, opened on a MediaStore video through PlayerActivityTest's helpers,
 * against in-process binders that answer for the play-anywhere sink controller, the play-anywhere
 * player service and the Wi-Fi display playback control, then checks what the player asks of them.
 * Every test that calls play() registers its binder with Robolectric's shadow application first,
 * so the bind the player makes by itself resolves to the test's object. The test plays the other
 * side by sending broadcasts: device-found and device-connection intents, made sticky where the
 * player must already see them at start, and player-state callbacks that RemotePlayer sends for
 * each command. play() stores the service and activity and attach() stores the listener, and
 * tearDown hands all three to PlayerActivityTest.close.
 */
package com.sonyericsson.video.player;

import static com.sonyericsson.video.player.PlayerActivityTest.bindPlayerService;
import static com.sonyericsson.video.player.PlayerActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.view.View;

import com.sonyericsson.mediaproxy.playerservice.IPlayerService;
import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.TestMediaStore;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.playanywhere.MediaRouteManagerWrapper;
import com.sonyericsson.video.player.service.IVideoPlayerController;
import com.sonyericsson.video.player.service.IVideoPlayerService;
import com.sonyericsson.video.player.service.VideoPlayerServiceListener;
import com.velnenor.playanywhere.IPlayAnywhereCallback;
import com.velnenor.playanywhere.IPlayAnywhereSinkController;
import com.velnenor.tvout.wifidisplay.playbackcontrol.IWfdPlaybackController;
import com.velnenor.tvout.wifidisplay.playbackcontrol.OnPlaybackModeChangedListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Playback sent to another device: play-anywhere sink, its player service, throw, Wi-Fi display. */
@RunWith(RobolectricTestRunner.class)
public class RemotePlaybackTest {

    /**
     * Package of the play-anywhere app; actions, the device picker's component and the service
     * components are all built by appending to it.
     */
    private static final String PA = "com.velnenor.playanywhere";
    /**
     * Prefix, ending in a dot, shared by the player-state action, its extras and the state values,
     * so RemotePlayer.send("STATE_PLAYING") puts CB + "STATE_PLAYING" into EXTRA_STATE.
     */
    private static final String CB = "com.sonyericsson.mediaproxy.playerservice.playercallbacks.";
    /**
     * Prefix of the Wi-Fi display state action and extra, and also the package under which the
     * playback control binder is registered.
     */
    private static final String WFD = "com.velnenor.tvout.wifidisplay";

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Set by play(); it stays null in a test that never calls play, and tearDown still passes it
     * on.
     */
    private IVideoPlayerService mPlayerService;
    private ActivityController<PlayerActivity> mActivity;
    /**
     * Set by attach() and kept so tearDown can hand the same listener to close.
     */
    private VideoPlayerServiceListener mAttached;

    /** The outside app's sink controller, as its service answers a bind. */
    static class Sink extends IPlayAnywhereSinkController.Stub {
        /**
         * Each field is volatile because the player writes it through binder calls while waitFor
         * polls it on the test thread.
         */
        volatile Uri mUri;
        volatile IPlayAnywhereCallback mCallback;
        volatile String mClient;
        /**
         * Counts switchHqMode calls; the HQ test waits until exactly one click has given exactly
         * one switch.
         */
        volatile int mHqSwitches;

        /**
         * The position is ignored; only the uri is kept, and the HQ test hands it back in
         * onHqPushAvailable.
         */
        public void setContentUri(Uri uri, int position) { mUri = uri; }
        public void switchHqMode() { mHqSwitches++; }
        /**
         * Keeps the callback that the test later drives, and the client string that the test
         * compares with the app's package name.
         */
        public void registerCallback(IPlayAnywhereCallback callback, String client) {
            mCallback = callback;
            mClient = client;
        }
        /**
         * Clears the callback whatever callback or client is passed.
         */
        public void unregisterCallback(IPlayAnywhereCallback callback, String client) { mCallback = null; }
    }

    /** The outside app's player service: answers each call with its state broadcast. */
    class RemotePlayer extends IPlayerService.Stub {
        /**
         * Records play and pause in the order they arrive; the copy-on-write list lets the test
         * thread call contains while binder calls add to it.
         */
        final List<String> mCalls = new CopyOnWriteArrayList<>();
        /**
         * Set by the player through setPlayerId; send puts it into every state broadcast, and the
         * error test copies it into its own broadcasts.
         */
        volatile String mId;
        volatile Uri mUri;
        volatile int mPosition;

        /**
         * Broadcasts ACTION_PLAYER_STATE with this player's id and the prefixed state; tests also
         * call it directly to report a change made on the other device.
         */
        void send(String state) {
            mApp.sendBroadcast(new Intent(CB + "ACTION_PLAYER_STATE")
                    .putExtra(CB + "EXTRA_PLAYER_ID", mId).putExtra(CB + "EXTRA_STATE", CB + state));
        }

        public void init() { }
        public void setPlayerId(String playerId) { mId = playerId; }
        /**
         * Flags, position, play and extras are ignored; only the uri is kept, and STATE_OPENED is
         * reported at once.
         */
        public void open(Uri uri, int flags, int position, boolean play, Bundle extras) {
            mUri = uri;
            send("STATE_OPENED");
        }
        public void play() {
            mCalls.add("play");
            send("STATE_PLAYING");
        }
        public void pause() {
            mCalls.add("pause");
            send("STATE_PAUSED");
        }
        /**
         * Stores the position without any broadcast, so the seek test waits on mPosition itself
         * rather than on a state.
         */
        public void setPlaybackPosition(int msec) { mPosition = msec; }
        public int getPlaybackPosition() { return mPosition; }
        /**
         * A fixed 60000 ms, the same duration that play() gives the local file.
         */
        public int getDuration() { return 60000; }
        /**
         * Reports STATE_RELEASED and leaves every field as it is.
         */
        public void release() { send("STATE_RELEASED"); }
    }

    /** The play-anywhere app is installed: its device picker resolves. */
    private void installPlayAnywhere() {
        // Registers an activity in the play-anywhere package and gives it a DEVICE_SELECTOR filter
        // with the default category, which implicit activity intents need to resolve; the throw
        // test expects that action as the next started activity.
        ComponentName picker = new ComponentName(PA, PA + ".DevicePicker");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(PA + ".DEVICE_SELECTOR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(picker, filter);
    }

    /**
     * Makes Robolectric answer a bindService for the given intent with the component pkg +
     * ".Service" and the given binder.
     */
    private void bind(Intent intent, String pkg, android.os.IBinder binder) {
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(pkg, pkg + ".Service"), binder);
    }

    private RemotePlayer bindRemotePlayer() {
        RemotePlayer player = new RemotePlayer();
        // Maps the player-service action together with its explicit component to a fresh
        // RemotePlayer; the caller keeps it in order to inspect its calls.
        bind(new Intent(PA + ".intent.action.PLAYANYWHERE_PLAYER_SERVICE").setComponent(
                new ComponentName(PA, PA + ".player.PlayAnywherePlayerService")), PA, player);
        return player;
    }

    private Intent connection(boolean remote) {
        // A DEVICE_CONNECTION for device id 3 with status 1; remote is stored inverted as
        // IS_LOCAL, so connection(true) carries IS_LOCAL false, and callers may override the
        // status afterwards, as the route test does with 0.
        return new Intent(PA + ".DEVICE_CONNECTION")
                .putExtra("KEY_DEVICE_LIST_CONNECTED_SINK_DEVICE_ID", 3)
                .putExtra("KEY_DEVICE_LIST_CONNECTED_SINK_DEVICE_STATUS", 1)
                .putExtra("KEY_DEVICE_LIST_CONNECTED_SINK_DEVICE_IS_LOCAL", !remote);
    }

    /** ACTION_VIEW of a MediaStore video, as PlayerActivityTest starts it. */
    private PlayerActivity play() throws Exception {
        // The file must exist, and ShadowMediaPlayer gets media info for its file data source:
        // 60000 ms long and 0 ms of preparation delay.
        TestMediaStore.register();
        shadowOf(mApp).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        File file = new File(mApp.getFilesDir(), "a.mp4");
        file.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mApp, Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.TITLE, "a");
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DURATION, 60000);
        Uri uri = mApp.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // Binds the player service before the activity opens, so attach() and tearDown both have
        // it.
        mPlayerService = bindPlayerService(mApp);
        mActivity = PlayerActivityTest.open(new Intent(Intent.ACTION_VIEW).setDataAndType(uri,
                "video/mp4"));
        return mActivity.get();
    }

    private IVideoPlayerController attach() throws Exception {
        // A one-element array carries the controller out of the listener; onAttached and onChanged
        // both fill it, while the create and error callbacks are ignored.
        final IVideoPlayerController[] attached = new IVideoPlayerController[1];
        mAttached = new VideoPlayerServiceListener.Stub() {
            public void onCreated(IVideoPlayerController c) { }
            public void onCreateError(Bundle error) { }
            public void onAttached(IVideoPlayerController c) { attached[0] = c; }
            public void onAttachError() { }
            public void onChanged(IVideoPlayerController c) { attached[0] = c; }
        };
        mPlayerService.attach(mAttached);
        // Blocks until one of the two callbacks has delivered a controller, or fails after
        // waitFor's limit.
        waitFor(() -> attached[0] != null);
        return attached[0];
    }

    /** A button of the throw action in the action bar, as the menu currently shows it. */
    private static View throwButton(PlayerActivity activity, int id) {
        // Each call looks up the throw item in the options menu the shadow activity currently
        // holds, takes its action view and finds the child with the given id, instead of keeping a
        // view from an earlier call.
        return MenuItemCompat.getActionView(
                shadowOf(activity).getOptionsMenu().findItem(R.id.actionbar_throw)).findViewById(id);
    }

    @After
    public void tearDown() throws Exception {
        PlayerActivityTest.close(mActivity, mPlayerService, mAttached);
    }

    @Test
    public void playAnywhereSinkIsGivenTheVideoAndAskedForHqWhenOffered() throws Exception {
        installPlayAnywhere();
        Sink sink = new Sink();
        // The sink binder answers an intent named after the controller interface and limited to
        // the play-anywhere package.
        bind(new Intent(IPlayAnywhereSinkController.class.getName()).setPackage(PA), PA, sink);
        PlayerActivity activity = play();
        // Both must be set before the test goes on: the uri is handed back below, and the callback
        // is the one that gets driven.
        waitFor(() -> sink.mUri != null && sink.mCallback != null);
        assertEquals(mApp.getPackageName(), sink.mClient);
        // A device is found and connected (locally), then the sink offers HQ push.
        UserSetting.getInstance(mApp).writeAsync("is_network_usage_accepted_prefs", true);
        mApp.sendBroadcast(new Intent(PA + ".DEVICE_FOUND")
                .putExtra("KEY_DEVICE_LIST_SINK_DEVICE_IS_FOUND", true));
        // connection(false) reports a local connection, meaning IS_LOCAL is true.
        mApp.sendBroadcast(connection(false));
        // The sink offers HQ for the same uri at position 0; the sub button is then expected to
        // become visible.
        sink.mCallback.onHqPushAvailable(true, sink.mUri, 0);
        waitFor(() -> throwButton(activity, R.id.sub_button).getVisibility() == View.VISIBLE);
        throwButton(activity, R.id.sub_button).performClick();
        // One click on the sub button must reach switchHqMode exactly once.
        waitFor(() -> sink.mHqSwitches == 1);
    }

    @Test
    public void remoteConnectionPlaysThroughThePlayAnywherePlayerService() throws Exception {
        installPlayAnywhere();
        // Sent sticky so the connection is already there when the player registers its receiver
        // during start; a plain broadcast sent now would be gone by then.
        mApp.sendStickyBroadcast(connection(true));
        RemotePlayer player = bindRemotePlayer();
        play();
        IVideoPlayerController controller = attach();
        // The test never calls play itself: the player calls it on RemotePlayer, and isPlaying
        // follows the STATE_PLAYING broadcast that play answers with.
        waitFor(() -> player.mCalls.contains("play") && controller.isPlaying());
        // The last segment is the file name, so open received the file's uri and not the
        // MediaStore content uri, whose last segment would be the row id.
        assertEquals("a.mp4", player.mUri.getLastPathSegment());
        controller.pause();
        waitFor(() -> player.mCalls.contains("pause") && !controller.isPlaying());
        // The controller's seek reaches setPlaybackPosition with the same 20000 ms.
        controller.seekTo(20000);
        waitFor(() -> player.mPosition == 20000);
        // The other device starts playing by itself.
        player.send("STATE_PLAYING");
        waitFor(() -> controller.isPlaying());
    }

    @Test
    public void onlyErrorCodes0And1OfThePlayAnywherePlayerEndInTheErrorDialog() throws Exception {
        installPlayAnywhere();
        mApp.sendStickyBroadcast(connection(true));
        RemotePlayer player = bindRemotePlayer();
        PlayerActivity activity = play();
        // Waiting for play also ensures that setPlayerId has run, so the error intents below carry
        // the right player id.
        waitFor(() -> player.mCalls.contains("play"));
        // A base error intent; each send copies it through new Intent(error) and adds only the
        // error code.
        Intent error = new Intent(CB + "ACTION_PLAYER_STATE").putExtra(CB + "EXTRA_PLAYER_ID", player.mId)
                .putExtra(CB + "EXTRA_STATE", CB + "STATE_ERROR");
        mApp.sendBroadcast(new Intent(error).putExtra(CB + "EXTRA_ERROR_CODE", 2));
        // Absence has no condition to poll for, so the main looper is idled 50 times with 10 ms
        // sleeps, about half a second, before asserting that no error fragment exists.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(activity.getFragmentManager().findFragmentByTag(PlaybackErrorFragment.FRAGMENT_TAG));
        // The same error with code 1 must bring up the error dialog fragment.
        mApp.sendBroadcast(new Intent(error).putExtra(CB + "EXTRA_ERROR_CODE", 1));
        waitFor(() -> activity.getFragmentManager()
                .findFragmentByTag(PlaybackErrorFragment.FRAGMENT_TAG) != null);
    }

    @Test
    public void routeEventsReportOnlyChangesAndADeviceOnlyWithAConnectedStatus() {
        installPlayAnywhere();
        List<String> events = new ArrayList<>();
        // The wrapper is built directly on the application, with no activity or player around it.
        MediaRouteManagerWrapper routes = new MediaRouteManagerWrapper(mApp);
        routes.addListener((available, deviceChanged, id, remote, remoteChanged) -> events.add(
                available + " " + deviceChanged + " " + id + " " + remote + " " + remoteChanged));
        routes.addMediaRouteListener();
        Intent found = new Intent(PA + ".DEVICE_FOUND").putExtra("KEY_DEVICE_LIST_SINK_DEVICE_IS_FOUND", true);
        mApp.sendBroadcast(found);
        mApp.sendBroadcast(found);
        // Status 0 overrides the default status of 1 from connection(true).
        mApp.sendBroadcast(connection(true).putExtra("KEY_DEVICE_LIST_CONNECTED_SINK_DEVICE_STATUS", 0));
        mApp.sendBroadcast(connection(true));
        mApp.sendBroadcast(connection(true));
        // A single idle delivers all five queued broadcasts to the wrapper's receivers.
        shadowOf(Looper.getMainLooper()).idle();
        // Trace: the first found gives "true false null false false" and the repeat gives nothing;
        // status 0 turns remote on with no device id; status 1 adds device 3 with deviceChanged
        // true; the identical repeat of that connection adds no fourth event.
        assertEquals(Arrays.asList("true false null false false", "true false null true true",
                "true true 3 true false"), events);
        routes.removeMediaRouteListener();
    }

    @Test
    public void throwButtonOpensTheDevicePickerAndTheChosenDeviceTakesThePlayback() throws Exception {
        installPlayAnywhere();
        RemotePlayer player = bindRemotePlayer();
        PlayerActivity activity = play();
        UserSetting.getInstance(mApp).writeAsync("is_network_usage_accepted_prefs", true);
        // Keeps the current PlayerFragment so the test can see it replaced by a different object
        // under the same tag.
        Object local = activity.getFragmentManager().findFragmentByTag("PlayerFragment");
        mApp.sendBroadcast(new Intent(PA + ".DEVICE_FOUND")
                .putExtra("KEY_DEVICE_LIST_SINK_DEVICE_IS_FOUND", true));
        // The main button is expected to become visible after only the device-found broadcast,
        // with no connection yet.
        waitFor(() -> throwButton(activity, R.id.main_button).getVisibility() == View.VISIBLE);
        throwButton(activity, R.id.main_button).performClick();
        // The click must start the picker through its DEVICE_SELECTOR action, which
        // installPlayAnywhere made resolvable.
        assertEquals(PA + ".DEVICE_SELECTOR", shadowOf(mApp).getNextStartedActivity().getAction());
        // The picker connects the chosen device: the player restarts on it.
        mApp.sendBroadcast(connection(true));
        waitFor(() -> local != activity.getFragmentManager().findFragmentByTag("PlayerFragment"));
        // The replacement fragment's arguments must carry is_remote_playback true.
        assertTrue(activity.getFragmentManager().findFragmentByTag("PlayerFragment")
                .getArguments().getBoolean("is_remote_playback"));
        // The new screen gets its own video surface, and the other device plays.
        PlayerActivityTest.createVideoSurface(activity);
        waitFor(() -> player.mCalls.contains("play"));
    }

    /** The Wi-Fi display service's playback control. */
    static class WfdControl extends IWfdPlaybackController.Stub {
        /**
         * Modes in the order they were set, read by the test thread while binder calls add to
         * them.
         */
        final List<Integer> mModes = new CopyOnWriteArrayList<>();
        volatile OnPlaybackModeChangedListener mListener;

        public void registerPlaybackListener(OnPlaybackModeChangedListener l) { mListener = l; }
        public void unregisterPlaybackListener(OnPlaybackModeChangedListener l) { mListener = null; }
        public void setPlaybackMode(int mode) throws android.os.RemoteException {
            mModes.add(mode);
            // Reports every mode change back to the registered listener at once, with 0 as the
            // first argument.
            mListener.onChanged(0, mode);
        }
    }

    @Test
    public void videoOnAStartedWifiDisplaySwitchesItToTcpAndBackToUdpWhenItStops() throws Exception {
        Intent state = new Intent(WFD + ".intent.action.WIFI_DISPLAY_STATE_CHANGED");
        // State 5 is sticky and sent before play(), so the player finds it already there when it
        // starts.
        mApp.sendStickyBroadcast(new Intent(state).putExtra(WFD + ".intent.extra.WIFI_DISPLAY_STATE", 5));
        WfdControl wfd = new WfdControl();
        bind(new Intent(IWfdPlaybackController.class.getName()).setPackage(WFD), WFD, wfd);
        play();
        // While state 5 holds, the player must set mode 1 through the bound control.
        waitFor(() -> wfd.mModes.contains(1));
        mApp.sendStickyBroadcast(new Intent(state).putExtra(WFD + ".intent.extra.WIFI_DISPLAY_STATE", 6));
        // After state 6 the player must set mode 0 and also unregister its listener.
        waitFor(() -> wfd.mModes.contains(0) && wfd.mListener == null);
    }
}
