/*
 * A portal adapter that loads device tiles and delegates its lifecycle to one of two
 * IDevicePortalAdapter implementations, chosen once in the constructor. The real one is used when
 * network usage is accepted; otherwise a do-nothing one is used. The real one runs DeviceTilesTask
 * on a HandlerThread through LoadHandler and keeps a CdsProcessKeeper open while initialized and
 * not paused. Delivered tiles are copied into the base adapter's mItems followed by
 * notifyLoadFinished, or are held back while notifications are suspended. Each delivery registers
 * a content-change listener, and a change unregisters it and reloads.
 */
package com.sonyericsson.video.browser;

import android.app.Activity;
import android.content.Context;
import android.os.HandlerThread;

import com.sonyericsson.video.browser.portal.provider.Tile;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.common.WifiManagerWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Portal adapter that loads device tiles with {@link DeviceTilesTask} and sets/updates
 * the Portal tile list.
 */
class DevicePortalAdapter extends PortalAdapterBase {

    private final IDevicePortalAdapter mDevicePortalAdapter;

    DevicePortalAdapter(final Activity activity, final WifiManagerWrapper wifiManager,
            final DeviceTilesTask.TileSelectionMode mode,
            final ContextMenuBuilder contextMenuBuilder,
            final int numOfColumns, final ViewType viewType, final int maxNumOfItems) {
        super(activity.getApplicationContext(), contextMenuBuilder, numOfColumns, viewType,
                maxNumOfItems);

        // Read only here, so a later change of the setting does not switch the implementation for
        // this adapter.
        if (UserSetting.getInstance(activity).isNetworkUsageAccepted()) {
            mDevicePortalAdapter = new DevicePortalAdapterImpl(activity, wifiManager, mode,
                    contextMenuBuilder, numOfColumns, viewType, maxNumOfItems);
        } else {
            mDevicePortalAdapter = new DevicePortalAdapterDummy();
        }
    }

    @Override
    public void init() {
        mDevicePortalAdapter.init();
    }

    @Override
    public void destroy() {
        mDevicePortalAdapter.destroy();
    }

    void pause() {
        mDevicePortalAdapter.pause();
    }

    void resume() {
        mDevicePortalAdapter.resume();
    }

    void stopNotifyLoadFinished() {
        mDevicePortalAdapter.stopNotifyLoadFinished();
    }

    /**
     * Ends the suspension started by stopNotifyLoadFinished, flushing any tiles that arrived in
     * between.
     */
    void releaseStopNotifyLoadFinished() {
        mDevicePortalAdapter.startNotifyLoadFinished();
    }

    private interface IDevicePortalAdapter {
        void init();

        void destroy();

        void pause();

        void resume();

        void stopNotifyLoadFinished();

        void startNotifyLoadFinished();
    }

    /**
     * Non-static so it can fill the outer adapter's mItems and call its notifyLoadFinished.
     */
    class DevicePortalAdapterImpl implements IDevicePortalAdapter {

        private final static String WORKER_THREAD_NAME = "QueryThread";

        private final Context mContext;

        private final Activity mActivity;

        private final WifiManagerWrapper mWifiManager;

        private final DeviceTilesTask.TileSelectionMode mMode;

        private HandlerThread mQueryThread;

        private LoadHandler mLoadHandler;

        private DeviceTilesTask mTask;

        private CdsProcessKeeper mCdsProcessKeeper;

        private boolean mIsInitialized;

        private boolean mIsPaused;

        private boolean mStopNotify;

        /**
         * The latest delivery received while notifications were suspended.
         */
        protected final List<Tile> mCachedItems = new ArrayList<>();

        /**
         * True once tiles were cached during a suspension, so that startNotifyLoadFinished knows
         * there is something to publish.
         */
        private boolean mIsTileDelivered;

        private final DeviceTilesTask.OnResultListener mResultListener =
                new DeviceTilesTask.OnResultListener() {
            @Override
            public void onLoadComplete(final List<Tile> deviceTiles) {
                // A null result is dropped without registering the observer, so content changes go
                // unnoticed until the next load delivers.
                if (deviceTiles != null) {
                    onTilesDelivered(deviceTiles);
                }
            }
        };

        private final DeviceTilesTask.ContentChangedListener mChangedListener =
                new DeviceTilesTask.ContentChangedListener() {
            @Override
            public void onContentChanged() {
                onContentChange();
            }
        };

        private DevicePortalAdapterImpl(final Activity activity,
                final WifiManagerWrapper wifiManager, final DeviceTilesTask.TileSelectionMode mode,
                final ContextMenuBuilder contextMenuBuilder, final int numOfColumns,
                final ViewType viewType, final int maxNumOfItems) {
            mContext = activity.getApplicationContext();
            mActivity = activity;
            mWifiManager = wifiManager;
            mMode = mode;
            mTask = new DeviceTilesTask(activity, wifiManager, mode, mResultListener);
        }

        @Override
        public void init() {
            // Clears suspension state left from a previous init/destroy cycle.
            mStopNotify = false;
            mCachedItems.clear();
            mIsTileDelivered = false;
            // destroy() cancels the task for good, so a re-init loads with a fresh one.
            if (mTask.isCancelled()) {
                mTask = new DeviceTilesTask(mActivity, mWifiManager, mMode, mResultListener);
            }

            // A new worker thread is made on each init; destroy quits it.
            mQueryThread = new HandlerThread(WORKER_THREAD_NAME);
            mQueryThread.start();

            // LoadHandler is given the worker looper and the main looper.
            mLoadHandler = LoadHandler.create(mQueryThread.getLooper(), mContext.getMainLooper());
            mLoadHandler.execute(mTask);
            mCdsProcessKeeper = new CdsProcessKeeper(mContext);
            mCdsProcessKeeper.open();
            mIsInitialized = true;
        }

        @Override
        public void destroy() {
            if (mCdsProcessKeeper != null) {
                mCdsProcessKeeper.close();
                mCdsProcessKeeper = null;
            }
            mTask.cancel();
            // Empties the outer adapter's tile list through the task.
            mTask.clearTilesList(mItems);
            mTask.unregisterObserver();
            // With the handler null, a late onContentChange cannot start a load.
            mLoadHandler = null;
            if (mQueryThread != null) {
                mQueryThread.quit();
                mQueryThread = null;
            }
            mIsInitialized = false;
            mIsPaused = false;
        }

        @Override
        public void pause() {
            // Pause and resume before init, or after destroy, do nothing.
            if (mIsInitialized) {
                mCdsProcessKeeper.close();
                mIsPaused = true;
            }
        }

        @Override
        public void resume() {
            if (mIsInitialized) {
                // The observer may have fired and been unregistered while paused without
                // reloading, so the task is rerun here to pick up missed changes.
                if (mIsPaused) {
                    mCdsProcessKeeper.open();
                    if (mLoadHandler != null) {
                        mLoadHandler.execute(mTask);
                    }
                }
                mIsPaused = false;
            }
        }

        @Override
        public void stopNotifyLoadFinished() {
            mStopNotify = true;
        }

        @Override
        public void startNotifyLoadFinished() {
            // For example: suspend, then 5 tiles arrive and are cached, then release, so mItems
            // gets those 5 and listeners are notified. If nothing arrived, nothing is published.
            if (mStopNotify && mIsTileDelivered) {
                updateTileList(mCachedItems);
                mCachedItems.clear();
            }
            mStopNotify = false;
            mIsTileDelivered = false;
        }

        private void onTilesDelivered(final List<Tile> deviceTiles) {
            if (!mStopNotify) {
                updateTileList(deviceTiles);
            } else {
                // Replaces rather than appends, so only the newest delivery is kept.
                mCachedItems.clear();
                mCachedItems.addAll(deviceTiles);
                mIsTileDelivered = true;
            }
            // Re-registered after every delivery. onContentChange unregisters before reloading, so
            // each delivery allows one reload.
            mTask.registerObserver(mChangedListener);
        }

        private void onContentChange() {
            mTask.unregisterObserver();
            // A change while paused is dropped here; resume() reloads instead.
            if (mLoadHandler != null && !mIsPaused) {
                mLoadHandler.execute(mTask);
            }
        }

        private void updateTileList(final List<Tile> deviceTiles) {
            // Replaces the whole list before notifying listeners.
            mItems.clear();
            mItems.addAll(deviceTiles);
            notifyLoadFinished();
        }
    }

    /**
     * Used when network usage is not accepted; no task, thread or process keeper is created.
     */
    private static class DevicePortalAdapterDummy implements IDevicePortalAdapter {

        @Override
        public void init() {
            // Do nothing.
        }

        @Override
        public void destroy() {
            // Do nothing.
        }

        @Override
        public void pause() {
            // Do nothing.
        }

        @Override
        public void resume() {
            // Do nothing.
        }

        @Override
        public void stopNotifyLoadFinished() {
            // Do nothing.
        }

        @Override
        public void startNotifyLoadFinished() {
            // Do nothing.
        }
    }
}
