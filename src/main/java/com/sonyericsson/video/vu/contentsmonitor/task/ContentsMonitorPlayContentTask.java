/*
 * Parses its parameter as a local database id and asks the database operator to play that content.
 * It returns quietly, without logging, when the parameter is not a valid number.
 */
package com.sonyericsson.video.vu.contentsmonitor.task;

import android.content.Context;

import com.sonyericsson.video.vu.contentsmonitor.ContentsMonitorTaskManager;
import com.sonyericsson.video.vu.contentsmonitor.database.ContentsMonitorDatabaseOperator;
import com.sonyericsson.video.vu.contentsmonitor.utilities.ContentsMonitorCommonUtil;

/**
 * Task to play contents.
 */

public class ContentsMonitorPlayContentTask extends ContentsMonitorTaskBase {

    private static final ContentsMonitorTaskManager.TaskType TASK_TYPE =
        ContentsMonitorTaskManager.TaskType.PLAY_CONTENTS;

    private static final int EXCLUSIVE_PERIOD = 0;

    /**
     * A constructor of ContentsMonitorPlayContentTask class.
     * @param parameter the parameter of this task
     * @param context context in which the task will be executed
     */
    public ContentsMonitorPlayContentTask(final String parameter, final Context context) {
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

        long id;
        try {
            // Long.parseLong throws NumberFormatException for null as well as non-numeric text, so
            // both cases return here; "17" plays id 17.
            id = Long.parseLong(mParameter);
        } catch (NumberFormatException e) {
            return;
        }

        // Playback itself is handled by the operator.
        cmdo.playContent(id);

    }
}
