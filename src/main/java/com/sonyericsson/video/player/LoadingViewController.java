/*
 * Shows and hides a loading spinner and its caption in one of two view pairs from the root layout,
 * a normal pair and a detail pair. The active pair is held in mLoadingIndicator and mLoadingText,
 * starting as the normal pair, and every show, hide, text and query method acts only on that pair.
 * switchController hands the current visibility over to the other pair, and setLayout places the
 * detail spinner relative to a given height.
 */
package com.sonyericsson.video.player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.WindowUtils;

/**
 * Handle loading view.
 */
final class LoadingViewController {

    private final ProgressBar mLoadingIndicatorForNormal;

    private final TextView mLoadingTextForNormal;

    private final ProgressBar mLoadingIndicatorForDetail;

    private final TextView mLoadingTextForDetail;

    /**
     * Always points at one of the two final spinners, chosen by mIsNormal; the text field below
     * follows it in step.
     */
    private ProgressBar mLoadingIndicator;

    private TextView mLoadingText;

    private boolean mIsNormal;

    /**
     * Construction.
     *
     * @param root Root view that are applying controlling.
     * @param isInitShowLoadingIndicator the status of initialize indicator visibility is true or false
     */
    LoadingViewController(final View root, final boolean isInitShowLoadingIndicator) {
        if (root == null) {
            throw new IllegalArgumentException("Arguments are not allowed to be null");
        }
        // normal loading
        mLoadingIndicatorForNormal = (ProgressBar) root.findViewById(R.id.player_loading_icon);
        mLoadingTextForNormal = (TextView) root.findViewById(R.id.player_loading_text);
        // detail loading
        mLoadingIndicatorForDetail = (ProgressBar) root.findViewById(R.id.detail_player_loading_icon);
        mLoadingTextForDetail = (TextView) root.findViewById(R.id.detail_player_loading_text);
        // default is normal
        mLoadingIndicator = mLoadingIndicatorForNormal;
        mLoadingText = mLoadingTextForNormal;
        mIsNormal = true;

        // Runs after the normal pair is chosen, so an initial show always uses the normal views.
        if (isInitShowLoadingIndicator) {
            showLoadingIndicator();
        }
    }

    /**
     * Does nothing if the requested mode is already active. Otherwise it moves visibility across
     * pairs: for example, with the normal spinner VISIBLE and its text GONE, a switch to detail
     * hides both normal views, then sets the detail spinner VISIBLE and the detail text GONE.
     * Caption text is not copied over.
     */
    void switchController(final boolean isNormal) {

        if (isNormal != mIsNormal) {
            // updating
            mIsNormal = isNormal;
            int indicator = mLoadingIndicator.getVisibility();
            int text = mLoadingText.getVisibility();

            mLoadingIndicator.setVisibility(View.GONE);
            mLoadingText.setVisibility(View.GONE);

            if (mIsNormal) {
                mLoadingIndicator = mLoadingIndicatorForNormal;
                mLoadingText = mLoadingTextForNormal;
            } else {
                mLoadingIndicator = mLoadingIndicatorForDetail;
                mLoadingText = mLoadingTextForDetail;
            }
            mLoadingIndicator.setVisibility(indicator);
            mLoadingText.setVisibility(text);
        }

    }

    void showLoadingIndicator() {
        mLoadingIndicator.setVisibility(View.VISIBLE);
        // The keep-screen-on flag rides on the spinner view, so the screen stays on while loading
        // is shown; hideLoadingIndicator clears it again.
        mLoadingIndicator.setKeepScreenOn(true);
        mLoadingText.setVisibility(View.VISIBLE);
    }

    void hideLoadingIndicator() {
        mLoadingIndicator.setVisibility(View.GONE);
        mLoadingIndicator.setKeepScreenOn(false);
        mLoadingText.setVisibility(View.GONE);
    }

    void setText(final String text) {
        mLoadingText.setText(text);
    }

    String getText() {
        // Guards against a null CharSequence so callers get null instead of an exception.
        return (mLoadingText.getText() == null) ? null : mLoadingText.getText().toString();
    }


    boolean isShownLoadingIndicator() {
        // Only the spinner's visibility counts; the caption's state is ignored.
        return mLoadingIndicator.getVisibility() == View.VISIBLE;
    }

    public void setLayout(final int height) {
        int margin = WindowUtils.getStatusBarHeight(mLoadingIndicatorForDetail.getContext());
        // Centres the detail spinner at half the given height, moved up by the status bar height.
        // For example, with height 1000 and a status bar of 60 the top margin becomes 440. The
        // margin is left unchanged if the layout params are not margin params, and a layout pass
        // is requested only when the value changes.
        int newMargin = height / 2 - margin;
        if (mLoadingIndicatorForDetail.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams)mLoadingIndicatorForDetail.getLayoutParams();
            if (layout.topMargin != newMargin) {
                layout.topMargin = newMargin;
                mLoadingIndicatorForDetail.requestLayout();
            }
        }

    }
}
