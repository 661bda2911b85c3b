/*
 * Captures a blurred snapshot of part of a source view and draws it as a darkened background that
 * follows another view's scale, translation and a slide offset. create works out the capture
 * rectangle and the blur margins. It then has ScreenShotBlur render the bitmap and stores the
 * scale between that bitmap and the captured area. updateBackground turns the current view
 * transform into mBgDrawMatrix, which draw applies. Call create before updateBackground, because
 * the matrix divides by the stored scale. clearBackground and destroy recycle the bitmap and reset
 * the state.
 */
package com.sonyericsson.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import com.sonyericsson.video.common.BidiUtils;

class BlurBgController {

    // 0 means left, 1 means top, 2 means right, and 3 means bottom.
    private static final int BLUR_LEFT_BORDER = (1 << 0);
    private static final int BLUR_TOP_BORDER = (1 << 1);
    private static final int BLUR_RIGHT_BORDER = (1 << 2);
    private static final int BLUR_BOTTOM_BORDER = (1 << 3);

    private static final float DEFAULT_SCALE = 1.0f;
    private static final int INITIAL_VALUE_INT = 0;

    /**
     * Extra pixels captured beyond each border whose flag is set, so the blur has source pixels
     * past the edge of the clip.
     */
    private static final int MARGIN = 20;

    private final Context mContext;
    private final Matrix mMatrix = new Matrix();
    private final ScreenShotBlur.Margin mMargin = new ScreenShotBlur.Margin();
    private final Matrix mBgDrawMatrix = new Matrix();

    /**
     * Multiplies each RGB channel by 0x45/0xFF with no added colour, so every background drawn
     * through mPaint is darkened.
     */
    private final LightingColorFilter mColorFilter = new LightingColorFilter(0xff454545, 0x00000000);
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private final boolean mIsRtl;

    private int mClipX;
    private int mClipY;
    private int mClipWidth;
    private int mOriginalWidth;
    private int mOriginalHeight;
    private Bitmap mBgBitmap;
    private float mScaleX;
    private float mScaleY;

    private ScreenShotBlur mScreenShotBlur;

    BlurBgController(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Param should not be null.");
        }
        mContext = context;

        mPaint.setColorFilter(mColorFilter);

        // The layout direction is read once here, so a later language change does not affect this
        // instance.
        mIsRtl = BidiUtils.isRtlLanguage(mContext);
    }

    private void clear() {
        mMatrix.reset();
        mBgDrawMatrix.reset();

        mScaleX = DEFAULT_SCALE;
        mScaleY = DEFAULT_SCALE;
        mOriginalWidth = INITIAL_VALUE_INT;
        mOriginalHeight = INITIAL_VALUE_INT;
        mClipX = INITIAL_VALUE_INT;
        mClipY = INITIAL_VALUE_INT;
        mClipWidth = INITIAL_VALUE_INT;
    }

    void create(View srcView, int bgWidth, int bgHeight, int sideListMarginStart) {

        // The capture covers the background width plus the side-list start margin. In RTL it is
        // right-aligned: for a 1080-wide view and clipWidth 500, clipX is 580.
        int clipWidth = bgWidth + sideListMarginStart;
        int clipHeight = bgHeight;

        int clipX;
        if (mIsRtl) {
            clipX = srcView.getMeasuredWidth() - clipWidth;
        } else {
            clipX = 0;
        }
        int clipY = 0;
        int blurBorder = getBlurBorderFlag(sideListMarginStart, mIsRtl);

        create(srcView, clipX, clipY, clipWidth, clipHeight, blurBorder);
    }

    void create(View srcView, int clipX, int clipY, int clipWidth, int clipHeight, int blurBorder) {
        mOriginalWidth = srcView.getMeasuredWidth();
        mOriginalHeight = srcView.getMeasuredHeight();

        // An empty view or clip returns early and keeps any earlier bitmap and scales.
        // mOriginalWidth and mOriginalHeight have already been overwritten at this point.
        if (mOriginalWidth == 0 || mOriginalHeight == 0
                || clipWidth == 0 || clipHeight == 0) {
            return;
        }

        mClipWidth = clipWidth;

        mMargin.left = ((blurBorder & BLUR_LEFT_BORDER) != 0) ? MARGIN : 0;
        mMargin.top = ((blurBorder & BLUR_TOP_BORDER) != 0) ? MARGIN : 0;
        mMargin.right = ((blurBorder & BLUR_RIGHT_BORDER) != 0) ? MARGIN : 0;
        mMargin.bottom = ((blurBorder & BLUR_BOTTOM_BORDER) != 0) ? MARGIN : 0;

        if (mScreenShotBlur == null) {
            mScreenShotBlur = new ScreenShotBlur(mContext);
        }

        Bitmap bitmap = mScreenShotBlur.create(
                srcView, clipX, clipY, clipWidth, clipHeight,
                mMargin);

        if (bitmap == null) {
            return;
        }

        // The returned bitmap may be smaller than the margin-padded area, so the scale is stored
        // for updateBackground to undo. For example, a clip 400 wide with one 20 margin is 420
        // wide; a 105-wide bitmap gives mScaleX 0.25.
        int originalBitmapWidth = mMargin.left + clipWidth + mMargin.right;
        int originalBitmapHeight = mMargin.top + clipHeight + mMargin.bottom;

        mScaleX = ((float) bitmap.getWidth()) / originalBitmapWidth;
        mScaleY = ((float) bitmap.getHeight()) / originalBitmapHeight;
        // The bitmap starts at the outer edge of the margin, so its origin sits one margin before
        // the clip. For example, clipX 0 with a left margin of 20 gives mClipX -20.
        mClipX = clipX - mMargin.left;
        mClipY = clipY - mMargin.top;

        mBgBitmap = bitmap;
    }

    void destroy() {

        clearBackground();

        if (mScreenShotBlur != null) {
            mScreenShotBlur.destroy();
            mScreenShotBlur = null;
        }
    }

    void clearBackground() {

        clear();

        // The field is cleared before recycle, so hasBackground and draw never see a recycled
        // bitmap.
        Bitmap tmp = mBgBitmap;
        mBgBitmap = null;

        if (tmp != null) {
            tmp.recycle();
        }
    }

    void updateBackground(View drawable, float slideOffset) {

        if (drawable == null) {
            return;
        }

        float scaleX = drawable.getScaleX();
        float scaleY = drawable.getScaleY();
        mMatrix.reset();
        // Dividing by mScaleX maps the reduced bitmap back to view size: at view scale 1 and
        // mScaleX 0.25, the bitmap is drawn 4x.
        mMatrix.setScale(scaleX / mScaleX, scaleY / mScaleY);

        // Half the width lost by scaling. For a 1000-wide view at scaleX 0.9, this gives 50, which
        // is added to the horizontal position.
        float widthDiff = 0.5f * (mOriginalWidth - mOriginalWidth * scaleX);
        float heightDiff = 0.5f * (mOriginalHeight - mOriginalHeight * scaleY);

        float translationX = drawable.getTranslationX();
        float translationY = drawable.getTranslationY();

        float x = mClipX * scaleX + translationX + widthDiff;
        float y = mClipY * scaleY + translationY + heightDiff;
        mMatrix.postTranslate(x, y);

        // In LTR, slideOffset 1 gives offset 0, and slideOffset 0 gives -mClipWidth, which shifts
        // the bitmap right by the clip width. In RTL, the offset is measured from the drawable's
        // measured width.
        float offset = mIsRtl ? drawable.getMeasuredWidth() - mClipWidth * slideOffset :
                mClipWidth * slideOffset - mClipWidth;
        mMatrix.postTranslate(-offset, INITIAL_VALUE_INT);

        mBgDrawMatrix.set(mMatrix);
    }

    void draw(Canvas canvas) {

        Bitmap bitmap = mBgBitmap;
        if (bitmap == null) {
            return;
        }

        canvas.save();

        // Black fills the whole clip first, so any area the transformed bitmap does not cover
        // stays black. save and restore keep the concatenated matrix from affecting later drawing.
        canvas.drawColor(Color.BLACK);
        canvas.concat(mBgDrawMatrix);
        canvas.drawBitmap(bitmap, 0, 0, mPaint);

        canvas.restore();
    }

    boolean hasBackground() {

        if (mBgBitmap != null) {
            return true;
        }

        return false;
    }

    private int getBlurBorderFlag(int sideListMarginStart, boolean isRtl) {

        // Top and bottom are always blurred. The start side, left in LTR or right in RTL, is added
        // only when sideListMarginStart is zero or negative.
        int blurBorder = BLUR_TOP_BORDER | BLUR_BOTTOM_BORDER;

        // Side List visibility handling
        if (sideListMarginStart <= 0) {
            if (isRtl) {
                blurBorder |= BLUR_RIGHT_BORDER;
            } else {
                blurBorder |= BLUR_LEFT_BORDER;
            }
        }

        return blurBorder;
    }

}
