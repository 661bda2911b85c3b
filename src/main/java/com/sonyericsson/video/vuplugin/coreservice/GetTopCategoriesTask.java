/*
 * Fetches the top-category list for a task and reports it through a single callback. runTask
 * checks for cancellation, gets a session from the shared NPSessionHolder, and asks that session's
 * presentation NSX manager for the list. It sends one notification on every path: CANCELED, a
 * session error, a network error, or SUCCESS with the list.
 */
package com.sonyericsson.video.vuplugin.coreservice;

import com.sonyericsson.video.vuplugin.Logger;
import com.sonyericsson.video.vuplugin.VUError;
import com.sonyericsson.video.vuplugin.coreservice.np.NPSession;
import com.sonyericsson.video.vuplugin.coreservice.nsx.NSXMgr;

import java.util.List;

/**
 * Task to get top categories.
 */
class GetTopCategoriesTask extends BaseTask {

    private final CallbackSender mCallbackSender;
    private final NPSessionHolder mNPSessionHolder;

    /**
     * Creates {@link GetTopCategoriesTask} object.
     * @param sender a callback sender
     * @param holder a holder of np session
     */
    GetTopCategoriesTask(final CallbackSender sender, final NPSessionHolder holder) {
        if (sender == null || holder == null) {
            throw new IllegalArgumentException("args cannot be null");
        }
        mCallbackSender = sender;
        mNPSessionHolder = holder;
    }

    @Override
    void runTask(final TaskStatus status, final int taskId) {
        // A task that is cancelled before it starts reports CANCELED with a null list and never
        // touches the session holder.
        if (status.isCancelled()) {
            mCallbackSender.notifyGetTopCategories(VUError.CANCELED, taskId, null);
            return;
        }
        VUError errorCode = VUError.SUCCESS;
        List<String> topCategories = null;
        // The holder may recreate the session here; a null session means creation failed, and the
        // reason comes from NPSession's static error code.
        NPSession session = mNPSessionHolder.getNPSession();
        if (session == null) {
            errorCode = NPSession.getErrorCode();
            Logger.e("Create session failed: " + errorCode);
        } else {
            topCategories = getTopCategories(session);
            // A missing presentation manager and a null list from the manager are both reported as
            // ERROR_NETWORK_CONNECTION.
            if (topCategories == null) {
                errorCode = VUError.ERROR_NETWORK_CONNECTION;
            }
        }
        // This check runs after the possibly slow network call, so a cancellation wins over either
        // outcome and any list is dropped.
        if (status.isCancelled()) {
            errorCode = VUError.CANCELED;
            topCategories = null;
        }
        mCallbackSender.notifyGetTopCategories(errorCode, taskId, topCategories);
    }

    /**
     * Returns null when the session has no presentation manager.
     */
    private List<String> getTopCategories(NPSession session) {
        List<String> topCategories = null;
        NSXMgr nsxMgr = session.getNSXMgr(NPSession.NSXType.PRESENTATION);
        if (nsxMgr != null) {
            topCategories = nsxMgr.getTopCategories();
        }
        return topCategories;
    }
}
