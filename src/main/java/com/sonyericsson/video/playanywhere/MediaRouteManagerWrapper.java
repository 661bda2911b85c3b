package com.sonyericsson.video.playanywhere;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This class wraps MediaRouteManager for convenience.<br>
 * Clients register {@link Listener} to observe change of
 * availability and connection.
 */
public class MediaRouteManagerWrapper {

    /**
     * Interface definition for a callback to be invoked when
     * availability of remote device changes or when remote device
     * is connected.
     */
    public interface Listener {
        /**
         * Called when availability of remote device changes or when
         * remote device is connected.
         *
         * @param isRemoteDeviceAvailable True if remote device is available
         * @param isDeviceChanged True if connected device has changed
         * @param connectedDeviceId Id of connected device
         * @param isPlayAnywhere True if connected format is PlayAnywhere
         * @param isRemotePlaybackChanged True if PlayAnywhere <-> HDMI changed
         */
        void onChange(boolean isRemoteDeviceAvailable, boolean isDeviceChanged, String connectedDeviceId,
                      boolean isPlayAnywhere, boolean isRemotePlaybackChanged);
    }

    private final Context mContext;
    private final MediaRouteManager mMediaRouteManager;
    /**
     * Guarded by its own lock. Callbacks iterate over a copy, so a listener may add or remove
     * listeners while being notified.
     */
    private final List<Listener> mListeners = new ArrayList<Listener>();
    private String mDeviceId;
    private boolean mIsRemotePlayback;

    private final MediaRouteManager.RemoteDeviceListener mRemoteDeviceListener =
            new MediaRouteManager.RemoteDeviceListener() {

        @Override
        public void onChange(boolean isRemoteDeviceAvailable, int connectedDeviceId,
                boolean isPlayAnywhere) {
            // Id 0 becomes null. TextUtils.equals treats two nulls as equal, so staying
            // disconnected is not reported as a device change.
            String deviceId = convertPlayAnywhereDeviceIdToString(connectedDeviceId);
            // Both change flags are computed against the previous values before those values are
            // overwritten.
            boolean isRemotePlaybackChanged = (mIsRemotePlayback != isPlayAnywhere);
            boolean isDeviceChanged = !TextUtils.equals(mDeviceId, deviceId);
            // The stored state is replaced before any listener runs, so the next event compares
            // against this one.
            mDeviceId = deviceId;
            mIsRemotePlayback = isPlayAnywhere;
            List<Listener> listeners;
            synchronized (mListeners) {
                listeners = new ArrayList<Listener>(mListeners);
            }
            for (Listener l : listeners) {
                l.onChange(isRemoteDeviceAvailable, isDeviceChanged, deviceId, isPlayAnywhere,
                        isRemotePlaybackChanged);
            }
        }
    };

    /**
     * Constructor.
     * If remote playback is not available in device,
     * no MediaRouteManager is created and all queries return defaults.
     *
     * @param context Context
     */
    public MediaRouteManagerWrapper(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        mContext = context;
        // Without PlayAnywhere the manager stays null. Every query then returns false or null, and
        // the register and listener methods do nothing.
        if (PlayAnywhereUtils.isPlayAnywhereAvailable(context)) {
            mMediaRouteManager = new MediaRouteManager(context, mRemoteDeviceListener);
        } else {
            mMediaRouteManager = null;
        }
        // This is the baseline for the first change callback. Under API v4 it is usually no
        // device, because the reply to the state request has not arrived yet.
        mDeviceId = getConnectedDeviceId();
        mIsRemotePlayback = isRemotePlayback();
    }

    /**
     * Register listener.<br>
     * If listener already registered, will do nothing.
     *
     * @param listener {@link Listener}
     */
    public void addListener(Listener listener) {
        if (listener != null) {
            synchronized (mListeners) {
                // Duplicates are detected with equals, so a listener receives each event only
                // once.
                if (!mListeners.contains(listener)) {
                    mListeners.add(listener);
                }
            }
        }
    }

    /**
     * Unregister listener.<br>
     * If listener was not registered to this instance, will do nothing.
     *
     * @param listener Listener instance to be removed
     */
    public void removeListener(Listener listener) {
        if (listener != null) {
            synchronized (mListeners) {
                mListeners.remove(listener);
            }
        }
    }

    /**
     * Start observing availability of remote device.
     * Once successfully registered, must call
     * {@link #unregisterBackgroundScanClient()}.
     */
    public void registerBackgroundScanClient() {
        if (mMediaRouteManager != null) {
            PlayAnywhereUtils.registerBackgroundScanClient(mContext);
        }
    }

    /**
     * Stop observing availability of remote device.
     */
    public void unregisterBackgroundScanClient() {
        if (mMediaRouteManager != null) {
            PlayAnywhereUtils.unregisterBackgroundScanClient(mContext);
        }
    }

    /**
     * {@link MediaRouteManager#addMediaRouteListener()}
     */
    public void addMediaRouteListener() {
        if (mMediaRouteManager != null) {
            mMediaRouteManager.addMediaRouteListener();
        }
    }

    /**
     * {@link MediaRouteManager#removeMediaRouteListener()}
     */
    public void removeMediaRouteListener() {
        if (mMediaRouteManager != null) {
            mMediaRouteManager.removeMediaRouteListener();
        }
    }

    /**
     * {@link MediaRouteManager#isRemoteDeviceAvailable()}
     * @return True if remote device available
     */
    public boolean isRemoteDeviceAvailable() {
        boolean ret = false;
        if (mMediaRouteManager != null) {
            ret = mMediaRouteManager.isRemoteDeviceAvailable();
        }
        return ret;
    }

    /**
     * {@link MediaRouteManager#isRemoteDeviceConnected()}
     * @return True if remote device connected.
     */
    public boolean isRemoteDeviceConnected() {
        boolean ret = false;
        if (mMediaRouteManager != null) {
            ret = mMediaRouteManager.isRemoteDeviceConnected();
        }
        return ret;
    }

    /**
     * {@link MediaRouteManager#isPlayAnywhere()}.
     * @return True if playback protocol is PlayAnywhere.<br>
     * False if playback protocol is HDMI.
     */
    public boolean isRemotePlayback() {
        boolean ret = false;
        if (mMediaRouteManager != null) {
            ret = mMediaRouteManager.isPlayAnywhere();
        }
        return ret;
    }

    /**
     * {@link MediaRouteManager#getConnectedDeviceId()}.<br>
     * If no device connection, will return null.
     * @return Connected device id
     */
    public String getConnectedDeviceId() {
        String ret = null;
        if (mMediaRouteManager != null) {
            // For example, id 7 gives "7" and REMOTE_DEVICE_NONE gives null.
            int deviceId = mMediaRouteManager.getConnectedDeviceId();
            ret = convertPlayAnywhereDeviceIdToString(deviceId);
        }
        return ret;
    }

    /**
     * {@link MediaRouteManager#isDeviceConnectionNotified()}.
     * @return True if already received device connection intent,<br>
     *          False otherwise.
     */
    public boolean isDeviceConnectionNotified() {
        boolean ret = false;
        if (mMediaRouteManager != null) {
            ret= mMediaRouteManager.isDeviceConnectionNotified();
        }
        return ret;
    }

    /**
     * {@link MediaRouteManager#waitUntilDeviceConnectionNotified()}.
     * @return True if already received device connection intent,<br>
     *          False otherwise.
     */
    public boolean waitUntilDeviceConnectionNotified() {
        boolean ret = false;
        if (mMediaRouteManager != null) {
            // Blocks the calling thread for up to the manager's wait time. Without a manager it
            // returns false immediately.
            ret = mMediaRouteManager.waitUntilDeviceConnectionNotified();
        }
        return ret;
    }

    /**
     * Check if current environment supports to throw.<br>
     *
     * @param context Context
     * @return True if it supports to throw
     */
    public static boolean isThrowAvailable(Context context) {
        // Uses the same availability test as the constructor, but needs no instance.
        return PlayAnywhereUtils.isPlayAnywhereAvailable(context);
    }

    /**
     * Launch remote device list.
     *
     * @param context Context
     */
    public static void launchRemoteDeviceList(Context context) {
        if (PlayAnywhereUtils.isPlayAnywhereAvailable(context)) {
            PlayAnywhereUtils.launchRemoteDeviceList(context);
        }
    }

    /**
     * Determine whether playback devices support volume change.
     *
     * @param context Context
     * @return True if playback devices support to change the volume
     */
    public boolean isSupportVolumeControl(Context context) {
        // A null context gives false instead of being passed on.
        if (context == null) {
            return false;
        }
        return PlayAnywhereUtils.isSupportVolumeControl(context);
    }

    private static String convertPlayAnywhereDeviceIdToString(int deviceId) {
        return deviceId == MediaRouteManager.REMOTE_DEVICE_NONE ? null : String.valueOf(deviceId);
    }
}
