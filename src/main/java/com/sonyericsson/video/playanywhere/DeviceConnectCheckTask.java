/*
 * Holds a pre-process step until the route manager has seen a device connection notification. If
 * it already has, the callback completes at once. Otherwise a background task waits and then
 * completes it on the main thread.
 */
package com.sonyericsson.video.playanywhere;

import android.os.AsyncTask;
import android.os.Bundle;

import com.sonyericsson.video.player.IPreProcessTask;
import com.sonyericsson.video.player.PreProcessTaskManager;

/**
 * Check PlayAnywhere connection status.
 */
public class DeviceConnectCheckTask implements IPreProcessTask {

    private final MediaRouteManagerWrapper mMediaRouteManager;

    private PreProcessTaskManager.PreProcessTaskCallback mCallback;
    private AsyncTask<Void, Void, Void> mTask;

    public DeviceConnectCheckTask(MediaRouteManagerWrapper mediaRouteManager) {
        if (mediaRouteManager == null) {
            throw new IllegalArgumentException("Argument is not allowed to be null!");
        }
        mMediaRouteManager = mediaRouteManager;
    }

    @Override
    public void preProcess(PreProcessTaskManager.PreProcessTaskCallback callback) {
        if (mMediaRouteManager.isDeviceConnectionNotified()) {
            callback.done(true);
        } else {
            mCallback = callback;
            mTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Blocks for at most the manager's bounded wait; the returned flag is ignored,
                    // so a timeout proceeds like a notification.
                    mMediaRouteManager.waitUntilDeviceConnectionNotified();
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Always reports success, even after a timeout.
                    mCallback.done(true);
                };
            };
            mTask.execute();
        }
    }

    @Override
    public void saveState(Bundle outState) {
        // No state to save.
    }

    @Override
    public void cancel() {
        if (mTask != null) {
            // Passing false leaves the wait uninterrupted, but a cancelled AsyncTask skips
            // onPostExecute, so the callback never fires.
            mTask.cancel(false);
        }
    }

}
