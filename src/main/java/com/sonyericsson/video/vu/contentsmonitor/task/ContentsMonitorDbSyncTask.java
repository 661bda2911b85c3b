/*
 * Refreshes the monitor database through the operator's refreshDb, taking no parameter and logging
 * an error if no operator is available. It uses type REFRESH_DB and is the only task here with a
 * nonzero exclusive period.
 */
package com.sonyericsson.video.vu.contentsmonitor.task;

import android.content.Context;

import com.sonyericsson.video.vu.contentsmonitor.ContentsMonitorTaskManager;
import com.sonyericsson.video.vu.contentsmonitor.database.ContentsMonitorDatabaseOperator;
import com.sonyericsson.video.vu.contentsmonitor.utilities.ContentsMonitorCommonUtil;

/**
 * Task to sync database.
 */

public class ContentsMonitorDbSyncTask extends ContentsMonitorTaskBase {

    private static final ContentsMonitorTaskManager.TaskType TASK_TYPE =
        ContentsMonitorTaskManager.TaskType.REFRESH_DB;

    /**
     * Returned as a long by getExclusivePeriod; every other task shown uses zero.
     */
    private static final int EXCLUSIVE_PERIOD = 30000;

    /**
     * A constructor of ContentsMonitorDbSyncTask class.
     * @param context context in which the task will be executed
     */
    public ContentsMonitorDbSyncTask(final Context context) {
        super(null, EXCLUSIVE_PERIOD, TASK_TYPE, context);
    }

    @Override
    public void runTask() {
        ContentsMonitorCommonUtil.logDebug(getClass().getSimpleName() + ":runTask");

        ContentsMonitorDatabaseOperator cmdo = getDatabaseOperator();

        if (cmdo == null) {
            ContentsMonitorCommonUtil.logError(getClass().getSimpleName()
                    + ":runTask : Unable to get CMonitorDatabaseOperator");
            return;
        }

        // The refresh itself happens in the operator; this method only supplies the instance
        // cached by the base class.
        cmdo.refreshDb();
    }
}
