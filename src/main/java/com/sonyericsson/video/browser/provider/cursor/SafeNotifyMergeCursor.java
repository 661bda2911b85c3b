/*
 * MergeCursor that records when it has seen a content change and tells each observer registered
 * afterwards, once, at registration. requery and close clear that record, so observers registered
 * after either are not told of older changes.
 */
package com.sonyericsson.video.browser.provider.cursor;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MergeCursor;

/**
 * MergeCursor that notifies newly registered observers of a change
 * that happened before their registration.
 * @see android.database.MergeCursor
 */
public class SafeNotifyMergeCursor extends MergeCursor {
    private boolean mChanged;
    public SafeNotifyMergeCursor(Cursor[] cursors) {
        super(cursors);
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
        super.registerContentObserver(observer);
        if (mChanged && observer != null) {
            observer.onChange(false, getNotificationUri());
        }
    }

    @Override
    protected void onChange(boolean selfChange) {
        // The flag is set before the base class notifies the current observers, so a later
        // registration also hears of this change.
        mChanged = true;
        super.onChange(selfChange);
    }

    @Override
    public boolean requery() {
        // A requery reloads the data, which makes any earlier change moot for new observers.
        mChanged = false;
        return super.requery();
    }

    @Override
    public void close() {
        mChanged = false;
        super.close();
    }
}
