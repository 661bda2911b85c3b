package com.velnenor.video.aggregation.model;

/**
 * Creates a ExtraField object with params specific to banner
 */

public class BannerExtraField extends ExtraField {

    private final static String[] EXTRA_FIELDS = new String[] {
            "rating_string",
            "category"
    };

    /**
     * Keeps only "rating_string" and "category" from the projection; a null projection gives an
     * empty list.
     */
    public BannerExtraField(String[] projection) {

        super(getExtraFieldValueList(projection, EXTRA_FIELDS));
    }
}
