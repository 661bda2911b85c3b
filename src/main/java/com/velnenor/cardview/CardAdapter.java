package com.velnenor.cardview;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;

import com.velnenor.cardview.item.CardItemView;

/**
 * Supplies categories of item views, plus header, footer, decoration and background views for each
 * category.
 */
public abstract class CardAdapter {

    private final DataSetObservable mObservable = new DataSetObservable();

    /**
     * Notifies the attached observers that the underlying data has been changed and any View
     * reflecting the data set should refresh itself.
     */
    public void notifyDataSetChanged() {
        // Each registered DataSetObserver receives onChanged().
        mObservable.notifyChanged();
    }

    /**
     * Register an observer that is called for changes in the data set.
     * @param observer the object that gets notified when the data set changes.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        // DataSetObservable throws IllegalStateException if the same observer is registered twice,
        // or if it is unregistered without having been registered.
        mObservable.registerObserver(observer);
    }

    /**
     * Unregister an observer that has previously been registered.
     * @param observer the observer to unregister
     */
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    /**
     * Gets the number of categories.
     */
    public abstract int getCategoryCount();

    /**
     * Gets the number of items in the category.
     */
    public abstract int getItemCount(int category);

    /**
     * Returns if the given category should allow a header view to be overlapped.
     * @param category the index of the category of the item to display
     * @return returns true if a header view of the given category is allowed to overlap with the top item of its list
     */
    public abstract boolean isAllowHeaderOverlap(int category);

    /**
     * Gets a view at the specified item position of the category.
     */
    public abstract CardItemView getItemView(int category, int item, Context context);

    /**
     * Gets the data from the view.
     * This is used to handle click event.
     */
    public abstract Object getItemData(View view);

    /**
     * Returns the header view for the category.
     */
    public abstract View getHeaderView(int category, Context context);

    /**
     * Returns the footer view for the category.
     */
    public abstract View getFooterView(int category, Context context);

    /**
     * Gets the decoration of the category.
     */
    public abstract View getCategoryDecoration(int category, Context context, boolean isFontBlack);

    /**
     * Gets the background of the category.
     */
    public abstract View getCategoryBackground(int category, Context context, boolean isFontBlack);
}
