package com.sonyericsson.video.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.UserSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private Fragment open(String action, String tag) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent("com.sonyericsson.video.action." + action)).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(action, fragment);
        assertNotNull(action, fragment.getView());
        return fragment;
    }

    @Test
    public void eachShowActionOpensItsScreen() {
        assertTrue(open("SHOW_SETTINGS", "SettingsFragment") instanceof SettingsFragment);
        assertTrue(open("SHOW_SUBTITLE_SETTINGS", "SubtitleSettingsFragment")
                instanceof SubtitleSettingsFragment);
        assertTrue(open("SHOW_VU_SETTINGS", "VUSettingsFragment") instanceof VUSettingsFragment);
    }

    @Test
    public void backgroundPlaySwitchWritesUserSetting() {
        PreferenceFragment fragment = (PreferenceFragment) open("SHOW_SETTINGS", "SettingsFragment");
        TwoStatePreference pref = (TwoStatePreference) fragment.findPreference(
                fragment.getString(R.string.pref_key_background_play));
        boolean before = UserSetting.getInstance(fragment.getActivity()).isBackgroundPlay();

        assertTrue(pref.getOnPreferenceChangeListener().onPreferenceChange(pref, !before));

        assertEquals(!before, UserSetting.getInstance(fragment.getActivity()).isBackgroundPlay());
    }
}
