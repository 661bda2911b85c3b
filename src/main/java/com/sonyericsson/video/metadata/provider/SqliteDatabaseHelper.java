/*
 * Creates, upgrades and downgrades the SQLite database of video metadata through Android's
 * SQLiteOpenHelper. The helper calls onCreate when no database exists, and onUpgrade or
 * onDowngrade when the stored version differs from 14. The CREATE strings describe the current
 * schema: video, genre, contributor, series and extension tables, plus two triggers that remove
 * dependent rows when a video row is deleted. A new database, a downgrade and an upgrade from
 * version 1 all get the full schema from setUpAll. An upgrade from version 2 or later adds only
 * the columns that later versions introduced, then starts MetadataService to migrate the data.
 */
package com.sonyericsson.video.metadata.provider;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.provider.BaseColumns;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.metadata.MetadataService;
import com.sonyericsson.video.metadata.provider.Video.Extension;
import com.sonyericsson.video.metadata.provider.Video.VideoContributor;
import com.sonyericsson.video.metadata.provider.Video.VideoGenre;

/**
 * A helper class to manage database creation and version management.
 *
 */
public class SqliteDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Delete trigger sql script used in setUpAll and onUpgrade.
     */
    private static final String DELETE_CONTRIBUTORS_AND_GENRES_TRIGGER = "CREATE TRIGGER " +
            "delete_trigger AFTER DELETE ON " + Video.TABLE_NAME + " FOR EACH ROW BEGIN DELETE " +
            "FROM " + VideoGenre.TABLE_NAME + " WHERE " + VideoGenre.VIDEO_ID + "= old." +
            BaseColumns._ID + "; DELETE FROM " + VideoContributor.TABLE_NAME + " WHERE " +
            VideoContributor.VIDEO_ID + "= old." + BaseColumns._ID + "; END;";

    /**
     * Delete trigger sql script used in setUpAll.
     */
    private static final String DELETE_SERIES_TRIGGER = "CREATE TRIGGER delete_" +
            Video.Series.TABLE_NAME + "_trigger AFTER DELETE ON " + Video.TABLE_NAME + " WHEN NOT " +
            "EXISTS (SELECT " + Video.TABLE_NAME + "." + BaseColumns._ID + " FROM " +
            Video.TABLE_NAME + " WHERE " + Video.SERIES_ID + "= old." + Video.SERIES_ID +
            ") BEGIN DELETE FROM " + Video.Series.TABLE_NAME + " WHERE " + BaseColumns._ID +
            "= old." + Video.SERIES_ID + "; END;";

    /**
     * Create video table SQL script.
     */
    private static final String CREATE_VIDEO_TABLE = "CREATE TABLE IF NOT EXISTS " +
            Video.TABLE_NAME + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
            ", " + Video.URI + " TEXT" +
            ", " + Video.TITLE + " TEXT NOT NULL" +
            ", " + Video.YEAR + " INTEGER" +
            ", " + Video.SYNOPSIS + " TEXT" +
            ", " + Video.PROVIDER_ID + " TEXT" +
            ", " + Video.POSTER + " TEXT" +
            ", " + Video.PLAYED_TIMESTAMP + " INTEGER NOT NULL DEFAULT 0" +
            ", " + Video.METADATA_TIMESTAMP + " INTEGER NOT NULL DEFAULT 0" +
            ", " + Video.HAS_METADATA + " INTEGER NOT NULL DEFAULT 0" +
            ", " + Video.DURATION + " INTEGER NOT NULL DEFAULT 0" +
            ", " + Video.BOOKMARK + " INTEGER NOT NULL DEFAULT 0" +
            ", " + Video.FILE_SIZE + " INTEGER NOT NULL DEFAULT 0" +
            ", " + Video.MIME_TYPE + " TEXT" +
            ", " + Video.SERIES_ID + " INTEGER NOT NULL DEFAULT 0" +
            ", " + Video.UNAVAILABLE_TIMESTAMP + " INTEGER NOT NULL DEFAULT 0" +
            ", " + Video.EPISODE_NUMBER + " INTEGER" +
            ", " + Video.HEIGHT + " INTEGER NOT NULL DEFAULT 0" +
            ", " + Video.WIDTH + " INTEGER NOT NULL DEFAULT 0" +
            ", " + Video.EXPIRE_DATE + " TEXT" +
            ", " + Video.SEASON + " INTEGER" +
            ", " + Video.DATE_LAST_ACCESSED + " INTEGER NOT NULL DEFAULT 0" +
            ", " + Video.PARENT + " TEXT" +
            ", " + Video.DATE_ADDED + " INTEGER NOT NULL DEFAULT 0" +
            ", " + Video.EXPIRE_DATE_LONG + " INTEGER NOT NULL DEFAULT 0" +
            ");";

    /**
     * Create table series SQL script.
     */
    public static final String CREATE_SERIES_TABLE = "CREATE TABLE IF NOT EXISTS " +
            Video.Series.TABLE_NAME + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY " +
            "AUTOINCREMENT" +
            ", " + Video.Series.TITLE + " TEXT NOT NULL" +
            ", " + Video.Series.YEAR + " INTEGER" +
            ", " + Video.Series.SYNOPSIS + " TEXT" +
            ", " + Video.Series.PROVIDER_ID + " TEXT" +
            ", " + Video.Series.POSTER + " TEXT" +
            ", " + Video.Series.METADATA_TIMESTAMP + " INTEGER NOT NULL DEFAULT 0" +
            ", " + Video.Series.HAS_METADATA + " INTEGER NOT NULL DEFAULT 0" +
            ");";

    /**
     * Create video genre table SQL script.
     */
    public static final String CREATE_GENRE_TABLE = "CREATE TABLE IF NOT EXISTS " +
            VideoGenre.TABLE_NAME + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
            ", " + VideoGenre.VIDEO_ID + " INTEGER NOT NULL" +
            ", " + VideoGenre.NAME + " TEXT NOT NULL" +
            ");";

    /**
     * Create contributors table SQL script.
     */
    public static final String CREATE_CONTRIBUTOR_TABLE = "CREATE TABLE IF NOT EXISTS " +
            VideoContributor.TABLE_NAME + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY " +
            "AUTOINCREMENT" +
            ", " + VideoContributor.VIDEO_ID + " INTEGER NOT NULL" +
            ", " + VideoContributor.NAME + " TEXT NOT NULL" +
            ", " + VideoContributor.TYPE + " INTEGER NOT NULL DEFAULT 0" +
            ", " + VideoContributor.THUMBNAIL + " TEXT NOT NULL" +
            ", " + VideoContributor.ID + " TEXT NOT NULL" +
            ");";

    /**
     * Create extension table SQL script.
     */
    private static final String CREATE_EXTENSION_TABLE = "CREATE TABLE IF NOT EXISTS " +
            Extension.TABLE_NAME + " (" +
              Extension.BASE_ID + " INTEGER PRIMARY KEY" +
            ", " + Extension.PRODUCT_ID + " DEFAULT NULL" +
            ", " + Extension.TV_NETWORK + " TEXT DEFAULT NULL" +
            ", " + Extension.TV_SERIES + " TEXT DEFAULT NULL" +
            ", " + Extension.TV_SEASON + " TEXT DEFAULT NULL" +
            ", " + Extension.TV_SEASON_ORDER + " INTEGER NOT NULL DEFAULT -1" +
            ", " + Extension.TV_EPISODE_NUMBER + " INTEGER NOT NULL DEFAULT -1" +
            ");";

    /**
     * Create extension table SQL script for version 13.
     */
    private static final String CREATE_EXTENSION_TABLE_FOR_VERSION_13 = "CREATE TABLE IF NOT EXISTS " +
            Extension.TABLE_NAME + " (" +
              Extension.BASE_ID + " INTEGER PRIMARY KEY" +
            ", " + Extension.PRODUCT_ID + " DEFAULT NULL" +
            ");";

    /**
     * File name the helper opens in the application's database directory; changing it leaves the
     * old file unused and starts from onCreate.
     */
    private static final String DATABASE_NAME = "metadata.db";
    /**
     * Raising this makes the helper call onUpgrade on existing databases, so each new version
     * needs a matching oldVersion block there and an updated CREATE string, or fresh and upgraded
     * databases will differ.
     */
    private static final int DATABASE_VERSION = 14;

    /**
     * Held only so onUpgrade can start the migration service after the schema change.
     */
    private final Context mContext;

    /**
     * Constructor.
     *
     * @param context A context to manage the database.
     */
    public SqliteDatabaseHelper(Context context) {
        // A null cursor factory makes queries return the platform's default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Called only when the database file has no schema yet, so it builds the version-14 layout at
     * once and none of the per-version blocks in onUpgrade run.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        setUpAll(db);
    }

    /**
     * Creates all tables and triggers for the database.
     *
     * @param db The database to use.
     */
    private void setUpAll(SQLiteDatabase db) {
        // Every statement shares one try, so the first failure skips all later tables and triggers
        // and is only logged.
        try {
            // The video table goes first because both triggers are attached to it with AFTER
            // DELETE ON video.
            db.execSQL(CREATE_VIDEO_TABLE);
            db.execSQL(CREATE_GENRE_TABLE);
            db.execSQL(CREATE_CONTRIBUTOR_TABLE);
            db.execSQL(CREATE_SERIES_TABLE);
            // The extension table is keyed by base_id, which holds a video row's id, and has no
            // trigger, so deleting a video leaves its extension row in place.
            db.execSQL(CREATE_EXTENSION_TABLE);
            // Trigger to delete everything concerning a video when it is deleted.
            db.execSQL(DELETE_CONTRIBUTORS_AND_GENRES_TRIGGER);
            // Removes the series row named by the deleted video's series_id once no video still
            // points at it. For example, with videos 5 and 6 both in series 3, deleting 5 keeps
            // series 3 and then deleting 6 removes it.
            db.execSQL(DELETE_SERIES_TRIGGER);
        } catch (SQLException e) {
            // Callers get no exception here, so a failed creation shows up only as missing tables
            // on later queries.
            Logger.e("Error creating movie database.", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An SQLiteException anywhere below is swallowed, so the statements after the failing one
        // never run but the helper still records the new version.
        try {
            // With DATABASE_VERSION fixed at 14 this test always passes, so the old cleanup
            // triggers are dropped before any other step.
            if (newVersion > 1) {
                db.execSQL("DROP TRIGGER IF EXISTS  delete_trigger");
                db.execSQL("DROP TRIGGER IF EXISTS  delete_episode_trigger");
            }
            if (oldVersion == 1) {
                // Version 1 is rebuilt instead of altered; its data is lost. Dropping the video
                // table also removes its triggers, so setUpAll can create them again.
                dropAll(db);
                setUpAll(db);
            } else {
                db.execSQL(DELETE_CONTRIBUTORS_AND_GENRES_TRIGGER);
                // Each block tests oldVersion with < rather than ==, so one upgrade applies every
                // later block in order. For example, from 11 only the blocks for 12, 13 and 14
                // run, adding height, width, date_added, expire_date_long and the extension
                // columns.
                if (oldVersion < 7) {
                    db.execSQL("alter table " + Video.TABLE_NAME + " add "
                            + Video.DATE_LAST_ACCESSED + " INTEGER NOT NULL DEFAULT 0");
                }
                if (oldVersion < 10) {
                    db.execSQL("alter table " + Video.TABLE_NAME + " add "
                            + Video.PARENT + " TEXT");
                }
                if (oldVersion < 11) {
                    // SQLite rejects ADD COLUMN with NOT NULL unless a non-null default is given,
                    // so these columns carry an empty-string default that CREATE_CONTRIBUTOR_TABLE
                    // does not have. Existing contributor rows read as empty strings.
                    db.execSQL("alter table " + VideoContributor.TABLE_NAME + " add "
                            + VideoContributor.THUMBNAIL + " TEXT NOT NULL DEFAULT ''");
                    db.execSQL("alter table " + VideoContributor.TABLE_NAME + " add "
                            + VideoContributor.ID + " TEXT NOT NULL DEFAULT ''");
                }
                if (oldVersion < 12) {
                    db.execSQL("alter table " + Video.TABLE_NAME + " add "
                            + Video.HEIGHT + " INTEGER NOT NULL DEFAULT 0");
                    db.execSQL("alter table " + Video.TABLE_NAME + " add "
                            + Video.WIDTH + " INTEGER NOT NULL DEFAULT 0");
                }
                if (oldVersion < 13) {
                    db.execSQL("alter table " + Video.TABLE_NAME + " add "
                            + Video.DATE_ADDED + " INTEGER NOT NULL DEFAULT 0");
                    db.execSQL("alter table " + Video.TABLE_NAME + " add "
                            + Video.EXPIRE_DATE_LONG + " INTEGER NOT NULL DEFAULT 0");
                    // The extension table is dropped and rebuilt instead of altered, so any
                    // extension rows stored before version 13 are discarded.
                    db.execSQL("DROP TABLE IF EXISTS " + Extension.TABLE_NAME);
                    db.execSQL(CREATE_EXTENSION_TABLE_FOR_VERSION_13);
                }
                // Must run after the version-13 block, because it alters the table created there.
                // Together they give the same columns as CREATE_EXTENSION_TABLE.
                if (oldVersion < 14) {
                    // Each ALTER adds one column with the same type and default as in
                    // CREATE_EXTENSION_TABLE, since SQLite's ADD COLUMN takes only one column at a
                    // time.
                    db.execSQL("alter table " + Extension.TABLE_NAME + " add "
                            + Extension.TV_NETWORK + " TEXT DEFAULT NULL");
                    db.execSQL("alter table " + Extension.TABLE_NAME + " add "
                            + Extension.TV_SERIES + " TEXT DEFAULT NULL");
                    db.execSQL("alter table " + Extension.TABLE_NAME + " add "
                            + Extension.TV_SEASON + " TEXT DEFAULT NULL");
                    db.execSQL("alter table " + Extension.TABLE_NAME + " add "
                            + Extension.TV_SEASON_ORDER + " INTEGER NOT NULL DEFAULT -1");
                    db.execSQL("alter table " + Extension.TABLE_NAME + " add "
                            + Extension.TV_EPISODE_NUMBER + " INTEGER NOT NULL DEFAULT -1");
                }

                // Reached only when every statement above succeeded; an exception skips both the
                // flag and the service start.
                MetadataProviderStatus.getInstance().setMigrationFlag(true);
                // Passes the version range so the service can decide what data to carry over; from
                // version 1 this is never called because the data was dropped.
                startDatabaseMigrateService(oldVersion, newVersion);
            }
        } catch (SQLiteException e) {
            // Do nothing, just upgrade schema version
        }
    }

    /**
     * Start database migrate service
     * @param oldVersion Old version
     * @param newVersion New version
     */
    private void startDatabaseMigrateService(int oldVersion, int newVersion){
        Bundle bundle = new Bundle();
        // The service reads these two int extras under exactly these keys, so renaming them on one
        // side breaks the migration.
        bundle.putInt("old_database_version", oldVersion);
        bundle.putInt("new_database_version", newVersion);

        Intent intent = new Intent(mContext, MetadataService.class);
        // This action string tells MetadataService that the request is a database migration.
        intent.setAction("com.sonyericsson.video.metadata.DATABASE_MIGRATION");
        intent.putExtras(bundle);
        mContext.startService(intent);
    }

    /**
     * Overriding this lets a newer stored version open with a rebuilt empty schema instead of
     * making the open fail.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Every stored row is discarded; only the current schema is recreated.
            dropAll(db);
            setUpAll(db);
        } catch (SQLiteException e) {
            // Do nothing, just change the schema version.
        }
    }

    /**
     * Drops all tables for the video database.
     *
     * @param db The database to use.
     */
    private void dropAll(SQLiteDatabase db) {
        // Dropping the video table also removes both delete triggers attached to it, so setUpAll
        // can create them again afterwards.
        db.execSQL("DROP TABLE IF EXISTS " + Video.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + VideoGenre.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + VideoContributor.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + Video.Series.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + Video.Extension.TABLE_NAME);
    }
}
