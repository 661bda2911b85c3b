package com.sonyericsson.video.player;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Control and manage preprocess task.
 */
public class PreProcessTaskManager {

    private final List<IPreProcessTask> mTasks = new ArrayList<IPreProcessTask>();
    private PreProcessTaskCallback mCallback;
    private int mCurrentTask;
    private boolean mWasCanceled;
    private boolean mIsRunning;

    /**
     * Chains the tasks. Each task reports here, and a success starts the next task in list order.
     * A failure reports false to the outer callback at once and skips the remaining tasks.
     */
    private final PreProcessTaskCallback mIntermediateCallback = new PreProcessTaskCallback() {
        @Override
        public void done(boolean isOK) {
            if (!isOK) {
                if (mCallback != null) {
                    mCallback.done(isOK);
                }
                mIsRunning = false;
                return;
            }
            mCurrentTask++;
            // After the last task succeeds, mCurrentTask equals mTasks.size(). The bounds checks
            // in cancel() and doTask() rely on this.
            if (mCurrentTask >= mTasks.size()) {
                if (mCallback != null) {
                    mCallback.done(isOK);
                }
                mIsRunning = false;
            } else {
                doTask();
            }
        }
    };

    /**
     * Defines the callback called when all the pre-preocess tasks are done.
     */
    public interface PreProcessTaskCallback {
        /**
         * Called when all the pre-process tasks are done.
         * @param wasSuccessful true if all the pre-process tasks returned true, otherwise false.
         */
        void done(boolean wasSuccessful);
    }

    PreProcessTaskManager() {

    }

    /**
     * Add pre-process task to be started.
     * @param task The pre-process task that are added.
     */
    void add(IPreProcessTask task) {
        if (task != null) {
            mTasks.add(task);
        }
    }

    /**
     * Cancel the current pre-process task.
     * The following pre-process tasks and the finish callback are not executed.
     */
    void cancel() {
        // mWasCanceled is set only when a run is in progress, so cancelling an idle or finished
        // manager leaves wasCanceled() false.
        if (mIsRunning) {
            mWasCanceled = true;
        }
        mIsRunning = false;
        if (mCurrentTask >= 0 && mCurrentTask < mTasks.size()) {
            mTasks.get(mCurrentTask).cancel();
        }
    }

    /**
     * Start all the pre-process tasks from the beginning.
     * Callback is executed when all the tasks are done or if a task returns false.
     * @param callback called when all the tasks are done or if a task returns false.
     */
    void start(PreProcessTaskCallback callback) {
        mCallback = callback;
        mCurrentTask = 0;
        mWasCanceled = false;
        // With no tasks, the callback runs synchronously with true and nothing is started.
        if (mTasks.size() == 0) {
            if (mCallback != null) {
                mCallback.done(true);
            }
            mIsRunning = false;
        } else {
            mIsRunning = true;
            doTask();
        }
    }

    /**
     * @return true if current preprocess taks was canceled.
     */
    boolean wasCanceled() {
        return mWasCanceled;
    }

    /**
     * Cancels any running task before dropping the list, so no task is left running unreferenced.
     */
    void clear() {
        cancel();
        mWasCanceled = false;
        mTasks.clear();
        mCurrentTask = 0;
    }

    void saveState(Bundle savedInstanceState) {
        for (IPreProcessTask task : mTasks) {
            task.saveState(savedInstanceState);
        }
    }

    private boolean doTask() {
        boolean isSuccess = false;
        if (mCurrentTask >= 0 && mCurrentTask < mTasks.size()) {
            mTasks.get(mCurrentTask).preProcess(mIntermediateCallback);
            isSuccess = true;
        }
        return isSuccess;
    }
}
