/*
 * Runs the player screen. A pager's adapter supplies one VideoSurfaceView per track, and a gesture
 * controller on that pager handles pinch zoom, panning, taps and page swipes. A scale indicator
 * mirrors the zoomed region. Callers build it with a listener, the controller wrapper and a params
 * object, then call init with the activity and root view; destroy detaches the adapter, touch
 * listener and views. Gesture and surface callbacks arrive through the anonymous listeners below,
 * which switch the current surface, hand its holder to the params object and forward events to the
 * outer Listener.
 */
package com.sonyericsson.video.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.MAPIWrapper;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.player.service.SurfaceHolderWrapper;
import com.sonyericsson.video.widget.CustomizedViewPager;
import com.sonyericsson.video.widget.ScaleIndicatorView;

/**
 * PlayerViewsController class. Useful to control player's views.
 */
class PlayerViewsController {

    /**
     * Holds the holder of the current surface once that surface exists; it is set to null whenever
     * the current surface is swapped or destroyed, so it never keeps a holder of a page that is no
     * longer current.
     */
    private final VideoPlayerControllerWrapper.Params mParamsToStoreSurface;

    private View mRootView;
    private Activity mActivity;
    private CustomizedViewPager mViewPager;

    private RelativeLayout mScreenView;
    private PlayerPagerAdapter mPagerAdapter;
    private GestureController mGestureController;
    /**
     * Surface of the page currently adopted; it stays null until updateSurface adopts a page, and
     * only changeSurface replaces it.
     */
    private VideoSurfaceView mSurfaceView;
    private final VideoPlayerControllerWrapper mController;
    /**
     * True between startObservePagerOnTouch and stopObservePagerOnTouch; while false, double taps
     * and panning are ignored and single taps are forwarded with false.
     */
    private boolean mIsObservePagerOnTouchStarted;
    private ScaleIndicatorView mScaleIndicatorView;
    /**
     * Desired stretch state; it is passed to init for each newly initialized surface and
     * re-applied by restoreStretchStatus.
     */
    private boolean mShouldStretchVideo;
    /**
     * Passed negated to VideoSurfaceView.init whenever a surface is initialized.
     */
    private boolean mIsRemote;
    private final Listener mListener;
    private ProgressBar mCenterBufferingIcon;

    /**
     * Creates PlayerViewsController.
     *
     * @param listener the listener notified of view events
     * @param controller the controller to send to VideoSurfaceView
     * @param paramsToStoreSurface the params use to store the surface
     */
    PlayerViewsController(@NonNull final Listener listener,
            @NonNull final VideoPlayerControllerWrapper controller,
            @NonNull final VideoPlayerControllerWrapper.Params paramsToStoreSurface) {
        // The runtime checks back the @NonNull annotations, which by themselves reject nothing.
        if (listener == null || controller == null || paramsToStoreSurface == null) {
            throw new IllegalArgumentException("parameters cannot be null");
        }
        mListener = listener;
        mController = controller;
        mParamsToStoreSurface = paramsToStoreSurface;
    }

    /**
     * Must run before any paging, zoom or reset call, because isInitialized checks the fields set
     * here; the gesture controller starts with scaling off until setScalingEnable turns it on.
     */
    void init(@NonNull final Activity activity, @NonNull final View rootView,
            boolean isScreenCaptureAllowed) {
        if (activity == null || rootView == null) {
            throw new IllegalArgumentException("paramters cannot be null");
        }
        mActivity = activity;
        mRootView = rootView;
        mScreenView = (RelativeLayout)mRootView.findViewById(R.id.player_fragment);
        mScaleIndicatorView = (ScaleIndicatorView)mRootView.findViewById(R.id.player_scale_indicator);
        mGestureController = new GestureController(activity, mGestureControllerListener);
        mGestureController.setScalingEnable(false);
        mViewPager = (CustomizedViewPager)mRootView.findViewById(R.id.player_video_pager);
        mPagerAdapter = new PlayerPagerAdapter(activity, mViewPager, mVideoSurfaceListener,
                isScreenCaptureAllowed);
        mViewPager.setAdapter(mPagerAdapter);
        // Tells the framework the pager draws nothing itself, so its own onDraw is skipped while
        // its child pages still draw.
        mViewPager.setWillNotDraw(true);
        final ViewPager.OnPageChangeListener listener = mGestureController.getPagerListener();
        // On M or later the listener is added, so destroy can remove it again; earlier versions
        // use the single setter, and destroy has nothing to remove there.
        if (DeviceProperty.isMOrLater()) {
            MAPIWrapper.addOnPageChangeListener(mViewPager, listener);
        } else {
            mViewPager.setOnPageChangeListener(listener);
        }
        mViewPager.setOnTouchListener(mGestureController.getOnTouchListener());
    }

    /**
     * Detaches the adapter and touch listener before destroying the adapter. Only the listener of
     * mSurfaceView is cleared and the field is kept, so hasSurface can still return true
     * afterwards.
     */
    void destroy() {
        if (mSurfaceView != null) {
            mSurfaceView.setSurfaceListener(null);
        }
        if (mViewPager != null) {
            if (DeviceProperty.isMOrLater() && mGestureController != null) {
                MAPIWrapper.removeOnPageChangeListener(mViewPager,
                        mGestureController.getPagerListener());
            }
            mViewPager.setAdapter(null);
            mViewPager.setOnTouchListener(null);
            mViewPager = null;
        }
        if (mPagerAdapter != null) {
            mPagerAdapter.destroy();
            mPagerAdapter = null;
        }
        if (mGestureController != null) {
            mGestureController.setCurrentPagePosition(-1);
            mGestureController = null;
        }
        mScaleIndicatorView = null;
        mScreenView = null;
        mRootView = null;
        mActivity = null;
    }

    /**
     * Returns true only when it has just initialized the current surface. An already initialized
     * surface is rebound to the controller and returns false, as does having no surface.
     */
    boolean prepareSurfaceIfNecessary() {
        if (mSurfaceView != null) {
            if (!mSurfaceView.isInitialized()) {
                mSurfaceView.init(mController, mShouldStretchVideo, true, !mIsRemote, false,
                        mVideoSizeChangeListener);
                return true;
            } else {
                mSurfaceView.updateController(mController);
            }
        }
        return false;
    }

    boolean hasSurface() {
        return mSurfaceView != null;
    }

    /**
     * Flips only when the surface allows stretching at all; otherwise the call is silently
     * ignored.
     */
    void toggleStretchVideo() {
        if (mSurfaceView != null && mSurfaceView.isStretchEnabled()) {
            mSurfaceView.toggleStretchVideo();
        }
    }

    void destroySurface() {
        if (mSurfaceView != null) {
            resetVideoSurfaceView();
            mSurfaceView.destroy();
        }
    }

    void setScalingEnable(boolean enableScaling) {
        if (mGestureController == null) {
            Logger.w("setScalingEnable before init()");
        } else {
            mGestureController.setScalingEnable(enableScaling);
        }
    }

    void setPageScrollEnable(boolean enableScroll) {
        if (mGestureController == null) {
            Logger.w("setPageScrollEnable before init()");
        } else {
            mGestureController.setPageScrollEnable(enableScroll);
        }
    }

    /**
     * The value is stored even without a surface, so a later init uses it. Example: true with a
     * stretch-enabled, unstretched surface makes isStretchable true and toggles it; if the surface
     * is already stretched, neither branch matches and nothing changes.
     */
    void setStretchVideo(boolean shouldStretchVideo) {
        mShouldStretchVideo = shouldStretchVideo;
        if (mShouldStretchVideo && isStretchable() || !mShouldStretchVideo && isShrinkable()) {
            toggleStretchVideo();
        }
    }

    void setIsRemote(boolean isRemote) {
        mIsRemote = isRemote;
    }

    /**
     * True only for a stretch-enabled surface that is not stretched yet; isShrinkable below is its
     * opposite for a stretched one.
     */
    boolean isStretchable() {
        return mSurfaceView != null && mSurfaceView.isStretchEnabled()
                 && !mSurfaceView.isVideoStretched();
    }

    boolean isShrinkable() {
        return mSurfaceView != null && mSurfaceView.isStretchEnabled()
                 && mSurfaceView.isVideoStretched();
    }

    void setScaledIndicatorView(ScaleIndicatorView view) {
        mScaleIndicatorView = view;
    }

    ScaleIndicatorView getScaledIndicatorView() {
        return mScaleIndicatorView;
    }

    /**
     * Does nothing before init. After init it resets the gesture scale even without a surface;
     * with a surface it also resets zoom and indicator and sends onZoomFinish, so
     * mScaleIndicatorView must be set.
     */
    void resetVideoSurfaceView() {
        if (isInitialized()) {
            mGestureController.resetScale();
            if (mSurfaceView != null) {
                mSurfaceView.resetZoom();
                mScaleIndicatorView.reset();
                mListener.onZoomFinish();
            }
        }
    }

    void setSubtitleViewVisibility(boolean visibility) {
        if (mSurfaceView != null) {
            mSurfaceView.setSubtitleViewVisibility(visibility);
        }
    }

    /**
     * Pairs with restoreStretchStatus: records the live stretch state so it can be re-applied
     * later, for example to a surface initialized afterwards.
     */
    void storeStretchStatus() {
        mShouldStretchVideo = isVideoStretched();
    }

    void restoreStretchStatus() {
        if (mShouldStretchVideo && isStretchable() || !mShouldStretchVideo && isShrinkable()) {
            toggleStretchVideo();
        }
    }

    void startObservePagerOnTouch() {
        mIsObservePagerOnTouchStarted = true;
    }

    void stopObservePagerOnTouch() {
        mIsObservePagerOnTouchStarted = false;
    }


    /**
     * Example: metadata says track 3 of 10 while the gesture controller is on 2. The page count
     * becomes 10, position 3 is set on both controller and adapter, and page 3's surface is
     * adopted if it differs. When the position already equals the track, only the page count is
     * refreshed.
     */
    void moveCurrentPagePosition(VideoMetadata metaData) {
        if (isInitialized() && metaData != null) {
            mPagerAdapter.setNumOfPages(metaData.getNumOfAllTracks());
            int trackNumber = metaData.getTrackNumber();
            if (mGestureController.getCurrentPagePosition() != trackNumber) {
                mGestureController.setCurrentPagePosition(trackNumber);
                mPagerAdapter.moveCurrentPositionTo(trackNumber);
                VideoSurfaceView surfaceView = mPagerAdapter.getVideoSurfaceView(trackNumber);
                if (surfaceView != mSurfaceView) {
                    updateSurface(surfaceView, trackNumber);
                }
            }
        }
    }

    boolean isVideoStretched() {
        return mSurfaceView != null ? mSurfaceView.isVideoStretched() : false;
    }

    void fitScreenToFullScreen() {
        calcAndUpdateScreenDimension(mSurfaceView);
    }

    /**
     * Sizes the surface of the given page rather than the current one; the adapter must exist.
     */
    void fitScreenToFullScreen(int pos) {
        calcAndUpdateScreenDimension(mPagerAdapter.getVideoSurfaceView(pos));
    }

    /**
     * Does nothing before init or after destroy, when mRootView is null. It uses the root's size
     * with width and height ordered to match the orientation.
     */
    private void calcAndUpdateScreenDimension(VideoSurfaceView surfaceView) {
        if (mRootView != null) {
            final int orientation = mRootView.getContext().getResources().getConfiguration().orientation;
            final int width = calcSurfaceViewWidthFromRootView(orientation, mRootView.getWidth(),
                    mRootView.getHeight());
            final int height = calcSurfaceViewHeightFromRootView(orientation, mRootView.getWidth(),
                    mRootView.getHeight());
            updatePagerScreenDimension(false, orientation, width, height, surfaceView);
        }
    }

    /**
     * Uses the caller's size and keeps the screen background, unlike the full-screen path. It
     * reads mRootView without a check, so it must run between init and destroy.
     */
    void fitScreenToDetailView(int width, int height) {
        final int orientation = mRootView.getContext().getResources().getConfiguration().orientation;
        updatePagerScreenDimension(true, orientation, width, height, mSurfaceView);
    }

    /**
     * Keeps the zoom level but re-centres it: the scale is read before resetVideoSurfaceView
     * resets it, re-applied with focus (0, 0), and written back to the gesture controller so both
     * agree.
     */
    void centeringVideoSurfaceView() {
        if (mSurfaceView != null) {
            final float scaleFactor = mGestureController.getScale();
            resetVideoSurfaceView();
            mSurfaceView.setZoom(scaleFactor, 0, 0);
            mGestureController.setScale(scaleFactor);
        }
    }

    private boolean isInitialized() {
        return mActivity != null && mGestureController != null && mPagerAdapter != null
                && mViewPager != null;
    }

    /**
     * Its result is returned from onScaling to the gesture controller, false when there is no
     * surface. A factor of exactly 1.0 clears the indicator; any other factor refreshes it and
     * sends onZoomStarted on every scaling step.
     */
    private boolean zoomSurface(float scaleFactor, float focusX, float focusY) {
        if (mSurfaceView == null) {
            return false;
        }
        mSurfaceView.setZoom(scaleFactor, focusX, focusY);
        if (scaleFactor == 1.0f) {
            mScaleIndicatorView.reset();
        } else {
            setScaledIndicatorValues();
            mListener.onZoomStarted();
        }
        return true;
    }

    /**
     * Pans the zoomed surface by the scroll distance and then refreshes the indicator to the new
     * offset.
     */
    private void moveSurface(float diffX, float diffY) {
        if (mSurfaceView == null) {
            return;
        }
        mSurfaceView.move(diffX, diffY);
        setScaledIndicatorValues();
    }

    /**
     * Runs at the end of a pinch: exactly 1.0 does a full reset including onZoomFinish; any other
     * factor repositions the surface on screen and refreshes the indicator.
     */
    private void adjustScreenZoom(float scaleFactor) {
        if (mSurfaceView == null) {
            return;
        }
        if (scaleFactor == 1.0f) {
            resetVideoSurfaceView();
        } else {
            mSurfaceView.adjustSurfaceViewLocationOnScreen();
            setScaledIndicatorValues();
        }
    }

    /**
     * Counts as zooming when the scale is not 1 or the surface is translated. For example, scale
     * 1.0 with translationX 20 still counts, so panning keeps working.
     */
    private boolean isZooming() {
        return mSurfaceView != null && (mGestureController.getScale() != 1.0f
                 || mSurfaceView.getTranslationX() != 0 || mSurfaceView.getTranslationY() != 0);
    }

    /**
     * Transparent removes the background drawable entirely; otherwise a solid black fill is set.
     */
    void setScreenTransparent(boolean useTransparent) {
        if (mScreenView != null) {
            if (useTransparent) {
                mScreenView.setBackground(null);
            } else {
                mScreenView.setBackgroundColor(Color.BLACK);
            }
        }
    }
    public void prepareForDetailView() {
        if (mScreenView != null) {
            mScreenView.setBackgroundColor(Color.BLACK);
        }
    }

    public void updateScreenDimensions(int width, int height) {
        updateScreenDimensions(width, height, true);
    }

    /**
     * Replaces the pager's layout params with new RelativeLayout params, so no layout rules from
     * the previous params carry over.
     */
    void updateScreenDimensions(int width, int height, boolean updateSurface) {
        if (mViewPager != null) {
            mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        }
        if (mSurfaceView != null) {
            mSurfaceView.updateScreenDimensions(width, height, updateSurface);
        }
    }

    /**
     * Edits the pager's existing params in place and requests layout so they take effect. The
     * full-screen path clears the screen background, while the detail-view path keeps it.
     */
    private void updatePagerScreenDimension(boolean fromDetailView, int orientation, int width,
            int height, VideoSurfaceView surfaceView) {
        if (mViewPager != null && mScreenView != null && surfaceView != null) {
            if (!fromDetailView) {
                mScreenView.setBackground(null);
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mViewPager.getLayoutParams();
            lp.height = height;
            lp.width = width;
            mViewPager.requestLayout();
            surfaceView.updateScreenDimensions(width, height);
        }
    }

    /**
     * Centres both rectangles on the origin and offsets the visible area by the surface
     * translation. Example: portrait root 1080x1920 and surface 1000x500 with translationX 100
     * give a root rect (-640, -960, 440, 960) and surface rect (-500, -250, 500, 250). The
     * coordinate range is ±750 by ±375, which is 0.75 of the surface size.
     */
    private void setScaledIndicatorValues() {
        final int orientation = mRootView.getContext().getResources().getConfiguration().orientation;
        final int width = calcSurfaceViewWidthFromRootView(orientation, mRootView.getWidth(),
                mRootView.getHeight());
        final int height = calcSurfaceViewHeightFromRootView(orientation, mRootView.getWidth(),
                mRootView.getHeight());
        final RectF rootView = new RectF(0, 0, width, height);
        final RectF surfaceView = new RectF(0, 0, mSurfaceView.getWidth(), mSurfaceView.getHeight());
        surfaceView.offset(-surfaceView.centerX(), -surfaceView.centerY());
        rootView.offset(-rootView.centerX(), -rootView.centerY());
        rootView.offset(-mSurfaceView.getTranslationX(), -mSurfaceView.getTranslationY());
        mScaleIndicatorView.setCoordinateRect(
                -surfaceView.width() * 0.75f, -surfaceView.height() * 0.75f,
                surfaceView.width() * 0.75f, surfaceView.height() * 0.75f);
        mScaleIndicatorView.updateValues(rootView, surfaceView);
    }

    /**
     * In portrait the smaller root dimension becomes the width, in landscape the larger. A root
     * measured 1920x1080 under portrait configuration gives width 1080, so the result follows the
     * configured orientation rather than the root's measured shape.
     */
    private int calcSurfaceViewWidthFromRootView(final int orientation, final int rootViewW, final int rootViewH) {
        return (orientation == Configuration.ORIENTATION_PORTRAIT)
                ? (rootViewW < rootViewH ? rootViewW : rootViewH)
                : (rootViewW > rootViewH ? rootViewW : rootViewH);
    }

    /**
     * The complement of the width calculation: in portrait the larger dimension, in landscape the
     * smaller, so 1920x1080 under portrait gives height 1920.
     */
    private int calcSurfaceViewHeightFromRootView(final int orientation, final int rootViewW, final int rootViewH) {
        return (orientation == Configuration.ORIENTATION_PORTRAIT)
                ? (rootViewW > rootViewH ? rootViewW : rootViewH)
                : (rootViewW < rootViewH ? rootViewW : rootViewH);
    }

    /**
     * The stored holder is cleared first. After the swap, the page is shown and initialized only
     * if the controller is available. Its holder is stored only if the surface already exists;
     * otherwise onSurfaceCreated calls back here later to store it.
     */
    private void updateSurface(VideoSurfaceView newSurfaceView, int position) {
        mParamsToStoreSurface.setSurfaceHolder(null);
        changeSurface(newSurfaceView);
        if (newSurfaceView != null) {
            mPagerAdapter.showVideoSurfaceView(position);
            if (mSurfaceView != null && !mSurfaceView.isInitialized() && mController != null
                    && mController.isVideoPlayerControllerAvailable()) {
                mSurfaceView.init(mController, mShouldStretchVideo, true, !mIsRemote, false,
                        mVideoSizeChangeListener);
            }
            if (mSurfaceView != null && mSurfaceView.isSurfaceCreated()) {
                mParamsToStoreSurface.setSurfaceHolder(mSurfaceView.getHolder());
            }
        }
    }

    /**
     * resetVideoSurfaceView runs while mSurfaceView still points at the old surface, so the old
     * one's zoom and indicator are cleared. An uninitialized old surface is dropped without reset
     * or destroy.
     */
    private void changeSurface(VideoSurfaceView newSurfaceView) {
        if (mSurfaceView != null && mSurfaceView.isInitialized()) {
            resetVideoSurfaceView();
            mSurfaceView.destroy();
            mSurfaceView = null;
        }
        mSurfaceView = newSurfaceView;
    }

    void setPagerFocusable(boolean isFocusable) {
        mViewPager.setFocusable(isFocusable);
    }

    View getPager() {
        return mViewPager;
    }

    /**
     * Only for playback not on the device is the icon looked up and hidden; otherwise the field
     * stays null and setCenterBufferingIconVisibility does nothing.
     */
    void setupCenterBufferingIcon(ViewGroup viewGroup, boolean isPlayingOnDevice) {
        if (!isPlayingOnDevice) {
            mCenterBufferingIcon = (ProgressBar)viewGroup.findViewById(R.id.buffering_icon);
            mCenterBufferingIcon.setVisibility(View.GONE);
        }
    }

    void setCenterBufferingIconVisibility(int visibility) {
        if (mCenterBufferingIcon != null) {
            mCenterBufferingIcon.setVisibility(visibility);
        }
    }

    void showPlayerFrame() {
        if (mPagerAdapter != null) {
            mPagerAdapter.showPlayerFrame();
        }
    }

    void hidePlayerFrame() {
        if (mPagerAdapter != null) {
            mPagerAdapter.hidePlayerFrame();
        }
    }

    /**
     * Disables the pages on each side of the current one. Example: item 0 of 3 skips -1 and
     * disables page 1; onPageScrolled re-enables pages during a swipe.
     */
    void disableInvisiblePage() {
        if (mPagerAdapter != null && mViewPager != null) {
            int position = mViewPager.getCurrentItem();
            int invisibleItemPos = position - 1;
            if (invisibleItemPos >= 0) {
                mPagerAdapter.enableItemView(invisibleItemPos, false);
            }
            invisibleItemPos = position + 1;
            if (invisibleItemPos < mPagerAdapter.getCount()) {
                mPagerAdapter.enableItemView(invisibleItemPos, false);
            }
        }
    }

    void setBackground() {
        if (mSurfaceView != null) {
            mSurfaceView.setBackgroundColor(Color.BLACK);
        }
    }

    void clearBackground() {
        if (mSurfaceView != null) {
            mSurfaceView.setBackground(null);
        }
    }

    /**
     * Returns null without a surface; otherwise the surface's current layout width and height in
     * pixels.
     */
    Point getCurrentSurfaceViewSize() {
        if (mSurfaceView == null) {
            return null;
        }
        Point size = new Point();
        size.x = mSurfaceView.getWidth();
        size.y = mSurfaceView.getHeight();
        return size;
    }

    /**
     * Returns 0 when there is no surface rather than a real ratio.
     */
    double getCurrentVideoAspectRatio() {
        if (mSurfaceView == null) {
            return 0;
        }
        return mSurfaceView.getVideoAspectRatio();
    }

    void updateCurrentSurfaceViewSize(int width, int height) {
        if (mSurfaceView != null) {
            mSurfaceView.updateSize(width, height);
        }
    }

    void resetCurrentSurfaceViewSize() {
        if (mSurfaceView != null) {
            mSurfaceView.resetSize();
        }
    }

    /**
     * Listener interface for surface view.
     */
    interface Listener {
        /**
         * The second argument receives mIsObservePagerOnTouchStarted, not a value computed from
         * the tap.
         */
        void onSingleTapConfirmed(boolean doubleTapStatus, boolean isValidatePlayer);
        void onDoubleTap();
        void onZoomStarted();
        void onZoomFinish();
        void onScroll(float scaleFactor, float distanceX, float distanceY);
        void onScaling(float scaleFactor, float focusX, float focusY);
        void onScaleEnd(float scaleFactor);
        void onPageScrolling();
        void onPageScrollStarted();
        void onPageScrollFinished();
        void onVideoSizeChanged(int width, int height);
        /**
         * Receives true only when the created surface was adopted as the current one.
         */
        void onSurfaceCreated(boolean valid);
        /**
         * Receives a wrapper around the new page's holder before that page's surface becomes
         * current.
         */
        void onPagePositionChanged(int position, SurfaceHolderWrapper surfaceHolderWrapper);
    }

    /**
     * Gesture listener for the ViewPager.
     */
    private final GestureController.Listener mGestureControllerListener =
            new GestureController.Listener() {
                // The listener is told before the zoom is applied, even when there is no surface
                // to zoom.
                @Override
                public boolean onScaling(float scaleFactor, float focusX, float focusY) {
                    mListener.onScaling(scaleFactor, focusX, focusY);
                    return zoomSurface(scaleFactor, focusX, focusY);
                }

                @Override
                public void onScaleEnd(float scaleFactor) {
                    adjustScreenZoom(scaleFactor);
                    mListener.onScaleEnd(scaleFactor);
                }

                @Override
                public void onSingleTapConfirmed(boolean doubleTapStatus) {
                    mListener.onSingleTapConfirmed(doubleTapStatus, mIsObservePagerOnTouchStarted);
                }

                @Override
                public void onDoubleTap() {
                    // Acts only while touches are observed, and notifies before resetting the
                    // zoom.
                    if (mIsObservePagerOnTouchStarted) {
                        mListener.onDoubleTap();
                        resetVideoSurfaceView();
                    }
                }

                @Override
                public boolean onScroll(float scaleFactor, float distanceX, float distanceY) {
                    // Consumes the scroll, returning true, only when zoomed and observing;
                    // otherwise it returns false and moves nothing.
                    if (isZooming() && mIsObservePagerOnTouchStarted) {
                        mListener.onScroll(scaleFactor, distanceX, distanceY);
                        moveSurface(distanceX, distanceY);
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public boolean onPagePositionChanging(int oldPosition, int newPosition) {
                    VideoSurfaceView surfaceView =
                            mPagerAdapter.getVideoSurfaceView(newPosition);
                    if (surfaceView.equals(mSurfaceView)) {
                        return false;
                    } else {
                        if (mSurfaceView != null) {
                            mPagerAdapter.hideVideoSurfaceView(oldPosition);
                        }

                        final SurfaceHolderWrapper surfaceHolderWrapper =
                                new SurfaceHolderWrapper(surfaceView.getHolder());
                        mListener.onPagePositionChanged(newPosition, surfaceHolderWrapper);
                        setStretchVideo(false);
                        updateSurface(surfaceView, newPosition);
                        return true;
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                        int positionOffsetPixels) {
                    // Enables both pages that straddle the swipe. Example: position 2 with offset
                    // 0.4 enables pages 2 and 3; offset 0 (settled) enables neither.
                    enableItem(position, positionOffset);
                    enableItem(position + 1, positionOffset);
                    mListener.onPageScrolling();
                }

                @Override
                public void onPageScrollStarted() {
                    mListener.onPageScrollStarted();
                }

                @Override
                public void onPageScrollFinished() {
                    mListener.onPageScrollFinished();
                }

                // Ignores positions outside 0 to getCount()-1, which can occur for position + 1 on
                // the last page.
                private void enableItem(int position, float positionOffset) {
                    if (position >= 0 && position < mPagerAdapter.getCount()) {
                        if (positionOffset > 0 && positionOffset < 1.0f) {
                            mPagerAdapter.enableItemView(position, true);
                        }
                    }
                }
            };

    /**
     * VideoSurfaceListener for VideoSurfaceView.
     */
    private final VideoSurfaceView.VideoSurfaceListener mVideoSurfaceListener =
            new VideoSurfaceView.VideoSurfaceListener() {

                // Only the adapter's current page, and only while the pager is idle, is adopted;
                // surfaces created mid-swipe or for other pages report false.
                @Override
                public void onSurfaceCreated(VideoSurfaceView surfaceView) {
                    boolean result = false;
                    if (mPagerAdapter.isCurrentSurfaceView(surfaceView)) {
                        if (mGestureController.isPagerScrollIdle()) {
                            updateSurface(surfaceView, mViewPager.getCurrentItem());
                            result = true;
                        }
                    }
                    mListener.onSurfaceCreated(result);
                }

                // Scaling is turned off for any destroyed surface. Only for the current one is the
                // display detached and the stored holder cleared before the zoom reset, while
                // mSurfaceView itself is kept.
                @Override
                public void onSurfaceDestroyed(VideoSurfaceView surfaceView) {
                    if (mGestureController != null) {
                        mGestureController.setScalingEnable(false);
                    }
                    if (surfaceView == mSurfaceView) {
                        mController.setVideoDisplay(null);
                        mParamsToStoreSurface.setSurfaceHolder(null);

                        resetVideoSurfaceView();
                    }
                }

                @Override
                public void onSubtitleSurfaceCreated(VideoSurfaceView surfaceView,
                        boolean created) {
                    // This is NOT implemented here
                }
            };

    /**
     * Passes each video size change from an initialized surface straight to the outer Listener.
     */
    private final VideoSurfaceView.VideoSizeChangeListener mVideoSizeChangeListener =
            new VideoSurfaceView.VideoSizeChangeListener() {
                @Override
                public void onVideoSizeChanged(int width, int height) {
                    mListener.onVideoSizeChanged(width, height);
                }
            };
}
