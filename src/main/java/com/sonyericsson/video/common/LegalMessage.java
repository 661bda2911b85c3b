package com.sonyericsson.video.common;

import android.content.Context;
import android.content.res.Resources;

import com.sonyericsson.video.R;

/**
 * Legal message helpers.
 */
public final class LegalMessage {

    private LegalMessage() {
    }

    /**
     * Retrieves and return the localized legal title.
     * @param context The context to retrieve the resources from
     * @return The localized legal title
     */
    public static String getLegalTitle(final Context context) {
        return context.getResources().getString(R.string.gracenote_header_legal);
    }

    /**
     * Retrieves and return the localized legal message.
     * @param context The context to retrieve the resources from
     * @return The localized legal message
     */
    public static String getLegalMessage(final Context context) {
        Resources resources = context.getResources();
        StringBuilder builder = new StringBuilder()
            .append(resources.getString(R.string.mc_strings_legal_terms_dialog_1_txt)).append("\n\n")
            .append(resources.getString(R.string.mc_strings_legal_terms_dialog_2_txt)).append("\n\n")
            .append(resources.getString(R.string.mc_strings_legal_terms_dialog_3_txt)).append("\n\n")
            .append(resources.getString(R.string.mc_strings_legal_terms_dialog_4_txt)).append("\n\n")
            .append(resources.getString(R.string.mc_strings_legal_terms_dialog_5_txt)).append("\n\n")
            .append(resources.getString(R.string.mc_strings_legal_terms_dialog_6_txt)).append("\n\n")
            .append(resources.getString(R.string.mc_strings_legal_terms_dialog_7_txt)).append("\n\n")
            .append(resources.getString(R.string.gracenote_attribution)).append("\n")
            .append(resources.getString(R.string.mv_gracenote_copyright_txt));
        return builder.toString();
    }
}
