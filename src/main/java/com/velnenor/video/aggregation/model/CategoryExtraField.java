package com.velnenor.video.aggregation.model;

/**
 * Creates a ExtraField object with params specific to a category
 */

public class CategoryExtraField extends ExtraField {

    private final static String[] EXTRA_FIELDS = new String[] {
            "description"
    };

    public CategoryExtraField(String[] projection) {
        // Only "description" survives from the projection; a null projection gives an empty list.
        super(getExtraFieldValueList(projection, EXTRA_FIELDS));
    }
}
