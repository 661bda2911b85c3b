package com.sonyericsson.video.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewPropertyAnimator;

import com.sonyericsson.video.R;
import com.sonyericsson.video.widget.SystemUiVisibilitySetter;

/**
 * Action bar wrapper.
 * This class has responsibility to handle given activity's action bar.
 * in the following manner:
 * <ul>
 * <li>Show / Hide toolbar</li>
 * <li>Show / Hide translucent background</li>
 * <li>Colorize translucent background</li>
 * <li>Translate action bar</li>
 * </ul>
 */
public class ActionBarWrapper {

    /**
     *  Action bar fade in / out anim duration.
     */
    private static final int ACTION_BAR_FADE_ANIM_DURATION = 175;

    /**
     * Interface which can access ActionBarWrapper.
     */
    public interface IActionBarWrapperAccessible {
        /**
         * Get ActionBarWrapper.
         *
         * @return ActionBarWrapper.
         */
        ActionBarWrapper getActionBarWrapper();
    }

    private final int mDefaultAppBarElevation;
    private final int mRootViewId;
    private final ActionBarVisibilityController mActionBarVisController;
    private final ViewColorAlphaAnimController mBgAlphaAnimController;
    private final Activity mActivity;
    private final ActionBar mActionBar;
    private final View mActionBarView;
    private final View mWrapperView;
    private final View mBackgroundView;
    private final int mHeaderColor;
    private final int mStatusBarOverlayColor;
    private final TransparentSolidDrawable mTransparentSolidDrawable
        = new TransparentSolidDrawable();
    private final Context mContext;
    private final int mTitleTextStyleId;

    private View.OnClickListener mHomeAsUpClickListener;

    private int mOrientation;
    private boolean mIsEnableActionBarShadow;

    /**
     * The activity must be an AppCompatActivity, because of the cast below. Its layout must
     * contain toolbar_wrapper, which is used without a null check.
     */
    private ActionBarWrapper(final Activity activity, final int rootViewId, int titleTextStyleId,
            boolean enableSystemBackground) {
        mContext = activity.getApplicationContext();
        mActivity = activity;
        mRootViewId = rootViewId;
        final View rootView = mActivity.findViewById(rootViewId);
        if (rootView != null) {
            // Recomputes the background height on every layout of the root view.
            rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right,
                        int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    adjustBackgroundViewSize();
                }
            });
        }

        mDefaultAppBarElevation =
            activity.getResources().getDimensionPixelSize(R.dimen.action_bar_elevation);
        mWrapperView = activity.findViewById(R.id.toolbar_wrapper);
        mTransparentSolidDrawable.setSolid();
        mWrapperView.setBackground(mTransparentSolidDrawable);
        if (DeviceProperty.isLollipopOrLater()) {
            setOutlineProvider();
        }

        mHeaderColor = ResourceUtils.getColor(activity, R.color.material_primary);
        mActionBarView = getActionBarView(activity);
        mBackgroundView = mWrapperView.findViewById(R.id.toolbar_background);
        mTitleTextStyleId = titleTextStyleId;
        mOrientation = activity.getResources().getConfiguration().orientation;
        mActionBar = ((AppCompatActivity)activity).getSupportActionBar();
        mStatusBarOverlayColor = ResourceUtils.getColor(activity, R.color.status_bar_overlay_color);
        // When false, setBackgroundColor runs before mBgAlphaAnimController is assigned. The final
        // field still reads null there, so only the status bar and shadow parts take effect. The
        // shadow flag ends up true.
        if (enableSystemBackground) {
            adjustBackgroundViewSize();
            resizeActionBar();
        } else {
            setBackgroundColor(activity, true);
            mWrapperView.setPadding(0, 0, 0, 0);
            int statusBarColor = ResourceUtils.getColor(activity,
                    R.color.status_bar_color);
            SystemUiVisibilitySetter.setStatusBarAndNavigationBarColor(activity, statusBarColor, 0);
        }

        if (mBackgroundView != null) {
            mBgAlphaAnimController = new ViewColorAlphaAnimController(mBackgroundView);
        } else {
            mBgAlphaAnimController = null;
        }
        mActionBarVisController = new ActionBarVisibilityController();
    }

    /**
     * Get action bar height.
     *
     * @param context Context
     * @return action bar height
     */
    public static int getActionBarHeight(Context context) {

        if (context == null) {
            throw new IllegalArgumentException("null context is not allowed");
        }
        TypedValue tv = new TypedValue();
        int height = 0;

        // Returns 0 when the theme does not define actionBarSize.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            height = context.getResources().
                    getDimensionPixelSize(tv.resourceId);
        }
        return height;
    }

    /**
     * Get action bar view instance from framework.
     *
     * @param activity The activity which holds action bar view.
     * @return Created action bar view
     */
    public static View getActionBarView(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("null activity is not allowed");
        }
        View actionBarView = null;
        // AppCompat activities use the app's toolbar id. Other activities look up the framework
        // action_bar id by name, where 0 means not found. The result may be null.
        if (activity instanceof AppCompatActivity) {
            actionBarView = activity.findViewById(R.id.toolbar);
        } else {
            int actionBarId = activity.getResources()
                    .getIdentifier("action_bar", "id", "android");
            if (actionBarId != 0) {
                actionBarView = activity.getWindow().findViewById(actionBarId);
            }
        }
        return actionBarView;
    }


    /**
     * Get ActionBarWrapper.
     *
     * @param object Object which may be IActionBarWrapperAccessible.
     * @return ActionBarWrapper. It may be null.
     */
    public static ActionBarWrapper get(Object object) {
        if (object instanceof IActionBarWrapperAccessible) {
            return ((IActionBarWrapperAccessible)object).getActionBarWrapper();
        } else {
            return null;
        }
    }

    /**
     * Constructor.
     *
     * @param activity The activity which holds action bar view.
     * @param rootViewId The root view id which contains action bar.
     */
    public ActionBarWrapper(Activity activity, int rootViewId) {
        // Passes true for the system background, so the background is sized and the toolbar is
        // resized.
        this(activity, rootViewId, 0, true);
    }

    /**
     * Constructor.
     *
     * @param activity The activity which holds action bar view.
     * @param rootViewId The root view id which contains action bar.
     * @param titleTextStyleId The title text style id.
     */
    public ActionBarWrapper(Activity activity, int rootViewId, int titleTextStyleId) {
        this(activity, rootViewId, titleTextStyleId, true);

    }

    /**
     * Constructor.
     *
     * @param activity The activity which holds action bar view.
     * @param enableSystemBackground Define system background color.
     */
    public ActionBarWrapper(Activity activity, boolean enableSystemBackground) {
        // A rootViewId of 0 is passed on; the layout listener is added only when a view with that
        // id is found.
        this(activity, 0, 0, enableSystemBackground);
    }

    /**
     * Update view.
     *
     * @param newConfig The new device configuration
     */
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs only on a real orientation change. If mActionBarView is null, mOrientation is left
        // unchanged.
        if (mActionBarView != null && mOrientation != newConfig.orientation) {
            adjustBackgroundViewSize();
            resizeActionBar();
            mOrientation = newConfig.orientation;
        }
    }

    /**
     * Set action bar title. CharSequence version.
     *
     * @param title Action bar title.
     */
    public void setTitle(CharSequence title) {
        mActionBar.setTitle(title);
    }

    /**
     * Set action bar title. String resource id version.
     *
     * @param resId Action bar title string resource id.
     */
    public void setTitle(int resId) {
        mActionBar.setTitle(resId);
    }

    /**
     * Get action bar title.
     *
     * @return Action bar title. if title is not exist, null will be returned.
     */
    public CharSequence getTitle() {
        return mActionBar.getTitle();
    }

    /**
     * Enable/Disable action bar home item with its content description.
     *
     * @param displayShowHome Enable/Disable action bar home item.
     * @param stringId Content description of the home action.
     */
    public void setHomeAction(boolean displayShowHome, CharSequence stringId) {
        mActionBar.setDisplayShowHomeEnabled(displayShowHome);
        mActionBar.setHomeActionContentDescription(stringId);
    }

    /**
     * Replace the indicator drawable of the "Home" button by given resource id and
     * accessibility content description.
     *
     * @param resourceId Resource ID of a drawable to show as an action bar icon.
     * @param accessibilityDescriptionStringId This is StringResId, the banner
     *                          used to navigate to your app.
     */
    public void setHomeAsUpIndicatorResource(int resourceId
                                            , int accessibilityDescriptionStringId) {
        // A non-positive id falls back to drawer_back_icn.
        if (resourceId > 0) {
            mActionBar.setHomeAsUpIndicator(resourceId);
        } else {
            mActionBar.setHomeAsUpIndicator(R.drawable.drawer_back_icn);
        }
        mActionBar.setHomeActionContentDescription(accessibilityDescriptionStringId);
    }

    /**
     * Replace the indicator drawable of the "Home" button by given drawable and
     * accessibility content description.
     *
     * @param indicator A drawable to set as the indicator
     * @param accessibilityDescription Content description of the home action.
     */
    public void setHomeAsUpIndicatorResource(Drawable indicator
                                            , CharSequence accessibilityDescription) {
        if (indicator != null) {
            mActionBar.setHomeAsUpIndicator(indicator);
        } else {
            mActionBar.setHomeAsUpIndicator(R.drawable.drawer_back_icn);
        }

        mActionBar.setHomeActionContentDescription(accessibilityDescription);
    }

    /**
     * Enable the "home" button in the corner of the action bar.
     * (Note that this is the application home/up affordance on the action bar,
     * not the systemwide home button.)
     *
     * @param showHomeAsUp true to enable "Up" navigation
     * @param listener A callback specific for the Up navigation behavior.
     */
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp, View.OnClickListener listener) {
        // Passing false does not turn Up off. The listener is always replaced, and null clears it.
        if (showHomeAsUp) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
        mHomeAsUpClickListener = listener;
    }

    /**
     * Set custom view for action bar.
     *
     * @param view Custom view.
     */
    public void setCustomView(View view) {
        mActionBar.setDisplayShowCustomEnabled(view != null);
        if (view != null) {
            mActionBar.setCustomView(view);
        }
    }

    /**
     * Reset action bar position by resetting translationY to 0.
     */
    public void resetScrollPosition() {
        if (mWrapperView != null) {
            mWrapperView.setTranslationY(0.0f);
        }
    }

    /**
     * Set action bar position by setting translationY to given position.
     *
     * @param position scroll position.
     */
    public void setScrollPosition(float position) {
        if (mWrapperView != null) {
            mWrapperView.setTranslationY(position);
        }
    }

    /**
     * Get current display options. @see ActionBar.
     *
     * @return Flags indicating desired display modes such as
     * {@link ActionBar#DISPLAY_USE_LOGO} and {@link ActionBar#DISPLAY_HOME_AS_UP}
     */
    public int getDisplayOptions() {
        return mActionBar.getDisplayOptions();
    }

    /**
     * Set display options. @see ActionBar.
     *
     * @param options A combination of the bits defined by the DISPLAY_ constants
     * defined in {@link ActionBar}.
     */
    public void setDisplayOptions(int options) {
        mActionBar.setDisplayOptions(options);
    }

    /**
     * Check if action bar is shown.
     *
     * @return true if action bar is shown. Otherwise false.
     */
    public boolean isShowing() {
        return mActionBarVisController.isShowing();
    }

    /**
     * Hide action bar.
     *
     * @param withAnim period of hiding action bar with animation or not. true for animation hiding.
     */
    public void hide(final boolean withAnim) {
        mActionBarVisController.hide(withAnim);
    }

    /**
     * Show action bar.
     *
     * @param withAnim period of showing action bar with animaiton or not. true for animation
     *                 showing.
     */
    public void show(final boolean withAnim) {
        mActionBarVisController.show(withAnim);
    }

    /**
     * Set action bar background color.
     *
     * @param activity The activity which holds action bar.
     * @param colorize To colorize the background or not.
     */
    public void setBackgroundColor(Activity activity, boolean colorize) {
        // When not colorized, the status bar color is 0, which is fully transparent, and the
        // shadow is turned off.
        int color;
        int statusBarColor = 0;
        if (colorize) {
            statusBarColor = mStatusBarOverlayColor;
            color = mHeaderColor;
        } else {
            color = Color.TRANSPARENT;
        }
        if (mBgAlphaAnimController != null) {
            mBgAlphaAnimController.setColorAndAlphaAnim(colorize, color);
        }
        SystemUiVisibilitySetter.setStatusBarAndNavigationBarColor(activity, statusBarColor, 0);
        setEnableActionBarShadow(colorize);
    }

    /**
     * Set background alpha.
     *
     * @param alpha Background alpha value. Valid range is 0.0 to 1.0.
     */
    public void setBackgroundColorAlpha(float alpha) {
        if (mBackgroundView != null) {
            if (mBgAlphaAnimController != null) {
                // Cancels any running color animation so it cannot overwrite the alpha set here.
                mBgAlphaAnimController.cancel();
            }
            mBackgroundView.setAlpha(alpha);
        }
        // Elevation scales with alpha; for example, 8 px at alpha 0.5 gives a translationZ of 4.
        // It is applied only while the shadow is enabled.
        setActionBarElevation(mDefaultAppBarElevation * alpha);
    }

    /**
     * Called when a Home/Up indicator selected.
     *
     * @param view The home/up indicator layout
     */
    public void onHomeAsUpClicked(View view) {
        if (mHomeAsUpClickListener != null) {
            mHomeAsUpClickListener.onClick(view);
        }
    }

    /**
     * Set background with a Drawable.
     *
     * @param d The drawable to set as the background
     */
    public void setBackgroundDrawable(Drawable d) {
        mActionBar.setBackgroundDrawable(d);
    }

    /**
     * Add menu visibility listener to action bar.
     *
     * @param listener A callback specific for the panel menu.
     */
    public void addOnMenuVisibilityListener(ActionBar.OnMenuVisibilityListener listener) {
        mActionBar.addOnMenuVisibilityListener(listener);
    }

    /**
     * Remove menu visibility listener from action bar.
     *
     * @param listener A callback specific for the panel menu.
     */
    public void removeOnMenuVisibilityListener(ActionBar.OnMenuVisibilityListener listener) {
        mActionBar.removeOnMenuVisibilityListener(listener);
    }

    /**
     * Get status of action bar background color.
     *
     * @return true if action bar background is colorized.
     */
    public boolean isBackgroundColorized() {
        return mBgAlphaAnimController != null ? mBgAlphaAnimController.isColorized() : false;
    }

    /**
     * Turn off animation and show background.
     *
     * @param activity The activity which holds action bar.
     */
    public void showBackgroundColorWithoutAnimation(Activity activity) {
        setBackgroundColor(activity, true);
        setBackgroundColorAlpha(1.0f);
    }

    private void setEnableActionBarShadow(boolean enable) {
        mIsEnableActionBarShadow = enable;
        setActionBarShadow(mIsEnableActionBarShadow);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setActionBarShadow(boolean enable) {
        if (DeviceProperty.isLollipopOrLater()) {
            if (enable) {
                ViewPropertyAnimator animator = mWrapperView.animate();
                animator.z(mDefaultAppBarElevation);
                animator.setDuration(ACTION_BAR_FADE_ANIM_DURATION);
                animator.start();
            } else {
                mWrapperView.animate().cancel();
                mWrapperView.setZ(0);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setActionBarElevation(float elevation) {
        // Cancels the wrapper's animator, which also stops any pending shadow z animation.
        if (DeviceProperty.isLollipopOrLater() && mIsEnableActionBarShadow) {
            mWrapperView.animate().cancel();
            mWrapperView.setTranslationZ(elevation);
        }
    }

    /**
     * mIsShowing is set at once, even when animating, so isShowing reports the target state, not
     * the fade in progress.
     */
    private class ActionBarVisibilityController {
        /**
         * Hides both the action bar and the wrapper, and removes the wrapper from layout. show()
         * must undo both steps.
         */
        private final Runnable mHideEndAction = new Runnable() {
            @Override
            public void run() {
                mActionBar.hide();
                mWrapperView.setVisibility(View.GONE);
            }
        };

        private boolean mIsShowing = true;

        /**
         * Show action bar with or without animation.
         */
        void show(boolean withAnim) {
            // Cancelling first stops a pending hide from running its end action after this show.
            // withEndAction runnables do not run on cancel.
            mActionBarView.animate().cancel();
            mWrapperView.setVisibility(View.VISIBLE);
            mActionBar.show();
            if (!withAnim) {
                mActionBarView.setAlpha(1.0f);
                mIsShowing = true;
            } else {
                // The fade starts from the current alpha, so a half-finished hide fades back from
                // where it stopped.
                mActionBarView.animate()
                    .alpha(1.0f)
                    .setDuration(ACTION_BAR_FADE_ANIM_DURATION)
                    .start();
                mIsShowing = true;
            }
        }

        /**
         * Hide action bar.
         */
        void hide(boolean withAnim) {
            mActionBarView.animate().cancel();

            if (!withAnim) {
                // Without animation, the end action runs at once. Alpha is left as it was, and
                // show restores it.
                mHideEndAction.run();
                mIsShowing = false;
            } else {
                mActionBarView.animate()
                    .alpha(0.0f)
                    .setDuration(ACTION_BAR_FADE_ANIM_DURATION)
                    .withEndAction(mHideEndAction)
                    .start();
                mIsShowing = false;
            }
        }

        /**
         * Get status of action bar.
         *
         * @return true if action bar is showing.
         */
        boolean isShowing() {
            return mIsShowing;
        }
    }

    /**
     * Applies only when the action bar view is a Toolbar. The start inset comes from a dimension,
     * and the end inset is kept as it is.
     */
    private void resizeActionBar() {
        if (mActionBarView instanceof Toolbar) {
            Toolbar toolbar = (Toolbar)mActionBarView;
            int startSpace = mContext.getResources().getDimensionPixelSize(
                    R.dimen.action_bar_content_inset_start);
            int endSpace = toolbar.getContentInsetEnd();
            toolbar.setContentInsetsRelative(startSpace, endSpace);

            // 0 means keep the toolbar's default title style.
            if (mTitleTextStyleId > 0) {
                toolbar.setTitleTextAppearance(mContext,
                        mTitleTextStyleId);
            }
            int actionbarHeight = getActionBarHeight(mContext);
            ViewGroup.LayoutParams params = toolbar.getLayoutParams();
            params.height = actionbarHeight;
            // Pads the end of the wrapper so the content stays clear of a side navigation bar.
            WindowUtils.adjustPaddingEndForNavibar(mWrapperView, mContext);

            toolbar.setLayoutParams(params);
            toolbar.setMinimumHeight(actionbarHeight);
            toolbar.requestLayout();
            if (mBackgroundView != null) {
                mBackgroundView.requestLayout();
            }
        }
    }

    /*
     * Use background view to cover the status bar and action bar.
     *
     * Keep the height of the background view the same with status bar + action bar
     */
    private void adjustBackgroundViewSize() {
        if (mBackgroundView != null) {
            ViewGroup.LayoutParams params = mBackgroundView.getLayoutParams();
            if (params != null) {
                int height = mContext.getResources()
                        .getDimensionPixelSize(R.dimen.status_bar_height)
                        + getActionBarHeight(mContext);
                // For example, 24 + 56 = 80 px. Params are set only on change; otherwise the
                // layout listener would trigger another layout every time.
                if (params.height != height) {
                    params.height = height;
                    mBackgroundView.setLayoutParams(params);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setOutlineProvider() {
                    final ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                        @Override
                        public void getOutline(View view, Outline outline) {
                            // The outline extends past the left and right edges by the elevation.
                            // Its top is offset by -getY, so it stays the elevation above the
                            // window top however far the wrapper is translated. Only the bottom
                            // edge casts a visible shadow.
                            outline.setRect(view.getLeft() - mDefaultAppBarElevation,
                                    0 - (int) mWrapperView.getY() - mDefaultAppBarElevation,
                                    view.getRight() + mDefaultAppBarElevation, view.getBottom());
                        }
                    };
                    mWrapperView.setOutlineProvider(viewOutlineProvider);
    }

    /**
     * Show the action bar of given activity.
     *
     * @param activity activity which holds action bar view.
     */
    public static void show(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity cannot be null");
        }
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity compatActivity = (AppCompatActivity)activity;
            ActionBar actionBar = compatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        } else {
            // Non-AppCompat activities are handled only if they implement
            // IActionBarWrapperAccessible. Otherwise nothing happens.
            ActionBarWrapper actionBarWrapper = ActionBarWrapper.get(activity);
            if (actionBarWrapper != null) {
                actionBarWrapper.show(false);
            }
        }
    }

    /**
     * Hide the action bar of given activity.
     *
     * @param activity activity which holds action bar view.
     */
    public static void hide(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity cannot be null");
        }
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity compatActivity = (AppCompatActivity)activity;
            ActionBar actionBar = compatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } else {
            ActionBarWrapper actionBarWrapper = ActionBarWrapper.get(activity);
            if (actionBarWrapper != null) {
                actionBarWrapper.hide(false);
            }
        }
    }

    /**
     * Set action bar title. String resource version.
     *
     * @param activity activity which holds action bar view.
     * @param resId The new action bar label string resource id.
     */
    public static void setTitle(Activity activity, int resId) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity cannot be null");
        }
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity compatActivity = (AppCompatActivity)activity;
            ActionBar actionBar = compatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(resId);
            }
        } else {
            // Non-AppCompat activities use the framework action bar, which may be null.
            android.app.ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.setTitle(resId);
            }
        }
    }

    /**
     * Set action bar title. CharSequence version.
     *
     * @param activity activity which holds action bar view.
     * @param title The new action bar label.
     */
    public static void setTitle(Activity activity, String title) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity cannot be null");
        }
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity compatActivity = (AppCompatActivity)activity;
            ActionBar actionBar = compatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        } else {
            android.app.ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }
    }
}
