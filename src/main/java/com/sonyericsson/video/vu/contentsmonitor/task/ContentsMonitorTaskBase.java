package com.sonyericsson.video.vu.contentsmonitor.task;

import android.content.Context;

import com.sonyericsson.video.vu.contentsmonitor.ContentsMonitorTaskManager;
import com.sonyericsson.video.vu.contentsmonitor.database.ContentsMonitorDatabaseOperator;
import com.sonyericsson.video.vu.contentsmonitor.utilities.ContentsMonitorCommonUtil;

/**
 * Task base class for all tasks.
 */

public abstract class ContentsMonitorTaskBase {

    /**
     * ContentsMonitorTaskBase objects is used for notifying end of task execution.
     */
    public interface ContentsMonitorTaskListener {
        /**
         * Called, when execution of asynchronous task is finished.
         * @param task current task
         */
        void onTaskFinished(ContentsMonitorTaskBase task);
    }

    /** Interface listening asynchronous task finish */
    private ContentsMonitorTaskListener mTaskListener;

    /** Exclusive period definition. */
    private final int mExclusivePeriod;

    /** task type */
    private final ContentsMonitorTaskManager.TaskType mTaskType;

    /** Context of CMonitor Service */
    protected final Context mContext;

    /** Task parameters */
    protected final String mParameter;

    /** Database operator */
    private ContentsMonitorDatabaseOperator mDatabaseOperator;

    /**
     * A constructor of ContentsMonitorTaskBase class.
     */
    public ContentsMonitorTaskBase(final String parameter, final int exclusivePeriod,
        final ContentsMonitorTaskManager.TaskType taskType, final Context context) {
        mParameter = parameter;
        mExclusivePeriod = exclusivePeriod;
        mContext = context;
        mTaskType = taskType;
    }

    /**
     * Start task.
     */
    public void execute() {
        // The task runs on the caller's thread. Any exception from runTask is caught and logged at
        // debug level, never propagated.
        try {
            runTask();
        } catch (Exception e) {
            ContentsMonitorCommonUtil.logDebug(getClass().getSimpleName()
                    + " : Exceptions in runTask: " + e.getMessage());
        } finally {
            // Because this sits in finally, the listener hears about every run: normal return,
            // early return or exception. With no listener set, nothing is notified.
            if (mTaskListener != null) {
                ContentsMonitorCommonUtil.logDebug(getClass().getSimpleName() + " : Task "
                        + mTaskType + " executing finished. Notifying...");
                mTaskListener.onTaskFinished(this);
            }
        }
    }

    /**
     * Implements a task.
     */
    public abstract void runTask();

    /**
     * Gets exclusive period value of Task.
     * @return Exclusive period value
     */
    public long getExclusivePeriod() {
        // The int is widened to long. For example, 30000 is returned as 30000L.
        return mExclusivePeriod;
    }

    /**
     * Gets type of Task.
     * @return The task type
     */
    public ContentsMonitorTaskManager.TaskType getType() {
        return mTaskType;
    }

    /**
     * Sets listener for finish task notification.
     * @param listener Listener which will be notified after finish task execution
     */
    public void setListener(final ContentsMonitorTaskListener listener) {
        mTaskListener = listener;
    }

    /**
     * Retrieves DatabaseOperator.
     */
    protected ContentsMonitorDatabaseOperator getDatabaseOperator() {
        // The operator is fetched on first use and then cached. If getInstance returns null,
        // nothing is cached and the next call tries again.
        if (mDatabaseOperator == null) {
            mDatabaseOperator = ContentsMonitorDatabaseOperator.getInstance(mContext);
        }
        return mDatabaseOperator;
    }
}
