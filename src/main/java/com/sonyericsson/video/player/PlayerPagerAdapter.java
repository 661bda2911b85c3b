/*
 * Supplies one pager page per track. Each page is inflated from a layout that holds a video
 * surface and a placeholder image, and live pages are cached in a SparseArray keyed by position.
 * Pages are created lazily, either by instantiateItem or by getVideoSurfaceView. Each new page is
 * wired to the shared surface listener and marked secure when screen capture is not allowed, and
 * it starts hidden unless it sits at the pager's current item. getItemPosition answers from the
 * cache, which lets moveCurrentPositionTo re-key the current page and have the pager discard the
 * rest. The frame flag is applied to cached pages when toggled and to new pages when they are
 * created.
 */
package com.sonyericsson.video.player;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.widget.CustomizedPagerAdapter;

class PlayerPagerAdapter extends CustomizedPagerAdapter {
    /**
     * Read by createAndAddView, so pages created later match the current frame state.
     */
    private boolean mShowFrame;
    /**
     * Starts at 1 to match page 0, which the constructor builds eagerly.
     */
    private int mNumOfPages = 1;
    /**
     * Maps position to page for pages currently alive. getItemPosition depends on it, so an entry
     * missing from here makes the pager drop that page.
     */
    private SparseArray<ViewGroup> mViews;
    private final ViewPager mViewPager;
    private final LayoutInflater mInflater;
    private final VideoSurfaceView.VideoSurfaceListener mListener;
    private final int mFrameStrokeWidth;
    private final boolean mIsScreenCaptureAllowed;

    /**
     * Throws on a null context, pager or listener. Page 0 is built and its surface revealed before
     * the pager asks for any page.
     */
    PlayerPagerAdapter(final Context context, final ViewPager viewPager,
            final VideoSurfaceView.VideoSurfaceListener listener,
            final boolean isScreenCaptureAllowed) {
        if (context == null || viewPager == null || listener == null) {
            throw new IllegalArgumentException("Parameters not allowed to be null.");
        }
        mViews = new SparseArray<ViewGroup>();
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewPager = viewPager;
        mListener = listener;
        mIsScreenCaptureAllowed = isScreenCaptureAllowed;
        final Resources resources = context.getResources();
        mFrameStrokeWidth = resources.getDimensionPixelSize(R.dimen.player_frame_stroke_width);
        setupFirstView();
    }

    void setCurrentTrackNumber(final int trackNumber) {
        mViewPager.setCurrentItem(trackNumber);
    }

    void setNumOfPages(final int numOfPages) {
        // Notifies only on a real change, which avoids a needless pager refresh.
        if (numOfPages != mNumOfPages) {
            mNumOfPages = numOfPages;
            notifyDataSetChanged();
        }
    }

    /**
     * For example, with the pager at 2 and a move to 0, the page cached at 2 becomes the only
     * entry and is keyed 0. Every other page then gets POSITION_NONE and is destroyed, and the
     * same view stays on screen at its new index. The map is rebuilt before notifyDataSetChanged
     * so the pager reads the new keys. If nothing was cached at the old position, null is stored
     * and instantiateItem later builds a fresh page.
     */
    void moveCurrentPositionTo(final int position) {
        final int currentPos = mViewPager.getCurrentItem();
        if (position != currentPos) {
            final ViewGroup view = mViews.get(currentPos);
            mViews.clear();
            mViews.append(position, view);
            // The moved page may have been hidden by enableItemView or createAndAddView, so it is
            // made visible again.
            if (view != null && view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
            notifyDataSetChanged();
            mViewPager.setCurrentItem(position);
        }
    }

    @Override
    public int getItemPosition(final Object object) {
        int pos = PagerAdapter.POSITION_NONE;
        // SparseArray.indexOfValue compares by reference and scans linearly.
        final int index = mViews.indexOfValue((ViewGroup)object);
        if (index >= 0) {
            pos = mViews.keyAt(index);
        }
        return pos;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // A page may already exist because getVideoSurfaceView created it before the pager asked
        // for it. In that case it is reused and not inflated again.
        ViewGroup ret = mViews.get(position);
        if (ret == null) {
            ret = createAndAddView(position);
        }
        container.addView(ret, ViewPager.LayoutParams.MATCH_PARENT,
                ViewPager.LayoutParams.MATCH_PARENT);

        return ret;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        // The placeholder is shown again before the page is detached. The cache entry is then
        // removed only if the page is still there, since moveCurrentPositionTo may already have
        // cleared it.
        if (object != null) {
            // Show the dummy image.
            final ImageView imageView =
                    (ImageView)((ViewGroup)object).findViewById(R.id.dummy_view);

            imageView.setVisibility(View.VISIBLE);
        }
        final ViewGroup view = (ViewGroup)object;
        container.removeView(view);
        final int index = mViews.indexOfValue(view);
        if (index >= 0) {
            mViews.removeAt(index);
        }
    }

    @Override
    public View getView(final int position) {
        // Cache lookup only; returns null for a position that has no page.
        return mViews.get(position);
    }

    @Override
    public int getCount() {
        return mNumOfPages;
    }

    @Override
    public boolean isViewFromObject (final View view, final Object object) {
        // The page view itself is the key object returned by instantiateItem.
        return view.equals(object);
    }

    /**
     * Unlike getView, this creates and caches the page when it is missing, even for a position the
     * pager has not instantiated yet.
     */
    VideoSurfaceView getVideoSurfaceView(final int position) {
        ViewGroup viewGroup = mViews.get(position);
        if (viewGroup == null) {
            viewGroup = createAndAddView(position);
        }
        return (VideoSurfaceView)viewGroup.findViewById(R.id.video_surface_view);
    }

    /**
     * Shows the surface and hides the placeholder, or the reverse in hideVideoSurfaceView. Both do
     * nothing for an uncached position.
     */
    void showVideoSurfaceView(final int position) {
        final ViewGroup viewGroup = mViews.get(position);
        if (viewGroup != null) {
            viewGroup.findViewById(R.id.dummy_view).setVisibility(View.GONE);
            viewGroup.findViewById(R.id.video_surface_view).setVisibility(View.VISIBLE);
        }
    }

    void hideVideoSurfaceView(final int position) {
        final ViewGroup viewGroup = mViews.get(position);
        if (viewGroup != null) {
            viewGroup.findViewById(R.id.dummy_view).setVisibility(View.VISIBLE);
            viewGroup.findViewById(R.id.video_surface_view).setVisibility(View.GONE);
        }
    }

    /**
     * Goes through getVideoSurfaceView, so it can create the current page as a side effect.
     */
    boolean isCurrentSurfaceView(final VideoSurfaceView surfaceView) {
        boolean ret = false;
        final int currentPos = mViewPager.getCurrentItem();
        final VideoSurfaceView currentView = getVideoSurfaceView(currentPos);
        if (currentView.equals(surfaceView)) {
            ret = true;
        }
        return ret;
    }

    void showPlayerFrame() {
        // Work runs only when the flag changes. Pages created later pick the flag up in
        // createAndAddView.
        if (!mShowFrame) {
            mShowFrame = true;
            final int size = mViews.size();
            for (int i = 0; i < size; i++) {
                final View view = mViews.valueAt(i);
                if (view != null) {
                    showFrame(view);
                }
            }
        }
    }

    void hidePlayerFrame() {
        if (mShowFrame) {
            mShowFrame = false;
            final int size = mViews.size();
            for (int i = 0; i < size; i++) {
                final View view = mViews.valueAt(i);
                if (view != null) {
                    hideFrame(view);
                }
            }
        }
    }

    private void showFrame(final View view) {
        // Equal padding of the stroke width on every side leaves room for the frame background
        // around the content, and the page becomes focusable.
        view.setPadding(mFrameStrokeWidth,
                mFrameStrokeWidth,
                mFrameStrokeWidth,
                mFrameStrokeWidth);
        view.setBackgroundResource(R.drawable.player_frame_selector);
        view.setFocusable(true);
    }

    /**
     * Reverses showFrame: no padding, no background and not focusable.
     */
    private void hideFrame(final View view) {
        view.setPadding(0, 0, 0, 0);
        view.setBackground(null);
        view.setFocusable(false);
    }

    /**
     * Detaches the listener from every cached surface, then empties the cache. The page views
     * themselves are not removed from the pager here.
     */
    void destroy() {
        ViewGroup viewGroup;
        int pos;
        for (int idx = 0; idx < mViews.size(); idx++) {
            pos = mViews.keyAt(idx);
            viewGroup = mViews.get(pos);
            if (viewGroup != null) {
                final VideoSurfaceView videoSurfaceView =
                        (VideoSurfaceView)viewGroup.findViewById(R.id.video_surface_view);

                videoSurfaceView.setSurfaceListener(null);
            }
        }
        mViews.clear();
    }

    void enableItemView(final int position, final boolean isEnable) {
        final ViewGroup view = mViews.get(position);
        // Visibility is set only when it differs from the current value, and nothing happens for
        // an uncached position.
        final int i = isEnable ? View.VISIBLE : View.GONE;
        if (view != null && view.getVisibility() != i) {
            view.setVisibility(i);
        }
    }

    private ViewGroup createAndAddView(final int position) {
        // Inflated without a parent because instantiateItem attaches it to the container with
        // match-parent size.
        final ViewGroup viewGroup =
                (ViewGroup)mInflater.inflate(R.layout.player_page, null);
        final ImageView imageView =
                (ImageView)viewGroup.findViewById(R.id.dummy_view);
        // The placeholder starts visible. The surface is revealed separately through
        // showVideoSurfaceView.
        imageView.setVisibility(View.VISIBLE);

        final VideoSurfaceView videoSurfaceView =
                (VideoSurfaceView)viewGroup.findViewById(R.id.video_surface_view);
        videoSurfaceView.setSurfaceListener(mListener);


        // setSecure(true) keeps the surface contents out of screenshots when capture is
        // disallowed.
        if (!mIsScreenCaptureAllowed) {
            videoSurfaceView.setSecure(true);
        }

        if (mShowFrame) {
            showFrame(viewGroup);
        }
        // Pages built ahead of time for positions other than the current item start GONE.
        final int currentPos = mViewPager.getCurrentItem();
        if (currentPos != position) {
            viewGroup.setVisibility(View.GONE);
        }
        mViews.append(position, viewGroup);
        return viewGroup;
    }

    private void setupFirstView() {
        createAndAddView(0);
        showVideoSurfaceView(0);
    }
}
