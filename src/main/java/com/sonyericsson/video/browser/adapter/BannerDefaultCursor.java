/*
 * Provides a single-row cursor whose thumbnail column holds the serialized form of one image
 * resource.
 */
package com.sonyericsson.video.browser.adapter;

import android.database.MatrixCursor;
import android.widget.ImageView;

import com.sonyericsson.video.common.ImageResource;

class BannerDefaultCursor extends MatrixCursor {
    private static final String[] COLUMN_NAMES = new String[] {
            "_id",
            "view_type",
            "thumbnail_scale",
            "thumbnail"
    };
    private static final long DEFAULT_BANNER_ID = 0;

    BannerDefaultCursor(int defaultImageResourceId) {
        super(COLUMN_NAMES);
        // The row has id 0, view type 0 and CENTER_CROP scaling; the thumbnail column gets the
        // byte array built from the given resource id.
        ImageResource thumbnail = new ImageResource.Builder().setImageResId(defaultImageResourceId)
                .build();
        final String centerCrop = ImageView.ScaleType.CENTER_CROP.name();
        addRow(new Object[]{
                DEFAULT_BANNER_ID,
                0,
                centerCrop,
                thumbnail.getByteArray()
        });
    }

}
