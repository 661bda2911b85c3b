package com.sonyericsson.video.common;

import android.annotation.TargetApi;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;

import com.velnenor.android.media.marlindrmlicenseservice.Constants;

import java.util.UUID;

/**
 * Retrieve DRM related information form {@link MediaDrm}.
 */
class DrmInfoRetriever {

    static final String KEYTYPE_TEST = "TEST";
    private static final String PROPERTY_KEY_TYPE_MARLIN = "keytype";
    private static final int RETRY_COUNT = 5;
    private static final UUID MARLIN_UUID = Constants.MBB_UUID;
    private static final String KEYTYPE_LIVE = "LIVE";
    /**
     * One shared instance. The key type is read once at creation and never refreshed.
     */
    private static DrmInfoRetriever sMarlinInstance = null;
    private boolean mIsRetrieve;
    private String mKeyType;

    private DrmInfoRetriever(UUID uuid) {
        retrieve(uuid);
    }

    /**
     * Get DrmInfoRetriever Instance for Marlin.
     * @return instance.
     */
    static synchronized DrmInfoRetriever getInstanceForMarlin() {
        if (sMarlinInstance == null) {
            sMarlinInstance = new DrmInfoRetriever(MARLIN_UUID);
        }
        return sMarlinInstance;
    }

    /**
     * Checks availability of {@link MediaDrm} for Marlin.
     * @return true when Marlin {@link MediaDrm} is available.
     */
    static boolean isMarlinSupported() {
        MediaDrm mediaDrm = null;
        try {
            mediaDrm = new MediaDrm(MARLIN_UUID);
        } catch (UnsupportedSchemeException e) {
            // do nothing
        }
        // Only whether creation succeeds is checked. The instance is not kept.
        if (mediaDrm != null) {
            mediaDrm.release();
        }
        return mediaDrm != null;
    }

    /**
     * Whether media DRM is retrieve.
     * @return true when media DRM is retrieve.
     */
    boolean isMediaDrmRetrieve() {
        return mIsRetrieve;
    }

    /**
     * Get key type.
     * @return key type.
     */
    String getKeyType() {
        return mKeyType;
    }

    /**
     * {@link MediaDrm} api is available from Jelly Bean MR2.
     */
    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void retrieve(UUID uuid) {
        MediaDrm mediaDrm = null;
        mIsRetrieve = false;
        try {
            mediaDrm = new MediaDrm(uuid);
        } catch (Exception e) {
            Logger.e("Cannot create MediaDrm: " + e);
        }
        // Only the Marlin UUID reads a key type. For any other UUID, mIsRetrieve stays false.
        if (mediaDrm != null && MARLIN_UUID.compareTo(uuid) == 0) {
            // Reads up to RETRY_COUNT (5) times until the value is LIVE or TEST. The last value
            // read is kept even if it is neither.
            for (int i = 0; i < RETRY_COUNT; ++i) {
                mKeyType = mediaDrm.getPropertyString(PROPERTY_KEY_TYPE_MARLIN);
                if (KEYTYPE_LIVE.equals(mKeyType) || KEYTYPE_TEST.equals(mKeyType)) {
                    break;
                }
            }
            // True whenever MediaDrm was created, even if no valid key type came back. isRedPhone
            // relies on this.
            mIsRetrieve = true;
        }
        if (mediaDrm != null) {
            mediaDrm.release();
        }
        if (!KEYTYPE_LIVE.equals(mKeyType) && !KEYTYPE_TEST.equals(mKeyType)) {
            Logger.e("Cannot get DRM keytype: " + mKeyType);
        }
    }
}
