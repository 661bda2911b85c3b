/*
 * Wraps the activity's action bar through ActionBarWrapper. Every call to the wrapper is guarded
 * by a null check, so the controller does nothing when no wrapper exists. The constructor zeroes
 * the bar's background colour alpha, registers the menu-visibility listener and resets the scroll
 * position. refreshActionBar later applies the home-as-up indicator, the enable flag, the click
 * listener and a null title. destroy turns home-as-up off, removes the listener it is given and
 * calls show(false).
 */
package com.sonyericsson.video.player;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.ActionBarWrapper;

/**
 * Utility class that perform ActionBar settings and control.
 */
public class ActionBarController {

    private final ActionBarWrapper mActionBarWrapper;
    private final View.OnClickListener mHomeClickListener;
    private final boolean mIsDisplayHomeAsUpEnabled;
    private final int mHomeAsUpAccessibilityId;
    private final int mHomeAsUpIconResId;

    public ActionBarController(Activity activity, ActionBar.OnMenuVisibilityListener listener, boolean isDisplayHomeAsUpEnabled, boolean shouldShowMiniPlayerIcon, View.OnClickListener homeClickListener) {
        if (activity == null) {
            throw new IllegalArgumentException("param is null");
        }
        mIsDisplayHomeAsUpEnabled = isDisplayHomeAsUpEnabled;
        // When the mini-player icon is not wanted, both IDs stay 0, and refreshActionBar still
        // hands those zeros to setHomeAsUpIndicatorResource if home-as-up is enabled.
        mHomeAsUpIconResId = shouldShowMiniPlayerIcon ? R.drawable.actionbar_miniplayer_icn : 0;
        mHomeAsUpAccessibilityId = shouldShowMiniPlayerIcon ? R.string.mvp_accessibility_miniplayer_txt : 0;
        // May yield null; every later method then skips its wrapper call, so no method throws for
        // a missing action bar.
        mActionBarWrapper = ActionBarWrapper.get(activity);
        mHomeClickListener = homeClickListener;
        if(mActionBarWrapper != null){
            mActionBarWrapper.setBackgroundColorAlpha(0.0F);
            // destroy removes whatever listener it receives, so callers should pass this same
            // instance there to unregister it.
            mActionBarWrapper.addOnMenuVisibilityListener(listener);
            mActionBarWrapper.resetScrollPosition();
        }
    }

    /**
     * Unregister listener in action bar.
     *
     * @param listener OnMenuVisibilityListener
     */
    public void destroy(ActionBar.OnMenuVisibilityListener listener) {
        if(mActionBarWrapper != null){
            // Passes a null listener in place of the mHomeClickListener given by refreshActionBar.
            mActionBarWrapper.setDisplayHomeAsUpEnabled(false, null);
            mActionBarWrapper.removeOnMenuVisibilityListener(listener);
            mActionBarWrapper.show(false);
        }
    }

    public boolean isShowing(){
        // With no wrapper the bar is reported as not showing.
        if(mActionBarWrapper == null){
            return false;
        } else {
            return mActionBarWrapper.isShowing();
        }
    }

    public void show(boolean force){
        if(mActionBarWrapper != null){
            mActionBarWrapper.show(force);
        }
    }

    public void hide(boolean force){
        if(mActionBarWrapper != null){
            mActionBarWrapper.hide(force);
        }
    }

    public void resetScrollPosition(){
        if(mActionBarWrapper != null){
            mActionBarWrapper.resetScrollPosition();
        }
    }

    /**
     * Set Home As Up to actionbar.
     */
    public void refreshActionBar() {
        // The helper applies the icon and accessibility text only when this controller was built
        // with home-as-up enabled; otherwise only the enable flag and title below are set.
        setHomeAsUpIconAndAccessibility(mHomeAsUpIconResId, mHomeAsUpAccessibilityId);
        if(mActionBarWrapper != null){
            mActionBarWrapper.setDisplayHomeAsUpEnabled(mIsDisplayHomeAsUpEnabled, mHomeClickListener);
            mActionBarWrapper.setTitle(null);
        }
    }

    /**
     * Set background to action bar.
     *
     * @param activity Activity
     * @param resId ActionBar background resource id/
     */
    public void setBackground(Activity activity, int resId){
        // A null activity or a negative ID is ignored silently; any other ID is resolved to a
        // drawable and forwarded.
        if (activity != null && resId >= 0) {
            setBackGroundImpl(activity.getResources().getDrawable(resId));
        }
    }

    /**
     * Clear background of actionbar.
     */
    public void clearBackground(){
        // A null drawable is forwarded to the wrapper in place of one loaded by setBackground.
        setBackGroundImpl(null);
    }

    private void setBackGroundImpl(Drawable drawable){
        if (mActionBarWrapper != null) {
            mActionBarWrapper.setBackgroundDrawable(drawable);
        }
    }

    private void setHomeAsUpIconAndAccessibility(int homeAsUpIconResId,
            int homeAsUpAccessibilityId) {
        // Reads the stored enable flag rather than a parameter, so the indicator is never set on a
        // controller created with home-as-up disabled.
        if(mActionBarWrapper != null && mIsDisplayHomeAsUpEnabled){
            mActionBarWrapper.setHomeAsUpIndicatorResource(homeAsUpIconResId, homeAsUpAccessibilityId);
        }
    }
}
