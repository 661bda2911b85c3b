/*
 * Remembers whether any change has been dispatched and replays it to each observer registered
 * afterwards. An observer that subscribes late therefore still learns that the data changed. The
 * flag stays set until clearChanged is called.
 */
package com.sonyericsson.video.browser.provider.cursor;

import android.database.ContentObservable;
import android.database.ContentObserver;
import android.net.Uri;

/**
 * ContentObservable that notifies newly registered observers of a change
 * dispatched before their registration.
 */
public class SafeContentObservable extends ContentObservable {
    /**
     * Set by every dispatchChange and cleared only by clearChanged.
     */
    private boolean mChanged;

    public void clearChanged() {
        mChanged = false;
    }

    @Override
    public void registerObserver(ContentObserver observer) {
        synchronized (mObservers) {
            // A duplicate registration is ignored instead of raising the base Observable's
            // IllegalStateException.
            if (!mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }
        // The replay happens outside the lock and also reaches an observer that was already
        // registered. It passes getNotificationUri, which is null here.
        if (mChanged) {
            observer.onChange(false, getNotificationUri());
        }
    }

    @Override
    public void unregisterObserver(ContentObserver observer) {
        synchronized (mObservers) {
            mObservers.remove(observer);
        }
    }

    @Override
    public void dispatchChange(boolean selfChange, Uri uri) {
        mChanged = true;
        super.dispatchChange(selfChange, uri);
    }

    /**
     * Subclasses can override this to give the replayed change a URI.
     */
    protected Uri getNotificationUri() {
        return null;
    }

}
