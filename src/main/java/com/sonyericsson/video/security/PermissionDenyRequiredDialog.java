/*
 * Shows an alert explaining that a permission was denied, with a button that opens this app's page
 * in system settings. Callers build it through newInstance, which packs every text and the exit
 * flag into the fragment arguments. onCreateDialog reads those texts back to fill a custom body
 * layout, and onDismiss reads the exit flag to decide whether to finish the hosting activity.
 * Empty body3 or negative-button text leaves that part out of the dialog.
 */
package com.sonyericsson.video.security;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sonyericsson.video.R;

/**
 * the dialog when permission deny.
 */
public class PermissionDenyRequiredDialog extends DialogFragment {

    /**
     * Argument keys shared by newInstance, onCreateDialog and onDismiss; a value stored under one
     * key must be read back under the same key.
     */
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_ITEM_NAME = "key_item_name";
    public static final String KEY_BODY2 = "key_body2";
    public static final String KEY_BODY3 = "key_body3";
    public static final String KEY_POSITIVE_BUTTON = "key_positive_button";
    public static final String KEY_NEGATIVE_BUTTON = "key_negative_button";
    public static final String KEY_EXIT = "key_exit";

    /**
     * Dialog tag.
     */
    public static final String TAG_PERMISSION_DENY_REQUIRED_DIALOG = PermissionDenyRequiredDialog.class.getSimpleName();

    /**
     * Create dialog from argument.
     *
     * @param title title
     * @param itemName item name
     * @param body2 body2
     * @param body3 body3
     * @param positiveButton positive button
     * @param negativeButton negative button
     * @param exitOnCancelled exit on cancel
     * @return instance
     */
    public static PermissionDenyRequiredDialog newInstance(String title, String itemName, String body2, String body3,
            String positiveButton, String negativeButton, boolean exitOnCancelled) {

        // Texts go into the arguments Bundle rather than fields so they are still available when
        // the framework recreates the fragment.
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_ITEM_NAME, itemName);
        args.putString(KEY_BODY2, body2);
        args.putString(KEY_BODY3, body3);
        args.putString(KEY_POSITIVE_BUTTON, positiveButton);
        args.putString(KEY_NEGATIVE_BUTTON, negativeButton);
        args.putBoolean(KEY_EXIT, exitOnCancelled);

        PermissionDenyRequiredDialog dialog = new PermissionDenyRequiredDialog();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();
        final LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent because the AlertDialog hosts it through setView.
        View view = layoutInflater.inflate(R.layout.permissions_dialog_body, null);

        TextView itemName = (TextView) view.findViewById(R.id.item_name);
        itemName.setText(args.getString(KEY_ITEM_NAME) + getResources().getString(R.string.mv_colon_txt));
        TextView body2 = (TextView) view.findViewById(R.id.body2);
        body2.setText(args.getString(KEY_BODY2));

        // body3 is filled and made visible only when text is given; otherwise it keeps the
        // visibility the layout declares.
        if (!TextUtils.isEmpty(args.getString(KEY_BODY3))) {
            TextView body3 = (TextView) view.findViewById(R.id.body3);
            body3.setText(args.getString(KEY_BODY3));
            body3.setVisibility(View.VISIBLE);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(args.getString(KEY_TITLE));
        builder.setView(view);
        builder.setPositiveButton(args.getString(KEY_POSITIVE_BUTTON), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button always leads to settings, whatever label it carries.
                launchSelfSettings();
            }
        });

        // With empty negative text no negative button exists; when one is present, its null
        // listener means a tap only dismisses the dialog.
        if (!TextUtils.isEmpty(args.getString(KEY_NEGATIVE_BUTTON))) {
            builder.setNegativeButton(args.getString(KEY_NEGATIVE_BUTTON), null);
        }

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Runs on any dismissal, including right after the positive button starts settings, so
        // with the exit flag set the activity is finished in every case.
        if (getArguments().getBoolean(KEY_EXIT)) {
            Activity activity = getActivity();
            // The fragment may already be detached here, leaving no activity to finish.
            if (activity != null) {
                activity.finish();
            }
        }
    }

    private void launchSelfSettings() {

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI points the details screen at this app's own package.
        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        startActivity(intent);
    }
}
