// Stand-in for the contract of the outside media-content plugin providers (DLNA home media):
// the URI shapes content://authority/{items|devices|capabilities}/...
package com.velnenor.mediacontent;

import android.net.Uri;

public class ContentPlugin {

    static Uri build(String authority, String path, String... segments) {
        Uri.Builder builder = new Uri.Builder().scheme("content").authority(authority).appendPath(path);
        for (String segment : segments) {
            if (segment != null) {
                builder.appendPath(segment);
            }
        }
        return builder.build();
    }

    /** Items of a type on a device; null parts are left out. */
    public static class Items {
        public static Uri getUri(String authority, String type, String deviceId) {
            return build(authority, "items", type, deviceId);
        }

        public static Uri getUri(String authority, String type, String deviceId, String itemId) {
            return build(authority, "items", type, deviceId, itemId);
        }
    }

    /** The devices a plugin sees. */
    public static class Devices {
        public static Uri getUri(String authority) {
            return build(authority, "devices");
        }
    }

    /** The capabilities a plugin offers. */
    public static class Capabilities {
        public static Uri getUri(String authority) {
            return build(authority, "capabilities");
        }
    }
}
