/*
 * Drives DownloadOnPreparedListener.onPrepared with storage situations that must stop a download
 * and show a dialog, against a started Activity and its fragment manager. setUp builds the
 * activity, an initialised VUServiceClient and the listener; each test expects onPrepared to
 * return false and then finds the dialog fragment by its tag.
 */
package com.sonyericsson.video.vu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sonyericsson.video.vuplugin.device.Storage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DownloadOnPreparedListenerTest {
    private Activity mActivity;
    private DownloadOnPreparedListener mListener;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        VUServiceClient client = new VUServiceClient(mActivity);
        client.init();
        mListener = new DownloadOnPreparedListener(mActivity, client,
                mActivity.getFragmentManager());
    }

    /**
     * Fragment transactions commit through the main looper, so it is idled before the tag lookup
     * or the fragment would not be attached yet.
     */
    private void assertShown(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(mActivity.getFragmentManager().findFragmentByTag(tag));
    }

    @Test
    public void missingDefaultCardIsReported() {
        // Only an internal storage is offered while external storage is the chosen one, which is
        // the missing-card case.
        Storage.Builder internal = new Storage.Builder();
        internal.setStorageType(Storage.StorageType.INTERNAL);
        assertFalse(mListener.onPrepared(new DownloadInfo("c1", "Alien"),
                Arrays.asList(internal.build()), DownloadManager.STORAGE_EXTERNAL, false,
                DownloadManager.STORAGE_UNKNOWN));
        assertShown("VUSDUnavailableDialogFragment");
    }

    @Test
    public void storeWithoutCardAccessIsWarnedAbout() {
        // With a null storage list, internal storage chosen and the flag set, the storage warning
        // is expected instead of the card dialog.
        assertFalse(mListener.onPrepared(new DownloadInfo("c1", "Alien"), null,
                DownloadManager.STORAGE_INTERNAL, true, DownloadManager.STORAGE_UNKNOWN));
        assertShown("VUStorageWarningDialogFragment");
    }
}
