package com.sonyericsson.video.browser;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.LruCache;
import android.widget.ImageView;

import com.prirevik.album.BitmapLoaderOptions;
import com.prirevik.album.BitmapRequestListener;
import com.prirevik.album.Source;
import com.prirevik.album.SourceInfo;
import com.prirevik.album.source.FileSource;
import com.prirevik.graphics.BitmapRecycler;
import com.sonyericsson.video.R;
import com.sonyericsson.video.common.Utils;

import java.lang.ref.WeakReference;

/**
 * BitmapManager. Used to load and show posters
 */
public class BitmapManager {

    /**
     * The directory for poster cache
     */
    private static final String DECODER_CACHE_PATH = "/prirevik";

    /**
     * Disk cache limit of 100 MiB, handed to the cached loader.
     */
    private static final int DECODER_CACHE_SIZE = 100 * 1024 * 1024;
    /**
     * Limit of the in-memory LRU, counted in bytes through BitmapCache.sizeOf.
     */
    private static final int CACHE_SIZE = 20 * 1024 * 1024;
    private static final int PRECACHE_ITEMS_BACKWARD = 10;
    private static final int PRECACHE_ITEMS_FORWARD = 20;

    private final int mPosterMarginLeft;
    private final int mPosterMarginTop;
    private final Bitmap mMovieOverlay;
    private final Bitmap mSeriesOverlay;
    private final Bitmap mDefaultPoster;

    private AsyncBitmapLoaderFactory.AsyncBitmapLoaderExt mBitmapLoader;

    /**
     * Mimetype for images
     */
    public static final String MIMETYPE_IMAGE = "image/jpeg";

    Handler mUiHandler;

    public BitmapManager(Context context, Handler uiHandler) {
        Resources res = context.getResources();
        mPosterMarginLeft = res.getDimensionPixelSize(R.dimen.poster_margin_left);
        mPosterMarginTop = res.getDimensionPixelSize(R.dimen.poster_margin_top);
        mMovieOverlay = BitmapFactory.decodeResource(res, R.drawable.gridview_movie_cover);
        mSeriesOverlay = BitmapFactory.decodeResource(res, R.drawable.gridview_series_cover);
        mDefaultPoster = BitmapFactory.decodeResource(res, R.drawable.gridview_default_poster);
        mUiHandler = uiHandler;

        mBitmapLoader = AsyncBitmapLoaderFactory.createNewAsyncBitmapLoader(
                Utils.getCacheDir(context) + DECODER_CACHE_PATH, DECODER_CACHE_SIZE);
        mSourceFactory = new FileSource.Factory();
        mBitmapCache = new BitmapCache(CACHE_SIZE);
    }

    private int mPreCacheStartPosition = 0;

    private boolean mIsFirstStart = true;

    BitmapCache mBitmapCache;

    /**
     * Set a poster.
     *
     * @param position position in list (0 if not checking for precache)
     * @param posterPath path for poster
     * @param imageView the imageview to set the poster to
     * @param cursor
     * @param addOverlay true if an overlay should be added on top of the poster
     * @param useFallback true if a fallback poster should be used
     * @param expectedOutputSize expected output size
     * @param mimetype mimetype of the image
     */
    public void setBitmap(int workId, int position, boolean isSeries, boolean isOpened, String posterPath,
            ImageView imageView, Cursor cursor, boolean addOverlay, boolean useFallback, boolean checkForPreCache,
            BitmapLoaderOptions expectedOutputSize, String mimetype) {
        // Position 0 means "not checking", so it leaves the last start position as it was.
        if (position > 0) {
            mPreCacheStartPosition = position;
        }
        long key;
        // JPEG key: the last path segment and the width digits are joined, then parsed. For
        // example, segment "42" with width 300 gives 42300. The segment must be numeric, or
        // parseLong throws NumberFormatException.
        if (BitmapManager.MIMETYPE_IMAGE.equals(mimetype)) {
            key = getJpegKey(Uri.parse(posterPath), expectedOutputSize);
        } else {
            // Other types use hashCode plus width, so the same path at another width gets a
            // different key.
            key = posterPath.hashCode() + expectedOutputSize.getWidth();
        }
        Bitmap bitmap = mBitmapCache.get(key);
        // The key is stored as a Long tag. BitmapDisplayer compares it to ignore results for a
        // view that has since been rebound.
        imageView.setTag(key);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            RequestJob requestJob = new RequestJob(posterPath, imageView, key, isSeries, isOpened,
                    addOverlay, useFallback);
            requestBitmap(requestJob, mimetype, expectedOutputSize);
            // Shows the cover drawable as a placeholder until the loaded bitmap is posted.
            if (addOverlay) {
                imageView.setImageResource(R.drawable.gridview_movie_cover);
            }
        }

        if (checkForPreCache) {
            preCachePosters(cursor, addOverlay, useFallback, expectedOutputSize);
        }
    }

    private BitmapRequestListener mBitmapRequestListener = new BitmapRequestListener() {

        @Override
        public void onRequestFailed(Throwable error, Source source, Object obj) {
            // Each terminal callback recycles the Source created in requestBitmap.
            source.recycle();
            RequestJob requestJob = (RequestJob) obj;
            // Without useFallback, a failed load posts nothing and the view keeps its placeholder.
            if (requestJob.mUseFallback) {
                if (requestJob.mAddOverlay) {
                    requestJob.mBitmap = addVideoThumbOverlay(null, requestJob.mIsSeries,
                            requestJob.mIsOpened);
                } else {
                    requestJob.mBitmap = mDefaultPoster.copy(mDefaultPoster.getConfig(), true);
                }
                BitmapDisplayer bitmapDisplayer = new BitmapDisplayer(requestJob);
                // Display and cache insertion happen on the UI handler's thread. BitmapDisplayer
                // touches the ImageView there.
                mUiHandler.post(bitmapDisplayer);
            }
        }

        @Override
        public void onRequestCancelled(Source source, Object obj) {
            source.recycle();
        }

        @Override
        public void onRequestCompleted(Source source, Object obj) {
            source.recycle();
        }

        @Override
        public void onRequestResult(Bitmap bitmap, int x, int y, Source source, Object obj) {
            // A null result is ignored and nothing is posted.
            if (bitmap != null) {
                RequestJob requestJob = (RequestJob) obj;
                if (requestJob.mAddOverlay) {
                    requestJob.mBitmap = addVideoThumbOverlay(bitmap,
                            requestJob.mIsSeries, requestJob.mIsOpened);
                } else {
                    requestJob.mBitmap = bitmap;
                }
                BitmapDisplayer bitmapDisplayer = new BitmapDisplayer(requestJob);
                mUiHandler.post(bitmapDisplayer);
            }
        }

        @Override
        public void onRequestResult(SourceInfo sourceInfo, Source source, Object userObject) {
        }
    };

    /**
     * Request bitmap from bitmapLoader
     */
    private void requestBitmap(RequestJob requestJob, String mimetype, BitmapLoaderOptions options) {
        // The source is created with the job's key as its id.
        Source source = mSourceFactory.setMimeType(mimetype).create(requestJob.mPosterPath, requestJob.mRequestId);
        mBitmapLoader.requestBitmap(source, options, mBitmapRequestListener, requestJob);
    }

    private static long getJpegKey(Uri uri, BitmapLoaderOptions expectedOutputSize) {
        return Long.parseLong(uri.getLastPathSegment() + expectedOutputSize.getWidth());
    }

    /**
     * Request posters to cache for the items surrounding start.
     */
    private void preCachePosters(Cursor cursor, boolean addOverlay, boolean useFallback,
            BitmapLoaderOptions expectedOutputSize) {
        // Runs once per manager, and only after a position above 0 was seen. Example with 50 rows
        // and start 15: forward is min(35, 20) = 20, giving rows 15..34. Backward is min(15, 10) =
        // 10, giving rows 14..5.
        if (mIsFirstStart && (mPreCacheStartPosition > 0)) {
            String posterPath;
            final int cacheCount = cursor.getCount();
            int forwardCacheEnd = cacheCount - mPreCacheStartPosition;
            if (forwardCacheEnd > PRECACHE_ITEMS_FORWARD) {
                forwardCacheEnd = PRECACHE_ITEMS_FORWARD;
            }
            int backwardCacheEnd = mPreCacheStartPosition;
            if (backwardCacheEnd > PRECACHE_ITEMS_BACKWARD) {
                backwardCacheEnd = PRECACHE_ITEMS_BACKWARD;
            }

            for (int i = mPreCacheStartPosition; i < (mPreCacheStartPosition + forwardCacheEnd); i++) {
                cursor.moveToPosition(i);
                posterPath = BrowserUtils.getPosterPath(cursor);
                if (posterPath != null) {
                    final Uri posterUri = Uri.parse(posterPath);
                    posterPath = posterUri.toString();
                    // Precache jobs carry no view, so BitmapDisplayer only puts them into the
                    // cache, keyed like the JPEG key in setBitmap.
                    RequestJob requestJob = new RequestJob(posterPath, null,
                            getJpegKey(posterUri, expectedOutputSize),
                            BrowserUtils.isSeries(cursor), BrowserUtils.isOpened(cursor), addOverlay, useFallback);
                    requestBitmap(requestJob, MIMETYPE_IMAGE, expectedOutputSize);
                }
            }
            for (int i = mPreCacheStartPosition - 1; i >= (mPreCacheStartPosition - backwardCacheEnd); i--) {
                cursor.moveToPosition(i);
                posterPath = BrowserUtils.getPosterPath(cursor);
                if (posterPath != null) {
                    final Uri posterUri = Uri.parse(posterPath);
                    posterPath = posterUri.toString();
                    RequestJob requestJob = new RequestJob(posterPath, null,
                            getJpegKey(posterUri, expectedOutputSize),
                            BrowserUtils.isSeries(cursor), BrowserUtils.isOpened(cursor), addOverlay, useFallback);
                    requestBitmap(requestJob, MIMETYPE_IMAGE, expectedOutputSize);
                }
            }
            mIsFirstStart = false;
        }
    }

    /**
     * Cleanup the used resources
     */
    public void release() {
        // Cancel comes before shutdown so that queued requests are not started.
        mBitmapLoader.cancelAll();
        mBitmapLoader.requestShutdown();
        mBitmapCache.mIsReleased = true;
        mBitmapCache.evictAll();
        // A null cache tells pending BitmapDisplayers to drop their results.
        mBitmapCache = null;
        // After this, addVideoThumbOverlay and fallbacks must not run, because the overlay and
        // default bitmaps are recycled.
        if (mSeriesOverlay != null) {
            mSeriesOverlay.recycle();
        }
        if (mMovieOverlay != null) {
            mMovieOverlay.recycle();
        }
        if (mDefaultPoster != null) {
            mDefaultPoster.recycle();
        }
    }

    /**
     * Insert an overlay and return the resulting bitmap.
     *
     * @param poster poster bitmap to insert an overlay on top of. Can be null if a default poster should be used.
     * @param isSeries if overlay should be based on a series or a movie.
     * @param isOpened if overlay should be based on a opened element.
     * @return the resulting bitmap
     */
    private Bitmap addVideoThumbOverlay(Bitmap poster, boolean isSeries, boolean isOpened) {
        BitmapRecycler bitmapRecycler = BitmapRecycler.getInstance();
        // The output always has the movie overlay's size and config. The poster is drawn at the
        // margin offsets, then the overlay is drawn on top.
        Bitmap bitmap = bitmapRecycler.createBitmap(mMovieOverlay.getWidth(), mMovieOverlay.getHeight(),
                mMovieOverlay.getConfig());
        bitmap.eraseColor(Color.TRANSPARENT);
        final Canvas canvas = new Canvas(bitmap);
        if (poster == null) {
            canvas.drawBitmap(mDefaultPoster, mPosterMarginLeft, mPosterMarginTop, null);
        } else {
            canvas.drawBitmap(poster, mPosterMarginLeft, mPosterMarginTop, null);
        }
        Bitmap overlay = isSeries ? mSeriesOverlay : mMovieOverlay;
        canvas.drawBitmap(overlay, 0.f, 0.f, null);
        if (poster != null) {
            // Only the composed copy is kept, so the source poster goes back to the recycler.
            bitmapRecycler.releaseBitmap(poster);
        }
        return bitmap;
    }

    /**
     * Bitmapcache for the bitmaps we load
     */
    private static final class BitmapCache extends LruCache<Long, Bitmap> {

        /**
         * Set by release(). Until then an entry trimmed by the LRU may still be shown in a view.
         */
        boolean mIsReleased;

        public BitmapCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(Long key, Bitmap value) {
            // Size in bytes. For example, a 300×450 ARGB_8888 bitmap is 1200 row bytes × 450 =
            // 540000.
            return value.getRowBytes() * value.getHeight();
        }

        @Override
        protected void entryRemoved(boolean evicted, Long key, Bitmap oldValue, Bitmap newValue) {
            // Only entries evicted by release() return to the recycler. LRU trimming leaves its
            // bitmaps to the garbage collector, since a view may still show them. A value
            // replaced by put is not released.
            if (evicted && mIsReleased && (oldValue != null)) {
                BitmapRecycler.getInstance().releaseBitmap(oldValue);
            }
        }
    }

    private FileSource.Factory mSourceFactory;

    /**
     * Holds the data of one poster request.
     */
    static final class RequestJob {
        Bitmap mBitmap;
        final String mPosterPath;
        /**
         * Weak, so a pending job does not keep a scrolled-away view alive.
         */
        final WeakReference<ImageView> mImageView;
        final long mRequestId;
        final boolean mIsSeries;
        final boolean mIsOpened;
        final boolean mAddOverlay;
        final boolean mUseFallback;

        public RequestJob(String posterPath, ImageView imageView, long requestId, boolean isSeries,
                boolean isOpened, boolean addOverlay, boolean useFallback) {
            mPosterPath = posterPath;
            mImageView = new WeakReference<ImageView>(imageView);
            mRequestId = requestId;
            mIsSeries = isSeries;
            mIsOpened = isOpened;
            mAddOverlay = addOverlay;
            mUseFallback = useFallback;
        }
    };

    /**
     * Runs in main thread
     */
    private class BitmapDisplayer implements Runnable {
        RequestJob mRequestJob;

        public BitmapDisplayer(RequestJob requestJob) {
            mRequestJob = requestJob;
        }

        @Override
        public void run() {
            if (mBitmapCache == null) {
                return;
            }
            if (mRequestJob != null && mRequestJob.mBitmap != null) {
                if (mRequestJob.mImageView != null) {
                    ImageView imageView = mRequestJob.mImageView.get();
                    if (imageView != null) {
                        // The tag must be the Long set by setBitmap. A view without one throws
                        // here.
                        final long tag = ((Long) imageView.getTag()).longValue();
                        if (tag == mRequestJob.mRequestId) {
                            imageView.setImageBitmap(mRequestJob.mBitmap);
                        }
                    }
                }
                mBitmapCache.put(mRequestJob.mRequestId, mRequestJob.mBitmap);
            }
        }
    }

}
