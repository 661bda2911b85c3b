/*
 * Robolectric tests of DeviceHistoryProvider. The first checks that inserting a device ID already
 * present merges into the existing row instead of adding one. The second pre-creates the
 * provider's database file as version 2 with a two-column table, then checks that a query through
 * the provider still succeeds and returns no rows.
 */
package com.sonyericsson.video.dlna;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceHistoryProviderTest {

    @Test
    public void insertOfAKnownDeviceUpdatesItsRowKeepingOmittedValues() {
        // Registers the provider under its authority so the resolver's calls on CONTENT_URI reach
        // it.
        Robolectric.setupContentProvider(DeviceHistoryProvider.class,
                DeviceHistoryProvider.AUTHORITY);
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues first = new ContentValues();
        first.put(DeviceHistoryColumns.DEVICE_ID, "uuid:1");
        first.put(DeviceHistoryColumns.DEVICE_NAME, "Server");
        first.put(DeviceHistoryColumns.LAST_PLAYED, 5L);
        cr.insert(DeviceHistoryProvider.CONTENT_URI, first);
        ContentValues second = new ContentValues();
        second.put(DeviceHistoryColumns.DEVICE_ID, "uuid:1");
        second.put(DeviceHistoryColumns.DEVICE_NAME, "Renamed");
        // The second insert repeats the device ID but omits LAST_PLAYED.
        cr.insert(DeviceHistoryProvider.CONTENT_URI, second);

        Cursor c = cr.query(DeviceHistoryProvider.CONTENT_URI, new String[] {
                DeviceHistoryColumns.DEVICE_NAME, DeviceHistoryColumns.LAST_PLAYED}, null, null, null);
        // One row means the repeated ID did not create a second row; the name is the new one while
        // LAST_PLAYED keeps 5 from the first insert.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Renamed", c.getString(0));
        assertEquals(5L, c.getLong(1));
        // Delete returns the number of rows removed, here the single merged row.
        assertEquals(1, cr.delete(DeviceHistoryProvider.CONTENT_URI,
                DeviceHistoryColumns.DEVICE_ID + "=?", new String[] {"uuid:1"}));
    }

    @Test
    public void aHistoryLeftByANewerAppVersionOpensAnew() {
        Application app = RuntimeEnvironment.getApplication();
        // The file is made before the provider is set up, so the provider opens this existing
        // database rather than creating it.
        SQLiteDatabase db = app.openOrCreateDatabase("deviceshistory.db", Context.MODE_PRIVATE,
                null);
        // This table has no device name column, yet the query below asks for DEVICE_NAME and must
        // return an empty cursor.
        db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY, device_id TEXT NOT NULL UNIQUE)");
        db.setVersion(2);
        db.close();
        Robolectric.setupContentProvider(DeviceHistoryProvider.class,
                DeviceHistoryProvider.AUTHORITY);

        Cursor c = app.getContentResolver().query(DeviceHistoryProvider.CONTENT_URI, new String[] {
                DeviceHistoryColumns.DEVICE_NAME}, null, null, null);
        assertEquals(0, c.getCount());
    }
}
