/*
 * Routes settings-related intents to a destination chosen by their action. Settings screens are
 * shown as tagged fragments in one container view. Account actions go to NpAccountIntentCreator
 * flows or to the VU store. Any other action is launched as an ordinary activity if something
 * resolves it. Both start methods wrap their caller in an IStarter, so one private dispatch path
 * serves an activity or a fragment, and results from startActivityForResult return to whichever
 * one started it.
 */
package com.sonyericsson.video.settings;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.draratro.snei.np.android.account.exception.AccountManagerException;
import com.draratro.snei.np.android.account.intent.NpAccountIntentCreator;
import com.sonyericsson.video.R;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.FragmentController;
import com.sonyericsson.video.common.IntentHelper;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.VersionChecker;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;
import com.sonyericsson.video.vu.NpamErrorConverter;
import com.sonyericsson.video.vu.VUSupportLevel;

/**
 * Transition Manager for Video Settings.
 * This Manager can be used for transit from/to Video Settings.
 */
public class SettingsTransitionManager {

    /**
     * Request code for the sign in startActivityForResult.
     */
    public static final int REQ_CODE_SIGNIN = 0;
    /**
     * Request code for the GRC browser startActivityForResult.
     */
    public static final int REQ_CODE_GRC = 1;
    /**
     * Every action constant below is this prefix plus a dot and a suffix, so an incoming intent
     * must carry the full joined string to match.
     */
    private static final String ACTION_BASE = "com.sonyericsson.video.action";
    /**
     * Action for start settings.
     */
    public static final String ACTION_SHOW_SETTINGS = ACTION_BASE + ".SHOW_SETTINGS";
    /**
     * Action for start NPAM's add account flow.
     */
    public static final String ACTION_SIGNIN = ACTION_BASE + ".SIGNIN";
    /**
     * Action for start Np account settings.
     */
    public static final String ACTION_SHOW_ACCOUNT_MANAGEMENT = ACTION_BASE
            + ".SHOW_ACCOUNT_MANAGEMENT";
    /**
     * Action for start redeem prepaid page in vu
     */
    public static final String ACTION_REDEEM_PREPAID_CARD = ACTION_BASE
            + ".REDEEM_PREPAID_CARD";
    /**
     * Bundle key for NPAM sign in type.
     */
    public static final String BUNDLE_KEY_SIGN_IN_TYPE = "sign_in_type";
    /**
     * Action for start VU Help page.
     */
    public static final String ACTION_SHOW_VU_HELP = ACTION_BASE + ".SHOW_VU_HELP";

    /**
     * Action for start VU legal terms.
     */
    public static final String ACTION_SHOW_VU_LEGAL_TERMS = ACTION_BASE + ".SHOW_VU_LEGAL_TERMS";
    /**
     * Action for start VU settings.
     */
    public static final String ACTION_SHOW_VU_SETTINGS = ACTION_BASE + ".SHOW_VU_SETTINGS";
    /**
     * Action for launch subtitle settings directly.
     */
    public static final String ACTION_SHOW_SUBTITLE_SETTINGS = ACTION_BASE
            + ".SHOW_SUBTITLE_SETTINGS";

    /**
     * Id of top container view
     */
    private final int mContainerViewId;
    /**
     * Setting type handed to SubtitleSettingsFragment.newInstance when the subtitle screen is
     * created; it starts as FONT.
     */
    private SubtitleSettingItemFragment.SettingType mType = SubtitleSettingItemFragment.SettingType.FONT;

    /**
     * containerViewId is the view into which handleShowSettingsIntent loads every settings
     * fragment.
     */
    SettingsTransitionManager(int containerViewId) {
        mContainerViewId = containerViewId;
    }

    /**
     * Starts video Settings.
     * @param activity using for Transition.
     * @param intent used for Transition.
     */
    void start(Activity activity, Intent intent) {
        if (activity == null || intent == null) {
            throw new IllegalArgumentException("Parameters not allowed to be null.");
        }
        // Wrapping the activity in ActivityStarter makes for-result launches report back to this
        // activity.
        start(new ActivityStarter(activity), intent);
    }

    /**
     * Starts video Settings.
     * @param fragment using for Transition.
     * @param intent used for Transition.
     */
    void start(Fragment fragment, Intent intent) {
        if (fragment == null || intent == null) {
            throw new IllegalArgumentException("Parameters not allowed to be null.");
        }
        // FragmentStarter launches through the fragment, so results for REQ_CODE_SIGNIN and
        // REQ_CODE_GRC arrive in that fragment's onActivityResult rather than the host's.
        start(new FragmentStarter(fragment), intent);
    }

    /**
     * Dispatches on the exact action string, and a null or empty action is only logged, so nothing
     * starts. For example, ACTION_SHOW_VU_HELP reaches handleShowVUHelpIntent, while an action
     * matching none of the constants falls through to checkAndStartActivity and is launched
     * unchanged.
     */
    private void start(IStarter starter, Intent intent) {
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            if (ACTION_SHOW_SETTINGS.equals(action)
                    || ACTION_SHOW_SUBTITLE_SETTINGS.equals(action)
                    || ACTION_SHOW_VU_SETTINGS.equals(action)) {
                handleShowSettingsIntent(starter, intent);
            } else if (ACTION_SIGNIN.equals(action)
                    || ACTION_SHOW_ACCOUNT_MANAGEMENT.equals(action)
                    || ACTION_SHOW_VU_LEGAL_TERMS.equals(action)) {
                handleNpamIntent(starter, intent);
            } else if (ACTION_REDEEM_PREPAID_CARD.equals(action)) {
                handleStartVUStore(starter, intent);
            } else if (ACTION_SHOW_VU_HELP.equals(action)) {
                handleShowVUHelpIntent(starter, intent);
            } else {
                checkAndStartActivity(starter, intent);
            }
        } else {
            Logger.e("Action is empty!");
        }
    }

    /**
     * Launches only if IntentHelper reports the intent as available for the starter's context.
     * Otherwise it logs and returns, so callers get no signal that nothing started.
     */
    private void checkAndStartActivity(IStarter starter, Intent intent) {
        if (IntentHelper.isIntentAvailable(starter.getContext(), intent)) {
            starter.startActivity(intent);
        } else {
            Logger.e("Can not start Activity.");
        }
    }

    /**
     * Uses the same availability check as checkAndStartActivity, and the request code lets the
     * caller match the result in onActivityResult.
     */
    private void checkAndStartActivityForResult(IStarter starter, Intent intent,
            int requestCode) {
        if (IntentHelper.isIntentAvailable(starter.getContext(), intent)) {
            starter.startActivityForResult(intent, requestCode);
        } else {
            Logger.e("Can not start Activity.");
        }
    }

    /**
     * The base SettingsFragment is looked up by tag once. Its presence decides whether
     * SHOW_SETTINGS loads anything, and it is the flag passed to loadFragment for the subtitle and
     * VU screens.
     */
    private void handleShowSettingsIntent(IStarter starter, Intent intent) {
        String action = intent.getAction();
        Fragment fragment = starter.getFragmentManager().findFragmentByTag(
                "SettingsFragment");
        boolean stackExists = (fragment != null);

        if (ACTION_SHOW_SETTINGS.equals(action)) {
            // Loading only when no tagged SettingsFragment exists keeps repeated SHOW_SETTINGS
            // intents from adding a second copy.
            if (!stackExists) {
                SettingsFragment settings = SettingsFragment.newInstance();
                FragmentController.loadFragment(starter.getFragmentManager(),
                        mContainerViewId, settings, "SettingsFragment", false, false);
            }
        } else if (ACTION_SHOW_SUBTITLE_SETTINGS.equals(action)) {
            SubtitleSettingsFragment subtitle = (SubtitleSettingsFragment) starter
                    .getFragmentManager()
                    .findFragmentByTag(
                            "SubtitleSettingsFragment");
            // The tag looked up here must match the one given to loadFragment, or every intent
            // would create a new subtitle fragment.
            if (subtitle == null) {
                subtitle = SubtitleSettingsFragment.newInstance(mType);
                FragmentController.loadFragment(
                        starter.getFragmentManager(),
                        mContainerViewId, subtitle, "SubtitleSettingsFragment", stackExists, false);
            }
        } else if (ACTION_SHOW_VU_SETTINGS.equals(action)){
            VUSettingsFragment vu = (VUSettingsFragment) starter.getFragmentManager()
                    .findFragmentByTag(
                            "VUSettingsFragment");
            // Follows the same reuse rule as the subtitle screen: an existing VUSettingsFragment
            // is left as it is.
            if (vu == null) {
                vu = VUSettingsFragment.newInstance();
                FragmentController.loadFragment(
                        starter.getFragmentManager(),
                        mContainerViewId, vu, "VUSettingsFragment", stackExists, false);
            }
        }
    }

    /**
     * Handles sign-in, account management and legal terms. On a device with full VU support but no
     * NPAM2 support, all three actions open the VU store settings, and the intent is not inspected
     * further.
     */
    private void handleNpamIntent(IStarter starter, Intent intent) {
        String action = intent.getAction();

        Context context = starter.getContext();
        if (VUSupportLevel.isFullSupport(context) && !DeviceProperty.isNpam2Supported(context)) {
            IntentHelper.startVUStoreSettings(context);
        } else {
            try {
                if (ACTION_SIGNIN.equals(action)) {
                    // A missing extra yields -1, which takes the default branch like any value
                    // other than 4.
                    int signinType = intent.getIntExtra(
                            BUNDLE_KEY_SIGN_IN_TYPE, -1);
                    switch (signinType) {

                    // Sign in handled by the VU store client
                    case 4:
                        IntentHelper.startVUStoreClientOrMarketApp(starter.getContext());
                        break;

                    default:
                        // The VU service version check may invoke an updater instead.
                        boolean isUpdaterInvoked = VersionChecker
                                .checkVUServiceVersionAndInvokeUpdater(starter.getContext());
                        // When the version check has started an updater, the add-account flow is
                        // not started on this call.
                        if (!isUpdaterInvoked) {
                            Intent npamIntent = NpAccountIntentCreator
                                    .createIntentForAddAccount(
                                            context, null, null, null);
                            // Started for result so the caller can react to REQ_CODE_SIGNIN once
                            // the add-account flow finishes. The page view is tracked right after
                            // the launch request.
                            checkAndStartActivityForResult(starter, npamIntent,
                                    REQ_CODE_SIGNIN);
                            // Report to Easy Tracker
                            EasyTrackerWrapper.getInstance().trackPageView(
                                    starter.getContext()
                                            .getString(R.string.category_vu_signin));
                        }
                        break;
                    }
                } else if (ACTION_SHOW_ACCOUNT_MANAGEMENT.equals(action)) {
                    // GRC page for account management
                    Intent npamIntent = NpAccountIntentCreator
                            .createIntentForGRCBrowser(context, 4);
                    // Account management and legal terms both use the GRC browser and share
                    // REQ_CODE_GRC, so the request code alone does not tell their results apart.
                    checkAndStartActivityForResult(starter, npamIntent, REQ_CODE_GRC);
                } else if (ACTION_SHOW_VU_LEGAL_TERMS.equals(action)) {
                    // GRC page for legal terms
                    Intent npamIntent = NpAccountIntentCreator
                            .createIntentForGRCBrowser(context, 6);
                    checkAndStartActivityForResult(starter, npamIntent, REQ_CODE_GRC);
                }
            } catch (AccountManagerException e) {
                // Any AccountManagerException thrown by the calls in the try block lands here. Its
                // reason code is logged and then mapped to an error type that picks the response.
                Logger.w("Error from NPAM: " + e.getReasonCode());
                NpamErrorConverter.ErrorType errorType = NpamErrorConverter
                        .fromCode(e.getReasonCode());
                switch (errorType) {
                case NPAM_NOT_FOUND:

                    // There is no NPAM on the device, so go to Google Play
                    // and let the user install it.
                    Intent npamIntent = NpAccountIntentCreator.createIntentForGooglePlay();
                    // Goes through the availability check, so if no app resolves this intent, only
                    // a log line results.
                    checkAndStartActivity(starter, npamIntent);
                    break;

                default:
                    // Show the error code directly in a Toast notification.
                    String eText = context
                            .getString(R.string.mv_error_unknown_error_txt) + " (0x"
                            + Integer.toHexString(e.getReasonCode()) + ")";
                    // The reason code is shown in lowercase hex without padding. For example, 255
                    // gives (0xff), and a negative code such as -1 gives (0xffffffff), because
                    // toHexString treats the value as unsigned.
                    Toast.makeText(context, eText, Toast.LENGTH_LONG).show();
                    break;
                }
            }
        }
    }

    /**
     * start calls this only for ACTION_REDEEM_PREPAID_CARD, so the check passes for that caller;
     * nothing else in the intent is read.
     */
    private void handleStartVUStore(IStarter starter, Intent intent) {
        String action = intent.getAction();
        if (ACTION_REDEEM_PREPAID_CARD.equals(action)) {
            IntentHelper.startVUStoreRedeem(starter.getContext());
        }
    }

    private void handleShowVUHelpIntent(IStarter starter, Intent intent){
        // The intent's extras are not read; the help page opens through the VU_STORE_CLIENT_HELP
        // entry.
        IntentHelper.ExternalApp.VU_STORE_CLIENT_HELP.startActivity(starter.getContext());
    }

    /**
     * Lets the dispatch code start activities and reach a FragmentManager and a Context without
     * knowing whether an activity or a fragment drove the transition.
     */
    private interface IStarter {

        void startActivity(Intent intent);

        void startActivityForResult(Intent intent, int requestCode);

        FragmentManager getFragmentManager();

        Context getContext();

    }

    /**
     * Delegates straight to the activity, which also serves as the context.
     */
    private static class ActivityStarter implements IStarter {

        private final Activity mActivity;

        private ActivityStarter(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void startActivity(Intent intent) {
            mActivity.startActivity(intent);
        }

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            mActivity.startActivityForResult(intent, requestCode);
        }

        @Override
        public FragmentManager getFragmentManager() {
            return mActivity.getFragmentManager();
        }

        @Override
        public Context getContext() {
            return mActivity;
        }
    }

    /**
     * Delegates to the fragment, so a fragment-level startActivityForResult routes results to the
     * fragment rather than to its host.
     */
    private static class FragmentStarter implements IStarter {

        private final Fragment mFragment;

        private FragmentStarter(Fragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void startActivity(Intent intent) {
            mFragment.startActivity(intent);
        }

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            mFragment.startActivityForResult(intent, requestCode);
        }

        @Override
        public FragmentManager getFragmentManager() {
            // Returns the FragmentManager the fragment itself belongs to, so settings fragments
            // are loaded into that same manager.
            return mFragment.getFragmentManager();
        }

        @Override
        public Context getContext() {
            // Returns the host activity, which is null while the fragment is not attached, so
            // transitions should be started only while it is attached.
            return mFragment.getActivity();
        }
    }
}
