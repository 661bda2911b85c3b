/*
 * Deletes the content at the file path given as parameter and reports the outcome to the user
 * through ContentsMonitorService. runTask first reduces the work to one of three result codes. It
 * then maps that code to a string resource and sends it with the SHOW_MESSAGE action. If no
 * database operator is available it returns before any deletion or message.
 */
package com.sonyericsson.video.vu.contentsmonitor.task;

import android.content.Context;
import android.content.Intent;

import com.sonyericsson.video.R;
import com.sonyericsson.video.vu.contentsmonitor.ContentsMonitorService;
import com.sonyericsson.video.vu.contentsmonitor.ContentsMonitorTaskManager;
import com.sonyericsson.video.vu.contentsmonitor.database.ContentsMonitorDatabaseOperator;
import com.sonyericsson.video.vu.contentsmonitor.utilities.ContentsMonitorCommonUtil;

import java.io.File;

/**
 * Task to delete expired contents.
 */

public class ContentsMonitorExpiredDeletionTask extends ContentsMonitorTaskBase {

    private static final ContentsMonitorTaskManager.TaskType TASK_TYPE =
        ContentsMonitorTaskManager.TaskType.EXPIRED_DELETION;

    private static final int EXCLUSIVE_PERIOD = 0;

    /**
     * Local result codes, used only to choose the message after the deletion attempt.
     */
    private static final int DELETE_SUCCESS = 97;
    private static final int DELETE_FAILED = 98;
    private static final int ALREADY_DELETED = 99;

    /**
     * A constructor of ContentsMonitorExpiredDeletionTask class.
     * @param parameter the parameter of this task
     * @param context context in which the task will be executed
     */
    public ContentsMonitorExpiredDeletionTask(final String parameter, final Context context) {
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

        int result;
        // Starts as failure, so a null parameter or a false return from deleteContent both end as
        // DELETE_FAILED and show the unknown error text.
        result = DELETE_FAILED;

        if (mParameter != null) {
            File file = new File(mParameter);

            // A missing file is reported as already deleted without calling the operator.
            if (file.exists()) {
                if (cmdo.deleteContent(mParameter)) {
                    result = DELETE_SUCCESS;
                }
            } else {
                result = ALREADY_DELETED;
            }
        }

        ContentsMonitorCommonUtil.logDebug(getClass().getSimpleName()
                + ":runTask : Delete result :" + result);

        String str = null;
        // result always holds one of the three codes here, so str is set before showMessage.
        switch (result) {
        case DELETE_SUCCESS:
            str = mContext.getString(R.string.mv_remove_completed_toast_txt);
            break;
        case DELETE_FAILED:
            str = mContext.getString(R.string.mv_error_unknown_error_txt);
            break;
        case ALREADY_DELETED:
            str = mContext.getString(R.string.mv_toast_already_deleted_txt);
            break;
        default:
            ContentsMonitorCommonUtil.logError(getClass().getSimpleName()
                    + ":runTask: unknown case");
            break;
        }

        showMessage(str);
    }

    /**
     * Same service request as in ContentsMonitorAskIfDeleteTask; null text sends nothing.
     */
    private void showMessage(final String str) {
        if (str != null) {
            Intent intent = new Intent(mContext, ContentsMonitorService.class);
            intent.setAction("com.sonyericsson.video.vu.contentsmonitor.service.action.SHOW_MESSAGE");
            intent.putExtra("com.sonyericsson.video.vu.contentsmonitor.service.extra.MESSAGE_STRING", str);

            mContext.startService(intent);
        }
    }
}
