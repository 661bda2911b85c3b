package com.draratro.snei.vu.vuplugin.downloadmanager;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.draratro.snei.vu.vuplugin.Logger;

/**
 * This is helper to manage database.
 */
public class VUServiceSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "vudownload.db";

    private static final int DB_VERSION = 1;

    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + VUDownloadColumns.TABLE_NAME + " ("
            + VUDownloadColumns.CONTENTID + " text not null," + VUDownloadColumns.ACCOUNTID
            + " text not null," + VUDownloadColumns.CONTENTTITLE + " text not null,"
            + VUDownloadColumns.CDNURL + " text not null," + VUDownloadColumns.FILEID
            + " text not null," + VUDownloadColumns.STORAGETYPE + " integer not null," + "primary key ("
            + VUDownloadColumns.CONTENTID + ", " + VUDownloadColumns.ACCOUNTID + "));";

    /**
     * Constructor for this class.
     * 
     * @param context to be set for SQLiteOpenHelper.
     */
    public VUServiceSQLiteOpenHelper(final Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * {@link SQLiteOpenHelper#onCreate(SQLiteDatabase)}
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        Logger.w("onCreate");
        createTable(db);
    }

    /**
     * {@link SQLiteOpenHelper#onUpgrade(SQLiteDatabase, int, int)}
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        cleanUpDataBase(db);
    }

    /**
     * Create {@link VUDownloadColumns#TABLE_NAME} table.
     * 
     * @param db SQLiteDatabase.
     */
    private void createTable(final SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_TABLE);
        } catch (SQLException e) {
            Logger.e("Create table error:" + e.toString());
        }
    }

    /**
     * Clean up database. Drop the table and call onCreate().
     * 
     * @param db SQLiteDatabase.
     */
    private void cleanUpDataBase(final SQLiteDatabase db) {

        // Clean up database.
        final StringBuilder sql = new StringBuilder();
        sql.append("DROP TABLE IF EXISTS ").append(VUDownloadColumns.TABLE_NAME);
        db.execSQL(sql.toString());
        onCreate(db);
    }
}
