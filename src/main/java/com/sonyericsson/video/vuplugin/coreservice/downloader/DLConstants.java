package com.sonyericsson.video.vuplugin.coreservice.downloader;

/**
 * @hide
 * The class is Constants List.
 */
public class DLConstants {
    /** The video folder name. */
    public static final String VIDEO_FOLDER = "VIDEO";

    /** The video file extension name. */
    public static final String CONTENT_EXTENSION = ".MNV";

    /** The license file extension name. */
    public static final String LICENSE_EXTENSION = ".MNL";

    /** The closed caption data file extension name. */
    public static final String CLOSED_CAPTION_EXTENSION= ".M4T";

    /** temporary file extension name. */
    public static final String CONTENT_EXTENSION_TEMP = ".mnvtmp";

    /** The volume name. */
    public static final String VOLUME_NAME = "external";

    /** The MIME type of license file. */
    public static final String DRM_MIME_TYPE = "application/vnd.marlin.drm.actiontoken+xml";

    /** The MIME type of content file. */
    public static final String VIDEO_MIME_TYPE = "video/vnd.sony.mnv";

    /** The MIME type of closed caption data file. */
    public static final String CLOSED_CAPTION_MIME_TYPE = "application/vnd.sony.m4t";

    /** The license directory name. */
    public static final String LICENSE_DIRECTORY_NAME = "LICENSE";

    /** The license root directory name. */
    public static final String LICENSE_ROOT_DIRECTORY_NAME = "MLN_ROOT";

    /**
     * Space kept for a license file: 1 * 1024 * 1024 = 1,048,576 bytes.
     */
    public static final long LICENSE_FILE_SPACE = 1 * 1024 * 1024;

    /**
     * Space kept for a closed caption file: 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    public static final long CLOSED_CAPTION_FILE_SPACE = 5 * 1024 * 1024;

    public final static int HTTP_OPEN_MAX_RETRIES = 3;
    /**
     * 90 * 1000 = 90,000 milliseconds, i.e. 90 seconds.
     */
    public final static int HTTP_TIMEOUT = 90 * 1000;
    /**
     * 1024 * 4 = 4,096 bytes per stream buffer.
     */
    public final static int STREAM_BUFFER_SIZE = 1024 * 4;

    private DLConstants() {
    }

    /**
     * Matches the -1 that InputStream.read returns at end of stream.
     */
    public final static int END_OF_STREAM = -1;

    public final static long WAIT_RETRIES = 100;
}
