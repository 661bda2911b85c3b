/*
 * Defines the SQLite schema behind the browser provider: collection, category, folder and
 * category-locale tables, built the first time the database opens. Any version change, up or down,
 * takes the same path: every table is dropped, including one legacy table that is never created
 * here, and then rebuilt empty, so stored rows are not migrated. SQL errors while creating or
 * dropping are caught and ignored. Table and column name constants are package-visible for the
 * rest of the provider.
 */
package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates and updates the provider database.
 */
class BrowserDatabaseHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper treats a null name as an in-memory database, so every table lives only
     * while the helper's database stays open.
     */
    private static final String DATABASE_NAME = null;

    static final String COLUMN_SORT_KEY = "sort_key";

    static final String COLUMN_NAME_LOCALE = "locale";

    // This is major version.
    private static final int DATABASE_MAJOR_VERSION = 6;
    // This is minor version.
    private static final int DATABASE_MINOR_VERSION = 2;
    // DATABASE_VERSION is updated to manage database upgrading/downgrading.
    private static final int DATABASE_VERSION = 6144;

    static final String TABLE_NAME_COLLECTION = "collection";

    static final String TABLE_NAME_CATEGORY = "category";
    static final String TABLE_NAME_FOLDER = "folder";
    static final String TABLE_NAME_CATEGORY_LOCALE = "category_locale";
    /**
     * Only ever dropped in recreateTable, so databases from older schemas that still hold this
     * table lose it on upgrade or downgrade.
     */
    private static final String OLD_TABLE_NAME_VU_TV_SERIES = "vu_tv_series";
    private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";

    /**
     * Every CREATE uses IF NOT EXISTS so onCreate can run again after recreateTable without
     * failing on any table a failed drop left in place.
     */
    private static final String COLLECTION_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_COLLECTION
            + " ("
            + BrowserColumns.Collection._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + BrowserColumns.Collection.TITLE + " TEXT NOT NULL, "
            + BrowserColumns.Collection.AVAILABILITY + " INTEGER NOT NULL DEFAULT 0, "
            + BrowserColumns.Collection.CATEGORIES_URI + " TEXT DEFAULT NULL, "
            + BrowserColumns.Collection.NO_ITEM_TEXT + " INTEGER NOT NULL DEFAULT -1, "
            + BrowserColumns.Collection.NO_ITEM_DESCRIPTION + " INTEGER NOT NULL DEFAULT -1, "
            + BrowserColumns.Collection.SCREEN_EVENT_INFO + " TEXT DEFAULT NULL"
            + " );";

    /**
     * The order of these column names must match BrowserColumns.Category; icon, intent, header
     * background and event info columns are BLOBs, so callers store serialized bytes there.
     */
    private static final String CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_CATEGORY
            + " ("
            + BrowserColumns.Category._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + BrowserColumns.Category.GROUP_ID + " INTEGER NOT NULL, "
            + BrowserColumns.Category.TITLE + " TEXT NOT NULL, "
            + BrowserColumns.Category.ORDER_IN_MENU + " INTEGER NOT NULL DEFAULT 0, "
            + BrowserColumns.Category.SHOW_IN_TOP + " INTEGER NOT NULL DEFAULT 0, "
            + BrowserColumns.Category.ICON + " BLOB, "
            + BrowserColumns.Category.INTENT + " BLOB, "
            + BrowserColumns.Category.AVAILABILITY + " INTEGER NOT NULL DEFAULT 0, "
            + BrowserColumns.Category.ITEMS_URI + " TEXT DEFAULT NULL, "
            + BrowserColumns.Category.HEADER_ITEMS + " INTEGER NOT NULL DEFAULT 0, "
            + BrowserColumns.Category.HEADER_BG_IMAGE + " BLOB, "
            + BrowserColumns.Category.SHORTCUT_BUTTON_LABEL + " TEXT DEFAULT NULL, "
            + BrowserColumns.Category.SHORTCUT_BUTTON_INTENT + " BLOB, "
            + BrowserColumns.Category.NO_ITEM_TEXT + " INTEGER NOT NULL DEFAULT -1, "
            + BrowserColumns.Category.NO_ITEM_DESCRIPTION + " INTEGER NOT NULL DEFAULT -1, "
            + BrowserColumns.Category.NO_ITEM_BUTTON_LABEL + " INTEGER NOT NULL DEFAULT -1, "
            + BrowserColumns.Category.NO_ITEM_BUTTON_INTENT + " BLOB, "
            + BrowserColumns.Category.RESTRICTED_OFFLINE_ACCESS + " INTEGER NOT NULL DEFAULT 0, "
            + BrowserColumns.Category.ALLOW_HEADER_OVERLAP + " INTEGER NOT NULL DEFAULT 0, "
            + BrowserColumns.Category.COMPONENT_NAME + " TEXT DEFAULT NULL, "
            + BrowserColumns.Category.HEADER_VIEW_TYPE + " INTEGER NOT NULL DEFAULT 0, "
            + BrowserColumns.Category.TITLE_VIEW_TYPE + " INTEGER NOT NULL DEFAULT 0, "
            + BrowserColumns.Category.TRACK_EVENT_INFO + " BLOB"
            + " );";

    /**
     * Unlike the other tables, this one spells its column names out literally instead of taking
     * them from BrowserColumns, so renames there do not reach it.
     */
    private static final String CATEGORY_FOLDER = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_FOLDER
            + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "title TEXT DEFAULT NULL, "
            + "path TEXT NOT NULL, "
            + "num_of_contents INTEGER NOT NULL DEFAULT 0, "
            + "thumbnail BLOB, "
            + "poster_paths BLOB, "
            + "intent BLOB, "
            + "type INTEGER NOT NULL DEFAULT 0, "
            + "availability INTEGER NOT NULL DEFAULT 0, "
            + "track_event_info BLOB, "
            + "number_of_available_contents INTEGER NOT NULL DEFAULT 0"
            + ");";

    /**
     * Has no key column; it holds locale strings, and any row inserted without a value gets
     * 'en_US'.
     */
    private static final String CATEGORY_LOCALE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME_CATEGORY_LOCALE + " (" + COLUMN_NAME_LOCALE + " TEXT DEFAULT 'en_US');";

    /**
     * Creates DB helper.
     *
     * @param context Context
     */
    BrowserDatabaseHelper(final Context context) {
        // The null factory makes the helper use the platform's default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All four statements share one try, so if one fails, the tables after it are not created
        // and no error reaches the caller.
        try {
            db.execSQL(COLLECTION_TABLE);
            db.execSQL(CATEGORY_TABLE);
            db.execSQL(CATEGORY_FOLDER);
            db.execSQL(CATEGORY_LOCALE_TABLE);
        } catch (SQLException se) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both version numbers are ignored; any older stored version is handled by a full rebuild.
        recreateTable(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding this is required, because SQLiteOpenHelper's default onDowngrade throws; a
        // newer stored version is rebuilt the same way as an older one.
        recreateTable(db);
    }

    private void recreateTable(SQLiteDatabase db) {
        // The drops also share one try: if one fails, the remaining drops are skipped.
        try {
            db.execSQL(DROP_TABLE + TABLE_NAME_COLLECTION);
            db.execSQL(DROP_TABLE + TABLE_NAME_CATEGORY);
            db.execSQL(DROP_TABLE + TABLE_NAME_FOLDER);
            db.execSQL(DROP_TABLE + OLD_TABLE_NAME_VU_TV_SERIES);
            db.execSQL(DROP_TABLE + TABLE_NAME_CATEGORY_LOCALE);
        } catch (SQLException se) {
        }
        // Runs even after a failed drop, so the rebuild can leave a mix of old and new tables.
        onCreate(db);
    }
}
