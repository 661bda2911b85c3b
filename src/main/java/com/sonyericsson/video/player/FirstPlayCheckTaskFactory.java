package com.sonyericsson.video.player;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.sonyericsson.video.player.abs.AbsFirstPlayCheckTask;
import com.sonyericsson.video.player.abs.AbsUtils;
import com.sonyericsson.video.vu.VUUtils;

/**
 * FirstPlayCheckTask factory class.
 */
public final class FirstPlayCheckTaskFactory {

    private FirstPlayCheckTaskFactory() {
        // Nothing to do.
    }

    /**
     * Creates FirstPlayCheckTask.
     *
     * @param activity Activity
     * @param playlistSeed PlaylistSeed
     * @param savedInstanceState Bundle at the time of onSaveInstanceState of Activity
     * @param listener the sequential listener for first play check Tasks
     * @return the FirstPlayCheckTask if target is Abs or VU. If not, it will be returned null.
     */
    public static IPreProcessTask createTask(Activity activity, PlaylistSeed playlistSeed, String mimeType,
            Bundle savedInstanceState, IFirstPlayCheckListener listener) {

        // Activity, seed and listener are required. mimeType and savedInstanceState are not
        // checked here.
        if (activity == null || playlistSeed == null || listener == null) {
            throw new IllegalArgumentException("parameters must not be null.");
        }
        IPreProcessTask task = null;
        PlaylistSeedParams playlistSeedParams = playlistSeed.getParams();
        // Only params of type 2 can get a task, and any other type returns null.
        if (playlistSeedParams.getType() != 2) {
            return task;
        }

        Uri uri = playlistSeedParams.getUri();
        boolean isAbs = AbsUtils.isAbsContent(uri);
        boolean isVU = VUUtils.isVUContent(uri, mimeType);

        // Abs is checked first, so content that matches both gets the Abs task, and content that
        // matches neither gets null. The VU task does not receive savedInstanceState.
        if (isAbs) {
            task = new AbsFirstPlayCheckTask(activity, listener, playlistSeed, savedInstanceState);
        } else if (isVU) {
            task = new VULocalFirstPlayCheckTask(activity, listener, playlistSeed);
        }
        return task;
    }
}
