/*
 * Resolves a video uri to its row in the Video content provider and builds a VideoMetadata from
 * that row; call() runs the whole lookup synchronously, so it is meant for a worker thread.
 * getDataSync first works out two uris. A MediaStore uri is read for its DATA path, and that path
 * becomes the bookmark uri. Any other uri is itself the bookmark uri and is searched for in
 * MediaStore by path. The bookmark uri's path selects the Video row, which getVideoMetadata turns
 * into metadata. Genres, actors, directors and, for the "video/vnd.sony.mnv" mime type, a
 * thumbnail are then added by further queries keyed by the row's database id or file id.
 */
package com.sonyericsson.video.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.PathUtils;
import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.history.PlaybackHistoryRetriever;
import com.sonyericsson.video.metadata.common.ContributorMetadata;
import com.sonyericsson.video.metadata.common.MetadataUtils;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.metadata.provider.MetadataCursorUtils;
import com.sonyericsson.video.metadata.provider.Video;
import com.sonyericsson.video.metadata.provider.vu.VUMediaStore;
import com.sonyericsson.video.metadata.provider.vu.VUMetadataCursorUtils;
import com.sonyericsson.video.podcast.PodcastInfoRetriever;
import com.sonyericsson.video.vu.VUUtils;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Fetches the {@link VideoMetadata} from the local {@link Video} content provider.
 *
 */
public class InternalDataGetCallable implements Callable<VideoMetadata> {

    /**
     * Matches the Video row whose uri column equals the bookmark path, which is passed as the only
     * selection argument.
     */
    private static final String SELECTION = "uri=?";
    /**
     * Used on the VU media store to find the thumbnail row for the file id derived from the file
     * path.
     */
    private static final String FILEID_SELECTION = "file_id=?";
    /**
     * Appended to the contributor_name order so names sort by the device locale's collation,
     * ascending.
     */
    private static final String SORT_LOCALIZED = " COLLATE LOCALIZED ASC";

    // Contributor types used in the contributor query
    private static final int CONTRIBUTOR_TYPE_ACTOR = 0;
    private static final int CONTRIBUTOR_TYPE_DIRECTOR = 1;

    /**
     * Columns read by getVideoMetadata through MetadataCursorUtils; "bookmark" is also the column
     * BookmarkGetter reads for VU content, so it must stay in this projection.
     */
    private static final String[] PROJECTION = {
            BaseColumns._ID,
            "bookmark",
            "title",
            "mime_type",
            "file_size",
            "synopsis",
            "has_metadata",
            "played_timestamp",
            "metadata_timestamp",
            "duration",
            "height",
            "width",
            "poster",
            "expire_date_long"
    };

    /**
     * Only the name is read; the contributor type is filtered in the selection, not read back.
     */
    private static final String[] CONTRIBUTOR_PROJECTION = {
            "contributor_name"
    };

    /**
     * Columns available to VUMetadataCursorUtils.getThumbUri when getThumbnailUri reads the VU
     * thumbnail row.
     */
    private static final String[] THUMBNAIL_PROJECTION = {
            BaseColumns._ID,
            "thumbnail"
    };

    /**
     * Both flags are overwritten by the constructor; they decide which extra queries getDataSync
     * runs once the main row is found.
     */
    private boolean mProvideGenre = false;
    private boolean mProvideContributors = true;

    private final Context mContext;

    private final ContentResolver mResolver;

    /**
     * The caller's uri, either a MediaStore uri or a path-style uri; it becomes the metadata's uri
     * and is also used to decide whether the content is VU content.
     */
    private Uri mUri;

    /**
     * Constructor.
     *
     * @param context The context.
     * @param uri It's content uri
     * @param provideGenre If true, genre information will be provided.
     * @param provideContributors If true, actors and directors information will be provided
     */
    public InternalDataGetCallable(Context context, Uri uri, boolean provideGenre,
            boolean provideContributors) {
        // Both are needed at once: the resolver is taken from the context, and the uri drives
        // every query.
        if (context == null || uri == null) {
            throw new IllegalArgumentException("context, uri, should not be null");
        }
        mContext = context;
        mResolver = context.getContentResolver();
        mUri = uri;
        mProvideGenre = provideGenre;
        mProvideContributors = provideContributors;
    }

    /**
     * Getting the data in non-UI thread.
     *
     * @see Callable#call()
     */
    @Override
    public VideoMetadata call() {
        return getDataSync();
    }

    /**
     * Gets the video metadata.
     *
     * @return The video metadata, or null if not found.
     */
    public VideoMetadata getDataSync() {
        VideoMetadata videoMetadata = null;
        Uri mediaStoreUri = null;
        Uri bookmarkUri = null;
        // For a MediaStore video uri such as .../video/media/42, the row's DATA path (say
        // /sdcard/a.mp4) is parsed into the bookmark uri and mUri stays the MediaStore uri;
        // otherwise the roles are swapped and MediaStore is searched for a row with mUri's path.
        if (VideoTypeChecker.isValidMediaProviderUri(mUri)) {
            bookmarkUri = getMediaStoreData(mUri);
            mediaStoreUri = mUri;
        } else {
            bookmarkUri = mUri;
            mediaStoreUri = getMediaStoreContentUri(mUri);
        }
        // A null bookmark uri (no MediaStore row, or an unreadable DATA column) skips every query
        // and the method returns null.
        if (bookmarkUri != null) {
            videoMetadata = getData(Video.CONTENT_URI, bookmarkUri, SELECTION,
                    new String[] {bookmarkUri.getPath()}, PROJECTION);

            // The extra lookups need the database id set by getVideoMetadata, so they run only
            // when the Video row was found.
            if (videoMetadata != null) {
                // This can be null when the file's path has no MediaStore row.
                videoMetadata.setMediaStoreUri(mediaStoreUri);
                if (mProvideGenre) {
                    getGenres(videoMetadata);
                }
                if (mProvideContributors) {
                    getContributors(videoMetadata, CONTRIBUTOR_TYPE_ACTOR);
                    getContributors(videoMetadata, CONTRIBUTOR_TYPE_DIRECTOR);
                }
                String mimeType = videoMetadata.getMimeType();
                // Only this mime type gets a poster url from the VU thumbnail; other types keep
                // just the poster path read from the row.
                if ("video/vnd.sony.mnv".equals(mimeType)) {
                    getThumbnailUri(videoMetadata);
                }
            }
        }
        return videoMetadata;
    }

    /**
     * Builds metadata from the first matching row only, so later rows with the same path are
     * ignored. An SQLiteException while reading is logged and gives null, and the cursor is closed
     * on every path.
     */
    private VideoMetadata getData(Uri contentUri, Uri bookmarkUri, String bookmarkSelection,
            String[] selectionArgs, String[] projection) {
        VideoMetadata videoMetadata = null;
        Cursor cursor = mResolver
                .query(contentUri, projection, bookmarkSelection, selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    videoMetadata = getVideoMetadata(cursor, bookmarkUri);
                }
            } catch (SQLiteException e) {
                Logger.w("Exception occured while querying work in MetadataProvider" + e.toString());
            } finally {
                cursor.close();
            }
        }
        return videoMetadata;
    }

    /**
     * Gets the genre information and set it into the video metadata
     *
     * @param videoMetadata The video metadata to store.
     */
    private void getGenres(VideoMetadata videoMetadata) {
        // Uses the database id that getVideoMetadata stored; each returned genre is appended in
        // list order.
        List<String> genres = MetadataUtils.getGenres(mResolver, videoMetadata.getDatabaseId());
        for (String genre : genres) {
            videoMetadata.addGenre(genre);
        }
    }

    /**
     * Gets the contributors information of specified role. And stored it into {@link VideoMetadata}
     *
     * @param videoMetadata The video metadata
     * @param role The role to get
     */
    private void getContributors(VideoMetadata videoMetadata, int role) {
        // Contributors live under a sub-path of the work, Video.CONTENT_URI/<id>/contributor, and
        // are filtered by contributor_type and sorted by name; role is concatenated into the
        // selection, so callers pass only the two constants.
        Cursor cursor = mResolver.query(
                Uri.withAppendedPath(Video.CONTENT_URI, videoMetadata.getDatabaseId()
                        + "/contributor"),
                CONTRIBUTOR_PROJECTION,
                "contributor_type = " + role, null,
                "contributor_name" + SORT_LOCALIZED);
        if (cursor != null) {
            try {
                // The cursor starts before the first row, so moveToNext visits each row once; an
                // empty result adds nothing.
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        int columnIndex = cursor.getColumnIndex("contributor_name");
                        String contributorName = cursor.getString(columnIndex);
                        // The query gives only a name, so the other ContributorMetadata arguments
                        // are fixed: 0 and two empty strings.
                        String signature = "";
                        String iconLink = "";
                        if (role == CONTRIBUTOR_TYPE_ACTOR) {
                            videoMetadata.addActor(new ContributorMetadata(contributorName, 0,
                                    signature,
                                    iconLink));
                        } else if (role == CONTRIBUTOR_TYPE_DIRECTOR) {
                            videoMetadata.addDirector(new ContributorMetadata(contributorName, 0,
                                    signature, iconLink));
                        }
                    }
                }
            } catch (RuntimeException t) {
                // A RuntimeException while reading is logged; contributors added before the
                // failure stay in the metadata.
                Logger.w(" loadContributors: " + t.toString());
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Builds the video metadata from the current cursor row.
     *
     * @param cursor The query results.
     */
    private VideoMetadata getVideoMetadata(Cursor cursor, Uri bookmarkUri) {
        VideoMetadata videoMetadata = new VideoMetadata();
        String mimeType = MetadataCursorUtils.getMimeType(cursor);

        // The bookmark source depends on the mime type, so the mime type is read first, while the
        // cursor is still on the row.
        int bookmark = getBookmark(cursor, bookmarkUri, mimeType);
        videoMetadata.setBookmark(bookmark);
        videoMetadata.setTitle(MetadataCursorUtils.getTitle(cursor));
        videoMetadata.setMimeType(mimeType);

        int databaseId = MetadataCursorUtils.getDatabaseId(cursor);
        videoMetadata.setDatabaseId(databaseId);
        // For database id 7 this gives Video.CONTENT_URI/7; InternalDataSetCallable later writes
        // the bookmark back to this uri.
        videoMetadata.setContentUri(ContentUris.withAppendedId(Video.CONTENT_URI,
                databaseId));
        videoMetadata.setFileSize(MetadataCursorUtils.getFileSize(cursor));

        videoMetadata.setHeight(MetadataCursorUtils.getHeight(cursor));
        videoMetadata.setWidth(MetadataCursorUtils.getWidth(cursor));
        // Stores the caller's uri, not the bookmark uri, so the metadata keeps whichever form the
        // caller passed in.
        videoMetadata.setUri(mUri);

        videoMetadata.setSynopsis(MetadataCursorUtils.getSynopsis(cursor));
        // The boolean is stored as 1 for true and 0 for false.
        videoMetadata.setHasMetadata(MetadataCursorUtils.hasMetadata(cursor) ? 1
                : 0);

        videoMetadata.setMetadataTimestamp(MetadataCursorUtils.getTimestamp(cursor));
        videoMetadata.setDuration(MetadataCursorUtils.getDuration(cursor));

        videoMetadata.setType(VideoMetadata.Type.INTERNAL);

        videoMetadata.setPosterPath(MetadataCursorUtils.getPosterPath(cursor));
        // The expiry date is read only for the mnv mime type and left unset for other types.
        if ("video/vnd.sony.mnv".equals(mimeType)) {
            videoMetadata.setExpireDateLong(MetadataCursorUtils.getExpireDateLong(cursor));
        }
        boolean isPodcastContent = false;
        // When the bookmark uri has no path, the podcast and preload checks are skipped and both
        // flags keep VideoMetadata's defaults.
        if (!TextUtils.isEmpty(bookmarkUri.getPath())) {
            isPodcastContent = PodcastInfoRetriever.isPodcastContent(
                    mContext, bookmarkUri.getPath());
            videoMetadata.setIsPodcastContent(isPodcastContent);
            boolean isPreloadContent = PathUtils.isPreloadContent(
                    mContext, bookmarkUri.getPath());
            videoMetadata.setIsPreloadContent(isPreloadContent);

        }
        return videoMetadata;
    }

    /**
     * Query MediaStore to get Content Uri.
     */
    private Uri getMediaStoreContentUri(Uri uri) {
        // Looks up the MediaStore row whose DATA column equals the uri's path and returns
        // EXTERNAL_CONTENT_URI/<_id> for the first match, or null. sqlEscapeString quotes the path
        // and doubles inner quotes, so /sdcard/it's.mp4 becomes '/sdcard/it''s.mp4' in the where
        // clause.
        Uri dataUri = null;
        // Get escaped file path to query mediaprovider
        String sqliteEscaped = DatabaseUtils.sqlEscapeString(uri.getPath());
        String where = android.provider.MediaStore.Video.VideoColumns.DATA + " =" + sqliteEscaped;
        Cursor c = mResolver.query(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            new String[] {BaseColumns._ID}, where, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    // The _id is read as an int and appended as text; for _id 42 the result is
                    // EXTERNAL_CONTENT_URI/42.
                    dataUri = Uri.withAppendedPath(
                            android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            Integer.toString(c.getInt(c.getColumnIndex(BaseColumns._ID))));
                }
            } catch (Resources.NotFoundException t) {
                Logger.w(" setMediaStoreData: " + t.toString());
            } catch (RuntimeException t) {
                Logger.w(" setMediaStoreData: " + t.toString());
            } finally {
                c.close();
            }
        }
        return dataUri;
    }

    /**
     * Queries the given MediaStore uri with all columns and parses the first row's DATA path into
     * a Uri. If the DATA column is missing or cannot be read, the resulting RuntimeException is
     * logged and null is returned.
     */
    private Uri getMediaStoreData(Uri uri) {
        Uri dataUri = null;
        Cursor c = mResolver.query(uri, null, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    dataUri = Uri.parse(c.getString(c
                            .getColumnIndex(android.provider.MediaStore.Video.VideoColumns.DATA)));
                }
            } catch (Resources.NotFoundException t) {
                Logger.w(" setMediaStoreData: " + t.toString());
            } catch (RuntimeException t) {
                Logger.w(" setMediaStoreData: " + t.toString());
            } finally {
                c.close();
            }
        }
        return dataUri;
    }

    /**
     * get bookmark from db.
     *
     * @param cursor A cursor on Video entries. position of cursor is at valid location
     * @return bookmark
     */
    private int getBookmark(Cursor cursor, Uri uri, String mimeType) {
        // VU content reads the "bookmark" column of the current row through BookmarkGetter, so the
        // cursor must still be positioned there; all other content takes its bookmark from
        // playback history, keyed by the bookmark uri.
        int bookmark;
        boolean isVuContent = VUUtils.isVUContent(mUri, mimeType);
        if (!isVuContent) {
            PlaybackHistoryRetriever retriever = new PlaybackHistoryRetriever(mResolver);
            bookmark = retriever.getBookmark(uri);
        } else {
            bookmark = BookmarkGetter.getVUContentBookmark(mContext, cursor, "bookmark",
                    uri.getPath());
        }
        return bookmark;
    }

    /**
     * Gets the thumbnail information by VU DB
     *
     * @param videoMetadata the video metadata.
     */
    private void getThumbnailUri(VideoMetadata videoMetadata) {
        // The file id comes from the file path. A MediaStore uri is resolved to its DATA path
        // first.
        Uri fileUri = VideoTypeChecker.isValidMediaProviderUri(videoMetadata.getUri())
                ? getMediaStoreData(videoMetadata.getUri()) : videoMetadata.getUri();
        // A MediaStore uri whose row is missing leaves fileUri null, so a null path is passed on
        // to VUUtils.
        String filePath = fileUri != null ? fileUri.getPath() : null;
        String fileId = VUUtils.getFileIdFromFilePath(filePath);
        Cursor cursor = null;
        try {
            // Looks up the VU media store row whose file_id matches the id derived from the path.
            cursor = mResolver.query(VUMediaStore.Video.CONTENT_URI, THUMBNAIL_PROJECTION,
                    FILEID_SELECTION, new String[] {
                        fileId
                    }, null);

            // Only the first row is used; with no row, the poster url is left unchanged.
            if (cursor != null && cursor.moveToFirst()) {
                String thumbUri = VUMetadataCursorUtils.getThumbUri(cursor);
                videoMetadata.setPosterUrl(thumbUri);
            }
        } catch (Exception e) {
            // Any exception from the query or the read is logged and leaves the metadata as it
            // was.
            Logger.e(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
