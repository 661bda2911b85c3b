package com.sonyericsson.video.browser.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.widget.ImageView;

import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.IMetadataGetter;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.MediaStoreMetadataGetter;
import com.sonyericsson.video.metadata.FileTypeIconResourceIdRetriever;
import com.sonyericsson.video.metadata.provider.ExtendedVideoHelper;
import com.sonyericsson.video.metadata.provider.MetadataCursorUtils;
import com.sonyericsson.video.player.PlaylistSeed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

/**
 * A Cursor subclass for Browser items that wraps a Camera Video table.
 */
public class CameraVideoCursor extends BrowserItemsCursorWrapper {
    /**
     * Base columns for each row; the extended video columns are appended in createProjection().
     */
    private static final String[] CAMERA_VIDEO_PROJECTION = new String[] {
        "_id",
        "title",
        "duration",
        "bookmark",
        "_size",
        "_data",
        "mime_type",
        "width",
        "height",
        "datetaken",
    };

    private final Context mContext;
    private final IMetadataGetter mMetadataGetter;
    private final IPlaylistSeedGetter mPlaylistSeedGetter;

    /**
     * Creates the Camera Video table cursor.
     * @param context The context to use.
     * @param sortOrder The sort order to use or null to use default sort order.
     * @param cancellationSignal Signal for cancelling an ongoing query.
     * @param proxy The observer proxy that will be listening to content changes or null if no
     *            observer is required.
     * @return The cursor to the Camera Video Table or null if media provider fails to return cursor.
     */
    /*package*/ static Cursor create(Context context, String sortOrder,
            CancellationSignal cancellationSignal, ObserverProxy proxy) {
        // Checked before the default seed getter is built from the context.
        if (context == null) {
            throw new IllegalArgumentException("Context not allowed to be null.");
        }

        // The default seed getter takes its sort order from the user setting, not from sortOrder.
        // The playlist order can therefore differ from the cursor's when a caller passes another
        // order.
        return create(context, sortOrder, cancellationSignal, proxy, new CameraVideoPlaylistSeedGetter(context));
    }

    /**
     * Creates the Camera Video table cursor.
     * @param context The context to use.
     * @param sortOrder The sort order to use or null to use default sort order.
     * @param cancellationSignal Signal for cancelling an ongoing query.
     * @param proxy The observer proxy that will be listening to content changes or null if no
     *            observer is required.
     * @param playlistSeedGetter The class that returns playlist seed.
     * @return The cursor to the Camera Video Table or null if media provider fails to return cursor.
     */
    /*package*/ static Cursor create(Context context, String sortOrder,
            CancellationSignal cancellationSignal, ObserverProxy proxy,
            IPlaylistSeedGetter playlistSeedGetter) {
        if (context == null) {
            throw new IllegalArgumentException("Context not allowed to be null.");
        }
        //------------------
        // Create parameters
        //------------------
        Uri uri = ExtendedVideoHelper.getExternalContentUri();
        // Selection and sort mapping are shared with the seed getter so the list and its playlist
        // select the same DCIM videos.
        String rawSelection = CameraVideoPlaylistSeedGetter.createSelection(context);
        String rawSortOrder = CameraVideoPlaylistSeedGetter.createSortOrder(sortOrder);
        String[] rawProjection = createProjection();
        //--------------
        // Query MediaDB
        //--------------
        Cursor cursor = null;
        // Any query failure, including cancellation through cancellationSignal, is logged and
        // leads to a null return instead of an exception.
        try {
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(uri, rawProjection, rawSelection, null, rawSortOrder,
                    cancellationSignal);
        } catch (Exception e) {
            Logger.e("Query error " + e.getMessage());
        }

        CameraVideoCursor cameraCursor = null;
        if (cursor != null) {
            // The metadata getter reads from the wrapped cursor, so its values follow the wrapped
            // cursor's current row.
            cameraCursor = new CameraVideoCursor(context, cursor, proxy, new MediaStoreMetadataGetter(cursor),
                    playlistSeedGetter);
        }
        return cameraCursor;
    }

    /**
     * Creates a sequence PlaylistSeed.
     * @param context The context to use.
     * @return a sequence PlaylistSeed that matches the CameraVideoCursor's content
     */
    /*package*/ static PlaylistSeed createSequencePlaylistSeed(Context context) {
        return CameraVideoPlaylistSeedGetter.createSequencePlaylistSeed(context);
    }

    /**
     * Creates an array of columns to include in the query.
     * @return an array of columns for the Camera Video table query
     */
    private static String[] createProjection() {
        // Copied into an ArrayList because the list from Arrays.asList cannot grow, and the
        // extended columns are added to it.
        List<String> columnList = new ArrayList<String>();
        columnList.addAll(Arrays.asList(CAMERA_VIDEO_PROJECTION));
        ExtendedVideoHelper.addExtendedVideoColumn(columnList);
        String[] projection = columnList.toArray(new String[columnList.size()]);
        return projection;
    }

    /**
     * Creates a CameraVideoCursor with the given cursor.
     * @param context The context to use.
     * @param cursor A cursor to the Camera Video table.
     * @param proxy The observer proxy that will be listening to content changes.
     * @param metaDataGetter the getter for metadata for the current row in the wrapped cursor.
     * @param playlistSeedGetter the playlist seed getter of the current cursor content.
     */
    public CameraVideoCursor(Context context, Cursor cursor, ObserverProxy proxy,
            IMetadataGetter metaDataGetter, IPlaylistSeedGetter playlistSeedGetter) {
        super(cursor, proxy);
        mContext = context;
        mMetadataGetter = metaDataGetter;
        mPlaylistSeedGetter = playlistSeedGetter;
    }

    @Override
    protected int getIntImpl(ColumnName columnName) {
        // Every row reports view type 2; other int columns give -1.
        int ret = -1;
        switch (columnName) {
            case VIEW_TYPE:
                ret = BrowserColumns.Item.ViewType.OVERLAY_CONTENT_TYPE;
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    protected long getLongImpl(ColumnName columnName) {
        long ret = -1;
        if (ColumnName.ID.equals(columnName)) {
            // Falls back to -1 when _id cannot be read; other long columns are -1 too.
            ret = CursorHelper.getLong(getWrappedCursor(), "_id", -1);
        }
        return ret;
    }

    @Override
    protected String getStringImpl(ColumnName columnName) {
        String ret = null;
        switch (columnName) {
            case TITLE1:
                ret = BrowserValueCreator.createTitleAsDate(mContext, mMetadataGetter);
                break;
            case SUB_TEXT1:
                ret = BrowserValueCreator.createFileSizeText(mContext, mMetadataGetter);
                break;
            case SUB_TEXT2:
                ret = BrowserValueCreator.createPlayTimeText(mContext, mMetadataGetter);
                break;
            case SUB_TEXT2_FOR_LIST:
                ret = BrowserValueCreator.createFileSizeAndPlayTimeText(mContext, mMetadataGetter);
                break;
            case CONTENT_TYPE:
                ret = mMetadataGetter.getMimeType();
                break;
            case CONTENT_URI:
                ret = BrowserValueCreator.createFileUri(mMetadataGetter);
                break;
            case THUMBNAIL_SCALE:
            case THUMBNAIL_SCALE_FOR_LIST:
                // Video thumbnails are cropped to fill, unlike the CENTER scale of an empty camera
                // folder.
                ret = ImageView.ScaleType.CENTER_CROP.name();
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    protected byte[] getBlobImpl(ColumnName columnName) {
        byte[] ret = null;
        switch (columnName) {
            case INTENT:
                ret = createIntentBlob();
                break;
            case CONTEXT_MENU_INFO:
                // Play-from-beginning and delete are not offered for camera videos.
                EnumSet<BrowserContextMenuInfo.MenuId> excludedItems = EnumSet.of(
                        BrowserContextMenuInfo.MenuId.PLAY_FROM_BEGINNING,
                        BrowserContextMenuInfo.MenuId.DELETE_CONTENT);
                int cursorPosition = getWrappedCursor().getPosition();
                PlaylistSeed playlistSeed = null;
                if (mPlaylistSeedGetter != null) {
                    playlistSeed = mPlaylistSeedGetter.getPlaylistSeed();

                    // Without sequence play the position passed is 0 instead of the row's
                    // position. With no seed getter the seed is null and the row position is kept.
                    if (!mPlaylistSeedGetter.canSequencePlay()) {
                        cursorPosition = 0;
                    }
                }

                BrowserContextMenuInfo infoData = BrowserValueCreator.createContextMenuInfo(mContext,
                        mMetadataGetter, null, playlistSeed, cursorPosition, excludedItems);
                ret = BrowserValueCreator.createByteArrayFrom(infoData);
                break;
            case SUB_TEXT_ICON2:
            case SUB_TEXT_ICON2_FOR_LIST:
                // -1 means no never-played icon is needed, and the blob stays null.
                int resId = BrowserValueCreator.getNeverPlayedIconForCameraIfNeeded(mMetadataGetter);
                if (resId != -1) {
                    ret = BrowserValueCreator.createByteArrayFrom(new ImageResource.Builder()
                            .setImageResId(resId)
                            .build());
                }
                break;
            case CONTENT_TYPE_ICON:
                // The type icon depends on the extended file type and the frame size.
                int cameraFileType = ExtendedVideoHelper.getFileType(getWrappedCursor());
                int width = MetadataCursorUtils.getWidth(getWrappedCursor());
                int height = MetadataCursorUtils.getHeight(getWrappedCursor());
                int resourceId = FileTypeIconResourceIdRetriever.getCameraIcon(cameraFileType, width, height);
                ret = BrowserValueCreator.createByteArrayFrom(new ImageResource.Builder()
                        .setImageResId(resourceId)
                        .build());
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * @return current interface data as serialized intent blob
     */
    private byte[] createIntentBlob() {
        // Plays this row's file URI with its own MIME type, plus the playlist extras.
        return convertToIntentBlob("com.sonyericsson.video.action.START_PLAYBACK", mMetadataGetter.getMimeType(),
                BrowserValueCreator.createFileUri(mMetadataGetter), getPlayIntentExtras());
    }

    /**
     * @return a bundle with the extras required for play intents
     */
    private Bundle getPlayIntentExtras() {
        Cursor wrappedCursor = getWrappedCursor();
        int cursorPosition = wrappedCursor.getPosition();
        PlaylistSeed playlistSeed = null;
        if (mPlaylistSeedGetter != null) {
            playlistSeed = mPlaylistSeedGetter.getPlaylistSeed();

            // Same position rule as the context menu, so both start the playlist at the same
            // index.
            if (!mPlaylistSeedGetter.canSequencePlay()) {
                cursorPosition = 0;
            }
        }
        return BrowserValueCreator.createPlayIntentExtras(playlistSeed, true, cursorPosition,
                mMetadataGetter);
    }
}
