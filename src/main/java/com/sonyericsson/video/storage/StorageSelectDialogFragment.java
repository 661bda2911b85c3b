/*
 * Builds a dialog in which the user picks internal storage or the SD card for a download, showing
 * each storage's total and free space and the download size. The caller packs the sizes and its
 * own extras with createArguments, and that bundle must become the fragment's arguments, because
 * setDefaultItemSetting reads the sizes back through getArguments(). A listener, theme,
 * preselection and tracking flag are set before the dialog is created. onCreateDialog inflates and
 * wires the rows, setDefaultItemSetting fills them and may force one storage, onStart applies
 * mSelectedStorage to the radios, and OK reports the checked one with the checkbox state.
 */
package com.sonyericsson.video.storage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.StringConverter;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;

/**
 * "Select storage destination" Dialog
 */
public class StorageSelectDialogFragment extends DialogFragment {

    /**
     * Alpha applied to the texts of a storage row that cannot hold the download.
     */
    private static final float GRAYOUT_ALPHA = 0.5f;

    private static final String KEY_INTERNAL_TOTAL_SIZE = "key_internal_total_size";
    private static final String KEY_INTERNAL_AVAILABLE_SIZE = "key_internal_available_size";
    private static final String KEY_EXTERNAL_TOTAL_SIZE = "key_external_total_size";
    private static final String KEY_EXTERNAL_AVAILABLE_SIZE = "key_external_available_size";
    private static final String KEY_DOWNLOAD_SIZE = "key_download_size";
    private static final String KEY_SELECTED_STORAGE = "key_selected_storage";

    private StorageDialogListener mListener;
    private RadioButton mInternalRadio;
    private RadioButton mExternalRadio;

    /**
     * Null keeps the builder's default theme; otherwise the value is passed to AlertDialog.Builder
     * as the theme resource.
     */
    private Integer mTheme = null;

    /**
     * Starts at 0, which equals STORAGE_INTERNAL, unless setSelectedStorage changes it. It is
     * restored from saved state and may be overwritten by setDefaultItemSetting.
     */
    private int mSelectedStorage;
    /**
     * When false, OK still reports to the listener but sends no tracker event.
     */
    private boolean mNeedToTrackGA = true;

    /**
     * Returns a new bundle holding the five sizes and then every entry of arguments. putAll runs
     * last, so a caller key equal to a size key replaces that size. A null bundle throws
     * IllegalArgumentException, so the result always carries the caller's extras.
     */
    protected static Bundle createArguments(final long internalTotalSize,
            final long internalAvailableSize, final long externalTotalSize,
            final long externalAvailableSize, final long downloadSize, Bundle arguments) {
        if (arguments == null) {
            throw new IllegalArgumentException("arguments should not be null.");
        }

        // Put sizes in bundle
        Bundle args = new Bundle();
        args.putLong(KEY_INTERNAL_TOTAL_SIZE, internalTotalSize);
        args.putLong(KEY_INTERNAL_AVAILABLE_SIZE, internalAvailableSize);
        args.putLong(KEY_EXTERNAL_TOTAL_SIZE, externalTotalSize);
        args.putLong(KEY_EXTERNAL_AVAILABLE_SIZE, externalAvailableSize);
        args.putLong(KEY_DOWNLOAD_SIZE, downloadSize);
        // Merge original
        args.putAll(arguments);

        return args;
    }

    public void setListener(final StorageDialogListener listener) {
        mListener = listener;
    }

    public void setSpecificTheme(Integer theme) {
        mTheme = theme;
    }

    public void setSelectedStorage(int selectedStorage) {
        mSelectedStorage = selectedStorage;
    }

    public void setNeedToTrackGA(boolean needToTrackGA) {
        mNeedToTrackGA = needToTrackGA;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // After recreation the saved choice replaces any value given to setSelectedStorage; if the
        // key is absent, the current value is kept.
        if (savedInstanceState != null) {
            mSelectedStorage = savedInstanceState.getInt(KEY_SELECTED_STORAGE, mSelectedStorage);
        }

        final Context context = getActivity();
        AlertDialog.Builder builder;

        if (mTheme != null) {
            builder = new AlertDialog.Builder(context, mTheme);
        } else {
            builder = new AlertDialog.Builder(context);
        }

        builder.setTitle(R.string.mv_dialog_title_storage_selection_txt);

        // The dialog is created before its content so its own inflater can be used; the content
        // view is attached at the end with setView.
        final AlertDialog dialog = builder.create();

        // Create dialog contents
        final ScrollView scroll = (ScrollView)dialog.getLayoutInflater().inflate(
                R.layout.storage_location_dialog, null);
        final View internalItem = scroll.findViewById(R.id.storage_location_internal_item);
        final View externalItem = scroll.findViewById(R.id.storage_location_external_item);

        final TextView downloadSize = (TextView)scroll.findViewById(R.id.download_size);

        mInternalRadio = (RadioButton)internalItem.findViewById(R.id.storage_location_radio);
        mExternalRadio = (RadioButton)externalItem.findViewById(R.id.storage_location_radio);
        final CheckBox checkbox = (CheckBox)scroll.findViewById(R.id.storage_location_nevershow);

        // Shared by both rows: tapping the internal row checks only the internal radio, and
        // tapping any other row checks external. This keeps exactly one radio checked and
        // mSelectedStorage in step with it.
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isInternal = (v == internalItem);
                mInternalRadio.setChecked(isInternal);
                mExternalRadio.setChecked(!isInternal);
                mSelectedStorage = isInternal ? StorageDialogListener.STORAGE_INTERNAL
                        : StorageDialogListener.STORAGE_EXTERNAL;
            }
        };

        internalItem.setOnClickListener(onClick);
        externalItem.setOnClickListener(onClick);

        // Decides from the radio state, not from mSelectedStorage. isUserSelected is true here,
        // unlike in SDUnavailableDialogFragment, and neverShowAgain reflects the checkbox.
        DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int selectedStorage;
                int resId;

                if (mInternalRadio.isChecked()) {
                    selectedStorage = StorageDialogListener.STORAGE_INTERNAL;
                    resId = R.string.download_to_internal;
                } else {
                    selectedStorage = StorageDialogListener.STORAGE_EXTERNAL;
                    resId = R.string.download_to_external;
                }
                if (mListener != null) {
                    mListener.onSelected(getArguments(), selectedStorage, true,
                            checkbox.isChecked());
                }

                // Sent after the listener call, with an empty label and value 0.
                // EasyTrackerWrapper ignores it while it holds no context and queues it until its
                // container loads.
                if (mNeedToTrackGA) {
                    EasyTrackerWrapper.getInstance().trackEvent(getString(R.string.category_download),
                            getString(resId), "", 0);
                }
            }
        };

        // Runs before onStart and after the saved state is read, so a forced choice made here,
        // when only one storage has room, replaces any restored or preset value.
        setDefaultItemSetting(context, downloadSize, internalItem, externalItem);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.gui_ok_txt),
                positive);

        dialog.setView(scroll);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Any value other than STORAGE_INTERNAL checks the external radio. Doing this here means
        // the radios show mSelectedStorage after both the state restore and setDefaultItemSetting
        // have run.
        boolean isInternal = (mSelectedStorage == StorageDialogListener.STORAGE_INTERNAL);
        mInternalRadio.setChecked(isInternal);
        mExternalRadio.setChecked(!isInternal);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Keeps the choice across recreation; setDefaultItemSetting can still force it again when
        // the dialog is rebuilt.
        savedInstanceState.putInt(KEY_SELECTED_STORAGE, mSelectedStorage);
    }

    /**
     * Fills both rows from the argument sizes and, when a download size is known, disables a row
     * with too little free space. Only the first failing test applies: with download 500, internal
     * free 300 and external free 200, internal is grayed and external is forced, and the external
     * row stays tappable.
     */
    private void setDefaultItemSetting(final Context context, TextView fileSizeView,
            View internalItem, View externalItem) {

        // Create dialog contents
        String downloadFileSize = context.getString(R.string.mv_file_size_txt);
        String capacity = context.getString(R.string.mv_file_size_total_txt);
        String available = context.getString(R.string.mv_file_size_available_txt);

        Bundle args = getArguments();

        // Missing keys read as 0, so a bundle not built by createArguments shows zero sizes and
        // hides the download size line.
        long internalTotalSize = args.getLong(KEY_INTERNAL_TOTAL_SIZE);
        long internalAvailableSize = args.getLong(KEY_INTERNAL_AVAILABLE_SIZE);
        long externalTotalSize = args.getLong(KEY_EXTERNAL_TOTAL_SIZE);
        long externalAvailableSize = args.getLong(KEY_EXTERNAL_AVAILABLE_SIZE);
        long downloadSize = args.getLong(KEY_DOWNLOAD_SIZE);

        // A size of zero or less hides the size line and, through the check below, leaves both
        // rows enabled.
        if (downloadSize <= 0) {
            fileSizeView.setVisibility(View.GONE);
        } else {
            fileSizeView.setText(downloadFileSize + " "
                    + StringConverter.convertSize(context, downloadSize));
        }

        TextView internalText = (TextView)internalItem.findViewById(R.id.storage_location_storage_type_text);
        internalText.setText(R.string.mv_internal_storage_txt);
        TextView internalTotalText = (TextView)internalItem.findViewById(R.id.storage_location_capacity_text);
        internalTotalText.setText(capacity + " "
                + StringConverter.convertSize(context, internalTotalSize));

        TextView internalAvailableText = (TextView)internalItem.findViewById(R.id.storage_location_available_text);
        internalAvailableText.setText(available + " "
                + StringConverter.convertSize(context, internalAvailableSize));

        TextView externalText = (TextView)externalItem.findViewById(R.id.storage_location_storage_type_text);
        externalText.setText(R.string.mv_sdcard_txt);
        TextView externalTotalText = (TextView)externalItem.findViewById(R.id.storage_location_capacity_text);
        externalTotalText.setText(capacity + " "
                + StringConverter.convertSize(context, externalTotalSize));
        TextView externalAvailableText = (TextView)externalItem.findViewById(R.id.storage_location_available_text);
        externalAvailableText.setText(available + " "
                + StringConverter.convertSize(context, externalAvailableSize));

        if (downloadSize > 0) {
            // These are the same radios as mInternalRadio and mExternalRadio, looked up again from
            // the rows.
            RadioButton internalRadio = (RadioButton)internalItem
                    .findViewById(R.id.storage_location_radio);
            RadioButton externalRadio = (RadioButton)externalItem
                    .findViewById(R.id.storage_location_radio);

            // Example: download 800, internal free 1000 and external free 500 fail the first test
            // and pass the second, so the SD row is grayed and internal is forced. Equal sizes
            // count as enough room because both tests use a strict greater-than.
            if (downloadSize > internalAvailableSize) {
                // Making the row unclickable stops its tap listener; the alpha only dims the three
                // texts, not the radio.
                internalItem.setClickable(false);
                internalText.setAlpha(GRAYOUT_ALPHA);
                internalTotalText.setAlpha(GRAYOUT_ALPHA);
                internalAvailableText.setAlpha(GRAYOUT_ALPHA);
                internalRadio.setChecked(false);
                externalRadio.setChecked(true);
                mSelectedStorage = StorageDialogListener.STORAGE_EXTERNAL;
            } else if (downloadSize > externalAvailableSize) {
                externalItem.setClickable(false);
                externalText.setAlpha(GRAYOUT_ALPHA);
                externalTotalText.setAlpha(GRAYOUT_ALPHA);
                externalAvailableText.setAlpha(GRAYOUT_ALPHA);
                internalRadio.setChecked(true);
                externalRadio.setChecked(false);
                mSelectedStorage = StorageDialogListener.STORAGE_INTERNAL;
            }
        }
    }
}
