/*
 * Adapts a folder cursor from internal memory into browser item columns. Each row carries a type.
 * The cursor picks the FolderValueCreator registered for that type in the SparseArray given at
 * construction, or falls back to a shared default. Successful moves re-check the type, so view
 * type, action button, button intent, context menu and list thumbnail scale come from the creator
 * that matches the current row. Title, item count, thumbnails, intent and track info are read
 * straight from the wrapped cursor's columns.
 */
package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.util.SparseArray;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.StringConverter;

/**
 * Cursor wrapper for internal memory.
 */
class InternalMemoryCursor extends BrowserItemsCursorWrapper {
    /**
     * This entity represents value creation for folder cursor.
     */
    interface FolderValueCreator {
        /**
         * Get the view type.
         *
         * @param context the context used for creating the value.
         * @param cursor the cursor.
         * @return the view type of the current cursor position.
         */
        int getViewType(Context context, Cursor cursor);

        /**
         * Get the action button icon.
         *
         * @param context the context used for creating the value.
         * @param cursor the cursor.
         * @return the action button icon of the current cursor position.
         */
        byte[] getActionButtonIcon(Context context, Cursor cursor);

        /**
         * Create button intent for action button.
         *
         * @param context the context used for creating the intent.
         * @param cursor the cursor.
         * @return intent for action button.
         */
        byte[] createButtonIntent(Context context, Cursor cursor);

        /**
         * Create {@link BrowserContextMenuInfo} for context menu.
         *
         * @param context the context used for creating the context menu.
         * @param cursor the cursor.
         * @return context menu info for context menu of the current cursor position.
         */
        BrowserContextMenuInfo createContextMenuInfo(Context context, Cursor cursor);

        /**
         * Get the thumbnail scale type for list.
         *
         * @param context the context.
         * @param cursor the cursor.
         * @return thumbnail scale type for list.
         */
        String getThumbnailScale(Context context, Cursor cursor);
    }

    /**
     * Default implementation of {@link FolderValueCreator}.
     * This class is used when no creator is registered for the type.
     */
    static class DefaultFolderValueCreator implements FolderValueCreator {
        /**
         * Folders whose type has no registered creator still render as a multi-thumbnail tile,
         * with no action button, button intent, context menu or list scale.
         */
        @Override
        public int getViewType(final Context context, final Cursor cursor) {
            return BrowserColumns.Item.ViewType.MULTI_THUMBNAIL;
        }
        @Override
        public byte[] getActionButtonIcon(final Context context, final Cursor cursor) {
            return null;
        }
        @Override
        public byte[] createButtonIntent(final Context context, final Cursor cursor) {
            return null;
        }
        @Override
        public BrowserContextMenuInfo createContextMenuInfo(final Context context, final Cursor cursor) {
            return null;
        }

        @Override
        public String getThumbnailScale(final Context context, final Cursor cursor) {
            return null;
        }
    }

    /**
     * A single stateless default instance is shared by all cursors.
     */
    private static final FolderValueCreator DEFAULT_FOLDER_VALUE_CREATOR
            = new DefaultFolderValueCreator();

    /**
     * Starts as the default, so column reads before any type lookup still have a creator to call.
     */
    private FolderValueCreator mFolderValueCreator = DEFAULT_FOLDER_VALUE_CREATOR;

    /**
     * The row type the current creator was chosen for; -1 forces a lookup on the first resolve,
     * unless a row's own type is -1, in which case it keeps the default.
     */
    private int mCurrentType = -1;

    private final Context mContext;
    private final SparseArray<FolderValueCreator> mFolderValueCreators;

    InternalMemoryCursor(final Context context, final Cursor folderCursor,
            final SparseArray<FolderValueCreator> itemCreators, final ObserverProxy observerProxy) {
        super(folderCursor, observerProxy);
        // Checked after super because the super call must come first; a null argument fails here
        // rather than on the first column read.
        if (context == null || folderCursor == null || itemCreators == null) {
            throw new IllegalArgumentException("Parameters not allowed to be null.");
        }
        mContext = context;
        mFolderValueCreators = itemCreators;
        // If the wrapped cursor already sits on a valid row, the creator is chosen now, because a
        // column read may come before any move; at -1 or past the end, reading the type column
        // would throw.
        int position = folderCursor.getPosition();
        if (position >= 0 && position < folderCursor.getCount()) {
            setFolderValueCreator();
        }
    }

    @Override
    public boolean move(final int offset) {
        boolean ret = false;
        // The creator is refreshed only after a successful move; on failure the previous creator
        // stays and false is returned. Every move override below follows this pattern.
        if (super.move(offset)) {
            setFolderValueCreator();
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean moveToFirst() {
        boolean ret = false;
        if (super.moveToFirst()) {
            setFolderValueCreator();
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean moveToLast() {
        boolean ret = false;
        if (super.moveToLast()) {
            setFolderValueCreator();
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean moveToNext() {
        boolean ret = false;
        if (super.moveToNext()) {
            setFolderValueCreator();
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean moveToPosition(final int position) {
        boolean ret = false;
        if (super.moveToPosition(position)) {
            setFolderValueCreator();
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean moveToPrevious() {
        boolean ret = false;
        if (super.moveToPrevious()) {
            setFolderValueCreator();
            ret = true;
        }
        return ret;
    }

    @Override
    int getIntImpl(final ColumnName columnName) {
        int ret = -1;
        switch (columnName) {
        case VIEW_TYPE:
            // View type is delegated to the creator for the current row type; every other int
            // column gives -1.
            ret = mFolderValueCreator.getViewType(mContext, getWrappedCursor());
            break;
        default:
            break;
        }
        return ret;
    }

    @Override
    long getLongImpl(final ColumnName columnName) {
        long ret = -1;
        if (ColumnName.ID.equals(columnName)) {
            Cursor cursor = getWrappedCursor();
            // Read by column name, so the folder cursor must include an _id column.
            ret = cursor.getLong(cursor.getColumnIndex("_id"));
        }
        return ret;
    }

    @Override
    String getStringImpl(final ColumnName columnName) {
        String ret = null;
        Cursor cursor = getWrappedCursor();
        switch (columnName) {
        case TITLE1:
            ret = cursor.getString(cursor.getColumnIndex("title"));
            break;
        case SUB_TEXT1_FOR_LIST:
        case SUB_TEXT1:
            // Both sub text columns show the num_of_contents count, formatted as an items string.
            int items = getNumOfContents(cursor);
            ret = StringConverter.convertItemsString(mContext, items);
            break;
        case CONTENT_TYPE:
            // Folders report a plain text content type, and their content URI is the NORMAL query
            // URI rather than a per-folder URI.
            ret = mContext.getResources().getString(R.string.mv_type_text_plain);
            break;
        case CONTENT_URI:
            ret = QueryType.NORMAL.getUri().toString();
            break;
        case THUMBNAIL_SCALE_FOR_LIST:
            ret = mFolderValueCreator.getThumbnailScale(mContext, getWrappedCursor());
            break;
        default:
            break;
        }
        return ret;
    }

    @Override
    byte[] getBlobImpl(final ColumnName columnName) {
        byte[] ret = null;
        Cursor cursor = getWrappedCursor();
        switch (columnName) {
        case THUMBNAIL:
            ret = getThumbnail(cursor);
            break;
        case THUMBNAIL_PATHS:
            ret = getThumbnailPathsBlob(cursor);
            break;
        case INTENT:
            ret = cursor.getBlob(cursor.getColumnIndex("intent"));
            break;
        case ACTION_BUTTON_ICON:
            ret = mFolderValueCreator.getActionButtonIcon(mContext, cursor);
            break;
        case BUTTON_INTENT:
            ret = mFolderValueCreator.createButtonIntent(mContext, cursor);
            break;
        case CONTEXT_MENU_INFO:
            BrowserContextMenuInfo info =
                    mFolderValueCreator.createContextMenuInfo(mContext, cursor);
            if (info != null) {
                // The context menu info is flattened through a Parcel so it fits a blob column,
                // and the Parcel is recycled after marshalling; a null info leaves the blob null.
                Parcel parcel = Parcel.obtain();
                info.writeToParcel(parcel, 0);
                ret = parcel.marshall();
                parcel.recycle();
            }
            break;
        case TRACK_EVENT_INFO:
            ret = getTrackEventInfoBlob(cursor);
            break;
        default:
            break;
        }
        return ret;
    }

    private int getNumOfContents(final Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("num_of_contents"));
    }

    private byte[] getThumbnailPathsBlob(final Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex("poster_paths"));
    }

    private byte[] getThumbnail(final Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex("thumbnail"));
    }

    /**
     * Looks up the creator by the row's type column, and skips the lookup when the type equals the
     * previous one. For example, rows of types 2, 2, 5 look up at the first and third rows only.
     * An unregistered type gets the default creator.
     */
    private void setFolderValueCreator() {
        Cursor cursor = getWrappedCursor();
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        if (type != mCurrentType) {
            mCurrentType = type;
            mFolderValueCreator = mFolderValueCreators.get(type);
            if (mFolderValueCreator == null) {
                mFolderValueCreator = DEFAULT_FOLDER_VALUE_CREATOR;
            }
        }
    }

    private byte[] getTrackEventInfoBlob(final Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex("track_event_info"));
    }

}
