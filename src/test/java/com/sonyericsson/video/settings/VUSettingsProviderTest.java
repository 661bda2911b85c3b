/*
 * Checks through Robolectric's content resolver that a write to the settings provider's
 * user_commercial path is the value DownloadRestriction reads back, and that a path the provider
 * does not know is refused. Each read builds a new DownloadRestriction after its update, so every
 * assertion follows the write just made.
 */
package com.sonyericsson.video.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.sonyericsson.video.vuplugin.config.DownloadRestriction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VUSettingsProviderTest {

    /**
     * Both the update and the read in the first test must meet on this path of the provider's
     * authority.
     */
    private static final Uri USER_COMMERCIAL =
            Uri.parse("content://com.sonyericsson.video.settings.vusettingsprovider/user_commercial");

    @Test
    public void userCommercialUpdateIsWhatDownloadRestrictionReads() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // An empty observer is enough for the DownloadRestriction constructor; its Handler is tied
        // to the main looper.
        ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) { };
        ContentValues values = new ContentValues();

        values.put("value", true);
        // The provider must report exactly one row changed, showing it matched the user_commercial
        // path.
        assertEquals(1, resolver.update(USER_COMMERCIAL, values, null, null));
        assertTrue(new DownloadRestriction(RuntimeEnvironment.getApplication(), observer)
                .isCommercialRestrictedToWifi());

        values.put("value", false);
        // This second update's row count is not checked; only the read below, now false, shows
        // that the value flipped.
        resolver.update(USER_COMMERCIAL, values, null, null);
        assertFalse(new DownloadRestriction(RuntimeEnvironment.getApplication(), observer)
                .isCommercialRestrictedToWifi());
    }

    /**
     * A query on a path outside the provider's known ones must throw IllegalArgumentException to
     * pass.
     */
    @Test(expected = IllegalArgumentException.class)
    public void unknownPathIsRefused() {
        RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.sonyericsson.video.settings.vusettingsprovider/other"),
                null, null, null, null);
    }
}
