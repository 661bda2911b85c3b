/*
 * Creates and versions the SQLite file that holds the playback history table, which
 * PlaybackHistoryDBAccessor reads and writes. Any version change, up or down, drops the table and
 * builds it again, so stored history is lost instead of migrated. SQL errors while creating or
 * dropping are caught and ignored.
 */
package com.sonyericsson.video.history.provider.localdb;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A database helper for the database
 */
class PlaybackHistoryDatabaseHelper extends SQLiteOpenHelper {

    // Database
    private static final String DATABASE_NAME = "playhistory.db";

    /**
     * Raising this number makes onUpgrade run on existing installs, which erases all history rows.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";

    // Tables
    static final String TABLE_NAME_HISTORY = "history";

    /**
     * The UNIQUE uri column is what lets the accessor's replace-on-conflict insert keep one row
     * per video, and last_update sets the order used when old rows are trimmed.
     */
    private static final String CREATE_HISTORY_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_HISTORY + " ("
            + "_id" + " INTEGER PRIMARY KEY,"
            + "version" + " INTEGER NOT NULL, "
            + "last_update" + " INTEGER NOT NULL, "
            + "uri" + " TEXT NOT NULL UNIQUE, "
            + "mime_type" + " TEXT NOT NULL DEFAULT '', "
            + "title" + " TEXT NOT NULL DEFAULT '', "
            + "duration" + " INTEGER NOT NULL DEFAULT 0, "
            + "bookmark" + " INTEGER NOT NULL DEFAULT 0, "
            + "intent" + " TEXT, "
            + "thumbnail" + " TEXT, "
            + "icon" + " TEXT, "
            + "file_size" + " INTEGER DEFAULT NULL, "
            + "extras" + " TEXT DEFAULT NULL"
            + ");";

    /*
     * @see android.database.sqlite.SQLiteOpenHelper#SQLiteOpenHelper
     */
    PlaybackHistoryDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /*
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /*
     * @see android.database.sqlite.SQLiteOpenHelper#onDowngrade(android.database.sqlite.SQLiteDatabase
     * , int, int)
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade is handled like an upgrade, so an older schema version also starts with an
        // empty table.
        recreateTable(db);
    }

    /*
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        /*
         * Delete all tables and create tables.
         */
        recreateTable(db);
    }

    /**
     * Create a table
     * 
     * @param db Database
     */
    private void createTable(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_HISTORY_TABLE);
        } catch (SQLException e) {
            // The error is swallowed, so a failed create leaves the database without the table and
            // gives the caller no sign.
            ;
        }
    }

    /**
     * Delete a table
     * 
     * @param db Database
     */
    private void deleteTable(SQLiteDatabase db) {
        // Delete history table
        try {
            db.execSQL(DROP_TABLE + TABLE_NAME_HISTORY);
        } catch (SQLException e) {
            ;
        }
    }

    /**
     * Re-create table
     * 
     * @param db Database
     */
    private void recreateTable(SQLiteDatabase db) {
        // Dropping first matters because CREATE TABLE IF NOT EXISTS would otherwise keep the old
        // table and its old schema.
        deleteTable(db);
        createTable(db);
    }
}
