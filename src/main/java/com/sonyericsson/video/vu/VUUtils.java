package com.sonyericsson.video.vu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.video.common.IntentHelper;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.VersionChecker;

import java.io.File;

/**
 * Common utils.
 */
public final class VUUtils {

    /**
     * Mime type of VU.
     */
    public static final String MIME_TYPE_VU = "video/vnd.sony.mnv";

    /**
     * File extensions for VU.
     */
    public static final String VU_FILE_EXTENSION = ".mnv";

    /**
     * File extension for VU Progressive Downoad.
     */
    public static final String VU_PROGRESSIVE_DL_FILE_EXTENSION = ".mnvtmp";

    public static final String VU_CLIENT_XPERIA_NEW_PKG_NAME = "com.draratro.snei.vu";

    public static final String VU_PLUGIN_VUSERVICE_NAME = "com.draratro.snei.vu.vuplugin.VUService";

    private VUUtils() {
        // NOP
    }

    /**
     * Check whether uri points to VU content.
     * @param intentUri uri to check.
     * @param mimetype mimetype of uri.
     * @return True if uri points to VU content and false in other case.
     */
    public static boolean isVUContent(Uri intentUri, String mimetype) {
        // A null uri is never VU content, even when the mime type matches. A matching mime type
        // wins over the path check.
        if (intentUri == null) {
            return false;
        }
        if (MIME_TYPE_VU.equals(mimetype)) {
            return true;
        }
        String path = intentUri.getPath();
        String lowerPath = !TextUtils.isEmpty(path) ? path.toLowerCase() : null;
        // The extension test ignores case. ".mnvtmp" needs its own check because it does not end
        // with ".mnv".
        return !TextUtils.isEmpty(lowerPath) && (lowerPath.endsWith(VU_FILE_EXTENSION) || lowerPath
                .endsWith(VU_PROGRESSIVE_DL_FILE_EXTENSION));
    }

    /**
     * Is VU preview contents or not.
     * @param intent Intent.
     * @return true : VU preview contents, false : not VU preview contents
     */
    public static boolean isVUPreviewContent(Intent intent) {
        String action = intent.getAction();
        // Only the two preview playback actions count. Preview with detail is treated the same as
        // plain preview.
        return ("com.sonyericsson.video.action.START_VU_PREVIEW_PLAYBACK".equals(action)
                || "com.sonyericsson.video.action.START_VU_PREVIEW_PLAYBACK_WITH_DETAIL"
                        .equals(action));
    }

    /**
     * Is VU progressive download contents or not.
     * @param intent Intent.
     * @return true : VU progressive download contents, false : not VU progressive DL
     */
    public static boolean isVUProgressiveDLContentsFromIntent(Intent intent) {
        boolean isVUPDLContents = false;
        Uri targetUri = intent.getData();
        if (targetUri != null) {
            String path = targetUri.getPath();

            if (!TextUtils.isEmpty(path)
                    && path.toLowerCase().endsWith(VU_PROGRESSIVE_DL_FILE_EXTENSION)) {
                long fileSize = -1;
                // -1 marks the size as unknown. The "size" extra is consulted only then. An
                // explicit 0 in the first extra skips the fallback and yields false.
                fileSize = intent.getLongExtra("com.sonyericsson.video.extra.SIZE", fileSize);
                if (fileSize == -1) {
                    // Fall back to the "size" extra.
                    fileSize = intent.getLongExtra("size", -1);
                }
                // A temporary path alone is not enough here; a positive size is also required.
                if (fileSize > 0) {
                    isVUPDLContents = true;
                }
            }
        }
        return isVUPDLContents;
    }

    /**
     * Path-only variant: any ".mnvtmp" path counts, with no size requirement.
     */
    public static boolean isVUProgressiveDLContents(Uri targetUri) {
        boolean isVUPDLContents = false;
        if (targetUri != null) {
            String path = targetUri.getPath();
            if (!TextUtils.isEmpty(path)
                    && path.toLowerCase().endsWith(VU_PROGRESSIVE_DL_FILE_EXTENSION)) {
                isVUPDLContents = true;
            }
        }
        return isVUPDLContents;
    }

    /**
     * Swap/replace tmp MNV extension MNV path. (".mnvtmp" -> ".mnv")
     * 
     * @param tmpFilePath File path which has ".mnvtmp" extension
     * @return MNV path (".mnv")
     */
    public static String switchToMNVFile(String tmpFilePath) {
        // Invalid input returns an empty string rather than throwing. Example: "/d/a.mnvtmp"
        // becomes "/d/a.MNV", with the new extension in upper case.
        String permanentFilePath = "";
        if (!TextUtils.isEmpty(tmpFilePath)
                && tmpFilePath.toLowerCase().endsWith(VU_PROGRESSIVE_DL_FILE_EXTENSION)) {
            int extLength = VU_PROGRESSIVE_DL_FILE_EXTENSION.length();
            permanentFilePath = tmpFilePath.substring(0, (tmpFilePath.length() - extLength))
                    + VU_FILE_EXTENSION.toUpperCase();
        } else {
            Logger.e("Invalid path : " + tmpFilePath);
        }
        return permanentFilePath;
    }

    /**
     * Get MNV Temp file. <br>
     * (LowerCase)
     * 
     * @param mnvPath File path which has ".mnv" extension
     * @return mnvPath - extension( I/O ==> LowerCase(".mnv") ==> LowerCase(".mnvtmp") )
     */
    public static String switchToMNVTempFile(String mnvPath) {
        // Unlike switchToMNVFile, invalid input throws. A ".mnvtmp" path is rejected because it
        // does not end with ".mnv".
        if (TextUtils.isEmpty(mnvPath) || !mnvPath.toLowerCase().endsWith(VU_FILE_EXTENSION)) {
            throw new IllegalArgumentException("mnvPath should be MNV file path.");
        }

        int extLength = VU_FILE_EXTENSION.length();

        // Example: "/d/a.MNV" becomes "/d/a.mnvtmp", with the new extension always in lower case.
        return mnvPath.substring(0, (mnvPath.length() - extLength))
                + VU_PROGRESSIVE_DL_FILE_EXTENSION.toLowerCase();
    }

    /**
     * Get file Id from File Path. (".mnv" file path)
     * 
     * @param filePath ".mnv" file path
     * @return File Id
     */
    public static String getFileIdFromFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        String fileId = null;
        // The name between the last slash and the last dot is taken. Example: "/x/y/abc.mnv" gives
        // "abc". Without a slash or a dot the result is null.
        int lastSlash = filePath.lastIndexOf("/");
        int lastDot = filePath.lastIndexOf(".");
        if ((lastSlash != -1) && (lastDot != -1)) {
            fileId = filePath.substring(lastSlash + 1, lastDot);
        }
        return fileId;
    }

    /**
     * Is download completed content or not.
     * 
     * @param uri uri to check
     * @return true : VU download complete contents, false : Not download completed contents.
     */
    public static boolean isDownloadCompletedContent(Uri uri) {
        if (null != uri && !TextUtils.isEmpty(uri.getPath())) {
            // Only a completed ".mnv" path counts, in any case; ".mnvtmp" gives false.
            return uri.getPath().toLowerCase().endsWith(VU_FILE_EXTENSION);
        } else {
            return false;
        }
    }

    /**
     * Check that Should swap/replace mnvtmp extension MNV path. (".mnvtmp" -> ".mnv")
     * 
     * @param uri uri to check
     * @return true if the path has ".mnvtmp" extension and the file does not exist
     */
    public static boolean isNeedToSwitchMNVTempFilePath(Uri uri) {
        boolean isValidMnvTmpFilePath = false;
        if (null != uri) {
            String targetPath = uri.getPath();
            if (!TextUtils.isEmpty(targetPath)
                    && targetPath.toLowerCase().endsWith(VU_PROGRESSIVE_DL_FILE_EXTENSION)) {
                // A ".mnvtmp" path whose file still exists returns false. Only a missing temporary
                // file calls for switching.
                File tmpFile = new File(targetPath);
                // mnvtmp file does not exist.
                if (!tmpFile.exists()) {
                    isValidMnvTmpFilePath = true;
                }
            }
        }
        return isValidMnvTmpFilePath;
    }

    /**
     * Check that VUClient is installed or not.
     * @return true if VUClient is installed, false in other case.
     */
    public static boolean isVUClientInstalled(Context context) {
        return IntentHelper.ExternalApp.VU_STORE_CLIENT.isAvailable(context);
    }

    public static boolean isVUStoreProviderAvailable(Context context) {
        // -1 means no store provider version could be read.
        return VersionChecker.getCurrentStoreProviderVersion(context) != -1;
    }

    /**
     * Check that cursor item is VU contents or not.
     * 
     * @param cursor cursor to check
     * @param mimeTypeIndex Mime type index
     * @return true if the mime type is VU, false in other case.
     */
    public static boolean isVUContent(Cursor cursor, int mimeTypeIndex) {
        if (cursor == null) {
            return false;
        }
        String mimeType = cursor.getString(mimeTypeIndex);
        // Unlike the uri check, the cursor mime type must match exactly, including case.
        return !TextUtils.isEmpty(mimeType) && MIME_TYPE_VU.equals(mimeType);
    }

}
