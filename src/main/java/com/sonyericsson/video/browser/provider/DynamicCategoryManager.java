package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

import com.sonyericsson.video.browser.provider.cursor.EmptyCursor;
import com.sonyericsson.video.browser.provider.cursor.MixedCursor;
import com.sonyericsson.video.browser.provider.cursor.ShareableCursor;
import com.sonyericsson.video.browser.provider.cursor.UpdatableCursorWrapper;
import com.sonyericsson.video.browser.provider.cursor.UriContentObservable;
import com.sonyericsson.video.browser.provider.query.MultiQueryManager;
import com.sonyericsson.video.browser.provider.query.OnQueryFinishedListener;
import com.sonyericsson.video.browser.provider.query.QueryCondition;
import com.sonyericsson.video.browser.provider.query.RequestSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages the dynamic category query.
 */
class DynamicCategoryManager {

    /**
     * One observable per URI, handed to empty placeholder cursors. They are fired once when a
     * result arrives and then dropped.
     */
    private final Map<Uri, UriContentObservable> mUriObservables = new HashMap<Uri, UriContentObservable>();
    private final Context mContext;
    private final MultiQueryManager mQueryManager;
    private final MixedCursor.Strategy mMixStrategy;
    /**
     * URIs notified through the content resolver when no placeholder is waiting. Every non-null
     * URI passed to query is appended once.
     */
    private final List<Uri> mNotifyUris;
    /**
     * Single shared result. Callers get reference cursors to it, and it is closed when the last
     * reference closes.
     */
    private ShareableCursor mSharedCursor;
    private RequestSet mLastRequest;

    /**
     * Creates a new instance of the {@code DynamicCategoryManager}.
     *
     * @param context the context to use.
     * @param notifyUris the URIs for notification.
     * @param strategy the strategy for creating cursors.
     */
    DynamicCategoryManager(final Context context, final Uri[] notifyUris,
            final MixedCursor.Strategy strategy) {
        if (context == null) {
            throw new IllegalArgumentException("parameter is null!");
        }

        mContext = context;

        mQueryManager = new MultiQueryManager(
                context,
                context.getContentResolver(),
                new OnFinishedListener());

        mNotifyUris = new ArrayList<Uri>();
        if (notifyUris != null) {
            mNotifyUris.addAll(Arrays.asList(notifyUris));
        }

        if (strategy != null) {
            mMixStrategy = strategy;
        } else {
            mMixStrategy = new MixedCursor.SimpleMergeStrategy();
        }
    }

    /**
     * Terminate all resources of this.
     */
    synchronized void shutdown () {
        // After shutdown both the notify list and the observables are empty, so results notify
        // nothing until a new query adds a URI.
        mQueryManager.shutdown();

        if (mSharedCursor != null) {
            mSharedCursor.close();
        }
        mSharedCursor = null;

        mUriObservables.clear();
        mNotifyUris.clear();
    }

    /**
     * Executes a dynamic continuous database query. The returned {@code Cursor} may
     * be empty and may be updated later.<br>
     *
     * Queries of the same {@code Uri} and {@code RequestSet} will produce identical
     * {@code Cursor}s instance except absence of the first query because the old {@code Cursor}
     * will be closed. {@link android.database.ContentObserver}s which are registered in these equivalent
     * {@code Cursor}s will be notified if requested data is updated. Thus,
     * a {@code Cursor} must be closed properly to unregister {@link android.database.ContentObserver}
     * internally.
     *
     * @param uri the original request URI.
     * @param request the database query request.
     * @param cancellationSignal used to cancel the query.
     * @return A {@code Cursor} containing the results of the query. The {@code Cursor} may
     *         be empty and will be updated. Thus, the {@code Cursor} can be registered other
     *         {@link android.database.ContentObserver}.
     */
    synchronized Cursor query(final Uri uri, final RequestSet request, final CancellationSignal cancellationSignal) {
        // request must not be null. A different request detaches the old sub-cursors, closes the
        // shared cursor and cancels pending queries; an equal request reuses the shared cursor.
        if (!request.equals(mLastRequest)) {
            if (mSharedCursor != null) {
                final MixedCursor mixed = (MixedCursor)mSharedCursor.getWrappedCursor();
                if (mixed != null) {
                    mixed.removeAllCursor();
                }
                mSharedCursor.close();
                mSharedCursor = null;
            }
            mQueryManager.cancel();
        }

        // Conditions that finished during query() are merged at once. Others arrive later through
        // onQueryFinished.
        if (mSharedCursor == null || mSharedCursor.isClosed()) {
            mQueryManager.query(request, cancellationSignal);

            final QueryCondition[] initialized = mQueryManager.getFinishedConditions();
            if (initialized != null && initialized.length != 0) {
                final MixedCursor mixed = createMixedCursor(initialized);
                if (mixed != null) {
                    mSharedCursor = new ShareableCursor(mixed, new OnAllRefClosedListener());
                }
            }
        }

        Cursor ret;
        if (mSharedCursor != null && !mSharedCursor.isClosed()) {
            ret = mSharedCursor.createRefCursor();

        } else {
            mQueryManager.query(request, cancellationSignal);

            // No result yet: the caller gets an empty cursor tied to this URI's observable, which
            // fires when the first result arrives.
            ret = new UpdatableCursorWrapper(
                    new EmptyCursor(),
                    getUriObservable(uri));
        }

        mLastRequest = request;

        // A null uri is neither notified nor recorded.
        if (uri != null && !mNotifyUris.contains(uri)) {
            mNotifyUris.add(uri);
        }

        return ret;
    }

    void doNotify() {
        if (mNotifyUris != null) {
            for (Uri uri : mNotifyUris) {
                mContext.getContentResolver().notifyChange(uri, null);
            }
        }
    }

    /**
     * Column names come from the first non-null result. Returns null when no condition has a
     * result.
     */
    private MixedCursor createMixedCursor(final QueryCondition... query) {
        MixedCursor cursor = null;
        for (QueryCondition condition : query) {
            Cursor result = mQueryManager.getResult(condition);
            if (result != null) {
                if (cursor == null) {
                    cursor = new MixedCursor(mMixStrategy, result.getColumnNames());
                }
                cursor.addCursor(condition, result);
            }
        }
        return cursor;
    }

    private synchronized void onQueryFinished(final QueryCondition condition, final Cursor result) {
        boolean contentUpdated = false;

        if (mSharedCursor != null && !mSharedCursor.isClosed()) {
            final MixedCursor mixed = (MixedCursor)mSharedCursor.getWrappedCursor();

            final Cursor old;
            if (result != null) {
                old = mixed.addCursor(condition, result);
            } else {
                old = mixed.removeCursor(condition);
            }
            // Reference comparison. It is true when a different cursor replaced the old one or an
            // existing one was removed. A null result for a condition with no entry changes
            // nothing.
            contentUpdated = old != result;

        } else {
            final MixedCursor mixed = createMixedCursor(condition);
            if (mixed != null) {
                mSharedCursor = new ShareableCursor(mixed, new OnAllRefClosedListener());
                contentUpdated = true;
            }
        }

        if (contentUpdated) {
            // Waiting placeholders are notified once and forgotten. With none waiting, every
            // notify URI gets a content-resolver change instead.
            if (mUriObservables.size() <= 0) {
                doNotify();
            } else {
                for (UriContentObservable observable : mUriObservables.values()) {
                    observable.dispatchChange();
                }
                mUriObservables.clear();
            }
        }
    }

    private synchronized UriContentObservable getUriObservable(final Uri key) {
        UriContentObservable ret = mUriObservables.get(key);
        if (ret == null) {
            ret = new UriContentObservable(mContext, key);
            mUriObservables.put(key, ret);
        }
        return ret;
    }

    private synchronized void onAllRefClosed(final ShareableCursor cursor) {
        // Callbacks from a shared cursor that was already replaced are ignored.
        if (cursor == mSharedCursor) {
            final MixedCursor mixed = (MixedCursor)mSharedCursor.getWrappedCursor();
            if (mixed != null) {
                mixed.removeAllCursor();
            }
            mSharedCursor.close();
            mSharedCursor = null;
            mQueryManager.cancel();
            mUriObservables.clear();
        }
    }

    private class OnFinishedListener implements OnQueryFinishedListener {

        @Override
        public void onFinished(QueryCondition condition, Cursor result) {
            onQueryFinished(condition, result);
        }

    }

    private class OnAllRefClosedListener implements ShareableCursor.OnAllRefClosedLister {

        @Override
        public void onAllRefClosed(ShareableCursor cursor) {
            DynamicCategoryManager.this.onAllRefClosed(cursor);
        }
    }
}
