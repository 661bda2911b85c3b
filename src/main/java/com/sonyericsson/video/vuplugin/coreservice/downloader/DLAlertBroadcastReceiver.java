/*
 * Watches the conditions that decide whether a download may run: network, battery level, charger
 * and phone calls, plus removal of the download storage. The constructor takes a first snapshot of
 * each condition, and broadcasts delivered to onReceive, plus callbacks from the NetworkStatus it
 * creates, keep those flags current. Each change ends in one DownloadAlertListener.onAlert call
 * that says whether to auto-pause and gives a VUError reason. prepare() reports the starting
 * decision, and destroy() releases the NetworkStatus.
 */
package com.sonyericsson.video.vuplugin.coreservice.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.sonyericsson.video.vuplugin.VUError;
import com.sonyericsson.video.vuplugin.device.Storage;
import com.sonyericsson.video.vuplugin.device.StorageUtil;

/**
 * @hide
 * The class control alert to watch data communication state and monitor battery in downloading.
 */
public class DLAlertBroadcastReceiver extends BroadcastReceiver {

    /**
     * Treats a ringing or off-hook phone as "in a call", that is, any state other than idle. The
     * field is package-visible and not final, so another getter can be put in, but the constructor
     * already reads it once.
     */
    CallStateGetter mCallStateGetter = new CallStateGetter() {
        @Override
        public boolean getCallState(final Context context) {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        }
    };

    /**
     * Compared with the raw EXTRA_LEVEL value in checkBatteryLevel, so a level of 14 counts as low
     * and 15 counts as OK.
     */
    private static int LOW_BATTERY_THRESHOLD = 15;
    /**
     * The four condition flags below start from the constructor's snapshot and are then updated
     * one by one by broadcasts; checkAutoPause and getReason always read all four together.
     */
    private boolean mIsNetworkConnected;
    private boolean mIsBatteryOK;
    private boolean mIsChargerConnected;
    private boolean mIsNotCalling;
    private final DownloadAlertListener mListener;
    private final NetworkStatus mNetworkStatus;
    private final StorageUtil mStorageUtil;
    private final Storage.StorageType mStorageType;

    interface CallStateGetter {
        boolean getCallState(final Context context);
    }

    interface WifiConnectionGetter {
        boolean isConnected(final Context context);
        boolean isSettings(final Context context);
    }


    /**
     * The interface is used to receive a result of alert.
     */
    public interface DownloadAlertListener {

        /**
         * Receives a result of alert.
         * @param isAutoPause true = auto pause, false = resume
         * @param error error information
         */
        public void onAlert(final boolean isAutoPause, final VUError error);
    }

    /**
     * Constructor
     * @param context the Context
     * @param listener the DownloadAlertListener.
     * @param storageUtil the StorageUtil
     * @param type the type of the storage used for downloading
     */
    public DLAlertBroadcastReceiver(final Context context, final DownloadAlertListener listener,
                final StorageUtil storageUtil, final Storage.StorageType type) {
        // Context is used only for the initial snapshot and is not kept.
        if (context == null || listener == null || storageUtil == null || type == null) {
            throw new IllegalArgumentException("Args cannot be null");
        }
        mListener = listener;
        mStorageUtil = storageUtil;
        mStorageType = type;
        // On each network update, the network flag is recomputed from getNetworkStatus, where
        // SUCCESS means connected, and the full pause decision is reported, not just the network
        // part.
        mNetworkStatus = new NetworkStatus(context, new NetworkStatus.NetworkStatusListener() {
            @Override
            public void onUpdate() {
                mIsNetworkConnected = VUError.SUCCESS.equals(mNetworkStatus.getNetworkStatus());
                mListener.onAlert(checkAutoPause(), getReason());
            }
        });
        mIsNetworkConnected = mNetworkStatus.isDownloadable();
        mIsBatteryOK = checkBatteryLevel(context);
        mIsChargerConnected = isChargerConnected(context);
        mIsNotCalling = !mCallStateGetter.getCallState(context);
    }

    /**
     * Prepare to download.
     */
    public void prepare() {
        // A null storage is not treated as missing: it falls through to the normal decision. Only
        // a storage that is known but not MOUNTED reports ERROR_NO_STORAGE, with pause false.
        Storage storage = mStorageUtil.getStorage(mStorageType);
        if (storage != null && storage.getStorageState() != Storage.StorageState.MOUNTED) {
            mListener.onAlert(false, VUError.ERROR_NO_STORAGE);
        } else {
            mListener.onAlert(checkAutoPause(), getReason());
        }
    }

    private boolean checkBatteryLevel(Context context) {
        boolean result = false;
        // Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
        // registering anything. When no such intent exists, the battery is reported as not OK.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent != null) {
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            if (level >= LOW_BATTERY_THRESHOLD) {
                result = true;
            }
        }
        return result;
    }

    private boolean isChargerConnected(Context context) {
        boolean result = false;
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent != null) {
            // EXTRA_PLUGGED is 0 when the device runs on battery and nonzero for any plugged power
            // source.
            int chargePlug = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            if (chargePlug != 0) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        checkIntent(context, intent);
    }

    /**
     * A branch that finds a blocking condition reports at once and returns. Every other event only
     * updates its flag and falls through to the shared decision at the end.
     */
    private void checkIntent(Context context, final Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) || WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            mIsNetworkConnected = mNetworkStatus.isDownloadable();
            if (!mIsNetworkConnected) {
                mListener.onAlert(true, mNetworkStatus.getNetworkStatus());
                return;
            }
        } else if (Intent.ACTION_BATTERY_LOW.equals(action)) {
            mIsBatteryOK = false;
            // if Charger is connected DL will not be suspended.
            if (!mIsChargerConnected) {
                mListener.onAlert(true, VUError.PAUSED_LOW_BATTERY);
                return;
            }
        } else if (Intent.ACTION_BATTERY_OKAY.equals(action)) {
            mIsBatteryOK = true;
        } else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
            mIsChargerConnected = true;
        } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
            mIsChargerConnected = false;
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            mIsNotCalling = !mCallStateGetter.getCallState(context);
            if (!mIsNotCalling) {
                mListener.onAlert(true, VUError.PAUSED_DURING_CALL);
                return;
            }
        } else if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)
                || Intent.ACTION_MEDIA_REMOVED.equals(action)
                || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                || Intent.ACTION_MEDIA_EJECT.equals(action)
                || Intent.ACTION_MEDIA_SHARED.equals(action)) {
            // Only media events whose path maps to this downloader's storage type stop the
            // download; events for other storage fall through to the shared decision.
            if (!VUError.SUCCESS.equals(checkStorage(intent))) {
                mListener.onAlert(false, VUError.ERROR_NO_STORAGE);
                return;
            }
        }
        // Worked case: network up, battery low, charger connected, no call. This test fails, so
        // the else branch runs: checkAutoPause is false because of the charger and getReason
        // returns SUCCESS, giving onAlert(false, SUCCESS).
        if (mIsNetworkConnected && mIsBatteryOK && mIsNotCalling) {
            mListener.onAlert(false, VUError.SUCCESS);
        } else {
            mListener.onAlert(checkAutoPause(), getReason());
        }
    }

    private boolean checkAutoPause() {
        // Downloading continues only with network, no call, and either enough battery or a
        // connected charger.
        return !(mIsNetworkConnected && mIsNotCalling && (mIsBatteryOK || mIsChargerConnected));
    }

    /**
     * Reasons follow a priority order: network first, then low battery (only without a charger),
     * then a call. For example, no network during a call reports the network status.
     */
    private VUError getReason() {
        VUError reason = VUError.SUCCESS;

        if (!mIsNetworkConnected) {
            reason = mNetworkStatus.getNetworkStatus();
        } else if (!mIsBatteryOK && !mIsChargerConnected) {
            reason = VUError.PAUSED_LOW_BATTERY;
        } else if (!mIsNotCalling) {
            reason = VUError.PAUSED_DURING_CALL;
        }
        return reason;
    }

    /**
     * Checks whether the media event concerns the storage used for downloading.
     * @param intent the received media intent
     * @return ERROR_NO_STORAGE if the download storage is affected, SUCCESS otherwise
     */
    private VUError checkStorage(final Intent intent) {
        VUError result = VUError.SUCCESS;
        Storage.StorageType storageType = Storage.StorageType.UNKNOWN;
        // An intent without data keeps UNKNOWN, which matches only when the download storage type
        // is itself UNKNOWN.
        if (intent.getData() != null) {
            storageType = mStorageUtil.getStorageType(intent.getData().getPath());
        }
        if (storageType.equals(mStorageType)) {
            result = VUError.ERROR_NO_STORAGE;
        }
        return result;
    }

    /**
     * Release the allocated resources
     */
    public void destroy() {
        // Only the NetworkStatus created in the constructor is released here; the receiver's own
        // broadcast registration is not touched.
        mNetworkStatus.destroy();
    }
}
