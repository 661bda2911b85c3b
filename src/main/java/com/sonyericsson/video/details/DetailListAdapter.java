/*
 * Provides a one-column details list whose rows come from a cursor loaded in the background. init
 * starts a loader through the wrapper and keeps its id. When the cursor arrives, the callbacks
 * wrap it in a ListItemModel with the adapter's title and call notifyLoadFinished, and from then
 * on getCount and getView read that model. destroy releases the loader. Items are built and bound
 * by the private newView and bindView through a ViewHolder. The header, top margin and bottom
 * margin live outside each item, in the parent of the container, so each bind shows or hides them
 * by position.
 */
package com.sonyericsson.video.details;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.LoaderManagerWrapper;
import com.sonyericsson.video.common.SafeCursorLoader;
import com.sonyericsson.video.widget.BrowserAdapter;

/**
 * Adapter for the details list
 *
 */
class DetailListAdapter extends BrowserAdapter {

    private static final int NUM_OF_CONTENT_COL = 1;

    private final Activity mActivity;
    private final LayoutInflater mInflater;
    private final Uri mUri;
    private final LoaderManagerWrapper mLoaderManager;
    private final String mTitle;
    private final boolean mIsTopAdapter;
    /**
     * -1 means no loader is active, so a second destroy call does nothing.
     */
    private int mLoaderId = -1;
    /**
     * Null before the first load finishes or after a null cursor, which makes getCount return 0
     * and getView return null.
     */
    private ListItemModel mListItemModel;

    /**
     * Constructor
     * @param activity Activity
     * @param uri Uri for this {@link SafeCursorLoader}
     * @param loaderManager LoaderManagerWrapper instance
     * @param title title
     * @param isTopAdapter Flag to indicate whether this is for the
     *    primary (top) adapter
     */
    DetailListAdapter(Activity activity,
                      Uri uri,
                      LoaderManagerWrapper loaderManager,
                      String title,
                      boolean isTopAdapter) {
        super(activity);
        // The title may be null; setTextView then hides the header.
        if (activity == null || uri == null || loaderManager == null) {
            throw new IllegalArgumentException("Null parameter is not allowed");
        }
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        mUri = uri;
        mLoaderManager = loaderManager;
        mTitle = title;
        mIsTopAdapter = isTopAdapter;
    }

    @Override
    public void init() {
        // Uses no loader arguments; ListLoaderCallbacks builds the loader from mUri.
        mLoaderId = mLoaderManager
                .initLoader(null, new ListLoaderCallbacks());
    }

    @Override
    public void destroy() {
        if (mLoaderId >= 0) {
            mLoaderManager.destroyLoader(mLoaderId);
            mLoaderId = -1;
        }
    }

    @Override
    public int getCount() {
        return (mListItemModel == null) ? 0 : mListItemModel.getCount();
    }

    @Override
    public int getNumOfColumns() {
        return NUM_OF_CONTENT_COL;
    }

    @Override
    public View getRowView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.listitem_row_detail_main_list, null);
    }

    @Override
    public LinearLayout findContainer(View rowView) {
        return (LinearLayout) rowView.findViewById(R.id.item_container);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View view = null;
        if (mListItemModel != null) {
            ListItemModel.ListItem item = mListItemModel.getItem(pos);
            if (item != null) {
                // A reused convertView is expected to come from newView; without a ViewHolder tag,
                // bindView leaves it unbound.
                View itemView = (convertView != null) ? convertView : newView(parent);
                // The list title is passed in, but bindView shows it in the header only for
                // position 0.
                bindView(itemView, item, pos, mListItemModel.getTitle());
                view = itemView;
            }
        }
        return view;
    }

    private View newView(ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View view = mInflater.inflate(R.layout.listitem_detail_list, parent, false);
        // Header and margin views are not part of the item layout,
        // so they are looked up in the parent of the container
        holder.topMargin = ((ViewGroup)parent.getParent()).findViewById(R.id.top_margin);
        holder.bottomMargin = ((ViewGroup)parent.getParent()).findViewById(R.id.bottom_margin);
        holder.headerTitle = (TextView)((ViewGroup)parent.getParent()).findViewById
        (R.id.header_text);
        holder.title = (TextView) view.findViewById(R.id.list_item_title);
        holder.subtitle = (TextView) view.findViewById(R.id.list_item_subtitle);
        holder.subInfo = (TextView) view.findViewById(R.id.list_item_sub_info);
        view.setTag(holder);
        return view;
    }

    private void bindView(View view, ListItemModel.ListItem item, int pos, String listTitle) {
        // A view without a holder is returned as is, with no data bound.
        ViewHolder holder = (ViewHolder) view.getTag();

        if (holder != null) {
            String headerText = null;
            if (pos == 0) {
                headerText = listTitle;
            }

            adjustPadding(pos, holder);

            view.setBackgroundColor(item.getBGColor());
            setTextView(holder.headerTitle, headerText);
            setTextView(holder.title, item.getTitle());
            setTextView(holder.subtitle, item.getSubtitle());
            setTextView(holder.subInfo, item.getSubText());
        }
    }

    private void setTextView(TextView textView, String text) {
        // Null or empty text hides the view with GONE, so it takes no space. textView must not be
        // null.
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void adjustPadding(int pos, ViewHolder holder) {
        // Only a non-top adapter shows a top margin, and only above its first item; the top
        // adapter leaves that view in its current state.
        if (!mIsTopAdapter) {
            if (pos == 0) {
                holder.topMargin.setVisibility(View.VISIBLE);
            } else {
                holder.topMargin.setVisibility(View.GONE);
            }
        }
        // Only the last item shows the bottom margin. With 3 items, position 2 shows it and
        // positions 0 and 1 hide it.
        if (pos == (getCount() - 1)) {
            holder.bottomMargin.setVisibility(View.VISIBLE);
        } else {
            holder.bottomMargin.setVisibility(View.GONE);
        }
    }

    private class ListLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
            // Queries all of mUri with no projection, selection or sort order.
            return new SafeCursorLoader(mActivity, mUri, null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader,
                Cursor data) {
            if (data != null) {
                // Each finished load replaces the model before listeners are told through
                // notifyLoadFinished.
                mListItemModel = new ListItemModel(data, mTitle);
            } else {
                mListItemModel = null;
            }
            notifyLoadFinished();
        }

        /**
         * On reset the current model is kept unchanged.
         */
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    /**
     * getView binds through the private overload, so this cursor variant is never needed.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Not used
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Not used
        return null;
    }

    /**
     * Caches the child lookups of one item view; the last three fields point to views shared by
     * the enclosing row.
     */
    private static class ViewHolder {
        public TextView title;
        public TextView subtitle;
        public TextView subInfo;
        // Views found in the parent of the item container
        TextView headerTitle;
        View topMargin;
        View bottomMargin;
    }

}
