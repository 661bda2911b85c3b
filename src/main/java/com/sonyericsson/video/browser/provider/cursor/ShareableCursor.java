/*
 * Lets several consumers read one underlying cursor, each through its own reference cursor with an
 * independent position. A RefCursor keeps only its row index. Each column read locks the
 * ShareableCursor, moves it to that index and reads, so concurrent readers cannot disturb each
 * other's rows. Observers registered on a RefCursor go through a MediateObservable over the
 * ShareableCursor, which subscribes only while observers exist. The wrapped cursor is closed once
 * close has been called and every reference cursor is closed, in either order.
 */
package com.sonyericsson.video.browser.provider.cursor;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A wrapped shareable cursor instance.
 * It can create several reference cursor and share the original cursor.
 * And then you can close several reference cursor as you wanted.
 * The original cursor will only be closed when all the reference cursor have
 * been closed and the original cursor has been called {@link Cursor#close()}.
 */
public class ShareableCursor extends CursorWrapper {

    /**
     * Count, column names, extras and the notification URI come from the enclosing cursor.
     * Position and closed state belong to this reference alone.
     */
    private class RefCursor implements Cursor {

        /**
         * Marks only this reference as closed. The shared cursor is closed by the enclosing class
         * once its own conditions are met.
         */
        private boolean mClosed;
        /**
         * Built over the enclosing ShareableCursor, which createRefCursor passes as the original.
         */
        private MediateObservable mObservable;

        private RefCursor(Cursor original) {
            mObservable = MediateObservable.create(original);
        }

        /**
         * Starts before the first row, as a freshly returned cursor does.
         */
        private int mPos = -1;
        @Override
        public int getCount() {
            return ShareableCursor.this.getCount();
        }

        @Override
        public int getPosition() {
            return mPos;
        }

        @Override
        public boolean move(int i) {
            return moveToPosition(mPos + i);
        }

        @Override
        public boolean moveToPosition(int i) {
            boolean moved = false;
            // An out-of-range move returns false and puts mPos before the first row (-1) or after
            // the last (getCount()), as for other cursors. With count 3 at position 2, moveToNext
            // returns false and brings mPos to 3.
            int count = getCount();
            if (i >= count) {
                mPos = count;
            } else if (i < 0) {
                mPos = -1;
            } else {
                mPos = i;
                moved = true;
            }
            return moved;
        }

        @Override
        public boolean moveToFirst() {
            return moveToPosition(0);
        }

        @Override
        public boolean moveToLast() {
            // On an empty cursor this asks for -1, which leaves mPos at -1 and returns false.
            return moveToPosition(getCount() - 1);

        }
        @Override
        public boolean moveToNext() {
            return moveToPosition(mPos + 1);
        }

        @Override
        public boolean moveToPrevious() {
            return moveToPosition(mPos - 1);
        }

        @Override
        public boolean isFirst() {
            // Requires a non-empty cursor, since mPos can be 0 when the count is 0.
            return mPos == 0 && getCount() != 0;
        }

        @Override
        public boolean isLast() {
            int cnt = getCount();
            return mPos == cnt - 1 && cnt != 0;
        }

        @Override
        public boolean isBeforeFirst() {
            // An empty cursor reports both before-first and after-last, whatever mPos holds.
            return getCount() == 0 || mPos == -1;
        }

        @Override
        public boolean isAfterLast() {
            return getCount() == 0 || mPos == getCount();
        }

        @Override
        public int getColumnIndex(String columnName) {
            return ShareableCursor.this.getColumnIndex(columnName);
        }

        @Override
        public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
            return ShareableCursor.this.getColumnIndexOrThrow(columnName);
        }

        @Override
        public String getColumnName(int columnIndex) {
            return ShareableCursor.this.getColumnName(columnIndex);
        }

        @Override
        public String[] getColumnNames() {
            return ShareableCursor.this.getColumnNames();
        }

        @Override
        public int getColumnCount() {
            return ShareableCursor.this.getColumnCount();
        }

        @Override
        public byte[] getBlob(int columnIndex) {
            byte[] ret;
            // The move and the read share one lock on the enclosing cursor. Without it, another
            // reference could move the shared cursor between the two steps and this read would
            // return its row.
            synchronized (ShareableCursor.this) {
                ShareableCursor.this.moveToPosition(mPos);
                ret = ShareableCursor.this.getBlob(columnIndex);
            }
            return ret;
        }

        @Override
        public String getString(int columnIndex) {
            String ret;
            synchronized (ShareableCursor.this) {
                ShareableCursor.this.moveToPosition(mPos);
                ret = ShareableCursor.this.getString(columnIndex);
            }
            return ret;
        }

        @Override
        public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
            synchronized (ShareableCursor.this) {
                ShareableCursor.this.moveToPosition(mPos);
                ShareableCursor.this.copyStringToBuffer(columnIndex, buffer);
            }
        }

        @Override
        public short getShort(int columnIndex) {
            // Returning inside the block still releases the lock, and the value is read before any
            // other reference can move the cursor.
            synchronized (ShareableCursor.this) {
                ShareableCursor.this.moveToPosition(mPos);
                return ShareableCursor.this.getShort(columnIndex);
            }
        }

        @Override
        public int getInt(int columnIndex) {
            synchronized (ShareableCursor.this) {
                ShareableCursor.this.moveToPosition(mPos);
                return ShareableCursor.this.getInt(columnIndex);
            }
        }

        @Override
        public long getLong(int columnIndex) {
            synchronized (ShareableCursor.this) {
                ShareableCursor.this.moveToPosition(mPos);
                return ShareableCursor.this.getLong(columnIndex);
            }
        }

        @Override
        public float getFloat(int columnIndex) {
            synchronized (ShareableCursor.this) {
                ShareableCursor.this.moveToPosition(mPos);
                return ShareableCursor.this.getFloat(columnIndex);
            }
        }

        @Override
        public double getDouble(int columnIndex) {
            synchronized (ShareableCursor.this) {
                ShareableCursor.this.moveToPosition(mPos);
                return ShareableCursor.this.getDouble(columnIndex);
            }
        }

        @Override
        public int getType(int columnIndex) {
            synchronized (ShareableCursor.this) {
                ShareableCursor.this.moveToPosition(mPos);
                return ShareableCursor.this.getType(columnIndex);
            }
        }

        @Override
        public boolean isNull(int columnIndex) {
            synchronized (ShareableCursor.this) {
                ShareableCursor.this.moveToPosition(mPos);
                return ShareableCursor.this.isNull(columnIndex);
            }
        }

        /**
         * deactivate does nothing, and requery returns false without reloading. A reference cannot
         * refresh the shared data.
         */
        @Override
        public void deactivate() {
        }

        @Override
        public boolean requery() {
            return false;
        }

        @Override
        public void close() {
            // The flag makes onClosed run at most once per reference, so repeated close calls do
            // not remove it from the list twice.
            if (!mClosed) {
                mClosed = true;
                ShareableCursor.this.onClosed(this);
            }
        }

        @Override
        public boolean isClosed() {
            return mClosed;
        }

        @Override
        public void registerContentObserver(ContentObserver observer) {
            // The first observer registered here makes the MediateObservable subscribe to the
            // ShareableCursor's content observers.
            mObservable.registerObserver(observer);
        }

        @Override
        public void unregisterContentObserver(ContentObserver observer) {
            mObservable.unregisterObserver(observer);
        }

        /**
         * DataSetObservers registered here are dropped and never called.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Not support
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // Not support
        }

        @Override
        public void setNotificationUri(ContentResolver cr, Uri uri) {
            // Not support
        }

        /**
         * Cursor.getNotificationUri is not present on every platform level, and that is what the
         * NewApi lint suppression covers.
         */
        @SuppressLint("NewApi")
        @Override
        public Uri getNotificationUri() {
            return ShareableCursor.this.getNotificationUri();
        }

        @Override
        public boolean getWantsAllOnMoveCalls() {
            return ShareableCursor.this.getWantsAllOnMoveCalls();
        }

        @Override
        public Bundle getExtras() {
            return ShareableCursor.this.getExtras();
        }

        @Override
        public Bundle respond(Bundle extras) {
            return ShareableCursor.this.respond(extras);
        }

        @Override
        public void setExtras(Bundle extras) {
            // Not support
        }
    }

    /**
     * Listener for the case when all reference cursors are released.
     */
    public interface OnAllRefClosedLister {
        /**
         * Called when all the reference cursor released.
         * @param cursor the ShareableCursor whose reference cursors were all closed.
         */
        void onAllRefClosed(ShareableCursor cursor);
    }

    /**
     * Open reference cursors, guarded by this object's monitor. Each is removed when it is closed.
     */
    private final List<Cursor> mRefCursors = new ArrayList<Cursor>();
    /**
     * Records that close was called on this cursor. The wrapped cursor may stay open after that
     * while references remain.
     */
    private boolean mClosed;
    /**
     * May be null, in which case no one is told when the references run out.
     */
    private OnAllRefClosedLister mOnAllRefClosedLister;

    /**
     * Create a ShareableCursor.
     * @param orig The original cursor.
     * @param allRefClosedListener the listener of all reference cursor closed event.
     */
    public ShareableCursor(Cursor orig, OnAllRefClosedLister allRefClosedListener) {
        super(orig);
        mOnAllRefClosedLister = allRefClosedListener;
    }

    /**
     * Two references are open when close is called: the wrapped cursor stays open. Closing the
     * first reference leaves one. Closing the second empties the list, so onClosed closes the
     * wrapped cursor.
     */
    @Override
    public synchronized void close() {
        mClosed = true;
        // The isClosed check keeps the wrapped cursor from being closed twice.
        if (0 >= mRefCursors.size() && !super.isClosed()) {
            super.close();
        }
    }

    /**
     * Create an reference cursor.
     * @return the reference cursor.
     */
    public synchronized Cursor createRefCursor() {
        RefCursor cursor = new RefCursor(this);
        mRefCursors.add(cursor);
        return cursor;
    }

    /**
     * Called from RefCursor.close, once per reference.
     */
    void onClosed(Cursor closedCursor) {
        boolean isAllClosed = false;
        synchronized (this) {
            mRefCursors.remove(closedCursor);
            // True whenever this removal leaves no open references, even if close has not been
            // called yet.
            if (0 >= mRefCursors.size()) {
                isAllClosed = true;
            }
            if (mClosed && isAllClosed && !super.isClosed()) {
                super.close();
            }
        }
        // Called outside the lock, each time the last open reference closes. If close was not
        // called, the wrapped cursor is still open at this point.
        if (null != mOnAllRefClosedLister && isAllClosed) {
            mOnAllRefClosedLister.onAllRefClosed(this);
        }
    }
}
