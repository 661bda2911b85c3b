/*
 * Shows a disclaimer dialog whose text links to a personal-data dialog, and stores whether the
 * user accepted it. The body is built by formatting string resources and is then parsed as HTML by
 * a custom Spannable.Factory. That factory swaps the first link's default browser action for a
 * span that opens PersonalDataDialogFragment. The two buttons call onButtonClicked, which writes
 * the choice to UserSetting asynchronously and sets the first-time-shown flag once.
 */
package com.sonyericsson.video.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.ResourceUtils;
import com.sonyericsson.video.common.UserSetting;

public class DisclaimerDialogFragment extends DialogFragment {

    public static final String TAG = "DisclaimerDialogFragment";

    public static DisclaimerDialogFragment newInstance() {
        return new DisclaimerDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.mv_dialog_title_epg_disclaimer_txt));

        String senStr = getString(R.string.mv_sony_entertainment_network_txt);
        String ppStr = getString(R.string.mv_disclaimer_privacy_policy_txt);
        CharSequence pdSentence = String.format(
                getString(R.string.mv_welcome_screen_collect_personal_data_txt),
                senStr, "");
        CharSequence ppSentence = String.format(
                getString(R.string.mv_welcome_screen_handle_privacy_txt),
                senStr, "http://privacy.example/privacy-policy.action", ppStr);
        // The two formatted sentences become one string, with a single space between them, before
        // any HTML parsing happens.
        String fullText = pdSentence + " " + ppSentence;

        LayoutInflater inflater =
                (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView text = (TextView) inflater.inflate(R.layout.disclaimer_text, null);
        // The factory must be installed before setText, because setText with BufferType.SPANNABLE
        // sends the text through the factory; set later, the links would keep the default URLSpan
        // behaviour.
        text.setSpannableFactory(new ReplaceURLSpannableFactory());
        text.setText(fullText, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod, taps on the spans would not reach their onClick, so neither
        // link would react.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setLinkTextColor(ResourceUtils.getColor(getActivity(), R.color.disclaimer_message_accent));
        builder.setView(text);

        builder.setPositiveButton(R.string.mv_button_i_agree_txt,
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                onButtonClicked(true);
            }
        });

        builder.setNegativeButton(R.string.mv_button_not_now_txt,
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                onButtonClicked(false);
            }
        });

        Dialog dialog = builder.create();
        // A touch outside the dialog no longer dismisses it. The back key can still cancel it, and
        // that path calls neither button listener, so nothing is written.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Stores the choice on every press, agree or not. The first-time flag is written only when it
     * is not already set, so it goes from unset to true once and is never written back.
     */
    private void onButtonClicked(boolean isAccepted) {
        UserSetting userSetting = UserSetting.getInstance(getActivity());
        userSetting.writeAsync("is_vu_link_available_prefs", isAccepted);
        if (!userSetting.isFirstTimeDisclaimerShown()) {
            userSetting.writeAsync("first_time_disclaimer_shown_prefs", true);
        }
    }

    private class ReplaceURLSpannableFactory extends Spannable.Factory {

        @Override
        public Spannable newSpannable(CharSequence source) {
            final Spanned description;
            // Text that is already Spanned is reused as is. Plain text is parsed as HTML so that
            // anchor tags in the formatted resources turn into URLSpans.
            if (source instanceof Spanned) {
                description = (Spanned) source;
            } else {
                description = Html.fromHtml(source.toString());
            }
            Spannable spannable = (Spannable) description;
            // Only the first link is replaced; any later links keep their normal URLSpan
            // behaviour. If a PopUpURLSpan is already there, that span is re-wrapped, so building
            // the text again does not pick a different link.
            PopUpURLSpan[] oldPopUpSpans = spannable.getSpans(0, description.length(),
                    PopUpURLSpan.class);
            if (oldPopUpSpans.length > 0) {
                spannable = replacePersonalDataSpan(oldPopUpSpans[0], spannable);
            } else {
                URLSpan[] spans = spannable.getSpans(0, description.length(),
                        URLSpan.class);
                spannable = replacePersonalDataSpan(spans[0], spannable);
            }
            return spannable;
        }

        private Spannable replacePersonalDataSpan(URLSpan span, Spannable spannable) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            // The new span covers the same start and end as the removed one. EXCLUSIVE_EXCLUSIVE
            // keeps text inserted at either edge outside the link.
            spannable.setSpan(new PopUpURLSpan(span.getURL()), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        }

        /**
         * The URL is kept only so the span is still a URLSpan. The overridden onClick never opens
         * it.
         */
        private class PopUpURLSpan extends URLSpan {

            public PopUpURLSpan(String url) {
                super(url);
            }

            @Override
            public void onClick(View widget) {
                PersonalDataDialogFragment.show(getActivity());
            }
        }
    }
}
