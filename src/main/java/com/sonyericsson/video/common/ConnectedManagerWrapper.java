package com.sonyericsson.video.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;

import java.util.Arrays;
import java.util.List;

/**
 * Class that wraps over Network Connection Manager and monitors network
 * connection changes.
 */
public final class ConnectedManagerWrapper {

    /**
     * Network types regarded as WiFi connections.
     */
    private static final List<Integer> sNetworkList = Arrays.asList(
            ConnectivityManager.TYPE_WIFI,
            ConnectivityManager.TYPE_ETHERNET,
            ConnectivityManager.TYPE_BLUETOOTH);

    /**
     * The same context registers and unregisters the receiver, so it has to stay valid until
     * stopNetworkMonitor.
     */
    private final Context mContext;

    private final ConnectivityManagerWrapper mConnectivityManagerWrapper;

    private BroadcastReceiver mConnectivityReceiver;

    private Listener mListener;

    /**
     * Constructs connectivity wrapper instance
     *
     * @param context the context.
     * @throws IllegalArgumentException If context is null.
     * @throws IllegalStateException If failed to retrieve ConnectivityManager.
     */
    public ConnectedManagerWrapper(Context context) throws IllegalArgumentException,
            IllegalStateException {
        if (context == null) {
            throw new IllegalArgumentException("context and listener must NOT be null.");
        }

        // getSystemService may return null, so a missing ConnectivityManager fails here rather
        // than on the first query.
        ConnectivityManager manager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            throw new IllegalStateException("Could not get ConnectivityManager.");
        }
        mConnectivityManagerWrapper = new ConnectivityManagerWrapper(manager);
        mContext = context;
    }

    /**
     * Listener for network state monitoring.
     */
    public interface Listener {

        /**
         * Called when network connection value is changed.
         */
        void onNetworkConnectionChanged();

        /**
         * Called when wifi direct connection status is changed.
         *
         * @param isConnected True when wifi direct is connected, otherwise
         *            false.
         */
        void onWifiDirectConnectionChanged(boolean isConnected);
    }

    /**
     * Wraps the platform's network connection manager class.
     */
    static class ConnectivityManagerWrapper {
        private ConnectivityManager mConnectivityManager;

        ConnectivityManagerWrapper(ConnectivityManager manager) {
            mConnectivityManager = manager;
        }

        NetworkInfo getActiveNetworkInfo() {
            return mConnectivityManager.getActiveNetworkInfo();
        }
    }

    /**
     * Gets first network connection type.
     *
     * @return returns Connectivity Type
     * @throws IllegalStateException If failed to retrieve network information.
     */
    public int getNetworkType() throws IllegalStateException {
        // in some situations may be not available
        NetworkInfo activeInfo = mConnectivityManagerWrapper.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, and that case
        // becomes an IllegalStateException.
        if (activeInfo == null) {
            throw new IllegalStateException("Could not get NetworkInfo.");
        }
        return activeInfo.getType();
    }

    /**
     * Indicates whether the device is connected to WIFI, Ethernet or
     * Bluetooth network.
     *
     * @return returns true if connected to one of these network types,
     *         otherwise false.
     */
    public boolean isWiFiConnected() {
        boolean isConnected = false;
        try {
            int connectivityType = getNetworkType();
            // Ethernet and Bluetooth count as "WiFi" here, along with WiFi itself.
            isConnected = sNetworkList.contains(connectivityType) && isNetworkConnected();
        } catch (IllegalStateException e) {
            // No active network means not connected.
            isConnected = false;
        }
        return isConnected;
    }

    /**
     * Indicates whether the device is connected to any Network.
     *
     * @return returns true if connected to any network, otherwise false.
     */
    public boolean isNetworkConnected() {
        NetworkInfo activeInfo = mConnectivityManagerWrapper.getActiveNetworkInfo();
        // A network can be active but not yet connected, for example while connecting, and that
        // returns false.
        return activeInfo != null && activeInfo.isConnected();
    }

    /**
     * Starts network monitoring for the caller.
     *
     * @param listener Listener for start network monitor. Must not be null.
     *
     * @exception IllegalArgumentException If listener is null.
     */
    public void startNetworkMonitor(Listener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is not allowed to be null.");
        }

        // A repeated call only swaps the listener. The receiver is created and registered once, so
        // broadcasts are never delivered twice.
        mListener = listener;
        if (mConnectivityReceiver == null) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
            mConnectivityReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // After stopNetworkMonitor the listener is null, so a broadcast already on its
                    // way is dropped.
                    if (mListener != null) {
                        String action = intent.getAction();
                        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                            mListener.onNetworkConnectionChanged();
                        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                            NetworkInfo info = intent
                                    .getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                            // The network info extra may be absent, and then no WiFi Direct
                            // callback is made.
                            if (info != null) {
                                mListener.onWifiDirectConnectionChanged(info.isConnected());
                            }
                        }
                    } // else ignored
                }
            };

            mContext.registerReceiver(mConnectivityReceiver, filter);
        } // else ignored
    }

    /**
     * Stops network monitoring.
     */
    public void stopNetworkMonitor() {
        // unregisterReceiver throws for a receiver that is not registered. The null check lets
        // stop run before start, or twice.
        if (mConnectivityReceiver != null) {
            mContext.unregisterReceiver(mConnectivityReceiver);
            mConnectivityReceiver = null;
        }

        mListener = null;
    }
}
