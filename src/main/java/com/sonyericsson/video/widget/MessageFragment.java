/*
 * Builds an alert dialog from its fragment arguments, showing either plain text or a web page
 * loaded into a WebView, with an OK button. Builder fills those arguments and attaches them to a
 * new fragment.
 */
package com.sonyericsson.video.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * A dialog with a title, a message (plain text or a page at a URL) and an OK button.
 */
public class MessageFragment extends DialogFragment {
    /**
     * Argument keys: Builder writes them and onCreateDialog reads them back.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_HTML_URL = "html_url";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(KEY_TITLE))
                .setPositiveButton(android.R.string.ok, null);
        String url = args.getString(KEY_HTML_URL);
        // A URL takes precedence: when one is set, any plain message is ignored.
        if (url != null) {
            WebView webView = new WebView(getActivity());
            webView.loadUrl(url);
            builder.setView(webView);
        } else {
            builder.setMessage(args.getString(KEY_MESSAGE));
        }
        return builder.create();
    }

    /**
     * Collects the values in the arguments bundle, which the fragment framework keeps when it
     * recreates the fragment, so the dialog can be built again.
     */
    public static class Builder {
        private final Bundle mArgs = new Bundle();

        public Builder setTitle(String title) {
            mArgs.putString(KEY_TITLE, title);
            return this;
        }

        public Builder setMessage(String message) {
            mArgs.putString(KEY_MESSAGE, message);
            return this;
        }

        public Builder setHtmlMessage(String url) {
            mArgs.putString(KEY_HTML_URL, url);
            return this;
        }

        public MessageFragment build() {
            MessageFragment fragment = new MessageFragment();
            fragment.setArguments(mArgs);
            return fragment;
        }
    }
}
