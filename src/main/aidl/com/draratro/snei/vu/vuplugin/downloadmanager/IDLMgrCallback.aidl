package com.draratro.snei.vu.vuplugin.downloadmanager;

import com.draratro.snei.vu.vuplugin.downloadmanager.DownloadItemInfo;
import com.sonyericsson.video.vuplugin.device.Storage;

oneway interface IDLMgrCallback {
    void onGetDownloadList(in List<DownloadItemInfo> downloadList);
    void onGetAvailableStorages(in List<Storage> storageList);
    void onGetDefaultStorage(int storageType);
    void onIsStorageSelectable(boolean isSelectable);
    void onGetLicenseLocation(int licenseLocation);
}
