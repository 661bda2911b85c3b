/*
 * Shows a fixed legal-terms dialog with a single button that closes it. onCreate builds the title
 * and the body text from string resources, and onCreateDialog shows them in an AlertDialog.
 */
package com.sonyericsson.video.browser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import com.sonyericsson.video.R;

/**
 * A dialog fragment
 */
public class LegalFragment extends DialogFragment {

    private static final String LOG_TAG = "LegalFragment";

    private String mText;

    private String mTitle;

    /**
     * @return A new instance of the fragment
     */
    public static DialogFragment newInstance() {
        // Takes no arguments, because every string comes from resources.
        final LegalFragment fragment = new LegalFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resources = getResources();
        mTitle = resources.getString(R.string.gracenote_header_legal);
        // Paragraphs are separated by a blank line, but the attribution and the final string are
        // separated only by a single line break.
        mText = resources.getString(R.string.mc_strings_legal_terms_dialog_1_txt) + "\n\n" +
                resources.getString(R.string.mc_strings_legal_terms_dialog_2_txt) + "\n\n" +
                resources.getString(R.string.mc_strings_legal_terms_dialog_3_txt) + "\n\n" +
                resources.getString(R.string.mc_strings_legal_terms_dialog_4_txt) + "\n\n" +
                resources.getString(R.string.mc_strings_legal_terms_dialog_5_txt) + "\n\n" +
                resources.getString(R.string.mc_strings_legal_terms_dialog_6_txt) + "\n\n" +
                resources.getString(R.string.mc_strings_legal_terms_dialog_7_txt) + "\n\n" +
                resources.getString(R.string.gracenote_attribution) + "\n" +
                resources.getString(R.string.mc_strings_legal_terms_dialog_8_txt);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The button sits in the negative slot with an OK label and only dismisses the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setMessage(mText)
                .setNegativeButton(R.string.gui_ok_txt, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismiss();
                    }
                })
                .create();
        // A touch outside the dialog does not close it; the back key still can, because
        // setCancelable is left at its default.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onDestroy() {
        // Adds nothing beyond the default teardown.
        super.onDestroy();
    }
}
