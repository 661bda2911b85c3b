/*
 * Shows adapter items in a horizontal row by handing layout, scrolling, selection, touch and key
 * handling to a HorizontalListController. Each constructor builds that controller once, choosing
 * the mirrored variant for a right-to-left language unless forceLtr is set. The controller never
 * touches the view group or the adapter directly. It works through the ChildViewOperator field,
 * which forwards child management, sizes and posting to this view, reads items from the current
 * adapter, and reports clicks and selections to the registered listeners. Adapter changes reach
 * the controller through the DataSetObserver, and setAdapter, adapter invalidation and becoming
 * visible all reset it.
 */
package com.sonyericsson.video.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.BidiUtils;
import com.sonyericsson.video.common.Logger;

/**
 * Adapter based HorizontalListView
 * Following movement is supported.<br>
 * <ul>
 * <li>Fixed column width</li>
 * <li>Focus image scaling</li>
 * <li>scrolling</li>
 * <li>flicking(ending with inertial scrolling)</li>
 * <li>snapping</li>
 * <li>dragging</li>
 * <li>tapping</li>
 * </ul>
 */
public class HorizontalListView extends AdapterView<BaseAdapter> {
    // default value
    private static final int DEFAULT_COLUMN_WIDTH = 10;

    /**
     * Scale passed to the controller as focusImageScale when the attribute is absent.
     */
    private static final float DEFAULT_FOCUSED_IMAGE_RATIO = 1.0f;

    // attribute index
    private static final int ATTR_INDEX_COLUMN_WIDTH = 0;

    private static final int ATTR_INDEX_SNAP = 1;

    private static final int ATTR_INDEX_FOCUS_IMAGE_SCALE = 2;

    private static final int ATTR_INDEX_CHILD_CLICKABLE = 3;

    private static final int ATTR_INDEX_FORCE_LTR = 4;

    /**
     * Attributes read from the style. Each ATTR_INDEX constant is the position of its attribute in
     * this array, so the two must stay in step when entries are added or reordered.
     */
    private static final int[] ATTRIBUTE_NAMES = {
            android.R.attr.columnWidth, R.attr.snap, R.attr.focusImageScale,
            R.attr.childClickable, R.attr.forceLtr
    };

    private BaseAdapter mAdapter;

    /**
     * Bridge the controller uses instead of touching this view or the adapter directly. Every
     * adapter call falls back to 0 or null while no adapter is set, so calls made before
     * setAdapter see an empty list.
     */
    private final ChildViewOperator mChildViewOperator = new ChildViewOperator() {
        @Override
        public int getItemCount() {
            int ret = 0;
            if (mAdapter != null) {
                ret = mAdapter.getCount();
            }
            return ret;
        }

        @Override
        public long getItemId(int position) {
            long ret = 0;
            if (mAdapter != null) {
                ret = mAdapter.getItemId(position);
            }
            return ret;
        }

        @Override
        public View getView(int position, View convertView) {
            View ret = null;
            if (mAdapter != null) {
                ret = mAdapter.getView(position, convertView, HorizontalListView.this);
            }
            return ret;
        }

        @Override
        public void requestLayout() {
            HorizontalListView.this.requestLayout();
        }

        @Override
        public void invalidate() {
            HorizontalListView.this.invalidate();
        }

        @Override
        public int getChildViewCount() {
            return HorizontalListView.this.getChildCount();
        }

        @Override
        public View getChildViewAt(int index) {
            return HorizontalListView.this.getChildAt(index);
        }

        @Override
        public void removeAllViewsInLayout() {
            HorizontalListView.this.removeAllViewsInLayout();
        }

        @Override
        public void removeViewInLayout(View view) {
            HorizontalListView.this.removeViewInLayout(view);
        }

        @Override
        public boolean addViewInLayout(View child, int index, LayoutParams params,
                boolean preventRequestLayout) {
            return HorizontalListView.this.addViewInLayout(child, index, params,
                    preventRequestLayout);
        }

        @Override
        public boolean post(Runnable action) {
            return HorizontalListView.this.post(action);
            
        }

        @Override
        public int getWidth() {
            return HorizontalListView.this.getWidth();
        }

        @Override
        public int getHeight() {
            return HorizontalListView.this.getHeight();
        }

        @Override
        public float getX() {
            return HorizontalListView.this.getX();
        }

        @Override
        public void onItemClick(View view, int position, long id) {
            // The click sound plays only when a listener will actually receive the click.
            if (mOnItemClickListener != null) {
                final int soundEffectFlag = SoundEffectConstants.CLICK;
                view.playSoundEffect(soundEffectFlag);
                mOnItemClickListener.onItemClick(HorizontalListView.this, view, position, id);
            }
        }

        @Override
        public void onItemSelected(View view, int position, long id) {
            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected(HorizontalListView.this, view, position, id);
            }
        }

        // Returns the childClickable attribute. When it is false, the tap controller finds no
        // child to press or click.
        @Override
        public boolean isClickable() {
            return mChildClickable;
        }
        
        @Override
        public int indexOfChild(View child) {
            return HorizontalListView.this.indexOfChild(child);
        }
    };

    /**
     * Keeps the controller in step with the adapter. A content change only forces a redraw and a
     * relayout, while invalidation resets the controller.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        public void onChanged() {
            invalidate();
            requestLayout();
        }

        public void onInvalidated() {
            mHorizontalListController.reset();
        }
    };

    /**
     * Does all layout, scrolling and gesture work. Its concrete class is fixed at construction by
     * text direction.
     */
    private final HorizontalListController mHorizontalListController;

    private OnItemClickListener mOnItemClickListener;

    private OnItemSelectedListener mOnItemSelectedListener;

    /**
     * Decides both whether touches are also passed to child views and whether taps on children
     * count as item clicks.
     */
    private final boolean mChildClickable;

    private View.OnClickListener mOnClickListener;

    /**
     * Set by setDisableTouch. While true, every touch is consumed and dropped.
     */
    private boolean mIsDisableTouch;

    /**
     * Checks each gesture against the touch slop and decides whether children should also receive
     * the event.
     */
    private TouchCancelController mTouchCancelController;

    /**
     * Once a drag moves horizontally past the touch slop, parents are told not to intercept, so
     * the list keeps the gesture. On finger up, they may intercept again.
     */
    private TouchCancelController.Listener mTouchCancelControllerListener =
            new TouchCancelController.Listener() {
                public void onMoveOverTouchSlopX() {
                    // don't intercept following event
                    requestDisallowInterceptTouchEvent(true);
                }

                public void onActionUp() {
                    // allow to intercept following event again
                    requestDisallowInterceptTouchEvent(false);
                }
            };

    /**
     * Interface for scroll listener.
     */
    public interface OnScrollListener {
        /**
         * Listener for scrolling.
         * @param list the view to listen.
         * @param firstVisibleItem first visible item position.
         * @param centerVisibleItem center visible item position
         * @param visibleItemCount number of visible items
         * @param totalItemCount total number of items in list
         */
        void onScroll(HorizontalListView list, int firstVisibleItem,
            int centerVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /**
     * Creates a new horizontal list view.
     * @param context the context.
     */
    public HorizontalListView(Context context) {
        super(context);
        // Without attributes, the default width of 10 is always used, so the invalid-width message
        // is always logged here.
        Logger.e("Column width is invalid.");
        mChildClickable = false;
        mTouchCancelController = new TouchCancelController(
                ViewConfiguration.get(context).getScaledTouchSlop());
        mTouchCancelController.setListener(mTouchCancelControllerListener);
        mHorizontalListController = createHorizontalListController(DEFAULT_COLUMN_WIDTH, false,
                DEFAULT_FOCUSED_IMAGE_RATIO, false);
    }

    /**
     * Creates a new horizontal list view.
     * @param context the context.
     * @param attrs attribute set.
     */
    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The TypedArray is recycled only after all values are read, and before the controller is
        // built.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ATTRIBUTE_NAMES);
        int columnWidth = typedArray.getDimensionPixelSize(ATTR_INDEX_COLUMN_WIDTH,
                DEFAULT_COLUMN_WIDTH);
        boolean isSnap = typedArray.getBoolean(ATTR_INDEX_SNAP, false);
        float focusImageScale = typedArray.getFloat(ATTR_INDEX_FOCUS_IMAGE_SCALE,
                DEFAULT_FOCUSED_IMAGE_RATIO);
        mChildClickable = typedArray.getBoolean(ATTR_INDEX_CHILD_CLICKABLE, false);
        boolean isForceLtr = typedArray.getBoolean(ATTR_INDEX_FORCE_LTR, false);
        mTouchCancelController = new TouchCancelController(
                ViewConfiguration.get(context).getScaledTouchSlop());
        mTouchCancelController.setListener(mTouchCancelControllerListener);
        typedArray.recycle();
        // A width equal to the default is logged as invalid but still used. This happens whether
        // the attribute is missing or resolves to exactly 10 pixels.
        if (columnWidth == DEFAULT_COLUMN_WIDTH) {
            Logger.e("Column width is invalid.");
        }
        mHorizontalListController = createHorizontalListController(columnWidth, isSnap,
                focusImageScale, isForceLtr);
    }

    /**
     * Creates a new horizontal list view.
     * @param context the context.
     * @param attrs attribute set.
     * @param defStyle default style.
     */
    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Same steps as the two-argument constructor, with defStyle supplying values the attribute
        // set leaves out.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ATTRIBUTE_NAMES, defStyle,
                0);
        int columnWidth = typedArray.getDimensionPixelSize(ATTR_INDEX_COLUMN_WIDTH,
                DEFAULT_COLUMN_WIDTH);
        boolean isSnap = typedArray.getBoolean(ATTR_INDEX_SNAP, false);
        float focusImageScale = typedArray.getFloat(ATTR_INDEX_FOCUS_IMAGE_SCALE,
                DEFAULT_FOCUSED_IMAGE_RATIO);
        mChildClickable = typedArray.getBoolean(ATTR_INDEX_CHILD_CLICKABLE, false);
        boolean isForceLtr = typedArray.getBoolean(ATTR_INDEX_FORCE_LTR, false);
        mTouchCancelController = new TouchCancelController(
                ViewConfiguration.get(context).getScaledTouchSlop());
        mTouchCancelController.setListener(mTouchCancelControllerListener);
        typedArray.recycle();
        if (columnWidth == DEFAULT_COLUMN_WIDTH) {
            Logger.e("Column width is invalid.");
        }
        mHorizontalListController = createHorizontalListController(columnWidth, isSnap,
                focusImageScale, isForceLtr);
    }

    @Override
    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        // The old adapter is detached first, so its later changes no longer trigger a relayout of
        // this list.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        // Reset after every swap, including a swap to null, so the controller starts over with the
        // new data.
        mHorizontalListController.reset();
    }

    @Override
    public View getSelectedView() {
        return mHorizontalListController.getSelectedView();
    }

    @Override
    public void setSelection(int position) {
        mHorizontalListController.setSelection(position);
    }

    /**
     * Set selection
     * @param position the position
     * @param animate if true, animation is added
     */
    public void setSelection(int position, boolean animate) {
        mHorizontalListController.setSelection(position, animate);
    }

    /**
     * Set selection
     * @param position the position
     * @param animate if true, animation is added
     * @param duration duration time
     */
    public void setSelection(int position, boolean animate, int duration) {
        mHorizontalListController.setSelection(position, animate, duration);
    }

    /**
     * Set loop mode.
     * @param loopMode if true, loop mode is used else loop mode isn't used.
     */
    public void setLoopMode(boolean loopMode) {
        mHorizontalListController.setLoopMode(loopMode);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Passing the listener to the parent keeps AdapterView's getter returning it. The field is
        // what the operator calls on a tap.
        super.setOnItemClickListener(listener);
        mOnItemClickListener = listener;
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        // Kept only locally, not passed to the superclass. Selections reach it through the
        // operator's onItemSelected.
        mOnItemSelectedListener = onItemSelectedListener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The controller places the children after the default layout pass.
        mHorizontalListController.layout(changed, left, top, right, bottom);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Replaces View's offset scrolling: the request goes only to the controller.
        mHorizontalListController.scrollTo(x, y);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret;
        // With touch disabled, the event is reported as handled, so neither the controller nor the
        // children see it.
        if (mIsDisableTouch) {
            ret = true;
        } else {
            ret = mHorizontalListController.dispatchTouchEvent(ev);
            // if gesture recognition is prepared on horizontailListController,
            // more important than child's handling.
            if (mChildClickable && mTouchCancelController.dispatchTouchEvent(ev)) {
                // Children get the event only when childClickable is set and the touch-cancel
                // controller lets it through. The result is true if either the controller or a
                // child handled it.
                ret |= super.dispatchTouchEvent(ev);
            }
        }
        return ret;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = mHorizontalListController.dispatchKeyEvent(event);
        // The non-short-circuit | makes the superclass always see the key as well, even after the
        // controller has used it.
        return ret | super.dispatchKeyEvent(event);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Becoming visible resets the controller. Hiding leaves its state untouched.
        if (visibility == View.VISIBLE) {
            mHorizontalListController.reset();
        }
    }

    private HorizontalListController createHorizontalListController(int colWidth, boolean isSnap,
            float focusImageScale, boolean isForceLtr) {
        HorizontalListController ret;
        // Called from the constructors after field initializers have run, so mChildViewOperator is
        // already set. The mirrored layout is used for a right-to-left language unless forceLtr
        // overrides it.
        if (!isForceLtr && BidiUtils.isRtlLanguage(getContext())) {
            ret = new HorizontalListControllerMirrored(getContext(), mChildViewOperator,
                    colWidth, isSnap, focusImageScale);
        } else {
            ret = new HorizontalListControllerNormal(getContext(), mChildViewOperator,
                    colWidth, isSnap, focusImageScale);
        }
        return ret;
    }

    /**
     * Set scroll listener to this.
     * @param listener listen scrolling.
     */
    public void setOnScrollListener(final OnScrollListener listener) {
        // A null listener clears the controller's listener. Otherwise the listener is wrapped so
        // each callback carries this view, the current child count as visibleItemCount and the
        // adapter's count as totalItemCount.
        if (listener == null) {
            mHorizontalListController.setOnScrollListener(null);
        } else {
            mHorizontalListController.setOnScrollListener(
                    new HorizontalListController.OnScrollListener() {
                        public void onScroll(int firstVisibleItem, int centerVisibleItem) {
                            listener.onScroll(HorizontalListView.this,
                                    firstVisibleItem, centerVisibleItem, getChildCount(),
                                    mAdapter.getCount());
                        }
                    });
        }
    }

    @Override
    public int getFirstVisiblePosition() {
        return mHorizontalListController.getFirstVisiblePosition();
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Not passed to View, so the default click handling never sees it. onTouchEvent calls it
        // instead.
        mOnClickListener = listener;
    }

    /**
     * If set the flag, touch events are ignored.
     * @param isDisable if true, touch event is ignored.
     */
    public void setDisableTouch(boolean isDisable) {
        mIsDisableTouch = isDisable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Called on each ACTION_UP that reaches this method. The event then still goes to
                // the default handling.
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(this);
                }
                break;

            default:
                break;
        }

        return super.onTouchEvent(event);
    }

}
