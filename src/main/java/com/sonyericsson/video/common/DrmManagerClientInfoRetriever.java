/*
 * Reads a key type once from the description text of an installed DRM engine and maps it to
 * KeyType. The first newInstance call builds the shared instance, which asks DrmManagerClient for
 * its engine list, picks the first entry starting with PLUGIN_NAME and keeps the text after its
 * second slash. Later calls return that same instance and ignore their context.
 */
package com.sonyericsson.video.common;

import android.content.Context;
import android.drm.DrmManagerClient;

/**
 * Class for DRM infomation retriever with {@link DrmManagerClient}.
 */
class DrmManagerClientInfoRetriever {

    private static final String MARLIN_KEY_UNKNOWN = "2";
    private static final String MARLIN_KEY_TEST = "1";
    private static final String PLUGIN_NAME = "Marlin BB plug-in";
    private static DrmManagerClientInfoRetriever sInstance = null;
    private String mKeyType;

    /**
     * Key Type.
     */
    enum KeyType {
        LIVE, TEST, UNKNOWN, NO_KEY
    };

    private DrmManagerClientInfoRetriever(Context context) {
        retrieve(context);
    }

    /**
     * Create new instance.
     * @param context app context
     * @return new instance.
     */
    static synchronized DrmManagerClientInfoRetriever newInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DrmManagerClientInfoRetriever(context);
        }
        return sInstance;
    }

    /**
     * Get key type of Marlin DRM.
     * @return Marlin DRM key type.
     */
    KeyType getKeyType() {
        KeyType result = KeyType.LIVE;

        // No matching engine leaves mKeyType null, giving NO_KEY; any value other than "1" or "2",
        // such as "LIVE", falls through to LIVE.
        if (mKeyType == null) {
            result = KeyType.NO_KEY;
        } else if (mKeyType.equalsIgnoreCase(MARLIN_KEY_UNKNOWN)) {
            result = KeyType.UNKNOWN;
        } else if (mKeyType.equalsIgnoreCase(MARLIN_KEY_TEST)) {
            result = KeyType.TEST;
        }

        return result;
    }

    private void retrieve(Context context) {
        retrieveInfo(context);
    }

    /**
     * Find the Marlin DRM plugin and parse its description.
     */
    private void retrieveInfo(Context aContext) {
        // The client is released before the engine names are scanned, since only the returned
        // array is needed.
        DrmManagerClient drmManagerClient = new DrmManagerClient(aContext);
        String[] availableDrmEngines = drmManagerClient.getAvailableDrmEngines();
        drmManagerClient.release();

        /* find marlin drm plugin */
        for (String s : availableDrmEngines) {
            if (s.startsWith(PLUGIN_NAME)) {
                parseDescription(s);
                break;
            }
        }

    }

    /**
     * parse Description.
     */
    private void parseDescription(String description) {
        // For "Name/x/LIVE" the slashes sit at 4 and 6, so key_start is 7, key_end is 10 and
        // mKeyType becomes "LIVE"; a description ending at its second slash has nothing after it
        // and gets "2", the unknown value.
        int divider_1st = description.indexOf('/');

        int divider_2nd = description.indexOf('/', divider_1st + 1);

        int key_start = divider_2nd + 1;
        int key_end = description.length() - 1;

        if (key_end - key_start < 0) {
            Logger.e("cannot get duid and key from DRM FW ");
            /* unknown set */
            mKeyType = MARLIN_KEY_UNKNOWN;
        } else {
            mKeyType = description.substring(key_start, key_end + 1);
        }
    }
}
