package com.sonyericsson.video.security;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.sonyericsson.video.common.VideoTypeChecker;

/**
 * Tells whether playing an intent's content reads the device storage.
 */
public class StoragePermissionChecker {

    private StoragePermissionChecker() {
    }

    /**
     * @param intent the playback intent
     * @return true when its data is a local file or a media store item
     */
    public static boolean isRequired(Intent intent) {
        Uri uri = intent != null ? intent.getData() : null;
        return uri != null && (VideoTypeChecker.isLocalContentScheme(uri)
                || ("content".equals(uri.getScheme())
                        && MediaStore.AUTHORITY.equals(uri.getAuthority())));
    }
}
