package com.sonyericsson.video.player;

import android.app.Activity;

import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;

/**
 * Tracker helper class, which handles init and start-stop session script of video player in
 * Easy Tracker.
 */
public final class PlaybackTracker {

    /**
     * Starts tracking start session event in UI activities. Called in onStart of activity.
     * @param activity current activity.
     */
    public static void startPlaybackTrack(Activity activity) {
        UserSetting userSetting = UserSetting.getInstance(activity);
        EasyTrackerWrapper easyTracker = EasyTrackerWrapper.getInstance();
        // Tracking is turned on only when the settings are loaded and network usage was accepted;
        // init runs before the session starts.
        easyTracker.init(activity, userSetting.isLoaded() && userSetting.isNetworkUsageAccepted());
        easyTracker.startActivitySession();
    }

    /**
     * Stops tracking stop session event in UI activities. Called in onStop of activity.
     */
    public static void stopPlaybackTrack() {
        // Pairs with startPlaybackTrack; call it from onStop.
        EasyTrackerWrapper.getInstance().stopActivitySession();
    }
}
