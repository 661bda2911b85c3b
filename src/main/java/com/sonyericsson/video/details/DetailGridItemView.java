/*
 * Sizes and places the children of a details grid cell: thumbnail, title panel, icon and feedback
 * overlay. onFinishInflate looks the children up once, then onMeasure derives their sizes from the
 * cell's own size and writes them into their layout params before RelativeLayout measures.
 * onLayout moves the thumbnail inside the background frame in wide cells and aligns the icon
 * vertically with the title's first text line. The frame width is read from a dimension resource
 * on each pass, and mIsRtl picks the side the thumbnail sits on.
 */
package com.sonyericsson.video.details;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.BidiUtils;

/**
 * Custom view for details grid adapter. Since we have
 * some special drawings and sizing on images and "title"
 * we have to have this specialized view to draw them correctly.
 *
 */
public class DetailGridItemView extends RelativeLayout {

    private View mIcon;
    private View mPanel;
    private TextView mTitle;
    private ImageView mThumbnail;
    private View mFeedback;

    /**
     * Set once in every constructor from the context's language, so a later language change does
     * not reach an existing view.
     */
    private final boolean mIsRtl;

    /**
     * Constructor for inflation
     * @param context Context
     */
    public DetailGridItemView(Context context) {
        super(context);
        mIsRtl = BidiUtils.isRtlLanguage(context);
    }

    /**
     * Constructor for inflation
     * @param context Context
     * @param attrs Attribute set
     */
    public DetailGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIsRtl = BidiUtils.isRtlLanguage(context);
    }

    /**
     * Constructor for inflation
     * @param context Context
     * @param attrs Attribute set
     * @param defStyle Default style
     */
    public DetailGridItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mIsRtl = BidiUtils.isRtlLanguage(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Any of these may be null if the layout lacks the id; setSize and the onLayout checks
        // skip null children.
        mThumbnail = (ImageView) findViewById(R.id.grid_item_thumbnail);
        mPanel = findViewById(R.id.grid_item_title_panel);
        mTitle = (TextView) findViewById(R.id.grid_item_title);
        mIcon = findViewById(R.id.grid_item_icon);
        mFeedback = findViewById(R.id.grid_feedback);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Falls back to plain RelativeLayout measuring without resizing any child.
        if (width < 0 || height < 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int frameWidth = getBackgroundFrameWidth();

        int iconSize = -1;
        int thumbSize = 0;
        int panelWidth = 0;
        int panelHeight = 0;

        // Wide cell 300x100 with frame 4: square thumbnail 92 inside the frame, panel 200x100
        // beside it. Tall cell 100x150: thumbnail 100, panel 100x50 below it.
        if (width > height) {
            thumbSize = height - frameWidth * 2;
            panelWidth = width - height;
            panelHeight = height;
        } else {
            thumbSize = width;
            panelWidth = width;
            panelHeight = height - width;
        }

        if (mTitle != null) {
            // The icon side follows the title font size, so it scales with the text; without a
            // title it stays -1 and the icon keeps its own size.
            iconSize = Math.round(mTitle.getTextSize());
        }

        if (thumbSize > 0) {
            setSize(mThumbnail, thumbSize, thumbSize);
        }
        if (panelWidth > 0 && panelHeight > 0) {
            setSize(mPanel, panelWidth, panelHeight);
        }
        if (iconSize > 0) {
            setSize(mIcon, iconSize, iconSize);
        }

        if (mFeedback != null) {
            setSize(mFeedback, width, height);
        }
        // Must come last so RelativeLayout measures the children with the layout params just set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Adjust view's height and width
     *
     * @param view Target view
     * @param width Width
     * @param height Height
     */
    private void setSize(View view, int width, int height) {
        // setLayoutParams requests a new layout, so it runs only when the current size differs; a
        // view with no layout params is left untouched.
        if (view != null && (view.getWidth() != width || view.getHeight() != height)) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                params.width = width;
                params.height = height;
                view.setLayoutParams(params);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (mThumbnail != null && mThumbnail.getVisibility() == View.VISIBLE) {
            int w = r - l;
            int h = b - t;

            int frameWidth = getBackgroundFrameWidth();
            // Only wide cells are adjusted, and only while the thumbnail is not already at the
            // frame inset; it keeps its measured size and moves to the top start corner, inset by
            // the frame.
            if (w > h && mThumbnail.getLeft() != frameWidth) {
                if (mIsRtl) {
                    mThumbnail.layout(getWidth() - frameWidth - mThumbnail.getWidth(), frameWidth,
                                      getWidth() - frameWidth, frameWidth
                                        + mThumbnail.getHeight());
                } else {
                    mThumbnail.layout(frameWidth, frameWidth,
                                      frameWidth + mThumbnail.getWidth(),
                                      frameWidth + mThumbnail.getHeight());
                }
            }
        }
        if (mIcon != null && mTitle != null && mIcon.getVisibility() == View.VISIBLE) {
            // Puts the icon's centre at the middle of the text above the baseline. Title top 10,
            // baseline 30, text height 20, icon 16: 10 + 30 - (20 + 16) / 2 = 22.
            int topPadding = mTitle.getTop() + mTitle.getBaseline()
                             - (getTextHeight(mTitle) + mIcon.getHeight()) / 2;

            // A zero or negative result leaves the icon where RelativeLayout placed it.
            if (topPadding > 0) {
                mIcon.layout(mIcon.getLeft(), topPadding, mIcon.getRight(),
                             topPadding + mIcon.getHeight());
            }
        }
    }

    /**
     * Get text height
     *
     * @param title TextView
     * @return text height
     */
    private int getTextHeight(TextView title) {
        Rect r = new Rect();
        // Uses the bounds of a capital A in the title's paint, which excludes descenders, as the
        // visible text height.
        char[] c = {'A'};
        title.getPaint().getTextBounds(c, 0, 1, r);
        return r.height();
    }

    /**
     * Get thumbnail background frame's width
     * @return frame width in pixel
     */
    private int getBackgroundFrameWidth() {
        // Read from resources on every measure and layout pass.
        return getContext().getResources().getDimensionPixelSize(R.dimen.button_background_stroke);
    }

}
