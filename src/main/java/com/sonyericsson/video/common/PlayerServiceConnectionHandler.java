package com.sonyericsson.video.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handler class for connecting to and disconnecting from a player service.<br/>
 *
 */
public abstract class PlayerServiceConnectionHandler {
    /**
     * Owned by this handler; it is checked for null in the constructor and used for start, bind
     * and unbind.
     */
    private final Context mContext;

    /**
     * NOT_TRIED is where disconnect() always leads, so a later connect() tries again, even after
     * SERVICE_UNAVAILABLE.
     */
    private enum State {
        NOT_TRIED,
        SERVICE_UNAVAILABLE,
        CONNECTING,
        CONNECTED
    }

    private State mState = State.NOT_TRIED;

    private IBinder mService;
    private ComponentName mComponentName;
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        /**
         * onServiceConnected callback method.
         * {@inheritDoc}
         */
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            // Inside the anonymous class "this" is mServiceConnection, so this is the same lock
            // that connectImpl and disconnectImpl hold.
            synchronized (this) {
                // Connection was canceled before the service got connected.
                if (!State.CONNECTING.equals(mState)) {
                    mService = null;
                    mComponentName = null;
                    mContext.unbindService(this);
                    return;
                }

                // If the subclass rejects the binder, the state becomes SERVICE_UNAVAILABLE
                // without calling onConnected; the next connect() reports null, null.
                if (!isAvailable(name, service)) {
                    disconnectImpl(State.SERVICE_UNAVAILABLE);
                    return;
                }
                mState = State.CONNECTED;
            }
            // These fields are set and the subclass is called after the lock is released.
            mService = service;
            mComponentName = name;
            onConnected(mComponentName, mService);
        }

        /**
         * onServiceDisconnected callback method.
         * {@inheritDoc}
         */
        @Override
        public void onServiceDisconnected(final ComponentName name) {
            synchronized (this) {
                mService = null;
                mComponentName = null;
                // The binding stays active after the service dies, so the system may call
                // onServiceConnected again; going back to CONNECTING lets that callback be
                // accepted.
                if (State.CONNECTED.equals(mState)) {
                    mState = State.CONNECTING;
                }
            }
            onDisconnected(name);
        }
    };

    /**
     * Constructor
     *
     * @param context The Context
     */
    public PlayerServiceConnectionHandler(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context not allowed to be null.");
        }
        mContext = context;
    }

    /**
     * Connects to the service.
     */
    public void connect() {
        /* this could be executed in order of following call */
        /* 1. connect() */
        /* 2. disconnect() */
        /* 3. onServiceConnected() */
        /* 4. connect() */
        switch (mState) {
            // State is read without the lock. Only NOT_TRIED starts a bind. The other states
            // report a cached result or wait for the callback.
            case NOT_TRIED:
                connectImpl();
                break;
            case CONNECTED:
                onConnected(mComponentName, mService);
                break;
            case SERVICE_UNAVAILABLE:
                onConnected(null, null);
                break;
            case CONNECTING:
            default:
                break;

        }
    }

    /**
     * Disconnects from the service.
     */
    public void disconnect() {
        disconnectImpl(State.NOT_TRIED);
    }

    /**
     * Returns Context.
     *
     * @return Context
     */
    protected Context getContext() {
        return mContext;
    }

    private void connectImpl() {
        // A null start intent skips startService and goes straight to binding.
        Intent startIntent = getStartIntent();
        if (startIntent != null) {
            ComponentName startResult = mContext.startService(startIntent);
            // The service could not be started, so binding is skipped and failure is reported as
            // onConnected(null, null).
            if (startResult == null) {
                Logger.e("Service is not exist with this name : " + startIntent.getAction());
                mState = State.SERVICE_UNAVAILABLE;
                onConnected(null, null);
                return;
            }
        }

        Intent bindIntent = getBindIntent();
        // With a null bind intent the state is left unchanged and no callback is made.
        if (bindIntent != null) {
            boolean isSuccess = false;
            // Binding under the lock means onServiceConnected cannot test the state before
            // CONNECTING is stored.
            synchronized (mServiceConnection) {
                isSuccess = mContext.bindService(bindIntent, mServiceConnection,
                                                 Context.BIND_AUTO_CREATE);
                if (isSuccess) {
                    mState = State.CONNECTING;
                } else {
                    Logger.e("connection failed.");
                    mState = State.SERVICE_UNAVAILABLE;
                }
            }
            // The failure callback runs outside the lock.
            if (!isSuccess) {
                onConnected(null, null);
            }
        }
    }

    private void disconnectImpl(final State nextState) {
        synchronized (mServiceConnection) {
            // Only a bound connection is unbound; an IllegalArgumentException from an unregistered
            // connection is logged and ignored.
            switch (mState) {
                case CONNECTED:
                case CONNECTING:
                    try {
                        mContext.unbindService(mServiceConnection);
                    } catch (IllegalArgumentException e) {
                        Logger.w("unbindService failed.", e);
                    }
                    break;

                case NOT_TRIED:
                case SERVICE_UNAVAILABLE:
                default:
                    break;
            }
            // The cached binder and name are cleared in every state.
            mService = null;
            mComponentName = null;
            mState = nextState;
        }
    }

    /**
     * Returns Intent for startService call or null to skip starting the service.
     *
     * @return Start Intent
     */
    protected abstract Intent getStartIntent();

    /**
     * Returns Intent for bindService call or null to prevent binding service.
     *
     * @return Bind Intent
     */
    protected abstract Intent getBindIntent();

    /**
     * Checks whether connected Service is available or not by name or Binder.
     *
     * @param name The ComponentName of Service
     * @param service The Binder of Service
     * @return Returns true, if the connected service is available
     */
    protected abstract boolean isAvailable(final ComponentName name, final IBinder service);

    /**
     * called onServiceConnected
     *
     * @param name The ComponentName of Service
     * @param service The Binder of Service
     */
    protected abstract void onConnected(final ComponentName name, final IBinder service);

    /**
     * called onServiceDisconnected
     *
     * @param name The ComponentName of Service
     */
    protected abstract void onDisconnected(final ComponentName name);
}
