/*
 * Passes its string parameter to the database operator's updateExpiration, after checking that an
 * operator is available and that the parameter is neither null nor empty. Either failed check logs
 * an error and returns, and the base class still notifies the listener.
 */
package com.sonyericsson.video.vu.contentsmonitor.task;

import android.content.Context;

import com.sonyericsson.video.vu.contentsmonitor.ContentsMonitorTaskManager;
import com.sonyericsson.video.vu.contentsmonitor.database.ContentsMonitorDatabaseOperator;
import com.sonyericsson.video.vu.contentsmonitor.utilities.ContentsMonitorCommonUtil;

/**
 * Task to change expiration status.
 */

public class ContentsMonitorChangeExpirationTask extends ContentsMonitorTaskBase {

    private static final ContentsMonitorTaskManager.TaskType TASK_TYPE =
        ContentsMonitorTaskManager.TaskType.CHANGE_EXPIRATION;

    private static final int EXCLUSIVE_PERIOD = 0;

    /**
     * A constructor of ContentsMonitorChangeExpirationTask class.
     * @param parameter the parameter of this task
     * @param context context in which the task will be executed
     */
    public ContentsMonitorChangeExpirationTask(final String parameter, final Context context) {
        super(parameter, EXCLUSIVE_PERIOD, TASK_TYPE, context);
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
        // The operator is fetched before the parameter is checked, so a missing operator is
        // reported even when the parameter is empty.
        if (mParameter == null || "".equals(mParameter)) {
            ContentsMonitorCommonUtil.logError(getClass().getSimpleName()
                    + ":runTask : Parameter null");
            return;
        }

        // The string is handed over unchanged; this task does no parsing.
        cmdo.updateExpiration(mParameter);
    }
}
