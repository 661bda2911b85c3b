package com.velnenor.cardview.item;

import android.content.Context;
import android.view.View;

/**
 * Panel customizer.
 */
public interface CardPanelAdapter {
    /**
     * Panel type values 0 to 5; PANELS is their count, so they can index per-panel arrays.
     */
    public final static int PANEL_TYPE_IMAGE = 0;
    public final static int PANEL_TYPE_OVERLAY = 1;
    public final static int PANEL_TYPE_BOTTOM = 2;
    public final static int PANEL_TYPE_SIDE = 3;
    public final static int PANEL_TYPE_LARGE_BOTTOM = 4;
    public final static int PANEL_TYPE_FREE = 5;
    public final static int PANELS = 6;

    /**
     * View type for the Free panel style,
     * this is not recyclable (none of convertViews are saved for this type),
     * so this value is using for removed affinity to a view type in a recycler.
     */
    public final static int FREE_ITEM_VIEW_TYPE = -2;
    /**
     * Negative types are never cached: CardItemViewCache reports them empty and refuses to push or
     * pop them.
     */
    public final static int IGNORE_ITEM_VIEW_TYPE = -1;

    /**
     * View for the panel will be newly created.
     *
     * @param viewType index number of a view type
     * @param c        context
     * @param root     parentView of the new panel view
     * @return new panel view for the panel
     */
    View newView(int viewType, Context c, CardItem root);

    /**
     * Bind data to the panel view.
     *
     * @param type        index number of a view type
     * @param convertView existing view
     * @param root        parentView to bind
     */
    void bindView(int type, View convertView, CardItem root);

    /**
     * View type for panels.
     *
     * @param root item view
     * @return value of view type
     */
    int getItemViewType(CardItem root);

    /**
     * Number of view types.
     *
     * @return number of view types
     */
    int getViewTypeCount();

    /**
     * Image's aspect ratio in the panel.
     *
     * @param item current item.
     * @return aspect ratio of image
     */
    float getImagePanelAspect(CardItem item);
}
