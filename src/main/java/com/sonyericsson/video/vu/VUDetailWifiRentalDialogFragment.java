/*
 * Builds a confirmation dialog with an optional icon, title and message plus a caller-supplied
 * checkbox view, and hands the OK click to a caller-supplied listener. Each public newInstance
 * overload delegates to the private one, which stores positive icon and title ids in the arguments
 * Bundle and keeps the listener and checkbox on the instance. The overload then adds its own
 * message to that Bundle. onCreateDialog reads the Bundle back, treating a missing or zero id as
 * absent, and assembles an AlertDialog.
 */
package com.sonyericsson.video.vu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;

import com.sonyericsson.video.R;

/**
 * A confirm dialog shown when performing a wifi rental.
 */
public class VUDetailWifiRentalDialogFragment extends DialogFragment {

    /**
     * Argument keys: BUNDLE_MESSAGE holds literal text and BUNDLE_MESSAGE_ID a string resource id,
     * and a fragment made through the public overloads carries at most one of them.
     */
    private static final String BUNDLE_MESSAGE = "message";
    private static final String BUNDLE_ICON = "icon";
    private static final String BUNDLE_TITLE = "title";
    private static final String BUNDLE_MESSAGE_ID = "message_id";

    /**
     * The listener and checkbox are kept as plain fields on this instance, not in the arguments
     * Bundle.
     */
    private DialogInterface.OnClickListener mListener;

    private CheckBox mCheckBox;

    /**
     * Creates a new instance.
     *
     * @param iconResId    Icon resource ID.
     * @param titleResId   Title resource ID.
     * @param messageResId Message resource ID.
     * @param checkBox     Checkbox.
     * @param listener     OnClickListener delegate.
     * @return A new instance of {@link VUDetailWifiRentalDialogFragment}.
     */
    public static VUDetailWifiRentalDialogFragment newInstance(final int iconResId,
            final int titleResId, final int messageResId, final CheckBox checkBox,
            final DialogInterface.OnClickListener listener) {
        VUDetailWifiRentalDialogFragment fragment = newInstance(iconResId, titleResId,
                checkBox, listener);
        Bundle arguments = fragment.getArguments();
        // Ids of 0 or below are not stored, so onCreateDialog's getInt default of 0 reads as no
        // message.
        if (messageResId > 0) {
            arguments.putInt(BUNDLE_MESSAGE_ID, messageResId);
        }
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Creates a new instance.
     *
     * @param iconResId Icon resource ID.
     * @param titleResId Title resource ID.
     * @param message Message.
     * @param checkBox Checkbox.
     * @param listener OnClickListener delegate.
     * @return A new instance of {@link VUDetailWifiRentalDialogFragment}.
     */
    public static VUDetailWifiRentalDialogFragment newInstance(final int iconResId,
            final int titleResId, final String message, final CheckBox checkBox,
            final DialogInterface.OnClickListener listener) {
        VUDetailWifiRentalDialogFragment fragment = newInstance(iconResId, titleResId, checkBox,
                listener);
        Bundle arguments = fragment.getArguments();
        // Null or empty text is not stored, leaving the dialog without a message.
        if (!TextUtils.isEmpty(message)) {
            arguments.putString(BUNDLE_MESSAGE, message);
        }
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Shared base for both overloads: it creates the fragment with a fresh Bundle, so the public
     * overloads can add their message key to it afterwards.
     */
    private static VUDetailWifiRentalDialogFragment newInstance(final int iconResId,
            final int titleResId, final CheckBox checkBox,
            final DialogInterface.OnClickListener listener) {
        VUDetailWifiRentalDialogFragment fragment = new VUDetailWifiRentalDialogFragment();

        Bundle arguments = new Bundle();
        if (iconResId > 0) {
            arguments.putInt(BUNDLE_ICON, iconResId);
        }
        if (titleResId > 0) {
            arguments.putInt(BUNDLE_TITLE, titleResId);
        }
        fragment.setArguments(arguments);

        fragment.setListener(listener);
        fragment.setCheckBox(checkBox);
        return fragment;
    }

    private void setListener(final DialogInterface.OnClickListener listener) {
        mListener = listener;
    }

    private void setCheckBox(CheckBox checkBox) {
        mCheckBox = checkBox;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle args = getArguments();
        int iconId = args.getInt(BUNDLE_ICON);
        int titleId = args.getInt(BUNDLE_TITLE);
        int messageResId = args.getInt(BUNDLE_MESSAGE_ID);
        String message = args.getString(BUNDLE_MESSAGE);

        if (iconId > 0) {
            builder.setIcon(iconId);
        }

        if (titleId > 0) {
            builder.setTitle(titleId);
        }

        // If both a resource id and text were present, the later setMessage call with the text
        // would win.
        if (messageResId > 0) {
            builder.setMessage(messageResId);
        }

        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        // The checkbox becomes the dialog's custom view, shown below the message.
        builder.setView(mCheckBox);

        // OK forwards the click to mListener; Cancel has no listener and only dismisses the
        // dialog.
        builder.setPositiveButton(R.string.gui_ok_txt, mListener);
        builder.setNegativeButton(R.string.gui_cancel_txt, null);
        AlertDialog dialog = builder.create();

        return dialog;
    }
}
