package com.sonyericsson.video.browser.provider.query;

import android.database.Cursor;

/**
 * Listener of finished of query task. It can be triggered if the task works correctly or throws an
 * exception.
 */
public interface OnQueryFinishedListener {

    /**
     * The callback of query finished, the result in the {@link Cursor} can be run from other
     * thread. The receiver should care the {@link Cursor} of the result.
     *
     * @param condition describes the requirement query
     * @param result the {@link Cursor} for result data, might be null in exception
     */
    public void onFinished(final QueryCondition condition, final Cursor result);
}
