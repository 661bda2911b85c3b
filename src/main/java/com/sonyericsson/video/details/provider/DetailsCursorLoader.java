package com.sonyericsson.video.details.provider;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.sonyericsson.video.common.DispatchableMatrixCursor;
import com.sonyericsson.video.common.ImageResource;

import java.util.ArrayList;
import java.util.List;

/**
 * A cursor loader for details contents.
 */
abstract class DetailsCursorLoader {

    /**
     * Called once, after the last tracked cursor is closed and the original cursor has been
     * released.
     */
    interface OnClosedListener {
        void onClosed(DetailsCursorLoader sender);
    }

    /**
     * The column order must match value[0]..value[4] in openItemCursor.
     */
    private static final String[] ITEM_PROJECTION = {
        "_id",
        "view_types",
        "title",
        "background_image",
        "view_group_id"
    };

    private final Uri mItemUri;
    private final OnClosedListener mClosedListener;
    /**
     * Holds the wrappers handed out. It is guarded by synchronizing on the list itself. When it
     * drains to empty, the original cursor is closed.
     */
    private final List<Cursor> mOpenCursor;
    private Cursor mOriginalCursor;
    private Handler mWorkerHandler;

    /**
     * Create a details cursor loader.
     *
     * @param itemUri The item same URI to determine the same contents.
     * @param closedListener The closed event listener to remove this loader from a group.
     */
    DetailsCursorLoader(Uri itemUri, OnClosedListener closedListener) {
        // Both are required because closeCursor calls the listener unconditionally and
        // isSameContent reads mItemUri.
        if (itemUri == null || closedListener == null) {
            throw new IllegalArgumentException("Parameters should not be null.");
        }
        mOpenCursor = new ArrayList<Cursor>();
        mItemUri = itemUri;
        mClosedListener = closedListener;
    }

    /**
     * Initialize DetailsCursorLoader
     *
     * @param handler Cursor loader handler for a worker thread.
     */
    void init(Handler handler) {
        // The handler is stored before queryImp runs, so postDelayed and removeCallbacks already
        // work during the query. If queryImp returns null, the loader reports isClosed() at once.
        mWorkerHandler = handler;
        mOriginalCursor = queryImp();
    }

    /**
     * Determines the same contents with the given URI.
     *
     * @param anotherItemUri The URI to check.
     * @return True if the same items are contained in the each contents URI.
     */
    boolean isSameContent(Uri anotherItemUri) {
        // Only category id and item id are compared, so an item URI and its view-type URIs match.
        // For example, categories/movies/items/42 and categories/movies/items/42/view_types/0
        // match. Both URIs need at least four path segments.
        boolean ret = false;
        if (anotherItemUri != null) {
            List<String> itemPath = mItemUri.getPathSegments();
            List<String> anotherItemPath = anotherItemUri.getPathSegments();
            // Segment 1 is the category id, segment 3 is the item id.
            if (checkPath(1, itemPath, anotherItemPath)
                    && checkPath(3, itemPath, anotherItemPath)) {
                ret = true;
            }
        }
        return ret;
    }

    private boolean checkPath(int index, List<String> itemPath, List<String> anotherItemPath) {
        boolean ret = false;
        // A null segment in this loader's URI never matches.
        String str = itemPath.get(index);
        if (str != null && str.equals(anotherItemPath.get(index))) {
            ret = true;
        }
        return ret;
    }

    /**
     * Open an item Cursor for the details list.
     *
     * @return An item Cursor or null.
     */
    Cursor openItemCursor() {
        Cursor ret;
        // The _id of each row is its position in getItems(), and openViewTypeCursor uses that id
        // to look the item up again. The item order must therefore stay stable.
        DispatchableMatrixCursor cursor = new DispatchableMatrixCursor(ITEM_PROJECTION);
        if (!isAvailable(mOriginalCursor)) {
            // An unavailable original cursor still yields an empty cursor with the item columns.
            // It is tracked like any other.
            ret = openCursor(cursor);
        } else {
            Object[] value = new Object[ITEM_PROJECTION.length];
            ContentObserver observer = null;
            List<ItemInformation> items = getItems();
            for (int i = 0; i < items.size(); i++) {
                ItemInformation item = items.get(i);
                value[0] = Long.valueOf(i);
                value[1] = item.getViewType();
                value[2] = item.getTitle();
                ImageResource image = item.getBGImage();
                // A missing background image is stored as a null blob.
                value[3] = image != null ? image.getByteArray() : null;
                value[4] = item.getViewGroupId();
                cursor.addRow(value);
            }
            if (mOriginalCursor != null && mWorkerHandler != null) {
                // Change checks run on the worker handler's thread, and readers are only notified
                // when isDataChanged reports a change.
                observer = new ContentObserver(mWorkerHandler) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        if (isDataChanged()) {
                            cursor.dispatchChange();
                        }
                    }
                };
                mOriginalCursor.registerContentObserver(observer);
            }
            ret = openCursor(cursor);
            ((CloseMonitorCursorWrapper) ret).mObserver = observer;
        }
        return ret;
    }

    private String getViewType(long id) {
        String ret = null;
        List<ItemInformation> items = getItems();
        // A negative or out-of-range id gives null, so openViewTypeCursor returns null.
        if (id >= 0 && id < items.size()) {
            ret = items.get((int) id).getViewType();
        }
        return ret;
    }

    /**
     * Open a Cursor for the related view type.
     *
     * @param id The view type id.
     * @return A Cursor or null.
     * @see com.sonyericsson.video.details.provider.DetailsUri#retrieveViewType(List) for view type
     * id parsing.
     */
    Cursor openViewTypeCursor(long id) {
        // Unknown or empty view types return null. grid and expandable_grid share one cursor type.
        Cursor ret = null;
        String viewType = getViewType(id);
        if (!TextUtils.isEmpty(viewType)) {
            if ("main_title".equals(viewType)) {
                ret = openMainTitleCursor(id);
            } else if ("progress_info".equals(viewType)) {
                ret = openProgressInfoCursor(id);
            } else if ("button".equals(viewType)) {
                ret = openButtonCursor(id);
            } else if ("small_information".equals(viewType)) {
                ret = openSmallInformationCursor(id);
            } else if ("large_information".equals(viewType)) {
                ret = openLargeInformationCursor(id);
            } else if ("copyright".equals(viewType)) {
                ret = openCopyrightCursor(id);
            } else if ("large_image".equals(viewType)) {
                ret = openLargeImageCursor(id);
            } else if ("grid".equals(viewType)
                    || "expandable_grid".equals(viewType)) {
                ret = openGridCursor(id);
            } else if ("list".equals(viewType)) {
                ret = openListCursor(id);
            }
        }
        return ret;
    }

    private Cursor openMainTitleCursor(long id) {
        // Every returned cursor is wrapped and tracked so that its close counts toward releasing
        // the original cursor.
        return openCursor(openMainTitleCursorImp(mOriginalCursor, id));
    }

    private Cursor openProgressInfoCursor(long id) {
        return openCursor(openProgressInfoCursorImp(mOriginalCursor, id));
    }

    private Cursor openButtonCursor(long id) {
        return openCursor(openButtonCursorImp(mOriginalCursor, id));
    }

    private Cursor openSmallInformationCursor(long id) {
        return openCursor(openSmallInformationCursorImp(mOriginalCursor, id));
    }

    private Cursor openLargeInformationCursor(long id) {
        return openCursor(openLargeInformationCursorImp(mOriginalCursor, id));
    }

    private Cursor openCopyrightCursor(long id) {
        return openCursor(openCopyrightCursorImp(mOriginalCursor, id));
    }

    private Cursor openLargeImageCursor(long id) {
        return openCursor(openLargeImageCursorImp(mOriginalCursor, id));
    }

    private Cursor openGridCursor(long id) {
        return openCursor(openGridCursorImp(mOriginalCursor, id));
    }

    private Cursor openListCursor(long id) {
        return openCursor(openListCursorImp(mOriginalCursor, id));
    }

    boolean isClosed() {
        return mOriginalCursor == null;
    }

    private Cursor openCursor(Cursor baseCursor) {
        Cursor ret;
        // A null cursor is returned as is and never tracked.
        if (baseCursor == null) {
            ret = null;
        } else {
            ret = new CloseMonitorCursorWrapper(baseCursor);
            synchronized (mOpenCursor) {
                mOpenCursor.add(ret);
            }
        }
        return ret;
    }

    /**
     * When the last tracked cursor closes, the original is closed, the subclass is notified, and
     * then the listener drops this loader. All of this runs outside the lock.
     */
    private void closeCursor(Cursor cursor) {
        boolean isFinish = false;
        synchronized (mOpenCursor) {
            mOpenCursor.remove(cursor);
            if (mOpenCursor.size() == 0) {
                isFinish = true;
            }
        }
        if (isFinish) {
            // A null check keeps a repeated empty-list close from closing the original twice.
            if (mOriginalCursor != null) {
                mOriginalCursor.close();
                mOriginalCursor = null;
            }
            onOriginalCursorClosed();
            mClosedListener.onClosed(this);
        }
    }

    protected void postDelayed(Runnable r, long delayMs) {
        // Before init there is no handler, so both of these are silent no-ops.
        if (mWorkerHandler != null) {
            mWorkerHandler.postDelayed(r, delayMs);
        }
    }

    protected void removeCallbacks(Runnable r) {
        if (mWorkerHandler != null) {
            mWorkerHandler.removeCallbacks(r);
        }
    }

    /**
     * Open original Cursor to be wrapped.
     *
     * @return A Cursor or null.
     */
    abstract Cursor queryImp();

    /**
     * Get the cursor is available.
     *
     * @param cursor The cursor to query.
     * @return True if the given cursor is available.
     */
    abstract boolean isAvailable(Cursor cursor);

    /**
     * Get the item information contained in the this loader.
     *
     * @return Items in this list.
     */
    abstract List<ItemInformation> getItems();

    /**
     * Get the Cursor is data changed.
     *
     * @return True if the original Cursor is changed.
     */
    abstract boolean isDataChanged();

    /**
     * The original Cursor is closed.
     */
    abstract void onOriginalCursorClosed();

    /**
     * Open a main title {@link Cursor} with the given view type id.
     *
     * @param cursor The cursor to query.
     * @param id Related id to switch/case.
     * @return A Cursor or null.
     */
    abstract Cursor openMainTitleCursorImp(Cursor cursor, long id);

    /**
     * Open a progress info {@link Cursor} with the given view type id.
     *
     * @param cursor The cursor to query.
     * @param id Related id to switch/case.
     * @return A Cursor or null.
     */
    abstract Cursor openProgressInfoCursorImp(Cursor cursor, long id);

    /**
     * Open a button {@link Cursor} with the given view type id.
     *
     * @param cursor The cursor to query.
     * @param id Related id to switch/case.
     * @return A Cursor or null.
     */
    abstract Cursor openButtonCursorImp(Cursor cursor, long id);

    /**
     * Open a small info {@link Cursor} with the given view type id.
     *
     * @param cursor The cursor to query.
     * @param id Related id to switch/case.
     * @return A Cursor or null.
     */
    abstract Cursor openSmallInformationCursorImp(Cursor cursor, long id);

    /**
     * Open a large info {@link Cursor} with the given view type id.
     *
     * @param cursor The cursor to query.
     * @param id Related id to switch/case.
     * @return A Cursor or null.
     */
    abstract Cursor openLargeInformationCursorImp(Cursor cursor, long id);

    /**
     * Open a copyright {@link Cursor} with the given view type id.
     *
     * @param cursor The cursor to query.
     * @param id Related id to switch/case.
     * @return A Cursor or null.
     */
    abstract Cursor openCopyrightCursorImp(Cursor cursor, long id);

    /**
     * Open a large image {@link Cursor} with the given view type id.
     *
     * @param cursor The cursor to query.
     * @param id Related id to switch/case.
     * @return A Cursor or null.
     */
    abstract Cursor openLargeImageCursorImp(Cursor cursor, long id);

    /**
     * Open a grid {@link Cursor} with the given view type id.
     *
     * @param cursor The cursor to query.
     * @param id Related id to switch/case.
     * @return A Cursor or null.
     */
    abstract Cursor openGridCursorImp(Cursor cursor, long id);

    /**
     * Open a list {@link Cursor} with the given view type id.
     *
     * @param cursor The cursor to query.
     * @param id Related id to switch/case.
     * @return A Cursor or null.
     */
    abstract Cursor openListCursorImp(Cursor cursor, long id);

    /**
     * The base cursor is closed first and then the close is reported, so the original is released
     * only after its last wrapper is closed.
     */
    private class CloseMonitorCursorWrapper extends CursorWrapper {
        private ContentObserver mObserver;

        public CloseMonitorCursorWrapper(Cursor cursor) {
            super(cursor);
        }

        @Override
        public void close() {
            super.close();
            if (mObserver != null && mOriginalCursor != null) {
                mOriginalCursor.unregisterContentObserver(mObserver);
            }
            mObserver = null;
            closeCursor(this);
        }
    }
}
