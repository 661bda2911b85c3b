/*
 * Binder stub for IDLMgr that forwards every remote call to a DLMgrHandler, which the constructor
 * creates from the context. Query methods such as getDownloadList and getDefaultStorage return
 * void. IDLMgrCallback declares matching onGet methods, which DLMgrCallbackSender relays to
 * registered clients. download is the only method that reshapes its input before handing it on.
 */
package com.sonyericsson.video.vuplugin.downloadmanager;

import android.content.Context;
import android.os.RemoteException;

import com.draratro.snei.vu.vuplugin.downloadmanager.IDLMgr;
import com.draratro.snei.vu.vuplugin.downloadmanager.IDLMgrCallback;
import com.sonyericsson.video.vuplugin.coreservice.VUDownloadContentInfo;
import com.sonyericsson.video.vuplugin.device.Storage;

public class DLMgr extends IDLMgr.Stub {

    private final Context mContext;
    private final DLMgrHandler mHandler;

    public DLMgr(Context context) {
        super();
        mContext = context;
        mHandler = DLMgrHandler.create(mContext);
    }

    @Override
    public void registerCallback(IDLMgrCallback callback) throws RemoteException {
        mHandler.registerCallback(callback);
    }

    @Override
    public void unregisterCallback(IDLMgrCallback callback) throws RemoteException {
        mHandler.unregisterCallback(callback);
    }

    @Override
    public void download(String contentId, String title,
            String contentUrl, String fileId, int storageType)
            throws RemoteException {

        // The raw int is mapped with Storage.StorageType.fromInt, which knows 0, 1, 2 and 4. A
        // value such as 3 matches none of them and becomes UNKNOWN.
        VUDownloadContentInfo content = new VUDownloadContentInfo.Builder(mContext, contentId,
                title, contentUrl, fileId, Storage.StorageType.fromInt(storageType)).build();

        mHandler.download(content);
    }

    @Override
    public void cancel(String contentId) {
        mHandler.cancel(contentId);
    }

    @Override
    public void getDownloadList() {
        mHandler.getDownloadList();
    }

    @Override
    public void getAvailableStorages() throws RemoteException {
        mHandler.getAvailableStorages();
    }

    @Override
    public void getDefaultStorage() throws RemoteException {
        mHandler.getDefaultStorage();
    }

    @Override
    public void isStorageSelectable() throws RemoteException {
        mHandler.isStorageSelectable();
    }

    @Override
    public void setDefaultStorage(int storageType) throws RemoteException {
        mHandler.setDefaultStorage(storageType);
    }

    @Override
    public void setIsStorageSelectable(boolean isSelection) throws RemoteException {
        mHandler.setIsStorageSelectable(isSelection);
    }

    @Override
    public void getLicenseLocation(String fileId) throws RemoteException {
        mHandler.getLicenseLocation(fileId);
    }

    /**
     * Lets the handler free its resources. The null check skips this if DLMgrHandler.create
     * returned null.
     */
    public void release() {
        if (mHandler != null) {
            mHandler.release();
        }
    }
}
