/*
 * Switches Wi-Fi Display playback to TCP and back to UDP through a bound playback controller
 * service. Events from the display state receiver (registered by init()) and
 * setWifiDisplayPlaybackMode() both drive the same steps. On-demand requests run only while the
 * last state broadcast reports a started display. For TCP the service is bound before mode 1 is
 * requested; for UDP mode 0 is requested before unbinding. Each step blocks for up to one second
 * on a latch that the matching callback counts down.
 */
package com.sonyericsson.video.player.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.sonyericsson.video.common.Logger;
import com.velnenor.tvout.wifidisplay.playbackcontrol.IWfdPlaybackController;
import com.velnenor.tvout.wifidisplay.playbackcontrol.OnPlaybackModeChangedListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Switches Wi-Fi Display playback to TCP while a display is started and back to UDP when it stops
 * or on destroy(). The playback controller service is bound only for the TCP period.
 */
class WifiDisplayModeSelector implements ServiceConnection {
    /**
     * Values accepted by setWifiDisplayPlaybackMode(); any other value does nothing.
     */
    static final int TYPE_TCP = 0;
    static final int TYPE_UDP = 1;
    private static final String ACTION_WIFI_DISPLAY_SINK_STATE_CHANGED =
            "com.velnenor.tvout.wifidisplay.intent.action.WIFI_DISPLAY_STATE_CHANGED";
    private static final String EXTRA_WIFI_DISPLAY_STATE =
            "com.velnenor.tvout.wifidisplay.intent.extra.WIFI_DISPLAY_STATE";
    /**
     * Only these two display states trigger a switch; every other state in the broadcast is
     * ignored.
     */
    private static final int STATE_DISPLAY_STARTED = 5;
    private static final int STATE_DISPLAY_STOPPING = 6;
    /**
     * Upper bound for every latch wait, so a missing callback delays the caller by at most one
     * second per step.
     */
    private static final int ONE_SEC_IN_MILLS = 1000;
    /**
     * Used when the state extra is absent; it matches neither display state, so no switch happens.
     */
    private static final int NOT_VALID_INT = -1;

    private final Context mContext;
    private final Intent mPlaybackControllerIntent;
    private final IntentFilter mWfdChangedFilter =
            new IntentFilter(ACTION_WIFI_DISPLAY_SINK_STATE_CHANGED);

    /**
     * Each latch is created just before its request and counted down by the matching callback.
     */
    private CountDownLatch mTcpLatch;
    private CountDownLatch mUdpLatch;
    private CountDownLatch mServiceLatch;

    private IWfdPlaybackController mWfdPlaybackController;
    /**
     * Registered with the controller on connect and unregistered before unbinding; stub callbacks
     * run on a binder thread, so the countdown is posted to the main looper.
     */
    private final OnPlaybackModeChangedListener.Stub mModeChangedListener =
            new OnPlaybackModeChangedListener.Stub() {

                @Override
                public void onChanged(final int resultCode, final int playbackMode) {
                    if (mContext != null) {
                        Handler handler = new Handler(mContext.getMainLooper());
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Playback mode 1 is TCP, 0 is UDP.
                                if (playbackMode == 1) {
                                    // A mode result with no pending latch is dropped.
                                    if (mTcpLatch != null) {
                                        mTcpLatch.countDown();
                                    }
                                } else if (playbackMode == 0) {
                                    if (mUdpLatch != null) {
                                        mUdpLatch.countDown();
                                    }
                                }
                            }
                        });
                    }
                }
            };

    private final BroadcastReceiver mWifiDisplayReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(EXTRA_WIFI_DISPLAY_STATE, NOT_VALID_INT);
            if (state == STATE_DISPLAY_STARTED) {
                // Binding must come first, since setTcpPlaybackMode() does nothing while
                // mWfdPlaybackController is null.
                bindWfdService();
                setTcpPlaybackMode();
            } else if (state == STATE_DISPLAY_STOPPING) {
                // The order is reversed for stopping, because the UDP request needs the controller
                // that unbinding clears.
                setUdpPlaybackMode();
                unbindWfdService();
            }
        }
    };

    WifiDisplayModeSelector(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context should not be null");
        }
        mContext = context;
        // The intent names the controller interface and is limited to one package, and the same
        // intent is reused for start, bind and stop.
        mPlaybackControllerIntent = new Intent(IWfdPlaybackController.class.getName());
        mPlaybackControllerIntent.setPackage("com.velnenor.tvout.wifidisplay");
    }

    void init() {
        // Receiver callbacks run on the looper of the thread that calls init().
        mContext.registerReceiver(mWifiDisplayReceiver, mWfdChangedFilter, null, new Handler());
    }

    void destroy() {
        // init() must have run first, since unregisterReceiver throws for a receiver that was
        // never registered.
        setUdpPlaybackMode();
        unbindWfdService();
        mContext.unregisterReceiver(mWifiDisplayReceiver);
    }

    void setWifiDisplayPlaybackMode(int type) {
        // Requests made while no display is started are dropped.
        if (isWfdConnected()) {
            if (type == TYPE_TCP) {
                bindWfdService();
                setTcpPlaybackMode();
            } else if (type == TYPE_UDP) {
                setUdpPlaybackMode();
                unbindWfdService();
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Also ends the wait in bindWfdService(); if listener registration fails the controller is
        // still kept.
        mWfdPlaybackController = IWfdPlaybackController.Stub.asInterface(service);
        try {
            if (mWfdPlaybackController != null) {
                mWfdPlaybackController.registerPlaybackListener(mModeChangedListener);
            }
        } catch (RemoteException e) {
            Logger.e("Failed by RemoteException: " + e.getMessage());
        }
        if (mServiceLatch != null) {
            mServiceLatch.countDown();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        //do nothing
    }

    private void setTcpPlaybackMode() {
        // Releases any caller still waiting on an earlier TCP request before its latch is
        // replaced.
        if (mTcpLatch != null) {
            mTcpLatch.countDown();
            mTcpLatch = null;
        }
        if (mWfdPlaybackController != null) {
            // The latch exists before the request is sent, so a fast callback is not missed.
            mTcpLatch = new CountDownLatch(1);
            try {
                mWfdPlaybackController.setPlaybackMode(1);
            } catch (RemoteException e) {
                Logger.e("Failed by RemoteException: " + e.getMessage());
            }
            try {
                // A timeout or interruption is only logged; the method returns without knowing
                // whether the mode changed.
                mTcpLatch.await(ONE_SEC_IN_MILLS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Logger.e("Failed by InterruptedException: " + e.getMessage());
            }
        }
    }

    private void setUdpPlaybackMode() {
        // Same sequence as setTcpPlaybackMode() with mode 0 and its own latch, so TCP and UDP
        // waits never share a latch.
        if (mUdpLatch != null) {
            mUdpLatch.countDown();
            mUdpLatch = null;
        }

        if (mWfdPlaybackController != null) {
            mUdpLatch = new CountDownLatch(1);
            try {
                mWfdPlaybackController.setPlaybackMode(0);
            } catch (RemoteException e) {
                Logger.e("Failed by RemoteException: " + e.getMessage());
            }
            try {
                mUdpLatch.await(ONE_SEC_IN_MILLS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Logger.e("Failed by InterruptedException: " + e.getMessage());
            }
        }
    }

    private void bindWfdService() {
        // Binds only when no controller is held, so a held connection is reused.
        if (mWfdPlaybackController == null) {
            mServiceLatch = new CountDownLatch(1);
            // The service is started as well as bound, and unbindWfdService() stops it again.
            mContext.startService(mPlaybackControllerIntent);
            mContext.bindService(mPlaybackControllerIntent, this, Context.BIND_AUTO_CREATE);
            try {
                // If onServiceConnected() does not arrive within one second, the controller stays
                // null and the following mode request does nothing.
                mServiceLatch.await(ONE_SEC_IN_MILLS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Logger.e("Failed by InterruptedException: " + e.getMessage());
            }
        }
    }

    private void unbindWfdService() {
        // Does nothing when no controller is held, so a second unbind is harmless.
        if (mWfdPlaybackController != null) {
            try {
                mWfdPlaybackController.unregisterPlaybackListener(mModeChangedListener);
            } catch (RemoteException e) {
                Logger.e("Failed by RemoteException: " + e.getMessage());
            }
            // Cleared before unbinding so that later calls see no controller and bindWfdService()
            // binds afresh.
            mWfdPlaybackController = null;
            mContext.unbindService(this);
            mContext.stopService(mPlaybackControllerIntent);
        }
    }

    private boolean isWfdConnected() {
        int ret = NOT_VALID_INT;
        // A null receiver returns the last sticky broadcast for the action without subscribing; if
        // there is none, the display counts as not started.
        Intent intent = mContext.registerReceiver(null, mWfdChangedFilter);
        if (intent != null) {
            ret = intent.getIntExtra(EXTRA_WIFI_DISPLAY_STATE, NOT_VALID_INT);
        }
        return ret == STATE_DISPLAY_STARTED;
    }

}
