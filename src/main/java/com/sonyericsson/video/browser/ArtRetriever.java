/*
 * Turns an icon URI into a Drawable, choosing a loader by scheme: android.resource, content, or
 * otherwise an HTTP connection. Every handled failure yields null.
 */
package com.sonyericsson.video.browser;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.sonyericsson.video.common.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * 
 * Helper class of android.graphics.drawable.Drawable.
 *
 */
class ArtRetriever {

    /**
     * Constructor.
     */
    private ArtRetriever() {
    }

    /**
     * A null URI gives null. Any unrecognised scheme falls through to the HTTP loader.
     */
    static Drawable getRemoteArt(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("android.resource".equals(uri.getScheme())) {
            return createDrawableFromAndroidResourceUri(uri, activity);
        } else if ("content".equals(uri.getScheme())) {
            return createDrawableFromContentUri(uri, activity);
        }
        return createDrawableFromHttpUri(uri);
    }

    private static Drawable createDrawableFromAndroidResourceUri(Uri deviceIconUri,
            Activity activity) {
        Drawable deviceIcon = null;
        // The authority is read as the package name and the first path segment must parse as an
        // int resource id. A name segment such as drawable/icon fails parsing and yields null.
        List<String> pathList = deviceIconUri.getPathSegments();
        String packageName = deviceIconUri.getAuthority();
        try {
            int id = Integer.parseInt(pathList.get(0));
            Resources res = activity.getApplicationContext()
                    .getPackageManager().getResourcesForApplication(packageName);
            deviceIcon = res.getDrawable(id);
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Resources.NotFoundException e) {
        } catch (NumberFormatException e) {
        }
        return deviceIcon;
    }

    private static Drawable createDrawableFromContentUri(Uri deviceIconUri, Activity activity) {
        Drawable deviceIcon = null;
        InputStream is = null;
        ContentResolver cr = activity.getContentResolver();
        try {
            is = cr.openInputStream(deviceIconUri);
            deviceIcon = Drawable.createFromStream(is, null);
        } catch (FileNotFoundException e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return deviceIcon;
    }

    private static Drawable createDrawableFromHttpUri(Uri deviceIconUri) {
        String iconUri = deviceIconUri.toString();
        HttpURLConnection httpCon = null;
        try {
            URL url = new URL(iconUri);
            httpCon = (HttpURLConnection)url.openConnection();
            // HTTP 接続のタイムアウトを設定する
            httpCon.setConnectTimeout(3 * 1000);
            // Both connect and read time out after 3 seconds, 3 * 1000 ms.
            httpCon.setReadTimeout(3 * 1000);
            InputStream is = httpCon.getInputStream();

            // Any status other than 200 yields null. A URL whose connection is not an
            // HttpURLConnection fails the cast and also yields null.
            if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return Drawable.createFromStream(is, null);
            }
        } catch (MalformedURLException e) {
            Logger.e("Invalid device icon uri: " + iconUri);
        } catch (ClassCastException e) {
        } catch (IOException e) {
        } finally {
            if (httpCon != null) {
                // HTTP 接続が確立している場合は終了する
                httpCon.disconnect();
            }
        }
        return null;
    }

}
