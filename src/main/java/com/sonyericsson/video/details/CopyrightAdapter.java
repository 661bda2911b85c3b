package com.sonyericsson.video.details;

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
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.LoaderManagerWrapper;
import com.sonyericsson.video.common.SafeCursorLoader;
import com.sonyericsson.video.widget.BrowserAdapter;

class CopyrightAdapter extends BrowserAdapter {
    private final OnLoadCopyrightListener mOnLoadCopyrightTextListener;
    private final LoaderManagerWrapper mLoaderManager;
    private final LayoutInflater mInflater;
    private final Uri mUri;

    /**
     * -1 means no loader is active, so destroy() only calls destroyLoader after init() has stored
     * a non-negative id, and it resets the id afterwards.
     */
    private int mLoaderId = -1;
    private String mCopyright;
    private boolean mIsLargeImageSync;
    private int mCopyrightBGColor = 0;

    CopyrightAdapter(Context context,
            Uri uri,
            LoaderManagerWrapper loaderManager,
            OnLoadCopyrightListener onLoadCopyrightTextListener) {
        super(context);
        mInflater = LayoutInflater.from(context);
        mUri = uri;
        mLoaderManager = loaderManager;
        mOnLoadCopyrightTextListener = onLoadCopyrightTextListener;
    }

    @Override
    public void init() {
        mLoaderId = mLoaderManager.initLoader(null, new CopyrightLoaderCallbacks());
    }

    @Override
    public void destroy() {
        if (mLoaderId >= 0) {
            mLoaderManager.destroyLoader(mLoaderId);
            mLoaderId = -1;
        }
    }

    @Override
    public int getNumOfColumns() {
        return 1;
    }

    @Override
    public View getRowView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.listitem_row, null);
    }

    @Override
    public LinearLayout findContainer(View rowView) {
        return (LinearLayout)rowView.findViewById(R.id.item_container);
    }

    /**
     * getView builds rows through the private newView(ViewGroup) and bindView(View, String)
     * overloads below, so these cursor-based overrides bind nothing and create no view.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    @Override
    public int getCount() {
        return TextUtils.isEmpty(mCopyright) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A supplied convertView is returned as it is without rebinding, so it keeps the text and
        // colour it was bound with.
        if (view == null) {
            view = newView(parent);
            if (view != null) {
                bindView(view, mCopyright);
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

    private class CopyrightLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new SafeCursorLoader(mContext, mUri, null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // With a null or empty cursor the earlier values are kept, but notifyLoadFinished
            // still runs.
            if (cursor != null && cursor.moveToFirst()) {
                mCopyright = CursorHelper.getString(cursor, "copyright");
                mCopyrightBGColor = CursorHelper.getInt(cursor, "background_color", 0);
                int syncValue = CursorHelper.getInt(cursor,
                        "is_large_image_sync", 0);
                // Only the value 1 enables sync; any other value, including the default 0 passed
                // to CursorHelper, leaves it false.
                mIsLargeImageSync = (syncValue == 1) ? true : false;
            }
            notifyLoadFinished();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) { }
    }

    private View newView(ViewGroup parent) {
        if (mInflater == null) {
            return null;
        }

        View view = mInflater.inflate(R.layout.listitem_detail_copyright, parent, false);
        if (view != null) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.copyright = (TextView)view.findViewById(R.id.copyright_txt);

            view.setTag(viewHolder);
        }

        return view;
    }

    private void bindView(View view, String copyright) {
        ViewHolder holder = (ViewHolder)view.getTag();
        // A view that carries no ViewHolder tag is returned unbound.
        if (holder != null) {
            int backgroundColor = mCopyrightBGColor;
            view.setBackgroundColor(backgroundColor);
            holder.copyright.setText(copyright);
            if (mIsLargeImageSync) {
                mOnLoadCopyrightTextListener.onLoadFinished(
                        !TextUtils.isEmpty(mCopyright), holder.copyright);
            } else {
                holder.copyright.setVisibility(View.VISIBLE);
            }
        }
    }

    private static class ViewHolder {
        private TextView copyright;
    }

    public interface OnLoadCopyrightListener {
        public void onLoadFinished(boolean hasText, TextView copyrightView);
    }
}
