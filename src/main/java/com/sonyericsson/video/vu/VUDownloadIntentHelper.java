package com.sonyericsson.video.vu;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Helper class for creating intents.
 *
 */
public final class VUDownloadIntentHelper {

    /**
     * Creates a new instance of {@link Intent} to cancel a download.
     *
     * @param downloadInfo {@link DownloadInfo}
     * @return {@link Intent}
     */
    public static Intent createCancelDownloadIntent(DownloadInfo downloadInfo) {

        // downloadInfo must not be null.
        String contentId = downloadInfo.getContentId();
        String temporaryFilePath = downloadInfo.getTemporaryFilePath();

        // The content id extra uses the same key as in getDownloadExtras.
        Intent cancelDlIntent = new Intent("com.sonyericsson.video.action.CANCEL_DOWNLOAD");
        cancelDlIntent.putExtra("com.sonyericsson.video.extra.CONTENT_ID", contentId);

        // The temporary path extra is omitted when null or empty, so receivers must handle its
        // absence.
        if (!TextUtils.isEmpty(temporaryFilePath)) {
            cancelDlIntent.putExtra(INTENT_KEY_TEMPORARY_FILE_PATH, temporaryFilePath);
        }

        return cancelDlIntent;
    }

    /**
     * Returns the action to be used for downloading a VU content.
     *
     * @return the action to be used for downloading a VU content
     */
    public static String getDownloadAction() {
        return "com.sonyericsson.video.action.START_DOWNLOAD";
    }

    /**
     * Returns the data to be used for downloading a VU content.
     *
     * @param contentId Media play id.
     * @return the data to be used for downloading a VU content
     */
    public static String getDownloadData(String contentId) {
        // The data is the content id unchanged.
        return contentId;
    }

    /**
     * Returns the extra values to be used for downloading a VU content.
     *
     * @param contentId Media play id.
     * @param contentName Media name.
     * @param isStreamingAvailable {@code true} if streaming is available,
     *                             {@code false} otherwise.
     * @param rentalExpirationDate The rental expiration date
     * @return the extra values to be used for downloading a VU content
     */
    public static Bundle getDownloadExtras(String contentId, String contentName,
            boolean isStreamingAvailable, long rentalExpirationDate) {
        Bundle extra = new Bundle();

        extra.putString("com.sonyericsson.video.extra.CONTENT_ID", contentId);
        extra.putString(Intent.EXTRA_TITLE, contentName);
        extra.putBoolean("com.sonyericsson.video.extra.STREAMING_AVAILABLE", isStreamingAvailable);
        extra.putLong("com.sonyericsson.video.extra.EXPIRATION", rentalExpirationDate);
        // Download extras always mark the content as Available.
        extra.putSerializable("vu_content_type", VUContentType.Available);

        return extra;
    }

    /**
     * Creates a new instance of {@link Intent} to download a video.
     *
     * @param downloadExtras bundle information
     * @return {@link Intent}
     */
    public static Intent createVUDownloadIntent(Bundle downloadExtras) {
        String action = getDownloadAction();

        Intent downloadIntent = new Intent(action);
        // Copies every entry of downloadExtras, normally those from getDownloadExtras.
        downloadIntent.putExtras(downloadExtras);

        return downloadIntent;
    }

    public static final String INTENT_KEY_TEMPORARY_FILE_PATH = "key_temporary_file_path";

    private VUDownloadIntentHelper() {
    }
}
