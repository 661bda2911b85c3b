package com.sonyericsson.video.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.video.R;

/**
 * A BidiUtils class provides utility functions for BIDI.
 */
public final class BidiUtils {

    /**
     * Checks if the language in current locale is a RTL language.
     *
     * @param context
     *                 application or activity context.
     * @return
     *         True if the language in current locale is a RTL language.
     */
    public static boolean isRtlLanguage(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        // Reads the layout direction bits of the configuration, so it follows the resolved layout
        // direction rather than the locale string.
        boolean isRtl = (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_LAYOUTDIR_RTL) != 0;
        return isRtl;
    }

    /**
     * Adjusts margin of the newly added navigation bar on the right side in case of RTL language.
     *
     * @param view bar, should not be null.
     */
     public static void adjustNavigationBarMargin(View view, Activity activity) {
        if ((view == null) || (activity == null)) {
            throw new IllegalArgumentException("parameters cannot be null");
        }

        if (isRtlLanguage(activity)) {
            int margin = 0;
            // The start margin is 0 while TalkBack is on, and the navigation bar width otherwise.
            if (!DeviceProperty.isTalkBackOn(activity)) {
                margin = activity.getResources().getDimensionPixelSize(
                        R.dimen.navigation_bar_width);
            }
            // The view's layout params must be MarginLayoutParams, or the cast throws
            // ClassCastException. In LTR the margin is never touched, including not being reset.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lp.setMarginStart(margin);
            view.setLayoutParams(lp);
        }
   }

    /**
     * BidiUtils class cannot be instantiated
     * because this class have only static methods.
     */
    private BidiUtils() {
           // Empty
    }
}
