package com.sonyericsson.video.vuplugin.coreservice;

import com.sonyericsson.video.vuplugin.coreservice.IVUCoreServiceCallback;

interface IVUCoreService {
    int getAbsParameters(String contentId, IVUCoreServiceCallback callback);
    int downloadAbsLicense(String contentId, IVUCoreServiceCallback callback);
    boolean cancel(int taskId);
}
