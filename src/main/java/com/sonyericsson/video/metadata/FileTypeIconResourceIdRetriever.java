/*
 * Maps a camera recording's file type and frame size to a drawable id for its collection badge.
 * The 120 fps and time-shift types get their own icons. Other types get the 4K icon when either
 * side is 4K-sized, and -1 (no icon) otherwise.
 */
package com.sonyericsson.video.metadata;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.Constants;

public class FileTypeIconResourceIdRetriever {

    private FileTypeIconResourceIdRetriever() {
        // Exists only to defeat instantiation.
    }

    public static int getCameraIcon(int fileType, int width, int height) {
        int ret;
        switch (fileType) {
            case Constants.SOMC_TYPE_120_FPS:
                ret = R.drawable.mv_mycollection_120f_icn;
                break;
            case Constants.SOMC_TYPE_TIMESHIFT:
                ret = R.drawable.mv_mycollection_slow_motion_icn;
                break;
            default:
                // Either dimension may match, so both 3840x2160 and a portrait 2160x3840 get the
                // 4K icon.
                if (is4kResolution(width) || is4kResolution(height)) {
                    ret = R.drawable.mv_mycollection_4k_icn;
                } else {
                    ret = -1;
                }
                break;
        }
        return ret;
    }

    private static boolean is4kResolution(int direction) {
        // The range is inclusive: 3840 and 4096 pass, 1920 does not.
        return 3200 <= direction && direction <= 4800;
    }
}
