package com.velnenor.cardview.item;

import android.view.ContextMenu;

/**
 * Extra information to create a context menu for items added to {@link CardItem}.
 */
public class CardContextMenuInfo implements ContextMenu.ContextMenuInfo {

    private CardItem mCardItem;

    /**
     * Package-private, so only code in this package builds it around the card item that raised the
     * menu.
     */
    CardContextMenuInfo(CardItem item) {
        mCardItem = item;
    }

    /**
     * Fetch the initiating {@link CardItem}.
     *
     * @return the card item that creates an item with a context menu.
     */
    public CardItem getCardItem() {
        return mCardItem;
    }
}
