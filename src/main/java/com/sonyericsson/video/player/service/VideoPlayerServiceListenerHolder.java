/*
 * Keeps a list of VideoPlayerServiceListener objects without duplicates, guarded by this object's
 * lock; getAll hands out a copy so callers can iterate while others add or remove.
 */
package com.sonyericsson.video.player.service;

import java.util.ArrayList;
import java.util.List;

class VideoPlayerServiceListenerHolder {

    private List<VideoPlayerServiceListener> mListeners
            = new ArrayList<VideoPlayerServiceListener>();

    VideoPlayerServiceListenerHolder() {
    }

    synchronized void add(VideoPlayerServiceListener l) {
        if (!mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    synchronized void remove(VideoPlayerServiceListener l) {
        if (mListeners.contains(l)) {
            mListeners.remove(l);
        }
    }

    List<VideoPlayerServiceListener> getAll() {
        List<VideoPlayerServiceListener> ret = new ArrayList<VideoPlayerServiceListener>();
        // The copy is taken under the lock, so it never sees a half-finished add, remove or clear.
        synchronized (this) {
            ret.addAll(mListeners);
        }
        return ret;
    }

    synchronized void clear() {
        mListeners.clear();
    }

    synchronized boolean isEmpty() {
        return mListeners.isEmpty();
    }
}
