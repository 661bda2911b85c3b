/*
 * Robolectric tests check that each option menu item of the player starts the screen, app or
 * dialog it names, including how the play-mode dialog makes the service repeat a video. play()
 * sets up the environment, then opens PlayerActivity and waits until playback starts. The
 * environment is a 60 s shadow media file, a test MediaStore entry, a metadata database synced
 * from it and a bound player service. play() also keeps the service, activity controller, video
 * URI and platform player in fields, so tests must call it before reading them. tearDown hands
 * those fields to PlayerActivityTest.close after every test.
 */
package com.sonyericsson.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.widget.ListView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.TestMediaStore;
import com.sonyericsson.video.common.IntentHelper;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.metadata.common.Metadata;
import com.sonyericsson.video.metadata.provider.IMetadataDownloadQueue;
import com.sonyericsson.video.metadata.provider.MediaStoreSync;
import com.sonyericsson.video.metadata.provider.MetadataProvider;
import com.sonyericsson.video.metadata.provider.Video;
import com.sonyericsson.video.player.service.IVideoPlayerService;
import com.sonyericsson.video.settings.OnlineModeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** The player's option menu items start what they name. */
@RunWith(RobolectricTestRunner.class)
public class PlayerMenuTest {

    /**
     * Bound by play(); stays null in the test that never calls play(), and tearDown passes it on
     * as it is.
     */
    private IVideoPlayerService mService;
    private ActivityController<PlayerActivity> mActivity;
    private Uri mUri;
    /**
     * A one-slot array holds the platform player caught by the shadow's create listener, so each
     * check reads the player the activity itself made.
     */
    private final MediaPlayer[] mPlayer = new MediaPlayer[1];

    /**
     * Prepares the video, MediaStore entry, metadata and service in that order, then opens the
     * player on the video and returns only once it is playing.
     */
    private PlayerActivity play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity opens, so its storage permission check finds the permission
        // already held.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        TestMediaStore.register();
        File file = new File(app.getFilesDir(), "v.mp4");
        file.createNewFile();
        // The shadow player only plays data sources it has media info for: this one lasts 60000 ms
        // and is prepared with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Each newly created MediaPlayer overwrites the slot, so after startup it holds the last
        // one made.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> mPlayer[0] = mp);
        // The URI is both returned and kept for the share check, which expects the shared stream
        // to be this MediaStore entry.
        Uri uri = mUri = TestMediaStore.addVideo(app, file.getPath(), "v");
        // The app's metadata database, filled from the MediaStore as its sync does.
        Robolectric.setupContentProvider(MetadataProvider.class, Video.AUTHORITY);
        // Both download queue callbacks and the last callback do nothing, so the sync only fills
        // the database and queues nothing.
        MediaStoreSync.syncDatabase(app, new IMetadataDownloadQueue() {
            @Override
            public void putMetadataInDownloadQueue(Metadata metadata, boolean addFirst) {
            }

            @Override
            public void putVUMetadataInDownloadQueue(Metadata metadata) {
            }
        }, (context, path) -> { });
        // The service is bound before the activity opens.
        mService = PlayerActivityTest.bindPlayerService(app);
        Intent view = new Intent(Intent.ACTION_VIEW).setClass(app, PlayerActivity.class)
                .setDataAndType(uri, "video/mp4");
        mActivity = PlayerActivityTest.open(view);
        // Playback start is asynchronous, so the test polls until the caught player reports
        // playing.
        PlayerActivityTest.waitFor(() -> mPlayer[0] != null && mPlayer[0].isPlaying());
        return mActivity.get();
    }

    /** An app of the device that handles the intent. */
    private static void installHandler(Intent intent) {
        // A minimal resolve entry under an arbitrary package and class, so package manager queries
        // for the intent return one handler.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "outside.app";
        info.activityInfo.name = "outside.app.Screen";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(intent, info);
    }

    @Test
    public void menuItemsStartWhatTheyName() throws Exception {
        // Handlers are installed before the activity opens, so any check the menu makes for a
        // handler finds these two.
        installHandler(new Intent(Settings.ACTION_DISPLAY_SETTINGS));
        installHandler(new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL));
        PlayerActivity activity = play();
        // Rebuilds the options menu as if the user opened it; item visibility can settle later,
        // hence the wait for all four items.
        activity.invalidateOptionsMenu();
        Menu menu = shadowOf(activity).getOptionsMenu();
        PlayerActivityTest.waitFor(() -> menu.findItem(R.id.menu_sound_settings_option).isVisible()
                && menu.findItem(R.id.menu_share_option).isVisible()
                && menu.findItem(R.id.menu_display_settings_option).isVisible()
                && menu.findItem(R.id.menu_help_main).isVisible());
        // The shadow application queues started activities in order, and getNextStartedActivity
        // takes the oldest, so each click below is matched to its own intent.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        // No help app on the device: the online help.
        shadowOf(activity).clickMenuItem(R.id.menu_help_main);
        Intent help = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https", help.getData().getScheme());
        shadowOf(activity).clickMenuItem(R.id.menu_display_settings_option);
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, app.getNextStartedActivity().getAction());
        shadowOf(activity).clickMenuItem(R.id.menu_sound_settings_option);
        Intent sound = app.getNextStartedActivity();
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, sound.getAction());
        // The sound panel must receive the playing player's audio session; a missing extra reads
        // as 0 and fails unless the session is 0 too.
        assertEquals(mPlayer[0].getAudioSessionId(),
                sound.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, 0));
        shadowOf(activity).clickMenuItem(R.id.menu_share_option);
        // Share starts a chooser whose EXTRA_INTENT wraps the ACTION_SEND carrying the video URI.
        Intent share = app.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(mUri, share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Lookup is offered beside the video's details.
        shadowOf(activity).clickMenuItem(R.id.actionbar_info);
        PlayerActivityTest.waitFor(() -> menu.findItem(R.id.menu_lookup_option).isVisible());
        // Choosing lookup shows OnlineModeFragment, found by its tag once the transaction has run.
        shadowOf(activity).clickMenuItem(R.id.menu_lookup_option);
        PlayerActivityTest.waitFor(() -> activity.getFragmentManager()
                .findFragmentByTag(OnlineModeFragment.FRAGMENT_TAG) != null);
    }

    @Test
    public void helpAppIsPreferredAndAMissingDisplaySettingsStartsNothing() {
        // A plain Activity is enough here: the menu controller is built directly with a null
        // second argument and no video playing.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo helpApp = new PackageInfo();
        helpApp.packageName = "com.velnenor.support";
        // An installed help app package that also resolves the help intent makes the controller
        // choose the app over the online page.
        shadowOf(activity.getPackageManager()).installPackage(helpApp);
        installHandler(IntentHelper.getHelpAppIntent(activity, null));
        PlayerOptionMenuController menu = new PlayerOptionMenuController(activity, null);

        menu.onOptionsItemSelected(R.id.menu_help_main, null, false, 0);
        // The help app is opened on the main help category, passed as the category query
        // parameter.
        assertEquals("Main", shadowOf(activity).getNextStartedActivity().getData()
                .getQueryParameter("category"));
        menu.onOptionsItemSelected(R.id.menu_display_settings_option, null, false, 0);
        // This test installs no display-settings handler, so selecting that item must start
        // nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void playModeChosenInItsDialogRepeatsTheVideoInTheService() throws Exception {
        PlayerActivity activity = play();
        String one = activity.getString(R.string.mvp_playmode_one_txt);
        // The play mode button is found by its content description, the accessibility text for a
        // single video.
        PlayerActivityTest.find(activity.getWindow().getDecorView(),
                v -> one.equals(v.getContentDescription())).performClick();
        // Runs the queued main-thread work so the dialog fragment is added before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(PlayModeSelectDialogFragment.TAG);
        // Opening the play-mode dialog pauses playback.
        assertFalse(mPlayer[0].isPlaying());
        ListView list = dialog.getDialog().findViewById(R.id.player_dialog_play_options_listview);
        try {
            list.performItemClick(null, 1, 1); // one video, repeated
            PlayerActivityTest.waitFor(() -> mPlayer[0].isPlaying());
            // Near the end, through the player screen's own controller.
            ReflectionHelpers.<VideoPlayerControllerWrapper>getField(activity.getFragmentManager()
                    .findFragmentByTag("PlayerFragment"), "mController").seekTo(59000);
            // Each poll advances the clock by 500 ms so the shadow player runs past the end;
            // repeat mode shows as playing again at a position below 59000.
            PlayerActivityTest.waitFor(() -> {
                ShadowSystemClock.advanceBy(Duration.ofMillis(500));
                return mPlayer[0].isPlaying() && mPlayer[0].getCurrentPosition() < 59000;
            });
        } finally {
            // Runs even when a check fails, writing the stored play mode back to PLAY_MODE_ONE.
            UserSetting.getInstance(activity).writePlayModeAsync("play_mode_prefs",
                    UserSetting.PlayMode.PLAY_MODE_ONE);
        }
    }

    @After
    public void tearDown() throws Exception {
        PlayerActivityTest.close(mActivity, mService, null);
    }
}
