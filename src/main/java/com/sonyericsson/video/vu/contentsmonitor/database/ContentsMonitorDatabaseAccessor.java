package com.sonyericsson.video.vu.contentsmonitor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.sonyericsson.video.R;
import com.sonyericsson.video.vu.contentsmonitor.contentmanager.CmMediaStore;
import com.sonyericsson.video.vu.contentsmonitor.utilities.ContentsMonitorCommonUtil;

/**
 * Access control for contents monitor database.
 */
public class ContentsMonitorDatabaseAccessor {
    /**
     * Database Helper.
     */
    private CMonitorDatabaseHelper mDbHelper;
    /**
     Context.
     */
    private Context mContext;

    /**
     * The helper is created here, but the database file is only opened on the first get*Database
     * call.
     */
    protected ContentsMonitorDatabaseAccessor(Context cont) {
        super();
        mContext = cont;
        mDbHelper = new CMonitorDatabaseHelper(cont);
    }

    /**
     * Put values to ContentValues, calculate status based on
     * Time Range.
     * @param cv ContentValues
     * @param expireTime expire time
     * @return ContentValues
     */
    protected ContentValues putDbValue(ContentValues cv, long expireTime) {

        // An expire time of 0 means no expiry. Such a row is stored as DOWNLOADED with expire_time
        // 0, which the range queries exclude.
        if (expireTime != ContentsMonitorConstants.COLUMNS_VALUE_EXPIRE_TIME_NULL) {

            // The status depends on the clock at the time of the call. An expire time 2 hours
            // ahead maps to SOON_EXPIRE (status 3). A past time maps to ALREADY_EXPIRED (status
            // 4).
            ContentsMonitorExpireTimeRange ctmRange =
                    ContentsMonitorExpireTimeRange.getRange(expireTime);
            int status = ctmRange.getStatus();

            if (status != ContentsMonitorConstants.STATUS_VALUE_EXPIRATION_INVALID) {
                cv.put(ContentsMonitorColumns.NOTIFICATION_STATUS, status);
            } else {
                cv.put(ContentsMonitorColumns.NOTIFICATION_STATUS,
                        ContentsMonitorConstants.STATUS_VALUE_DOWNLOADED);
            }
            cv.put(ContentsMonitorColumns.EXPIRE_TIME, expireTime);
        } else {
            cv.put(ContentsMonitorColumns.NOTIFICATION_STATUS,
                    ContentsMonitorConstants.STATUS_VALUE_DOWNLOADED);
            cv.put(ContentsMonitorColumns.EXPIRE_TIME,
                    ContentsMonitorConstants.COLUMNS_VALUE_EXPIRE_TIME_NULL);
        }

        return cv;
    }

    /**
     * Get id column from cursor.
     * @param c cursor
     * @return id
     */
    protected long getIdColumn(Cursor c) {
        // The cursor must be on a row and its projection must include _id. Otherwise
        // getColumnIndex returns -1.
        return c.getLong(c.getColumnIndex(ContentsMonitorColumns._ID));
    }

    /**
     * Get id column from cursor (in Android MediaStore).
     * @param c cursor
     * @return id
     */
    protected long getCmIdColumn(Cursor c) {
        return c.getLong(c.getColumnIndex(CmMediaStore.CmVideo.Media._ID));
    }

    /**
     * Get data column from cursor (in Android MediaStore).
     * @param c cursor
     * @return data
     */
    protected String getCmDataColumn(Cursor c) {
        return c.getString(c.getColumnIndex(CmMediaStore.CmVideo.Media.DATA));
    }

    /**
     * Get title column from cursor (in Android MediaStore).
     * @param c cursor
     * @return title, or the default title if none is set
     */
    protected String getCmTitleColumn(Cursor c) {
        String title;
        // Both a NULL and an empty title fall back to the localized default title.
        if (c.isNull(c.getColumnIndex(CmMediaStore.CmVideo.Media.TITLE))) {
            title = mContext.getString(R.string.mv_default_video_title_txt);
        } else {
            title = c.getString(c.getColumnIndex(CmMediaStore.CmVideo.Media.TITLE));
            if (title.equals("")) {
                title = mContext.getString(R.string.mv_default_video_title_txt);
            }
        }
        return title;
    }

    /**
     * Query contents monitor database, return cursor, which is required to close after use.
     * @param projection columns
     * @param where where condition.
     * @param order sort order.
     * @return cursor.
     */
    protected Cursor query(String[] projection, String where, String order) {
        // Returns null if the database cannot be opened. A non-null cursor must be closed by the
        // caller.
        SQLiteDatabase db;
        try {
            db = mDbHelper.getReadableDatabase();
        } catch (SQLiteException e) {
            ContentsMonitorCommonUtil.logError(getClass().getSimpleName()
                    + " : While query data, SQLiteException occurred. : " + e.getMessage());
            return null;
        }

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(ContentsMonitorColumns.TABLE_TITLE);

        Cursor c = qb.query(db, projection, where, null, null, null, order);

        if (c != null) {
            // An empty cursor is returned as is, before the first row. A non-empty one is returned
            // already on the first row, so callers read that row before calling moveToNext.
            if (c.getCount() == 0) {
                //Do nothing.
            } else if (!c.moveToFirst()) {
                // A non-empty cursor that cannot move to its first row is closed and dropped, so
                // the caller sees null.
                c.close();
                c = null;
            }
        }

        return c;
    }

    /**
     * Insert content into database.
     * @param title title.
     * @param expireTime expire time.
     * @param mediaId id in mediastore
     * @return new inserted ID number if success, -1 if failed.
     */
    protected long insert(String title, long expireTime, long mediaId) {
        ContentValues cv = new ContentValues();
        cv.put(ContentsMonitorColumns.CONTENTS_TITLE, title);

        // This adds notification_status and expire_time to cv, on top of the title.
        cv = putDbValue(cv, expireTime);

        cv.put(ContentsMonitorColumns.ID_IN_MEDIADB, mediaId);

        SQLiteDatabase db;

        try {
            db = mDbHelper.getWritableDatabase();

        } catch (SQLiteException e) {
            ContentsMonitorCommonUtil.logError(getClass().getSimpleName()
                    + " : While delete data, SQLiteException occurred. : " + e.getMessage());
            // Returns -1, the same value SQLiteDatabase.insert returns on failure, so callers test
            // for one value.
            return -1;
        }
        long rowID = db.insert(ContentsMonitorColumns.TABLE_TITLE, null, cv);

        return rowID;
    }

    /**
     * Delete record.
     * @param where where condition.
     * @return delete record count. -1 for failure.
     */
    protected int delete(String where) {
        SQLiteDatabase db;
        try {
            db = mDbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            ContentsMonitorCommonUtil.logError(getClass().getSimpleName()
                    + " : While delete data, SQLiteException occurred. : " + e.getMessage());
            // -1 tells an open failure apart from 0 matched rows. A null where deletes every row.
            return -1;
        }
        int rowNum = db.delete(ContentsMonitorColumns.TABLE_TITLE, where, null);
        return rowNum;
    }

    /**
     * Update record.
     * @param cv update value, where, order.
     * @param where where condition.
     * @return count of updated records.
     */
    protected int update(ContentValues cv, String where) {
        // A null cv returns 0 without opening the database. A failed open returns -1.
        int count = 0;

        if (cv != null) {
            SQLiteDatabase db;
            try {
                db = mDbHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                ContentsMonitorCommonUtil.logError(getClass().getSimpleName()
                        + " : While update data, SQLiteException occurred. : " + e.getMessage());
                return -1;
            }
            // A null where updates every row.
            count = db.update(ContentsMonitorColumns.TABLE_TITLE, cv, where, null);
        }

        return count;
    }

    /**
     * Internal Database Helper for contents monitor.
     */
    protected static class CMonitorDatabaseHelper extends SQLiteOpenHelper {

        /**
         * Raising this runs onUpgrade, which drops the table and loses all stored rows.
         */
        private static final int DATABASE_VERSION = 1;

        private static final String DATABASE_NAME = "CMonitor.db";
        /**
         * This older database file is deleted whenever the table is created.
         */
        private static final String OBSOLETE_DATABASE_NAME = "TsPlugin.db";

        private Context mContext = null;


        /**
         * Constructor.
         * @param context Context.
         */
        protected CMonitorDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
                }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps _id values from being reused after rows are deleted.
            db.execSQL("CREATE TABLE " + ContentsMonitorColumns.TABLE_TITLE + " ("
                            + ContentsMonitorColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + ContentsMonitorColumns.CONTENTS_TITLE + " TEXT, "
                            + ContentsMonitorColumns.ID_IN_MEDIADB + " INTEGER, "
                            + ContentsMonitorColumns.NOTIFICATION_STATUS + " INTEGER, "
                            + ContentsMonitorColumns.EXPIRE_TIME + " INTEGER "
                            + ")");

            // This also runs after the upgrade and downgrade paths recreate the table.
            deleteObsoleteDatabase();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading discards all rows instead of migrating them.
            db.execSQL("DROP TABLE IF EXISTS " + ContentsMonitorColumns.TABLE_TITLE);
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion,
                int newVersion) {
            // Overriding this makes opening with a lower version recreate the table. The
            // SQLiteOpenHelper default would throw.
            db.execSQL("DROP TABLE IF EXISTS " + ContentsMonitorColumns.TABLE_TITLE);
            onCreate(db);
        }

        /**
         * Delete obsolete database.
         */
        private void deleteObsoleteDatabase() {
            mContext.deleteDatabase(OBSOLETE_DATABASE_NAME);
        }
    }
}
