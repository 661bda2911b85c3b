/*
 * Supplies a delete callback that clears playback history for a deleted local file. The path
 * becomes a file uri, and that record is always deleted. When VUUtils reports a completed download
 * whose derived VU uri is progressive-download content, that record is deleted first.
 */
package com.sonyericsson.video.history;

import android.content.Context;
import android.net.Uri;

import com.sonyericsson.video.common.DeleteUtils;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.vu.VUUtils;

/**
 * DeleteUtils.OnDeletedListener Factory for Video app Local contents.
 */
public class OnDeletedListenerFactory {

    /**
     * Creates the DeleteUtils.OnDeletedListener for Video app Local contents.
     *
     * @return OnDeletedListener
     */
    public static DeleteUtils.OnDeletedListener create() {
        return new DeleteUtils.OnDeletedListener() {
            @Override
            public void onDeleted(final Context context, final String path) {
                PlaybackHistoryUpdater playbackHistoryUpdater = new PlaybackHistoryUpdater(context);
                Uri uri = new Uri.Builder().scheme("file").authority("").path(path).build();
                if (VUUtils.isDownloadCompletedContent(uri)) {
                    Uri vuUri = getVUUri(uri);
                    if (VUUtils.isVUProgressiveDLContents(vuUri)) {
                        VideoMetadata videoMetadata = new VideoMetadata(vuUri, null);
                        playbackHistoryUpdater.delete(videoMetadata);
                    }
                }
                VideoMetadata videoMetadata = new VideoMetadata(uri, null);
                playbackHistoryUpdater.delete(videoMetadata);
            }
        };
    }

    private static Uri getVUUri(final Uri uri) {
        boolean isNeedToSwitchMNVTempFilePath = VUUtils.isNeedToSwitchMNVTempFilePath(uri);
        Uri returnUri = uri;
        // The temp-file form is built only when isNeedToSwitchMNVTempFilePath returns false;
        // otherwise the input uri is returned unchanged.
        if (!isNeedToSwitchMNVTempFilePath) {
            String vuuriStr = VUUtils.switchToMNVTempFile(uri.toString());
            returnUri = Uri.parse(vuuriStr);
        }
        return returnUri;
    }
}
