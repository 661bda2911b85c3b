/*
 * Chooses and shows the dialog for a DRM playback error once the video's metadata has loaded.
 * create() stores the license error code and starts an asynchronous metadata load that reports
 * back to this object, and onVideoMetadataCreated then picks the dialog. Non-VU content first
 * tries to launch an external license renewal activity and finishes if it starts; otherwise it
 * shows the DRM error fragment. VU content gets the DRM error fragment for one error code and the
 * generic error fragment, with the stored title and message, for any other. Dialogs go to the
 * listener on the UI thread, and both fragment listeners forward finish to it.
 */
package com.sonyericsson.video.player;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.database.IVideoMetadataListener;
import com.sonyericsson.video.database.VideoMetadataManager;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.vu.VUUtils;

/**
 * Video playback DRM error dialog creator.
 */
public class DrmErrorDialogCreator implements IVideoMetadataListener {

    private final Activity mActivity;

    private final Uri mUri;

    private final String mTitle;

    private final String mMimeType;

    private final String mMessage;

    private final DrmErrorDialogListener mListener;

    /**
     * Dismiss is ignored; only finish is forwarded to the owner.
     */
    private final PlaybackErrorFragment.Listener mPlaybackErrorFragmentListener
            = new PlaybackErrorFragment.Listener() {

        @Override
        public void onDismiss(DialogInterface dialog, String id) {
            // No dismiss.
        }

        @Override
        public void onFinish() {
            if (mListener != null) {
                mListener.onFinish();
            }
        }
    };

    private final PlaybackDrmErrorFragment.Listener mPlaybackDrmErrorFragmentListener
            = new PlaybackDrmErrorFragment.Listener() {
        @Override
        public void onFinish() {
            if (mListener != null) {
                mListener.onFinish();
            }
        }
    };

    /**
     * Written by create() before the load starts and read later in the metadata callback.
     */
    private int mLicenseError;

    interface DrmErrorDialogListener {

        void onShowDialog(DialogFragment drmErrorDialog, String tag);

        void onFinish();
    }

    /**
     * Constructor.
     *
     * @param activity is the activity showing the dialog.
     * @param uri is the video content uri.
     * @param title is the title of the video content.
     * @param message is the error message for the video content.
     * @param mimeType is the mime type of the video content.
     * @param listener is the DRM error dialog listener.
     */
    DrmErrorDialogCreator(Activity activity, Uri uri, String title, String message, String mimeType,
            DrmErrorDialogListener listener) {
        // Title, message and MIME type may be null; only the activity, URI and listener are
        // required.
        if (activity == null || (uri == null) || (listener == null)) {
            throw new IllegalArgumentException("Activity, uri and listener should not be null.");
        }
        mActivity = activity;
        mUri = uri;
        mTitle = title;
        mMimeType = mimeType;
        mMessage = message;
        mListener = listener;
    }

    /**
     * Call to create the DRM error dialog.
     * @param licenseError The error code.
     */
    void create(int licenseError) {
        mLicenseError = licenseError;
        // A new manager is made for each call, with the main looper and this object as its
        // metadata listener.
        VideoMetadataManager videoMetadataManager =
                new VideoMetadataManager(mActivity, mUri, mMimeType, DrmErrorDialogCreator.this,
                        mActivity.getMainLooper(), false, false);
        videoMetadataManager.getMediaDataAsync(false);
    }

    @Override
    public void onVideoMetadataCreated(VideoMetadata videoMetadata) {
        // Null metadata shows no dialog and doesn't finish, so the listener is never called in
        // that case.
        if (videoMetadata != null) {
            // The VU check uses the MIME type from the loaded metadata, not the one passed to the
            // constructor.
            if (!VUUtils.isVUContent(mUri, videoMetadata.getMimeType())) {
                // When the renewal activity starts, the owner is finished without a dialog. When
                // no activity handles the action, the DRM error fragment is shown instead.
                if (showDrmRenewLicenseDialog(mActivity, mUri.toString())) {
                    mListener.onFinish();
                } else {
                    DialogFragment drmErrorDialog = PlaybackDrmErrorFragment.newInstance(
                            mUri, mPlaybackDrmErrorFragmentListener);
                    showDrmErrorDialog(drmErrorDialog, "PlaybackDrmErrorFragment");
                }
            } else {
                if (mLicenseError == -1085) {
                    DialogFragment drmErrorDialog = PlaybackDrmErrorFragment.
                            newInstance(
                            mUri, mPlaybackDrmErrorFragmentListener);
                    showDrmErrorDialog(drmErrorDialog, "PlaybackDrmErrorFragment");
                } else {
                    DialogFragment drmErrorDialog = PlaybackErrorFragment.
                            newInstance(
                            mPlaybackErrorFragmentListener, mTitle,
                            mMessage, true);
                    showDrmErrorDialog(drmErrorDialog, "PlaybackErrorFragment");
                }
            }
        }
    }

    @Override
    public void onVideoMetadataSet(boolean success) {
    }

    private void showDrmErrorDialog(final DialogFragment drmErrorDialog, final String tag) {
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise, so the listener always receives the dialog on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListener.onShowDialog(drmErrorDialog, tag);
            }
        });
    }

    /**
     * Starts an implicit intent with the URI string as its file path extra. It returns false only
     * when no activity handles the action; any other exception from startActivity propagates to
     * the caller.
     */
    private boolean showDrmRenewLicenseDialog(Context context, String path) {
        String action = "com.sonyericsson.drmdialogs.RENEW_LICENSE";
        Intent intent = new Intent(action);
        intent.putExtra("com.sonyericsson.drmdialogs.EXTRA_FILE_PATH", path);
        boolean result = false;
        try {
            context.startActivity(intent);
            result = true;
        } catch (ActivityNotFoundException e) {
            Logger.e("Failed to launch DRM dialog " + e.toString());
        }

        return result;
    }
}
