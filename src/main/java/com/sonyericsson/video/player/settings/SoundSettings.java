package com.sonyericsson.video.player.settings;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.audiofx.AudioEffect;
import android.os.AsyncTask;
import android.os.Bundle;

/**
 * This class makes the interface to settings in VideoPlayer, SoundEffectManager and AOSP.
 */
public class SoundSettings {

    /** Listener interface */
    public interface SoundSettingsListener {

        /**
         * Tells the current settings status of XLOUD.
         *
         * @param status The current status of XLOUD.
         */
        void onXLoudStateChanged(boolean status);

        /**
         * Tells the current settings status of Virtual Surround Sound.
         *
         * @param status The current status of Virtual Surround Sound.
         */
        void onVirtualSurroundStateChanged(boolean status);

        /**
         * Tells the user what the current availability status of Virtual Surround Sound is.
         *
         * @param status True if Virtual Surround is available, otherwise False.
         */
        void onVirtualAvailabilityChanged(boolean status);

    }

    SoundSettingsListener mSoundSettingsListener;

    private Context mContext;

    private int mAudioSessionId;

    private BluetoothReceiver mBluetoothReceiver;

    private HeadsetReceiver mHeadsetReceiver;

    Bundle mSoundPrefsBundle;

    private boolean mIsXLoudEnabled = false;

    private boolean mIsVirtualSurroundAvailable = false;

    private boolean mIsHeadsetConnected;

    private boolean mIsBluetoothA2dpConnected;

    private static final String PACKAGE_NAME = "com.sonyericsson.video";

    private static final String VIRTUAL_SURROUND_PREFS = "virtual_surround_prefs";

    // Intents for x-loud
    static final String ACTION_XLOUD_REQUEST
            = "com.sonyericsson.audioeffectservice.intent.action.XLOUD_REQUEST";

    static final String ACTION_XLOUD_STATUS
            = "com.sonyericsson.audioeffectservice.intent.action.XLOUD_STATUS";

    static final String EXTRA_XLOUD_STATUS
            = "com.sonyericsson.audioeffectservice.intent.extra.XLOUD_STATUS";

    /**
     * Creates a new instance of SoundSettings
     *
     * @param context Context to be used in this class
     * @param audioSessionId The audio session id
     */
    public SoundSettings(Context context, int audioSessionId) {
        mContext = context;
        mAudioSessionId = audioSessionId;
        mSoundPrefsBundle = new Bundle();

        // Register X-Loud status listener
        context.registerReceiver(mxLoudStatusReceiver, new IntentFilter(
                ACTION_XLOUD_STATUS));

        // The headset and Bluetooth receivers exist only when some activity handles the audio
        // effect control panel intent. Without them, virtual surround stays unavailable and no
        // session is ever opened.
        if (isAudioControlPanelAvailable(context)) {
            // Get headset registration receiver up and running.
            mHeadsetReceiver = new HeadsetReceiver();
            // Get bluetooth registration receiver up and running
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // There is no default adapter on devices without Bluetooth. In that case only a wired
            // headset can make virtual surround available.
            if (mBluetoothAdapter != null) {
                mBluetoothReceiver = new BluetoothReceiver();
                context.registerReceiver(mBluetoothReceiver,
                        new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED));
                // The connection-change broadcast reports only later transitions, so the A2DP
                // state at start-up is read once here.
                int bluetoothA2dpProfileState
                        = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
                // Check for A2DP connection to Bluetooth Headset
                if (bluetoothA2dpProfileState == BluetoothProfile.STATE_CONNECTED) {
                    mIsBluetoothA2dpConnected = true;
                }
            }

            // Registered last, after the A2DP state is read. ACTION_HEADSET_PLUG is a sticky
            // broadcast, so registering delivers the current plug state at once. That first
            // delivery loads the stored preference and then opens the surround session, so both
            // connection flags must already be set.
            context.registerReceiver(mHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        }

    }

    /**
     * Set listener to communicate to clients.
     *
     * @param soundSettingsListener Listener to set.
     */
    public void setListener(SoundSettingsListener soundSettingsListener) {
        mSoundSettingsListener = soundSettingsListener;
    }

    /**
     * Enable or disable X-LOUD.
     *
     * @param enable If true, enable X-LOUD, otherwise disable it.
     */
    public void enableXLoud(boolean enable) {
        Intent intent = new Intent(ACTION_XLOUD_REQUEST);
        // Sent as 1 or 0; the status receiver treats any non-zero value as enabled.
        intent.putExtra(EXTRA_XLOUD_STATUS, enable ? 1 : 0);
        // Sticky, so the request stays available to receivers registered later. release() removes
        // it.
        mContext.sendStickyBroadcast(intent);
    }

    /**
     * Statically checks if audio control panel exists in this device.
     *
     * @param context Context to be used in this method
     *
     * @return true if audio control panel is supported, false otherwise.
     */
    private static boolean isAudioControlPanelAvailable(Context context) {
        // Check if audio control panel is supported.
        Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);

        return isIntentAvailable(context, intent);
    }

    /**
     * Check if intent is available.
     *
     * @param context The application's context.
     * @param intent The intent to check.
     *
     * @return true if an activity resolves the intent, false otherwise.
     */
    private static boolean isIntentAvailable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent,
                PackageManager.GET_RESOLVED_FILTER);

        return resolveInfo != null;
    }

    /**
     * Getter for X-LOUD enabled status.
     *
     * @return The status whether X-LOUD is enabled or not.
     */
    public boolean isXLoudEnabled() {
        return mIsXLoudEnabled;
    }

    /**
     * Called with firstTime true only after the stored preference has loaded, and false for every
     * later plug or Bluetooth change. If nothing is connected at that first call, availability
     * stays false and nothing is opened. A later connection then goes through setVirtualSurround,
     * not openVirtualSurround.
     */
    private void setVirtualSurroundState(boolean firstTime) {

        // Virtual surround is available when a wired or bluetooth headset is connected.
        boolean isAvailable = mIsBluetoothA2dpConnected || mIsHeadsetConnected;
        // Only real transitions notify the listener and touch the session. Repeated broadcasts
        // with the same availability are ignored.
        if (isAvailable != mIsVirtualSurroundAvailable) {
            mIsVirtualSurroundAvailable = isAvailable;

            if (mSoundSettingsListener != null) {
                mSoundSettingsListener.onVirtualAvailabilityChanged(mIsVirtualSurroundAvailable);
            }

            // The first time, open the session, muted if not enabled or not available.
            // Later, only switch the existing session on or off.
            if (firstTime && mIsVirtualSurroundAvailable) {
                openVirtualSurround(isVirtualSurroundEnabled());
            } else if (firstTime) {
                openVirtualSurround(false);
            } else if (mIsVirtualSurroundAvailable) {
                setVirtualSurround(isVirtualSurroundEnabled(), false);
            } else {
                setVirtualSurround(false, false);
            }

        }
    }

    /**
     * Getter for Virtual Surround availability status.
     *
     * @return The status whether Virtual Surround is available or not.
     */
    public boolean isVirtualSurroundAvailable() {
        return mIsVirtualSurroundAvailable;
    }

    /**
     * Getter for Virtual Surround enabled status.
     *
     * @return The status whether Virtual Surround is enabled or not.
     */
    public boolean isVirtualSurroundEnabled() {
        // Defaults to true until the user toggles it or the stored preference is loaded.
        return mSoundPrefsBundle.getBoolean(VIRTUAL_SURROUND_PREFS, true);
    }

    /**
     * Setter for Virtual Surround enabling and disabling.
     *
     * @param enable Determines whether Virtual Surround has to be enabled or disabled.
     */
    public void enableVirtualSurround(boolean enable) {
        // Kept only in the bundle for now; it is written to shared preferences by release().
        mSoundPrefsBundle.putBoolean(VIRTUAL_SURROUND_PREFS, enable);
        // Sent even while unavailable. The listener is told the new state because this counts as a
        // user interaction.
        setVirtualSurround(enable, true);
    }

    /**
     * Virtual Surround specific method for setting Virtual Surround to open and close in the
     * SoundEffectManager.
     *
     * @param state Determines whether Virtual Surround has to be enabled or disabled.
     * @param isUserInteraction Specifies whether the listener should be notified
     */
    private void setVirtualSurround(boolean state, boolean isUserInteraction) {
        Intent intent = new Intent(
                AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, PACKAGE_NAME);
        intent.putExtra(
                AudioEffect.EXTRA_CONTENT_TYPE,
                AudioEffect.CONTENT_TYPE_MOVIE);

        // Off is sent as an OPEN request with -1 in place of the session id, not as a close. The
        // session is closed only by closeVirtualSurround() in release().
        if (state) {
            intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, mAudioSessionId);
        } else {
            intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1);
        }
        mContext.sendBroadcast(intent);

        // Availability-driven changes pass false here, so the listener hears only user toggles.
        // Availability itself is reported through onVirtualAvailabilityChanged.
        if (isUserInteraction && mSoundSettingsListener != null) {
            mSoundSettingsListener.onVirtualSurroundStateChanged(state);
        }
    }

    /**
     * Opens the virtual surround session and mutes it if it should not be on.
     *
     * @param state determines what state to open the session to.
     */
    private void openVirtualSurround(boolean state) {
        // Open with session
        setVirtualSurround(true, false);

        // If not on officially, mute.
        if (!state) {
            // Mute only
            setVirtualSurround(state, false);
        }
    }

    /**
     * Closes an existing virtual surround effect session.
     */
    private void closeVirtualSurround() {
        Intent intent = new Intent(
                AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, PACKAGE_NAME);
        intent.putExtra(
                AudioEffect.EXTRA_CONTENT_TYPE,
                AudioEffect.CONTENT_TYPE_MOVIE);
        // Always closes with the real session id, whatever the current enabled state.
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, mAudioSessionId);
        mContext.sendBroadcast(intent);
    }

    /**
     * Listener for x-loud status
     */
    BroadcastReceiver mxLoudStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing status extra reads as 0, i.e. X-LOUD disabled.
            if (intent.getAction().equals(ACTION_XLOUD_STATUS)) {
                // System reports the x-loud status, update here.
                mIsXLoudEnabled = intent.getIntExtra(EXTRA_XLOUD_STATUS, 0) != 0;
                if (mSoundSettingsListener != null) {
                    mSoundSettingsListener.onXLoudStateChanged(mIsXLoudEnabled);
                }
            }
        }
    };

    /**
     * Unregister broadcast listeners and set listener to null.
     */
    public void release() {
        // Take care of unregistering receivers.
        if (mxLoudStatusReceiver != null) {
            mContext.unregisterReceiver(mxLoudStatusReceiver);
            // Nulled after unregistering so a second release() does not unregister again.
            mxLoudStatusReceiver = null;
        }

        // Null when no control panel activity exists, because it was never created then.
        if (mHeadsetReceiver != null) {
            mContext.unregisterReceiver(mHeadsetReceiver);
            mHeadsetReceiver = null;
        }

        // Also null when the device has no Bluetooth adapter.
        if (mBluetoothReceiver != null) {
            mContext.unregisterReceiver(mBluetoothReceiver);
            mBluetoothReceiver = null;
        }

        // Cleared before saving and closing, so no further callbacks reach the client.
        mSoundSettingsListener = null;

        // Save Virtual surround status in preferences, if it was loaded or set.
        if (mSoundPrefsBundle.containsKey(VIRTUAL_SURROUND_PREFS)) {
            new SaveSoundPrefsTask().execute(mSoundPrefsBundle);
        }

        closeVirtualSurround();
        // Drops the sticky X-LOUD request sent by enableXLoud so it does not outlive this
        // instance.
        mContext.removeStickyBroadcast(new Intent(ACTION_XLOUD_REQUEST));
    }

    /**
     * BroadcastReceiver for bluetooth. Used to keep track of connected / disconnected A2DP
     * devices.
     */
    private class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                // Only CONNECTED and DISCONNECTED change the flag; intermediate states leave it as
                // it was.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    mIsBluetoothA2dpConnected = true;
                    setVirtualSurroundState(false);
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    mIsBluetoothA2dpConnected = false;
                    setVirtualSurroundState(false);
                }
            }
        }
    }

    /**
     * BroadcastReceiver for Headset. Used to keep track of plugged / unplugged headsets.
     */
    private class HeadsetReceiver extends BroadcastReceiver {

        /**
         * The first broadcast is the sticky one delivered on registration.
         */
        private boolean mFirstTimeReceive = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // A non-zero "state" extra means a headset is plugged in; a missing extra counts
                // as unplugged.
                mIsHeadsetConnected = intent.getIntExtra("state", 0) != 0;
                // The first broadcast defers setVirtualSurroundState until the stored preference
                // is loaded, so the session opens with the saved setting.
                if (mFirstTimeReceive) {
                    mFirstTimeReceive = false;
                    // Load the stored virtual surround setting before
                    // opening the session the first time.
                    new LoadSoundPrefsTask().execute();
                } else {
                    setVirtualSurroundState(false);
                }
            }
        }
    }

    /**
     * Loads sound preferences in background.
     *
     */
    private class LoadSoundPrefsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Mode 0 is Context.MODE_PRIVATE. The same file and key are used by
            // SaveSoundPrefsTask.
            SharedPreferences userSetting = mContext.getSharedPreferences("USER_PREFERENCES",
                    0);
            // Defaults to true when nothing was ever saved, matching isVirtualSurroundEnabled().
            return Boolean.valueOf(userSetting.getBoolean(VIRTUAL_SURROUND_PREFS, true));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // After release() the receiver is gone; no session is opened then.
            if (mHeadsetReceiver == null) {
                return;
            }
            // Runs on the main thread and overwrites any value the user set before the load
            // finished.
            mSoundPrefsBundle.putBoolean(VIRTUAL_SURROUND_PREFS, result);
            // This is the only call with firstTime true, and so the only place a session is
            // opened.
            setVirtualSurroundState(true);
        }
    }

    /**
     * Saves sound preferences in background.
     *
     */
    private class SaveSoundPrefsTask extends AsyncTask<Bundle, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Bundle... params) {
            SharedPreferences userSetting = mContext.getSharedPreferences("USER_PREFERENCES",
                    0);
            SharedPreferences.Editor prefsEditor = userSetting.edit();
            prefsEditor.putBoolean(VIRTUAL_SURROUND_PREFS,
                    params[0].getBoolean(VIRTUAL_SURROUND_PREFS, true));
            // commit() writes synchronously, which is acceptable here because this runs off the
            // main thread.
            prefsEditor.commit();
            return params[0];
        }
    }
}
