/*
 * Records and updates playback history rows in the history content provider, matching rows by the
 * video's uri string. update builds a PlaybackHistoryInfo from the metadata, a thumbnail chosen by
 * getThumbnail, an icon, a rewritten copy of the launching Intent and extras read from that
 * Intent. It then tries an update on a background executor and inserts only when no row matched.
 * The narrower updates (thumbnail, title, bookmark, file size) go through updateHistoryInfoAsync,
 * which only updates, so they change rows that already exist. When a frame loader is given, a JPEG
 * frame is saved and later written into the row; ABS content without a file size first gets its
 * metadata from the store provider and then goes through update again.
 */
package com.sonyericsson.video.history;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.contentplugin.PluginProvider;
import com.sonyericsson.video.dlna.OdekakeDataHelper;
import com.sonyericsson.video.history.provider.HistoryTypeChecker;
import com.sonyericsson.video.history.provider.PlaybackHistoryInfoExtras;
import com.sonyericsson.video.history.provider.PlaybackHistoryUris;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.metadata.provider.vu.VUMetadataCursorUtils;
import com.sonyericsson.video.player.PlaylistSeed;
import com.sonyericsson.video.player.abs.AbsUtils;
import com.sonyericsson.video.player.service.VideoFrameThumbnailLoader;
import com.sonyericsson.video.vu.VUStoreProviderHelper;
import com.sonyericsson.video.vu.VUUtils;
import com.velnenor.video.aggregation.model.GenreList;

import java.io.File;

/**
 * Class making the updates of the videos in history (and bookmarks).
 */
public class PlaybackHistoryUpdater {

    /**
     * Used to check history types, resolve genre thumbnails, create ThumbnailFileCreator and query
     * the store provider.
     */
    private final Context mContext;

    /**
     * Resolver taken once from mContext in the constructor; it serves every history delete, update
     * and insert.
     */
    private final ContentResolver mResolver;

    /**
     * Constructor, which Context is required.
     *
     * @param context The Context.
     * @exception IllegalArgumentException if the Context is null.
     */
    public PlaybackHistoryUpdater(Context context) {
        // Checked before getContentResolver is called, so a null Context fails with a clear
        // message instead of a NullPointerException.
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        mContext = context;
        mResolver = mContext.getContentResolver();
    }

    /**
     * Updates the history information.
     *
     * @param metadata The metadata of the video, must not be null.
     * @param playlist The current playlist.
     * @param intent The intent that started the video playback.
     * @param fileFrameThumbnailLoader {@link VideoFrameThumbnailLoader} loader
     * @exception IllegalArgumentException if the metadata is null.
     */
    public void update(final VideoMetadata metadata,
            final PlaylistSeed playlist, final Intent intent, final VideoFrameThumbnailLoader fileFrameThumbnailLoader) {
        // Only metadata is checked here; playlist and fileFrameThumbnailLoader may be null and are
        // handled below.
        if (metadata == null) {
            throw new IllegalArgumentException("Parameters cannot be null");
        }
        // The thumbnail and icon are resolved on the caller's thread; only the provider writes are
        // moved to a background thread.
        final ImageResource thumbnail = getThumbnail(metadata, intent);
        final ImageResource icon = PlaybackHistoryIconCreator.createIcon(metadata);

        // All edits go to a copy, so the Intent passed in is left unchanged and is still used
        // as-is by createExtras and the ABS re-run.
        Intent createIntent = createIntentWithMandatoryData(intent);
        // The stored Intent relaunches with the plain START_PLAYBACK action rather than the detail
        // variant.
        if ("com.sonyericsson.video.action.START_PLAYBACK_WITH_DETAIL".equals(createIntent.getAction())) {
            createIntent.setAction("com.sonyericsson.video.action.START_PLAYBACK");
        }

        // With a playlist, the seed from the launching Intent is checked first; if it allows
        // sequence play, the stored Intent's data is pointed at the file being played so a
        // relaunch starts from that item. The given playlist then replaces the seed. Without a
        // playlist, any seed is dropped.
        if (playlist != null) {
            final PlaylistSeed seed = createIntent
                .getParcelableExtra("playlist_seed");
            if (seed != null && seed.getParams().canSequencePlay()) {
                // Set the current file Uri and type as Intent data and type
                createIntent.setDataAndType(metadata.getUri(), metadata.getMimeType());
            }
            // Replace the playlist seed with the given one
            createIntent.putExtra("playlist_seed", playlist);
        } else {
            // Remove the playlist seed
            createIntent.removeExtra("playlist_seed");
        }
        // Marks the stored Intent so that launching it from history resumes playback.
        createIntent.putExtra(
                "com.sonyericsson.video.extra.RESUME_PLAY", true);

        final PlaybackHistoryInfoExtras extras = createExtras(metadata, intent);
        final PlaybackHistoryInfo historyInfo = PlaybackHistoryInfo.newInstanceForUpdateAll(
                metadata, metadata.getTitle(),
                metadata.getDuration(), thumbnail, icon, createIntent, extras);

        // The history write runs on AsyncTask's default executor. The update is tried first and
        // the insert runs only when no row has this uri, so a video keeps a single entry instead
        // of gaining a new one on each playback.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                boolean update = doUpdate(historyInfo);
                if (!update) {
                    doInsert(historyInfo);
                }
            }
        });

        Uri videoUri = metadata.getUri();
        // A thumbnail file is only generated when a loader is given; the re-run from
        // updateAbsMetadataAsync passes null and skips this step.
        if (fileFrameThumbnailLoader != null) {
            ThumbnailFileCreator fileCreator = new ThumbnailFileCreator(mContext);
            // The listener runs on the creator's worker thread; a null imageUri means no file was
            // saved, and the row keeps its thumbnail.
            fileCreator.createThumbnailAsync(videoUri, fileFrameThumbnailLoader,
                    new ThumbnailFileCreator.Listener() {
                @Override
                public void onFileCreated(Uri videoUri, Uri imageUri) {
                    if (imageUri != null) {
                        updateThumbnail(videoUri, imageUri);
                    }
                }
            });
        }

        // ABS content whose file size is 0 or less is treated as not yet registered. Its store
        // metadata is fetched asynchronously, and update then runs again with the filled-in
        // metadata.
        if (nonRegisteredAbsContent(metadata)) {
            final String absContentId = AbsUtils.getContentId(metadata.getUri());
            // Without a content id there is nothing to look up, so the entry keeps the data
            // written above.
            if (!TextUtils.isEmpty(absContentId)) {
                updateAbsMetadataAsync(absContentId, metadata, playlist, intent);
            }
        }
    }

    /**
     * Returns a copy of the Intent with internal_launch set to true and key_add_to_back_stack
     * removed.
     */
    private static Intent createIntentWithMandatoryData(Intent intent) {
        // Wrap the Intent in a new Intent
        Intent wrap = new Intent(intent);
        wrap.putExtra("internal_launch", true);
        wrap.removeExtra("key_add_to_back_stack");
        return wrap;
    }

    /**
     * Deletes one or more records from the history.
     *
     * @param metadata All entries that has this {@link VideoMetadata#getUri() Uri}
     * will be deleted.
     */
    public void delete(VideoMetadata metadata) {
        // Exact match on the uri string, so every row stored for this video is deleted.
        String where = "uri = ?";
        String[] whereArgs = {metadata.getUri().toString()};

        delete(where, whereArgs);
    }

    /**
     * Deletes one or more records from the history.
     *
     * @param where The selection of elements to be deleted, can be null.
     * @param whereArgs The arguments for the where clause, can be null.
     */
    public void delete(String where, String[] whereArgs) {
        // The selection and its arguments go straight to the history provider unchanged.
        mResolver.delete(PlaybackHistoryUris.getHistoryUri(), where, whereArgs);
    }

    /**
     * Returns true only when the type checker reports LOCAL_CONTENT or CAMERA and both the uri
     * string and the mime type are non-empty; getThumbnail then uses the video itself as the image
     * source.
     */
    private static boolean shouldCreateFromUriAndMimeType(Context context, VideoMetadata metadata) {
        boolean isLocalContent = false;
        HistoryTypeChecker typeChecker = new HistoryTypeChecker(context);
        HistoryTypeChecker.HistoryType historyType = typeChecker.getHistoryType(metadata.getUri(),
                metadata.getMimeType());
        if (historyType == HistoryTypeChecker.HistoryType.LOCAL_CONTENT
                || historyType == HistoryTypeChecker.HistoryType.CAMERA) {
            isLocalContent = true;
        }
        boolean isEnableToCreate = true;
        if (TextUtils.isEmpty(metadata.getUri().toString()) || TextUtils.isEmpty(metadata.getMimeType())) {
            isEnableToCreate = false;
        }
        return isLocalContent && isEnableToCreate;
    }

    /**
     * Collects the extra history fields, filling values the metadata lacks from the launching
     * Intent and tolerating a null Intent.
     */
    private PlaybackHistoryInfoExtras createExtras(VideoMetadata metadata, Intent intent) {
        // -1 stays as the value when there is no Intent or the Intent has no last-updated extra.
        long lastUpdated = -1;
        if (intent != null && intent.hasExtra("key_mystream_last_updated")) {
            lastUpdated = intent.getLongExtra("key_mystream_last_updated", -1);
        }

        PlaybackHistoryInfoExtras.StreamingType streamingType = PlaybackHistoryInfoExtras.StreamingType.INVALID;
        // If key_is_mystream_type is present, it alone decides: a false value leaves INVALID, and
        // the VU preview check is not made. Only when the key is absent can the type become
        // VU_PREVIEW.
        if (intent != null) {
            if (intent.hasExtra("key_is_mystream_type")) {
                boolean isMyStreamType = intent.getBooleanExtra(
                        "key_is_mystream_type", false);
                if (isMyStreamType) {
                    streamingType = PlaybackHistoryInfoExtras.StreamingType.MYSTREAM;
                }
            } else if (VUUtils.isVUPreviewContent(intent)) {
                // MyStream and VUStore's preview is mutually distinctive.
                streamingType = PlaybackHistoryInfoExtras.StreamingType.VU_PREVIEW;
            }
        }

        long dateTaken = metadata.getDateLastAccessed();
        String stationName = metadata.getDtcpIpStationName();
        // Values from the metadata win; the Intent extras are read only when the metadata field is
        // empty.
        if (TextUtils.isEmpty(stationName)) {
            stationName = readStationNameFromIntent(intent);
        }
        String recordDate = metadata.getDtcpIpRecordDate();
        if (TextUtils.isEmpty(recordDate)) {
            recordDate = readRecordDateFromIntent(intent);
        }

        String copyright = null;
        if (intent != null) {
            copyright = intent.getStringExtra("key_copyright_body");
        }
        long expireDate = metadata.getExpireDateLong();

        GenreList genres = null;
        if (intent != null) {
            byte[] genresByteArray = intent.getByteArrayExtra("key_genres");
            genres = GenreList.create(genresByteArray);
        }

        //Create PlaybackHistoryInfoExtras instance
        return new PlaybackHistoryInfoExtras.Builder()
                .setLastUpdated(lastUpdated)
                .setDateTaken(dateTaken)
                .setStationName(stationName)
                .setRecordDate(recordDate)
                .setCopyright(copyright)
                .setExpireDate(expireDate)
                .setStreamingType(streamingType)
                .setGenres(genres)
                .build();
    }

    /**
     * Tries dtcp_ip_station_name first and falls back to the broadcaster-name extra when that is
     * empty. A null Intent gives null.
     */
    private String readStationNameFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        String stationName = intent
                .getStringExtra("dtcp_ip_station_name");
        if (TextUtils.isEmpty(stationName)) {
            stationName = intent
                    .getStringExtra("com.sonyericsson.dlna.dtcpipplayer.extra.BROADCASTER_NAME");
        }
        return stationName;
    }

    /**
     * Same order as readStationNameFromIntent: dtcp_ip_record_date first, then the record-time
     * extra; a null Intent gives null.
     */
    private String readRecordDateFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        String recordDate = intent.getStringExtra("dtcp_ip_record_date");
        if (TextUtils.isEmpty(recordDate)) {
            recordDate = intent.getStringExtra("com.sonyericsson.dlna.dtcpipplayer.extra.RECORD_TIME");
        }
        return recordDate;
    }

    /**
     * Picks the thumbnail in this order: local poster file, poster URL, an ImageResource passed in
     * the Intent, a genre drawable, and finally the video's own uri and mime type when it is local
     * content. For example, with no poster and an Intent extra that is null or of the wrong type,
     * the genre step is skipped and the uri/mime check decides. With no poster and no extra but a
     * genre, the genre result is returned even when it is null.
     */
    private ImageResource getThumbnail(VideoMetadata metadata, Intent intent) {
        ImageResource img;
        String posterPath = metadata.getPosterPath();
        if (!TextUtils.isEmpty(posterPath)) {
            // The poster path is turned into a file uri string for the ImageResource.
            Uri uri = Uri.fromFile(new File(posterPath));
            img = new ImageResource.Builder()
                    .setImageUri(uri.toString())
                    .build();
        } else {
            String url = metadata.getPosterUrl();
            if (!TextUtils.isEmpty(url)) {
                img = new ImageResource.Builder()
                        .setImageUri(url)
                        .build();
                // A poster URL is returned at once, skipping the local-content fallback.
                return img;
            } else if (intent != null && intent.hasExtra("key_thumbnail_image_resource")) {
                try {
                    img = (ImageResource) intent.getParcelableExtra(
                            "key_thumbnail_image_resource");
                    if (img != null) {
                        return img;
                    }
                } catch (ClassCastException e) {
                    Logger.w("Thumbnail type is not ImageResource.", e);
                }
            } else if (canCreateImageResourceFromGenre(metadata)) {
                // The genre branch returns directly, so a genre with no matching drawable yields
                // null rather than trying the uri/mime fallback.
                return createResourceFromGenre(mContext, metadata);
            }
            // Reached only when the Intent extra gave no image, or when there was neither such an
            // extra nor a genre.
            if (shouldCreateFromUriAndMimeType(mContext, metadata)) {
                img = new ImageResource.Builder()
                        .setImageUri(metadata.getUri().toString(), metadata.getMimeType())
                        .build();
            } else {
                img = null;
            }
        }
        return img;
    }

    /**
     * Stores a generated frame file as the row's thumbnail with an image/jpeg mime type; rows are
     * only updated, never inserted.
     */
    private void updateThumbnail(Uri videoUri, Uri imageUri) {
        ImageResource img = new ImageResource.Builder()
                .setImageUri(imageUri.toString(), "image/jpeg")
                .build();
        final PlaybackHistoryInfo ph = PlaybackHistoryInfo.newInstanceForUpdateThumbnail(
                videoUri, img);

        updateHistoryInfoAsync(ph);
    }

    /**
     * Updates a PlayBackHistory entry's Thumbnail and Title
     *
     * @param metadata The metadata of the video
     */
    public void updateThumbnailAndTitle(VideoMetadata metadata) {
        // A null title skips the update. The thumbnail is resolved without an Intent, so the
        // Intent-extra step of getThumbnail is never taken here.
        if (metadata.getTitle() != null) {
            ImageResource img = getThumbnail(metadata, null);
            final PlaybackHistoryInfo ph
                    = PlaybackHistoryInfo.newInstanceForUpdateForTitleAndThumbnail(
                       metadata.getUri(), metadata.getTitle(), img);
            updateHistoryInfoAsync(ph);
        }
    }

    /**
     * Updates the Bookmark.
     *
     * @param metadata The metadata of the video.
     */
    public void updateBookmark(VideoMetadata metadata) {
        if (metadata == null) {
            throw new IllegalArgumentException("videoMetadata cannot be null");
        }
        int bookmark = metadata.getBookmark();
        // -1 means the metadata has no bookmark, so the row is left untouched.
        if (bookmark != -1) {
            final PlaybackHistoryInfo ph = PlaybackHistoryInfo.newInstanceForUpdateBookmark(
                    metadata.getUri(), bookmark);
            updateHistoryInfoAsync(ph);
        }
    }

    /**
     * Updates the Bookmark and File Size.
     *
     * @param uri The Uri of the video.
     * @param bookmark The Bookmark value.
     * @param fileSize The FileSize value.
     */
    public void updateBookmarkAndFileSize(Uri uri, int bookmark, long fileSize) {
        if (uri == null) {
            throw new IllegalArgumentException("uri cannot be null");
        }
        // The bookmark and file size are written as given, with no range check.
        final PlaybackHistoryInfo ph = PlaybackHistoryInfo.newInstanceForUpdateBookmarkAndFileSize(
                uri, bookmark, fileSize);
        updateHistoryInfoAsync(ph);
    }

    /**
     * Runs doUpdate on AsyncTask's default executor; a missing row is only logged, so these
     * partial updates never create entries.
     */
    private void updateHistoryInfoAsync(final PlaybackHistoryInfo historyInfo) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                boolean updated = doUpdate(historyInfo);
                if (!updated) {
                    Logger.w("update historyInfo failed.");
                }
            }
        });
    }

    /**
     * Returns true when the provider reports at least one updated row for this uri.
     */
    private boolean doUpdate(PlaybackHistoryInfo historyInfo) {
        boolean status = false;
        ContentValues values = historyInfo.createContentValues();
        String where = "uri = ?";
        String[] selectionArgs = {historyInfo.getUri().toString()};
        int updatedCount = mResolver.update(PlaybackHistoryUris.getHistoryUri(),
                values, where, selectionArgs);
        if (updatedCount > 0) {
            status = true;
        }
        return status;
    }

    /**
     * Inserts a full row built from the same content values that doUpdate would write.
     */
    private void doInsert(PlaybackHistoryInfo historyInfo) {
        ContentValues values = historyInfo.createContentValues();
        mResolver.insert(PlaybackHistoryUris.getHistoryUri(), values);
    }

    private static boolean canCreateImageResourceFromGenre(VideoMetadata metadata) {
        return !TextUtils.isEmpty(metadata.getDtcpIpGenre());
    }

    /**
     * An id of -1 from the genre lookup means no drawable exists for that genre, and the method
     * returns null.
     */
    private static ImageResource createResourceFromGenre(Context context, VideoMetadata metadata) {
        String genre = metadata.getDtcpIpGenre();
        int defaultId = OdekakeDataHelper.getGenreThumbnailResourceId(context, genre);
        if (defaultId != -1) {
            return new ImageResource.Builder().setImageResId(defaultId).build();
        }
        return null;
    }

    /**
     * True for ABS uris whose metadata file size is 0 or less; once the store lookup sets a
     * positive size, this returns false.
     */
    private boolean nonRegisteredAbsContent(VideoMetadata metadata) {
        return AbsUtils.isAbsContent(metadata.getUri()) && metadata.getFileSize() <= 0;
    }

    private void updateAbsMetadataAsync(final String absContentId,
            final VideoMetadata metadata, final PlaylistSeed playlist, final Intent intent) {
        // Runs on the thread pool because the lookup fills the shared metadata object in place.
        // The repeated update sees a positive size, so it does not schedule another lookup.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                updateAbsVideoMetadata(absContentId, metadata);
                // If the store had no row or no positive size, no second update is made and the
                // entry keeps its earlier data.
                if (!nonRegisteredAbsContent(metadata)) {
                    update(metadata, playlist, intent, null);
                }
            }
        });
    }

    /**
     * Queries the store collection for the row with this abs_id and copies size, duration,
     * thumbnail and expiration fields from the first row into the metadata. A null or empty cursor
     * leaves the metadata unchanged.
     */
    private void updateAbsVideoMetadata(String absContentId, VideoMetadata metadata) {
        String selection = "abs_id = ?";
        String[] selectionArgs = {absContentId};
        String[] projection = new String[] {
                "size",
                "duration",
                "thumbnail",
                "date_expiration",
                "first_play_expiration" };
        String authority = VUStoreProviderHelper.getProviderAuthority(mContext);
        Uri baseUri = PluginProvider.getCollectionUri(authority);
        Cursor cursor = mContext.getContentResolver().query(baseUri, projection,
                selection, selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    metadata.setFileSize(VUMetadataCursorUtils.getFileSize(cursor));
                    metadata.setDuration(VUMetadataCursorUtils.getDuration(cursor));
                    metadata.setPosterUrl(VUMetadataCursorUtils.getThumbUri(cursor));
                    metadata.setExpireDateLong(VUMetadataCursorUtils.getExpireDate(cursor));
                    metadata.setExpireDate(VUMetadataCursorUtils.getExpiration(mContext, cursor));
                    metadata.setFirstExpiration(VUMetadataCursorUtils.getFirstExpiration(cursor));
                }
            } finally {
                // Closed in finally so the cursor is released even if a getter throws.
                cursor.close();
            }
        }
    }
}
