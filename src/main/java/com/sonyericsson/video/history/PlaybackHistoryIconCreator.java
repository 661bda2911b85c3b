/*
 * Chooses a playback-history icon only for camera-recorded videos. createIcon returns null for
 * other content, so createContentValues in PlaybackHistoryInfo then writes no icon column. For
 * camera content it looks up a resource id from the camera file type and the frame size.
 */
package com.sonyericsson.video.history;

import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.metadata.FileTypeIconResourceIdRetriever;
import com.sonyericsson.video.metadata.common.VideoMetadata;

/**
 * Creates an icon for playback history.
 */
class PlaybackHistoryIconCreator {

    private PlaybackHistoryIconCreator() {
    }

    static ImageResource createIcon(final VideoMetadata videoMetadata) {
        return videoMetadata.isCameraContent() ? createCameraIcon(videoMetadata) : null;
    }

    private static ImageResource createCameraIcon(final VideoMetadata videoMetadata) {
        // Width and height are passed along with the file type, so the chosen icon can vary with
        // resolution as well as with type.
        int iconResId = FileTypeIconResourceIdRetriever.getCameraIcon(
                videoMetadata.getCameraFileType(), videoMetadata.getWidth(),
                videoMetadata.getHeight());

        return new ImageResource.Builder()
                .setImageResId(iconResId)
                .build();
    }

}
