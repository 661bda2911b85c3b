package com.sonyericsson.video.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

/**
 * Utils class for network.
 */
public final class NetworkUtils {

    /**
     * Default Constructor.
     */
    private NetworkUtils() {
    }

    /**
     * @return true if the active network is a connected Wi-Fi network
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Checks if the device has a mobile network type.
     *
     * @param context The Context used to obtain a connectivity manager.
     * @return True if mobile network is supported by the device otherwise
     *         false.
     */
    public static boolean isMobileNetworkSupported(Context context) {
        // Stays false when there is no connectivity manager or no network list.
        boolean mobileNetworkSupported = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return mobileNetworkSupported;
        }

        // Note: Get information directly from device.
        if (DeviceProperty.isLollipopOrLater()) {
            Network[] allNetwork = connectivityManager.getAllNetworks();
            if (allNetwork == null) {
                return mobileNetworkSupported;
            }
            for (Network network : allNetwork) {
                NetworkInfo info = connectivityManager.getNetworkInfo(network);
                if (info == null) {
                    continue;
                }
                switch (info.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_WIMAX:
                        mobileNetworkSupported = true;
                        break;

                    default:
                        NetworkCapabilities capabilities = connectivityManager
                                .getNetworkCapabilities(network);
                        if (capabilities == null) {
                            break;
                        }
                        // A cellular transport counts as mobile, and so does an MMS or SUPL
                        // capability. These breaks only leave the switch; the check below ends the
                        // loop.
                        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            mobileNetworkSupported = true;
                            break;
                        }
                        if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_MMS)
                                || capabilities
                                        .hasCapability(NetworkCapabilities.NET_CAPABILITY_SUPL)) {
                            mobileNetworkSupported = true;
                            break;
                        }
                } // End of switch.
                // Stops at the first mobile network found.
                if (mobileNetworkSupported) {
                    break;
                }
            } // End of for.
        } else {
            NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
            if (allNetworkInfo == null) {
                return mobileNetworkSupported;
            }
            for (NetworkInfo networkInfo : allNetworkInfo) {
                switch (networkInfo.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                    case ConnectivityManager.TYPE_WIMAX:
                        mobileNetworkSupported = true;
                        break;

                    default:
                        // Nothing to do.
                        break;
                } // End of switch.
                if (mobileNetworkSupported) {
                    break;
                }
            } // End of for.
        } // End of else.
        return mobileNetworkSupported;
    }

    /**
     * Checks if the network is secured or not.
     *
     * @param context The context used to obtain a wifi manager.
     * @param networkInfo Info about the network type.
     * @return False if not connected, the security state of the current wifi
     *         network, or true for other network types.
     */
    public static boolean isSecuredNetwork(Context context, NetworkInfo networkInfo) {
        // A null or disconnected network counts as unsecured. Wi-Fi asks the wrapper for the
        // current network's security, and any other connected type is treated as secured.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return false;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManagerWrapper wifiManager = new WifiManagerWrapper(context);
            return wifiManager.isCurrentNetworkSecured();
        } else {
            // Another Network type Eg: Bluetooth.
            return true;
        }
    }
}
