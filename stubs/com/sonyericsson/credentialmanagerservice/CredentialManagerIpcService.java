// Stand-in for the outside credential-manager app's service. It holds no key: every request is
// answered "no such credential" (status 2) with nothing filled in.
package com.sonyericsson.credentialmanagerservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CredentialManagerIpcService extends Service {

    static final int STATUS_NO_CREDENTIAL = 2;

    private final ICredentialManagerIpcService.Stub mBinder = new ICredentialManagerIpcService.Stub() {
        @Override
        public int getCredential(String keyId, String[] creds) {
            return STATUS_NO_CREDENTIAL;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
