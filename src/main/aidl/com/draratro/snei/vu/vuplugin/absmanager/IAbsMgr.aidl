package com.draratro.snei.vu.vuplugin.absmanager;

import com.draratro.snei.vu.vuplugin.absmanager.AbsServiceInfo;

interface IAbsMgr {
    AbsServiceInfo getParameters(String contentId);
    AbsServiceInfo downloadLicense(String contentId);
    void cancelRequest(String contentId);
}
