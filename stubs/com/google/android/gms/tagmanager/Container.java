// Stand-in for Google Tag Manager's Container (not served by any registry): the values of the
// bundled default container, a raw resource holding one flat JSON object.
package com.google.android.gms.tagmanager;

import org.json.JSONObject;

public class Container {
    private final JSONObject mValues;

    Container(JSONObject values) {
        mValues = values;
    }

    public boolean getBoolean(String key) {
        return mValues.optBoolean(key, false);
    }

    public String getString(String key) {
        return mValues.optString(key, "");
    }
}
