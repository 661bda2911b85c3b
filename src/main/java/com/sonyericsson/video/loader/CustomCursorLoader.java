/*
 * Loads a cursor from a content-provider query on the given executor, keeps the latest cursor and
 * reloads whenever that cursor reports a content change. Changes arrive through
 * ForceLoadContentObserver. While an ObserverController has suspended observation, changes are
 * only flagged. On resume, a flagged change reloads at once when forced, or after a one-second
 * delay otherwise. onReset cancels pending work, releases the controller and closes the held
 * cursor.
 */
package com.sonyericsson.video.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.concurrent.ExecutorService;

/**
 * A cursor loader that runs on a given executor. An ObserverController may suspend and resume
 * the content observation.
 */
public class CustomCursorLoader extends CustomAsyncTaskLoader<Cursor> {
    /**
     * Delay before the reload that follows an unforced resume: 1000 ms, one second.
     */
    private static final long RESUME_DELAY_MS = 1000;

    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();
    private final ObserverController mController;
    /**
     * Created on the thread that builds the loader, so delayed reloads run on that thread's
     * looper.
     */
    private final Handler mHandler = new Handler();
    private final Uri mUri;
    private final String[] mProjection;
    private final String mSelection;
    private final String[] mSelectionArgs;
    private final String mSortOrder;
    /**
     * The cursor last delivered; the loader closes it when a newer one replaces it or on reset.
     */
    private Cursor mCursor;
    private boolean mSuspended;
    /**
     * One flag covers any number of changes during suspension, so resuming triggers at most one
     * reload.
     */
    private boolean mChangedWhileSuspended;

    /**
     * Posted by an unforced resume and removed in onReset, so no reload fires after a reset.
     */
    private final Runnable mDelayedLoad = new Runnable() {
        @Override
        public void run() {
            onContentChanged();
        }
    };

    public CustomCursorLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, ExecutorService executor,
            ObserverController controller) {
        super(context, executor);
        mUri = uri;
        mProjection = projection;
        mSelection = selection;
        mSelectionArgs = selectionArgs;
        mSortOrder = sortOrder;
        mController = controller;
        if (controller != null) {
            controller.setListener(new ObserverController.ObservationListener() {
                @Override
                public void onResumeObservation(boolean force) {
                    mSuspended = false;
                    // A resume with no change while suspended does nothing.
                    if (mChangedWhileSuspended) {
                        mChangedWhileSuspended = false;
                        if (force) {
                            onContentChanged();
                        } else {
                            mHandler.postDelayed(mDelayedLoad, RESUME_DELAY_MS);
                        }
                    }
                }

                @Override
                public void onSuspendObservation() {
                    mSuspended = true;
                }
            });
        }
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = getContext().getContentResolver().query(mUri, mProjection, mSelection,
                mSelectionArgs, mSortOrder);
        if (cursor != null) {
            // Calling getCount here makes the query run and fill the cursor's window on the
            // background thread rather than on first access.
            cursor.getCount();
            cursor.registerContentObserver(mObserver);
        }
        return cursor;
    }

    @Override
    public void deliverResult(Cursor cursor) {
        // A result arriving after reset is not kept; it is closed at once.
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        Cursor old = mCursor;
        mCursor = cursor;
        // While stopped, the cursor is still stored in mCursor; onStartLoading delivers it later.
        if (isStarted()) {
            super.deliverResult(cursor);
        }
        // The old cursor is closed only after the new one is delivered, and never when the same
        // cursor is delivered again, as onStartLoading does.
        if (old != null && old != cursor && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (mController != null) {
            mController.init();
        }
        if (mCursor != null) {
            deliverResult(mCursor);
        }
        // Reloads when a change came in while stopped, or when nothing has been loaded yet.
        if (takeContentChanged() || mCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mHandler.removeCallbacks(mDelayedLoad);
        if (mController != null) {
            mController.destroy();
        }
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }

    private final class ForceLoadContentObserver extends ContentObserver {
        ForceLoadContentObserver() {
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            if (mSuspended) {
                mChangedWhileSuspended = true;
            } else {
                onContentChanged();
            }
        }
    }
}
