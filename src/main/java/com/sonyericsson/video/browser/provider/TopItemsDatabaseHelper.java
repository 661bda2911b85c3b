/*
 * Creates and rebuilds the one SQLite table that caches top-item rows. Each row holds display
 * text, serialized blobs, a text sort key, a source flag and a refresh timestamp. The table is
 * built on first open. A version change in either direction drops and recreates it, so cached rows
 * never outlive a schema change.
 */
package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Manages local database for top items.
 */
class TopItemsDatabaseHelper extends SQLiteOpenHelper {

    static final String TABLE_NAME_TOP_ITEMS = "top_items";

    static final String COLUMN_SORT_KEY = "sort_key";

    static final String COLUMN_FLAG = "flag";

    static final String COLUMN_TIMESTAMP = "time_stamp";

    private static final int DATABASE_VERSION = 1;

    /**
     * A null name makes SQLiteOpenHelper open an in-memory database, so its contents are lost once
     * it is closed and must be refilled from the source providers.
     */
    private static final String DATABASE_NAME = null; // temp database.

    private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";

    /**
     * Column order matters: the updater's REPLACE statement binds 21 positional values in exactly
     * this order, with _id first and time_stamp last.
     */
    private static final String TOP_ITEMS_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_TOP_ITEMS + " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "view_type INTEGER NOT NULL, " +
                    "title1 TEXT DEFAULT NULL, " +
                    "title2 TEXT DEFAULT NULL, " +
                    "sub_text1 TEXT DEFAULT NULL, " +
                    "sub_text2 TEXT DEFAULT NULL, " +
                    "sub_text_icon1 BLOB, " +
                    "sub_text_icon2 BLOB, " +
                    "action_button_icon BLOB, " +
                    "content_type_icon BLOB, " +
                    "intent BLOB, " +
                    "button_intent BLOB, " +
                    "content_type TEXT DEFAULT NULL, " +
                    "content_uri TEXT DEFAULT NULL, " +
                    "context_menu_info BLOB, " +
                    "thumbnail BLOB, " +
                    "thumbnail_scale TEXT DEFAULT NULL, " +
                    "font_type TEXT DEFAULT NULL, " +
                    "sort_key TEXT DEFAULT NULL, " +
                    COLUMN_FLAG + " INTEGER NOT NULL, " +
                    COLUMN_TIMESTAMP + " INTEGER NOT NULL" +
                    ");";

    /**
     * Creates a local database for top items.
     *
     * @param context application context.
     */
    TopItemsDatabaseHelper(Context context) {
        // No cursor factory is passed, so the default SQLiteCursor is used for queries.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // IF NOT EXISTS keeps a repeat call, such as the one from recreateTable, from failing
            // when the table is already present.
            db.execSQL(TOP_ITEMS_TABLE);
        } catch (SQLException e) {
            // no-op
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        recreateTable(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        recreateTable(db);
    }

    private void recreateTable(SQLiteDatabase db) {
        try {
            // Dropping first means the create below builds the table with the current schema and
            // no rows.
            db.execSQL(DROP_TABLE + TABLE_NAME_TOP_ITEMS);
        } catch (SQLException e) {
            // no-op
        }
        // Rebuilds the table right after the drop so callers of getWritableDatabase still find it.
        onCreate(db);
    }
}
