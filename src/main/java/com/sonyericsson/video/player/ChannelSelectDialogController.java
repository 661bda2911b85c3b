/*
 * Shows a channel picker for live playback: a loading dialog while the channel list is null or
 * empty, otherwise a list dialog whose rows mark the current channel with a radio button. The one
 * dialog is kept in mDialog, and showDialog and updateChannelListDialog both close it before
 * replacing it. An update only acts while a dialog is showing, and it turns a still-empty list
 * into an error dialog instead of another loading spinner. Tapping a row passes its position to
 * the listener, records a tracking event and closes the dialog.
 */
package com.sonyericsson.video.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.metadata.common.ChannelInfoMetadata;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;

import java.util.List;

/**
 * DialogController for DTCP1+ live content.
 */
class ChannelSelectDialogController {

    /**
     * The listener interface for Channel items.
     */
    interface ChannelSwitchListener {

        /**
         * Called if the channel is switched.
         *
         * @param channelNum The position of the selected channel in the list.
         */
        void onChannelSwitch(int channelNum);
    }

    /**
     * Adapter implementation for channel lists.
     */
    private static class ChannelListAdapter extends ArrayAdapter<ChannelInfoMetadata> {

        /**
         * Keeps only the current channel's URI, null when no current channel is given, so rows are
         * matched by URI rather than by object identity.
         */
        private final Uri mCurrentChannelUri;

        public ChannelListAdapter(Context context, int resource,
                List<ChannelInfoMetadata> objects, ChannelInfoMetadata current) {
            // The rows are inflated from this wrapper's context through getContext(), so they take
            // the Movies_White style instead of the caller's theme.
            super(new ContextThemeWrapper(context, R.style.Movies_White), resource, objects);
            mCurrentChannelUri = current == null ? null : current.getUri();
        }

        /*
         * (non-Javadoc)
         * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;

            // A recycled convertView is reused and only a new row is inflated. Because inflation
            // passes no parent, the layout's root layout params are not applied.
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                row = inflater.inflate(R.layout.listitem_channel_select, null);
            }

            ChannelInfoMetadata channelInfo = getItem(position);
            if (channelInfo != null) {
                TextView channelNumber = (TextView)row
                        .findViewById(R.id.channel_number);
                if (channelNumber != null) {
                    channelNumber.setText(channelInfo
                            .getChannelNumber());
                }
                TextView channelName = (TextView)row
                        .findViewById(R.id.channel_name);
                if (channelName != null) {
                    channelName.setText(channelInfo
                            .getBroadcastStation());
                }
                TextView channelProgramName = (TextView)row
                        .findViewById(R.id.channel_prgram_name);

                if (channelProgramName != null) {
                    CharSequence title = channelInfo
                            .getTitle();
                    // Setting null text on an empty title matters for recycled rows, which would
                    // otherwise keep the previous channel's program name.
                    if (!TextUtils.isEmpty(title)) {
                        channelProgramName.setText(title);
                    } else {
                        channelProgramName.setText(null);
                    }
                }
                RadioButton channelSelectButton = (RadioButton)row
                        .findViewById(R.id.channel_select_button);
                // The checked state is set on every bind, so a recycled row is cleared too. With
                // no current channel, no row is checked.
                if (channelSelectButton != null) {
                    channelSelectButton.setChecked(mCurrentChannelUri != null
                            && mCurrentChannelUri.equals(channelInfo.getUri()));
                }
            }

            return row;
        }
    }

    private final Context mContext;
    private Dialog mDialog;
    private final ChannelSwitchListener mListener;
    /**
     * The listener is told about the position before the dialog is closed, so it runs while the
     * dialog is still showing.
     */
    private final AdapterView.OnItemClickListener mOnItemClickListener =
            new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            switchChannel(position);
            dismiss();
        }
    };

    /**
     * Constructor.
     *
     * @param context Context for creating the Views.
     * @param listener Implementation of ChannelSwitchListener for reaction of Channel item click.
     */
    ChannelSelectDialogController(Context context, ChannelSwitchListener listener) {
        // Only the context is required. A null listener is accepted, and then a tap just closes
        // the dialog with no callback and no tracking.
        if (context == null) {
            throw new IllegalArgumentException("parameters must not be null");
        }
        mContext = context;
        mListener = listener;
    }

    /**
     * Shows the dialog.
     *
     * @param channels the channel list input param.
     * @param current current channel info.
     */
    void showDialog(List<ChannelInfoMetadata> channels, ChannelInfoMetadata current) {
        // Any earlier dialog is closed first, so at most one dialog from this controller is
        // showing.
        dismiss();
        if (channels == null || channels.isEmpty()) {
            mDialog = createProgressDialog();
        } else {
            mDialog = createChannelListDialog(channels, current);
        }
        mDialog.show();
    }

    /**
     * Updates the dialog.
     *
     * @param channels the channel list input param.
     * @param current current channel info.
     */
    void updateChannelListDialog(List<ChannelInfoMetadata> channels, ChannelInfoMetadata current) {
        // Does nothing if no dialog is showing, for example after the user has closed the loading
        // dialog, so a late list update never opens a new dialog.
        if (mDialog == null || !mDialog.isShowing()) {
            return;
        }
        dismiss();
        if (channels == null || channels.isEmpty()) {
            // An empty list at update time means loading ended with no channels, so the loading
            // dialog is replaced by an error message.
            mDialog = createErrorDialog();
        } else {
            mDialog = createChannelListDialog(channels, current);
        }
        mDialog.show();
    }

    /**
     * Dismiss the shown Dialog.
     */
    private void dismiss() {
        // The reference is cleared even when the dialog is not showing, so a later update sees
        // null and returns early.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    /**
     * Creates Dialog instance includes AlertDialog and ListView widget.
     *
     * @param channels the channel list input param.
     * @param current current channel info.
     * @return the Dialog object.
     */
    private Dialog createChannelListDialog(List<ChannelInfoMetadata> channels,
            ChannelInfoMetadata current) {
        ChannelListAdapter channelAdapter = new ChannelListAdapter(
                mContext, R.layout.listitem_channel_select,
                channels, current);

        ListView listView = new ListView(mContext);
        listView.setOnItemClickListener(mOnItemClickListener);
        // Single choice mode lets the list itself hold at most one checked item, alongside the
        // radio buttons set by the adapter.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(channelAdapter);

        Dialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.mv_button_channel_txt))
                .setView(listView).create();
        return dialog;
    }

    /**
     * Creates a Progress Dialog.
     *
     * @return the Dialog object.
     */
    private Dialog createProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(mContext.getResources().getString(R.string.mv_loading_info_txt));
        return progressDialog;
    }

    /**
     * Creates a Error Dialog.
     *
     * @return the Dialog object.
     */
    private Dialog createErrorDialog() {
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.mv_default_video_title_txt)
                .setMessage(R.string.mv_no_channels_info_txt)
                .setPositiveButton(R.string.gui_ok_txt,
                        new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The OK button only closes the dialog. mDialog still holds it until the
                        // next dismiss or replacement, and because it is no longer showing,
                        // updates skip it.
                        dialogInterface.dismiss();
                    }
                }).create();
        return dialog;
    }

    /**
     * Notifies the listener of the selected channel position and tracks the event.
     *
     * @param channelPosition position of channel list.
     */
    private void switchChannel(int channelPosition) {
        // With no listener, the tracking event below is skipped as well.
        if (mListener == null) {
            return;
        }
        mListener.onChannelSwitch(channelPosition);
        if (mContext != null) {
            // The event is sent with an empty label and a value of 0, so only the category and
            // action are filled in.
            EasyTrackerWrapper.getInstance().trackEvent(
                mContext.getString(R.string.category_player_control),
                mContext.getString(R.string.player_dtcpip_channel_switch), "", 0L);
        }
    }
}
