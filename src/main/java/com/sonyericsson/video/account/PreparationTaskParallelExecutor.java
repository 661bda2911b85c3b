/*
 * Runs the preparation tasks together on a cached thread pool. prepare starts them, counts them
 * down as they finish, and then posts onPrepared for every waiting listener on the handler. A
 * generation counter ties each run to the prepare that started it, so completions from a run cut
 * short by release are ignored. All shared state is guarded by the instance lock.
 */
package com.sonyericsson.video.account;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the preparation tasks side by side once, then tells each waiting listener on the handler.
 * release() runs the release tasks and makes the next prepare() run the preparation again.
 */
class PreparationTaskParallelExecutor {

    interface Listener {
        void onPrepared();
    }

    private final Handler mHandler;
    private final List<Runnable> mPreparationTasks = new ArrayList<Runnable>();
    private final List<Runnable> mReleaseTasks = new ArrayList<Runnable>();
    private final List<Listener> mWaiting = new ArrayList<Listener>();
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private boolean mIsPrepared;
    private int mRunning;
    private int mGeneration;

    PreparationTaskParallelExecutor(Handler handler) {
        mHandler = handler;
    }

    synchronized void addPreparationTask(Runnable task) {
        mPreparationTasks.add(task);
    }

    synchronized void addReleaseTask(Runnable task) {
        mReleaseTasks.add(task);
    }

    synchronized void prepare(final Listener listener) {
        // Even when already prepared, the listener is posted rather than called directly, so
        // onPrepared arrives on the handler's thread either way.
        if (mIsPrepared) {
            post(listener);
            return;
        }
        mWaiting.add(listener);
        // A run is already going, so the listener only joins the waiting list and is told when
        // that run ends.
        if (mRunning > 0) {
            return;
        }
        mRunning = mPreparationTasks.size();
        // Captured so that tasks finishing after a release, which bumps mGeneration, do not count
        // down a newer run. Example: release during a run moves the generation from 0 to 1, and
        // completions tagged 0 are then dropped.
        final int generation = mGeneration;
        for (final Runnable task : mPreparationTasks) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        onTaskDoneIfCurrent(generation);
                    }
                }
            });
        }
    }

    synchronized void release() {
        mIsPrepared = false;
        mGeneration++;
        mRunning = 0;
        mWaiting.clear();
        for (Runnable task : mReleaseTasks) {
            mExecutor.execute(task);
        }
    }

    private synchronized void onTaskDoneIfCurrent(int generation) {
        if (generation == mGeneration) {
            onTaskDone();
        }
    }

    private synchronized void onTaskDone() {
        if (--mRunning == 0) {
            mIsPrepared = true;
            for (Listener listener : mWaiting) {
                post(listener);
            }
            mWaiting.clear();
        }
    }

    private void post(final Listener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPrepared();
            }
        });
    }
}
