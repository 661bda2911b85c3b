/*
 * Gives a list one disabled row: a plain view as tall as the theme's action bar size, filled with
 * a fixed color. There is no data, so loading is reported finished as soon as init runs, and the
 * row is built in getView rather than from a cursor.
 */
package com.sonyericsson.video.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.sonyericsson.video.R;

/**
 * One empty row of the action bar's height in the given color, kept at the top of a list.
 */
public class PaddingAdapter extends BrowserAdapter {
    private final Activity mActivity;
    private final int mColor;

    public PaddingAdapter(Activity activity, int color) {
        super(activity);
        mActivity = activity;
        mColor = color;
    }

    @Override
    public void init() {
        // There is nothing to load, so completion is reported straight away.
        notifyLoadFinished();
    }

    @Override
    public void destroy() {
    }

    @Override
    public View getRowView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.listitem_row, null);
    }

    @Override
    public int getNumOfColumns() {
        return 1;
    }

    @Override
    public LinearLayout findContainer(View rowView) {
        return (LinearLayout) rowView.findViewById(R.id.item_container);
    }

    @Override
    public int getCount() {
        return 1;
    }

    /**
     * The spacer row can't be selected or clicked.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // The height comes from the activity theme's actionBarSize; it is 0 when the theme
            // doesn't set it, giving a row with no height.
            TypedArray a = mActivity.obtainStyledAttributes(new int[] {android.R.attr.actionBarSize});
            int height = a.getDimensionPixelSize(0, 0);
            a.recycle();
            // A view is made only when there is none to reuse; a convert view is returned
            // untouched, so the color and height set here apply only to views this adapter
            // created.
            view = new View(mActivity);
            view.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height));
            view.setBackgroundColor(mColor);
        }
        return view;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // No view is made here; the single row comes from getView.
        return null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    }
}
