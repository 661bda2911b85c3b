package com.sonyericsson.video.browser.adapter;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.sonyericsson.video.browser.BrowserTransitionManager;
import com.sonyericsson.video.browser.provider.BrowserContextMenuInfo;
import com.velnenor.cardview.item.CardContextMenuInfo;

/**
 * Context menu handler for all card items.
 */
public class BrowserCardItemContextMenuHandler {

    /**
     * All card entries share this group id. Their item ids run from 1 to the number of entries.
     */
    private static final int MENU_GROUPID = 10;

    private final BrowserTransitionManager mTransitionManager;

    private final BrowserCardItemUpdater mItemUpdater;

    /**
     * Menu info from the latest onCreateContextMenu. onContextItemSelected resolves item ids
     * against it.
     */
    private BrowserContextMenuInfo mContextMenuInfo;

    /**
     * Creates a new instance.
     *
     * @param transitionManager The transition handler that handles the intent.
     * @param itemUpdater {@link BrowserCardItemUpdater}.
     */
    public BrowserCardItemContextMenuHandler(BrowserTransitionManager transitionManager,
            BrowserCardItemUpdater itemUpdater) {
        if (transitionManager == null || itemUpdater == null) {
            throw new IllegalArgumentException("IntentHandler not allowed to be null.");
        }
        mTransitionManager = transitionManager;
        mItemUpdater = itemUpdater;
    }

    /**
     * Called when creating the context menu.
     *
     * @param menu The menu to create items in.
     * @param view The card view.
     * @param contextMenuInfo The information about the target card. E.g.
     *            {@link CardContextMenuInfo}.
     */
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo contextMenuInfo) {
        // Cleared first so a card without menu info leaves no entries from an earlier card.
        mContextMenuInfo = null;
        if (contextMenuInfo != null) {
            // Non-null info is assumed to be a CardContextMenuInfo holding a BrowserCardItem;
            // anything else throws ClassCastException.
            CardContextMenuInfo cardInfo = (CardContextMenuInfo)contextMenuInfo;
            BrowserCardItem cardItem = (BrowserCardItem)cardInfo.getCardItem();

            if (cardItem != null) {
                menu.setHeaderTitle(cardItem.getTitle());
                // Menu info from the update info for this card's data takes precedence. The
                // cursor's info is used when there is no update info, its menu info has been
                // cleared, or it is null.
                BrowserCardItemUpdateInfo updateInfo = mItemUpdater.getUpdateInfo(cardItem
                        .getData());

                if (updateInfo != null && updateInfo.isValid("context_menu_info")) {
                    mContextMenuInfo = updateInfo.getContextMenuInfo();
                }
                if (mContextMenuInfo == null) {
                    mContextMenuInfo = cardItem.getBrowserContextMenuInfo();
                }
                if (mContextMenuInfo != null) {
                    for (int i = 0, cnt = mContextMenuInfo.getNumOfContextMenuItems(); i < cnt; i++) {
                        BrowserContextMenuInfo.ContextMenuItemInfo itemInfo = mContextMenuInfo
                                .getContextMenuItemInfo(i);
                        // menu item ids are one based, item info indexes start from 0
                        MenuItem menuItem = menu.add(MENU_GROUPID, i + 1, 0,
                                itemInfo.getTitle());
                        menuItem.setEnabled(itemInfo.isEnable());
                    }
                }
            }
        }
    }

    /**
     * onContextItemSelected called after a context item is selected.
     *
     * @param activity The parent {@link Activity}.
     * @param item The selected item.
     * @return True if the event was handled, false otherwise.
     */
    public boolean onContextItemSelected(Activity activity, MenuItem item) {
        boolean ret = false;
        if (mContextMenuInfo != null) {
            // subtract since item info starts from 0 and
            // getItemId is one based
            int position = item.getItemId() - 1;
            // Ids outside the range added above are not handled and return false. For example,
            // with 3 entries, id 4 maps to position 3 and is rejected.
            if (position >= 0 && position < mContextMenuInfo.getNumOfContextMenuItems()) {
                BrowserContextMenuInfo.ContextMenuItemInfo itemInfo = mContextMenuInfo
                        .getContextMenuItemInfo(position);
                mTransitionManager.start(activity, itemInfo.getIntent());
                ret = true;
            }
        }
        return ret;
    }
}
