/*
 * Shows a bitmap header that is cropped to fill the view and faded out by a radial alpha mask. A
 * DrawableSource delivers the drawable through onDrawableLoaded, which installs it as a
 * BitmapShader on the paint. onDraw paints the mask bitmap through that shader, so the image shows
 * only where the mask is opaque. The scale factors and the shader matrix are recomputed whenever
 * the size or the bitmap changes. A drawable that arrives asynchronously while the view is
 * attached is faded in. That fade is multiplied with the alpha the caller sets, so the two never
 * overwrite each other. Mask bitmaps are shared across instances through a weakly held static
 * cache.
 */
package com.velnenor.cardview.item;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

import com.velnenor.cardview.CardView;
import com.velnenor.cardview.ViewRootInvalidator;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * A {@link View} that loads a {@link Drawable} using a {@link DrawableSource}. A radial alpha
 * mask is applied: top-to-bottom, or side-to-side when the view is in wide mode.
 */
public class CardHeaderView extends View implements CardView.CardChild,
        DrawableSource.OnDrawableListener {

    private static final int FADE_DURATION_MS = 650;

    private static final int MASK_SIZE = 100;

    private static enum MaskType {
        // Mask applied from the top of the View to the bottom.
        TOP,
        // Mask applied from the left of the View to the right.
        LEFT,
        // Mask applied from the right of the View to the left.
        RIGHT
    }

    /**
     * Holds at most one mask bitmap per MaskType, because the map is keyed by the enum.
     */
    private static class MaskCache {
        private final Map<MaskType, Bitmap> mMap;

        MaskCache() {
            mMap = new HashMap<MaskType, Bitmap>();
        }

        Bitmap get(MaskType type) {
            return mMap.get(type);
        }

        void put(MaskType type, Bitmap bm) {
            mMap.put(type, bm);
        }
    }

    /**
     * The reference is weak, so the cache lasts only while some view still holds it strongly in
     * mMaskCache.
     */
    private static WeakReference<MaskCache> sMaskCacheRef = null;

    private DrawableSource mSource;

    private ViewRootInvalidator mInvalidator;

    private ValueAnimator mAnimator;

    private Matrix mShaderMatrix;

    private Paint mPaint;

    private Bitmap mMask;

    private Bitmap mBitmap;

    private float mMaskScaleX;

    private float mMaskScaleY;

    private float mBitmapScaleX;

    private float mBitmapScaleY;

    private boolean mAttached;

    private boolean mSynchronousLoad;

    private final boolean mWideMode;

    private float mFadeAlpha;

    private float mViewAlpha;

    private MaskCache mMaskCache;

    /**
     * Constructs a new CardHeaderView.
     *
     * @param context The Android context
     * @param wideMode Determines the type of mask that the view uses.
     */
    public CardHeaderView(Context context, boolean wideMode) {
        super(context);
        mPaint = new Paint();
        mShaderMatrix = new Matrix();
        mFadeAlpha = 1;
        mViewAlpha = 1;
        mWideMode = wideMode;
        mMaskCache = ensureCache();
    }

    /**
     * Constructs a new CardHeaderView that uses a top-to-bottom mask.
     *
     * @param context The Android context
     */
    public CardHeaderView(Context context) {
        this(context, false);
    }

    /**
     * The first instance creates and publishes the cache, and later instances reuse it for as long
     * as it has not been collected.
     */
    private MaskCache ensureCache() {
        MaskCache cache = getCache();
        if (cache == null) {
            cache = new MaskCache();
            putCache(cache);
        }
        return cache;
    }

    private static MaskCache getCache() {
        return sMaskCacheRef == null ? null : sMaskCacheRef.get();
    }

    private static void putCache(MaskCache cache) {
        sMaskCacheRef =  new WeakReference<MaskCache>(cache);
    }

    private Bitmap getAlphaMask(Context context, MaskType type) {
        Bitmap mask = mMaskCache.get(type);
        if (mask == null) {
            mask = createAlphaMask(context, type);
            mMaskCache.put(type, mask);
        }

        return mask;
    }

    private static Bitmap createAlphaMask(Context context, MaskType type) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The mask size is in device pixels scaled from MASK_SIZE dp. At density 2, (int)(2 * 100
        // + 0.5f) gives 200.
        int w = (int) (dm.density * MASK_SIZE + 0.5f);
        int h = (int) (dm.density * MASK_SIZE + 0.5f);
        // With ALPHA_8 only the alpha channel of the gradient is kept, so the mask goes from
        // opaque at the gradient centre to transparent at its radius.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8);
        Canvas c = new Canvas(bitmap);
        Paint p = new Paint();
        Shader s = createGradient(w, h, type);
        p.setShader(s);
        c.drawRect(0f, 0f, w, h, p);
        return bitmap;
    }

    private static Shader createGradient(int w, int h, MaskType type) {
        int[] colors = new int[] {
                0xffff0000, 0x00000000
        };

        float[] stops = new float[] {
                0f, 1f
        };

        final int centerX;
        final int centerY;
        final int radius;
        switch(type) {
            case LEFT:
                // For LEFT with w = 200, the centre is at x = 75 and the radius is 125, so alpha
                // reaches zero exactly at the right edge. RIGHT mirrors this and reaches zero at
                // the left edge.
                centerX = w * 3 / 8;
                centerY = h / 2;
                radius = w * 5 / 8;
                break;
            case RIGHT:
                centerX = w * 5 / 8;
                centerY = h / 2;
                radius = w * 5 / 8;
                break;
            case TOP:
            default:
                // For TOP with h = 200, the centre is at y = 50 and the radius is 150, so the fade
                // ends at the bottom edge.
                centerX = w / 2;
                centerY = h * 1 / 4;
                radius = h * 3 / 4;
        }

        RadialGradient g = new RadialGradient(centerX, centerY, radius, colors, stops,
                Shader.TileMode.CLAMP);
        return g;
    }

    private void setDrawable(Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable)) {
            throw new IllegalArgumentException("only BitmapDrawables can be used as headers");
        }

        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        mBitmap = bitmapDrawable.getBitmap();
        Shader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        mPaint.setShader(shader);
        // Scaling needs a size. If the view has no size yet, onSizeChanged computes the scale
        // later, and by then the mask is set.
        if (getWidth() > 0 && getHeight() > 0) {
            computeScale(getWidth(), getHeight());
        }

        invalidate();
    }

    /** {@inheritDoc} */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            // The canvas is scaled to stretch the mask over the whole view. The local matrix
            // undoes that stretch for the bitmap shader, so the image keeps its own aspect ratio.
            mPaint.getShader().setLocalMatrix(mShaderMatrix);
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.scale(mMaskScaleX, mMaskScaleY);
            canvas.drawBitmap(mMask, 0, 0, mPaint);
            canvas.restore();
        }
    }

    private MaskType determineMaskType() {
        if (mWideMode) {
            // The mask type is fixed the first time the view gets a size, so a later change of
            // layout direction does not change the mask.
            final int layoutDir = getLayoutDirection();
            return layoutDir == LAYOUT_DIRECTION_RTL ? MaskType.RIGHT : MaskType.LEFT;
        } else {
            return MaskType.TOP;
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (mMask == null) {
            mMask = getAlphaMask(getContext(), determineMaskType());
        }

        if (mBitmap != null) {
            computeScale(w , h);
        }
    }

    /**
     * The bitmap is scaled uniformly by the larger of the two ratios so that it covers the view,
     * and the overflow is centred. For example, take a 200x100 view, a 100x100 bitmap and a
     * 100x100 mask. deltaX is 2 and deltaY is 1, so the scale is 2. The mask scale is (2, 1),
     * which gives a shader scale of (1, 2). Since deltaX > deltaY, screenDelta is (1 - 2) / 1 =
     * -1, and the bitmap is shifted up by 50 mask units to centre the crop vertically.
     */
    private void computeScale(int w, int h) {
        mMaskScaleX = (1f * w) / mMask.getWidth();
        mMaskScaleY = (1f * h) / mMask.getHeight();

        float deltaX = 1f * w / mBitmap.getWidth();
        float deltaY = 1f * h / mBitmap.getHeight();

        mBitmapScaleX = mBitmapScaleY = Math.max(deltaX, deltaY);
        mShaderMatrix.setScale(mBitmapScaleX / mMaskScaleX, mBitmapScaleY / mMaskScaleY);

        if (deltaX > deltaY) {
            float screenDelta = deltaY / mMaskScaleY - deltaX / mMaskScaleY;
            mShaderMatrix.postTranslate(0, (screenDelta * mBitmap.getHeight()) / 2.0f);
        } else {
            float screenDelta = deltaX / mMaskScaleX - deltaY / mMaskScaleX;
            mShaderMatrix.postTranslate((screenDelta * mBitmap.getWidth()) / 2.0f, 0);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view has to be sized with layout() directly, because any measure call throws.
        throw new IllegalStateException("this view expects a fixed size and no measure() calls");
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public void setFrames(Rect[] frames, int framesUsed) {
        // ignored
    }

    /** {@inheritDoc} */
    @Override
    public void setInvalidator(ViewRootInvalidator invalidator) {
        mInvalidator = invalidator;
    }

    /** {@inheritDoc} */
    @Override
    public void onAttached() {
        mAttached = true;
    }

    /** {@inheritDoc} */
    @Override
    public void onDetached() {
        // Releasing the source also cancels any running fade and resets the fade alpha to 1.
        setDrawableSource(null);
        mAttached = false;
    }

    @Override
    public boolean update(int metaFlags, boolean skipAnimations) {
        return false;
    }

    @Override
    public boolean update(int startRow, int rowCount, float pos) {
        return false;
    }

    @Override
    public boolean clipToOverlap() {
        return false;
    }

    /**
     * Sets a {@link DrawableSource} on the view to load a {@link Drawable}.
     *
     * @param source an object capable of loading a bitmap image, or <code>null</code>
     */
    public void setDrawableSource(DrawableSource source) {
        if (mSource != null) {
            mSource.release();
        }
        cancelAnimation();
        mSource = source;
        if (mSource != null) {
            // The flag is true while load() runs. If the source calls onDrawableLoaded from inside
            // load(), the drawable is then treated as synchronous and shown without a fade.
            // Afterwards the flag holds load()'s own return value.
            mSynchronousLoad = true;
            mSynchronousLoad = mSource.load(getContext(), this);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onDrawableLoaded(Drawable drawable) {
        setDrawable(drawable);
        // Only a drawable delivered later, while the view is attached, is faded in. Otherwise it
        // appears at full alpha straight away.
        if (!mSynchronousLoad) {
            if (mAttached) {
                startAnimation(drawable);
            }
        }
    }

    private void startAnimation(Drawable drawable) {
        mAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(FADE_DURATION_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object value = animation.getAnimatedValue();
                if (value != null) {
                    setFadeAlpha((Float) value);
                    // Each animation frame asks the shared invalidator to redraw from the view
                    // root, not just this view.
                    mInvalidator.invalidateViewRoot();
                }
            }
        });
        mAnimator.start();
    }

    @Override
    public float getAlpha() {
        // This returns only the alpha the caller set, leaving out the fade factor, so callers read
        // back what they wrote.
        return mViewAlpha;
    }

    @Override
    public void setAlpha(float alpha) {
        mViewAlpha = alpha;
        updateAlpha();
    }

    private void setFadeAlpha(float fadeAlpha) {
        mFadeAlpha = fadeAlpha;
        updateAlpha();
    }

    private void updateAlpha() {
        // The effective alpha is the product of the two. For example, a view alpha of 0.5 halfway
        // through the fade (0.5) applies 0.25.
        super.setAlpha(mViewAlpha * mFadeAlpha);
    }

    /**
     * Any replacement or release of the source goes through here, so a new drawable never starts
     * partly faded.
     */
    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        setFadeAlpha(1f);
    }
}
