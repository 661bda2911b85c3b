package com.sonyericsson.video.player;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.bitmapmanager.LruBitmapCache;
import com.sonyericsson.video.scenesearch.SceneInfo;
import com.sonyericsson.video.scenesearch.SceneSearchManager;
import com.sonyericsson.video.widget.HorizontalListView;
import com.sonyericsson.video.widget.HorizontalListView.OnScrollListener;

/**
 * Scene Search function controller.
 */
public class SceneSearchManagerWrapper {

    /**
     * The listener interface for receiving scene search events.
     * The class that is interested in processing a scene search
     * event implements this interface and passes it to the constructor.
     */
    interface Listener {
        /**
         * Called when scene search progress is updated.
         * @param position the progress value.
         */
        void onProgressUpdate(int position);

        /**
         * Called when scene search is stopped.
         * @param position the scene search progress value
         * @param shouldPlay should play after scene search
         */
        void onStop(int position, boolean shouldPlay);
    }

    private final Listener mListener;
    private SceneSearchManager mSceneSearchManager;
    private LruBitmapCache mSceneSearchBitmapCache;
    /**
     * -1 means no scene search is running. isStarted() also requires this to be non-negative.
     */
    private int mStoredPosition = -1;
    private boolean mShouldPlayAfterSceneSearch;

    private final OnScrollListener mSceneSearchOnScrollListener =
            new OnScrollListener() {
        @Override
        public void onScroll(HorizontalListView v, int firstVisibleItem, int centerVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // Maps the centred list item to a play position in ms, so progress follows scrolling.
            int position = mSceneSearchManager.getPlayPositionByIndex(centerVisibleItem);
            mListener.onProgressUpdate(position);
        }
    };

    private final OnItemClickListener mSceneSearchOnItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v,
                int position, long id) {
            int positionFromIndex = mSceneSearchManager.getPlayPositionByIndex(position);
            // Read before stop(), which resets mShouldPlayAfterSceneSearch to false.
            boolean shouldPlay = mShouldPlayAfterSceneSearch;
            stop();
            mListener.onStop(positionFromIndex, shouldPlay);
        }
    };

    private final OnTouchListener mSceneSearchOnBgImageTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Both values are captured before stop(), which resets them to -1 and false.
                    int storedPosition = mStoredPosition;
                    boolean shouldPlay = mShouldPlayAfterSceneSearch;
                    stop();
                    mListener.onStop(storedPosition, shouldPlay);
                    break;
                default:
                    break;
            }
            // Consumes every background touch. Only ACTION_UP ends the search and restores the
            // stored position.
            return true;
        }
    };

    /**
     * Constructor
     * @param listener the callbacks
     */
    SceneSearchManagerWrapper(Listener listener) {
        mListener = listener;
    }

    /**
     * Release resources.
     */
    void destroy() {
        // Listeners are detached so the released manager can no longer call back into this
        // wrapper. This does not stop the manager; init() stops it before calling this.
        if (mSceneSearchManager != null) {
            mSceneSearchManager.setOnBgTouchListener(null);
            mSceneSearchManager.setOnItemClickListener(null);
            mSceneSearchManager.setOnScrollListener(null);
            mSceneSearchManager = null;
        }
    }

    /**
     * Initialize the Scene Search function. And should be called on display created.
     * @param activity Activity
     * @param controllerView View
     */
    void init(Activity activity, View controllerView) {
        // Re-initialising stops and detaches the previous manager before a new one is bound to the
        // views.
        if (mSceneSearchManager != null) {
            mSceneSearchManager.stop();
            destroy();
        }
        HorizontalListView sceneSearchListView = (HorizontalListView)controllerView
                .findViewById(R.id.scene_search_list);
        ImageView bgImageView = (ImageView)controllerView
                .findViewById(R.id.scene_search_bg_image);
        mSceneSearchManager = new SceneSearchManager(activity, sceneSearchListView, bgImageView,
                R.layout.listitem_scene_search);
        mSceneSearchManager.setOnScrollListener(mSceneSearchOnScrollListener);
        mSceneSearchManager.setOnItemClickListener(mSceneSearchOnItemClickListener);
        mSceneSearchManager.setOnBgTouchListener(mSceneSearchOnBgImageTouchListener);
    }

    /**
     * Clear cache of scene search API.
     * <p>
     * And should be called on display destroyed.
     * </p>
     */
    void clearCache() {
        // The bitmap cache outlives stop() and start(). It is released only here and recreated on
        // the next start.
        if (mSceneSearchBitmapCache != null) {
            mSceneSearchBitmapCache.clearAll();
            mSceneSearchBitmapCache = null;
        }
    }

    /**
     * Start scene search operation.
     * @param sceneInfo the sceneInfo for content
     * @param currentPosition current play position(ms)
     * @param shouldPlayAfterSceneSearch should play after scene search
     */
    void start(SceneInfo sceneInfo, int currentPosition, boolean shouldPlayAfterSceneSearch) {
        // Ignored when init() has not run or a search is already running. A null sceneInfo throws
        // from setSceneInfo() before any state changes.
        if (mSceneSearchManager != null && !isStarted()) {
            setSceneInfo(sceneInfo);
            // A negative currentPosition keeps isStarted() false, so a later stop() would not hide
            // the view.
            mStoredPosition = currentPosition;
            mSceneSearchManager.setVisibility(true);
            mSceneSearchManager.setMarkedPosition(currentPosition);
            mSceneSearchManager.moveToCenter(currentPosition, true);
            mShouldPlayAfterSceneSearch = shouldPlayAfterSceneSearch;
        }
    }

    /**
     * Stop scene search operation.
     */
    void stop() {
        if (mSceneSearchManager != null && isStarted()) {
            mSceneSearchManager.setVisibility(false);
            mSceneSearchManager.clearMarkedPosition();
            mSceneSearchManager.stop();
            mStoredPosition = -1;
            mShouldPlayAfterSceneSearch = false;
        }
    }

    /**
     * Gets the closest play position.
     * @param position play position(ms)
     * @return play position(ms)
     */
    int getClosestPlayPosition(int position) {
        // Returns 0 before init() or after destroy().
        return mSceneSearchManager == null ? 0 : mSceneSearchManager.getClosestPlayPosition(
                position);
    }

    /**
     * Assign an item position to the center of the scroll view, without animation.
     * @param position the play position(ms).
     */
    void moveToCenter(int position) {
        if (mSceneSearchManager != null) {
            mSceneSearchManager.moveToCenter(position, false);
        }
    }

    /**
     * Gets the stored position.
     * @return play position(ms)
     */
    int getStoredPosition() {
        return mStoredPosition;
    }

    /**
     * Gets if should play video after scene search
     * @return true if should, false if shouldn't
     */
    boolean shouldPlayAfterSceneSearch() {
        return mShouldPlayAfterSceneSearch;
    }

    /**
     * Judge Scene Search State
     * @return true if processing, false if not
     */
    boolean isStarted() {
        // Started means that all of these hold: the manager exists, it reports started, and a
        // non-negative position is stored.
        return !(mSceneSearchManager == null || !mSceneSearchManager.isStarted()
                || mStoredPosition < 0);
    }

    private void setSceneInfo(SceneInfo sceneInfo) {
        if (sceneInfo == null) {
            throw new IllegalArgumentException("SceneInfo not allowed to be null.");
        }
        if (mSceneSearchBitmapCache == null) {
            // 10 * 1024 * 1024 = 10,485,760 is the limit given to the cache. It is created once
            // and reused across searches.
            mSceneSearchBitmapCache = new LruBitmapCache(10 * 1024 * 1024);
        }
        mSceneSearchManager.start(sceneInfo, mSceneSearchBitmapCache);
    }
}
