package com.sonyericsson.video.vu.contentsmonitor;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.sonyericsson.video.vu.contentsmonitor.task.ContentsMonitorAskIfDeleteTask;
import com.sonyericsson.video.vu.contentsmonitor.task.ContentsMonitorChangeExpirationTask;
import com.sonyericsson.video.vu.contentsmonitor.task.ContentsMonitorDbScanTask;
import com.sonyericsson.video.vu.contentsmonitor.task.ContentsMonitorDbSyncTask;
import com.sonyericsson.video.vu.contentsmonitor.task.ContentsMonitorExpiredDeletionTask;
import com.sonyericsson.video.vu.contentsmonitor.task.ContentsMonitorPlayContentTask;
import com.sonyericsson.video.vu.contentsmonitor.task.ContentsMonitorTaskBase;
import com.sonyericsson.video.vu.contentsmonitor.utilities.ContentsMonitorCommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager class for actual task.
 * Works along with Worker Handler thread.
 */
public class ContentsMonitorTaskManager
    implements ContentsMonitorTaskBase.ContentsMonitorTaskListener {

    private static final String SCHEDULER_THREAD_NAME = "cm_scheduler";

    /**
     * Enum for task specification
     */
    public  static enum TaskType {
        /**
         * Each ordinal is used as the Message what code in postTask, so each type has its own
         * duplicate check.
         */
        REFRESH_DB, CHANGE_EXPIRATION, PLAY_CONTENTS,
        SCAN_DB, ASK_IF_DELETE, EXPIRED_DELETION, EMPTY
    }

    /**
     * The startId of the newest request, written and read under the mTaskList lock and passed to
     * onAllTaskFinished.
     */
    private volatile int mLatestStartId = -1;
    private final ContentsMonitorTaskManagerListener mTaskManagerListener;
    private final Context mContext;
    /**
     * Tasks posted and not yet finished. Skipped duplicates are never added, so an empty list
     * means nothing is pending.
     */
    private final List<ContentsMonitorTaskBase> mTaskList;

    private HandlerThread mSchedulerThread = null;
    private Handler mWorkerHandler = null;

    /**
     * Task manager listener interface
     * Used for notifying Task are all done.
     */
    public interface ContentsMonitorTaskManagerListener {
        /**
         * Executed when whole tasks are finished
         */
        public void onAllTaskFinished(final int startId);
    }

    /**
     * Constructor
     * @param taskListener Main listener to be notified when ALL tasks are finished.
     * @param context Android App Context.
     */
    public ContentsMonitorTaskManager(final ContentsMonitorTaskManagerListener taskListener,
            final Context context) {
        mContext = context;
        mTaskManagerListener = taskListener;
        mTaskList = new ArrayList<ContentsMonitorTaskBase>();
    }

    /**
     * Adds a task of the given type.
     * @param taskType Type of task
     * @param additionalString String to be passed to task
     * @param latestStartId Start id of the latest service request.
     * @return 18 if the task was posted, 17 otherwise.
     */
    public int addTask(final TaskType taskType, final String additionalString,
            final int latestStartId) {
        // Start with generic failure case
        int result = 17;

        ContentsMonitorTaskBase task;
        // A null type returns the failure value without posting anything.
        if (taskType != null) {
            switch (taskType) {
                case PLAY_CONTENTS:
                    // Here the string is the decimal local DB id built by the service.
                    task = new ContentsMonitorPlayContentTask(String.valueOf(additionalString), mContext);
                    break;

                case REFRESH_DB:
                    task = new ContentsMonitorDbSyncTask(mContext);
                    break;
                
                case SCAN_DB:
                    task = new ContentsMonitorDbScanTask(mContext);
                    break;

                case CHANGE_EXPIRATION:
                    task = new ContentsMonitorChangeExpirationTask(additionalString, mContext);
                    break;

                case ASK_IF_DELETE:
                    task = new ContentsMonitorAskIfDeleteTask(additionalString, mContext);
                    break;

                case EXPIRED_DELETION:
                    task = new ContentsMonitorExpiredDeletionTask(additionalString, mContext);
                    break;

                // EMPTY ends here: no task is posted, so the stop for this startId is asked at
                // once when no task is pending.
                default:
                    // undefined command
                    ContentsMonitorCommonUtil.logError(
                            getClass().getSimpleName() + " : Wrong task type specified.");
                    synchronized (mTaskList) {
                        mLatestStartId = latestStartId;
                        if (mTaskList.isEmpty() && mTaskManagerListener != null) {
                            mTaskManagerListener.onAllTaskFinished(latestStartId);
                        }
                    }
                    return result;
            }

            // Now target command is valid, add task.
            ContentsMonitorCommonUtil.logDebug(getClass().getSimpleName()
                    + ": addTask with type " + task.getType());
            // The listener must be set before posting, because the list entry is removed only
            // through onTaskFinished.
            task.setListener(this);

            postTask(task, latestStartId);
            result = 18;
        }
        return result;
    }

    public void close() {
        if (mSchedulerThread != null) {
            // A later postTask sees null and builds a new thread and handler.
            mSchedulerThread.quit();
            mSchedulerThread = null;
        }
    }

    /**
     * This method makes available thread corresponds to Handler.
     */
    private void setupSchedulerThreadIfNecessary() {
        if (mSchedulerThread == null) {
            mSchedulerThread = new HandlerThread(SCHEDULER_THREAD_NAME, 1);
            mSchedulerThread.start();
            // getLooper blocks until the new thread has prepared its looper, so the handler below
            // always has one.
            final Looper looper = mSchedulerThread.getLooper();

            // Make possible to handle delayed execution.
            mWorkerHandler = new Handler(looper) {
                @Override
                public void handleMessage(final Message msg) {
                    super.handleMessage(msg);
                    // Execute command from this handler with task instance when requested.
                    if (msg.obj instanceof ContentsMonitorTaskBase) {
                        final ContentsMonitorTaskBase task = (ContentsMonitorTaskBase) msg.obj;
                        task.execute();
                    }
                }
            };
        }
    }

    /**
     * Post Task entry to Handler for execution.
     * If the same type of Task is already in queue for execution,
     * this new request will be ignored.
     * @param task Task to be posted.
     */
    private void postTask(final ContentsMonitorTaskBase task, final int latestStartId) {
        setupSchedulerThreadIfNecessary();

        final int taskType = task.getType().ordinal();

        // Check if tasks of SAME TYPE is already scheduled
        boolean isSkip = false;
        // Only messages still waiting count. Once a task is dispatched, its message leaves the
        // queue, so a running task does not block a new one of the same type. For example, two
        // SCAN_DB requests inside one exclusive period give one scan.
        if (mWorkerHandler.hasMessages(taskType)) {
            // Same Type of message is in queue.
            // Target message should be skipped for queue.
            isSkip = true;
            ContentsMonitorCommonUtil.logDebug(getClass().getSimpleName()
                    + ": Task type " + task.getType() + " Skipped." );
        }

        synchronized (mTaskList) {
            // The id is updated even for a skipped task, so the final stop request always uses the
            // newest startId.
            mLatestStartId = latestStartId;

            if (!isSkip) {
                // No Same type of task in queue.
                mTaskList.add(task);
                // Executing Add & Posting
                final Message message = mWorkerHandler.obtainMessage(taskType, task);
                // The delay is the task's exclusive period, and same-type requests arriving during
                // it are skipped.
                mWorkerHandler.sendMessageDelayed( message, task.getExclusivePeriod() );

                ContentsMonitorCommonUtil.logDebug(getClass().getSimpleName()
                        + ": Task " + task.getType() + " added with delay "
                        +  task.getExclusivePeriod() );
            }
        }
    }

    /**
     * Listener for task.
     * Called when a task has finished.
     */
    @Override
    public void onTaskFinished(final ContentsMonitorTaskBase task) {
        synchronized (mTaskList) {
            // remove completed task.
            mTaskList.remove(task);

            // No tasks left, notify listener.
            if (mTaskList.isEmpty() && mTaskManagerListener != null) {
                // This runs on the thread that finished the task, while the lock is still held.
                mTaskManagerListener.onAllTaskFinished(mLatestStartId);
            }
        }
    }
}
