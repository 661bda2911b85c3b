/*
 * Resolves string and int-array resources by name in the app's own package at run time, and throws
 * when the name is unknown.
 */
package com.sonyericsson.video.vuplugin;

import android.content.Context;
import android.content.res.Resources;

/**
 * Looks resources up by name, for the plugin settings that differ per build.
 */
public final class ResUtil {

    private ResUtil() {
    }

    public static String getString(Context context, String name) {
        return context.getString(getId(context, name, "string"));
    }

    public static int[] getIntArray(Context context, String name) {
        return context.getResources().getIntArray(getId(context, name, "array"));
    }

    private static int getId(Context context, String name, String type) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        // getIdentifier returns 0 when no resource matches. Throwing NotFoundException with
        // "type/name", such as "array/x", names the failed lookup instead of passing id 0 on.
        if (id == 0) {
            throw new Resources.NotFoundException(type + "/" + name);
        }
        return id;
    }
}
