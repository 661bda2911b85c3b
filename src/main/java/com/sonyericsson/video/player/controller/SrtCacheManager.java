package com.sonyericsson.video.player.controller;

import android.content.Context;
import android.text.TextUtils;

import com.sonyericsson.video.common.FileDecoder;
import com.sonyericsson.video.common.Logger;

import java.io.File;

/**
 * Controller class to do cache handling of srt file.
 */
public final class SrtCacheManager {

    /**
     * The decoded files live in this subdirectory of the external cache directory.
     */
    private static final String DECODED_SUBTITLE_CACHE_DIR = "subtitle"; // Not localized

    /**
     * The path of the original subtitle file that the cached copy was last decoded from.
     */
    private static String sCachedSubtitleFile;

    private SrtCacheManager() {
    }

    /**
     * Returns the path to an subtitle file.
     *
     * @param context The application context
     * @param subtitleFile The path to the original subtitle file.
     * @return The path to the (differently encoded) subtitle.
     */
    public static String getSrtPath(Context context, String subtitleFile) {
        // Empty paths are rejected just like null ones, with the same exception.
        if (context == null || TextUtils.isEmpty(subtitleFile)) {
            throw new IllegalArgumentException("Args cannnot be null");
        }
        String currentSrtFile = subtitleFile;
        // A null result means there is no external cache directory, and the original path is then
        // returned unchanged.
        File cachedFile = getCachedFile(context, subtitleFile);
        if (cachedFile != null) {
            if (cachedFile.exists() && subtitleFile.equals(sCachedSubtitleFile)) {
                currentSrtFile = cachedFile.getAbsolutePath();
            } else {
                // On a miss, every file under the subtitle cache directory is removed before
                // decoding again. The directories themselves are kept.
                delete(cachedFile.getParentFile());
                currentSrtFile = FileDecoder.decodeToUTF8(context, subtitleFile, DECODED_SUBTITLE_CACHE_DIR);
                sCachedSubtitleFile = subtitleFile;
            }
        }
        return currentSrtFile;
    }

    private static File getCachedFile(Context context, String subtitleFile) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            return null;
        }
        // The copy is named after the file name only. For example, /a/x.srt and /b/x.srt both
        // map to <cache>/subtitle/x.srt, so getSrtPath() also checks which file it came from.
        return new File(new File(cacheDir, DECODED_SUBTITLE_CACHE_DIR), new File(subtitleFile).getName());
    }

    private static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isFile()) {
            boolean ret = file.delete();
            if (!ret) {
                Logger.w("Cannot delete file: " + file.getAbsolutePath());
            }
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    delete(files[i]);
                }
            }
        }
    }
}
