package com.sonyericsson.video.vuplugin.coreservice.np;

import com.draratro.snei.np.nativeclient.NativeClient;

/**
 * Constants for accessing "NP Native API", "NP Auth Gateway", "AP CEP" and "NPAM".
 */
public final class NPConstants {

    // NP Native Client related
    /** Service Entity(NP - Native Client). */
    public static final String SERVICE_ENTITY =
            com.draratro.snei.np.nativeclient.NativeClient.ServiceEntity.MOBILE_VIDEO
                    .getUrn();

    /** Store API URL(type). */
    public static final NativeClient.ApiType API_TYPE = NativeClient.ApiType.STORE;

    /** Store API URL(version). */
    public static final String NATIVE_API_VERSION = "16";

    // NP Auth Gateway related
    /** NP Auth Gateway version. */
    public static final String AUTH_GATEWAY_VERSION = "4.0";

    /**.
     * defined language code(traditional chinese)
     */
    public static final String LANGCODE_TRADITIONAL_CHINESE = "ch";

    /**.
     * Store entry point for Video
     */
    public static final int STORE_VIDEO = 2;

    // AP CEP related
    /** CEP Store URL. */
    public static final String STORE_URL = "store.%s.ac.playstation.net";

    /** Https protocol port. */
    public static final int HTTPS_BASEPORT = 443;

    /**
     * Flag to check whether video store menu is available.
     */
    public static final long FLAG_VIDEO_STORE_AVAILABLE = 2L;

    /**
     * Unique constructor to avoid misuse.
     */
    private NPConstants() {
    }
}
