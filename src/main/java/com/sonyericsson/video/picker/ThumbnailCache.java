package com.sonyericsson.video.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.LruCache;
import android.widget.ImageView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * This class is responsible of holding the thumbnail cache. It populate the LRUCache according to
 * the thumbnail needed by the main UI. In the case there is too many thumbnail requests from the
 * GUI, the oldest requests are dropped, so thumbnails that are not used anymore could
 * then be skipped
 */
public class ThumbnailCache extends LruCache<Long, Bitmap> {

    /**
     * Pending request capacity is the cache size divided by this value, so 40 gives 20.
     */
    private static final int CACHE_SIZE_DIVISOR = 2;

    private ExecutorService mExecutor = null;

    private MessageQueue mThumbnailQueue = null;

    public ThumbnailCache(int size, Context ctx) {
        super(size);
        // One worker thread runs the MessageQueue loop for the whole life of the cache.
        mExecutor = Executors.newSingleThreadExecutor();
        mThumbnailQueue = new MessageQueue(size / CACHE_SIZE_DIVISOR, ctx);
        mExecutor.execute(mThumbnailQueue);
    }

    /**
     * Shutdown request queue and executor engine
     */
    public void shutdown() {
        // Pending requests are dropped and QUIT_MSG is queued first, then shutdownNow interrupts
        // the worker if it is blocked. evictAll recycles every cached bitmap through entryRemoved.
        mThumbnailQueue.quit();
        mExecutor.shutdownNow();
        this.evictAll();
        mExecutor = null;
        mThumbnailQueue = null;
    }

    /**
     * Post a ThumbnailMessage to the asynchronous queue.
     *
     * @param ui
     */
    public void post(ThumbnailMessage ui) {
        // After shutdown, posted requests are ignored.
        if (mThumbnailQueue != null) {
            mThumbnailQueue.put(ui);
        }
    }

    /**
     * A bounded blocking queue which has fixed maximum size and once it is reached, put on it will
     * remove the last element of then queue and append the new one. Element are addressed as LIFO
     * (most recent message first)
     */
    private class MessageQueue implements Runnable {

        /**
         * The worker stops when it takes a message with this id.
         */
        private static final int ID_QUIT = -1;

        /** Set the max size of the queue, if full, last ThumbnailMessage would break */
        private final int mMaxQueueSize;

        public final ThumbnailMessage QUIT_MSG = new ThumbnailMessage(ID_QUIT, null);

        private final LinkedBlockingDeque<ThumbnailMessage> queue;

        private final Handler mMainHandler;

        private final ThumbnailEngineFactory.IThumbnailEngine mThumbnailEngine;

        private final Bitmap mBrokenThumbnail;

        private int mThumbnailSize = 0;

        public MessageQueue(int size, Context ctx) {
            mMainHandler = new Handler(ctx.getMainLooper());
            mThumbnailEngine = ThumbnailEngineFactory.createNewEngine(ctx.getContentResolver());
            mBrokenThumbnail = ((BitmapDrawable) ctx.getResources().getDrawable(
                    R.drawable.video_default_thumbnail)).getBitmap();
            mThumbnailSize = ctx.getResources().getDimensionPixelSize(R.dimen.listitem_image_size);
            mMaxQueueSize = size;
            queue = new LinkedBlockingDeque<ThumbnailMessage>(mMaxQueueSize);
        }

        /**
         * Insert a ThumbnailMessage into the queue.
         *
         * @param ui
         */
        public void put(ThumbnailMessage ui) {
            // When full, the oldest request at the tail is dropped and the new one goes to the
            // head. The worker takes from the head, so the most recently bound rows load first.
            if (queue.size() < mMaxQueueSize) {
                queue.addFirst(ui);
            } else {

                queue.removeLast();
                queue.addFirst(ui);
            }
        }

        /**
         * Ask /commit suicide of the thread once it is ready and clear the queue.
         */
        public void quit() {
            queue.clear();
            try {
                // The queue was just cleared, so there is room for the quit message.
                queue.put(QUIT_MSG);
            } catch (InterruptedException e) {
                Logger.w("quit: " + e.getMessage());
                Thread.currentThread().interrupt();
            }
        }


        @Override
        public void run() {
            ThumbnailMessage msg = null;
            for (;;) {
                msg = null;
                try {
                    // An interrupt leaves msg null and the loop waits again; only QUIT_MSG ends
                    // it.
                    msg = queue.takeFirst();
                } catch (InterruptedException e) {
                    Logger.w("run: " + e.getMessage());
                    Thread.interrupted();
                }
                if (msg != null) {
                    if (msg.id == ID_QUIT) {
                        break;
                    }
                    Bitmap bm = mThumbnailEngine.getThumbnail(msg.id);
                    Bitmap bitmapToUse = mBrokenThumbnail;

                    if (bm != null) {
                        // Scaled to the square listitem_image_size, and the source is recycled
                        // since only the scaled copy is kept.
                        bitmapToUse = Bitmap.createScaledBitmap(bm, mThumbnailSize,
                                mThumbnailSize, false);
                        bm.recycle();
                    }

                    final Bitmap bmf = bitmapToUse;
                    final ImageView iv = msg.iv;
                    final long id = msg.id;
                    // The placeholder is never cached: entryRemoved would recycle it, and a failed
                    // id is requested again the next time it is bound.
                    final boolean shouldBeInCache = !bmf.equals(mBrokenThumbnail);
                    // check to make sure the imageView
                    // extracted from the message still has the
                    // same id, as the iv object is recycled
                    long idTag = (Long)iv.getTag();
                    // If the view now shows another id, the result is discarded.
                    if (idTag == id) {
                        // The cache and the ImageView are only changed on the main thread.
                        mMainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (shouldBeInCache) {
                                    ThumbnailCache.this.put(id, bmf);
                                }
                                if ((Long) iv.getTag() == id) {
                                    iv.setImageBitmap(bmf);
                                }
                            }
                        });
                    }
                }
            }
        }


    }

    @Override
    protected void entryRemoved(boolean evicted, Long key, Bitmap oldValue,
            Bitmap newValue) {
        // Any bitmap leaving the cache is recycled, whether by eviction, replacement, removal or
        // evictAll.
        if (oldValue != null) {
            oldValue.recycle();
        }
    }

}
