/*
 * Builds a PopupMenu whose context is wrapped in the Movies_White theme, so the menu takes that
 * style while staying anchored to the given view.
 */
package com.sonyericsson.video.browser.adapter;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.PopupMenu;

import com.sonyericsson.video.R;

/**
 * Popup menu shown with the Movies white theme.
 */
class CustomPopupMenu extends PopupMenu {

    CustomPopupMenu(Context context, View anchor) {
        super(new ContextThemeWrapper(context, R.style.Movies_White), anchor);
    }
}
