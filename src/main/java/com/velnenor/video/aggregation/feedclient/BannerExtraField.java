/*
 * Narrows a column projection to the banner extra fields rating_string and category, keeping
 * projection order.
 */
package com.velnenor.video.aggregation.feedclient;

class BannerExtraField extends ExtraField {

    private static final String[] EXTRA_FIELDS = new String[] {
            "rating_string",
            "category"
    };

    BannerExtraField(String[] projection) {
        super(getExtraFieldValueList(projection, EXTRA_FIELDS));
    }

}
