/*
 * Connects the player to the PlayAnywhere sink service. init gets the connection handler from the
 * activity, wraps the given listener in a PlayAnywhereCallbackHandler on the UI looper, and
 * registers a callback built from that handler with the sink controller under the package name.
 * HQ-push availability then reaches the listener on the UI thread. The inner service listener
 * registers again on reconnect and unregisters on disconnect, and finish undoes init. Before init
 * and after finish, setSinkUri does nothing and startHqThrow returns false.
 */
package com.sonyericsson.video.player;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.playanywhere.PlayAnywhereConnectionHandler;
import com.sonyericsson.video.playanywhere.PlayAnywhereUtils;
import com.velnenor.playanywhere.IPlayAnywhereCallback;
import com.velnenor.playanywhere.IPlayAnywhereSinkController;

/**
 * This class handle the business logics of the PlayAnywhere.
 */
public class PlayAnywhereController {

    /**
     * Comes from the activity in init and is cleared in finish; when it is null, init sets up
     * nothing else.
     */
    private PlayAnywhereConnectionHandler mPlayAnywhereConnectionHandler;

    /**
     * Non-null only between a successful setup in init and finish; inner listeners compare
     * themselves with it to ignore callbacks from an earlier init.
     */
    private PlayAnywhereServiceListener mPlayAnywhereServiceListener;

    private PlayAnywhereCallbackHandler mPlayAnywhereCallbackHandler;

    private final PlayAnywhereCallbackHandler.Listener mPlayAnywhereCallbackHandlerListener;

    /**
     * May stay null until the service connects. It is filled in by init or onServiceConnected and
     * cleared by unregisterPlayanywherecallback.
     */
    private IPlayAnywhereSinkController mPlayAnywhereSinkController;

    private String mPackageName;

    /**
     * Construction.
     *
     * @param listener the PlayAnywhereCallbackHandler.Listener object. Must not be null.
     * @exception IllegalArgumentException if parameters are null.
     */
    PlayAnywhereController(final PlayAnywhereCallbackHandler.Listener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener should not be null!");
        }
        mPlayAnywhereCallbackHandlerListener = listener;
    }

    /**
     * Initialize objects.
     *
     * @param playAnywhereHandleable the PlayAnywhereHandleable object.
     * @param looper the Looper object for the UIThread.
     * @param packageName package name.
     * @exception IllegalArgumentException if parameters are null or if packageName is empty.
     */
    void init(final PlayAnywhereHandleable playAnywhereHandleable,
            final Looper looper, final String packageName) {
        if (playAnywhereHandleable == null || looper == null || TextUtils.isEmpty(packageName)) {
            throw new IllegalArgumentException("parameters are not allowed to be null nor empty");
        }
        mPackageName = packageName;
        mPlayAnywhereConnectionHandler = playAnywhereHandleable.getPlayAnywhereConnectionHandler();
        if (mPlayAnywhereConnectionHandler != null) {
            mPlayAnywhereCallbackHandler = new PlayAnywhereCallbackHandler(looper,
                    mPlayAnywhereCallbackHandlerListener);
            IPlayAnywhereCallback playAnywhereCallback = PlayAnywhereUtils
                    .getPlayAnywhereCallback(mPlayAnywhereCallbackHandler);
            // Without a callback the handler exists but nothing is registered, and finish then
            // skips unregistering because the service listener is null.
            if (playAnywhereCallback != null) {
                mPlayAnywhereServiceListener = new PlayAnywhereServiceListener(playAnywhereCallback);
                mPlayAnywhereConnectionHandler.addListener(mPlayAnywhereServiceListener);
                mPlayAnywhereSinkController = mPlayAnywhereConnectionHandler
                        .getPlayAnywhereSinkController();
                // Registers now only if the controller is already available; otherwise
                // onServiceConnected registers once the service connects.
                registerPlayanywherecallback(playAnywhereCallback, packageName);
            }
        }
    }

    /**
     * Finish.
     */
    void finish() {
        if (mPlayAnywhereServiceListener != null) {
            // Detaching the listener first means messages still queued on the handler are dropped
            // instead of reaching the listener after finish.
            mPlayAnywhereCallbackHandler.setListener(null);
            unregisterPlayanywherecallback(
                    mPlayAnywhereServiceListener.getIPlayAnywhereCallback(), mPackageName);
            mPlayAnywhereServiceListener = null;
        }
        mPlayAnywhereCallbackHandler = null;
        mPlayAnywhereConnectionHandler = null;
        mPackageName = null;
    }

    /**
     * Set the video Uri for the PlayAnywhere inbuilt service.
     *
     * @param mediaUri the video Uri.
     */
    void setSinkUri(final Uri mediaUri) {
        if (mPlayAnywhereSinkController != null) {
            try {
                // The start position passed to the sink is always 0.
                mPlayAnywhereSinkController.setContentUri(mediaUri, 0);
            } catch (RemoteException e) {
                Logger.e("RemoteException");
            }
        }
    }

    /**
     * Send a hq throw command of the PlayAnywhere.
     *
     * @return true if the HQ mode switch was requested, false otherwise.
     */
    boolean startHqThrow() {
        IPlayAnywhereSinkController sinkController = mPlayAnywhereSinkController;
        boolean canDoThroughput = false;
        // If no controller is cached yet, the handler is asked directly; the result is not stored
        // in the field.
        if (sinkController == null && mPlayAnywhereConnectionHandler != null) {
            sinkController = mPlayAnywhereConnectionHandler.getPlayAnywhereSinkController();
        }
        if (sinkController != null) {
            try {
                sinkController.switchHqMode();
                // true only means the call went through without a RemoteException, not that HQ
                // mode is now active.
                canDoThroughput = true;
            } catch (RemoteException e) {
                Logger.e("RemoteException");
            }
        }
        return canDoThroughput;
    }

    private void registerPlayanywherecallback(final IPlayAnywhereCallback service,
            final String packageName) {
        if (mPlayAnywhereSinkController != null) {
            try {
                mPlayAnywhereSinkController.registerCallback(service, packageName);
            } catch (RemoteException e) {
                Logger.e("Remote exception");
            }
        }
    }

    private void unregisterPlayanywherecallback(final IPlayAnywhereCallback service,
            final String packageName) {
        if (mPlayAnywhereSinkController != null) {
            try {
                mPlayAnywhereSinkController.unregisterCallback(service, packageName);
            } catch (RemoteException e) {
                Logger.e("Remote exception");
            }
            // The controller is dropped even if unregistering failed; a later onServiceConnected
            // supplies a fresh one.
            mPlayAnywhereSinkController = null;
        }
    }

    private final class PlayAnywhereServiceListener implements
            PlayAnywhereConnectionHandler.ServiceListener {

        private final IPlayAnywhereCallback mCallback;

        PlayAnywhereServiceListener(final IPlayAnywhereCallback callback) {
            if (callback == null) {
                throw new IllegalArgumentException("Not allowed to be null");
            }
            mCallback = callback;
        }

        @Override
        public void onServiceConnected(final IPlayAnywhereSinkController controller) {
            // A listener left from a finished init does nothing.
            if (mPlayAnywhereServiceListener != this) {
                return;
            }
            // Storing the controller first lets registerPlayanywherecallback find it and register
            // the callback.
            mPlayAnywhereSinkController = controller;
            registerPlayanywherecallback(mCallback, mPackageName);
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            if (mPlayAnywhereServiceListener != this) {
                return;
            }
            // Unregistering also clears the cached controller, so setSinkUri does nothing until
            // the service connects again.
            unregisterPlayanywherecallback(mCallback, mPackageName);
        }

        private IPlayAnywhereCallback getIPlayAnywhereCallback() {
            return mCallback;
        }
    }
}
