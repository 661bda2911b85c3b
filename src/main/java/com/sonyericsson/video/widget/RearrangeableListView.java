package com.sonyericsson.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.ResourceUtils;

/**
 * {@link ListView} element that enables rearrangeable list items. The idea is to change the cursor
 * contents with another mechanism when the list items has been rearranged. User should subscribe to
 * notifications via {@link OnItemMovedListener} when item is moved.
 */
public class RearrangeableListView extends ListView implements AbsListView.RecyclerListener {
    /**
     * Back key presses within this many milliseconds after a drag ends are swallowed.
     */
    private static final int IGNORE_HW_BACK_TIME = 500;
    private static final int DIRECTION_UP = 0;
    private static final int DIRECTION_DOWN = 1;
    /**
     * Used as the duration of the auto-scroll, so a distance of Short.MAX_VALUE pixels scrolls at
     * about one pixel per millisecond.
     */
    private static final int SCROLL_SPEED = Short.MAX_VALUE;
    WindowManager mWindowManager;
    final WindowManager.LayoutParams mFlyWindowParams = new WindowManager.LayoutParams();
    protected View mFlyView;
    private int mFlyViewOriginalPos;

    protected boolean mMovingItemEnabled;
    private OnItemMovedListener mListener;
    private int mInsertPos;
    private Rect mTempRect = new Rect();
    private int mTouchOffsetY;
    private int mGlobalOffsetY;
    private int mItemLayoutHeight;
    private int mItemHeight;
    /**
     * -1 means a touch anywhere on a movable item starts a drag.
     */
    private int mTriggerViewId = -1;
    boolean mRearranging;
    boolean mScrolling;
    /**
     * 0 means no drag has ended since the last drag started.
     */
    private long mTimeRearrangingStopped = 0;

    /**
     * Listener for moved list items.
     */
    public static interface OnItemMovedListener {
        /**
         * Called when item has been moved.
         *
         * @param fromPos position that was source for the move
         * @param toPos position that is the target for the move operation
         */
        void onItemMoved(int fromPos, int toPos);

        /**
         * Called when list item has expanded to accommodate other element that is dragged over it.
         *
         * @param expandedItem list item that has been expanded
         * @param isExpandedUp if true the list item has a flyView item above it
         */
        void onItemExpanded(View expandedItem, boolean isExpandedUp);

        /**
         * Called when the item has returned to its original size.
         *
         * @param collapsedItem the item that was collapsed
         */
        void onItemCollapsed(View collapsedItem);
    }

    /**
     * Creates a new instance of RearrangeableListView.
     *
     * @param context the context of the ListView
     * @param attrs the attributes of the XML tag that is inflating the view
     */
    public RearrangeableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Creates a new instance of RearrangeableListView.
     *
     * @param context the context of the ListView
     */
    public RearrangeableListView(Context context) {
        super(context);
        init();
    }

    /**
     * Creates a new instance of RearrangeableListView.
     *
     * @param context the context of the ListView
     * @param attrs the attributes of the XML tag that is inflating the view
     * @param defStyle an attribute in the current theme that contains a reference to a style
     *            resource that supplies default values for the view. Can be 0 to not look
     *            for defaults.
     */
    public RearrangeableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setRecyclerListener(this);
    }

    /**
     * Sets the moving of items enabled.
     *
     * @param enabled set true if moving of items should be enabled
     */
    public void setMovingItemEnabled(boolean enabled) {
        mMovingItemEnabled = enabled;
    }

    /**
     * Check whether the moving of items is enabled.
     *
     * @return true if moving of items is enabled
     */
    public boolean getMovingItemEnabled() {
        return mMovingItemEnabled;
    }

    /**
     * Listener to fire when item has been moved.
     *
     * @param l listener for notifications
     */
    public void setItemMovedListener(OnItemMovedListener l) {
        mListener = l;
    }

    /**
     * Set the view id of the handle view (the draggable child of the view to move). The handle view
     * needs to be a child of the view that is the root of XML file of one item.
     * 
     * @param movingHandleViewId the handle of the view id
     */
    public void setMovingHandleViewId(int movingHandleViewId) {
        mTriggerViewId = movingHandleViewId;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true steals the gesture, so the following events of the drag reach
        // onTouchEvent.
        if (mMovingItemEnabled) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int x = (int) ev.getX();
                    int y = (int) ev.getY();
                    int rawX = (int) ev.getRawX();
                    int rawY = (int) ev.getRawY();

                    int pos = pointToPosition(x, y);
                    if (pos != INVALID_POSITION) {
                        if (canStartMoving(pos, rawX, rawY)) {
                            startMovingItem(pos, y, rawY);
                            return true;
                        }
                    }
                default:
                    break;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    private boolean canStartMoving(int pos, int rawX, int rawY) {
        boolean res = false;
        // Drags never start during auto-scroll or on header or footer rows.
        if (!mScrolling && checkSelectedIndexMovable(pos)) {
            if (mTriggerViewId != -1) {
                int firstVisiblePos = getFirstVisiblePosition();
                View item = getChildAt(pos - firstVisiblePos);
                View triggerView = item.findViewById(mTriggerViewId);
                // When the handle view is not found in the item, the item cannot be dragged.
                if (triggerView != null) {
                    triggerView.getGlobalVisibleRect(mTempRect);
                    res = mTempRect.contains(rawX, rawY);
                }
            } else {
                res = true;
            }
        }
        return res;
    }

    private void startMovingItem(int pos, int y, int globaly) {
        this.mRearranging = true;
        this.mTimeRearrangingStopped = 0;
        // We have the item to start moving.
        int firstVisiblePos = getFirstVisiblePosition();
        View item = getChildAt(pos - firstVisiblePos);
        mFlyViewOriginalPos = pos;
        mInsertPos = pos;
        // The finger offset inside the item keeps the fly view from jumping to the touch point.
        // For example, y=120 with the item top at 100 and rawY=420 gives a touch offset of 20, a
        // global offset of 300 and a fly view y of 400.
        mTouchOffsetY = y - item.getTop();
        mGlobalOffsetY = globaly - y;
        mItemHeight = item.getHeight();
        mItemLayoutHeight = item.getLayoutParams().height;
        // Handle the case where the list item has auto height.
        if (mItemLayoutHeight == 0) {
            mItemLayoutHeight = mItemHeight;
        }

        setupFlyView(item, y);

        // Hide from the list (not visible anywhere).
        hideFlyViewItemInList(item, true);
    }

    private void setupFlyView(View baseView, int y) {
        removeFlyView();
        // The old cache is discarded so the snapshot shows the item's current content.
        baseView.destroyDrawingCache();
        baseView.setDrawingCacheEnabled(true);
        Bitmap screenshot = Bitmap.createBitmap(baseView.getDrawingCache());

        // Draw a bitmap as the item to move.
        mFlyView = createFlyView(screenshot);
        showFlyView(y);
    }

    private View createFlyView(Bitmap screenshot) {
        ImageView imgView = new ImageView(getContext());
        imgView.setBackgroundColor(ResourceUtils
                .getColor(getContext(), R.color.fly_view_bg));
        imgView.setImageBitmap(screenshot);
        return imgView;
    }

    private void showFlyView(int y) {
        if (mFlyView != null) {
            int[] screenLocation = new int[2];
            getLocationInWindow(screenLocation);
            mFlyWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
            mFlyWindowParams.x = screenLocation[0] + getPaddingLeft();
            mFlyWindowParams.y = y - mTouchOffsetY + mGlobalOffsetY;
            mFlyWindowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mFlyWindowParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The fly window takes no focus or touches, so touch events keep reaching this list
            // during the drag.
            mFlyWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            mFlyWindowParams.format = PixelFormat.TRANSLUCENT;
            mFlyWindowParams.windowAnimations = 0;

            // Kept for moveFlyView, which updates this window on every move.
            mWindowManager = (WindowManager) getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            mWindowManager.addView(mFlyView, mFlyWindowParams);
        }
    }

    private void removeFlyView() {
        if (mFlyView != null) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(mFlyView);
            mFlyView = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean res;
        // While a fly view exists, every touch event is consumed and the list itself does not
        // scroll by touch.
        if (mMovingItemEnabled && mFlyView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    stopMovingItem((int) ev.getX(), (int) ev.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    move((int) ev.getX(), (int) ev.getY());
                    break;
                default:
                    break;
            }
            res = true;
        } else {
            res = super.onTouchEvent(ev);
        }
        return res;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        // Back is swallowed during a drag and for a short time after one ends.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mRearranging) {
                isHandled = true;
            } else if (!mRearranging && mTimeRearrangingStopped > 0
                    && mTimeRearrangingStopped + IGNORE_HW_BACK_TIME
                            > SystemClock.elapsedRealtime()) {
                isHandled = true;
            }
        }
        if (!isHandled) {
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }

    /**
     * Auto-scroll stops and items return to normal size before the fly view is removed and the
     * move is reported. notifyItemMoved also ends the rearranging state.
     */
    private void stopMovingItem(int x, int y) {
        stopScrolling();
        resetListItems();
        removeFlyView();
        notifyItemMoved(mFlyViewOriginalPos, mInsertPos);
        correctPosition();
    }

    /**
     * When an item from above the visible rows was moved below them, the rows shift up by one.
     * Reselecting pos - 1 at the same offset keeps the visible rows steady. This needs at least
     * one child.
     */
    private void correctPosition() {
        int pos = getFirstVisiblePosition();
        View v = getChildAt(0);
        int yoff = v.getTop();
        if (mFlyViewOriginalPos < mInsertPos) {
            if (mFlyViewOriginalPos < pos) {
                setSelectionFromTop(pos - 1, yoff);
            }
        }
    }

    private void move(int x, int y) {
        moveFlyView(x, y);
        // Find the item at the given y.
        int pos = getItemForPosition(y);
        // Only positions between headers and footers are accepted.
        if (checkSelectedIndexMovable(pos)) {
            // The insert position is frozen while auto-scrolling, so the list is not resized under
            // a moving scroll.
            if (pos != mInsertPos && !mScrolling) {
                mInsertPos = pos;
                resizeListItems();
            }
            handleScroll(y);
        }
    }

    private void handleScroll(int y) {
        int height = getHeight();
        // For a height of 1000, y <= 200 scrolls up, y >= 800 scrolls down, and a y strictly
        // between the two stops scrolling.
        int upScrollBorder = height / 5;
        int downScrollBorder = height * 4 / 5;
        if (y >= downScrollBorder && !mScrolling && canScrollDown()) {
            startScrolling(DIRECTION_DOWN);
        } else if (y <= upScrollBorder && !mScrolling && canScrollUp()) {
            startScrolling(DIRECTION_UP);
        } else if (mScrolling && y < downScrollBorder && y > upScrollBorder) {
            stopScrolling();
        }
    }

    private boolean canScrollUp() {
        return getFirstVisiblePosition() != 0 || getChildAt(0).getTop() < 0;
    }

    private boolean canScrollDown() {
        if (getLastVisiblePositionInternal() == getCount() - 1) {
            int childBottom = getChildAt(getChildCount() - 1).getBottom();
            int selectionBottom = getHeight() - getListPaddingBottom();
            if (childBottom <= selectionBottom) {
                return false;
            }
        }
        return true;
    }

    private int getLastVisiblePositionInternal() {
        int lastVisiblePosition = getLastVisiblePosition();
        int count = getCount();
        // Account for the hidden fly view item when it was originally the last item.
        if (lastVisiblePosition == count - 2 && mFlyViewOriginalPos == count - 1) {
            lastVisiblePosition = lastVisiblePosition + 1;
        }
        return lastVisiblePosition;
    }

    private void startScrolling(int direction) {
        // -Short.MAX_VALUE - 1 is -32768, the same distance as the downward scroll but negated.
        smoothScrollBy(direction == DIRECTION_UP ? -Short.MAX_VALUE - 1 : Short.MAX_VALUE,
                SCROLL_SPEED);
        mScrolling = true;
    }

    private void stopScrolling() {
        // A zero-distance scroll stops a smooth scroll in progress.
        smoothScrollBy(0, 0);
        mScrolling = false;
    }

    private void moveFlyView(int x, int y) {
        mFlyWindowParams.y = y - mTouchOffsetY + mGlobalOffsetY;
        mWindowManager.updateViewLayout(mFlyView, mFlyWindowParams);
    }

    /**
     * The dragged item is hidden: at full height when hovering over its own slot, at one pixel
     * otherwise. The insert target gets a gap above it, and when inserting at the end the last
     * child gets a gap below instead.
     */
    private void resizeListItems() {
        int flyIdx = getChildIndexForInsertPosition(mFlyViewOriginalPos);
        int insertIdx = getChildIndexForInsertPosition(mInsertPos);
        // If the insert pos is the last item, the last child is expanded at its bottom.
        boolean isExpandedToBottom = mInsertPos == getCount() - 1;

        // Resize the list items according to the flyView position.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (i == flyIdx) {
                hideFlyViewItemInList(v, mInsertPos == mFlyViewOriginalPos);
            } else if (i == insertIdx) {
                expandView(v, true);
            } else if (isExpandedToBottom && i == count - 1) {
                expandView(v, false);
            } else
                // Force all other views to be exactly item height.
                resetView(v);
        }
    }

    private void resetListItems() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View view = getChildAt(i);
            resetView(view);
        }
    }

    /**
     * Get the child index of the selection for the insert position.
     *
     * @param pos pos that should be inserted
     * @return the index of the child in list
     */
    private int getChildIndexForInsertPosition(int pos) {
        int firstVisiblePos = getFirstVisiblePosition();
        int idx = pos - firstVisiblePos;
        // If the insert pos is after the fly view, the index is shifted by one.
        if (pos > mFlyViewOriginalPos) {
            idx++;
        }
        return idx;
    }

    private void resetView(View view) {
        ViewGroup.LayoutParams vgl = view.getLayoutParams();
        // Only views that were expanded have padding, so only they report a collapse.
        boolean hasPadding = (view.getPaddingTop() != 0 || view.getPaddingBottom() != 0);
        vgl.height = mItemLayoutHeight;
        view.setLayoutParams(vgl);
        view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), 0);
        view.setVisibility(VISIBLE);

        if (hasPadding) {
            notifyItemCollapsed(view);
        }
    }

    private void expandView(View view, boolean isExpandedUp) {
        int paddingTop = 0;
        int paddingBottom = 0;
        if (isExpandedUp) {
            paddingTop = mItemHeight;
        } else {
            paddingBottom = mItemHeight;
        }
        ViewGroup.LayoutParams vgl = view.getLayoutParams();
        // A fixed layout height is doubled. Wrap or match heights use the measured height instead,
        // so an 80 px item becomes 160 px with an 80 px padding gap.
        if (vgl.height >= 0) {
            vgl.height = mItemLayoutHeight * 2;
        } else {
            vgl.height = mItemHeight * 2;
        }
        view.setLayoutParams(vgl);
        view.setPadding(view.getPaddingLeft(), paddingTop, view.getPaddingRight(), paddingBottom);
        view.setVisibility(VISIBLE);

        notifyItemExpanded(view, isExpandedUp);
    }

    private void hideFlyViewItemInList(View view, boolean hoveringOriginal) {
        ViewGroup.LayoutParams vgl = view.getLayoutParams();
        if (hoveringOriginal) {
            // Make sure the item in list has same layout height as before rearranging started.
            vgl.height = mItemLayoutHeight;
            view.setLayoutParams(vgl);
            view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), 0);
            view.setVisibility(INVISIBLE);
        } else {
            // We set the item in list to one pixel when it is moved and before it enters another
            // view hole.
            vgl.height = 1;
            view.setLayoutParams(vgl);
            view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), 0);
            view.setVisibility(INVISIBLE);
        }

    }

    @Override
    public void onMovedToScrapHeap(View view) {
        // If a view is being recycled, it must have been hidden by the drag and drop
        // as such we force it through to visible.
        if (mFlyView != null && mMovingItemEnabled) {
            resetView(view);
        }
    }

    private int getItemForPosition(int y) {
        // Calculate adjusted movement to compensate for finger offset.
        int adjustedy = y - mTouchOffsetY - mItemHeight / 2;
        int x = getPaddingLeft();
        int item = myPointToPosition(x, adjustedy);
        if (item >= 0) {
            // A hit at or before the original position is shifted by one.
            if (item <= mFlyViewOriginalPos) {
                item++;
            }
        } else {
            // A point above the list maps to position 0. Any other miss stays INVALID_POSITION,
            // which checkSelectedIndexMovable rejects.
            if (adjustedy < 0) {
                item = 0;
            }
        }

        return item;
    }

    private int myPointToPosition(int x, int y) {
        // A negative y is probed one item height lower, recursively, and the position above the
        // hit is returned.
        if (y < 0) {
            int pos = myPointToPosition(x, y + mItemHeight);
            if (pos > 0) {
                return pos - 1;
            }
        }

        final Rect frame = mTempRect;
        final int count = getChildCount();
        // Scans from the last child, so when rows overlap the lower child wins.
        for (int i = count - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            child.getHitRect(frame);
            if (frame.contains(x, y)) {
                return getFirstVisiblePosition() + i;
            }
        }
        return INVALID_POSITION;
    }

    private boolean checkSelectedIndexMovable(int pos) {
        // Accepts only adapter positions between the headers and the footers.
        return pos >= getHeaderViewsCount() && pos < getCount() - getFooterViewsCount();
    }

    private void notifyItemMoved(int fromPos, int toPos) {
        // Dropping an item back in its own slot reports nothing. The rearranging state is always
        // cleared and the stop time recorded for the back key guard.
        if (mListener != null && fromPos != toPos) {
            mListener.onItemMoved(fromPos, toPos);
        }
        mRearranging = false;
        mTimeRearrangingStopped = SystemClock.elapsedRealtime();
    }

    private void notifyItemExpanded(View view, boolean isExpandedUp) {
        if (mListener != null) {
            mListener.onItemExpanded(view, isExpandedUp);
        }
    }

    private void notifyItemCollapsed(View view) {
        if (mListener != null) {
            mListener.onItemCollapsed(view);
        }
    }
}
