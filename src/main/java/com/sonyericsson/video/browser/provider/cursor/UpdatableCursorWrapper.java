package com.sonyericsson.video.browser.provider.cursor;

import android.database.ContentObservable;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Decorator of cursor for decoupling caller from the original cursor use restrict.
 */
public class UpdatableCursorWrapper extends CursorWrapper {
    private final MediateObservable mContentObservable;

    /**
     * Constructs a new updatable cursor wrapper that delegates all calls to the provided cursor
     * delegate and notify registered observer if provided content observable get changed.
     *
     * @param cursor cursor to delegate
     * @param co object used to notify related observers.
     */
    public UpdatableCursorWrapper(final Cursor cursor, final ContentObservable co) {
        super(cursor);
        // The observable passed in is what notifies observers registered on this wrapper; the
        // wrapped cursor's own notifications are not forwarded.
        mContentObservable = MediateObservable.create(co);
    }

    @Override
    public synchronized void close() {
        // Once closed, the wrapper drops every observer registered through it, so a closed cursor
        // keeps no references to them.
        super.close();
        mContentObservable.unregisterAll();
    }

    @Override
    public synchronized void registerContentObserver(final ContentObserver observer) {
        // Observers go only to the mediating observable and are never passed to the wrapped
        // cursor.
        mContentObservable.registerObserver(observer);
    }

    @Override
    public boolean requery() {
        // The changed state is reset before the wrapped cursor requeries.
        mContentObservable.clearChanged();
        return super.requery();
    }

    @Override
    public synchronized void unregisterContentObserver(final ContentObserver observer) {
        mContentObservable.unregisterObserver(observer);
    }
}
