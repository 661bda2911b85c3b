package com.sonyericsson.video.metadata.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

/**
 * Helper class for the extension table.
 */
/* package */class ExtendedTableHelper {

    private static String WHERE_ID = "base_id=?";

    private static final String[] EXTENDED_COLUMNS = {
        "base_id",
        "product_id",
        "tv_network",
        "tv_series",
        "tv_season",
        "tv_season_order",
        "tv_episode_number",
    };

    /* package */static final String EXTENSION_JOINED_TABLE =
            "video LEFT OUTER JOIN extension ON (video._id = extension.base_id)";

    /**
     * Checks if the projection contains any of the extension columns.
     *
     * @param projection The projection from the cursor parameter.
     * @return True if the projection is null or contains any extension column, otherwise false.
     */
    /* package */static boolean hasExtendedColumn(String[] projection) {
        // A null projection stands for all columns, so it counts as needing the joined extension
        // table.
        boolean ret = true;
        if (projection != null) {
            for (String proj : projection) {
                for (String ext : EXTENDED_COLUMNS) {
                    if (ext.equals(proj)) {
                        return ret;
                    }
                }
            }
            ret = false;
        }
        return ret;
    }

    /**
     * Checks if the ContentValues instance includes values for the extendion table.
     *
     * @param values The ContentValues to be used when updating or inserting.
     * @return True if any value is checked, otherwise false.
     */
    /* package */static boolean hasExtendedValues(ContentValues values) {
        boolean ret = false;
        for (String key : EXTENDED_COLUMNS) {
            if (values.containsKey(key)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /* package */static long insertSyncWithExtension(SQLiteDatabase db, ContentValues values) {
        // extractValues removes the extension keys from values, so the size check and the video
        // insert see only the base columns. This happens before the transaction begins.
        ContentValues extensionValues = extractValues(values);
        long ret;
        try {
            db.beginTransaction();
            // If every supplied key belonged to the extension table, nothing is left for video.
            // The insert is aborted and the transaction ends without commit.
            if (values.size() == 0) {
                throw new SQLiteException("Null value cannot be accepted");
            }
            ret = db.insertOrThrow("video", null, values);
            // If the caller did not supply base_id, the new video row id is used.
            if (!extensionValues.containsKey("base_id")) {
                extensionValues.put("base_id", ret);
            }
            db.insertOrThrow("extension", null, extensionValues);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    /* package */static void updateExtensionById(SQLiteDatabase db, int id, ContentValues values) {
        ContentValues extension = extractValues(values);
        // The row is matched by the id argument, so any base_id in values is ignored.
        extension.remove("base_id");
        if (extension.size() > 0) {
            int number = db.update("extension", extension, WHERE_ID,
                    new String[] {
                        String.valueOf(id)
                    });
            // No extension row exists for this id yet, so one is inserted instead, replacing on
            // conflict.
            if (number <= 0) {
                extension.put("base_id", id);
                db.insertWithOnConflict("extension", null, extension,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }

    /* package */static void deleteAll(SQLiteDatabase db) {
        // The "1" where clause matches every row.
        db.delete("extension", "1", null);
    }

    /* package */static void deleteById(SQLiteDatabase db, String id) {
        db.delete("extension", WHERE_ID, new String[] {
            id
        });
    }

    /**
     * Moves the known extension keys out of values into a new ContentValues, changing values in
     * place. Keys that are not present stay absent from both.
     */
    private static ContentValues extractValues(ContentValues values) {
        ContentValues ext = new ContentValues();
        if (values.containsKey("base_id")) {
            ext.put("base_id", values.getAsLong("base_id"));
            values.remove("base_id");
        }
        if (values.containsKey("product_id")) {
            ext.put("product_id", values.getAsString("product_id"));
            values.remove("product_id");
        }
        if (values.containsKey("tv_network")) {
            ext.put("tv_network", values.getAsString("tv_network"));
            values.remove("tv_network");
        }
        if (values.containsKey("tv_series")) {
            ext.put("tv_series", values.getAsString("tv_series"));
            values.remove("tv_series");
        }
        if (values.containsKey("tv_season")) {
            ext.put("tv_season", values.getAsString("tv_season"));
            values.remove("tv_season");
        }
        if (values.containsKey("tv_season_order")) {
            ext.put("tv_season_order", values.getAsLong("tv_season_order"));
            values.remove("tv_season_order");
        }
        if (values.containsKey("tv_episode_number")) {
            ext.put("tv_episode_number", values.getAsLong("tv_episode_number"));
            values.remove("tv_episode_number");
        }
        return ext;
    }
}
