/*
 * Reads the Marlin device properties (device id, key type and PACS model) once from the platform
 * MediaDrm and caches them in a lazily created singleton. The constructor queries MediaDrm only on
 * API 18 or later. On older devices the cache stays empty, so every getter returns null and
 * isMarlinSupported is false. The getters only read the cache and log a warning when a value is
 * missing.
 */
package com.sonyericsson.video.vuplugin.drm;

import android.annotation.TargetApi;
import android.media.MediaDrm;
import android.os.Build;

import com.sonyericsson.video.vuplugin.Logger;

import java.util.HashMap;
import java.util.UUID;

public class DrmInfoRetriever {

    // Singleton for Marlin
    private static DrmInfoRetriever sMarlinInstance = null;

    /**
     * Filled only once, by retrieve during construction, and never changed afterwards.
     */
    private final HashMap<PropertyKey, String> mDeviceInfoMap = new HashMap<PropertyKey, String>();

    /**
     * Stays false unless all three Marlin properties were read as non-null.
     */
    private boolean mIsMarlinSupported;

    private enum PropertyKey {
        DUID ,KEY_TYPE, PACS;
    }

    private DrmInfoRetriever(final UUID uuid) {
        // MediaDrm exists only from JELLY_BEAN_MR2 (API 18), so older devices skip the query
        // entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        retrieve(uuid);
    }

    /**
     * Synchronized so that concurrent first calls build a single instance. Because the instance is
     * never rebuilt, MediaDrm is queried at most once per process.
     */
    public static synchronized DrmInfoRetriever getInstanceForMarlin() {
        if (sMarlinInstance == null) {
            sMarlinInstance = new DrmInfoRetriever(DrmConstants.MARLIN_UUID);
        }
        return sMarlinInstance;
    }

    public String getDuid() {
        return getInfo(PropertyKey.DUID);
    }

    public String getKeyType() {
        return getInfo(PropertyKey.KEY_TYPE);
    }

    public String getPacsModel() {
        return getInfo(PropertyKey.PACS);
    }

    public boolean isMarlinSupported() {
        return mIsMarlinSupported;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void retrieve(final UUID uuid) {
        // If construction throws, for example because the scheme is unsupported, the error is
        // logged and the cache stays empty.
        MediaDrm mediaDrm = null;
        try {
            mediaDrm = new MediaDrm(uuid);
        } catch (final Exception e) {
            Logger.e("Cannot create MediaDrm: " + e); // throw exception if not supported
        }
        if (mediaDrm == null) {
            return;
        }

        // A compareTo result of zero means the UUIDs are equal, so Marlin properties are read only
        // for the Marlin scheme.
        if ((DrmConstants.MARLIN_UUID.compareTo(uuid) == 0)) {
            String duid = mediaDrm.getPropertyString(DrmConstants.PROPERTY_DEVICE_UNIQUE_ID_MARLIN);
            String keyType = mediaDrm.getPropertyString(DrmConstants.PROPERTY_KEY_TYPE_MARLIN);
            String pacsModel = mediaDrm.getPropertyString(DrmConstants.PROPERTY_PACS_MODEL_MARLIN);

            // Null values are stored as well, and getInfo then reports them as missing.
            mDeviceInfoMap.put(PropertyKey.DUID, duid);
            mDeviceInfoMap.put(PropertyKey.KEY_TYPE, keyType);
            mDeviceInfoMap.put(PropertyKey.PACS, pacsModel);

            if (duid != null && keyType != null && pacsModel != null) {
                mIsMarlinSupported = true;
            }
        }
        // Frees the MediaDrm session once the values are copied into the map.
        mediaDrm.release();
    }

    /**
     * Returns null for a key that is absent or was stored as null, and logs a warning in that
     * case.
     */
    private String getInfo(final PropertyKey info) {
        final String ret = mDeviceInfoMap.get(info);
        if (ret == null) {
            Logger.w("cache does not exist: " + info);
        }
        return ret;
    }

}
