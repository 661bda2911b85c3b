package com.velnenor.android.media.marlindrmlicenseservice;

import android.net.Uri;
import android.os.Bundle;
import com.velnenor.android.media.marlindrmlicenseservice.IMarlinDrmLicenseServiceCallback;

interface IMarlinDrmLicenseService {
    long handleActionToken(in Uri uri, in Bundle parameters, IMarlinDrmLicenseServiceCallback callbackHandler);
    boolean setCallbackListener(long processId, IMarlinDrmLicenseServiceCallback cb, in Bundle parameters);
    boolean cancelSession(long processId);
    Map acquireRightsInfo(in Uri filepath, in Bundle parameters);
    boolean removeRights(in Uri filepath, in Bundle parameters);
}
