/*
 * Shows a dialog with X-LOUD and virtual surround rows that forward taps to a shared SoundSettings
 * and redraw their check boxes from its listener callbacks. Taps never set a box directly: the
 * surround box flips when enableVirtualSurround calls back onVirtualSurroundStateChanged, and the
 * X-LOUD box changes only when a status broadcast reaches onXLoudStateChanged. The fragment
 * registers as listener in onCreateView and clears it in onDestroyView, so callbacks reach views
 * only while they exist.
 */
package com.sonyericsson.video.player.settings;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.video.R;

/**
 * This class represents the sound dialog used for X-LOUD / VIRTUAL SURROUND SOUND effects in
 * Video player.
 */
public class SoundSettingsFragment extends DialogFragment implements
        SoundSettings.SoundSettingsListener {

    private SoundSettings mSoundSettings;

    private CheckBox mXLoudCheckBox;

    private CheckBox mVirtualSurroundCheckBox;

    private TextView mVirtualSurroundText;

    private TextView mVirtualSurroundTextDesc;

    private Button mConfirmButton;

    private RelativeLayout mSurroundLayout;

    private RelativeLayout mXloudLayout;

    /**
     * Constructor for creating a new instance of SoundSettingsFragment
     *
     * @param settings An object of at type SoundSettings
     */
    public SoundSettingsFragment(SoundSettings settings) {
        // The settings object is shared with the caller; this fragment never calls release on it.
        mSoundSettings = settings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_SoundSettings);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sound_settings_fragment, container, false);

        mVirtualSurroundText = (TextView) view.findViewById(R.id.virtual_surround_text);
        mVirtualSurroundTextDesc = (TextView) view.findViewById(R.id.virtual_surround_desc_txt);
        mXLoudCheckBox = (CheckBox) view.findViewById(R.id.xloud_checkbox);
        mVirtualSurroundCheckBox = (CheckBox) view.findViewById(R.id.virtual_surround_checkbox);
        mSurroundLayout = (RelativeLayout) view.findViewById(R.id.surround_layout);

        mXLoudCheckBox.setChecked(mSoundSettings.isXLoudEnabled());
        mVirtualSurroundCheckBox.setEnabled(mSoundSettings.isVirtualSurroundAvailable());
        mVirtualSurroundCheckBox.setChecked(
                mSoundSettings.isVirtualSurroundEnabled());

        mSurroundLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The row stays clickable when surround is unavailable, so the box's enabled
                    // flag, set by enableSurroundLayout, gates the request; the inverse of the
                    // current box is stored and sent.
                    if (mVirtualSurroundCheckBox.isEnabled()) {
                        mSoundSettings.enableVirtualSurround(!mVirtualSurroundCheckBox.isChecked());
                    }
                }
            });

        mXloudLayout = (RelativeLayout) view.findViewById(R.id.xloud_layout);
        mXloudLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only a request is sent; until the status broadcast returns, the box keeps
                    // its old value, so a second quick tap sends the same request again.
                    mSoundSettings.enableXLoud(!mXLoudCheckBox.isChecked());
                }
            });
        mConfirmButton = (Button) view.findViewById(R.id.sound_settings_confirm);
        mConfirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // enableSurroundLayout also dims both surround labels, which the setEnabled call above
        // leaves as they were.
        mVirtualSurroundCheckBox.setChecked(mSoundSettings.isVirtualSurroundEnabled());
        mXLoudCheckBox.setChecked(mSoundSettings.isXLoudEnabled());
        enableSurroundLayout(mSoundSettings.isVirtualSurroundAvailable());

        // Registered after all views are found, because every callback writes to them.
        mSoundSettings.setListener(this);

        getDialog().setTitle(R.string.settings_dlg_title);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause closes the dialog rather than leaving it to be shown again on
        // resume.
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mXloudLayout.setOnClickListener(null);
        mSurroundLayout.setOnClickListener(null);

        // Cleared so X-LOUD or headset broadcasts arriving later do not write to views this
        // fragment no longer shows.
        mSoundSettings.setListener(null);
        mConfirmButton.setOnClickListener(null);
    }

    @Override
    public void onXLoudStateChanged(boolean status) {
        mXLoudCheckBox.setChecked(status);
    }

    @Override
    public void onVirtualSurroundStateChanged(boolean status) {
        mVirtualSurroundCheckBox.setChecked(status);
    }

    @Override
    public void onVirtualAvailabilityChanged(boolean status) {
        enableSurroundLayout(status);
    }

    /**
     * Enables or disables Surround layout depending on whether Virtual Effect is available or not.
     *
     * @param status True to enable the Surround layout, false to disable it.
     */
    private void enableSurroundLayout(boolean status) {
        // Only the box and labels are disabled; the row layout keeps its click listener, which is
        // why its handler checks isEnabled.
        mVirtualSurroundCheckBox.setEnabled(status);
        mVirtualSurroundText.setEnabled(status);
        mVirtualSurroundTextDesc.setEnabled(status);
    }
}
