/*
 * Static helper with no instances that hands loading of an odekake genre thumbnail bitmap for a
 * URI to OdekakeDataHelper.
 */
package com.sonyericsson.video.player.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.sonyericsson.video.dlna.OdekakeDataHelper;

class NotificationThumbnailLoadHelper {

    private NotificationThumbnailLoadHelper() {
    }

    static Bitmap loadOdekakeGenreThumbnail(Context context, Uri uri) {
        return OdekakeDataHelper.loadOdekakeGenreThumbnail(context, uri);
    }
}
