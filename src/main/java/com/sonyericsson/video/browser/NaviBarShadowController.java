package com.sonyericsson.video.browser;

import android.app.Activity;
import android.view.View;

import com.sonyericsson.video.common.DeviceProperty;

/**
 * Controller for showing or hiding the navigation bar shadow.
 */
public class NaviBarShadowController {
    private final int mBackId;
    private final int mContainerId;
    private final Activity mActivity;
    /**
     * Starts true, so update() before any setVisibility call may show the background.
     */
    private boolean mVisibility = true;

    /**
     * Creates a NaviBarShadowController instance.
     * @param activity The activity.
     * @param backId ID of view with background.
     * @param containerId Fragment container view.
     */
    public NaviBarShadowController(Activity activity, int backId,
                                                    int containerId) {
        mActivity = activity;
        mBackId = backId;
        mContainerId = containerId;
    }

    /**
     * Sets visibility of the navigation bar shadow.
     * @param isVisible Whether the shadow may be shown.
     */
    public void setVisibility(boolean isVisible) {
        // This flag is only one of the conditions; update() makes the final decision.
        mVisibility = isVisible;
        update();
    }

    /**
     * Updates navigation bar background visibility.
     * According to virtual keys position on screen, background is hidden and shown.
     * If fragment container is hidden from other view, background will be hidden too.
     * Backgroud is shown only with navigation virtual keys at the bottom.
     */
    public void update() {
        View container = mActivity.findViewById(mContainerId);
        View back = mActivity.findViewById(mBackId);

        // If either view is missing from the current layout, nothing is changed.
        if ((back != null) && (container != null)) {
            boolean isFragmentVisible = (container.getVisibility() == View.VISIBLE);

            // All five conditions must hold. If any one fails, the background is set to GONE, so
            // it takes no layout space.
            if (isFragmentVisible
                && !DeviceProperty.isTalkBackOn(mActivity)
                && !DeviceProperty.hasHWMenuKey(mActivity)
                && DeviceProperty.isNavigationBarBottom(mActivity.getResources())
                && mVisibility) {
                back.setVisibility(View.VISIBLE);
            } else {
                back.setVisibility(View.GONE);
            }

        }
    }
}
