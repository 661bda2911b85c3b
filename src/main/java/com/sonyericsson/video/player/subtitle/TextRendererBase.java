package com.sonyericsson.video.player.subtitle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.video.common.SubtitleConstants;

/**
 * Base class for text renderers.
 */
class TextRendererBase {
    /**
     * Fraction of the text size. It is used as the extra right padding in render and as the
     * RIGHT_SHADOW offset. Example: 40px text gives 4px.
     */
    private static final float TEXT_RIGHT_MARGIN_RATE = 0.1f;
    protected static final ViewGroup.LayoutParams LAYOUT_PARAMS = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private final OutlineTextView mTextView;

    /**
     * Four nested SMALL tags shrink "SM" and SUP raises it. This markup replaces each service mark
     * character.
     */
    private static final String SERVICE_MARK_STRING =
            "<SMALL><SMALL><SMALL><SMALL><SUP>SM</SUP></SMALL></SMALL></SMALL></SMALL>";
    private static final String SERVICE_MARK_CODE = "\u2120";

    /**
     * Constructor.
     *
     * @param context The context, must not be null.
     */
    TextRendererBase(final Context context) {

        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }

        mTextView = new OutlineTextView(context);

        mTextView.setLayoutParams(LAYOUT_PARAMS);
        // The drawing cache is what render copies onto the canvas.
        mTextView.setDrawingCacheEnabled(true);
    }

    /**
     * Clear all.
     */
    void clear() {
        // Every style is reset to a neutral value so the next subtitle does not inherit the
        // previous one's look.
        mTextView.setText(null);
        mTextView.setTextColor(Color.TRANSPARENT);
        mTextView.setTextSize(0);
        mTextView.setTypeface(null);
        mTextView.setBackgroundColor(Color.TRANSPARENT);
        mTextView.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        mTextView.getPaint().setUnderlineText(false);
        mTextView.getPaint().setStrikeThruText(false);
    }

    /**
     * Set subtitlle-text.
     *
     * @param str subtitlle-text.
     */
    void setText(final String str) {
        // str must not be null.
        int pos = str.indexOf(SERVICE_MARK_CODE);
        if (pos >= 0) {
            setTextWithServiceMark(str, pos);
        } else {
            mTextView.setText(str);
        }
    }

    /**
     * Set text-color.
     *
     * @param color text-color
     */
    void setTextColor(final int color) {
        mTextView.setTextColor(color);
    }

    /**
     * Set text-size.
     *
     * @param size text-size (0 < size in pixel).
     */
    void setTextSize(final float size) {
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Set text-typeface.
     *
     * @param tf typeface.
     * @param style style.
     */
    void setTypeface(final Typeface tf, final int style) {
        mTextView.setTypeface(tf, style);
    }

    /**
     * Set edge-type.
     *
     * @param type edge-type.
     * @param color edge-color.
     */
    void setEdgeType(final SubtitleConstants.EdgeType type, final int color) {
        // Edge sizes scale with the current text size, so setTextSize must come first. Example:
        // 50px text gives a 4px outline and a 2.5px DEPRESSED shadow offset.
        float textSize = mTextView.getTextSize();

        switch (type) {
            case UNIFORM:
                mTextView.setOutlineEnable(true);
                mTextView.setOutlineParam(textSize * 0.08f, color);
                break;
            case DEPRESSED:
                mTextView.setOutlineEnable(false);
                mTextView.setShadowLayer(0.1f, textSize * 0.05f, textSize * 0.05f, color);
                break;
            case RAISED:
                mTextView.setOutlineEnable(false);
                // Negative offsets place the shadow above and to the left.
                mTextView.setShadowLayer(0.1f, textSize * (-0.05f), textSize * (-0.05f), color);
                break;
            case RIGHT_SHADOW:
                mTextView.setOutlineEnable(false);
                mTextView.setShadowLayer(5, textSize * TEXT_RIGHT_MARGIN_RATE,
                        textSize * TEXT_RIGHT_MARGIN_RATE, color);
                break;
            case NONE:
                mTextView.setOutlineEnable(false);
                mTextView.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                break;
            default:
                break;
        }
    }

    /**
     * Set background-color.
     *
     * @param color background-color.
     */
    void setBackgroundColor(final int color) {
        mTextView.setBackgroundColor(color);
    }

    /**
     * Set underline-text parm.
     *
     * @param underlineText - set true if text draw with underline.
     */
    void setUnderlineText(final boolean underlineText) {
        mTextView.getPaint().setUnderlineText(underlineText);
    }

    /**
     * Set strike-thru-text param.
     *
     * @param strikeThruText - set true if text draw with strike-thru.
     */
    void setStrikeThruText(final boolean strikeThruText) {
        mTextView.getPaint().setStrikeThruText(strikeThruText);
    }

    /**
     * Render the subtitle.
     *
     * @param canvas Canvas to render on.
     * @param left leftpos to render.
     * @param top toppos to render.
     * @param paint Paint to render with.
     */
    void render(final Canvas canvas, final float left, final float top, final Paint paint) {
        // UNSPECIFIED lets the view take its natural size with no width limit.
        mTextView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // This variable is for fix crack of word when the line is just fit in the width.
        int rightpadding = (int) (mTextView.getTextSize() * TEXT_RIGHT_MARGIN_RATE);
        // The layout is widened past the measured width. Example: 30px text adds 3px.
        mTextView.layout(0, 0,
                mTextView.getMeasuredWidth() + rightpadding,
                mTextView.getMeasuredHeight());

        Bitmap drawingCache = mTextView.getDrawingCache();
        if (drawingCache != null && !drawingCache.isRecycled()) {
            canvas.drawBitmap(drawingCache, left, top, paint);
            // The cache is dropped after each draw so the next render rebuilds it from the current
            // text and style.
            mTextView.destroyDrawingCache();
        }
    }

    protected OutlineTextView getOutlineTextView() {
        return mTextView;
    }


    private void setTextWithServiceMark(final String str, int pos) {
        int end = 0;
        int start = 0;
        while (pos >= 0) {
            end = pos;
            if (start == 0) {
                mTextView.setText(str.substring(start, end));
            } else {
                mTextView.append(str.substring(start, end));
            }
            Spanned sm = Html.fromHtml(SERVICE_MARK_STRING);
            mTextView.append(sm);
            // The mark is one char, so +1 skips exactly it.
            start = end + 1;
            pos = str.indexOf(SERVICE_MARK_CODE, start);
        }
        // Trailing text is appended only when some remains after the last mark.
        if ((start) < str.length()) {
            mTextView.append(str.substring(start, str.length()));
        }
    }
}
