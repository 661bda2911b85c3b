package com.sonyericsson.video.browser;

import android.app.Activity;

import com.sonyericsson.video.R;
import com.sonyericsson.video.account.SigninInfo;
import com.sonyericsson.video.common.Config;
import com.sonyericsson.video.common.FragmentController;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.settings.DisclaimerFragment;
import com.sonyericsson.video.vu.VUAvailableChecker;
import com.sonyericsson.video.vu.VUSupportLevel;

/**
 * Disclaimer check for VU phones.
 */
class DisclaimerChecker implements UserSetting.UserSettingListener {

    /**
     * Listener interface to get notified when first time disclaimer check is completed.
     */
    interface DisclaimerCheckerListener {

        /**
         * Called when first time disclaimer check is completed.
         */
        void onFirstTimeDisclaimerCheckCompleted();
    }

    private static final String DISCLAIMER_FRAGMENT_TAG = "DisclaimerFragment";

    /**
     * Progress of the one-time disclaimer check. The state is static, so it survives activity
     * recreation and is shared by every instance in the process.
     */
    private enum FirstTimeCheckState {
        NOT_STARTED,
        DISCLAIMER_SHOWING,
        SHOULD_SHOW_DISCLAIMER_ON_RESUME,
        DONE,
    }

    /**
     * Once DONE, later instances skip the check and report completion at once.
     */
    private static FirstTimeCheckState sFirstTimeCheckState = FirstTimeCheckState.NOT_STARTED;

    private final Activity mActivity;
    private final DisclaimerCheckerListener mListener;
    private final UserSetting mUserSettings;
    private boolean mFragmentTransactionAllowed;

    /**
     * Creates a new instance
     * @param activity activity
     * @param settings settings
     * @param listener listener
     */
    DisclaimerChecker(Activity activity,
                      UserSetting settings, DisclaimerCheckerListener listener) {
        if (activity == null || settings == null || listener == null) {
            throw new IllegalArgumentException("Param is null");
        }

        mActivity = activity;
        mListener = listener;
        mUserSettings = settings;
        // Transactions start out allowed until setFragmentTransactionAllowed(false) is called.
        mFragmentTransactionAllowed = true;
        mUserSettings.addListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(String key) {
        // Any change to this preference key ends the first-time check.
        if ("first_time_disclaimer_shown_prefs".equals(key)) {
            finishFirstTimeDisclaimerCheck();
        }
    }

    /**
     * Resumes the disclaimer check
     * @param signinType the sign in type
     */
    void resume(int signinType) {
        mFragmentTransactionAllowed = true;
        // Shows the disclaimer that was put off because the VU availability result came while
        // fragment transactions were not allowed.
        if (sFirstTimeCheckState == FirstTimeCheckState.SHOULD_SHOW_DISCLAIMER_ON_RESUME) {
            FragmentController.loadFragment(mActivity.getFragmentManager(),
                    R.id.browser_fragment_container,
                    DisclaimerFragment.newInstance(signinType, mActivity.getResources()),
                    DISCLAIMER_FRAGMENT_TAG,
                    true, true);

            setState(FirstTimeCheckState.DISCLAIMER_SHOWING);
        }
    }

    /**
     * Sets the flag indicating if fragment transactions are allowed.
     * <p/>
     * Will be false from onSaveInstanceState to onResume and onSaveInstanceState() is called
     * on system orientation changes
     * @param fragmentTransactionAllowed true to allow fragment transactions
     */
    void setFragmentTransactionAllowed(boolean fragmentTransactionAllowed) {
        mFragmentTransactionAllowed = fragmentTransactionAllowed;
    }

    /**
     * Checks if a first time disclaimer check should be started.
     * <p/>
     * A first time disclaimer check will be started if VU is enabled and the device
     * does not have full support and the disclaimer has not already been shown.
     * @return true if the disclaimer check should be started
     */
    boolean shouldStartFirstTimeDisclaimerCheck() {
        return Config.isEnableVuFunctionality()
                && !mUserSettings.isFirstTimeDisclaimerShown()
                && !VUSupportLevel.isFullSupport(mActivity);
    }

    /**
     * Destroys the disclaimer checker
     */
    void destroy() {
        mUserSettings.removeListener(this);
    }

    /**
     * Start the first time disclaimer check which consists of checking if VU is available
     * and if so then the disclaimer is shown.
     * <p/>
     * The disclaimer check will not be performed if it has already been done and will not show
     * the disclaimer if the disclaimer has already been shown on a previous start-up.
     * @param signinType the current sign in type used to determine which disclaimer to show if any
     */
    void startFirstTimeDisclaimerCheck(final int signinType) {
        // DISCLAIMER_SHOWING and SHOULD_SHOW_DISCLAIMER_ON_RESUME do nothing here. Completion then
        // comes from the preference change, and the deferred display from resume().
        switch (sFirstTimeCheckState) {
            case DONE:
                finishFirstTimeDisclaimerCheck();
                break;
            case NOT_STARTED:
                VUAvailableChecker vuAvailableChecker = new VUAvailableChecker(mActivity);
                vuAvailableChecker.checkAvailabilityAsync(mUserSettings,
                        new VUAvailableChecker.OnGetAvailableCallback() {
                            @Override
                            public void onGetAvailable(boolean isAvailable) {
                                // A result for a destroyed activity is dropped; the recreated
                                // activity runs its own check.
                                if (mActivity.isDestroyed()) {
                                    return;
                                }
                                if (isAvailable) {
                                    // While transactions are not allowed, the fragment is not
                                    // loaded now; resume() loads it later using the state saved
                                    // below.
                                    if (mFragmentTransactionAllowed) {
                                        FragmentController.loadFragment(mActivity.getFragmentManager(),
                                                R.id.browser_fragment_container,
                                                DisclaimerFragment.newInstance(signinType,
                                                        mActivity.getResources()),
                                                DISCLAIMER_FRAGMENT_TAG,
                                                true, true);

                                        setState(FirstTimeCheckState.DISCLAIMER_SHOWING);
                                    } else {
                                        setState(FirstTimeCheckState.SHOULD_SHOW_DISCLAIMER_ON_RESUME);
                                    }
                                } else {
                                    // When VU is not available, the check ends without showing a
                                    // disclaimer.
                                    finishFirstTimeDisclaimerCheck();
                                }
                            }
                        });
                break;
        }
    }

    /**
     * Sets the sign in type if the disclaimer screen is being shown
     * @param signinType the sign in type
     */
    void setSignInType(SigninInfo.Type signinType) {
        // No-op when the disclaimer fragment is not currently attached.
        DisclaimerFragment fragment = (DisclaimerFragment) mActivity.getFragmentManager()
                            .findFragmentByTag(DISCLAIMER_FRAGMENT_TAG);
        if (fragment != null) {
            fragment.setSigninType(signinType);
        }
    }

    private static synchronized void setState(FirstTimeCheckState state) {
        sFirstTimeCheckState = state;
    }

    private void finishFirstTimeDisclaimerCheck() {
        // DONE is recorded for all instances before the listener is told.
        setState(FirstTimeCheckState.DONE);
        mListener.onFirstTimeDisclaimerCheckCompleted();
    }
}
