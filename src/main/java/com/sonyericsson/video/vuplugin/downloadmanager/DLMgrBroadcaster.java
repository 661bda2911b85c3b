/*
 * Announces download lifecycle events as broadcasts. Start, progress, error and completion each
 * send an Intent with its own action. Every Intent carries the content ID extra so receivers can
 * tell which download the event belongs to. Progress events also carry total and downloaded sizes,
 * a ready-to-play flag and the content path.
 */
package com.sonyericsson.video.vuplugin.downloadmanager;

import android.content.Context;
import android.content.Intent;

class DLMgrBroadcaster {

    private final Context mContext;

    DLMgrBroadcaster(Context context) {
        mContext = context;
    }

    void broadcastItemStarted(String contentId) {
        Intent intent = new Intent();
        intent.setAction("com.draratro.snei.vu.vuplugin.action.DOWNLOAD_START");
        intent.putExtra("com.draratro.snei.vu.vuplugin.extra.CONTENT_ID", contentId);
        mContext.sendBroadcast(intent);
    }

    /**
     * Broadcasts the progress of the downloading.
     * @param contentId
     * @param totalSize total size of the content
     * @param downloadedSize currently downloaded size
     * @param exportable
     * @param path
     */
    void broadcastItemProgress(String contentId, long totalSize, long downloadedSize,
            boolean exportable, String path) {
        // Receivers must read these exact keys. Both sizes are put as long extras, and
        // READY_TO_PLAY holds the exportable flag.
        Intent intent = new Intent();
        intent.setAction("com.draratro.snei.vu.vuplugin.action.DOWNLOAD_PROGRESS");
        intent.putExtra("com.draratro.snei.vu.vuplugin.extra.CONTENT_ID", contentId);
        intent.putExtra("com.draratro.snei.vu.vuplugin.extra.TOTAL_SIZE", totalSize);
        intent.putExtra("com.draratro.snei.vu.vuplugin.extra.DOWNLOADED_SIZE", downloadedSize);
        intent.putExtra("com.draratro.snei.vu.vuplugin.extra.READY_TO_PLAY", exportable);
        intent.putExtra("com.draratro.snei.vu.vuplugin.extra.CONTENT_PATH", path);
        mContext.sendBroadcast(intent);
    }

    /**
     * The error code is passed through unchanged as an int extra under ERROR_CODE.
     */
    void broadcastItemError(String contentId, int error) {
        Intent intent = new Intent();
        intent.setAction("com.draratro.snei.vu.vuplugin.action.DOWNLOAD_ERROR");
        intent.putExtra("com.draratro.snei.vu.vuplugin.extra.CONTENT_ID", contentId);
        intent.putExtra("com.draratro.snei.vu.vuplugin.extra.ERROR_CODE", error);
        mContext.sendBroadcast(intent);
    }

    void broadcastItemCompletion(String contentId) {
        Intent intent = new Intent();
        intent.setAction("com.draratro.snei.vu.vuplugin.action.DOWNLOAD_COMPLETION");
        intent.putExtra("com.draratro.snei.vu.vuplugin.extra.CONTENT_ID", contentId);
        mContext.sendBroadcast(intent);
    }
}
