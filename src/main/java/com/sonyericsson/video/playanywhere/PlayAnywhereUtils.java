package com.sonyericsson.video.playanywhere;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.RemoteException;
import android.view.KeyEvent;

import com.sonyericsson.video.common.IntentHelper;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.PlatformApi;
import com.velnenor.playanywhere.IPlayAnywhereCallback;

import java.util.List;

/**
 * Utility class for PlayAnywhere.
 */
public final class PlayAnywhereUtils {
    /**
     * These action strings and extra keys must match what the PlayAnywhere package declares and
     * reads; a mismatch is not reported, the intent just reaches nothing.
     */
    private static final String ACTION_DEVICE_SELECTOR = "com.velnenor.playanywhere.DEVICE_SELECTOR";
    private static final String ACTION_REGISTER_BACKGROUND_SCAN_CLIENT = "com.velnenor.playanywhere.action.REGISTER_BACKGROUND_SCAN_CLIENT";
    private static final String ACTION_UNREGISTER_BACKGROUND_SCAN_CLIENT = "com.velnenor.playanywhere.action.UNREGISTER_BACKGROUND_SCAN_CLIENT";
    private static final String ACTION_START_VOLUME_CONTROL = "com.velnenor.playanywhere.action.START_VOLUME_CONTROL_DLNA";
    private static final String PACKAGE_NAME_PLAYANYWHERE = "com.velnenor.playanywhere";
    private static final String EXTRA_CONTENT_TYPE = "KEY_DEVICE_LIST_CONTENT_TYPE";
    private static final String EXTRA_BACKGROUND_SCAN_CLIENT_PACKAGE_NAME = "KEY_BACKGROUND_SCAN_CLIENT_PACKAGE_NAME";
    private static final String EXTRA_VOLUME_KEY_EVENT = "KEY_EXTRA_VOLUME_KEY_EVENT";

    /** Content type for video in the PlayAnywhere Device List picker. */
    private static final int DEVICE_LIST_CONTENT_TYPE_VIDEO = 2;

    /** Intent for device list picker. */
    private static final Intent REMOTE_DEVICE_SELECT_INTENT = buildRemoteDeviceSelectIntent();

    /**
     * Holds only static helpers and is never instantiated.
     */
    private PlayAnywhereUtils() {

    }

    /**
     * Interface for PlayAnywhere callback.
     */
    public interface PlayAnywhereCallbacks {
        /**
         * Notify Play Anywhere Connections available.
         *
         * @param found true if the device found.
         * @throws RemoteException
         */
        public void onDeviceFound(boolean found) throws RemoteException;

        /**
         * Return Sink ID and connection state.
         *
         * @param sinkId The ID of the selected sink.
         * @param state The connection state.
         * @param isLocal true if the connection is local.
         * @throws RemoteException
         */
        public void onDeviceConnection(int sinkId, int state, boolean isLocal) throws RemoteException;

        /**
         * Return the availability of HQ push.
         *
         * @param available true if HQ push is available.
         * @param uri Source URI.
         * @param playlistPosition Position in the playlist.
         * @throws RemoteException
         */
        public void onHqPushAvailable(boolean available, Uri uri, int playlistPosition)
                throws RemoteException;
    }

    /**
     * Wraps the app's own callback interface in the binder stub, so callers never implement the
     * stub themselves. Calls coming from another process arrive on a binder thread, not the main
     * thread.
     */
    private static class PlayAnywhereCallbackImpl extends IPlayAnywhereCallback.Stub {

        private final PlayAnywhereCallbacks mCallback;

        PlayAnywhereCallbackImpl(PlayAnywhereCallbacks callback) {
            // Fails at construction rather than with a NullPointerException on the first remote
            // callback.
            if (callback == null) {
                throw new IllegalArgumentException("callback should not be null.");
            }
            mCallback = callback;
        }

        @Override
        public void onDeviceFound(boolean found) throws RemoteException {
            mCallback.onDeviceFound(found);
        }

        @Override
        public void onDeviceConnection(int sinkId, int state, boolean isLocal) throws RemoteException {
            mCallback.onDeviceConnection(sinkId, state, isLocal);
        }

        @Override
        public void onHqPushAvailable(boolean available, Uri uri, int playlistPosition)
                throws RemoteException {
            mCallback.onHqPushAvailable(available, uri, playlistPosition);
        }
    }

    /**
     * Shows Play Anywhere Remote Device List picker if possible.
     *
     * @param context the context.
     */
    public static void launchRemoteDeviceList(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        // Starting an intent with no matching activity would throw ActivityNotFoundException; here
        // the launch is skipped and only logged.
        if (IntentHelper.isIntentAvailable(context, REMOTE_DEVICE_SELECT_INTENT)) {
            // This static Intent is shared by every call, so changing it here would affect all
            // later launches and availability checks.
            context.startActivity(REMOTE_DEVICE_SELECT_INTENT);
        } else {
            Logger.w("Remote device list picker is not available. May be restricted?");
        }
    }

    private static Intent buildRemoteDeviceSelectIntent() {
        Intent remoteDeviceListIntent = new Intent(ACTION_DEVICE_SELECTOR);
        // The value 2 asks the picker to list devices for video content.
        remoteDeviceListIntent.putExtra(EXTRA_CONTENT_TYPE, DEVICE_LIST_CONTENT_TYPE_VIDEO);
        return remoteDeviceListIntent;
    }

    /**
     * Returns whether Device List picker is available or not.
     *
     * @param context the context.
     * @return true if PlayAnywhere is available.
     */
    public static boolean isPlayAnywhereAvailable(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        final PackageManager packageManager = context.getPackageManager();
        // Only activities whose filter has CATEGORY_DEFAULT count, which is the set an implicit
        // startActivity can resolve.
        final int flags = 0x10000; // PackageManager.MATCH_DEFAULT_ONLY
        final List<ResolveInfo> list = packageManager.queryIntentActivities(REMOTE_DEVICE_SELECT_INTENT, flags);
        // Any matching activity counts, whatever package it belongs to.
        return !list.isEmpty();
    }

    /**
     * Sends intent to PlayAnywhere to ask registration as a client of background scanning.
     */
    public static void registerBackgroundScanClient(Context context) {
        // The package name tells PlayAnywhere which client to register. Unregistering sends the
        // same name, so both must use the same context package.
        Intent intent = new Intent(ACTION_REGISTER_BACKGROUND_SCAN_CLIENT);
        intent.putExtra(EXTRA_BACKGROUND_SCAN_CLIENT_PACKAGE_NAME, context.getPackageName());
        // The broadcast gets no reply; if nothing receives it, nothing fails.
        context.sendBroadcast(intent);
    }

    /**
     * Sends intent to PlayAnywhere to ask unregister as a client of background scanning.
     */
    public static void unregisterBackgroundScanClient(Context context) {
        Intent intent = new Intent(ACTION_UNREGISTER_BACKGROUND_SCAN_CLIENT);
        intent.putExtra(EXTRA_BACKGROUND_SCAN_CLIENT_PACKAGE_NAME, context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Returns whether volume control application is available or not.
     *
     * @param context the context.
     * @return true if volume control application is installed in the device.
     */
    public static boolean isSupportVolumeControl(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        final PackageManager packageManager = context.getPackageManager();
        final Intent startVolumeButtonControlIntent = new Intent(ACTION_START_VOLUME_CONTROL);
        // Flags 0 returns every receiver for the action, not only default ones.
        final List<ResolveInfo> ResolvedReceiverList =
                packageManager.queryBroadcastReceivers(startVolumeButtonControlIntent, 0);
        boolean isReceiverInstalled = false;
        // Only a receiver in the PlayAnywhere package counts; another app declaring this action
        // does not. An empty list gives false.
        for (ResolveInfo receiverInfo : ResolvedReceiverList) {
            String activityInfo = receiverInfo.activityInfo.packageName;
            if (PACKAGE_NAME_PLAYANYWHERE.equals(activityInfo)) {
                isReceiverInstalled = true;
                break;
            }
        }
        return isReceiverInstalled;
    }

    /**
     * Send Key event(Volume UP/Down) to PlayAnywhere.
     *
     * @param context the context.
     */
    public static void sendVolumeKeyEvent(Context context, KeyEvent keyEvent) {
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        // Uses the same action that isSupportVolumeControl looks for. A broadcast with no receiver
        // is dropped silently.
        Intent volumeKeyEventIntent = new Intent(ACTION_START_VOLUME_CONTROL);
        volumeKeyEventIntent.putExtra(EXTRA_VOLUME_KEY_EVENT, keyEvent);
        context.sendBroadcast(volumeKeyEventIntent);
    }

    /**
     * Returns null when the platform lacks the callback API, so callers must handle null. A null
     * callbacks argument throws IllegalArgumentException.
     */
    public static IPlayAnywhereCallback getPlayAnywhereCallback(PlayAnywhereCallbacks callbacks) {
        if (!PlatformApi.PLAYANYWHERE_CALLBACK.isAvailable()) {
            return null;
        }
        return new PlayAnywhereCallbackImpl(callbacks);
    }
}
