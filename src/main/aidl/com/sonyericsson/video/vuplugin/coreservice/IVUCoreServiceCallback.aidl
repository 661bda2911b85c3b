package com.sonyericsson.video.vuplugin.coreservice;

import com.draratro.snei.vu.vuplugin.absmanager.AbsServiceInfo;

oneway interface IVUCoreServiceCallback {
    void onAbsResult(int taskId, in AbsServiceInfo info);
}
