package com.sonyericsson.video.vuplugin;

import android.media.MediaDrm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

/**
 * Test double of the device's DRM plugin: a MediaDrm that answers the device properties.
 */
@Implements(MediaDrm.class)
public class MarlinMediaDrmShadow {

    @Implementation
    protected void __constructor__(UUID uuid) {
    }

    @Implementation
    protected String getPropertyString(String name) {
        // The device unique id is hex; the other properties are names.
        return "duid".equals(name) ? "00112233445566778899aabbccddeeff" : "test-" + name;
    }

    @Implementation
    protected void release() {
    }
}
