package com.sonyericsson.video.dlna;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.text.TextUtils;

import com.sonyericsson.video.common.VideoTypeChecker;

/**
 * Class which cancels download.
 */
public class DlnaDownloadCanceler {
    private final Activity mActivity;

    /**
     * Constructor.
     *
     * @param activity The activity.
     */
    public DlnaDownloadCanceler(final Activity activity) {
        mActivity = activity;
    }

    /**
     * Cancels DTCP-IP download.
     *
     * @param intent Intent which will be verified if DTCP-IP is downloaded
     * @param isRequiredFinishCurrent whether the cancel dialog should finish the fragment.
     */
    public void cancelDownload(final Intent intent, final boolean isRequiredFinishCurrent) {
        String mimeType = intent.getType();
        // Non-DTCP-IP MIME types are ignored, so no dialog is shown for them.
        if (VideoTypeChecker.isDtcpIpContent(mimeType)) {
            String contentDirectoryItemId = intent.getData().toString();
            // An empty item id leaves the dialog unshown.
            if (!TextUtils.isEmpty(contentDirectoryItemId)) {
                cancelDtcpIpDownload(contentDirectoryItemId, isRequiredFinishCurrent);
            }
        }
    }

    /**
     * Cancels DTCP-IP download.
     *
     * @param contentItemId The content uri
     * @param isRequiredFinishCurrent whether the cancel dialog should finish the fragment.
     */
    private void cancelDtcpIpDownload(final String contentItemId,
            final boolean isRequiredFinishCurrent) {
        FragmentManager fm = mActivity.getFragmentManager();
        DialogFragment dlg = DtcpIpDownloadCancelDialog.newInstance(
                contentItemId, isRequiredFinishCurrent);

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(dlg, "DtcpIpDownloadCancelDialog");
        // Allows adding the dialog even after the activity has saved its state, at the cost of the
        // dialog being lost on restore.
        transaction.commitAllowingStateLoss();
    }
}
