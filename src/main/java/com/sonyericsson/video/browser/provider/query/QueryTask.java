package com.sonyericsson.video.browser.provider.query;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.CancellationSignal;

import com.sonyericsson.video.common.Logger;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * The task of {@link ContentResolver#query(Uri, String[], String, String[], String, CancellationSignal)}.
 * It extends {@link FutureTask} and {@link Runnable}
 * <p>
 * The executed result can be get by calling {@link QueryTask#get()}. A {@link CancellationSignal}
 * can be passed to the task, so that calling {@link QueryTask#cancel(boolean)} in other thread can
 * stop it properly.
 */
public class QueryTask extends FutureTask<Cursor> {
    private final QueryCondition mCondition;
    private final CancellationSignal mInternalSignal;
    private final OnQueryFinishedListener mOnFinishedListener;

    /**
     * Creates a new QueryTask for specified query.
     * @param cr ContentResolver
     * @param condition the query condition
     * @param listener used to notify result of query
     * @return a QueryTask instance for the specified query
     */
    public static QueryTask createTask(final ContentResolver cr, final QueryCondition condition, final OnQueryFinishedListener listener) {
        // Each task gets its own signal, so cancelling one task stops only its own query. A
        // cancelled signal stays cancelled, so a query is re-run with a new task.
        final CancellationSignal internalSignal = new CancellationSignal();
        final QueryCallable callable = new QueryCallable(cr, condition, internalSignal);
        return new QueryTask(callable, condition, internalSignal, listener);
    }

    /**
     * The private constructor cooperating with {@link QueryCallable}
     *
     * @param callable for calling the method of {@link ContentProvider#query}
     * @param condition the query condition
     * @param signalInternal the signal controls when to stop the query
     * @param listener listens the onFinished results of this task, can be null.
     */
    private QueryTask(final QueryCallable callable, final QueryCondition condition,
                final CancellationSignal signalInternal, final OnQueryFinishedListener listener) {
        super(callable);
        mCondition = condition;
        mInternalSignal = signalInternal;
        mOnFinishedListener = listener;
    }


    @Override
    public boolean cancel(final boolean mayInterruptIfRunning) {
        if (mInternalSignal != null) {
            // The signal is cancelled first so a provider query in progress can abort.
            // cancel(false) does not interrupt the thread.
            mInternalSignal.cancel();
        }
        return super.cancel(mayInterruptIfRunning);
    }

    @Override
    protected void set(final Cursor v) {
        super.set(v);
        // A result that arrives after cancellation is discarded by FutureTask, so close it here.
        if (isCancelled() && null != v) {
            v.close();
        }
    }

    /**
     * Called when the query is finished, no matter it succeeded or not. Notifies the listener
     * the query is done, otherwise the returned {@link Cursor} is closed.
     * @see java.util.concurrent.FutureTask#done()
     */
    @Override
    protected void done() {
        Cursor c = null;
        try {
            // done runs after completion, so get returns at once. A failure or cancellation leaves
            // c null.
            c = get();
        } catch (InterruptedException e) {
            // no result available
        } catch (ExecutionException e) {
            // query exception happened in callable
        } catch (CancellationException e) {
            // already cancelled

        }

        // a cancelled task closes its result instead of notifying the listener
        if (!isCancelled() && null != mOnFinishedListener) {
            // The listener runs on the thread that ran the task: the caller's thread for sync
            // tasks, the executor thread for async ones. It may receive null.
            mOnFinishedListener.onFinished(mCondition, c);

        } else if (null != c) {
            c.close();
        }
    }

    private static class QueryCallable implements Callable<Cursor> {
        private final ContentResolver mCr;
        private final QueryCondition mCondition;
        private final CancellationSignal mSignal;

        QueryCallable(final ContentResolver cr, final QueryCondition condition, final CancellationSignal signal) {
            mCr = cr;
            mCondition = condition;
            mSignal = signal;
        }

        @Override
        public Cursor call() throws Exception {
            Cursor ret = null;

            // Query errors, including cancellation through the signal, are logged and swallowed.
            // The task then completes normally with a null cursor instead of an
            // ExecutionException.
            try {
                ret = mCondition.query(mCr, mSignal);
            } catch (Exception e) {
                // Log the error for debugging.
                Logger.d("Error happend for : " + mCondition.getUri()
                                    + " error : " + e.getMessage());
            }

            return ret;
        }
    }
}
