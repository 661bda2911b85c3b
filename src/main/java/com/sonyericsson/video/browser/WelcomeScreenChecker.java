/*
 * Decides whether the first-run welcome screen should appear and, once a VU availability check
 * answers, loads WelcomeFragment into the browser container. A static state shared by every
 * instance tracks progress: a check starts only from NOT_STARTED, is deferred to resume while
 * fragment transactions are disallowed, and ends at DONE when the welcome-shown preference
 * changes. The owning activity is expected to call resume in onResume and destroy in onDestroy,
 * and to call setFragmentTransactionAllowed when that permission changes. The listener is told
 * when the check is complete.
 */
package com.sonyericsson.video.browser;

import android.app.Activity;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.FragmentController;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.settings.welcome.WelcomeFragment;
import com.sonyericsson.video.vu.VUAvailableChecker;

/**
 * Class to check if the first time welcome screen should be started.
 */
class WelcomeScreenChecker implements UserSetting.UserSettingListener {

    /**
     * Progress of the first-run check; SHOULD_SHOW_WELCOME_SCREEN_ON_RESUME marks a fragment load
     * that was skipped because transactions were not allowed.
     */
    private enum FirstTimeCheckState {
        NOT_STARTED,
        WELCOME_SCREEN_SHOWING,
        SHOULD_SHOW_WELCOME_SCREEN_ON_RESUME,
        DONE
    }

    /**
     * Static, so the state outlives one activity instance and every checker sees it; it is written
     * only through setState.
     */
    private static FirstTimeCheckState sFirstTimeCheckState = FirstTimeCheckState.NOT_STARTED;

    private final UserSetting mUserSettings;
    private final WelcomeScreenCheckerListener mListener;
    private final Activity mActivity;

    /**
     * Starts as true; while it is false, availability callbacks defer the fragment load to resume
     * instead of performing it.
     */
    private boolean mFragmentTransactionAllowed;

    /**
     * Constructor of WelcomeScreenChecker.
     *
     * @param activity The activity that this class belongs to
     * @param userSettings The userSettings
     * @param listener The welcome screen checker listener
     */
    WelcomeScreenChecker(Activity activity, UserSetting userSettings,
            WelcomeScreenCheckerListener listener) {
        if (activity == null || userSettings == null || listener == null) {
            throw new IllegalArgumentException("Param is null");
        }

        mActivity = activity;
        mListener = listener;
        mUserSettings = userSettings;
        mFragmentTransactionAllowed = true;
        // Registered here and removed in destroy, so the checker hears preference changes for its
        // whole life.
        mUserSettings.addListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(String key) {
        // Any change to this key ends the check, whatever the current state.
        if ("first_time_welcome_screen_shown_prefs".equals(key)) {
            finishFirstTimeWelcomeScreenCheck();
        }
    }

    /**
     * Must be called in onResume().
     */
    void resume() {
        mFragmentTransactionAllowed = true;
        // Retries a deferred load. The state moves to WELCOME_SCREEN_SHOWING before the async
        // check, so a second resume does not start another one. The callback defers again if
        // transactions were disallowed in the meantime.
        if (sFirstTimeCheckState == FirstTimeCheckState.SHOULD_SHOW_WELCOME_SCREEN_ON_RESUME) {
            setState(FirstTimeCheckState.WELCOME_SCREEN_SHOWING);
            VUAvailableChecker vuAvailableChecker = new VUAvailableChecker(mActivity);
            vuAvailableChecker.checkAvailabilityAsync(mUserSettings,
                    new VUAvailableChecker.OnGetAvailableCallback() {

                        @Override
                        public void onGetAvailable(boolean isAvailable) {
                            if (mFragmentTransactionAllowed) {
                                FragmentController.loadFragment(mActivity.getFragmentManager(),
                                        R.id.browser_fragment_container,
                                        WelcomeFragment.newInstance(isAvailable,
                                                mActivity.getResources()),
                                        "WelcomeFragment",
                                        true, true);
                                setState(FirstTimeCheckState.WELCOME_SCREEN_SHOWING);
                            } else {
                                setState(
                                        FirstTimeCheckState.SHOULD_SHOW_WELCOME_SCREEN_ON_RESUME);
                            }
                        }
                    });
        }
    }

    /**
     * Should be called when fragment transaction is (not) allowed.
     */
    void setFragmentTransactionAllowed(boolean allow) {
        mFragmentTransactionAllowed = allow;
    }

    /**
     * Checks if first time welcome screen should be started.
     *
     * @return true if the welcome screen should be started or false
     */
    boolean shouldStartFirstTimeWelcomeScreenCheck() {
        // True until the preference records that the welcome screen was shown.
        return !mUserSettings.isFirstTimeWelcomeScreenShown();
    }

    /**
     * Must be called in onDestroy().
     */
    void destroy() {
        mUserSettings.removeListener(this);
        // Resets the shared state whatever it was, so the next startFirstTimeWelcomeScreenCheck
        // runs a fresh availability check.
        setState(FirstTimeCheckState.NOT_STARTED);
    }

    /**
     * Starts first time welcome screen check if it hasn't been started.
     */
    void startFirstTimeWelcomeScreenCheck() {
        // Only NOT_STARTED starts a check, and DONE reports completion at once.
        // WELCOME_SCREEN_SHOWING and SHOULD_SHOW_WELCOME_SCREEN_ON_RESUME do nothing here; resume
        // handles the latter.
        switch (sFirstTimeCheckState) {
            case NOT_STARTED: {
                VUAvailableChecker vuAvailableChecker = new VUAvailableChecker(mActivity);
                vuAvailableChecker.checkAvailabilityAsync(mUserSettings,
                        new VUAvailableChecker.OnGetAvailableCallback() {
                            @Override
                            public void onGetAvailable(boolean isAvailable) {
                                //Check if we can show fragment transaction
                                if (mFragmentTransactionAllowed) {
                                    FragmentController
                                            .loadFragment(mActivity.getFragmentManager(),
                                                    R.id.browser_fragment_container,
                                                    WelcomeFragment.newInstance(isAvailable,
                                                            mActivity.getResources()),
                                                    "WelcomeFragment",
                                                    true, true);
                                    setState(FirstTimeCheckState.WELCOME_SCREEN_SHOWING);
                                } else {
                                    setState(FirstTimeCheckState.SHOULD_SHOW_WELCOME_SCREEN_ON_RESUME);
                                }
                            }
                        });
                break;
            }
            case DONE: {
                finishFirstTimeWelcomeScreenCheck();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Synchronized on the class because the state is static and shared by all instances.
     */
    private static synchronized void setState(FirstTimeCheckState state) {
        sFirstTimeCheckState = state;
    }

    /**
     * Sets the shared state to DONE before notifying, so a later startFirstTimeWelcomeScreenCheck
     * reports completion again without running a new check.
     */
    private void finishFirstTimeWelcomeScreenCheck() {
        setState(FirstTimeCheckState.DONE);
        mListener.onFirstTimeWelcomeScreenCheckCompleted();
    }

    interface WelcomeScreenCheckerListener {

        /**
         * First time welcome screen check completed.
         * It means that no further check need here.
         */
        void onFirstTimeWelcomeScreenCheckCompleted();
    }

}
