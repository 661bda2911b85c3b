/*
 * Builds the VU settings screen from the vu_settings preference XML, links each entry to a
 * transition action or a UserSetting key, and keeps sections enabled or disabled according to
 * network connectivity and the signed-in account type. onAttach captures the activity, a
 * connectivity wrapper and UserSetting. onCreate inflates the XML, registers the network and
 * setting listeners, builds the four sections and makes a first availability pass.
 * onActivityCreated then obtains the transition manager and the account accessor. Network and
 * account callbacks rerun updateSettingsAvailability, UserSetting callbacks resync the toggles,
 * and onDestroy and onDetach unregister and drop these references so late callbacks return early.
 */
package com.sonyericsson.video.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.video.R;
import com.sonyericsson.video.account.AccountAccessorFactory;
import com.sonyericsson.video.account.AccountListener;
import com.sonyericsson.video.account.IAccountAccessor;
import com.sonyericsson.video.account.SigninInfo;
import com.sonyericsson.video.common.ActionBarWrapper;
import com.sonyericsson.video.common.ConnectedManagerWrapper;
import com.sonyericsson.video.common.Customization;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.NetworkUtils;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;
import com.sonyericsson.video.vu.VUBrandInformationAccessor;
import com.sonyericsson.video.vuplugin.device.Storage;
import com.sonyericsson.video.vuplugin.device.StorageUtil;

/**
 * VUSettingsFragment.
 */
public class VUSettingsFragment extends PreferenceFragment {

    /**
     * TAG.
     */
    public static final String TAG = "VUSettingsFragment";

    /**
     * Host activity, set in onAttach and cleared in onDetach; the null checks elsewhere treat it
     * as the still-attached flag.
     */
    private Activity mActivity;

    /**
     * Created on each attach; onCreate starts its network monitor with mListener and onDestroy
     * stops it.
     */
    private ConnectedManagerWrapper mConnectedManager;

    /**
     * Shared UserSetting instance, nulled in onDetach, which is why the change listeners check it
     * before writing or reading.
     */
    private UserSetting mUserSetting;

    /**
     * Supplied by the host activity in onActivityCreated; stays null if the activity does not
     * implement SettingsTransitionManagerAccessible, and then startTransition does nothing.
     */
    private SettingsTransitionManager mTransitionManager;

    /**
     * Last sign-in ID reported by the account listener, used as the sign-in preference title; null
     * until the first onChange.
     */
    private String mSigninId;

    /**
     * Starts as NOT_SIGNIN so user-dependent sections stay disabled until the account listener
     * reports a USER sign-in.
     */
    private SigninInfo.Type mSigninType = SigninInfo.Type.NOT_SIGNIN;

    /**
     * Stays null if the factory returns null; onDestroy releases it when present.
     */
    private IAccountAccessor mAccountAccessor;

    /**
     * Constructor.
     */
    public VUSettingsFragment() {
    }

    /**
     * Create instance.
     *
     * @return {@link VUSettingsFragment}
     */
    public static VUSettingsFragment newInstance() {
        return new VUSettingsFragment();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mConnectedManager = new ConnectedManagerWrapper(mActivity);

        mUserSetting = UserSetting.getInstance(activity);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records a page view under the VU settings category string each time the fragment is
        // created.
        EasyTrackerWrapper.getInstance().trackPageView(getString(R.string.category_vu_settings));
        // Must come before the create methods, since each looks up its preferences by key and uses
        // the result without a null check.
        addPreferencesFromResource(R.xml.vu_settings);

        // Started before the first availability pass so that later connectivity changes rerun
        // updateSettingsAvailability through mListener.
        mConnectedManager.startNetworkMonitor(mListener);
        mUserSetting.addListener(mUserSettingListener);

        createAccountSettings();
        createDownloadSettings();
        createMobileUsageSettings();
        createInformation();

        // Runs while mSigninType is still NOT_SIGNIN, so the account, download and mobile-usage
        // sections start disabled until account data arrives.
        updateSettingsAvailability();
    }

    /**
     * Each click handler returns startTransition's result, so a click counts as handled only when
     * a transition was actually started.
     */
    private void createAccountSettings() {
        Preference accountManagement = findPreference(
                getString(R.string.pref_key_vu_account_management));

        accountManagement.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return startTransition("com.sonyericsson.video.action.SHOW_ACCOUNT_MANAGEMENT");
            }
        });

        Preference redeemVoucher = findPreference(getString(R.string.pref_key_vu_redeem_voucher));

        redeemVoucher.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return startTransition("com.sonyericsson.video.action.REDEEM_PREPAID_CARD");
            }
        });

    }

    /**
     * The toggle mirrors shouldAskVUStorageLocation and writes the new Boolean to the same key.
     */
    private void createDownloadSettings() {
        PreferenceCategory downloadCategory = (PreferenceCategory) findPreference(
                getString(R.string.pref_key_vu_download_settings));
        TwoStatePreference askStorageLocation = (TwoStatePreference) findPreference(
                getString(R.string.pref_key_ask_vu_storage_location));
        askStorageLocation.setChecked(mUserSetting.shouldAskVUStorageLocation());
        askStorageLocation.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // After onDetach the change is rejected by returning false, so the toggle
                        // keeps its old state.
                        if (mUserSetting == null) {
                            return false;
                        }
                        mUserSetting.writeAsync("should_ask_vu_storage_location_prefs",
                                (Boolean) newValue);
                        return true;
                    }
                });

        // Only devices with a mounted external card get the ask-location toggle.
        if (!isDualStorageDevice()) {
            downloadCategory.removePreference(askStorageLocation);
        }

        // Removes the heading when removals left it with no children, so no empty category is
        // shown.
        if (downloadCategory.getPreferenceCount() <= 0) {
            getPreferenceScreen().removePreference(downloadCategory);
        }

    }

    /**
     * Both toggles show the inverse of the stored Wi-Fi restriction: checked means mobile data is
     * allowed. Example: turning the trailers toggle on passes newValue true and stores false under
     * is_vu_user_preview_restricted_to_wifi_prefs.
     */
    private void createMobileUsageSettings() {
        PreferenceCategory mobileUsageCategory = (PreferenceCategory) findPreference(
                getString(R.string.pref_key_vu_mobile_usage_settings));

        TwoStatePreference previewMobileUsage = (TwoStatePreference) findPreference(
                getString(R.string.pref_key_vu_mobile_usage_for_trailers));
        previewMobileUsage.setChecked(!mUserSetting.isVUUserPreviewRestrictedToWifi());
        previewMobileUsage.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if (mUserSetting == null) {
                            return false;
                        }
                        mUserSetting.writeAsync(
                                "is_vu_user_preview_restricted_to_wifi_prefs",
                                !(Boolean)newValue);
                        return true;
                    }
                });

        // When Customization forces trailer preview to Wi-Fi only, the user toggle is removed
        // rather than disabled.
        if (Customization.vuPreviewRestrictedToWifi(mActivity)) {
            mobileUsageCategory.removePreference(previewMobileUsage);
        }

        TwoStatePreference commercialMobileUsage = (TwoStatePreference) findPreference(
                getString(R.string.pref_key_vu_mobile_usage_for_purchases));
        commercialMobileUsage.setChecked(!mUserSetting.isVUUserCommercialRestrictedToWifi());
        commercialMobileUsage.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if (mUserSetting == null) {
                            return false;
                        }
                        mUserSetting.writeAsync(
                                "is_vu_user_commercial_restricted_to_wifi_prefs",
                                !(Boolean)newValue);
                        return true;
                    }
                });

        // Likewise, the purchases toggle is removed when Customization forces downloads and
        // streaming to Wi-Fi only.
        if (Customization.vuDownloadStreamingRestrictedToWifi(mActivity)) {
            mobileUsageCategory.removePreference(commercialMobileUsage);
        }

        // If both toggles were removed, the whole mobile-usage category is dropped from the
        // screen.
        if (mobileUsageCategory.getPreferenceCount() <= 0) {
            getPreferenceScreen().removePreference(mobileUsageCategory);
        }

    }

    /**
     * Help and legal terms open through startTransition; their category is enabled only while the
     * network is connected.
     */
    private void createInformation() {
        Preference help = findPreference(getString(R.string.pref_key_vu_help));

        help.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return startTransition("com.sonyericsson.video.action.SHOW_VU_HELP");
            }
        });

        Preference legalTerms = findPreference(getString(R.string.pref_key_vu_legal_terms));

        legalTerms.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                return startTransition("com.sonyericsson.video.action.SHOW_VU_LEGAL_TERMS");
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Sets the action bar title before the list view is created, combining the settings string
        // with the service name.
        setActionBarTitle();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A host that does not implement the interface is only logged; mTransitionManager stays
        // null and every transition click returns false.
        try {
            SettingsTransitionManagerAccessible transitionAccessable =
                    (SettingsTransitionManagerAccessible)mActivity;
            mTransitionManager = transitionAccessable.getSettingsTransitionManager();
        } catch (ClassCastException e) {
            Logger.e("Activity does not implement SettingsTransitionManagerAccessible!");
        }

        try {
            // If the factory returns null, no account listener is registered and mSigninType stays
            // NOT_SIGNIN.
            mAccountAccessor = AccountAccessorFactory.create(mActivity);
            if (mAccountAccessor != null) {
                // init runs before the listener is added; account updates then arrive through
                // mAccountListener.onChange.
                mAccountAccessor.init();
                mAccountAccessor.addAccountListener(mAccountListener);
            }
        } catch (ClassCastException e) {
            Logger.e("Activity does not implement VUServiceClientAccessable!");
        }
    }

    /**
     * Undoes the registrations made in onCreate and onActivityCreated; the accessor is destroyed
     * and nulled so it is released only once.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mConnectedManager.stopNetworkMonitor();
        mUserSetting.removeListener(mUserSettingListener);
        if (mAccountAccessor != null) {
            mAccountAccessor.removeAccountListener(mAccountListener);
            mAccountAccessor.destroy();
            mAccountAccessor = null;
        }
    }

    /**
     * Clearing these fields makes the listener callbacks and updateSettingsAvailability return
     * early if they fire after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
        mConnectedManager = null;
        mUserSetting = null;
        mAccountAccessor = null;
    }

    /**
     * Recomputes each section from the current connectivity and sign-in type. The account section
     * needs both network and a USER sign-in, download and mobile usage need only USER, and
     * information needs only the network. Each lookup is null-checked because a category may
     * already be removed. Example: a USER with no network sees account and information disabled
     * and download enabled.
     */
    private void updateSettingsAvailability() {
        if (mActivity != null) {
            Preference signinIdText = findPreference(getString(R.string.pref_key_vu_signin_id));
            if (signinIdText != null) {
                // mSigninId may be null before the first account callback.
                signinIdText.setTitle(mSigninId);
            }

            Preference accountCategory = findPreference(
                    getString(R.string.pref_key_vu_account_settings));
            if (accountCategory != null) {
                boolean isEnabled = mConnectedManager.isNetworkConnected()
                                        && isUserAccount();
                accountCategory.setEnabled(isEnabled);
            }

            Preference downloadCategory = findPreference(
                    getString(R.string.pref_key_vu_download_settings));
            if (downloadCategory != null) {
                downloadCategory.setEnabled(isUserAccount());
            }

            Preference mobileUsageCategory = findPreference(
                    getString(R.string.pref_key_vu_mobile_usage_settings));
            if (mobileUsageCategory != null) {
                // Mobile usage is only relevant if device supports mobile data.
                if (!NetworkUtils.isMobileNetworkSupported(mActivity)) {
                    // The removal lasts for this screen; later passes find the category null and
                    // skip it.
                    getPreferenceScreen().removePreference(mobileUsageCategory);
                } else {
                    mobileUsageCategory.setEnabled(isUserAccount());
                }
            }

            Preference informationCategory = findPreference(
                    getString(R.string.pref_key_vu_information));
            if (informationCategory != null) {
                informationCategory.setEnabled(mConnectedManager.isNetworkConnected());
            }
        }
    }

    private boolean isUserAccount() {
        // Only USER counts; NOT_SIGNIN and any other type keep user-dependent sections disabled.
        return mSigninType == SigninInfo.Type.USER;
    }

    /**
     * True only when an external card exists and is mounted read-write or read-only; a missing
     * card or any other state gives false.
     */
    private boolean isDualStorageDevice() {
        Storage exStorage = new StorageUtil(getActivity()).getStorage(
                Storage.StorageType.EXTERNAL_CARD);
        return (exStorage != null
                && (exStorage.getStorageState() == Storage.StorageState.MOUNTED
                || exStorage.getStorageState() == Storage.StorageState.MOUNTED_READ_ONLY));
    }

    /**
     * Returns true only when both the activity and the transition manager are present and the
     * intent was handed to the manager.
     */
    private boolean startTransition(String action) {
        boolean result = false;
        if (mActivity != null && mTransitionManager != null) {
            Intent intent = new Intent(action);
            mTransitionManager.start(mActivity, intent);
            result = true;
        }
        return result;
    }

    private void setActionBarTitle() {
        // Skipped when detached or when no action bar wrapper exists for the activity.
        if (mActivity != null) {
            String title = mActivity.getString(R.string.mv_settings_sen_v_app_settings_txt,
                    VUBrandInformationAccessor.getServiceName(mActivity, false));
            ActionBarWrapper actionBarWrapper = ActionBarWrapper.get(mActivity);
            if (actionBarWrapper != null) {
                actionBarWrapper.setTitle(title);
            }
        }
    }

    /**
     * Only connectivity changes matter here; Wi-Fi Direct changes are ignored.
     */
    private final ConnectedManagerWrapper.Listener mListener
                                        = new ConnectedManagerWrapper.Listener() {
        @Override
        public void onNetworkConnectionChanged() {
            updateSettingsAvailability();
        }
        @Override
        public void onWifiDirectConnectionChanged(boolean connected) {
        }
    };

    /**
     * Each report replaces the sign-in type, decoded with SigninInfo.Type.fromCode, and the
     * sign-in ID, then reapplies availability; result and dateOfBirth are unused.
     */
    private final AccountListener mAccountListener = new AccountListener() {
        @Override
        public void onChange(boolean result, int type, String signinId, String dateOfBirth) {
            mSigninType = SigninInfo.Type.fromCode(type);
            mSigninId = signinId;
            updateSettingsAvailability();
        }
    };

    /**
     * Keeps each toggle matching the stored value when UserSetting reports a change to its key;
     * the two mobile-usage toggles show the negation of the stored Wi-Fi restriction.
     */
    private final UserSetting.UserSettingListener mUserSettingListener
                                = new UserSetting.UserSettingListener() {
        @Override
        public void onSharedPreferenceChanged(String key) {
            if ("should_ask_vu_storage_location_prefs".equals(key)) {
                // After onDetach both are null, so a late callback is dropped.
                if (mUserSetting == null || mActivity == null) {
                    return;
                }
                // The lookup returns null once the toggle was removed on a device without a
                // mounted external card.
                TwoStatePreference askStorageLocation = (TwoStatePreference) findPreference(
                        getString(R.string.pref_key_ask_vu_storage_location));
                if (askStorageLocation != null) {
                    askStorageLocation.setChecked(mUserSetting.shouldAskVUStorageLocation());
                }
            } else if ("is_vu_user_preview_restricted_to_wifi_prefs".equals(key)) {
                if (mUserSetting == null || mActivity == null) {
                    return;
                }
                // Null when the toggle was removed because Customization forces Wi-Fi only.
                TwoStatePreference previewMobileUsage = (TwoStatePreference) findPreference(
                        getString(R.string.pref_key_vu_mobile_usage_for_trailers));
                if (previewMobileUsage != null) {
                    previewMobileUsage.setChecked(!mUserSetting.isVUUserPreviewRestrictedToWifi());
                }
            } else if ("is_vu_user_commercial_restricted_to_wifi_prefs".equals(key)) {
                if (mUserSetting == null || mActivity == null) {
                    return;
                }
                TwoStatePreference commercialMobileUsage = (TwoStatePreference) findPreference(
                        getString(R.string.pref_key_vu_mobile_usage_for_purchases));
                if (commercialMobileUsage != null) {
                    commercialMobileUsage.setChecked(
                                        !mUserSetting.isVUUserCommercialRestrictedToWifi());
                }
            }
        }
    };
}
