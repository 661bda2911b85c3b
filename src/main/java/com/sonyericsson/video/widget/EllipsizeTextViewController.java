/*
 * Limits a TextView to mMaxLine lines with an ellipsis and tells a listener whether the text is
 * longer than the view shows. Once init is called, every layout pass of the view is checked. The
 * first pass, and any pass that changes the width, re-measures the full text with a StaticLayout
 * and sets either the full or the ellipsized text. Other passes only repeat the last result to the
 * listener.
 */
package com.sonyericsson.video.widget;

import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class EllipsizeTextViewController {
    private final TextView mTextView;
    private final int mMaxLine;

    private boolean mIsExpandEnable;

    private CharSequence mFullText;
    private final Listener mListener;
    private final Handler mHandler;
    /**
     * Stays false until the first measured layout; it is reset whenever the width changes so that
     * the text is measured again.
     */
    private boolean mIsInitTextView;
    /**
     * Holds the deferred text update still pending on mHandler, so that a later re-measure can
     * cancel it.
     */
    private Runnable mLastRunnable;

    public interface Listener {
        void onExpandUpdateRequest(boolean enable);
    }

    /**
     * Constructor
     * @param textView text view to ellipsize, must not be null
     * @param listener listener notified when expandability is updated
     * @param maxLine maximum number of lines shown before ellipsizing
     */
    public EllipsizeTextViewController(final TextView textView, final Listener listener,
            final int maxLine) {
        if (textView == null) {
            throw new IllegalArgumentException("parameters must not be null");
        }
        mTextView = textView;
        mMaxLine = maxLine;
        mListener = listener;
        mHandler = new Handler();
    }

    /**
     * Start observing layout changes of the text view.
     */
    public void init() {
        addOnLayoutChangeListener();
    }

    private void addOnLayoutChangeListener() {
        mTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View v, final int left, final int top, final int right,
                    final int bottom, final int oldLeft, final int oldTop, final int oldRight,
                    final int oldBottom) {
                // Only width changes force a re-measure; a change in height alone keeps the cached
                // result.
                if ((right - left) != (oldRight - oldLeft)) {
                    mIsInitTextView = false;
                }

                if (!mIsInitTextView) {
                    mIsInitTextView = true;
                    if (mLastRunnable != null) {
                        mHandler.removeCallbacks(mLastRunnable);
                        mLastRunnable = null;
                    }
                    initTextView();
                } else {
                    notifyOnExpandUpdateRequest(mIsExpandEnable);
                }
            }
        });
    }

    private void initTextView() {
        // The text is captured from the view only once; later calls reuse it even after the view
        // shows an ellipsized version.
        if (mFullText == null) {
            mFullText = mTextView.getText();
        }

        final int currentViewLineCount = mTextView.getLineCount();
        final Layout workingLayout = createWorkingLayout(mTextView, mFullText);
        final int workingLayoutLineCount = workingLayout.getLineCount();
        // The text is not expandable only when it fits in mMaxLine lines and the view already
        // shows all of them; e.g. mMaxLine 3 with 5 measured lines is expandable and ellipsized,
        // and 2 measured lines with only 1 shown is expandable with the full text.
        if (mMaxLine >= workingLayoutLineCount
                && currentViewLineCount >= workingLayoutLineCount) {
            mIsExpandEnable = false;
        } else {
            mIsExpandEnable = true;
        }

        if (!mIsExpandEnable) {
            if (!mFullText.equals(mTextView.getText())) {
                mTextView.setText(mFullText);
            }
            notifyOnExpandUpdateRequest(mIsExpandEnable);
        } else {
            final CharSequence text;
            if (mMaxLine >= workingLayoutLineCount) {
                text = mFullText;
            } else {
                text = getEllipsizedText(workingLayout);
            }

            // If the view shows fewer lines than min(mMaxLine, measured lines), the text change
            // and a new layout request are posted to mHandler rather than done inside this layout
            // callback.
            if (currentViewLineCount < Math.min(mMaxLine, workingLayoutLineCount)) {
                final CharSequence sequence = text;
                mLastRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mTextView.setText(sequence);
                        mTextView.requestLayout();
                        notifyOnExpandUpdateRequest(true);
                    }
                };
                mHandler.post(mLastRunnable);
            } else {
                mTextView.setText(text);
                notifyOnExpandUpdateRequest(true);
            }
        }
    }

    private CharSequence getEllipsizedText(final Layout workingLayout) {
        float availableTextHeight = 0;
        // This is reached only when mMaxLine is below the layout's line count, so every index is
        // valid; the summed line widths form a single-line width budget for ellipsize, e.g. 300 +
        // 280 + 310 = 890 px.
        for (int i = 0; i < mMaxLine; i++) {
            availableTextHeight += workingLayout.getLineMax(i);
        }
        return TextUtils.ellipsize(mFullText, mTextView.getPaint(), availableTextHeight, TextUtils.TruncateAt.END);
    }

    private Layout createWorkingLayout(final TextView v, final CharSequence workingText) {
        // Uses the view's paint, its width minus horizontal padding and its line spacing so that
        // the line breaks match the view's own.
        return new StaticLayout(workingText, v.getPaint(), v.getWidth()
                - v.getPaddingLeft() - v.getPaddingRight(), Layout.Alignment.ALIGN_NORMAL,
                v.getLineSpacingMultiplier(), v.getLineSpacingExtra(), false);
    }

    private void notifyOnExpandUpdateRequest(boolean enable) {
        if (mListener != null) {
            mListener.onExpandUpdateRequest(enable);
        }
    }
}
