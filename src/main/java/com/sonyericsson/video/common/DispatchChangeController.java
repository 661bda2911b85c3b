package com.sonyericsson.video.common;

import android.database.ContentObserver;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * DispatchChangeController class.
 */
public class DispatchChangeController {

    /**
     * This list's lock also guards mDispatchUri and mNeedToDispatch. All three change only while
     * it is held.
     */
    private final List<ContentObserver> mObserverList = new ArrayList<ContentObserver>();
    private final List<Uri> mDispatchUri = new ArrayList<Uri>();
    /**
     * True while URIs are queued with no observer registered.
     */
    private boolean mNeedToDispatch;

    /**
     * Register a content observer. If the dispatch is pending, the Uri in the pending
     * dispatches should be dispatched.
     *
     * @param observer The content observer to be registered.
     * @see android.database.Cursor#registerContentObserver(ContentObserver observer)
     */
    public void registerContentObserver(ContentObserver observer) {
        if (observer != null) {
            List<Uri> uriList = null;
            synchronized (mObserverList) {
                if (!mObserverList.contains(observer)) {
                    mObserverList.add(observer);
                }

                // Only the first observer registered after URIs were queued receives them. The
                // queue is then emptied, so later observers never see them.
                if (mNeedToDispatch) {
                    uriList = new ArrayList<Uri>(mDispatchUri);
                    mNeedToDispatch = false;
                    mDispatchUri.clear();
                }
            }

            // Callbacks run outside the lock, so an observer that registers or dispatches from its
            // callback does not block on the list.
            if (uriList != null) {
                for (Uri uri : uriList) {
                    observer.dispatchChange(true, uri);
                }
            }
        }
    }

    /**
     * Unregister a content observer.
     *
     * @param observer The content observer to be removed.
     * @see android.database.Cursor#unregisterContentObserver(ContentObserver observer)
     */
    public void unregisterContentObserver(ContentObserver observer) {
        if (observer != null) {
            synchronized (mObserverList) {
                mObserverList.remove(observer);
            }
        }
    }

    /**
     * Close the observer list.
     */
    public void close() {
        synchronized (mObserverList) {
            mObserverList.clear();
        }
    }

    /**
     * Dispatch the content observer change if there are content observers to be dispatched,
     * otherwise put the URI on pending dispatch list.  See
     * {@link android.database.ContentObserver#dispatchChange(boolean selfChange, Uri uri)}.
     */
    public void dispatchChange(Uri uri) {
        List<ContentObserver> observerList;
        synchronized (mObserverList) {
            // A copy is made under the lock, so observers can register or unregister while
            // callbacks run.
            observerList = new ArrayList<ContentObserver>(mObserverList);

            if (observerList.isEmpty()) {
                // Duplicates and null URIs are queued as given. Each entry is delivered once, in
                // arrival order.
                mNeedToDispatch = true;
                mDispatchUri.add(uri);
                return;
            }
        }

        for (ContentObserver contentObserver : observerList) {
            contentObserver.dispatchChange(true, uri);
        }
    }
}
