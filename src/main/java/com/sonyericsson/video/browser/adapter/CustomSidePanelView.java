/*
 * Builds a fixed-size card side panel from child views it creates itself: a background, a title
 * with an optional second title, two sub-text rows each with an icon, an action button, a
 * content-type icon and a popup-menu button. Callers fill it through the setters and take the two
 * buttons back to attach listeners. onMeasure derives every child size from the panel height
 * through protected sizing hooks, and onLayout then positions the children from those measured
 * sizes, so measuring must come before layout. Subclasses reshape the panel by overriding the
 * hooks, which both passes consult.
 */
package com.sonyericsson.video.browser.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.BindViewSetter;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.ImageResource;
import com.velnenor.cardview.FontUtil;
import com.velnenor.cardview.item.FastTextView;

/* package */class CustomSidePanelView extends ViewGroup implements ISidePanelCustomizable {

    /**
     * Vertical placement values for the popup button; any value other than top or center is laid
     * out at the bottom.
     */
    protected static final int GRAVITY_TOP = 0;

    protected static final int GRAVITY_CENTER = 1;

    protected static final int GRAVITY_BOTTOM = 2;

    /**
     * Relative height weights: a title line counts 1.4 and a sub-text row 1, so two title lines
     * plus two sub rows weigh 4.8 in total.
     */
    protected static final float TITLE_TEXT_HEIGHT_WEIGHT = 1.4f;

    protected static final float SUB_TEXT_HEIGHT_WEIGHT = 1.f;

    /**
     * One title row plus the sub-text rows, which gives two sub-text rows.
     */
    private static final int TEXT_ROW_COUNT = 3;

    /**
     * Number of title lines counted in the height weight, however many lines the title actually
     * shows.
     */
    private static final float TITLE_MAX_LINE = 2f;

    /**
     * Vertical padding is 3% of the panel height, rounded; a 200 px panel gets 6 px, and its text
     * margin is 3 px.
     */
    private static final float VERTICAL_PADDING_RATIO = 0.03f;

    /**
     * Upper bound on the title row height, converted to pixels with rounding in the constructor.
     */
    private static final int TITLE_MAX_SIZE_DP = 25;

    private static final float ACTION_ICON_AREA_RATIO = 0.48f;

    private static final float ACTION_ICON_SIZE_RATIO = 0.25f;

    private static final float CONTENT_TYPE_ICON_RATIO = 1.2f;

    private static final float HORIZONTAL_PADDING_DP = 16f;

    private static final long FADE_DURATION_MS = 650;

    /**
     * Fractions of the popup button size taken from the title width so the title does not run
     * under the button: 0.75 for a top button, 1.25 for a centered one.
     */
    private static final float TITLE_PADDING_CENTER_RATIO_FOR_POPUP_BUTTON = 1.25f;

    private static final float TITLE_PADDING_TOP_RATIO_FOR_POPUP_BUTTON = 0.75f;

    private static final int TITLE_MAX_LINES = 2;

    /**
     * A colour int of 0 is fully transparent, so the ripple host adds no visible fill.
     */
    private static final int RIPPLE_VIEW_BACKGROUND_COLOR = 0;

    /**
     * Receives callbacks from the URI-based content-type icon loading started in
     * setContentTypeIcon.
     */
    private final OnIconSetListenerImpl mIconSetListener = new OnIconSetListenerImpl(this);

    /**
     * Added first, so it is drawn beneath every other child; it is shown only while a panel colour
     * is set.
     */
    private final View mBackground;

    /**
     * Exists only on Lollipop or later; it then hosts the popup button and is measured to the full
     * panel size.
     */
    private ViewGroup mRippleView;

    private ImageButton mButtonIcon;

    private ImageButton mPopupButtonIcon;

    /**
     * Read from dimension resources in the constructor; they push the popup button outward, past
     * the end padding.
     */
    private final int mPopupButtonHorizontalMargin;

    private final int mPopupButtonVerticalMargin;

    private final int mTitleMaxSize;

    private final int mPaddingLeftPx;

    private final int mPopupButtonVerticalGravity;

    private TextView mTitle;

    private TextView mTitle2;

    private TextView[] mSubTexts;

    private View[] mSubIcons;

    private View mContentTypeIcon;

    /**
     * Sum of the height weights, computed once from the sub-text count (4.8 here).
     */
    private final float mTotalTextHeightWeight;

    /**
     * Places the popup button at the bottom by default.
     */
    CustomSidePanelView(final Context context) {
        this(context, GRAVITY_BOTTOM);
    }

    CustomSidePanelView(final Context context, final int popupButtonVerticalGravity) {
        this(context, popupButtonVerticalGravity, TITLE_MAX_LINES);
    }

    /**
     * Children are added in a fixed order that also sets their drawing order. The title line limit
     * set here is replaced by TITLE_MAX_LINES or 1 whenever setTitle2 runs in the vertical title
     * layout.
     */
    CustomSidePanelView(final Context context, final int popupButtonVerticalGravity, final int titleMaxLine) {
        super(context);
        mBackground = new View(context);
        addView(mBackground);

        if (DeviceProperty.isLollipopOrLater()) {
            // The panel's own onLayout positions the popup button directly, and this host sits at
            // 0,0 with the panel's size, so both share the same coordinates.
            mRippleView = new ViewGroup(context) {
                @Override
                protected void onLayout(boolean changed, int l, int t, int r, int b) {
                    // Children are laid out by the enclosing panel.
                }
            };
            mRippleView.setBackgroundColor(RIPPLE_VIEW_BACKGROUND_COLOR);
            addView(mRippleView);
        }

        final Resources res = context.getResources();
        final float density = res.getDisplayMetrics().density;
        // The title cap is rounded while the start padding is truncated; at density 1.5 they come
        // to 38 px and 24 px.
        mTitleMaxSize = (int) (TITLE_MAX_SIZE_DP * density + 0.5f);
        mPaddingLeftPx = (int) (HORIZONTAL_PADDING_DP * density);

        mTitle = new FastTextView(context);
        if (titleMaxLine > 1) {
            mTitle.setMaxLines(titleMaxLine);
        } else {
            mTitle.setSingleLine();
        }
        PanelViewLayoutSetter.setupTitleTextView(mTitle);
        addView(mTitle);

        mTitle2 = new FastTextView(context);
        mTitle2.setSingleLine();
        PanelViewLayoutSetter.setupTitleTextView(mTitle2);
        mTitle2.setVisibility(View.GONE);
        addView(mTitle2);

        // Must run before calcTotalWeight, which counts these rows.
        mSubTexts = new TextView[TEXT_ROW_COUNT - 1];
        mSubIcons = new View[TEXT_ROW_COUNT - 1];
        for (int i = 0; i < mSubTexts.length; i++) {
            final TextView text = new FastTextView(context);
            text.setSingleLine();
            PanelViewLayoutSetter.setupSubTextView(text);
            text.setVisibility(View.GONE);
            addView(text);
            mSubTexts[i] = text;
            final View icon = createView(context);
            addView(icon);
            mSubIcons[i] = icon;
        }

        mButtonIcon = createImageButton(context);
        addView(mButtonIcon);

        mContentTypeIcon = createView(context);
        addView(mContentTypeIcon);

        mPopupButtonIcon = createPopupImageButton(context);
        // The parent depends on the API level; in either case the panel's onLayout positions the
        // button.
        if (mRippleView != null) {
            mRippleView.addView(mPopupButtonIcon);
        } else {
            addView(mPopupButtonIcon);
        }

        mPopupButtonVerticalGravity = popupButtonVerticalGravity;
        // Depends on mSubTexts, which is created above.
        mTotalTextHeightWeight = calcTotalWeight();

        // Read once here, so an override of these getters takes effect only through this
        // constructor call.
        mPopupButtonHorizontalMargin = getPopupButtonHorizontalMargin();
        mPopupButtonVerticalMargin = getPopupButtonVerticalMargin();
    }

    /**
     * Returning false tells the framework that alpha changes on this panel need no offscreen
     * layer.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    @Override
    public void setTitle(final CharSequence text) {
        BindViewSetter.setText(mTitle, text);
    }

    /**
     * Also switches the first title between two-line and one-line display, depending on whether
     * this text is empty.
     */
    @Override
    public void setTitle2(final CharSequence text) {
        BindViewSetter.setText(mTitle2, text);
        updateTitle1TextEdge(text);
    }

    @Override
    public void setSubText(final int row, final CharSequence text) {
        // row must be 0 or 1; any other index throws ArrayIndexOutOfBoundsException.
        BindViewSetter.setText(mSubTexts[row], text);
    }

    /**
     * A null resource passes -1 in place of a resource id; setContentTypeIcon and setButtonIcon do
     * the same.
     */
    @Override
    public void setSubIcon(final int row, final ImageResource res) {
        if (res != null) {
            BindViewSetter.setIcon(mSubIcons[row], res.getResourceId());
        } else {
            BindViewSetter.setIcon(mSubIcons[row], -1);
        }
    }

    @Override
    public void setContentTypeIcon(final ImageResource res) {
        // A non-empty URI takes precedence over the resource id. The listener flag is set just
        // before the setIcon call and cleared right after it, so a callback delivered
        // synchronously during the call sees it true and later ones see it false.
        if (res != null) {
            if (!TextUtils.isEmpty(res.getUri())) {
                mIconSetListener.setIconSetting(true);
                BindViewSetter.setIcon(getContext(), mContentTypeIcon, Uri.parse(res.getUri()), res.getMimeType(),
                        res.getImageWidth(), res.getImageHeight(), mIconSetListener);
                mIconSetListener.setIconSetting(false);
            } else {
                BindViewSetter.setIcon(mContentTypeIcon, res.getResourceId());
            }
        } else {
            BindViewSetter.setIcon(mContentTypeIcon, -1);
        }
    }

    @Override
    public void setButtonIcon(final ImageResource res) {
        if (res != null) {
            BindViewSetter.setImageResource(mButtonIcon, res.getResourceId());
        } else {
            BindViewSetter.setImageResource(mButtonIcon, -1);
        }
    }

    /**
     * Fades in only from a hidden state; while the background is visible, further calls change
     * neither its colour nor its alpha, so clearPanelBackgroundColor must run first for the fade
     * to happen again.
     */
    @Override
    public void startBackgroundColorAnimation(final int color) {
        if (mBackground.getVisibility() != View.VISIBLE) {
            mBackground.setVisibility(View.VISIBLE);
            mBackground.setBackgroundColor(color);
            startAnimation();
        }
    }

    @Override
    public void setPanelBackgroundColor(final int color) {
        mBackground.setVisibility(View.VISIBLE);
        // Cancelling the fade and forcing alpha to 1 keeps an interrupted fade from leaving the
        // background partly transparent.
        mBackground.animate().cancel();
        mBackground.setAlpha(1f);
        mBackground.setBackgroundColor(color);
    }

    @Override
    public void clearPanelBackgroundColor() {
        // Stops any running fade on the view being hidden; the next startBackgroundColorAnimation
        // fades in again.
        mBackground.animate().cancel();
        mBackground.setVisibility(View.GONE);
    }

    @Override
    public ImageButton getButtonIcon() {
        return mButtonIcon;
    }

    @Override
    public ImageButton getPopupButtonIcon() {
        return mPopupButtonIcon;
    }

    /**
     * Worked example for a 600x200 panel at density 2: verticalPadding 6, innerHeight 200-6*3=182,
     * textMargin 3, totalTextHeight 95-6=89, title 26, each sub row 18, content icon 21, start
     * padding 32, end padding 6, innerWidth 562, action and popup icons 45.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Only exact sizes are accepted, since every child size is derived from the given height.
        if ((widthMode != MeasureSpec.EXACTLY) || (heightMode != MeasureSpec.EXACTLY)) {
            throw new IllegalArgumentException("No support for dynamic view size");
        }
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mRippleView != null) {
            // A plain ViewGroup's default measuring sizes only the host itself; the popup button
            // inside it is measured separately below.
            mRippleView.measure(widthMeasureSpec, heightMeasureSpec);
        }
        final int innerWidth = width - getPaddingStart(height) - getPaddingEnd(height);
        // Removes vertical padding for the top, the bottom and each gap between sub rows; two sub
        // rows give three paddings.
        final int innerHeight = height - verticalPadding(height) * (textSpacingCount() + 2);
        final int textMargin = textMargin(height);
        final int totalTextHeight = totalTextHeight(innerHeight, textMargin);
        int titleViewHeight = titleViewHeight(totalTextHeight);
        int subTextViewHeight = subTextViewHeight(totalTextHeight);
        int titleMaxSize = mTitleMaxSize;
        // Caps a tall title at mTitleMaxSize and rescales the sub row to title/1.4: with a 50 px
        // cap, a computed 60 becomes 50 and the sub row (int)(35.7+0.5)=36.
        if ((titleMaxSize > 0) && (titleViewHeight > titleMaxSize)) {
            titleViewHeight = titleMaxSize;
            subTextViewHeight = (int) ((titleViewHeight / TITLE_TEXT_HEIGHT_WEIGHT) + 0.5f);
        }
        final int contentTypeIconHeight = contentTypeIconHeight(height, totalTextHeight, titleViewHeight,
                subTextViewHeight);
        final int contentTypeIconWidth = BindViewSetter.getIconWidth(mContentTypeIcon, contentTypeIconHeight);

        // The content-type icon width reported by BindViewSetter is taken from the title width
        // without checking the icon's visibility.
        int titleWidth = innerWidth - contentTypeIconWidth;
        final int popupButtonIconHeight = getPopupButtonIconHeight(innerHeight);
        // With 45 px icons, a visible top button takes 33 px from the title, a centered button
        // takes 56 px whether or not it is visible, and a bottom button takes none.
        if (mPopupButtonVerticalGravity == GRAVITY_TOP) {
            if (mPopupButtonIcon.getVisibility() != View.GONE) {
                titleWidth -= (int) (popupButtonIconHeight * TITLE_PADDING_TOP_RATIO_FOR_POPUP_BUTTON);
            }
        } else if (mPopupButtonVerticalGravity == GRAVITY_CENTER) {
            titleWidth -= (int) (popupButtonIconHeight * TITLE_PADDING_CENTER_RATIO_FOR_POPUP_BUTTON);
        }

        if (mButtonIcon.getVisibility() != View.GONE) {
            final int buttonIconHeight = getActionIconHeight(innerHeight);
            final int buttonIconSpec = MeasureSpec.makeMeasureSpec(buttonIconHeight, MeasureSpec.EXACTLY);
            mButtonIcon.measure(buttonIconSpec, buttonIconSpec);
        }

        if (mPopupButtonIcon.getVisibility() != View.GONE) {
            final int popupButtonIconSpec = MeasureSpec.makeMeasureSpec(popupButtonIconHeight, MeasureSpec.EXACTLY);
            mPopupButtonIcon.measure(popupButtonIconSpec, popupButtonIconSpec);
        }

        final int rowWidthSpec;
        final boolean isTitle2Visible = isVisible(mTitle2);
        // Side-by-side titles each get at most half the width; otherwise the title fills
        // titleWidth exactly.
        if (isTitle2Visible && isTitleLayoutHorizontally()) {
            rowWidthSpec = MeasureSpec.makeMeasureSpec(titleWidth / 2, MeasureSpec.AT_MOST);
        } else {
            rowWidthSpec = MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.EXACTLY);
        }
        // With no second title, the first title may grow to two line heights (52 px in the
        // example); with one, each title gets one line height.
        final int titleTextRowHeight = isTitle2Visible ? titleViewHeight : (titleViewHeight * 2);
        final int rowHeightSpec = MeasureSpec.makeMeasureSpec(titleTextRowHeight, MeasureSpec.AT_MOST);
        // The font size is fitted to one line height before measuring, for both titles.
        FontUtil.textSizeFromViewHeight(mTitle, titleViewHeight);
        mTitle.measure(rowWidthSpec, rowHeightSpec);
        if (mTitle2.getVisibility() != View.GONE) {
            final int rowHeightSpec2 = MeasureSpec.makeMeasureSpec(titleViewHeight, MeasureSpec.EXACTLY);
            FontUtil.textSizeFromViewHeight(mTitle2, titleViewHeight);
            mTitle2.measure(rowWidthSpec, rowHeightSpec2);
        }

        measureSubText(mSubTexts, mSubIcons, innerWidth, subTextViewHeight);

        if (mContentTypeIcon.getVisibility() != View.GONE) {
            final int contentTypeIconWidthSpec = MeasureSpec.makeMeasureSpec(contentTypeIconWidth, MeasureSpec.EXACTLY);
            final int contentTypeIconHeightSpec = MeasureSpec.makeMeasureSpec(contentTypeIconHeight,
                    MeasureSpec.EXACTLY);
            mContentTypeIcon.measure(contentTypeIconWidthSpec, contentTypeIconHeightSpec);
        }
        // The background fills the whole panel.
        mBackground.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Positions the children from the sizes measured in onMeasure; in right-to-left layout, x
     * positions are mirrored against the width.
     */
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        final int width = right - left;
        final int height = bottom - top;
        final int start = getPaddingStart(height);
        final int end = getPaddingEnd(height);
        int y = verticalPadding(height);
        final int textMargin = textMargin(height);
        boolean isMirror = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int currentX = start;
        if (mRippleView != null) {
            PanelViewLayoutSetter.placeChild(mRippleView, 0, 0);
        }
        // When the content-type icon leads the title, the title shifts past the icon width plus
        // the end padding.
        if (isContentTypeIconStartOfTitle()) {
            if (mContentTypeIcon.getVisibility() != View.GONE) {
                currentX += mContentTypeIcon.getMeasuredWidth() + end;
            }
        }
        // Mirror example: width 600, title 300 and currentX 32 give a left of 268, so the title
        // ends 32 px from the right edge.
        final int titleLeft = isMirror ? (width - mTitle.getMeasuredWidth() - currentX) : currentX;
        PanelViewLayoutSetter.placeChild(mTitle, titleLeft, y);
        // Horizontal mode puts the second title after the first, textMargin apart; vertical mode
        // stacks it below, at the start padding.
        if (isTitleLayoutHorizontally()) {
            if (isVisible(mTitle2)) {
                final int title2Left;
                if (isMirror) {
                    title2Left = titleLeft - textMargin - mTitle2.getMeasuredWidth();
                } else {
                    title2Left = titleLeft + mTitle.getMeasuredWidth() + textMargin;
                }
                PanelViewLayoutSetter.placeChild(mTitle2, title2Left, y);
            }
            y += mTitle.getMeasuredHeight();
        } else {
            y += mTitle.getMeasuredHeight();
            if (isVisible(mTitle2)) {
                PanelViewLayoutSetter.placeChild(mTitle2,
                        isMirror ? (width - start - mTitle2.getMeasuredWidth()) : start, y);
                y += mTitle2.getMeasuredHeight();
            }
        }
        y += textMargin;

        // Sub rows start below the titles plus one text margin.
        layoutSubText(mSubTexts, mSubIcons, y, width, start, end, textMargin, isMirror);

        if (mButtonIcon.getVisibility() == View.VISIBLE) {
            // The action button sits at the start, with its bottom verticalPadding above the panel
            // bottom.
            PanelViewLayoutSetter.placeChild(mButtonIcon,
                    isMirror ? (width - start - mButtonIcon.getMeasuredWidth()) : start, height
                            - verticalPadding(height) - mButtonIcon.getMeasuredHeight());
        }
        // lastIconStart becomes the horizontal padding for the content-type icon; for a top or
        // centered popup button it grows by the button width when the icon is not at the title
        // start.
        final int contentIconStart = isContentTypeIconStartOfTitle() ? start : end;
        int lastIconStart = contentIconStart;
        if (mPopupButtonIcon.getVisibility() == View.VISIBLE) {
            // LTR example: x = 600-6-45+margin, so the margin moves the button toward the outer
            // edge.
            int buttonX = isMirror ? (end - mPopupButtonHorizontalMargin) : (width - end
                    - mPopupButtonIcon.getMeasuredWidth() + mPopupButtonHorizontalMargin);
            if (mPopupButtonVerticalGravity == GRAVITY_TOP) {
                if (!isContentTypeIconStartOfTitle()) {
                    lastIconStart += mPopupButtonIcon.getMeasuredWidth();
                }
                // A top button is lifted above the top padding by the vertical margin; a bottom
                // button is lowered below the bottom padding by the same margin.
                int popupButtonY = verticalPadding(height) - mPopupButtonVerticalMargin;
                PanelViewLayoutSetter.placeChild(mPopupButtonIcon, buttonX, popupButtonY);
            } else if (mPopupButtonVerticalGravity == GRAVITY_CENTER) {
                if (!isContentTypeIconStartOfTitle()) {
                    lastIconStart += mPopupButtonIcon.getMeasuredWidth();
                }
                // A centered button gets bounds that span the full panel height and 2.5 measured
                // widths, whatever its measured height.
                if (isMirror) {
                    buttonX = buttonX + mPopupButtonIcon.getMeasuredWidth();
                    mPopupButtonIcon.layout(buttonX - ((int) (mPopupButtonIcon.getMeasuredWidth() * 1.5)), 0, buttonX
                            + mPopupButtonIcon.getMeasuredWidth(), height);
                } else {
                    mPopupButtonIcon.layout(buttonX - mPopupButtonIcon.getMeasuredWidth(), 0, buttonX
                            + ((int) (mPopupButtonIcon.getMeasuredWidth() * 1.5)), height);
                }
            } else {
                int popupButtonY = height - verticalPadding(height) - mPopupButtonIcon.getMeasuredHeight()
                        + mPopupButtonVerticalMargin;
                PanelViewLayoutSetter.placeChild(mPopupButtonIcon, buttonX, popupButtonY);
            }
        }
        // Placed last but drawn first, since drawing follows child order.
        PanelViewLayoutSetter.placeChild(mBackground, 0, 0);
        layoutContentTypeIcon(mContentTypeIcon, mTitle, width, height, lastIconStart, verticalPadding(height),
                isMirror, isContentTypeIconStartOfTitle());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Because the listener is dropped on detach, a listener set through getButtonIcon must be
        // set again after reattaching.
        mButtonIcon.setOnClickListener(null);
    }

    /**
     * Both passes call these hooks, so an override changes sizes and positions together. The start
     * padding ignores height and is a fixed 16 dp, while the end padding equals the vertical
     * padding.
     */
    protected int getPaddingStart(final int height) {
        return mPaddingLeftPx;
    }

    protected int getPaddingEnd(final int height) {
        return verticalPadding(height);
    }

    protected int verticalPadding(final int height) {
        return (int) ((height * VERTICAL_PADDING_RATIO) + 0.5f);
    }

    protected int textMargin(final int height) {
        return verticalPadding(height) / 2;
    }

    protected int totalTextHeight(final int totalHeight, final int textMargin) {
        // Takes 52% of the inner height, rounded, less two text margins: 182 gives 95-6=89.
        final int totalTextHeight = (int) ((totalHeight * 0.52f) + 0.5f);
        return totalTextHeight - (textMargin * 2);
    }

    protected int titleViewHeight(final int totalTextHeight) {
        // The title line gets 1.4/4.8 of the text height: 89 gives (int)(25.96+0.5)=26.
        final float titleRatio = TITLE_TEXT_HEIGHT_WEIGHT / mTotalTextHeightWeight;
        return (int) ((totalTextHeight * titleRatio) + 0.5f);
    }

    protected int subTextViewHeight(final int totalTextHeight) {
        // The two title lines take 2.8/4.8, and the rest is split among the sub rows after
        // rounding: 89 gives (int)(37.08+0.5)=37, then 37/2=18.
        final float titleRatio = TITLE_TEXT_HEIGHT_WEIGHT / mTotalTextHeightWeight * 2;
        return (int) ((totalTextHeight * (1.0f - titleRatio)) + 0.5f) / getSubTextCount();
    }

    protected int contentTypeIconHeight(final int innerHeight, final int totalTextHeight, final int rowTextHeight,
            final int subRowTextHeight) {
        // Only the sub row height is used in this implementation; the other arguments are ignored.
        return (int) (subRowTextHeight * CONTENT_TYPE_ICON_RATIO);
    }

    protected int getActionIconHeight(final int totalHeight) {
        // A quarter of the inner height, truncated: 182 gives 45. The popup button uses the same
        // size.
        return (int) (totalHeight * ACTION_ICON_SIZE_RATIO);
    }

    protected int getPopupButtonIconHeight(final int totalHeight) {
        return getActionIconHeight(totalHeight);
    }

    protected int getPopupButtonHorizontalMargin() {
        return getResources().getDimensionPixelSize(R.dimen.card_item_popup_icon_margin_horizontal);
    }

    protected int getPopupButtonVerticalMargin() {
        return getResources().getDimensionPixelSize(R.dimen.card_item_popup_icon_margin_vertical);
    }

    protected int getSubTextCount() {
        return mSubTexts.length;
    }

    protected void measureSubText(final TextView[] subTexts, final View[] subIcons, final int subRowWidth,
            final int subRowHeight) {
        PanelViewLayoutSetter.measureSubText(subTexts, subIcons, subRowWidth, subRowHeight);
    }

    protected void layoutSubText(final TextView[] subTexts, final View[] subIcons, final int y, final int width,
            final int horizontalPadding, final int iconMargin, final int textMargin, final boolean isMirror) {
        // The end padding is passed as the icon margin and half the text margin as the text
        // margin, which is 1 px in the example.
        PanelViewLayoutSetter.layoutSubText(subTexts, subIcons, y, width, horizontalPadding, iconMargin,
                textMargin / 2, isMirror);
    }

    protected void layoutContentTypeIcon(final View contentTypeIcon, final TextView title, final int width,
            final int height, final int horizontalPadding, final int verticalPadding, final boolean isMirror,
            final boolean isTitleStart) {
        PanelViewLayoutSetter.layoutContentTypeIcon(contentTypeIcon, title, width, height, horizontalPadding,
                verticalPadding, isMirror, isTitleStart);
    }

    protected int textSpacingCount() {
        // Gaps between sub rows, never negative: two rows give 1, and zero rows give 0.
        return Math.max(0, getSubTextCount() - 1);
    }

    protected boolean isContentTypeIconStartOfTitle() {
        // Both flags default to false, so the content icon is placed from the end side and the
        // second title stacks under the first.
        return false;
    }

    protected boolean isTitleLayoutHorizontally() {
        return false;
    }

    private float calcTotalWeight() {
        // 1.4*2 plus 1 for each sub row comes to 4.8 for two rows.
        float ret = TITLE_TEXT_HEIGHT_WEIGHT * TITLE_MAX_LINE;
        for (int i = 0; i < mSubTexts.length; i++) {
            ret += SUB_TEXT_HEIGHT_WEIGHT;
        }
        return ret;
    }

    private View createView(final Context context) {
        View view = new View(context);
        view.setVisibility(View.GONE);
        return view;
    }

    private boolean isVisible(final View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Applies only in the vertical title layout. An empty second title lets the first title wrap
     * to two lines with an end ellipsis; a non-empty one limits it to a single line with no
     * ellipsis. The ellipsize checks skip reapplying a state already in place.
     */
    private void updateTitle1TextEdge(final CharSequence title2) {
        if (!isTitleLayoutHorizontally()) {
            if (TextUtils.isEmpty(title2)) {
                if (mTitle.getEllipsize() != TextUtils.TruncateAt.END) {
                    mTitle.setSingleLine(false);
                    mTitle.setMaxLines(TITLE_MAX_LINES);
                    mTitle.setEllipsize(TextUtils.TruncateAt.END);
                }
            } else if (mTitle.getEllipsize() != null) {
                mTitle.setSingleLine(true);
                mTitle.setMaxLines(1);
                mTitle.setEllipsize(null);
            }
        }
    }

    /**
     * Stays hidden until a caller shows it; the background drawable depends on the API level.
     */
    private ImageButton createImageButton(final Context context) {
        final ImageButton button = new ImageButton(context);
        if (DeviceProperty.isLollipopOrLater()) {
            button.setBackgroundResource(R.drawable.ripple_background);
        } else {
            button.setBackgroundResource(R.drawable.button_selector_no_frame);
        }
        button.setVisibility(View.GONE);
        return button;
    }

    private ImageButton createPopupImageButton(final Context context) {
        final ImageButton button = new ImageButton(context);
        button.setImageResource(R.drawable.mv_library_option_menu_dark_theme_icn);
        button.setBackgroundResource(R.drawable.popup_button_selector);
        button.setVisibility(View.GONE);
        return button;
    }

    private void startAnimation() {
        // Fades the background from transparent to opaque over 650 ms.
        mBackground.setAlpha(0f);
        mBackground.animate().alpha(1f).setDuration(FADE_DURATION_MS).start();
    }

}
