package com.sonyericsson.video.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.video.history.PlaybackHistoryRetriever;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.metadata.provider.vu.VUMediaStore;
import com.sonyericsson.video.metadata.provider.vu.VUMetadataCursorUtils;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Callable to get media information for a
 * progressive download video file
 */
public class ProgDlDataGetCallable implements Callable<VideoMetadata> {

	/**
	 * Columns requested for the row matched by content id below.
	 */
	private static final String[] PROJECTION = new String[] {
		"_id",
		"size",
		"duration",
		"date_expiration",
		"thumbnail"};
	private static final String WHERE = "class_id = ?";

	private final Context mContext;
	private final Uri mUri;
	private final String mContentId;

	/**
	 * Constructor
	 * @param context application context
	 * @param uri target video uri
	 * @param contentId target video content id
	 */
	public ProgDlDataGetCallable(Context context, Uri uri, String contentId) {
		// call() opens the uri path as a file, so a null uri or an empty path is rejected here. A
		// null or empty content id is allowed and only skips the media store lookup.
		if (context == null || uri == null || TextUtils.isEmpty(uri.getPath())) {
			throw new IllegalArgumentException("parameters must not be null");
		}

		// set members
		mContext = context;
		mUri = uri;
		mContentId = contentId;
	}

	@Override
	public VideoMetadata call() {
		VideoMetadata videoMetadata = new VideoMetadata();

		PlaybackHistoryRetriever historyRetriever =
			new PlaybackHistoryRetriever(mContext.getContentResolver());

		// check the present file size and the stored file size
		long storedFileSize = historyRetriever.getFileSize(mUri, "uri LIKE ?");

		// File.length() returns 0 for a missing file, so a missing file restores a bookmark only
		// when the stored size is also 0.
		File videoFile = new File(mUri.getPath());
		long fileSize = videoFile.length();

		// only restore the bookmark if the file has not shrunk since it was stored
		if ((storedFileSize > -1) && (fileSize >= storedFileSize)) {
			videoMetadata.setBookmark(historyRetriever.getBookmark(mUri));
		}

		videoMetadata.setUri(mUri);
		videoMetadata.setType(VideoMetadata.Type.PROGDL);

		// Without a content id, the result holds only the uri, the PROGDL type and possibly a
		// bookmark.
		if (!TextUtils.isEmpty(mContentId)) {
			ContentResolver contentResolver = mContext.getContentResolver();
			// check the contentId for this video content
			String[] selectionArgs = new String[] {mContentId};
			Cursor cursor = contentResolver.query(
					VUMediaStore.Video.CONTENT_URI,
					PROJECTION,
					WHERE,
					selectionArgs,
					null);
			if (cursor != null) {
				try {
					// Only the first matching row is read. If no row matches, size, duration,
					// expiry and poster stay unset.
					if (cursor.moveToFirst()) {
						videoMetadata.setFileSize(VUMetadataCursorUtils.getFileSize(cursor));
						videoMetadata.setDuration(VUMetadataCursorUtils.getDuration(cursor));
						videoMetadata.setExpireDateLong(VUMetadataCursorUtils.getExpireDate(cursor));
						videoMetadata.setExpireDate(
								VUMetadataCursorUtils.getExpiration(mContext, cursor));
						videoMetadata.setPosterUrl(VUMetadataCursorUtils.getThumbUri(cursor));
					}
				} finally {
					// Closed in finally so the cursor is released even if a getter throws.
					cursor.close();
				}
			}
		}
		return videoMetadata;
	}
}
