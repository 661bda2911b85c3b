/*
 * Queries the details of one product from the store provider, first working out the product id
 * when only a file id was given. The base loader starts with no URI. loadInBackground fills in the
 * product id if it is empty, builds the detail URI from the provider authority and that id, then
 * runs the normal query.
 */
package com.sonyericsson.video.vu;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.SafeCursorLoader;
import com.velnenor.video.contentplugin.VideoContentPlugin;

/**
 * Loads media details of a product, resolving the product id from the file id if needed.
 */
public final class VUDetailsCursorLoader extends SafeCursorLoader {
    private final Context mContext;
    private String mProductId;
    private final String mFileId;

    public VUDetailsCursorLoader(Context context, String productId, String fileId,
            String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The URI is null here because it depends on the product id, which may only be known after
        // the provider lookup done in loadInBackground.
        super(context, null, projection, selection, selectionArgs, sortOrder);
        mContext = context;
        mProductId = productId;
        mFileId = fileId;
    }

    @Override
    public Cursor loadInBackground() {
        // The resolved id is stored back in mProductId, so later loads reuse it instead of
        // querying again.
        if (TextUtils.isEmpty(mProductId)) {
            mProductId = getProductIdFromFileId(mFileId);
        }
        setUri(VideoContentPlugin.Items.Detail.getUri(
                VUStoreProviderHelper.getProviderAuthority(mContext), mProductId));
        return super.loadInBackground();
    }

    /**
     * Returns an empty string when the lookup cursor is null or has no rows; the detail URI is
     * then built with that empty id.
     */
    private String getProductIdFromFileId(String fileId) {
        String productId = "";
        Uri uri = VideoContentPlugin.Items.ProductId.getUri(
                VUStoreProviderHelper.getProviderAuthority(mContext), mFileId);
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                productId = CursorHelper.getString(cursor, "product_id");
            }
        } finally {
            if (cursor != null) {
               cursor.close();
            }
        }
        return productId;
    }
}
