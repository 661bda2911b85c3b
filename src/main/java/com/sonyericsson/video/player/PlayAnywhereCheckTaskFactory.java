/*
 * Builds a DeviceConnectCheckTask for the PlayAnywhere pre-playback check from the media route
 * manager wrapper that the activity exposes through MediaRouteManagerWrapperAccessable. createTask
 * returns null when the activity is null, does not implement that interface (which is logged as an
 * error), or supplies no wrapper, so callers must handle a null task.
 */
package com.sonyericsson.video.player;

import android.app.Activity;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.playanywhere.DeviceConnectCheckTask;
import com.sonyericsson.video.playanywhere.MediaRouteManagerWrapper;

/**
 * Factory for making task for PlayAnywhere checking.
 */
final class PlayAnywhereCheckTaskFactory {

    /**
     * Create task for PlayAnywhere checking.
     *
     * @param activity the activity instance.
     * @return task object.
     */
    static IPreProcessTask createTask(final Activity activity) {
        DeviceConnectCheckTask object = null;
        if (activity != null) {
            MediaRouteManagerWrapper mediaRouteManager = getMediaRouteManagerWrapper(activity);
            if (mediaRouteManager != null) {
                object = new DeviceConnectCheckTask(mediaRouteManager);
            }
        }
        return object;
    }

    private static MediaRouteManagerWrapper getMediaRouteManagerWrapper(final Activity activity) {
        MediaRouteManagerWrapper mediaRouteManager = null;
        // The cast is tried directly instead of tested first; a ClassCastException is logged and
        // leaves the result null.
        try {
            MediaRouteManagerWrapperAccessable mediaRouteManagerWrapperAccessable =
                (MediaRouteManagerWrapperAccessable)activity;
            mediaRouteManager = mediaRouteManagerWrapperAccessable.getMediaRouteManagerWrapper();
        } catch (ClassCastException err) {
            Logger.e("Activity does not implement MediaRouteManagerWrapperAccessable!");
        }
        return mediaRouteManager;
    }
}
