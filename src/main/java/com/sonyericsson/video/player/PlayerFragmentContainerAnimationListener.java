/*
 * Keeps the player UI consistent while the container animates between the full player and the mini
 * player. init registers an anonymous listener on the container. At animation start the listener
 * records the target mode, sets the animating flag, adjusts transparency and visibility, and
 * builds up to two interpolators: one for the controller view's right margin and one for the video
 * surface size. Each pre-update frame feeds the 0-to-1 progress into those interpolators, and the
 * end callback restores visibility, show/hide mode and background before snapping the surface to
 * its final size. Drag is disabled while any reason code is registered, and destroy unregisters
 * the listener.
 */
package com.sonyericsson.video.player;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.ResourceUtils;
import com.sonyericsson.video.common.WindowUtils;
import com.sonyericsson.video.details.DetailController;
import com.sonyericsson.video.widget.PlayerFragmentContainerViewGroup;

import java.util.HashSet;

/**
 * A class to observe the player fragment container animation.
 */
class PlayerFragmentContainerAnimationListener {

    /**
     * Reason code passed to setDragDisable; drag stays off while any registered code remains.
     */
    public static final int PLAYER_MODE_CHANGE_DISABLE_ZOOM_MODE = 1;

    public static final int PLAYER_MODE_CHANGE_DISABLE_SCENE_SEARCH = 2;

    /**
     * Active drag-disable reasons; as a set, disabling the same code twice and enabling it once
     * turns it back on.
     */
    private final HashSet<Integer> mDragDisables = new HashSet<Integer>();

    private PlayerFragmentContainerViewGroup mPlayerContainer;

    /**
     * True from animation start until the end callback finishes; read by isAnimating.
     */
    private boolean mIsAnimating;

    /**
     * Set at animation start, so during an animation it already reports the target mode; it is
     * first seeded from the container in init.
     */
    private boolean mIsMiniPlayer;

    private PlayerViewsController mPlayerViewsController;

    private VideoPlayerControllerWrapper mVideoPlayerController;

    private LoadingViewController mLoadingViewController;

    private View mControllerViewGroup;

    private ShowHideController mShowHideController;

    private DetailController mDetailController;

    private BackGroundColorController mBackGroundColorController;

    /**
     * Registered on the container in init and removed in destroy; its private fields live only
     * across one animation.
     */
    private PlayerFragmentContainerViewGroup.IAnimationListener mPlayerFragmentContainerAnimationListener =
            new PlayerFragmentContainerViewGroup.IAnimationListener() {

        // Non-null only when detail was showing at start and init succeeded; dropped at animation
        // end.
        private VideoSurfaceViewSizeUpdater mSurfaceViewSizeUpdater;

        // Created only when the nav-bar padding is nonzero, the loading indicator is shown, and
        // the current margin differs from the target.
        private MarginRightUpdater mControllerMarginRightUpdater;

        // Nav-bar padding read at start; used by the final-frame fallback when no margin updater
        // exists.
        private int mMarginRight;

        @Override
        public void onPlayerAnimationStart(boolean isMiniPlayer, int targetViewWidth,
                int targetViewHeight) {
            mIsMiniPlayer = isMiniPlayer;
            mIsAnimating = true;

            // The screen is made transparent for the animation and then corrected per direction at
            // the end.
            mPlayerViewsController.setScreenTransparent(true);

            if (isMiniPlayer) {
                mPlayerViewsController.disableInvisiblePage();
                // Without an available video controller, the transparency set above is undone for
                // the shrink.
                if (!mVideoPlayerController.isVideoPlayerControllerAvailable()) {
                    mPlayerViewsController.setScreenTransparent(false);
                }
                if (mDetailController != null) {
                    mDetailController.setVisibility(View.GONE);
                }
                mPlayerViewsController.setSubtitleViewVisibility(false);
                mVideoPlayerController.setSubtitleVisibility(false);
                // The surface is reset before shrinking so that sizing starts from a known state.
                mPlayerViewsController.resetVideoSurfaceView();
                if (mShowHideController != null) {
                    mShowHideController.setShowHideMode(ShowHideController.ShowHideMode.MINI_PLAYER);
                }
            } else {
                // With detail showing, the surface is resized by VideoSurfaceViewSizeUpdater
                // instead of being fitted to full screen.
                if (!isDetailShowing()) {
                    mPlayerViewsController.fitScreenToFullScreen();
                }
                mPlayerViewsController.hidePlayerFrame();
            }
            // Both updaters are built after the visibility changes because they capture start
            // sizes and margins at this moment.
            initControllerViewGroupMarginUpdater(isMiniPlayer);
            initVideoSurfaceViewSizeUpdater(isMiniPlayer, targetViewWidth, targetViewHeight);

            // The background is forced with the flag set to true for the whole animation; the end
            // callback passes isMiniPlayer instead.
            int resource = isMiniPlayer ? R.color.landing_background_color
                    : R.color.default_background_color;
            int backgroundColor = ResourceUtils.getColor(mPlayerContainer.getContext(),
                    resource);
            mBackGroundColorController.forceSetBackGround(mPlayerContainer.getRootView(),
                    true, backgroundColor);
        }

        @Override
        public void onPrePlayerUpdate(boolean isMiniPlayer, float currentStatus) {
            // The updater path interpolates every frame; otherwise the margin is snapped only on
            // the final frame, to 0 for mini or the nav-bar padding for full.
            if (mControllerMarginRightUpdater != null) {
                mControllerMarginRightUpdater.updateMarginRight(currentStatus);
            } else if ((currentStatus == 1.0f) && (mControllerViewGroup != null) && (mMarginRight > 0)) {
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams)mControllerViewGroup.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.rightMargin = isMiniPlayer ? 0 : mMarginRight;
                    mControllerViewGroup.setLayoutParams(layoutParams);
                }
            }
            if (mSurfaceViewSizeUpdater != null) {
                mSurfaceViewSizeUpdater.updateSize(currentStatus);
            }
        }

        @Override
        public void onPostPlayerUpdate(boolean isMiniPlayer, float currentStatus) {
        }

        @Override
        public void onPlayerAnimationEnd(boolean isMiniPlayer) {
            // Visibility, show/hide mode and background are restored only when a
            // ShowHideController is set; surface sizing and the flag reset below still run.
            if (mShowHideController != null) {
                ShowHideController.ShowHideMode hideMode = ShowHideController.ShowHideMode.PLAYER;
                if (isMiniPlayer) {
                    mPlayerViewsController.setScreenTransparent(false);
                    mPlayerViewsController.showPlayerFrame();
                    hideMode = ShowHideController.ShowHideMode.MINI_PLAYER;
                } else {
                    mPlayerViewsController.setSubtitleViewVisibility(true);
                    mVideoPlayerController.setSubtitleVisibility(true);
                    if (mDetailController != null) {
                        mDetailController.setVisibility(View.VISIBLE);
                    }
                    // With detail visible, the mode becomes DETAIL and the screen opaque;
                    // otherwise the player stays transparent.
                    if (isDetailShowing()) {
                        hideMode = ShowHideController.ShowHideMode.DETAIL;
                        mPlayerViewsController.setScreenTransparent(false);
                    } else {
                        mPlayerViewsController.setScreenTransparent(true);
                    }
                }

                int resource = isMiniPlayer ? R.color.landing_background_color
                       : R.color.default_background_color;
                int backgroundColor = ResourceUtils.getColor(mPlayerContainer.getContext(),
                        resource);
                mBackGroundColorController.forceSetBackGround(mPlayerContainer.getRootView(),
                        isMiniPlayer, backgroundColor);
                mShowHideController.setShowHideMode(hideMode);
            }
            // The surface is snapped to its final size and the updater is dropped, so a stray
            // later frame cannot apply.
            if (mSurfaceViewSizeUpdater != null) {
                mSurfaceViewSizeUpdater.resetSize();
                mSurfaceViewSizeUpdater = null;
            }
            // After shrinking, the screen dimensions are taken from the container's measured size.
            if (isMiniPlayer) {
                fixSurfaceViewSize();
            }
            mIsAnimating = false;
        }

        private void initControllerViewGroupMarginUpdater(boolean isMiniPlayer) {
            // Cleared first so an updater from a previous animation is never reused.
            mControllerMarginRightUpdater = null;

            if (mControllerViewGroup != null) {
                mMarginRight = WindowUtils.getPaddingEndForNavibar(
                        mControllerViewGroup.getContext());
                if ((mMarginRight != 0)
                        && mLoadingViewController.isShownLoadingIndicator()) {
                    // Example: padding 48 going to mini gives target 0; if the current margin is
                    // 48, frames move it from 48 to 0.
                    int targetMarginRight = isMiniPlayer ? 0 : mMarginRight;
                    ViewGroup.MarginLayoutParams layoutParams =
                            (ViewGroup.MarginLayoutParams)mControllerViewGroup.getLayoutParams();
                    if ((layoutParams != null) && (targetMarginRight != layoutParams.rightMargin)) {
                        mControllerMarginRightUpdater = new MarginRightUpdater(
                                mControllerViewGroup, targetMarginRight);
                    }
                }
            }
        }

        private void initVideoSurfaceViewSizeUpdater(boolean isMiniPlayer,
                int targetViewWidth, int targetViewHeight) {
            // Only the detail layout needs animated surface sizing; in other cases no updater is
            // created.
            if (isDetailShowing()) {
                mSurfaceViewSizeUpdater = new VideoSurfaceViewSizeUpdater();
                if (!mSurfaceViewSizeUpdater.init(isMiniPlayer, targetViewWidth, targetViewHeight)) {
                    mSurfaceViewSizeUpdater = null;
                }
            } else {
                mSurfaceViewSizeUpdater = null;
            }
        }

        private void fixSurfaceViewSize() {
            int width = mPlayerContainer.getMeasuredWidth();
            int height = mPlayerContainer.getMeasuredHeight();
            // Skipped while the container is unmeasured, i.e. either dimension is 0.
            if ((width > 0) && (height > 0)) {
                mPlayerViewsController.updateScreenDimensions(width, height, false);
            }
        }
    };

    /**
     * Linearly interpolates the video surface from its current size to a size fitted inside the
     * target box.
     */
    private class VideoSurfaceViewSizeUpdater {

        private boolean mToMiniPlayer;

        private int mStartWidth;

        private int mStartHeight;

        private int mTargetWidth;

        private int mTargetHeight;

        /**
         * Returns false when the surface size is 0, the aspect ratio is 0, or the detail player
         * size is null; the caller then discards the updater.
         */
        boolean init(boolean isMiniPlayer, int targetViewWidth, int targetViewHeight) {
            boolean result = false;
            mToMiniPlayer = isMiniPlayer;
            Point surfaceSize = mPlayerViewsController.getCurrentSurfaceViewSize();
            if ((surfaceSize != null) && (surfaceSize.x != 0) && (surfaceSize.y != 0)) {
                mStartWidth = surfaceSize.x;
                mStartHeight = surfaceSize.y;

                if (isMiniPlayer) {
                    result = calculateTargetSize(targetViewWidth, targetViewHeight);
                } else {
                    Point playerSize = mDetailController.getPlayerSize();
                    if (playerSize != null) {
                        // When growing back, the screen dimensions switch to the detail player
                        // size while the surface is pinned at its start size.
                        updateScreenDimensions(playerSize.x, playerSize.y);
                        result = calculateTargetSize(playerSize.x, playerSize.y);
                    }
                }
            }
            return result;
        }

        void updateSize(float currentStatus) {
            // Progress at or above 1 snaps to the final size; negative progress is clamped to 0.
            if (currentStatus >= 1.0f) {
                resetSize();
            } else {
                if (currentStatus < 0.0f) {
                    currentStatus = 0.0f;
                }
                int width = calculateCurrentValue(mStartWidth, mTargetWidth, currentStatus);
                int height = calculateCurrentValue(mStartHeight, mTargetHeight, currentStatus);
                mPlayerViewsController.updateCurrentSurfaceViewSize(width, height);
            }
        }

        void resetSize() {
            // Mini keeps the computed target size; full hands sizing back to
            // PlayerViewsController.
            if (mToMiniPlayer) {
                mPlayerViewsController.updateCurrentSurfaceViewSize(mTargetWidth, mTargetHeight);
            } else {
                mPlayerViewsController.resetCurrentSurfaceViewSize();
            }
        }

        private boolean calculateTargetSize(int targetViewWidth, int targetViewHeight) {
            boolean result = false;
            double aspectRatio = mPlayerViewsController.getCurrentVideoAspectRatio();
            if (aspectRatio != 0.0) {
                double containerAspectRatio = (double)targetViewWidth / (double)targetViewHeight;
                // The video ratio picks the limiting side, and the other side scales by the start
                // size's proportions, e.g. start 1920x1080 into 640x480 (ratio 1.33 < 1.78) gives
                // 640x360, with integer division truncating.
                if (aspectRatio > containerAspectRatio) {
                    mTargetWidth = targetViewWidth;
                    mTargetHeight = (mStartHeight * targetViewWidth) / mStartWidth;
                } else {
                    mTargetWidth = (mStartWidth * targetViewHeight) / mStartHeight;
                    mTargetHeight = targetViewHeight;
                }
                result = true;
            }
            return result;
        }

        /**
         * The surface is re-applied at its start size so the new screen dimensions do not make it
         * jump before the first frame.
         */
        private void updateScreenDimensions(int screenWidth, int screenHeight) {
            mPlayerViewsController.updateScreenDimensions(screenWidth, screenHeight);
            mPlayerViewsController.updateCurrentSurfaceViewSize(mStartWidth, mStartHeight);
        }
    }

    /**
     * Interpolates one view's right margin from its value at construction to a fixed target.
     */
    private static class MarginRightUpdater {

        private final View mView;

        private final ViewGroup.MarginLayoutParams mLayoutParams;

        private final int mStartMarginRight;

        private final int mTargetMarginRight;

        MarginRightUpdater(View view, int targetMargingRight) {
            mView = view;
            // Requires the view's layout params to be MarginLayoutParams.
            mLayoutParams = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
            mStartMarginRight = mLayoutParams.rightMargin;
            mTargetMarginRight = targetMargingRight;
        }

        void updateMarginRight(float currentStatus) {
            int marginRight = calculateCurrentValue(mStartMarginRight,
                    mTargetMarginRight, currentStatus);
            // The same params object is mutated, then set again so the view requests a new layout.
            mLayoutParams.rightMargin = marginRight;
            mView.setLayoutParams(mLayoutParams);
        }
    }

    /**
     * Linear interpolation truncated toward zero, e.g. start 48, target 0, status 0.3 gives
     * (int)(-14.4) + 48 = 34.
     */
    private static int calculateCurrentValue(int start, int target, float currentStatus) {
        return (int)((target - start) * currentStatus) + start;
    }

    /**
     * Initialize to shared the data for player fragment container.
     *
     * @param playerContainer The ViewGroup to operate.
     * @param viewsController the PlayerViewsController to operate.
     * @param videoPlayerController the VideoPlayerControllerWrapper to operate.
     * @param dragDownAreaChildId the Id value of drag down enable area child view.
     * @param backGroundColorController the BackGroundColorController to operate.
     */
    void init(ViewGroup playerContainer, PlayerViewsController viewsController,
            VideoPlayerControllerWrapper videoPlayerController, int dragDownAreaChildId,
            BackGroundColorController backGroundColorController) {
        // Every required collaborator is checked before any state is touched; a null argument
        // throws.
        if ((playerContainer == null) || (viewsController == null)
                || (videoPlayerController == null) || (backGroundColorController == null)) {
            throw new IllegalArgumentException("No arguments can be null");
        }
        // Only the custom container type gets wired; for any other ViewGroup the fields stay unset
        // and no listener is registered.
        if (playerContainer instanceof PlayerFragmentContainerViewGroup) {
            mPlayerContainer = (PlayerFragmentContainerViewGroup)playerContainer;
            mPlayerContainer.addAnimationListener(mPlayerFragmentContainerAnimationListener);
            mIsMiniPlayer = mPlayerContainer.isMiniPlayer();
            mPlayerContainer.setDragDownAreaChildId(dragDownAreaChildId);

            mPlayerViewsController = viewsController;
            mVideoPlayerController = videoPlayerController;
            mBackGroundColorController = backGroundColorController;
        }
    }

    /**
     * Return the current status.
     *
     * @return true if the current mode is mini player. otherwise false.
     */
    boolean isMiniPlayer() {
        return mIsMiniPlayer;
    }

    /**
     * Return true if the animation is ongoing. otherwise false.
     *
     * @return true if the animation is ongoing. otherwise false.
     */
    boolean isAnimating() {
        return mIsAnimating;
    }

    /**
     * Release the parts related in this class.
     */
    void destroy() {
        // Only the container link and video controller are released here; the other collaborators
        // keep their references.
        if (mPlayerContainer != null) {
            mPlayerContainer.removeAnimationListener(
                    mPlayerFragmentContainerAnimationListener);
            mPlayerContainer = null;
            mVideoPlayerController = null;
        }
        mShowHideController = null;
        mDragDisables.clear();
    }

    /**
     * Set the ShowHideController to operate.
     *
     * @param controller the ShowHideController to operate.
     */
    void setShowHideController(ShowHideController controller) {
        mShowHideController = controller;
    }

    /**
     * Set the DetailController to operate.
     *
     * @param controller the DetailController to operate.
     */
    void setDetailController(DetailController controller) {
        mDetailController = controller;
    }

    /**
     * Set the View for controller to operate.
     *
     * @param controllerView the View for controller.
     */
    void setControllerViewGroup(View controllerView) {
        mControllerViewGroup = controllerView;
    }

    /**
     * Set LoadingViewController to operate.
     *
     * @param loadingViewController the LoadingViewController to operate.
     */
    void setLoadingViewController(LoadingViewController loadingViewController) {
        mLoadingViewController = loadingViewController;
    }

    /**
     * Set to disable/enable drag action.
     *
     * @param viewMode drag mode.
     * @param isDisable true to disable. false to enable.
     */
    void setDragDisable(int viewMode, boolean isDisable) {
        // Example: disabling ZOOM_MODE and SCENE_SEARCH, then enabling ZOOM_MODE, leaves drag
        // disabled.
        if (isDisable) {
            mDragDisables.add(viewMode);
        } else {
            mDragDisables.remove(viewMode);
        }

        // Before init the reason set is still updated, and the container picks up the state on the
        // next call after init.
        if (mPlayerContainer != null) {
            mPlayerContainer.setDragDisable(!mDragDisables.isEmpty());
        }
    }

    /**
     * Detail counts as showing only when a controller is set and has not been released.
     */
    private boolean isDetailShowing() {
        return (mDetailController != null) && !mDetailController.isReleased();
    }
}
