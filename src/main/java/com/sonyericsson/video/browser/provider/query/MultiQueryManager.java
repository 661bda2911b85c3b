package com.sonyericsson.video.browser.provider.query;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.CancellationSignal;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implementation of all query tasks manager. This implement handle the asynchronous of queries
 * using {@link QueryTask} with {@link ExecutorService}. The only exposed operations should be all
 * new original queries and cancel operation.
 * <p>
 * This class uses a fixed size thread pool of size 1, which the thread is reused for async
 * queries. Sync queries run on the calling thread.
 */
public class MultiQueryManager implements OnQueryFinishedListener {
    /**
     * There is one worker thread, so async queries and re-queries triggered by changes run one at
     * a time in submission order.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(1);
    private final ContentResolver mCr;
    private final Context mContext;
    private final Map<QueryCondition, QueryStatus> mQueryMap =
            new HashMap<QueryCondition, QueryStatus>();

    private final OnQueryFinishedListener mListener;

    /**
     * Compared with equals, a repeated request reuses the current tasks and results instead of
     * rebuilding them.
     */
    private RequestSet mLastRequest;

    /**
     * Construct a new instance with the specified {@link OnQueryFinishedListener} to handle the
     * query result.
     *
     * @param context the context using this manager
     * @param cr the {@link ContentResolver} to open content provider
     * @param listener listens to queries finished
     */
    public MultiQueryManager(final Context context, final ContentResolver cr, final OnQueryFinishedListener listener) {
        mCr = cr;
        mListener = listener;
        mContext = context;
    }

    /**
     * Cancels all running queries, closes the held cursors and shuts down the executor.
     */
    public synchronized void shutdown() {
        // Tasks are cancelled before cursors are closed, so a cancelled task only closes its own
        // result and never reports it to onFinished.
        cancel();
        for (QueryStatus qs : mQueryMap.values()) {
            if (qs.mCursor != null && !qs.mCursor.isClosed()) {
                qs.mCursor.close();
            }
        }
        mQueryMap.clear();
        // After this, execute on the executor is rejected, so async queries can no longer run.
        mExecutor.shutdown();
    }

    /**
     * Gets all finished queries in the {@link MultiQueryManager}.
     *
     * @return an array of all finished {@link QueryCondition}s
     */
    public synchronized QueryCondition[] getFinishedConditions() {
        List<QueryCondition> ret = new ArrayList<QueryCondition>();
        for (Map.Entry<QueryCondition, QueryStatus> e : mQueryMap.entrySet()) {
            Cursor cursor = e.getValue().mCursor;
            // Only conditions holding an open result cursor count as finished.
            if (null != cursor && !cursor.isClosed()) {

                ret.add(e.getKey());
            }
        }

        return ret.toArray(new QueryCondition[ret.size()]);
    }

    /**
     * Driving of all the exec and cancel tasks. The {@link RequestSet} represent the whole exec
     * requirements which used to decide the exec of pending query job, or reuse current executing
     * job. The {@link CancellationSignal} can be used to cancel all the executing queries as it
     * currently supported.
     *
     * @param requestSet represents the whole query job required.
     * @param signal can be used to cancel all executing queries
     */
    public void query(final RequestSet requestSet, final CancellationSignal signal) {
        // The signal cancels this manager only while this call runs. The listener is removed once
        // the tasks have been started.
        if (signal != null) {
            signal.setOnCancelListener(new SignalListener());
        }

        // A request that differs from the last one discards all statuses and closes their cursors
        // before new tasks are built.
        if (!requestSet.equals(mLastRequest)) {
            clearTasks();
            mLastRequest = requestSet;
            initWithRequestSet(mLastRequest);
        }

        // Sync tasks complete on this thread before query returns; async tasks are only queued.
        doExec();

        if (signal != null) {
            signal.setOnCancelListener(null);
        }
    }

    /**
     * Cancels the queries requested by this manager and prepares new tasks for them.
     */
    public void cancel() {
        // Tasks are collected under the lock and cancelled outside it. Each entry gets a fresh
        // task, so the next doExec runs the query again.
        List<QueryTask> cancelTasks = new ArrayList<QueryTask>();
        synchronized (this) {

            for (Map.Entry<QueryCondition, QueryStatus> e : mQueryMap.entrySet()) {
                cancelTasks.add(e.getValue().mTask);
                // This also closes the held cursor and resets mDoing, so results of the cancelled
                // task are rejected in onFinished.
                initQueryTask(e.getKey(), e.getValue().mSync);
            }
        }

        for (QueryTask task : cancelTasks) {
            // The running query is not interrupted; cancel stops it through the task's own
            // CancellationSignal.
            task.cancel(false);
        }
    }

    /**
     * Gets the query result of the specified {@link QueryCondition}. The result cursor is normally
     * hold in this manager, and the lifecycle should be managed properly be the caller.
     *
     * @param qc the condition used for query
     * @return {@link Cursor} for the query result, null if no result for the specified qc
     */
    public synchronized Cursor getResult(QueryCondition qc) {
        QueryStatus qs = mQueryMap.get(qc);
        return null != qs ? qs.mCursor : null;
    }

    private void clearTasks() {
        List<QueryTask> taskDiscarded = new ArrayList<QueryTask>();
        synchronized (this) {

            for (Map.Entry<QueryCondition, QueryStatus> e : mQueryMap.entrySet()) {
                taskDiscarded.add(e.getValue().mTask);

                // close cursor first to avoid cursor leak
                closeHoldingCursor(e.getValue());
            }

            mQueryMap.clear();
        }

        // cancel tasks outside the synchronized block
        for (QueryTask task : taskDiscarded) {
            task.cancel(false);
        }
    }

    private synchronized void initWithRequestSet(final RequestSet rs) {
        // Sync conditions are set up first. A condition present in both arrays ends up async,
        // because the later initQueryTask replaces its status.
        QueryCondition[] sync = rs.getSyncConditions();
        if (sync != null) {

            for (QueryCondition qc : sync) {
                initQueryTask(qc, true);
            }
        }

        QueryCondition[] async = rs.getAsyncConditions();
        if (async != null) {

            for (QueryCondition qc : async) {
                initQueryTask(qc, false);
            }
        }

    }

    @Override
    public void onFinished(final QueryCondition condition, Cursor result) {
        boolean isSync = false;
        boolean accepted = false;
        Cursor closeCursor;
        synchronized (this) {
            final QueryStatus qs = mQueryMap.get(condition);
            // A result is kept only while its status is still marked running. Results from
            // replaced or cancelled tasks fall to the else branch and are closed.
            if (qs != null && qs.mDoing) {
                qs.mDoing = false;
                accepted = true;

                // The previous cursor is closed only after the lock is released and the listener
                // has received the new one.
                closeCursor = qs.mCursor;
                qs.mCursor = result;
                isSync = qs.mSync;

                // The observer is detached from the old cursor before that cursor is closed.
                if (null != closeCursor && null != qs.mObserver) {
                    closeCursor.unregisterContentObserver(qs.mObserver);
                    qs.mObserver = null;
                }

                // Sync results get no observer and are never re-run on change.
                if (null != result && !qs.mSync) {
                    // re-run the query on the executor whenever the result content changes
                    qs.mObserver =
                            new ContentObserver(new Handler(mContext.getMainLooper())) {

                                @Override
                                public void onChange(boolean selfChange) {
                                    mExecutor.submit(
                                            new Runnable() {

                                                @Override
                                                public void run() {
                                                    synchronized (MultiQueryManager.this) {
                                                        // The new task replaces the old one and is marked
                                                        // running, so doExec will not start it again and its
                                                        // result is accepted.
                                                        qs.mTask = QueryTask.createTask(mCr, condition, MultiQueryManager.this);
                                                        qs.mDoing = true;

                                                        mExecutor.execute(qs.mTask);

                                                    }
                                                }
                                            });
                                }
                            };
                    qs.mCursor.registerContentObserver(qs.mObserver);
                }
            } else {
                // the result is not expected any more
                closeCursor = result;
            }
        }

        // Called outside the lock. Sync results are not reported; the caller reads them through
        // getResult after query returns.
        if (null != mListener && accepted && !isSync) {
            mListener.onFinished(condition, result);
        }

        if (null != closeCursor) {
            closeCursor.close();
        }
    }

    private void doExec() {
        final List<QueryTask> syncTasks = new ArrayList<QueryTask>();
        final List<QueryTask> asyncTasks = new ArrayList<QueryTask>();
        synchronized (this) {

            for (QueryStatus qs : mQueryMap.values()) {
                // Tasks that are done or already running are skipped, so repeating the same
                // request does not re-run finished queries.
                if (null != qs.mTask && !qs.mTask.isDone() && !qs.mDoing) {
                    qs.mDoing = true;
                    if (qs.mSync) {
                        syncTasks.add(qs.mTask);
                    } else {
                        asyncTasks.add(qs.mTask);
                    }
                }
            }
        }

        for (QueryTask t : syncTasks) {
            // Each sync task's onFinished runs here, before any async task is queued.
            t.run();
        }

        for (QueryTask t : asyncTasks) {
            mExecutor.execute(t);
        }

    }

    private void initQueryTask(final QueryCondition cond, final boolean sync) {
        // Null entries in the condition arrays are ignored.
        if (cond == null) {
            return;
        }

        QueryStatus qs = mQueryMap.get(cond);
        if (qs != null) {
            closeHoldingCursor(qs);
        }
        qs = new QueryStatus();

        qs.mSync = sync;
        qs.mTask = QueryTask.createTask(mCr, cond, this);

        mQueryMap.put(cond, qs);
    }

    private static void closeHoldingCursor(QueryStatus qs) {
        if (qs.mCursor != null) {
            qs.mCursor.close();
            qs.mCursor = null;
            qs.mObserver = null;
        }
    }

    private static class QueryStatus {
        private QueryTask mTask;
        private ContentObserver mObserver;
        private Cursor mCursor;
        /**
         * True from the moment a task is started until onFinished accepts its result.
         */
        private boolean mDoing;
        private boolean mSync;
    }

    private class SignalListener implements CancellationSignal.OnCancelListener {
        @Override
        public void onCancel() {
            MultiQueryManager.this.cancel();
        }
    }

}
