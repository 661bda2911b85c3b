/*
 * Supplies browser column values for a playback-history entry of a local file, reading metadata
 * through PlaybackHistoryMetadataGetter and stored blobs straight from the history cursor. Text
 * comes from BrowserValueCreator as a date-based title, file size and play time; the context menu
 * offers play from beginning and delete, and no sub-text icons are shown.
 */
package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.database.Cursor;
import android.widget.ImageView;

import com.sonyericsson.video.common.CursorHelper;

import java.util.EnumSet;

class PlaybackHistoryCameraMetadataTranslator extends PlaybackHistoryMetadataTranslator {

    private final Context mContext;

    private final Cursor mCursor;

    private final PlaybackHistoryMetadataGetter mMetadataGetter;

    private final HistoryLocalFileContextMenuMetadataTranslator mContextMenuMetadataTranslator;

    PlaybackHistoryCameraMetadataTranslator(Context context, Cursor cursor,
            PlaybackHistoryMetadataGetter metadataGetter) {
        // All three arguments are checked because the getters dereference them without further
        // checks.
        if (context == null || cursor == null || metadataGetter == null) {
            throw new IllegalArgumentException("Arguments are not allowed to be null.");
        }
        mContext = context;
        mCursor = cursor;
        mMetadataGetter = metadataGetter;
        // The context-menu translator wraps the same metadata getter and is built once for reuse
        // by getContextMenuInfo.
        mContextMenuMetadataTranslator = new HistoryLocalFileContextMenuMetadataTranslator(
                mMetadataGetter);
    }

    @Override
    String getTitle1() {
        return BrowserValueCreator.createTitleAsDate(mContext, mMetadataGetter);
    }

    @Override
    String getContentType() {
        return mMetadataGetter.getMimeType();
    }

    @Override
    String getContentUri() {
        return BrowserValueCreator.createFileUri(mMetadataGetter);
    }

    /**
     * Grid and list both crop to fill, unlike the fit-center used for DTCP-IP history entries.
     */
    @Override
    String getThumbnailScale() {
        return ImageView.ScaleType.CENTER_CROP.name();
    }

    @Override
    String getThumbnailScaleForList() {
        return ImageView.ScaleType.CENTER_CROP.name();
    }

    @Override
    String getSubText1() {
        return BrowserValueCreator.createFileSizeText(mContext, mMetadataGetter);
    }

    @Override
    String getSubText2() {
        return BrowserValueCreator.createPlayTimeText(mContext, mMetadataGetter);
    }

    /**
     * No first sub text in the list row; file size and play time are combined into the second line
     * instead.
     */
    @Override
    String getSubText1ForList() {
        return null;
    }

    @Override
    String getSubText2ForList() {
        return BrowserValueCreator.createFileSizeAndPlayTimeText(mContext, mMetadataGetter);
    }

    @Override
    String getFontType() {
        return null;
    }

    /**
     * Thumbnail, intent and icon are the raw blobs stored in the history row, read at the cursor's
     * current position.
     */
    @Override
    byte[] getThumbnail() {
        return CursorHelper.getBlob(mCursor, "thumbnail");
    }

    @Override
    byte[] getIntent() {
        return CursorHelper.getBlob(mCursor, "intent");
    }

    @Override
    byte[] getContentTypeIcon() {
        return CursorHelper.getBlob(mCursor, "icon");
    }

    @Override
    byte[] getContextMenuInfo() {
        EnumSet<BrowserContextMenuInfo.MenuId> items = EnumSet.of(
                BrowserContextMenuInfo.MenuId.PLAY_FROM_BEGINNING,
                BrowserContextMenuInfo.MenuId.DELETE_CONTENT);
        // Playlist seed and cursor are null and the position is 0, so the menu carries no playlist
        // context for this entry.
        BrowserContextMenuInfo info = BrowserValueCreator.createContextMenuInfo(mContext,
                mContextMenuMetadataTranslator, null, null,
                0, items);
        return BrowserValueCreator.createByteArrayFrom(info);
    }


    @Override
    byte[] getSubTextIcon1() {
        // Not shown.
        return null;
    }

    @Override
    byte[] getSubTextIcon2() {
        // Not shown.
        return null;
    }

    @Override
    byte[] getSubTextIcon1ForList() {
        // Not shown.
        return null;
    }

    @Override
    byte[] getSubTextIcon2ForList() {
        // Not shown.
        return null;
    }

}
