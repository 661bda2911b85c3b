// Stand-in for the vendor media metadata library: the metadata of a file or of one of its
// tracks, by key (and by language for the file's localized entries).
package com.velnenor.android.media;

import java.util.HashMap;
import java.util.Map;

public class MetaData {

    private final Map<String, Object> mValues = new HashMap<String, Object>();

    void put(String key, Object value) {
        mValues.put(key, value);
    }

    public boolean containsKey(String key) {
        return mValues.containsKey(key);
    }

    public String getString(String key) {
        return (String) mValues.get(key);
    }

    public String getString(String key, String lang) {
        return getString(key + "/" + lang);
    }

    public String[] getStringArray(String key) {
        return (String[]) mValues.get(key);
    }

    public byte[] getByteBuffer(String key) {
        return (byte[]) mValues.get(key);
    }

    public byte[] getByteBuffer(String key, String lang) {
        return getByteBuffer(key + "/" + lang);
    }
}
