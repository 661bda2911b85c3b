/*
 * Relays change events from a LastPlayedVideoInfo to a single observer. start() adds an internal
 * listener once, guarded by a flag, and stop() removes it and clears the flag. When the listener
 * fires, it calls start() before notifying the observer, so registration is re-asserted on every
 * change.
 */
package com.sonyericsson.video.database;

import android.content.Intent;

import com.sonyericsson.video.common.LastPlayedVideoInfo;

/**
 * This class notifies when the last played video information changes.
 */
public class LastPlayContentChangeNotifier {

    /**
     * Observer.
     */
    public interface LastPlayContentChangeObserver {
        /**
         * Called when the last played video information changes.
         */
        void onLastPlayContentsChanged();
    }

    private final LastPlayedVideoInfo mLastPlayedVideoInfo;

    private final LastPlayContentChangeObserver mLastPlayContentChangeObserver;

    /**
     * Keeps start() from adding the listener twice; stop() clears it so that the next start()
     * registers again.
     */
    private boolean mIsObserverRegistered;

    private final LastPlayedVideoInfo.OnChangeListener mPreviewSettingOnChangeListener =
            new LastPlayedVideoInfo.OnChangeListener() {

        @Override
        public void onChange(Intent intent) {
            // Adds the listener only if the flag was cleared; while already registered, this call
            // does nothing.
            start();
            mLastPlayContentChangeObserver.onLastPlayContentsChanged();
        }
    };

    /**
     * Constructor.
     * @param preview {@link LastPlayedVideoInfo}
     * @param ob {@link LastPlayContentChangeObserver}
     */
    public LastPlayContentChangeNotifier(LastPlayedVideoInfo preview,
            LastPlayContentChangeObserver ob) {
        if (preview == null) {
            throw new IllegalArgumentException("PreviewSetting not allowed to be null");
        }
        if (ob == null) {
            throw new IllegalArgumentException("MetadataChangeObserver not allowed to be null");
        }
        mLastPlayedVideoInfo = preview;
        mLastPlayContentChangeObserver = ob;
    }

    /**
     * Starts monitoring.
     */
    public void start() {
        if (!mIsObserverRegistered) {
            mLastPlayedVideoInfo.addListener(mPreviewSettingOnChangeListener);
        }
        mIsObserverRegistered = true;
    }

    /**
     * Stops monitoring.
     */
    public void stop() {
        // Runs whatever the flag says, then resets the flag so that start() can register again.
        mLastPlayedVideoInfo.removeListener(mPreviewSettingOnChangeListener);
        mIsObserverRegistered = false;
    }

}
