/*
 * A preference screen that edits the debug settings held by UserSetting. onAttach gets the shared
 * UserSetting, and onCreate needs it, so that order must hold. onCreate inflates the XML,
 * registers a listener, and calls initialize. initialize loads each preference from a single
 * MoviesDebugSetting snapshot and attaches change listeners that write each edit asynchronously
 * under a storage key. When a write lands, UserSetting calls mUserSettingListener, which reads the
 * setting again and refreshes the matching preference's value and summary. onDestroy unregisters
 * the listener, and reset clears the stored values and runs initialize again.
 */
package com.sonyericsson.video.settings;

import android.app.Activity;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.InputType;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.UserSetting;

import java.util.Set;

/**
 * Fragment for the debug settings.
 *
 */
public class MoviesDebugSettingsFragment extends PreferenceFragment {

    /**
     * Set in onAttach and cleared in onDetach. The listener and change callbacks check these for
     * null so they do nothing once the fragment is detached.
     */
    private Activity mActivity;

    private UserSetting mUserSetting;

    /**
     * The key strings compared here are the same literals the change listeners below write. Each
     * branch ignores what changed and reads the whole setting again from
     * mUserSetting.getDebugSetting().
     */
    private final UserSetting.UserSettingListener mUserSettingListener =
            new UserSetting.UserSettingListener() {
            @Override
            public void onSharedPreferenceChanged(String key) {
                if (mUserSetting == null || mActivity == null) {
                    return;
                }
                // The storage key is a literal, while the preference is found through a separate
                // resource key. Renaming either one means changing both the listener in initialize
                // and this branch.
                if ("vu_debug_np_env_prefs".equals(key)) {
                    EditTextPreference npEnv = (EditTextPreference) findPreference(
                            getString(R.string.pref_key_vu_debug_np_env));
                    if (npEnv != null) {
                        npEnv.setSummary(mUserSetting.getDebugSetting().getNpEnv());
                        npEnv.setText(mUserSetting.getDebugSetting().getNpEnv());
                    }
                } else if ("debug_feed_api_env_prefs".equals(key)) {
                    ListPreference feedApiEnv = (ListPreference) findPreference(
                            getString(R.string.pref_key_debug_feed_api_env));
                    if (feedApiEnv != null) {
                        feedApiEnv.setValue(
                                mUserSetting.getDebugSetting().getFeedApiEnv());
                        // The summary is read after setValue so it shows the entry label for the
                        // stored value, not the raw value. A value that matches no entry gives a
                        // null entry.
                        feedApiEnv.setSummary(feedApiEnv.getEntry());
                    }
                } else if ("vu_debug_country_prefs".equals(key)) {
                    EditTextPreference country = (EditTextPreference) findPreference(
                            getString(R.string.pref_key_vu_debug_country));
                    if (country != null) {
                        country.setSummary(mUserSetting.getDebugSetting().getCountry());
                        country.setText(mUserSetting.getDebugSetting().getCountry());
                    }
                } else if ("vu_debug_ignore_geofilter_prefs".equals(key)) {
                    CheckBoxPreference ignoreGeoFilter = (CheckBoxPreference) findPreference(
                            getString(R.string.pref_key_vu_debug_ignore_geofilter));
                    if (ignoreGeoFilter != null) {
                        ignoreGeoFilter.setChecked(
                                mUserSetting.getDebugSetting().getIgnoreGeoFilter());
                    }
                } else if ("debug_gtm_dev_container_prefs".equals(key)) {
                    CheckBoxPreference gtmDevContainer = (CheckBoxPreference) findPreference(
                            getString(R.string.pref_key_debug_gtm_dev_container));
                    if (gtmDevContainer != null) {
                        gtmDevContainer.setChecked(
                                mUserSetting.getDebugSetting().isGTMDevContainer());
                    }
                } else if ("debug_genre_filter_prefs".equals(key)) {
                    MultiSelectListPreference genreFilters = (MultiSelectListPreference)
                            findPreference(getString(R.string.pref_key_genre_filter));
                    if (genreFilters != null) {
                        genreFilters.setValues(mUserSetting.getDebugSetting().getGenreFilters());
                        // The summary comes from getGenreFilterNames. For example, ids {"0","2"}
                        // give names[0] + ", " + names[2], in the set's iteration order. An empty
                        // set gives the "no filters" string.
                        genreFilters.setSummary(mUserSetting.getDebugSetting().getGenreFilterNames(
                                mActivity));
                    }
                } else if ("debug_mystreaming_video_quality_prefs".equals(key)) {
                    ListPreference qualitySetting = (ListPreference) findPreference(
                            getString(R.string.pref_key_debug_my_stream_video_quality));
                    if (qualitySetting != null) {
                        qualitySetting.setValue(mUserSetting.getDebugSetting()
                                .getMyStreamVideoQuality());
                        qualitySetting.setSummary(getString(R.string
                                        .debug_my_stream_video_quality_sub_txt) + ":"
                                + mUserSetting.getDebugSetting().getMyStreamVideoQuality());
                    }
                }
            }
        };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onCreate calls mUserSetting.addListener and initialize without a null check, so this
        // assignment must happen first.
        mActivity = activity;
        mUserSetting = UserSetting.getInstance(activity);
    }

    @Override
    public void onDetach() {
        // Clearing these before super makes any later callbacks return early.
        mActivity = null;
        mUserSetting = null;
        super.onDetach();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The XML must be added before initialize, because findPreference only finds inflated
        // preferences. initialize casts and uses each result with no null check, so every key it
        // looks up must be in debug_settings.
        addPreferencesFromResource(R.xml.debug_settings);
        mUserSetting.addListener(mUserSettingListener);
        initialize();
    }

    private void initialize() {
        // The whole screen is loaded from this single snapshot, so every preference shows the same
        // stored state.
        final MoviesDebugSetting debugSetting = mUserSetting.getDebugSetting();
        EditTextPreference npEnv = (EditTextPreference) findPreference(
                getString(R.string.pref_key_vu_debug_np_env));
        npEnv.setSummary(debugSetting.getNpEnv());
        npEnv.setText(debugSetting.getNpEnv());
        // With select-all on focus, typing replaces the whole old value rather than adding to it.
        npEnv.getEditText().setSelectAllOnFocus(true);
        npEnv.getEditText().setInputType(
                InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_URI);
        // Returning true lets the preference take the new value right away, while the summary
        // changes only when the async write triggers onSharedPreferenceChanged. Returning false
        // after detach rejects the edit.
        npEnv.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {

                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if (mUserSetting == null) {
                            return false;
                        }
                        mUserSetting.writeStringAsync(
                                "vu_debug_np_env_prefs", (String) newValue);
                        return true;
                    }
                });

        ListPreference feedApiEnv = (ListPreference) findPreference(
                getString(R.string.pref_key_debug_feed_api_env));
        feedApiEnv.setValue(debugSetting.getFeedApiEnv());
        feedApiEnv.setSummary(feedApiEnv.getEntry());
        feedApiEnv.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {

                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if (mUserSetting == null) {
                            return false;
                        }
                        mUserSetting.writeStringAsync(
                                "debug_feed_api_env_prefs", (String) newValue);
                        return true;
                    }
                });

        MultiSelectListPreference genreFilters = (MultiSelectListPreference) findPreference(
                getString(R.string.pref_key_genre_filter));
        // The set passed here is read from MoviesDebugSetting, whose builder stores its own
        // HashSet built from the given filters.
        genreFilters.setValues(debugSetting.getGenreFilters());
        genreFilters.setSummary(debugSetting.getGenreFilterNames(mActivity));
        genreFilters.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {

                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if (mUserSetting == null) {
                            return false;
                        }
                        // MultiSelectListPreference passes its new value as a Set<String>, which
                        // is why this cast is unchecked.
                        mUserSetting.writeStringSetAsync(
                                "debug_genre_filter_prefs", (Set<String>) newValue);
                        return true;
                    }
                });

        EditTextPreference country = (EditTextPreference) findPreference(
                getString(R.string.pref_key_vu_debug_country));
        country.setSummary(debugSetting.getCountry());
        country.setText(debugSetting.getCountry());
        country.getEditText().setSelectAllOnFocus(true);
        // Character-caps input asks the keyboard for upper-case letters. It does not enforce them,
        // so lower-case text can still be stored.
        country.getEditText().setInputType(
                InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        country.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {

                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if (mUserSetting == null) {
                            return false;
                        }
                        mUserSetting.writeStringAsync(
                                "vu_debug_country_prefs", (String) newValue);
                        return true;
                    }
                });

        CheckBoxPreference ignoreGeoFilter = (CheckBoxPreference) findPreference(
                getString(R.string.pref_key_vu_debug_ignore_geofilter));
        // For CheckBoxPreference the new value arrives as a Boolean, which is why writeAsync is
        // used here instead of the string writers.
        ignoreGeoFilter.setChecked(debugSetting.getIgnoreGeoFilter());
        ignoreGeoFilter.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {

                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if (mUserSetting == null) {
                            return false;
                        }
                        mUserSetting.writeAsync(
                                "vu_debug_ignore_geofilter_prefs", (Boolean) newValue);
                        return true;
                    }
                });

        CheckBoxPreference gtmDevContainer = (CheckBoxPreference) findPreference(
                getString(R.string.pref_key_debug_gtm_dev_container));
        gtmDevContainer.setChecked(debugSetting.isGTMDevContainer());
        gtmDevContainer.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {

                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if (mUserSetting == null) {
                            return false;
                        }
                        mUserSetting.writeAsync(
                                "debug_gtm_dev_container_prefs", (Boolean) newValue);
                        return true;
                    }
                });

        ListPreference myStreamVideoQuality = (ListPreference) findPreference(
                getString(R.string.pref_key_debug_my_stream_video_quality));
        myStreamVideoQuality.setValue(debugSetting.getMyStreamVideoQuality());
        // The summary puts a colon between the label and the raw quality value, with no entry
        // lookup, matching the format the listener builds for this key.
        myStreamVideoQuality.setSummary(
                getString(R.string.debug_my_stream_video_quality_sub_txt)
                        + ":" + debugSetting.getMyStreamVideoQuality());
        myStreamVideoQuality.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if (mUserSetting == null) {
                            return false;
                        }
                        mUserSetting.writeStringAsync(
                                "debug_mystreaming_video_quality_prefs", (String) newValue);
                        return true;
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This removes the listener added in onCreate. onDetach runs after onDestroy, so
        // mUserSetting is still set at this point.
        mUserSetting.removeListener(mUserSettingListener);
    }

    /**
     * After the reset, initialize reads the stored state again and repaints every preference.
     * setOnPreferenceChangeListener replaces the earlier listener, so running it again does not
     * stack listeners.
     */
    void reset() {
        mUserSetting.resetDebugSetting();
        initialize();
    }
}
