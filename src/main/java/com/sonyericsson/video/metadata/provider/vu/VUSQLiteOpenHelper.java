package com.sonyericsson.video.metadata.provider.vu;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database access helper for the VU video table.
 */
class VUSQLiteOpenHelper extends SQLiteOpenHelper {
    private static final String TABLE_NAME = "video";
    /**
     * Rows inserted without date_added get Long.MAX_VALUE, so they sort after every dated row in
     * an ascending order by date_added.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "class_id TEXT, "
            + "_data TEXT, "
            + "date_added INTEGER NOT NULL DEFAULT 9223372036854775807, "//Long.MAX_VALUE
            + "title TEXT NOT NULL, "
            + "duration INTEGER NOT NULL DEFAULT 0, "
            + "size INTEGER NOT NULL DEFAULT 0, "
            + "thumbnail TEXT, "
            + "display_thumbnail TEXT, "
            + "bookmark INTEGER NOT NULL DEFAULT 0, "
            + "date_expiration INTEGER NOT NULL DEFAULT 0, "
            + "tv_series TEXT, "
            + "tv_episode_number INTEGER NOT NULL DEFAULT 0, "
            + "tv_season TEXT, "
            + "tv_season_order INTEGER NOT NULL DEFAULT 0, "
            + "tv_network TEXT, "
            + "first_play_expiration INTEGER NOT NULL DEFAULT 0, "
            + "abs_id TEXT, "
            + "first_playing INTEGER NOT NULL DEFAULT 1, "
            + "num_of_dl_items INTEGER NOT NULL DEFAULT 0, "
            + "local_video_id INTEGER NOT NULL DEFAULT -1, "
            + "played_timestamp INTEGER NOT NULL DEFAULT 0, "
            + "product_id TEXT, "
            + "file_id TEXT);";

    VUSQLiteOpenHelper(Context context, String dbFilename, int version) {
        super(context, dbFilename, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase) {
        setUp(sqliteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, int oldVersion, int newVersion) {
        // Any version change discards all rows: the table is dropped and rebuilt, with no
        // migration. Drop must come first, or CREATE TABLE IF NOT EXISTS would keep the old
        // schema.
        drop(sqliteDatabase);
        setUp(sqliteDatabase);
    }

    /**
     * Set up a database for use from onCreate() and onUpgrade()
     * @param sqliteDatabase the database to create the table in
     */
    private void setUp(SQLiteDatabase sqliteDatabase) {
        try {
            // IF NOT EXISTS already makes a repeat call a no-op; any SQLException from this
            // statement is swallowed, so callers get no signal.
            sqliteDatabase.execSQL(CREATE_TABLE);
        } catch (SQLException e) {
            // Table is already existed. Do nothing.
        }
    }

    /**
     * Drop a database for use from onUpgrade()
     * @param sqliteDatabase the database to drop the table from
     */
    private void drop(SQLiteDatabase sqliteDatabase) {
        sqliteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }
}
