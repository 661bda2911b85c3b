package com.sonyericsson.video.browser.provider;

import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.video.metadata.provider.Video;

/**
 * The query type for browser items.
 * Each query type holds the URI and the selection to use at query.
 */
public enum QueryType {
    /**
     * Normal queries, will exclude .mnv files.
     */
    NORMAL(Video.CONTENT_URI,
            "mime_type <> 'video/vnd.sony.mnv'"
                    + " AND " + "unavailable_timestamp" + "=0"),
    /**
     * Unlike NORMAL, this keeps the .mnv mime type. It drops only rows with a nonzero
     * unavailable_timestamp.
     */
    DATA_LAST_ACCESSED_ALL(Video.CONTENT_URI, "unavailable_timestamp" + "=0"),
    /**
     * Folder queries, will exclude .mnv files.
     */
    FOLDER(Video.Folders.CONTENT_URI,
            "mime_type <> 'video/vnd.sony.mnv'"
                    + " AND " + "unavailable_timestamp" + "=0");

    private final Uri mUri;
    private final String mSelection;

    private QueryType(Uri uri, String selection) {
        mUri = uri;
        mSelection = selection;
    }

    /**
     * Returns the URI.
     * @return the URI.
     */
    public Uri getUri() {
        return mUri;
    }

    /**
     * Returns the selection.
     * @return the selection.
     */
    public String getSelection() {
        return mSelection;
    }

    /**
     * A non-empty parent appends one "?" placeholder. For example, FOLDER with parent "p" gives
     * "... =0 AND parent =  ? ". Always pair this with getSelectionArgs(parent) so the placeholder
     * count matches.
     */
    public String getSelection(String parent) {
        String ret = getSelection();
        if (!TextUtils.isEmpty(parent)) {
            String selection = "parent" + " =  ? ";
            if (TextUtils.isEmpty(ret)) {
                ret = selection;
            } else {
                ret = ret + " AND " + selection;
            }
        }
        return ret;
    }

    /**
     * Returns null for a null or empty parent, which matches the selection above having no
     * placeholder.
     */
    public String[] getSelectionArgs(String parent) {
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(parent)) {
            selectionArgs = new String[] {
                    parent
            };
        }
        return selectionArgs;
    }
}
