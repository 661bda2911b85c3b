package com.sonyericsson.video.scenesearch;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.sonyericsson.video.bitmapmanager.LruBitmapCache;
import com.sonyericsson.video.widget.HorizontalListView;

/**
 * SceneSearchManager.
 */
public class SceneSearchManager {

    private final static float MILLIMETER_PER_INCH = 25.4f;

    private final static float THRESHOLD_WIDTH_PER_IMAGE = 2.0f;

    private final Context mContext;

    private final int mLayoutId;

    private final HorizontalListView mHorizontalListView;

    private SceneSearchAdapter mAdapter;

    private SceneInfo mSceneInfo;

    private final ImageView mBgView;

    private boolean mIsStarted;

    /**
     * Focusing an item centers the list on it with animation.
     */
    private final SceneSearchAdapter.OnFocusChangeListener mOnFocusChangeListener =
            new SceneSearchAdapter.OnFocusChangeListener() {
                @Override
            public void onFocusChange(final int pos) {
                moveToCenterByIndex(pos, true);
            }
    };

    /**
     * Ctor.
     *
     * @param context {@link Context}.
     * @param horizontalListView {@link HorizontalListView}.
     * @param bgView {@link ImageView}.
     * @param layoutId layout id of list item.
     */
    public SceneSearchManager(final Context context, final HorizontalListView horizontalListView,
            final ImageView bgView, final int layoutId) {
        if (context == null)
            throw new IllegalArgumentException("Context not allowed to be null.");
        if (horizontalListView == null)
            throw new IllegalArgumentException("HorizontalListView not allowed to be null.");
        if (bgView == null)
            throw new IllegalArgumentException("ImageView not allowed to be null.");

        mContext = context;
        mLayoutId = layoutId;
        mBgView = bgView;
        mHorizontalListView = horizontalListView;
    }

    /**
     * Register a callback to be invoked when the list is scrolled.
     *
     * @param onScrollListener The callback that will run
     */
    public void setOnScrollListener(final HorizontalListView.OnScrollListener onScrollListener) {
        mHorizontalListView.setOnScrollListener(onScrollListener);
    }

    /**
     * Register a callback to be invoked when an item in this AdapterView has
     * been clicked
     *
     * @param clickListener
     *            The OnItemClickListener that will be invoked.
     */
    public void setOnItemClickListener( final AdapterView.OnItemClickListener clickListener) {
        mHorizontalListView.setOnItemClickListener(clickListener);
    }

    /**
     * Register a callback to be invoked for touch event about background.
     *
     * @param bgTouchListener The callback that will run
     */
    public void setOnBgTouchListener(final View.OnTouchListener bgTouchListener) {
        mBgView.setOnTouchListener(bgTouchListener);
    }

    /**
     * Start scene search.
     */
    public void start(final SceneInfo info, final LruBitmapCache bitmapCache) {
        if (info == null || bitmapCache == null) {
            throw new IllegalArgumentException("Args not allowed to be null.");
        }
        // When the info is equal, the existing adapter and its bitmap cache are kept and the new
        // cache is ignored. SceneInfoLocal equality ignores the skip interval.
        if (!info.equals(mSceneInfo)) {
            setAdapter(info, bitmapCache);
        }
        mIsStarted = true;
    }

    /**
     * Stop scene search.
     */
    public void stop() {
        // Destroys the adapter and clears mSceneInfo, so a later start() with the same info builds
        // a new adapter.
        setAdapter(null, null);
        mIsStarted = false;
    }

    /**
     * Returns whether SceneSearch is started or not.
     *
     * @return true if SceneSearch is started otherwise false.
     */
    public boolean isStarted() {
        return mIsStarted;
    }

    /**
     * Set visibility of SceneSearch.
     *
     * @param visible true if you want to enable SceneSearch otherwise false.
     */
    public void setVisibility(final boolean visible) {
        // Every operation below throws IllegalStateException until start() has run.
        if (!mIsStarted) {
            throw new IllegalStateException("Not started.");
        }
        int visibility = visible ? View.VISIBLE : View.GONE;
        mHorizontalListView.setVisibility(visibility);
        mBgView.setVisibility(visibility);
    }

    /**
     * Move to center.
     *
     * @param position Specifies play position to move center.
     * @param animate Indicates that to position should be slide-to position or immediate
     * @return play position after moving.
     */
    public int moveToCenter(final int position, final boolean animate) {
        if (!mIsStarted) {
            throw new IllegalStateException("Not started.");
        }
        return moveToCenterByPlayPosition(position, animate);
    }

    /**
     * Move to center by index.
     *
     * @param index Specifies index to move center.
     * @param animate Indicates that to index should be slide-to index or immediate
     */
    public void moveToCenterByIndex(final int index, final boolean animate) {
        if (!mIsStarted) {
            throw new IllegalStateException("Not started.");
        }
        mHorizontalListView.setSelection(index, animate);
    }

    /**
     * Get the closest scene play position from time.
     *
     * @param playPosition playing position in milliseconds.
     * @return closest play position in milliseconds.
     *         this matches the time of scene search.
     */
    public int getClosestPlayPosition(final int playPosition) {
        if (!mIsStarted) {
            throw new IllegalStateException("Not started.");
        }
        // Snaps to the start of the containing scene. With addend 1, 25000 ms maps to index 2 and
        // returns 20000 ms.
        int index = mSceneInfo.getClosestIndex(playPosition);
        return mSceneInfo.getPlayPosition(index);
    }

    /**
     * Get the play position of index.
     *
     * @param index index. this must be from 0 to item count - 1.
     * @return play position in milliseconds.
     */
    public int getPlayPositionByIndex(final int index) {
        if (!mIsStarted) {
            throw new IllegalStateException("Not started.");
        }
        return mSceneInfo.getPlayPosition(index);
    }

    /**
     * Mark specific time's scene image.
     *
     * @param playPosition the time to specify scene.
     */
    public void setMarkedPosition(final int playPosition) {
        if (!mIsStarted) {
            throw new IllegalStateException("Not started.");
        }
        // The closest index can still be out of bounds for setMarkedPosition(), which checks it
        // again against the current count.
        int index = mSceneInfo.getClosestIndex(playPosition);
        mAdapter.setMarkedPosition(index);
    }

   /**
    * Clear a marked position.
    */
   public void clearMarkedPosition() {
       if (!mIsStarted) {
           throw new IllegalStateException("Not started.");
       }
       mAdapter.clearMarkedPosition();
   }

    /**
     * Reduce the number of images to prevent stutter.
     */
    public void optimizeNumOfImages(final int controllerWidthPixel, final DisplayMetrics metrics) {
        if (!mIsStarted) {
            throw new IllegalStateException("Not started.");
        }
        if (controllerWidthPixel <= 0) {
            throw new IllegalArgumentException("Invalid controllerWidthPixel.");
        }
        if (metrics == null) {
            throw new IllegalArgumentException("DisplayMetrics not allowed to be null.");
        }
        int addend = computeAddend(controllerWidthPixel, metrics);

        // Changes the item count of the shared SceneInfo, which getCount() reads directly.
        mSceneInfo.setSkipInterval(addend);
    }

    /**
     * Moves to center by play position.
     *
     * @param position
     *            Specifies play position to move center.
     * @param animate
     *            Indicates that to position should be slide-to position or immediate
     * @return play position after moving.
     */
    private int moveToCenterByPlayPosition(final int position, final boolean animate) {
        // The returned position is the start of the centered scene, not the requested position.
        int index = mSceneInfo.getClosestIndex(position);
        moveToCenterByIndex(index, animate);

        return mSceneInfo.getPlayPosition(index);
    }

    /**
     * Sets {@link SceneSearchAdapter} to {@link HorizontalListView}.
     *
     * @param info SceneSearchInfo.
     * @param bitmapCache
     *            the {@link LruBitmapCache} to save thumbnail images up to a certain maximum size.
     */
    private void setAdapter(final SceneInfo info, final LruBitmapCache bitmapCache) {
        // The old adapter is destroyed before it is replaced so its frame loader is released.
        if (mAdapter != null) {
            mAdapter.destroy();
        }
        mSceneInfo = info;

        if (mSceneInfo != null) {
            mAdapter = new SceneSearchAdapter(mContext, mLayoutId, mSceneInfo, bitmapCache);
            mAdapter.init();
            mAdapter.setOnFocusChangeListener(mOnFocusChangeListener);
        } else {
            mAdapter = null;
        }
        // Passing null detaches the list from any adapter.
        mHorizontalListView.setAdapter(mAdapter);
    }

    /**
     * Compute addend.
     *
     * @param pixel Size of pixel.
     * @param metrics Display metrics at the present time.
     * @return addend.
     */
    private int computeAddend(final int pixel, final DisplayMetrics metrics) {
        // only measure on horizontally
        Configuration configuration = mContext.getResources().getConfiguration();
        // Portrait uses xdpi and other orientations use ydpi, so the density matches the axis the
        // controller runs along.
        float dpi = Configuration.ORIENTATION_PORTRAIT == configuration.orientation ? metrics.xdpi : metrics.ydpi;
        float controllerWidthMillimeter = (pixel / dpi) * MILLIMETER_PER_INCH;
        // Uses the whole count, so repeated calls do not compound earlier skipping.
        float controllerWidthPerImage = controllerWidthMillimeter / mSceneInfo.getCount(true);
        int ret = 1;
        if (controllerWidthPerImage < THRESHOLD_WIDTH_PER_IMAGE) {
            // The compound assignment truncates to int, so the result is always at least 1. For
            // example, 1080 px at 400 dpi is 68.58 mm. Over 60 scenes that is 1.143 mm per image,
            // below 2.0. Then 1 + 2.0 / 1.143 = 2.75, which truncates to 2.
            ret += THRESHOLD_WIDTH_PER_IMAGE / controllerWidthPerImage;
        }

        return ret;
    }

}
