package com.sonyericsson.video.details.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.vu.VUStoreProviderHelper;
import com.velnenor.video.contentplugin.VideoContentPlugin;

/**
 * Create query result cursor for VU content search.
 * This class wraps up below information.
 * - maximum number of content to retrieve,
 * - content sort order, projection to VU content search.
 */
public class VUContentSearchCursorCreater {
    private static final String[] SEARCH_PROJECTION = {
            "_id",
            "product_id",
            "thumbnail",
            "title",
            "preview"
    };
    private static final int NUM_OF_CONTENTS = 20;
    /**
     * The row limit is passed through the sort order argument as "LIMIT 20". No ordering column is
     * given.
     */
    private static final String SORT_ORDER = "LIMIT " + NUM_OF_CONTENTS;

    private VUContentSearchCursorCreater() {
        // NOP
    }

    /**
     * Create query result cursor for VU content search
     *
     * @param context the application context
     * @param searchRange range to be searched
     * @param searchWord word to be searched
     * @return cursor of search results if success, other wise null
     */
    public static Cursor create(
            final Context context,
            final String searchRange,
            final String searchWord) {
        // Returns null when the provider authority is empty or the query throws. A non-null cursor
        // is not moved, and the caller must close it.
        Cursor cursor = null;
        try {
            String providerAuthority = VUStoreProviderHelper.getProviderAuthority(context);
            if (!TextUtils.isEmpty(providerAuthority)) {
                Uri uri = VideoContentPlugin.Items.Search.getUri(providerAuthority, searchRange,
                        searchWord);
                cursor = context.getContentResolver().query(
                        uri, SEARCH_PROJECTION, null, null, SORT_ORDER);
            }
        } catch (Exception e) {
            Logger.e("Fail to create search query" + e.getMessage());
        }
        return cursor;
    }
}
