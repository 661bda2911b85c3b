/*
 * Saves the playback bookmark of a progressive-download video along with the current size of its
 * file, using PlaybackHistoryUpdater on whatever thread runs call(). The constructor rejects a
 * missing context, metadata, URI or URI path. call() measures the file at the URI path, or the
 * path VUUtils.switchToMNVFile derives when that file is absent, and writes only when one of them
 * exists.
 */
package com.sonyericsson.video.database;

import android.content.Context;

import com.sonyericsson.video.history.PlaybackHistoryUpdater;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.vu.VUUtils;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Callable to set media information for a
 * progressive downloaded video file
 */
public class ProgDlDataSetCallable implements Callable<Boolean> {

	private final Context mContext;
	private final VideoMetadata mVideoMetadata;

	/**
	 * Constructor
	 * @param videoMetadata data to set
	 * @param context application context
	 */
	public ProgDlDataSetCallable(VideoMetadata videoMetadata, Context context) {
		if (context == null || videoMetadata == null
				|| videoMetadata.getUri() == null
				|| videoMetadata.getUri().getPath() == null) {
			throw new IllegalArgumentException(
					"context, data, getUri(), getPath() should not be null");
		}

		// set members
		mContext = context;
		mVideoMetadata = videoMetadata;
	}

	@Override
	public Boolean call() throws Exception {
		PlaybackHistoryUpdater updater = new PlaybackHistoryUpdater(mContext);
		long fileSize = getFileSize(mVideoMetadata.getUri().getPath());
		// A size of -1 means neither file was found, so false is returned and no history row is
		// written.
		if (fileSize < 0) {
			return false;
		} else {
			updater.updateBookmarkAndFileSize(
					mVideoMetadata.getUri(),
					mVideoMetadata.getBookmark(),
					fileSize);
			return true;
		}
	}

	private long getFileSize(String path) {
		long fileSize = -1;

		File file = new File(path);
		if (file.exists()) {
			fileSize = file.length();
		} else {
			// The alternative file is checked only when the original path does not exist.
			String mnvFilePath = VUUtils.switchToMNVFile(path);
			File mnvFile = new File(mnvFilePath);
			if (mnvFile.exists()) {
				fileSize = mnvFile.length();
			}
		}
		return fileSize;
	}
}
