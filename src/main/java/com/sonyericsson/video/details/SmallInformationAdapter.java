/*
 * Shows at most one non-clickable row that holds an optional header and a list of
 * title/description lines read from a content Uri. init starts a cursor loader. Its callbacks
 * rebuild the in-memory list and report completion, and getView then inflates or reuses the row
 * and binds the list into it. destroy tears down the loader and empties the list. getCount returns
 * 0 or 1, depending on whether the header or any entries have something to show.
 */
package com.sonyericsson.video.details;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.LoaderManagerWrapper;
import com.sonyericsson.video.common.ResourceUtils;
import com.sonyericsson.video.common.SafeCursorLoader;
import com.sonyericsson.video.details.provider.SmallInformation;
import com.sonyericsson.video.widget.BrowserAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for SmallInformation.
 *
 */
class SmallInformationAdapter extends BrowserAdapter {
    /**
     * Set on the first finished load. destroy does not clear it, so a titled header stays
     * countable afterwards.
     */
    private boolean mIsLoaded;

    /**
     * Caches the header and one TextView per entry. The array length is compared with the list
     * size to decide whether the child views need rebuilding.
     */
    private static class ViewHolder {
        TextView header;
        TextView[] smallInformationViews;
    }

    /**
     * The loader callbacks which load the small information entries from the Uri.
     */
    private class SmallInformationLoaderCallbacks implements LoaderManager.LoaderCallbacks
            <Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
            // With all null arguments the query returns every column and row of the Uri in the
            // provider's default order.
            return new SafeCursorLoader(mContext, mUri, null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            mIsLoaded = true;
            // The list is cleared before each load so that a reload replaces the entries instead
            // of appending to them.
            mSmallInformationList.clear();
            // A null or empty cursor leaves the list empty, but completion is still reported,
            // since mIsLoaded alone can make a titled header appear.
            if (data != null && data.moveToFirst()) {
                do {
                    String title = CursorHelper.getString(data, "title");
                    String description = CursorHelper.getString(data, "description");
                    int bgColor = CursorHelper.getInt(data, "background_color", 0);
                    SmallInformation smallInformation = new SmallInformation.Builder(title, description)
                                                            .setBGColor(bgColor)
                                                            .build();
                    mSmallInformationList.add(smallInformation);
                } while (data.moveToNext());
            }
            notifyLoadFinished();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Do nothing.
        }
    }

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final LoaderManagerWrapper mLoaderManager;
    private final String mTitle;
    private final Uri mUri;
    private final List<SmallInformation> mSmallInformationList = new ArrayList<SmallInformation>();
    /**
     * -1 means no loader is active; init sets the id and destroy resets it.
     */
    private int mLoaderId = -1;
    private final ImageResource mBackgroundImage;

    /**
     * Constructor.
     *
     * @param context The context.
     * @param uri The Uri used for the loader.
     * @param loaderManager LoaderManagerWrapper.
     * @param title Title of the header. Can be null/empty.
     * @param backgroundImage Background image of the item. Can be null.
     */
    SmallInformationAdapter(Context context, Uri uri, LoaderManagerWrapper loaderManager, String title, ImageResource backgroundImage) {
        super(context);

        if (context == null || uri == null || loaderManager == null) {
            throw new IllegalArgumentException("Null parameter is not allowed");
        }
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mUri = uri;
        mLoaderManager = loaderManager;
        mTitle = title;
        mBackgroundImage = backgroundImage;
    }

    @Override
    public void init() {
        mLoaderId = mLoaderManager.initLoader(null, new SmallInformationLoaderCallbacks());
    }

    @Override
    public void destroy() {
        // The guard makes a second destroy, or a destroy without init, skip the loader call.
        if (mLoaderId >= 0) {
            mLoaderManager.destroyLoader(mLoaderId);
            mLoaderId = -1;
        }
        mSmallInformationList.clear();
    }

    @Override
    public int getCount() {
        // Show layout only when it is loaded and title or contents exist.
        return (!TextUtils.isEmpty(mTitle) && mIsLoaded
                || mSmallInformationList.size() > 0) ? 1 : 0;
    }

    @Override
    public int getNumOfColumns() {
        return 1;
    }

    @Override
    public View getRowView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.listitem_row, null);
    }

    @Override
    public LinearLayout findContainer(View rowView) {
        return (LinearLayout)rowView.findViewById(R.id.item_container);
    }

    /**
     * Rows are built in getView from mSmallInformationList, not from a cursor, so these cursor
     * overrides produce nothing.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        View v = null;
        if (convertView == null) {
            // A reused view is bound again because the list may have changed size or content since
            // it was last shown.
            v = newView(parent);
        } else {
            v = convertView;
        }
        bindView(v);
        return v;
    }

    /**
     * Items are informational only and cannot be clicked or selected.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Creates new item view (container).
     *
     * @param parent ViewGroup
     * @return a new item View to display.
     */
    private View newView(ViewGroup parent) {
        // The parent supplies layout params, while attachToRoot=false leaves adding the view to
        // the list.
        RelativeLayout view = (RelativeLayout)mInflater.inflate(
                R.layout.listitem_detail_small_information, parent, false);
        ViewHolder holder = new ViewHolder();
        final int dataCount = mSmallInformationList.size();
        holder.header = (TextView) view.findViewById(R.id.small_information_header);
        newChildView(holder, dataCount, view);
        view.setTag(holder);
        return view;
    }

    /**
     * Creates new child views.
     *
     * @param holder ViewHolder.
     * @param dataCount Data Count.
     * @param root View
     */
    private void newChildView(ViewHolder holder, int dataCount, View root) {
        // Rebuilds only when the count differs. For example, a holder built for 2 entries with a
        // list that now has 3 removes both old lines and inflates 3 new ones, while an equal count
        // keeps the existing TextViews.
        if (holder.smallInformationViews == null || dataCount != holder.smallInformationViews.length) {
            LinearLayout parent = (LinearLayout) root.findViewById(R.id.small_information_list);
            parent.removeAllViews();
            holder.smallInformationViews = new TextView[dataCount];
            for (int i = 0; i < dataCount; i++) {
                TextView textView = (TextView) mInflater.inflate(R.layout.detail_small_information, parent, false);
                parent.addView(textView);
                holder.smallInformationViews[i] = textView;
            }
        }
    }

    /**
     * Binds data to the view.
     *
     * @param view The view to bind data to.
     */
    private void bindView(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder != null) {
            if (!TextUtils.isEmpty(mTitle)) {
                holder.header.setText(mTitle);
                holder.header.setVisibility(View.VISIBLE);
            } else {
                holder.header.setVisibility(View.GONE);
            }

            int labelColor = ResourceUtils.getColor(mContext, R.color.details_primary_text_color);

            // A positive background resource id takes priority, otherwise the first entry's color
            // is used. With neither, a reused view keeps its previous background.
            if (mBackgroundImage != null && mBackgroundImage.getResourceId() > 0) {
                view.setBackgroundResource(mBackgroundImage.getResourceId());
            } else if (mSmallInformationList.size() > 0) {
                int color = mSmallInformationList.get(0).getBGColor();
                view.setBackgroundColor(color);
            }
            // Must run before the loop so that smallInformationViews has one slot per entry; a
            // list that grew would otherwise index past the array.
            newChildView(holder, mSmallInformationList.size(), view);
            for (int i = 0; i < mSmallInformationList.size(); ++i) {
                SmallInformation smallInformation = mSmallInformationList.get(i);
                SpannableStringBuilder string = PropertyBuilder.getLabelAndBodyText(
                        smallInformation.getTitle(), labelColor, smallInformation.getDescription());
                // An entry whose combined label and body text is empty is hidden instead of
                // leaving a blank line.
                if (!TextUtils.isEmpty(string)) {
                    holder.smallInformationViews[i].setVisibility(View.VISIBLE);
                    holder.smallInformationViews[i].setText(string);
                    TypedValue val = new TypedValue();
                    // Resolved with resolveRefs=true, the dimension is read as a float and used as
                    // the line-spacing multiplier, with no extra spacing added.
                    mContext.getResources().getValue(R.dimen.details_line_spacing, val, true);
                    holder.smallInformationViews[i].setLineSpacing(0f, val.getFloat());
                } else {
                    holder.smallInformationViews[i].setVisibility(View.GONE);
                }
            }
        }
    }
}
