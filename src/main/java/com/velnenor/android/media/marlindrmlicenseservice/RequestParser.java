package com.velnenor.android.media.marlindrmlicenseservice;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Reads a JSON request that the DRM engine gives out: its type ("httpRequest", "license" or
 * "property"), the URL and body to send, the steps remaining, a licence or a property value.
 */
public class RequestParser {

    private final byte[] mData;
    private JSONObject mJson;

    public RequestParser(byte[] data) {
        mData = data;
    }

    /** @return true if the data is a JSON request */
    public boolean parse() {
        if (mData == null) {
            return false;
        }
        try {
            mJson = new JSONObject(new String(mData, StandardCharsets.UTF_8));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public String getType() {
        return mJson.optString("type", null);
    }

    public String getUrl() {
        return mJson.optString("url", null);
    }

    /** @return the request body, sent as is */
    public byte[] getBody() {
        String body = mJson.optString("body", null);
        return body == null ? null : Base64.decode(body, Base64.NO_WRAP);
    }

    public int getRemaining_step() {
        return mJson.optInt("remaining_step", 0);
    }

    public String getLicense() {
        return mJson.optString("license", null);
    }

    public String getProperty() {
        return mJson.optString("property", null);
    }
}
