package com.sonyericsson.video.contentplugin;

import android.net.Uri;

import com.velnenor.video.contentplugin.VideoContentPlugin;

/**
 * The PluginProvider class creates query URIs for the plugins.
 */
public class PluginProvider {

    /**
     * Returns a URI for recommended items query. To query, use the standard query method
     * {@link ContentResolver#query(Uri, String[], String, String[], String)}.
     * @param authority The unique identifier of the plugin.
     * @return A URI pointing the plugin.
     */
    public static Uri getRecommendUri(final String authority) {
        // Null is rejected here; an empty authority still passes. The segment "recommend" selects
        // the recommended items.
        if (authority == null) {
            throw new IllegalArgumentException("authority cannot be null");
        }
        // Same item URI builder as collection and banner; only the segment string differs.
        return VideoContentPlugin.Items.getUri(authority, "recommend");
    }

    /**
     * Returns a URI for category contents query. To query, use the standard query method
     * {@link ContentResolver#query(Uri, String[], String, String[], String)}.
     * @param authority The unique identifier of the plugin.
     * @param categoryId The unique identifier of the video category.
     * @return A URI pointing the plugin.
     */
    public static Uri getVUTopCategoryContentsUri(final String authority, final String categoryId) {
        // Either null throws. Empty strings are not checked and go straight into the URI.
        if (authority == null || categoryId == null) {
            throw new IllegalArgumentException("null parameter!");
        }
        // Unlike getTopCategoryUri, this points at the contents of a single category.
        return VideoContentPlugin.Items.Categories.getUri(authority, categoryId);
    }

    /**
     * Returns a URI for collection items query. To query, use the standard query method
     * {@link ContentResolver#query(Uri, String[], String, String[], String)}.
     * @param authority The unique identifier of the plugin.
     * @return A URI pointing the plugin.
     */
    public static Uri getCollectionUri(final String authority) {
        if (authority == null) {
            throw new IllegalArgumentException("authority cannot be null");
        }
        return VideoContentPlugin.Items.getUri(authority, "collection");
    }

    /**
     * Returns a URI for banner items query. To query, use the standard query method
     * {@link ContentResolver#query(Uri, String[], String, String[], String)}.
     * @param authority The unique identifier of the plugin.
     * @return A URI pointing the plugin.
     */
    public static Uri getBannerUri(final String authority) {
        if (authority == null) {
            throw new IllegalArgumentException("authority cannot be null");
        }
        return VideoContentPlugin.Items.getUri(authority, "banner");
    }

    /**
     * Returns a URI for top category items query. To query, use the standard query method
     * {@link ContentResolver#query(Uri, String[], String, String[], String)}.
     * @param authority The unique identifier of the plugin.
     * @return A URI pointing the plugin.
     */
    public static Uri getTopCategoryUri(final String authority) {
        if (authority == null) {
            throw new IllegalArgumentException("authority cannot be null");
        }
        // No category id, so this addresses the category list itself.
        return VideoContentPlugin.Items.Categories.getUri(authority);
    }

    /**
     * Only static methods are offered; instances are never created.
     */
    private PluginProvider() {
        // do nothing.
    }
}
