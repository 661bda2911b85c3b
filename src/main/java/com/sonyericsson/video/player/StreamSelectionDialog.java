/*
 * A base dialog fragment for choosing an audio or subtitle stream from a single-choice list.
 * Subclasses supply the type, title, default index and changeability, and they fill the item list.
 * onCreateDialog builds the list, the adapter and an AlertDialog, then loads StreamMetadata from
 * the arguments or the saved state through updateStreamMetadata. Item clicks record the chosen
 * stream index. OK either reports a change through the subclass's sendChangeIntent or broadcasts
 * "no change". Cancel broadcasts "no change". The subtitle-only settings button broadcasts "go to
 * settings" and opens subtitle settings. The static handleIntentAction turns these broadcasts into
 * calls on the player controller.
 */
package com.sonyericsson.video.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.IntentHelper;
import com.sonyericsson.video.metadata.common.StreamData;
import com.sonyericsson.video.metadata.common.StreamMetadata;
import com.sonyericsson.video.settings.SubtitleSettingsUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class StreamSelectionDialog extends PlayerFragmentDialog
        implements AdapterView.OnItemClickListener {

    /**
     * Evaluates to "com.sonyericsson.video.player.SELECT_STREAM", the action shared by every
     * result broadcast.
     */
    public static final String CALLBACK_ACTION_NAME = StreamSelectionDialog.class.getPackage()
            .getName() + ".SELECT_STREAM";
    /** Key of the selected type in Callback Intent */
    public static final String CALLBACK_KEY_TYPE = "type";
    /** Selected index is not changed. */
    public static final String CALLBACK_KEY_SELECTED_INDEX_NOCHANGE = "nochange";
    /** Selected index is changed. */
    public static final String CALLBACK_KEY_SELECTED_INDEX = "selected_index";
    /** Closed caption enable flag */
    public static final String CALLBACK_KEY_CLOSED_CAPTION_ENABLE = "closed_caption_enable";
    /** goto settings */
    public static final String CALLBACK_KEY_GO_TO_SETTINGS = "goto_settings";
    /** type value: audio */
    public static final String TYPE_AUDIO = "audio";
    /** type value: subtitle */
    public static final String TYPE_SUBTITLE = "subtitle";

    public static final String TAG_STREAM_SELECT_DIALOG = StreamSelectionDialog.class
            .getSimpleName();
    protected static final String BUNDLE_STREAMMETADATA = "streammetadata";

    /**
     * The ArrayAdapter is given this list directly. Clearing and refilling it, then calling
     * notifyDataSetChanged, is how the rows get updated.
     */
    private final List<StreamData> mShowingItems = new ArrayList<StreamData>();

    private BaseAdapter mAdapter;
    private AlertDialog mDialog;
    private ListView mListView;
    private StreamMetadata mStreamMetadata;
    // Index of the stream chosen in the list
    private int mSelectedIndex = -1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        mListView = new ListView(getActivity());
        mListView.setOnItemClickListener(this);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setItemsCanFocus(true);
        int resourceId = R.layout.subtitle_dialog_list_item_single_choice;
        mAdapter = new ArrayAdapter<StreamData>(new ContextThemeWrapper(getActivity(),
                R.style.Theme_AlertDialog), resourceId, mShowingItems) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                parent.setFocusable(true);
                String item = getItem(position).getLanguage();
                TextView view = (TextView)super.getView(position, convertView, parent);
                view.setText(item);
                view.setEnabled(getItem(position).isEnabled());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListView.performItemClick(v, position, position);
                    }
                });

                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                // Also stops the list from selecting disabled streams.
                return getItem(position).isEnabled();
            }
        };
        mListView.setAdapter(mAdapter);

        // mDialog must exist before the metadata is loaded below, because updateStreamMetadata may
        // dismiss it and reads its buttons.
        mDialog = createDialog();
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton returns null until the dialog is shown, so the settings button check
                // is repeated here once the buttons exist.
                setSettingsButtonDisabledIfNeeded();
            }
        });

        // Arguments take priority. Saved state is used only when there are no arguments.
        Bundle args = getArguments();
        if (args != null) {
            useArguments(args);
        } else if (savedInstanceState != null) {
            useSaveInstanceState(savedInstanceState);
        }

        return mDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(BUNDLE_STREAMMETADATA, mStreamMetadata);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null entry in the list closes the dialog at once and reports no change; OK is not
        // needed.
        Object ob = mListView.getAdapter().getItem(position);
        if (ob == null) { // Selected off item
            mDialog.dismiss();
            sendNotStreamSelectedIntent();
        } else {
            // Stores the stream's own index, not the list position. OK compares this value against
            // getDefaultIndex.
            mSelectedIndex = ((StreamData)ob).getIndex();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs for back, outside taps and the negative button, which calls cancel rather than
        // dismiss. Each of these reports no change.
        sendNotStreamSelectedIntent();
    }

    /**
     * metadata must be non-null, and mDialog must already exist. The method rebuilds the items,
     * hands them to the subclass for list setup, and resets the selection to the default index.
     */
    public void updateStreamMetadata(StreamMetadata streamMetadata) {

        if (streamMetadata == null) {
            throw new IllegalArgumentException("StreamMetadata should not be null!");
        }

        // If stream info is not changeable, don't show anything
        if (!isChangeable(streamMetadata)) {
            mDialog.dismiss();
            sendNotStreamSelectedIntent();
            return;
        }

        mShowingItems.clear();
        mStreamMetadata = streamMetadata;
        makeShowingItems(streamMetadata, mShowingItems);
        setupListView(streamMetadata, mShowingItems);
        // After this reset, pressing OK without picking another stream reports no change.
        mSelectedIndex = getDefaultIndex();

        setSettingsButtonDisabledIfNeeded();

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    protected abstract String getType();

    protected abstract int getDefaultIndex();

    protected abstract String getTitle();

    protected abstract boolean isChangeable(StreamMetadata streamMetadata);

    protected abstract void makeShowingItems(
            StreamMetadata streamMetadata, List<StreamData> showingItems);

    protected abstract void setupListView(StreamMetadata streamMetadata,
            List<StreamData> showingItems);

    protected ListView getListView() {
        return mListView;
    }

    private void useSaveInstanceState(Bundle savedInstanceState) {
        StreamMetadata streamMetadata = savedInstanceState.getParcelable(BUNDLE_STREAMMETADATA);
        if (streamMetadata != null) {
            updateStreamMetadata(streamMetadata);
        }
    }

    private void useArguments(Bundle args) {
        StreamMetadata streamMetadata = args.getParcelable(BUNDLE_STREAMMETADATA);
        if (streamMetadata != null) {
            updateStreamMetadata(streamMetadata);
        }
    }

    private void sendNotStreamSelectedIntent() {

        Intent intent = new Intent();
        intent.setAction(CALLBACK_ACTION_NAME);
        intent.putExtra(CALLBACK_KEY_SELECTED_INDEX_NOCHANGE, true);
        getActivity().sendBroadcast(intent);
    }

    private DialogInterface.OnClickListener mPositiveListener =
        new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            dialog.dismiss();
            // For example, with a default of 2, picking the stream with index 2 sends "no change",
            // while picking 3 calls sendChangeIntent(3).
            if (mSelectedIndex == getDefaultIndex()) {
                sendNotStreamSelectedIntent();
            } else {
                sendChangeIntent(mSelectedIndex);
            }
        }

    };

    private DialogInterface.OnClickListener mNegativeListener =
    new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            // cancel, not dismiss, so that onCancel fires and the "no change" broadcast is sent.
            dialog.cancel();
        }

    };

    private void sendGoToSettingsIntent() {

        Intent intent = new Intent();
        intent.setAction(CALLBACK_ACTION_NAME);
        intent.putExtra(CALLBACK_KEY_GO_TO_SETTINGS, true);
        getActivity().sendBroadcast(intent);
    }

    private void setSettingsButtonDisabledIfNeeded() {
        // Only subtitle dialogs have the neutral settings button. It is disabled when custom
        // settings don't apply to the current metadata, and removed from layout when custom
        // settings aren't visible.
        if (getType().equals(TYPE_SUBTITLE)) {
            Button settingsButton = mDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (settingsButton != null) {
                if (!SubtitleSettingsUtils.isAvailableCustomSettings(mStreamMetadata)) {
                    settingsButton.setEnabled(false);
                }
                if (!SubtitleSettingsUtils.isVisibleCustomSettings(getActivity())) {
                    settingsButton.setVisibility(View.GONE);
                }
            }
        }
    }

    private DialogInterface.OnClickListener mSettingsListener =
            new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            // No selection is reported here; only the settings broadcast is sent before subtitle
            // settings open.
            dialog.dismiss();
            sendGoToSettingsIntent();
            IntentHelper.startSubtitleSettingsDirect(getActivity());
        }

    };

    private AlertDialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(mListView);
        builder.setTitle(getTitle());
        builder.setPositiveButton(R.string.gui_ok_txt, mPositiveListener);
        builder.setNegativeButton(R.string.gui_cancel_txt, mNegativeListener);
        if (getType().equals(TYPE_SUBTITLE)) {
            builder.setNeutralButton(R.string.mv_option_menu_settings_txt, mSettingsListener);
        }
        return builder.create();
    }

    private static boolean isNotStreamSelected(Intent intent) {
        boolean ret = false;
        if (intent == null) {
            return ret;
        }
        return intent.getBooleanExtra(CALLBACK_KEY_SELECTED_INDEX_NOCHANGE, false);
    }

    static boolean isGoToSettingsIntent(Intent intent) {
        boolean ret = false;
        if (intent == null) {
            return ret;
        }
        return intent.getBooleanExtra(CALLBACK_KEY_GO_TO_SETTINGS, false);
    }

    /**
     * Both arguments are required. A "no change" broadcast does nothing. Otherwise the type string
     * maps subtitle to 1 and audio to 0. Any other or missing type returns without touching the
     * controller, and this includes the "go to settings" broadcast, which carries no type. For
     * example, subtitle with index 3 and closed caption on gives enableClosedCaption(true), then
     * selectStreamAndReset(1, -1).
     */
    static void handleIntentAction(VideoPlayerControllerWrapper controller, Intent intent) {
        if (controller == null || intent == null) {
            throw new IllegalArgumentException("parameters must not be null");
        }
        if (!isNotStreamSelected(intent)) {
            String typestr = intent.getStringExtra(CALLBACK_KEY_TYPE);
            // When the extra is absent, the index defaults to -1.
            int selected = intent.getIntExtra(CALLBACK_KEY_SELECTED_INDEX, -1);
            int type;
            if (TYPE_SUBTITLE.equals(typestr)) {
                // caption stream type
                type = 1;
                boolean closedCaptionEnable =
                        intent.getBooleanExtra(CALLBACK_KEY_CLOSED_CAPTION_ENABLE, false);
                if (closedCaptionEnable) {
                    // should not set index when ClosedCaption is enabled
                    selected = -1;
                }
                // Called for every subtitle result, so choosing a normal subtitle turns closed
                // captions off.
                controller.enableClosedCaption(closedCaptionEnable);
            } else if (TYPE_AUDIO.equals(typestr)) {
                // audio stream type
                type = 0;
            } else {
                return;
            }
            controller.selectStreamAndReset(type, selected);
        }
    }

    /**
     * Interface for sending a change notification intent.
     *
     * @param index the changed index.
     */
    protected abstract void sendChangeIntent(int index);
}
