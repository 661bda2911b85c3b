package com.velnenor.android.media.marlindrmlicenseservice;

import android.os.Bundle;

interface IMarlinDrmLicenseServiceCallback {
    boolean onProgressReport(long sessionId, int state, boolean status, in Bundle parameters);
}
