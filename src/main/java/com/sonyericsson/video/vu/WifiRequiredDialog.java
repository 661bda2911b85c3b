/*
 * A dialog fragment whose title, message, button ids, playable-result code and finish flag are
 * stored in its arguments by newInstance, then read back in onCreateDialog to build an
 * AlertDialog. The positive button opens the Wi-Fi picker, or calls Listener.onOK when the result
 * is NetworkUnavailable. The negative button and a back-press cancel both report onCancel. When
 * the finish flag is set and a listener exists, these paths call onFinish instead of dismissing.
 * The listener is kept only in a field, not in the arguments, so every callback checks it for null
 * first.
 */
package com.sonyericsson.video.vu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sonyericsson.video.common.IntentHelper;

public class WifiRequiredDialog extends DialogFragment {

    /**
     * Argument keys, written in newInstance and read back in onCreateDialog and onCancel.
     */
    private static final String KEY_TITLE_ID = "wifi_required_title_id";

    private static final String KEY_MESSAGE_ID = "wifi_required_message_id";

    private static final String KEY_POSITIVE_ID = "wifi_required_positive_id";

    private static final String KEY_NEGATIVE_ID = "wifi_required_negative_id";

    private static final String KEY_PLAYABLE_RESULT = "playable_result";

    private static final String KEY_DIALOG_FINISH = "wifi_activity_finish";

    /**
     * Passed to Listener.onDismiss so the receiver can tell which dialog closed.
     */
    public static final String TAG = WifiRequiredDialog.class.getSimpleName();

    /**
     * Set in onAttach; used as the builder context and to start the Wi-Fi picker.
     */
    private Activity mActivity;

    private Listener mListener;

    /**
     * For callback to activity when dialog occured event
     */
    public interface Listener {
        /**
         * When dialog is canceled, this method will call.
         * @param dialog alert dialog
         */
        void onCancel(DialogInterface dialog);

        /**
         * When "OK" button is clicked and the network is unavailable, this method will call.<br>
         * Otherwise "Wi-Fi settings" will be shown.
         * @param dialog alert dialog
         */
        void onOK(DialogInterface dialog);

        /**
         * When activity should be finished, this method will call.
         */
        void onFinish();

        /**
         * On Dismiss method
         */
        void onDismiss(DialogInterface dialog, String tag);
    }

    /**
     * 
     * @param listener call back method
     * @param titleId title id.
     * @param messageId message id.
     * @param positiveId positive button id.
     * @param negativeId negative button id.
     * @param playableResult {@link VUPlayableChecker.Result}
     * @param isActivityFinish whether the activity should be finished on button click.
     * @return {@link DialogFragment}
     */
    static DialogFragment newInstance(
            Listener listener,
            int titleId,
            int messageId,
            int positiveId,
            int negativeId,
            VUPlayableChecker.Result playableResult,
            boolean isActivityFinish) {

        // The negative id is not checked because -1 there means no negative button. A null
        // listener is also accepted.
        if ((titleId == -1) || (messageId == -1) || (positiveId == -1) || (playableResult == null)) {
            throw new IllegalArgumentException("args should not be null or -1");
        }

        DialogFragment dialog = new WifiRequiredDialog();
        ((WifiRequiredDialog) dialog).setListener(listener);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TITLE_ID, titleId);
        bundle.putInt(KEY_MESSAGE_ID, messageId);
        bundle.putInt(KEY_POSITIVE_ID, positiveId);
        bundle.putInt(KEY_NEGATIVE_ID, negativeId);
        // The result is stored as its int code and turned back into the enum with fromCode in
        // onCreateDialog.
        bundle.putInt(KEY_PLAYABLE_RESULT, playableResult.code());
        bundle.putBoolean(KEY_DIALOG_FINISH, isActivityFinish);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();
        int titleId = args.getInt(KEY_TITLE_ID);
        int messageId = args.getInt(KEY_MESSAGE_ID);
        int positiveId = args.getInt(KEY_POSITIVE_ID);
        int negativeId = args.getInt(KEY_NEGATIVE_ID);
        final boolean isActivityFinish = args.getBoolean(KEY_DIALOG_FINISH);
        final VUPlayableChecker.Result playableResult =
                VUPlayableChecker.Result.fromCode(args.getInt(KEY_PLAYABLE_RESULT));

        // Build the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        builder.setPositiveButton(positiveId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Show up network setting
                if (!playableResult.equals(VUPlayableChecker.Result.NetworkUnavailable)) {
                    IntentHelper.ExternalApp.WIFI_PICKER.startActivity(mActivity);
                } else {

                    if (mListener != null) {
                        mListener.onOK(dialog);
                    }
                }

                // Without a listener the finish flag has no effect and the dialog is just
                // dismissed.
                if (isActivityFinish && mListener != null) {
                    mListener.onFinish();
                } else {
                    dialog.dismiss();
                }
            }
        });
        // Passing -1 as negativeId gives a dialog with only the positive button.
        if (negativeId != -1) {
            builder.setNegativeButton(negativeId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (mListener != null) {
                        mListener.onCancel(dialog);
                    }
                    if (isActivityFinish && mListener != null) {
                        mListener.onFinish();
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }

        return builder.create();
    }

    void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The finish flag is read again from the arguments, because the copy in onCreateDialog is
        // local to that method.
        Bundle args = getArguments();
        boolean isActivityFinish = args.getBoolean(KEY_DIALOG_FINISH);

        if (mListener != null) {
            mListener.onCancel(dialog);
        }

        if (isActivityFinish && mListener != null) {
            mListener.onFinish();
        } else {
            dialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener hears about the dismissal after the framework handling, and receives TAG
        // with it.
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDismiss(dialog, TAG);
        }
    }
}
