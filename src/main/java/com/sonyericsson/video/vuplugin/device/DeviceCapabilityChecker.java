/*
 * Answers, per VideoType, whether ABS playback is supported. The answer is computed from the
 * Marlin DRM check and cached in a map held by the single instance that getInstance returns.
 */
package com.sonyericsson.video.vuplugin.device;

import com.sonyericsson.video.vuplugin.drm.DrmInfoRetriever;

import java.util.HashMap;
import java.util.Map;

public class DeviceCapabilityChecker {

    private Map<VideoType, Boolean> mCapabilities;
    private static DeviceCapabilityChecker sInstance = null;

    public enum VideoType {
        SD, HD
    }

    private DeviceCapabilityChecker() {
        mCapabilities = new HashMap<VideoType, Boolean>();
    }

    public static synchronized DeviceCapabilityChecker getInstance() {

        if (sInstance == null) {
            sInstance = new DeviceCapabilityChecker();
        }
        return sInstance;
    }

    public boolean isSupportAbsPlayback(VideoType aVideoType) {
        boolean supportFlag = false;
        // False results are cached too, so later calls for the same type skip the Marlin check.
        if (mCapabilities.get(aVideoType) != null) {
            return mCapabilities.get(aVideoType);
        }

        // Without Marlin support both types yield false. With it, SD yields true and HD defers to
        // isHdSupported, which currently returns false.
        if (DrmInfoRetriever.getInstanceForMarlin().isMarlinSupported()) {
            if (VideoType.HD == aVideoType) {
                supportFlag = isHdSupported();
            } else {
                supportFlag = true;
            }
        }
        // else not supported marlin -> return false

        mCapabilities.put(aVideoType, supportFlag);
        return supportFlag;
    }

    private boolean isHdSupported() {
        // ABS playback with HD is not supported
        return false;
    }

}
