/*
 * Fills the top-items cache table from three video sources: sideloaded items, camera recordings
 * and DTCP-IP store downloads. Each source is tagged with its own bit flag in the flag column.
 * update() copies each requested source's rows through insert(), which reuses row ids by content
 * URI and deletes rows of that flag left over from earlier passes. query() reads the cache ordered
 * by a numeric sort key and fills it on demand when it is empty. Local broadcasts start or stop a
 * worker thread whose content observers refresh one source on change and then notify the top-items
 * browser URI.
 */
package com.sonyericsson.video.browser.provider;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.sonyericsson.dtcpctrl.DtcpIpStore;
import com.sonyericsson.video.R;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.IMetadataGetter;
import com.sonyericsson.video.common.PlatformApi;
import com.sonyericsson.video.common.SortType;
import com.sonyericsson.video.dlna.DtcpIpStoreMetadataGetter;

import java.util.List;

/**
 * Manages updating the database for top items.
 */
class TopItemsUpdater {

    /**
     * Source flags are distinct bits, so they can be OR-ed into the argument of update(); each
     * cached row stores exactly one of them.
     */
    private static final int FLAG_SIDELOADED = 1;

    private static final int FLAG_CAMERA = 1 << 1;

    private static final int FLAG_ODEKAKE = 1 << 2;

    /**
     * Finds the cached row id for a content URI so a re-inserted item keeps its existing _id.
     */
    private static final String SELECTION_ID = "SELECT " + BaseColumns._ID + " FROM " +
            TopItemsDatabaseHelper.TABLE_NAME_TOP_ITEMS + " WHERE content_uri=?";

    /**
     * The flag value is appended directly as a number, e.g. "flag=2"; no selection arguments are
     * used.
     */
    private static final String SELECTION_COLUMN_FLAG = TopItemsDatabaseHelper.COLUMN_FLAG + "=";

    /**
     * "<>" is completed with a timestamp to match rows not written in the current pass.
     */
    private static final String SELECTION_COLUMN_TIMESTAMP =
            TopItemsDatabaseHelper.COLUMN_TIMESTAMP + "<>";

    // sort in descending order by its sort key
    private static final String TOP_ITEMS_SORT_ORDER =
            "CAST (" + TopItemsDatabaseHelper.COLUMN_SORT_KEY + " AS INTEGER) DESC";

    /**
     * Columns requested from the sideloaded video provider; date_added is included because
     * mSideLoadedSortKey reads it.
     */
    private static final String[] SIDE_LOADED_PROJECTION = new String[] {
            "_id",
            "title",
            "poster",
            "duration",
            "bookmark",
            "played_timestamp",
            "file_size",
            "uri",
            "mime_type",
            "width",
            "height",
            "has_metadata",
            "expire_date_long",
            "date_added",
            "product_id",
            "tv_network",
            "tv_series",
            "tv_season",
            "tv_season_order",
            "tv_episode_number",
    };

    /**
     * flag and time_stamp are left out, so readers see only display columns, the content URI and
     * the sort key.
     */
    private static final String[] TOP_ITEMS_PROJECTION = new String[] {
            BaseColumns._ID,
            "view_type",
            "title1",
            "title2",
            "sub_text1",
            "sub_text2",
            "sub_text_icon1",
            "sub_text_icon2",
            "action_button_icon",
            "content_type_icon",
            "intent",
            "button_intent",
            "content_type",
            "content_uri",
            "context_menu_info",
            "thumbnail",
            "thumbnail_scale",
            "font_type",
            TopItemsDatabaseHelper.COLUMN_SORT_KEY,
    };

    /**
     * Moving to -1 before the loop makes the first moveToNext land on row 0.
     */
    private static final int INITIAL_POSITION = -1;

    private final TopItemsDatabaseHelper mDbHelper;

    private final Context mContext;

    /**
     * Returns the date_added value as decimal text, or null when the cursor lacks that column,
     * which leaves the row's sort key NULL.
     */
    private final ISortKey mSideLoadedSortKey = new ISortKey() {

        @Override
        public String getSortKey(Cursor cursor) {
            String dateAdded = null;
            if (cursor.getColumnIndex("date_added") != -1) {
                dateAdded = Long.toString(
                        CursorHelper.getLong(cursor, "date_added", -1L));
            }
            return dateAdded;
        }
    };

    private final ISortKey mCameraSortKey = new ISortKey() {

        @Override
        public String getSortKey(Cursor cursor) {
            String dateTaken = null;
            // MediaStore DATE_TAKEN is in milliseconds; dividing by 1000 gives seconds, e.g.
            // 1500000000123 becomes "1500000000". A default of -1 becomes "0" through integer
            // division.
            if (cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN) != -1) {
                long value = CursorHelper.getLong(cursor,
                        MediaStore.Video.VideoColumns.DATE_TAKEN, -1L) / 1000;
                dateTaken = Long.toString(value);
            }
            return dateTaken;
        }
    };

    private final ISortKey mOdekakeSortKey = new ISortKey() {

        @Override
        public String getSortKey(Cursor cursor) {
            IMetadataGetter getter =
                    new DtcpIpStoreMetadataGetter(cursor, mContext);
            // The metadata getter reads the store row's date added; dividing by 1000 gives
            // seconds, e.g. 1500000000123 becomes "1500000000".
            long dateAdded = getter.getDateAdded() / 1000;
            return Long.toString(dateAdded);
        }
    };

    /**
     * Observers stay null while unregistered; the register methods create each one only once.
     */
    private ContentObserver mVideoDbObserver;

    private ContentObserver mMediaStoreObserver;

    /**
     * Non-null exactly while the worker thread runs; it also marks whether observers were
     * registered.
     */
    private Handler mWorkerHandler;

    private HandlerThread mThread;

    private ContentObserver mDtcpIpStoreObserver;

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // REGISTER and UNREGISTER start and stop live refreshing, while REFRESH runs a full
            // update at once on the thread that delivers the broadcast.
            if (intent != null) {
                String action = intent.getAction();
                if ("com.sonyericsson.video.action.REGISTER_TOP_ITEMS_OBSERVER".equals(action)) {
                    registerObservers();

                } else if ("com.sonyericsson.video.action.UNREGISTER_TOP_ITEMS_OBSERVER"
                        .equals(action)) {
                    unregisterObservers();

                } else if ("com.sonyericsson.video.action.REFRESH_TOP_ITEMS".equals(action)) {
                    update(FLAG_SIDELOADED | FLAG_CAMERA | FLAG_ODEKAKE);
                }
            }
        }
    };

    /**
     * Posted once when the worker starts, so the cache catches up on changes missed while no
     * observer was registered.
     */
    private final Runnable mUpdateRunnable = new Runnable() {

        @Override
        public void run() {
            int ret = update(FLAG_SIDELOADED | FLAG_CAMERA | FLAG_ODEKAKE);
            // Only a pass that copied at least one row triggers a change notification.
            if (ret > 0) {
                notifyChange();
            }
        }

    };

    /**
     * Creates an instance of {@link TopItemsUpdater} class.
     *
     * @param context Context.
     */
    TopItemsUpdater(Context context) {
        // The context is stored and used for every provider query, so null is rejected here.
        if (context == null) {
            throw new IllegalArgumentException("context should not be null");
        }
        mContext = context;
        mDbHelper = new TopItemsDatabaseHelper(context);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sonyericsson.video.action.REGISTER_TOP_ITEMS_OBSERVER");
        intentFilter.addAction("com.sonyericsson.video.action.UNREGISTER_TOP_ITEMS_OBSERVER");
        intentFilter.addAction("com.sonyericsson.video.action.REFRESH_TOP_ITEMS");
        // Only the broadcast receiver is set up here; no observer or worker thread exists until a
        // REGISTER broadcast arrives.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver,
                intentFilter);
    }

    /**
     * Shut down this object.
     */
    void shutdown() {
        // Unregistering the receiver first stops new REGISTER broadcasts from restarting the
        // worker after it is torn down below.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        unregisterObservers();
    }

    /**
     * Queries the local top items database.
     *
     * @param proxyList observer proxies passed to the returned cursor.
     * @param cancellationSignal signal to cancel the query.
     * @return The top items cursor from local database.
     */
    Cursor query(List<ObserverProxy> proxyList, CancellationSignal cancellationSignal) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        SQLiteQueryBuilder sqbuilder = new SQLiteQueryBuilder();
        sqbuilder.setTables(TopItemsDatabaseHelper.TABLE_NAME_TOP_ITEMS);
        Cursor wrappedCursor = sqbuilder.query(
                db, TOP_ITEMS_PROJECTION, null, null, null, null, TOP_ITEMS_SORT_ORDER, null, cancellationSignal);

        // An empty or null result is read as a cache that was never filled, e.g. after the
        // in-memory database was created.
        if (wrappedCursor == null || wrappedCursor.getCount() <= 0) {
            if (wrappedCursor != null) {
                wrappedCursor.close();
            }
            // Fills every source synchronously on the calling thread before querying again; the
            // second result is used even if it is still empty.
            update(FLAG_SIDELOADED | FLAG_CAMERA | FLAG_ODEKAKE);
            wrappedCursor = sqbuilder.query(
                    db, TOP_ITEMS_PROJECTION, null, null, null, null, TOP_ITEMS_SORT_ORDER, null, cancellationSignal);
        }
        return new TopItemsCursor(mContext, wrappedCursor, proxyList);
    }

    /**
     * Updates top items database.
     */
    private int update(int flag) {
        // The return value is the total number of source rows copied across the requested sources.
        int ret = 0;
        SQLiteDatabase writableDb = mDbHelper.getWritableDatabase();

        if ((flag & FLAG_SIDELOADED) == FLAG_SIDELOADED) {
            int result = updateSideLoadedContents(SortType.DATE_ADDED_DESC.getSortOrder(),
                    writableDb);
            // insert() removes stale rows only when its source cursor has rows, so an empty or
            // missing source is cleared here instead.
            if (result == 0) {
                deleteAll(writableDb, FLAG_SIDELOADED);
            }
            ret += result;
        }

        if ((flag & FLAG_CAMERA) == FLAG_CAMERA) {
            int result = updateCameraContents(SortType.DATE_ADDED_DESC.getSortOrder(), writableDb);
            if (result == 0) {
                deleteAll(writableDb, FLAG_CAMERA);
            }
            ret += result;
        }

        // The store source is skipped entirely when the DTCP-IP store platform API is not
        // available, and its rows are then left untouched.
        if ((flag & FLAG_ODEKAKE) == FLAG_ODEKAKE && PlatformApi.DTCPIP_STORE.isAvailable()) {
            int result = updateOdekakeContents(SortType.DATE_ADDED_DESC.getSortOrder(),
                    writableDb);
            if (result == 0) {
                deleteAll(writableDb, FLAG_ODEKAKE);
            }
            ret += result;
        }

        return ret;
    }

    private int updateSideLoadedContents(String sortOrder, SQLiteDatabase writableDb) {
        int ret = 0;
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor originalCursor = contentResolver.query(QueryType.NORMAL.getUri(),
                SIDE_LOADED_PROJECTION,
                QueryType.NORMAL.getSelection(), null, sortOrder);
        if (originalCursor != null) {
            // insert() reads top-item columns such as title1 from this wrapper, while the sort key
            // reads date_added from the wrapped original cursor.
            LocalContentCursor localContentCursor = new LocalContentCursor(mContext,
                    originalCursor, null, new VideoMetadataGetter(originalCursor), null);
            try {
                ret = insert(writableDb, localContentCursor, mSideLoadedSortKey, FLAG_SIDELOADED);

            } finally {
                // Closed in reverse order of creation; both are closed even when insert throws.
                localContentCursor.close();
                originalCursor.close();
            }
        }
        return ret;
    }

    private int updateCameraContents(String sortOrder, SQLiteDatabase writableDb) {
        int ret = 0;
        // create may return null, which counts as zero rows and leads update() to clear camera
        // rows.
        CameraVideoCursor cameraVideoCursor = (CameraVideoCursor) CameraVideoCursor.create(
                mContext, sortOrder, null, null, null);
        if (cameraVideoCursor != null) {
            try {
                ret = insert(writableDb, cameraVideoCursor, mCameraSortKey, FLAG_CAMERA);

            } finally {
                cameraVideoCursor.close();
            }
        }
        return ret;
    }

    private int updateOdekakeContents(String sortOrder, SQLiteDatabase writableDb) {
        int ret = 0;
        // Only store entries with this download_state value are copied.
        String selection = "download_state='5'";
        OdekakeVideoCursor odekakeVideoCursor =
                (OdekakeVideoCursor) new OdekakeVideoCursor.Builder(mContext)
                        .setSelection(selection)
                        .setSortOrder(sortOrder)
                        .setIsTopItem(true)
                        .build();

        if (odekakeVideoCursor != null) {
            try {
                ret = insert(writableDb, odekakeVideoCursor, mOdekakeSortKey, FLAG_ODEKAKE);

            } finally {
                odekakeVideoCursor.close();
            }
        }
        return ret;
    }

    private int insert(SQLiteDatabase writableDb, CursorWrapper cursor, ISortKey sortKey,
            int flag) {
        int ret = 0;
        if (cursor != null && cursor.getCount() > 0) {
            // REPLACE with 21 positional values follows the table's column order. A bound _id
            // overwrites that existing row; an unbound _id stays NULL, so SQLite assigns a new id.
            SQLiteStatement insertStatement = writableDb.compileStatement(
                    "replace into " + TopItemsDatabaseHelper.TABLE_NAME_TOP_ITEMS +
                    " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
            try {
                cursor.moveToPosition(INITIAL_POSITION);
                writableDb.beginTransaction();
                // One reusable argument array for the per-row id lookup.
                String[] selectionArgs = { null };
                // A single timestamp marks every row written in this pass, so the final delete can
                // tell fresh rows from old ones of the same flag.
                long timestamp = System.currentTimeMillis();

                while (cursor.moveToNext()) {
                    // Try to find an old ID associated with this URI
                    String uri = CursorHelper.getString(cursor, "content_uri");
                    selectionArgs[0] = uri;
                    // Rows with an empty URI skip the lookup and always get a new _id; their
                    // earlier copies are removed by the timestamp delete.
                    if (!TextUtils.isEmpty(selectionArgs[0])) {
                        Cursor previousCursor = writableDb.rawQuery(SELECTION_ID, selectionArgs);
                        if (previousCursor != null) {
                            if (previousCursor.moveToFirst()) {
                                insertStatement.bindLong(1, CursorHelper.getInt(previousCursor,
                                        BaseColumns._ID, 0));
                            }
                            previousCursor.close();
                        }
                    }
                    selectionArgs[0] = null;

                    insertStatement.bindLong(2, CursorHelper.getInt(cursor, "view_type", 0));
                    bindString(insertStatement, 3, cursor, "title1");
                    bindString(insertStatement, 4, cursor, "title2");
                    bindString(insertStatement, 5, cursor, "sub_text1");
                    bindString(insertStatement, 6, cursor, "sub_text2");
                    bindBlob(insertStatement, 7, cursor, "sub_text_icon1");
                    bindBlob(insertStatement, 8, cursor, "sub_text_icon2");
                    bindBlob(insertStatement, 9, cursor, "action_button_icon");
                    bindBlob(insertStatement, 10, cursor, "content_type_icon");
                    bindBlob(insertStatement, 11, cursor, "intent");
                    bindBlob(insertStatement, 12, cursor, "button_intent");
                    bindString(insertStatement, 13, cursor, "content_type");

                    insertStatement.bindString(14, uri);

                    bindBlob(insertStatement, 15, cursor, "context_menu_info");
                    bindBlob(insertStatement, 16, cursor, "thumbnail");
                    bindString(insertStatement, 17, cursor, "thumbnail_scale");
                    bindString(insertStatement, 18, cursor, "font_type");
                    // The sort key is read from the wrapped source cursor, because the source
                    // column names exist there and not in the wrapper.
                    String sortKeyValue = sortKey.getSortKey(cursor.getWrappedCursor());
                    if (!TextUtils.isEmpty(sortKeyValue)) {
                        insertStatement.bindString(19, sortKeyValue);
                    }

                    insertStatement.bindLong(20, flag);
                    insertStatement.bindLong(21, timestamp);

                    insertStatement.execute();
                    // Clearing after execute sets every slot back to NULL, so a value skipped for
                    // the next row, such as _id or an empty string, is stored as NULL and not
                    // carried over.
                    insertStatement.clearBindings();

                    // Commit in batches of 100 rows
                    if (cursor.getPosition() > 1 && cursor.getPosition() % 100 == 0) {
                        writableDb.setTransactionSuccessful();
                        writableDb.endTransaction();
                        writableDb.beginTransaction();
                    }
                }

                // Remove rows of this flag that were not refreshed in this pass
                delete(writableDb, createDeleteSelection(flag, timestamp), null);
                writableDb.setTransactionSuccessful();

            } finally {
                insertStatement.close();
                // If anything throws before setTransactionSuccessful, this ends the open
                // transaction and rolls back the uncommitted batch.
                writableDb.endTransaction();
            }
            // Counts source rows, not changed database rows.
            ret = cursor.getCount();
        }

        return ret;
    }

    private void bindString(SQLiteStatement insertStatement, int index, CursorWrapper cursor,
            String key) {
        // Empty or null text leaves the slot unbound, so the column is stored as NULL.
        String value = CursorHelper.getString(cursor, key);
        if (!TextUtils.isEmpty(value)) {
            insertStatement.bindString(index, value);
        }
    }

    private void bindBlob(SQLiteStatement insertStatement, int index, CursorWrapper cursor,
            String key) {
        // A null blob leaves the slot unbound, so the column is stored as NULL.
        byte[] blob = CursorHelper.getBlob(cursor, key);
        if (blob != null) {
            insertStatement.bindBlob(index, blob);
        }
    }

    /**
     * Deletes the top items rows matching the selection.
     */
    private int delete(SQLiteDatabase writableDb, String selection, String[] selectionArgs) {
        // Returns the number of rows removed.
        return writableDb.delete(
                TopItemsDatabaseHelper.TABLE_NAME_TOP_ITEMS, selection, selectionArgs);
    }

    /**
     * Deletes all rows with the given flag.
     */
    private int deleteAll(SQLiteDatabase writableDb, int flag) {
        // Runs in its own transaction because it is called outside insert().
        writableDb.beginTransaction();
        int ret = writableDb.delete(TopItemsDatabaseHelper.TABLE_NAME_TOP_ITEMS,
                SELECTION_COLUMN_FLAG + flag, null);
        writableDb.setTransactionSuccessful();
        writableDb.endTransaction();
        return ret;
    }

    /**
     * Observers of the top-items preset's browser URI are told to reload.
     */
    private void notifyChange() {
        Uri uri = BrowserUris.Default
                .getItemsUri(mContext.getResources()
                        .getInteger(R.integer.browser_preset_id_top_items));
        mContext.getContentResolver().notifyChange(uri, null);
    }

    private void registerObservers() {
        // The worker thread is created once per register/unregister cycle. It must exist before
        // the observers below, because they take mWorkerHandler for their callbacks.
        if (mWorkerHandler == null) {
            mThread = new HandlerThread("TopItemsUpdaterWorkerThread");
            mThread.start();
            mWorkerHandler = new Handler(mThread.getLooper());
            mWorkerHandler.post(mUpdateRunnable);
        }
        // Each register method is a no-op when its observer already exists, so repeated REGISTER
        // broadcasts do not add duplicates.
        registerVideoDbObserver();
        registerMediaStoreObserver();
        registerDtcpIpStoreObserver();
    }

    private void registerVideoDbObserver() {
        if (mVideoDbObserver == null) {
            // Callbacks run on the worker thread; each refreshes only its own source and then
            // notifies, whatever the update returned.
            mVideoDbObserver = new ContentObserver(mWorkerHandler) {

                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    update(FLAG_SIDELOADED);
                    super.onChange(selfChange);
                    notifyChange();
                }
            };
            ContentResolver resolver = mContext.getContentResolver();
            // false: only changes reported for this exact URI trigger a refresh, not those for its
            // descendants.
            resolver.registerContentObserver(QueryType.NORMAL.getUri(), false,
                    mVideoDbObserver);
        }
    }

    private void registerMediaStoreObserver() {
        if (mMediaStoreObserver == null) {
            mMediaStoreObserver = new ContentObserver(mWorkerHandler) {

                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    update(FLAG_CAMERA);
                    super.onChange(selfChange);
                    notifyChange();
                }
            };
            ContentResolver resolver = mContext.getContentResolver();
            // true: changes to any item URI under the external video collection also trigger a
            // refresh.
            resolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true,
                    mMediaStoreObserver);
        }
    }

    private void registerDtcpIpStoreObserver() {
        // No observer is registered when the DTCP-IP store is not available, which matches
        // update() skipping that source.
        if (PlatformApi.DTCPIP_STORE.isAvailable() && mDtcpIpStoreObserver == null) {
            mDtcpIpStoreObserver = new ContentObserver(mWorkerHandler) {

                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    update(FLAG_ODEKAKE);
                    super.onChange(selfChange);
                    notifyChange();
                }
            };
            ContentResolver resolver = mContext.getContentResolver();
            resolver.registerContentObserver(DtcpIpStore.EXTERNAL_CONTENT_URI, true,
                    mDtcpIpStoreObserver);
        }
    }

    private void unregisterObservers() {
        ContentResolver resolver = mContext.getContentResolver();
        // Observers are removed before the thread stops so that no new callback is posted to a
        // quitting looper.
        if (mVideoDbObserver != null) {
            resolver.unregisterContentObserver(mVideoDbObserver);
            mVideoDbObserver = null;
        }
        if (mMediaStoreObserver != null) {
            resolver.unregisterContentObserver(mMediaStoreObserver);
            mMediaStoreObserver = null;
        }
        if (mDtcpIpStoreObserver != null) {
            resolver.unregisterContentObserver(mDtcpIpStoreObserver);
            mDtcpIpStoreObserver = null;
        }
        if (mWorkerHandler != null) {
            // A pending initial update is dropped; quit then stops the looper, and the worker is
            // recreated on the next REGISTER.
            mWorkerHandler.removeCallbacks(mUpdateRunnable);
            mWorkerHandler = null;
            mThread.quit();
            mThread = null;
        }
    }

    /**
     * Returns a row's sort key as text, or null to leave the sort_key column NULL.
     */
    private interface ISortKey {
        String getSortKey(Cursor cursor);
    }

    private String createDeleteSelection(long flag, long timestamp) {
        // For example, flag 2 and timestamp 1000 give "flag=2 and time_stamp<>1000", which matches
        // camera rows not written in that pass.
        return SELECTION_COLUMN_FLAG + flag + " and " + SELECTION_COLUMN_TIMESTAMP + timestamp;
    }
}
