/*
 * Supplies scene thumbnails to a list view, one row per scene left after the scene info's skip
 * interval is applied. init() must run before the first getView(), which throws otherwise; for
 * video scenes it creates one frame loader that every row's bitmap request shares, and destroy()
 * releases it. Each row gets a frame drawable chosen from the marked position and the thumbnail's
 * aspect ratio, and an image loaded through BitmapManager, either straight from the scene Uri or
 * as a video frame at the scene's play position. Focus gained on a row's frame is reported to the
 * registered listener as that row's position.
 */
package com.sonyericsson.video.scenesearch;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.bitmapmanager.BitmapLoadOption;
import com.sonyericsson.video.bitmapmanager.BitmapManager;
import com.sonyericsson.video.bitmapmanager.ImageViewController;
import com.sonyericsson.video.bitmapmanager.LruBitmapCache;
import com.sonyericsson.video.media.VideoFrameLoader;

/**
 * SceneSearchAdapter.
 */
class SceneSearchAdapter extends BaseAdapter {

    /**
     * Means no row is marked; mMarkedPosition starts at this value and clearMarkedPosition() sets
     * it back.
     */
    public static final int INVALID_INDEX = -1;

    /**
     * Scene play positions come in milliseconds and are multiplied by this to microseconds before
     * the frame Uri is built.
     */
    private static final int ONE_MILLI_IN_MICRO = 1000;

    /**
     * Define specific position indexes which should be loaded on top prioritization queue.
     */
    private static final int TOP_PRIORITY_LOAD_POSITION = 3;

    /**
     * The 16:9 test cross-multiplies instead of dividing: 240x135 gives 240*9 = 2160 and 135*16 =
     * 2160, so it matches, while 240x180 does not.
     */
    private static final int ASPECT_RATIO_16_9_WIDTH = 16;

    private static final int ASPECT_RATIO_16_9_HEIGHT = 9;

    private final Context mContext;

    private final int mLayoutId;

    private final SceneInfo mSceneSearchInfo;

    private final BitmapLoadOption mLoadOption;

    private final LruBitmapCache mBitmapCache;

    private final LayoutInflater mInflater;

    private boolean mIsInitialized;

    private int mMarkedPosition = INVALID_INDEX;

    private OnFocusChangeListener mOnFocusChangeListener;

    private VideoFrameLoader mFrameLoader;

    /**
     * Ctor.
     *
     * @param context {@link Context}.
     * @param layoutId layout id of list item.
     * @param info scene search information.
     * @param bitmapCache the {@link LruBitmapCache} to save thumbnail images up to a certain maximum size.
     */
    public SceneSearchAdapter(final Context context, final int layoutId, final SceneInfo info,
            final LruBitmapCache bitmapCache) {
        if (context == null)
            throw new IllegalArgumentException("Context not allowed to be null.");
        if (info == null)
            throw new IllegalArgumentException("SceneSearchInfo not allowed to be null.");
        if (bitmapCache == null)
            throw new IllegalArgumentException("LruBitmapCache not allowed to be null.");

        mContext = context;
        mLayoutId = layoutId;
        mSceneSearchInfo = info;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Built once from the scene thumbnail size and reused for every row's load request.
        BitmapLoadOption.Builder builder = new BitmapLoadOption.Builder(mSceneSearchInfo.getWidth(),
                mSceneSearchInfo.getHeight());
        mLoadOption = builder.build();
        mBitmapCache = bitmapCache;
    }

    /**
     * Initializes this.
     */
    public void init() {
        mIsInitialized = true;
        // For video, the loader is created from scene 0's Uri. For image scenes mFrameLoader stays
        // null, and requests pass that null on.
        if (SceneInfo.Type.Video.equals(mSceneSearchInfo.getType())) {
            mFrameLoader = VideoFrameLoader.create(mSceneSearchInfo.getUri(0));
        }
    }

    /**
     * Destroys this.
     */
    public void destroy() {
        if (mFrameLoader != null) {
            // Nulling the loader lets a later init() create a fresh one, and clearing the flag
            // makes getView() throw until then.
            mFrameLoader.destroy(BitmapManager.getInstance());
            mFrameLoader = null;
        }
        mIsInitialized = false;
    }

    @Override
    public int getCount() {
        // Counts rows after the skip interval, so 30 scenes with a skip interval of 4 give 8 rows
        // (30 / 4 = 7, plus 1 for the remainder).
        return mSceneSearchInfo.getCount(false);
    }

    @Override
    public Object getItem(final int position) {
        // Rows are built from the position alone, so no item object is exposed.
        return null;
    }

    @Override
    public long getItemId(final int position) {
       return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        if (!mIsInitialized)
            throw new IllegalStateException("SceneSearchAdapter sets to ListView without initialize.");

        View ret;
        if (convertView == null) {
            ret = mInflater.inflate(mLayoutId, parent, false);
            // Focus is requested only when the row is freshly inflated, not when a recycled view
            // is reused.
            if (position == mMarkedPosition) {
                ret.requestFocus();
            }
        } else {
            ret = convertView;
        }
        int width = mSceneSearchInfo.getWidth();
        int height = mSceneSearchInfo.getHeight();
        // Only the marked row gets an aspect-specific selector; every other row uses the default
        // one.
        int imageResource = getSelectorDrawableId(position, width * ASPECT_RATIO_16_9_HEIGHT ==
                height * ASPECT_RATIO_16_9_WIDTH, position == mMarkedPosition);
        final ImageView frameView = (ImageView)ret.findViewById(R.id.scene_search_frame);
        if (frameView != null) {
            frameView.setImageResource(imageResource);
        }
        if (mOnFocusChangeListener != null) {
            // A new wrapper is attached on each bind and captures this call's position, so a
            // recycled view reports the row it now shows. It forwards only focus gain, not loss.
            final int pos = position;
            View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(final View view, final boolean hasFocus) {
                    if (hasFocus) {
                        mOnFocusChangeListener.onFocusChange(pos);
                    }
                }
            };
            if (frameView != null) {
                frameView.setOnFocusChangeListener(onFocusChangeListener);
            }
        }
        Uri uri = mSceneSearchInfo.getUri(position);
        final ImageView imageView = (ImageView)ret.findViewById(R.id.scene_search_image);
        // set bitmap regardless of view visibility
        if (imageView != null && uri != null && !TextUtils.isEmpty(uri.toString())) {
            final BitmapManager bitmapManager = BitmapManager.getInstance();
            // Clears the old bitmap so a recycled view does not show the previous row's image
            // while the new one loads.
            imageView.setImageBitmap(null);
            if (SceneInfo.Type.Image.equals(mSceneSearchInfo.getType()) ) {
                bitmapManager.loadBitmap(uri, "image/jpeg", mLoadOption,
                        new ImageViewController(mContext.getResources(), imageView), null, mBitmapCache, true);
            } else if (SceneInfo.Type.Video.equals(mSceneSearchInfo.getType()) ) {
                // The cast to long comes before the multiply because an int in microseconds would
                // overflow past about 35 minutes. For example, row 5 with a skip interval of 1 is
                // 50000 ms, which becomes 50,000,000 µs.
                final long playPosition = mSceneSearchInfo.getPlayPosition(position) * (long) ONE_MILLI_IN_MICRO;
                uri = VideoFrameLoader.createVideoFrameUri(uri, playPosition);
                requestBitmapFromFrame(uri, position, imageView, bitmapManager);
            }
        }

        return ret;
    }

    private int getSelectorDrawableId(final int position, final boolean is16x9, final boolean isStateSelected) {
        int selectorDrawableId;
        if(isStateSelected) {
            if (is16x9) {
                selectorDrawableId = R.drawable.scene_search_16_9_selector;
            } else {
                selectorDrawableId = R.drawable.scene_search_4_3_selector;
            }
        } else {
            selectorDrawableId = R.drawable.scene_search_default_selector;
        }
        return selectorDrawableId;
    }

    private void requestBitmapFromFrame(final Uri uri, final int position, final ImageView imageView,
            final BitmapManager bitmapManager) {
        // Rows 0, 3, 6 and so on go to the front of the load queue, while rows 1, 2, 4 and 5 are
        // queued normally.
        if (position % TOP_PRIORITY_LOAD_POSITION == 0) {
            bitmapManager.loadBitmapAtFrontOfQueue(
                    uri,
                    "image/jpeg",
                    mLoadOption,
                    new ImageViewController(mContext.getResources(), imageView), mFrameLoader, mBitmapCache);
        } else {
            bitmapManager.loadBitmap(
                    uri,
                    "image/jpeg",
                    mLoadOption,
                    new ImageViewController(mContext.getResources(), imageView), mFrameLoader, mBitmapCache, true);
        }

    }

    /**
     * Mark specific scene image
     *
     * @param position marked position.
     */
    public void setMarkedPosition(final int position) {
        // The bound is the row count after skipping, not the whole scene count.
        if (position < 0 || position >= getCount()) {
            throw new IllegalArgumentException("Invalid position.");
        }
        mMarkedPosition = position;
    }

    /**
     * Returns marked position.
     *
     * @return marked position. returns INVALID_INDEX if marked position is not set.
     */
    public int getMarkedPosition() {
        return mMarkedPosition;
    }

    /**
     * Clear a marked position.
     */
    public void clearMarkedPosition() {
       mMarkedPosition = INVALID_INDEX;
   }

    /**
     * May be null, in which case getView() attaches no focus listener. A change only reaches rows
     * bound after it.
     */
    public void setOnFocusChangeListener(final OnFocusChangeListener listener) {
        mOnFocusChangeListener = listener;
    }

    /**
     * Receives adapter row positions, not play positions.
     */
    interface OnFocusChangeListener{
        void onFocusChange(int position);
    }
}
