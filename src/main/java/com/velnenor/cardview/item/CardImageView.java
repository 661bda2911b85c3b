/*
 * Shows a card's image in a fixed-size container. The container holds a full-size child image view
 * and an optional overlay image view, created on demand and centered at its drawable's intrinsic
 * size. Images arrive through DrawableSource callbacks and may fade in, and the container's own
 * background is cleared once a child's image is shown. When the card's X and Y scales differ,
 * onUpdate keeps a compensating canvas matrix that draw or dispatchDraw applies, and the child
 * adds its own fit-center matrix so the image keeps its aspect ratio. Layout is fixed: measuring
 * throws, layout requests are ignored, and sizes come only from the parent's layout call.
 */
package com.velnenor.cardview.item;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.velnenor.cardview.ViewRootInvalidator;

/**
 * Card CardImageView.
 */
public class CardImageView extends ViewGroup implements ICardAnimatable {

    /**
     * Main image view, created in the constructor and laid out over the full width and the height
     * minus the bottom margin.
     */
    private final DrawableSourceView mChild;
    /**
     * Created on first demand by createOverlayView and kept afterwards; hidden with GONE rather
     * than removed.
     */
    private OverlayDrawableSourceView mOverlayChild;

    /**
     * Last level for which onUpdate asked for a reload, so repeated updates at the same level
     * reload only once.
     */
    private int mLevel;
    private int mChildBottomMargin;
    /**
     * Compensating canvas scale {x, y}; null means no compensation, and draw and dispatchDraw
     * check it for null to decide whether to apply mMatrix.
     */
    private float[] mCanvasScale;
    private final Matrix mMatrix = new Matrix();

    /**
     * True while draw runs, so dispatchDraw does not apply mMatrix a second time inside it.
     */
    private boolean mIsDrawing;

    /**
     * Passed as the end action to both children: once an image is shown, directly or after the
     * fade, the container's own background is removed.
     */
    private final Runnable mClearBackgroundAction = new Runnable() {
        @Override
        public void run() {
            setBackground(null);
        }
    };

    public CardImageView(final Context context) {
        super(context);
        mChild = new DrawableSourceView(context);
        mChild.setEndAction(mClearBackgroundAction);
        addView(mChild);

        // Do not clip children to this view's bounds.
        setClipChildren(false);
    }

    @Override
    public void setInvalidator(final ViewRootInvalidator invalidator) {
        // An overlay created later copies this invalidator from mChild in createOverlayView, so
        // the call order does not matter.
        mChild.setInvalidator(invalidator);
        if (mOverlayChild != null) {
            mOverlayChild.setInvalidator(invalidator);
        }
    }

    public void setDrawableSource(final DrawableSource source) {
        // Fades in with no background; any previous canvas compensation is dropped until the next
        // onUpdate recomputes it.
        mChild.setDrawableSource(source, null, true);
        clearCanvasScale();
    }

    public void setDrawableSource(final DrawableSource source,
            final DrawableSource overlaySource, final Drawable background) {
        mChild.setDrawableSource(source, background, true);
        clearCanvasScale();

        // A null overlay source hides an existing overlay but keeps the view for reuse.
        if (overlaySource != null) {
            setOverlayDrawableSource(overlaySource);
        } else if (mOverlayChild != null) {
            mOverlayChild.setDrawableSource(null, null, true);
            mOverlayChild.setVisibility(GONE);
        }
    }

    public void replaceDrawableSource(final DrawableSource source, final Drawable background) {
        // Swap without animation: the current drawable and background stay visible until the new
        // source delivers, and the end action then runs without a fade.
        mChild.setDrawableSource(source, background, false);
    }

    public DrawableSource getDrawableSource() {
        return mChild.getDrawableSource();
    }

    public void setOverlayDrawableSource(final DrawableSource overlaySource) {
        if (overlaySource != null) {
            createOverlayView();
            mOverlayChild.setVisibility(VISIBLE);

            // The overlay always loads over this fixed opaque color, which onDrawableLoaded turns
            // into a color fill.
            final ColorDrawable bg = new ColorDrawable(0xFFFAFAFA);
            mOverlayChild.setDrawableSource(overlaySource, bg, true);
        } else if (mOverlayChild != null) {
            mOverlayChild.setDrawableSource(null, null, true);
            mOverlayChild.setVisibility(GONE);
        }
    }

    /**
     * Sets the scale of the overlay view, creating it if needed.
     * @param scale Scale applied to both axes of the overlay view.
     */
    public void setScaleOverlay(final float scale) {
        // Creating the overlay here leaves it GONE, so the scale shows only once a source makes it
        // visible.
        createOverlayView();
        mOverlayChild.setScaleX(scale);
        mOverlayChild.setScaleY(scale);
    }

    /**
     * Dispose this Drawable Source View.
     */
    @Override
    public void dispose() {
        // Cancel Drawable Loading and Animation.
        mChild.setDrawableSource(null, null, true);
        // The overlay is cleared and hidden but stays attached; its click listener is removed.
        if (mOverlayChild != null) {
            mOverlayChild.setDrawableSource(null, null, true);
            mOverlayChild.setVisibility(GONE);
            setOverlayClickListener(null);
        }
    }

    /**
     * Set Child ImageView Bottom Margin.
     * @param bottomMargin Child bottom margin.
     */
    protected void setChildBottomMargin(final int bottomMargin) {
        // Takes effect at the next onLayout only, since requestLayout here does nothing.
        mChildBottomMargin = bottomMargin;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The parent must size this view with layout() directly; any measure pass fails at once.
        throw new IllegalStateException("this view expects a fixed size and no measure() calls");
    }

    public void setOverlayClickListener(final View.OnClickListener l) {
        // Has no effect before the overlay exists, so set the listener after setting an overlay
        // source.
        if (mOverlayChild != null) {
            mOverlayChild.setOnClickListener(l);
        }
    }

    @Override
    protected void onLayout(final boolean changed,
                            final int l, final int t, final int r, final int b) {
        // Fixed Image size.
        // (self - margin)
        mChild.layout(0, 0, getWidth(), getHeight() - mChildBottomMargin);
        if (mOverlayChild != null) {
            // The overlay positions itself, centering its drawable's intrinsic size in this view.
            mOverlayChild.layout();
        }
    }

    @Override
    public void requestLayout() {
        // Layout is fixed; layout requests are ignored.
    }

    public void setScaleType(final ImageView.ScaleType type) {
        mChild.setScaleType(type);
    }

    private void createOverlayView() {
        if (mOverlayChild == null) {
            mOverlayChild = new OverlayDrawableSourceView(getContext());
            // CENTER draws the overlay drawable at its intrinsic size, matching the bounds the
            // overlay lays itself out to.
            mOverlayChild.setScaleType(ImageView.ScaleType.CENTER);
            mOverlayChild.setEndAction(mClearBackgroundAction);
            mOverlayChild.setVisibility(GONE);
            mOverlayChild.setBackground(null);
            // Reads the main child's invalidator so an overlay created after setInvalidator still
            // gets it.
            mOverlayChild.setInvalidator(mChild.mInvalidator);
            // Add OverlayChild.
            addView(mOverlayChild);
        }
    }

    /**
     * Scales the canvas to compensate for unequal X/Y scale (called by update).
     */
    private void updateCanvasMatrix(final float xr, final float yr) {
        // Scales about the view center: with xr 0.5 and width 400, content is halved and shifted
        // right by 400*(1-0.5)/2 = 100.
        mMatrix.reset();
        mMatrix.postScale(xr, yr);
        final int w = getWidth();
        final float x = (w * (1f - xr)) / 2;
        final float y = (getHeight() * (1f - yr)) / 2;
        mMatrix.postTranslate(x, y);
        invalidate();
        // The child's invalidate also checks for a recycled bitmap and may post a reload.
        mChild.invalidate();
    }

    /**
     * Called while the card level changes.
     */
    void onUpdate(final int previousLevel, final int newLevel) {
        // If Level Complete, Reload image.
        if (previousLevel == newLevel) {
            // A reload only happens if the child holds a bitmap, but mLevel is updated either way.
            if (mLevel != newLevel) {
                mChild.reload();
                mLevel = newLevel;
            }
        }

        // Adjust zoom layout when the X and Y scale differ.
        final float x = getScaleX();
        final float y = getScaleY();
        if (x == y) {
            // Equal scales need no canvas compensation, and the child clears its adjust matrix
            // because the scales match.
            mChild.scaleForKeepAspectWhenFitCenter(x, y);
            clearCanvasScale();
        } else {
            // The larger scale is reduced to match the smaller: scaleX 2 and scaleY 1 give rate
            // {0.5, 1}, so after the view's own scale the content is scaled 1 on both axes.
            final float[] rate = new float[]{ 1F, 1F };
            if (x > y) {
                rate[0] = y / x;
            } else if (x < y) {
                rate[1] = x / y;
            }

            // Check changed scale.
            if (mCanvasScale == null) {
                // Starting from {1, 1} means the first unequal scale is compared against no
                // compensation.
                mCanvasScale = new float[] { 1.0F, 1.0F };
            }

            // Recomputing only on change avoids invalidating on every update with the same ratio.
            if (mCanvasScale[0] != rate[0] || mCanvasScale[1] != rate[1]) {
                // Scale changed, Update Scale.
                mCanvasScale[0] = rate[0];
                mCanvasScale[1] = rate[1];

                // Update Child scale with new scale factor.
                mChild.scaleForKeepAspectWhenFitCenter(x, y);
                // Update Canvas Matrix.
                updateCanvasMatrix(mCanvasScale[0], mCanvasScale[1]);
            }
        }
    }

    @Override
    public void draw(final Canvas canvas) {
        mIsDrawing = true;
        // When mCanvasScale is set, compensation wraps the whole draw, background included.
        final boolean isBrokenScaleChild = mCanvasScale != null;
        int sc = 0;
        if (isBrokenScaleChild) {
            sc = canvas.save();
            canvas.concat(mMatrix);
        }
        super.draw(canvas);
        if (isBrokenScaleChild) {
            canvas.restoreToCount(sc);
        }
        mIsDrawing = false;
    }

    @Override
    public void dispatchDraw(final Canvas canvas) {
        // When the framework calls dispatchDraw without draw, the matrix is applied here;
        // mIsDrawing prevents applying it twice when draw already did.
        final boolean isBrokenScaleChild = !mIsDrawing && mCanvasScale != null;
        int sc = 0;
        if (isBrokenScaleChild) {
            sc = canvas.save();
            canvas.concat(mMatrix);
        }
        super.dispatchDraw(canvas);
        if (isBrokenScaleChild) {
            canvas.restoreToCount(sc);
        }
    }

    /**
     * Clear in canvas scale settings.
     */
    private void clearCanvasScale() {
        // Not scale Child view more.
        if (mCanvasScale != null) {
            // Invalidating both redraws without the matrix; nothing happens when no compensation
            // was set.
            mCanvasScale = null;
            mChild.invalidate();
            invalidate();
        }
    }

    public void setImageBackgroundColor(final int color) {
        // Stored in the child and applied now only if an image is shown; otherwise it is used when
        // the next image loads.
        mChild.setImageBackgroundColor(color);
    }

    public boolean hasImageDrawable() {
        // Checks the main image only; the overlay is not considered.
        return mChild.getDrawable() != null;
    }

    public void reloadDrawableIfNeed() {
        // Each child posts a reload only if its held bitmap has been recycled.
        mChild.reloadIfNeed();
        if (mOverlayChild != null) {
            mOverlayChild.reloadIfNeed();
        }
    }

    /**
     * ImageView that loads from one DrawableSource at a time, draws an optional color fill and
     * adjust matrix under the image, fades new images in, and reloads itself when its bitmap is
     * recycled.
     */
    private static class DrawableSourceView
            extends ImageView
                implements DrawableSource.OnDrawableListener {

        private DrawableSource mSource;

        private static final long FADE_DURATION_MS = 650L;

        /**
         * Bitmap last shown, used to skip duplicate deliveries and to detect recycling; null means
         * none is held or a reload is pending.
         */
        private Bitmap mImageBitmap;
        /**
         * Background to apply when the next drawable arrives, not necessarily the one currently
         * shown.
         */
        private Drawable mImageBackground;
        /**
         * Color filled in onDraw instead of a view background; null draws no fill.
         */
        private Integer mBackgroundColor;

        /**
         * Whether the next load result should fade in.
         */
        private boolean mIsAnimation;

        private ValueAnimator mInvalidateAnimator;
        /**
         * Fit-center correction about the view center; null when scales are equal or the scale
         * type is not FIT_CENTER.
         */
        private Matrix mAdjustMatrix;

        private Runnable mEndAction;
        private boolean mIsAttached;

        /**
         * True while load runs, so a callback delivered inside load skips the fade; afterwards it
         * holds load's returned value, which later callbacks read the same way.
         */
        private boolean mSynchronousLoad;

        private ViewRootInvalidator mInvalidator;

        private final Runnable mReloadTask = new Runnable() {
            @Override
            public void run() {
                final DrawableSource source = mSource;
                if (source != null && mIsAttached) {
                    // Clearing the bitmap stops onDrawableLoaded from ignoring a delivery of the
                    // same bitmap, and the reloaded image shows without a fade.
                    mImageBitmap = null;
                    mIsAnimation = false;
                    mSynchronousLoad = true;
                    mSynchronousLoad = source.load(getContext(), DrawableSourceView.this);
                }
            }
        };

        public DrawableSourceView(final Context context) {
            super(context);
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            mIsAttached = true;
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            mIsAttached = false;
        }

        @Override
        public boolean hasOverlappingRendering() {
            // Returning false lets alpha fades draw directly without an offscreen layer.
            return false;
        }

        @Override
        protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
            throw new IllegalStateException("this view expects a fixed size and no measure() calls");
        }

        @Override
        public void requestLayout() {
            // Layout is fixed; layout requests are ignored.
        }

        @Override
        public void setScaleType(final ScaleType scaleType) {
            super.setScaleType(scaleType);
            // Both setters recompute the adjust matrix from the parent's current scale, because
            // the correction depends on the scale type and the drawable's size.
            scaleForFitCenterImpl();
        }

        @Override
        public void setImageDrawable(final Drawable drawable) {
            super.setImageDrawable(drawable);
            scaleForFitCenterImpl();
        }

        @Override
        public void onDraw(final Canvas canvas) {
            // Filled before the matrix is applied, so the color covers the whole view unscaled.
            if (mBackgroundColor != null) {
                canvas.drawColor(mBackgroundColor);
            }
            final boolean hasScale = mAdjustMatrix != null;
            int count = 0;
            if (hasScale) {
                count = canvas.save();
                canvas.concat(mAdjustMatrix);
            }
            super.onDraw(canvas);
            if (hasScale) {
                canvas.restoreToCount(count);
            }
        }

        @Override
        public void invalidate() {
            // Every invalidate also checks whether the bitmap was recycled and posts a reload if
            // so.
            reloadIfNeed();
            super.invalidate();
        }

        public void setEndAction(final Runnable endAction) {
            mEndAction = endAction;
        }

        public void setDrawableSource(
                final DrawableSource source, final Drawable background, final boolean isAnimation) {
            // Reset
            mImageBitmap = null;
            // With isAnimation false the shown drawable, background and color stay until the new
            // result arrives.
            mImageBackground = background;
            mIsAnimation = isAnimation;
            if (isAnimation) {
                // Clear the background while animating.
                // At the end of animation, use requested drawable.
                mBackgroundColor = null;
                setBackground(null);
                // Clear current drawable
                setImageDrawable(null);
            }

            // Release the previous source.
            if (mSource != null) {
                // The previous source is released and any running fade cancelled before the new
                // source starts loading.
                mSource.release();
            }
            // Cancel Drawable Animation.
            cancelAnimation();
            // Load Drawable.
            mSource = source;
            // A null source only clears; nothing loads and the end action does not run.
            if (source != null) {
                mSynchronousLoad = true;
                mSynchronousLoad = source.load(getContext(), this);
            }
        }

        public DrawableSource getDrawableSource() {
            return mSource;
        }

        @Override
        public void onDrawableLoaded(final Drawable drawable) {
            Bitmap bmp = null;
            // Only bitmap drawables can be recognized as duplicates; other drawables are applied
            // every time.
            if (drawable instanceof BitmapDrawable) {
                bmp = ((BitmapDrawable) drawable).getBitmap();
                if (bmp == mImageBitmap) {
                    // Already same Bitmap.
                    return;
                }
            }

            // A ColorDrawable background becomes an onDraw fill; other backgrounds are set on the
            // view.
            if (mImageBackground instanceof ColorDrawable) {
                // Simple optimization when ColorDrawable.
                final ColorDrawable color = (ColorDrawable) mImageBackground;
                mBackgroundColor = color.getColor();
            } else {
                setBackground(mImageBackground);
            }

            mImageBitmap = bmp;

            setImageDrawable(drawable);

            // Fades only for asynchronous deliveries of an animated load; otherwise the end
            // action, if set, runs at once.
            if (!mSynchronousLoad && mIsAnimation) {
                startAnimation(mEndAction);
            } else if (mEndAction != null) {
                mEndAction.run();
            }
        }

        void startAnimation(final Runnable endAction) {
            // Starts transparent; cancelAnimation restores alpha 1 if the fade is interrupted.
            setAlpha(0F);

            animate()
                    .alpha(1F)
                    .setDuration(FADE_DURATION_MS)
                    .withEndAction(endAction)
                    .start();

            // ViewPropertyAnimator.setUpdateListener exists only from KitKat, so earlier versions
            // drive per-frame root invalidation with a parallel ValueAnimator of the same
            // duration.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // Before KitKat, invalidate the view root with a separate animator.
                mInvalidateAnimator = ValueAnimator.ofFloat(0.0F, 1.0F).setDuration(FADE_DURATION_MS);
                mInvalidateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator animation) {
                        // Each frame invalidates the view root, so setInvalidator must have been
                        // called before a fade starts.
                        mInvalidator.invalidateViewRoot();
                    }
                });
                mInvalidateAnimator.start();
            } else {
                animate().setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator animation) {
                        mInvalidator.invalidateViewRoot();
                    }
                });
            }
        }

        void cancelAnimation() {
            animate().cancel();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                if (mInvalidateAnimator != null) {
                    mInvalidateAnimator.cancel();
                    mInvalidateAnimator = null;
                }
            }
            // Leaves the view fully opaque so a cancelled fade never leaves it transparent.
            setAlpha(1F);
        }

        void setInvalidator(final ViewRootInvalidator invalidator) {
            mInvalidator = invalidator;
        }

        /**
         * Builds a uniform scale about the view center so a FIT_CENTER image keeps its aspect
         * under unequal view scales; other scale types, a missing drawable, equal scales or an
         * unsized view clear the correction.
         */
        void scaleForKeepAspectWhenFitCenter(final float scaleX, final float scaleY) {
            if (getScaleType() != ScaleType.FIT_CENTER) {
                // please use FIT_CENTER to use this API.
                clearAdjustScale();
            } else {
                final Drawable d = this.getDrawable();
                if (d == null) {
                    clearAdjustScale();
                } else if (scaleX != scaleY) {
                    // not same value!
                    final int viewIntrinsicW = getWidth();
                    final int viewIntrinsicH = getHeight();
                    if (viewIntrinsicH > 0 && viewIntrinsicW > 0) {
                        final int dw = d.getIntrinsicWidth();
                        final int dh = d.getIntrinsicHeight();
                        // set smaller zoom value to prevent over zoom.
                        final float minScale = scaleX > scaleY ? scaleY : scaleX;
                        final float imageAspect = (float) dw / (float) dh;
                        final float viewIntrinsicAspect = (float) viewIntrinsicW / (float) viewIntrinsicH;
                        final float viewW = (float) viewIntrinsicW * scaleX;
                        final float viewH = (float) viewIntrinsicH * scaleY;
                        final float viewAspect = viewW / viewH;
                        final float imageH, imageW;
                        // canculate actual image w/h(without zoom) used in FIT_CENTER mode.
                        if (viewIntrinsicAspect > imageAspect) {
                            // view is wider, fit height
                            imageH = (float) viewIntrinsicH;
                            imageW = (float) viewIntrinsicH * imageAspect;
                        } else {
                            // view is taller, fit width
                            imageW = (float) viewIntrinsicW;
                            imageH = (float) viewIntrinsicW / imageAspect;
                        }
                        float absoluteScale;
                        // Example: view 400x200 (aspect 2), image 100x100 (aspect 1), scaleX 1,
                        // scaleY 2; the fitted image is 200x200 and the scaled view 400x400
                        // (aspect 1, not above 1), so absoluteScale = 400/(200*1) = 2.
                        if (viewAspect > imageAspect) {
                            absoluteScale = viewH / (imageH * minScale);
                        } else {
                            absoluteScale = viewW / (imageW * minScale);
                        }
                        setAdjustScale(absoluteScale);
                    } else {
                        clearAdjustScale();
                    }
                } else {
                    clearAdjustScale();
                }
            }
        }

        void reload() {
            final Bitmap bmp = mImageBitmap;
            if (bmp != null) {
                // Posting defers the reload to the view's message queue; nothing happens if no
                // bitmap has been shown.
                post(mReloadTask);
            }
        }

        void reloadIfNeed() {
            final Bitmap bmp = mImageBitmap;
            if (bmp != null) {
                // A recycled bitmap can no longer be drawn, so it is dropped and reloaded from the
                // source.
                if (bmp.isRecycled()) {
                    mImageBitmap = null;
                    post(mReloadTask);
                }
            }
        }

        // Update scale for fit when aspect ratio abnormal.
        private void scaleForFitCenterImpl() {
            // Without a View parent, as when detached, the scale is unknown, so the correction is
            // cleared.
            final View p = getParentView(this);
            if (p == null) {
                clearAdjustScale();
            } else {
                final float x = p.getScaleX();
                final float y = p.getScaleY();
                scaleForKeepAspectWhenFitCenter(x, y);
            }
        }

        private void clearAdjustScale() {
            mAdjustMatrix = null;
        }

        private void setAdjustScale(final float scale) {
            mAdjustMatrix = new Matrix();
            mAdjustMatrix.postScale(scale, scale);
            // Keeps the center fixed: width 400 and scale 2 give x = 400*(1-2)/2 = -200.
            final float x = (getWidth() * (1f - scale)) / 2;
            final float y = (getHeight() * (1f - scale)) / 2;
            mAdjustMatrix.postTranslate(x, y);
        }

        void setImageBackgroundColor(final int color) {
            // Check the same color.
            if (!(mBackgroundColor != null && mBackgroundColor == color)) {
                mImageBackground = new ColorDrawable(color);
                // Apply the new color if a drawable is already shown.
                if (getDrawable() != null) {
                    // With no drawable yet, the color waits in mImageBackground and
                    // onDrawableLoaded turns it into the fill.
                    mBackgroundColor = color;
                    invalidate();
                }
            }
        }

    }

    /**
     * Overlay variant that sizes itself to its drawable and centers itself within the parent after
     * each load.
     */
    private static class OverlayDrawableSourceView
            extends DrawableSourceView {

        public OverlayDrawableSourceView(final Context context) {
            super(context);
        }

        @Override
        public void onDrawableLoaded(final Drawable drawable) {
            // Lays out again after every load, since the new drawable may have another intrinsic
            // size.
            super.onDrawableLoaded(drawable);
            // Update size.
            layout();
        }

        /**
         * Parent 400x300 and drawable 100x50 give offsets 150 and 125, so bounds (150, 125, 250,
         * 175); skipped when the parent is unsized, there is no drawable, or the size is
         * unchanged.
         */
        void layout() {
            final View p = getParentView(this);
            if (p != null) {
                final int pW = p.getWidth();
                final int pH = p.getHeight();
                if (!(pW == 0 || pH == 0)) {
                    final Drawable d = getDrawable();
                    if (d != null) {
                        final int w = d.getIntrinsicWidth();
                        final int h = d.getIntrinsicHeight();
                        final int wDiff = (pW - w) / 2;
                        final int hDiff = (pH - h) / 2;
                        if (w != getWidth() || h != getHeight()) {
                            super.layout(wDiff, hDiff, w + wDiff, h + hDiff);
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns the parent only when it is a View, else null.
     */
    private static View getParentView(final View view) {
        final ViewParent parent = view.getParent();
        final View v =
                ((parent != null && parent instanceof View)
                        ? (View) parent
                        : null);
        return v;
    }

}
