package com.sonyericsson.video.details;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.TypedValue;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.WindowUtils;

/**
 * Calculator that calculates player size optimized for details screen
 *
 */
public final class DetailPlayerSizeCalculator {

    /**
     * Get main pane width
     * @param activity Activity
     *
     * @return main pane width or -1 if width is not available
     * @throws IllegalArgumentException Throw when activity doesn't exist
     */
    public static int getMainPaneWidth(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Parameters are not allowed to be null");
        }
        int width = -1;
        Resources res = activity.getResources();
        if (res != null) {
            width = getWindowWidth(activity);
            if (width != -1) {
                int weightMain = res.getInteger(R.integer.details_main_pain_width_ratio);
                int weightSub = res.getInteger(R.integer.details_sub_pain_width_ratio);
                // Integer weights split the window, rounded down. For 1920 px with weights 2 and
                // 1, that gives 1920 * 2 / 3 = 1280. Weights summing to 0 throw
                // ArithmeticException.
                width = (width * weightMain) / (weightMain + weightSub);
            }
        }
        return width;
    }

    /**
     * Get player width
     * @param activity Activity
     * @param hasSubList True if sub list exists
     *
     * @return player width
     * @throws IllegalArgumentException Throw when activity doesn't exist
     */
    public static int getPlayerWidth(Activity activity, boolean hasSubList) {
        if (activity == null) {
            throw new IllegalArgumentException("Parameters are not allowed to be null");
        }
        // Without a sub list the player spans the whole window. Either branch can return -1.
        return hasSubList ? getMainPaneWidth(activity) : getWindowWidth(activity);
    }

    /**
     * Get player height by using main pane width and predefined aspect ratio
     * @param activity the activity
     *
     * @return player height or -1 if height is not available
     */
    public static int getPlayerHeight(Activity activity) {
        int height = -1;
        // Height always follows the main pane width, whatever width getPlayerWidth returned.
        int width = getMainPaneWidth(activity);
        if (width != -1) {
            height = getPlayerHeightFromWidth(activity, width);
        }
        return height;
    }

    private static int getWindowWidth(Activity activity) {
        Point p = WindowUtils.getWindowSize(activity);
        // -1 when the window size cannot be obtained.
        return (p == null) ? -1 : p.x;
    }

    /**
     * Get player height by using width and predefined aspect ratio
     * @param activity the activity
     * @param playerWidth width of the player
     *
     * @return Player height
     */
    private static int getPlayerHeightFromWidth(Activity activity, int playerWidth) {
        int playerHeight = -1;
        if (playerWidth != -1) {
            TypedValue val = new TypedValue();
            // The dimension is read as a plain float width/height ratio, with references resolved.
            activity.getResources().getValue(R.dimen.detail_player_screen_aspect_ratio, val, true);
            float aspect = val.getFloat();
            // The cast truncates. A 1000 px width with ratio 1.25 gives 800. A ratio of 0 gives
            // Integer.MAX_VALUE.
            playerHeight = (int)(playerWidth / aspect);
        }
        return playerHeight;
    }

}
