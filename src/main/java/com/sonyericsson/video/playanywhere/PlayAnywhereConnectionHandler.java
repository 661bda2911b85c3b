package com.sonyericsson.video.playanywhere;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.sonyericsson.video.common.PlatformApi;
import com.sonyericsson.video.common.PlayerServiceConnectionHandler;
import com.velnenor.playanywhere.IPlayAnywhereSinkController;

/**
 * A Service connection handler for {@link IPlayAnywhereSinkController}.
 */
public class PlayAnywhereConnectionHandler extends PlayerServiceConnectionHandler {

    private IPlayAnywhereSinkController mController;
    /**
     * Only one listener is held, so a later addListener replaces the earlier one.
     */
    private ServiceListener mListener;

    /**
     * Interface definition for a callback to be invoked
     * when service is connected and disconnected.
     */
    public static interface ServiceListener {
        /**
         * Notifies state to connected.
         *
         * @param service {@link IPlayAnywhereSinkController}
         */
        void onServiceConnected(IPlayAnywhereSinkController service);

        /**
         * Notifies state to disconnected.
         *
         * @param name The concrete component name of the service
         */
        void onServiceDisconnected(ComponentName name);
    }

    /**
     * Default constructor.
     *
     * @param context Context
     */
    public PlayAnywhereConnectionHandler(Context context) {
        super(context);
    }

    /**
     * Adds service connection listener to this handler.
     *
     * @param listener {@link ServiceListener}
     */
    public void addListener(ServiceListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("invalid parameter");
        }
        mListener = listener;
    }

    @Override
    protected boolean isAvailable(ComponentName name, IBinder service) {
        // A binder that cannot be turned into the controller interface is rejected.
        IPlayAnywhereSinkController controller =
                IPlayAnywhereSinkController.Stub.asInterface(service);
        return (controller != null);
    }

    @Override
    protected void onConnected(ComponentName name,
            IBinder service) {
        // Cached so getPlayAnywhereSinkController returns the same controller that the listener
        // receives.
        mController = IPlayAnywhereSinkController.Stub.asInterface(service);
        if (mListener != null) {
            mListener.onServiceConnected(mController);
        }
    }

    @Override
    protected void onDisconnected(ComponentName name) {
        // Cleared before the listener runs, so the getter returns null during and after the
        // disconnect callback.
        mController = null;
        if (mListener != null) {
            mListener.onServiceDisconnected(name);
        }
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
        // Start and bind use the same intent. setPackage limits resolution to the PlayAnywhere
        // package.
        Intent intent = new Intent(IPlayAnywhereSinkController.class.getName());
        intent.setPackage("com.velnenor.playanywhere");
        return intent;
    }

    /**
     * Connects to service only if service is available.
     *
     * @return True if service connected, False if service is unavailable.
     */
    public boolean connectIfAvailable() {
        boolean result = false;
        // True only means the platform service was reported available and connect() was called.
        // The controller is set later in onConnected.
        if (PlatformApi.PLAYANYWHERE_SERVICE.isAvailable()) {
            connect();
            result = true;
        }
        return result;
    }

    /**
     * Gets {@link IPlayAnywhereSinkController} which is
     * notified from {@link ServiceListener#onServiceConnected(IPlayAnywhereSinkController)}.
     *
     * @return {@link IPlayAnywhereSinkController}
     */
    public IPlayAnywhereSinkController getPlayAnywhereSinkController() {
        return mController;
    }

}
