package com.sonyericsson.video.playanywhere;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sonyericsson.librarymanager.LibraryManager;
import com.sonyericsson.video.common.Logger;
import com.velnenor.playanywhere.PlayAnywhereIntents;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * MediaRouteManager is responsible to initiate and keep track of change in
 * RemoteDevice availability and supply RemoteDevice control for PlayAnywhere.
 */
public final class MediaRouteManager {

    /**
     * To notify when Remote device status changed
     */
    public interface RemoteDeviceListener {

        /**
         *
         * @param isRemoteDeviceAvailable
         *            true will indicate Remote device is available false will
         *            indicate Remote device NOT available.
         * @param connectedDeviceId
         *            int
         * @param isPlayAnywhere
         *            true will indicate connected playback is PlayAnywhere
         *            false will indicate connected playback is HDMI
         */
        void onChange(boolean isRemoteDeviceAvailable, int connectedDeviceId, boolean isPlayAnywhere);
    }

    private static final String ACTION_DEVICE_CONNECTION =
            "com.velnenor.playanywhere.DEVICE_CONNECTION";
    private static final String ACTION_DEVICE_FOUND =
            "com.velnenor.playanywhere.DEVICE_FOUND";
    private static final String ACTION_NOTIFY_DEVICE_CONNECTION =
            "com.velnenor.playanywhere.action.NOTIFY_DEVICE_CONNECTION";
    private static final String ACTION_NOTIFY_DEVICE_FOUND =
            "com.velnenor.playanywhere.action.NOTIFY_DEVICE_FOUND";
    private static final String ACTION_GET_DEVICE_CONNECTION =
            "com.velnenor.playanywhere.action.GET_DEVICE_CONNECTION";
    private static final String EXTRA_DEVICE_ID =
            "KEY_DEVICE_LIST_CONNECTED_SINK_DEVICE_ID";
    private static final String EXTRA_IS_LOCAL =
            "KEY_DEVICE_LIST_CONNECTED_SINK_DEVICE_IS_LOCAL";
    private static final String EXTRA_DEVICE_FOUND =
            "KEY_DEVICE_LIST_SINK_DEVICE_IS_FOUND";
    private static final String EXTRA_CLIENT_PACKAGE_NAME =
            "KEY_CLIENT_PACKAGE_NAME";
    private static final String EXTRA_DEVICE_STATUS =
            "KEY_DEVICE_LIST_CONNECTED_SINK_DEVICE_STATUS";
    private static final String PLAYANYWHERE_API_LIB_NAME =
            "com.velnenor.playanywhere.api";
    /**
     * Minimum PlayAnywhere API library version that uses the request/notify broadcasts instead of
     * the sticky broadcast.
     */
    private static final int PLAYANYWHEREAPI_V4 = 4;
    private static final int DEVICE_LIST_STATUS_NONE = 0;

    /**
     * Remote device does not exist
     */
    public static final int REMOTE_DEVICE_NONE = 0;

    /**
     * A constant to specify maximum time for waiting device connection status notification.
     */
    private static final int WAIT_TIME = 500; // milliseconds

    private final RemoteDeviceListener mListener;
    /**
     * Count of one. It is released by the first connection broadcast, or right away in the
     * constructor for older libraries. Later countDown calls have no effect.
     */
    private final CountDownLatch mConnectDeviceLatch = new CountDownLatch(1);
    private final Context mContext;
    private final boolean mIsPlayanywhereApiV4;
    private boolean mIsRemoteDeviceAvailable;
    private boolean mIsAddRouteListener;
    private boolean mIsAlreadyNotified;

    private int mDeviceId;
    private int mStatus;
    private boolean mIsPlayAnywhere;

    /**
     * A missing id or status extra reads as 0, so getConnectedDeviceId reports no device. A
     * missing is-local extra counts as local, which means not PlayAnywhere.
     */
    private void setRemoteDeviceInfoByIntent(Intent intent) {
        mDeviceId = intent.getIntExtra(EXTRA_DEVICE_ID, DEVICE_LIST_STATUS_NONE);
        mStatus = intent.getIntExtra(EXTRA_DEVICE_STATUS, DEVICE_LIST_STATUS_NONE);
        mIsPlayAnywhere = !intent.getBooleanExtra(EXTRA_IS_LOCAL, true);
    }

    /**
     * Registering a null receiver only returns the last sticky broadcast for the action, or null
     * if none was sent. Nothing is subscribed, so nothing needs unregistering.
     */
    private void checkStickyIntent() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DEVICE_CONNECTION);
        Intent stickyIntent = mContext.registerReceiver(null, filter);
        if (stickyIntent != null) {
            setRemoteDeviceInfoByIntent(stickyIntent);
        }
    }

    /**
     * Registered without a handler, so onReceive and the listener callbacks below run on the main
     * thread.
     */
    private final BroadcastReceiver mPlayAnywhereReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_DEVICE_CONNECTION.equals(action)
                    || ACTION_NOTIFY_DEVICE_CONNECTION.equals(action)) {
                onDeviceConnection(intent);
            } else if (ACTION_DEVICE_FOUND.equals(action) ||
                        ACTION_NOTIFY_DEVICE_FOUND.equals(action)) {
                onDeviceFound(intent);
            }
        }

        private void onDeviceConnection(Intent intent) {
            // Waiters are released first. Any connection broadcast counts as the first
            // notification, even one that changes nothing.
            mConnectDeviceLatch.countDown();
            mIsAlreadyNotified = true;
            int prevDeviceId = getConnectedDeviceId();
            boolean prevIsPlayAnywhere = mIsPlayAnywhere;
            setRemoteDeviceInfoByIntent(intent);
            // The listener fires only when the effective device id or the PlayAnywhere flag
            // changes. For example, with device id 3, a status change from 0 to nonzero moves the
            // effective id from 0 to 3. Availability is passed as last known.
            if ((prevDeviceId != getConnectedDeviceId())
                    || (prevIsPlayAnywhere != mIsPlayAnywhere)) {
                mListener.onChange(mIsRemoteDeviceAvailable, getConnectedDeviceId(),
                        mIsPlayAnywhere);
            }
        }

        private void onDeviceFound(Intent intent) {
            boolean prevIsRemoteDeviceAvailable = mIsRemoteDeviceAvailable;
            mIsRemoteDeviceAvailable = intent.getBooleanExtra( EXTRA_DEVICE_FOUND, false);
            // Only a change in availability is reported. Repeated broadcasts with the same value
            // are ignored.
            if (prevIsRemoteDeviceAvailable != mIsRemoteDeviceAvailable) {
                mListener.onChange(mIsRemoteDeviceAvailable, getConnectedDeviceId(),
                        mIsPlayAnywhere);
            }
        }
    };

    /**
     * Constructor MediaRouteManager
     *
     * @param context
     *            requires valid Context
     * @param listener
     *            requires valid RemoteDeviceListener to notify when remote
     *            device status changed
     * @throws IllegalArgumentException
     *            if context or listener are null
     */
    public MediaRouteManager(Context context, RemoteDeviceListener listener) {
        if (context == null || listener == null) {
            throw new IllegalArgumentException("context and listener must not be null.");
        }
        mContext = context;
        mListener = listener;

        // With API v4, the current state is requested by broadcast and arrives later, so waits may
        // block until the reply. Older libraries read the sticky broadcast synchronously and are
        // marked as notified at once, so waits never block.
        mIsPlayanywhereApiV4 = isPlayanywhereApiV4(context);
        if (mIsPlayanywhereApiV4) {
            // This registers the receiver as a side effect, so the reply can be received.
            // removeMediaRouteListener is then needed to unregister it.
            sendBroadcastByGetDeviceInfo();
        } else {
            checkStickyIntent();
            mConnectDeviceLatch.countDown();
            mIsAlreadyNotified = true;
        }
    }

    /**
     * Starts listening for device connection and device found broadcasts.
     */
    public void addMediaRouteListener() {
        // The flag keeps registration and unregistration paired. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        if (!mIsAddRouteListener) {
            IntentFilter filter = new IntentFilter();
            // v4 uses the NOTIFY_ actions and older libraries use the plain ones. onReceive
            // accepts both.
            if (mIsPlayanywhereApiV4) {
                filter.addAction(ACTION_NOTIFY_DEVICE_CONNECTION);
                filter.addAction(ACTION_NOTIFY_DEVICE_FOUND);
            } else {
                filter.addAction(ACTION_DEVICE_CONNECTION);
                filter.addAction(ACTION_DEVICE_FOUND);
            }
            mContext.registerReceiver(mPlayAnywhereReceiver, filter);
            mIsAddRouteListener  = true;
        }
    }

    /**
     * Stops listening for device connection and device found broadcasts.
     */
    public void removeMediaRouteListener() {
        if (mIsAddRouteListener) {
            mContext.unregisterReceiver(mPlayAnywhereReceiver);
            mIsAddRouteListener = false;
        }
    }

    /**
     * @return boolean Returns true if is a Remote Device Available
     */
    public boolean isRemoteDeviceAvailable() {
        return mIsRemoteDeviceAvailable;
    }

    /**
     * @return boolean Returns true if is a Remote Device Connected
     */
    public boolean isRemoteDeviceConnected() {
        return getConnectedDeviceId() != REMOTE_DEVICE_NONE;
    }

    /**
     * @return boolean Returns true if connected playback is PlayAnywhere.
     * Return false if connected playback is HDMI.
     */
    public boolean isPlayAnywhere() {
        return mIsPlayAnywhere;
    }

    /**
     * @return int Returns RemoteDevice Id that is Connected
     */
    public int getConnectedDeviceId() {
        // A zero status hides the stored id. For example, id 5 with status 0 reports
        // REMOTE_DEVICE_NONE.
        return (mStatus == DEVICE_LIST_STATUS_NONE) ? REMOTE_DEVICE_NONE : mDeviceId;
    }

    /**
     * @return boolean Returns true when received the device connection intent at least once.
     */
    public boolean isDeviceConnectionNotified() {
        return mIsAlreadyNotified;
    }

    /**
     * Blocks until a device connection notification will be received or a maximum {@link #WAIT_TIME} milliseconds will elapse.
     *
     * @return boolean Returns true when a connection notification received,false otherwise.
     */
    public boolean waitUntilDeviceConnectionNotified() {
        // Returns true immediately once the latch is at zero. It returns false after WAIT_TIME
        // (500 ms) without a notification, or when interrupted; the interrupt is only logged.
        boolean isNotified = false;
        try {
            isNotified = mConnectDeviceLatch.await(WAIT_TIME, TimeUnit.MILLISECONDS);
        } catch (final InterruptedException e) {
            Logger.e("failed to connect: " + e.toString());
        }
        return isNotified;
    }

    @SuppressWarnings("unused")
    private void debugPrintDeviceConnection(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            int device =
                    intent.getExtras().getInt(EXTRA_DEVICE_ID);
            int status =
                    intent.getExtras().getInt(EXTRA_DEVICE_STATUS);
            boolean isPlayAnywhere = !intent.getBooleanExtra(EXTRA_IS_LOCAL, true);
            Logger.d("Intent action=" + action + ", device=" + device
            + ", status=" + status + ", isPlayAnywhere=" + isPlayAnywhere);
        }
    }

    @SuppressWarnings("unused")
    private void debugPrintDeviceFound(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            boolean mIsRemoteDeviceAvailable =
                    intent.getBooleanExtra( EXTRA_DEVICE_FOUND, false);
            Logger.d("Intent action=" + action + ", isRemoteDeviceAvailable=" + mIsRemoteDeviceAvailable);
        }
    }

    private void sendBroadcastByGetDeviceInfo() {
        addMediaRouteListener();
        sendBroadcast(ACTION_GET_DEVICE_CONNECTION);
    }

    private void sendBroadcast(String action) {
        Intent intent = PlayAnywhereIntents.Factory.getIntent(action);
        // If no intent is produced for the action, nothing is sent.
        if (intent == null) {
            return;
        }
        // Names this app as the requester in the broadcast.
        intent.putExtra(EXTRA_CLIENT_PACKAGE_NAME, "com.sonyericsson.video");
        mContext.sendBroadcast(intent);
    }

    /**
     * True only when the library is found and its latest version is at least 4. A missing manager,
     * a missing library or an IllegalArgumentException gives false.
     */
    private boolean isPlayanywhereApiV4(Context context) {
        LibraryManager lm = LibraryManager.getLibraryManager(context);
        boolean isAvailable = false;
        LibraryManager.LibraryInfo li = null;
        try {
            if (lm != null) {
                li = lm.getLibrary(PLAYANYWHERE_API_LIB_NAME);
            }
            if (li != null) {
                if (li.getLatestVersion() >= PLAYANYWHEREAPI_V4) {
                    isAvailable = true;
                } else {
                    isAvailable = false;
                }
            }
        } catch (IllegalArgumentException e) {
            Logger.e("IllegalArgumentException " + e.getMessage());
        }
        return isAvailable;
    }
}
