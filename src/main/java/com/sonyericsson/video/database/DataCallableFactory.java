package com.sonyericsson.video.database;

import android.content.Context;
import android.net.Uri;

import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.player.abs.AbsUtils;
import com.sonyericsson.video.vu.VUUtils;

/**
 * Factory for tasks getting and setting video metadata
 */
public class DataCallableFactory {

    private DataCallableFactory() {
    }

    /**
     * Creates a task getting metadata which fits content type
     *
     * @param context {@link Context}
     * @param uri {@link Uri}
     * @param mimeType {@link String}
     * @param contentUri {@link Uri}
     * @param contentId {@link String}.
     * @param isOnlineContent
     * @param listener {@link IVideoMetadataListener}
     *
     * @return {@link MediaGetTask} or null
     */
    public static MediaGetTask createSpecificMediaGetTask(final Context context, final Uri uri,
            final String mimeType, final Uri contentUri, final String contentId,
            final boolean isOnlineContent, final IVideoMetadataListener listener) {
        MediaGetTask task = null;
        // The order of these checks matters. Online or ABS content wins even if the URI would also
        // match a later check. Content that matches none of them gets null, so callers must handle
        // a missing task.
        if (isOnlineContent || AbsUtils.isAbsContent(uri)) {
            task = new MediaGetTask(new OnlineDataGetCallable(context, uri, contentUri, contentId,
                    mimeType), listener, VideoMetadata.Type.ONLINE);
        } else if (VUUtils.isVUProgressiveDLContents(uri)) {
            task = new MediaGetTask(new ProgDlDataGetCallable(context, uri, contentId), listener,
                    VideoMetadata.Type.PROGDL);
        } else if (VideoTypeChecker.isOdekakeContent(uri)) {
            task = new MediaGetTask(new OdekakeDataGetCallable(context, uri), listener,
                    VideoMetadata.Type.ODEKAKE);
        }
        return task;
    }

    /**
     * Creates a task setting metadata which fits content type
     *
     * @param context {@link Context}
     * @param videoMetadata {@link VideoMetadata}
     * @param type {@link VideoMetadata.Type}
     * @param listener {@link IVideoMetadataListener}
     *
     * @return {@link VideoMetadataSetTask} or null
     */
    public static VideoMetadataSetTask createMetadataSetTask(final Context context,
            final VideoMetadata videoMetadata, final VideoMetadata.Type type,
            final IVideoMetadataListener listener) {
        VideoMetadataSetTask task = null;
        // A null type throws NullPointerException here, because Java cannot switch on a null enum.
        // Types not listed fall through to default and return null.
        switch (type) {
            case ONLINE:
                task = new VideoMetadataSetTask(new OnlineDataSetCallable(videoMetadata, context),
                        listener);
                break;

            case INTERNAL:
                task = new VideoMetadataSetTask(new InternalDataSetCallable(videoMetadata, context),
                        listener);
                break;

            case EXTERNAL:
                task = new VideoMetadataSetTask(new ExternalDataSetCallable(videoMetadata, context),
                        listener);
                break;

            case PROGDL:
                task = new VideoMetadataSetTask(new ProgDlDataSetCallable(videoMetadata, context),
                        listener);
                break;
            case ODEKAKE:
                task = new VideoMetadataSetTask(new OdekakeDataSetCallable(videoMetadata, context),
                        listener);
                break;
            default:
                break;
        }
        return task;
    }
}
