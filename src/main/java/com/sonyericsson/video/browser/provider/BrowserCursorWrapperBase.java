package com.sonyericsson.video.browser.provider;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Cursor wrapper that routes content observer registration through an {@link ObserverProxy} when one is given.
 */
abstract class BrowserCursorWrapperBase extends CursorWrapper {

    private final ObserverProxy mProxy;

    /**
     * The sole constructor.
     *
     * @param cursor The underlying cursor to wrap.
     * @param proxy The proxy to observe.
     * @throws IllegalArgumentException <code>cursor</code> is null.
     */
    public BrowserCursorWrapperBase(Cursor cursor, ObserverProxy proxy) {
        super(cursor);
        // In Java the super call must come first, so this check runs after CursorWrapper has
        // already been handed the cursor.
        if (cursor == null) {
            throw new IllegalArgumentException("Cursor not allowed to be null.");
        }
        mProxy = proxy;
    }

    @Override
    public void close() {
        // Drops every observer this wrapper registered with the proxy before the underlying cursor
        // closes.
        if (mProxy != null) {
            mProxy.removeAll(this);
        }
        super.close();
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
        // With a proxy, observers are held by the proxy, keyed by this wrapper, and never reach
        // the wrapped cursor.
        if (mProxy != null) {
            mProxy.addObserver(this, observer);
        } else {
            super.registerContentObserver(observer);
        }
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        if (mProxy != null) {
            mProxy.removeObserver(this, observer);
        } else {
            super.unregisterContentObserver(observer);
        }
    }
}
