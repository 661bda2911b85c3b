package com.sonyericsson.video.vuplugin.downloadmanager;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sonyericsson.video.vuplugin.Logger;

/**
 * This class is the helper class to manage Sqlite database. It takes care of database creation and
 * version management. It is extending {@link SQLiteOpenHelper}
 */
public class VUServiceSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "vudownload.db";

    /**
     * Raising this runs onUpgrade, which drops the table and loses every stored download row.
     */
    private static final int DB_VERSION = 1;

    /**
     * contentId and accountId together form the key. One content may be stored once per account,
     * and inserting the same pair again fails.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + VUDownloadColumns.TABLE_NAME
            + " ("
            + VUDownloadColumns.CONTENTID + " text not null,"
            + VUDownloadColumns.ACCOUNTID + " text not null,"
            + VUDownloadColumns.CONTENTTITLE + " text not null,"
            + VUDownloadColumns.CDNURL + " text not null,"
            + VUDownloadColumns.FILEID + " text not null,"
            + VUDownloadColumns.STORAGETYPE + " integer not null,"
            + "primary key (" + VUDownloadColumns.CONTENTID + ", " + VUDownloadColumns.ACCOUNTID
            + ")" + ");";

    /**
     * Constructor
     * 
     * @param context Context.
     */
    public VUServiceSQLiteOpenHelper(final Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // create db
        Logger.w("onCreate");
        createTable(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // data base versioning needs cleaning up dataBase
        cleanUpDataBase(db);
    }

    /**
     * Creates the table if it does not exist yet.
     *
     * @param db The SQLiteDatabase.
     */
    private void createTable(final SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_TABLE);
        } catch (SQLException e) {
            // A failed create is only logged and is not rethrown to the caller.
            Logger.e("Create table error:" + e.toString());
        }
    }

    /**
     * Delete old table, and re-create new table
     *
     * @param db The SQLiteDatabase.
     */
    private void cleanUpDataBase(final SQLiteDatabase db) {
        // Just clear all db data
        db.execSQL("DROP TABLE IF EXISTS " + VUDownloadColumns.TABLE_NAME);
        // Recreates the table through onCreate, so it gets the current CREATE_TABLE schema.
        onCreate(db);
    }
}
