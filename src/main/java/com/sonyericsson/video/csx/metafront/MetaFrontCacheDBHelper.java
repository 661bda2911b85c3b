package com.sonyericsson.video.csx.metafront;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

/**
 * Database helper for TV guide data cache.
 */
class MetaFrontCacheDBHelper extends SQLiteOpenHelper {

    /** Database version */
    private static final int DATABASE_VERSION = 1;

    /** Database name */
    private static final String DATABASE_NAME = "epgcache.db";

    /** Table name for TV guide grid */
    static final String PROGRAM_TABLE_NAME = "program";

    /** Table name for TV guide category */
    static final String CATEGORY_TABLE_NAME = "category";

    /** Table name for cached range */
    static final String CACHE_RANGE_TABLE_NAME = "cache_range";

    /**
     * Constructor for TV guide data base helper
     * @param context Context
     */
    MetaFrontCacheDBHelper(final Context context) {
        // A null factory makes SQLite use its default cursor factory. The version fixes when
        // onUpgrade or onDowngrade is called.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Creation goes through onUpgrade with old version 0, so the table definitions live in one
        // place.
        onUpgrade(db, 0, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Only DATABASE_VERSION is accepted as the target; any other version throws.
        if (newVersion != DATABASE_VERSION) {
            throw new IllegalArgumentException("Cannot upgrade database to version " + newVersion
                    + ", DATABASE_VERSION is " + DATABASE_VERSION);
        }
        // The CREATE TABLE statements have no IF NOT EXISTS, so these three tables must not exist
        // yet.
        createGridTable(db, PROGRAM_TABLE_NAME);
        createCategoryTable(db, CATEGORY_TABLE_NAME);
        createCachedRangeTable(db, CACHE_RANGE_TABLE_NAME);
    }

    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Passes 0 as the old version, taking the same creation path as onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + PROGRAM_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + CATEGORY_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + CACHE_RANGE_TABLE_NAME);
        onUpgrade(db, 0, newVersion);
    }

    /**
     * Create table for TV grid.
     *
     * @param db SQLite database
     * @param tableName Table name
     */
    private void createGridTable(final SQLiteDatabase db, final String tableName) {
        // The table name is appended into the SQL text as is, so it must be a plain identifier
        // such as the constants above.
        if (db == null || TextUtils.isEmpty(tableName)) {
            throw new IllegalArgumentException("db is null or table name is empty.");
        }
        StringBuilder builder = new StringBuilder();
        // Column names must match GridColumns. program_id is UNIQUE, so a second row with the same
        // id fails unless a conflict strategy is given.
        builder.append("CREATE TABLE ").append(tableName)
        .append(" (")
        .append("_id INTEGER PRIMARY KEY,")
        .append("channel_id TEXT NOT NULL, ")
        .append("program_id TEXT NOT NULL UNIQUE, ")
        .append("title TEXT, ")
        .append("title_language TEXT, ")
        .append("subtitle TEXT, ")
        .append("short_synopsis TEXT, ")
        .append("long_synopsis TEXT, ")
        .append("start_time INTEGER, ")
        .append("duration INTEGER, ")
        .append("small_image_url TEXT, ")
        .append("medium_image_url TEXT, ")
        .append("large_image_url TEXT, ")
        .append("category_ids TEXT")
        .append(");");
        db.execSQL(builder.toString());
    }

    /**
     * Create table for category of TV guide.
     *
     * @param db SQLite database
     * @param tableName Table name
     */
    private void createCategoryTable(final SQLiteDatabase db, final String tableName) {
        if (db == null || TextUtils.isEmpty(tableName)) {
            throw new IllegalArgumentException("db is null or table name is empty.");
        }
        StringBuilder builder = new StringBuilder();
        // Column names must match CategoryColumns. program_id is not unique here, so one program
        // can have several category rows.
        builder.append("CREATE TABLE ").append(tableName)
        .append(" (")
        .append("_id INTEGER PRIMARY KEY,")
        .append("channel_id TEXT NOT NULL, ")
        .append("program_id TEXT NOT NULL, ")
        .append("start_time INTEGER, ")
        .append("duration INTEGER, ")
        .append("category_id TEXT, ")
        .append("category_name TEXT, ")
        .append("sub_category_id TEXT, ")
        .append("sub_category_name TEXT")
        .append(");");
        db.execSQL(builder.toString());
    }

    /**
     * Create table for range of cached data.
     *
     * @param db SQLite database
     * @param tableName Table name
     */
    private void createCachedRangeTable(final SQLiteDatabase db, final String tableName) {
        if (db == null || TextUtils.isEmpty(tableName)) {
            throw new IllegalArgumentException("db is null or table name is empty.");
        }
        StringBuilder builder = new StringBuilder();
        // Column names must match CacheInfoColumns. All channel ids share one TEXT column per row.
        builder.append("CREATE TABLE ").append(tableName)
        .append(" (")
        .append("_id INTEGER PRIMARY KEY,")
        .append("channel_ids TEXT, ")
        .append("start_time INTEGER, ")
        .append("duration INTEGER")
        .append(");");
        db.execSQL(builder.toString());
    }

    /**
     * Columns of TV guide table
     */
    static class GridColumns {

        /** Channel id column */
        static final String CHANNEL_ID = "channel_id";

        /** Program id column */
        static final String PROGRAM_ID = "program_id";

        /** Title column */
        static final String TITLE = "title";

        /** Title language column */
        static final String TITLE_LANGUAGE = "title_language";

        /** Subtitle column */
        static final String SUBTITLE = "subtitle";

        /** Short synopsis column */
        static final String SHORT_SYNOPSIS = "short_synopsis";

        /** Long synopsis column */
        static final String LONG_SYNOPSIS = "long_synopsis";

        /** Start time column */
        static final String START_TIME = "start_time";

        /** Duration column */
        static final String DURATION = "duration";

        /** Small image URL column */
        static final String SMALL_IMAGE_URL = "small_image_url";

        /** Medium image URL column */
        static final String MEDIUM_IMAGE_URL = "medium_image_url";

        /** Large image URL column */
        static final String LARGE_IMAGE_URL = "large_image_url";

        /** Category ids column */
        static final String CATEGORY_IDS = "category_ids";

        /** id column */
        static final String _ID = "_id";

    }

    /**
     * Columns of TV guide category table
     */
    static class CategoryColumns {

        /** Channel id column */
        static final String CHANNEL_ID = "channel_id";

        /** Program id column */
        static final String PROGRAM_ID = "program_id";

        /** Start time column */
        static final String START_TIME = "start_time";

        /** Duration column */
        static final String DURATION = "duration";

        /** Category ID column */
        static final String CATEGORY_ID = "category_id";

        /** Category name column */
        static final String CATEGORY_NAME = "category_name";

        /** Sub category ID column */
        static final String SUB_CATEGORY_ID = "sub_category_id";

        /** Sub category name column */
        static final String SUB_CATEGORY_NAME = "sub_category_name";

        /** id column */
        static final String _ID = "_id";
    }

    /**
     * Columns of cached range table
     */
    static class CacheInfoColumns {

        /** Channel ids column */
        static final String CHANNEL_IDS = "channel_ids";

        /** Start time column */
        static final String START_TIME = "start_time";

        /** Duration column */
        static final String DURATION = "duration";

        /** id column */
        static final String _ID = "_id";
    }
}
