/*
 * Fans out core-service results to every registered remote callback. Each notify method packs its
 * result into a kind code, an error, an int and a string, and broadcast unpacks them into the
 * matching callback method. RemoteCallbackList keeps the registrations and drops callbacks whose
 * process has died. broadcast is synchronized because the list allows only one broadcast at a
 * time. notifyGetTopCategories does nothing here and takes effect only where a subclass overrides
 * it.
 */
package com.sonyericsson.video.vuplugin.coreservice;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.sonyericsson.video.vuplugin.IVUServiceCallback;
import com.sonyericsson.video.vuplugin.Logger;
import com.sonyericsson.video.vuplugin.VUError;

import java.util.List;

/**
 * Sends the results of the core service's tasks to the registered service callbacks.
 */
public class CallbackSender {

    /**
     * These kind codes are used only inside broadcast. SYSTEM_ACTIVATE has no case of its own and
     * is handled by the default branch.
     */
    private static final int SIGNIN_TYPE = 0;
    private static final int SIGNIN_ID = 1;
    private static final int AVAILABLE_COUNTRY = 2;
    private static final int ACCOUNT_CHANGED = 3;
    private static final int SYSTEM_ACTIVATE = 4;

    private final RemoteCallbackList<IVUServiceCallback> mCallbacks =
            new RemoteCallbackList<IVUServiceCallback>();

    public void registerCallback(IVUServiceCallback callback) {
        mCallbacks.register(callback);
    }

    public void unregisterCallback(IVUServiceCallback callback) {
        mCallbacks.unregister(callback);
    }

    void notifyGetSigninType(VUError error, int type) {
        broadcast(SIGNIN_TYPE, error, type, null);
    }

    void notifyGetSigninId(VUError error, String signinId) {
        broadcast(SIGNIN_ID, error, 0, signinId);
    }

    /**
     * The boolean travels in value as 1 or 0, and broadcast restores it with value != 0.
     */
    void notifyCheckAvailableCountry(VUError error, boolean isAvailable) {
        broadcast(AVAILABLE_COUNTRY, error, isAvailable ? 1 : 0, null);
    }

    void notifyAccountChanged() {
        broadcast(ACCOUNT_CHANGED, VUError.SUCCESS, 0, null);
    }

    void notifySystemActivate(int taskId, VUError error) {
        // The task id is passed as value, but the SYSTEM_ACTIVATE branch does not forward it.
        // Callbacks receive only the error code.
        broadcast(SYSTEM_ACTIVATE, error, taskId, null);
    }

    /**
     * Top categories are asked for by the store provider only; see VUCoreService.
     */
    void notifyGetTopCategories(VUError error, int taskId, List<String> topCategories) {
    }

    private synchronized void broadcast(int what, VUError error, int value, String text) {
        int count = mCallbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            IVUServiceCallback callback = mCallbacks.getBroadcastItem(i);
            try {
                switch (what) {
                    case SIGNIN_TYPE:
                        callback.onGetSigninType(error.toCode(), value);
                        break;
                    case SIGNIN_ID:
                        callback.onGetSigninId(error.toCode(), text);
                        break;
                    case AVAILABLE_COUNTRY:
                        callback.onCheckAvailableCountry(error.toCode(), value != 0);
                        break;
                    case ACCOUNT_CHANGED:
                        callback.onAccountChanged();
                        break;
                    default:
                        callback.onSystemActivate(error.toCode());
                        break;
                }
            } catch (RemoteException e) {
                Logger.e("CallbackSender#broadcast()", e);
            }
        }
        // Ends the broadcast that beginBroadcast opened, so the next broadcast can start.
        mCallbacks.finishBroadcast();
    }
}
