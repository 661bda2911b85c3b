/*
 * Shares one ContentObserver registration on a single URI among many listeners grouped by cursor.
 * addObserver files listeners in a list keyed by cursor and registers the inner observer with the
 * resolver on the first add. removeObserver and removeAll drop entries and unregister once the map
 * is empty, so the resolver registration lasts only while some cursor still has a listener. On a
 * change, MyObserver forwards it through notifyChange to every listener of every cursor, passing
 * the observed URI rather than the changed one, and the mIsObserve flag keeps register and
 * unregister from running twice.
 */
package com.sonyericsson.video.browser.provider;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class ObserverProxy {

    private final ContentResolver mResolver;

    private final Uri mObserveUri;

    private boolean mIsObserve;

    private final ContentObserver mObserver;

    /**
     * Maps each cursor to its listeners; a cursor's entry is removed as soon as its list empties,
     * so an empty map means nothing is listening.
     */
    private Map<Cursor, List<ContentObserver>> mObserverMap
            = new ConcurrentHashMap<Cursor, List<ContentObserver>>();

    ObserverProxy(Handler handler, ContentResolver resolver, Uri observeUri) {
        if (handler == null || resolver == null || observeUri == null) {
            throw new IllegalArgumentException("null perameter is not allowed");
        }
        mResolver = resolver;
        mObserveUri = observeUri;
        mObserver = new MyObserver(handler);
    }

    void addObserver(Cursor key, ContentObserver observer) {
        if (null == key) {
            throw new IllegalArgumentException("key should not be null.");
        }
        synchronized (this) {
            List<ContentObserver> list = mObserverMap.get(key);
            if (null == list) {
                list = new LinkedList<ContentObserver>();
                mObserverMap.put(key, list);
            }
            // Duplicates are allowed, so the same observer added twice is called twice per change
            // and needs two removals.
            list.add(observer);
            startObserve();
        }
    }

    void removeObserver(Cursor key, ContentObserver observer) {
        if (null == key) {
            throw new IllegalArgumentException("key should not be null.");
        }
        synchronized (this) {
            List<ContentObserver> list = mObserverMap.get(key);
            if (null != list) {
                list.remove(observer);
                if (list.isEmpty()) {
                    mObserverMap.remove(key);
                }

                if (mObserverMap.isEmpty()) {
                    stopObserve();
                }
            }
        }

    }

    void removeAll(Cursor key) {
        if (null == key) {
            throw new IllegalArgumentException("key should not be null.");
        }
        mObserverMap.remove(key);
        if (mObserverMap.isEmpty()) {
            stopObserve();
        }
    }

    private void startObserve() {
        if (!mIsObserve) {
            mIsObserve = true;
            mResolver.registerContentObserver(mObserveUri, true, mObserver);
        }
    }

    private void stopObserve() {
        if (mIsObserve) {
            mResolver.unregisterContentObserver(mObserver);
            mIsObserve = false;
        }
    }

    private class MyObserver extends ContentObserver {

        /**
         * Both onChange overloads funnel into notifyChange; the changed URI passed in here is
         * dropped.
         */
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            notifyChange(selfChange);
        }

        @Override
        public void onChange(boolean selfChange) {
            notifyChange(selfChange);
            super.onChange(selfChange);
        }

        MyObserver(Handler handler) {
            super(handler);
        }

    }

    private void notifyChange(boolean selfChange) {
        for (List<ContentObserver> list : mObserverMap.values()) {
            notifyChangeToList(list, selfChange);
        }
    }

    private void notifyChangeToList(List<ContentObserver> baselist, boolean selfChange) {
        List<ContentObserver> tmp;
        synchronized (this) {
            // The list is copied under the lock so callbacks run outside it, and a listener that
            // adds or removes observers during its own callback does not disturb this iteration.
            tmp = new ArrayList<ContentObserver>(baselist);
        }
        for (ContentObserver callback : tmp) {
            if (null != callback) {
                callback.onChange(selfChange, mObserveUri);
            }
        }
    }

}
