package com.velnenor.android.media.marlindrmlicenseservice;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device has no DRM engine for the scheme, as on this machine. */
@Implements(MediaDrm.class)
public class AbsentDrmEngine {

    @Implementation
    protected void native_setup(Object self, byte[] uuid, String packageName)
            throws UnsupportedSchemeException {
        throw new UnsupportedSchemeException("no DRM engine");
    }
}
