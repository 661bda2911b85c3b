/*
 * Shows long-form information rows, loaded as blobs from a content URI, in a one-column browser
 * list where each row is an expandable text block. init starts a cursor loader whose callbacks
 * decode each cursor row's "data" blob into a LargeInformation and then call notifyLoadFinished.
 * getView builds one view per position from that list and caches it. destroy stops the loader and
 * drops both the cached views and the data. The Cursor-based newView and bindView overrides do
 * nothing; rows are built by the private overloads instead.
 */
package com.sonyericsson.video.details;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.LoaderManagerWrapper;
import com.sonyericsson.video.common.SafeCursorLoader;
import com.sonyericsson.video.details.provider.LargeInformation;
import com.sonyericsson.video.widget.BrowserAdapter;
import com.sonyericsson.video.widget.ExpandableTextViewController;

import java.util.ArrayList;
import java.util.List;

class LargeInformationAdapter extends BrowserAdapter {

    private final LayoutInflater mInflater;
    /**
     * Views already built, keyed by list position, so getView inflates and binds each row once per
     * load and returns the same instance afterwards.
     */
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final List<LargeInformation> mLargeInformationList = new ArrayList<LargeInformation>();
    /**
     * Line count read from resources and passed to every ExpandableTextViewController that newView
     * creates.
     */
    private final int mMaxLines;
    private final Uri mUri;
    private final LoaderManagerWrapper mLoaderManager;
    /**
     * Id returned by initLoader; -1 means no loader is running, and destroy checks for it before
     * destroying.
     */
    private int mLoaderId = -1;

    LargeInformationAdapter(Context context, Uri uri, LoaderManagerWrapper loaderManager) {
        super(context);
        mInflater = LayoutInflater.from(context);
        mMaxLines = context.getResources().getInteger(R.integer.vu_details_descriptions_max_line);
        mUri = uri;
        mLoaderManager = loaderManager;
    }

    @Override
    public void init() {
        // The null args are never read, because the callbacks always load mUri.
        mLoaderId = mLoaderManager.initLoader(null, new LargeInformationLoaderCallbacks());
    }

    @Override
    public void destroy() {
        if (mLoaderId >= 0) {
            mLoaderManager.destroyLoader(mLoaderId);
            mLoaderId = -1;
        }
        // Clearing both caches drops getCount to 0, so no rows are shown until another load
        // finishes.
        mViews.clear();
        mLargeInformationList.clear();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Nothing to do
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    @Override
    public int getCount() {
        return mLargeInformationList.size();
    }

    @Override
    public int getNumOfColumns() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return -1;
    }

    @Override
    public View getRowView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.listitem_row, null);
    }

    @Override
    public LinearLayout findContainer(View convertView) {
        return (LinearLayout)convertView.findViewById(R.id.item_container);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View view = mViews.get(pos);
        if (view != null) {
            ViewParent p = view.getParent();
            // A cached view may still be attached to the parent from an earlier pass, and Android
            // does not allow adding a view that already has a parent, so it is detached before
            // being returned.
            if (p != null) {
                ((ViewGroup)p).removeView(view);
            }
        } else {
            int itemCount = mLargeInformationList.size();
            // Bounds check: with 3 items, positions 0 to 2 pass and position 3 falls through, so
            // getView returns null.
            if (itemCount > 0 && itemCount - 1 >= pos) {
                LargeInformation largeInformation = mLargeInformationList.get(pos);
                if (largeInformation != null) {
                    view = newView(parent);
                    if (view != null) {
                        bindView(view, largeInformation);
                        // Only views that were both built and bound are cached; a failed inflate
                        // is retried on the next call.
                        mViews.put(pos, view);
                    }
                }
            }
        }
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    private View newView(ViewGroup parent) {
        View view = null;
        if (mInflater != null) {
            view = mInflater.inflate(R.layout.listitem_detail_large_information, parent, false);
            if (view != null) {
                ExpandableTextViewController textViewController = new ExpandableTextViewController(view,
                        R.id.large_information_header, R.id.large_information_full,
                        R.id.large_information_shrink,
                        R.id.large_information_expander, R.id.large_information_expander_toggle_padding, mMaxLines);
                view.setTag(textViewController);
            }
        }
        return view;
    }

    private void bindView(View view, LargeInformation largeInformation) {
        // newView stored the controller as the tag; a view without one gets no background or text.
        ExpandableTextViewController textViewController = (ExpandableTextViewController) view.getTag();
        if (textViewController != null) {
            int bgColor = largeInformation.getBGColor();
            view.setBackgroundColor(bgColor);

            // A count of 0 or less sets only the background color, so the text is left unset.
            int count = largeInformation.getCount();
            if (count == 1) {
                textViewController.setHeaderText(largeInformation.getTitle(0));
                textViewController.setText(largeInformation.getDescription(0));
            } else if (count >= 2) {
                textViewController.setHeaderText(largeInformation.getTitle(0));

                // Sections after the first go into the body text. With count 3 the text becomes
                // "d0", blank line, "T1", "d1", blank line, "T2", "d2", where each T is a title
                // and each d is a description, and only T1 and T2 are styled.
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(largeInformation.getDescription(0));
                for (int i = 1; i < count; i++) {
                    builder.append("\r\n");
                    builder.append("\r\n");
                    // The span runs from the start of the title through its trailing line break,
                    // so the description that follows keeps the default style.
                    int start = builder.length();
                    builder.append(largeInformation.getTitle(i));
                    builder.append("\r\n");
                    int end = builder.length();
                    TextAppearanceSpan appearance = new TextAppearanceSpan(mContext, R.style.DetailViewHeader);
                    builder.setSpan(appearance, start, end, 0);
                    builder.append(largeInformation.getDescription(i));
                }

                textViewController.setText(builder);
            }
        }
    }

    private class LargeInformationLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Queries the whole URI with no projection, selection, arguments or sort order.
            return new SafeCursorLoader(mContext, mUri, null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // A null or empty cursor leaves the previous data and views in place and skips
            // notifyLoadFinished.
            if (cursor != null && cursor.moveToFirst()) {
                mLargeInformationList.clear();
                // Cached views were bound to the old list, so they are dropped and rebuilt on the
                // next getView.
                mViews.clear();
                do {
                    // Rows are decoded in cursor order, so list positions match cursor positions.
                    byte[] largeInformationRawData = CursorHelper.getBlob(cursor, "data");
                    mLargeInformationList.add(new LargeInformation(largeInformationRawData));
                } while (cursor.moveToNext());

                notifyLoadFinished();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }
}
