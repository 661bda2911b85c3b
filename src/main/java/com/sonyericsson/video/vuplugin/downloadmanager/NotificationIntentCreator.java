/*
 * Builds the Intent that a tap on a download notification starts: a VIEW of the file with a vendor
 * MIME type when a path is known and the type is READY_TO_WATCH or COMPLETE, otherwise the launch
 * intent of this app's own package.
 */
package com.sonyericsson.video.vuplugin.downloadmanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sonyericsson.video.vuplugin.VUError;

import java.io.File;

/**
 * What a tap on a download notification opens: the video once it can be watched, otherwise the
 * app.
 */
final class NotificationIntentCreator {

    /**
     * MIME type given to the VIEW intent, so that a player registered for it opens the file.
     */
    private static final String MIME_TYPE_VU = "video/vnd.sony.mnv";

    private NotificationIntentCreator() {
    }

    static Intent getTapActionIntent(Context context, NotificationSender.Type type,
            VUError error, String path, String title, long size) {
        Intent intent;
        if (path != null && (type == NotificationSender.Type.READY_TO_WATCH
                || type == NotificationSender.Type.COMPLETE)) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(path)), MIME_TYPE_VU);
            if (title != null) {
                intent.putExtra(Intent.EXTRA_TITLE, title);
            }
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(
                    context.getPackageName());
            // Without a launch intent from the package manager, a bare MAIN intent limited to this
            // package is used.
            if (intent == null) {
                intent = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
            }
        }
        // setFlags replaces any flags the launch intent carried, leaving NEW_TASK alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
