package com.sonyericsson.video.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.video.bitmapmanager.BitmapLoadOption;
import com.sonyericsson.video.bitmapmanager.BitmapManager;
import com.sonyericsson.video.bitmapmanager.IAsyncLoader;
import com.sonyericsson.video.bitmapmanager.ICacheRemovable;
import com.sonyericsson.video.bitmapmanager.ILoaderClosable;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.VideoTypeChecker;

import java.net.URLDecoder;
import java.util.HashMap;

/**
 * VideFrameLoader extracts bitmap from a video file.
 *
 */
public class VideoFrameLoader implements IAsyncLoader {

    private static final String QUERY_KEY = "position";

    /**
     * Set to null by destroy. Extraction that finds null returns no bitmap.
     */
    private MediaMetadataRetriever mRetriever;

    /**
     * static factory method
     * @param uri uri for video
     * @return VideoFrameLoader for the specified uri
     */
    public static VideoFrameLoader create(final Uri uri) {
        if (uri == null) {
            throw new IllegalArgumentException("uri should not be null!");
        }
        return new VideoFrameLoader(uri);
    }

    private VideoFrameLoader(final Uri uri) {
        mRetriever = createMediaMetadataRetriever(uri);
    }

    /**
     * Release system resources associated with the Loader.
     * @param bitmapManager
     */
    public void destroy(final BitmapManager bitmapManager) {

        final MediaMetadataRetriever retriever;
        // Swapping under the lock means only one caller gets the retriever to release. Extraction
        // reads the field under the same lock.
        synchronized (this) {
            retriever = mRetriever;
            mRetriever = null;
        }

        if (retriever != null) {
            if (bitmapManager != null) {
                // When a manager is given, release happens through its close callback rather than
                // immediately.
                bitmapManager.closeCustomLoader(new ILoaderClosable() {
                    @Override
                    public void close() {
                        try {
                            retriever.release();
                        } catch (java.io.IOException e) {
                            // Nothing left to release.
                        }
                    }
                });
            } else {
                try {
                    retriever.release();
                } catch (java.io.IOException e) {
                    // Nothing left to release.
                }
            }
        }
    }

    /**
     * load an video bitmap
     * @param uri uri for the video, which points to a video file and has
     * position parameter specified. e.g.
     * <li>file:///UgcDir/V0001.mp4?position=123456
     * @param mimeType mime type
     * @param bitmapOption required option for bitmap such as bitmap with and height
     * @param identifier identifier to identify the bitmap
     * @param callback call back to be notified when the bitmap is loaded
     * @param tag tag object
     */
    @Override
    public Error loadBitmap(final Uri uri, final String mimeType,
            final BitmapLoadOption bitmapOption, final long identifier,
            final Callback callback, final Object tag) {

        if ((uri == null) || TextUtils.isEmpty(uri.getPath())
                || (bitmapOption == null) || (callback == null)) {
            Logger.w("callback, bitmapOption, uri or uri.getPath() should not be null!");
            return Error.InvalidArgument;
        }

        Error result = Error.None;
        Bitmap resultBmp;

        // Streaming uris are handled without a position parameter.

        if(VideoTypeChecker.isStreamingUri(uri))
        {
            resultBmp = doExtractBitmap(bitmapOption);
        }
        else
        {
            // Non-streaming uris need a numeric position. A missing, empty or unparsable value,
            // e.g. "position=abc", gives InvalidArgument before any extraction.
            Long position = getPosition(uri);
            if (position == null) {
                return Error.InvalidArgument;
            }
            resultBmp = doExtractBitmap(position, bitmapOption);
        }

        // A failed extraction is also reported as InvalidArgument, and the callback is not called.
        if (resultBmp == null) {
            result = Error.InvalidArgument;
            Logger.w("Bitmap is null");
        } else {
            callback.onLoaded(tag, resultBmp);
        }

        return result;
    }

    @Override
    public ICacheRemovable getCacheRemovable() {
        return null;
    }

    private Long getPosition(final Uri uri) {
        Long position = null;
        String param = uri.getQueryParameter(QUERY_KEY);
        if (TextUtils.isEmpty(param)) {
            Logger.w("Query parameter should not be null!");
        } else {
            try {
                position = Long.parseLong(param);
            } catch (NumberFormatException e) {
                Logger.w(e.toString());
            }
        }
        return position;
    }

    private Bitmap doExtractBitmap(final long position,
            final BitmapLoadOption bitmapOption) {

        Bitmap bitmap = null;
        final MediaMetadataRetriever retriever;
        Bitmap orgBitmap = null;
        synchronized (this) {
            retriever = mRetriever;
        }
        if (retriever != null) {
            // getFrameAtTime takes microseconds. OPTION_CLOSEST_SYNC returns the nearest sync
            // frame, which may not be exactly at position.
            orgBitmap = retriever
                    .getFrameAtTime(position,
                            MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        }
        if (orgBitmap != null) {
            bitmap = resizeBitmap(orgBitmap, bitmapOption);
        }

        return bitmap;
    }

    private Bitmap doExtractBitmap(final BitmapLoadOption bitmapOption) {
        Bitmap bitmap = null;
        final MediaMetadataRetriever retriever;
        Bitmap orgBitmap = null;
        synchronized (this) {
            retriever = mRetriever;
        }
        if (retriever != null) {
            // Without a time argument the retriever picks the frame itself.
            orgBitmap = retriever.getFrameAtTime();
        }
        if (orgBitmap != null) {
            bitmap = resizeBitmap(orgBitmap, bitmapOption);
        }

        return bitmap;
    }

    private MediaMetadataRetriever createMediaMetadataRetriever(
            final Uri uri) {
        MediaMetadataRetriever retriever = null;
        try {
            // The retriever is returned even if setDataSource fails, so this never returns null
            // once construction succeeds. Later frame requests then yield whatever it reports for
            // an unset source.
            retriever = new MediaMetadataRetriever();

            if(VideoTypeChecker.isStreamingUri(uri))
            {

                // Streaming uris are passed to the retriever in decoded form.

                String decodedUriString = URLDecoder.decode(uri.toString(), "UTF-8");
                // No extra request headers are sent to the streaming source.
                HashMap<String, String> mHeader = new HashMap<String, String>();
                retriever.setDataSource(decodedUriString, mHeader);
            }
            else
            {
                // setDataSource can throw IllegalArgumentException
                retriever.setDataSource(uri.getPath());
            }
        } catch (IllegalArgumentException e) {
            Logger.e("Cannot create MediaMetadataRetriever because of IllegalArgumentException");
        } catch (Exception ex) {
            Logger.e("Cannot create MediaMetadataRetriever");
        }

        return retriever;
    }

    private Bitmap resizeBitmap(final Bitmap bitmap,
            final BitmapLoadOption bitmapOption) {

        // Scales and centre-crops to exactly the requested width and height. OPTIONS_RECYCLE_INPUT
        // recycles the source frame, so it must not be used afterwards.
        Bitmap resizedBitmap = ThumbnailUtils.extractThumbnail(bitmap,
                bitmapOption.getWidth(), bitmapOption.getHeight(),
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return resizedBitmap;
    }

    /**
     * Generate uri for a frame extracted from a video at specified position
     * @param videoUri uri for the video file
     * @param pos position to retrieve
     * @return uri containing data source and position
     */
    public static Uri createVideoFrameUri(final Uri videoUri, final long pos) {

        // Negative positions are rejected here, so getPosition only sees values from this method
        // or hand-built uris.
        if ((videoUri == null) || TextUtils.isEmpty(videoUri.getPath())
                || (pos < 0)) {
            throw new IllegalArgumentException("Invalid args!");
        }

        Uri.Builder builder = videoUri.buildUpon().appendQueryParameter(
                QUERY_KEY, String.valueOf(pos));
        return builder.build();
    }
}
