package com.sonyericsson.video.player;

import android.app.Activity;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.playanywhere.MediaRouteManagerWrapper;

/**
 * Provides the ability to throw videos to a remote screen.
 */
public class ThrowActionProviderController {

    private ThrowActionProvider mActionProvider;

    private final Activity mActivity;

    private boolean mIsDestroy;

    /**
     * Public constructor.
     *
     * @param activity The activity of the currently running application.
     * @param onThrowActionListener The listener to be notified when any kind of throwing action has performed.
     */
    public ThrowActionProviderController(final Activity activity,
            final ThrowActionProvider.OnThrowActionListener onThrowActionListener) {
        // Only activity is checked. A null listener is silently dropped by addListener.
        if (activity == null) {
            throw new IllegalArgumentException("parameters must not be null");
        }
        mActivity = activity;
        // Null when the activity does not implement MediaRouteManagerWrapperAccessable. Remote
        // device changes are then never received.
        MediaRouteManagerWrapper mediaRouteManagerWrapper = getMediaRouteManagerWrapper(activity);
        if (mediaRouteManagerWrapper != null) {
            mediaRouteManagerWrapper.addListener(mRemoteDeviceListener);
        }
        mActionProvider = new ThrowActionProvider(activity);
        mActionProvider.addListener(onThrowActionListener);
    }

    /**
     * Removes all listeners from the remote play controller.
     *
     * @param onThrowActionListener The listener to be removed.
     */
    public void destroy(final ThrowActionProvider.OnThrowActionListener onThrowActionListener) {
        // Runs only once. Afterwards the getters return null or false and updates are ignored.
        if (!mIsDestroy) {
            mActionProvider.removeListener(onThrowActionListener);
            // Looked up again, so the activity must return the same wrapper for the removal to
            // match.
            MediaRouteManagerWrapper mediaRouteManagerWrapper = getMediaRouteManagerWrapper(mActivity);
            if (mediaRouteManagerWrapper != null) {
                mediaRouteManagerWrapper.removeListener(mRemoteDeviceListener);
            }
            mIsDestroy = true;
        }
    }

    /**
     * @return The {@link ThrowActionProvider} created in the instance creation. If not available,
     *         null is returned.
     */
    public ThrowActionProvider getThrowActionProvider() {
        if (mIsDestroy) {
            return null;
        } else {
            return mActionProvider;
        }
    }

    /**
     * Update {@link ThrowActionProvider}'s visibility status used {@link MediaRouteManagerWrapper}.
     */
    public void updateVisibility() {
        if (!mIsDestroy) {
            MediaRouteManagerWrapper mediaRouteManagerWrapper = getMediaRouteManagerWrapper(mActivity);
            if (mediaRouteManagerWrapper != null) {
                updateVisibility(mediaRouteManagerWrapper.isRemoteDeviceAvailable(),
                        mediaRouteManagerWrapper.isRemoteDeviceConnected());
            }
        }
    }

    /**
     * Update the HQ button state and visibility.
     *
     * @param hqEnable True if the HQ mode is enabled.
     * @param hqAvailable True if the HQ mode is available to use.
     */
    public void updateHqButtonState(final boolean hqEnable, final boolean hqAvailable) {
        if (!mIsDestroy) {
            mActionProvider.setHqButtonVisibility(hqAvailable);
            mActionProvider.setEnableHqButton(hqEnable);
        }
    }

    /**
     * @return True if the HQ button can be used and HQ mode is enabled.
     */
    public boolean isHqButtonEnabled() {
        if (mIsDestroy) {
            return false;
        } else {
            return mActionProvider.isHqButtonEnabled();
        }
    }

    /**
     * Update DLNA button visibility and recognition with remote device connection.
     *
     * @param showThrowAction True for DLNA button visibility otherwise false.
     * @param isConnected True for DLNA button visually recognized with remote device connection otherwise false.
     */
    private void updateVisibility(boolean showThrowAction, boolean isConnected) {
        if (!mIsDestroy) {
            // Captured before the setters, so a visibility flip can be detected.
            boolean oldMenuState = mActionProvider.isThrowButtonVisible();
            boolean isNetworkUsageAccepted = UserSetting.getInstance(mActivity)
                    .isNetworkUsageAccepted();
            // The button is shown only when a device is available and network usage is accepted.
            // It is set before the connection state, because the icon only updates while the
            // button is visible.
            mActionProvider.setThrowButtonVisibility(showThrowAction && isNetworkUsageAccepted);
            mActionProvider.setEnableThrowButton(isConnected);
            // Invalidating only on a change avoids rebuilding the menu on every route event.
            if (oldMenuState != mActionProvider.isThrowButtonVisible()) {
                // Invalidate option menu in order to check visibility again.
                mActivity.invalidateOptionsMenu();
            }
        }
    }

    /**
     * @return The {@link MediaRouteManagerWrapper} used by {@link Activity} or null if {@link Activity}
     * does not implement {@link MediaRouteManagerWrapperAccessable}.
     * @param activity The {@link Activity}.
     */
    private MediaRouteManagerWrapper getMediaRouteManagerWrapper(final Activity activity) {
        MediaRouteManagerWrapper mediaRouteManagerWrapper = null;
        try {
            // A cast failure is logged and turned into a null return.
            MediaRouteManagerWrapperAccessable accessable = (MediaRouteManagerWrapperAccessable)activity;
            mediaRouteManagerWrapper = accessable.getMediaRouteManagerWrapper();
        } catch (ClassCastException ex) {
            Logger.e("Activity does not implement MediaRouteManagerWrapperAccessable!");
        }
        return mediaRouteManagerWrapper;
    }

    /**
     * Listener that will be notified when remote device status has changed on one occasion.
     */
    private final MediaRouteManagerWrapper.Listener mRemoteDeviceListener = new MediaRouteManagerWrapper.Listener() {
        @Override
        public void onChange(final boolean isRemoteDeviceAvailable, final boolean isDeviceChanged,
                final String connectedDeviceId, final boolean isRemotePlayback,
                final boolean isRemotePlaybackChanged) {
            // A device counts as connected when a device id is present. The other arguments are
            // ignored.
            boolean isDeviceConnected = connectedDeviceId != null;
            updateVisibility(isRemoteDeviceAvailable, isDeviceConnected);
        }
    };
}
