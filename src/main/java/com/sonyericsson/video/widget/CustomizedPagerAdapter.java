package com.sonyericsson.video.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;

/**
 * Customized PagerAdapter, add a method to get view at specified position.
 */
public abstract class CustomizedPagerAdapter extends PagerAdapter {

    /**
     * Get view at position.
     *
     * @param position index of target view.
     * @return view at position.
     */
    public abstract View getView(int position);
}
