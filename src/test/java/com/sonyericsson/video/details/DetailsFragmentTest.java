/*
 * Robolectric tests that open the video details screen from the running browser and read its
 * visible text. The text comes from the metadata provider, and the checks run before and after
 * that provider's row is changed and deleted. The two static helpers find a shown text view and
 * open the details of the video stored under a fixed path. LookupFragmentTest reuses both helpers.
 */
package com.sonyericsson.video.details;

import static org.junit.Assert.assertNotNull;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.BrowserActivity;
import com.sonyericsson.video.browser.BrowserActivityTest;
import com.sonyericsson.video.browser.ShadowDrmManagerClient;
import com.sonyericsson.video.details.provider.DetailsUri;
import com.sonyericsson.video.metadata.common.MetadataUtils;
import com.sonyericsson.video.metadata.provider.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDrmManagerClient.class)
public class DetailsFragmentTest {

    /** The shown text view under the view that reads the text, or null. */
    static View text(View view, String text) {
        // A view matches only if it and all its ancestors are visible and its whole text equals
        // the search string; a hidden view with the same text is skipped.
        if (view instanceof TextView && view.isShown()
                && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Searches depth first in child order and returns the first match, so a group whose
        // descendants contain the text twice yields the earlier one.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the detail screen of the started app's video "One"; returns its view. */
    static View openDetails(BrowserActivity activity) throws InterruptedException {
        // The video row must already exist in the provider under this path; the id is put into the
        // details URI below.
        int id = MetadataUtils.getVideoId(activity, "/sdcard/Movies/one.mp4");
        Intent intent = new Intent("com.sonyericsson.video.action.SHOW_VIDEO_DETAIL");
        intent.setData(DetailsUri.getItemUri("movies", String.valueOf(id)));
        activity.getBrowserTransitionManager().start(activity, intent);
        // Lets the transition and fragment creation finish; without this the fragment lookups
        // below can find nothing and throw a NullPointerException.
        BrowserActivityTest.idle();
        // The details fragment sits in the child fragment manager of the player wrapper fragment,
        // not in the activity's own manager.
        return activity.getFragmentManager().findFragmentByTag("PlayerWrapperFragment")
                .getChildFragmentManager().findFragmentByTag(DetailsFragment.FRAGMENT_TAG)
                .getView();
    }

    @Test
    public void aVideosDetailShowsItsTitleAndInformationFromTheProvider() throws Exception {
        View details = openDetails(BrowserActivityTest.start());
        assertNotNull(text(details, "One"));
        // Duration and size appear together in one text view, joined by " | ".
        assertNotNull(text(details, "1 minute | 1 kB"));
    }

    @Test
    public void aVideoRemovedAfterItsDetailsReloadedShowsNoInformation() throws Exception {
        BrowserActivity activity = BrowserActivityTest.start();
        View details = openDetails(activity);
        Uri uri = ContentUris.withAppendedId(Video.CONTENT_URI,
                MetadataUtils.getVideoId(activity, "/sdcard/Movies/one.mp4"));
        ContentValues values = new ContentValues();
        values.put("title", "Uno");
        // Changes the title in the provider while the details view stays open; the same view is
        // then expected to show "Uno", so the screen follows provider changes.
        activity.getContentResolver().update(uri, values, null, null);
        BrowserActivityTest.idle();
        assertNotNull(text(details, "Uno"));
        // Removing the row makes the still-open screen show the no-information text instead of
        // stale values.
        activity.getContentResolver().delete(uri, null, null);
        BrowserActivityTest.idle();
        assertNotNull(text(details, activity.getString(R.string.mv_detailview_no_information_txt)));
    }
}
