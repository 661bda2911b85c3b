/*
 * Builds the single camera-video folder row in the folder store and supplies the values the
 * browser shows for that row. insert queries the camera video items with the user's camera sort
 * order, counts them and takes up to four poster paths. It then writes the title, count, open
 * intent, type, an optional default thumbnail and tracking info into the folder store, and reports
 * the count to the tracker. queryContents runs the same item query with a caller-given sort order.
 * The shared FOLDER_VALUE_CREATOR reads the stored num_of_contents back from the folder cursor, so
 * the view type, scale, button and menu all follow the count that insert wrote.
 */
package com.sonyericsson.video.browser.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.widget.ImageView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.metadata.common.VideoUriConverter;
import com.sonyericsson.video.metadata.provider.FolderPosterPaths;
import com.sonyericsson.video.player.PlaylistSeed;
import com.sonyericsson.video.tracker.CustomDimension;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;

/**
 * Help class to handle the Camera Video folder.
 */
/*package*/class CameraFolder implements FolderStoreUpdater.Folder {
    /**
     * CAMERA_PATH
     * (DCIM)
     */
    private static final String CAMERA_PATH = Environment.DIRECTORY_DCIM;

    /**
     * Holds no state and is shared by every CameraFolder instance; each method decides from the
     * num_of_contents column of the folder cursor's current row.
     */
    private static final InternalMemoryCursor.FolderValueCreator FOLDER_VALUE_CREATOR =
            new InternalMemoryCursor.FolderValueCreator() {
        @Override
        public int getViewType(Context context, Cursor cursor) {
            // A folder with videos shows several thumbnails; a stored count of 0 falls back to one
            // square thumbnail.
            return getNumOfContents(cursor) > 0 ? BrowserColumns.Item.ViewType.MULTI_THUMBNAIL
                    : BrowserColumns.Item.ViewType.SQUARE_THUMBNAIL;
        }

        @Override
        public byte[] getActionButtonIcon(Context context, Cursor folderCursor) {
            return null;
        }

        @Override
        public byte[] createButtonIntent(Context context, Cursor folderCursor) {
            byte[] ret = null;
            // The play-all button exists only when the folder has at least one video; otherwise
            // null is returned and no button is built.
            if (getNumOfContents(folderCursor) > 0) {
                Bundle intentExtras = createPlayAllIntentExtras(context);
                ret = BrowserItemsCursorWrapper.convertToIntentBlob("com.sonyericsson.video.action.START_PLAYBACK",
                        null, null, intentExtras);
            }
            return ret;
        }

        @Override
        public BrowserContextMenuInfo createContextMenuInfo(Context context, Cursor folderCursor) {
            BrowserContextMenuInfo ret = null;
            // The context menu has a single sequence play-all entry and is built only for a
            // non-empty folder; an empty folder gets null.
            if (getNumOfContents(folderCursor) > 0) {
                ret = new BrowserContextMenuInfo();
                Bundle intentExtras = createPlayAllIntentExtras(context);
                byte[] extras = BrowserBundleHelper.createByteArrayFromBundle(intentExtras);
                Resources res = context.getResources();
                ret.addContextMenuItem(BrowserContextMenuInfo.MenuId.PLAYBACK_ALL,
                        res.getString(R.string.mvp_playmode_sequence_txt), true,
                        "com.sonyericsson.video.action.START_PLAYBACK", null, null, extras);
            }
            return ret;
        }

        @Override
        public String getThumbnailScale(Context context, Cursor folderCursor) {
            int numOfContents = getNumOfContents(folderCursor);
            // An empty folder shows its default icon centered without scaling; for a non-empty
            // folder null is returned and no scale is given.
            return numOfContents <= 0 ? ImageView.ScaleType.CENTER.name() : null;
        }

        private int getNumOfContents(Cursor folderCursor) {
            // The folder cursor must contain num_of_contents, since the index is used without a
            // check.
            int columnIndex = folderCursor.getColumnIndex("num_of_contents");
            int numOfContents = folderCursor.getInt(columnIndex);
            return numOfContents;
        }

        private Bundle createPlayAllIntentExtras(Context context) {
            // The seed reuses the camera volume selection and the user's camera sort setting, so
            // play-all runs in the same order as the browsed list.
            PlaylistSeed seed = CameraVideoCursor.createSequencePlaylistSeed(context);
            Bundle intentExtras = BrowserValueCreator.createPlayAllIntentExtras(seed, false);
            return intentExtras;
        }
    };

    @Override
    public int insert(BrowserProvider provider, long itemId) {
        Context context = provider.getContext();
        Resources res = context.getResources();
        String title = res.getString(R.string.mv_drawer_camera_video_txt);
        int type = res.getInteger(R.integer.browser_folder_type_camera);

        // These defaults stay if the query returns null, so the folder is stored with count 0 and
        // no poster paths, which also triggers the default thumbnail below.
        int numOfVideos = 0;
        byte[] posterPaths = null;
        Cursor cursor = null;
        try {
            cursor = queryCameraVideo(context);
            if (cursor != null) {
                numOfVideos = cursor.getCount();
                posterPaths = getPosterPaths(context, cursor);
            }
        } finally {
            // Closing in finally releases the cursor even when reading the poster paths throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        ContentValues values = new ContentValues();
        // itemId is chosen by the caller and is reused as the parent ID in the folder's open
        // intent.
        values.put("_id", itemId);
        values.put("path", CAMERA_PATH);
        values.put("title", title);
        values.put("num_of_contents", numOfVideos);
        values.put("poster_paths", posterPaths);
        values.put("intent", createIntent(context, itemId));
        values.put("type", type);
        values.put("availability", 1);

        // Only an empty folder stores a thumbnail; a non-empty one is drawn from its poster paths.
        if (numOfVideos <= 0) {
            byte[] thumbnail = BrowserValueCreator.createByteArrayFrom(new ImageResource.Builder()
                    .setImageResId(R.drawable.mv_library_folder_default_thumbnail_icn)
                    .build());
            values.put("thumbnail", thumbnail);
        }
        values.put("track_event_info",
                BrowserBundleHelper.createByteArrayFromBundle(createTrackEvent(context)));

        provider.insert(FolderStore.getFolderStoreUri(), values);
        // The count is sent as a decimal string, for example "7" for seven videos.
        EasyTrackerWrapper.getInstance().setCustomDimension(CustomDimension.CUSTOM_VARIABLE_NUM_OF_CAMERA,
                Integer.toString(numOfVideos));

        // The number of rows this folder adds is fixed at one.
        return 1;
    }

    @Override
    public Cursor queryContents(Context context, Cursor folderIdCursor, String sortOrder,
            CancellationSignal cancellationSignal) {
        return queryCameraVideo(context, sortOrder, cancellationSignal);
    }

    /**
     * Queries the Camera Video table.
     * @param context The context to use.
     * @return the cursor to the Camera Video table
     */
    private Cursor queryCameraVideo(Context context) {
        // The saved camera sort type sets the query order, so the first four posters match the
        // first items the user sees.
        String sortOrder = UserSetting.getInstance(context).getCameraSortType().getSortOrder();
        return queryCameraVideo(context, sortOrder, null);
    }

    private Cursor queryCameraVideo(Context context, String sortOrder, CancellationSignal cancellationSignal) {
        // Get the query URI for common video browser items.
        Uri uri = BrowserUris.Default.getItemsUri(PresetIdHolder.getInstance(context).getCameraVideo());
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, sortOrder, cancellationSignal);
        return cursor;
    }

    /**
     * Retrieves poster paths from the first items of the cursor.
     * @param context The context to use.
     * @param cursor The cursor to the Camera Video table.
     * @return a byte array with an object of a FolderPosterPaths.
     */
    private byte[] getPosterPaths(Context context, Cursor cursor) {
        VideoUriConverter videoUriConverter = new VideoUriConverter(context);

        FolderPosterPaths posterPaths = new FolderPosterPaths();

        // On an empty cursor moveToFirst fails and an empty FolderPosterPaths is serialized.
        boolean movedToPosition = cursor.moveToFirst();
        if (movedToPosition) {
            // add poster image path
            for(int i=0; i<4; i++) {
                // The loop takes at most four rows; with two rows it adds two paths, then
                // moveToNext returns false and the loop stops.
                String uriString = cursor.getString(cursor.getColumnIndex("content_uri"));
                String mimeType = cursor.getString(cursor.getColumnIndex("content_type"));
                // Each item's content URI is turned into an absolute URI before it is stored with
                // its MIME type.
                posterPaths.addPosterPath(videoUriConverter.getAbsoluteUri(uriString), mimeType);
                boolean hasNext = cursor.moveToNext();
                if (!hasNext) {
                    break;
                }
            }
        }

        return BrowserValueCreator.createByteArrayFrom(posterPaths);
    }

    /**
     * Create an intent to open this folder in the browser.
     * @param context The context to use.
     * @param parentId The ID of this folder.
     * @return the intent as a byte array to be stored in the INTENT column of a Folder Object.
     */
    private byte[] createIntent(Context context, long parentId) {
        final Resources res = context.getResources();
        // The URI lists the children of this folder row under the internal memory preset, keyed by
        // the folder's own ID.
        Uri uri = BrowserUris.Default.getChildItemsUri(PresetIdHolder.getInstance(context).getInternalMemory(), parentId);

        String mimeType = res.getString(R.string.mv_type_text_plain);

        // The folder has no data path, so getData returns null and only the localized title is
        // supplied.
        BrowserValueCreator.FolderMetadataGetter metadataGetter = new BrowserValueCreator.FolderMetadataGetter() {
            @Override
            public String getData() {
                return null;
            }

            @Override
            public String getTitle() {
                return res.getString(R.string.mv_drawer_camera_video_txt);
            }
        };
        Bundle intentExtras = BrowserValueCreator.createCategoryChildIntentExtras(metadataGetter,
                BrowserValueCreator.MenuType.CAMERA);

        // Customized title and empty-list texts for the category screen
        intentExtras.putInt("key_title_res_id", R.string.mv_drawer_camera_video_txt);
        // Resource IDs are stored instead of strings, so the category screen resolves the
        // empty-list texts in its own locale.
        intentExtras.putInt("key_no_item_text", R.string.mv_db_row_no_items_longer_txt);
        intentExtras.putInt("key_no_item_desc", R.string.mv_camera_folder_no_items_sub_txt);

        // Opening the folder sends a SHOW_CATEGORY intent with a plain-text MIME type and the
        // child items URI.
        return BrowserItemsCursorWrapper.convertToIntentBlob("com.sonyericsson.video.action.SHOW_CATEGORY", mimeType,
                uri.toString(), intentExtras);
    }

    @Override
    public InternalMemoryCursor.FolderValueCreator getFolderValueCreator() {
        // Every call returns the same shared creator instance.
        return FOLDER_VALUE_CREATOR;
    }

    /**
     * Creates a bundle containing the event to track when opening the Camera Video folder.
     * @param context The context to use.
     * @return The created bundle.
     */
    private Bundle createTrackEvent(Context context) {
        Resources res = context.getResources();
        // The localized camera category string is the screen name recorded when the folder is
        // opened.
        String event = res.getString(R.string.category_camera);
        return createTrackEventBundle(event);
    }

    /**
     * Creates a bundle containing the event.
     * @param event The event to include.
     * @return The created bundle with the event.
     */
    private Bundle createTrackEventBundle(String event) {
        Bundle ret = new Bundle();
        // Only one key is set, so the tracking bundle holds nothing but the screen name.
        ret.putString("bundle_key_track_screen", event);
        return ret;
    }
}
