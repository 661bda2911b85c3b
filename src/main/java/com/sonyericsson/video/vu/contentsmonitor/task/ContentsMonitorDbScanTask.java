/*
 * Asks the database operator to notify the user and takes no parameter; with no operator available
 * it logs an error and returns without notifying.
 */
package com.sonyericsson.video.vu.contentsmonitor.task;

import android.content.Context;

import com.sonyericsson.video.vu.contentsmonitor.ContentsMonitorTaskManager;
import com.sonyericsson.video.vu.contentsmonitor.database.ContentsMonitorDatabaseOperator;
import com.sonyericsson.video.vu.contentsmonitor.utilities.ContentsMonitorCommonUtil;

/**
 * Task to scan database.
 */

public class ContentsMonitorDbScanTask extends ContentsMonitorTaskBase {

    private static final ContentsMonitorTaskManager.TaskType TASK_TYPE =
        ContentsMonitorTaskManager.TaskType.SCAN_DB;

    private static final int EXCLUSIVE_PERIOD = 0;

    /**
     * A constructor of ContentsMonitorDbScanTask class.
     * @param context context in which the task will be executed
     */
    public ContentsMonitorDbScanTask(final Context context) {
        // Null parameter: this task reads nothing from it.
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

        // All the work is delegated; any exception from it is caught and logged by execute in the
        // base class.
        cmdo.notifyUser();
    }
}
