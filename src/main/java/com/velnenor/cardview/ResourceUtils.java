/*
 * Looks up drawables and colors with version gates: from Lollipop on via Context.getDrawable, from
 * M on via Context.getColor, and otherwise via the Resources methods. The @TargetApi helpers are
 * reached only behind their SDK checks.
 */
package com.velnenor.cardview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class ResourceUtils {

    private ResourceUtils() {}

    public static Drawable getDrawable(Context context, int id) {
        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = getDrawableForLollipopOrLater(context, id);
        } else {
            drawable = context.getResources().getDrawable(id);
        }
        return drawable;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Drawable getDrawableForLollipopOrLater(Context context, int id) {
        return context.getDrawable(id);
    }

    public static int getColor(Context context, int id) {
        int color;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = getColorForMOrLater(context, id);
        } else {
            // The Resources.getColor path takes no theme argument.
            color = context.getResources().getColor(id);
        }
        return color;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static int getColorForMOrLater(Context context, int id) {
        return context.getColor(id);
    }
}
