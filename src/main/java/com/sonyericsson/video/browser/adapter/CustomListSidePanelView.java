/*
 * Renders the side panel of a list item: two titles, two sub text rows with matching icons, a
 * content type icon and a popup button, all inflated from one layout in init. Setters bind text
 * and icons, and setSubText also re-runs adjustLines, which decides whether title1 may wrap to two
 * lines and whether title2 stays visible. Measurement first sizes the icons and the button from
 * the current text sizes through their layout params, then lets RelativeLayout measure. Layout
 * runs the normal pass and then shifts the icons and the button vertically so they line up with
 * their text lines.
 */
package com.sonyericsson.video.browser.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.BindViewSetter;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.ImageResource;
import com.velnenor.cardview.Constants;

/**
 * Side panel of a list item showing titles, sub texts, sub icons, a content type icon and a
 * popup button.
 */
public class CustomListSidePanelView extends RelativeLayout implements ISidePanelCustomizable {

    /**
     * Upper bound for title1's line count when it is allowed to wrap; also used as the loop bound
     * in setSubIconSizes.
     */
    private static final int MAX_TITLE_LINE_NUM = 2;
    /**
     * Number of sub text rows; both mSubTexts and mSubIcons are created with this length, and rows
     * outside 0..1 are ignored by the setters.
     */
    private static final int MAX_SUB_TEXT_NUM = 2;
    private TextView mTitle1;
    private TextView mTitle2;
    private TextView[] mSubTexts;
    private View[] mSubIcons;
    private View mContentTypeIcon;
    private ImageButton mPopupImageButton;
    /**
     * Passed to the URI based icon bind in setContentTypeIcon, with a flag raised only for the
     * duration of that call.
     */
    private final OnIconSetListenerImpl mIconSetListener = new OnIconSetListenerImpl(this);

    private static final float POPUP_BUTTON_ICON_SIZE_RATIO = 3.0f;
    private static final float CONTENT_TYPE_ICON_RATIO = 1.5f;

    public CustomListSidePanelView(Context context) {
        super(context);
        init(context);
    }

    public CustomListSidePanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomListSidePanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    public void setTitle(CharSequence charSequence) {
        // On KitKat the ancestors between the title and this panel are also invalidated so the new
        // text is redrawn.
        BindViewSetter.setText(mTitle1, charSequence);
        if (DeviceProperty.isKitKat()) {
            invalidate(mTitle1);
        }
    }

    @Override
    public void setTitle2(CharSequence charSequence) {
        BindViewSetter.setText(mTitle2, charSequence);
        if (DeviceProperty.isKitKat()) {
            invalidate(mTitle2);
        }
    }

    @Override
    public void setSubText(int row, CharSequence charSequence) {
        // A row outside 0..1 is silently ignored, but adjustLines below still runs.
        if (row > -1 && row < MAX_SUB_TEXT_NUM) {
            BindViewSetter.setText(mSubTexts[row], charSequence);
            mSubTexts[row].requestLayout();
            if (DeviceProperty.isKitKat()) {
                invalidate(mSubTexts[row]);
            }
        }
        // Re-evaluates title1 wrapping and title2 visibility, since the number of visible sub
        // texts may have changed.
        adjustLines();
    }

    @Override
    public void setButtonIcon(ImageResource imageResource) {
        // Stub implementation
    }

    @Override
    public void startBackgroundColorAnimation(int color) {
        // Stub implementation
    }

    @Override
    public void setPanelBackgroundColor(int color) {
        // Stub implementation
    }

    @Override
    public void clearPanelBackgroundColor() {
        // Stub implementation
    }

    @Override
    public void setSubIcon(int row, ImageResource imageResource) {
        // A null resource binds -1 in place of a resource id, so the icon slot is cleared instead
        // of keeping an old image.
        if (row > -1 && row < MAX_SUB_TEXT_NUM) {
            if (imageResource != null) {
                BindViewSetter.setIcon(mSubIcons[row], imageResource.getResourceId());
            } else {
                BindViewSetter.setIcon(mSubIcons[row], -1);
            }
        }
    }

    @Override
    public void setContentTypeIcon(ImageResource imageResource) {
        // A non-empty URI takes priority over the resource id; a null resource clears the icon
        // with -1.
        if (imageResource != null) {
            if (!TextUtils.isEmpty(imageResource.getUri())) {
                // The listener's flag is set only around the bind call and reset right after, so
                // only callbacks made during this call see it as set.
                mIconSetListener.setIconSetting(true);
                BindViewSetter.setIcon(getContext(), mContentTypeIcon,
                        Uri.parse(imageResource.getUri()),
                        imageResource.getMimeType(),
                        imageResource.getImageWidth(),
                        imageResource.getImageHeight(),
                        mIconSetListener);
                mIconSetListener.setIconSetting(false);
            } else {
                BindViewSetter.setIcon(mContentTypeIcon, imageResource.getResourceId());
            }
        } else {
            BindViewSetter.setIcon(mContentTypeIcon, -1);
        }
    }

    /**
     * This view has no button icon, so this always returns null.
     */
    @Override
    public ImageButton getButtonIcon() {
        return null;
    }

    /**
     * After the normal layout, the sub icons, the content type icon and the popup button are
     * shifted vertically to align with their text lines.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // The parent layout must run first, because the shifts below read and offset the positions
        // it assigns.
        super.onLayout(changed, l, t, r, b);
        layoutSubIcons();
        layoutContentTypeIcon();
        layoutPopupButton();
    }

    /**
     * Icon and popup button sizes are derived from the text sizes before measuring the content.
     *
     * {@inheritDoc}
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (width >= 0 && height >= 0) {
            // Sizes go into the children's layout params before super.onMeasure, so RelativeLayout
            // measures them with the new values in the same pass.
            setSubIconSizes();
            setContentTypeIconSize();
            setPopupButtonSize();

            // Set content size.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public ImageButton getPopupButtonIcon() {
        return mPopupImageButton;
    }

    private void init(Context context) {
        // The layout is inflated with this panel as root, so its views become this panel's
        // children and are found through v.
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View v = inflater.inflate(R.layout.listitem_side_panel, this);

        mTitle1 = (TextView) v.findViewById(R.id.title1);
        mTitle2 = (TextView) v.findViewById(R.id.title2);
        // Titles use text colour index 0 and sub texts index 1 of the white theme palette.
        final int color0 = Constants.WHITE_THEME_TEXT_COLOR.get(0);
        PanelViewLayoutSetter.setupTitleTextView(mTitle1, color0);
        PanelViewLayoutSetter.setupTitleTextView(mTitle2, color0);

        mSubTexts = new TextView[MAX_SUB_TEXT_NUM];
        mSubTexts[0] = (TextView) v.findViewById(R.id.subText1);
        mSubTexts[1] = (TextView) v.findViewById(R.id.subText2);
        final int color1 = Constants.WHITE_THEME_TEXT_COLOR.get(1);
        PanelViewLayoutSetter.setupSubTextView(mSubTexts[0], color1);
        PanelViewLayoutSetter.setupSubTextView(mSubTexts[1], color1);

        mSubIcons = new View[MAX_SUB_TEXT_NUM];
        mSubIcons[0] = v.findViewById(R.id.subIcon1);
        mSubIcons[1] = v.findViewById(R.id.subIcon2);

        mContentTypeIcon = v.findViewById(R.id.content_type_icon);
        mPopupImageButton = (ImageButton)v.findViewById(R.id.popup_button);
        // Only the popup button gets a selector background; the other views keep what the inflated
        // layout gives them.
        mPopupImageButton.setBackgroundResource(R.drawable.list_popup_button_selector);
    }

    /**
     * Counts only rows whose visibility is VISIBLE; INVISIBLE and GONE rows are not counted.
     * Returns 0 to 2 for this panel.
     */
    private int allSubTextsVisibleCnt(final TextView[] subTexts) {
        int cnt = 0;
        for (int i = 0; i < subTexts.length; i++) {
            if (subTexts[i].getVisibility() == View.VISIBLE) {
                cnt++;
            }
        }
        return cnt;
    }

    /**
     * Both branches ellipsize at the end; they differ only in the single line flag and the line
     * limit of 1 or MAX_TITLE_LINE_NUM.
     */
    private void setMainTitleLine(boolean isSingle) {
        if (isSingle) {
            mTitle1.setSingleLine(true);
            mTitle1.setMaxLines(1);
            mTitle1.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            mTitle1.setSingleLine(false);
            mTitle1.setMaxLines(MAX_TITLE_LINE_NUM);
            mTitle1.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    private void setContentTypeIconSize() {
        // The icon height is 1.5 times title1's text size, e.g. a 20px text gives a 30px high
        // icon; the width then comes from BindViewSetter for that height.
        final int height = Math.round(mTitle1.getTextSize() * CONTENT_TYPE_ICON_RATIO);
        final int width = BindViewSetter.getIconWidth(mContentTypeIcon, height);
        setSize(mContentTypeIcon, width, height);
    }

    /**
     * Sets the sub-icon width and height according to the sub-text line.
     */
    private void setSubIconSizes() {
        for (int i = 0; i < MAX_TITLE_LINE_NUM; i++) {
            if (mSubTexts[i] != null) {
                // Each sub icon is as tall as its row's text size, e.g. 14.6px rounds to 15px.
                int height = Math.round(mSubTexts[i].getTextSize());
                int width = BindViewSetter.getIconWidth(mSubIcons[i], height);
                setSize(mSubIcons[i], width, height);
            }
        }
    }

    /** Cached font metrics of title1. */
    private Paint.FontMetrics mTitleFontMetrics;

    /**
     * Depending on text size the layout top box position of content type icon is
     * vertically shifted to align it centrally to the first line of the text in title1,
     * taking the font metrics into account.
     */
    private void layoutContentTypeIcon() {
        int topOffset = 0;

        // With no laid out lines in title1 the icon keeps the position RelativeLayout gave it.
        if (mTitle1.getLineCount() > 0) {

            if (mTitleFontMetrics == null) {
                mTitleFontMetrics = mTitle1.getPaint().getFontMetrics();
            }
            Paint.FontMetrics fm = mTitleFontMetrics;
            final float textHeight = fm.descent - fm.ascent;

            final int iconHeight = mContentTypeIcon.getMeasuredHeight();

            // Centers the icon on the ascent-to-descent band and corrects for the gap between top
            // and ascent. Example: ascent -20, descent 5, top -24, icon 18px gives 12.5 - 9 + 4 =
            // 7.5, truncated to a 7px shift down.
            final int bottomGap = (int) (textHeight / 2f - iconHeight / 2f - (fm.top - fm.ascent));
            topOffset = bottomGap;
        }

        // Moves both edges by the same offset, so the icon's height is unchanged.
        mContentTypeIcon.layout(mContentTypeIcon.getLeft(),
                mContentTypeIcon.getTop() + topOffset,
                mContentTypeIcon.getRight(),
                mContentTypeIcon.getBottom() + topOffset);
    }

    private void layoutSubIcons() {
        // Vertically center each sub icon on its sub text line.
        for (int i = 0; i < MAX_SUB_TEXT_NUM; i++) {
            // Example: a 30px line and a 20px icon give a 5px shift down; an icon taller than its
            // line gives a negative offset and moves up.
            int lineHeight = mSubTexts[i].getMeasuredHeight();
            int iconHeight = mSubIcons[i].getMeasuredHeight();

            int bottomOffset = (lineHeight - iconHeight) / 2;

            mSubIcons[i].layout(mSubIcons[i].getLeft(),
                    mSubIcons[i].getTop() + bottomOffset,
                    mSubIcons[i].getRight(),
                    mSubIcons[i].getBottom() + bottomOffset);
        }
    }

    /**
     * A null view or one without layout params is skipped.
     */
    private void setSize(View view, int w, int h) {
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null) {
                // setLayoutParams is called only when the size actually changes, because it
                // requests a new layout; calling it on every measure would keep asking for layout
                // passes.
                if ((layoutParams.width != w) || (layoutParams.height != h)) {
                    layoutParams.width = w;
                    layoutParams.height = h;
                    view.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * If the button is smaller than the height of one title1 line, it is vertically
     * centered on that line; otherwise it stays in place.
     */
    private void layoutPopupButton() {
        int verticalOffset = 0;
        if (mTitle1.getLineCount() > 0) {
            // Average line height of title1, e.g. 100px measured over 2 lines gives 50px; a 30px
            // button then moves down (50 - 30) / 2 = 10px.
            final int textPerLineHeight = mTitle1.getMeasuredHeight() / mTitle1.getLineCount();
            final int iconHeight = mPopupImageButton.getMeasuredHeight();
            // A button as tall as a line or taller keeps its position.
            if (textPerLineHeight - iconHeight > 0) {
                verticalOffset = (textPerLineHeight - iconHeight) / 2;
            }
        }
        mPopupImageButton.layout(mPopupImageButton.getLeft(), mPopupImageButton.getTop()
                + verticalOffset, mPopupImageButton.getRight(), mPopupImageButton.getBottom()
                + verticalOffset);
    }

    private void setPopupButtonSize() {
        // The button is three times title1's text size, e.g. a 20px text gives a 60px high button.
        final int height = Math.round(mTitle1.getTextSize() * POPUP_BUTTON_ICON_SIZE_RATIO);
        final int width = BindViewSetter.getIconWidth(mPopupImageButton, height);
        setSize(mPopupImageButton, width, height);
    }

    /**
     * Title1 may use two lines only when there is no title2 and fewer than two sub texts are
     * visible. Title2 is hidden when all sub texts are visible.
     */
    private void adjustLines() {

        // Title2 counts as present only when it has non-empty text.
        final boolean hasSubtitle2 = !TextUtils.isEmpty(mTitle2.getText());
        int subTextsCnt = allSubTextsVisibleCnt(mSubTexts);

        // Title1 may use two lines only with no title2 and at most one visible sub text; e.g. an
        // empty title2 and one visible sub text allow two lines.
        if (!hasSubtitle2 && (subTextsCnt < MAX_SUB_TEXT_NUM)) {
            setMainTitleLine(false);
        } else {
            setMainTitleLine(true);
        }

        // With text in title2 it is hidden when both sub texts are visible and shown otherwise; an
        // empty title2 keeps whatever visibility it already has.
        if (hasSubtitle2 && (subTextsCnt >= MAX_SUB_TEXT_NUM)) {
            mTitle2.setVisibility(View.GONE);
        } else if (hasSubtitle2) {
            mTitle2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Invalidates each ancestor from the child's parent upward, stopping before this panel or at
     * the first parent that is not a View.
     */
    private void invalidate(View v) {
        ViewParent parent = v.getParent();
        while (parent != null && parent != this && parent instanceof View) {
            ((View) parent).invalidate();
            parent = parent.getParent();
        }
    }
}
