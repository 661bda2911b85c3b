/*
 * Relays change notifications from a source cursor or ContentObservable to its own observers,
 * subscribing to the source lazily. A private SelfObserver is put on the source when the first
 * observer registers. It is taken off when the last observer unregisters or all are removed. Each
 * change it receives is re-dispatched through SafeContentObservable, so observers registered later
 * are also told of an earlier change. The synchronized register and unregister methods keep
 * mIsRegistered in step with the source subscription.
 */
package com.sonyericsson.video.browser.provider.cursor;

import android.database.ContentObservable;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

/**
 * A SafeContentObservable that relays changes of a cursor or observable,
 * registering on the source only while it has observers.
 */
public class MediateObservable extends SafeContentObservable {

    /**
     * Hides whether the source is a Cursor or a ContentObservable, so the subscription logic is
     * written once.
     */
    private interface Registrar {
        void register(ContentObserver observer);
        void unregister(ContentObserver observer);
    }

    private static class CursorRegistrar implements Registrar {
        private final Cursor mCursor;
        CursorRegistrar(Cursor cursor) {
            mCursor = cursor;
        }
        @Override
        public void register(ContentObserver observer) {
            mCursor.registerContentObserver(observer);
        }

        @Override
        public void unregister(ContentObserver observer) {
            mCursor.unregisterContentObserver(observer);
        }
    }

    private static class ObservableRegistrar implements Registrar {
        private final ContentObservable mObservable;
        ObservableRegistrar(ContentObservable observable) {
            mObservable = observable;
        }
        @Override
        public void register(ContentObserver observer) {
            mObservable.registerObserver(observer);
        }

        @Override
        public void unregister(ContentObserver observer) {
            mObservable.unregisterObserver(observer);
        }
    }

    private class SelfObserver extends ContentObserver {

        public SelfObserver() {
            // With a null handler, onChange runs on whatever thread the source dispatches from.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Going through dispatchChange also sets the replay flag kept by
            // SafeContentObservable.
            MediateObservable.this.dispatchChange(selfChange, uri);
        }
    }

    private final SelfObserver mObserver = new SelfObserver();
    private final Registrar mRegistrar;
    /**
     * True only while mObserver is subscribed to the source. It prevents a second subscription and
     * an unregister of something never registered.
     */
    private boolean mIsRegistered;

    private MediateObservable(Registrar registrar) {
        mRegistrar = registrar;
    }

    public static MediateObservable create(ContentObservable observable) {
        return new MediateObservable(new ObservableRegistrar(observable));
    }

    public static MediateObservable create(Cursor cursor) {
        return new MediateObservable(new CursorRegistrar(cursor));
    }

    @Override
    public synchronized void registerObserver(ContentObserver observer) {
        // Only the first observer triggers the subscription to the source.
        if (!mIsRegistered) {
            mRegistrar.register(mObserver);
            mIsRegistered = true;
        }
        super.registerObserver(observer);
    }

    @Override
    public synchronized void unregisterObserver(ContentObserver observer) {
        super.unregisterObserver(observer);
        // The size is checked after the removal, so dropping the last observer ends the source
        // subscription.
        if (mIsRegistered && 0 >= mObservers.size()) {
            mRegistrar.unregister(mObserver);
            mIsRegistered = false;
        }
    }

    @Override
    public synchronized void unregisterAll() {
        super.unregisterAll();
        // After unregisterAll no observers remain, so the source subscription is dropped whenever
        // it exists.
        if (mIsRegistered) {
            mRegistrar.unregister(mObserver);
            mIsRegistered = false;
        }
    }
}
