/*
 * Builds the app's settings screen from the settings XML and keeps it current. At runtime it adds
 * entries to a service-settings category: either a VU settings entry or a VU link switch,
 * depending on the support level, plus one switch per extension app loaded from a content provider
 * on a background AsyncTask. The lifecycle callbacks wire things up in order. onAttach captures
 * the activity and UserSetting, onCreate builds each category and starts network monitoring, and
 * onActivityCreated obtains the transition manager, the account accessor and an asynchronous VU
 * availability check. Network changes, UserSetting key changes and the availability callback all
 * call small update methods that re-read state and refresh the checked and enabled flags. Many
 * handlers check mFragmentTransactionAllowed before showing a dialog or starting a transition.
 */
package com.sonyericsson.video.settings;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.preference.TwoStatePreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.video.R;
import com.sonyericsson.video.account.AccountAccessorFactory;
import com.sonyericsson.video.account.AccountListener;
import com.sonyericsson.video.account.IAccountAccessor;
import com.sonyericsson.video.account.SigninInfo;
import com.sonyericsson.video.browser.provider.BrowserUris;
import com.sonyericsson.video.common.ActionBarWrapper;
import com.sonyericsson.video.common.ApplicationUpdater;
import com.sonyericsson.video.common.Config;
import com.sonyericsson.video.common.ConnectedManagerWrapper;
import com.sonyericsson.video.common.Customization;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.IntentHelper;
import com.sonyericsson.video.common.LegalMessage;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.NetworkUsageDialogFragment;
import com.sonyericsson.video.common.UserManagerWrapper;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.metadata.MetadataService;
import com.sonyericsson.video.security.IPermissionListener;
import com.sonyericsson.video.security.PermissionDuidReadChecker;
import com.sonyericsson.video.security.PermissionManager;
import com.sonyericsson.video.security.PermissionManagerAccessable;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;
import com.sonyericsson.video.vu.VUAvailableChecker;
import com.sonyericsson.video.vu.VUBrandInformationAccessor;
import com.sonyericsson.video.vu.VUSupportLevel;
import com.sonyericsson.video.widget.CustomizedSwitchPreference;
import com.sonyericsson.video.widget.MessageFragment;

/**
 * Settings fragment.
 */
public class SettingsFragment extends PreferenceFragment implements ApplicationUpdater.Listener {

    /**
     * Fragment tag.
     */
    public static final String FRAGMENT_TAG = "SettingsFragment";

    /**
     * Extras key marking a preference as an extension app entry.
     */
    private static final String KEY_EXTENSION_APP = "ExtensionApp";

    /**
     * Selection used by updateAvailability. The single ? is bound to the component name stored as
     * an extension switch's key, so only that app's row is updated.
     */
    private static final String SELECTION_COMPONENT_NAME = "component_name = ?";

    /**
     * True only between onResume and the next onPause or onSaveInstanceState. Handlers test it
     * before showing dialogs or starting transitions, because a fragment transaction committed
     * after state is saved throws.
     */
    private boolean mFragmentTransactionAllowed;
    /**
     * Set when the disclaimer is asked for while mFragmentTransactionAllowed is false. onResume
     * then shows it.
     */
    private boolean mDisclaimerPending;
    /**
     * Set in onAttach and cleared in onDetach. Listeners test it for null so callbacks that arrive
     * after detach are ignored.
     */
    private UserSetting mUserSetting;
    /**
     * Host activity, set in onAttach and nulled in onDetach. The async task and the callbacks read
     * it and stop work when it is null.
     */
    private Activity mActivity;
    /**
     * App-info entry. Its button opens the update center, and onUpdateAvailability sets or clears
     * the button text.
     */
    private ButtonPreference mVersionPref;
    /**
     * Result of the asynchronous VUAvailableChecker, false until mAvailableCallback runs. Until
     * then isVUSettingsAvailable and isItemBannerEnabled return false and the VU link switch is
     * not added.
     */
    private boolean mIsVUAvailable;

    /**
     * Updated by mAccountListener. USER makes a click on VU settings open that screen; any other
     * value sends the user to sign-in with this type's code.
     */
    private SigninInfo.Type mSigninType = SigninInfo.Type.NOT_SIGNIN;

    /**
     * Created at most once in onActivityCreated and released in onDestroy.
     */
    private IAccountAccessor mAccountAccessor;

    /**
     * Manager for the settings view.
     */
    private SettingsTransitionManager mTransitionManager;

    /**
     * Set in onPause, so only a resume that follows a pause reloads the extension switches; the
     * first resume relies on the load started in onCreate.
     */
    private boolean mPaused;

    /**
     * mIsOwnerProfile must be judged before the onCreate().
     */
    private boolean mIsOwnerProfile;

    /**
     * Created in onCreate before setupGeneralCategory, because setupAppInfo calls
     * launchApplicationUpdater on it during that setup.
     */
    private ApplicationUpdater mApplicationUpdater;

    /**
     * Created and started in onCreate before the categories are set up, since setupDataUsage reads
     * isNetworkConnected. Stopped in onDestroy.
     */
    private ConnectedManagerWrapper mConnectedManager;

    /**
     * On a network change it refreshes the data-usage and banner switches. The VU settings entry
     * is re-enabled only if it is currently on the screen.
     */
    private final ConnectedManagerWrapper.Listener mListener
        = new ConnectedManagerWrapper.Listener() {

        @Override
        public void onNetworkConnectionChanged() {
            updateNetworkUsage();
            updateBanner();
            Preference vuSettings
                = findPreference(SettingsFragment.this.getString(R.string.pref_key_video_unlimited_settings));
            if (vuSettings != null) {
                vuSettings.setEnabled(isVUSettingsAvailable());
            }
        }

        // Wi-Fi Direct changes affect no setting on this screen.
        @Override
        public void onWifiDirectConnectionChanged(boolean isConnected) {
        }
    };
    /**
     * Receives the VU availability result. It may arrive after detach, so the flag is always
     * stored but the screen is touched only while mActivity is set. It then updates the VU
     * settings entry's enabled state and adds or removes the VU link switch.
     */
    private final VUAvailableChecker.OnGetAvailableCallback mAvailableCallback
        = new VUAvailableChecker.OnGetAvailableCallback() {

        @Override
        public void onGetAvailable(boolean isAvailable) {
            mIsVUAvailable = isAvailable;
            if (mActivity != null) {
                Preference vuSettings
                = findPreference(SettingsFragment.this.getString(R.string.pref_key_video_unlimited_settings));
                if (vuSettings != null) {
                    vuSettings.setEnabled(isVUSettingsAvailable());
                }
                PreferenceCategory category = getServiceSettingsCategory();
                setupVuLinkSettings(category);
            }
        }
    };
    /**
     * Keeps mSigninType current. The other arguments are not used here.
     */
    private final AccountListener mAccountListener = new AccountListener() {
        @Override
        public void onChange(boolean signedIn, int signInType, String signInId, String dob) {
            mSigninType = SigninInfo.Type.fromCode(signInType);
        }
    };

    /**
     * A user request opens the update center directly. Otherwise only a check runs, and its answer
     * comes back to this fragment through onUpdateAvailability.
     */
    private void launchApplicationUpdater(boolean isUserRequest) {
        String packageName = mActivity.getPackageName();
        if (isUserRequest) {
            mApplicationUpdater.startUpdateCenter(packageName);
        } else {
            mApplicationUpdater.checkUpdate(packageName, this);
        }
    }

    /**
     * Maps each UserSetting key to the preferences that depend on it. A change to network usage
     * acceptance refreshes four of them at once.
     */
    private final UserSetting.UserSettingListener mUserSettingListener
        = new UserSetting.UserSettingListener() {

            @Override
            public void onSharedPreferenceChanged(String key) {
                // Changes can be delivered after onDetach has cleared these fields.
                if ((mUserSetting == null) || (mActivity == null)) {
                    return;
                }
                if ("online_mode_prefs".equals(key)) {
                    updateGracenote();
                } else if ("is_network_usage_accepted_prefs".equals(key)) {
                    updateNetworkUsage();
                    updateBanner();
                    updateGracenote();
                    updateVuLink();
                } else if ("is_vu_link_available_prefs".equals(key)) {
                    updateVuLink();
                } else if ("is_permission_duid_read_provider_deny_prefs".equals(key)) {
                    // The disclaimer is shown only while the VU link is still unavailable, and
                    // waits for onResume while dialogs are not allowed, e.g. while the permission
                    // request is on top. The switch is refreshed in either case.
                    mDisclaimerPending = !mUserSetting.isVULinkAvailable();
                    if (mDisclaimerPending && mFragmentTransactionAllowed) {
                        mDisclaimerPending = false;
                        DialogFragment dialog = DisclaimerDialogFragment
                            .newInstance();
                        dialog.show(mActivity.getFragmentManager(), "DisclaimerDialogFragment");
                    }
                    updateVuLink();
                }
            }
        };

    /**
     * Update state of Network Usage preference change.
     */
    private void updateNetworkUsage() {
        // The switch can be absent because setupDataUsage removes it when Customization hides it,
        // hence the null check.
        TwoStatePreference networkUsagePref = (TwoStatePreference)
            findPreference(getString(R.string.pref_key_network_data_usage));
        if (networkUsagePref != null) {
            networkUsagePref.setChecked(mUserSetting.isNetworkUsageAccepted());
            networkUsagePref.setEnabled(mConnectedManager.isNetworkConnected());

        }

        // Disable tracking when network usage is not accepted
        if (!mUserSetting.isNetworkUsageAccepted() && mActivity != null) {
            // This method only turns tracking off; accepting network usage again does not turn it
            // back on here.
            EasyTrackerWrapper.getInstance().disable(mActivity);
        }
    }

    /**
     * Update state of Banner preference.
     */
    private void updateBanner() {
        // Enabled only when VU is available, a network is connected and network usage is accepted.
        TwoStatePreference bannerPref = (TwoStatePreference)
                findPreference(getString(R.string.pref_key_hide_banner));
        if (bannerPref != null) {
            bannerPref.setEnabled(isItemBannerEnabled());
        }
    }

    /**
     * Update state of Gracenote preference change.
     */
    private void updateGracenote() {
        // Same fixed millisecond cutoff as setupGracenote. Before it, the switch follows online
        // mode. From it on, setupTerminatedGracenote has pinned the switch off and nothing here
        // runs.
        if (1522540800000L > System.currentTimeMillis()) {
            TwoStatePreference gracenotePref = (TwoStatePreference)
                    findPreference(getString(R.string.pref_key_gracenote));
            if (gracenotePref != null) {
                gracenotePref.setChecked(mUserSetting.isOnlineMode());
                gracenotePref.setEnabled(isItemGracenoteEnabled());
            }

            // When online mode is off, an abort intent tells MetadataService to stop downloading,
            // passing the false flag under the online-mode key.
            boolean isGracenoteEnabled = mUserSetting.isGracenoteEnabled();
            if (!isGracenoteEnabled) {
                Intent intent = new Intent(mActivity, MetadataService.class);
                intent.setAction("com.sonyericsson.video.metadata.METADATA_DOWNLOAD_ABORT");
                intent.putExtra("online_mode_prefs", isGracenoteEnabled);
                mActivity.startService(intent);
            }
        }
    }

    /**
     * Update state of VuLink preference change.
     */
    private void updateVuLink() {
        TwoStatePreference vuLinkPref = (TwoStatePreference)
                findPreference(getString(R.string.pref_key_video_unlimited_link));

        if (vuLinkPref != null) {
            // Checked state mirrors the stored link flag. It is enabled only while network usage
            // is accepted.
            vuLinkPref.setChecked(mUserSetting.isVULinkAvailable());
            vuLinkPref.setEnabled(isVuLinkEnabled());
        }
    }

    /**
     * Listener for the app-info button, attached only while resumed. A click opens the update
     * center.
     */
    private final ButtonPreference.OnButtonPreferenceListener mButtonPreferenceListener
        = new ButtonPreference.OnButtonPreferenceListener() {
            @Override
            public void onButtonClick(Preference preference) {
                mVersionPref.setEnabled(true);
                launchApplicationUpdater(true);
            }
        };

    /**
     * Creates an instance of SettingsFragment.
     *
     * @return An instance of SettingsFragment.
     */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Cleared before the state is saved, because until onResume sets it again a committed
        // fragment transaction would throw.
        mFragmentTransactionAllowed = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // UserSetting must be ready before onCreate, which registers a listener on it and reads it
        // during setup.
        mUserSetting = UserSetting.getInstance(mActivity);
        mIsOwnerProfile = UserManagerWrapper.isOwner(mActivity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
        mUserSetting = null;
        // Only the reference is dropped here. The listener removal and destroy happen in
        // onDestroy, which the framework calls before onDetach.
        mAccountAccessor = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML must be loaded first, since every setup call below finds its preferences by key
        // and several assume they exist.
        addPreferencesFromResource(R.xml.settings);
        mConnectedManager = new ConnectedManagerWrapper(mActivity);
        mConnectedManager.startNetworkMonitor(mListener);
        mApplicationUpdater = new ApplicationUpdater(mActivity);
        // Registered before the setup calls and removed in onDestroy.
        mUserSetting.addListener(mUserSettingListener);
        setupGeneralCategory();
        setupServiceSettingsCategory();
        setupAccessSettingsCategory();
        EasyTrackerWrapper.getInstance()
            .trackPageView(getString(R.string.category_settings));
    }

    @Override
    public void onResume() {
        super.onResume();
        mFragmentTransactionAllowed = true;
        // Replays the permission-deny key change so that a disclaimer deferred while dialogs were
        // blocked is shown now. The handler clears the flag itself.
        if (mDisclaimerPending) {
            mUserSettingListener.onSharedPreferenceChanged(
                    "is_permission_duid_read_provider_deny_prefs");
        }
        // Skipped on the first resume, because onCreate has already started the extension load.
        if (mPaused) {
            updateServiceSettingsExtensionCategory();
            mPaused = false;
        }
        if (mVersionPref != null) {
            // The button listener is attached only while resumed, so button clicks while paused do
            // nothing.
            mVersionPref.setOnButtonPreferenceListener(mButtonPreferenceListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPaused = true;
        if (mVersionPref != null) {
            mVersionPref.setOnButtonPreferenceListener(null);
        }
        mFragmentTransactionAllowed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreate and releases the account accessor set up in
        // onActivityCreated.
        mConnectedManager.stopNetworkMonitor();
        mUserSetting.removeListener(mUserSettingListener);
        if (mAccountAccessor != null) {
            mAccountAccessor.removeAccountListener(mAccountListener);
            mAccountAccessor.destroy();
            mAccountAccessor = null;
        }
        mIsOwnerProfile = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the action bar title every time the view is created.
        setActionBarTitle();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // If the host does not provide a SettingsTransitionManager, mTransitionManager stays
            // null, and every handler that uses it tests for null and returns false.
            mTransitionManager = ((SettingsTransitionManagerAccessible) mActivity)
                    .getSettingsTransitionManager();
        } catch (ClassCastException e) {
            // Invalid Activity
            Logger.e("Activity does not implement SettingsTransitionManagerAccessible!");
        }
        try {
            // The null check keeps a single accessor even if onActivityCreated runs more than
            // once.
            if (mAccountAccessor == null) {
                mAccountAccessor = AccountAccessorFactory.create(mActivity);
                if (mAccountAccessor != null) {
                    mAccountAccessor.init();
                    mAccountAccessor.addAccountListener(mAccountListener);
                }
            }
            if (mUserSetting != null) {
                // The check runs asynchronously. Its result reaches mAvailableCallback, which
                // fills mIsVUAvailable and sets up the VU link switch.
                VUAvailableChecker availableChecker = new VUAvailableChecker(mActivity);
                availableChecker.checkCapabilityAsync(mAvailableCallback);
            }
        } catch (ClassCastException e) {
            Logger.e("Activity does not implement VUServiceClientAccessable!");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the only one handled. A RESULT_OK opens VU settings through the
        // transition manager; other results are ignored.
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    if (mActivity != null && mTransitionManager != null) {
                        Intent intent = new Intent("com.sonyericsson.video.action.SHOW_VU_SETTINGS");
                        mTransitionManager.start(mActivity, intent);
                    }
                }
                break;
            default:
                Logger.w("onActivityResult: Unknown requestCode.");
                break;
        }
    }

    private void setupGeneralCategory() {
        // Needed only so setupMediaServer can remove its entry from this category.
        final PreferenceCategory generalCategory = (PreferenceCategory)
            findPreference(getString(R.string.pref_key_general_category));
        setupBackgroundPlay();
        setupSubtitleSettings();
        setupMediaServer(generalCategory);
        setupLegalTerms();
        setupAppInfo();
    }

    private void setupBackgroundPlay() {
        TwoStatePreference backgroundPlayPref
            = (TwoStatePreference) findPreference(getString(R.string.pref_key_background_play));
        backgroundPlayPref.setChecked(mUserSetting.isBackgroundPlay());
        // The new value is written asynchronously and accepted. Returning false after detach
        // leaves the switch as it was.
        backgroundPlayPref.setOnPreferenceChangeListener(
            new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (mUserSetting == null) {
                    return false;
                }
                mUserSetting.writeAsync("is_background_play_prefs",
                    (Boolean) newValue);
                return true;
            }
        });
    }

    private void setupSubtitleSettings() {
        Preference subtitleSettings
            = findPreference(getString(R.string.pref_key_subtitle_settings));
        // Opens subtitle settings through the transition manager. The click is refused after
        // detach, without a manager, or while transactions are not allowed.
        subtitleSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (mActivity == null || mTransitionManager == null) {
                    return false;
                }
                if (!mFragmentTransactionAllowed) {
                    return false;
                }
                Intent intent = new Intent("com.sonyericsson.video.action.SHOW_SUBTITLE_SETTINGS");
                mTransitionManager.start(mActivity, intent);
                return true;
            }
        });
    }

    private void setupMediaServer(final PreferenceCategory generalCategory) {
        Preference mediaServer = findPreference(getString(R.string.pref_key_media_server));
        // The media server entry is removed entirely when the external DLNA app is not available;
        // otherwise a click launches that app.
        if (!IntentHelper.ExternalApp.DLNA_MEDIA_SERVER.isAvailable(mActivity)) {
            generalCategory.removePreference(mediaServer);
        } else {

            mediaServer.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (mActivity == null) {
                        return false;
                    }
                    IntentHelper.ExternalApp.DLNA_MEDIA_SERVER.startActivity(mActivity);
                    return true;

                }

            });
        }
    }

    private void setupLegalTerms() {
        Preference legalTerms = findPreference(getString(R.string.pref_key_legal_terms));
        legalTerms.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (mActivity == null) {
                    return false;
                }
                if (!mFragmentTransactionAllowed) {
                    return false;
                }

                // Shows the legal terms from a bundled raw HTML resource in a MessageFragment,
                // with a title from LegalMessage.
                DialogFragment dialog = new MessageFragment.Builder()
                        .setTitle(LegalMessage.getLegalTitle(mActivity))
                        .setHtmlMessage("file:///android_res/raw/video_eura.html")
                        .build();
                dialog.show(mActivity.getFragmentManager(), "MessageFragment");
                return true;
            }
        });
    }

    private void setupAppInfo() {
        mVersionPref = (ButtonPreference)
            findPreference(getString(R.string.pref_key_app_info));
        if (mVersionPref != null) {
            // Starts an update check whose answer later arrives in onUpdateAvailability; the
            // summary shows the app version.
            launchApplicationUpdater(false);
            mVersionPref.setTitle(getString(R.string.mv_settings_app_info_txt));
            String version = Config.getAppVersion();
            mVersionPref.setSummary(version);
        }
    }

    @Override
    public void onUpdateAvailability(boolean isNewerVersionAvailable) {
        if (isNewerVersionAvailable) {
            mVersionPref.setButtonText(getString(R.string.mv_settings_update_notif_btn_update_txt));
        } else {
            mVersionPref.setButtonText(null);
        }
    }

    private void setupServiceSettingsCategory() {
        PreferenceCategory serviceSettingsCategory = getServiceSettingsCategory();
        // The end action runs after the extension apps load and decides whether the category is on
        // the screen at all.
        Runnable endAction = getServiceSettingEndAction();

        setupVuSettings(serviceSettingsCategory);
        setupExtensionAppsAsync(endAction);
    }

    /**
     * VU settings appear only when the store client app is available and the support level is
     * full. Otherwise the entry is removed from the category if it is present.
     */
    private void setupVuSettings(PreferenceCategory serviceSettingsCategory) {
        Preference vuSettingsPref = getVUSettingsPreference();
        if (IntentHelper.ExternalApp.VU_STORE_CLIENT.isAvailable(mActivity)
                && VUSupportLevel.isFullSupport(mActivity)) {
            addServiceSettingsCategory(serviceSettingsCategory);
            addVUSettingsPreference(serviceSettingsCategory, vuSettingsPref);
        } else {
            removePreference(
                serviceSettingsCategory, vuSettingsPref, R.string.pref_key_video_unlimited_settings);
        }
    }

    /**
     * Needs both the owner profile and a positive availability result. For example, a non-owner
     * profile gets the entry but disabled.
     */
    private boolean isVUSettingsAvailable() {
        return mIsOwnerProfile && mIsVUAvailable;
    }

    /**
     * Reloads only the extension switches; the VU entries in the same category stay.
     */
    private void updateServiceSettingsExtensionCategory() {
        Runnable endAction = getServiceSettingEndAction();
        setupExtensionAppsAsync(endAction);
    }

    /**
     * After each load, the category is removed from the screen when it has no entries and added
     * back when it has some, so an empty header is not left on screen.
     */
    private Runnable getServiceSettingEndAction() {
        Runnable endAction = new Runnable() {

            @Override
            public void run() {
                PreferenceCategory serviceSettingsCategory = getServiceSettingsCategory();
                if (serviceSettingsCategory.getPreferenceCount() == 0) {
                    removeServiceSettingsCategory(serviceSettingsCategory);
                } else {
                    addServiceSettingsCategory(serviceSettingsCategory);
                }
            }
        };
        return endAction;
    }

    /**
     * Returns the category found on the screen. When it is not on the screen, a new empty one is
     * built with the same key, title and resource order, and callers add their entries to that
     * object.
     */
    private PreferenceCategory getServiceSettingsCategory() {
        PreferenceCategory serviceSettingsCategory = (PreferenceCategory)
            findPreference(getString(R.string.pref_key_service_settings_category));
        if (serviceSettingsCategory == null) {
            serviceSettingsCategory = new PrimaryColoredPreferenceCategory(mActivity);
            serviceSettingsCategory.setKey(getString(R.string.pref_key_service_settings_category));
            serviceSettingsCategory.setTitle(getString(R.string.mv_settings_divider_service_settings_txt));
            serviceSettingsCategory.setOrder(getResources()
                .getInteger(R.integer.settings_pref_key_service_settings_category));

        }
        return serviceSettingsCategory;
    }

    /**
     * Reuses the entry already on the screen. Otherwise it builds one titled with the VU service
     * name, with a summary that embeds that name, at the VU order slot.
     */
    private Preference getVUSettingsPreference() {
        Preference vuSettingsPref = findPreference(
            getString(R.string.pref_key_video_unlimited_settings));
        if (vuSettingsPref == null) {
            String s = VUBrandInformationAccessor.getServiceName(mActivity, false);
            String ss = getString(R.string.mv_settings_vu_settings_sub_sen_v_app_txt, s);
            vuSettingsPref = new Preference(mActivity);
            vuSettingsPref.setKey(getString(R.string.pref_key_video_unlimited_settings));
            vuSettingsPref.setTitle(s);
            vuSettingsPref.setSummary(ss);
            vuSettingsPref.setOrder(getResources()
                .getInteger(R.integer.settings_pref_key_vu_settings_category));
        }
        return vuSettingsPref;
    }

    /**
     * Adds the category only when none with its key is on the screen yet, so repeated calls add it
     * once.
     */
    private void addServiceSettingsCategory(PreferenceCategory serviceSettingsCat) {
        if (serviceSettingsCat != null) {
            PreferenceScreen screen = getPreferenceScreen();
            if (screen != null
                && findPreference(getString(R.string.pref_key_service_settings_category)) == null) {
                screen.addPreference(serviceSettingsCat);
            }
        }
    }

    /**
     * Removes the category only when one with its key is on the screen.
     */
    private void removeServiceSettingsCategory(PreferenceCategory serviceSettingsCat) {
        if (serviceSettingsCat != null) {
            PreferenceScreen screen = getPreferenceScreen();
            if (screen != null
                && findPreference(getString(R.string.pref_key_service_settings_category)) != null) {
                screen.removePreference(serviceSettingsCat);
            }
        }
    }

    /**
     * Adds the entry only when nothing with the given key is found, so repeated availability
     * callbacks do not add it twice.
     */
    private void addPreference(PreferenceCategory serviceSettingsCat,
            Preference vuSettingsPref, int viewKeyId) {
        if (serviceSettingsCat != null && vuSettingsPref != null) {
            if (findPreference(getString(viewKeyId)) == null) {
                serviceSettingsCat.addPreference(vuSettingsPref);
            }
        }
    }

    /**
     * Removes the entry only when a preference with the given key is found.
     */
    private void removePreference(PreferenceCategory serviceSettingsCat,
            Preference vuSettingsPref, int viewKeyId) {
        if (serviceSettingsCat != null && vuSettingsPref != null) {
            if (findPreference(getString(viewKeyId)) != null) {
                serviceSettingsCat.removePreference(vuSettingsPref);
            }
        }
    }

    /**
     * The query runs off the main thread. onPostExecute rebuilds the extension switches on the
     * main thread and closes the cursor on every path. If the fragment is still attached, it then
     * runs doAfterExecute.
     */
    private void setupExtensionAppsAsync(final Runnable doAfterExecute) {
        AsyncTask<Void, Void, Cursor> task = new AsyncTask<Void, Void, Cursor>() {
            @Override
            protected Cursor doInBackground(Void... params) {
                Cursor cursor = null;
                // Copied to a local because onDetach can null the field on the main thread while
                // this runs.
                Activity activity = mActivity;
                if (activity != null) {
                    ContentResolver resolver = activity.getContentResolver();
                    cursor
                        = resolver.query(BrowserUris.getExtensionAppUri(), null, null, null, null);
                }
                return cursor;
            }
            @Override
            protected void onPostExecute(Cursor cursor) {
                Activity activity = mActivity;
                // Detached while loading: close the cursor and skip both the screen update and the
                // end action.
                if (activity == null) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return;
                }
                try {
                    PreferenceCategory serviceSettingsCategory = getServiceSettingsCategory();
                    // Old extension switches are removed first, so a reload after a resume does
                    // not add them twice.
                    clearExtensionApps(serviceSettingsCategory);
                    if (cursor != null && cursor.moveToFirst()) {
                        // Extension switches are ordered right after the VU slot. For example,
                        // with a base of 10 the first row gets order 11 and the second gets 12.
                        int order = getResources()
                            .getInteger(R.integer.settings_pref_key_vu_settings_category);
                        addServiceSettingsCategory(serviceSettingsCategory);
                        while (!cursor.isAfterLast()) {
                            String title = cursor.getString(cursor.getColumnIndex("title"));
                            // The component name doubles as the preference key, and
                            // updateAvailability later binds it into the selection.
                            String key = cursor.getString(cursor.getColumnIndex("component_name"));
                            int avail = cursor.getInt(cursor.getColumnIndex("availability"));
                            // Only availability 1 counts as on; any other value shows the switch
                            // off.
                            boolean isAvail = (avail == 1) ? true : false;
                            TwoStatePreference switchPref = createSwitchPreference(activity);
                            switchPref.setTitle(title);
                            switchPref.setSummary(R.string.mv_settings_enable_services_sub_mv_vd_txt);
                            switchPref.setKey(key);
                            ++order;
                            switchPref.setOrder(order);
                            // Marks the switch so clearExtensionApps can tell it apart from the VU
                            // entries in the same category.
                            switchPref.getExtras().putBoolean(KEY_EXTENSION_APP, true);
                            switchPref.setOnPreferenceChangeListener(
                                new Preference.OnPreferenceChangeListener() {

                                @Override
                                public boolean onPreferenceChange(Preference preference,
                                        Object newValue) {
                                    String key = preference.getKey();
                                    boolean value = (Boolean) newValue;
                                    // The change is accepted only if the provider updated at least
                                    // one row; otherwise the switch keeps its old state.
                                    int availability = (value == false) ? 0 : 1;
                                    return updateAvailability(key, availability);
                                }
                            });
                            serviceSettingsCategory.addPreference(switchPref);
                            // Checked after adding. setChecked does not call the change listener,
                            // so loading does not write back to the provider.
                            switchPref.setChecked(isAvail);
                            cursor.moveToNext();
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Runs after the cursor is closed, once the category's final entry count is known.
                doAfterExecute.run();
            }
        };
        task.execute();
    }

    /**
     * Removing an entry shifts later entries down, so pos advances only past entries that stay,
     * and n is taken before any removal. For example, with [VU, ext, ext], pos becomes 1 after VU,
     * both ext entries are then removed at index 1, and VU remains.
     */
    private void clearExtensionApps(PreferenceCategory serviceCategory) {
        int pos = 0;
        for (int i = 0, n = serviceCategory.getPreferenceCount(); i < n; ++i) {
            Preference pref = serviceCategory.getPreference(pos);
            if (pref.getExtras().getBoolean(KEY_EXTENSION_APP)) {
                serviceCategory.removePreference(pref);
            } else {
                ++pos;
            }
        }
    }
    /**
     * Writes the new availability to the one row whose component name matches and reports whether
     * any row changed.
     */
    private boolean updateAvailability(String componentName, int availability) {
        ContentValues values = new ContentValues();
        values.put("availability", availability);
        String[] selectionArgs = new String[] {componentName};
        ContentResolver resolver = mActivity.getContentResolver();
        int updated = resolver.update(BrowserUris.getExtensionAppUri(), values,
            SELECTION_COMPONENT_NAME, selectionArgs);
        return updated > 0;
    }

    private void setupAccessSettingsCategory() {
        PreferenceCategory dataUsagePref = (PreferenceCategory)
            findPreference(getString(R.string.pref_key_access_settings_category));
        // Sets up the network data usage switch first, then the gracenote switch.
        setupDataUsage(dataUsagePref);
        setupGracenote();
    }

    /**
     * The switch is removed when Customization hides the data usage warning. Otherwise, turning it
     * on while usage is not yet accepted shows NetworkUsageDialogFragment and rejects the change
     * here.
     */
    private void setupDataUsage(PreferenceCategory accessCategory) {
        final TwoStatePreference networkDataUsagePref = (TwoStatePreference)
            findPreference(getString(R.string.pref_key_network_data_usage));
        if (!Customization.showDataUsageWarning(mActivity)) {
            accessCategory.removePreference(networkDataUsagePref);
        } else {
            networkDataUsagePref.setChecked(mUserSetting.isNetworkUsageAccepted());
            networkDataUsagePref.setEnabled(mConnectedManager.isNetworkConnected());
            networkDataUsagePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (mUserSetting == null || !mFragmentTransactionAllowed) {
                        return false;
                    }
                    if (!mUserSetting.isNetworkUsageAccepted() && (Boolean) newValue) {
                        NetworkUsageDialogFragment dialog = NetworkUsageDialogFragment
                                .newInstance(true);
                        dialog.show(getFragmentManager(), "NetworkUsageDialogFragment");
                        return false;
                    } else {
                        // Turning it off, or turning it on once already accepted, resets the
                        // not-show-again flag and stores the new value. The UserSetting listener
                        // then refreshes the dependent switches.
                        mUserSetting.writeAsync("is_network_usage_not_show_again_prefs", false);
                        mUserSetting.writeAsync("is_network_usage_accepted_prefs",
                                (Boolean) newValue);
                    }
                    return true;
                }
            });
        }
    }

    private void setupGracenote() {
        // Compares the current time to a fixed millisecond cutoff. Before it, the switch works
        // normally; from it on, the switch is forced off and every change opens OnlineModeFragment
        // instead.
        if (1522540800000L > System.currentTimeMillis()) {
            setupNormalGracenote();
        } else {
            setupTerminatedGracenote();
        }
    }

    private void setupNormalGracenote() {
        TwoStatePreference gracenotePref = (TwoStatePreference)
                findPreference(getString(R.string.pref_key_gracenote));
        gracenotePref.setChecked(mUserSetting.isOnlineMode());
        gracenotePref.setEnabled(isItemGracenoteEnabled());
        gracenotePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Also ignores changes while an OnlineModeFragment is already showing, so repeated
                // taps do not stack dialogs.
                if (mUserSetting == null || !mFragmentTransactionAllowed
                        || isShowOnlineModeFragmentAlready()) {
                    return false;
                }
                // Turning online mode on goes through OnlineModeFragment, and the switch change is
                // rejected here; turning it off is written directly.
                if (!mUserSetting.isOnlineMode() && (Boolean) newValue) {
                    OnlineModeFragment.showDialog(getFragmentManager(), null,
                            true);
                    return false;
                }
                mUserSetting.writeAsync("online_mode_prefs",
                        (Boolean) newValue);
                return true;
            }

            private boolean isShowOnlineModeFragmentAlready() {
                return getFragmentManager().findFragmentByTag(
                        OnlineModeFragment.FRAGMENT_TAG) != null;
            }
        });
    }

    private void setupTerminatedGracenote() {
        TwoStatePreference gracenotePref = (TwoStatePreference)
                findPreference(getString(R.string.pref_key_gracenote));
        // Shown off regardless of the stored online mode, and every change is rejected after
        // showing the dialog.
        gracenotePref.setChecked(false);
        gracenotePref.setEnabled(isItemGracenoteEnabled());
        gracenotePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                OnlineModeFragment.showDialog(getFragmentManager(), null, true);
                return false;
            }
        });
    }

    private boolean isItemBannerEnabled()  {
        // All three conditions must hold; any one failing disables the banner switch.
        return (mIsVUAvailable && mConnectedManager.isNetworkConnected()
                && mUserSetting.isNetworkUsageAccepted());
    }

    private boolean isItemGracenoteEnabled()  {
        // Depends only on network usage acceptance.
        return mUserSetting.isNetworkUsageAccepted();
    }

    private boolean isVuLinkEnabled()  {
        // Depends only on network usage acceptance, like the gracenote switch.
        return mUserSetting.isNetworkUsageAccepted();
    }

    private TwoStatePreference createSwitchPreference(Activity activity) {
        // Lollipop and later use the platform SwitchPreference; earlier releases use
        // CustomizedSwitchPreference.
        return DeviceProperty.isLollipopOrLater() ?
               new SwitchPreference(activity)
               : new CustomizedSwitchPreference(activity);
    }

    private void addVUSettingsPreference(PreferenceCategory serviceSettingsCat,
            Preference vuSettingsPref) {
        // Enabled state comes from isVUSettingsAvailable. A click opens VU settings when signed in
        // as USER; otherwise it opens sign-in with the current type's code.
        vuSettingsPref.setEnabled(isVUSettingsAvailable());
        vuSettingsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (mActivity == null || mTransitionManager == null) {
                    return false;
                }
                Intent intent;
                switch (mSigninType) {
                    case USER: // Signed in
                        intent = new Intent("com.sonyericsson.video.action.SHOW_VU_SETTINGS");
                        break;
                    default:
                        intent = new Intent("com.sonyericsson.video.action.SIGNIN");
                        intent.putExtra("sign_in_type", mSigninType.toCode());
                        break;
                }
                mTransitionManager.start(SettingsFragment.this, intent);
                return true;
            }
        });
        addPreference(serviceSettingsCat, vuSettingsPref, R.string.pref_key_video_unlimited_settings);
    }

    /**
     * Mirror of setupVuSettings. The link switch appears only when the support level is not full
     * and VU is available, and otherwise it is removed if present. It runs from
     * mAvailableCallback, so the switch appears only after the check answers.
     */
    private void setupVuLinkSettings(PreferenceCategory serviceSettingsCategory) {
        TwoStatePreference vuLinkSettingsPreference = getVULinkSettingsPreference();

        if (!VUSupportLevel.isFullSupport(mActivity)
                && mIsVUAvailable) {
            addServiceSettingsCategory(serviceSettingsCategory);
            addVULinkSettingsPreference(serviceSettingsCategory, vuLinkSettingsPreference);
        } else {
            removePreference(serviceSettingsCategory, vuLinkSettingsPreference,
                             R.string.pref_key_video_unlimited_link);
        }
    }

    /**
     * Reuses the switch already on the screen, or builds one titled with the VU service name at
     * the same order slot as the VU settings entry.
     */
    private TwoStatePreference getVULinkSettingsPreference() {
        TwoStatePreference vnLinkSettingsPref = (TwoStatePreference)findPreference(
            getString(R.string.pref_key_video_unlimited_link));
        if (vnLinkSettingsPref == null) {
            vnLinkSettingsPref = createSwitchPreference(mActivity);
            vnLinkSettingsPref.setKey(getString(R.string.pref_key_video_unlimited_link));
            String s = VUBrandInformationAccessor.getServiceName(mActivity, false);
            vnLinkSettingsPref.setTitle(s);
            vnLinkSettingsPref.setSummary(R.string.mv_settings_enable_services_sub_mv_vd_txt);
            vnLinkSettingsPref.setOrder(getResources()
                .getInteger(R.integer.settings_pref_key_vu_settings_category));
        }
        return vnLinkSettingsPref;
    }

    private void addVULinkSettingsPreference(PreferenceCategory serviceSettingsCat,
                                                TwoStatePreference vnVideoLinkSettingsPref) {
        // Commits the current PermissionDuidReadChecker result to shared preferences under the
        // switch's key, then shows that same value, so the stored and shown states agree.
        SharedPreferences.Editor prefEditor = getPreferenceScreen()
            .getPreferenceManager().getSharedPreferences().edit();
        prefEditor.putBoolean(getString(R.string.pref_key_video_unlimited_link),
            PermissionDuidReadChecker.isVULinkAvailable(getActivity()));
        prefEditor.commit();
        vnVideoLinkSettingsPref.setChecked(
            PermissionDuidReadChecker.isVULinkAvailable(getActivity()));
        vnVideoLinkSettingsPref.setEnabled(isVuLinkEnabled());
        vnVideoLinkSettingsPref.setOnPreferenceChangeListener(
            new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Turning it on has three outcomes. Missing permissions trigger a request and
                    // the change is rejected. Otherwise, if the link is not yet marked available,
                    // the disclaimer is shown and the change is rejected. Otherwise the value is
                    // stored and accepted. Turning it off always takes the storing branch.
                    if (mUserSetting != null && mFragmentTransactionAllowed) {
                        PermissionManager manager = PermissionManagerAccessable
                            .Accessor.get(getActivity());
                        PermissionManager.ResultList resultList = manager.checkPermissions(2);
                        if ((Boolean) newValue && !resultList.isAllGranted()) {
                            manager.requestPermissions(
                                2,
                                new IPermissionListener() {
                                    @Override
                                    public void onPermissionResult(PermissionManager.ResultList
                                        resultList) {
                                        // A denial shows the deny-required dialog. In either case
                                        // the feed refresh helper receives the grant result.
                                        if (!resultList.isAllGranted()) {
                                            manager.showDenyRequiredDialog(
                                                2,
                                                false);
                                        }
                                        PermissionDuidReadChecker.refreshVUFeedIfNeeded(
                                            mUserSetting,
                                            resultList.isAllGranted());
                                    }
                                });
                            return false;
                        } else if (!mUserSetting.isVULinkAvailable() && (Boolean) newValue) {
                            DialogFragment dialog = DisclaimerDialogFragment
                                .newInstance();
                            dialog.show(mActivity.getFragmentManager(),
                                "DisclaimerDialogFragment");
                        } else {
                            mUserSetting.writeAsync(
                                "is_vu_link_available_prefs",
                                (Boolean) newValue);
                            return true;
                        }
                    }
                    // Reached after detach, while transactions are not allowed, or after the
                    // disclaimer has been shown.
                    return false;
                }
            });
        addPreference(serviceSettingsCat, vnVideoLinkSettingsPref,
                R.string.pref_key_video_unlimited_link);
    }

    /**
     * Updates the ActionBar's title.
     */
    private void setActionBarTitle() {
        // Skipped when not attached; the wrapper can also be null, in which case nothing is
        // changed.
        if (mActivity != null) {
            String title = mActivity.getString(R.string.mv_option_menu_settings_txt);
            ActionBarWrapper actionBarWrapper = ActionBarWrapper.get(mActivity);
            if (actionBarWrapper != null) {
                actionBarWrapper.setTitle(title);
                actionBarWrapper.show(false);
            }
        }
    }
}
