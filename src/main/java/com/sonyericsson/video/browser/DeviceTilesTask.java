/*
 * Builds the list of media-server device tiles for the current Wi-Fi network on a background load,
 * and watches for changes that should trigger a reload. doInBackground checks the home_media
 * plugin's capabilities and the current SSID. It then queries the plugin's device provider and the
 * stored device history for that SSID, merges them into live and offline tiles, and hands the list
 * to the load listener unless cancel() was called. Once a load has resolved the plugin URI,
 * content observers on the device list and history, plus a Wi-Fi listener, report changes through
 * ContentChangedListener; registerObserver and unregisterObserver start and stop that reporting.
 */
package com.sonyericsson.video.browser;

import android.app.Activity;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.sonyericsson.video.browser.portal.provider.Tile;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.WifiManagerWrapper;
import com.sonyericsson.video.dlna.DeviceHistoryProvider;
import com.sonyericsson.video.dlna.DeviceInfo;
import com.sonyericsson.video.dlna.DeviceInfoRetriever;
import com.velnenor.mediacontent.ContentPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * An async task to retrieve device list asynchronously.
 *
 *
 */
public class DeviceTilesTask extends LoadHandler.LoadTask<List<Tile>> {

    private final Activity mActivity;
    private final PluginManager mPluginManager;
    private final TileSelectionMode mMode;
    private final DeviceInfoRetriever mDeviceInfoRetriever;
    private final WifiManagerWrapper mWifiManager;
    /**
     * Written by cancel() and read by the background load; volatile plus the synchronized
     * accessors make a cancel on one thread visible to the other.
     */
    private volatile boolean mIsCancelled;
    /**
     * Set once the observers are registered at the end of a load, so later loads of the same task
     * do not register them again.
     */
    private boolean mIsContentObserverRegistered;
    /**
     * Resolved from the plugin authority during a load and kept afterwards; registerObserver
     * watches the device list only when a load has already set it.
     */
    private Uri mRemoteDeviceListUri;
    private ContentChangedListener mChangedListener;
    private WifiManagerWrapper.Listener mWifiListener;

    /**
     * The Handler is created on the thread that constructs the task, so onChange runs on that
     * thread's looper; it notifies only while a listener is set between registerObserver and
     * unregisterObserver.
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            if (mChangedListener != null) {
                mChangedListener.onContentChanged();
            }
        }

    };

    /**
     * Behaves like mObserver but is registered on the device history provider, so history changes
     * also trigger a reload.
     */
    private final ContentObserver mHistoryObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            if (mChangedListener != null) {
                mChangedListener.onContentChanged();
            }
        }

    };

    /**
     * Defines what to do with the selected tile, if set.
     */
    public static enum TileSelectionMode {
        AS_IS,
        NO_SELECTION
    }

    interface OnResultListener extends LoadHandler.OnLoadCompleteListener<List<Tile>> {
        void onLoadComplete(List<Tile> tiles);
    }

    interface ContentChangedListener {
        void onContentChanged();
    }

    /**
     * Constructor.
     *
     * @param activity {@link Activity}.
     * @param wifiManager {@link WifiManagerWrapper}.
     * @param mode {@link TileSelectionMode}.
     * @param listener {@link OnResultListener}.
     */
    DeviceTilesTask(Activity activity, WifiManagerWrapper wifiManager, TileSelectionMode mode,
            OnResultListener listener) {
        super(listener);
        if (activity == null || wifiManager == null || mode == null) {
            throw new IllegalArgumentException("Input is null!");
        }
        mActivity = activity;
        mPluginManager = PluginManager.newInstance(mActivity.getApplicationContext());
        mMode = mode;
        mDeviceInfoRetriever = new DeviceInfoRetriever(activity);
        mWifiManager = wifiManager;
    }

    /**
     * Only sets the flag; a load that is running checks it after querying, then destroys its tiles
     * and withholds the result.
     */
    synchronized void cancel() {
        mIsCancelled = true;
    }

    synchronized boolean isCancelled() {
        return mIsCancelled;
    }

    /**
     * Delivers through LoadTask only when not cancelled; holding the lock means a cancel either
     * lands before delivery and suppresses it, or waits until delivery has finished.
     */
    synchronized void setDeviceInfoResult(List<Tile> deviceTiles) {
        if (!mIsCancelled) {
            super.setResult(deviceTiles);
        }
    }

    @Override
    void doInBackground() {
        loadDeviceList();
    }

    /**
     * Each early exit still delivers an empty list, so the listener hears back unless the task was
     * cancelled.
     */
    private void loadDeviceList() {
        List<Tile> deviceTiles = new ArrayList<Tile>();

        // Without the list_devices capability of the home_media plugin there is nothing to query.
        if (!canListDevices()) {
            setDeviceInfoResult(deviceTiles);
            return;
        }
        String ssid = null;
        WifiInfo wifiinfo = mWifiManager.getCurrentWifiInfo();
        if (wifiinfo != null) {
            ssid = wifiinfo.getSSID();
        }
        // Devices and history are looked up by SSID, so no Wi-Fi info or an empty SSID yields an
        // empty list.
        if (TextUtils.isEmpty(ssid)) {
            setDeviceInfoResult(deviceTiles);
            return;
        }

        // If the authority is empty, the URI keeps any value from an earlier load, or stays null
        // and no devices are queried.
        String pluginPackageName = mPluginManager.getPluginAuthority("home_media");
        if (!TextUtils.isEmpty(pluginPackageName)) {
            mRemoteDeviceListUri = ContentPlugin.Devices.getUri(pluginPackageName);
        }

        if (mRemoteDeviceListUri != null) {
            List<DeviceInfo> deviceList = mDeviceInfoRetriever.retrieveFromDeviceProvider(
                        mRemoteDeviceListUri, ssid);
            Map<String, DeviceInfo> historyMap = retrieveHistories(ssid);

            putTilesFromProviderResults(deviceTiles, deviceList, historyMap, pluginPackageName,
                    ssid);
        }

        // A load cancelled while querying releases its tiles here; setDeviceInfoResult then
        // suppresses the result anyway.
        if (isCancelled()) {
            clearTilesList(deviceTiles);
        } else if (!mIsContentObserverRegistered && mRemoteDeviceListUri != null) {
            mActivity.getContentResolver().registerContentObserver(mRemoteDeviceListUri,
                    true, mObserver);
            mActivity.getContentResolver().registerContentObserver(
                    DeviceHistoryProvider.CONTENT_URI, true, mHistoryObserver);
            mIsContentObserverRegistered = true;
        }
        setDeviceInfoResult(deviceTiles);
    }

    /**
     * Provider devices come first, in provider order, then offline tiles for remembered devices
     * the provider did not return. Example: the provider gives A and B, and history holds B, C
     * with a play time and D with a zero play time; the result is A, B carrying its history times,
     * and offline C, while D is dropped.
     */
    private void putTilesFromProviderResults(List<Tile> deviceTiles,
                List<DeviceInfo> deviceList, Map<String, DeviceInfo> historyMap, String pluginId,
                String ssid) {

        Drawable deviceIcon;
        Tile.DeviceTile tile;
        DeviceInfo infoForTile;
        for (DeviceInfo devinfo : deviceList) {
            deviceIcon = null;
            if (devinfo.getDeviceIconUri() != null) {
                deviceIcon = ArtRetriever.getRemoteArt(mActivity, devinfo.getDeviceIconUri());
            }
            // Removing rather than reading leaves in historyMap only the devices absent from the
            // provider, which the offline pass below uses.
            DeviceInfo history = historyMap.remove(devinfo.getDeviceId());
            if (history != null) {
                infoForTile = devinfo.buildUpon()
                      .setLastBrowsedTime(history.getLastBrowsedTime())
                      .setLastPlayedTime(history.getLastPlayedTime())
                      .build();
            } else {
                infoForTile = devinfo;
            }
            tile = Tile.DeviceTile.create(mActivity, deviceIcon, pluginId, infoForTile);
            if (mMode == TileSelectionMode.NO_SELECTION) {
                tile.setUnselectable();
            }
            deviceTiles.add(tile);
        }

        Iterator<Entry<String, DeviceInfo>> iter = historyMap.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<String, DeviceInfo> e = iter.next();
            DeviceInfo devinfo = e.getValue();
            // History entries whose last played time is zero get no offline tile.
            if (devinfo.getLastPlayedTime() != 0l) {
                Tile.OfflineDeviceTile offlineTile = Tile.OfflineDeviceTile.create(
                            mActivity, devinfo);
                if (mMode == TileSelectionMode.NO_SELECTION) {
                    offlineTile.setUnselectable();
                }
                deviceTiles.add(offlineTile);
            }
        }
    }

    private boolean canListDevices() {
        Map<String, String> caps = mPluginManager.getPluginCapabilities(mActivity, "home_media");
        // A null capability map counts as unable to list devices.
        return caps == null ? false : caps.containsKey("list_devices");
    }

    /**
     * Destroys each tile before emptying the list; a null list is ignored.
     */
    void clearTilesList(List<Tile> tiles) {
        if (tiles != null) {
            for (Tile tile : tiles) {
                tile.destroy();
            }
            tiles.clear();
        }
    }

    /**
     * Keyed by device id; if two history rows share an id, the later one wins.
     */
    private Map<String, DeviceInfo> retrieveHistories(String ssid) {
        Map<String, DeviceInfo> ret = new HashMap<String, DeviceInfo>();
        List<DeviceInfo> list = mDeviceInfoRetriever.retrieveHistoryWithSSID(ssid);
        for (DeviceInfo info : list) {
            ret.put(info.getDeviceId(), info);
        }
        return ret;
    }

    /**
     * Registers to the content changes from history and actual media server provider.
     *
     * @param listener the listener to notify when content is changes.
     */
    @SuppressWarnings("deprecation")
    void registerObserver(ContentChangedListener listener) {
        // Stored first so that the observers and the Wi-Fi listener registered below can reach it.
        mChangedListener = listener;

        registerWifiListener();

        // The device list URI exists only after a load has found the plugin; before that, only
        // history and Wi-Fi changes are reported.
        if (mRemoteDeviceListUri != null) {
            mActivity.getContentResolver().registerContentObserver(mRemoteDeviceListUri,
                    true, mObserver);
        }

        mActivity.getContentResolver().registerContentObserver(DeviceHistoryProvider.CONTENT_URI,
                true, mHistoryObserver);
    }

    /**
     * Unregisters the previously set content change listener.
     */
    @SuppressWarnings("deprecation")
    void unregisterObserver() {
        // Clearing the listener afterwards makes any later onChange or Wi-Fi callback do nothing.
        mActivity.getContentResolver().unregisterContentObserver(mObserver);
        mActivity.getContentResolver().unregisterContentObserver(mHistoryObserver);
        unregisterWifiListener();
        mChangedListener = null;
    }

    private void registerWifiListener() {
        // Registers at most one listener; if no Wi-Fi info is available, nothing is registered and
        // a later registerObserver call tries again.
        if (mWifiListener == null) {
            WifiInfo info = mWifiManager.getCurrentWifiInfo();
            if (info == null) {
                Logger.w("information cannot be gotten. register failed!");
                return;
            }
            mWifiListener = new WifiListener(info.getSSID());
            mWifiManager.addWifiStateChangeListener(mWifiListener);
        }
    }

    private void unregisterWifiListener() {
        if (mWifiListener != null) {
            mWifiManager.removeWifiStateChangeListener(mWifiListener);
            mWifiListener = null;
        }
    }

    /**
     * Reports only a change of SSID, starting from the one current at registration, so repeated
     * Wi-Fi events on the same network cause no reload.
     */
    private class WifiListener implements WifiManagerWrapper.Listener {

        private String mLastSsid;

        private WifiListener(String initialSsid) {
            mLastSsid = initialSsid;
        }

        @Override
        public void onChanged(WifiInfo info) {
            // Null info is ignored and leaves the remembered SSID unchanged; TextUtils.equals
            // treats two nulls as equal.
            if (info != null) {
                String ssid = info.getSSID();
                if (!TextUtils.equals(ssid, mLastSsid)) {
                    mLastSsid = ssid;
                    if (mChangedListener != null) {
                        mChangedListener.onContentChanged();
                    }
                }
            }
        }
    }
}
