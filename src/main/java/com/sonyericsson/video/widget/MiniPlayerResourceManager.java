package com.sonyericsson.video.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.TypedValue;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.WindowUtils;

/**
 * Manage resources used by mini player.
 */
public class MiniPlayerResourceManager {

    // Rate of the remove view height/width to the mini player height.
    private static final float REMOVE_VIEW_SIZE_RATIO = 0.8F;

    // Rate of the remove view radius to the mini player height.
    private static final float REMOVE_VIEW_RADIUS_RATIO = 0.25F;

    // Rate of the X mark size to the mini player height.
    private static final float REMOVE_VIEW_X_SIZE_RATIO = 0.14F;

    /**
     * Get size of the remove view.
     *
     * @param context Context.
     * @return Size of the remove view.
     */
    public static int getRemoveViewSize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Null param is not allowed");
        }
        // Sizes truncate toward zero. Example: a height of 303 gives 242.
        float size = getMiniPlayerHeight(context) * REMOVE_VIEW_SIZE_RATIO;
        return (int) size;
    }

    /**
     * Get radius of the Remove view.
     *
     * @param context Context.
     * @return The radius of the remove view.
     */
    public static float getRemoveViewRadius(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Null param is not allowed");
        }
        // Example: a height of 303 gives a radius of 75.75.
        return getMiniPlayerHeight(context) * REMOVE_VIEW_RADIUS_RATIO;
    }

    /**
     * Get size of the X mark of the remove view.
     *
     * @param context Context.
     * @return The size of the X mark.
     */
    public static float getRemoveViewXSize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Null param is not allowed");
        }
        return getMiniPlayerHeight(context) * REMOVE_VIEW_X_SIZE_RATIO;
    }

    /**
     * Get width of the mini player.
     *
     * @param context Context.
     * @return Width of the mini player.
     */
    public static int getMiniPlayerWidth(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Null param is not allowed");
        }

        // The width comes from the shorter side of the real screen, so it does not change with
        // orientation. Example: 1080x1920 with a ratio of 0.5 gives 540.
        final int shortSideSize = getWindowShortestSize(context);
        final Resources res = context.getResources();
        final float widthRatio = getMiniPlayerWidthRatio(res);
        return (int) (shortSideSize * widthRatio);
    }

    /**
     * Get height of the mini player.
     *
     * @param context Context.
     * @return Height of the mini player.
     */
    public static int getMiniPlayerHeight(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Null param is not allowed");
        }
        final Resources res = context.getResources();
        final float aspectRatio = getMiniPlayerAspectRatio(res);
        // Example: a width of 540 with an aspect ratio of 0.5625 gives 303.75, truncated to 303.
        final float height = getMiniPlayerWidth(context) * aspectRatio;
        return (int) height;
    }

    /**
     * Get the start padding of the remove view.
     *
     * @param context Context.
     * @param removeViewWidth Width of the remove view.
     * @return Start padding of the remove view.
     */
    public static int getRemoveViewPaddingStart(Context context, int removeViewWidth) {
        if (context == null || removeViewWidth <= 0) {
            throw new IllegalArgumentException("Parameter is invalid");
        }

        int padding;
        // In landscape or on a tablet, the padding centers the remove view horizontally. Example:
        // a 1920 display width and a 242 view give 960 - 121 = 839.
        if (context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE ||
                DeviceProperty.isTablet(context.getResources())) {
            final Point size = WindowUtils.getDisplaySize(context);
            padding = (int)(size.x * 0.5F - removeViewWidth * 0.5F);
        } else {
            padding = context.getResources().getDimensionPixelSize(R.dimen.mini_player_padding_end);
        }
        return padding;
    }

    /**
     * Get the center Y of the mini player.
     *
     * @param context Context.
     * @return The center Y of the mini player.
     */
    public static int getMiniPlayerCenterY(Context context) {
        final int padding =
                context.getResources().getDimensionPixelSize(R.dimen.mini_player_padding_bottom);
        // Half the player height plus the bottom padding. Unlike the other getters, context is not
        // checked here.
        final int centerY = (int)(getMiniPlayerHeight(context) * 0.5F) + padding;
        return centerY;
    }

    private static int getWindowShortestSize(Context context) {
        final Point point = WindowUtils.getRealSize(context);
        return Math.min(point.x, point.y);
    }

    private static float getMiniPlayerWidthRatio(Resources res) {
        final TypedValue widthRatioVal = new TypedValue();
        // The dimen must be stored as a plain float. getFloat reads the raw data as a float.
        res.getValue(R.dimen.mini_player_width_ratio, widthRatioVal, true);
        return widthRatioVal.getFloat();
    }

    private static float getMiniPlayerAspectRatio(Resources res) {
        final TypedValue aspectRatioVal = new TypedValue();
        res.getValue(R.dimen.mini_player_aspect_ratio, aspectRatioVal, true);
        return aspectRatioVal.getFloat();
    }
}
