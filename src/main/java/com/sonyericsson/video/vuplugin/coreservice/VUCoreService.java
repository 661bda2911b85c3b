/*
 * The process-wide store core. A single instance, created from the application context, queues its
 * work as tasks on one worker thread and tracks each running task's status by id so that the task
 * can be cancelled. It reports results to the CallbackSender or to a callback supplied with the
 * request. getTopCategories, acquireLicense and the session getters instead run on the caller's
 * thread against the same session holder. Queued tasks run strictly in submission order, so a
 * reset queued behind other requests drops the session only after they have finished.
 */
package com.sonyericsson.video.vuplugin.coreservice;

import android.content.Context;
import android.os.RemoteException;

import com.draratro.snei.np.nativeclient.tlv.DrmContentInfoTLV;
import com.draratro.snei.vu.vuplugin.absmanager.AbsServiceInfo;
import com.sonyericsson.video.vuplugin.Logger;
import com.sonyericsson.video.vuplugin.VUError;
import com.sonyericsson.video.vuplugin.config.VUConfig;
import com.sonyericsson.video.vuplugin.coreservice.downloader.LicenseRegister;
import com.sonyericsson.video.vuplugin.coreservice.np.AccountMgr;
import com.sonyericsson.video.vuplugin.coreservice.np.NPSession;
import com.sonyericsson.video.vuplugin.coreservice.np.ServiceCoverage;
import com.sonyericsson.video.vuplugin.device.Storage;
import com.sonyericsson.video.vuplugin.drm.DlsController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The plugin's core: runs its tasks against the store and the licence server, one after another
 * on a worker thread, and reports through {@link CallbackSender}.
 */
public class VUCoreService extends IVUCoreService.Stub {

    /**
     * Created lazily under the class lock and never cleared, so every service in the process
     * shares this instance and its worker thread.
     */
    private static VUCoreService sInstance;

    private final Context mContext;
    private final NPSessionHolder mSessionHolder;
    private final CallbackSender mCallbackSender = new CallbackSender();
    /**
     * A single thread runs the tasks in queue order, so one slow task delays all the tasks queued
     * after it.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Guarded by this object's lock. execute fills it, the worker removes each entry when its task
     * ends, and cancel reads it. An id is present only while its task is queued or running.
     */
    private final Map<Integer, TaskStatus> mTasks = new HashMap<Integer, TaskStatus>();
    /**
     * Starts at 0 and grows by one per task. It wraps to negative values after Integer.MAX_VALUE.
     */
    private int mNextTaskId;

    private VUCoreService(Context context) {
        mContext = context;
        mSessionHolder = new NPSessionHolder(context);
    }

    public static synchronized VUCoreService getInstance(Context context) {
        if (sInstance == null) {
            // Keeping the application context means the singleton does not hold on to the first
            // caller's service.
            sInstance = new VUCoreService(context.getApplicationContext());
        }
        return sInstance;
    }

    public CallbackSender getCallbackSender() {
        return mCallbackSender;
    }

    private synchronized int execute(final BaseTask task) {
        final int taskId = mNextTaskId++;
        final TaskStatus status = new TaskStatus();
        // The status is registered before the task is queued, so a cancel that arrives right after
        // execute returns finds it.
        mTasks.put(taskId, status);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.runTask(status, taskId);
                } catch (RuntimeException e) {
                    Logger.e("task " + taskId + " failed", e);
                } finally {
                    synchronized (VUCoreService.this) {
                        mTasks.remove(taskId);
                    }
                }
            }
        });
        return taskId;
    }

    @Override
    public synchronized boolean cancel(int taskId) {
        TaskStatus status = mTasks.get(taskId);
        if (status == null) {
            return false;
        }
        status.cancel();
        return true;
    }

    public void checkAvailableCountry() {
        execute(new BaseTask() {
            @Override
            void runTask(TaskStatus status, int taskId) {
                List<String> countries = new ArrayList<String>();
                VUError error = mSessionHolder.getSupportedCountries(countries);
                // The country counts as available only when the lookup succeeds and the returned
                // list contains the configured country code. A failed lookup is reported with its
                // error and false.
                mCallbackSender.notifyCheckAvailableCountry(error, VUError.SUCCESS.equals(error)
                        && countries.contains(VUConfig.getInstance(mContext).getCountryCode()));
            }
        });
    }

    public void getSigninType() {
        execute(new BaseTask() {
            @Override
            void runTask(TaskStatus status, int taskId) {
                mCallbackSender.notifyGetSigninType(VUError.SUCCESS,
                        getAccountMgr().getSigninType());
            }
        });
    }

    public void getSigninId() {
        execute(new BaseTask() {
            @Override
            void runTask(TaskStatus status, int taskId) {
                mCallbackSender.notifyGetSigninId(VUError.SUCCESS, getAccountMgr().getSigninId());
            }
        });
    }

    public void systemActivation(boolean isActivate, boolean isActivateForce,
            String accountIdForMarlin, String actionToken) {
        // The controller is made and initialised on the caller's thread and handed to the task. If
        // creating or queuing the task throws IllegalArgumentException, the controller is
        // destroyed here and the failure is reported with task id -1 and ERROR_UNKNOWN. On the
        // normal path this method does not destroy the controller.
        DlsController dls = createDlsController();
        try {
            execute(new SystemActivationTask(mCallbackSender, dls, isActivate,
                    isActivateForce, accountIdForMarlin, actionToken));
        } catch (IllegalArgumentException e) {
            dls.destroy();
            mCallbackSender.notifySystemActivate(-1, VUError.ERROR_UNKNOWN);
        }
    }

    /**
     * Drops the store session, so the next request signs in again with the current account.
     */
    public void reset() {
        execute(new BaseTask() {
            @Override
            void runTask(TaskStatus status, int taskId) {
                // Runs on the worker, after every task queued before it, and then all callbacks
                // hear onAccountChanged.
                mSessionHolder.release();
                mCallbackSender.notifyAccountChanged();
            }
        });
    }

    /**
     * @return the store's top categories, or null on failure (runs on the caller's thread).
     */
    public List<String> getTopCategories() {
        // The result is collected through an overridden notifyGetTopCategories, and an empty list
        // here yields null. The task runs directly with id -1 and a fresh status, so it is never
        // in mTasks and cannot be cancelled.
        final List<List<String>> result = new ArrayList<List<String>>();
        new GetTopCategoriesTask(new CallbackSender() {
            @Override
            void notifyGetTopCategories(VUError error, int taskId, List<String> categories) {
                result.add(categories);
            }
        }, mSessionHolder).runTask(new TaskStatus(), -1);
        return result.isEmpty() ? null : result.get(0);
    }

    /**
     * @return the product, or null when there is no session or no such product.
     */
    public VUProductInfo getProductInfo(String productId) {
        NPSession session = mSessionHolder.getNPSession();
        return session == null ? null : session.getProductInfo(productId);
    }

    /**
     * @return the store session, or null when none can be opened.
     */
    public NPSession getNPSession() {
        return mSessionHolder.getNPSession();
    }

    /**
     * @return the contents the signed-in user owns.
     */
    public List<DrmContentInfoTLV> getOwnedContents() {
        NPSession session = mSessionHolder.getNPSession();
        return session == null ? new ArrayList<DrmContentInfoTLV>() : session.getOwnedContents();
    }

    /**
     * @return the product holding the user's file, or null.
     */
    public String getProductIdOfFile(String fileId) {
        NPSession session = mSessionHolder.getNPSession();
        return session == null ? null : session.getProductIdOfFile(fileId);
    }

    /**
     * Gets and saves the licence of a downloaded content (runs on the caller's thread).
     */
    public VUError acquireLicense(VUDownloadContentInfo content,
            LicenseDownloadResultInfo resultInfo) {
        NPSession session = mSessionHolder.getNPSession();
        if (session == null) {
            // Without a session, the error recorded by NPSession is returned instead of a licence
            // result.
            return NPSession.getErrorCode();
        }
        DlsController dls = createDlsController();
        try {
            return new LicenseRegister(mContext, session, dls, content.getStorageType())
                    .acquireLicense(content, false, resultInfo);
        } finally {
            // The controller is destroyed in finally, so it is released even when acquireLicense
            // throws.
            dls.destroy();
        }
    }

    @Override
    public int getAbsParameters(final String contentId, final IVUCoreServiceCallback callback) {
        return execute(new BaseTask() {
            @Override
            void runTask(TaskStatus status, int taskId) {
                AbsServiceInfo.Builder builder = new AbsServiceInfo.Builder();
                NPSession session = mSessionHolder.getNPSession();
                // The error is chosen in order. With no session it is NPSession's error. With a
                // session but no account id it is ERROR_INVALID_ACCOUNT. With no content URL it is
                // ERROR_CONTENT_NOT_FOUND. Otherwise it is SUCCESS, and only then is the builder
                // filled beyond the error code: MPD URL, account, country, device language and
                // allowPlay.
                VUError error = session == null ? NPSession.getErrorCode() : VUError.SUCCESS;
                if (session != null && session.getAccountId() == null) {
                    error = VUError.ERROR_INVALID_ACCOUNT;
                } else if (session != null) {
                    String mpdUrl = session.getContentUrl(contentId);
                    if (mpdUrl == null) {
                        error = VUError.ERROR_CONTENT_NOT_FOUND;
                    } else {
                        VUConfig config = VUConfig.getInstance(mContext);
                        builder.setMpdUrl(mpdUrl);
                        builder.setAccountId(session.getAccountId());
                        builder.setCountryCode(config.getCountryCode());
                        builder.setLanguageCode(Locale.getDefault().getLanguage());
                        builder.setAllowPlay(true);
                    }
                }
                sendAbsResult(callback, taskId, status, error, builder, null);
            }
        });
    }

    @Override
    public int downloadAbsLicense(final String contentId, final IVUCoreServiceCallback callback) {
        return execute(new BaseTask() {
            @Override
            void runTask(TaskStatus status, int taskId) {
                LicenseDownloadResultInfo resultInfo = new LicenseDownloadResultInfo();
                VUError error;
                NPSession session = mSessionHolder.getNPSession();
                if (session == null) {
                    error = NPSession.getErrorCode();
                } else {
                    // The content is described only by its id and internal storage. acquireLicense
                    // is called with true here, where the caller-thread acquireLicense passes
                    // false.
                    VUDownloadContentInfo content = new VUDownloadContentInfo.Builder(mContext,
                            contentId, null, null, null, Storage.StorageType.INTERNAL).build();
                    DlsController dls = createDlsController();
                    error = new LicenseRegister(mContext, session, dls,
                            Storage.StorageType.INTERNAL).acquireLicense(content, true, resultInfo);
                    dls.destroy();
                }
                sendAbsResult(callback, taskId, status, error, new AbsServiceInfo.Builder(),
                        resultInfo);
            }
        });
    }

    private static void sendAbsResult(IVUCoreServiceCallback callback, int taskId,
            TaskStatus status, VUError error, AbsServiceInfo.Builder builder,
            LicenseDownloadResultInfo resultInfo) {
        // Cancellation overrides the result: a task cancelled while it ran reports CANCELED (code
        // 1) even if it succeeded. HTTP status and MDS error code are added only when a licence
        // download passes resultInfo.
        builder.setErrorCode((status.isCancelled() ? VUError.CANCELED : error).toCode());
        if (resultInfo != null) {
            builder.setHttpStatus(resultInfo.getHttpStatus());
            builder.setLicenseDownloadMDSErrorCode(resultInfo.getMDSErrorCode());
        }
        try {
            // A failing callback is only logged. The task still ends normally and its id is
            // removed from mTasks.
            callback.onAbsResult(taskId, builder.build());
        } catch (RemoteException e) {
            Logger.e("onAbsResult", e);
        }
    }

    /**
     * @return the id of the signed-in account, or null.
     */
    public String getAccountId() {
        return getAccountMgr().getAccountId();
    }

    private AccountMgr getAccountMgr() {
        // A new AccountMgr, with a new ServiceCoverage, is created on each call.
        return AccountMgr.create(mContext, new ServiceCoverage());
    }

    private DlsController createDlsController() {
        // Each controller is initialised before it is handed out, and every path shown here
        // destroys it once its work is done.
        DlsController dls = new DlsController(mContext);
        dls.init();
        return dls;
    }
}
