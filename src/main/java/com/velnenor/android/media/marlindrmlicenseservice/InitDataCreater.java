/*
 * Turns a job type and its values into the UTF-8 JSON bytes that MediaDrm.getKeyRequest takes as
 * init data. Each public builder passes a "type" string, an optional Bundle whose every entry is
 * copied in, and name/value pairs. create() writes them in that order through value(), which turns
 * byte arrays into unwrapped Base64 and null into JSON null.
 */
package com.velnenor.android.media.marlindrmlicenseservice;

import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Builds the JSON init data handed to the DRM engine; byte arrays go as Base64.
 */
public final class InitDataCreater {

    private InitDataCreater() {
    }

    /** Init data of an action token job: the type and every parameter given to the service. */
    public static byte[] getActionTokenJsonFormat(Bundle parameters) {
        // An empty pair list, so the JSON holds only "type" and the Bundle's entries.
        return create("actionToken", parameters, new Object[0]);
    }

    public static byte[] getPropertyJsonFormat(String property, String account, String domain) {
        return create("property", null, "name", property, "account", account, "domain", domain);
    }

    public static byte[] getResponseJsonFormat(byte[] body, int status) {
        return create("httpResponse", null, "status", status, "body", body);
    }

    public static byte[] getIPMPJsonFormat(byte[] ipmp, Uri path, Bundle parameters) {
        return create("ipmp", parameters, "ipmp", ipmp, "path", path.getPath());
    }

    public static byte[] getPSSHJsonFormat(String contentId, Bundle parameters) {
        return create("pssh", parameters, "content_id", contentId);
    }

    /**
     * keyValues must alternate a String name and a value, so its length has to be even.
     */
    private static byte[] create(String type, Bundle parameters, Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            if (parameters != null) {
                for (String key : parameters.keySet()) {
                    // JSONObject.put replaces an existing key, so a name in keyValues overrides a
                    // Bundle entry of the same name, and either can override "type".
                    json.put(key, value(parameters.get(key)));
                }
            }
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put((String) keyValues[i], value(keyValues[i + 1]));
            }
        } catch (JSONException e) {
            // A JSONException, such as one raised for a non-finite number, is rethrown unchecked.
            throw new IllegalArgumentException(e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static Object value(Object value) {
        // A null is stored as JSONObject.NULL, because JSONObject.put with null would remove the
        // key rather than keep it with a null value.
        return value instanceof byte[] ? Base64.encodeToString((byte[]) value, Base64.NO_WRAP)
                : value == null ? JSONObject.NULL : value;
    }
}
