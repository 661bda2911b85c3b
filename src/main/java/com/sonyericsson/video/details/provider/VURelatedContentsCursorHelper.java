/*
 * Maps each VURelatedContentCursorWrapper.Type to the cursor column holding the title, thumbnail
 * URI, product id or preview URL, then reads that column as a string through CursorHelper. Related
 * and Search currently map to identical column names, so both types read the same columns. Each
 * public getter first resolves the column name with a private lookup; a type that matches neither
 * branch, such as null, yields a null name, and the getter returns null without touching the
 * cursor. Only static methods exist, and the private constructor blocks instantiation.
 */
package com.sonyericsson.video.details.provider;

import android.database.Cursor;
import android.text.TextUtils;

import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.details.provider.VURelatedContentCursorWrapper.Type;

/**
 * The helper class which creates the type of related contents
 */
final class VURelatedContentsCursorHelper {

    /**
     * The Related and Search constants are kept separate so a type's column can change without
     * affecting the other.
     */
    private static final String TITLE_COLUMN_NAME_RELATED = "title";
    private static final String TITLE_COLUMN_NAME_SEARCH = "title";

    private static final String THUMBNAIL_URI_COLUMN_NAME_RELATED = "thumbnail";
    private static final String THUMBNAIL_URI_COLUMN_NAME_SEARCH = "thumbnail";

    private static final String PRODUCT_ID_COLUMN_NAME_RELATED = "product_id";
    private static final String PREVIEW_URL_COLUMN_NAME_RELATED = "preview";

    private static final String PRODUCT_ID_COLUMN_NAME_SEARCH = "product_id";
    private static final String PREVIEW_URL_COLUMN_NAME_SEARCH = "preview";

    /**
     * You can't create this helper.
     */
    private VURelatedContentsCursorHelper() {
    }

    /**
     * Reads the current row only; the caller must position the cursor beforehand.
     */
    static String getTitle(final Cursor cursor, final Type type) {
        final String columnName = getTitleColumnName(type);
        return TextUtils.isEmpty(columnName) ? null : CursorHelper.getString(cursor, columnName);
    }

    /**
     * Example: Search resolves to "thumbnail", so the string in that column of the current row is
     * returned.
     */
    static String getThumbnailUri(final Cursor cursor, final Type type) {
        final String columnName = getThumbnailUriColumnName(type);
        return TextUtils.isEmpty(columnName) ? null : CursorHelper.getString(cursor, columnName);
    }

    /**
     * Used by the wrapper to build the detail intent for each row.
     */
    static String getProductId(final Cursor cursor, final Type type) {
        final String columnName = getProductIdColumnName(type);
        return TextUtils.isEmpty(columnName) ? null : CursorHelper.getString(cursor, columnName);
    }

    /**
     * Returns null for an unknown or null type.
     */
    static String getPreviewUrl(final Cursor cursor, final Type type) {
        final String columnName = getPreviewUrlColumnName(type);
        return TextUtils.isEmpty(columnName) ? null : CursorHelper.getString(cursor, columnName);
    }

    /**
     * Each lookup chains equals checks on the constant, so a null type falls through both and
     * stays null.
     */
    private static String getPreviewUrlColumnName(final Type type) {
        String columnName = null;
        if (Type.Related.equals(type)) {
            columnName = PREVIEW_URL_COLUMN_NAME_RELATED;
        } else if (Type.Search.equals(type)) {
            columnName = PREVIEW_URL_COLUMN_NAME_SEARCH;
        }
        return columnName;
    }

    private static String getProductIdColumnName(final Type type) {
        String columnName = null;
        if (Type.Related.equals(type)) {
            columnName = PRODUCT_ID_COLUMN_NAME_RELATED;
        } else if (Type.Search.equals(type)) {
            columnName = PRODUCT_ID_COLUMN_NAME_SEARCH;
        }
        return columnName;
    }

    private static String getTitleColumnName(final Type type) {
        String columnName = null;
        if (Type.Related.equals(type)) {
            columnName = TITLE_COLUMN_NAME_RELATED;
        } else if (Type.Search.equals(type)) {
            columnName = TITLE_COLUMN_NAME_SEARCH;
        }
        return columnName;
    }

    private static String getThumbnailUriColumnName(final Type type) {
        String columnName = null;
        if (Type.Related.equals(type)) {
            columnName = THUMBNAIL_URI_COLUMN_NAME_RELATED;
        } else if (Type.Search.equals(type)) {
            columnName = THUMBNAIL_URI_COLUMN_NAME_SEARCH;
        }
        return columnName;
    }
}
