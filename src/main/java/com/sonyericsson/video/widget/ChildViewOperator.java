package com.sonyericsson.video.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * ChildViewOperator is an interface which was extracted its API from AdapterView class.
 *
 */
public interface ChildViewOperator {
    /**
     * Called when an item in this view has been clicked.
     *
     * @param v the view has been clicked.
     * @param position the position of the view in the adapter.
     * @param id the row id of the item that was clicked.
     */
    public void onItemClick(View v, int position, long id);

    /**
     * Called when an item in this view has been selected.
     *
     * @param v the view has been selected.
     * @param position the position of the view in the adapter.
     * @param id the row id of the item that was selected.
     */
    public void onItemSelected(View v, int position, long id);

    /**
     * Interface to check isClickable method.
     * return Clickable flag.
     */
    public boolean isClickable();

    /*
     * ViewGroup method
     */
    public float getX();

    /**
     * These mirror ViewGroup methods of the same signature, so a ViewGroup subclass satisfies them
     * directly.
     */
    public int getChildViewCount();
    public View getChildViewAt(int index);
    public void removeViewInLayout(View child);
    public void removeAllViewsInLayout();
    public void requestLayout();
    public void invalidate();
    public int getWidth();
    public int getHeight();
    public int indexOfChild(View child);

    /**
     * Like ViewGroup.addViewInLayout: preventRequestLayout true skips requestLayout, and false is
     * returned if the child was not added.
     */
    public boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params,
    boolean preventRequestLayout);

    /*
     * AdapterView method
     */
    public int getItemCount();
    public long getItemId(int position);
    /**
     * Unlike Adapter.getView, no parent is passed.
     */
    public View getView(int position, View convertView);

    /*
     * View method
     */
    public boolean post(Runnable action);
}
