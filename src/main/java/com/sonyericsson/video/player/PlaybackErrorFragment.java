package com.sonyericsson.video.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sonyericsson.video.R;

/**
 * Error-managing fragment of the playback and seek operation
 */
public final class PlaybackErrorFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "PlaybackErrorFragment";

    private static final String BUNDLE_TITLE = "title";
    private static final String BUNDLE_MESSAGE = "message";
    /**
     * Decides whether OK and cancel call onFinish or only close the dialog.
     */
    private static final String BUNDLE_FINISH = "finish";

    private Activity mActivity;
    private Listener mListener;

    /**
     * Creates an instance of {@link PlaybackErrorFragment}.
     *
     * @param listener The listener for this fragment.
     * @param title The title of the error.
     * @param message The message of the error.
     * @param finish Should listener callback onFinish be called when the dialog is dismissed.
     * @return the fragment
     */
    public static DialogFragment newInstance(Listener listener, String title, String message, boolean finish) {
        PlaybackErrorFragment fragment = new PlaybackErrorFragment();
        fragment.setListener(listener);
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TITLE, title);
        bundle.putString(BUNDLE_MESSAGE, message);
        bundle.putBoolean(BUNDLE_FINISH, finish);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCancelable(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without an attached activity, no dialog is built.
        if (mActivity == null) {
            return null;
        }

        String title = getArguments().getString(BUNDLE_TITLE);
        String message = getArguments().getString(BUNDLE_MESSAGE);
        final boolean finish = getArguments().getBoolean(BUNDLE_FINISH);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // A title is applied only when given; the message is set separately, so a message-only
        // dialog still works.
        if (title != null) {
            builder.setTitle(title).setMessage(message);
        }
        if (message != null) {
            builder.setMessage(message);
        }

        AlertDialog dialog = builder.setPositiveButton(R.string.gui_ok_txt,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                    // With finish set, the listener's onFinish runs; otherwise the dialog only
                    // closes.
                    if (finish) {
                        if (mListener != null) {
                            mListener.onFinish();
                        }
                    } else {
                        dialog.dismiss();
                    }
            }
        }).create();
        // Touching outside does not cancel. The back key still cancels, since the fragment is
        // cancelable, and that goes through onCancel.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Follows the same finish rule as the OK button.
        boolean finish = getArguments().getBoolean(BUNDLE_FINISH);
        if (finish) {
            if (mListener != null) {
                mListener.onFinish();
            }
        } else {
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Cleared so the fragment keeps no reference to the activity after it is destroyed.
        mActivity = null;
        super.onDestroy();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        if (null != mListener) {
            // Passes FRAGMENT_TAG so a listener shared by several dialogs can tell which one
            // closed; this runs after every kind of dismissal.
            mListener.onDismiss(dialog, FRAGMENT_TAG);
        }
    }

    /**
     * Setter for the listener
     *
     * @param listener is the listener set to listen for events triggered by fragment.
     */
    void setListener(final Listener listener) {
        mListener = listener;
    }

    /**
     * Listener for error handling events.
     */
    public interface Listener {
        /**
         * Called when the dialog is dismissed.
         *
         * @param dialog The dismissed dialog.
         * @param tag The dismissed dialogs tag.
         */
        public void onDismiss(final DialogInterface dialog, String tag);

        /**
         * Called when the dialog is dismissed.
         */
        public void onFinish();
    }

}
