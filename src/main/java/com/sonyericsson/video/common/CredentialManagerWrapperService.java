/*
 * Fetches a credential string for a key id from a separate credential manager package and returns
 * it synchronously. The static getKey binds to this service, whose local binder exposes the
 * service instance; its private getKey then binds to the credential manager, and on connection
 * getCredential queries it over IPC on a worker thread. The result, or a bind exception, comes
 * back through a CredentialKeyListener that releases a one-count latch the static caller waits on.
 * Each connection is unbound by the side that opened it once its work is done.
 */
package com.sonyericsson.video.common;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.sonyericsson.credentialmanagerservice.ICredentialManagerIpcService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CredentialManagerWrapperService extends Service {

    private static final String CREDENTIAL_MANAGER_PACKAGE = "com.sonyericsson.credentialmanagerservice";

    private static final String GET_CREDENTIAL_THREAD = "GetCredentialThread";

    private static final String EXTRA_CALLING_CLASS = "callingClass";

    private static final String EXTRA_CALLING_PACKAGE = "callingPackage";

    /**
     * Upper bound in milliseconds that the static getKey blocks; when it runs out the method
     * returns null.
     */
    private static final long WAIT_FOR_APPLICATION_ID_TIME = 20000;

    private IBinder mBinder;


    /**
     * Only usable in the same process, where onBind hands out this object and the caller can cast
     * it back to reach the service instance.
     */
    public class CredentialManagerWrapperBinder extends Binder {
        public CredentialManagerWrapperService getService() {
            return CredentialManagerWrapperService.this;
        }
    }

    /**
     * Exactly one of the two callbacks is expected per request; either one releases the waiting
     * caller.
     */
    private interface CredentialKeyListener {
        void onKeyAvailable(String key);

        void onException(RuntimeException exception);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A single binder is reused while bound and dropped in onUnbind, so a later bind creates a
        // fresh one.
        if (mBinder == null) {
            mBinder = new CredentialManagerWrapperBinder();
        }
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mBinder = null;
        // Returning false means onRebind is not requested for later bindings.
        return false;
    }

    private void getCredential(final String keyId, final ServiceConnection serviceConnection,
            final IBinder service, final CredentialKeyListener credentialKeyListener) {
        // The application context is captured because the unbind runs later on the worker thread
        // and must use the context that bound.
        final Context appContext = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String key = null;
                try {
                    ICredentialManagerIpcService credentialManagerIpcService = ICredentialManagerIpcService.Stub
                            .asInterface(service);
                    String[] credentials = new String[1];
                    // 13 is reported when the service is not available, 0 means success
                    int status = 13;
                    if (credentialManagerIpcService != null) {
                        status = credentialManagerIpcService.getCredential(keyId, credentials);
                    }
                    if (status == 0) {
                        if (credentials[0] != null) {
                            key = credentials[0];
                        } else {
                            Logger.w("Credential status OK, but no credentials received!");
                        }
                    } else {
                        Logger.w("Credential status NG: " + status);
                    }
                } catch (RemoteException e) {
                    Logger.e("Getting credentials failed.", e);
                } finally {
                    // The finally block unbinds and reports even on failure, with key left null,
                    // so the caller is released instead of waiting for the timeout.
                    appContext.unbindService(serviceConnection);
                    credentialKeyListener.onKeyAvailable(key);
                }
            }
        }, GET_CREDENTIAL_THREAD).start();
    }

    private void getKey(final String keyId, final CredentialKeyListener credentialKeyListener) {
        ServiceConnection serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Passes this connection along so the worker thread can unbind it once the
                // credential has been read.
                getCredential(keyId, this, service, credentialKeyListener);
            }
        };
        Intent intent = new Intent(ICredentialManagerIpcService.class.getName());
        String className = CredentialManagerWrapperService.class.getName();
        intent.putExtra(EXTRA_CALLING_CLASS, className);
        String packageName = getApplicationContext().getPackageName();
        intent.putExtra(EXTRA_CALLING_PACKAGE, packageName);
        intent.setPackage(CREDENTIAL_MANAGER_PACKAGE);
        try {
            getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            // On user builds a denied bind is only logged and no callback fires, so the static
            // caller waits the full timeout and returns null; on other builds the exception is
            // handed back and rethrown there.
            if (Build.TYPE.equals("user")) {
                Logger.e("Not allowed to bind to credential manager");
            } else {
                credentialKeyListener.onException(e);
            }
        }
    }

    /**
     * Synchronized so only one lookup runs at a time across the process. The arrays let the
     * anonymous listener hand values back to this frame.
     */
    public static synchronized String getKey(Context context, final String keyId) {
        final String[] ret = new String[1];
        final RuntimeException[] exception = new RuntimeException[1];
        final CountDownLatch latch = new CountDownLatch(1);
        final CredentialKeyListener credentialKeyListener = new CredentialKeyListener() {
            @Override
            public void onKeyAvailable(String key) {
                ret[0] = key;
                latch.countDown();
            }

            @Override
            public void onException(RuntimeException e) {
                exception[0] = e;
                latch.countDown();
            }
        };
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                final CredentialManagerWrapperBinder binder = (CredentialManagerWrapperBinder)iBinder;
                CredentialManagerWrapperService service = binder.getService();
                service.getKey(keyId, credentialKeyListener);
            }
        };
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, CredentialManagerWrapperService.class);
        // Connection callbacks arrive on the main thread, so the latch can be released before the
        // timeout only when this method is called from another thread.
        appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        try {
            latch.await(WAIT_FOR_APPLICATION_ID_TIME, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger.e("Interrupted while waiting for get application id",e);
        }
        appContext.unbindService(serviceConnection);

        if (exception[0] != null) {
            // Wraps the bind SecurityException so it surfaces to the caller as an unchecked
            // exception.
            throw new RuntimeException(exception[0]);
        }
        return ret[0];
    }
}
