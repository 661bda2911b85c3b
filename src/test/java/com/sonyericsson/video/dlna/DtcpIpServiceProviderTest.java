package com.sonyericsson.video.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.sonyericsson.dtcpctrl.DtcpIpIntent;
import com.sonyericsson.dtcpctrl.DtcpIpStore;
import com.sonyericsson.dtcpctrl.IDtcpIpServiceInterface;
import com.sonyericsson.video.ReadOnlyProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DtcpIpServiceProviderTest {

    /** The DTCP-IP app's store, filled by the test. */
    public static class Store extends ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sort) {
            // The store returns both rows for any selection, so matching the file path to id 9 is
            // done on these rows by the caller.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "filepath"});
            cursor.addRow(new Object[] {7, "/sdcard/a.mts"});
            cursor.addRow(new Object[] {9, "/sdcard/b.mts"});
            return cursor;
        }
    }

    private static final Uri SERVICE_URI =
            Uri.parse("content://com.sonyericsson.video.dlna.DtcpIpServiceProvider/dtcpip_service");

    /**
     * Holds the last URI passed to the stub's deleteContent; the array lets the anonymous stub
     * write it.
     */
    private final Uri[] mDeleted = new Uri[1];
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(Store.class, DtcpIpStore.AUTHORITY);
        // Makes a bindService call with this intent connect to the stub below, under the given
        // component name.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                DtcpIpIntent.createServiceIntent("com.sonyericsson.dtcpctrl.IDtcpIpServiceInterface"),
                new ComponentName(DtcpIpIntent.PACKAGE_NAME, "DtcpIpService"),
                new IDtcpIpServiceInterface.Stub() {
                    @Override
                    public void deleteContent(Uri uri) {
                        mDeleted[0] = uri;
                    }

                    @Override
                    public int cancelDownload(String uri) {
                        return 0;
                    }
                });
        mResolver = app.getContentResolver();
    }

    @Test
    public void deleteByFilePathAsksTheServiceToDeleteThatStoreRow() {
        // Delete returns 1 at once; the service call only arrives after the main looper runs.
        assertEquals(1, mResolver.delete(SERVICE_URI, "file_path='/sdcard/b.mts'", null));
        ShadowLooper.idleMainLooper();

        assertEquals(Uri.withAppendedPath(DtcpIpStore.EXTERNAL_CONTENT_URI, "9"), mDeleted[0]);
    }

    @Test
    public void deleteByIdAndUnknownSelection() {
        // Id 3 is not a store row, yet the delete returns 1 and the service is asked to delete
        // store row 3, so an _id selection is not checked against the store.
        assertEquals(1, mResolver.delete(SERVICE_URI, "_id=3", null));
        ShadowLooper.idleMainLooper();
        assertEquals(Uri.withAppendedPath(DtcpIpStore.EXTERNAL_CONTENT_URI, "3"), mDeleted[0]);

        // Cleared so the next check shows whether the unmatched delete called the service at all.
        mDeleted[0] = null;
        // A path found in no store row returns 0 and leaves mDeleted null after the looper runs.
        assertEquals(0, mResolver.delete(SERVICE_URI, "file_path='/sdcard/none.mts'", null));
        ShadowLooper.idleMainLooper();
        assertNull(mDeleted[0]);
    }
}
