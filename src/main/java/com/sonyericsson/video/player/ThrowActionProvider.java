package com.sonyericsson.video.player;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.MenuItem;
import android.view.View;

import com.sonyericsson.video.R;
import com.sonyericsson.video.widget.ActionMenuItemViewOnLongClickListener;
import com.sonyericsson.video.widget.CombinationActionbarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to change buttons on action bar.
 */
class ThrowActionProvider extends ActionProvider {

    /**
     * Used to convey to information regarding the kind of button that was pressed on the action bar.
     */
    interface OnThrowActionListener {

        /**
         * Performs the required action when the DLNA button on the action bar has been pressed.
         */
        void onThrowSelected();

        /**
         * Performs the required action when the HQ button on the action bar has been pressed.
         */
        void onHqSelected();
    }

    /**
     * Holds no nulls and no duplicates; addListener enforces both.
     */
    private final List<OnThrowActionListener> mThrowActionListenerList = new ArrayList<>();

    /**
     * These fields cache the state so onCreateActionView can apply it again to a newly created
     * view.
     */
    private boolean mThrowButtonVisibility;

    /**
     * Is remoted device connected
     */
    private boolean mIsRemoteConnected;

    /**
     * Is HQ enabled.
     */
    private boolean mIsHqEnable;

    /**
     * HQ button available. That does not mean it should always be shown.
     * HQ button will still be disabled even if it's visible.
     * If the HQ button is made invisible, make sure to disable it too.
     */
    private boolean mHqButtonVisibility;

    private CombinationActionbarView mCombinationActionbarView;

    private final Context mContext;

    /**
     * Public constructor.
     *
     * @param context The context.
     */
    public ThrowActionProvider(final Context context) {
        super(context);
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }
        mContext = context;
    }

    @Override
    public View onCreateActionView() {
        // Always null. The MenuItem overload builds the real view.
        return null;
    }

    @Override
    public View onCreateActionView(final MenuItem menu) {
        // Each call replaces the view and then replays the cached state. Throw visibility comes
        // first because hiding it disables HQ. HQ visibility comes before HQ enable, because
        // setEnableHqButton acts only while HQ is visible.
        mCombinationActionbarView = new CombinationActionbarView(mContext);
        mCombinationActionbarView.setMainClickListener(mThrowClickListener);
        mCombinationActionbarView.setSubClickListener(mHqClickListener);
        mCombinationActionbarView.setLongClickListener(new ActionMenuItemViewOnLongClickListener(
                mContext.getString(R.string.play_on_device)));
        setThrowButtonVisibility(mThrowButtonVisibility);
        setEnableThrowButton(mIsRemoteConnected);
        setHqButtonVisibility(mHqButtonVisibility);
        setEnableHqButton(mIsHqEnable);

        return mCombinationActionbarView;
    }

    /**
     * Show or hide the DLNA button on the action bar.
     *
     * @param visible True for the button to be visible, otherwise false.
     */
    void setThrowButtonVisibility(final boolean visible) {
        mThrowButtonVisibility = visible;
        if (mCombinationActionbarView != null) {
            mCombinationActionbarView.setMainVisibility(mThrowButtonVisibility);
        }
        // Hiding the throw button also hides and disables HQ. mHqButtonVisibility is left
        // unchanged.
        if (!mThrowButtonVisibility) {
            enableHqButton(false);
        }
    }

    /**
     * Set recognizable action view for remote device connection status.
     *
     * @param isRemoteDeviceConnected True for connection is established with remote device otherwise false.
     */
    void setEnableThrowButton(final boolean isRemoteDeviceConnected) {
        mIsRemoteConnected = isRemoteDeviceConnected;

        // The connection state is always recorded. The icon changes only when the throw button is
        // visible and the view exists.
        if (mThrowButtonVisibility && mCombinationActionbarView != null) {
            if (isRemoteDeviceConnected) {
                mCombinationActionbarView.setMainDrawable(mContext.getResources().getDrawable(
                        R.drawable.actionbar_dlna_connected));
            } else {
                mCombinationActionbarView.setMainDrawable(mContext.getResources().getDrawable(
                        R.drawable.actionbar_dlna));
                // A lost connection hides HQ, because HQ needs a connected device.
                enableHqButton(false);
            }
        }
    }

    /**
     * Set HQ button availability.
     *
     * @param visible True for the HQ button be visible, otherwise false.
     */
    void setHqButtonVisibility(final boolean visible) {
        mHqButtonVisibility = visible;
        // HQ is shown only when HQ is available, the throw button is visible and a device is
        // connected.
        if (mHqButtonVisibility && mThrowButtonVisibility && mIsRemoteConnected) {
            enableHqButton(true);
        } else {
            enableHqButton(false);
        }
    }

    /**
     * Set HQ state for recognization on action view for HQ button pressing.
     *
     * @param hqEnable True for recognize HQ state on action view.
     */
    void setEnableHqButton(final boolean hqEnable) {
    	// Ignored while HQ is hidden or no view exists. mIsHqEnable then keeps its previous value.
    	if (mHqButtonVisibility && mCombinationActionbarView != null) {
            mIsHqEnable = hqEnable;
            if (mIsHqEnable) {
                mCombinationActionbarView.setSubDrawable(mContext.getResources()
                        .getDrawable(R.drawable.actionbar_dlna_hq_on));
            } else {
                mCombinationActionbarView.setSubDrawable(mContext.getResources()
                        .getDrawable(R.drawable.actionbar_dlna_hq_off));
            }
    	}
    }

    /**
     * @return True if the HQ button could be used and HQ mode is enabled.
     */
    boolean isHqButtonEnabled() {
        return mHqButtonVisibility && mIsHqEnable;
    }

    /**
     * Adds given listener for handling the button on action bar.
     *
     * @param listener The action listener to be added.
     */
    void addListener(final OnThrowActionListener listener) {
        if (listener != null && !mThrowActionListenerList.contains(listener)) {
            mThrowActionListenerList.add(listener);
        }
    }

    /**
     * Remove a given action listener.
     *
     * @param listener The action listener to be removed.
     */
    void removeListener(final OnThrowActionListener listener) {
        mThrowActionListenerList.remove(listener);
    }

    /**
     * @param enable True path enable false is disable.
     */
    private void enableHqButton(boolean enable) {
        // Enabling the background and showing the sub button always happen together. Without a
        // view this does nothing.
        if (mCombinationActionbarView != null) {
            mCombinationActionbarView.setBackgroundEnable(enable);
            mCombinationActionbarView.setSubVisibility(enable);
        }
    }

    /**
     * @return True, if the DLNA button is visible, otherwise false.
     * @see #setThrowButtonVisibility(boolean)
     */
    boolean isThrowButtonVisible() {
        return mThrowButtonVisibility;
    }

    /**
     * Callback listener for clicking on the DLNA button.
     */
    private final View.OnClickListener mThrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Listeners must not add or remove listeners from inside this callback. The ArrayList
            // iteration would then throw ConcurrentModificationException.
            for (OnThrowActionListener listener : mThrowActionListenerList) {
                listener.onThrowSelected();
            }
        }
    };

    /**
     * Callback listener for clicking on the HQ button.
     */
    private final View.OnClickListener mHqClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            for (OnThrowActionListener listener : mThrowActionListenerList) {
                listener.onHqSelected();
            }
        }
    };
}
