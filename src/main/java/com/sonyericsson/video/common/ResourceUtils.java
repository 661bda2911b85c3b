package com.sonyericsson.video.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Resource Utils class.<br/>
 *
 */
public class ResourceUtils {

    /**
     * Constructor.
     */
    private ResourceUtils() {
    }

    /**
     * Get Drawable.
     *
     * @param context the context
     * @param id the resourece Id
     * @return Drawable the drawable inflated from resources with id
     */
    public static Drawable getDrawable(final Context context, final int id) {
        Drawable ret = null;
        // Context.getDrawable exists from API 21 and applies the context theme; older releases use
        // Resources.getDrawable.
        if (DeviceProperty.isLollipopOrLater()) {
            ret = getDrawableForLollipopOrLater(context, id);
        } else {
            ret = context.getResources().getDrawable(id);
        }
        return ret;
    }

    /**
     * TargetApi only silences lint; callers must check the version first, as getDrawable does.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Drawable getDrawableForLollipopOrLater(final Context context, final int id) {
        Drawable ret = null;
        ret = context.getDrawable(id);
        return ret;
    }

    /**
     * Get Color.
     *
     * @param context the context
     * @param id the resourece Id
     * @return int color
     */
    public static int getColor(final Context context, final int id) {
        int ret;
        // Context.getColor exists from API 23, so older releases use Resources.getColor without a
        // theme.
        if (DeviceProperty.isMOrLater()) {
            ret = MAPIWrapper.getColor(context, id);
        } else {
            ret = context.getResources().getColor(id);
        }
        return ret;
    }

}
