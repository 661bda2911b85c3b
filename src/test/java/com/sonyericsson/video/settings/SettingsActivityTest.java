package com.sonyericsson.video.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;

import com.draratro.snei.np.android.account.intent.NpAccountIntentCreator;
import com.sonyericsson.video.R;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.common.VersionChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    @Test
    public void signInWithoutTheAccountAppOpensItsStorePage() {
        // the store client of the same service version is installed, the account app is not
        ServiceInfo service = new ServiceInfo();
        service.packageName = "com.draratro.snei.vu";
        service.name = "com.draratro.snei.vu.vuplugin.VUService";
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = service.packageName;
        service.metaData = new Bundle();
        service.metaData.putInt(VersionChecker.KEY_VU_SERVICE_VERSION, 1);
        PackageInfo client = new PackageInfo();
        client.packageName = service.packageName;
        client.applicationInfo = service.applicationInfo;
        client.services = new ServiceInfo[] {service};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(client);
        Intent store = NpAccountIntentCreator.createIntentForGooglePlay();
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "store";
        storeApp.activityInfo.name = "Store";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(store, storeApp);

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent("com.sonyericsson.video.action.SIGNIN")).setup().get();

        assertEquals(store.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
