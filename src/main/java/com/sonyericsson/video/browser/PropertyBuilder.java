package com.sonyericsson.video.browser;

import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.sonyericsson.video.metadata.common.ContributorMetadata;
import com.sonyericsson.video.metadata.common.WorkMetadata;

import java.util.List;

/**
 * Helper class to build a rich text property string.
 */
public final class PropertyBuilder {

    private PropertyBuilder() {
    }

    /**
     * The span covers exactly the appended text. EXCLUSIVE_EXCLUSIVE keeps later appended text
     * from taking on this colour.
     */
    private static void addLabel(SpannableStringBuilder builder, String key, int keyColor) {
        int keyBegin = builder.length();
        builder.append(key);
        builder.setSpan(new ForegroundColorSpan(keyColor), keyBegin, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static void addValue(SpannableStringBuilder builder, String value, int valueColor) {
        int valueBegin = builder.length();
        // The leading space separates a value from its label and from a preceding comma, e.g.
        // "Starring" + " A" + "," + " B".
        builder.append(" ").append(value);
        builder.setSpan(new ForegroundColorSpan(valueColor), valueBegin, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static void addValues(SpannableStringBuilder builder, Cursor values, int column,
            int valueColor) {

        boolean first = true;
        // Reads from the cursor's current position to its end and leaves it after the last row,
        // not closed. The caller must position it before the first row. With no rows only the
        // label appears.
        while (values.moveToNext()) {
            if (!first) {
                String divider = ",";
                addDivider(builder, divider);
            }
            addValue(builder, values.getString(column), valueColor);
            first = false;
        }
    }

    private static void addContributorValues(SpannableStringBuilder builder,
            List<ContributorMetadata> values, int valueColor) {

        boolean first = true;
        for (ContributorMetadata value : values) {
            if (!first) {
                String divider = ",";
                addDivider(builder, divider);
            }
            addValue(builder, value.toString(), valueColor);
            first = false;
        }
    }

    private static void addDivider(SpannableStringBuilder builder, String divider) {
        // Dividers get no span, so they keep the view's default text colour.
        builder.append(divider);
    }

    /**
     * Add values separated by ',' to title.
     * @param builder the SpannableStringBuilder to add values to
     * @param values Contributor values
     * @param key String that describes this key, eg. Actor
     * @param column SQLite column to extract from cursor
     * @param keyColor Key string color
     * @param valueColor Value String color
     */
    public static void addContributors(SpannableStringBuilder builder, Cursor values, String key,
            int column, int keyColor, int valueColor) {

        // " | " is added only when something precedes this property, so the first property has no
        // leading separator.
        if (builder.length() > 0) {
            String divider = " | ";
            addDivider(builder, divider);
        }

        addLabel(builder, key, keyColor);
        addValues(builder, values, column, valueColor);
    }

    /**
     * Add actors values separated by ',' to title.
     * @param builder the SpannableStringBuilder to add values to
     * @param metadata contains Work metadata
     * @param key String that describes this key, eg. Actor
     * @param keyColor Key string color
     * @param valueColor Value String color
     */
    public static void addActors(SpannableStringBuilder builder, WorkMetadata metadata, String key,
            int keyColor, int valueColor) {
        List<ContributorMetadata> values = metadata.getActors();
        // A null or empty actor list adds nothing, not even the label.
        if (values != null && values.size() > 0) {
            if (builder.length() > 0) {
                String divider = " | ";
                addDivider(builder, divider);
            }
            addLabel(builder, key, keyColor);
            addContributorValues(builder, values, valueColor);
        }
    }

    /**
     * Add genre values separated by ',' to title.
     * @param builder the SpannableStringBuilder to add values to
     * @param values Genre values
     * @param key String that describes this key, eg. Genre
     * @param column SQLite column to extract from cursor
     * @param keyColor Key string color
     * @param valueColor Value String color
     */
    public static void addGenres(SpannableStringBuilder builder, Cursor values, String key,
            int column, int keyColor, int valueColor) {
        // No separator is added here, so genres must come first or the caller must add the
        // divider.
        addLabel(builder, key, keyColor);
        addValues(builder, values, column, valueColor);
    }

    /**
     * Add a property item with a "KEY value" format to title.
     * @param builder the SpannableStringBuilder to add values to
     * @param key String that describes this key, eg. Actor
     * @param keyColor Key string color
     * @param valueColor Value String color
     * @param value Value string
     */
    public static void addPropertyItem(SpannableStringBuilder builder, String key,
            String value, int keyColor, int valueColor) {
        // For example, a year item after nothing gives "Year 1999"; a later actors item appends "
        // | Starring A, B".
        if (builder.length() > 0) {
            String divider = " | ";
            addDivider(builder, divider);
        }
        addLabel(builder, key, keyColor);
        addValue(builder, value, valueColor);
    }
}
