package com.sonyericsson.video.dlna;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.sonyericsson.video.R;

/**
 * Asks the user to confirm, then deletes the history rows of one device.
 */
public class DeviceHistoryForgetDialog extends DialogFragment {

    /**
     * tag of this DialogFragment. This tag can be used to get
     * previous instance.
     */
    public static final String TAG_HISTORY_FORGET_DIALOG
            = DeviceHistoryForgetDialog.class.getSimpleName();

    /**
     * create DeviceHistoryForgetDialog with deviceId and device name.
     *
     * @param deviceId id of the device, it will be the filter when deleting history.
     * @param deviceName the name of device, which will be shown in the message.
     * @return instance of dialog.
     */
    public static DeviceHistoryForgetDialog newInstance(
            String deviceId, String deviceName) {
        // Empty strings are rejected as well as null, because the id is later used as the delete
        // filter.
        if (TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(deviceId)) {
            throw new IllegalArgumentException("device id and name cannot be null!");
        }
        DeviceHistoryForgetDialog forgetDialog = new DeviceHistoryForgetDialog();
        Bundle args = new Bundle();
        // The keys "work_id" and "name" must match the ones read back in onCreateDialog.
        args.putString("work_id", deviceId);
        args.putString("name", deviceName);

        forgetDialog.setArguments(args);
        return forgetDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Values come from the arguments Bundle rather than fields, so a re-created fragment still
        // has them.
        final Bundle args = getArguments();
        final Context context = getActivity();
        final String devid = args.getString("work_id");
        final String name = args.getString("name");


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false)
               .setMessage(getActivity().getString(R.string.mv_dialog_body_delete_bdr_txt, name))
               .setPositiveButton(R.string.gui_ok_txt, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       // The delete runs in the background. The dialog closes before the rows are
                       // actually removed.
                       DeviceHistoryUpdater.deleteHistoryByDeviceId(context, devid);
                   }
               })
               .setNegativeButton(R.string.gui_cancel_txt, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.cancel();
                   }
               });
        AlertDialog alert = builder.create();

        return alert;
    }
}
