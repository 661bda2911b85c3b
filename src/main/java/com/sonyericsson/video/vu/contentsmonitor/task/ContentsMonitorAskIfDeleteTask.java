/*
 * Takes a local database id as its parameter and looks up the stored content path. It opens
 * ContentsMonitorAskIfDeleteActivity with that path only when the file is still on disk. When the
 * record has no path or the file is gone, it asks ContentsMonitorService to show the already
 * deleted message instead. The base class caches the database operator, and its execute method
 * notifies the listener whether runTask returns or throws.
 */
package com.sonyericsson.video.vu.contentsmonitor.task;

import android.content.Context;
import android.content.Intent;

import com.sonyericsson.video.R;
import com.sonyericsson.video.vu.contentsmonitor.ContentsMonitorService;
import com.sonyericsson.video.vu.contentsmonitor.ContentsMonitorTaskManager;
import com.sonyericsson.video.vu.contentsmonitor.activity.ContentsMonitorAskIfDeleteActivity;
import com.sonyericsson.video.vu.contentsmonitor.database.ContentsMonitorDatabaseOperator;
import com.sonyericsson.video.vu.contentsmonitor.utilities.ContentsMonitorCommonUtil;

import java.io.File;

/**
 * Task to ask the user whether to delete expired contents.
 */

public class ContentsMonitorAskIfDeleteTask extends ContentsMonitorTaskBase {

    private static final ContentsMonitorTaskManager.TaskType TASK_TYPE =
        ContentsMonitorTaskManager.TaskType.ASK_IF_DELETE;

    /**
     * Zero, like the other single-shot tasks here; only ContentsMonitorDbSyncTask passes a nonzero
     * value.
     */
    private static final int EXCLUSIVE_PERIOD = 0;

    /**
     * A constructor of ContentsMonitorAskIfDeleteTask class.
     *
     * @param parameter
     *            the parameter of this task
     * @param context
     *            context in which the task will be executed
     */
    public ContentsMonitorAskIfDeleteTask(final String parameter, final Context context) {
        super(parameter, EXCLUSIVE_PERIOD, TASK_TYPE, context);
    }

    @Override
    public void runTask() {
        ContentsMonitorCommonUtil.logDebug(getClass().getSimpleName() + ":runTask");

        // A null parameter means no lookup and no message; the listener is still notified by
        // execute.
        if (mParameter != null) {
            ContentsMonitorDatabaseOperator cmdo = getDatabaseOperator();

            if (cmdo == null) {
                ContentsMonitorCommonUtil.logError(getClass().getSimpleName()
                        + ":runTask : Unable to get CMonitorDatabaseOperator");
                return;
            }

            // A non-numeric parameter throws NumberFormatException, which execute catches and
            // logs.
            long local_id = Long.parseLong(mParameter);

            String data = cmdo.getContentPath(local_id);

            if (data != null) {
                File file = new File(data);
                if (file.exists()) {
                    Intent intent = new Intent(mContext, ContentsMonitorAskIfDeleteActivity.class);
                    // Required to start an activity from a context that is not an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("com.sonyericsson.video.vu.contentsmonitor.service.extra.CONTENT_PATH", data);
                    mContext.startActivity(intent);
                } else {
                    showMessage(mContext.getString(R.string.mv_toast_already_deleted_txt));
                    ContentsMonitorCommonUtil.logDebug(getClass().getSimpleName()
                            + ": runTask : File : " + data + " Not exist");
                }
            } else {
                // A missing record produces the same message as a missing file, so the user sees
                // one outcome for both.
                showMessage(mContext.getString(R.string.mv_toast_already_deleted_txt));
                ContentsMonitorCommonUtil.logDebug(getClass().getSimpleName()
                        + ": runTask : id : " + local_id + " Not found in MediaDB");
            }

        }
    }

    /**
     * Sends the text to the service instead of showing it here; a null string sends nothing.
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
