package com.sonyericsson.video.common;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sonyericsson.video.player.PlaylistSeed;

/**
 * Utilities to check video type.
 */
@SuppressWarnings("deprecation")
public class VideoTypeChecker {

    /** Prefix URI file scheme. */
    public static final String SCHEME_PREFIX_FILE = "file://";

    /** File scheme. */
    public static final String SCHEME_FILE = "file";

    private static final String ODEKAKE_SUFFIX = ".odf";

    private VideoTypeChecker() {
    }

    /**
     * @param scheme to check.
     * @return true, if the scheme is one of online content scheme.
     */
    public static boolean isOnlineContent(String scheme) {
        // Case-insensitive, and a null scheme gives false. Includes dlna and dtcpip, unlike
        // isStreamingUri.
        return "http".equalsIgnoreCase(scheme)
                || "rtsp".equalsIgnoreCase(scheme)
                || "https".equalsIgnoreCase(scheme)
                || "dlna".equalsIgnoreCase(scheme)
                || "dtcpip".equalsIgnoreCase(scheme);
    }

    /**
     * @param uri to check.
     * @return true, if the uri is streaming uri.
     */
    public static boolean isStreamingUri(Uri uri) {
        if (uri == null) {
            throw new IllegalArgumentException("uri is not allowed to be null");
        }
        // Case-sensitive and limited to http and https. "HTTP" or rtsp do not count as streaming
        // here.
        return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
    }

    /**
     * Checks if it is a valid uri
     * @param uri
     * @return true, if this is valid distant content uri
     */
    public static boolean isValidMediaProviderUri(final Uri uri) {
        // Plain string prefix match, so the external video uri itself and any uri under it count
        // as valid.
        return uri
                .toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString());
    }

    /**
     * check for DTCP contents.
     *
     * @param mimetype for checking DTCP contents
     * @return true, if mime type is whether application/x-dtcp1 or application/x-dtcp1-nonsecure
     */
    public static boolean isDtcpIpContent(final String mimetype) {
        return "application/x-dtcp1".equals(mimetype)
                || "application/x-dtcp1-nonsecure".equals(mimetype);
    }

    /**
     * check for Odekake contents.
     *
     * @param uri to check.
     * @return true, if uri is one of Odekake content.
     */
    public static boolean isOdekakeContent(final Uri uri) {
        return uri != null && isOdekakeContent(uri.getPath());
    }

    /**
     * check for Odekake contents.
     *
     * @param path to check.
     * @return true, if path is one of Odekake content.
     */
    public static boolean isOdekakeContent(final String path) {
        // The suffix match ignores case, so "/sdcard/Clip.ODF" counts. Null or empty paths do not.
        return !TextUtils.isEmpty(path)
                && path.toLowerCase().endsWith(ODEKAKE_SUFFIX);
    }

    /**
     * Check if the given uri is of local content scheme or not.
     *
     * @param uri the uri to be checked.
     * @return {@code true} if the given uri is in local content scheme.
     */
    public static boolean isLocalContentScheme(final Uri uri) {
        boolean result = false;
        if (uri != null) {
            final String uriScheme = uri.getScheme();
            // A uri with no scheme, such as a bare path, counts as local.
            if (SCHEME_FILE.equals(uriScheme) || TextUtils.isEmpty(uriScheme)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Check if the given uri is not of media store and video db content scheme or not.
     *
     * @param uri the uri to be checked.
     * @return {@code true} if the given uri is not in media store and videodb content scheme.
     */
    public static boolean isNotMediaStoreAndVideoDbContent(Uri uri) {
        // A null uri gives true. Non-content schemes such as file or http always give false.
        return (uri == null || ("content".equals(uri.getScheme())
                && (!MediaStore.AUTHORITY.equals(uri.getHost())
                && !"com.sonyericsson.video.metadata.provider.metadataprovider"
                        .equals(uri.getHost()))));
    }

    /**
     * Checks if it is a streaming content and a uri of a dummy thumbnail is given.
     * In such case we cannot retrieve a video frame.
     * @param uri the uri representing the streaming content.
     * @param mimeType the mime type currently in use.
     * @param intent possible intent that is used for the start
     */
    public static boolean isVideoFrameRetrievableStreamingContent(Uri uri, String mimeType, Intent intent) {
        boolean result = true;
        // Without an intent, or for DTCP-IP content, a frame is never retrievable.
        if (intent != null && !isDtcpIpContent(mimeType)) {
            ImageResource imageResource = (ImageResource) intent.getParcelableExtra("key_thumbnail_image_resource");
            if (imageResource != null) {
                String imageResourceUri = imageResource.getUri();
                if (!TextUtils.isEmpty(imageResourceUri)) {
                    // A thumbnail with an online scheme refuses retrieval. An empty thumbnail uri
                    // leaves the result unchanged.
                    result = !isOnlineContent(Uri.parse(imageResourceUri).getScheme());
                }
            }

            PlaylistSeed seed = intent.getParcelableExtra("playlist_seed");
            // A playlist seed of any non-zero type refuses retrieval.
            if (seed != null && seed.getParams().getType() != 0) {
                result = false;
            }

            if (result) {
                // Checked last, and only while the result is still true. Reaching it with a null
                // uri throws from isStreamingUri.
                result = isStreamingUri(uri);
            }
        } else {
            result = false;
        }
        return result;
    }
}
