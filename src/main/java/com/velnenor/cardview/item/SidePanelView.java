/*
 * Lays out a side panel with three text rows stacked at the top, a row of three image buttons
 * along the bottom, optional play and plugin indicators beside the title, and a popup handle in
 * the bottom end corner, all mirrored for right-to-left layouts. updateTextSize derives font sizes
 * from the same innerHeight and textViewHeight split that onMeasure uses, so it should get the
 * height the view will be measured with. Indicator visibility, set through the public setters,
 * changes both the title's measured width and its layout offset. Each layout replaces the touch
 * delegate that sends bottom-corner touches to the popup handle.
 */
package com.velnenor.cardview.item;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velnenor.cardview.Constants;
import com.velnenor.cardview.FontUtil;

/** Side panel view for display of meta data,
 * with text rows, action buttons and indicators.
 */
public class SidePanelView extends ViewGroup implements Constants {
    public static final int ACTION_COUNT = 3;


    /**
     * Maximum line count per text row, indexed by row; it must hold at least TEXT_ROW_COUNT
     * entries, or the constructor loop throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] SIDE_PANEL_MAX_LINES = new int[] {2, 1, 1};

    ///////////////////////////////////////////////////////////////
    // Public methods

    public SidePanelView(Context context) {
        super(context);

        // mTexts is already allocated by its field initializer, which Java runs after
        // super(context) and before this loop.
        for (int i = 0; i < mTexts.length; ++i) {
            TextView tv = new TextView(context);
            tv.setMaxLines(SIDE_PANEL_MAX_LINES[i]);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setTextColor(TEXT_COLOR.get(i));
            tv.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            addView(tv);
            mTexts[i] = tv;
        }

        mActions = new ImageButton[ACTION_COUNT];
        for (int i = 0; i < mActions.length; ++i) {
            ImageButton action = new ImageButton(context);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Converts the dp padding to pixels with rounding, e.g. density 2.0 gives 4 * 2 + 0.5
            // = 8.5, truncated to 8 px.
            int padding = (int) (ACTION_PADDING_DP * metrics.density + 0.5f);
            action.setPadding(padding, padding, padding, padding);
            action.setAdjustViewBounds(true);
            addView(action);
            mActions[i] = action;
        }

        // Indicators start GONE, so showPlay and showPlugin report false and measuring and layout
        // skip them until a setter shows them.
        mPlayIndicator = new View(context);
        mPlayIndicator.setVisibility(View.GONE);
        addView(mPlayIndicator);

        mPluginIndicator = new View(context);
        mPluginIndicator.setVisibility(View.GONE);
        addView(mPluginIndicator);

        // Last, as it is above other elements:
        mPopupHandle = new View(context);
        // Unlike the indicators, the handle is never hidden, so it is always measured and placed.
        addView(mPopupHandle);
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Returning false lets the framework apply alpha to each child directly instead of through
        // an offscreen layer.
        return false;
    }

    /// Sets string to be shown in a text row.
    public void setText(int row, CharSequence text) {
        mTexts[row].setText(text);
    }

    /// Updates text sizes in response to a change in size of the enclosing view.
    public void updateTextSize(int h) {
        int innerHeight = innerHeight(h);
        int textMargin = textMargin(h);
        for (int i = 0; i < mTexts.length; ++i) {
            int maxLines = SIDE_PANEL_MAX_LINES[i];
            // A row's height is shared by its allowed lines, e.g. a 51 px title with two lines
            // gives 25 px per line.
            int height = textViewHeight(i, innerHeight, textMargin) / maxLines;
            FontUtil.textSizeFromViewHeight(mTexts[i], height);
        }
    }

    /// Shows or hides play indicator in accordance with the supplied resource id.
    public void setPlayIndicatorResource(int resId) {
        mPlayIndicator.setBackgroundResource(resId);
        // Resource id 0 clears the background and hides the indicator.
        mPlayIndicator.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
    }

    /// Assigns click listener to the popup indicator.
    public void setPopupClickListener(OnClickListener listener) {
        mPopupHandle.setOnClickListener(listener);
    }

    private boolean showPlay() {
        return mPlayIndicator.getVisibility() != View.GONE;
    }

    public void setPluginIndicatorDrawable(Drawable indicator) {
        mPluginIndicator.setBackground(indicator);
        mPluginIndicator.setVisibility(indicator == null ? View.GONE : View.VISIBLE);
    }

    private boolean showPlugin() {
        return mPluginIndicator.getVisibility() != View.GONE;
    }

    // These metrics calculations are used by both measuring and layout.

    private int horizontalPadding(int h) {
        // Horizontal padding equals vertical padding here, e.g. h = 200 gives 0.03 * 200 + 0.5 =
        // 6.5, truncated to 6 px.
        return verticalPadding(h);
    }

    private int verticalPadding(int h) {
        return (int)(VERTICAL_PADDING_RATIO * h + 0.5f);
    }

    private int verticalSpacing(int h) {
        return (int)(VERTICAL_SPACING_RATIO * h + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int wmod = MeasureSpec.getMode(widthMeasureSpec);
        final int hmod = MeasureSpec.getMode(heightMeasureSpec);
        // Only a parent that supplies a fixed size for both dimensions is supported.
        if (wmod != MeasureSpec.EXACTLY || hmod != MeasureSpec.EXACTLY) {
            throw new IllegalArgumentException("No support for dynamic view size");
        }
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int h = MeasureSpec.getSize(heightMeasureSpec);

        int innerWidth = w - horizontalPadding(h) * 2;
        int innerHeight = innerHeight(h);
        int textMargin = textMargin(h);

        // Indicators take the height of a capital glyph in the title's paint, so they scale with
        // the text size set by updateTextSize.
        final int indicatorSize = FontUtil.charHeight('A', mTexts[0].getPaint());

        int titleWidth = innerWidth;
        // The title is narrowed while either indicator shows. The reserved space then
        // counts each visible indicator.
        if (indicatorCount() > 0) {
            // Measure with spaces for indicators to the right, taking space
            // needed for indicators into account.
            final int space = indicatorCount() * (indicatorSize + horizontalPadding(h) / 2);
            // Title doesn't run under other indicators, subtract:
            titleWidth -= space;
        }
        // Heights are AT_MOST, so a row whose text needs less space measures shorter and pulls the
        // rows below upward.
        measureText(mTexts[0], titleWidth, textViewHeight(0, innerHeight, textMargin));

        for (int i = 1; i < mTexts.length; ++i) {
            measureText(mTexts[i], innerWidth, textViewHeight(i, innerHeight, textMargin));
        }

        // Leaves room at the end for the popup handle; e.g. innerWidth 300, indicatorSize 20 and
        // padding 6 give 274, then (274 - 12) / 3 = 87 px per button cell.
        final int actionWidth = innerWidth - indicatorSize - horizontalPadding(h);
        // Buttons get 48% of the inner height, while textViewHeight gives the texts 52%.
        final int actionHeight = (int)(ACTION_HEIGHT * innerHeight + 0.5f);

        int actionCellWidth = (actionWidth - horizontalPadding(h) * 2) / mActions.length;
        for (View view : mActions) {
            // AT_MOST on both axes, with adjustViewBounds set in the constructor, lets a button
            // shrink to its image's aspect ratio inside the cell.
            measureChildMode(view, actionCellWidth, actionHeight, MeasureSpec.AT_MOST);
        }

        if (showPlay()) {
            measureChildMode(mPlayIndicator, indicatorSize, indicatorSize, MeasureSpec.EXACTLY);
        }
        if (showPlugin()) {
            measureChildMode(mPluginIndicator, indicatorSize, indicatorSize, MeasureSpec.EXACTLY);
        }
        measureChildMode(mPopupHandle, indicatorSize, indicatorSize, MeasureSpec.EXACTLY);

        setMeasuredDimension(w, h);
    }

    private int innerHeight(int h) {
        // For h = 200 this is 200 - 6 * 2 - 10 * 1 = 178.
        return  h - verticalPadding(h) * 2 - verticalSpacing(h) * textSpacingCount();
    }

    private int textSpacingCount() {
        // With three rows this is one gap; in onLayout it is added only above the last row.
        return Math.max(0, mTexts.length - 2);
    }

    private int indicatorCount() {
        int count = 0;
        count += showPlay() ? 1 : 0;
        count += showPlugin() ? 1 : 0;
        return count;
    }

    private int textMargin(int h) {
        // Half the vertical padding, e.g. 3 px when the padding is 6.
        return verticalPadding(h) / 2;
    }

    private void measureText(View view, int w, int h) {
        final int wspec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        final int hspec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST);
        view.measure(wspec, hspec);
    }

    private int textViewHeight(int row, int totalHeight, int margin) {
        // Texts share the part of the height not used by the action row.
        totalHeight = (int)(0.52f * totalHeight + 0.5f) - margin * (mTexts.length - 1);
        // Title gets to claim its portion, below title the remaining lines equally divide the rest.
        return row == 0 ? (int)(totalHeight * titleFraction() + 0.5f)
                        : (int)(totalHeight * (1 - titleFraction()) + 0.5f) / (mTexts.length - 1);
    }

    private static float titleFraction() {
        int titleLines = SIDE_PANEL_MAX_LINES[0];
        int otherLines = 0;
        for (int i : SIDE_PANEL_MAX_LINES) {
            otherLines += i;
        }
        otherLines -= titleLines;
        // Each title line weighs 1.4 against one line of the other rows; for {2, 1, 1} this is 2.8
        // / 4.8, about 0.583.
        return 1.4f * titleLines / (1.4f * titleLines + otherLines);
    }

    private void measureChildMode(View view, int w, int h, int mod) {
        final int wspec = MeasureSpec.makeMeasureSpec(w, mod);
        final int hspec = MeasureSpec.makeMeasureSpec(h, mod);
        view.measure(wspec, hspec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int h = b - t;
        final int w = r - l;

        final int xPadding = horizontalPadding(h);
        final int yPadding = verticalPadding(h);

        final boolean isRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        int y = yPadding;
        int startingPosition = 0;
        // In LTR with a 20 px play indicator and padding 6 the title starts at 20 + 3 + 6 = 29; in
        // RTL its right edge lands at w - 6 - 23.
        if (showPlay()) {
            startingPosition += mPlayIndicator.getMeasuredWidth();
            startingPosition += xPadding / 2;
        }
        if (isRtl) {
            startingPosition = w - xPadding - startingPosition;
        } else {
            startingPosition += xPadding;
        }
        // Starts at -2 for three rows, so only the last row reaches zero and gets the extra
        // vertical spacing.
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

        // In RTL the cursor starts at the right edge and steps left by width plus padding before
        // each placement, leaving an xPadding gap at the right; all buttons sit on the bottom
        // padding line.
        int actionX = isRtl ? w : xPadding;
        for (ImageButton action : mActions) {
            if (isRtl) {
                actionX -= action.getMeasuredWidth() + xPadding;
            }
            placeChild(action, actionX, h - yPadding - action.getMeasuredHeight());
            if (!isRtl) {
                actionX += action.getMeasuredWidth() + xPadding;
            }
        }

        // getBaseline is relative to the title's top, and the title's top is yPadding, so
        // indicators end exactly on the title's baseline.
        final int lowPosition = mTexts[0].getBaseline();

        if (showPlay()) {
            // Y from title, not actions:
            placeChild(mPlayIndicator, isRtl ? w - xPadding - mPlayIndicator.getMeasuredWidth()
                            : xPadding, yPadding + lowPosition - mPlayIndicator.getMeasuredHeight());
        }
        // The plugin indicator sits at the end opposite the play indicator: right in LTR, left in
        // RTL.
        if (showPlugin()) {
            placeChild(mPluginIndicator, !isRtl ? w - xPadding - mPluginIndicator.getMeasuredWidth()
                                                : xPadding,
                    yPadding + lowPosition - mPluginIndicator.getMeasuredHeight());
        }
        // The handle's bottom gap uses xPadding, which equals yPadding in this class.
        placeChild(mPopupHandle, isRtl ? xPadding : w - xPadding - mPopupHandle.getMeasuredWidth(),
                   h - xPadding - mPopupHandle.getMeasuredHeight());

        // Update so that touch events from bottom corner are handled by the popup view.
        updateTouchDelegate(mPopupHandle);
    }

    private void placeChild(View view, int left, int top) {

        view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
    }

    // Enlarges the popup handle's touch area to a square in the bottom end corner.
    private void updateTouchDelegate(View view) {
        // The touch square's side is a third of the height, e.g. 66 px for h = 200, anchored at
        // the bottom-right in LTR or bottom-left in RTL.
        final int viewSide = getHeight() / 3;
        final int left = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? 0 : getWidth() - viewSide;
        final Rect rect = new Rect(left, getHeight() - viewSide, left + viewSide, getHeight());
        TouchDelegate touchDelegate = new TouchDelegate(rect, mPopupHandle);
        setTouchDelegate(touchDelegate);
    }


    private static final int TEXT_ROW_COUNT = 3;

    /**
     * Fraction of the inner height for the button row; the 0.52 in textViewHeight is its
     * complement.
     */
    private static final float ACTION_HEIGHT = 0.48f;
    private static final float ACTION_PADDING_DP = 4.0f;

    private static final float VERTICAL_PADDING_RATIO = 0.03f;
    private static final float VERTICAL_SPACING_RATIO = 0.05f;


    /**
     * mActions is allocated in the constructor, mTexts here, and neither array is replaced
     * afterwards.
     */
    private TextView[] mTexts = new TextView[TEXT_ROW_COUNT];
    private final View mPlayIndicator;
    private final View mPluginIndicator;
    private final View mPopupHandle;
    private ImageButton[] mActions;
}
