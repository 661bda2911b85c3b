/*
 * Robolectric test: with network use and online mode switched on, tapping the details screen's
 * "Look up info" row opens no lookup list and shows the stop dialog, whose message names the
 * online mode option and the lookup button.
 */
package com.sonyericsson.video.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.BrowserActivity;
import com.sonyericsson.video.browser.BrowserActivityTest;
import com.sonyericsson.video.browser.ShadowDrmManagerClient;
import com.sonyericsson.video.common.UserSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The online lookup ended on its service's end date: the check stays in force. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDrmManagerClient.class)
public class LookupFragmentTest {

    @Test
    public void afterTheServicesEndALookupOnlyTellsItStopped() throws Exception {
        BrowserActivity activity = BrowserActivityTest.start();
        UserSetting setting = UserSetting.getInstance(activity);
        // Both settings are written before the details screen opens, so the screen shows the
        // lookup row under these values.
        setting.writeAsync("is_network_usage_accepted_prefs", true);
        setting.writeAsync("online_mode_prefs", true);
        // The helper returns the label's TextView; its parent is the view that receives the click.
        View button = DetailsFragmentTest.text(DetailsFragmentTest.openDetails(activity),
                "Look up info");
        ((View) button.getParent()).performClick();
        BrowserActivityTest.idle();
        // Null means no lookup list view exists anywhere in the activity's window.
        assertNull(activity.findViewById(R.id.lookup_list));
        ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.mv_my_stream_stop_dialog_title),
                dialog.getTitle().toString());
        // The expected message is the format string filled with two other strings, the option name
        // and the button label, in that order.
        assertEquals(activity.getString(R.string.online_mode_stop_dialog_message,
                activity.getString(R.string.online_mode_option_info),
                activity.getString(R.string.gracenote_lookup_info_button)),
                dialog.getMessage().toString());
    }
}
