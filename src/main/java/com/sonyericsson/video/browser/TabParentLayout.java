/*
 * Keeps a RelativeLayout's height equal to a given header height minus the tab indicator's bottom
 * padding. From Lollipop on, it also gives the layout a solid background and an outline that
 * reaches past its left, right and top edges by the action bar elevation. init reads the padding
 * and installs the outline once during construction, and setHeaderHeight stores the header height
 * and reapplies the derived height.
 */
package com.sonyericsson.video.browser;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.TransparentSolidDrawable;

/**
 * TabParentLayout for changing parent height.
 */
public class TabParentLayout extends RelativeLayout {
    private int mHeaderHeight;
    /**
     * Bottom padding of the selected tab indicator, read once in init and subtracted from every
     * header height.
     */
    private int mPaddingBottom ;
    private final TransparentSolidDrawable mBackground = new TransparentSolidDrawable();
    private int mDefaultAppBarElevation;

    /**
     * Construct Method.
     * @param context context
     */
    public TabParentLayout(Context context) {
        super(context);
        init();
    }

    /**
     * Construct Method.
     * @param context context
     * @param attr attr
     */
    public TabParentLayout(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    /**
     * Height of header.
     * @param headerHeight height
     */
    public void setHeaderHeight(int headerHeight) {
        mHeaderHeight = headerHeight;
        updateHeight();
    }

    /**
     * For example, a 200 px header with 16 px padding gives 184 px, while a 10 px header gives -6,
     * which is clamped to 0. With no layout params yet, nothing is applied until the next
     * setHeaderHeight call; an unchanged height skips the relayout.
     */
    private void updateHeight() {
        ViewGroup.LayoutParams p = getLayoutParams();
        int height = mHeaderHeight - mPaddingBottom;
        if (height < 0) {
            height = 0;
        }
        if (p != null && p.height != height) {
            p.height = height;
            setLayoutParams(p);
            requestLayout();
            invalidate();
        }
    }

    private void init() {
        mPaddingBottom = getResources()
                .getDimensionPixelSize(R.dimen.tab_selected_indicator_padding_bottom);
        setOutLineProvider();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setOutLineProvider() {
        //if Outlineprovider is set except Lollipop it crashes
        if (DeviceProperty.isLollipopOrLater()) {
            mBackground.setSolid();
            setBackground(mBackground);
            mDefaultAppBarElevation
                    = getResources().getDimensionPixelSize(R.dimen.action_bar_elevation);
            ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The top is 0 - getY(), which puts the outline at the parent's top edge, and
                    // the elevation then lifts it further; left and right are widened by the
                    // elevation, and the bottom stays at the view's bottom.
                    outline.setRect(view.getLeft() - mDefaultAppBarElevation,
                                0 - (int) getY() - mDefaultAppBarElevation,
                                view.getRight() + mDefaultAppBarElevation,
                                view.getBottom());
                }
            };
            setOutlineProvider(viewOutlineProvider);
        }
    }
}
