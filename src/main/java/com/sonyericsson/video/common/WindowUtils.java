package com.sonyericsson.video.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.sonyericsson.video.R;

/**
 * Window Utils Class.
 */
public final class WindowUtils {

    /**
     * Gets window full size.
     *
     * @param activity Activity
     * @return Window size or null if error
     */
    public static Point getWindowSize(final Activity activity) {
        // Null only when the activity has no resources or no window. Otherwise this is the display
        // size from getDisplaySize, not the window's own bounds.
        Point windowSize = null;
        Resources resources = activity.getResources();
        Window window = activity.getWindow();

        if (resources != null && window != null) {
            windowSize = getDisplaySize(activity);
        }
        return windowSize;
    }

    /**
     * Get the display size.
     *
     * @param context Context
     * @return the display size
     */
    public static Point getDisplaySize(final Context context) {
        // Display.getSize leaves out system decorations such as the navigation bar. Use
        // getRealSize when the full physical size is needed.
        Point ret = new Point();
        WindowManager wm = (WindowManager)context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getSize(ret);
        return ret;
    }

    /**
     * Get the real display size.
     *
     * @param context Context
     * @return the display size
     */
    public static Point getRealSize(final Context context) {
        Point ret = new Point();
        WindowManager wm = (WindowManager)context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Includes the areas taken by system decorations, so it is never smaller than
        // getDisplaySize on the same display.
        display.getRealSize(ret);
        return ret;
    }

    /**
     * gets status bar height.
     * @param context Application context.
     * @return status bar height in pixel.
     */
    public static int getStatusBarHeight(final Context context) {
        // Stays 0 when the platform has no "status_bar_height" dimen (identifier 0) or the lookup
        // throws NotFoundException.
        int height = 0;
        try {
            int resourceId = context.getResources().getIdentifier(
                    "status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                height = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Resources.NotFoundException e) {
        }
        return height;
    }

    /**
     * Set the view GONE if there is no navigation bar.
     *
     * @param view The view set to GONE.
     * @param activity The activity
     */
    public static void setGoneIfNoNaviBar(final View view, final Activity activity) {
        if (view != null && activity != null) {
            // Hidden when TalkBack is on, a hardware menu key exists, or the navigation bar is not
            // at the bottom. The view is never made VISIBLE here, so it keeps whatever visibility
            // it already had.
            if (DeviceProperty.isTalkBackOn(activity)
                    || DeviceProperty.hasHWMenuKey(activity)
                    || !DeviceProperty.isNavigationBarBottom(activity.getResources())) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adjust navigation bar.
     * Set end padding to avoid the view under the navigation bar.
     *
     * @param view The view to be handled.
     * @param context Application context.
     */
    public static void adjustPaddingEndForNavibar(final View view, final Context context) {
        if (view != null && context != null) {
            // Stays 0 with a hardware menu key or TalkBack. The right padding is then overwritten
            // with 0, dropping any earlier value.
            int navibarWidthPx = 0;
            if (!DeviceProperty.hasHWMenuKey(context)
                    && !DeviceProperty.isTalkBackOn(context)) {
                navibarWidthPx = getPaddingEndForNavibar(context);
            }
            view.setPadding(view.getPaddingLeft(),
                    view.getPaddingTop(),
                    navibarWidthPx,
                    view.getPaddingBottom());
        }
    }

    /**
     * Adjust navigation bar.
     * Set margin end to avoid the view under the navigation bar.
     *
     * @param view The view to be handled.
     * @param context Application context.
     */
    public static void adjustMarginEndForNavibar(final View view, final Context context) {
        if (view != null && context != null) {
            int rightMarginPx = getPaddingEndForNavibar(context);
            // The cast throws ClassCastException if the parent's layout params are not
            // MarginLayoutParams. Null params leave the view untouched.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)view
                    .getLayoutParams();
            if (lp != null) {
                // Only the right margin is replaced. It becomes 0 with a hardware menu key or
                // TalkBack.
                lp.setMargins(lp.leftMargin,
                        lp.topMargin,
                        rightMarginPx,
                        lp.bottomMargin);
                view.setLayoutParams(lp);
                view.requestLayout();
            }
        }
    }

    /**
     * Adjust navigation bar.
     * Set bottom padding to avoid the view under the navigation bar.
     *
     * @param view The view to be handled.
     * @param activity The activity.
     */
    public static void adjustPaddingBottomForNavibar(final View view, final Activity activity) {
        if (view != null && activity != null) {
            // Only the bottom padding is replaced. It becomes 0 with a hardware menu key or
            // TalkBack.
            int naviBarHeightPx = getPaddingBottomForNavibar(activity);
            view.setPadding(view.getPaddingLeft(),
                    view.getPaddingTop(),
                    view.getPaddingRight(),
                    naviBarHeightPx);
        }
    }

    /**
     * Converts the screen pixel size. (ex. the size of 720*1280 to 540*960)
     *
     * @param orgSize The original size
     * @param windowBaseSize Base size of the window
     * @param activity The activity
     * @param isBaseWidth true: convert using width, false: convert using height
     * @return The converted size.
     */
    public static int convertPixelSize(final int orgSize, final int windowBaseSize,
            final Activity activity, final boolean isBaseWidth) {
        // With a null activity the size is returned unchanged.
        int retSize = orgSize;

        if (activity != null) {
            float convRatio = 0.0f;
            if (isBaseWidth) {
                convRatio = windowBaseSize / (float)getDisplaySize(activity).x;
            } else {
                convRatio = windowBaseSize / (float)getDisplaySize(activity).y;
            }
            // Example: orgSize 101, base 540, display width 720 gives ratio 0.75 and 75.75, which
            // the cast truncates to 75.
            retSize = (int)(orgSize * convRatio);
        }
        return retSize;
    }

    /**
     * Get end padding for navigation bar.
     *
     * @param context The context.
     * @return the End padding for navigation bar size.
     */
    public static int getPaddingEndForNavibar(final Context context) {
        int navibarWidthPx = 0;
        // Same condition as in adjustPaddingEndForNavibar. The result is the app dimen
        // navigation_bar_width, or 0.
        if (!DeviceProperty.hasHWMenuKey(context)
                && !DeviceProperty.isTalkBackOn(context)) {
            navibarWidthPx = context.getResources().
                    getDimensionPixelSize(R.dimen.navigation_bar_width);
        }
        return navibarWidthPx;
    }

    /**
     * Get bottom padding for navigation bar.
     *
     * @param context The context.
     * @return the Bottom padding for navigation bar size.
     */
    private static int getPaddingBottomForNavibar(final Context context) {
        int naviBarHeightPx = 0;
        // Returns the app dimen navigation_bar_height, or 0 with a hardware menu key or TalkBack.
        if (!DeviceProperty.hasHWMenuKey(context)
                && !DeviceProperty.isTalkBackOn(context)) {
            naviBarHeightPx = context.getResources().
                    getDimensionPixelSize(R.dimen.navigation_bar_height);
        }
        return naviBarHeightPx;
    }
}
