package com.sonyericsson.video.browser.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowserPresetWriterTest {

    private static int count(Cursor c) {
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void providerStartWritesEveryPresetRow() {
        Robolectric.setupContentProvider(BrowserProvider.class, BrowserUris.AUTHORITY);
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

        // Library (type 0) and stream (type 1) collections, in parallel with their arrays.
        assertEquals(2, count(cr.query(BrowserUris.getCollectionsUri(), null, null, null, null)));
        // The "My videos" list names categories 1100 and 1103; both are preset rows.
        assertEquals(2, count(cr.query(BrowserUris.Default.getCategoriesUri().buildUpon()
                .appendQueryParameter("category_ids", "1100,1103").build(), null, null, null, null)));
        // The header row the tab fragment loads by its preset id.
        assertEquals(1, count(cr.query(BrowserUris.Default.getCategoriesUri().buildUpon()
                .appendQueryParameter("category_ids", "1000").build(), null, null, null, null)));
    }
}
