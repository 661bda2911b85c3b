/*
 * Static helper that reads one category row by id, returning only the columns needed to build a
 * "see more" entry.
 */
package com.sonyericsson.video.browser.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.CancellationSignal;

/**
 * Category cursor retriever.
 */
final class CategoryCursorRetriever {

    private static final String CATEGORY_ID_SELECTION = "_id = ?";

    /**
     * Title and shortcut_button_intent feed the see-more row's title and click intent.
     */
    private static final String[] SEE_MORE_PROJECTION = new String[] {
        "_id", "title", "shortcut_button_intent",
    };

    private CategoryCursorRetriever() {
        // Do nothing.
    }

    /**
     * Read-only query binding the id as an argument. It returns at most the matching row, possibly
     * none, and the caller owns and closes the cursor.
     */
    static Cursor getSeeMoreCursorFromId(BrowserDatabaseHelper databaseHelper, long id,
            CancellationSignal cancellationSignal) {
        String[] arg = new String[] {
            Long.toString(id)
        };
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("category");
        return qb.query(db, SEE_MORE_PROJECTION, CATEGORY_ID_SELECTION, arg, null,
                null, null, null, cancellationSignal);
    }
}
