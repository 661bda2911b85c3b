package com.velnenor.cardview.item;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenor.cardview.Constants;
import com.velnenor.cardview.FontUtil;

/// Overlaid meta data view.
// This is a view with text fields, ellipsising texts if they
// don't fit, play, plugin and popup indicators,
// and measurement/position code that accounts for actual area
// used by the indicators.
public class OverlayView extends ViewGroup implements Constants {

    /**
     * Padding as a fraction of the view height; for h = 200 this gives round(4.0) = 4 px
     * vertically and 16 px horizontally.
     */
    private static final float VERTICAL_PADDING_RATIO = 0.02f;

    /**
     * Gap before each row after the second, as a fraction of height; for h = 200 it is 20 px.
     */
    private static final float VERTICAL_SPACING_RATIO = 0.1f;

    ///////////////////////////////////////////////////////////////
    // ViewGroup overrides

    /** Creates an overlay with the specified number of text rows.
     * @param context Context.
     * @param textRows Number of text rows to display.
     */
    public OverlayView(Context context, int textRows) {
        super(context);
        // At least one row is required, as measuring reads the first row's paint.
        mTexts = new TextView[textRows];
        for (int i = 0; i < mTexts.length; ++i) {
            TextView tv = new TextView(context);
            tv.setSingleLine();
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setTextColor(TEXT_COLOR.get(i));
            tv.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            // Children draw in insertion order, so texts added first sit beneath the indicators.
            addView(tv, new LayoutParams(0, 0)); // Texts drawn first
            mTexts[i] = tv;
        }

        mPlayIndicator = new View(context);
        mPlayIndicator.setVisibility(View.GONE);
        addView(mPlayIndicator);

        mPluginIndicator = new View(context);
        mPluginIndicator.setVisibility(View.GONE);
        addView(mPluginIndicator);

        // Last, as it is above other elements:
        mPopupHandle = new View(context);
        // The handle is never set to GONE, so it is always measured and laid out.
        addView(mPopupHandle);
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Children don't overlap, so alpha can be applied per child without an offscreen layer.
        return false;
    }

    ///////////////////////////////////////////////////////////////
    // Public methods

    /// Sets string to be shown in a text row.
    public void setText(int row, CharSequence text) {
        mTexts[row].setText(text);
    }

    /// Updates text sizes in response to a change in size of the enclosing view.
    public void updateTextSize(int h) {
        int innerHeight = innerHeight(h);
        for (int i = 0; i < mTexts.length; ++i) {
            FontUtil.textSizeFromViewHeight(mTexts[i], textViewHeight(i, innerHeight));
        }
    }

    /// Shows or hides play indicator in accordance with the supplied resource id.
    public void setPlayIndicatorResource(int resId) {
        mPlayIndicator.setBackgroundResource(resId);
        mPlayIndicator.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
    }

    /// Assigns click listener to the popup indicator.
    public void setPopupClickListener(OnClickListener listener) {
        mPopupHandle.setOnClickListener(listener);
    }

    private boolean showPlay() {
        // Only GONE counts as hidden; an INVISIBLE indicator still takes up space.
        return mPlayIndicator.getVisibility() != View.GONE;
    }

    public void setPluginIndicatorDrawable(Drawable indicator) {
        mPluginIndicator.setBackground(indicator);
        mPluginIndicator.setVisibility(indicator == null ? View.GONE : View.VISIBLE);
    }

    private boolean showPlugin() {
        return mPluginIndicator.getVisibility() != View.GONE;
    }

    // Metrics calculations for measuring and layout.

    private int horizontalPadding(int h) {
        return verticalPadding(h) * 4;
    }

    private int verticalPadding(int h) {
        // Adding 0.5 before the cast rounds to nearest for non-negative heights.
        return (int)(VERTICAL_PADDING_RATIO * h + 0.5f);
    }

    private int verticalSpacing(int h) {
        return (int)(VERTICAL_SPACING_RATIO * h + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int wmod = MeasureSpec.getMode(widthMeasureSpec);
        final int hmod = MeasureSpec.getMode(heightMeasureSpec);
        if (wmod != MeasureSpec.EXACTLY || hmod != MeasureSpec.EXACTLY) {
            // Wrap or unspecified sizes are rejected; the parent must give an exact width and
            // height.
            throw new IllegalArgumentException("No support for dynamic view size");
        }
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int h = MeasureSpec.getSize(heightMeasureSpec);

        int innerWidth = w - horizontalPadding(h) * 2;
        int innerHeight = innerHeight(h);

        // Indicators are square, with a side equal to the height of a capital 'A' in the title
        // font, so they scale with the text.
        int indicatorSize = FontUtil.charHeight('A', mTexts[0].getPaint());

        for (int i = 0; i < mTexts.length; ++i) {
            final int indicatorCount = indicatorCount(i);
            // Measure text with spaces for indicators to the right,
            // taking space needed for indicators into account,
            // notably, their margins left and right.
            final int space = indicatorCount * (indicatorSize + horizontalPadding(h) / 2);
            measureExactly(mTexts[i], innerWidth - space, textViewHeight(i, innerHeight));
        }
        if (showPlay()) {
            measureExactly(mPlayIndicator, indicatorSize, indicatorSize);
        }
        if (showPlugin()) {
            measureExactly(mPluginIndicator, indicatorSize, indicatorSize);
        }
        measureExactly(mPopupHandle, indicatorSize, indicatorSize);

        setMeasuredDimension(w, h);
    }

    private int innerHeight(int h) {
        // With three rows and h = 200: 200 - 2 * 4 - 20 * 1 = 172.
        return  h - verticalPadding(h) * 2 - verticalSpacing(h) * textSpacingCount();
    }

    private int textSpacingCount() {
        // The first two rows touch; only each later row gets spacing above it.
        return Math.max(0, mTexts.length - 2);
    }

    /**
     * Row 0 reserves room for play and plugin, and the last row for the popup handle. With a
     * single row, only the row 0 rule applies.
     */
    private int indicatorCount(int row) {
        int count = 0;
        if (row == 0) {
            count += showPlay() ? 1 : 0;
            count += showPlugin() ? 1 : 0;
        } else if (row == mTexts.length - 1) {
            count++;
        }
        return count;
    }

    private int textViewHeight(int row, int totalHeight) {
        // The title weighs 1.4 against 1 for each other row. With three rows the fraction is 1.4 /
        // 3.4, so 172 px gives the title 71 px and the other rows (int)(101.7) / 2 = 50 px each.
        float titleFraction = 1.4f / (mTexts.length - 1 + 1.4f);
        // Title gets to claim its portion, below title the remaining lines equally divide the rest.
        return row == 0 ? (int)(totalHeight * titleFraction + 0.5f)
                : (int)(totalHeight * (1 - titleFraction) + 0.5f) / (mTexts.length - 1);
    }

    private void measureExactly(View view, int w, int h) {
        measureMode(view, w, h, MeasureSpec.EXACTLY, MeasureSpec.EXACTLY);
    }

    private void measureMode(View view, int w, int h, int wmod, int hmod) {
        final int wspec = MeasureSpec.makeMeasureSpec(w, wmod);
        final int hspec = MeasureSpec.makeMeasureSpec(h, hmod);
        view.measure(wspec, hspec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int h = b - t;
        final int w = r - l;

        final int xPadding = horizontalPadding(h);
        final int yPadding = verticalPadding(h);

        final boolean isRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        // Run through the texts and position each one. The title row is
        // offset past the play indicator; for RTL layouts the texts are
        // aligned to the right edge instead.
        int y = yPadding;
        int startingPosition = 0;
        if (showPlay()) {
            startingPosition += mPlayIndicator.getMeasuredWidth();
            startingPosition += xPadding / 2;
        }
        if (isRtl) {
            // In RTL the start position becomes the right edge, and each text is then shifted left
            // by its own width.
            startingPosition = w - xPadding - startingPosition;
        } else {
            startingPosition += xPadding;
        }
        // This starts at -2 whenever there are two or more rows, so spacing is added only from the
        // third row on. That matches innerHeight.
        int i = -mTexts.length + textSpacingCount();
        for (TextView view : mTexts) {
            int position = startingPosition;
            if (isRtl) {
                position -= view.getMeasuredWidth();
            }
            if (i++ >= 0) {
                y += verticalSpacing(h);
            }
            placeChild(view, position, y);
            y += view.getMeasuredHeight();
            // Juxtapose second row and below, each for itself:
            startingPosition = isRtl ? w - xPadding : xPadding;
        }

        // The baseline is relative to the title's top, which is at yPadding, so indicators end up
        // bottom-aligned on the title baseline.
        final int lowPosition = mTexts[0].getBaseline();

        if (showPlay()) {
            // Y from title:
            placeChild(mPlayIndicator, isRtl ? w - xPadding - mPlayIndicator.getMeasuredWidth()
                               : xPadding, yPadding + lowPosition - mPlayIndicator.getMeasuredHeight());
        }
        if (showPlugin()) {
            placeChild(mPluginIndicator, !isRtl ? w - xPadding - mPluginIndicator.getMeasuredWidth() : xPadding,
                    yPadding + lowPosition - mPluginIndicator.getMeasuredHeight());
        }

        // Compensate for the fact that text views are not the size of their text.
        TextView lastText = mTexts[mTexts.length - 1];
        // This is the distance from the last row's baseline to its bottom, so the handle sits on
        // that baseline rather than on the view's bottom.
        int offsetToText = lastText.getMeasuredHeight() - lastText.getBaseline();
        placeChild(mPopupHandle,
                isRtl ? xPadding : w - xPadding - mPopupHandle.getMeasuredWidth(),
                h - yPadding - offsetToText - mPopupHandle.getMeasuredHeight());

        // Update so that touch events from bottom corner are handled by the popup view.
        updateTouchDelegate(mPopupHandle);
    }

    private void placeChild(View view, int left, int top) {

        view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
    }

    // Enlarges the popup handle's touch area to a square in the bottom corner on the handle's side.
    private void updateTouchDelegate(View view) {
        // The touch area is a square as tall as the whole view, anchored at the handle's edge (left
        // in RTL, right otherwise). It is rebuilt on every layout so it follows size changes.
        final int viewSide = getHeight();
        final int left = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? 0 : getWidth() - viewSide;
        final Rect rect = new Rect(left, getHeight() - viewSide, left + viewSide, getHeight());
        TouchDelegate touchDelegate = new TouchDelegate(rect, mPopupHandle);
        setTouchDelegate(touchDelegate);
    }

    ///////////////////////////////////////////////////////////////
    // Members

    private final TextView[] mTexts;

    private final View mPlayIndicator;

    private final View mPluginIndicator;

    private final View mPopupHandle;
}
