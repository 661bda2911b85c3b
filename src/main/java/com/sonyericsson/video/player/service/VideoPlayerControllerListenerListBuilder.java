package com.sonyericsson.video.player.service;

import java.util.ArrayList;
import java.util.List;

/**
 * A class for generating a list of {@link VideoPlayerControllerListener}.
 *
 */
public class VideoPlayerControllerListenerListBuilder {

    private List<VideoPlayerControllerListener> mListeners;
    /**
     * Static, so it is appended to every list built afterwards until set back to null.
     */
    private static VideoPlayerControllerListener mListenerForTest;

    /**
     * Constructor.
     */
    public VideoPlayerControllerListenerListBuilder() {
        mListeners = new ArrayList<VideoPlayerControllerListener>();
    }

    /**
     * Add listener to list.
     * @param listener listener
     * @return builder itself
     */
    public VideoPlayerControllerListenerListBuilder add(VideoPlayerControllerListener listener) {
        mListeners.add(listener);
        return this;
    }

    /**
     * Build the list of VideoPlayerControllerListener.
     * @return list of VideoPlayerControllerListener
     */
    public List<VideoPlayerControllerListener> build() {
        if (mListenerForTest != null) {
            // The test listener always comes after the listeners added earlier.
            mListeners.add(mListenerForTest);
        }
        List<VideoPlayerControllerListener> listeners = mListeners;
        // The builder is single-use: the list is handed over, not copied, and a later add throws
        // NullPointerException.
        mListeners = null;
        return listeners;
    }

    /**
     * Set Listener for test purpose.
     * @param listener listener added to every built list
     */
    public static void setListenerForTest(VideoPlayerControllerListener listener) {
        mListenerForTest = listener;
    }
}
