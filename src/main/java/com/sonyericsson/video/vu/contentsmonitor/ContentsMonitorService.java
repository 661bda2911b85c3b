package com.sonyericsson.video.vu.contentsmonitor;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.sonyericsson.video.vu.contentsmonitor.ContentsMonitorTaskManager.ContentsMonitorTaskManagerListener;
import com.sonyericsson.video.vu.contentsmonitor.ContentsMonitorTaskManager.TaskType;
import com.sonyericsson.video.vu.contentsmonitor.utilities.ContentsMonitorCommonUtil;

/**
 * Service for handling expiration time
 * of downloaded contents.
 * NOTE:
 * Service should be finished automatically
 * when whole tasks are executed.
 */
public class ContentsMonitorService extends Service implements
        ContentsMonitorTaskManagerListener {

    /**
     * Intent Action for play content
     */
    public static final String ACTION_PLAY_CONTENT =
            "com.sonyericsson.video.vu.contentsmonitor.service.action.PLAY_CONTENT";
    /**
     * Local DB Id of target content as Intent Extra for ACTION_PLAY_CONTENT
     */
    public static final String EXTRA_LOCAL_DB_ID =
            "com.sonyericsson.video.vu.contentsmonitor.service.extra.LOCAL_DB_ID";

    /**
     * Intent Action for executing check of expiration of contents
     */
    public static final String ACTION_CHECK_AND_CHANGE_STATUS =
            "com.sonyericsson.video.vu.contentsmonitor.service.action.CHECK_AND_CHANGE_STATUS";

    /**
     * Intent Action for asking whether to delete expired contents
     */
    public static final String ACTION_ASK_IF_DELETE_EXPIRED_CONTENTS =
            "com.sonyericsson.video.vu.contentsmonitor.service.action.ASK_IF_DELETE_EXPIRED_CONTENTS";
    /**
     * Intent Action for deleting expired contents
     */
    public static final String ACTION_EXPIRED_DELETION =
            "com.sonyericsson.video.vu.contentsmonitor.service.action.EXPIRED_DELETION";
    /**
     * Contents Path in Local DB as Intent Extra for ACTION_EXPIRED_DELETION
     */
    public static final String EXTRA_CONTENT_PATH =
            "com.sonyericsson.video.vu.contentsmonitor.service.extra.CONTENT_PATH";

    /**
     * Intent Action for updating expiration of a file
     */
    public static final String ACTION_UPDATE_EXPIRATION =
            "com.sonyericsson.video.vu.contentsmonitor.service.action.UPDATE_EXPIRATION";
    /**
     * New content path in local DB as Intent Extra for ACTION_UPDATE_EXPIRATION
     */
    public static final String EXTRA_START_EXTRA_PATH =
            "com.sonyericsson.video.vu.contentsmonitor.service.extra.START_EXTRA_PATH";

    /**
     * Intent Action for starting the service
     */
    public static final String ACTION_START_CMONITOR_SERVICE =
            "com.sonyericsson.video.vu.contentsmonitor.service.action.START_CMONITOR_SERVICE";

    /**
     * Intent Action for DB refresh
     */
    public static final String ACTION_REFRESH_DB =
            "com.sonyericsson.video.vu.contentsmonitor.service.action.REFRESH_DB";

    /**
     * Intent Action for notifying message
     */
    public static final String ACTION_SHOW_MESSAGE =
            "com.sonyericsson.video.vu.contentsmonitor.service.action.SHOW_MESSAGE";

    /**
     * message as Intent Extra for ACTION_SHOW_MESSAGE
     */
    public static final String EXTRA_MESSAGE_STRING =
            "com.sonyericsson.video.vu.contentsmonitor.service.extra.MESSAGE_STRING";

    /**
     * Instance of Task Manager
     */
    private ContentsMonitorTaskManager mTaskManager;

    @Override
    public IBinder onBind(final Intent intent) {
        // Should not bind here
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // The base class's return value is passed through unchanged, so restart behaviour after
        // the process is killed stays the Service default.
        final int retValue = super.onStartCommand(intent, flags, startId);

        // The task manager is created on the first command and reused for every later start until
        // onDestroy.
        initIfNecessary();
        handleCommand(intent, startId);

        return retValue;
    }

    private void handleCommand(final Intent intent, final int startId) {
        // A null intent adds no task and requests a stop for this startId.
        if (intent != null) {
            // Dispatch Intent to the matching task
            final String action = intent.getAction();

            ContentsMonitorCommonUtil.logDebug("Service id: " + startId + " "
                    + getClass().getSimpleName()
                    + " : " + action);

            if (ACTION_PLAY_CONTENT.equals(action)) {
                // -1 marks a missing id, and a request without an id adds an EMPTY task.
                final long dbId = intent.getLongExtra(EXTRA_LOCAL_DB_ID, -1);
                if (dbId != -1) {
                    mTaskManager.addTask(TaskType.PLAY_CONTENTS, String.valueOf(dbId), startId);
                } else {
                    mTaskManager.addTask(TaskType.EMPTY, null, startId);
                }
            } else if (ACTION_CHECK_AND_CHANGE_STATUS.equals(action)) {
                // Scan DB
                mTaskManager.addTask(TaskType.SCAN_DB, null, startId);
            } else if (ACTION_UPDATE_EXPIRATION.equals(action)) {
                // A request without a path adds an EMPTY task.
                final String path = intent.getStringExtra(EXTRA_START_EXTRA_PATH);
                if (path != null) {
                    mTaskManager.addTask(TaskType.CHANGE_EXPIRATION, path, startId);
                } else {
                    mTaskManager.addTask(TaskType.EMPTY, null, startId);
                }
            } else if (ACTION_START_CMONITOR_SERVICE.equals(action)
                    || ACTION_REFRESH_DB.equals(action)) {
                // Refresh DB
                mTaskManager.addTask(TaskType.REFRESH_DB, null, startId);
            } else if (ACTION_ASK_IF_DELETE_EXPIRED_CONTENTS.equals(action)) {
                final long dbId = intent.getLongExtra(EXTRA_LOCAL_DB_ID, -1);
                if (dbId != -1) {
                    mTaskManager.addTask(TaskType.ASK_IF_DELETE, String.valueOf(dbId), startId);
                } else {
                    mTaskManager.addTask(TaskType.EMPTY, null, startId);
                }
            } else if (ACTION_EXPIRED_DELETION.equals(action)) {
                final String path = intent.getStringExtra(EXTRA_CONTENT_PATH);
                if (path != null) {
                    mTaskManager.addTask(TaskType.EXPIRED_DELETION, String.valueOf(path), startId);
                } else {
                    mTaskManager.addTask(TaskType.EMPTY, null, startId);
                }
            } else if (ACTION_SHOW_MESSAGE.equals(action)) {
                final String str = intent.getStringExtra(EXTRA_MESSAGE_STRING);
                if (str != null) {
                    final Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
                    toast.show();
                }
                // EMPTY reaches the task manager's default branch, which posts nothing and asks
                // for the stop when no task is pending.
                mTaskManager.addTask(TaskType.EMPTY, null, startId);
            } else {
                ContentsMonitorCommonUtil.logError(getClass().getSimpleName()
                    + " : No matched intent. Intent Action is " + action + ".");
                // No valid Intent
                mTaskManager.addTask(TaskType.EMPTY, null, startId);
            }
        } else {
            stopSelf(startId);
        }

    }

    @Override
    public void onDestroy() {
        if (mTaskManager != null) {
            // Quitting the scheduler thread drops messages still waiting in its queue, so delayed
            // tasks that have not started never run.
            mTaskManager.close();
        }

        ContentsMonitorCommonUtil.logDebug(getClass().getSimpleName() + ": Service destroyed");
        super.onDestroy();
    }

    /**
     * Initialize Service elements when necessary
     */
    private void initIfNecessary() {
        if (mTaskManager == null) {
            // This service is both the listener for onAllTaskFinished and the Context handed to
            // every task.
            mTaskManager = new ContentsMonitorTaskManager(this, this);
        }
    }

    @Override
    public void onAllTaskFinished(final int startId) {
        ContentsMonitorCommonUtil.logDebug(getClass().getSimpleName()
                + ": Service stop requested for id: " + startId);

        // stopSelf(startId) stops the service only if startId is the newest one delivered, so a
        // start that arrived meanwhile keeps it running.
        stopSelf(startId);
    }
}
