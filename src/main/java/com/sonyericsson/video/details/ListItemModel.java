/*
 * Wraps a cursor of list rows and turns each row, on demand, into an immutable ListItem holding
 * title, subtitle, thumbnail and scale type, sub text, background color and icon. getItem moves
 * the shared cursor to the requested position, builds the item once and caches it by position, so
 * later calls return the same object. Each ListItem keeps the cursor and its own position so that
 * getAction can read the action intent later by moving the cursor back to that row.
 */
package com.sonyericsson.video.details;

import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.ImageView.ScaleType;

import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.IntentHolder;

class ListItemModel {

    /**
     * Items already built, keyed by cursor position; entries are never removed here.
     */
    private SparseArray<ListItem> mContents = new SparseArray<>();
    private Cursor mCursor;
    private final String mTitle;

    static class ListItem {

        private final String mTitle;

        private final String mSubtitle;

        private final ImageResource mThumbnail;

        private final ScaleType mThumbnailScaleType;

        private final String mSubText;

        private final int mBgColor;

        private final ImageResource mIcon;

        /**
         * Cursor shared with the model and other items; getAction moves it, so its current
         * position cannot be relied on between calls.
         */
        private final Cursor mCursor;

        private final int mPos;

        private ListItem(String title, String subtitle, ImageResource thumbnail,
                ScaleType thumbnailScaleType, String subText, int bgColor, ImageResource icon,
                Cursor cursor, int pos) {
            mTitle = title;
            mSubtitle = subtitle;
            mThumbnail = thumbnail;
            mThumbnailScaleType = thumbnailScaleType;
            mSubText = subText;
            mBgColor = bgColor;
            mIcon = icon;
            mCursor = cursor;
            mPos = pos;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getSubtitle() {
            return mSubtitle;
        }

        public ImageResource getThumbnail() {
            return mThumbnail;
        }

        public ScaleType getScaleType() {
            return mThumbnailScaleType;
        }

        /**
         * Returns null when the cursor is missing or closed, when the row no longer exists, or
         * when the row has no "action_intent" blob.
         */
        public Intent getAction() {
            if (mCursor != null && !mCursor.isClosed() && mCursor.moveToPosition(mPos)) {
                byte[] rawData = CursorHelper.getBlob(mCursor, "action_intent");
                if (rawData != null) {
                    return IntentHolder.create(rawData, null).getIntent();
                }
            }
            return null;
        }

        public int getBGColor() {
            return mBgColor;
        }

        public String getSubText() {
            return mSubText;
        }

        public ImageResource getIcon() {
            return mIcon;
        }
    }

    ListItemModel(Cursor cursor, String title) {
        mCursor = cursor;
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getCount() {
        // A null or closed cursor counts as empty.
        return mCursor != null && !mCursor.isClosed() ? mCursor.getCount() : 0;
    }

    public ListItem getItem(int pos) {
        // The cursor must sit on the row before its columns are read. Out-of-range positions
        // return null before the cache is checked, so a cached item is returned only while the
        // cursor still has that row.
        if (!mCursor.moveToPosition(pos)) {
            return null;
        }
        ListItem item = mContents.get(pos);
        if (item == null) {
            String title = CursorHelper.getString(mCursor, "title");
            String subtitle = CursorHelper.getString(mCursor, "subtitle");
            ImageResource thumbnail = ImageResource.createInstance(mCursor, "thumbnail");
            String thumbnailScaleTypeString = CursorHelper.getString(mCursor, "thumbnail_scale");
            // Missing or empty scale text falls back to CENTER_CROP; otherwise the text must be an
            // exact ScaleType constant name such as "FIT_CENTER", or valueOf throws
            // IllegalArgumentException.
            ScaleType scaleType = TextUtils.isEmpty(thumbnailScaleTypeString) ? ScaleType.CENTER_CROP : ScaleType.valueOf(thumbnailScaleTypeString);
            // 0 is passed as the fallback value for the background color.
            int bgColor = CursorHelper.getInt(mCursor, "background_color", 0);
            String subText = CursorHelper.getString(mCursor, "sub_text");
            ImageResource icon = ImageResource.createInstance(mCursor, "icon");
            // The item stores the cursor and position rather than the action, so the action intent
            // is read only when getAction is called.
            item = new ListItem(title, subtitle, thumbnail, scaleType, subText, bgColor, icon, mCursor, pos);
            mContents.put(pos, item);
        }
        return item;
    }

}
