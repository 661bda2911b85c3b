package com.sonyericsson.video.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sonyericsson.video.R;

/**
 * Display image with fade effect when set image. 
 *
 */
public class FadeEffectImageView extends ViewGroup{
    private static final boolean DEBUG = false;

    /** The fade in animation duration */
    private static final int ANIMATION_DURATION = 650;

    /** Shadow view alpha max value */
    private static final float SHADOW_ALPHA_MAX = 0.5f;

    /** The threshold of alpha value is considered to 0 */
    private static final float ALPHA_EPSILON = 0.01f;

    /** Mask type of Image */
    public enum MaskType {
        /** No Mask */
        NONE,
        /** Blur */
        BLUR,
        /** Alpha */
        ALPHA
    }

    /** Indicates the mask type */
    private MaskType mMaskType;
    /** Indicates whether using gradient mask or not*/
    private boolean mEnableGradient;

    /** The ImageView which is used to display the set image*/
    private final ImageView mView;

    /** Blurred bitmap view */
    private final View mMaskView;

    /** Shadow view */
    private final View mShadowView;

    /** Fade in animator */
    private final ValueAnimator mFadeInAnimator;

    /** View for making gradient effect */
    private final View mGradientView;

    /** Blurred bitmap */
    private Bitmap mMaskBitmap;

    /** Set image bitmap */
    private Bitmap mBitmap;

    /**
     * Constructor.
     *
     * @param context the context.
     */
    public FadeEffectImageView(Context context) {
        super(context);
        mView = new ImageView(context);
        mMaskView = new View(context);
        mMaskView.setVisibility(View.GONE);
        mShadowView = new View(context);
        mShadowView.setBackgroundColor(Color.BLACK);
        // The fade-in drives only the image child's alpha, from 0 to 1 over 650 ms.
        mFadeInAnimator = getFadeInAnimator();
        mGradientView = new View(context);
        mGradientView.setBackgroundResource(R.drawable.shadow_gradient_light);
        mGradientView.setVisibility(View.GONE);
    }
    /**
     * Constructor.
     *
     * @param context the context.
     * @param attrs the attrs.
     */
    public FadeEffectImageView(Context context, AttributeSet attrs) {
        super(context,attrs);
        mView = new ImageView(context);
        mMaskView = new View(context);
        mMaskView.setVisibility(View.GONE);
        mShadowView = new View(context);
        mShadowView.setBackgroundColor(Color.BLACK);
        mShadowView.setVisibility(View.GONE);
        mFadeInAnimator = getFadeInAnimator();
        mGradientView = new View(context);
        mGradientView.setBackgroundResource(R.drawable.shadow_gradient_light);
        mGradientView.setVisibility(View.GONE);
    }

    /**
     * Constructor.
     *
     * @param context the context.
     * @param attrs the attrs.
     * @param defStyle the defStyle.
     */
    public FadeEffectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        mView = new ImageView(context);
        mMaskView = new View(context);
        mMaskView.setVisibility(View.GONE);
        mShadowView = new View(context);
        mShadowView.setBackgroundColor(Color.BLACK);
        mShadowView.setVisibility(View.GONE);
        mFadeInAnimator = getFadeInAnimator();
        mGradientView = new View(context);
        mGradientView.setBackgroundResource(R.drawable.shadow_gradient_light);
        mGradientView.setVisibility(View.GONE);
    }

    private ValueAnimator getFadeInAnimator() {
        ValueAnimator anim = ValueAnimator.ofFloat(0.0f,1.0f);
        anim.setDuration(ANIMATION_DURATION);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float alpha = (Float)animation.getAnimatedValue();
                if (alpha != null) {
                    mView.setAlpha(alpha);
                }
            }
        });
        return anim;
    }

    /**
     * Initial setting.
     *
     * @param type the mask type.
     * @param enableShadowGradient the flag whether enable shadow gradient for blur mask.
     */
    public void init(MaskType type, boolean enableShadowGradient) {
        // Until this is called, mMaskType is null, so setAlpha only cancels the fade-in and
        // createBlur does nothing.
        mMaskType = type;
        mEnableGradient = enableShadowGradient;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are added only here, in drawing order: image, mask, shadow, then gradient on
        // top. An instance that is never inflated has no children.
        addView(mView);
        addView(mMaskView);
        addView(mShadowView);
        addView(mGradientView);
    }

    @Override
    public void setAlpha(float alpha) {
        // This does not change this view's own alpha; it splits the value among the children. It
        // is ignored when there is no bitmap or the mask type is NONE.
        if (mBitmap != null && !MaskType.NONE.equals(mMaskType)) {
            alpha = clipAlpha(alpha);

            // Stops the fade-in so it cannot overwrite the image alpha set below.
            if (mFadeInAnimator.isRunning()) {
                mFadeInAnimator.cancel();
            }

            if (MaskType.BLUR.equals(mMaskType)) {
                // pow for make transfer rate proper
                float viewAlpha = clipAlpha(alpha * alpha);
                mView.setAlpha(viewAlpha);
                setVisibility(mView, viewAlpha);

                float maskAlpha = 1.0f - viewAlpha;
                mMaskView.setAlpha(maskAlpha);
                setVisibility(mMaskView, maskAlpha);

                if (mEnableGradient) {
                    // The gradient follows the unsquared alpha.
                    mGradientView.setAlpha(alpha);
                    setVisibility(mGradientView, alpha);
                }

                float shadowAlpha = maskAlpha * SHADOW_ALPHA_MAX;
                mShadowView.setAlpha(shadowAlpha);
                setVisibility(mShadowView, shadowAlpha);
            } else if (MaskType.ALPHA.equals(mMaskType)) {
                mView.setAlpha(alpha);
                setVisibility(mView, alpha);
            }
        }
    }

    private float clipAlpha(float alpha) {
        float result = alpha;
        if (alpha < 0.0f) {
            result = 0.0f;
        } else if (alpha > 1.0f) {
            result = 1.0f;
        }
        return result;
    }

    private void setVisibility(View v, float alpha) {
        // Near-transparent children are made GONE so they are not drawn.
        if (alpha < ALPHA_EPSILON) {
            v.setVisibility(View.GONE);
        } else if (alpha >= ALPHA_EPSILON) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets image bitmap.
     *
     * @param bmp the bitmap of image.
     * @param isAnim the flag whether use fade in animation when setBitmap.
     */
    public void setBitmap(Bitmap bmp, boolean isAnim) {
        // The blur is built from the image child's new content before mBitmap is updated.
        mView.setImageBitmap(bmp);
        createBlur();
        mBitmap = bmp;
        // The fade-in runs only when the image is fully opaque, so a partial alpha set through
        // setAlpha is kept. Starting it resets the image to alpha 0.
        if (mBitmap != null && isAnim && mView.getAlpha() == 1.0f) {
            mFadeInAnimator.start();
        }
    }

    /**
     * Set image bitmap.
     *
     * @param bmp the bitmap of image.
     * @param type the scale type of image.
     * @param isAnim the flag whether use fade in animation when setBitmap.
     */
    public void setBitmap(Bitmap bmp, ImageView.ScaleType type, boolean isAnim) {
        mView.setScaleType(type);
        setBitmap(bmp, isAnim);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mGradientView.setBackgroundResource(R.drawable.shadow_gradient_light);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The mask bitmap is released on detach. onLayout rebuilds it if an image is still set.
        mMaskView.setBackground(null);
        if (mMaskBitmap != null) {
            mMaskBitmap.recycle();
            mMaskBitmap = null;
        }
        mGradientView.setBackground(null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int widthSpec = MeasureSpec.makeMeasureSpec(width,MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height,MeasureSpec.EXACTLY);
        mView.measure(widthSpec, heightSpec);
        mView.layout(0, 0, width, height);
        mMaskView.measure(widthSpec, heightSpec);
        mMaskView.layout(0, 0, width, height);
        mShadowView.measure(widthSpec, heightSpec);
        mShadowView.layout(0, 0, width, height);
        // The gradient covers the bottom half. For a height of 800, it spans 400 to 800.
        mGradientView.measure(widthSpec, MeasureSpec.makeMeasureSpec(height / 2,MeasureSpec.EXACTLY));
        mGradientView.layout(0, height / 2, width, height);
        // Rebuilds the blur after a detach, or after an earlier attempt returned null.
        if (mBitmap != null && mMaskBitmap == null) {
            createBlur();
        }
    }

    private void createBlur() {
        if (MaskType.BLUR.equals(mMaskType)) {
            // The old bitmap is removed from the background before it is recycled.
            mMaskView.setBackground(null);
            if (mMaskBitmap != null) {
                mMaskBitmap.recycle();
                mMaskBitmap = null;
            }
            Bitmap bmp = ScreenShotBlur.create(getContext(), mView);
            mMaskBitmap = bmp;
            if (mMaskBitmap != null) {
                mMaskView.setBackground(new BitmapDrawable(getContext().getResources(), mMaskBitmap));
            }
        }
    }
}
