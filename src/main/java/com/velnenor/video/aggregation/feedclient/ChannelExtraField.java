/*
 * Keeps only the description column from a projection as this extra field's value list.
 */
package com.velnenor.video.aggregation.feedclient;

class ChannelExtraField extends ExtraField {

    private static final String[] EXTRA_FIELDS = new String[] {
            "description"
    };

    ChannelExtraField(String[] projection) {
        super(getExtraFieldValueList(projection, EXTRA_FIELDS));
    }

}
