/*
 * Wraps a cursor and passes observer registration, unregistration and close straight to it, and
 * also through the base class.
 */
package com.sonyericsson.video.browser.provider;

import android.database.ContentObserver;
import android.database.Cursor;

/**
 * Top items banner cursor wrapper.
 */
public class TopItemsBannerCursorWrapper extends BrowserCursorWrapperBase {

    private final Cursor mCursor;

    TopItemsBannerCursorWrapper(Cursor cursor, ObserverProxy contentObserver) {
        super(cursor, contentObserver);
        mCursor = cursor;
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        // Reaches the wrapped cursor directly as well as the base class, so its observers are
        // removed.
        mCursor.unregisterContentObserver(observer);
        super.unregisterContentObserver(observer);
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
        mCursor.registerContentObserver(observer);
        super.registerContentObserver(observer);
    }

    @Override
    public void close() {
        // Closes the wrapped cursor before the base class closes.
        mCursor.close();
        super.close();
    }

}
