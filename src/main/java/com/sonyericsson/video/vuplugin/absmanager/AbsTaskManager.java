/*
 * Runs the two kinds of core service task for a content id and keeps the ones in progress in a
 * shared list guarded by its own monitor. Each public request builds a task and passes it to
 * executeTask. executeTask registers the task, runs it outside the lock, then unregisters it.
 * Cancel calls from other threads walk the same list under that lock. A failed task construction,
 * a full list or a null result each come back as an ERROR_UNKNOWN info rather than null.
 */
package com.sonyericsson.video.vuplugin.absmanager;

import android.content.Context;

import com.draratro.snei.vu.vuplugin.absmanager.AbsServiceInfo;
import com.sonyericsson.video.vuplugin.Logger;
import com.sonyericsson.video.vuplugin.VUError;
import com.sonyericsson.video.vuplugin.coreservice.IVUCoreService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class AbsTaskManager {

    /**
     * At most this many tasks are registered. A new task for a new content id or class is refused
     * once the list holds ten.
     */
    private static final int MAX_TASK_NUM = 10;

    private final Context mContext;

    /**
     * Every access is synchronized on this list itself, because requests and cancels can arrive on
     * different threads.
     */
    private final List<AbsTask> mOnGoingTasks;

    AbsTaskManager(Context context) {
        mContext = context;
        mOnGoingTasks = new ArrayList<AbsTask>();
    }

    /**
     * A null service, context or contentId makes the task constructor throw, which is turned into
     * an ERROR_UNKNOWN info here.
     */
    AbsServiceInfo getParameters(IVUCoreService coreService,
            String contentId) {
        AbsServiceInfo res = null;
        AbsTask task = null;
        try {
            task = new AbsGetParametersTask(coreService, mContext, contentId);
        } catch (IllegalArgumentException e) {
            Logger.e("new AbsGetParametersTask() failure. " + e.getMessage());
            return AbsServiceInfoCreator.createInfo(VUError.ERROR_UNKNOWN);
        }
        res = executeTask(task);
        return res;
    }

    AbsServiceInfo downloadLicense(IVUCoreService coreService,
            String contentId) {
        AbsServiceInfo res = null;
        AbsTask task = null;
        try {
            task = new AbsDownloadLicenseTask(coreService, mContext, contentId);
        } catch (IllegalArgumentException e) {
            Logger.e("new AbsDownloadLicenseTask() failure. " + e.getMessage());
            return AbsServiceInfoCreator.createInfo(VUError.ERROR_UNKNOWN);
        }
        res = executeTask(task);
        return res;
    }

    /**
     * Cancels every registered task for this content id, of either kind, and drops it from the
     * list. The iterator's remove keeps the loop valid while entries are deleted.
     */
    void cancelTasks(String contentId) {

        if (contentId == null) {
            Logger.e("contentId is null.");
            return;
        }

        synchronized (mOnGoingTasks) {
            Iterator<AbsTask> itor = mOnGoingTasks.iterator();
            while (itor.hasNext()) {
                AbsTask task = itor.next();

                if (contentId.equals(task.mContentId)) {
                    task.cancel();
                    itor.remove();
                }
            }
        }
    }

    /**
     * Uses cancelForce so each task's latch opens even when the core service accepts the cancel.
     */
    void cancelAllTask() {

        synchronized (mOnGoingTasks) {
            for (AbsTask task : mOnGoingTasks) {
                task.cancelForce();
            }
            mOnGoingTasks.clear();
        }
    }

    /**
     * A running task with the same content id and the same concrete class is cancelled and
     * replaced. Replacing does not count against the limit, because one entry leaves as the new
     * one joins.
     */
    private AbsServiceInfo executeTask(AbsTask newTask) {
        if (newTask == null) {
            return AbsServiceInfoCreator.createInfo(VUError.ERROR_UNKNOWN);
        }

        AbsServiceInfo response;
        String targetContentId = newTask.mContentId;
        Class<? extends AbsTask> targetClass = newTask.getClass();

        synchronized (mOnGoingTasks) {
            AbsTask sameTask = null;
            for (AbsTask oneTask : mOnGoingTasks) {
                if (targetContentId.equals(oneTask.mContentId)
                        && targetClass.equals(oneTask.getClass())) {
                    sameTask = oneTask;
                    break;
                }
            }

            if (sameTask != null) {
                sameTask.cancel();
                mOnGoingTasks.remove(sameTask);
            } else if (mOnGoingTasks.size() >= MAX_TASK_NUM) {
                return AbsServiceInfoCreator.createInfo(VUError.ERROR_UNKNOWN);
            }

            mOnGoingTasks.add(newTask);
        }

        // Runs without holding the lock, so cancelTasks and cancelAllTask can reach this task
        // while it blocks.
        response = newTask.execute();

        synchronized (mOnGoingTasks) {
            mOnGoingTasks.remove(newTask);
        }

        if (response == null) {
            response = AbsServiceInfoCreator.createInfo(VUError.ERROR_UNKNOWN);
        }

        return response;
    }
}
