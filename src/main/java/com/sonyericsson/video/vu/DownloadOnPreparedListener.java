/*
 * Decides, once download preparation finishes, whether to start the download at once or stop and
 * show a storage dialog, and shows a progress dialog while waiting. Building the object puts up
 * the progress dialog. onPrepared closes it and follows a fixed order: drop the request, warn
 * about storage permission, use the license's storage, offer a storage choice, report a missing SD
 * card, or download to the default storage. Each path that shows a dialog also asks
 * VUServiceClient to cancel the download. Only the two start paths return true, and only they
 * record a tracking event.
 */
package com.sonyericsson.video.vu;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import com.sonyericsson.video.vuplugin.device.Storage;
import com.sonyericsson.video.R;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;
import com.sonyericsson.video.vu.storage.VUSDUnavailableDialogFragment;
import com.sonyericsson.video.vu.storage.VUStorageSelectDialogFragment;
import com.sonyericsson.video.vu.storage.VUStorageWarningDialogFragment;

import java.util.List;

/**
 * Handles the proccess of finishing to prepare the download.
 */
public class DownloadOnPreparedListener implements DownloadManager.OnPreparedListener {

    /**
     * Package and permission that isVuSavedExternalStorage checks on KitKat and later.
     */
    private static final String VU_PACKAGENAME = "com.draratro.snei.vu";
    private static final String WRITE_EXTERNAL_STORAGE_PERMISSION
            = "android.permission.WRITE_MEDIA_STORAGE";
    private final VUServiceClient mVUServiceClient;
    private final FragmentManager mFragmentManager;
    private final Context mContext;
    private ProgressDialog mProgressDialog;
    /**
     * Set by the progress dialog's dismiss listener; once true, onPrepared cancels instead of
     * continuing.
     */
    private boolean mIsDismissed;
    private ProgressDialogDismissListener mProgressDialogDismissListener;

    /**
     * Handles when the download preparing progress has been dismissed.
     */
    public interface ProgressDialogDismissListener {
        /**
         * on dismiss.
         */
        public void onDismiss();
    }

    /**
     * Constructor.
     * @param context the context.
     * @param vuServiceClient instance of VU Service Client
     * @param fragmentManager Fragment Manager
     */
    public DownloadOnPreparedListener(Context context, VUServiceClient vuServiceClient,
            FragmentManager fragmentManager) {
        this(context, vuServiceClient, fragmentManager, null);
    }

    /**
     * Constructor.
     * @param context the context.
     * @param vuServiceClient instance of VU Service Client
     * @param fragmentManager Fragment Manager
     * @param progressDialogDismissListener listener for the progress dismissing.
     */
    public DownloadOnPreparedListener(Context context, VUServiceClient vuServiceClient,
            FragmentManager fragmentManager,
            ProgressDialogDismissListener progressDialogDismissListener) {
        if (context == null || vuServiceClient == null || fragmentManager == null) {
            throw new IllegalArgumentException("Parameters should not be null.");
        }
        mContext = context;
        mVUServiceClient = vuServiceClient;
        mFragmentManager = fragmentManager;
        mProgressDialogDismissListener = progressDialogDismissListener;
        // The progress dialog appears as soon as the listener is built, so it must be built where
        // showing a dialog is allowed.
        showProgressDialog();
    }

    @Override
    public boolean onPrepared(DownloadInfo downloadInfo, List<Storage> availableStorages,
            int defaultStorage, boolean isStorageSelectable, int licenseLocation) {
        boolean result;
        // With an uninitialized client nothing happens: the progress dialog stays open and false
        // is returned.
        if (!mVUServiceClient.isInitialized()) {
            result = false;
        } else {
            closeProgressDialog();
            // A dismissed dialog, a missing info or an errored info abandons the request; the
            // download is cancelled whenever there is an info to name it.
            if (mIsDismissed || downloadInfo == null || downloadInfo.isError()) {
                if (downloadInfo != null) {
                    mVUServiceClient.cancelDownload(downloadInfo.getContentId());
                }
                result = false;
            } else if (isStorageSelectable && !isVuSavedExternalStorage()) {
                DialogFragment dialog = VUStorageWarningDialogFragment.newInstance(
                        VUStorageDialogListener.createArguments(downloadInfo));
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.add(dialog, "VUStorageWarningDialogFragment");
                fragmentTransaction.commitAllowingStateLoss();
                mVUServiceClient.cancelDownload(downloadInfo.getContentId());
                result = false;
            } else {
                Storage internalStorage = null;
                Storage externalStorage = null;
                // If the list holds several entries of one type, the last wins; other types are
                // ignored.
                if (availableStorages != null) {
                    for (Storage st : availableStorages) {
                        if (Storage.StorageType.INTERNAL.equals(st.getStorageType())) {
                            internalStorage = st;
                        } else if (Storage.StorageType.EXTERNAL_CARD.equals(st.getStorageType())) {
                            externalStorage = st;
                        }
                    }
                }
                // A license location of internal or external fixes the destination, ignoring
                // defaultStorage and selectability.
                if (licenseLocation == DownloadManager.STORAGE_INTERNAL
                        || licenseLocation == DownloadManager.STORAGE_EXTERNAL) {
                    mVUServiceClient.startDownload(downloadInfo.getContentId(),
                            downloadInfo.getTitle(), downloadInfo.getDownloadContentUrl(),
                            downloadInfo.getFileId(), licenseLocation);
                    trackDownload(licenseLocation);
                    result = true;
                } else {
                    // The chooser appears only when selection is allowed, both storages exist and
                    // the content fits at least one of them; otherwise control falls through to
                    // the default storage.
                    if (isStorageSelectable && internalStorage != null && externalStorage != null &&
                            checkStorageSize(downloadInfo, internalStorage, externalStorage)) {
                        DialogFragment dialog = VUStorageSelectDialogFragment.newInstance(
                                internalStorage.getTotalStorageSize(),
                                internalStorage.getAvailableStorageSize(),
                                externalStorage.getTotalStorageSize(),
                                externalStorage.getAvailableStorageSize(),
                                downloadInfo.getTotalSize(),
                                defaultStorage,
                                VUStorageDialogListener.createArguments(downloadInfo));
                        FragmentTransaction fragmentTransaction = mFragmentManager
                                .beginTransaction();
                        fragmentTransaction.add(dialog, "VUStorageSelectDialogFragment");
                        fragmentTransaction.commitAllowingStateLoss();
                        mVUServiceClient.cancelDownload(downloadInfo.getContentId());
                        result = false;
                    } else {
                        // A default of external storage with no card found shows the
                        // SD-unavailable dialog instead of downloading.
                        if (defaultStorage == DownloadManager.STORAGE_EXTERNAL &&
                                externalStorage == null) {
                            DialogFragment dialog = VUSDUnavailableDialogFragment.newInstance(
                                    VUStorageDialogListener.createArguments(downloadInfo));
                            FragmentTransaction fragmentTransaction = mFragmentManager
                                    .beginTransaction();
                            fragmentTransaction.add(dialog, "VUSDUnavailableDialogFragment");
                            fragmentTransaction.commitAllowingStateLoss();
                            mVUServiceClient.cancelDownload(downloadInfo.getContentId());
                            result = false;
                        } else {
                            // defaultStorage may also be internal or unknown here and is passed
                            // through unchanged.
                            mVUServiceClient.startDownload(downloadInfo.getContentId(),
                                    downloadInfo.getTitle(), downloadInfo.getDownloadContentUrl(),
                                    downloadInfo.getFileId(), defaultStorage);
                            trackDownload(defaultStorage);
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * A size of 0 or below counts as unknown and is accepted. Example: size 500 with 300 free
     * internally and 1000 externally returns true, while size 2000 returns false.
     */
    private boolean checkStorageSize(DownloadInfo info, Storage internalStorage,
            Storage externalStorage) {
        long size = info.getTotalSize();
        return size <= 0 || size <= internalStorage.getAvailableStorageSize()
                || size <= externalStorage.getAvailableStorageSize();
    }

    /**
     * If show() throws BadTokenException, no dialog is kept, so closeProgressDialog does nothing
     * and the dismiss listener never sets mIsDismissed.
     */
    private void showProgressDialog() {
        try {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(mContext.getResources().getString(
                    R.string.mv_loading_info_txt));
            mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                      // Runs on any dismissal, including the dismiss() in closeProgressDialog.
                      mIsDismissed = true;
                      mProgressDialog = null;
                      if (mProgressDialogDismissListener != null) {
                          mProgressDialogDismissListener.onDismiss();
                      }
                }
            });
            mProgressDialog.show();
        } catch (WindowManager.BadTokenException e) {
            Logger.e("BadTokenException occur : " + e.getMessage());
            mProgressDialog = null;
        }
    }

    /**
     * Does nothing when no dialog is kept.
     */
    private void closeProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Any value other than STORAGE_EXTERNAL, including STORAGE_UNKNOWN, is tracked as an internal
     * download.
     */
    private void trackDownload(int storage) {
        int resId = R.string.download_to_internal;
        if (storage == DownloadManager.STORAGE_EXTERNAL) {
            resId = R.string.download_to_external;
        }
        EasyTrackerWrapper.getInstance().trackEvent(mContext.getString(
                R.string.category_download),
                mContext.getString(resId),
                "",
                0L);
    }

    /**
     * Before KitKat the answer is always true; from KitKat on it is true only when the package
     * holds the permission.
     */
    private boolean isVuSavedExternalStorage() {
        boolean result = true;
        if (DeviceProperty.isKitKatOrLater()) {
            int ret = mContext.getPackageManager().checkPermission(
                    WRITE_EXTERNAL_STORAGE_PERMISSION, VU_PACKAGENAME);
            if (ret != PackageManager.PERMISSION_GRANTED) {
                result = false;
            }
        }
        return result;
    }
}
