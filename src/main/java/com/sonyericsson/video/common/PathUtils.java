package com.sonyericsson.video.common;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import com.sonyericsson.video.vuplugin.device.Storage;
import com.sonyericsson.video.vuplugin.device.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides path utilities.
 */
public class PathUtils {

    /**
     * Preload file prefix.
     */
    public static final String PRELOAD_CONTENT_PREFIX = "preload_";

    /**
     * The primary external storage root is resolved once, at class load. isInternalStorageRoot and
     * the preload directory both compare against it.
     */
    private static final String INTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory()
            .getPath();
    /**
     * Preload content directory.
     */
    private static final String PRELOAD_CONTENT_DIRECTORY = Environment.DIRECTORY_MOVIES;

    private PathUtils() {
        // Unused
    }

    /**
     * Changes a URI's suffix to the given extension. Note that scheme must be
     * "file" and the URL must have a dot to indicate the following extension.
     *
     * @param uri The original URI
     * @param extension The extension that should be used. Dot should be
     *            included.
     * @return The new URI with the new extension or <code>null</code> if the
     *         original URI is invalid or does not contain an extension.
     */
    public static Uri changeUriExtension(Uri uri, String extension) {
        Uri targetUri = null;
        if (uri != null && extension != null) {
            String scheme = uri.getScheme();
            if (scheme != null && scheme.equals(ContentResolver.SCHEME_FILE)) {
                String uriPath = uri.getPath();
                if (uriPath != null) {
                    // Only the text after the last dot is replaced, and the extension must carry
                    // its own dot. Example: /sdcard/a.b/clip.mp4 with ".srt" gives
                    // /sdcard/a.b/clip.srt.
                    int dotPos = uriPath.lastIndexOf(".");
                    if (dotPos != -1 && dotPos > uriPath.lastIndexOf("/")) {
                        String newPath = uriPath.substring(0, dotPos) + extension;
                        targetUri = Uri.fromFile(new File(newPath));
                    }
                }
            }
        }
        return targetUri;
    }

    /**
     * Checks if a file with the given suffix/extension exist for this file.
     * <p>
     * Note that this method operates over multiple files. The {@code suffix}
     * needs to be set to the extension that should be checked.
     * </p>
     * <p>
     * Example: {@code example.png} has an additional suffix {@code .old} and
     * will query for {@code example.old}.
     * </p>
     *
     * @param uri The {@code file://} Uri including path to file, must not be
     *            {@code null}.
     * @param suffix The new suffix/extension, must not be {@code null}.
     * @return {@code true} if the new file exist, otherwise {@code false}.
     */
    public static boolean hasExtraFile(Uri uri, String suffix) {
        boolean result = false;
        Uri changedUri = changeUriExtension(uri, suffix);
        if (changedUri != null) {
            // Only a file-scheme Uri that has an extension gets checked on disk. Anything else
            // returns false.
            File file = new File(changedUri.getPath());
            result = file.exists();
        }
        return result;
    }

    /**
     * Extract the parent path from a specified path.
     *
     * @param path The URI path.
     * @return The parent part of the path. If path is null or empty then null
     *         is returned.
     */
    public static String getParentPath(String path) {
        String parentPath = null;
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Example: "/a/b/c.mp4" gives "/a/b", and "/a/b/" gives "/a/b".
        int lastPos = path.lastIndexOf('/');
        parentPath = path.substring(0, lastPos);
        return parentPath;
    }

    /**
     * Checks if file with the given path is stored in camera folder.
     *
     * @param context A valid Context.
     * @param path The URI path, must not be {@code null}.
     * @return True if file is stored in camera folder otherwise false.
     */
    public static boolean isStoredCameraFolder(Context context, String path) {
        if (context == null) {
            throw new IllegalArgumentException("context is not allowed to be null");
        }

        // The path must start with "<volume>/DCIM/" for some mounted volume. With no known
        // volumes, any "/DCIM/" segment anywhere in the path counts.
        if (!TextUtils.isEmpty(path)) {
            List<String> volumeList = getVolumeList(context);
            if (!volumeList.isEmpty()) {
                for (String volume : volumeList) {
                    String cameraDir = volume + "/" + Environment.DIRECTORY_DCIM + "/";
                    if (path.startsWith(cameraDir)) {
                        return true;
                    }
                }
            } else {
                return path.contains("/" + Environment.DIRECTORY_DCIM + "/");
            }
        }
        return false;
    }

    /**
     * Checks if file with the given path is stored in camera folder.
     *
     * @param context A valid Context.
     * @param path The URI path, must not be {@code null}.
     * @param cameraList The camera folder path.
     * @return True if file is stored in camera folder otherwise false.
     */
    public static boolean isStoredCameraFolder(Context context, String path,
            List<String> cameraList) {
        // Entries are matched as plain prefixes, so they should end with "/" like those from
        // getCameraFolderList. An empty list falls back to matching any "/DCIM/" segment.
        if (context == null || cameraList == null) {
            throw new IllegalArgumentException("context is not allowed to be null");
        }

        if (!TextUtils.isEmpty(path)) {
            if (!cameraList.isEmpty()) {
                for (String cameraDir : cameraList) {
                    if (path.startsWith(cameraDir)) {
                        return true;
                    }
                }
            } else {
                return path.contains("/" + Environment.DIRECTORY_DCIM + "/");
            }
        }
        return false;
    }

    /**
     * Get list of camera folders.
     *
     * @param context A valid Context.
     * @return Get list of camera folders.
     */
    public static List<String> getCameraFolderList(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is not allowed to be null");
        }

        // Example: volume "/storage/emulated/0" gives "/storage/emulated/0/DCIM/". The list is
        // empty when volumes cannot be listed.
        List<String> cameraFolderList = new ArrayList<String>();
        List<String> volumeList = getVolumeList(context);
        for (String volume : volumeList) {
            String cameraDir = volume + "/" + Environment.DIRECTORY_DCIM + "/";
            cameraFolderList.add(cameraDir);
        }
        return cameraFolderList;
    }

    /**
     * Check whether specified content is part of preload content.
     *
     * @param context A valid Context.
     * @param path A valid path to check.
     * @return True if specified content is part of preload otherwise false.
     */
    public static boolean isPreloadContent(Context context, String path) {
        if (context == null) {
            throw new IllegalArgumentException("context is not allowed to be null");
        }
        boolean result = false;
        if (!TextUtils.isEmpty(path)) {
            // The file name must start with "preload_" and sit directly in the Movies directory of
            // primary storage. contentDirectory strips the name and its leading slash. Example:
            // <root>/Movies/preload_a.mp4 matches, but <root>/Movies/x/preload_a.mp4 does not.
            String filename = Uri.parse(path).getLastPathSegment();
            if (!TextUtils.isEmpty(filename)) {
                if (filename.startsWith(PRELOAD_CONTENT_PREFIX)) {
                    String contentDirectory = path.substring(0, path.length()
                            - filename.length() - 1);
                    String preloadDirectory = getPreloadContentDirectoryPath();
                    if (!TextUtils.isEmpty(preloadDirectory)
                            && preloadDirectory.equals(contentDirectory)) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Checks whether specified path is internal storage root.
     *
     * @param path A valid path to check.
     * @return True if specified path is internal storage root otherwise false.
     */
    public static boolean isInternalStorageRoot(String path) {
        return INTERNAL_STORAGE_PATH.equals(path);
    }

    /**
     * Checks whether specified path is external storage root.
     *
     * @param context A valid Context.
     * @param path A valid path to check.
     * @return True if specified path is external storage root otherwise false.
     */
    public static boolean isExternalStorageRoot(Context context, String path) {
        if (context == null) {
            throw new IllegalArgumentException("Null context is not allowed");
        }
        boolean result = false;
        // Only card and USB storage count, compared by exact string, so a trailing slash prevents
        // a match. Returns false when getVolumeType is unavailable.
        if (!TextUtils.isEmpty(path) && PlatformApi.STORAGE_MANAGER.isGetVolumeTypeSupport()) {
            StorageUtil storageUtils = new StorageUtil(context);
            List<Storage> storageList = storageUtils.getSupportedStorageList();
            for (Storage storage : storageList) {
                if ((storage.getStorageType() == Storage.StorageType.EXTERNAL_CARD
                        || storage.getStorageType() == Storage.StorageType.EXTERNAL_USB)) {
                    if (storage.getStoragePath().equals(path)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Checks whether the given path is valid for the application to access.
     * <p>
     * A valid path is either a schema with a scheme (like content://) or a
     * local file starting with a "/".
     *
     * @param path The path to verify.
     * @return True if the path is a valid path, false if the path is
     *         <code>null</code> or cannot be accessed by the application.
     */
    public static boolean isValidPath(String path) {
        boolean ret = false;
        if (path != null) {
            Uri uri = Uri.parse(path);
            if (uri.getScheme() != null || path.startsWith("/")) {
                ret = true;
            }
        }
        return ret;
    }

    private static String getPreloadContentDirectoryPath() {
        return INTERNAL_STORAGE_PATH + "/" + PRELOAD_CONTENT_DIRECTORY;
    }

    /**
     * Get the list of mounted volumes.
     *
     * @param context A valid Context.
     * @return List of volume path.
     */
    public static List<String> getVolumeList(Context context) {
        List<String> ret = new ArrayList<String>();
        StorageManager sm = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        // Returns an empty list when there is no StorageManager or getVolumeList is not present.
        if (sm != null && PlatformApi.STORAGE_MANAGER.isGetVolumeListSupport()) {
            StorageVolume[] volumeList = sm.getVolumeList();
            for (StorageVolume volume : volumeList) {
                ret.add(volume.getPath());
            }
        }
        return ret;
    }
}
