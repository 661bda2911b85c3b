/*
 * Drives one streamed video from the browser to the player's error dialog. The test first
 * registers a store package whose provider and service carry version meta-data, marks network use
 * as accepted in the user settings, binds the player service and inserts one streamed row into the
 * VU metadata provider. The browser then opens the collection, the card titled "Rented" is clicked
 * and the player's dialog is confirmed. The test waits for the playback error fragment in the
 * player wrapper's child fragment manager and compares its message with the generic failure
 * string. The steps run in this order because each wait polls for a fragment expected after the
 * step before it.
 */
package com.sonyericsson.video.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.common.VersionChecker;
import com.sonyericsson.video.metadata.provider.vu.VUMediaStore;
import com.sonyericsson.video.metadata.provider.vu.VUMetadataProvider;
import com.sonyericsson.video.player.PlaybackErrorFragment;
import com.sonyericsson.video.player.PlayerActivityTest;
import com.sonyericsson.video.player.service.IVideoPlayerService;
import com.sonyericsson.video.vuplugin.InAppStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

/** A streamed store video's card in the browser, through the player to the store's answer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDrmManagerClient.class)
public class StoreStreamingTest {

    /**
     * Package name shared by both registered components; each component's class name is this
     * prefix plus a fixed suffix.
     */
    private static final String VU = "com.draratro.snei.vu";

    @Test
    public void aStreamedCardPlaysUpToThePlayersErrorDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InAppStore store = new InAppStore();
        // The store app is on the device, of the versions this app works with.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The provider's authority is set to the component's full class name, and its meta-data
        // carries the number 4 under the plugin version key.
        ProviderInfo provider = pm.addProviderIfNotPresent(new ComponentName(VU,
                VU + ".vuplugin.storeprovider.StoreProvider"));
        provider.authority = provider.name;
        provider.metaData = new Bundle();
        provider.metaData.putInt("com.velnenor.video.contentplugin.VERSION", 4);
        ServiceInfo service = pm.addServiceIfNotPresent(new ComponentName(VU,
                VU + ".vuplugin.VUService"));
        service.metaData = new Bundle();
        // The service meta-data carries version 1 under VersionChecker's service version key.
        service.metaData.putInt(VersionChecker.KEY_VU_SERVICE_VERSION, 1);
        UserSetting setting = UserSetting.getInstance(app);
        // The write below happens only after the settings singleton reports that it has loaded.
        PlayerActivityTest.waitFor(setting::isLoaded);
        // Stores the network-usage acceptance under its preference key before the browser starts.
        setting.writeAsync("is_network_usage_accepted_prefs", true);
        IVideoPlayerService player = PlayerActivityTest.bindPlayerService(app);
        // A streamed video of the collection, as the store sync keeps it.
        Robolectric.setupContentProvider(VUMetadataProvider.class, VUMediaStore.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put("class_id", "1");
        row.put("title", "Rented");
        row.put("abs_id", "c1");
        // The title is what the card lookup below matches; class_id, abs_id and a local_video_id
        // of -1 are the row's only other values.
        row.put("local_video_id", -1);
        app.getContentResolver().insert(VUMediaStore.Video.CONTENT_URI, row);

        BrowserActivity activity = BrowserActivityTest.start();
        activity.getBrowserTransitionManager().start(activity,
                new Intent("com.sonyericsson.video.action.SHOW_COLLECTION"));
        // Lets the collection load before the card is looked up by its title.
        BrowserActivityTest.idle();
        BrowserActivityTest.card(activity.getWindow().getDecorView(), "Rented").performClick();
        // The notice of streaming over mobile data; the user goes on.
        FragmentManager fm = activity.getFragmentManager();
        // The video surface is created only after the dialog fragment is attached, and before its
        // positive button is clicked.
        InAppStore.waitFor(() -> fm.findFragmentByTag("PlayerDialogFragment") != null);
        PlayerActivityTest.createVideoSurface(activity);
        ((AlertDialog) ((DialogFragment) fm.findFragmentByTag("PlayerDialogFragment")).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Signed out, the store answers ERROR_INVALID_ACCOUNT: nothing to stream.
        FragmentManager playerFm = fm.findFragmentByTag("PlayerWrapperFragment")
                .getChildFragmentManager();
        // The error fragment is looked for in the player wrapper's child fragment manager rather
        // than the activity's, so the wait polls that manager.
        InAppStore.waitFor(() -> playerFm.findFragmentByTag(PlaybackErrorFragment.FRAGMENT_TAG)
                != null);
        DialogFragment error = (DialogFragment) playerFm.findFragmentByTag(
                PlaybackErrorFragment.FRAGMENT_TAG);
        // Reads the dialog's message through its shadow and compares it with the generic failure
        // resource text.
        assertEquals(app.getString(R.string.video_playback_error_generic_failure_txt),
                shadowOf((AlertDialog) error.getDialog()).getMessage().toString());
        // Releases the bound player service and stops the store object created at the start.
        player.release();
        store.stop();
    }
}
