/*
 * Supplies browser row values for history entries of local files, mostly by delegating to the
 * shared metadata getter and the value creator helpers. Raw blobs for thumbnail, intent and icon
 * come straight from the history cursor's current row. The grid thumbnail scale depends on whether
 * the stored thumbnail points into the app's external files directory. The context menu is built
 * through a local-file menu translator, with play-from-beginning and delete turned off.
 */
package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.Utils;

import java.util.EnumSet;

/**
 * Used for translating playback history data from local files.
 */
class PlaybackHistoryLocalMetadataTranslator extends PlaybackHistoryMetadataTranslator {

    private final Context mContext;
    private final Cursor mCursor;
    private final PlaybackHistoryMetadataGetter mMetadataGetter;
    /**
     * Built once over the shared getter, so it also follows the cursor's current row.
     */
    private final HistoryLocalFileContextMenuMetadataTranslator mContextMenuMetadataTranslator;
    /**
     * May be null or empty, in which case no thumbnail is treated as a downloaded poster.
     */
    private final String mThumbnailFileDir;

    /**
     * Creates an instance of this object.
     *
     * @param context The used context.
     * @param cursor The playback history cursor. Must not be null.
     * @param metadataGetter The metadata getter.
     * @throws IllegalArgumentException if one of the arguments is null.
     */
    PlaybackHistoryLocalMetadataTranslator(Context context, Cursor cursor,
            PlaybackHistoryMetadataGetter metadataGetter) {
        if (context == null || cursor == null || metadataGetter == null) {
            throw new IllegalArgumentException(
                    "Arguments are not allowed to be null.");
        }
        mContext = context;
        mCursor = cursor;
        mMetadataGetter = metadataGetter;
        mContextMenuMetadataTranslator = new HistoryLocalFileContextMenuMetadataTranslator(mMetadataGetter);
        mThumbnailFileDir = Utils.getExternalFilesDir(context);
    }

    @Override
    String getTitle1() {
        return mMetadataGetter.getTitle();
    }

    @Override
    String getContentType() {
        return mMetadataGetter.getMimeType();
    }

    @Override
    String getContentUri() {
        // Builds the URI string from the getter's file data rather than reading a cursor column.
        return BrowserValueCreator.createFileUri(mMetadataGetter);
    }

    @Override
    String getThumbnailScale() {
        String ret;
        // Downloaded posters are fitted whole, and other thumbnails are cropped to fill the cell.
        if (isDownloadedPoster()) {
            ret = ImageView.ScaleType.FIT_CENTER.name();
        } else {
            ret = ImageView.ScaleType.CENTER_CROP.name();
        }
        return ret;
    }

    @Override
    String getThumbnailScaleForList() {
        // List rows always fit the thumbnail, whatever its source.
        return ImageView.ScaleType.FIT_CENTER.name();
    }

    @Override
    String getSubText1() {
        return BrowserValueCreator.createFileSizeText(mContext, mMetadataGetter);
    }

    @Override
    String getSubText2() {
        return BrowserValueCreator.createPlayTimeText(mContext, mMetadataGetter);
    }

    @Override
    String getSubText1ForList() {
        // The list view puts size and play time together in the second label, so the first is left
        // empty.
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

    @Override
    byte[] getThumbnail() {
        return CursorHelper.getBlob(mCursor, "thumbnail");
    }

    @Override
    byte[] getIntent() {
        return CursorHelper.getBlob(mCursor,
                "intent");
    }

    @Override
    byte[] getContentTypeIcon() {
        return CursorHelper.getBlob(mCursor,
                "icon");
    }

    @Override
    byte[] getContextMenuInfo() {
        EnumSet<BrowserContextMenuInfo.MenuId> disableMenu =
                EnumSet.of(BrowserContextMenuInfo.MenuId.PLAY_FROM_BEGINNING,
                BrowserContextMenuInfo.MenuId.DELETE_CONTENT);
        BrowserContextMenuInfo contextMenuInfo = BrowserValueCreator.createContextMenuInfo(
                mContext, mContextMenuMetadataTranslator, null, null, 0, disableMenu);
        return BrowserValueCreator.createByteArrayFrom(contextMenuInfo);
    }

    @Override
    byte[] getSubTextIcon1() {
        return null;
    }

    @Override
    byte[] getSubTextIcon2() {
        return null;
    }

    @Override
    byte[] getSubTextIcon1ForList() {
        return null;
    }

    @Override
    byte[] getSubTextIcon2ForList() {
        return null;
    }

    private boolean isDownloadedPoster() {
        boolean ret = false;
        // Returns false early when the directory, thumbnail blob, image URI or URI path is
        // missing.
        if (!TextUtils.isEmpty(mThumbnailFileDir)) {
            byte[] thumbnailByteArray = getThumbnail();
            if (thumbnailByteArray != null) {
                ImageResource imageResource = ImageResource.createInstance(thumbnailByteArray);
                String uriString = imageResource.getUri();
                if (uriString != null) {
                    String path = Uri.parse(uriString).getPath();
                    if (!TextUtils.isEmpty(path)) {
                        ret = path.startsWith(mThumbnailFileDir);
                    }
                }
            }
        }
        return ret;
    }
}
