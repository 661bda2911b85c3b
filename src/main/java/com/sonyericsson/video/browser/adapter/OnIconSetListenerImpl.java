package com.sonyericsson.video.browser.adapter;

import android.view.View;

import com.sonyericsson.video.common.BindViewSetter;

/**
 * Implementation of OnIconSetListener
 */
public class OnIconSetListenerImpl implements BindViewSetter.OnIconSetListener {

    /**
     * Package-visible. While true, onIconSet does nothing.
     */
    boolean mIsIconSetting = false;

    private final View mView;

    /* package */OnIconSetListenerImpl(final View view) {
        mView = view;
    }

    @Override
    public void onIconSet(final boolean result) {
        // Re-measures at the current size with EXACTLY specs and lays out at the current bounds.
        // Children refresh after an icon is set without asking the parent for a new layout. This
        // runs whatever result is.
        if (!mIsIconSetting) {
            mView.measure(View.MeasureSpec.makeMeasureSpec(mView
                            .getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec
                                    .makeMeasureSpec(mView.getMeasuredHeight(),
                            View.MeasureSpec.EXACTLY));
            mView.layout(mView.getLeft(), mView.getTop(),
                    mView.getRight(), mView.getBottom());
        }
    }

    /**
     * @param isSetting
     *            true, a specified icon's height will be used to resize. false,
     *            a loaded icon height will be used to resize.
     */
    void setIconSetting(final boolean isSetting) {
        mIsIconSetting = isSetting;
    }
}
