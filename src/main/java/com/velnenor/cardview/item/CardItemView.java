/*
 * Shows one card as a ViewGroup whose children are panels (image, overlay, bottom and side in grid
 * mode; image and side in list mode; one full-frame panel per level for the free type), each
 * placed by hand. The card calls setFrames with one frame per zoom level, then onAttached, which
 * builds a PanelController whose panels compute their per-level rects from those frames. Each
 * update call then attaches or detaches panels and moves, scales and fades their views between two
 * levels. onDetached hands panel views and the foreground selector drawable back to the shared
 * CardItemViewCache for the next view of the same type.
 */
package com.velnenor.cardview.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.cardview.AnimUtil;
import com.velnenor.cardview.CardView;
import com.velnenor.cardview.Constants;
import com.velnenor.cardview.R;
import com.velnenor.cardview.ViewRootInvalidator;

/**
 * Card child view that lays out its content in image, overlay, bottom and side panels.
 */
public class CardItemView extends ViewGroup implements CardView.CardChild {

    /**
     * One zero-size LayoutParams shared by every panel child; it only satisfies the ViewGroup add
     * and attach calls, because panels measure and place children themselves.
     */
    private static final LayoutParams mDummyParams = new LayoutParams(0, 0);

    /*package*/
    static Rect placeBottom(final Rect frame, final Rect guide, final boolean inside) {
        // Traced with guide equal to frame, 200x300: aspect is 200/300, so h = 300 * (1 - 0.667) +
        // 0.5 rounds down to 100, which is the height left below a 200x200 square. The inside case
        // gives (0,200,200,300) and the outside case gives (0,300,200,400).
        final float aspect = 1.0f * guide.width() / guide.height();
        final int h = (int) (frame.height() * (1.0f - aspect) + 0.5f);
        return inside ?
          new Rect(0, frame.height() - h, frame.width(), frame.height()) :
            new Rect(0, frame.height(), frame.width(), frame.height() + h);
    }

    /*package*/
    static Rect placeBelowImage(final Rect frame, final float height) {
        // The square image is assumed to fill the top of the frame, so the strip starts at y =
        // frame width. For a 200-wide frame and a height of 60.4, the rect is (0,200,200,260).
        final int top = frame.width();
        final int bottom = (int) (top + height + 0.5f);
        return new Rect(0, top, frame.width(), bottom);
    }

    /**
     * Chooses the highlight drawable and color in onAttached.
     */
    private final boolean mIsWhiteTheme;
    /**
     * Picks ListPanelController over the grid controllers in onAttached.
     */
    private final boolean mIsListMode;
    private CardPanelAdapter mAdapter;
    private CardItemViewCache mCache;
    private CardItem mItem;
    /**
     * One frame per level, read by setFrames, by updateForegroundDrawable and by the panel
     * constructors in onAttached.
     */
    private Rect[] mFrames;
    private ViewRootInvalidator mInvalidator;
    /**
     * Becomes true only after onAttached has built mPanelController, so setItem rebinds only once
     * panels exist.
     */
    private boolean mIsAttached;
    /**
     * Null until onAttached, so neither update overload nor getAdjacentViewById may run before it.
     */
    private PanelController mPanelController;
    /**
     * Drawn over the children; taken from or returned to the cache on attach and detach, and null
     * while detached.
     */
    private Drawable mForegroundDrawable;

    /**
     * Create new Cache object for {@link CardItemView}
     *
     * @param typeCount number of item view types
     * @return Cache for CardItemView.
     */
    public static Object createCache(final int typeCount) {
        // The result is typed Object but is a CardItemViewCache, which callers pass back into the
        // constructor for every item view that shares it.
        return new CardItemViewCache(typeCount);
    }

    public CardItemView(final Context context, final CardPanelAdapter adapter, final CardItemViewCache cache, final boolean isListMode, final boolean
            isWhiteTheme) {
        super(context);
        // Both are used without null checks in attach and detach, so they are rejected here.
        if (adapter == null || cache == null) {
            throw new IllegalArgumentException("Parameters should not be null.");
        }
        mIsListMode = isListMode;
        mIsWhiteTheme = isWhiteTheme;
        mAdapter = adapter;
        mCache = cache;
        // Focusable so the foreground selector can show a focused state through
        // drawableStateChanged.
        setFocusable(true);
    }

    public CardItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The view needs an adapter and a cache that XML inflation cannot supply, so this path
        // always throws.
        throw new IllegalArgumentException("this constructor should not be used.");
    }

    public void setItem(final CardItem item) {
        mItem = item;
        // When attached, panels already hold views, so the new item is bound into them in place;
        // otherwise binding waits for the views to be created after attach.
        if (mIsAttached) {
            mPanelController.dispatchBindView();
        }
    }

    public CardItem getItem() {
        return mItem;
    }

    @Override
    public void setFrames(final Rect[] frames, int indexForDebugOnly) {
        // Only stored here; panel rects are computed from these frames when onAttached runs, so
        // they must be set before attaching and new frames reach the panels only after a reattach.
        mFrames = frames;
        if (mForegroundDrawable != null) {
            // Level 0 is the resting size until an update sizes the drawable to another level.
            mForegroundDrawable.setBounds(0, 0, mFrames[0].width(), mFrames[0].height());
        }
    }

    @Override
    public void setInvalidator(final ViewRootInvalidator invalidator) {
        mInvalidator = invalidator;
    }

    @Override
    public boolean clipToOverlap() {
        return true;
    }

    public void invalidateChildFast(final View child, final Rect dirty) {
        // NOP
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        // NOP
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mForegroundDrawable != null) {
            // Passes pressed and focused state to the selector so it can draw the matching state.
            mForegroundDrawable.setState(getDrawableState());
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(final int width, final int height, final int oldwidth, final int oldheight) {
        super.onSizeChanged(width, height, oldwidth, oldheight);
        if (mForegroundDrawable != null) {
            mForegroundDrawable.setBounds(0, 0, width, height);
        }
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // The foreground is drawn after the children so the highlight sits on top of every panel.
        super.dispatchDraw(canvas);
        if (mForegroundDrawable != null) {
            mForegroundDrawable.draw(canvas);
        }
    }

    /**
     * Resizes the foreground drawable to the frame of the given level.
     */
    private void updateForegroundDrawable(final int level) {
        // Uses the frame's size at origin 0,0, so level must be a valid index into mFrames.
        if (mForegroundDrawable != null) {
            mForegroundDrawable.setBounds(0, 0, mFrames[level].width(), mFrames[level].height());
        }
    }

    public void invalidateNonRecursive() {
        // Marks only this view as needing layout and re-runs layout at its current bounds, so the
        // change in attached children is applied without requestLayout going up the parent chain.
        forceLayout();
        layout(getLeft(), getTop(), getRight(), getBottom());
    }

    @Override
    public boolean update(final int level, final boolean animating) {
        // True when any panel attached, detached or created a view, which is when the child list
        // changed.
        final boolean invalidate = mPanelController.update(level, animating);
        if (invalidate) {
            invalidateNonRecursive();
        }
        updateForegroundDrawable(level);
        return invalidate;
    }

    @Override
    public boolean update(final int relation, final int level, final float ratio) {
        // The first argument is passed to the controller as the current level and the second as
        // the next level; the foreground is sized to the second one's frame.
        final boolean invalidate = mPanelController.update(relation, level, ratio);
        if (invalidate) {
            invalidateNonRecursive();
        }
        updateForegroundDrawable(level);
        return invalidate;
    }

    @Override
    public void onAttached() {
        // Reuses a pooled selector drawable when one exists, so each view does not build its own.
        if (mCache.isDrawableEmpty()) {
            int resId;
            if (mIsWhiteTheme) {
                resId = R.drawable.white_theme_item_selector;
            } else {
                resId = R.drawable.item_selector;
            }
            mForegroundDrawable = ItemSelectorDrawableCreator.create(this, resId, mIsWhiteTheme ? Constants.WHITE_THEME_HIGHLIGHT_COLOR : Constants.HIGHLIGHT_COLOR);
        } else {
            mForegroundDrawable = mCache.popDrawable();
            // A pooled drawable is first rebound to this view as its owner before use.
            ItemSelectorDrawableCreator.recycle(this, mForegroundDrawable);
        }
        // Asks the adapter for the type so recycled panel views come from the cache bucket of the
        // same type.
        final int type = mAdapter.getItemViewType(mItem);
        if (mIsListMode) {
            mPanelController = new ListPanelController(mCache, mFrames, type, mAdapter.getImagePanelAspect(mItem));
        } else {
            mPanelController = createGridPanelController(mCache, mFrames, type);
        }
        // Set last so that a setItem call arriving after this line finds a controller ready to
        // rebind.
        mIsAttached = true;
    }

    protected PanelController createGridPanelController(CardItemViewCache cache, Rect[] frames,
            int type) {
        // The free type gets four panels, one per level, built without the cache; every other type
        // gets the four-panel grid layout that can reuse cached views. Subclasses may override
        // this to supply other controllers.
        return type == CardPanelAdapter.FREE_ITEM_VIEW_TYPE ? new FreePanelController(frames, 4) :
                new NormalPanelController(cache, frames, type);
    }

    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return new CardContextMenuInfo(mItem);
    }

    @Override
    public void onDetached() {
        // Removes every panel's view from this ViewGroup; FreePanelController returns null here,
        // so free panels are never pushed to the cache.
        final View[] views = mPanelController.scrap();
        if (views != null) {
            final int type = mAdapter.getItemViewType(mItem);
            // A negative type has no cache bucket, so its views are just dropped.
            if (type >= 0) {
                mCache.push(type, views);
            }
        }
        if (mForegroundDrawable != null) {
            ItemSelectorDrawableCreator.scrap(mForegroundDrawable);
            // The drawable goes back to the pool and the field is cleared so draw and hotspot code
            // skip it until the next attach.
            mCache.pushDrawable(mForegroundDrawable);
            mForegroundDrawable = null;
        }
        mIsAttached = false;
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        // setHotspot exists only from Lollipop, and below it super is not called either.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mForegroundDrawable != null) {
                mForegroundDrawable.setHotspot(x, y);
            }
            super.drawableHotspotChanged(x, y);
        }
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Invalidates the drawable's dirty bounds, which may reach past its bounds, rather
            // than the whole view, when the foreground asks to redraw.
            if (drawable == mForegroundDrawable)
                invalidate(drawable.getDirtyBounds());
        }
        super.invalidateDrawable(drawable);
    }

    public View getAdjacentViewById(int id) {
        // Finds only views that panels have created but keep detached, ready for a neighbouring
        // level.
        return mPanelController.getAdjacentViewById(id);
    }

    /**
     * Grid layout with four levels; the panel array index is also the index into the view arrays
     * that scrap returns and cache.pop supplies.
     */
    private class NormalPanelController extends PanelController {

        static final int LEVEL_COUNT = 4;
        static final int PANEL_COUNT = 4;

        static final int SCRAP_INDEX_IMAGE = 0;
        static final int SCRAP_INDEX_OVERLAY = 1;
        static final int SCRAP_INDEX_BOTTOM = 2;
        static final int SCRAP_INDEX_SIDE = 3;

        public NormalPanelController(CardItemViewCache cache, Rect[] frames, int type) {
            mPanels = new Panel[PANEL_COUNT];
            // Cached views are used only when the type has a bucket and it is not empty; otherwise
            // each panel creates its view on first need.
            if (type >= 0 && !cache.isEmpty(type)) {
                final View[] views = cache.pop(type);
                mPanels[SCRAP_INDEX_IMAGE] = new ImagePanel(frames, views[SCRAP_INDEX_IMAGE], LEVEL_COUNT, 1.0f);
                mPanels[SCRAP_INDEX_OVERLAY] = new OverlayPanel(frames, views[SCRAP_INDEX_OVERLAY]);
                mPanels[SCRAP_INDEX_BOTTOM] = new BottomPanel(frames, views[SCRAP_INDEX_BOTTOM]);
                mPanels[SCRAP_INDEX_SIDE] = new SidePanel(frames, views[SCRAP_INDEX_SIDE]);
            } else {
                mPanels[SCRAP_INDEX_IMAGE] = new ImagePanel(frames, null, LEVEL_COUNT, 1.0f);
                mPanels[SCRAP_INDEX_OVERLAY] = new OverlayPanel(frames, null);
                mPanels[SCRAP_INDEX_BOTTOM] = new BottomPanel(frames, null);
                mPanels[SCRAP_INDEX_SIDE] = new SidePanel(frames, null);
            }
        }
    }

    /**
     * List layout with one level: the image on one side and a side panel filling the rest, both
     * sized from the adapter's image aspect.
     */
    class ListPanelController extends PanelController {

        static final int LEVEL_COUNT = 1;
        static final int PANEL_COUNT = 2;

        static final int SCRAP_INDEX_LIST_IMAGE = 0;
        static final int SCRAP_INDEX_LIST_SIDE = 1;

        public ListPanelController(CardItemViewCache cache, Rect[] frames, int type, float aspect) {
            mPanels = new Panel[PANEL_COUNT];
            if (type >= 0 && !cache.isEmpty(type)) {
                final View[] views = cache.pop(type);
                mPanels[SCRAP_INDEX_LIST_IMAGE] = new ImagePanel(frames, views[SCRAP_INDEX_LIST_IMAGE], LEVEL_COUNT, aspect);
                mPanels[SCRAP_INDEX_LIST_SIDE] = new ListSidePanel(frames, views[SCRAP_INDEX_LIST_SIDE], aspect);
            } else {
                mPanels[SCRAP_INDEX_LIST_IMAGE] = new ImagePanel(frames, null, LEVEL_COUNT, aspect);
                mPanels[SCRAP_INDEX_LIST_SIDE] = new ListSidePanel(frames, null, aspect);
            }
        }
    }

    /**
     * One FreePanel per level, each showing a view only at its own level.
     */
    class FreePanelController extends PanelController {

        public FreePanelController(Rect[] frames, int count) {
            mPanels = new Panel[count];
            for (int i = 0; i < count; ++i) {
                mPanels[i] = new FreePanel(frames, null, i, count);
            }
        }

        @Override
        public View[] scrap() {
            // Views are still removed from this ViewGroup, but null tells onDetached not to cache
            // them.
            super.scrap();
            return null;
        }
    }

    abstract class PanelController {

        /**
         * Indexed by the SCRAP_INDEX constants of each controller; every controller subclass fills
         * it in its constructor.
         */
        Panel[] mPanels;

        public boolean update(final int level, boolean animating) {
            boolean invalidate = false;
            if (mPanels != null) {
                for (final Panel p : mPanels) {
                    // The non-short-circuit |= makes every panel update even after one has already
                    // reported a change.
                    invalidate |= p.dispatchUpdate(level, animating);
                }
            }
            return invalidate;
        }

        public boolean update(final int currentLevel, final int nextLevel, final float ratio) {
            boolean invalidate = false;
            if (mPanels != null) {
                for (final Panel p : mPanels) {
                    invalidate |= p.dispatchUpdate(currentLevel, nextLevel, ratio);
                }
            }
            return invalidate;
        }

        public View[] scrap() {
            final View[] views;
            if (mPanels == null) {
                views = null;
            } else {
                views = new View[mPanels.length];
                for (int i = 0; i < mPanels.length; ++i) {
                    // A panel that never created a view returns the cached view it was given, so
                    // unused cached views go back to the cache too.
                    views[i] = mPanels[i].recycle();
                }
            }
            return views;
        }

        View getAdjacentViewById(int id) {
            View view;
            // Panels are checked in array order and the first matching id wins.
            for (final Panel panel : mPanels) {
                view = panel.getAdjacentView();
                if (view != null && view.getId() == id) {
                    return view;
                }
            }
            return null;
        }

        public void dispatchBindView() {
            if (mPanels != null) {
                for (final Panel p : mPanels) {
                    p.dispatchBindView();
                }
            }
        }
    }

    abstract class Panel {

        /**
         * Alpha per level, or null to leave the view's alpha unchanged.
         */
        protected float[] mAlpha;
        /**
         * Rect per level in this view's coordinates; null at levels where the panel has no place,
         * so shownAtLevel must reject any pair that reaches a null rect.
         */
        protected final Rect[] mPos;
        private final RectF mTmpRect = new RectF();
        /**
         * True while mView is a child of this ViewGroup; a created view with this false is an
         * adjacent view kept ready.
         */
        private boolean mAttached;
        /**
         * Cached view handed in at construction; it is bound instead of a new view being created.
         */
        private final View mConvertView;
        /**
         * Created lazily on first show or by prepareAdjacent, and kept across detach until
         * recycle.
         */
        private View mView;

        Panel(final View convertView, final int count) {
            mConvertView = convertView;
            mPos = new Rect[count];
        }

        void layout(final View v, final Rect r) {
            v.layout(r.left, r.top, r.right, r.bottom);
        }

        void layout(final View v, final RectF r) {
            // Adding 0.5 then truncating rounds each non-negative edge to the nearest pixel, so
            // 10.5 becomes 11 and 10.4 becomes 10.
            v.layout((int) (r.left + 0.5f), (int) (r.top + 0.5f), (int) (r.right + 0.5f), (int) (r.bottom + 0.5f));
        }

        void layoutIfNeeded(final View v, final View convertView) {
            // A new view has never been measured, so it is always laid out; a cached view only
            // when it requested layout.
            if (convertView == null || v.isLayoutRequested()) {
                doLayout(v, layoutRect());
            }
        }

        abstract View getView(View convertView);

        private void dispatchGetView() {
            // invalidate makes a rebound cached view redraw even if its layout is unchanged.
            mView = getView(mConvertView);
            mView.invalidate();
            // Index 0 puts drawBelow panels under every other child; -1 appends on top. The final
            // true keeps the add from requesting layout.
            addViewInLayout(mView, drawBelow() ? 0 : -1, mDummyParams, true);
            layoutIfNeeded(mView, mConvertView);
            mAttached = true;
        }

        boolean updateAttachment(final boolean shown) {
            boolean invalidate = false;
            if (shown) {
                // The first show creates the view already attached, so the next check is then
                // skipped.
                if (mView == null) {
                    dispatchGetView();
                    invalidate = true;
                }
                if (!mAttached) {
                    attachViewToParent(mView, drawBelow() ? 0 : -1, mDummyParams);
                    mAttached = true;
                    invalidate = true;
                }
            } else {
                if (mAttached) {
                    // The view is only detached, not removed, so it keeps its binding and layout
                    // for the next show.
                    detachViewFromParent(mView);
                    mAttached = false;
                    invalidate = true;
                }
            }
            return invalidate;
        }

        boolean dispatchUpdate(final int level, boolean animating) {
            // A resting level is the transition from that level to itself at ratio 0.
            final boolean invalidate = dispatchUpdate(level, level, 0);
            // After an animation settles, views for neighbouring levels are prepared so the next
            // transition starts with them ready.
            if (!animating)
                prepareAdjacent(level);
            return invalidate;
        }

        private void prepareAdjacent(final int level) {
            // Creates the view if it would be shown in a transition to or from a level one above
            // or below; level - 1 may be -1 because shownAtLevel only compares ints.
            if (mView == null
                    && (shownAtLevel(level, level + 1) || shownAtLevel(level + 1, level)
                    || shownAtLevel(level, level - 1) || shownAtLevel(level - 1, level))) {
                dispatchGetView();
                // Created but detached at once, so it is bound and laid out but not drawn;
                // getAdjacentView then returns it.
                detachViewFromParent(mView);
                mAttached = false;
            }
        }

        boolean dispatchUpdate(final int currentLevel, final int nextLevel, final float ratio) {
            final boolean shown = shownAtLevel(currentLevel, nextLevel);
            final boolean invalidate = updateAttachment(shown);
            if (shown) {
                // Only a shown panel is moved; a hidden one keeps its last position.
                update(mView, currentLevel, nextLevel, ratio);
                postUpdate(mView, currentLevel, nextLevel);
            }
            return invalidate;
        }

        final void update(final View view, final int currentLevel, final int nextLevel, final float ratio) {
            // Both rects must be non-null for any pair shownAtLevel accepts.
            final Rect p = mPos[currentLevel];
            final Rect dp = mPos[nextLevel];
            final RectF pos = mTmpRect;
            // The interpolated rect is written into the reused mTmpRect, so no RectF is allocated
            // per frame.
            AnimUtil.linear(p, dp, ratio, pos);
            view.setX(pos.left);
            view.setY(pos.top);
            // Transition scale from the current rect size toward the next rect size, by ratio.
            final float sx = AnimUtil.linear(1.0f, 1.0f * dp.width() / p.width(), ratio);
            final float sy = AnimUtil.linear(1.0f, 1.0f * dp.height() / p.height(), ratio);
            final Rect lp = layoutRect();
            // The view is measured and laid out at layoutRect's size, so this first stretches it
            // to the current rect: a 100-px layout width with a 200-px current rect gives ox = 2.
            // With pivot at 0,0 set in getView, scaling keeps the top-left at the setX/setY point.
            final float ox = 1.0f * p.width() / lp.width();
            final float oy = 1.0f * p.height() / lp.height();
            view.setScaleX(sx * ox);
            view.setScaleY(sy * oy);
            if (mAlpha != null) {
                final float alpha = AnimUtil.linear(mAlpha[currentLevel], mAlpha[nextLevel], ratio);
                view.setAlpha(alpha);
            }
        }

        abstract boolean shownAtLevel(int currentLevel, int nextLevel);

        abstract Rect layoutRect();

        void doLayout(final View v, final Rect r) {
            // EXACTLY specs force the child to the rect size whatever it asks for.
            final int wspec = MeasureSpec.makeMeasureSpec(r.width(), MeasureSpec.EXACTLY);
            final int hspec = MeasureSpec.makeMeasureSpec(r.height(), MeasureSpec.EXACTLY);
            v.measure(wspec, hspec);
            layout(v, r);
        }

        void doLayout(final View v, final RectF r) {
            final int wspec = MeasureSpec.makeMeasureSpec((int) (r.width() + 0.5f), MeasureSpec.EXACTLY);
            final int hspec = MeasureSpec.makeMeasureSpec((int) (r.height() + 0.5f), MeasureSpec.EXACTLY);
            v.measure(wspec, hspec);
            layout(v, r);
        }

        /**
         * Compares the view's laid-out size, not its measured size.
         */
        boolean sameSize(final View view, final Rect r) {
            return view.getWidth() == r.width() && view.getHeight() == r.height();
        }

        View recycle() {
            final View view;
            if (mView != null) {
                if (mAttached) {
                    // An attached view is removed normally; a detached one needs
                    // removeDetachedView to finish its removal.
                    removeViewInLayout((mView));
                } else {
                    removeDetachedView(mView, false);
                }
                // disposeView runs before the view goes to the cache, so image views release their
                // content there.
                disposeView(mView);
                mAttached = false;
                view = mView;
            } else {
                view = mConvertView;
            }
            return view;
        }

        View newAndBindView(final View view) {
            // A given view is rebound to the current item; with none, the adapter creates one. The
            // panel type from getType selects the layout in both calls.
            View ret = view;
            int type = getType();
            if (ret == null) {
                ret = mAdapter.newView(type, getContext(), mItem);
            }
            // A null from newView is returned as is, without binding.
            if (ret != null) {
                mAdapter.bindView(type, ret, mItem);
            }
            return ret;
        }

        void disposeView(View view) {
            // NOP
        }

        /**
         * Panels that return true are inserted at child index 0 and drawn under the others.
         */
        protected boolean drawBelow() {
            return false;
        }

        /**
         * Panel kind passed to the adapter's newView and bindView: 0 image, 1 overlay, 2 bottom, 3
         * side and list side, 5 free.
         */
        abstract int getType();

        void dispatchBindView() {
            if (mView != null) {
                // The old content is disposed before the new item is bound into the same view.
                disposeView(mView);
                newAndBindView(mView);
                // Passing mView as the convert view lays it out again only when the rebind
                // requested layout, or, for the overlay, when its size differs.
                layoutIfNeeded(mView, mView);
            }
        }

        void postUpdate(View view, int currentLevel, int nextLevel) {
        }

        View getAdjacentView() {
            // Only a created but detached view counts as adjacent; attached views and views not
            // yet created give null.
            return !mAttached ? mView : null;
        }
    }

    class ImagePanel extends Panel {

        /**
         * One rect per level, each computed from that level's frame and the aspect.
         */
        ImagePanel(final Rect[] frames, final View convertView, final int count, float aspect) {
            super(convertView, count);
            for (int i = 0; i < count; ++i) {
                mPos[i] = place(frames[i], aspect);
            }
        }

        Rect place(final Rect frame, final float aspect) {
            final int w = frame.width();
            // The image height is the shorter frame side and its width that times aspect, anchored
            // left, or right in RTL. A 300x400 frame with aspect 1 gives (0,0,300,300); with
            // aspect 0.5 in RTL it gives (150,0,300,300).
            final int s = Math.min(frame.width(), frame.height());
            int imageWidth = (int) (s * aspect);
            final boolean mirror = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            return mirror ? new Rect(w - imageWidth, 0, w, s) : new Rect(0, 0, imageWidth, s);
        }

        @Override
        boolean shownAtLevel(int currentLevel, int nextLevel) {
            // The image shows at every level and in every transition.
            return true;
        }

        @Override
        Rect layoutRect() {
            return mPos[0];
        }

        @Override
        int getType() {
            return 0;
        }

        @Override
        public View getView(View convertView) {
            final View view = newAndBindView(convertView);
            // Pivot and invalidator are set only on newly created views; cached views already have
            // them.
            if (convertView == null) {
                view.setPivotX(0);
                view.setPivotY(0);
                if (view instanceof ICardAnimatable) {
                    ((ICardAnimatable) view).setInvalidator(mInvalidator);
                }
            }
            return view;
        }

        @Override
        void layoutIfNeeded(View v, View convertView) {
            // Always placed at the level-0 rect without measuring, unlike the base version.
            layout(v, layoutRect());
        }

        @Override
        void disposeView(View view) {
            if (view instanceof ICardAnimatable) {
                final ICardAnimatable dsv = (ICardAnimatable) view;
                dsv.dispose();
            }
        }

        @Override
        void postUpdate(View view, int currentLevel, int nextLevel) {
            // Lets an image view react to the level pair after it has been moved.
            if (view instanceof CardImageView) {
                ((CardImageView) view).onUpdate(currentLevel, nextLevel);
            }
        }
    }

    class OverlayPanel extends Panel {

        OverlayPanel(final Rect[] frames, final View convertView) {
            super(convertView, 4);
            // Height of the area below the square image at level 1, reused at levels 0 to 2. A
            // 200x260 frame gives 60, placed as (0,200,200,260).
            final float overlayHeight = frames[1].height() - frames[1].width();
            mPos[0] = place(frames[0], overlayHeight);
            mPos[1] = place(frames[1], overlayHeight);
            mPos[2] = placeBelowImage(frames[2], overlayHeight);
            // No rect at level 3.
            mPos[3] = null;
            // Alpha 0 at level 0 makes the overlay fade in during the 0-to-1 transition.
            mAlpha = new float[] {0.0f, 1.0f, 1.0f, 1.0f};
        }

        private Rect place(final Rect frame, final float overlayHeight) {
            return new Rect(0, (int) (frame.height() - overlayHeight + 0.5f), frame.width(), frame.height());
        }

        @Override
        boolean shownAtLevel(int currentLevel, int nextLevel) {
            // Shown at level 1 and while going from 0 to 1.
            return currentLevel == 1 || currentLevel == 0 && nextLevel == 1;
        }

        @Override
        Rect layoutRect() {
            return mPos[1];
        }

        @Override
        void layoutIfNeeded(View v, View convertView) {
            // Also relaid when a cached view's size differs from the level-1 rect.
            if (convertView == null || !sameSize(v, mPos[1]) || v.isLayoutRequested()) {
                doLayout(v, mPos[1]);
            }
        }

        @Override
        int getType() {
            return 1;
        }

        @Override
        public View getView(View convertView) {
            final View view = newAndBindView(convertView);
            if (convertView == null) {
                view.setPivotX(0);
                view.setPivotY(0);
                view.setBackgroundColor(Constants.PANEL_BACKGROUND_COLOR);
            }
            return view;
        }
    }

    class BottomPanel extends Panel {

        BottomPanel(final Rect[] frames, final View convertView) {
            super(convertView, 4);
            mPos[0] = null;
            // At level 1 it sits under the image square, with the height of the level-2 strip
            // below the square.
            mPos[1] = placeBelowImage(frames[1], frames[2].height() - frames[2].width());
            // Passing frames[2] as both frame and guide places the strip in the frame's height
            // minus width at its bottom, the same rect for levels 2 and 3.
            mPos[2] = placeBottom(frames[2], frames[2], true);
            mPos[3] = placeBottom(frames[2], frames[2], true);
            // Alpha 0 at level 3 makes the panel fade out going from 2 to 3.
            mAlpha = new float[] {1.0f, 1.0f, 1.0f, 0.0f};
        }

        @Override
        public boolean shownAtLevel(int currentLevel, int nextLevel) {
            // Shown at level 2 and while going from 3 back to 2.
            return currentLevel == 2 || currentLevel == 3 && nextLevel == 2;
        }

        @Override
        Rect layoutRect() {
            return mPos[2];
        }

        @Override
        int getType() {
            return 2;
        }

        @Override
        public View getView(View convertView) {
            final View view = newAndBindView(convertView);
            if (convertView == null) {
                view.setPivotX(0);
                view.setPivotY(0);
                view.setBackgroundColor(Constants.PANEL_BACKGROUND_COLOR);
            }
            return view;
        }
    }

    class SidePanel extends Panel {

        SidePanel(final Rect[] frames, final View convertView) {
            super(convertView, 4);
            mPos[0] = null;
            mPos[1] = null;
            mPos[2] = place(frames[2]);
            mPos[3] = place(frames[3]);
            // Alpha 0 at level 2 makes the panel fade in going from 2 to 3.
            mAlpha = new float[] {1.0f, 1.0f, 0.0f, 1.0f};
        }

        private Rect place(final Rect frame) {
            final int w = frame.width();
            // A square of the shorter side, anchored right, or left in RTL. A 500x300 frame gives
            // (200,0,500,300) in LTR.
            final int s = Math.min(frame.width(), frame.height());
            final boolean mirror = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            return mirror ? new Rect(0, 0, s, s) : new Rect(w - s, 0, w, s);
        }

        @Override
        boolean shownAtLevel(int currentLevel, int nextLevel) {
            // Shown in any transition that starts or ends at level 3.
            return currentLevel == 3 || nextLevel == 3;
        }

        @Override
        Rect layoutRect() {
            return mPos[3];
        }

        @Override
        protected boolean drawBelow() {
            // Drawn beneath the image and other panels it may overlap while moving.
            return true;
        }

        @Override
        int getType() {
            return 3;
        }

        @Override
        View getView(View convertView) {
            final View view = newAndBindView(convertView);
            if (convertView == null) {
                view.setPivotX(0);
                view.setPivotY(0);
                view.setBackgroundColor(Constants.PANEL_BACKGROUND_COLOR);
            }
            return view;
        }
    }

    class FreePanel extends Panel {

        private final int mLevel;

        FreePanel(final Rect[] frames, final View convertView, final int level, final int count) {
            super(convertView, count);
            // Alpha is 0 at every level except this panel's own, where it is 1, so the free panels
            // cross-fade between levels.
            mAlpha = new float[count];
            for (int i = 0; i < count; ++i) {
                mPos[i] = place(frames[i]);
                mAlpha[i] = 0;
            }
            // Must be less than count, or the alpha and rect lookups go out of range.
            mLevel = level;
            mAlpha[mLevel] = 1.0f;
        }

        private Rect place(final Rect frame) {
            return new Rect(0, 0, frame.width(), frame.height());
        }

        @Override
        boolean shownAtLevel(int currentLevel, int nextLevel) {
            // Shown in any transition that starts or ends at its own level.
            return currentLevel == mLevel || nextLevel == mLevel;
        }

        @Override
        Rect layoutRect() {
            return mPos[mLevel];
        }

        @Override
        int getType() {
            return 5;
        }

        @Override
        public View getView(View convertView) {
            final View view = newAndBindView(convertView);
            if (convertView == null) {
                view.setPivotX(0);
                view.setPivotY(0);
                view.setBackgroundColor(Constants.PANEL_BACKGROUND_COLOR);
            }
            return view;
        }
    }

    class ListSidePanel extends Panel {

        ListSidePanel(final Rect[] frames, final View convertView, final float aspect) {
            super(convertView, 1);
            // One rect only, since the list layout has a single level.
            mPos[0] = place(frames[0], aspect);
            mAlpha = new float[] {1.0f};
        }

        private Rect place(final Rect frame, final float aspect) {
            final int w = frame.width();
            final int h = frame.height();
            final boolean mirror = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            // Fills the frame beside an image that is as tall as the frame and aspect times as
            // wide. A 600x200 frame with aspect 1.5 gives imageWidth 300 and (300,0,600,200) in
            // LTR, or (0,0,300,200) in RTL.
            int imageWidth = (int) (h * aspect);
            return mirror ? new Rect(0, 0, w - imageWidth, h) : new Rect(imageWidth, 0, w, h);
        }

        @Override
        boolean shownAtLevel(int currentLevel, int nextLevel) {
            return true;
        }

        @Override
        Rect layoutRect() {
            return mPos[0];
        }

        @Override
        protected boolean drawBelow() {
            return true;
        }

        @Override
        int getType() {
            // Shares type 3 with SidePanel, so the adapter builds both side panels through the
            // same type.
            return 3;
        }

        @Override
        View getView(View convertView) {
            final View view = newAndBindView(convertView);
            if (convertView == null) {
                view.setPivotX(0);
                view.setPivotY(0);
            }
            return view;
        }
    }
}
