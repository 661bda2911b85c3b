/*
 * Supplies four fixed item extra-field names, which the constructor passes with the caller's
 * feature list to getExtraFieldValueList.
 */
package com.velnenor.video.aggregation.feedclient;

class ItemExtraField extends ExtraField {

    private static final String[] EXTRA_FIELDS = {
        "description",
        "rating_string",
        "logos",
        "category"
    };

    ItemExtraField(String[] featureList) {
        super(getExtraFieldValueList(featureList, EXTRA_FIELDS));
    }
}
