/*
 * Exposes one row of a Cursor, fixed by position, as a card item for the media browser. Each
 * getter moves the cursor to that row, unless the cursor is closed, and reads one named column. It
 * turns the value into a plain string, HTML-spanned text, an image resource, a scale type, an
 * intent, a bundle or context menu info. Most results are stored per item in the Cache slot array,
 * so later calls skip the cursor entirely; null results are stored too. The button icon, intent,
 * button intent and track event getters decode their column again on every call. Every read that
 * is not cached leaves the cursor on this item's row.
 */
package com.sonyericsson.video.browser.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.sonyericsson.video.browser.provider.BrowserBundleHelper;
import com.sonyericsson.video.browser.provider.BrowserContextMenuInfo;
import com.sonyericsson.video.common.AribFontManager;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.IntentHolder;
import com.sonyericsson.video.metadata.provider.FolderPosterPaths;
import com.sonyericsson.video.widget.ColorPicker;
import com.velnenor.cardview.item.CardItem;

/**
 * Implementation of {@link CardItem} for the media browser.
 */
class BrowserCardItem implements CardItem {
    /**
     * Source of every column value; before each read that is not cached, it is moved to mPosition
     * through moveToCursor.
     */
    private final Cursor mCursor;

    /**
     * Handed to IntentHolder.create when intent blobs are unpacked, as the class loader for their
     * contents.
     */
    private final ClassLoader mClassLoader;

    private final int mPosition;

    private ColorPicker.ColorHolder mColorHolder;

    private final Cache mCache = new Cache();

    /**
     * -1 means the view type has not been read yet; getItemViewType stores a value here only after
     * a successful move to the row.
     */
    private int mItemViewType = -1;

    /**
     * Parsed once from the thumbnail_paths blob on first use by either index getter, then shared
     * by both and never read again.
     */
    private FolderPosterPaths mThumbnailPaths;

    /**
     * -1 means progress has not been read yet; a stored value of -1 from the column would also
     * force a fresh read on every call.
     */
    private int mProgress = -1;

    BrowserCardItem(Cursor cursor, ClassLoader classLoader, int position) {
        // Only the cursor is checked; the class loader is stored as given, even if it is null.
        if (cursor == null) {
            throw new IllegalArgumentException("Parameters should not be null");
        }
        mPosition = position;
        mCursor = cursor;
        mClassLoader = classLoader;
    }

    ImageResource getThumbnail() {
        return getImageResource(Cache.THUMBNAIL, "thumbnail");
    }

    ImageResource getThumbnailOverlay() {
        return getImageResource(Cache.THUMBNAIL_OVERLAY, "thumbnail_overlay");
    }

    String getThumbnailPathByIndex(int index) {
        if (mThumbnailPaths == null) {
            if (!moveToCursor()) {
                return null;
            }
            mThumbnailPaths = getFolderPosterPaths(mCursor);
        }
        // An index past the end gives null; with two poster paths, index 1 returns the second path
        // and index 2 returns null.
        return index < mThumbnailPaths.getNumOfPosterPaths() ? mThumbnailPaths.getPosterPath(
                index).getPosterPath() : null;
    }

    String getThumbnailMimeTypeByIndex(int index) {
        if (mThumbnailPaths == null) {
            if (!moveToCursor()) {
                return null;
            }
            mThumbnailPaths = getFolderPosterPaths(mCursor);
        }
        return index < mThumbnailPaths.getNumOfPosterPaths() ? mThumbnailPaths.getPosterPath(
                index).getMimeType() : null;
    }

    @Override
    public int getProgress() {
        if (mProgress == -1) {
            if (!moveToCursor()) {
                // Nothing is stored when the move fails, so the next call tries the cursor again.
                return 0;
            }
            mProgress = CursorHelper.getInt(mCursor, "progress", 0);
        }
        return mProgress;
    }

    @Override
    public CharSequence getTitle() {
        // Only title1 passes a font type column, so only it gets ARIB handling; title2 is returned
        // as the raw column string.
        return getTitle(Cache.TITLE1, "title1", "font_type");
    }

    @Override
    public CharSequence getTitle2() {
        return getTitle(Cache.TITLE2, "title2", null);
    }

    @Override
    public CharSequence getSubText1() {
        return getCharSequence(Cache.SUB_TEXT1, "sub_text1");
    }

    @Override
    public CharSequence getSubText2() {
        return getCharSequence(Cache.SUB_TEXT2, "sub_text2");
    }

    /**
     * Returns the sub text 1 for the list view. This might be a different text than in grid view.
     *
     * @return the sub text 1 for list view mode.
     */
    @Override
    public CharSequence getSubText1ForList() {
        return getCharSequence(Cache.SUB_TEXT1_FOR_LIST, "sub_text1_for_list");
    }

    /**
     * Returns the sub text 2 for the list view. This might be a different text than in grid view.
     *
     * @return the sub text 2 for list view mode.
     */
    @Override
    public CharSequence getSubText2ForList() {
        return getCharSequence(Cache.SUB_TEXT2_FOR_LIST, "sub_text2_for_list");
    }

    ImageResource getSubTextIcon1() {
        return getImageResource(Cache.SUB_TEXT_ICON1, "sub_text_icon1");
    }

    ImageResource getSubTextIcon2() {
        return getImageResource(Cache.SUB_TEXT_ICON2, "sub_text_icon2");
    }

    /**
     * Returns the sub text icon 1 for the list view. This might be a different icon than in grid
     * view.
     *
     * @return the sub text icon 1 for list view mode.
     */
    ImageResource getSubTextIcon1ForList() {
        return getImageResource(Cache.SUB_TEXT_ICON1_FOR_LIST, "sub_text_icon1_for_list");
    }

    /**
     * Returns the sub text icon 2 for the list view. This might be a different icon than in grid
     * view.
     *
     * @return the sub text icon 2 for list view mode.
     */
    ImageResource getSubTextIcon2ForList() {
        return getImageResource(Cache.SUB_TEXT_ICON2_FOR_LIST, "sub_text_icon2_for_list");
    }

    ImageResource getButtonIcon() {
        // Not cached: a new ImageResource is built from the cursor on each call.
        return !moveToCursor() ? null
                : ImageResource.createInstance(mCursor, "action_button_icon");
    }

    ImageResource getContentTypeIcon() {
        return getImageResource(Cache.CONTENT_TYPE_ICON, "content_type_icon");
    }

    @Override
    public String getMimeType() {
        return getString(Cache.CONTENT_TYPE, "content_type");
    }

    @Override
    public String getData() {
        return getString(Cache.CONTENT_URI, "content_uri");
    }

    ColorPicker.ColorHolder getColorHolder() {
        return mColorHolder;
    }

    @Override
    public int getItemViewType() {
        int itemViewType = 0;
        // A stored type greater than -1 is returned directly; if the move fails, 0 is returned and
        // nothing is stored.
        if (mItemViewType > -1) {
            itemViewType = mItemViewType;
        } else if (moveToCursor()) {
            mItemViewType = CursorHelper.getInt(mCursor, "view_type", 0);
            itemViewType = mItemViewType;
        }
        return itemViewType;
    }

    @Override
    public int getPosition() {
        return mPosition;
    }

    public Bundle getTrackEvent() {
        // Not cached: each call decodes the track_event_info blob again.
        return !moveToCursor() ? null
                : retrieveBundle(mCursor, "track_event_info");
    }

    Intent getIntent() {
        return !moveToCursor() ? null
                : retrieveIntent(mCursor, "intent");
    }

    Intent getButtonIntent() {
        return !moveToCursor() ? null
                : retrieveIntent(mCursor, "button_intent");
    }

    BrowserContextMenuInfo getBrowserContextMenuInfo() {
        return getBrowserContextMenuInfo(Cache.CONTEXT_MENU_INFO);
    }

    ImageView.ScaleType getThumbnailScaleType() {
        return getScaleType(Cache.THUMBNAIL_SCALE, "thumbnail_scale");
    }

    /**
     * Returns the thumbnail scale type for the list mode.
     *
     * @return the thumbnail scale type for the list mode.
     */
    ImageView.ScaleType getThumbnailScaleTypeForList() {
        return getScaleType(Cache.THUMBNAIL_SCALE_FOR_LIST, "thumbnail_scale_for_list");
    }

    /**
     * Returns the thumbnail {@link Intent}.
     *
     * @return the thumbnail {@link Intent}.
     */
    Intent getThumbnailIntent() {
        return getIntent(Cache.THUMBNAIL_INTENT, "thumbnail_intent");
    }

    void setColorHolder(ColorPicker.ColorHolder holder) {
        mColorHolder = holder;
    }

    private Intent retrieveIntent(Cursor cursor, String column) {
        byte[] data = CursorHelper.getBlob(cursor, column);
        // If IntentHolder.create returns null, the caller gets a null intent instead of an
        // exception.
        IntentHolder holder = IntentHolder.create(data, mClassLoader);
        return holder != null ? holder.getIntent() : null;
    }

    private boolean moveToCursor() {
        // A closed cursor is reported as a failed move without trying it, so callers return null
        // or 0 instead of reading a closed cursor.
        return mCursor.isClosed() ? false : mCursor.moveToPosition(mPosition);
    }

    private FolderPosterPaths getFolderPosterPaths(Cursor cursor) {
        FolderPosterPaths paths = null;
        // With no blob, a default-constructed FolderPosterPaths is used, so the index getters
        // still have an object to ask for its count.
        byte[] data = CursorHelper.getBlob(cursor, "thumbnail_paths");
        if (data != null) {
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the data position at the end of the bytes, so it must be rewound
            // before the creator reads the fields.
            parcel.setDataPosition(0);
            paths = FolderPosterPaths.CREATOR.createFromParcel(parcel);
            // Returns the parcel to the pool; the paths object has already been built from it.
            parcel.recycle();
        } else {
            paths = new FolderPosterPaths();
        }
        return paths;
    }

    @Override
    public View getView(Context context) {
        return null;
    }

    private Bundle retrieveBundle(Cursor cursor, String column) {
        byte[] data = CursorHelper.getBlob(cursor, column);
        Bundle bundle = BrowserBundleHelper.createBundleFromByteArray(data);
        return bundle != null ? bundle : null;
    }

    /**
     * Text is parsed as HTML only when the font type column holds font_type_arib. If the ARIB font
     * is supported, the font is applied to the parsed text; if not, the title is filtered first
     * and then parsed. Any other font type returns the raw string unparsed, unlike the sub text
     * getters.
     */
    private CharSequence getTitle(int cachePosition, String column, String fontTypeColumn) {
        CharSequence value;
        if (mCache.isCached(cachePosition)) {
            value = (CharSequence)mCache.get(cachePosition);
        } else if (!moveToCursor()) {
            value = null;
        } else {
            String title = CursorHelper.getString(mCursor, column);
            value = title;
            if (fontTypeColumn != null) {
                String fontType = CursorHelper.getString(mCursor, fontTypeColumn);
                if ("font_type_arib".equals(fontType)) {
                    if (AribFontManager.isSupportAribFont()) {
                        value = Html.fromHtml(title);
                        value = AribFontManager.applyAribFontForCharSequence(value);
                    } else {
                        String filteredTitle = AribFontManager.getFilteredString(title);
                        value = Html.fromHtml(filteredTitle);
                    }
                }
            }
            // Stored even when null, so a missing title is not read from the cursor again.
            mCache.put(cachePosition, value);
        }
        return value;
    }

    private ImageResource getImageResource(int cachePosition, String column) {
        ImageResource value;
        if (mCache.isCached(cachePosition)) {
            value = (ImageResource)mCache.get(cachePosition);
        } else if (!moveToCursor()) {
            value = null;
        } else {
            value = ImageResource.createInstance(mCursor, column);
            mCache.put(cachePosition, value);
        }
        return value;
    }

    private CharSequence getCharSequence(int cachePosition, String column) {
        CharSequence value;
        if (mCache.isCached(cachePosition)) {
            value = (CharSequence)mCache.get(cachePosition);
        } else if (!moveToCursor()) {
            value = null;
        } else {
            // Starts as null so that a missing column is stored as null and Html.fromHtml is never
            // given a null string.
            value = null;
            String text = CursorHelper.getString(mCursor, column);
            if (text != null) {
                value = Html.fromHtml(text);
            }
            mCache.put(cachePosition, value);
        }
        return value;
    }

    private String getString(int cachePosition, String column) {
        String value;
        if (mCache.isCached(cachePosition)) {
            value = (String)mCache.get(cachePosition);
        } else if (!moveToCursor()) {
            value = null;
        } else {
            value = CursorHelper.getString(mCursor, column);
            mCache.put(cachePosition, value);
        }
        return value;
    }

    BrowserContextMenuInfo getBrowserContextMenuInfo(int cachePosition) {
        BrowserContextMenuInfo value;
        if (mCache.isCached(cachePosition)) {
            value = (BrowserContextMenuInfo)mCache.get(cachePosition);
        } else if (!moveToCursor()) {
            value = null;
        } else {
            value = BrowserContextMenuInfo.createInstance(mCursor);
            mCache.put(cachePosition, value);
        }
        return value;
    }

    private ImageView.ScaleType getScaleType(int cachePosition, String column) {
        ImageView.ScaleType value = null;
        if (mCache.isCached(cachePosition)) {
            value = (ImageView.ScaleType)mCache.get(cachePosition);
        } else if (moveToCursor()) {
            String scaleValue = CursorHelper.getString(mCursor, column);
            // An empty or missing value gives null and is not stored, so it is read again on every
            // call. valueOf throws IllegalArgumentException for a string that names no ScaleType
            // constant.
            if (!TextUtils.isEmpty(scaleValue)) {
                value = ImageView.ScaleType.valueOf(scaleValue);
                mCache.put(cachePosition, value);
            }
        }
        return value;
    }

    private Intent getIntent(int cachePosition, String column) {
        Intent value;
        if (mCache.isCached(cachePosition)) {
            value = (Intent)mCache.get(cachePosition);
        } else if (!moveToCursor()) {
            value = null;
        } else {
            value = retrieveIntent(mCursor, column);
            mCache.put(cachePosition, value);
        }
        return value;
    }

    /**
     * A slot array indexed by the constants below. An empty slot means not yet cached, so stored
     * nulls are swapped for the sNullObject sentinel and swapped back in get. Out-of-range
     * positions are ignored by put, give null from get and return false from isCached.
     */
    private static class Cache {
        private final static int TITLE1 = 0;

        private final static int TITLE2 = 1;

        private final static int THUMBNAIL = 2;

        private final static int THUMBNAIL_OVERLAY = 3;

        private final static int SUB_TEXT1 = 4;

        private final static int SUB_TEXT2 = 5;

        private final static int SUB_TEXT1_FOR_LIST = 6;

        private final static int SUB_TEXT2_FOR_LIST = 7;

        private final static int SUB_TEXT_ICON1 = 8;

        private final static int SUB_TEXT_ICON2 = 9;

        private final static int SUB_TEXT_ICON1_FOR_LIST = 10;

        private final static int SUB_TEXT_ICON2_FOR_LIST = 11;

        private final static int CONTENT_TYPE_ICON = 12;

        private final static int CONTENT_TYPE = 13;

        private final static int CONTENT_URI = 14;

        private final static int CONTEXT_MENU_INFO = 15;

        private final static int THUMBNAIL_SCALE = 16;

        private final static int THUMBNAIL_SCALE_FOR_LIST = 17;

        private final static int THUMBNAIL_INTENT = 18;

        /**
         * Array length; it must stay one greater than the highest slot constant. For example, a
         * new slot 19 would need NUM raised to 20.
         */
        private final static int NUM = 19;

        /**
         * Marks a cached null, so that a null result can be told apart from an empty slot.
         */
        private static final Object sNullObject = new Object();

        private final Object[] mObjects = new Object[NUM];

        private void put(int cachePosition, Object o) {
            if (cachePosition >= 0 && cachePosition < NUM) {
                if (o == null) {
                    o = sNullObject;
                }
                mObjects[cachePosition] = o;
            }
        }

        private Object get(int cachePosition) {
            Object value = null;
            if (cachePosition >= 0 && cachePosition < NUM) {
                value = mObjects[cachePosition];
                if (value == sNullObject) {
                    value = null;
                }
            }
            return value;
        }

        /**
         * Returns true for a cached null as well, because the sentinel fills that slot.
         */
        private boolean isCached(int cachePosition) {
            return cachePosition >= 0 && cachePosition < NUM && mObjects[cachePosition] != null;
        }
    }
}
