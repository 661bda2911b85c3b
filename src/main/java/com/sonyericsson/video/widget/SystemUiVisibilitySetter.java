package com.sonyericsson.video.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sonyericsson.video.common.DeviceProperty;
import com.velnenor.ui.support.SystemUiVisibilityWrapper;

/**
 * Set visibility flags for views.
 */
public final class SystemUiVisibilitySetter {

    /**
     * To show the system bar.
     */
    private static final int SYSTEM_VISIBLE_FLAG = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

    /**
     * To hide the system bar when immersive mode is not supported.
     */
    private static final int SYSTEM_INVISIBLE_FLAG_WITHOUT_IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LOW_PROFILE;

    /**
     * To hide the system bar when immersive mode is supported.
     */
    private static final int SYSTEM_INVISIBLE_FLAG = SYSTEM_INVISIBLE_FLAG_WITHOUT_IMMERSIVE
            | View.SYSTEM_UI_FLAG_IMMERSIVE;

    /**
     * Prevent instantiation of this class.
     */
    private SystemUiVisibilitySetter() {
    }

    /**
     * Sets the system UI visibility flags specific to the Sony platform to the given view,
     * as well as layout flags and background transparency to the given window.
     * The flags are set differently depending on the Android- and platform versions,
     * and as transparency is only supported on certain platforms, any transparency flags
     * will then be ignored where it is not supported.
     *
     * @param activity the activity that this function will operate for.
     * @param view the view where Sony specific UI visibility flags should be set on.
     * @param isRoundedCorners rounded corners are to be set, if supported.
     */
    public static void set(Activity activity,
            View view,
            boolean isRoundedCorners) {
        if (activity == null || view == null) {
            return;
        }

        // Set the desired system UI visibility flags that are to be active when both the
        // navigation- and status bars are visible.
        SystemUiVisibilityWrapper sysUiWrapper = SystemUiVisibilityWrapper.newInstance(view);
        // Layout flags let the content lay out behind both bars while they are shown.
        sysUiWrapper.setVisibilityFlag(SYSTEM_VISIBLE_FLAG, true);

        // FLAG_TRANSLUCENT_STATUS and FLAG_TRANSLUCENT_NAVIGATION exist from API 19. Older
        // releases fall back to the platform wrapper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat or later, set the translucent window flags for both bars.
            setStatusBarTransparency(activity, true);
            setNavigationBarTransparency(activity, true);
        } else if (sysUiWrapper.supportsTranslucentBackground()
                && sysUiWrapper.supportsTranslucentBackgroundOpacity(-2)) {
            // Use the platform's translucent background where it is supported.
            sysUiWrapper.setTranslucentBackground(true);
            sysUiWrapper.setTranslucentBackgroundOpacity(-1);
        }

        // Applied only when both requested and supported by the wrapper.
        if (isRoundedCorners && sysUiWrapper.supportsRoundedCorners()) {
            // Also set rounded corners, if supported.
            sysUiWrapper.setRoundedCorners(true);
        }

        // Apply the flags to the view and its window.
        sysUiWrapper.apply();
    }

    /**
     * This method sets the visibility properties of a view.
     * The flags specifies that the system bar should be visible.
     * This method differs from {@link #set(Activity, View, boolean)} in
     * that it only sets the visibility of the system bar,
     * and does not modify the visibilities of other elements.
     *
     * @param view the view where the flags should be set.
     * @see #set(Activity, View, boolean)
     * @see #setNavibarVisibility(Activity, View, boolean, boolean)
     */
    public static void setVisibilityFlags(View view) {
        if (view != null) {
            SystemUiVisibilityWrapper sysUiWrapper = SystemUiVisibilityWrapper.newInstance(view);
            // The flags go through the wrapper and then straight to the view. The direct call
            // replaces every visibility bit with SYSTEM_VISIBLE_FLAG, so any hide bits are
            // cleared.
            sysUiWrapper.setVisibilityFlag(SYSTEM_VISIBLE_FLAG, true);
            sysUiWrapper.apply();
            view.setSystemUiVisibility(SYSTEM_VISIBLE_FLAG);
        }
    }

    /**
     * Reset visibility flags for the navigation bar but not touch the status bar.
     *
     * @param view the view where the flags should be set.
     */
    public static void resetVisibilityFlagsForNaviBar(View view) {
        if (view != null) {
            // Only LAYOUT_HIDE_NAVIGATION is removed; every other bit, including the status bar
            // ones, is kept.
            int flags = view.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            SystemUiVisibilityWrapper sysUiWrapper = SystemUiVisibilityWrapper.newInstance(view);
            sysUiWrapper.setVisibilityFlag(flags, true);
            sysUiWrapper.apply();
            view.setSystemUiVisibility(flags);
        }
    }

    /**
     * Return if the device supports rounded corner.
     *
     * @param view the view where the information comes from.
     * @return {@code true} rounded corner is supported, otherwise false.
     */
    public static boolean supportsRoundedCorners(final View view) {
        // Returns false for a null view.
        boolean supportsRoundedCorners = false;
        if (view != null) {
            SystemUiVisibilityWrapper sysUiWrapper = SystemUiVisibilityWrapper.newInstance(view);
            supportsRoundedCorners = sysUiWrapper.supportsRoundedCorners();
        }
        return supportsRoundedCorners;
    }

    /**
     * Sets the visibility of the status bar. Because this method sets additional flags defined by
     * the platform as well, it is not the same as just calling setSystemUiVisibility(int).
     *
     * @param activity Caller activity.
     * @param view the target to set the visibility of the status bar.
     * @param visible true if the status bar should be made visible,
     *        false if it should be hidden.
     * @param transparentFullscreen background is to be transparent when full screen.
     */
    public static void setStatusBarVisibility(
            Activity activity, View view, boolean visible, boolean transparentFullscreen) {
        // Changes translucency for the status bar only; the hide bits below cover both bars.
        setVisibility(activity, view, visible, transparentFullscreen, false, true);
    }

    /**
     * Sets the visibility of the navigation bar. Because this method sets additional flags defined
     * by the platform as well, it is not the same as just calling setSystemUiVisibility(int).
     *
     * @param activity Caller activity.
     * @param view the target to set the visibility of the navigation bar.
     * @param visible true if the navigation bar should be made visible,
     *        false if it should be hidden.
     * @param transparentFullscreen background is to be transparent when full screen.
     */
    public static void setNavibarVisibility(
            Activity activity, View view, boolean visible, boolean transparentFullscreen) {
        // Changes translucency for the navigation bar only; the hide bits below cover both bars.
        setVisibility(activity, view, visible, transparentFullscreen, true, false);
    }

    /**
     * Sets the visibility of the navigation bar and the status bar. Because this method sets
     * additional flags defined by the platform as well, it is not the same as just calling
     * setSystemUiVisibility(int).
     *
     * @param activity Caller activity.
     * @param view the target to set the visibility of the navigation bar.
     * @param visible true if the navigation bar and the status bar should be made visible,
     *        false if it should be hidden.
     * @param transparentFullscreen background is to be transparent when full screen.
     */
    public static void setNavibarAndStatusBarVisibility(
            Activity activity, View view, boolean visible, boolean transparentFullscreen) {
        setVisibility(activity, view, visible, transparentFullscreen, true, true);
    }

    /**
     * Sets the system UI visibility flags specific to the Sony platform to the given view,
     * as well as layout flags and background transparency to the given window.
     * The flags are set differently depending on the Android- and platform versions,
     * and as transparency is only supported on certain platforms, any transparency flags
     * will then be ignored where it is not supported.
     *
     * @param activity the activity that this function will operate for.
     * @param view the view where Sony specific UI visibility flags should be set on.
     * @param visible true if system bars are to be visible when full screen,
     *        false if visualization is to be removed when full screen.
     * @param transparentFullscreen background is to be transparent when full screen.
     * @param setNavibar the visibility for navibar is to be set.
     * @param setStatusBar the visibility for status bar is to be set.
     */
    private static void setVisibility(final Activity activity,
            final View view,
            final boolean visible,
            final boolean transparentFullscreen,
            final boolean setNavibar,
            final boolean setStatusBar) {

        // A null activity or view makes this a no-op.
        if (activity == null || view == null) {
            return;
        }

        // Clear previous flags in case they have been set already.
        int systemUiVisibility = view.getSystemUiVisibility();
        // Clear the hide bits first so that visible=true shows the bars again, and so a stale
        // IMMERSIVE bit does not survive. The layout bits are kept.
        systemUiVisibility &= ~(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);

        // Set the desired system UI visibility flags that are to be active when both
        // the navigation- and status bars are hidden. These vary depending on platform.
        if (!visible) {
            // SYSTEM_UI_FLAG_IMMERSIVE is added only where the device reports immersive support.
            if (!DeviceProperty.isImmersiveModeSupported()) {
                systemUiVisibility |= SYSTEM_INVISIBLE_FLAG_WITHOUT_IMMERSIVE;
            } else {
                systemUiVisibility |= SYSTEM_INVISIBLE_FLAG;
            }
        }

        // Below API 19, only the plain setSystemUiVisibility call further down takes effect, with
        // no wrapper and no window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat or later, also apply the flags via the wrapper and
            // set the translucent window flags for the requested bars.
            SystemUiVisibilityWrapper sysUiWrapper = SystemUiVisibilityWrapper.newInstance(view);
            sysUiWrapper.setVisibilityFlag(systemUiVisibility, true);
            sysUiWrapper.apply();

            // Translucency is set from transparentFullscreen even when the bars are being shown.
            if (setNavibar) {
                setNavigationBarTransparency(activity, transparentFullscreen);
            }
            if (setStatusBar) {
                setStatusBarTransparency(activity, transparentFullscreen);
            }
        }

        // Apply the flags to the view.
        view.setSystemUiVisibility(systemUiVisibility);
    }

    /**
     * Set both status bar and navigation bar colors.
     * @param activity The current activity.
     * @param statusBarColor The color to set status bar.
     * @param navigationBarColor The color to set navigation bar.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarAndNavigationBarColor(final Activity activity,
            final int statusBarColor, final int navigationBarColor) {
        // Window.setStatusBarColor and setNavigationBarColor need API 21.
        if (activity != null && DeviceProperty.isLollipopOrLater()) {
            // On Lollipop or later this clears the translucent flag and sets
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, which the color setters below need in order to
            // have any effect. The true argument makes no difference there.
            setStatusBarTransparency(activity, true);
            final Window window = activity.getWindow();
            if (window != null) {
                int targetNaviColor = navigationBarColor;
                /*
                 * On M or later, when the navigation bar is not at the bottom
                 * and the color is transparent, use black instead.
                 */
                if (DeviceProperty.isMOrLater() && !DeviceProperty.isNavigationBarBottom(activity.getResources())
                        && targetNaviColor == 0) {
                    // Fully opaque black in ARGB; 0 is fully transparent.
                    targetNaviColor = 0xFF000000;
                }
                window.setStatusBarColor(statusBarColor);
                window.setNavigationBarColor(targetNaviColor);
            }
        }
    }

    /**
     * Sets the transparency for the status bar.
     *
     * @param activity the activity on which to set the transparency.
     * @param transparent true if the status bar should be transparent, false if not.
     * @see #setTransparency(Activity, boolean, int)
     */
    private static void setStatusBarTransparency(final Activity activity,
            final boolean transparent) {
        setTransparency(activity, transparent, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * Sets the transparency for the navigation bar.
     *
     * @param activity the activity on which to set the transparency.
     * @param transparent true if the navigation bar should be transparent, false if not.
     * @see #setTransparency(Activity, boolean, int)
     */
    private static void setNavigationBarTransparency(final Activity activity,
            final boolean transparent) {
        setTransparency(
                activity, transparent, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    /**
     * Sets the transparency for a bar of choice.
     *
     * @param activity the activity on which to set the transparency.
     * @param transparent true if the specified bar should be transparent, false if not.
     * @param barTypeFlag the flag identifying the bar to set the transparency for,
     *        such as {@link WindowManager.LayoutParams#FLAG_TRANSLUCENT_STATUS} or
     *        {@link WindowManager.LayoutParams#FLAG_TRANSLUCENT_NAVIGATION}.
     */
    private static void setTransparency(final Activity activity, final boolean transparent,
            final int barTypeFlag) {
        // The activity is not null-checked here; each caller checks it first.
        Window window = activity.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // From Lollipop the transparent argument is ignored: the translucent flag is always
            // cleared and the window draws the bar backgrounds itself.
            if (DeviceProperty.isLollipopOrLater()) {
                // On Lollipop or later, clear the translucent flag and let the window
                // draw the system bar backgrounds.
                layoutParams.flags &= ~barTypeFlag;
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
            } else if (transparent) {
                // Below Lollipop, set the translucent flag for the bar.
                layoutParams.flags |= barTypeFlag;
            } else {
                // Taking care of selecting non-transparent for the bar background.
                layoutParams.flags &= ~barTypeFlag;
            }
            // Flag changes take effect only once the attributes are passed back to the window.
            window.setAttributes(layoutParams);
        }
    }
}
