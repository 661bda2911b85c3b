/*
 * Shows adapter-supplied categories (an optional decoration view, a title view, a footer and item
 * views) as a vertically scrolling board with several zoom levels, each laid out by its own
 * CardLayout. A data change or resize sets flags and requests layout; onLayout then rebuilds every
 * level's layout from the adapter, creates all child views once, restores the saved category
 * position, and calls updateVisibleSet. updateVisibleSet runs again on every scroll and on every
 * change of mLevel or mLevelInterp, and attaches or detaches views so only the visible ones are
 * drawn. Pinch gestures move mLevelInterp toward a neighbouring level and switch mLevel past a
 * threshold; reset() animates any leftover blend back to 0. mVisCache, mViews and mLayout share
 * one index per view, so they must be rebuilt together.
 */
package com.velnenor.cardview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Scale callbacks from mScaleDetector drive the level blend. As a ViewRootInvalidator this view is
 * handed to each CardChild, so an item can ask for a redraw through invalidateViewRoot.
 */
@SuppressWarnings("ALL")
public class CardView extends AbsScrollView implements ScaleGestureDetector.OnScaleGestureListener,
        ViewRootInvalidator {

    public interface OnItemClickListener {
        /**
         * obj is whatever the adapter's getItemData returns for the view. Only item views get the
         * click listener, in populateLayouts.
         */
        void onItemClick(CardView parent, View itemView, Object obj);
    }

    public interface OnItemLongClickListener {
        /**
         * The return value is handed back as the clicked view's own long-click result.
         */
        boolean onItemLongClick(CardView parent, View itemView, Object obj);
    }

    public interface OnScrollFinishListener {
        /**
         * firstVisibleCategory comes from the current level's categoryIndexFromScrollY at the
         * given scroll top. setScrollY calls onScrollFinished too, so programmatic scrolls report
         * here as well.
         */
        void onScrollFinished(int firstVisibleCategory);
    }

    public interface OnScrollChangedListener {
        /**
         * fromTouch is true when called from onScrollChanged and false when called from
         * onScrollFinished.
         */
        void onScrollChanged(int top, boolean fromTouch);
    }

    public interface OnLevelChangedListener {
        /**
         * Called at the end of every pinch with the level at that moment, even when the pinch did
         * not change it.
         */
        void onLevelChanged(int level);
    }

    /**
     * update(level, toLevel, interp) is called while blending two levels, and update(level,
     * animating) at rest. A true return requests an invalidate. clipToOverlap false draws the
     * child above the top shadow.
     */
    public interface CardChild {
        /**
         * Called from addViewInLayoutHelper just before the view is attached again because it
         * entered the visible set.
         */
        void onAttached();

        /**
         * Called after the view is detached for leaving the visible set; its translation has
         * already been reset to 0.
         */
        void onDetached();

        /**
         * root is this CardView, whose invalidateViewRoot invalidates the cached top of the view
         * hierarchy.
         */
        void setInvalidator(ViewRootInvalidator root);

        /**
         * frames[level] holds this view's bounds at that level, built from that level's
         * LayoutParams; index is the view's slot in mViews and in every layout's params.
         */
        void setFrames(Rect[] frames, int index);

        /**
         * During a blend, level and toLevel are the source and destination params' levels and
         * interp is the destination's weight, 0 to 1. At a first or last level pinch, it is called
         * with the same level twice and INTERP_OFF.
         */
        boolean update(int level, int toLevel, float interp);

        /**
         * animating is false only on the first at-rest pass after a level change or a blend, when
         * every visible view is laid out again.
         */
        boolean update(int level, boolean animating);

        /**
         * Children returning false skip the first draw pass and are drawn in the second, after the
         * top shadow.
         */
        boolean clipToOverlap();
    }

    /**
     * Fired only for CardChild views, and only when the adapter returns non-null data for the
     * view.
     */
    public interface OnItemAttachStateChangeListener {
        void onAttached(CardView parent, View itemView, Object obj);

        void onDetached(CardView parent, View itemView, Object obj);
    }

    /**
     * Each view has one instance per level, taken from that level's CardLayout. x and y are
     * positions in scrolled content space, passed straight to View.layout.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        /**
         * IMAGE views are attached at child index 0 and measured with at most their width; ITEM
         * views are cast to CardChild; NONE matches none of the checks below.
         */
        static final int IMAGE = 0;
        static final int NAME = 1;
        static final int ITEM = 2;
        static final int NONE = -1;

        int x;
        int y;
        /**
         * Level value passed on to CardChild.update for this view.
         */
        int level;
        int type;
        /**
         * Set by addChild to the largest width and height among this level and its neighbours, so
         * a view laid out once at the start of a blend stays big enough at either end of it.
         */
        int animWidth;
        int animHeight;
        int staggerTop;
        int staggerBottom;
        /**
         * Optional. When present, the view's alpha, scale and extra vertical offset depend on the
         * viewport top and height.
         */
        ScreenTransform mTransform;

        public LayoutParams(int x, int y, int width, int height, int type, int level) {
            super(width, height);
            this.x = x;
            this.y = y;
            this.level = level;
            this.type = type;
        }

        public boolean isItem() {
            return type == ITEM;
        }

        public boolean isImage() {
            return type == IMAGE;
        }

        public boolean isNone() {
            return type == NONE;
        }
    }

    interface ScreenTransform {
        /**
         * Each getter gets the view's params plus the current viewport top and height, so the
         * result can change on every scroll.
         */
        float getAlpha(LayoutParams params, int vpTop, int vpHeight);

        float getTranslationY(LayoutParams params, int vpTop, int vpHeight);

        float getScale(LayoutParams params, int vpTop, int vpHeight);

        void getBoundingRect(Rect outRect);
    }

    private static final String TAG = CardView.class.getSimpleName();

    private static final boolean DEBUG = false;

    /**
     * Used at start and as getDefaultLevel; ensureConfig pulls mLevel down when the config has
     * fewer levels.
     */
    private static final int DEFAULT_LAYOUT_LEVEL = 1;

    /**
     * Duration in ms of the animation that returns mLevelInterp to 0.
     */
    private static final int PINCH_SNAP_DURATION = 250;

    /**
     * The pinch interp must go past plus or minus this value to switch the level.
     */
    private static final float PINCH_SNAP_THRESHOLD = 0.05f;
    /**
     * Span change in dp that counts as one whole level. At density 2, a span that grows 60 px
     * since the last handled event gives 60 / 2 / 450, about 0.067, which passes the snap
     * threshold.
     */
    private static final float PINCH_DP_PER_LEVEL = 450;
    /**
     * Converted to px in getOverScrollDistance; at density 3 this allows 450 px of pull past the
     * top.
     */
    private static final float OVERSCROLL_DISTANCE_DP = 150;
    /**
     * Fraction of an upward drag that still moves the view once it is past the top, applied in
     * overScrollBy.
     */
    private static final float OVERSCROLL_PULL_FACTOR = 0.2f;
    /**
     * The blend value for resting exactly on mLevel; updateVisibleSet compares against it with ==.
     */
    protected static final float INTERP_OFF = 0f;

    private ScaleGestureDetector mScaleDetector;
    private DisplayMetrics mMetrics;
    private CardAdapter mAdapter;
    private int mLevel;
    /**
     * Blend toward mLevel - 1 when negative and toward mLevel + 1 when positive. Its magnitude is
     * the neighbour's weight.
     */
    private float mLevelInterp = INTERP_OFF;
    /**
     * While true, onLayout rebuilds all layouts and updateVisibleSet does nothing.
     */
    private boolean mUpdateLayout;
    /**
     * When set, populateLayouts fetches header views from the adapter again rather than reusing
     * them. A false argument to handleDataSetChanged leaves an earlier true in place.
     */
    private boolean mUpdateAll;
    /**
     * Items-only update: header views may be reused, and syncPosition drops the saved position
     * after one use.
     */
    private boolean mUpdateItems;
    private boolean mConfigChanged;
    /**
     * True while mSyncPosition is kept for a later rebuild; the next scroll change clears both.
     */
    private boolean mSyncPending;
    /**
     * The abs-or-relative choice made when the pending sync was stored, reused by the next
     * syncPosition.
     */
    private boolean mSyncPendingUseAbs;
    /**
     * Set after a rebuild or a blend frame so the next at-rest pass lays out every visible view
     * again; that pass clears it.
     */
    private boolean mLayoutAtRest;
    /**
     * While true, updateVisibleSet returns at once, so a level switch can move the scroll before
     * the new interp is in place.
     */
    private boolean mPreventUpdate;
    private boolean mForceDrawTopEdgeScroll;
    private boolean mIsPageMode;
    private boolean mIsDisableSnapScroll;
    private Paint mDividerPaint;
    /**
     * Index 0 is the visibility from the last pass, index 1 is scratch for the next pass. The two
     * are swapped at the end of each updateVisibleSet.
     */
    private boolean[][] mVisCache = new boolean[2][];
    private CardViewConfig mConfig;
    /**
     * One layout per level, indexed by level.
     */
    private CardLayout[] mLayout;
    /**
     * Every view of every category in the order populateLayouts added them. Index i is the same
     * view in each layout's params and in both visibility arrays.
     */
    private View[] mViews;
    private View[] mHeaderViews;
    private View[] mHeaderTitleViews;
    /**
     * Last scroll top handled by onScrollChanged. setLevelCombined sets -1 so a following scroll
     * change is not skipped as a repeat.
     */
    private int mScrollTop = -1;
    private int mShadowHeight = 0;
    /**
     * Level seen by the previous updateVisibleSet, used to spot a level change.
     */
    private int mLastLevel = -1;
    /**
     * Category-relative position to restore after the next rebuild; null once consumed.
     */
    private CardLayout.CategoryPosition mSyncPosition = CardLayout.CategoryPosition.ORIGIN_POSITION;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnScrollFinishListener mOnScrollFinishListener;
    private OnScrollChangedListener mOnScrollChangedListener;
    private OnLevelChangedListener mOnLevelChangedListener;
    private ShadowLayer mShadowLayer;
    private DataSetObserver mDataSetObserver;
    private Animator.AnimatorListener mZoomAnimatorListener;
    private OnItemAttachStateChangeListener mOnItemAttachStateChangeListener;
    /**
     * Index into mViews of the first visible view. Only the at-rest pass resets it to -1 before
     * searching.
     */
    private int mFirstVisiblePosition = -1;

    /**
     * Wraps the private onClick so it can be set on item views; the long-click field below does
     * the same.
     */
    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CardView.this.onClick(v);
        }
    };

    private final View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return CardView.this.onLongClick(v);
        }
    };

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardView(Context context) {
        super(context);
        init();
    }

    /**
     * The detector reports to this view's scale callbacks. setClipChildren(false) lets children
     * that are scaled or moved by translation draw past their own bounds.
     */
    private void init() {
        mScaleDetector = new ScaleGestureDetector(getContext(), this);
        mMetrics = getResources().getDisplayMetrics();
        mLevel = DEFAULT_LAYOUT_LEVEL;
        mShadowLayer = new ShadowLayer();
        setClipChildren(false);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    public void setOnScrollFinishListener(OnScrollFinishListener onScrollFinishListener) {
        mOnScrollFinishListener = onScrollFinishListener;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        mOnScrollChangedListener = onScrollChangedListener;
    }

    public void setOnLevelChangedListener(OnLevelChangedListener onLevelChangedListener) {
        mOnLevelChangedListener = onLevelChangedListener;
    }

    /**
     * Used at the next rebuild; this does not request layout. mConfigChanged makes the next
     * syncPosition use a category-relative position.
     */
    public void setConfig(CardViewConfig config) {
        mConfig = config;
        mConfigChanged = true;
    }

    /**
     * When set, the top edge glow is not drawn and the view may instead be
     * pulled down past its top.
     *
     * @param forceDrawTopEdgeScroll true to allow pulling past the top instead
     *            of drawing the top edge glow
     */
    public void setForceDrawTopEdgeScroll(boolean forceDrawTopEdgeScroll) {
        mForceDrawTopEdgeScroll = forceDrawTopEdgeScroll;
    }

    /**
     * When no config was set, a default one is built from the grid width. mLevel is clamped to the
     * new level count: a restored level of 3 with 3 levels becomes 2.
     */
    private void ensureConfig(int gridWidth) {
        if (mConfig == null) {
            mConfig = DefaultCardViewConfig.fromWidth(getResources(), gridWidth);
        }
        if (mLevel >= mConfig.getLevelCount()) {
            mLevel = mConfig.getLevelCount() - 1;
        }
    }

    /**
     * A height of 0 turns the shadow off in dispatchDraw.
     */
    public void setTopShadow(int height) {
        mShadowHeight = height;
    }

    public void setTopShadowColor(int color) {
        if (mShadowLayer != null) {
            mShadowLayer.setColor(color);
        }
    }

    /**
     * Dividers are drawn only under item views once a color is set, with the current level's
     * spacing as their height.
     */
    public void setDividerColor(int color) {
        if (mDividerPaint == null) {
            mDividerPaint = new Paint();
        }
        mDividerPaint.setColor(color);
    }

    /**
     * With two or more pointers the event is taken from the children, so a pinch that starts over
     * an item still reaches the scale detector.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean res = super.onInterceptTouchEvent(ev);
        return ev.getPointerCount() > 1 ? true : res;
    }

    /**
     * The detector sees every event before the scroll logic; pauseScroll stops scrolling while
     * more than one pointer is down.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);

        return super.onTouchEvent(event);
    }

    /**
     * Needs layouts and views to exist; the adapter maps the clicked view back to its data.
     */
    private void onClick(View itemView) {
        if (mLayout != null && mViews != null && mOnItemClickListener != null && itemView != null) {
            mOnItemClickListener.onItemClick(this, itemView, mAdapter.getItemData(itemView));
        }
    }

    private boolean onLongClick(View itemView) {
        if (mLayout != null && mViews != null && mOnItemLongClickListener != null && itemView != null) {
            return mOnItemLongClickListener.onItemLongClick(this, itemView, mAdapter.getItemData(itemView));
        }
        return false;
    }

    /**
     * The old adapter's observer is unregistered first. Each new adapter gets a new observer that
     * asks for a full rebuild on every change.
     */
    public void setAdapter(CardAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mDataSetObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    handleDataSetChanged(true);
                }
            };
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        handleDataSetChanged(true);
    }

    /**
     * The current scroll is turned into a category position before the rebuild so syncPosition can
     * restore it. It is skipped while a sync is pending so the position stored earlier is not
     * overwritten by a temporary scroll.
     */
    private void handleDataSetChanged(boolean updateAll) {
        if (!mSyncPending && mLayout != null) {
            mSyncPosition = mLayout[mLevel].scrollPosToCategoryPos(getScrollY());
        }
        mUpdateLayout = true;
        if (updateAll) {
            mUpdateAll = true;
        }
        requestLayout();
    }

    /**
     * Rebuilds layouts but lets populateLayouts reuse header views when the category count is
     * unchanged.
     */
    public void requestUpdateItems() {
        mUpdateItems = true;
        handleDataSetChanged(false);
    }

    /**
     * Scroll positions for every level are taken first, while mLevel is still the old level,
     * because the blend that follows reads them.
     */
    public void setLevelSmooth(int level) {
        calcScrollPositionsForInterp();
        // The new interp is computed before mLevel changes. Going from 1 to 2 gives -1, which
        // starts fully on the old level, and reset() animates that to 0. The value stays in -1..1
        // only when level is next to the current one.
        setLevelCombinedNoUpdate(level, mLevel - level);
        reset();
    }

    /**
     * Before the first layout only the field is set; otherwise the current interp is kept and the
     * scroll is moved to the new level.
     */
    public void setLevel(int level) {
        if (mLayout == null) {
            mLevel = level;
        } else {
            setLevelCombined(level, mLevelInterp);
        }
    }

    public int getDefaultLevel() {
        return DEFAULT_LAYOUT_LEVEL;
    }

    public int getLevel() {
        return mLevel;
    }

    private void setLevelInterp(float levelInterp) {
        setLevelCombined(mLevel, levelInterp);
    }

    /**
     * The scroll moves but updateVisibleSet returns early; the caller's reset() animation then
     * draws the first frame.
     */
    public void setLevelCombinedNoUpdate(int level, float levelInterp) {
        mPreventUpdate = true;
        setLevelCombined(level, levelInterp);
        mPreventUpdate = false;
    }

    /**
     * On a level change, the scroll position is carried over so the same content stays on screen.
     * On the same level, only the blend changes and the visible set is updated directly.
     */
    public void setLevelCombined(int level, float levelInterp) {
        if (level != mLevel) {
            int oldLevel = mLevel;
            mLevel = level;
            mLevelInterp = levelInterp;
            if (mLayout != null) {
                CardLayout from = mLayout[oldLevel];
                CardLayout to = mLayout[level];
                int scrollY = translateScrollY(from, to);
                mScrollTop = -1;
                setScrollY(scrollY);
            }
        } else {
            mLevelInterp = levelInterp;
            updateVisibleSet(true);
        }
    }

    /**
     * Every programmatic scroll is also reported as finished to the listeners.
     */
    @Override
    public void setScrollY(int value) {
        super.setScrollY(value);
        onScrollFinished(getScrollX(), getScrollY());
    }

    /**
     * Stores in each layout the scroll position that matches the current scroll of the current
     * level; the blend branch subtracts two of these to get yDiff.
     */
    private void calcScrollPositionsForInterp() {
        if (mLayout != null) {
            CardLayout from = mLayout[mLevel];
            for (CardLayout to : mLayout) {
                int scrollY = translateScrollY(from, to);
                to.mInterpScrollY = scrollY;
            }
        }
    }

    /**
     * With snapping disabled the result is clamped to the content. Example: height 1000, no bottom
     * padding, content bottom 1500 and a translated top of 800 give a bottom of 1800, so the top
     * becomes 500. A negative top, or content shorter than the view, returns 0.
     */
    private int translateScrollY(CardLayout from, CardLayout to) {
        int result = 0;
        int top = getScrollY();
        int toTop;
        if (from == to) {
            toTop = top;
        } else {
            toTop = from.translateScrollY(to, top, getHeight());
        }
        if (mIsDisableSnapScroll) {
            if (toTop < 0) {
                return result;
            }
            int toBottom = getHeight() + toTop - getPaddingBottom();
            if (toBottom > to.getBottom()) {
                toTop = to.getBottom() - (getHeight() - getPaddingBottom());
                if (toTop < 0) {
                    return result;
                }
            }
        }
        result = toTop;
        return result;
    }

    /**
     * For each category, views are added in a fixed order: decoration, title, footer, then items.
     * Every layout gets the same calls, so index i means the same view in all of them.
     */
    List<View> populateLayouts(CardLayout[] layouts, boolean isWideMode, int categoryCount) {
        List<View> views = new ArrayList<View>();
        View[] headerViews = new View[categoryCount];
        View[] headerTitleViews = new View[categoryCount];
        // Headers are reused only for an items-only update with the same category count.
        boolean isRecycleHeader = mUpdateItems && !mUpdateAll && mHeaderViews != null
                && mHeaderViews.length == headerViews.length
                && mHeaderTitleViews != null
                && mHeaderTitleViews.length == headerTitleViews.length;

        for (int ci = 0; ci < categoryCount; ++ci) {
            View headerView = null;
            View headerTitleView = null;
            if (isRecycleHeader) {
                headerView = mHeaderViews[ci];
                headerTitleView = mHeaderTitleViews[ci];
            }
            if (headerView == null) {
                headerView = mAdapter.getCategoryDecoration(ci, getContext(), false);
            }
            if (headerView != null) {
                views.add(headerView);
                headerViews[ci] = headerView;
            }

            if (headerTitleView == null) {
                headerTitleView = mAdapter.getHeaderView(ci, getContext());
            }

            if (headerTitleView != null) {
                views.add(headerTitleView);
                headerTitleViews[ci] = headerTitleView;
            }

            // The last argument is true when the header views are new.
            for (CardLayout l : layouts) {
                l.startCategory(ci, headerTitleView, headerView,
                        mAdapter.isAllowHeaderOverlap(ci), !isRecycleHeader);
            }

            int itemCount = mAdapter.getItemCount(ci);
            View footerView = mAdapter.getFooterView(ci, getContext());
            if (footerView != null) {
                views.add(footerView);
                for (CardLayout l : layouts) {
                    l.addCategoryInfo(footerView, ci);
                }
            }

            for (int itemIndex = 0; itemIndex < itemCount; ++itemIndex) {
                View view = mAdapter.getItemView(ci, itemIndex, getContext());
                // A null item view is left out of both the view list and the layouts, which keeps
                // indexes aligned; endCategory still gets the full itemCount.
                if (view == null) {
                    continue;
                }
                view.setOnClickListener(mClickListener);
                view.setOnLongClickListener(mLongClickListener);
                views.add(view);
                for (CardLayout l : layouts) {
                    l.addCategoryItem(itemIndex);
                }
            }
            for (CardLayout l : layouts) {
                l.endCategory(itemCount, ci);
            }
        }
        mHeaderViews = headerViews;
        mHeaderTitleViews = headerTitleViews;
        return views;
    }

    /**
     * All levels share the size and padding and are populated in one pass. They are frozen only
     * after every view is added, because addChildren reads their params.
     */
    CardLayout[] createLayouts(int width, int height) {
        int levelCount = getLevelCount();
        CardLayout[] layouts = new CardLayout[levelCount];
        boolean isWideMode = CardLayout.isWideMode(width, height);
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        int categoryCount = mAdapter.getCategoryCount();

        int i;
        for (i = 0; i < layouts.length; ++i) {
            boolean isRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            layouts[i] = new CardLayout(width, height, isRtl, i,
                    paddingTop, paddingBottom, mMetrics, categoryCount, mConfig, mIsPageMode, mIsDisableSnapScroll);
        }
        List<View> views = populateLayouts(layouts, isWideMode, categoryCount);

        // mViews and the visibility arrays must have the same length, since updateVisibleSet walks
        // them with one index.
        mViews = views.toArray(new View[views.size()]);

        int viewCount = views.size();

        initVisCache(viewCount);

        for (i = 0; i < layouts.length; ++i) {
            layouts[i].freeze();
        }

        addChildren(layouts, levelCount);

        return layouts;
    }

    /**
     * Each view is added with its level 0 params and then detached at once, so it belongs to this
     * group without being drawn; updateVisibleSet attaches it when it becomes visible.
     */
    private void addChild(CardLayout[] layouts, int i) {
        int levelCount = layouts.length;
        View v = mViews[i];
        addViewInLayout(v, 0, layouts[0].getParams(i), true);
        if (v instanceof CardChild) {
            Rect[] frames = new Rect[levelCount];
            CardChild view = (CardChild) v;
            for (int level = 0; level < levelCount; ++level) {
                LayoutParams lp = layouts[level].getParams(i);
                frames[level] = new Rect();
                frames[level].set(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
            }
            view.setFrames(frames, i);
            view.setInvalidator(this);
        }

        v.setLayoutDirection(getLayoutDirection());
        detachViewFromParent(v);

        // While animating, lay out each view with the largest size among the adjacent levels
        for (int level = 0; level < levelCount; ++level) {
            int maxWidth = 0;
            int maxHeight = 0;
            int minAdj = Math.max(level - 1, 0);
            int maxAdj = Math.min(level + 2, levelCount);
            for (int adj = minAdj; adj < maxAdj; ++adj) {
                LayoutParams lp = layouts[adj].getParams(i);
                maxWidth = Math.max(maxWidth, lp.width);
                maxHeight = Math.max(maxHeight, lp.height);
            }
            LayoutParams lp = layouts[level].getParams(i);
            lp.animWidth = maxWidth;
            lp.animHeight = maxHeight;
        }
    }
    
    private void addChildren(CardLayout[] layouts, int levelCount) {
        for (int i = 0; i < mViews.length; ++i) {
            addChild(layouts, i);
        }
    }

    /**
     * mVisCache[0] holds the latest visibility after the swap, so attached views are detached
     * first, which also fires onDetached, before every view is removed.
     */
    private void removeChildren(View[] views) {
        for (int i = 0; i < views.length; i++) {
            if (mVisCache[0][i]) {
                removeViewInLayoutHelper(views[i]);
            }
            removeDetachedView(views[i], false);
        }
    }

    /**
     * Leaves mUpdateLayout set, so updateVisibleSet stays idle until onLayout builds new layouts.
     */
    private void destroyLayouts() {
        if (mLayout != null) {
            removeChildren(mViews);
            destroyVisCache();
            mUpdateLayout = true;
            mLayout = null;
        }
    }

    /**
     * Reads mConfig, which stays null before the first layout unless setConfig was called.
     */
    public int getLevelCount() {
        return mConfig.getLevelCount();
    }

    public int getGridColumnCount(int level) {
        return mConfig.getGridColumnCount(level);
    }

    /**
     * Uses the span change since the last event onScale handled. At density 3, a 54 px growth
     * gives 54 / 3 / 450 = 0.04. The result is clamped to -1..1.
     */
    private float scaleToLevelInterp(ScaleGestureDetector d) {
        return AnimUtil.clamp(-1f, 1f,
                (d.getCurrentSpan() - d.getPreviousSpan()) / mMetrics.density / PINCH_DP_PER_LEVEL);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // With one level there is nothing to pinch toward, so the gesture is refused.
        if (getLevelCount() <= 1) {
            return false;
        }
        // Keeps ancestors from taking the rest of the pinch as a scroll.
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // While the snap animation runs the event is reported as handled, so the span change
        // during it is dropped.
        if (mLevelAnim != null) {
            return true;
        }
        float levelInterp = scaleToLevelInterp(detector);
        if (mLevel != 0 && levelInterp < -PINCH_SNAP_THRESHOLD) {
            // Crossing the threshold switches to the lower level at once and carries the blend
            // over: with mLevelInterp -0.03 the new level gets +0.97, which puts the same frame on
            // screen, because positive interp points back up to the old level. reset() then
            // animates the leftover to 0. mPreventUpdate stops the scroll change from drawing the
            // new level before the interp is set.
            setLevelCombinedNoUpdate(mLevel - 1, mLevelInterp + 1);
            reset();
            return true;
        }
        // Same switch toward the next level: interp 0.03 becomes -0.97 on the new level.
        if (mLevel != getLevelCount() - 1 && levelInterp > PINCH_SNAP_THRESHOLD) {
            setLevelCombinedNoUpdate(mLevel + 1, mLevelInterp - 1);
            reset();
            return true;
        }
        // Returning false lets the detector keep adding span change until a level switch, so the
        // blend follows the whole pinch.
        calcScrollPositionsForInterp();
        setLevelInterp(levelInterp);
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Whatever interp is left over when the pinch ends is animated to 0.
        reset();
        if (mOnLevelChangedListener != null) {
            mOnLevelChangedListener.onLevelChanged(mLevel);
        }
    }

    /**
     * Non-null only while the interp is animating back to 0. Only one such animation runs at a
     * time.
     */
    ValueAnimator mLevelAnim;

    /**
     * Starts only when no snap animation is running; a call during one does nothing. Start, cancel
     * and end are passed on to the zoom listener.
     */
    private void reset() {
        if (mLevelAnim == null) {
            mLevelAnim = ValueAnimator.ofFloat(mLevelInterp, INTERP_OFF);
            mLevelAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (mZoomAnimatorListener != null) {
                        mZoomAnimatorListener.onAnimationStart(animation);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (mZoomAnimatorListener != null) {
                        mZoomAnimatorListener.onAnimationCancel(animation);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mLevelAnim = null;
                    // Sets exactly INTERP_OFF so the at-rest branch handles the final frame.
                    setLevelInterp(INTERP_OFF);
                    if (mZoomAnimatorListener != null) {
                        mZoomAnimatorListener.onAnimationEnd(animation);
                    }
                }
            });
            mLevelAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each animated value becomes the blend for the current level.
                    Float level = (Float) animation.getAnimatedValue();
                    if (level != null) {
                        setLevelInterp(level);
                    }
                }
            });
            mLevelAnim.setInterpolator(new DecelerateInterpolator());
            mLevelAnim.setDuration(PINCH_SNAP_DURATION);
            mLevelAnim.start();
        }
    }

    public void invalidateChildFast(View child, Rect dirty) {
    }

    /**
     * Both arrays start all false, matching a fresh set of detached children.
     */
    private void initVisCache(int viewCount) {
        mVisCache[0] = new boolean[viewCount];
        mVisCache[1] = new boolean[viewCount];
    }

    private void swapVisCache() {
        boolean[] tmp = mVisCache[1];
        mVisCache[1] = mVisCache[0];
        mVisCache[0] = tmp;
    }

    private void destroyVisCache() {
        mVisCache[0] = null;
        mVisCache[1] = null;
    }

    /**
     * Walks up past every ViewGroup ancestor; the result is the first parent that is not a
     * ViewGroup, usually the window's view root.
     */
    private ViewParent findViewRoot() {
        ViewParent vp = getParent();
        while (vp instanceof ViewGroup) {
            vp = vp.getParent();
        }
        return vp;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mCachedViewRoot = findViewRoot();
    }

    /**
     * The snap animation is stopped and the layouts removed, so the next layout after attaching
     * again rebuilds everything.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mLevelAnim != null) {
            mLevelAnim.cancel();
            mLevelAnim = null;
        }
        mCachedViewRoot = null;
        destroyLayouts();
    }

    private ViewParent mCachedViewRoot;

    @Override
    public void invalidateViewRoot() {
        // Invalidates through the root rather than through this view. Nothing happens while
        // detached.
        if (mCachedViewRoot != null) {
            mCachedViewRoot.invalidateChild(null, null);
        }
    }

    /**
     * Works out which views are visible and positions them in one of three ways: at rest on one
     * level, pinched past the first or last level, or blended between two levels. Views that
     * became visible are attached and views that left are detached. isRequestLayout is false when
     * called from onLayout, which stops image headers from requesting layout again in the same
     * pass.
     */
    private void updateVisibleSet(boolean isRequestLayout) {
        if (mUpdateLayout) {
            return;
        }
        if (mPreventUpdate) {
            return;
        }
        int startY = getScrollY();
        int height = getHeight();

        boolean[] oldVis = mVisCache[0];
        boolean newVis[] = mVisCache[1];
        // The scratch array is cleared before the layouts mark what is visible now.
        Arrays.fill(newVis, false);
        int viewCount = mViews.length;
        boolean levelChanged = mLastLevel != mLevel;
        mLastLevel = mLevel;
        boolean needInvalidate = false;
        if (mLevelInterp == INTERP_OFF) {
            CardLayout l = mLayout[mLevel];
            l.getVisibleSet(startY, height, newVis);
            // After a level change or a blend, every visible view is laid out again at this
            // level's frame, not only the new ones.
            boolean needLayout = levelChanged || mLayoutAtRest;
            boolean animating = !mLayoutAtRest;
            mLayoutAtRest = false;
            needInvalidate |= needLayout;
            mFirstVisiblePosition = -1;
            for (int i = 0; i < viewCount; ++i) {
                View v = mViews[i];
                if (newVis[i]) {
                    if (mFirstVisiblePosition == -1) {
                        mFirstVisiblePosition = i;
                    }
                    LayoutParams lp = l.getParams(i);
                    if (!oldVis[i]) {
                        needInvalidate |= addViewInLayoutHelper(i, v, lp);
                    }
                    // Translation left from a blend or an edge pinch is cleared before the view is
                    // placed at its frame.
                    if (!oldVis[i] || needLayout) {
                        v.setTranslationX(0);
                        v.setTranslationY(0);
                        // Read before layout(), which clears the flag, so an image header that
                        // wanted a new measure can ask again afterwards.
                        boolean isHeaderLayoutRequested = lp.isImage() && v.isLayoutRequested();
                        v.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
                        if (lp.isItem()) {
                            needInvalidate |= ((CardChild) v).update(lp.level, animating);
                        }
                        if (isHeaderLayoutRequested && isRequestLayout) {
                            v.requestLayout();
                        }
                    }
                    // Transform values are applied on every pass, since they depend on the scroll.
                    if (lp.mTransform != null) {
                        float translationY = lp.mTransform.getTranslationY(lp, startY, height);
                        v.setTranslationY(translationY);
                        float scale = lp.mTransform.getScale(lp, startY, height);
                        v.setScaleX(scale);
                        v.setScaleY(scale);

                        float alpha = lp.mTransform.getAlpha(lp, startY, height);
                        v.setAlpha(alpha);
                    }
                } else if (oldVis[i]) {
                    needInvalidate |= removeViewInLayoutHelper(v);
                }
            }
        } else if ((mLevelInterp < INTERP_OFF && mLevel == 0)
                || (mLevelInterp > INTERP_OFF && mLevel == getLevelCount() - 1)) {
            // Pinching past the first or last level has no neighbor to blend toward. Visible views
            // are instead pushed away from or pulled toward the viewport center by 10% of interp.
            // With interp 0.5 and a view centered 200 px right of center, dx is 10.
            CardLayout l = mLayout[mLevel];
            l.getVisibleSet(startY, height, newVis);
            int centerX = getWidth() / 2;
            int centery = startY + height / 2;
            for (int i = 0; i < viewCount; ++i) {
                View v = mViews[i];
                if (newVis[i]) {
                    if (mFirstVisiblePosition == -1) {
                        mFirstVisiblePosition = i;
                    }
                    LayoutParams lp = l.getParams(i);
                    int ty = 0;
                    if (lp.mTransform != null) {
                        // Rounded to whole pixels so ty matches the integer offsets below.
                        ty = (int) (lp.mTransform.getTranslationY(lp, startY, height) + 0.5f);
                    }
                    int x = lp.x + lp.width / 2 - centerX;
                    int y = lp.y + lp.height / 2 - centery + ty;
                    int dx = (int) (mLevelInterp * 0.1f * x);
                    int dy = (int) (mLevelInterp * 0.1f * y);
                    v.setTranslationX(dx);
                    v.setTranslationY(dy + ty);
                    if (!oldVis[i]) {
                        needInvalidate |= addViewInLayoutHelper(i, v, lp);
                        boolean isHeaderLayoutRequested = lp.isImage() && v.isLayoutRequested();
                        v.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
                        if (lp.isItem()) {
                            needInvalidate |= ((CardChild) v).update(lp.level, lp.level, INTERP_OFF);
                        }
                        if (isHeaderLayoutRequested && isRequestLayout) {
                            v.requestLayout();
                        }
                    }
                } else if (oldVis[i]) {
                    needInvalidate |= removeViewInLayoutHelper(v);
                }
            }
        } else {
            CardLayout[] l = new CardLayout[2];
            float dstWeight;
            // Which neighbour is blended in depends on the sign of the interp; with no neighbour
            // in that direction the pass ends without swapping the caches.
            if (mLevelInterp < INTERP_OFF) {
                if (mLevel-1<0) return;
                l[0] = mLayout[mLevel];
                l[1] = mLayout[mLevel - 1];
                // dstWeight is |mLevelInterp|. For interp -0.25, the source gets 0.75 and the level
                // below gets 0.25.
                float srcWeight = 1 + mLevelInterp;
                dstWeight = 1 - srcWeight;
            } else {
                if (mLevel+1>=mLayout.length) return;
                l[0] = mLayout[mLevel];
                l[1] = mLayout[mLevel + 1];
                float srcWeight = 1 - mLevelInterp;
                dstWeight = 1 - srcWeight;
            }

            // yDiff is how far the destination layout's matching scroll position sits from the
            // source's. Both come from calcScrollPositionsForInterp. Destination coordinates are
            // shifted back by yDiff times dstWeight so they end up in the current scroll space.
            int yDiff = l[1].mInterpScrollY - l[0].mInterpScrollY;
            l[0].getVisibleSet(startY, height, newVis);
            // The destination layout is queried at its own matching scroll position, and its
            // visible views are marked in the same array.
            l[1].getVisibleSet(startY + yDiff, height, newVis);
            for (int i = 0; i < viewCount; ++i) {
                View v = mViews[i];
                if (newVis[i]) {
                    if (mFirstVisiblePosition == -1) {
                        mFirstVisiblePosition = i;
                    }
                    LayoutParams lpSrc = l[0].getParams(i);
                    LayoutParams lpDst = l[1].getParams(i);
                    if (!oldVis[i]) {
                        needInvalidate |= addViewInLayoutHelper(i, v, lpSrc);
                    }
                    boolean isHeaderLayoutRequested = lpSrc.isImage() && v.isLayoutRequested();
                    // The view keeps its source frame at the larger animation size; setX and setY
                    // below move it along the blend.
                    v.layout(lpSrc.x, lpSrc.y,
                            lpSrc.x + lpSrc.animWidth, lpSrc.y + lpSrc.animHeight);
                    float x = AnimUtil.linear(lpSrc.x, lpDst.x, dstWeight);
                    float y = AnimUtil.linear(lpSrc.y, lpDst.y, dstWeight);
                    if (lpSrc.mTransform != null && lpDst.mTransform != null) {
                        float sa = lpSrc.mTransform.getAlpha(lpSrc, startY, height);
                        float da = lpDst.mTransform.getAlpha(lpDst, startY + yDiff, height);
                        float a = AnimUtil.linear(sa, da, dstWeight);
                        v.setAlpha(a);

                        float ss = lpSrc.mTransform.getScale(lpSrc, startY, height);
                        float ds = lpDst.mTransform.getScale(lpDst, startY + yDiff, height);
                        float s = AnimUtil.linear(ss, ds, dstWeight);
                        v.setScaleX(s);
                        v.setScaleY(s);

                        float sy = lpSrc.mTransform.getTranslationY(lpSrc, startY, height);
                        float dy = lpDst.mTransform.getTranslationY(lpDst, startY + yDiff, height);
                        float ty = AnimUtil.linear(sy, dy, dstWeight);
                        y += ty;
                    }
                    v.setX(x);
                    // Destination coordinates are in the other level's scroll space. With yDiff
                    // 400 and weight 0.25, the view is moved up by 100.
                    v.setY(y - yDiff * dstWeight);
                    if (lpSrc.isItem()) {
                        needInvalidate |= ((CardChild) v).update(lpSrc.level, lpDst.level, dstWeight);
                    }
                    if (isHeaderLayoutRequested && isRequestLayout) {
                        v.requestLayout();
                    }
                } else if (oldVis[i]) {
                    needInvalidate |= removeViewInLayoutHelper(v);
                }
            }
            // The next at-rest pass then lays every visible view out again at its final frame.
            mLayoutAtRest = true;
        }
        // Any attach, detach, fresh layout or request from a child redraws this view; otherwise
        // only the root is invalidated for the changed transforms.
        if (needInvalidate) {
            invalidate();
        } else {
            invalidateViewRoot();
        }
        // The array filled in this pass becomes the old set for the next one.
        swapVisCache();
    }

    /**
     * CardChild views are told before they are attached. The result is always true, so each attach
     * forces an invalidate.
     */
    private boolean addViewInLayoutHelper(int index, View v, LayoutParams lp) {
        if (v instanceof CardChild) {
            ((CardChild) v).onAttached();
            callOnAttached(v);
        }
        attachViewToParent(v, addIndexFromType(lp), lp);
        return true;
    }

    private void callOnAttached(View v) {
        if (mOnItemAttachStateChangeListener != null) {
            Object itemData = mAdapter.getItemData(v);
            if (itemData != null) {
                mOnItemAttachStateChangeListener.onAttached(this, v, itemData);
            }
        }
    }

    private boolean removeViewInLayoutHelper(View v) {
        detachViewFromParent(v);
        v.setTranslationX(0);
        v.setTranslationY(0);
        if (v instanceof CardChild) {
            ((CardChild) v).onDetached();
            callOnDetached(v);
        }
        return true;
    }

    private void callOnDetached(View v) {
        if (mOnItemAttachStateChangeListener != null) {
            Object itemData = mAdapter.getItemData(v);
            if (itemData != null) {
                mOnItemAttachStateChangeListener.onDetached(this, v, itemData);
            }
        }
    }

    /**
     * Image views go to index 0 so they draw first, behind the rest; the others are appended at
     * the end.
     */
    private int addIndexFromType(LayoutParams lp) {
        return lp.isImage() ? 0 : -1;
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    /**
     * Layouts are rebuilt when flagged or when the size changed. Config comes first because the
     * layout count depends on it, then the old children are removed, the new layouts built and the
     * saved position restored, all before the flags are cleared. mLayoutAtRest makes the next pass
     * lay out every visible view.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (mAdapter == null) {
            return;
        }
        if (mUpdateLayout || changed) {
            mUpdateAll |= changed;
            int gridWidth = CardLayout.gridWidth(width, height);
            ensureConfig(gridWidth);
            destroyLayouts();
            mLayout = createLayouts(width, height);
            syncPosition(mLayout[mLevel]);
            mConfigChanged = false;
            mUpdateLayout = false;
            mUpdateAll = false;
            mUpdateItems = false;
            mLayoutAtRest = true;
        }
        updateVisibleSet(false);
        // Image children that asked for layout are laid out again at their current bounds so their
        // own children get placed.
        for (int i = 0; i < getChildCount(); ++i) {
            View v = getChildAt(i);
            LayoutParams p = (LayoutParams) v.getLayoutParams();
            if (p.isImage() && v.isLayoutRequested()) {
                v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only attached children are measured here. Image views get at most their frame width and
        // an unbounded height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            LayoutParams p = (LayoutParams) v.getLayoutParams();
            if (p.isImage()) {
                int wSpec = MeasureSpec.makeMeasureSpec(p.width, MeasureSpec.AT_MOST);
                int hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                v.measure(wSpec, hSpec);
            }
        }
    }

    /**
     * Restores mSyncPosition in the new layout. A single category with an unchanged config uses an
     * absolute offset. A negative result keeps the sync pending. Otherwise the position is used
     * once for an items-only update, or kept pending until the next scroll change so a further
     * rebuild restores the same spot.
     */
    private void syncPosition(CardLayout layout) {
        if (mSyncPosition == null) {
            return;
        }
        boolean syncByAbsValue = !mConfigChanged && mAdapter.getCategoryCount() == 1;
        boolean useAbs = mSyncPending ? mSyncPendingUseAbs : syncByAbsValue;
        int y = layout.categoryPosToScrollPos(mSyncPosition, useAbs);
        if (y >= 0) {
            y = layout.getClosestValidScrollY(y, 1);
            // setScrollY may run onScrollChanged, which clears mSyncPosition when an earlier sync
            // was pending; the null test below catches that case.
            setScrollY(y);
            if (mUpdateItems || mSyncPosition == null) {
                mSyncPosition = null;
                mSyncPending = false;
                mSyncPendingUseAbs = false;
            } else {
                mSyncPending = true;
                mSyncPendingUseAbs = useAbs;
            }
        } else {
            mSyncPending = true;
        }
    }

    public void scrollToCategory(int index) {
        if (mLayout != null) {
            // Scrolls to the category's top in the current level. Nothing happens before the first
            // layout.
            int y = mLayout[mLevel].getCategoryTop(index);
            smoothScrollTo(0, y);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // A repeated top is skipped so the visible set is not worked out twice for one position.
        if (t != mScrollTop) {
            mScrollTop = t;
            updateVisibleSet(true);
        }
        // Any scroll after a restore ends the pending sync, so later rebuilds keep the user's
        // position instead.
        if (mSyncPending) {
            mSyncPosition = null;
            mSyncPending = false;
        }
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(t, true);
        }
    }

    @Override
    protected void onScrollFinished(int l, int t) {
        if (mOnScrollFinishListener != null) {
            // Maps the finishing scroll top to a category of the current level.
            int categoryIndex = mLayout[mLevel].categoryIndexFromScrollY(t);
            mOnScrollFinishListener.onScrollFinished(categoryIndex);
        }
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(t, false);
        }
    }

    @Override
    protected int getContentBottom() {
        // Both content measures follow the current level and are 0 before the first layout.
        return mLayout == null ? 0 : mLayout[mLevel].getBottom();
    }

    @Override
    protected int getContentHeight() {
        return mLayout == null ? 0 : mLayout[mLevel].getHeight();
    }

    @Override
    protected boolean pauseScroll(MotionEvent ev) {
        // Scrolling pauses during a multi-touch gesture and while the level snap animates.
        return ev.getPointerCount() > 1 || mLevelAnim != null;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.mLevel = mLevel;
        // The position is stored by category so it can be restored at any level and width. It is
        // null when no layout exists.
        ss.mCategoryPosition = mLayout != null ? mLayout[mLevel].scrollPosToCategoryPos(getScrollY()) : null;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The restored position and level are applied at the next rebuild through syncPosition;
        // ensureConfig clamps the level then.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        mSyncPosition = ss.mCategoryPosition;
        mLevel = ss.mLevel;
    }

    /**
     * Carries the level and the category position across recreation, written and read in the same
     * order.
     */
    static class SavedState extends BaseSavedState {
        CardLayout.CategoryPosition mCategoryPosition;
        int mLevel;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            mCategoryPosition = in.readParcelable(CardView.class.getClassLoader());
            mLevel = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeParcelable(mCategoryPosition, 0);
            out.writeInt(mLevel);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public void setZoomAnimatorListener(Animator.AnimatorListener zoomAnimatorListener) {
        this.mZoomAnimatorListener = zoomAnimatorListener;
    }

    public void setOnItemAttachStateChangeListener(OnItemAttachStateChangeListener onItemAttachStateChangeListener) {

        this.mOnItemAttachStateChangeListener = onItemAttachStateChangeListener;
    }

    public int getFirstVisiblePosition() {
        return mFirstVisiblePosition;
    }

    @Override
    protected int getOverScrollDistance(int deltaY) {
        // Pulling past the top is allowed only when the top glow is turned off and the move would
        // go above 0.
        if (drawEdgeGlowTop() || (getScrollY() + deltaY >= 0)) {
            return 0;
        }
        return (int) (OVERSCROLL_DISTANCE_DP * mMetrics.density + 0.5f);
    }

    @Override
    protected boolean drawEdgeGlowTop() {
        return !mForceDrawTopEdgeScroll;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY,
            int scrollX, int scrollY,
            int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY,
            boolean isTouchEvent) {
        // bring deltaY closer to 0;
        if (deltaY < 0 && scrollY + deltaY < 0) {
            // An upward drag past the top is cut to a fifth and always moves at least 1 px.
            // Example: -30 gives (int)(-6 + 0.5) = -5, then -6; -3 gives (int)(-0.1) = 0, then -1.
            deltaY = (int) (deltaY * OVERSCROLL_PULL_FACTOR + 0.5f) - 1;
        }

        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
                isTouchEvent);
    }

    @Override
    protected AbsScroller createScroller(Context context) {
        return new CardScroller(context);
    }

    /**
     * With snapping disabled, a position inside the range is kept as it is; anything else goes to
     * the layout's nearest valid position.
     */
    protected int getClosestValidSpringBackY(int scrollY, int minY, int maxY, float direction) {
        if (mIsDisableSnapScroll && scrollY >= minY && scrollY <= maxY) {
            return scrollY;
        }
        return mLayout[mLevel].getClosestValidScrollY(scrollY, direction);
    }

    protected int getClosestValidScrollY(int scrollY, float direction) {
        return mIsDisableSnapScroll ? scrollY : mLayout[mLevel].getClosestValidScrollY(scrollY, direction);
    }

    /**
     * With snapping disabled, only a fling that ends above the top asks the layout; otherwise the
     * fling stops where it would naturally end.
     */
    protected int getClosestFlingDestination(int startY, int scrollY, float direction) {
        if (mIsDisableSnapScroll) {
            if (scrollY < 0) {
                return mLayout[mLevel].getClosestFlingDestination(startY, scrollY, direction);
            }
        } else {
            return mLayout[mLevel].getClosestFlingDestination(startY, scrollY, direction);
        }
        return scrollY;
    }

    public void setPageMode(boolean isPageMode) {
        this.mIsPageMode = isPageMode;
    }

    public void setDisableSnapScroll(boolean isDisable) {
        mIsDisableSnapScroll = isDisable;
    }

    /**
     * Animates scrollY by its own clock and interpolators. The platform Scroller is used only to
     * estimate a fling's natural end and duration.
     */
    class CardScroller implements AbsScroller {
        private int mStartY;
        private int mFinalY;
        private int mDeltaY;
        private int mCurrY;
        private int mDuration;
        private long mStartTime;
        private final Scroller mScroller;
        private Interpolator mInterpolator;
        private static final int DEFAULT_DURATION = 250;
        private static final int MIN_SNAP_AVERAGE_SPEED_DP = 700;
        private final Interpolator mScrollInterpolator = new AccelerateDecelerateInterpolator();
        private final Interpolator mFlingInterpolator = new OvershootInterpolator(0.0f);
        private boolean mFinished = true;
        private final int mMinSnapSpeed;

        CardScroller(Context context) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Converts the minimum snap speed to px per second; at density 2 this is 1400.
            mMinSnapSpeed = (int) (MIN_SNAP_AVERAGE_SPEED_DP * dm.density + 0.5f);
            mScroller = new Scroller(context);
        }

        @Override
        public boolean springBack(int scrollY, int minScrollY, int maxScrollY) {
            mStartY = scrollY;
            mDuration = DEFAULT_DURATION;
            mStartTime = AnimationUtils.currentAnimationTimeMillis();
            // The offset from the last animated position, divided by the largest scroll value, is
            // passed as the direction for the snap search.
            float direction = (float) (mCurrY - scrollY) / (float) maxScrollY;
            mFinalY = getClosestValidSpringBackY(scrollY, minScrollY, maxScrollY, direction);
            mDeltaY = mFinalY - scrollY;
            // No movement is needed when the position is already valid, and then springBack
            // reports false.
            mFinished = mDeltaY == 0;
            mInterpolator = mScrollInterpolator;
            return !mFinished;
        }

        @Override
        public void abortAnimation() {
            // Jumps straight to the end rather than stopping at the current position.
            mCurrY = mFinalY;
            mFinished = true;
        }

        @Override
        public void startScroll(int scrollY, int deltaY) {
            mStartY = scrollY;
            mDuration = DEFAULT_DURATION;
            mStartTime = AnimationUtils.currentAnimationTimeMillis();
            // Snaps the target first without a direction. If that lands back on the start, it
            // retries with a direction set from the sign of deltaY: -1 when deltaY is positive, 1
            // otherwise.
            mFinalY = getClosestValidScrollY(scrollY + deltaY, 0);
            if (mFinalY == scrollY) {
                mFinalY = getClosestValidScrollY(scrollY + deltaY, deltaY > 0 ? -1 : 1);
            }
            mDeltaY = mFinalY - scrollY;
            mFinished = false;
            mInterpolator = mScrollInterpolator;
        }

        @Override
        public void fling(int scrollY, int velocityY, int minScrollY, int maxScrollY, int maxOverScrollY) {
            // Unbounded limits let the estimate run its full distance before snapping picks the
            // real end.
            mScroller.fling(0, scrollY, 0, velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
            int duration = mScroller.getDuration();
            int deltaY = mScroller.getFinalY() - scrollY;
            float direction = (float) (mCurrY - scrollY) / (float) maxScrollY;
            int finalY = getClosestFlingDestination(scrollY, scrollY + deltaY, direction);
            int adjustedDistance = Math.abs(finalY - scrollY);
            // Duration is scaled by the snapped distance against the natural one. Example: natural
            // 2000 px in 1000 ms, snapped to 500 px, gives 250 ms. At 1400 px/s the cap is
            // max(250, 357), so the result stays at 250.
            int adjustedDuration = (int) (1f * adjustedDistance / Math.abs(deltaY) * duration + 0.5f);
            int maxDuration = Math.max(DEFAULT_DURATION, adjustedDistance * 1000 / mMinSnapSpeed);
            adjustedDuration = AnimUtil.clamp(DEFAULT_DURATION, maxDuration, adjustedDuration);
            mStartY = scrollY;
            mDuration = adjustedDuration;
            mStartTime = AnimationUtils.currentAnimationTimeMillis();
            mFinalY = finalY;
            mDeltaY = mFinalY - scrollY;
            mFinished = false;
            mInterpolator = mFlingInterpolator;
        }

        @Override
        public boolean computeScrollOffset() {
            if (mFinished) {
                return false;
            }
            int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - mStartTime);
            if (timePassed < mDuration) {
                // Progress runs 0 to 1 through the chosen interpolator; the last frame lands
                // exactly on mFinalY.
                float t = (float) timePassed / (float) mDuration;
                float x = mInterpolator.getInterpolation(t);

                mCurrY = mStartY + ((int) (mDeltaY * x + 0.5f));
            } else {
                mCurrY = mFinalY;
                mFinished = true;
            }
            return true;
        }

        @Override
        public boolean isFinished() {
            return mFinished;
        }

        @Override
        public int getCurrY() {
            return mCurrY;
        }

        @Override
        public float getCurrVelocity() {
            // Always reports zero velocity.
            return 0;
        }
    }

    private boolean clipToOverlap(View child) {
        if (child instanceof CardChild) {
            return ((CardChild) child).clipToOverlap();
        }
        // Views that are not CardChild are always drawn below the shadow.
        return true;
    }

    /**
     * Draws in two passes. Children that clip to the overlap are drawn first with their dividers,
     * then the top shadow, then the remaining children above the shadow. Child order keeps image
     * views first because of addIndexFromType.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        long drawingTime = getDrawingTime();

        int count = getChildCount();
        int i;
        for (i = 0; i < count; ++i) {
            View child = getChildAt(i);
            if (!clipToOverlap(child)) {
                continue;
            }
            drawChild(canvas, child, drawingTime);

            CardLayout l = mLayout[mLevel];
            LayoutParams p = (LayoutParams) child.getLayoutParams();
            if (mDividerPaint != null && p.isItem()) {
                canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + l.getSpacing(), mDividerPaint);
            }
        }
        if (mShadowHeight > 0) {
            int paddingTop = getPaddingTop();
            int alpha = 255;
            if (paddingTop > 0) {
                // The shadow fades in over the top padding: with 100 px padding and a scroll of
                // 50, alpha is 127. A negative scroll clamps to 0.
                float ratio = (float) getScrollY() / paddingTop;
                alpha = AnimUtil.clamp(0, 255, (int) (255 * ratio));
            }
            // Drawn at the current scroll top so it stays fixed at the top of the viewport.
            mShadowLayer.draw(canvas, 0, getScrollY(), getWidth(), getScrollY() + getHeight(), mShadowHeight, alpha);
        }
        for (i = 0; i < count; ++i) {
            View child = getChildAt(i);
            if (clipToOverlap(child)) {
                continue;
            }
            drawChild(canvas, child, drawingTime);
        }
    }

    public List<Integer> getTileWidths() {
        // One entry per level, in level order; the list is empty before the first layout.
        List<Integer> list = new ArrayList<Integer>();
        if (mLayout != null) {
            for (CardLayout layout : mLayout) {
                list.add(layout.getTileWidth());
            }
        }
        return list;
    }


    public List<Integer> getTileHeights() {
        List<Integer> list = new ArrayList<Integer>();
        if (mLayout != null) {
            for (CardLayout layout : mLayout) {
                list.add(layout.getTileHeight());
            }
        }
        return list;
    }

    /**
     * Holds a gradient paint for the top shadow; its shader is scaled to the band's height and
     * moved to its top on each draw.
     */
    private static class ShadowLayer {
        private Shader mShader;
        private final Paint mPaint;
        private final Matrix mMatrix;
        private final RectF mFadeRect;

        ShadowLayer() {
            mShader = GradationConstants.createGradationShader(false);
            mPaint = new Paint();
            mPaint.setShader(mShader);
            mMatrix = new Matrix();
            mFadeRect = new RectF();
        }

        void draw(Canvas canvas, int left, int top, int right, int bottom, int fadeHeight, int alpha) {
            mFadeRect.set(left, top, right, top + fadeHeight);
            // The shader is stretched vertically by fadeHeight and moved to top, so the gradient
            // fills exactly the band being drawn.
            mMatrix.setScale(1, fadeHeight);
            mMatrix.postTranslate(0, top);
            mShader.setLocalMatrix(mMatrix);
            mPaint.setAlpha(alpha);
            canvas.drawRect(mFadeRect, mPaint);
        }

        void setColor(int color) {
            // Replacing the shader keeps the paint's current alpha; the next draw applies the
            // matrix to the new shader.
            mShader = GradationConstants.createColorGradationShader(color, false);
            mPaint.setShader(mShader);
        }
    }
}
