package com.sonyericsson.video.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.VideoRect;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.player.service.SurfaceHolderWrapper;
import com.sonyericsson.video.player.service.VideoPlayerControllerListenerWrapper;

/**
 * VideoSurfaceView is a wrapper of SurfaceView.
 */
public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback, SubtitleSurfaceHandler.Callback {

    /**
     * The listener for video size changes.
     */
    public interface VideoSizeChangeListener {
        /**
         * Called when the video size is changed.
         * @param width width of video.
         * @param height height of video.
         */
        void onVideoSizeChanged(int width, int height);
    }

    /**
     * The listener for VideoSurfaceView.
     */
    public interface VideoSurfaceListener {

        /**
         * Called when the surface is created.
         * @param view surfaceview.
         */
        void onSurfaceCreated(VideoSurfaceView view);

        /**
         * Called when the subtitle(or CC) surface is created or deleted.
         * @param view surfaceview.
         * @param isSubtitleCreated true if the subtitle(or CC) surface is created, otherwise false.
         */
        void onSubtitleSurfaceCreated(VideoSurfaceView view, boolean isSubtitleCreated);

        /**
         * Called when the surface is destroyed.
         * @param view surfaceview.
         */
        void onSurfaceDestroyed(VideoSurfaceView view);
    }

    private enum AdjustType {
        None,
        LeftTop,
        RightTop,
        LeftBottom,
        RightBottom,
        Left,
        Right,
        Center
    }

    private VideoPlayerControllerWrapper mVideoPlayerController;

    private VideoSurfaceListener mSurfaceListener;

    private VideoSizeChangeListener mVideoSizeListener;

    private int mMeasuredWidth;

    private int mMeasuredHeight;

    private boolean mAdjustForWidth;

    private double mVideoAspectRatio;

    private double mScreenAspectRatio;

    private int mVideoOriginalWidth;

    private int mVideoOriginalHeight;

    private int mScreenWidth;

    private int mScreenHeight;

    private boolean mStretchVideo;

    private boolean mIsPlayingOnDevice;

    private boolean mInitialized;

    private boolean mSurfaceCreated;

    private final Context mContext;

    private boolean mIsError;

    private SubtitleSurfaceHandler mSubtitleSurfaceHandler;

    private boolean mIsSubtitleEnabled;

    private float mScale = 1.0f;

    private AdjustType mAdjustType;

    private float mTranslationX = -1;

    private float mTranslationY = -1;

    private boolean mIsFitCrop;

    private final VideoPlayerControllerListenerWrapper mPlayerControllerListener
                = new VideoPlayerControllerListenerWrapper() {

        @Override
        public void onVideoSizeChanged(int width, int height) {
            recalculateAspectRatio(width, height);
            if (mVideoSizeListener != null) {
                mVideoSizeListener.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onPlaybackError(Bundle info) {
            mIsError = true;
        }

        @Override
        public void onPlaybackReady(VideoMetadata videoMetadata, boolean hasSubtitle,
                boolean hasClosedCaption, int audioSessionId, int duration) {
            prepareSubtitleSurfaceView(hasSubtitle, hasClosedCaption);
        }

        @Override
        public void onRequestVideoSize(int width, int height) {
            // Zero sizes are ignored here. onVideoSizeChanged passes them on, which shrinks the
            // view to the 1x1 placeholder.
            if (width != 0 && height != 0) {
                recalculateAspectRatio(width, height);
                if (mVideoSizeListener != null) {
                    mVideoSizeListener.onVideoSizeChanged(width, height);
                }
            }
        }
    };

    /**
     * Constructor.
     *
     * @param context Context object.
     */
    public VideoSurfaceView(Context context) {
        super(context);

        if (context == null) {
            throw new IllegalArgumentException("context must not be null.");
        }
        mContext  = context;
        getHolder().addCallback(this);
    }

    /**
     * Constructor.
     *
     * @param context Context object.
     * @param attrs Attribute of variable.
     */
    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (context == null) {
            throw new IllegalArgumentException("context must not be null.");
        }
        mContext = context;
        getHolder().addCallback(this);
    }

    /**
     * Constructor.
     *
     * @param context Context object.
     * @param attrs Attribute of variable.
     * @param defStyle Defined style.
     */
    public VideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (context == null) {
            throw new IllegalArgumentException("context must not be null.");
        }
        mContext = context;
        getHolder().addCallback(this);
    }

    /**
     * Initializes the view with a Video Player Controller.
     * Can only be called once until destroy() is called.
     *
     * @param controller VideoPlayerControllerWrapper class object.
     * @param isStretch whether to stretch video or not.
     * @param isSubtitleEnabled Whether to enable subtitle or not.
     * @param isPlayingOnDevice whether the playback target is on device or not.
     * @param isFitCrop whether to fit crop video or not.
     * @param videoSizeChangeListener Callback when the size of the video is changed.
     *
     * @see VideoPlayerControllerWrapper
     */
    public void init(VideoPlayerControllerWrapper controller, boolean isStretch,
            boolean isSubtitleEnabled, boolean isPlayingOnDevice, boolean isFitCrop, VideoSizeChangeListener videoSizeChangeListener) {
        if (mInitialized) {
            throw new IllegalStateException("already initialized");
        }
        if (controller == null) {
            throw new IllegalArgumentException("PlayerController must not be null");
        }

        mVideoPlayerController = controller;
        mStretchVideo = isStretch;
        mIsPlayingOnDevice = isPlayingOnDevice;
        mIsSubtitleEnabled = isSubtitleEnabled;
        mIsFitCrop = isFitCrop;
        mVideoSizeListener = videoSizeChangeListener;
        
        // The scaling mode is set on the controller before any video display is attached.
        if (mIsFitCrop) {
            mVideoPlayerController.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        } else {
            mVideoPlayerController.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        }

        mInitialized = true;
        // If the surface already exists, setup runs now. Otherwise surfaceCreated runs it later.
        if (arePlayConditionsReady()) {
            setupSurfaceView();
        }

        // Playback off the device shows a black, full-size view instead of a sized video.
        if (!mIsPlayingOnDevice) {
            setBackgroundColor(Color.BLACK);
            resetVideoSize();
        }
    }

    /**
     * Destroy the SurfaceView.
     */
    public void destroy() {
        // Calling this more than once has no effect. After destroy, init may be called again.
        if (mInitialized) {
            teardownSurfaceView();
            mIsSubtitleEnabled = false;
            // mSurfaceCreated is kept, so a later init can set up at once on the existing surface.
            mInitialized = false;
        }
    }

    /**
     * Toggle the stretch mode.
     */
    public void toggleStretchVideo() {
        // Ignored until init has run and the surface exists.
        if (!arePlayConditionsReady()) {
            Logger.i("Already released, ignored.");
            return;
        }
        mStretchVideo = !mStretchVideo;
        adjustVideoSize();
    }

    /**
     * Returns if the video is stretched.
     * @return true if the video is stretched, false it's not.
     */
    public boolean isVideoStretched() {
        return mStretchVideo;
    }

    /**
     * Returns if the stretch function is possible.
     *
     * @return true if the video size and window size are different.
     */
    public boolean isStretchEnabled() {
        // Compare the aspect ratios with one decimal of precision.
        return mVideoOriginalWidth != 0 && (int) Math.abs(mScreenAspectRatio * 10) != (int) Math
                .abs(mVideoAspectRatio * 10);
    }

    /**
     * Zooms the video on screen by the given scale factor.<br>
     *
     * @param scale Scale factor. 1.5 zooms in to 150% of the videos original size.
     * @param focalX The horizontal focal point of the zoom.
     * @param focalY The vertical focal point of the zoom.
     */
    public void setZoom(float scale, float focalX, float focalY) {
        if (mVideoOriginalWidth != 0 && mVideoOriginalHeight != 0) {
            mScale = scale;
            requestLayout();
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null) {
                int w = lp.width;
                int h = lp.height;
                // Only applies once a real video size is in the layout. 1x1 is the placeholder and
                // -1 is MATCH_PARENT. For example, a 1000x500 layout at scale 1.5 measures
                // 1500x750.
                if (w > 1 || h > 1) {
                    mMeasuredWidth = (int)Math.ceil(w * mScale);
                    mMeasuredHeight = (int)Math.ceil(h * mScale);
                }
            }
        }
    }

    /**
     * Resets the zoom and the pan.
     */
    public void resetZoom() {
        mScale = 1.0f;
        mMeasuredWidth = 0;
        mMeasuredHeight = 0;
        // Queues a zero translation. The pan is actually reset in onLayout, after the
        // requestLayout below.
        mTranslationX = 0;
        mTranslationY = 0;
        requestLayout();
    }

    /**
     * Set subtitle view visibility.
     * @param visible true if subtitle view is visible, otherwise false.
     */
    public void setSubtitleViewVisibility(boolean visible) {
        if (mSubtitleSurfaceHandler != null) {
            if (visible) {
                mSubtitleSurfaceHandler.setVisibility(VISIBLE);
            } else {
                mSubtitleSurfaceHandler.setVisibility(GONE);
            }
        }
    }

    /**
     * Calculate the video surface adjust type depending on the orientation.
     */
    private void calculateAdjustType() {
        VideoRect point = getVideoSurfaceViewPoint();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            calculateAdjustTypeForLandscape(point);
        } else {
            calculateAdjustTypeForPortrait(point);
        }
    }

    private void calculateAdjustTypeForLandscape(VideoRect point) {
        mAdjustType = AdjustType.Center;
        // Corners are tested in the order left-top, right-top, left-bottom, right-bottom. The
        // first corner that lies on screen, edges included, decides the type.
        if (point.getLeftTop().x >= 0 && point.getLeftTop().x <= mScreenWidth && point.getLeftTop().y >= 0
                && point.getLeftTop().y <= mScreenHeight) {
            mAdjustType = AdjustType.LeftTop;
        } else if (point.getRightTop().x >= 0 && point.getRightTop().x <= mScreenWidth
                && point.getRightTop().y >= 0 && point.getRightTop().y <= mScreenHeight) {
            mAdjustType = AdjustType.RightTop;
        } else if (point.getLeftBottom().x >= 0 && point.getLeftBottom().x <= mScreenWidth
                && point.getLeftBottom().y >= 0 && point.getLeftBottom().y <= mScreenHeight) {
            mAdjustType = AdjustType.LeftBottom;
        } else if (point.getRightBottom().x >= 0 && point.getRightBottom().x <= mScreenWidth
                && point.getRightBottom().y >= 0 && point.getRightBottom().y <= mScreenHeight) {
            mAdjustType = AdjustType.RightBottom;
        }

        // No adjustment if the rectangle covers the whole screen
        if (AdjustType.Center.equals(mAdjustType) && point.getLeftTop().x < 0
                && mScreenWidth < point.getRightTop().x && point.getLeftTop().y < 0 && mScreenHeight < point.getLeftBottom().y) {
            mAdjustType = AdjustType.None;
        }
    }

    private void calculateAdjustTypeForPortrait(VideoRect point) {

        // Set default None
        // Check whether the surfaceview leaves a gap on the left or right of the screen.
        mAdjustType = AdjustType.None;
        // Left applies when the left edge is inside the screen. Right applies when the right edge
        // is inside the screen or lies off its left side.
        if (point.getLeftTop().x > 0) {
            mAdjustType = AdjustType.Left;
        } else if ((point.getRightTop().x > 0 && point.getRightTop().x < mScreenWidth) || point.getRightTop().x < 0) {
            mAdjustType = AdjustType.Right;
        }
    }

    /**
     * Get Four surfaceview points on screen. Point base left top screen point.
     */
    private VideoRect getVideoSurfaceViewPoint() {
        int[] location = new int[2];
        getLocationOnScreen(location);

        VideoRect point = new VideoRect(new Rect(location[0], location[1], location[0] + mMeasuredWidth,
                location[1] + mMeasuredHeight));
        return point;
    }

    /**
     * Adjust surfaceview location on the screen.
     */
    public void adjustSurfaceViewLocationOnScreen() {
        calculateAdjustType();

        if (AdjustType.None.equals(mAdjustType)) {
            return;
        }
        adjustLocation();
    }

    /**
     * Adjust the location of video surface according to the adjust type.
     */
    private void adjustLocation() {
        // Negative when zoomed past the screen. For example, a screen of 1000 and a measured width
        // of 1501 gives ceil(-250.5) = -250. Math.abs turns this into a shift toward the right or
        // bottom, and the raw value shifts toward the left or top.
        float moveX = (int)Math.ceil((mScreenWidth - mMeasuredWidth) / 2.0);
        float moveY = (int)Math.ceil((mScreenHeight - mMeasuredHeight) / 2.0);
        if (AdjustType.LeftTop.equals(mAdjustType)) {
            setTranslationX(Math.abs(moveX));
            setTranslationY(Math.abs(moveY));
        } else if (AdjustType.RightTop.equals(mAdjustType)) {
            setTranslationX(moveX);
            setTranslationY(Math.abs(moveY));
        } else if (AdjustType.LeftBottom.equals(mAdjustType)) {
            setTranslationX(Math.abs(moveX));
            setTranslationY(moveY);
        } else if (AdjustType.RightBottom.equals(mAdjustType)) {
            setTranslationX(moveX);
            setTranslationY(moveY);
        } else if (AdjustType.Left.equals(mAdjustType)) {
            setTranslationX(Math.abs(moveX));
            setTranslationY(0);
        } else if (AdjustType.Right.equals(mAdjustType)) {
            setTranslationX(moveX);
            setTranslationY(0);
        } else if (AdjustType.Center.equals(mAdjustType)) {
            setTranslationX(0);
            setTranslationY(0);
        }
    }

    /**
     * Move the zoomed in video around.
     * Notice: stop moving when video edge hit the screen.
     *
     * @param dx
     *            horizontal difference
     * @param dy
     *            vertical difference
     */
    public void move(float dx, float dy) {
        float x = getTranslationX();
        float y = getTranslationY();
        x -= dx;
        y -= dy;

        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Translation is clamped to half the overflow of the zoomed size over the layout size. For
        // example, measured 1500 against a layout of 1000 allows a translation of -250 to 250.
        // Layout params must be set before this is called.
        final int widthDiff = (int) Math.ceil((mMeasuredWidth - layoutParams.width) / 2.0);
        final int heightDiff = (int) Math.ceil((mMeasuredHeight - layoutParams.height) / 2.0);
        if (Math.abs(x) > widthDiff) {
            x = x >= 0 ? widthDiff : -widthDiff;
        }
        if (Math.abs(y) > heightDiff) {
            y = y >= 0 ? heightDiff : -heightDiff;
        }
        setTranslationX(x);
        setTranslationY(y);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mInitialized) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int w = lp.width;
        int h = lp.height;
        // No video size has been applied to the layout yet
        if (w <= 1 && h <= 1) {
            // Just fall through
        } else if (mScale > 1) {
            // Zoomed in: use the size calculated in setZoom()
            setMeasuredDimension(mMeasuredWidth, mMeasuredHeight);
            return;
        } else {
            int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);
            // A spec equal to the current measurement needs no refit and falls through to the
            // default measure.
            if (wSpecSize == getMeasuredWidth() && hSpecSize == getMeasuredHeight()) {
                // Just fall through
            } else {
                if (wSpecSize > 0 && hSpecSize > 0) {
                    // Fits the layout's aspect into the offered space. For example, a 1920x1080
                    // video (1.78) in a 1080x1920 spec adjusts for width: w = 1080 and h = 1080 *
                    // lp.height / lp.width.
                    mAdjustForWidth = mVideoAspectRatio > (double) wSpecSize / (double) hSpecSize;
                    if (mAdjustForWidth) {
                        w = wSpecSize;
                        h = w * lp.height / lp.width;
                    } else {
                        h = hSpecSize;
                        w = h * lp.width / lp.height;
                    }
                } else {
                    // A zero or unspecified dimension in the spec collapses the view to 0x0.
                    w = h = 0;
                }
                setMeasuredDimension(w, h);
                return;
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Applies any translation queued before this layout pass.
        moveSurfaceViewIfNeed();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (!mSurfaceCreated) {
            Logger.w("surfaceDestroyed has come before surfaceCreated!");
        }

        // The listener is notified even if surfaceCreated never arrived, so it may see a destroy
        // without a create.
        if (mSurfaceListener != null) {
            mSurfaceListener.onSurfaceDestroyed(this);
        }
        mSurfaceCreated = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Duplicate callbacks are ignored, so setup and the listener run once per surface.
        if (mSurfaceCreated) {
            Logger.w("surfaceCreated() is already called, just falls through");
            return;
        }
        // After a playback error the surface is never marked created. Setup does not run, and
        // later surfaceChanged calls are ignored.
        if (!mIsError) {
            mSurfaceCreated = true;
            if (mSurfaceListener != null) {
                mSurfaceListener.onSurfaceCreated(this);
            }
            if (arePlayConditionsReady()) {
                setupSurfaceView();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (!mSurfaceCreated) {
            Logger.e("Surface is already destroyed");
            return;
        }
        // Surface size changes become the screen size, which drives all layout sizing.
        updateScreenDimensions(width, height);
    }

    /**
     * Called from SubtitleSurfaceHandler when subtitleView is created.
     */
    @Override
    public void onSubtitleViewPrepared() {
        if (!arePlayConditionsReady()) {
            Logger.i("Controller is not available for now, ignored.");
            return;
        }
        // The video is sized before the listener hears that the subtitle surface exists.
        adjustVideoSize();
        if (mSurfaceListener != null) {
            mSurfaceListener.onSubtitleSurfaceCreated(this, true);
        }
    }

    private void adjustVideoSize() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            // Before init a black background is set and sizing goes on. After init, sizing only
            // applies to on-device playback, so other targets keep the MATCH_PARENT layout set in
            // init().
            if (!mInitialized) {
                setBackgroundColor(Color.BLACK);
            } else if (!mIsPlayingOnDevice) {
                return;
            }
            int orientation = getResources().getConfiguration().orientation;

            int prevW = lp.width;
            int prevH = lp.height;

            // A 1x1 layout keeps the view present but invisible until a video size arrives.
            if (mVideoOriginalWidth == 0 || mVideoOriginalHeight == 0) {
                lp.height = 1;
                lp.width = 1;
            } else if (mIsFitCrop || mStretchVideo && Configuration.ORIENTATION_LANDSCAPE == orientation) {
                lp.height = mScreenHeight;
                lp.width = mScreenWidth;
            } else if (mAdjustForWidth) {
                lp.width = mScreenWidth;
                // For example, a screen 1080 wide and a ratio of 1.78 gives a height of round(1080
                // / 1.78) = 607.
                lp.height = (int)Math.round(mScreenWidth / mVideoAspectRatio);
            } else {
                lp.height = mScreenHeight;
                lp.width = (int)Math.round(mScreenHeight * mVideoAspectRatio);
            }

            // Layout params and subtitle size are pushed only on a real change, so unchanged sizes
            // trigger no extra layout pass.
            if (prevW != lp.width || prevH != lp.height) {
                setLayoutParams(lp);
                if (mSubtitleSurfaceHandler != null) {
                    mSubtitleSurfaceHandler.changeViewSize(lp.width, lp.height);
                }
            }
        }
    }

    private void resetVideoSize() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(lp);
        }
    }

    private void calculateAspectRatio(int width, int height) {

        // A zero dimension gives a ratio of 1, but the zero original size is still stored, so
        // adjustVideoSize falls back to the 1x1 placeholder.
        if (width != 0 && height != 0) {
            mVideoAspectRatio = (double)width / height;
        } else {
            mVideoAspectRatio = 1;
        }
        mVideoOriginalWidth = width;
        mVideoOriginalHeight = height;

        // Recomputed on every call, so a new screen ratio also changes which dimension fills the
        // screen.
        mAdjustForWidth = mVideoAspectRatio > mScreenAspectRatio;
        adjustVideoSize();
    }

    private void recalculateAspectRatio(int width, int height) {
        // Identical sizes are skipped, so repeated size callbacks do not re-layout.
        boolean size_different = (mVideoOriginalWidth != width) || (mVideoOriginalHeight != height);
        if (size_different) {
            calculateAspectRatio(width, height);
        }
    }

    /**
     * Update the screen dimention attributes.
     *
     * @param width
     *            the new screen width
     * @param height
     *            the new screen height
     */
    public void updateScreenDimensions(int width, int height) {
        updateScreenDimensions(width, height, true);
    }

    void updateScreenDimensions(int width, int height, boolean fixedSize) {
        // Zero sizes and unchanged sizes are ignored, so the fixed size and layout are only
        // touched when the surface dimensions really change.
        if (width == 0 || height == 0 || width == mScreenWidth && height == mScreenHeight) {
            return;
        }

        mScreenWidth = width;
        mScreenHeight = height;
        if (fixedSize) {
            getHolder().setFixedSize(mScreenWidth, mScreenHeight);
        }
        mScreenAspectRatio = (double) mScreenWidth / (double) mScreenHeight;
        // Re-runs the video ratio against the new screen ratio using the stored video size. This
        // already calls adjustVideoSize once.
        calculateAspectRatio(mVideoOriginalWidth, mVideoOriginalHeight);

        adjustVideoSize();
    }

    /**
     * Resizes the view and the subtitle surface, if initialized and playing on device.
     * @param width the new width.
     * @param height the new height.
     */
    public void updateSize(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Only on-device playback after init is resized, and only when the size really changes.
        if ((lp != null) && mInitialized && mIsPlayingOnDevice && (width != lp.width || height != lp.height)) {
            lp.width = width;
            lp.height = height;
            setLayoutParams(lp);
            if (mSubtitleSurfaceHandler != null) {
                mSubtitleSurfaceHandler.changeViewSize(lp.width, lp.height);
            }
        }
    }

    /**
     * Re-applies the size calculated from the video and screen dimensions.
     */
    public void resetSize() {
        adjustVideoSize();
    }

    /**
     * A getter for the video ratio.
     *
     * @return the video ratio
     */
    public double getVideoAspectRatio() {
        return mVideoAspectRatio;
    }

    private void setupSurfaceView() {

        // Drops any previous subtitle surface, because setup can run again with a new controller.
        if (mSubtitleSurfaceHandler != null) {
            mSubtitleSurfaceHandler.release();
        }

        setVisibility(VISIBLE);
        SurfaceHolderWrapper holder = new SurfaceHolderWrapper(getHolder());
        mVideoPlayerController.setVideoDisplay(holder);
        mVideoPlayerController.addListener(mPlayerControllerListener);
        mVideoPlayerController.requestVideoSize();
        boolean hasSubtitle = mVideoPlayerController.hasSubtitle();
        boolean hasClosedCaption = mVideoPlayerController.hasClosedCaption();
        prepareSubtitleSurfaceView(hasSubtitle, hasClosedCaption);

        // A background on a SurfaceView is drawn over the video, so it is cleared when the video
        // plays here. teardownSurfaceView restores it.
        if (mIsPlayingOnDevice) {
            setBackground(null);
        }
    }

    private void prepareSubtitleSurfaceView(boolean hasSubtitle, boolean hasClosedCaption) {
        if (mVideoPlayerController == null) {
            return;
        }
        if (mSubtitleSurfaceHandler == null) {
            // Created once. The screen-capture flag comes from the controller current at creation
            // time.
            mSubtitleSurfaceHandler = new SubtitleSurfaceHandler(mVideoPlayerController, this,
                    isScreenCaptureAllowed(mVideoPlayerController));
        }
        if (mIsSubtitleEnabled && (hasSubtitle || hasClosedCaption)) {
            // The parent must be a RelativeLayout, because the subtitle surface is added into it.
            mSubtitleSurfaceHandler.prepareSurface(mContext, (RelativeLayout) getParent(),
                    hasSubtitle, hasClosedCaption);
        } else {
            deleteSubtitleSurfaceView();
        }

        if (mSubtitleSurfaceHandler != null) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            // Resizing is skipped while the layout holds MATCH_PARENT or zero sizes.
            if (lp != null && lp.width > 0 && lp.height > 0) {
                mSubtitleSurfaceHandler.changeViewSize(lp.width, lp.height);
            }
        }
    }

    private void deleteSubtitleSurfaceView() {
        if (mVideoPlayerController == null) {
            return;
        }
        mSubtitleSurfaceHandler.deleteSurface();
        if (mSurfaceListener != null) {
            mSurfaceListener.onSubtitleSurfaceCreated(this, false);
        }
    }

    private void teardownSurfaceView() {
        if (mVideoPlayerController != null) {
            // The display is detached only while the surface exists. The listener is removed in
            // any case.
            if (mSurfaceCreated) {
                mVideoPlayerController.setVideoDisplay(null);
            }
            mVideoPlayerController.removeListener(mPlayerControllerListener);
        }
        mVideoOriginalWidth = 0;
        mVideoOriginalHeight = 0;
        mScale = 1.0f;

        // Set the surface to one pixel less than the screen size.
        if (mScreenWidth > 0 && mScreenHeight > 0) {
            getHolder().setFixedSize(mScreenWidth - 1, mScreenHeight - 1);
        }

        if (mSubtitleSurfaceHandler != null) {
            deleteSubtitleSurfaceView();
            mSubtitleSurfaceHandler.release();
            mSubtitleSurfaceHandler = null;
        }

        // Restore the black background removed in setupSurfaceView().
        setBackgroundColor(Color.BLACK);
    }

    private void moveSurfaceViewIfNeed() {

        // Apply the pending translation, if any.
        if (mTranslationX != -1 && mTranslationY != -1) {
            setTranslationX(mTranslationX);
            setTranslationY(mTranslationY);
            mTranslationX = -1;
            mTranslationY = -1;
        }
    }

    /**
     * Set the surface listener.
     *
     * @param listener The listener.
     */
    public void setSurfaceListener(VideoSurfaceListener listener) {
        mSurfaceListener = listener;
    }

    /**
     * Returns true if play conditions are ready, the same conditions used for the internal
     * setupSurfaceView call.
     */
    private boolean arePlayConditionsReady() {
        return mInitialized && mSurfaceCreated;
    }

    /**
     * Returns true if the screen capture is allowed.<br>
     *
     * @param videoPlayer The VideoPlayerController to be checked.
     * @return true if the screen capture is allowed, or no playlist seed is available.
     */
    private boolean isScreenCaptureAllowed(VideoPlayerControllerWrapper videoPlayer) {
        PlaylistSeed playlist = videoPlayer.getPlaylistSeed();
        Context context = getContext();
        // Capture is allowed when there is no playlist seed or no context.
        return playlist != null && context != null ? playlist.getParams().isScreenCaptureAllowed(context) : true;
    }

    /**
     * Returns true if the view is initialized.
     *
     * @return true if the view is initialized.
     */
    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Returns true if the surface is created.
     *
     * @return true if the surface is created.
     */
    public boolean isSurfaceCreated() {
        return mSurfaceCreated;
    }

    /**
     * Updates the Controller wrapper.
     *
     * @param controller The new controller wrapper.
     * @throws IllegalStateException If the view is not initialized.
     */
    public void updateController(VideoPlayerControllerWrapper controller) {
        if (!mInitialized) {
            throw new IllegalStateException("Not initialized yet");
        }
        // Swaps the controller. It is wired to the surface at once only if the surface already
        // exists.
        if (mVideoPlayerController != null) {
            mVideoPlayerController.removeListener(mPlayerControllerListener);
        }
        mVideoPlayerController = controller;
        if (arePlayConditionsReady()) {
            setupSurfaceView();
        }
    }
}
