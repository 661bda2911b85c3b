package com.sonyericsson.video.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toolbar;

import com.sonyericsson.video.R;

/**
 * Helper class for {@link android.app.ActionBar} operations.
 */
public class ActionBarManager {
    /**
     * On releases before Lollipop all fields stay null or zero, so every instance method does
     * nothing there.
     */
    private final Context mContext;
    private final View mActionBarView;
    private int mOrientation;
    private final int mTitleTextStyleId;

    /**
     * Get height for ActionBar from current context
     *
     * @param context The Context to process
     * @return ActionBar height
     */
    public static int getActionBarHeight(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("null context is not allowed");
        }

        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;

        // With resolveRefs true, tv.resourceId points at the dimension resource. If the theme
        // lacks actionBarSize, the height stays 0.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = context.getResources().getDimensionPixelSize(tv.resourceId);
        }

        return actionBarHeight;
    }

    /**
     * Get the ActionBar View from current {@link Activity}
     *
     * @param activity The Activity to process
     * @return ActionBar View or {@code null} if it is not found
     */
    public static View getActionBarView(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("null activity is not allowed");
        }

        View actionBarView;

        // getIdentifier returns 0 when the platform has no "action_bar" id, so the window is only
        // searched for an id that exists.
        int actionBarViewResId =
                activity.getResources().getIdentifier("action_bar", "id", "android");
        if (actionBarViewResId == 0) {
            actionBarView = null;
        } else {
            actionBarView = activity.getWindow().findViewById(actionBarViewResId);
        }

        return actionBarView;
    }

    /**
     * Constructor.
     * Obtain the ActionBar View from current {@link Activity} if running on
     * L or after, if not do nothing.
     *
     * @param activity The Activity to process
     */
    public ActionBarManager(Activity activity) {
        this(activity, 0);
    }

    /**
     * Constructor.
     * Obtain the ActionBar View from current {@link Activity} if running on
     * L or after, if not do nothing.
     *
     * @param activity The Activity to process
     * @param styleId the resId of text style
     */
    public ActionBarManager(Activity activity, int styleId) {
        if (DeviceProperty.isLollipopOrLater()) {
            // Only the application context is kept, so the manager does not hold a reference to
            // the Activity.
            mContext = activity.getApplicationContext();
            mActionBarView = getActionBarView(activity);
            mTitleTextStyleId = styleId;
            mOrientation = activity.getResources().getConfiguration().orientation;
        } else {
            mContext = null;
            mActionBarView = null;
            mTitleTextStyleId = 0;
        }
    }

    /**
     * Update current ActionBar view according to a new {@link Configuration}.
     *
     * @param config The new Configuration
     */
    public void onConfigurationChanged(Configuration config) {
        // Only a change of orientation triggers a resize. mActionBarView is always null before
        // Lollipop, so nothing happens there.
        if (mActionBarView != null && mOrientation != config.orientation) {
            resizeActionBar();
            mOrientation = config.orientation;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void resizeActionBar() {
        // Only a Toolbar-based ActionBar is resized; any other view type is left untouched.
        if (mActionBarView instanceof Toolbar) {
            Toolbar toolbar = (Toolbar)mActionBarView;
            Resources res = mContext.getResources();

            int contentInsetStart = res.getDimensionPixelSize(R.dimen.action_bar_content_inset_start);
            // Only the start inset comes from resources; the current end inset is kept as it is.
            int contentInsetEnd = toolbar.getContentInsetEnd();

            toolbar.setContentInsetsRelative(contentInsetStart, contentInsetEnd);
            // A style id of 0, as passed by the one-argument constructor, keeps the current title
            // appearance.
            if (mTitleTextStyleId > 0) {
                toolbar.setTitleTextAppearance(mContext, mTitleTextStyleId);
            }

            // The height is read again from the theme for the new configuration. It is applied
            // both as the layout height and as the minimum height.
            int height = getActionBarHeight(mContext);
            ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
            lp.height = height;
            toolbar.setLayoutParams(lp);
            toolbar.setMinimumHeight(height);
            toolbar.requestLayout();
        }
    }
}
