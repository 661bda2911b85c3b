/*
 * Supplies one BrowserFragment page per row of a categories cursor. getItem builds a fragment from
 * the row's _id, categories_uri and no-item resources, and the titles, page IDs and screen-event
 * names come from the same cursor. swapCursor replaces the cursor; notifyDataSetChanged clears the
 * position-to-fragment cache, and because getItemPosition returns POSITION_NONE the pages are
 * created again, with instantiateItem refilling the cache. Only the fragment at mCurrentPosition
 * holds the ScrollController, and setCurrentPosition moves it between cached fragments and sends a
 * page view to the tracker.
 */
package com.sonyericsson.video.browser;

import android.app.Fragment;
import android.app.FragmentManager;
import android.database.Cursor;
import android.net.Uri;
import android.support.v13.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.sonyericsson.video.browser.adapter.BrowserCardCategoryInfo;
import com.sonyericsson.video.browser.scroll.ScrollController;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;

/**
 * Pager adapter for the browser tabs.
 */
class BrowserTabFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Called after each notifyDataSetChanged, once the pager itself has been notified.
     */
    interface OnPostDataSetChangedListener {
        void onPostDataSetChanged();
    }

    /**
     * Maps page positions to the fragments returned by instantiateItem, and is cleared on every
     * data change.
     */
    private SparseArray<BrowserFragment> mCacheRef =
            new SparseArray<BrowserFragment>();

    private final ScrollController mScrollController;

    private int mHeaderSize;

    private Cursor mCursor;

    private OnPostDataSetChangedListener mOnPostDataSetChangedListener;

    /**
     * Starts at 0, so page 0 is current until setCurrentPosition changes it.
     */
    private int mCurrentPosition;

    /**
     * Set by the first sendScreenEvent and not reset anywhere in this class.
     */
    private boolean mIsSentScreenEvent;

    /**
     * Constructor.
     *
     * @param fm a FragmentManager instance.
     * @param controller a ScrollController instance.
     * @param headerSize header size for this tab.
     */
    BrowserTabFragmentPagerAdapter(FragmentManager fm, ScrollController controller,
            int headerSize) {
        super(fm);
        mScrollController = controller;
        mHeaderSize = headerSize;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment ret = null;
        // moveToPosition fails for an out-of-range position, and the method then returns null.
        if (mCursor != null && mCursor.moveToPosition(position)) {
            int collectionId = mCursor.getInt(mCursor.getColumnIndex("_id"));
            String categoriesUri = mCursor.getString(mCursor.getColumnIndex("categories_uri"));
            // Only categories flagged show_in_top=1 are queried for the page.
            String selection = "show_in_top=1";
            int noItemText = mCursor.getInt(mCursor.getColumnIndex("no_item_text"));
            int noItemDesc = mCursor.getInt(mCursor.getColumnIndex("no_item_description"));
            BrowserCardCategoryInfo.Builder builder = new BrowserCardCategoryInfo.Builder(collectionId, Uri.parse(categoriesUri));
            builder.setIsForceGridView(true);
            builder.setIsCategoryListQuery(true);
            builder.setSelection(selection);
            builder.setNoItemTextResId(noItemText);
            builder.setNoItemDescResId(noItemDesc);
            ret = BrowserFragment.newInstance(builder.build());
            updateFragment((BrowserFragment)ret, position);
        }
        return ret;
    }

    @Override
    public String getPageTitle(int pos) {
        String ret = null;
        if (mCursor != null && mCursor.moveToPosition(pos)) {
            ret = mCursor.getString(mCursor.getColumnIndex("title"));
        }
        return ret;
    }

    /**
     * Returns -1 when there is no cursor or the position is out of range.
     */
    public int getPageId(int pos) {
        int ret = -1;
        if (mCursor != null && mCursor.moveToPosition(pos)) {
            ret = mCursor.getInt(mCursor.getColumnIndex("_id"));
        }
        return ret;
    }

    @Override
    public int getCount() {
        int ret = 0;
        if (mCursor != null) {
            ret = mCursor.getCount();
        }
        return ret;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is instantiated again after a data change, so the cache is refilled.
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        // The cache is emptied first, so the fragments of the old data are dropped before the
        // pages are built again.
        mCacheRef.clear();
        super.notifyDataSetChanged();
        notifyDataSetChangedListener();
    }

    void notifyDataSetChangedListener() {
        final OnPostDataSetChangedListener l = mOnPostDataSetChangedListener;
        if (l != null) {
            l.onPostDataSetChanged();
        }
    }

    void setOnPostDataSetChangedListener(OnPostDataSetChangedListener l) {
        mOnPostDataSetChangedListener = l;
    }

    BrowserFragment getFragmentRef(int position) {
        return mCacheRef.get(position);
    }

    void setHeaderSize(int size) {
        mHeaderSize = size;
        // Only the cached fragments are updated here; fragments created later get the size through
        // updateFragment.
        for (int i=0; i<mCacheRef.size(); i++) {
            BrowserFragment f = mCacheRef.valueAt(i);
            f.setTopPaddingSize(mHeaderSize);
        }
    }

    /**
     * Swaps the cursor.
     *
     * @param cursor a cursor for categories.
     */
    void swapCursor(Cursor cursor) {
        // A null cursor gives zero pages.
        mCursor = cursor;

        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The super call may return a fragment the FragmentManager already holds rather than a new
        // one from getItem, so updateFragment applies the current scroll and header state again
        // here.
        Object ret = super.instantiateItem(container, position);
        if (ret == null) {
            return null;
        } else if (ret instanceof BrowserFragment) {
            BrowserFragment fragment = (BrowserFragment) ret;
            updateFragment(fragment, position);
            mCacheRef.put(position, fragment);
        } else {
            return null;
        }
        return ret;
    }

    private void updateFragment(BrowserFragment fragment, int position) {
        // Only the current page is linked to the shared ScrollController.
        if (position == mCurrentPosition) {
            fragment.setSyncScrollable(mScrollController);
        } else {
            fragment.setSyncScrollable(null);
        }
        fragment.setTopPaddingSize(mHeaderSize);
        // The category header is disabled when there is more than one page; for example, 3 rows
        // give true and 1 row gives false.
        fragment.setCategoryHeaderDisable(getCount() > 1);
    }

    /**
     * Sets current page position. The fragment at this position becomes the
     * candidate of syncScrollable.
     *
     * @param position a position of current page.
     */
    void setCurrentPosition(int position) {
        // For the same position, the event is sent only if none has been sent yet. This covers a
        // first call with 0, which already equals mCurrentPosition.
        if (position == mCurrentPosition) {
            if (!mIsSentScreenEvent) {
                sendScreenEvent(position);
            }
        } else {
            // The controller is taken off the old page before it is given to the new one, so at
            // most one cached fragment holds it.
            BrowserFragment f = getFragmentRef(mCurrentPosition);

            if (f != null) {
                f.setSyncScrollable(null);
            }
            f = getFragmentRef(position);
            if (f != null) {
                f.setSyncScrollable(mScrollController);
                f.reloadImageDrawables();
            }
            mCurrentPosition = position;
            sendScreenEvent(position);
        }
    }

    private void sendScreenEvent(int pos) {
        // With no cursor or an out-of-range position, trackPageView is still called, with a null
        // screen.
        String screen = null;
        if (mCursor != null && mCursor.moveToPosition(pos)) {
            screen = mCursor.getString(mCursor.getColumnIndex("screen_event_info"));
        }
        EasyTrackerWrapper.getInstance().trackPageView(screen);
        mIsSentScreenEvent = true;
    }
}
