/*
 * Saves a video frame as a JPEG file and reports its uri. createThumbnailAsync starts a new thread
 * per call, fetches a Bitmap from the loader, writes it under a random UUID name in the directory
 * from Utils.getExternalFilesDir, and calls the listener with the file uri. On each failure path
 * it passes null instead. The listener is invoked on that worker thread, not the caller's.
 */
package com.sonyericsson.video.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.Utils;
import com.sonyericsson.video.player.service.VideoFrameThumbnailLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ThumbnailFileCreator {

    /**
     * Compression quality on Bitmap.compress's 0–100 scale.
     */
    private static final int JPEG_QUALITY = 80;
    private final Context mContext;

    /**
     * Receives the video uri together with the saved image's file uri, or null when no file was
     * produced.
     */
    interface Listener {
        void onFileCreated(Uri videoUri, Uri imageUri);
    }

    public ThumbnailFileCreator(Context context) {
        mContext = context;
    }

    public void createThumbnailAsync(final Uri videoUri,
            final VideoFrameThumbnailLoader loader, final Listener listener) {

        Thread thread = new Thread(new Runnable() {
           @Override
           public void run() {
               // A null loader, a null Bitmap and a failed write all report a null image uri, so
               // each path calls the listener once.
               if (loader == null) {
                   listener.onFileCreated(videoUri, null);
               } else {
                   Bitmap bitmap = loader.getThumbnail(videoUri);
                   if (bitmap == null) {
                       listener.onFileCreated(videoUri, null);
                   } else {
                       File savedFile = createJpegFile(mContext, bitmap);
                       // When the file cannot be written, a null image uri is reported.
                       if (savedFile != null) {
                           Uri imageUri = Uri.fromFile(savedFile);
                           listener.onFileCreated(videoUri, imageUri);
                       } else {
                           listener.onFileCreated(videoUri, null);
                       }
                   }
               }
           }
        });
        thread.start();
    }

    /**
     * Creates an empty file with a fresh name, writes the Bitmap into it as JPEG, and returns the
     * file only if compression succeeded.
     */
    private File createJpegFile(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File savedFile = null;
        String fileName = createFileName();
        String dirPath = Utils.getExternalFilesDir(context);
        File file = new File(dirPath, fileName);
        try {
            // createNewFile returns false when the name already exists; with a UUID name that is
            // unlikely, but it still yields null instead of overwriting.
            boolean created = file.createNewFile();
            if (!created) {
                return null;
            }
        } catch (IOException e) {
            Logger.e("Failed to create file: " + e.getMessage());
            return null;
        }
        boolean result = false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress returns false when the Bitmap could not be written, which leads to the file
            // being deleted below.
            result = bitmap.compress(
                    Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (FileNotFoundException e) {
            Logger.e("File not found: " + e.getMessage());
        } finally {
            // Closed in finally so the stream is released whether or not compress succeeded.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.e("Failed to close file: " + e.getMessage());
                }
            }
        }
        // A failed write deletes the empty or partial file so no unusable thumbnail is left on
        // disk.
        if (result) {
            savedFile = file;
        } else {
            file.delete();
        }
        return savedFile;
    }

    /**
     * The file name is a random UUID string with no extension.
     */
    private static String createFileName() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }
}
