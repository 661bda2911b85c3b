/*
 * Maps a Uri and MIME type to one HistoryType by testing rules in a fixed order, where the first
 * match wins. The camera folder list is read once in the constructor and reused by every
 * getHistoryType call.
 */
package com.sonyericsson.video.history.provider;

import android.content.Context;
import android.net.Uri;

import com.sonyericsson.video.common.PathUtils;
import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.player.abs.AbsUtils;
import com.sonyericsson.video.vu.VUUtils;

import java.util.List;

/**
 * Checks the {@link HistoryType}.
 */
public class HistoryTypeChecker {
    public enum HistoryType {
        STREAMING, DTCP_IP, LOCAL_CONTENT, CAMERA, VU, ODEKAKE,
    }

    private final Context mContext;
    private final List<String> mCameraFolderList;

    /**
     * Creates a new {@link HistoryTypeChecker}.
     * @param context The context
     */
    public HistoryTypeChecker(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameters should not be null");
        }
        mContext = context;
        // Computed once, so camera folders that change after construction are not seen by later
        // checks.
        mCameraFolderList = PathUtils.getCameraFolderList(context);
    }

    /**
     * Returns a {@link HistoryType} based on Uri and Mime type.
     * @param uri The Uri.
     * @param mimeType The Mime type.
     * @return The history type.
     */
    public HistoryType getHistoryType(Uri uri, String mimeType) {
        HistoryType ret = null;
        // Only the case where both are null is rejected; either one alone is passed on to the
        // checks below.
        if (uri == null && mimeType == null) {
            throw new IllegalArgumentException("uri and mimeType is required");
        }
        if (AbsUtils.isAbsContent(uri) || VUUtils.isVUContent(uri, mimeType)) {
            ret = HistoryType.VU;
        } else if (VideoTypeChecker.isOdekakeContent(uri)) {
            ret = HistoryType.ODEKAKE;
        } else if (VideoTypeChecker.isDtcpIpContent(mimeType)) {
            // Order matters: a Uri with a local scheme still yields DTCP_IP when isDtcpIpContent
            // accepts the MIME type.
            ret = HistoryType.DTCP_IP;
        } else if ((uri != null) && VideoTypeChecker.isLocalContentScheme(uri)) {
            String path = uri.getPath();
            boolean isCameraContent = PathUtils.isStoredCameraFolder(mContext, path,
                    mCameraFolderList);
            if (isCameraContent) {
                ret = HistoryType.CAMERA;
            } else {
                ret = HistoryType.LOCAL_CONTENT;
            }
        } else {
            // Whatever the checks above reject ends here, including a null uri with an unmatched
            // MIME type.
            ret = HistoryType.STREAMING;
        }
        return ret;
    }
}
