package com.sonyericsson.video.browser.adapter;

import android.content.Context;
import android.net.Uri;

import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.provider.BrowserUris;
import com.sonyericsson.video.loader.ObserverController;
import com.sonyericsson.video.loader.OdekakeVideoCursorObserverController;

/**
 * Factory to create ObserverController related CursorAdapter
 */
final class ObserverControllerFactory {

    /**
     * Non-accessible constructor for Utility class
     */
    private ObserverControllerFactory() {
    }

    /**
     * Create an implementation of ObserverController by content Uri.
     *
     * @param context current Context
     * @param content Uri of the source content
     * @return an implementation of ObserverController
     */
    static ObserverController newInstance(final Context context, final Uri content) {

        // Null context or content throws instead of returning null.
        if (context == null || content == null) {
            throw new IllegalArgumentException("Arguments should not be null");
        }

        // Stays null for any URI outside the odekake preset items URI, so callers must handle a
        // null result.
        ObserverController result = null;

        String contentStr = content.toString();
        // This is a prefix match, so URIs that extend the preset's items URI (for example, with
        // extra path segments) also match.
        if (contentStr.startsWith(BrowserUris.Default.getItemsUri(
                        context.getResources().
                        getInteger(R.integer.browser_preset_id_odekake_video)).toString())) {
            result = new OdekakeVideoCursorObserverController(context);
        }

        return result;
    }
}
