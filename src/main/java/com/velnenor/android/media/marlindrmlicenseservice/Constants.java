package com.velnenor.android.media.marlindrmlicenseservice;

import java.util.UUID;

/**
 * Constants of the licence service.
 */
public final class Constants {

    /** Scheme of the Marlin DRM engine. */
    public static final UUID MBB_UUID = UUID.fromString("5e629af5-38da-4063-8977-97ffbd9902d4");

    private Constants() {
    }
}
