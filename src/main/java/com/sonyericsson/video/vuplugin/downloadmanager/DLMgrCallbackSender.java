/*
 * Relays download manager results to every registered remote IDLMgrCallback. Because it implements
 * IDLMgrCallback itself, it can stand wherever a single callback is expected, while each call fans
 * out to all clients held in a RemoteCallbackList. Each relay method locks the list and brackets
 * the loop with beginBroadcast and finishBroadcast. A RemoteException from one client is logged so
 * the remaining clients still receive the call.
 */
package com.sonyericsson.video.vuplugin.downloadmanager;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.draratro.snei.vu.vuplugin.downloadmanager.DownloadItemInfo;
import com.draratro.snei.vu.vuplugin.downloadmanager.IDLMgrCallback;
import com.sonyericsson.video.vuplugin.Logger;
import com.sonyericsson.video.vuplugin.device.Storage;

import java.util.List;

class DLMgrCallbackSender extends IDLMgrCallback.Stub {

    /**
     * RemoteCallbackList tracks client binders and drops those whose process dies. Locking on it
     * keeps broadcasts from overlapping, since beginBroadcast may not be called again before
     * finishBroadcast.
     */
    private final RemoteCallbackList<IDLMgrCallback> mCallbacks =
            new RemoteCallbackList<IDLMgrCallback>();

    /**
     * RemoteCallbackList keys entries on the callback's binder, so registering the same callback
     * twice keeps one entry.
     */
    void registerCallback(IDLMgrCallback callback) {
        synchronized (mCallbacks) {
            mCallbacks.register(callback);
        }
    }

    void unregisterCallback(IDLMgrCallback callback) {
        synchronized (mCallbacks) {
            mCallbacks.unregister(callback);
        }
    }

    @Override
    public void onGetDownloadList(List<DownloadItemInfo> downloadList) throws RemoteException {
        synchronized (mCallbacks) {
            // beginBroadcast snapshots the current callbacks and returns their count, and
            // getBroadcastItem indexes into that snapshot. With three clients, indices 0 to 2 are
            // visited.
            int numOfCallback = mCallbacks.beginBroadcast();
            for (int i = 0; i < numOfCallback; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).onGetDownloadList(downloadList);
                } catch (RemoteException e) {
                    // Catching per client means one dead or failing client does not stop delivery
                    // to the rest.
                    Logger.e("DLMgrCallbackSender#onGetDownloadList()", e);
                }
            }
            // Every beginBroadcast must be paired with finishBroadcast, otherwise the next
            // beginBroadcast throws IllegalStateException.
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onGetAvailableStorages(List<Storage> storageList) throws RemoteException {
        synchronized (mCallbacks) {
            int numOfCallback = mCallbacks.beginBroadcast();
            for (int i = 0; i < numOfCallback; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).onGetAvailableStorages(storageList);
                } catch (RemoteException e) {
                    Logger.e("DLMgrCallbackSender#onGetAvailableStorages()", e);
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onGetDefaultStorage(int storageType) throws RemoteException {
        synchronized (mCallbacks) {
            int numOfCallback = mCallbacks.beginBroadcast();
            for (int i = 0; i < numOfCallback; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).onGetDefaultStorage(storageType);
                } catch (RemoteException e) {
                    Logger.e("DLMgrCallbackSender#onGetDefaultStorage()", e);
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onIsStorageSelectable(boolean isSelectable) throws RemoteException {
        synchronized (mCallbacks) {
            int numOfCallback = mCallbacks.beginBroadcast();
            for (int i = 0; i < numOfCallback; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).onIsStorageSelectable(isSelectable);
                } catch (RemoteException e) {
                    Logger.e("DLMgrCallbackSender#onIsStorageSelectable()", e);
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onGetLicenseLocation(int licenseLocation) throws RemoteException {
        synchronized (mCallbacks) {
            int numOfCallback = mCallbacks.beginBroadcast();
            for (int i = 0; i < numOfCallback; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).onGetLicenseLocation(licenseLocation);
                } catch (RemoteException e) {
                    Logger.e("DLMgrCallbackSender#onGetLicenseLocation()", e);
                }
            }
            mCallbacks.finishBroadcast();
        }
    }
};
