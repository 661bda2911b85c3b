package com.sonyericsson.video.player.controller;

import com.sonyericsson.video.player.controller.VideoPlayerController.MediaPlayerListener;

import java.util.LinkedList;
import java.util.List;

/**
 * Builder class for MediaPlayerListeners used in VideoPlayerController.
 */
public class MediaPlayerListenerListBuilder {

    /**
     * Static, so one test listener is shared by all builders. build() consumes it, so it is
     * attached to the next built list only.
     */
    private static MediaPlayerListener mListenerForTest;
    private LinkedList<MediaPlayerListener> mListeners = new LinkedList<MediaPlayerListener>();

    /**
     * Adds given listener to the list that will be returned in the "build" method.
     *
     * @param listener To add to list.
     * @return this for chaining.
     */
    public MediaPlayerListenerListBuilder add(final MediaPlayerListener listener) {
        mListeners.add(listener);
        return this;
    }

    /**
     * Builds the list of listener and invalidates the builder by nullifying the list.
     * Do NOT call this more than once.
     *
     * @return the built list of listeners.
     */
    public List<MediaPlayerListener> build() {
        if (mListenerForTest != null) {
            // The test listener is appended after every added listener, so it is notified last.
            mListeners.add(mListenerForTest);
        }
        LinkedList<MediaPlayerListener> listeners = mListeners;
        // After this, add() and build() throw NullPointerException. The returned list is the
        // builder's own list, not a copy.
        mListeners = null;
        setListenerForTest(null);
        return listeners;
    }

    /**
     * Sets the Listener that will be attached in every Controller's mediaPlayerListenerList,
     * only to be used by tests. Remember to set the value to null after test is done!
     *
     * @param listener the MediaPlayerListener to be notified.
     */
    public static void setListenerForTest(final MediaPlayerListener listener) {
        mListenerForTest = listener;
    }
}
