/*
 * Keeps at most a fixed number of key/value pairs, each with its own expiry time, in a list
 * ordered from most to least recently put or read. Every put, get and remove first drops expired
 * entries. Because put and get move an entry to the front, the entry evicted from the back of a
 * full cache is the least recently used one. The list is touched only inside synchronized methods.
 */
package com.velnenor.video.aggregation.feedclient;

import android.os.SystemClock;

import java.util.LinkedList;
import java.util.ListIterator;

public class ExpirableCache<K, V> {

    private final LinkedList<CacheEntry<K, V>> mList;

    private final int mCapacity;

    private final long mDefaultExpireMills;

    public ExpirableCache(int capacity, long defaultExpireMills) {
        if (capacity <= 0 || defaultExpireMills <= 0) {
            throw new IllegalArgumentException("capacity or defaultExpireMills cannot be 0 or negative");
        }
        mCapacity = capacity;
        mDefaultExpireMills = defaultExpireMills;
        mList = new LinkedList<CacheEntry<K, V>>();
    }

    public synchronized void clear() {
        mList.clear();
    }

    public void put(K key, V value) {
        put(key, value, mDefaultExpireMills);
    }

    /**
     * expireAfter is relative to currentTime(), so put(k, v, 500) at time 1000 gives an expiry of
     * 1500.
     */
    public synchronized void put(K key, V value, long expireAfter) {
        // Remove Expired
        removeExpired(currentTime());

        // Remove existing entry for the key if any.
        removeEntry(key);

        // Create entry
        CacheEntry<K, V> e = new CacheEntry<K, V>(
                key,
                value,
                currentTime() + expireAfter
        );

        // The old entry for the key was already removed above, so putting an existing key again
        // never evicts another entry. For example, capacity 2 holding [B, A]: put(C) drops A and
        // leaves [C, B].
        if (mList.size() >= mCapacity) {
            mList.removeLast();
        }
        mList.addFirst(e);
    }

    public V get(K key) {
        removeExpired(currentTime());
        CacheEntry<K, V> e = findAndMoveToFirst(key);
        return e == null ? null : e.get();
    }

    public V remove(K key) {
        removeExpired(currentTime());
        CacheEntry<K, V> e = removeEntry(key);
        return e != null ? e.get() : null;
    }

    /**
     * Moving the hit to the front keeps the back of the list as the least recently used entry for
     * eviction.
     */
    private synchronized CacheEntry<K, V> findAndMoveToFirst(K key) {
        ListIterator<CacheEntry<K, V>> iter = mList.listIterator();
        while (iter.hasNext()) {
            CacheEntry<K, V> entry = iter.next();
            if (entry.isMatch(key)) {
                iter.remove();
                mList.addFirst(entry);
                return entry;
            }
        }
        return null;
    }

    private synchronized CacheEntry<K, V> removeEntry(K key) {
        ListIterator<CacheEntry<K, V>> iter = mList.listIterator();
        while (iter.hasNext()) {
            CacheEntry<K, V> entry = iter.next();
            if (entry.isMatch(key)) {
                iter.remove();
                return entry;
            }
        }
        return null;
    }

    private synchronized void removeExpired(long current) {
        ListIterator<CacheEntry<K, V>> iter = mList.listIterator();
        while (iter.hasNext()) {
            CacheEntry<K, V> e = iter.next();
            if (e.isExpired(current)) {
                iter.remove();
            }
        }
    }

    /* package */ long currentTime() {
        // Milliseconds since boot, so changes to the wall clock neither shorten nor extend
        // entries.
        return SystemClock.elapsedRealtime();
    }

    private static class CacheEntry<K, V> {
        private final K mKey;
        private final V mValue;
        private final long mExpire;

        private CacheEntry(K key, V value, long expire) {
            mKey = key;
            mValue = value;
            mExpire = expire;
        }

        /**
         * The comparison is strict, so an entry expiring at 1500 is still returned at 1500 and
         * dropped at 1501.
         */
        private boolean isExpired(long current) {
            return current > mExpire;
        }

        private V get() {
            return mValue;
        }

        /**
         * Matching calls equals on the stored key with the given key as the argument.
         */
        private boolean isMatch(K key) {
            return mKey.equals(key);
        }
    }
}
