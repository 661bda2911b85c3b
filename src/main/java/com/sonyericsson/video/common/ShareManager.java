package com.sonyericsson.video.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PathPermission;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;

/**
 * Share Manager class.
 *
 */
public final class ShareManager {

    private static final String TYPE_VIDEO = "video/*";
    private static final String TYPE_TEXT = "text/plain";

    /**
     * Starts Share option.
     *
     * @param context the context to start activity
     * @param uri the uri to be shared
     * @param mimeType mime type
     * @param isOnline true if it is online
     */
    public static void startShare(final Context context, final Uri uri, final String mimeType,
            final boolean isOnline) {
        if (context == null || uri == null) {
            throw new IllegalArgumentException("Context, Uri should not be null.");
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        // Online content is shared as its URI text; local content is sent as a stream with a MIME
        // type.
        if (isOnline) {
            intent.putExtra(Intent.EXTRA_TEXT, uri.toString());
            intent.setType(TYPE_TEXT);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            String type = mimeType;

            if (TextUtils.isEmpty(type)) {
                type = context.getContentResolver().getType(uri);
            }
            if (TextUtils.isEmpty(type)) {
                type = TYPE_VIDEO;
            }
            intent.setType(type);
        }

        // Lets the receiving app read a content URI it has no permission for.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(Intent.createChooser(intent,
                context.getText(R.string.share)));

        // Tracked after the chooser starts, with an empty label and value 0.
        EasyTrackerWrapper.getInstance().trackEvent(
                context.getString(R.string.category_option),
                context.getString(R.string.action_share), "", 0);
    }

    /**
     * Check whether URI is sharable or not.
     *
     * @param context the context
     * @param uri the uri to check
     * @return true if the uri is sharable, otherwise false
     */
    public static boolean isUriSharable(final Context context, final Uri uri) {
        if (context == null || uri == null) {
            throw new IllegalArgumentException("Context, Uri should not be null.");
        }

        boolean ret = true;
        // Only content URIs are checked. Other schemes, and authorities with no resolvable
        // provider, count as sharable.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            PackageManager pm = context.getPackageManager();

            ProviderInfo pi = pm.resolveContentProvider(uri.getAuthority(), 0);
            if (pi != null) {
                ret = hasPermissionForProvider(context, pi, uri);
            }
        }

        return ret;
    }

    private static boolean hasPermissionForProvider(final Context context, final ProviderInfo pi,
            final Uri uri) {
        boolean ret = false;
        boolean matched = false;

        // Every path permission matching the path must have its read permission granted to the
        // caller or this app. If none match, the provider's read permission, if any, must be
        // granted instead.
        if (pi.pathPermissions != null) {
            for (PathPermission pp : pi.pathPermissions) {
                if (pp.match(uri.getPath()) && pp.getReadPermission() != null) {
                    matched = true;
                    int grant = context.checkCallingOrSelfPermission(pp.getReadPermission());
                    if (grant != PackageManager.PERMISSION_GRANTED) {
                        Logger.w(" checkCallingUriPermission denyed : "
                                + pp.getReadPermission());
                        // Returns false on the first denied read permission.
                        return ret;
                    }
                }
            }
        }
        if (!matched && pi.readPermission != null
                && context.checkCallingOrSelfPermission(pi.readPermission)
                        != PackageManager.PERMISSION_GRANTED) {
            Logger.w(" checkCallingUriPermission denyed : " + pi.readPermission);
            return ret;
        }
        ret = true;

        return ret;
    }
}
