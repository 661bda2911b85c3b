/*
 * Turns a list of field names into the extra_fields request parameter. The list is wrapped
 * read-only and joined with commas once, at construction. Subclasses choose which names qualify by
 * filtering a projection through getExtraFieldValueList with their own allowed names.
 */
package com.velnenor.video.aggregation.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ExtraField holds information about extra fields that should be
 * returned from the API.
 */

public class ExtraField {

    private static final String NAME = "extra_fields";

    private final List<String> mValues;

    private final String mValue;

    public ExtraField(List<String> values) {
        if (values == null) {
            throw new IllegalArgumentException("Values must not be null");
        }
        // unmodifiableList wraps the caller's list rather than copying it. Later changes to that
        // list show through getParamValuesAsList but not in the value string, which is computed
        // once here.
        mValues = Collections.unmodifiableList(values);
        mValue = createValueString(mValues);
    }

    /**
     * Joins the values with commas; for example, ["rating_string", "category"] becomes
     * "rating_string,category". An empty list gives null rather than "".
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
            builder.append(",").append(value);
        }
        return builder;
    }

    public String getParamName() {
        return NAME;
    }

    public String getParamValue() {
        return mValue;
    }

    public List<String> getParamValuesAsList() {
        return mValues;
    }

    /**
     * A null argument gives false, and an empty list gives true.
     */
    public boolean containsAll(List<String> values) {
        if (values == null) {
            return false;
        }
        return mValues.containsAll(values);
    }

    /**
     * Keeps the projection entries that appear in extraFields, in projection order, and keeps
     * duplicates from the projection. A null projection yields an empty list. For example,
     * projection {"title", "description"} with {"description"} gives ["description"].
     */
    public static List<String> getExtraFieldValueList(String[] projection, String[] extraFields) {
        List<String> params;
        if (projection == null) {
            params = new ArrayList<String>();
        } else {
            params = new ArrayList<String>();
            for (String field : projection) {
                for (String extraField : extraFields) {
                    if (extraField.equals(field)) {
                        params.add(extraField);
                    }
                }
            }
        }
        return params;
    }
}
