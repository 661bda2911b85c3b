/*
 * Starts PlayerActivity with the ABS streaming action for content "c1" and follows it through to
 * the error dialog, with an InAppStore server signed in and MarlinMediaDrmShadow in place of the
 * platform DRM. The setup order matters: the store is signed in and its CA certificate is put into
 * SceKeyStore, the store provider is registered with its metadata, UserSetting is loaded and
 * network use accepted, and the player service is bound, all before the activity is built. The
 * test then accepts the first-play notice and expects the generic failure text, because the
 * account has nothing it may stream.
 */
package com.sonyericsson.video.player.abs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.player.PlaybackErrorFragment;
import com.sonyericsson.video.player.PlayerActivity;
import com.sonyericsson.video.player.PlayerActivityTest;
import com.sonyericsson.video.player.service.IVideoPlayerService;
import com.sonyericsson.video.vuplugin.InAppStore;
import com.sonyericsson.video.vuplugin.MarlinMediaDrmShadow;
import com.sonyericsson.video.vuplugin.coreservice.SceKeyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** ABS streaming from the app's own action, through the in-app store service to its stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MarlinMediaDrmShadow.class)
public class AbsPlaybackControllerTest {

    @Test
    public void streamingOfAnUnpaidVideoEndsInThePlayersErrorDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InAppStore store = new InAppStore();
        // Signs the account in before anything reaches the store's server.
        store.signIn("user@example.com", "secret", "1234567");
        // Puts the store server's "ca" certificate into the key store that the app gets from
        // SceKeyStore.
        SceKeyStore.getInstance(app).getKeyStore().setCertificateEntry("standin",
                store.mServer.getTrustStore().getCertificate("ca"));
        // The store app is on the device (its provider) and network use is accepted.
        ProviderInfo provider = shadowOf(app.getPackageManager()).addProviderIfNotPresent(
                new ComponentName("com.draratro.snei.vu",
                        "com.draratro.snei.vu.vuplugin.storeprovider.StoreProvider"));
        // The authority is set to the provider's class name, and the metadata carries the VERSION
        // value 4 under the content-plugin key.
        provider.authority = provider.name;
        provider.metaData = new Bundle();
        provider.metaData.putInt("com.velnenor.video.contentplugin.VERSION", 4);
        UserSetting setting = UserSetting.getInstance(app);
        // Waits for UserSetting to finish loading before writing the network-use flag.
        PlayerActivityTest.waitFor(setting::isLoaded);
        setting.writeAsync("is_network_usage_accepted_prefs", true);
        IVideoPlayerService player = PlayerActivityTest.bindPlayerService(app);

        // As the browser's card of a streamed store video starts it.
        Intent intent = new Intent("com.sonyericsson.video.action.ABS_STREAMING_PLAYBACK")
                .setDataAndType(AbsUtils.createUri("c1"), "video/vnd.sony.mnv")
                .setClass(app, PlayerActivity.class);
        ActivityController<PlayerActivity> controller =
                Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        final PlayerActivity activity = controller.get();
        // Runs the start-up work posted to the main looper before the video surface is created.
        shadowOf(Looper.getMainLooper()).idle();
        PlayerActivityTest.createVideoSurface(activity);
        // AbsFirstPlayCheckTask's streaming notice; the user goes on.
        InAppStore.waitFor(() -> activity.getFragmentManager()
                .findFragmentByTag("PlayerDialogFragment") != null);
        DialogFragment notice = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("PlayerDialogFragment");
        ((AlertDialog) notice.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The store has nothing this account may stream, so no parameters (MPD) come back.
        InAppStore.waitFor(() -> activity.getFragmentManager()
                .findFragmentByTag(PlaybackErrorFragment.FRAGMENT_TAG) != null);
        DialogFragment error = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(PlaybackErrorFragment.FRAGMENT_TAG);
        // The message must be exactly the generic playback failure string, not just any error
        // text.
        assertEquals(app.getString(R.string.video_playback_error_generic_failure_txt),
                shadowOf((AlertDialog) error.getDialog()).getMessage().toString());
        // Tears down in order: the activity is paused, stopped and destroyed, the player service
        // is released, and the store server is stopped last.
        controller.pause().stop().destroy();
        player.release();
        store.stop();
    }
}
