package com.sonyericsson.video.vu;

import android.media.MediaCrypto;
import android.media.MediaDrm;

import com.sonyericsson.video.common.Logger;
import com.velnenor.android.media.marlindrmlicenseservice.Constants;

/**
 * VUPlatformCapability.
 */
public class VUPlatformCapability {

    /**
     * Lazily created singleton guarded by sLock. Capabilities are probed once in the constructor
     * and never refreshed.
     */
    private static final Object sLock = new Object();
    private static VUPlatformCapability sInstance;

    private boolean mIsAbsSupport;
    private boolean mIsHDSupport;

    /**
     * Get VUPlatformCapability instance.
     *
     * @return the VUPlatformCapability instance.
     */
    public static VUPlatformCapability getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new VUPlatformCapability();
            }
            return sInstance;
        }
    }

    private VUPlatformCapability() {
        extractSupportLevelFromConfig();
    }

    /**
     * Check if the ABS is support.
     *
     * @return true: Enabled. false: Disabled.
     */
    public boolean isAbsSupport() {
        return mIsAbsSupport;
    }

    /**
     * Check if the HD is supported.
     *
     * @return true: HD is supported. false: Not supported.
     */
    public boolean isHDSupport() {
        return mIsHDSupport;
    }

    /**
     * Extract SupportLevel from Config.
     */
    private void extractSupportLevelFromConfig() {
        MediaDrm mediaDrm = null;
        // The constructor throws when the scheme is unsupported. Any failure leaves both flags
        // false.
        try {
            mediaDrm = new MediaDrm(Constants.MBB_UUID);
        } catch (Exception e) {
            Logger.e("Cannot create MediaDrm: " + e);
        }

        if (mediaDrm != null) {
            // If this drm uuid is NOT supported, it does not reach here.
            // So it means ABS is supported.
            mIsAbsSupport = true;

            MediaCrypto crypto = null;
            try {
                // The init data is the scheme UUID's string form encoded as UTF-8 bytes.
                crypto = new MediaCrypto(
                               Constants.MBB_UUID,
                               Constants.MBB_UUID.toString().getBytes("UTF-8"));
            } catch (Exception e) {
                Logger.e("Cannot create MediaCrypto: " + e);
            }

            // If MediaCrypto cannot be created, HD stays false even though ABS is true.
            if (crypto != null) {
                // If it requires secure decoder for AVC, HD is supported.
                mIsHDSupport = crypto.requiresSecureDecoderComponent("video/avc");
                crypto.release();
            }
            mediaDrm.release();
        }
    }
}
