/*
 * Builds an ExtraField from a column projection and six optional item field names, such as
 * description, logos and genres, by way of getExtraFieldValueList.
 */
package com.velnenor.video.aggregation.model;

public class ItemExtraField extends ExtraField {

    private static final String[] EXTRA_FIELDS = new String[] {
            "description",
            "rating_string",
            "logos",
            "category",
            "copyright_holder",
            "genres" };

    public ItemExtraField(String[] projection) {
        super(getExtraFieldValueList(projection, EXTRA_FIELDS));
    }
}
