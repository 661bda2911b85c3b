package com.sonyericsson.video.vu;

import android.os.IBinder;
import android.os.RemoteException;

import com.draratro.snei.vu.vuplugin.IVUService;
import com.draratro.snei.vu.vuplugin.IVUServiceCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * A bridge class between the public/open {@link IVUService} interface and the
 * currently used internal {@link com.sonyericsson.video.vuplugin.IVUService}.
 * </p>
 * <p>
 * In order to use {@link IVUService}, first use {@link #create(IBinder)} with
 * the <tt>IBinder</tt> of the internal VUService.
 * </p>
 * <p>
 * Calls are forwarded to the internal service, so any RemoteException thrown
 * by it is passed on to the caller.
 * </p>
 */
public class VUServiceBridge implements IVUService {

    /**
     * Maps each external callback to the internal stub that wraps it. Unregistering with the same
     * external object then finds the stub that was registered with the internal service. This is a
     * plain HashMap, so there is no locking.
     */
    private final Map<IVUServiceCallback, com.sonyericsson.video.vuplugin.IVUServiceCallback>
            mCallbacks = new HashMap<IVUServiceCallback, com.sonyericsson.video.vuplugin.
            IVUServiceCallback>();
    private final com.sonyericsson.video.vuplugin.IVUService mService;

    /**
     * Create a new VUServiceBridge instance for the given binder.
     *
     * @param binder the binder of the internal VUService. Cannot be null.
     * @return VUServiceBridge a new instance of VUServiceBridge, or null if
     *         the binder could not be converted to the internal interface.
     */
    public static VUServiceBridge create(IBinder binder) {
        if (binder == null) {
            throw new IllegalArgumentException("binder cannot be null!");
        }
        VUServiceBridge bridge = null;
        // asInterface may yield null, and then create returns null instead of a bridge.
        com.sonyericsson.video.vuplugin.IVUService service =
                com.sonyericsson.video.vuplugin.IVUService.Stub.asInterface(binder);
        if (service != null) {
            bridge = new VUServiceBridge(service);
        }
        return bridge;
    }

    private VUServiceBridge(com.sonyericsson.video.vuplugin.IVUService service) {
        mService = service;
    }

    @Override
    public void checkAvailableCountry() throws RemoteException {
        mService.checkAvailableCountry();
    }

    @Override
    public void getSigninType() throws RemoteException {
        mService.getSigninType();
    }

    @Override
    public void getSigninId() throws RemoteException {
        mService.getSigninId();
    }

    @Override
    public void systemActivation(final boolean isActivate, final boolean isActivateForce,
            String accountIdForMarlin, String actionToken) throws RemoteException {
        mService.systemActivation(isActivate, isActivateForce, accountIdForMarlin, actionToken);
    }

    @Override
    public IBinder asBinder() {
        // do nothing
        return null;
    }

    @Override
    public IBinder getDLMgrInterface() throws RemoteException {
        return mService.getDLMgrInterface();
    }

    @Override
    public IBinder getAbsMgrInterface() throws RemoteException {
        return mService.getAbsMgrInterface();
    }

    @Override
    public void registerCallback(final IVUServiceCallback callback) throws RemoteException {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null!");
        }
        // A callback that is already registered is ignored, so one external callback never gets
        // two internal stubs.
        if (!mCallbacks.containsKey(callback)) {
            // create another callback for bridging internal callback to the
            // external callback.
            com.sonyericsson.video.vuplugin.IVUServiceCallback bridgingCallback
                    = new com.sonyericsson.video.vuplugin.IVUServiceCallback.Stub() {

                // Each internal event is forwarded with unchanged arguments. A RemoteException
                // from the external callback propagates back to the internal service's call.
                @Override
                public void onGetSigninType(int result, int type) throws RemoteException {
                    callback.onGetSigninType(result, type);
                }

                @Override
                public void onGetSigninId(int result, String signinId) throws RemoteException {
                    callback.onGetSigninId(result, signinId);
                }

                @Override
                public void onCheckAvailableCountry(int result, boolean isAvailable)
                        throws RemoteException {
                    callback.onCheckAvailableCountry(result, isAvailable);
                }

                @Override
                public void onAccountChanged() throws RemoteException {
                    callback.onAccountChanged();
                }

                @Override
                public void onSystemActivate(final int result) throws RemoteException {
                    callback.onSystemActivate(result);
                }
            };

            // The entry is stored before the remote call. If registration fails it is removed
            // again, so the map only holds callbacks the service actually accepted.
            mCallbacks.put(callback, bridgingCallback);

            // do registration if both create/put operations completed properly
            try {
                mService.registerCallback(bridgingCallback);
            } catch (RemoteException e) {
                mCallbacks.remove(callback);
                throw e;
            }
        }
    }

    @Override
    public void unregisterCallback(final IVUServiceCallback callback) throws RemoteException {
        // The entry is removed before the remote call. If unregisterCallback throws, the bridge
        // has already forgotten the mapping. An unknown callback returns null, and nothing is sent
        // to the service.
        com.sonyericsson.video.vuplugin.IVUServiceCallback bridgingCallback =
                mCallbacks.remove(callback);
        if (bridgingCallback != null) {
            mService.unregisterCallback(bridgingCallback);
        }
    }

    @Override
    public void reset() throws RemoteException {
        mService.reset();
    }
}
