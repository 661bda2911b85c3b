package com.sonyericsson.video.browser.provider.cursor;

import android.database.MatrixCursor;

/**
 * A cursor with no columns and no rows.
 */
public class EmptyCursor extends MatrixCursor {

    public EmptyCursor() {
        super(new String[0], 0);
    }
}
