package com.draratro.snei.vu.vuplugin.downloadmanager;

import com.draratro.snei.vu.vuplugin.downloadmanager.IDLMgrCallback;

interface IDLMgr {
    void registerCallback(IDLMgrCallback callback);
    void unregisterCallback(IDLMgrCallback callback);
    void download(String contentId, String title, String url, String fileId, int storageType);
    void cancel(String contentId);
    void getDownloadList();
    void getAvailableStorages();
    void getDefaultStorage();
    void isStorageSelectable();
    void setDefaultStorage(int storageType);
    void setIsStorageSelectable(boolean isSelectable);
    void getLicenseLocation(String fileId);
}
