/*
 * Exposes local video rows as browser items. Most text values come from the IMetadataGetter, and
 * play intents and context menu info are built through BrowserValueCreator. The wrapped cursor
 * supplies only _id, poster and the row position. When a playlist seed getter is given, the play
 * intent and the context menu both carry that seed with position 0; without one, they carry no
 * seed and the wrapped cursor's current position.
 */
package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sonyericsson.video.common.IMetadataGetter;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.player.PlaylistSeed;

import java.util.EnumSet;

/**
 * Cursor for local content items.
 */
class LocalContentCursor extends BrowserItemsCursorWrapper {

    /**
     * Protected and, together with getMetadataGetter, visible to subclasses.
     */
    protected final Context mContext;
    /**
     * Source of the title, mime type, size, play time, never-played state and file URI values.
     */
    private final IMetadataGetter mMetadataGetter;
    /**
     * Optional; null means intents and context menus get no seed and the wrapped row position.
     */
    private final IPlaylistSeedGetter mPlaylistSeedGetter;

    LocalContentCursor(final Context context, final Cursor cursor, final ObserverProxy observerProxy,
            final IMetadataGetter metaDataGetter, final IPlaylistSeedGetter playlistSeedGetter) {
        super(cursor, observerProxy);
        if (context == null) {
            throw new IllegalArgumentException("Context not allowed to be null.");
        }
        mContext = context;
        mMetadataGetter = metaDataGetter;
        mPlaylistSeedGetter = playlistSeedGetter;
    }

    @Override
    protected int getIntImpl(final ColumnName columnName) {
        int ret = -1;
        switch (columnName) {
        case VIEW_TYPE:
            // Every row reports the NORMAL view type; every other int column gives -1.
            ret = BrowserColumns.Item.ViewType.NORMAL;
            break;
        default:
            break;
        }
        return ret;
    }

    @Override
    protected long getLongImpl(final ColumnName columnName) {
        long ret = -1;
        if (ColumnName.ID.equals(columnName)) {
            Cursor cursor = getWrappedCursor();
            ret = cursor.getLong(cursor.getColumnIndex("_id"));
        }
        return ret;
    }

    @Override
    protected String getStringImpl(final ColumnName columnName) {
        String ret = null;
        switch (columnName) {
        case TITLE1:
            ret = mMetadataGetter.getTitle();
            break;
        case SUB_TEXT1:
            // SUB_TEXT1 and SUB_TEXT2 carry file size and play time separately, while
            // SUB_TEXT2_FOR_LIST combines both into one string.
            ret = BrowserValueCreator.createFileSizeText(mContext, mMetadataGetter);
            break;
        case SUB_TEXT2:
            ret = BrowserValueCreator.createPlayTimeText(mContext, mMetadataGetter);
            break;
        case SUB_TEXT2_FOR_LIST:
            ret = BrowserValueCreator.createFileSizeAndPlayTimeText(mContext,
                    mMetadataGetter);
            break;
        case CONTENT_TYPE:
            ret = mMetadataGetter.getMimeType();
            break;
        case CONTENT_URI:
            ret = BrowserValueCreator.createFileUri(mMetadataGetter);
            break;
        case THUMBNAIL_SCALE:
            ret = BrowserValueCreator.createThumbnailScaleType(mMetadataGetter);
            break;
        case THUMBNAIL_SCALE_FOR_LIST:
            // The list thumbnail is fixed to FIT_CENTER, whereas THUMBNAIL_SCALE is derived from
            // the metadata.
            ret = ImageView.ScaleType.FIT_CENTER.name();
            break;
        default:
            break;
        }
        return ret;
    }

    @Override
    protected byte[] getBlobImpl(final ColumnName columnName) {
        byte[] ret = null;
        switch (columnName) {
        case INTENT:
            ret = getIntentBlob();
            break;
        case SUB_TEXT_ICON2_FOR_LIST:
        case SUB_TEXT_ICON2:
            int resId = BrowserValueCreator.getNeverPlayedIconForLocalIfNeeded(mMetadataGetter);
            // -1 means no never-played icon applies, so the blob stays null.
            if (resId != -1) {
                ret = BrowserValueCreator.createByteArrayFrom(
                            new ImageResource.Builder().setImageResId(resId).build());
            }
            break;
        case CONTEXT_MENU_INFO:
            EnumSet<BrowserContextMenuInfo.MenuId> items = EnumSet.of(
                    BrowserContextMenuInfo.MenuId.PLAY_FROM_BEGINNING,
                    BrowserContextMenuInfo.MenuId.DELETE_CONTENT);
            PlaylistSeed playlistSeed = null;
            int position = getWrappedCursor().getPosition();
            if (mPlaylistSeedGetter != null) {
                playlistSeed = mPlaylistSeedGetter.getPlaylistSeed();
                // With a seed, the position is reset to 0. For example, on wrapped row 3, the menu
                // gets position 3 without a seed getter and 0 with one.
                position = 0;
            }
            BrowserContextMenuInfo info = BrowserValueCreator.createContextMenuInfo(mContext,
                    mMetadataGetter, null, playlistSeed, position, items);
            ret = BrowserValueCreator.createByteArrayFrom(info);
            break;
        case THUMBNAIL:
            Cursor cursor = getWrappedCursor();
            // The poster string is used as an image URI; a null or empty value leaves the
            // thumbnail blob null.
            String thumbnail = cursor.getString(cursor.getColumnIndex("poster"));
            if (!TextUtils.isEmpty(thumbnail)) {
                ret = BrowserValueCreator.createByteArrayFrom(new ImageResource.Builder()
                        .setImageUri(thumbnail).build());
            }
            break;
        default:
            break;
        }
        return ret;
    }

    protected IMetadataGetter getMetadataGetter() {
        return mMetadataGetter;
    }

    private byte[] getIntentBlob() {
        // Built on each INTENT read, so the extras reflect the cursor position at the time of the
        // read.
        return convertToIntentBlob("com.sonyericsson.video.action.START_PLAYBACK", mMetadataGetter.getMimeType(),
                BrowserValueCreator.createFileUri(mMetadataGetter), getPlayIntentExtras());
    }

    private Bundle getPlayIntentExtras() {
        PlaylistSeed playlistSeed = null;
        int position = getWrappedCursor().getPosition();
        if (mPlaylistSeedGetter != null) {
            playlistSeed = mPlaylistSeedGetter.getPlaylistSeed();
            position = 0;
        }
        // true is passed as the second argument, and the position follows the same seed rule as
        // the context menu info.
        return BrowserValueCreator.createPlayIntentExtras(playlistSeed, true, position,
                mMetadataGetter);
    }

}
