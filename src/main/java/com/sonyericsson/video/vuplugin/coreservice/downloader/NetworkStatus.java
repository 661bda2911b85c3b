package com.sonyericsson.video.vuplugin.coreservice.downloader;

import android.content.Context;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.sonyericsson.video.vuplugin.VUError;
import com.sonyericsson.video.vuplugin.config.DownloadRestriction;

/**
 * Whether the current network may carry a download, given the Wi-Fi only restriction.
 */
public class NetworkStatus {

    public interface NetworkStatusListener {
        void onUpdate();
    }

    private final Context mContext;
    private final ContentObserver mObserver;
    private final DownloadRestriction mRestriction;

    public NetworkStatus(Context context, final NetworkStatusListener listener) {
        mContext = context;
        // A change of the restriction setting is reported like a network change.
        mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                listener.onUpdate();
            }
        };
        mRestriction = new DownloadRestriction(context, mObserver);
    }

    /**
     * @return SUCCESS, PAUSED_NETWORK_DISCONNECT without a connection, or PAUSED_WIFI_DISCONNECT
     *         when only Wi-Fi may be used and the connection is another one.
     */
    public VUError getNetworkStatus() {
        ConnectivityManager cm =
                (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return VUError.PAUSED_NETWORK_DISCONNECT;
        }
        if (info.getType() != ConnectivityManager.TYPE_WIFI
                && mRestriction.isCommercialRestrictedToWifi()) {
            return VUError.PAUSED_WIFI_DISCONNECT;
        }
        return VUError.SUCCESS;
    }

    public boolean isDownloadable() {
        return VUError.SUCCESS.equals(getNetworkStatus());
    }

    public void destroy() {
        mRestriction.unregisterObserver(mObserver);
    }
}
