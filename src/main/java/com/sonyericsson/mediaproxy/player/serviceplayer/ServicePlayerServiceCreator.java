package com.sonyericsson.mediaproxy.player.serviceplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.sonyericsson.mediaproxy.playerservice.IPlayerService;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Utility class for creating and releasing ServicePlayer-Service logics. This class cannot be instantiated and
 * only contains static methods and members.
 *
 */
class ServicePlayerServiceCreator {

    // CLASS DATAS.
    private static final boolean DOLOGGING = false;
    /**
     * Milliseconds. Used both for waiting on the permit and for waiting on the service connection.
     */
    private static final int TIMEOUT = 30000;
    // The binding has to be synchronized because during binding we expect to get an service connected
    // callback thus we cannot do the binding on application's (main) thread because the there the
    // callbacks are received which will cause deadlock.
    private static boolean mBinded;
    private static final String PLAYER_PERMISSION = "PLAYER_PERMISSION";
    private static ServicePlayerServiceListener mListener;
    /**
     * Capacity one. It hands the binder from onServiceConnected to the thread blocked in create.
     */
    private static BlockingQueue<IPlayerService> mPlayerServiceQueue =
            new ArrayBlockingQueue<IPlayerService>(1, true);
    /**
     * Holds at most one permit and acts as a one-slot semaphore. Only one player service can be
     * created or held at a time, until release hands the permit back.
     */
    private static BlockingQueue<String> mPermissionQueue = new ArrayBlockingQueue<String>(1, true);
    private final static ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder bin) {
            IPlayerService playerService = IPlayerService.Stub.asInterface(bin);
            mPlayerServiceQueue.clear();
            mPlayerServiceQueue.offer(playerService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The listener receives null, not the service instance.
            if (mListener != null) {
                mListener.onPlayerDisconnected(null);
            }
        }
    };

    // Initialize the permission queue once
    static {
        // Starts with one permit so the first create does not have to wait.
        mPermissionQueue.add(PLAYER_PERMISSION);
    }

    // CLASS FUNCTIONS.

    /**
     * Starts the service which contains the ServicePlayer logic using startService.
     * @param context the context to use.
     * @param intent the intent to be used for start.
     * @return true if started, false otherwise.
     */
    private static boolean startService(Context context, Intent intent) {
        ComponentName info = context.getApplicationContext().startService(intent);
        if (info != null) {
            return true;
        } else {
            Log.e("MediaProxyPlayer", "Failed to start ServicePlayer service!");
            return false;
        }
    }

    /**
     * Binds to the service which contains the ServicePlayer logic using bindService. This call
     * must be blocking but should not be called from the main thread.
     * @param context the context to use.
     * @param intent the intent to be used for bind.
     */
    private static synchronized void bindService(Context context, Intent intent) {
        // Bind and unbind both go through the application context, because Android requires
        // unbindService on the same context that bound.
        mBinded = context.getApplicationContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Stops the service which contains the ServicePlayer logic using unbindService.
     * @param context the context to use.
     */
    private static synchronized void unbindService(Context context) {
        // Makes unbind a no-op when binding failed or was already undone. Android throws
        // IllegalArgumentException when unbinding a connection that is not bound.
        if (mBinded) {
            context.getApplicationContext().unbindService(mServiceConnection);
            mBinded = false;
        }
    }

    /**
     * Blocks until timeout or when a permission is returned to the queue.
     * @param timeoutMs if this time exceeds and no permission is received
     * @return true if a permission was received before the timeout
     */
    private static boolean waitForPermission(int timeoutMs) {
        boolean result = false;
        try {
            // Returns null on timeout, which counts as no permit.
            String permit = mPermissionQueue.poll(timeoutMs, TimeUnit.MILLISECONDS);
            result = permit != null;
        } catch (InterruptedException e) {
            // Interruption is treated as no permission received
        }
        return result;
    }

    /**
     * Adds a permission to the queue unless the queue is full (which could happen if there is an accidental
     * extra return)
     */
    private static void returnPermission() {
        // Caps the queue at one permit, so an extra return cannot let two creates run together.
        if (mPermissionQueue.size() <= 0) {
            mPermissionQueue.add(PLAYER_PERMISSION);
        }
    }

    /**
     * Creates a player service from the service specified by the intent. NB! This method is blocking and
     * should never be called from the main thread.
     * @param context the context to use.
     * @param playerServiceId the player service id to use.
     * @param listener listener which is called when the player service is disconnected.
     * @param intent intent for creating the service
     * @return the player service on success or null if it fails.
     */
    static IPlayerService create(Context context, String playerServiceId,
            ServicePlayerServiceListener listener, Intent intent) {
        IPlayerService playerService = null;
        // Order: take the permit, start, bind, wait for the binder, then init. Every failure after
        // taking the permit hands it back; on success it is kept until release.
        if (!waitForPermission(TIMEOUT)) {
            Log.e("MediaProxyPlayer", "create Service player timeout");
            return null;
        }
        if (!startService(context, intent)) {
            returnPermission();
            return null;
        }
        // This must not run on the main thread. onServiceConnected is delivered there, so the poll
        // below would block it until TIMEOUT.
        mPlayerServiceQueue.clear();
        bindService(context, intent);
        boolean error = false;
        try {
            // Waits up to 30000 ms for onServiceConnected. A null result means no connection
            // arrived in time.
            playerService = mPlayerServiceQueue.poll(TIMEOUT, TimeUnit.MILLISECONDS);
            if (playerService != null) {
                try {
                    playerService.init();
                    playerService.setPlayerId(playerServiceId);
                } catch (RemoteException e) {
                    error = true;
                }
            } else {
                error = true;
            }
        } catch (InterruptedException e) {
            error = true;
        } catch (RuntimeException re) {
            // Runtime failures are handled like a missing connection: unbind and return the
            // permit.
            error = true;
        }
        if (error) {
            unbindService(context);
            returnPermission();
            return null;
        } else {
            // Stored only on success. It is a single static listener, so only the most recent
            // successful create's listener receives disconnects.
            mListener = listener;
        }

        return playerService;
    }

    /*
     * cleanup
     */
    static void release(Context context, IPlayerService playerService) {
        // playerService is not used. Unbinding and returning the permit lets the next create
        // proceed.
        unbindService(context);
        returnPermission();
    }
}
