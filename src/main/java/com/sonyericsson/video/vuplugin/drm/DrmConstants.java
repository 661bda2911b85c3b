/*
 * Package-private constants shared by the Marlin DRM classes: negative error codes, keys for
 * reading a license rights map, MediaDrm property and metadata names, Bundle keys for license
 * service requests and progress callbacks, progress states, data and key types, and the service
 * id. The private constructor leaves the class as a plain holder that is never instantiated.
 */
package com.sonyericsson.video.vuplugin.drm;

import com.velnenor.android.media.marlindrmlicenseservice.Constants;

import java.util.UUID;

class DrmConstants {

    /**
     * Private so the class can only be used through its static fields.
     */
    private DrmConstants() {
    }

    /** Max redirect times */
    static final int ERROR_TOO_MANY_REDIRECTS = -3;

    /** Retry count over */
    static final int ERROR_TOO_MANY_RETRIES = -1;

    /** Connection timeout */
    static final int ERROR_CONNECTION_TIMEOUT = -2;

    /** Internal error */
    static final int INTERNAL_ERROR = -4;

    /** XML parsing failed */
    static final int XML_PARSE_ERROR = -5;

    /** Unknown error */
    static final int UNKNOWN_ERROR = -6;

    /**
     * The error codes are distinct negative values from -1 to -9, but they are declared out of
     * numeric order, so look up each value rather than counting positions.
     */
    static final int HTTP_REQUEST_ERROR = -7;

    /** Content was not registered */
    static final int ERROR_NOT_REGISTERED = -8;

    /** Content has been registered by another user */
    static final int ERROR_REGISTERED_BY_ANOTHER = -9;

    /**
     * Keys for the rights map that LicenseExpirationInfoRetriever reads. The expiry and
     * available-time values are parsed there as numbers.
     */
    static final String LICENSE_EXPIRY_TIME = "license expiry time";

    static final String LICENSE_AVAILABLE_TIME = "license available time";

    static final String LICENSE_STATUS = "license validity";

    static final String LICENSE_START_TIME = "license start time";

    static final String LICENSE_STATUS_VALUE_VALID = "valid";

    static final String LICENSE_STATUS_VALUE_INVALID = "invalid";

    /**
     * LicenseExpirationInfoRetriever.isExpired compares the status entry against this exact
     * lowercase string, so any other value counts as not expired.
     */
    static final String LICENSE_STATUS_VALUE_EXPIRED = "expired";

    static final String MEDIADRM_LICENSE_METADATA_STATUS = "license.status";

    static final String MEDIADRM_LICENSE_METADATA_VALUE_STATUS_VALID = "valid";

    static final String MEDIADRM_LICENSE_METADATA_VALUE_STATUS_INVALID = "invalid";

    /* Metadata parameter for playback of the VU */
    static final String MEDIADRM_LICENSE_METADATA_PLAY_AVAILABLE_TIME = "mbb.p.atime";

    static final String MEDIADRM_LICENSE_METADATA_PLAY_TRUSTED_TIME = "mbb.p.trusted.time";

    static final String MEDIADRM_LICENSE_METADATA_PLAY_TIME_1ST_USE = "mbb.p.time.1st.use";

    static final String MEDIADRM_LICENSE_METADATA_PLAY_END_TIME_1ST_USE = "mbb.p.etime.1st.use";

    static final String MEDIADRM_LICENSE_METADATA_LICENSE_START_TIME = "mbb.stime";

    static final String MEDIADRM_LICENSE_METADATA_LICENSE_END_TIME = "mbb.etime";

    static final String PLAY_TRUSTED_CURRENT_TIME = "Play: Trusted Current Time";

    /**
     * When this entry holds a usable value, LicenseExpirationInfoRetriever uses it as the expiry
     * in place of LICENSE_EXPIRY_TIME and marks the license as already used.
     */
    static final String PLAY_EXPIRY_TIME_AFTER_FIRST_USE = "Play: Expiry time after first use";

    static final String PLAY_TIME_OF_FIRST_USE = "Play: Time of first use";

    /**
     * Progress states delivered to SaveRightsTask's callback. Only ONGOING leaves the task
     * waiting; the other three each release its latch.
     */
    static final int STATE_TYPE_ONGOING = 1;

    static final int STATE_TYPE_FINISHED = 2;

    static final int STATE_TYPE_CANCELED = 3;

    static final int STATE_TYPE_PROCESS_TERMINATED = 4;

    /**
     * MediaDrm property names that DrmInfoRetriever reads. All three must be non-null for Marlin
     * to count as supported.
     */
    static final String PROPERTY_DEVICE_UNIQUE_ID_MARLIN = "duid";

    static final String PROPERTY_KEY_TYPE_MARLIN = "keytype";

    static final String PROPERTY_PACS_MODEL_MARLIN = "pacs";

    /**
     * Bundle keys shared by SaveRightsTask requests and the parameters delivered to its progress
     * callback.
     */
    static final String MARLIN_DRM_KEYPARAM_TIME_OUT = "TIME_OUT";

    static final String MARLIN_DRM_KEYPARAM_URL = "URL";

    static final String MARLIN_DRM_KEYPARAM_KEY_TYPE = "KEY_TYPE";

    static final String MARLIN_DRM_KEYPARAM_HTTP_STATUS_CODE = "HTTP_STATUS_CODE";

    static final String MARLIN_DRM_KEYPARAM_ERROR_DETAIL = "ERROR_DETAIL";

    static final String MARLIN_DRM_KEYPARAM_ACCOUND_ID = "ACCOUND_ID";

    static final String MARLIN_DRM_KEYPARAM_SERVICE_ID = "SERVICE_ID";

    static final String MARLIN_DRM_KEYPARAM_ACTION_TOKEN = "ACTION_TOKEN";

    static final String MARLIN_DRM_KEYPARAM_CONTENT_ID = "CONTENT_ID";

    static final String MARLIN_DRM_KEYPARAM_OVERWRITE_ALLOWED = "OVERWRITE_ALLOWED";

    static final String MARLIN_DRM_KEYPARAM_LICENSE_PATH = "LICENSE_PATH";

    static final String MARLIN_DRM_KEYPARAM_DATA_TYPE = "DATA_TYPE";

    static final String MARLIN_DRM_KEYPARAM_REMAINING_STEP = "REMAINING_STEP";

    static final String MARLIN_DRM_KEYPARAM_REDIRECT_URL = "REDIRECT_URL";

    static final String MARLIN_DRM_KEYPARAM_HTTP_HEADERS = "HTTP_HEADERS";

    static final String MARLIN_DRM_KEYPARAM_RETRY_COUNT = "RETRY_COUNT";

    static final String MARLIN_DRM_KEYPARAM_REDIRECT_LIMIT = "REDIRECT_LIMIT";

    static final String MARLIN_DRM_KEYPARAM_SSL_CERT = "SSL_CERT";

    /**
     * Taken from the license service library. It is used both to open MediaDrm and to select the
     * Marlin branch in DrmInfoRetriever.retrieve.
     */
    static final UUID MARLIN_UUID = Constants.MBB_UUID;

    static final String DATA_TYPE_REGISTRATION = "Registration";

    static final String DATA_TYPE_DEREGISTRATION = "Deregistration";

    /**
     * The data type sent with every SaveRightsTask request.
     */
    static final String DATA_TYPE_ACQ_LICENSE = "AcquireLicense";

    /**
     * SaveRightsTask sends the streaming key type or the persistent key type according to its
     * isStreaming flag.
     */
    static final String KEY_TYPE_STREAMING = "streaming";

    static final String KEY_TYPE_PERSISTENT = "persistent";

    /**
     * Sent unchanged as SERVICE_ID with every license request.
     */
    static final String SERVICE_ID = "urn:marlin:organization:sne:service-provider:1";

}
