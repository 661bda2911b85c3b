/*
 * Computes a thumbnail decode size in pixels from the default display width, the number of grid
 * columns and a ratio chosen by size type and by list or grid layout, capped at MAX_SIZE.
 */
package com.sonyericsson.video.browser.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

class BitmapOptionSizeRetriever {

    private static final int GRID_IDX = 0;
    private static final int LIST_IDX = 1;
    /**
     * Indexed by GRID_IDX and LIST_IDX; each Small ratio is half the Normal one.
     */
    private static final float[] NORMAL_BITMAP_RATIO = {1.0f, 0.33f};
    private static final float[] SMALL_BITMAP_RATIO = {0.5f, 0.165f};
    private static final int MAX_SIZE = 720;

    private BitmapOptionSizeRetriever() {}

    static int get(Context context, Type type, int gridColumns, boolean isList) {
        if (context == null) {
            throw new IllegalArgumentException("context should not be null");
        }

        // Example: a 1080-pixel display with 3 columns in Normal grid gives 1080 / 3 * 1.0 = 360;
        // Small list with 1 column gives 1080 * 0.165 = 178.2, rounded to 178; 1440 with one
        // Normal grid column gives 1440, capped to 720.
        int ret = Math.round(getDefaultDisplayWidth(context) / (float)gridColumns
                * getThumbnailRatio(type, isList));
        return (ret > MAX_SIZE) ? MAX_SIZE : ret;
    }

    private static int getDefaultDisplayWidth(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        return point.x;
    }

    private static float getThumbnailRatio(Type type, boolean isList) {
        int idx = (isList) ? LIST_IDX : GRID_IDX;
        float ratio;
        switch (type) {
            case Small:
                ratio = SMALL_BITMAP_RATIO[idx];
                break;
            case Normal:
            default:
                ratio = NORMAL_BITMAP_RATIO[idx];
                break;
        }
        return ratio;
    }

    enum Type {
        Normal,
        Small
    }
}
