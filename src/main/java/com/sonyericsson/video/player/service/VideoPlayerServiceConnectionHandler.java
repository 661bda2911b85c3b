package com.sonyericsson.video.player.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.sonyericsson.video.common.PlayerServiceConnectionHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to manage connection to VideoPlayerService.
 */
public class VideoPlayerServiceConnectionHandler extends PlayerServiceConnectionHandler {

    /**
     * This list has no locking, unlike the notifier's list. Both notify helpers copy it before
     * iterating, so a listener may add or remove listeners from inside its callback.
     */
    private final List<Listener> mListeners = new ArrayList<Listener>();

    private IVideoPlayerService mVideoPlayerService;

    private ComponentName mComponentName;

    /**
     * Starts as true, so a connection is reported at once unless permission is turned off first.
     */
    private boolean mHasPermission = true;

    /**
     * Create connection handler with the supplied context.
     *
     * @param context to be used.
     */
    public VideoPlayerServiceConnectionHandler(Context context) {
        super(context);
    }

    /**
     * Adds a listener to changes in the service's connection state.
     *
     * @param listener to add
     */
    public void addListener(Listener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Removes a listener to the service's connection state.
     *
     * @param listener to remove
     */
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * Gets the service
     * @return the service.
     */
    public IVideoPlayerService getService() {
        return mVideoPlayerService;
    }

    /**
     * Set the permission status.
     *
     * @param hasPermission {@code true} if has permission, otherwise {@code false}.
     */
    public void setPermissionStatus(boolean hasPermission) {
        // Only a real change notifies. Repeating the current value does nothing, and while the
        // service is not bound nothing is sent; onConnected checks the flag later.
        if (mHasPermission != hasPermission) {
            mHasPermission = hasPermission;
            if (mVideoPlayerService != null) {
                if (mHasPermission) {
                    notifyConnected();
                } else {
                    notifyDisconnected();
                }
            }
        }
    }

    @Override
    protected boolean isAvailable(ComponentName component, IBinder service) {
        IVideoPlayerService videoPlayerService = IVideoPlayerService.Stub.asInterface(service);
        // A null result from asInterface means the binder gives no usable service interface, so
        // the connection is refused.
        return videoPlayerService != null ? true : false;
    }

    @Override
    protected void onConnected(ComponentName component, IBinder service) {
        mVideoPlayerService = IVideoPlayerService.Stub.asInterface(service);
        mComponentName = component;
        // Without permission the service is stored and getService() returns it, but listeners hear
        // nothing until setPermissionStatus(true).
        if (mHasPermission) {
            notifyConnected();
        }
    }

    @Override
    protected void onDisconnected(ComponentName component) {
        // Disconnect is reported whatever the permission state, so a listener can get
        // onServiceDisconnected without an earlier onServiceConnected.
        mVideoPlayerService = null;
        mComponentName = component;
        notifyDisconnected();
    }

    @Override
    protected Intent getStartIntent() {
        return createIntent();
    }

    @Override
    protected Intent getBindIntent() {
        return createIntent();
    }

    private Intent createIntent() {
        return new Intent(getContext(), VideoPlayerService.class);
    }

    private void notifyConnected() {
        List<Listener> listeners = new ArrayList<Listener>(mListeners);
        for (Listener lis : listeners) {
            lis.onServiceConnected(mVideoPlayerService);
        }
    }

    private void notifyDisconnected() {
        List<Listener> listeners = new ArrayList<Listener>(mListeners);
        for (Listener lis : listeners) {
            lis.onServiceDisconnected(mComponentName);
        }
    }

    /**
     * Listener for monitoring the player service's connection status.
     */
    public interface Listener {

        /**
         * Called when the service is connected.
         *
         * @param service that was connected.
         */
        void onServiceConnected(IVideoPlayerService service);

        /**
         * Called when the service is disconnected.
         *
         * @param componentName that was disconnected.
         */
        void onServiceDisconnected(ComponentName componentName);
    }
}
