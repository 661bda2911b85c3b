/*
 * Shows a popup menu for a card with one item per entry in a BrowserContextMenuInfo, each item
 * launching its intent through the BrowserTransitionManager. Only one menu at a time is tracked in
 * mPopupMenu: showPopupMenu sets it, and onDismiss, registered as the menu's dismiss listener,
 * clears it, so dismiss() does nothing afterwards. An analytics event is sent only when a
 * non-empty menu is actually shown.
 */
package com.sonyericsson.video.browser.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.BrowserTransitionManager;
import com.sonyericsson.video.browser.provider.BrowserContextMenuInfo;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;

/**
 * The PopupMenu controller for Cards.
 */
class BrowserPopupMenuController implements PopupMenu.OnDismissListener {

    private final Activity mActivity;
    private final BrowserTransitionManager mTransitionManager;
    /**
     * The menu currently shown, or null when none has been shown, the last one had no items, or it
     * was dismissed.
     */
    private PopupMenu mPopupMenu;

    /**
     * Constructor
     *
     * @param activity {@link Activity}
     * @param transitionManager {@link BrowserTransitionManager}
     */
    BrowserPopupMenuController(Activity activity, BrowserTransitionManager transitionManager) {
        if (activity == null || transitionManager == null) {
            throw new IllegalArgumentException("parameters must not be null");
        }
        mActivity = activity;
        mTransitionManager = transitionManager;
    }

    /**
     * Shows PopupMenu
     *
     * @param anchor {@link View}
     * @param menuInfo {@link BrowserContextMenuInfo}
     */
    void showPopupMenu(View anchor, BrowserContextMenuInfo menuInfo) {
        // With a null anchor or info nothing is shown, and any earlier menu reference is kept.
        if (anchor == null || menuInfo == null) {
            return;
        }
        // The new menu replaces the reference without dismissing a previous menu that may still be
        // open.
        mPopupMenu = new CustomPopupMenu(mActivity, anchor);
        mPopupMenu.setOnDismissListener(this);
        Menu menu = mPopupMenu.getMenu();
        for (int i = 0; i < menuInfo.getNumOfContextMenuItems(); i++) {
            final BrowserContextMenuInfo.ContextMenuItemInfo menuItemInfo =
                    menuInfo.getContextMenuItemInfo(i);
            final Intent intent = menuItemInfo.getIntent();
            // The item id is the entry index, and every item gets the same order value, so items
            // appear in the order they are added.
            MenuItem item = menu.add(Menu.NONE, i, 0, menuItemInfo.getTitle());
            // Disabled entries are still listed but cannot be clicked.
            item.setEnabled(menuItemInfo.isEnable());
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menu) {
                    if (intent != null) {
                        try {
                            // A missing target activity is logged instead of crashing; any other
                            // exception propagates.
                            mTransitionManager.start(mActivity, intent);
                        } catch (ActivityNotFoundException e) {
                            Logger.e("Activity to be launched not found. " + e.getMessage());
                        }
                    }
                    // Returning false does not mark the click as consumed by this listener, so the
                    // popup's own item handling still receives it.
                    return false;
                }
            });
        }
        // With zero entries nothing is shown and the reference is cleared, so dismiss() has
        // nothing to act on.
        if (menu.size() <= 0) {
            mPopupMenu = null;
        } else {
            mPopupMenu.show();
            // Logged with an empty label and a value of 0.
            EasyTrackerWrapper.getInstance().trackEvent(
                    mActivity.getString(R.string.category_browser_home),
                    mActivity.getString(R.string.select_popup_menu),
                    "",
                    0L);
        }
    }

    /**
     * Dismisses PopupMenu
     */
    void dismiss() {
        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
        }
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        // Clearing the reference here keeps dismiss() from acting on a menu that is already
        // closed.
        mPopupMenu = null;
    }
}
