package com.sonyericsson.video.player;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.ActionBarWrapper;
import com.sonyericsson.video.widget.ActionMenuItemViewOnLongClickListener;

/**
 * Full Screen button-list.
 */
public class FullScreenButton extends RelativeLayout {

    private int mLayoutWidth;

    private final Handler mHandler = new Handler();

    /**
     * mPadding and mActionBarSize are read once in the constructor and are not updated afterwards.
     */
    private final int mPadding;

    private final int mActionBarSize;

    private View mChildView;

    /**
    * Constructor of FullScreenButton.
    *
    * @param context context.
    */
    public FullScreenButton(Context context) {
        super(context);
        mPadding = getResources().getDimensionPixelSize(R.dimen.details_view_padding);
        mActionBarSize = ActionBarWrapper.getActionBarHeight(context);
    }

    /**
     * The child gets the same Animation object, so both views animate together.
     */
    @Override
    public void startAnimation(Animation animation) {
        super.startAnimation(animation);
        if (mChildView != null) {
            mChildView.startAnimation(animation);
        }
    }

    /**
     * initializing FullScreenButton.
     *
     * @param listener listener.
     */
    public void init(View.OnClickListener listener) {
        // init must be called with a non-null listener. The inflated layout's root becomes child
        // 0, and it receives the click and long-click handlers.
        if (listener == null) {
            throw new IllegalArgumentException("Argument must not be null.");
        }
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.menu_expand_layout, this, true);
        if (getChildCount() > 0) {
            mChildView = getChildAt(0);
            mChildView.setOnClickListener(listener);
            mChildView.setOnLongClickListener(new ActionMenuItemViewOnLongClickListener(
                    getResources().getString(R.string.mv_full_screen_txt)));
        }
    }

    /**
     * Sets the size of the background view.
     * This method to use when player border will be changed.
     * @param width the player width.
     * @param isVideoAtMaxScreenSize true if current video is at max screen size, otherwise false.
     * @param animate whether adding animation or not.
     */
    public void setLayoutSize(int width, boolean isVideoAtMaxScreenSize, boolean animate) {
        // Example: width 1080, action bar 168 and padding 32 give 880. When the video is at
        // maximum size, or the result is 0 or less, MATCH_PARENT is used.
        int layoutWidth = 0;
        if (!isVideoAtMaxScreenSize) {
            layoutWidth = width - mActionBarSize - mPadding;
        }
        if (layoutWidth <= 0) {
            layoutWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        // The width is stored in a field so the posted runnable reads the latest value. Several
        // calls before it runs all apply the last width.
        mLayoutWidth = layoutWidth;
        setLayoutAsync(animate);
    }

    /**
     * Set the player layout.
     * @param animate whether adding animation or not.
     */
    private void setLayoutAsync(final boolean animate) {
        // The layout change runs later on the handler's thread, not inside this call.
        final int requestedWidth = mLayoutWidth;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // mLayoutWidth is reset to 0 after it is applied. A second queued runnable
                // therefore sees 0 and applies the width requested when it was posted.
                if (mLayoutWidth == 0) {
                    mLayoutWidth = requestedWidth;
                }
                ViewGroup.LayoutParams layoutParams = getLayoutParams(mLayoutWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
                // Without existing layout params nothing is applied, and the stored width is kept.
                if (layoutParams != null) {
                    setLayoutParams(layoutParams);
                    mLayoutWidth = 0;
                    if (mChildView != null && animate) {
                        mChildView.setVisibility(View.VISIBLE);
                        mChildView.startAnimation(AnimationUtils.loadAnimation(getContext(),
                                R.anim.overlay_fade_in));
                    }
                }
            }
        });
    }

    /**
    * Get layout params.
    *
    * @param width layout width.
    * @param height layout height.
    * @return Layout params.
    */
    private ViewGroup.LayoutParams getLayoutParams(int width, int height) {
        // The view's existing params object is changed in place and then set again.
        ViewGroup.LayoutParams layout = getLayoutParams();
        if (layout == null) {
            return null;
        }
        layout.width = width;
        layout.height = height;
        return layout;
    }
}
