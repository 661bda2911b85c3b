package com.sonyericsson.video.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a wrapper of the WifiManager.
 */
public final class WifiManagerWrapper {

    /** Picker Wi-Fi intent. */
    public static final String ACTION_WIFI_PICKER
        = "android.net.wifi.PICK_WIFI_NETWORK";

    /**
     * Guarded by its own monitor, because the receiver callback and add or remove calls may run on
     * different threads.
     */
    private final List<Listener> mListeners = new ArrayList<Listener>();

    private final Context mContext;
    private final WifiManager mWifiManager;

    private BroadcastReceiver mReceiver;

    /**
     * This listener notification is called when the Wifi information is updated.
     */
    public interface Listener {

        /**
         * This callback is called when the wifi connection state is updated.
         *
         * @param info the new Wifi information.
         */
        void onChanged(final WifiInfo info);
    }

    /**
     * Construct a new WifiManagerWrapper instance.
     *
     * @param context the context in which to register the BroadcastReceiver
     *
     * @throws IllegalArgumentException when context is null.
     * @throws IllegalStateException when Wi-Fi manager cannot be acquired.
     */
    public WifiManagerWrapper(final Context context)
            throws IllegalArgumentException, IllegalStateException {

        if (context == null) {
            throw new IllegalArgumentException("context and listener must NOT be null.");
        }

        // Held for the monitor's lifetime. Registering and unregistering the receiver both use
        // this same context.
        final WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            throw new IllegalStateException("Could not get WifiManager.");
        } else {
            mWifiManager = wm;
            mContext = context;
        }
    }

    /**
     * Get the Wi-Fi information.
     *
     * @return the Wi-Fi information.
     */
    public WifiInfo getCurrentWifiInfo() {
        return mWifiManager.getConnectionInfo();
    }

    /**
     * Add the wifi state monitor to the list of wifi state monitors.
     *
     * @param listener the monitor to add to the list.
     * @throws IllegalArgumentException if listener is null.
     */
    public void addWifiStateChangeListener(final Listener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null!");
        }

        synchronized (mListeners) {
            // Adding the same listener twice has no effect.
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    /**
     * Remove the wifi state monitor from the list of wifi state.
     *
     * @param listener the monitor to remove from the list.
     * @throws IllegalArgumentException if listener is null.
     */
    public void removeWifiStateChangeListener(final Listener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null!");
        }

        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * Start to monitor the Wi-Fi state changes.
     */
    public void startWifiMonitor() {
        // Calling start more than once registers only one receiver. After stop, start registers a
        // new one.
        if (mReceiver == null) {
            final IntentFilter filter = new IntentFilter(
                    WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            mReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(final Context context, final Intent intent) {
                    final String action = intent.getAction();
                    if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                        // Every supplicant state change is forwarded with the current connection
                        // info, so listeners may receive the same info repeatedly.
                        notifyChange(mWifiManager.getConnectionInfo());
                    }
                }
            };
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Stop to monitor the wifi state changes.
     */
    public void stopWifiMonitor() {
        // Calling stop without start, or twice, does nothing.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private void notifyChange(final WifiInfo info) {
        List<Listener> listeners;
        synchronized (mListeners) {
            // Listeners are called on a copy and outside the lock, so a listener may add or remove
            // listeners from its callback.
            listeners = new ArrayList<Listener>(mListeners);
        }

        for (Listener l : listeners) {
            l.onChanged(info);
        }
    }

    /**
     * Check if current Wi-Fi A.P is secured or not.
     *
     * @return Return whether current Wi-Fi A.P is secured.
     */
    public boolean isCurrentNetworkSecured() {
        boolean result = false;

        List<WifiConfiguration> wifiConfigList = mWifiManager.getConfiguredNetworks();
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

        // When not connected, the network id matches no configuration and the result is false.
        if (wifiConfigList != null && wifiInfo != null) {
            int id = wifiInfo.getNetworkId();
            for (WifiConfiguration wifiConfig : wifiConfigList) {
                if (wifiConfig.networkId == id && isSecured(wifiConfig)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    private boolean isSecured(WifiConfiguration config) {
        // WPA-PSK, WPA-EAP, 802.1X, or a WEP key at the transmit index count as secured. Open
        // networks give false.
        return config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)
                || config.wepKeys[config.wepTxKeyIndex] != null;
    }

}
