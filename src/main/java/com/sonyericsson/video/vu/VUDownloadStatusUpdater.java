/*
 * Mirrors the download state reported by VUServiceClient into DownloadStatus objects and hands
 * them to the notify methods inherited from DownloadStatusUpdater. doInit registers this object
 * for live download events and asks the client for all current download info. The asynchronous
 * answer fills mDownloadInfoMap. The per-event callbacks (started, progress, completed, failed,
 * canceled) then keep that map current by content id. notifyAllDownloadStatus replays the map
 * after the initial fetch and whenever a listener is added. doDestroy unregisters and clears the
 * map.
 */
package com.sonyericsson.video.vu;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.download.DownloadStatus;
import com.sonyericsson.video.download.DownloadStatusUpdater;
import com.sonyericsson.video.download.IDownloadStatusListener;
import com.sonyericsson.video.metadata.MetadataService;
import com.sonyericsson.video.player.PlayerIntentFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class VUDownloadStatusUpdater extends DownloadStatusUpdater implements DownloadStatusListener {

    private final Context mContext;
    private final VUServiceClient mVUServiceClient;
    private final FragmentManager mFragmentManager;
    /**
     * Holds the latest DownloadInfo per content id. Entries are removed on completion or cancel
     * but kept on other failures, so a later replay still reports the error.
     */
    private final Map<String, DownloadInfo> mDownloadInfoMap = new HashMap<String, DownloadInfo>();

    /**
     * Chooses between light and dark drawables for the progress and completed icons.
     */
    private final boolean mIsWhiteTheme;

    /**
     * @param context
     *            The context.
     * @param client
     *            VUServiceClient.
     * @param fm
     *            A FragmentManager for managing fragments and retrieving active fragments
     */
    public VUDownloadStatusUpdater(Context context, VUServiceClient client, FragmentManager fm) {
        this(context, client, fm, false);
    }

    /**
     * @param context
     *            The context.
     * @param client
     *            VUServiceClient.
     * @param fm
     *            A FragmentManager for managing fragments and retrieving active fragments
     * @param isWhiteTheme
     *            The flag if it's white theme or not.
     */
    public VUDownloadStatusUpdater(Context context, VUServiceClient client, FragmentManager fm,
            boolean isWhiteTheme) {
        // All three are used later without null checks (service calls, getString, fragment
        // lookup), so null is rejected up front.
        if (context == null || client == null || fm == null) {
            throw new IllegalArgumentException("Parameters should not be null.");
        }

        mContext = context;
        mVUServiceClient = client;
        mFragmentManager = fm;
        mIsWhiteTheme = isWhiteTheme;
    }

    @Override
    protected void doInit(final DownloadStatusUpdater.OnGetDownloadStatusListener getDownloadStatusListener) {
        // Live events are subscribed before the snapshot is requested. When the snapshot arrives
        // it replaces the whole map, including anything events stored in between.
        mVUServiceClient.addDownloadStatusListener(this);
        mVUServiceClient.getAllDownloadInfo(new VUServiceClient.OnGetAllDownloadInfoCallback() {

            @Override
            public void onGetAllDownloadInfo(Map<String, DownloadInfo> dlInfos) {
                // The snapshot arrives later, so it is dropped if isInitialized() now reports
                // false or no map was delivered.
                if (!isInitialized() || dlInfos == null) {
                    return;
                }

                mDownloadInfoMap.clear();
                mDownloadInfoMap.putAll(dlInfos);
                if (getDownloadStatusListener != null) {
                    // Collects the content id of every entry in the snapshot, whatever its state
                    // (error, starting or downloading), for the caller's listener.
                    List<String> downloadingContentIds = new ArrayList<String>();
                    Set<Entry<String, DownloadInfo>> entrySet = mDownloadInfoMap.entrySet();
                    for (Entry<String, DownloadInfo> entry : entrySet) {
                        DownloadInfo dlInfo = entry.getValue();
                        downloadingContentIds.add(dlInfo.getContentId());
                    }
                    getDownloadStatusListener.onGetDownloadStatus(downloadingContentIds);
                }
                // Then emits one status per tracked entry so that current listeners see the
                // snapshot.
                notifyAllDownloadStatus();
            }
        });
    }

    @Override
    protected void doDestroy() {
        mVUServiceClient.removeDownloadStatusListener(this);
        mDownloadInfoMap.clear();
    }

    @Override
    public void addDownloadStatusListener(IDownloadStatusListener listener) {
        super.addDownloadStatusListener(listener);
        // Replays the tracked downloads right after adding, so a listener added after init still
        // learns of downloads already under way.
        notifyAllDownloadStatus();
    }

    @Override
    public void onStarted(DownloadInfo dlInfo) {
        String contentId = dlInfo.getContentId();
        mDownloadInfoMap.put(contentId, dlInfo);

        // The started status carries the theme's progress icon and an intent to cancel this
        // download. The action intent that follows opens the detail page, or is null if no file id
        // is known yet.
        DownloadStatus downloadStatus = DownloadStatus.createStartedStatus(
                dlInfo.getContentId(), getDownloadProgressIconId(), createCancelDownloadIntent(dlInfo));
        notifyStarted(downloadStatus);
        notifyActionUpdated(dlInfo.getContentId(), createActionIntent(dlInfo));
    }

    @Override
    public void onProgressChanged(DownloadInfo dlInfo) {
        String contentId = dlInfo.getContentId();
        mDownloadInfoMap.put(contentId, dlInfo);

        notifyProgressUpdated(contentId, dlInfo);
    }

    @Override
    public void onCompleted(DownloadInfo dlInfo) {
        String contentId = dlInfo.getContentId();
        // A completed download is no longer tracked, so a later replay does not report it.
        mDownloadInfoMap.remove(contentId);

        // The completed text is always "100" plus the localized percent string; calcProgress is
        // not used here.
        DownloadStatus downloadStatus = DownloadStatus.createCompletedStatus(contentId, mIsWhiteTheme ?
                R.drawable.mv_grid_star_downloaded_light_theme_icn :
                R.drawable.mv_grid_star_downloaded_dark_theme_icn,
                "100" + mContext.getResources().getString(R.string.mv_percent_txt));

        notifyCompleted(downloadStatus);

        // Closes the cancel confirmation dialog if one is showing, since its download has ended.
        dismissCancelDialog();
    }

    @Override
    public void onFailed(DownloadInfo dlInfo) {
        String contentId = dlInfo.getContentId();
        DownloadError.Error error = dlInfo.getError();
        // A failure whose error is Cancelled is treated like onCanceled: the store list is
        // resynced, the entry is dropped and a cancel status is sent.
        if (DownloadError.Error.Cancelled.equals(error)) {
            syncVU();
            mDownloadInfoMap.remove(contentId);

            DownloadStatus downloadStatus = DownloadStatus.createCancelStatus(contentId);
            notifyCanceled(downloadStatus);

        } else {
            // Other failures stay in the map so that replays report the error again. The message
            // comes from getErrorText.
            mDownloadInfoMap.put(contentId, dlInfo);

            DownloadStatus downloadStatus = DownloadStatus.createErrorStatus(
                    contentId, getErrorText(dlInfo.getError()));

            notifyError(downloadStatus);
        }

        dismissCancelDialog();
    }

    @Override
    public void onCanceled(DownloadInfo dlInfo) {
        String contentId = dlInfo.getContentId();
        // Asks MetadataService to resync the store content list before the entry is dropped.
        syncVU();
        mDownloadInfoMap.remove(contentId);

        DownloadStatus downloadStatus = DownloadStatus.createCancelStatus(contentId);
        notifyCanceled(downloadStatus);
    }

    /**
     * Emits one status per tracked download. An error entry becomes a cancel or error status, a
     * starting entry becomes a started status plus action intent, and a downloading entry becomes
     * a progress status. An entry in none of these states emits nothing. Error is tested first, so
     * an errored entry is never reported as started or in progress.
     */
    private void notifyAllDownloadStatus() {
        DownloadStatus downloadStatus;
        Collection<DownloadInfo> values = mDownloadInfoMap.values();
        for (DownloadInfo dlInfo : values) {
            String contentId = dlInfo.getContentId();
            if (dlInfo.isError()) {
                if (DownloadError.Error.Cancelled.equals(dlInfo.getError())) {
                    downloadStatus = DownloadStatus.createCancelStatus(contentId);
                    notifyCanceled(downloadStatus);
                    continue;
                }

                downloadStatus = DownloadStatus.createErrorStatus(
                        contentId, getErrorText(dlInfo.getError()));

                notifyError(downloadStatus);
            } else if (dlInfo.isStartingDownloaded()) {
                downloadStatus = DownloadStatus.createStartedStatus(
                        contentId, getDownloadProgressIconId(), createCancelDownloadIntent(dlInfo));
                notifyStarted(downloadStatus);
                notifyActionUpdated(dlInfo.getContentId(), createActionIntent(dlInfo));
            } else if (dlInfo.isDownloading()) {
                notifyProgressUpdated(contentId, dlInfo);
            }
        }
    }

    /**
     * Gives a truncated integer percent. For example, 250 of 1000 bytes gives (250 / 1000.0) * 100
     * = 25. A total of zero or less returns 0 instead of dividing by zero.
     */
    private int calcProgress(DownloadInfo dlInfo) {
        int progress = 0;
        if (dlInfo.getTotalSize() > 0) {
            progress = (int) ((dlInfo.getDownloadedSize() / (double) dlInfo.getTotalSize()) * 100);
        }
        return progress;
    }

    private Intent createCancelDownloadIntent(DownloadInfo dlInfo) {
        return VUDownloadIntentHelper.createCancelDownloadIntent(dlInfo);
    }

    /*
     * Update the content list in VU store.
     */
    private void syncVU() {
        Intent networkObserverIntent = new Intent(mContext, MetadataService.class);
        // The action string tells MetadataService to sync the store contents. startService returns
        // at once, so the sync runs after this method.
        networkObserverIntent.setAction("com.sonyericsson.video.metadata.SYNC_VU_CONTENTS");
        mContext.startService(networkObserverIntent);
    }

    private String getErrorText(DownloadError.Error error) {
        int id;

        // error must not be null, since switching on a null enum throws NullPointerException.
        // AccountError and DeviceError share one text, and AutoPauseOutOfNetwork shares its text
        // with the default branch.
        switch (error) {
            case StorageFull:
                id = R.string.mv_mycollection_instruction_storage_full_txt;
                break;
            case StorageProtected:
                id = R.string.mv_mycollection_instruction_memory_card_protected_txt;
                break;
            case CountryError:
                id = R.string.mv_mycollection_instruction_account_not_available_country_txt;
                break;
            case RegistrationError:
                id = R.string.mv_mycollection_instruction_reach_max_number_of_account_registration_txt;
                break;
            case NetworkError:
                id = R.string.mv_mycollection_instruction_network_error_txt;
                break;
            case StorageOverwrite:
                id = R.string.mv_mycollection_instruction_storage_overwrite_error_txt;
                break;
            case NoStorage:
                id = R.string.mv_mycollection_instruction_no_storage_txt;
                break;
            case AuthError:
                id = R.string.mv_mycollection_instruction_incorrect_id_passward_txt;
                break;
            case AccountError:
                id = R.string.mv_mycollection_instruction_suspended_account_device_txt;
                break;
            case DeviceError:
                id = R.string.mv_mycollection_instruction_suspended_account_device_txt;
                break;
            case LicenseError:
                id = R.string.mv_mycollection_instruction_fail_to_obtain_license_txt;
                break;
            case ActivationAccountError:
                id = R.string.mv_mycollection_instruction_activation_conflict_txt;
                break;
            case AutoPauseOutOfWiFiRange:
                id = R.string.my_mycollection_error_out_of_wifi_range_txt;
                break;
            case AutoPauseLowBattery:
                id = R.string.mv_mycollection_error_low_battery_txt;
                break;
            case AutoPauseDuringCall:
                id = R.string.mv_mycollection_error_during_call_txt;
                break;
            case AutoPauseOutOfNetwork:
                id = R.string.mv_mycollection_error_no_longer_available_txt;
                break;
            case UnknownDownloadError:
                id = R.string.mv_vu_list_dl_error_txt;
                break;
            default:
                id = R.string.mv_mycollection_error_no_longer_available_txt;
                break;
        }

        return mContext.getString(id);
    }

    private Intent createActionIntent(DownloadInfo dlInfo) {
        // Move to the detail page when the file id is known.
        Intent intent = null;
        // Without a file id no detail intent is built, and null is passed on as the action.
        if (!TextUtils.isEmpty(dlInfo.getFileId())) {
            intent = PlayerIntentFactory.createShowDetailIntent(mContext, dlInfo.getContentId(),
                    "", dlInfo.getFileId(), dlInfo.getTitle());
        }

        return intent;
    }

    private void dismissCancelDialog() {
        // Finds the dialog by its fragment tag. The cast requires that any fragment under this tag
        // is a VUCancelDialog.
        VUCancelDialog cancelDialog = (VUCancelDialog)mFragmentManager.findFragmentByTag("VUCancelDialogFragment");
        if (cancelDialog != null) {
            cancelDialog.dismiss();
        }
    }

    private void notifyProgressUpdated(String contentId, DownloadInfo dlInfo) {
        boolean readyToPlay = dlInfo.isReadyToPlay();
        // Once the download is ready to play, both the progress status and the action point to
        // playback of the temporary file. Before that, the action is the detail-page intent, or
        // null without a file id.
        if (readyToPlay) {
            Intent progDLIntent = PlayerIntentFactory.createProgDLPlaybackIntent(
                    dlInfo.getTemporaryFilePath(), dlInfo.getTitle(), dlInfo.getTotalSize(),
                    contentId);
            DownloadStatus downloadStatus = DownloadStatus.createProgressStatus(
                    dlInfo.getContentId(), getDownloadProgressIconId(), dlInfo.getDownloadedSize(),
                    dlInfo.getTotalSize(), progDLIntent,
                    createCancelDownloadIntent(dlInfo), true);
            notifyProgressUpdated(downloadStatus);
            notifyActionUpdated(dlInfo.getContentId(), progDLIntent);
        } else {
            DownloadStatus downloadStatus = DownloadStatus.createProgressStatus(
                    dlInfo.getContentId(), getDownloadProgressIconId(), dlInfo.getDownloadedSize(),
                    dlInfo.getTotalSize(), createCancelDownloadIntent(dlInfo));
            notifyProgressUpdated(downloadStatus);
            notifyActionUpdated(dlInfo.getContentId(), createActionIntent(dlInfo));
        }
    }

    private int getDownloadProgressIconId() {
        return mIsWhiteTheme ?
                R.drawable.mv_grid_download_progress_light_theme_icn :
                R.drawable.mv_grid_download_progress_dark_theme_icn;
    }
}
