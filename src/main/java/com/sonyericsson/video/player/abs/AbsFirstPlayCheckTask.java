/*
 * Runs before playback as a pre-process task that decides, through up to two confirmation dialogs,
 * whether playback may go on. preProcess first dismisses any dialog left under the
 * "PlayerDialogFragment" tag. It then shows an error dialog if the platform lacks ABS support, or
 * reports OK at once when the status is already DONE. Otherwise it walks the first-time rental
 * dialog and then the streaming-video dialog. mShowDialogCheckStatus records the step on screen,
 * and saveState stores its ordinal so a recreated task resumes at that step. Every outcome goes
 * through callCallback, which always notifies the listener but passes the task-manager callback at
 * most once per preProcess.
 */
package com.sonyericsson.video.player.abs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.CheckBox;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.player.IFirstPlayCheckListener;
import com.sonyericsson.video.player.IPreProcessTask;
import com.sonyericsson.video.player.PlaybackErrorFragment;
import com.sonyericsson.video.player.PlayerDialogFragment;
import com.sonyericsson.video.player.PlaylistSeed;
import com.sonyericsson.video.player.PreProcessTaskManager;
import com.sonyericsson.video.vu.VUPlatformCapability;

/**
 * Play check CheckTask.
 */
public final class AbsFirstPlayCheckTask implements IPreProcessTask {
    /**
     * Bundle key under which saveState writes the status ordinal and the constructor reads it
     * back.
     */
    private static final String BUNDLE_CHECK_STATUS = "check_status";

    /**
     * Kept in a field so the positive-button listener can read the checkbox through isChecked();
     * it is assigned before the dialog is shown.
     */
    private PlayerDialogFragment mStreamingVideoDialog;
    /**
     * Current step; the declared order NOT_YET, PROCEEDING_FIRST_TIME, PROCEEDING_STREAMING_VIDEO,
     * DONE is relied on by the compareTo checks in checkAndShowPlaybackNoticeDialog.
     */
    private ShowDialogCheckStatus mShowDialogCheckStatus;
    /**
     * Set by cancel and never reset, so once true every later preProcess only dismisses a leftover
     * dialog and never reports a result.
     */
    private boolean mIsSuspendedCheck;

    /**
     * Callback of the current preProcess; callCallback nulls it after the first done() call.
     */
    private PreProcessTaskManager.PreProcessTaskCallback mCallback;

    /**
     * Whole hours from the expire extra, using integer division: 172800 seconds gives 48, while
     * 3599 gives 0, which disables the first-time dialog.
     */
    private final int mExpireTimeHour;
    private final boolean mFirstTimePlayCheck;
    private final Activity mActivity;

    private final IFirstPlayCheckListener mFirstPlaybackCheckListener;

    /**
     * Playback error fragment listener.
     */
    private final PlaybackErrorFragment.Listener mPlaybackErrorFragmentListener =
            new PlaybackErrorFragment.Listener() {
                // Called when the ABS-unavailable error dialog finishes; it reports not OK.
                @Override
                public void onFinish() {
                    callCallback(false, false);
                }
                @Override
                public void onDismiss(DialogInterface dialog, String url) {
                    // Do Nothing.
                }
            };

    /**
     * Show Dialog CheckStatus in preProcess.
     */
    public enum ShowDialogCheckStatus {
        /**
         * The ordinals are persisted in the saved Bundle, so reordering or inserting constants
         * changes what a saved state restores to.
         */
        NOT_YET,
        PROCEEDING_FIRST_TIME,
        PROCEEDING_STREAMING_VIDEO,
        DONE;

        /**
         * Get ShowDialogCheckStatus by index.
         *
         * @param index checkstatus index.
         * @return ShowDialogCheckStatus status.
         */
        public static ShowDialogCheckStatus getStatusFromIndex(final int index) {
            // Any index with no matching ordinal, such as -1 or 7, falls back to NOT_YET, so the
            // checks run again from the start.
            ShowDialogCheckStatus ret = NOT_YET;
            for (ShowDialogCheckStatus status : values()) {
                if (status.ordinal() == index) {
                    ret = status;
                    break;
                }
            }
            return ret;
        }
    }

    /**
     * constructor.
     * @param activity Current activity.
     * @param firstPlaybackCheckListener The listener to check first play.
     * @param playlistSeed PlaylistSeed to play.
     * @param savedInstanceState Saved instance state bundle.
     * @throws IllegalArgumentException if activity or firstPlaybackCheckListener is null.
     */
    public AbsFirstPlayCheckTask(final Activity activity,
            final IFirstPlayCheckListener firstPlaybackCheckListener,
            final PlaylistSeed playlistSeed,
            final Bundle savedInstanceState) throws IllegalArgumentException  {
        if (activity == null || firstPlaybackCheckListener == null) {
            throw new IllegalArgumentException("activity or listener be null.");
        }
        mActivity = activity;
        mFirstPlaybackCheckListener = firstPlaybackCheckListener;

        // Default used when there is no saved state or the key is absent.
        int checkStatus = ShowDialogCheckStatus.NOT_YET.ordinal();

        if (savedInstanceState != null) {
            checkStatus = savedInstanceState.getInt(BUNDLE_CHECK_STATUS, checkStatus);
        }
        mShowDialogCheckStatus = ShowDialogCheckStatus.getStatusFromIndex(checkStatus);

        final Bundle extras = activity.getIntent().getExtras();
        // A null extras Bundle yields false here and 0 hours below.
        mFirstTimePlayCheck = getExtraFirstTimePlaying(extras);
        // Seconds to hours.
        mExpireTimeHour = getExtraFirstPlayExpire(extras) / 3600;
    }

    /**
     * Get check status index.
     * @return int index.
     */
    private int getCheckStatusIndex() {
        return mShowDialogCheckStatus.ordinal();
    }

    @Override
    public void cancel() {
        // Only sets the flag: a dialog already on screen stays, and its buttons still call back
        // through the stored callback.
        mIsSuspendedCheck = true;
    }

    @Override
    public void preProcess(final PreProcessTaskManager.PreProcessTaskCallback callback) {
        mCallback = callback;

        // Both notice dialogs use this tag, so removing an earlier one keeps two from stacking.
        final PlayerDialogFragment prev = (PlayerDialogFragment) mActivity.getFragmentManager()
                .findFragmentByTag("PlayerDialogFragment");
        if (prev != null) {
            prev.dismiss();
        }

        if (!mIsSuspendedCheck) {
            // Without ABS support the error dialog is shown whatever the saved status is.
            if (!VUPlatformCapability.getInstance().isAbsSupport()) {
                final Resources resources = mActivity.getApplicationContext().getResources();
                final DialogFragment dialog =
                        PlaybackErrorFragment.newInstance(mPlaybackErrorFragmentListener, null,
                                resources.getString(R.string.mvp_dialog_body_abs_unavailable_note_txt), true);
                dialog.show(mActivity.getFragmentManager(), "PlaybackErrorFragment");
            } else if (mShowDialogCheckStatus.equals(ShowDialogCheckStatus.DONE)) {
                callCallback(true, false);
            } else {
                checkAndShowPlaybackNoticeDialog();
            }
        }
    }

    @Override
    public void saveState(final Bundle saveInstanceState) {
        // A null Bundle is ignored and nothing is saved.
        if (saveInstanceState != null) {
            saveInstanceState.putInt(BUNDLE_CHECK_STATUS, getCheckStatusIndex());
        }
    }

    /**
     * Show first time play dialog.
     */
    private void showFirstTimeDialog() {
        // Set before the dialog is shown, so a saveState while it is open restores to this step.
        mShowDialogCheckStatus = ShowDialogCheckStatus.PROCEEDING_FIRST_TIME;
        final Resources resources = mActivity.getApplicationContext().getResources();
        final PlayerDialogFragment.Builder dialogBuilder = new PlayerDialogFragment.Builder();
        dialogBuilder.setPosiListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // If the user has already opted out of the streaming notice, the flow ends OK
                // here; otherwise it continues to the second dialog.
                if (getUserSetting().isStreamingVideoDialogNotShowAgain()) {
                    callCallback(true, false);
                    mShowDialogCheckStatus = ShowDialogCheckStatus.DONE;
                } else {
                    showStreamingVideoDialog();
                }
            }
        });
        // Declining or cancelling the first dialog ends the flow as not OK and marks it DONE, so a
        // restore will not ask again.
        dialogBuilder.setNegaListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                callCallback(false, false);
                mShowDialogCheckStatus = ShowDialogCheckStatus.DONE;
            }
        });
        dialogBuilder.setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                callCallback(false, false);
                mShowDialogCheckStatus = ShowDialogCheckStatus.DONE;
            }
        });
        dialogBuilder.setTitle(resources.getString(R.string.rent_term_dialog_title_txt));
        // The hour count picks the plural form and also fills its placeholder, for example 48 for
        // 48 hours.
        dialogBuilder.setMessage(
                resources.getQuantityString(R.plurals.rent_term_dialog_term_home_txt,
                        mExpireTimeHour, mExpireTimeHour));

        final PlayerDialogFragment dialog = dialogBuilder.build();
        dialog.show(mActivity.getFragmentManager(), "PlayerDialogFragment");
    }

    /**
     * Show streaming video dialog.
     */
    private void showStreamingVideoDialog() {
        mShowDialogCheckStatus = ShowDialogCheckStatus.PROCEEDING_STREAMING_VIDEO;

        final Resources resources = mActivity.getApplicationContext().getResources();

        // Pre-checked, so pressing OK saves the opt-out unless the user unchecks it.
        final CheckBox cb = new CheckBox(new ContextThemeWrapper(
                mActivity.getApplicationContext(), R.style.Theme_AlertDialog));
        cb.setChecked(true);
        cb.setText(resources.getString(R.string.mvp_never_show_again_txt));

        final PlayerDialogFragment.Builder dialogBuilder = new PlayerDialogFragment.Builder();
        dialogBuilder.setPosiListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                dialogInterface.dismiss();
                // The opt-out is written only on the positive button, never on decline or cancel.
                if (mStreamingVideoDialog.isChecked()) {
                    getUserSetting().writeAsync(
                            "streaming_video_dialog_not_show_again_prefs", true);
                }
                callCallback(true, false);
                mShowDialogCheckStatus = ShowDialogCheckStatus.DONE;
            }
        });
        dialogBuilder.setNegaListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                dialogInterface.dismiss();
                callCallback(false, false);
                mShowDialogCheckStatus = ShowDialogCheckStatus.DONE;
            }
        });
        dialogBuilder.setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                callCallback(false, false);
                mShowDialogCheckStatus = ShowDialogCheckStatus.DONE;
            }
        });


        dialogBuilder.setTitle(resources.getString(R.string.mvp_stream_video_dialog_title_txt));
        dialogBuilder.setMessage(resources.getString(
                R.string.mvp_stream_video_wifi_multi_dialog_body_txt));
        dialogBuilder.setCheckBox(cb);

        // Assigned before show so the positive listener never sees a null field.
        mStreamingVideoDialog = dialogBuilder.build();
        mStreamingVideoDialog.show(mActivity.getFragmentManager(), "PlayerDialogFragment");
    }

    /**
     * Check first play expiration date and streaming video dialog,
     * and show playback notice dialog.
     */
    private void checkAndShowPlaybackNoticeDialog() {
        // Trace: first-play flag true, 48 hours and NOT_YET shows the first dialog; a restored
        // PROCEEDING_STREAMING_VIDEO fails the first compareTo and goes to the streaming check; if
        // the opt-out is set, the flow falls through to DONE with OK.
        if (mFirstTimePlayCheck && mExpireTimeHour > 0
                && mShowDialogCheckStatus.compareTo(
                        ShowDialogCheckStatus.PROCEEDING_FIRST_TIME) <= 0) {
            showFirstTimeDialog();
        } else if (!getUserSetting().isStreamingVideoDialogNotShowAgain()
                && mShowDialogCheckStatus.compareTo(
                        ShowDialogCheckStatus.PROCEEDING_STREAMING_VIDEO) <= 0) {
            showStreamingVideoDialog();
        } else {
            mShowDialogCheckStatus = ShowDialogCheckStatus.DONE;
            callCallback(true, false);
        }
    }

    /**
     * Get UserSetting.
     * @return UserSetting.
     */
    private UserSetting getUserSetting() {
        return UserSetting.getInstance(mActivity);
    }

    /**
     * Get first playing value from bundle.
     * @param bundle bundle.
     * @return boolean.
     */
    private boolean getExtraFirstTimePlaying(final Bundle bundle) {
        boolean isFirstPlay = false;

        if (bundle != null) {
            // The namespaced key wins when present, even if it holds false; "first_playing" is
            // read only when that key is absent.
            if (bundle.containsKey("com.sonyericsson.video.extra.FIRST_TIME_PLAYING")) {
                isFirstPlay =
                        bundle.getBoolean("com.sonyericsson.video.extra.FIRST_TIME_PLAYING", false);
            } else {
                isFirstPlay = bundle.getBoolean("first_playing", false);
            }
        }

        return isFirstPlay;
    }

    /**
     * Get first play expiration value from bundle.
     * @param bundle bundle.
     * @return int.
     */
    private int getExtraFirstPlayExpire(final Bundle bundle) {
        int expireTime = 0;

        if (bundle != null) {
            if (bundle.containsKey("com.sonyericsson.video.extra.EXPIRE_TIME_AFTER_PLAYED")) {
                // The long is cast to int, so values outside the int range keep only their low 32
                // bits.
                expireTime = (int) bundle.getLong(
                        "com.sonyericsson.video.extra.EXPIRE_TIME_AFTER_PLAYED", 0);
            } else {
                expireTime = (int) bundle.getLong("expire_time", 0);
            }
        }

        return expireTime;
    }

    /**
     * Call PreProcessTaskCallback done with isOK.
     * @param isOK Is the firstPlaybackCheck result is ok.
     * @param isFirstPlaybackStarted is the first playback started.
     */
    private void callCallback(final boolean isOK, final boolean isFirstPlaybackStarted) {
        // The listener is told every time, even when no task-manager callback is pending.
        mFirstPlaybackCheckListener.onFirstPlayChecked(isFirstPlaybackStarted);
        if (mCallback != null) {
            mCallback.done(isOK);
            // Clearing it makes a second callCallback in the same preProcess reach only the
            // listener.
            mCallback = null;
        }
    }
}
