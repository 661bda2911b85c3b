package com.sonyericsson.video.vu.contentsmonitor.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.video.metadata.MetadataRetriever;
import com.sonyericsson.video.vu.contentsmonitor.contentmanager.CmQueryParameter;
import com.sonyericsson.video.vu.contentsmonitor.contentmanager.ContentManager;
import com.sonyericsson.video.vu.contentsmonitor.utilities.ContentsMonitorCommonUtil;
import com.sonyericsson.video.vu.contentsmonitor.utilities.ContentsMonitorDrmMgrClientUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Class is manager for updating and retrieving data for and from Own Database
 */
public class ContentsMonitorDatabaseOperator {

    private final String CLASSNAME = getClass().getSimpleName();

    /** The instance of this class */
    private static ContentsMonitorDatabaseOperator mOwnInstance = null;

    /** The Application Context for own Database */
    private final Context mContext;

    private ContentManager mContentManager;
    private ContentsMonitorDatabaseAccessor mDatabaseAccessor;

    private ContentResolver mContentResolver;

    /**
     * Constructor which is instantiated the target object as a singleton.
     * Only ContentsMonitorDatabaseOperator can be its creator.
     *
     * @param context The Application Context, you can get it by getApplicationContext() .
     */
    private ContentsMonitorDatabaseOperator(final Context context) {
        // The fields are still null here, so each helper is always created once per instance.
        mContext = context;
        if (mContentManager == null) {
            mContentManager = new ContentManager(mContext);
        }
        if (mContentResolver == null) {
            mContentResolver = mContext.getContentResolver();
        }
        if (mDatabaseAccessor == null) {
            mDatabaseAccessor = new ContentsMonitorDatabaseAccessor(mContext);
        }
    }

    /**
     * Method to get the instance of this class
     *
     * @param context The Application Context, you can get it by getApplicationContext() .
     * @return The instance of this class, which is only one instance
     */
    public static synchronized ContentsMonitorDatabaseOperator getInstance(final Context context) {
        // A null context on the first call returns null and creates nothing. After creation, the
        // context argument is ignored.
        if (null == mOwnInstance && null != context) {
            mOwnInstance = new ContentsMonitorDatabaseOperator(context);
        }
        return mOwnInstance;
    }

    /**
     * Update expiration date for specific file. If the file doesn't exist in
     * Content Monitor Database, an new entry will be inserted.
     *
     * @param filepath The expiration date for file will be updated or inserted.
     */
    public void updateExpiration(final String filepath) {
        if (filepath != null) {
            // The checked path goes into the quoted SQL literal. The unchanged filepath is what
            // the DRM expiration lookup receives.
            String checkedfilepath = filepath;
            checkedfilepath = ContentsMonitorCommonUtil.checkQueryString(filepath);
            final String where = "_data" + "='" + checkedfilepath + "'";
            final Cursor cmCursor = getVideoDbCursor(where);
            long sourceDbId = -1;
            String title = "";
            if (cmCursor != null) {
                // Only an exact single match is accepted. Zero or several media rows leave
                // sourceDbId at -1, and nothing is updated and no alarm is set.
                if (cmCursor.getCount() == 1) {
                    sourceDbId = cmCursor.getLong(cmCursor.getColumnIndex("_id"));
                    title = mDatabaseAccessor.getCmTitleColumn(cmCursor);
                }
                cmCursor.close();
            }
            if (sourceDbId != -1) {
                updateExpiration(filepath, sourceDbId, title);
                setNextCheckAlarm();
            }
        }
    }

    /**
     * Check Database and show/hide Notification.
     */
    public int notifyUser() {
        // Statuses are updated before the alarm is rescheduled, and the alarm is computed from the
        // stored expirations. Always returns 0.
        checkDBAndProcess();
        setNextCheckAlarm();
        return 0;
    }

    /**
     * Start play content
     *
     * @param sourceId The row id of the content in Own Database.
     */
    public void playContent(final long sourceId) {
        final String path = getContentPath(sourceId);
        if (path != null) {
            final Uri uri = Uri.fromFile(new File(path));
            final Intent playerIntent = new Intent();
            playerIntent.setAction("com.sonyericsson.video.action.START_PLAYBACK");
            playerIntent.setDataAndType(uri, "video/vnd.sony.mnv");
            // Required for startActivity from a context that is not an Activity, such as the
            // application context. A missing player is only logged.
            playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mContext.startActivity(playerIntent);
            } catch (final Exception e) {
                ContentsMonitorCommonUtil.logError(CLASSNAME + " : No VideoPlayer. :" + e.getMessage());
            }
        }
    }

    /**
     * This method is used to adjust Content Monitor Database's display based on
     * device's current videos. We will sync deleted or new media with
     * Notification window.
     */
    public void refreshDb() {
        // Three cases. No cursor leaves everything untouched. No videos clears the Own Database
        // without notifying. Otherwise the Own Database is filled or synced, and then
        // notifications and the alarm are refreshed.
        final Cursor videoCursor = getVideoDbCursor(null);
        if (videoCursor == null) {
            /* do nothing */
        } else if (videoCursor.getCount() == 0) {
            videoCursor.close();
            deleteCMonitorDbAll();
        } else {
            final Cursor cmCursor = getCMonitorDbCursor();
            if (null == cmCursor) {
                videoCursor.close();
            } else {
                int result = 0;
                // An empty Own Database is filled in bulk instead of merged. If nothing was
                // inserted, the method returns before notifyUser.
                if (cmCursor.getCount() == 0) {
                    cmCursor.close();
                    result = insertAllVideoData(videoCursor);
                    videoCursor.close();
                    if (result <= 0) {
                        return;
                    }
                } else {
                    syncWithVideoDb(videoCursor, cmCursor);
                    videoCursor.close();
                    cmCursor.close();
                }
                notifyUser();
            }
        }
    }

    /**
     * Get the content path of a video in the Monitor.
     *
     * @param id The content id of the video.
     * @return Returns the content path if the content exists, otherwise returns null.
     */
    public String getContentPath(final long id) {
        // Two lookups: Own Database row id to media id, then media id to file path. Returns null
        // if either lookup finds no single row.
        String path = null;
        final long mediaDbId = getMediaDbId(id);

        if (mediaDbId != -1) {
            final CmQueryParameter queryParams = new CmQueryParameter();
            queryParams.projection = new String[] {
                "_data"
            };
            final String paramWhere = "_id" + "=" + Long.toString(mediaDbId);
            queryParams.where = paramWhere;
            final Cursor cursor = mContentManager.query(ContentsMonitorConstants.CMVIDEO_EXTERNAL_URI, queryParams);

            if (cursor != null) {
                if (cursor.getCount() == 1) {
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(cursor.getColumnIndex("_data"));
                    }
                }
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Delete content from content provider.
     *
     * @param filePath The path of deleted file.
     * @return True if delete successfully, else false.
     */
    public boolean deleteContent(final String filePath) {
        boolean result = false;
        // A null or empty path returns false without calling the content manager. The where string
        // is only logged, and the delete itself gets the raw path. Returns true when at least one
        // row was removed.
        if (null != filePath && !filePath.equals("")) {
            final String where = "_data" + " = " + DatabaseUtils.sqlEscapeString(filePath);
            ContentsMonitorCommonUtil.logDebug(getClass().getSimpleName() + ":deleteContent: " + where);
            final int num = mContentManager.delete(filePath);
            if (0 < num) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Compare videocursor and Own DB cursor to determine
     * the difference of both. And write difference to Own DB.
     *
     * @param videoCursor Cursor including name and path of all videos
     * @param cursor Cursor of Own DB to be check with videoCursor
     */
    private void syncWithVideoDb(final Cursor videoCursor, final Cursor cursor) {
        ContentsMonitorCommonUtil.logDebug(getClass().getSimpleName() + ":syncWithVideoDb");
        // Changes are collected from both cursors first and then written in one pass. An empty
        // list writes nothing.
        final ArrayList<ChangedRows> changedRowsList = new ArrayList<ChangedRows>();
        listChangedRows(videoCursor, cursor, changedRowsList);
        if (changedRowsList.size() > 0) {
            writeChangedRowsToDb(changedRowsList);
        }
    }

    /**
     * Delete all the data from own Database.
     */
    private int deleteCMonitorDbAll() {
        int deleted = 0;
        ContentsMonitorCommonUtil.logDebug(getClass().getSimpleName() + ":deleteCMonitorDbAll");
        final ArrayList<Long> deleteId = new ArrayList<Long>();
        final String[] projection = new String[] {
            "_id"
        };
        // Returns -1 when the query fails, 0 when the table is empty, otherwise the number of rows
        // deleted. The first row is read before moveToNext, so the cursor must already be on it.
        final Cursor cursor = mDatabaseAccessor.query(projection, null, null);
        if (cursor == null) {
            deleted = -1;
        } else if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            do {
                deleteId.add(mDatabaseAccessor.getIdColumn(cursor));
            } while (cursor.moveToNext());
            cursor.close();
            deleted = deleteCMonitorDb(deleteId);
        }
        return deleted;
    }

    /**
     * Delete some rows of own Database.
     * @param deleteId The ids to be deleted in Database.
     */
    private int deleteCMonitorDb(final ArrayList<Long> deleteId) {
        int remain = 0;
        // Notifications for all ids are cancelled first. If cancelling returns -1, no row is
        // deleted and 0 is returned. Only deletes that removed exactly one row are counted.
        if (ContentsMonitorCommonUtil.cancelNotificationTray(deleteId, mContext) != -1) {
            for (int i = 0; i < deleteId.size(); i++) {
                final String where = "_id" + "=" + deleteId.get(i).toString();
                final int result = mDatabaseAccessor.delete(where);
                if (1 == result) {
                    remain++;
                }
            }
        }
        return remain;
    }

    /**
     * Insert all data from device into Own Database.
     *
     * @param videoCursor Cursor including name and path of all videos
     * @return Returns number of newly inserted data
     */
    private int insertAllVideoData(final Cursor videoCursor) {
        ContentsMonitorCommonUtil.logDebug(getClass().getSimpleName() + ":insertAllVideoData");
        int insertNum = 0;
        final ArrayList<Long> cmId = new ArrayList<Long>();
        final ArrayList<String> cmData = new ArrayList<String>();
        final ArrayList<String> cmTitle = new ArrayList<String>();

        // Reads the first row before moving, relying on the cursor already being on it. All values
        // are copied and the cursor closed before any insert, so inserting and notifying never run
        // against this cursor. Returns the count of inserts that did not return -1.
        do {
            cmId.add(mDatabaseAccessor.getCmIdColumn(videoCursor));
            cmData.add(mDatabaseAccessor.getCmDataColumn(videoCursor));
            cmTitle.add(mDatabaseAccessor.getCmTitleColumn(videoCursor));
        } while (videoCursor.moveToNext());
        videoCursor.close();

        for (int i = 0; i < cmId.size(); i++) {
            if (insertNewVideoData(cmId.get(i), cmData.get(i), cmTitle.get(i)) != -1) {
                insertNum++;
            }
        }
        return insertNum;
    }

    /**
     * Insert new video data to own Database.
     *
     * @param sourceDbId Video id of the new video
     * @param videoPath Video path of the new video
     * @param title Video name of the new video
     * @return Returns row id if new video data is added
     */
    private long insertNewVideoData(final long sourceDbId, final String videoPath, final String title) {
        // Expiration comes from the DRM client at insert time. The notification is shown only when
        // the row was really inserted.
        final long expiration = ContentsMonitorDrmMgrClientUtil.getExpiration(mContext, videoPath);
        final long rowId = mDatabaseAccessor.insert(title, expiration, sourceDbId);
        ContentsMonitorCommonUtil.logDebug(getClass().getSimpleName()
                + "insertNewVideoData: trying add title : " + title + "to Notification");
        if (rowId != -1) {
            notifyByTimeRange(title, expiration, rowId);
        }
        return rowId;
    }

    /**
     * Update own database with the new video data.
     * @param updateId the id in own Monitor Database
     * @param updateCmId the id in media Database
     * @param updateCmData video path for the updated video
     * @param updateCmTitle title of updated video
     * @return True if the update is successfully else false
     */
    private boolean updateWithNewVideoData(final long updateId,
            final long updateCmId, final String updateCmData, final String updateCmTitle) {
        // updateCmId is not used. Expiration is read again from the DRM client for the media path.
        boolean updated = false;
        final long expiration = ContentsMonitorDrmMgrClientUtil.getExpiration(mContext, updateCmData);
        if (updateOneData(updateId, updateCmTitle, expiration) == 1) {
            updated = true;
        }
        return updated;
    }

    /**
     * The title is put first, and putDbValue adds the expiration fields. A notification follows
     * only when exactly one row changed.
     */
    private int updateOneData(final long id, final String title, final long expiration) {
        ContentValues value = new ContentValues();
        value.put("contents_title", title);
        value = mDatabaseAccessor.putDbValue(value, expiration);
        final String where = "_id" + "=" + Long.toString(id);
        final int now = mDatabaseAccessor.update(value, where);
        ContentsMonitorCommonUtil.logDebug(getClass().getSimpleName()
                + "updateOneData: trying add title : " + title + "to Notification");
        if (now == 1) {
            notifyByTimeRange(title, expiration, id);
        }
        return now;
    }

    /**
     * Update expiration date for a file.
     *
     * @param filePath The expiration date for file will be update.
     * @param sourceDbId Source id of the file which expiration date will be
     *            update.
     * @return Returns zero if expiration is updated or no need to update,
     *         -1 if error occurred.
     */
    private int updateExpiration(final String filePath, final long sourceDbId,
            final String cmtitle) {
        // Returns 0 when the stored expiration already matches, when a new row was inserted for an
        // unknown media id, or when the update went through. Returns -1 when the query fails or
        // the commit fails. Only the first matching row is looked at, and the cursor must already
        // be on it.
        ContentsMonitorCommonUtil.logDebug(getClass().getSimpleName()
                + "updateExpiration: Refreshing " + filePath + " expiration as id " + sourceDbId);

        final long expiration = ContentsMonitorDrmMgrClientUtil.getExpiration(mContext, filePath);
        final String[] projection = new String[] {
                "_id",
                "contents_title",
                "expire_time"
        };
        final String selection = "id_in_mediadb" + "=" + Long.toString(sourceDbId);
        final Cursor cursor = mDatabaseAccessor.query(projection, selection, null);
        int result = -1;

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                final int expireTimeColumnIndex = cursor.getColumnIndex("expire_time");
                if (cursor.getLong(expireTimeColumnIndex) != expiration) {
                    final long sourceId = cursor.getLong(cursor.getColumnIndex("_id"));
                    final String title = cursor.getString(cursor.getColumnIndex("contents_title"));

                    final ContentsMonitorExpireTimeRange timeRange = ContentsMonitorExpireTimeRange.getRange(expiration);
                    final int status = timeRange.getStatus();
                    // A range with status -1 has no status to store, so only expire_time changes
                    // and no notification is sent.
                    if (status != -1) {
                        ContentsMonitorCommonUtil.logDebug(getClass().getSimpleName()
                                + "updateExpiration: Update status to" + status);
                        result = commitChangeToDB(sourceId, expiration, status, title);
                    } else {
                        ContentsMonitorCommonUtil.logDebug(getClass().getSimpleName()
                                + "updateExpiration: Update expiration time only");
                        result = updateExpireTime(expiration, sourceId);
                    }
                } else {
                    result = 0;
                }
            } else {
                insertNewVideoData(sourceDbId, filePath, cmtitle);
                result = 0;
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Write change to DB. And update all the related properties.
     *
     * @param updateId Update id in Database.
     * @param expiration New expiration the update id will update to.
     * @param status New status the update id will update to.
     * @param cmdata Title of the content to be notified.
     * @return Returns 0 if the row was updated, otherwise -1.
     */
    private int commitChangeToDB(final long updateId, final long expiration,
            final int status, final String cmdata) {
        // Status -1 is rejected without touching the database. A notification goes out only when
        // exactly one row was updated.
        int result = -1;
        if (status != -1) {
            ContentsMonitorCommonUtil.logDebug(getClass().getSimpleName() + ": updateToExpirationTile: "
                    + "type " + status + " title: " + cmdata);
            ContentValues values = new ContentValues();
            values.put("notification_status", status);
            values.put("expire_time", expiration);
            final String where = "_id" + " = " + updateId;
            final int rows = mDatabaseAccessor.update(values, where);
            ContentsMonitorCommonUtil.logDebug(getClass().getSimpleName()
                    + "commitChangeToDB: trying add title : " + cmdata + "to Notification");
            if (1 == rows) {
                notifyByTimeRange(cmdata, expiration, updateId);
                result = 0;
            } else {
                ContentsMonitorCommonUtil.logError(getClass().getSimpleName()
                        + "commitChangeToDB: Failed to update DB.");
            }
        }
        return result;
    }

    /**
     * Check DB and process data based on expiration range and status.
     *
     */
    private int checkDBAndProcess() {
        // Each range with a SQL selection is queried separately, and each matching row gets that
        // range's status. Ranges whose selection is null are skipped. Returns 0 only when rows
        // were found and at least one commit succeeded, otherwise -1.
        int result = -1;
        final String[] projection = new String[] {
                "_id",
                "expire_time",
                "contents_title"
        };
        final String sortOrder = "_id" + " ASC";
        int dbRows = 0;
        boolean modify = false;

        for (final ContentsMonitorExpireTimeRange timeRange : ContentsMonitorExpireTimeRange.values()) {
            final String selection = timeRange.getRangeSQLQueryString();
            if (selection != null) {
                final Cursor cursor = mDatabaseAccessor.query(projection, selection, sortOrder);
                if (cursor != null) {
                    ContentsMonitorCommonUtil.logDebug(getClass().getSimpleName() + "checkDBAndProcess: Found "
                            + cursor.getCount() + " to update for type " + timeRange.toString());
                    if (cursor.getCount() == 0) {
                        cursor.close();
                    } else {
                        dbRows += cursor.getCount();
                        final ArrayList<Long> id = new ArrayList<Long>();
                        final ArrayList<Long> expiration = new ArrayList<Long>();
                        final ArrayList<String> title = new ArrayList<String>();

                        // Values are copied out and the cursor closed before commitChangeToDB
                        // runs, so the updates and notifications do not happen while this cursor
                        // is open.
                        do {
                            id.add(cursor.getLong(cursor.getColumnIndex("_id")));
                            expiration.add(cursor.getLong(cursor.getColumnIndex("expire_time")));
                            title.add(cursor.getString(cursor.getColumnIndex("contents_title")));
                            ContentsMonitorCommonUtil.logDebug(getClass().getSimpleName() + "checkDBAndProcess: " + "Id: "
                                    + cursor.getLong(cursor.getColumnIndex("_id")) + " Exp: "
                                    + cursor.getLong(cursor.getColumnIndex("expire_time")) + " Title: "
                                    + cursor.getString(cursor.getColumnIndex("contents_title")));
                        } while (cursor.moveToNext());
                        cursor.close();

                        for (int i = 0; i < id.size(); i++) {
                            if (commitChangeToDB(id.get(i), expiration.get(i), timeRange.getStatus(), title.get(i)) != -1) {
                                modify = true;
                            }
                        }
                    }
                }
            }
        }

        if (dbRows != 0 && modify) {
            result = 0;
        }
        return result;
    }


    /**
     * Update expiration time
     *
     * @param time The new expiration time
     * @param id The id which expire time will be updated
     */
    private int updateExpireTime(final long time, final long id) {
        // Always returns 0, whatever number of rows the update reports.
        final ContentValues values = new ContentValues();
        values.put("expire_time", time);
        final String where = "_id" + " = " + id;
        mDatabaseAccessor.update(values, where);
        return 0;
    }

    /**
     * Returns a cursor over video information in a media provider.
     *
     * @return A cursor over video information in a media provider.
     */
    private Cursor getVideoDbCursor(final String option) {
        Cursor cursor = null;

        final CmQueryParameter queryParams = new CmQueryParameter();
        queryParams.projection = new String[] {
            "_id", "title", "_data",
        };
        String paramWhere = "mime_type='video/vnd.sony.mnv'";
        if (option != null) {
            paramWhere += " AND " + option;
        }
        queryParams.where = paramWhere;
        queryParams.sortOrder = "_id" + " ASC";
        cursor = mContentManager.query(ContentsMonitorConstants.CMVIDEO_EXTERNAL_URI, queryParams);

        if (cursor != null) {
            if (cursor.getCount() == 0) {
            } else {
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    cursor = null;
                }
            }
        }
        return cursor;
    }

    /**
     * Returns a cursor over all data in Own Database
     *
     * @return A cursor over all data in Own Database
     */
    private Cursor getCMonitorDbCursor() {
        final String[] projection = new String[] {
                "_id",
                "contents_title",
                "id_in_mediadb",
                "expire_time"
        };
        final String sortOrder = "id_in_mediadb" + " ASC";
        return mDatabaseAccessor.query(projection, null, sortOrder);
    }

    /**
     * Get media Db id of a certain row in Own Database
     *
     * @param id The row id in Own Database that the media Db id want to retrieve
     * @return The media Db id.
     */
    private long getMediaDbId(final long id) {
        final String[] projection = new String[] {
                "id_in_mediadb"
        };
        final String selection = "_id" + "=" + Long.toString(id);
        final Cursor cursor = mDatabaseAccessor.query(projection, selection, null);
        long sourceDbId = -1;

        if (cursor != null) {
            if (cursor.getCount() == 1) {
                sourceDbId = cursor.getLong(cursor.getColumnIndex("id_in_mediadb"));
            }
            cursor.close();
        }
        return sourceDbId;
    }

    /**
     * List the difference between videoCursor and cmCursor
     * and store the difference to changedRowsList.
     *
     * @param videoCursor Cursor to be sync with Own DB.
     * @param cmCursor Own DB Cursor to be sync.
     * @param changedRowsList List to put changed rows.
     */
    private void listChangedRows(final Cursor videoCursor, final Cursor cmCursor,
            final ArrayList<ChangedRows> changedRowsList) {

        // Merge step: both cursors are sorted ascending by media id and must already sit on their
        // first row. Each video row advances through Own Database rows until it finds an equal or
        // larger id. For example, video ids 2, 5 against own ids 1, 2, 2, 7 give: delete 1,
        // compare titles for 2, delete the second 2, insert 5, then delete 7 in the tail loop.
        do {
            final long cmVideoId = videoCursor.getLong(videoCursor.getColumnIndex("_id"));
            boolean isExist = false;

            if (!cmCursor.isAfterLast()) {
                do {
                    final long tsSourceDbId =
                            cmCursor.getLong(cmCursor.getColumnIndex("id_in_mediadb"));
                    // This Own Database row points at a media id that no longer exists, because
                    // every smaller video id has already passed.
                    if (cmVideoId > tsSourceDbId) {
                        changedRowsList.add(new ChangedRows(ChangedRows.DB_CHANGE_DELETE,
                                mDatabaseAccessor.getIdColumn(cmCursor), ChangedRows.ID_UNNECESSARY, null, null));
                    } else if (cmVideoId == tsSourceDbId) {
                        // Only the first own row per media id is kept and compared; any further
                        // row with the same id is deleted as a duplicate.
                        if (!isExist) {
                            isExist = true;
                            if (!isRowTitleEqual(videoCursor, cmCursor)) {
                                changedRowsList.add(new ChangedRows(ChangedRows.DB_CHANGE_UPDATE,
                                        mDatabaseAccessor.getIdColumn(cmCursor),
                                        mDatabaseAccessor.getCmIdColumn(videoCursor),
                                        mDatabaseAccessor.getCmTitleColumn(videoCursor),
                                        mDatabaseAccessor.getCmDataColumn(videoCursor)));
                            }
                        } else {
                            changedRowsList.add(new ChangedRows(ChangedRows.DB_CHANGE_DELETE,
                                    mDatabaseAccessor.getIdColumn(cmCursor), ChangedRows.ID_UNNECESSARY, null, null));
                        }
                    } else {
                        // The own row belongs to a later video, so the current video is new. The
                        // break leaves cmCursor on this row so the next video row is compared
                        // against it.
                        if (!isExist) {
                            changedRowsList.add(new ChangedRows(ChangedRows.DB_CHANGE_INSERT, ChangedRows.ID_UNNECESSARY,
                                    mDatabaseAccessor.getCmIdColumn(videoCursor),
                                    mDatabaseAccessor.getCmTitleColumn(videoCursor),
                                    mDatabaseAccessor.getCmDataColumn(videoCursor)));
                            isExist = true;
                        }
                        break;
                    }
                } while (cmCursor.moveToNext());
            }

            // Own rows ran out before a match, so every remaining video row is inserted here.
            if (cmCursor.isAfterLast() && !isExist) {
                changedRowsList.add(new ChangedRows(ChangedRows.DB_CHANGE_INSERT,
                        ChangedRows.ID_UNNECESSARY, mDatabaseAccessor.getCmIdColumn(videoCursor),
                        mDatabaseAccessor.getCmTitleColumn(videoCursor),
                        mDatabaseAccessor.getCmDataColumn(videoCursor)));
            }
        } while (videoCursor.moveToNext());

        // Own rows left after the last video row have media ids larger than any video and are all
        // deleted.
        if (!cmCursor.isAfterLast()) {
            do {
                changedRowsList.add(new ChangedRows(ChangedRows.DB_CHANGE_DELETE,
                        mDatabaseAccessor.getIdColumn(cmCursor), ChangedRows.ID_UNNECESSARY, null, null));
            } while (cmCursor.moveToNext());
        }
    }

    /**
     * Compare the row title between videoCursor and cmCursor.
     *
     * @param videoCursor Cursor pointing to row to be compared.
     * @param cmCursor Cursor pointing to row to be compared.
     * @return Returns true if row title is equal.
     */
    private boolean isRowTitleEqual(final Cursor videoCursor, final Cursor cmCursor) {
        boolean result = false;
        // A null media title always counts as different, so such rows get an update entry on every
        // sync.
        if (!videoCursor.isNull(videoCursor.getColumnIndex("title"))) {
            final String videoTitle = videoCursor.getString(videoCursor.getColumnIndex("title"));
            final String cmTitle = cmCursor.getString(cmCursor.getColumnIndex("contents_title"));
            if (videoTitle != null && videoTitle.equals(cmTitle)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Write change list to Database.
     *
     * @param changedRowsList List of change rows to be written to Database.
     */
    private void writeChangedRowsToDb(final ArrayList<ChangedRows> changedRowsList) {
        ContentsMonitorCommonUtil.logDebug(getClass().getSimpleName() + ":writeChangedRowsToDb");
        for (final ChangedRows changedRow : changedRowsList) {
            switch (changedRow.getAction()) {
            case ChangedRows.DB_CHANGE_DELETE:
                // Each action is applied only when the id it needs is set. Deleting cancels the
                // row's notification before the row itself is removed.
                if (changedRow.getTargetId() != ChangedRows.ID_UNNECESSARY) {
                    ContentsMonitorCommonUtil.cancelNotificationTray(Long.valueOf(changedRow.getTargetId()), mContext);
                    final String where = "_id" + "=" + String.valueOf(changedRow.getTargetId());
                    mDatabaseAccessor.delete(where);
                }
                break;

            case ChangedRows.DB_CHANGE_INSERT:
                if (changedRow.getIdInMediaDb() != ChangedRows.ID_UNNECESSARY) {
                    insertNewVideoData(
                            changedRow.getIdInMediaDb(), changedRow.getData(), changedRow.getTitle());
                }
                break;

            case ChangedRows.DB_CHANGE_UPDATE:
                if (changedRow.getTargetId() != ChangedRows.ID_UNNECESSARY) {
                    updateWithNewVideoData(changedRow.getTargetId(),
                            changedRow.getIdInMediaDb(), changedRow.getData(), changedRow.getTitle());
                }
                break;

            default:
                ContentsMonitorCommonUtil.logError(getClass().getSimpleName() + ":writeChangedRowsToDb: unknown case");
                break;
            }
        }
    }

    /**
     * Set the next check alarm.
     */
    private void setNextCheckAlarm() {
        long nearestAlarm = Long.MAX_VALUE;
        final String[] projection = new String[] {
                "expire_time"
        };
        final String sortOrder = "expire_time" + " ASC";

        final Cursor cursor = mDatabaseAccessor.query(projection, null, sortOrder);
        if (cursor != null && cursor.getCount() != 0) {
            final long now = System.currentTimeMillis();
            // The alarm offset is measured from now. With expiration at now plus 10 days and a
            // range end of 3 days, the offset is 7 days plus EXPIRATION_ALARM_DELAY. Ranges whose
            // end is -1 never produce an alarm.
            do {
                final long expiration = cursor.getLong(cursor.getColumnIndex("expire_time"));
                final ContentsMonitorExpireTimeRange[] timeRanges = ContentsMonitorExpireTimeRange.values();
                // Walk the ranges from the last one; stop at the first range whose boundary has already passed
                for (int i = timeRanges.length - 1; i >= 0; i--) {
                    if (timeRanges[i].getEnd() != -1) {
                        final long alarm = expiration - (timeRanges[i].getEnd() + now)
                                + ContentsMonitorConstants.EXPIRATION_ALARM_DELAY;
                        if (alarm < 0) {
                            break;
                        }
                        if (alarm < nearestAlarm) {
                            nearestAlarm = alarm;
                        }
                    }
                }
            } while (cursor.moveToNext());
            cursor.close();

            // Long.MAX_VALUE means no row gave a non-negative offset, and then no alarm is set.
            // Otherwise the smallest offset over all rows and ranges becomes an absolute time.
            if (nearestAlarm != Long.MAX_VALUE) {
                nearestAlarm = nearestAlarm + now;
                ContentsMonitorCommonUtil.setAlarmManager(nearestAlarm, mContext);
                ContentsMonitorCommonUtil.logDebug(getClass().getSimpleName()
                        + "setNewExpirationAlarm: set AlarmManager for : " + nearestAlarm);
            }
        } else if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Notify user by range and take corresponding action.
     *
     * @param title Title of the file.
     * @param expiration Expiration date of the file.
     * @param id Source id of file.
     */
    private void notifyByTimeRange(final String title, final long expiration, final long id) {
        // The title read from the file's metadata is preferred. The stored title is used when that
        // read gives nothing or the same text. The path is looked up through this row's media id.
        final ContentsMonitorExpireTimeRange timeRange = ContentsMonitorExpireTimeRange.getRange(expiration);
        final String path = getContentPath(id);
        String titleFromVu = new MetadataRetriever().getTitle(path);
        if (TextUtils.isEmpty(titleFromVu) || titleFromVu.equals(title)) {
            titleFromVu = title;
        }
        switch (timeRange.getOperation()) {
        case NOTHING:
            break;

        case NOTIFY:
            ContentsMonitorCommonUtil.setNotificationTray(
                    49, titleFromVu, expiration, timeRange.getStatus(), id, mContext);
            break;

        // A DELETE range with a file that still exists and that DRM does not report as expired is
        // put back to the first range's status without any notification. A missing path, a missing
        // file or expired content gets the notification instead.
        case DELETE:
            if (path != null) {
                final File file = new File(path);
                if (file.exists() && !ContentsMonitorDrmMgrClientUtil.isContentExpired(mContext, path)) {
                    resetContentStatus(id);
                    break;
                }
            }
            ContentsMonitorCommonUtil.setNotificationTray(
                    50, titleFromVu, expiration, timeRange.getStatus(), id, mContext);
            break;

        default:
            ContentsMonitorCommonUtil.logError(getClass().getSimpleName() + "processByTimeRange : Wrong case");
            break;
        }
    }

    /**
     * Reset content status to the status of the first expire time range.
     *
     * @param id Source id of file.
     */
    private void resetContentStatus(final long id) {
        // Stores the status of the first value of ContentsMonitorExpireTimeRange, regardless of
        // the row's expiration.
        ContentsMonitorCommonUtil.logDebug(getClass().getSimpleName() + ": resetContentStatus: id : " + id);
        final ContentValues values = new ContentValues();
        values.put("notification_status",
                ContentsMonitorExpireTimeRange.values()[0].getStatus());
        final String where = "_id" + " = " + id;
        mDatabaseAccessor.update(values, where);
    }

    /**
     * Data folder class to hold the changes which should be apply to Own Database
     */
    private static class ChangedRows {
        public static final int DB_CHANGE_DELETE = 50;
        public static final int DB_CHANGE_INSERT = 49;
        public static final int DB_CHANGE_UPDATE = 51;
        public static final int ID_UNNECESSARY = -1;
        private final int mAction;
        private final long mTargetId;
        private final long mIdInMediaDb;
        private final String mTitle;
        private final String mData;

        public ChangedRows(final int action, final long targetId, final long idInMediaDb,
                final String title, final String data) {
            mTargetId = targetId;
            mTitle = title;
            mData = data;
            mAction = action;
            mIdInMediaDb = idInMediaDb;
        }

        public int getAction() {
            return mAction;
        }

        public long getTargetId() {
            return mTargetId;
        }

        public long getIdInMediaDb() {
            return mIdInMediaDb;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getData() {
            return mData;
        }
    }
}
