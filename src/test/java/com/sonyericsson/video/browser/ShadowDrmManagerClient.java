package com.sonyericsson.video.browser;

import android.drm.DrmManagerClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The platform DRM framework of a device with no DRM engine (Robolectric has none). */
@Implements(DrmManagerClient.class)
public class ShadowDrmManagerClient {
    @Implementation
    protected String[] getAvailableDrmEngines() {
        return new String[0];
    }
}
