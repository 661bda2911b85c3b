/*
 * Publishes local-storage video folders into the browser's folder store and answers item queries
 * for one of those folders. insert() reads folder rows from the FOLDER URI, turns each into a
 * ContentValues row with consecutive ids starting at fromId, and bulk-inserts them into
 * FolderStore. Each row carries an intent blob that opens that folder's child items.
 * queryContents() later reads the stored "path" column of a folder row and queries the NORMAL URI
 * for that path, wrapping the result in a LocalContentCursor. The static FOLDER_VALUE_CREATOR
 * supplies the view type, play-all button and context menu for every folder row.
 */
package com.sonyericsson.video.browser.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;

import com.sonyericsson.video.R;
import com.sonyericsson.video.metadata.provider.MetadataCursorUtils;
import com.sonyericsson.video.player.PlaylistSeed;
import com.sonyericsson.video.tracker.CustomDimension;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;

/**
 * FolderList of internal memory.
 */
class LocalFolder implements FolderStoreUpdater.Folder {

    /**
     * Columns requested for each folder row; createContentValues reads path, title, content count
     * and poster paths from it through MetadataCursorUtils.
     */
    private static final String[] PROJECTION = new String[] {
        "title",
        "data",
        "num_of_contents",
        "poster_paths",
    };

    /**
     * Projection of the per-folder item query in queryContents(); the raw cursor it yields is read
     * by LocalContentCursor and VideoMetadataGetter.
     */
    private static final String[] LOCAL_CONTENT_PROJECTION = new String[] {
        "_id",
        "title",
        "poster",
        "duration",
        "bookmark",
        "played_timestamp",
        "file_size",
        "uri",
        "mime_type",
        "width",
        "height",
        "has_metadata",
        "product_id",
    };

    /**
     * One shared creator serves every folder row and keeps no state; its callbacks read only the
     * cursor passed in, whose "path" column holds the folder path written by createContentValues.
     */
    private static final InternalMemoryCursor.FolderValueCreator FOLDER_VALUE_CREATOR =
            new InternalMemoryCursor.FolderValueCreator() {

        @Override
        public int getViewType(Context context, Cursor cursor) {
            return BrowserColumns.Item.ViewType.MULTI_THUMBNAIL;
        }

        @Override
        public byte[] getActionButtonIcon(Context context, Cursor folderCursor) {
            return null;
        }

        @Override
        public byte[] createButtonIntent(Context context, Cursor folderCursor) {
            // The button plays the whole folder: the play-all extras go into a START_PLAYBACK
            // intent blob with no type and no data URI.
            Bundle extras = createPlayAllIntentExtras(context, folderCursor);
            return BrowserItemsCursorWrapper.convertToIntentBlob("com.sonyericsson.video.action.START_PLAYBACK",
                    null, null, extras);
        }

        @Override
        public BrowserContextMenuInfo createContextMenuInfo(Context context, Cursor folderCursor) {
            // The menu holds a single PLAYBACK_ALL entry whose extras are the same play-all bundle
            // serialized to bytes, so it starts the same playback as the button.
            BrowserContextMenuInfo info = new BrowserContextMenuInfo();
            Bundle bundle = createPlayAllIntentExtras(context, folderCursor);
            byte[] extras = BrowserBundleHelper.createByteArrayFromBundle(bundle);
            Resources res = context.getResources();
            info.addContextMenuItem(
                    BrowserContextMenuInfo.MenuId.PLAYBACK_ALL,
                    res.getString(R.string.mvp_playmode_sequence_txt), true,
                    "com.sonyericsson.video.action.START_PLAYBACK", null, null, extras);
            return info;
        }

        @Override
        public String getThumbnailScale(Context context, Cursor folderCursor) {
            return null;
        }

        private Bundle createPlayAllIntentExtras(Context context, Cursor folderCursor) {
            String folderData = folderCursor.getString(folderCursor.getColumnIndex("path"));
            // The playlist seed is built from the folder path stored in the folder-store row, so
            // play-all is tied to that folder.
            PlaylistSeed seed = BrowserValueCreator.createFolderPlaylistSeed(context, folderData, 0, -1);
            Bundle bundle = BrowserValueCreator.createPlayAllIntentExtras(seed, false);
            return bundle;
        }

    };

    /**
     * Null when no update handler was given; it is passed as is, possibly null, to each
     * LocalContentCursor made by queryContents.
     */
    private final ObserverProxy mObserverProxy;

    protected LocalFolder(Context context, Handler updateHandler) {
        // Without a handler no ObserverProxy is created on the NORMAL URI.
        if (updateHandler != null) {
            ContentResolver cr = context.getContentResolver();
            mObserverProxy = new ObserverProxy(updateHandler, cr, QueryType.NORMAL.getUri());
        } else {
            mObserverProxy = null;
        }
    }

    @Override
    public int insert(BrowserProvider provider, long fromId) {
        ContentResolver resolver = provider.getContext().getContentResolver();
        // No selection args and no sort order are given, so the provider's row order decides which
        // folder gets which id.
        Cursor cursor = resolver.query(
                QueryType.FOLDER.getUri(),
                PROJECTION,
                QueryType.FOLDER.getSelection(),
                null,
                null);
        ContentValues[] values = null;
        // A null cursor inserts nothing, and the method returns 0.
        if (cursor != null) {
            try {
                values = createContentValues(provider.getContext(), cursor, fromId);
            } finally {
                // The cursor is closed before the bulk insert, which needs only the values already
                // built.
                cursor.close();
            }
            if (values != null) {
                provider.bulkInsert(FolderStore.getFolderStoreUri(), values);
            }
        }
        // The result equals the number of ids used from fromId. For example, fromId 100 with 3
        // folders stores ids 100 to 102 and returns 3.
        return values == null ? 0 : values.length;
    }

    /**
     * Builds one row per folder and returns null when the cursor is empty, which insert() treats
     * as nothing inserted. It also sums the content counts of all folders and sends that total to
     * the tracker as the number-of-movies dimension, even when the total is 0.
     */
    private ContentValues[] createContentValues(Context context, Cursor cursor, long id) {
        ContentValues[] values = null;
        // Starts at the first row; the loop then visits exactly getCount() rows through
        // moveToNext().
        cursor.moveToFirst();
        int count = cursor.getCount();
        int totalItems = 0;
        if (count > 0) {
            values = new ContentValues[count];
            // One getter is reused for every row, and its fields are overwritten with the row's
            // path and title just before createIntent.
            LocalFolderMetadataGetter metadataGetter = new LocalFolderMetadataGetter();
            // These resource values are the same for every row: the intent type string and the
            // number stored in the "type" column.
            String type = context.getResources().getString(R.string.mv_type_text_plain);
            int folderType = context.getResources().getInteger(R.integer.browser_folder_type_local_folder);
            for (int i = 0; i < count; i++) {
                String path = MetadataCursorUtils.getFolderData(cursor);
                String title = MetadataCursorUtils.getFolderTitle(cursor);
                int num = MetadataCursorUtils.getFolderNumberOfContents(cursor);
                byte[] posterPaths = MetadataCursorUtils.getFolderPosterPathsBlob(cursor);

                metadataGetter.mData = path;
                metadataGetter.mTitle = title;
                byte[] intent = createIntent(context, id, type, metadataGetter);

                ContentValues val = new ContentValues();
                val.put("_id", id);
                val.put("path", path);
                val.put("title", title);
                val.put("num_of_contents", num);
                val.put("poster_paths", posterPaths);
                val.put("intent", intent);
                val.put("type", folderType);
                // Local folders are always stored as available (1).
                val.put("availability", 1);
                val.put("track_event_info",
                        BrowserBundleHelper.createByteArrayFromBundle(createTrackEvent(context)));
                values[i] = val;
                // The id used for this row is also put into the child-items URI of its intent, so
                // the row and the intent target share one id.
                id++;
                // For example, folders holding 3 and 5 items add up to a total of 8.
                totalItems += num;
                cursor.moveToNext();
            }
        }
        // set custom dimension after aggregate total number of items in this folder list
        EasyTrackerWrapper.getInstance().setCustomDimension(CustomDimension.CUSTOM_VARIABLE_NUM_OF_MOVIES,
                Integer.toString(totalItems));
        return values;
    }

    private byte[] createIntent(Context context, long id, String type,
            BrowserValueCreator.FolderMetadataGetter mMetadataGetter) {

        long presetId = PresetIdHolder.getInstance(context).getInternalMemory();
        // The URI addresses the children of this folder's row id under the internal-memory preset.
        Uri uri = BrowserUris.Default.getChildItemsUri(presetId, id);
        Bundle extras = BrowserValueCreator.createCategoryChildIntentExtras(mMetadataGetter,
                BrowserValueCreator.MenuType.FOLDER);

        // A SHOW_CATEGORY intent, with the text type, the child URI as data and folder-menu extras
        // built from the path and title.
        return BrowserItemsCursorWrapper.convertToIntentBlob("com.sonyericsson.video.action.SHOW_CATEGORY", type,
                uri.toString(), extras);
    }

    @Override
    public Cursor queryContents(Context context, Cursor folderIdCursor, String sortOrder,
            CancellationSignal cancellationSignal) {
        // The folder row must have a "path" column; its value fills the FOLDER path selection and
        // args used against the NORMAL URI.
        String path = folderIdCursor.getString(folderIdCursor.getColumnIndex("path"));
        ContentResolver resolver = context.getContentResolver();
        Cursor rawCursor = resolver.query(
                QueryType.NORMAL.getUri(),
                LOCAL_CONTENT_PROJECTION,
                QueryType.FOLDER.getSelection(path),
                QueryType.FOLDER.getSelectionArgs(path),
                sortOrder,
                cancellationSignal);
        Cursor ret = null;
        // A null raw cursor yields null instead of a wrapper.
        if (rawCursor != null) {
            // The metadata getter reads the same raw cursor as the wrapper, and the seed getter is
            // bound to this folder's path.
            ret = new LocalContentCursor(context, rawCursor, mObserverProxy,
                    new VideoMetadataGetter(rawCursor),
                    new LocalContentPlaylistSeedGetter(context, path));
        }
        return ret;
    }

    @Override
    public InternalMemoryCursor.FolderValueCreator getFolderValueCreator() {
        return FOLDER_VALUE_CREATOR;
    }

    private Bundle createTrackEvent(Context context) {
        return createTrackEventBundle(context.getResources().getString(R.string.category_folder));
    }

    private Bundle createTrackEventBundle(String screen) {
        Bundle ret = new Bundle();
        // The screen name is stored under "bundle_key_track_screen" and ends up serialized in each
        // row's track_event_info column.
        ret.putString("bundle_key_track_screen", screen);
        return ret;
    }

    /**
     * A mutable holder for the path and title of the row being built; its getters return the
     * values set last.
     */
    private static class LocalFolderMetadataGetter implements BrowserValueCreator.FolderMetadataGetter {
        String mData;
        String mTitle;

        @Override
        public String getData() {
            return mData;
        }

        @Override
        public String getTitle() {
            return mTitle;
        }

    }
}
