/*
 * Opens the device history SQLite database and defines its single table, whose columns match the
 * DeviceHistoryColumns names and whose device_id must be unique. Creation and downgrade both run
 * through onUpgrade from version 0, so the table schema is written in one place.
 */
package com.sonyericsson.video.dlna;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DeviceHistoryDatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "deviceshistory.db";

    /**
     * TABLE NAME in the db 'deviceshistory.db'
     */
    static final String TABLE_NAME = "history";

    DeviceHistoryDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Passing 0 as the old version makes onUpgrade run the version-1 create step on a new
        // database.
        onUpgrade(sqLiteDatabase, 0, DATABASE_VERSION);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped first because the create step in onUpgrade has no IF NOT EXISTS and
        // would fail on an existing table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onUpgrade(db, 0, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only the current version is accepted as a target. Any other newVersion throws
        // IllegalArgumentException.
        if (newVersion != DATABASE_VERSION) {
            throw new IllegalArgumentException("Cannot upgrade database to version "
                    + newVersion + ", DATABASE_VERSION is " + DATABASE_VERSION);
        }

        // The create step is guarded by the old version, so a database already at version 1 is
        // left unchanged here.
        if (oldVersion < 1) {
            sqLiteDatabase.execSQL("CREATE TABLE history (" +
                                       "_id INTEGER PRIMARY KEY," +
                                       "device_id TEXT NOT NULL UNIQUE, " +
                                       "name TEXT, " +
                                       "uri_icon TEXT, " +
                                       "presentation_uri TEXT, " +
                                       "ssid TEXT, " +
                                       "mac_address TEXT, " +
                                       "last_browsed INTEGER NOT NULL DEFAULT 0, " +
                                       "last_played INTEGER NOT NULL DEFAULT 0" +
                                   ");");
        }
    }
}
