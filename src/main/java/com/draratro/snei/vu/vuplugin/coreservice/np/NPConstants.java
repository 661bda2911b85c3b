/*
 * Fixed values shared by the store and account code: API versions, service identity, the store
 * host pattern and port.
 */
package com.draratro.snei.vu.vuplugin.coreservice.np;

import com.draratro.snei.np.nativeclient.NativeClient;

public final class NPConstants {
    public static final String NATIVE_API_VERSION = "16";
    public static final String AUTH_GATEWAY_VERSION = "4.0";

    public static final String SERVICE_ENTITY = NativeClient.ServiceEntity.MOBILE_VIDEO.getUrn();
    public static final NativeClient.ApiType API_TYPE = NativeClient.ApiType.STORE;
    /**
     * Bit 1 of a flags value, equal to 2.
     */
    public static final long FLAG_VIDEO_STORE_AVAILABLE = 1 << 1;
    /**
     * Format pattern with one %s placeholder to be filled before use as a host name.
     */
    public static final String STORE_URL = "store.%s.ac.playstation.net";
    public static final String LANGCODE_TRADITIONAL_CHINESE = "ch";

    public static final int STORE_VIDEO = 2;
    public static final int HTTPS_BASEPORT = 443;
    private NPConstants() {
    }
}
