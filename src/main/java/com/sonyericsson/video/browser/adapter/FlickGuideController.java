package com.sonyericsson.video.browser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.BidiUtils;

/**
 * Help class for controlling flick guide function.
 */
public class FlickGuideController {

    private final Context mContext;
    private final ViewGroup mParentViewGroup;
    private final LayoutInflater mInflater;
    /**
     * Holds the value passed to setNumOfGuide(), even when no guide views were built for it.
     */
    private int mNumOfGuide;
    /**
     * Index of the highlighted guide. It is not reset when the guides are rebuilt.
     */
    private int mCurrentPosition;
    private final int mLayoutId;
    private final int mPadding;

    /**
     * Constructor.
     *
     * @param context
     *            Application context
     * @param parentViewGroup
     *            The parent view group for all flick guides.
     * @param layoutId
     *            The layout id of each flick guide.
     * @param padding
     *            The padding of each guide.
     */
    public FlickGuideController(Context context, ViewGroup parentViewGroup, int layoutId,
            int padding) {
        if (context == null || parentViewGroup == null) {
            throw new IllegalArgumentException("Context and ParentViewGroup not allowed to be null.");
        }
        mContext = context;
        mParentViewGroup = parentViewGroup;
        mLayoutId = layoutId;
        mPadding = padding;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Set number of guides and rebuild the guide views.
     *
     * @param numOfGuide
     *            Total number of guide icon
     */
    public void setNumOfGuide(int numOfGuide) {
        // A count of 0 or 1 leaves the container empty, so a single page shows no guide.
        mNumOfGuide = numOfGuide;

        // remove all Views
        mParentViewGroup.removeAllViews();
        if (numOfGuide > 1) {
            // add each Views
            for (int pos = 0; pos < mNumOfGuide; pos++) {
                View view = mInflater.inflate(mLayoutId, null);
                // Only guides after the first get left padding, so the gap sits between guides,
                // not before the first one.
                if (pos != 0) {
                    view.setPadding(mPadding, 0, 0, 0);
                }
                mParentViewGroup.addView(view);
            }

            // set the index of initial page for RTL, and make highlighted the page
            if (BidiUtils.isRtlLanguage(mContext) && mCurrentPosition == 0) {
                mCurrentPosition = numOfGuide - 1;
            }
            highlightGuide(mCurrentPosition);
        }
    }

    /**
     * Get total number of guide.
     *
     * @return total count of guide.
     */
    public int getNumOfGuide() {
        return mNumOfGuide;
    }

    /**
     * Highlight a guide with position argument.
     *
     * @param position
     *            The position to set highlighted
     */
    public void setPosition(int position) {
        // Setting the same position again changes nothing.
        if (position == mCurrentPosition) {
            return;
        }
        // The new guide is highlighted before the old one is cleared. An out-of-range index is
        // ignored by both calls.
        highlightGuide(position);
        notHighlightGuide(mCurrentPosition);

        // update current page
        mCurrentPosition = position;
    }

    /**
     * Get the current position of the highlighted guide.
     */
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * Hilight target guide. The guide target is specified by position argument.
     *
     * @param position
     *            step number to target guide
     */
    private void highlightGuide(int position) {
        // getChildAt() returns null for an index outside the children, so an invalid position
        // changes nothing.
        ViewGroup viewGroup = (ViewGroup)mParentViewGroup.getChildAt(position);
        if (viewGroup != null) {
            ((ImageView)viewGroup.findViewById(R.id.portal_video_flick_guide_highlight))
                    .setVisibility(View.VISIBLE);
            ((ImageView)viewGroup.findViewById(R.id.portal_video_flick_guide_not_highlight))
                    .setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Not hilight target guide. The guide target is specified by position argument.
     *
     * @param position
     *            step number to target guide
     */
    private void notHighlightGuide(int position) {
        ViewGroup viewGroup = (ViewGroup)mParentViewGroup.getChildAt(position);
        if (viewGroup != null) {
            ((ImageView)viewGroup.findViewById(R.id.portal_video_flick_guide_highlight))
                    .setVisibility(View.INVISIBLE);
            ((ImageView)viewGroup.findViewById(R.id.portal_video_flick_guide_not_highlight))
                    .setVisibility(View.VISIBLE);
        }
    }

}
