package com.sonyericsson.video.common;

import android.database.ContentObserver;
import android.database.MatrixCursor;

/**
 * DispatchableMatrixCursor class.<br/>
 * A {@link MatrixCursor} that keeps change notifications pending until an observer is registered.
 */
public class DispatchableMatrixCursor extends MatrixCursor {

    private final DispatchChangeController mDispatchChangeController =
            new DispatchChangeController();

    /**
     * Constructs a new cursor with the given initial set of columns.
     *
     * @param columnNames names of the columns, the ordering of which determines column ordering
     *            within the cursor
     */
    public DispatchableMatrixCursor(String[] columnNames) {
        super(columnNames);
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
        // The observer is registered with both. The controller only carries changes from
        // dispatchChange(), while ordinary cursor notifications still go through super.
        super.registerContentObserver(observer);
        mDispatchChangeController.registerContentObserver(observer);
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        super.unregisterContentObserver(observer);
        mDispatchChangeController.unregisterContentObserver(observer);
    }

    @Override
    public void close() {
        super.close();
        // After close, dispatchChange() queues its URI instead of reaching the old observers.
        mDispatchChangeController.close();
    }

    /**
     * Dispatch the content observer change if there are content observers to be dispatched,
     * otherwise keep the information for pending dispatch.  See
     * {@link android.database.ContentObserver#dispatchChange(boolean selfChange, Uri uri)}.
     */
    public void dispatchChange() {
        // Uses the notification URI current at call time, which is null if none was set.
        mDispatchChangeController.dispatchChange(getNotificationUri());
    }
}
