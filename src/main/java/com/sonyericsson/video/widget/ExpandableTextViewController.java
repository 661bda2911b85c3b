package com.sonyericsson.video.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.video.R;

/**
 * Handle expand text views.
 */
public class ExpandableTextViewController {

    private final TextView mHeaderText;

    private final TextView mLargeText;

    private final TextView mSmallText;

    private final ImageView mExpander;

    private final View mPadding;

    private boolean mIsExpanded;

    private final EllipsizeTextViewController mEllipsizeTextViewController;

    /**
     * Constructor of {@link ExpandableTextViewController}.
     *
     * @param parent the parent layout of the {@link TextView}s
     *            that use expand function.
     * @param headerTextViewId the {@link TextView} id of header.
     * @param largeTextViewId the large {@link TextView} id of the text.
     * @param smallTextViewId the small {@link TextView} id of the text.
     * @param expanderViewId the {@link ImageView} that present
     *            current state of the text.
     * @param paddingId the {@link View} that reserve space for expander view.
     * @param maxLines max lines of smallTextView when it collapsed.
     */
    public ExpandableTextViewController(View parent, int headerTextViewId,
            int largeTextViewId, int smallTextViewId, int expanderViewId, int paddingId, 
            int maxLines) {
        // View ids must be non-negative and maxLines at least 0. paddingId is not checked.
        if (parent == null || headerTextViewId < 0 || largeTextViewId < 0 || smallTextViewId < 0
                || expanderViewId < 0 || maxLines < 0) {
            throw new IllegalArgumentException("Invalid parameter");
        }

        mHeaderText = (TextView) parent.findViewById(headerTextViewId);
        mLargeText = (TextView) parent.findViewById(largeTextViewId);
        mSmallText = (TextView) parent.findViewById(smallTextViewId);
        mExpander = (ImageView) parent.findViewById(expanderViewId);
        mPadding = parent.findViewById(paddingId);

        mLargeText.setOnClickListener(mOnClickListener);
        mSmallText.setOnClickListener(mOnClickListener);
        mExpander.setOnClickListener(mOnClickListener);

        // The collapsed view and the ellipsize controller share the same line cap.
        mSmallText.setMaxLines(maxLines);
        mEllipsizeTextViewController = new EllipsizeTextViewController(mSmallText, mListener,
                                                                      maxLines);
    }

    /**
     * Set header text string.
     *
     * @param text the text string of header.
     */
    public void setHeaderText(CharSequence text) {
        mHeaderText.setText(text);
    }

    /**
     * Set text string.
     *
     * <p>
     * When the text is empty,both of the {@link TextView}s will be gone.
     * </p>
     *
     * @param text the text string.
     */
    public void setText(CharSequence text) {
        // Null or empty text hides both bodies and the expander and shows the padding. The header
        // and mIsExpanded are left as they were.
        if (TextUtils.isEmpty(text)) {
            mLargeText.setVisibility(View.GONE);
            mSmallText.setVisibility(View.GONE);
            updateExpandEnable(mSmallText, mExpander, mPadding, false);
        }else{
            // Only non-empty text makes the header visible again.
            mHeaderText.setVisibility(View.VISIBLE);
            mLargeText.setText(text);
            mSmallText.setText(text);
            updateTextViewVisibility(mLargeText, mSmallText, mExpander, mIsExpanded);
            // init runs after both views hold the new text.
            mEllipsizeTextViewController.init();
        }
    }

    /**
     * Sets the {@link android.view.FocusFinder} to find the next focus
     * {@link android.view.View} when
     * navigating up of largeTextView and smallTextView.
     *
     * @param viewId Navigate to view ID
     */
    public void setNextFocusUpId(int viewId) {
        mLargeText.setNextFocusUpId(viewId);
        mSmallText.setNextFocusUpId(viewId);
    }

    private static void updateTextViewVisibility(TextView largeText, TextView smallText,
            ImageView expander, boolean expandFlag) {
        // Expanded shows the large text with the "less" icon. Collapsed shows the small text with
        // the "more" icon.
        int imageId = R.drawable.mv_expandable_less_icn;
        if (expandFlag) {
            largeText.setVisibility(View.VISIBLE);
            smallText.setVisibility(View.GONE);
        } else {
            largeText.setVisibility(View.GONE);
            smallText.setVisibility(View.VISIBLE);
            imageId = R.drawable.mv_expandable_more_icn;
        }
        expander.setImageResource(imageId);
    }

    private static void updateExpandEnable(TextView smallText, View expander, View padding,
            boolean expandEnable) {
        if (expandEnable) {
            expander.setVisibility(View.VISIBLE);
            padding.setVisibility(View.GONE);
        } else {
            expander.setVisibility(View.GONE);
            padding.setVisibility(View.VISIBLE);
        }
        // Clicks on the small text only toggle while expanding is possible. The large text and
        // expander keep their listeners regardless.
        smallText.setClickable(expandEnable);
        smallText.setFocusable(expandEnable);
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The state starts collapsed and flips on every click of any of the three views.
            mIsExpanded = !mIsExpanded;
            updateTextViewVisibility(mLargeText, mSmallText, mExpander, mIsExpanded);
        }
    };

    /**
     * Listener class for EllipsizeTextView listeners.
     */
    private final EllipsizeTextViewController.Listener mListener = 
            new EllipsizeTextViewController.Listener() {

                @Override
                public void onExpandUpdateRequest(boolean expandable) {
                    updateExpandEnable(mSmallText, mExpander, mPadding, expandable);
                }
    };

}
