/*
 * Static helpers that report player actions and settings to the shared EasyTrackerWrapper
 * singleton, resolving category, action and label strings from resources through the given
 * Context. Each method fetches the singleton per call and does nothing when the Context is null,
 * because the strings cannot be resolved without it. Most helpers send an event with an empty
 * label and value 0. repeatUsers and playMode instead set custom dimensions, and playerPageView
 * records a page view. The private constructor means the class is only used through its static
 * methods.
 */
package com.sonyericsson.video.player;

import android.content.Context;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.tracker.CustomDimension;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;

/**
 * A class to track events which occur in the player.
 */
class PlayerEventTracker {
    // Constructor
    private PlayerEventTracker() {
        // Do nothing.
    }

    /**
     * Tracks a manual track change.
     *
     * @param context the Context to operate.
     */
    static void manualTrackChange(Context context) {
        // A null Context skips tracking entirely instead of failing, since every string below
        // comes from resources.
        if (context != null) {
            EasyTrackerWrapper easyTracker = EasyTrackerWrapper.getInstance();
            easyTracker.trackEvent(context.getString(R.string.category_player_control),
                    context.getString(R.string.player_manual_track_change), "", 0L);
        }
    }

    /**
     * Records a switch to the mini player made with the button; unlike most events here it sends a
     * resource label instead of an empty one.
     */
    static void miniPlayerByButton(Context context) {
        if (context != null) {
            EasyTrackerWrapper easyTracker = EasyTrackerWrapper.getInstance();
            easyTracker.trackEvent(context.getString(R.string.category_player_mini_control),
                    context.getString(R.string.player_to_mini_player),
                    context.getString(R.string.label_button), 0L);
        }
    }

    /**
     * The action string is chosen from the background playback setting as it reads at call time,
     * so call this after the setting has been stored.
     */
    static void backgroundPlaySetting(Context context) {
        if (context != null) {
            if (UserSetting.getInstance(context).isBackgroundPlay()) {
                EasyTrackerWrapper easyTracker = EasyTrackerWrapper.getInstance();
                easyTracker.trackEvent(context.getString(R.string.category_option),
                        context.getString(R.string.background_playback_on_setting), "", 0L);
            } else {
                EasyTrackerWrapper easyTracker = EasyTrackerWrapper.getInstance();
                easyTracker.trackEvent(context.getString(R.string.category_option),
                        context.getString(R.string.background_playback_off_setting), "", 0L);
            }
        }
    }

    /**
     * Sets the repeat-users dimension to true through CustomDimension rather than sending an
     * event.
     */
    static void repeatUsers(Context context) {
        if (context != null) {
            EasyTrackerWrapper easyTracker = EasyTrackerWrapper.getInstance();
            CustomDimension.setRepeatUsers(easyTracker, context, true);
        }
    }

    static void contentDuration(Context context, long contentDuration) {
        // A duration of zero or less is treated as unknown and nothing is sent.
        if ((contentDuration > 0) && (context != null)) {
            // Milliseconds become minutes and are rounded to the nearest whole minute, e.g. 150000
            // ms gives 2.5 and label "3", 29999 ms gives about 0.5 and label "0".
            double minutes = (double)contentDuration / 1000 / 60;
            String contentDurationLabel = String.valueOf(Math.round(minutes));
            if (!TextUtils.isEmpty(contentDurationLabel)) {
                EasyTrackerWrapper easyTracker = EasyTrackerWrapper.getInstance();
                easyTracker.trackEvent(context.getString(R.string.category_content_duration),
                        context.getString(R.string.content_duration), contentDurationLabel, 0L);
            }
        }
    }

    static void playMode(Context context) {
        if (context != null) {
            // The current play mode is read from the user setting, and its toString value is
            // stored in custom dimension slot 6.
            UserSetting.PlayMode playMode = UserSetting.getInstance(context).getPlayMode();
            EasyTrackerWrapper easyTracker = EasyTrackerWrapper.getInstance();
            easyTracker.setCustomDimension(6, playMode.toString());
        }
    }

    /**
     * Records a page view under the player category instead of an event.
     */
    static void playerPageView(Context context) {
        if (context != null) {
            EasyTrackerWrapper easyTracker = EasyTrackerWrapper.getInstance();
            easyTracker.trackPageView(context.getString(R.string.category_player));
        }
    }

    /**
     * Records a scene search as a player-control event with an empty label and value 0.
     */
    static void sceneSearch(Context context) {
        if (context != null) {
            EasyTrackerWrapper easyTracker = EasyTrackerWrapper.getInstance();
            easyTracker.trackEvent(context.getString(R.string.category_player_control),
                    context.getString(R.string.player_scene_search), "", 0L);
        }
    }

    /**
     * Records a manual rotation as a player-control event with an empty label and value 0.
     */
    static void manualRotate(Context context) {
        if (context != null) {
            EasyTrackerWrapper easyTracker = EasyTrackerWrapper.getInstance();
            easyTracker.trackEvent(context.getString(R.string.category_player_control),
                    context.getString(R.string.player_manual_rotate), "", 0L);
        }
    }

}
