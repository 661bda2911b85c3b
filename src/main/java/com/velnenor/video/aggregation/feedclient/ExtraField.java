/*
 * Holds a fixed list of extra field names picked from a projection and exposes them as one request
 * parameter named extra_fields. Subclasses pass the result of getExtraFieldValueList to the
 * constructor. The constructor wraps that list read-only and joins it once into a comma-separated
 * value. The getters then hand out that shared list and string.
 */
package com.velnenor.video.aggregation.feedclient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ExtraField {

    private static final String NAME = "extra_fields";

    private final List<String> mValues;
    private final String mValue;

    ExtraField(List<String> values) {
        if (values == null) {
            throw new IllegalArgumentException("Values must not be null");
        }

        // This is an unmodifiable view, not a copy, so later changes to the caller's list still
        // show through.
        mValues = Collections.unmodifiableList(values);
        mValue = createValueString(mValues);
    }

    /**
     * Returns null for an empty list; for [rating_string, category] it gives
     * "rating_string,category".
     */
    private static String createValueString(List<String> values) {
        StringBuilder builder = null;
        for (String value : values) {
            builder = addValue(builder, value);
        }
        return builder != null ? builder.toString() : null;
    }

    private static StringBuilder addValue(StringBuilder builder, String value) {
        if (builder == null) {
            builder = new StringBuilder();
            builder.append(value);
        } else {
            builder.append(",");
            builder.append(value);
        }
        return builder;
    }

    String getParamName() {
        return NAME;
    }

    String getParamValue() {
        return mValue;
    }

    List<String> getParamValuesAsList() {
        return mValues;
    }

    boolean containsAll(List<String> values) {
        if (values == null) {
            return false;
        }
        return mValues.containsAll(values);
    }

    /**
     * Output follows projection order, and a column repeated in the projection is added each time
     * it appears; a null projection yields an empty list.
     */
    static List<String> getExtraFieldValueList(String[] projection, String[] extraFields) {
        List<String> l;
        if (projection == null) {
            l = new ArrayList<String>();
        } else {
            l = new ArrayList<String>();
            for (String column : projection) {
                for (String field : extraFields) {
                    if (field.equals(column)) l.add(field);
                }
            }
        }
        return l;
    }

}
