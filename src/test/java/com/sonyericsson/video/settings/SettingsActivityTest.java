/*
 * Drives SettingsActivity under Robolectric through its intent actions. The tests check which
 * screen fragment each action opens, which intent is started when an app is absent, and that
 * preference listeners and dialogs write UserSetting. Each test first resets the UserSetting
 * singleton, then fakes installed packages, resolvable intents and an update-centre provider
 * through shadows. It builds the activity and pumps the main looper with idle so that asynchronous
 * setting writes and posted UI work finish before assertions.
 */
package com.sonyericsson.video.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import com.draratro.snei.np.android.account.intent.NpAccountIntentCreator;
import com.sonyericsson.updatecenter.UpdateContract;
import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.provider.BrowserProvider;
import com.sonyericsson.video.browser.provider.BrowserUris;
import com.sonyericsson.video.common.SubtitleSetting;
import com.sonyericsson.video.common.SubtitleConstants;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.common.VersionChecker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The update centre app's provider: an update (app id 7) for every package. */
    public static class UpdateCenter extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id"});
            c.addRow(new Object[] {"7"});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * getDeclaredField looks only at the object's own class, not its superclasses, so the field
     * must be declared there; this is used to assert on private state that has no getter.
     */
    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * The static instance would otherwise survive from one test to the next in the same JVM;
     * clearing it makes the next getInstance build a fresh UserSetting.
     */
    @Before
    public void newProcess() throws Exception {
        // each test starts as a new process would: no UserSetting yet
        java.lang.reflect.Field f = UserSetting.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Alternates 20 ms real sleeps with running the main looper, 30 times (about 600 ms in all),
     * so that work done on background threads and then posted back to the main thread is
     * processed; a single idle could run before anything was posted.
     */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Makes the shadow package manager resolve exactly this intent to a placeholder activity, so
     * code that checks resolution before starting sees an app for it.
     */
    private static void resolve(Intent intent) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "app";
        app.activityInfo.name = "App";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(intent, app);
    }

    /**
     * Returns the first intent the activity started for the given action suffix, or null if it
     * started none.
     */
    private static Intent started(String action) throws InterruptedException {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent("com.sonyericsson.video.action." + action)).setup().get();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private Fragment open(String action, String tag) {
        // the app's providers are made on the main thread when its process starts
        Robolectric.setupContentProvider(BrowserProvider.class, BrowserUris.AUTHORITY);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent("com.sonyericsson.video.action." + action)).setup().get();
        // Runs what setup left queued on the main looper before the fragment is looked up by tag.
        ShadowLooper.idleMainLooper();
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        // The action is the failure message, so a failed assertion names the screen; the second
        // check also requires that the fragment's view was created.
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
        // Flipping the value read from UserSetting makes the test work whatever the default is.
        boolean before = UserSetting.getInstance(fragment.getActivity()).isBackgroundPlay();

        // The listener must accept the change by returning true, and the stored value must then be
        // the flipped one.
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
        // The service declares version 1 in metadata under the key the version check reads.
        service.metaData.putInt(VersionChecker.KEY_VU_SERVICE_VERSION, 1);
        PackageInfo client = new PackageInfo();
        client.packageName = service.packageName;
        client.applicationInfo = service.applicationInfo;
        client.services = new ServiceInfo[] {service};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(client);
        Intent store = NpAccountIntentCreator.createIntentForGooglePlay();
        // The store intent must resolve, or there would be nothing to start.
        resolve(store);

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent("com.sonyericsson.video.action.SIGNIN")).setup().get();

        // Only the data URI is compared, so flags or extras the activity adds don't matter.
        assertEquals(store.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void accountAndStoreActionsWithoutTheirAppsTakeTheirFallbacks() throws Exception {
        Intent market = NpAccountIntentCreator.createIntentForGooglePlay();
        Intent update = new Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(UpdateContract.ApplicationUpdate.CONTENT_URI, 7));
        Intent help = new Intent(Intent.ACTION_VIEW, Uri.parse("http://support.example/support"));
        resolve(market);
        resolve(update);
        resolve(help);
        // Gives the update check id 7, matching the update intent built above.
        Robolectric.setupContentProvider(UpdateCenter.class, UpdateContract.AUTHORITY);

        // no account app: its store page; no store client: the update centre's page for it
        assertEquals(market.getData(), started("SHOW_ACCOUNT_MANAGEMENT").getData());
        assertEquals(market.getData(), started("SHOW_VU_LEGAL_TERMS").getData());
        assertEquals(update.getData(), started("REDEEM_PREPAID_CARD").getData());
        // The help action is expected to open this help URL once it resolves.
        assertEquals(help.getData(), started("SHOW_VU_HELP").getData());
    }

    /**
     * Finds the preference by its key string resource and calls its change listener directly,
     * returning whether the listener accepted the value; a preference without a listener throws
     * NullPointerException here.
     */
    private static boolean change(PreferenceFragment fragment, int key, Object value) {
        Preference pref = fragment.findPreference(fragment.getString(key));
        return pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value);
    }

    @Test
    public void settingsScreenShowsLegalTextAndItsDialogs() throws Exception {
        PackageInfo wall = new PackageInfo();
        wall.packageName = "com.velnenor.cta"; // an installed wall app asks for the data usage switch
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wall);
        PreferenceFragment fragment = (PreferenceFragment) open("SHOW_SETTINGS", "SettingsFragment");
        idle();
        FragmentManager fm = fragment.getFragmentManager();
        Preference legal = fragment.findPreference(fragment.getString(R.string.pref_key_legal_terms));

        // The legal-terms click is expected to be handled and to add a MessageFragment whose
        // html_url argument is checked below.
        assertTrue(legal.getOnPreferenceClickListener().onPreferenceClick(legal));
        // Both switches refuse the direct change; the assertions below expect each to have opened
        // its dialog instead.
        assertFalse(change(fragment, R.string.pref_key_network_data_usage, true));
        assertFalse(change(fragment, R.string.pref_key_gracenote, true));
        // Setting this deny flag is expected to bring up DisclaimerDialogFragment once idle has
        // run the write and the posted UI work.
        UserSetting.getInstance(fragment.getActivity())
                .writeAsync("is_permission_duid_read_provider_deny_prefs", true);
        idle();

        assertEquals("file:///android_res/raw/video_eura.html", fm.findFragmentByTag(
                "MessageFragment").getArguments().getString("html_url"));
        // Opening and closing the raw resource shows that the file the URL points at exists in the
        // resources.
        fragment.getResources().openRawResource(R.raw.video_eura).close();
        assertNotNull(fm.findFragmentByTag("NetworkUsageDialogFragment"));
        assertNotNull(fm.findFragmentByTag(OnlineModeFragment.FRAGMENT_TAG));
        assertNotNull(fm.findFragmentByTag("DisclaimerDialogFragment"));
    }

    @Test
    public void theDisclaimerAskedForWhileTheScreenIsAwayShowsOnReturn() throws Exception {
        Robolectric.setupContentProvider(BrowserProvider.class, BrowserUris.AUTHORITY);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(
                SettingsActivity.class, new Intent("com.sonyericsson.video.action.SHOW_SETTINGS"))
                .setup();
        idle();
        // After onSaveInstanceState a normal fragment commit throws IllegalStateException, so the
        // dialog cannot be added while the screen is away; the test expects it to appear on
        // return.
        controller.pause().saveInstanceState(new Bundle()).stop();

        UserSetting.getInstance(controller.get())
                .writeAsync("is_permission_duid_read_provider_deny_prefs", true);
        idle();
        // restart then resume is the order in which a stopped activity comes back to the screen.
        controller.restart().resume();
        idle();

        assertNotNull(controller.get().getFragmentManager()
                .findFragmentByTag("DisclaimerDialogFragment"));
    }

    @Test
    public void anUpdateIsOfferedAndItsButtonOpensTheUpdateCenter() throws Exception {
        Intent update = new Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(UpdateContract.ApplicationUpdate.CONTENT_URI, 7));
        resolve(update);
        Robolectric.setupContentProvider(UpdateCenter.class, UpdateContract.AUTHORITY);
        PreferenceFragment fragment = (PreferenceFragment) open("SHOW_SETTINGS", "SettingsFragment");
        idle();
        // The button label sits in the private mText field and is expected to read as the update
        // text once the provider has reported id 7.
        ButtonPreference version = (ButtonPreference) fragment.findPreference(
                fragment.getString(R.string.pref_key_app_info));
        assertEquals(fragment.getString(R.string.mv_settings_update_notif_btn_update_txt),
                field(version, "mText"));

        // Pressing the button is expected to start the update-centre intent for id 7.
        version.onClick(null);
        idle();

        assertEquals(update.getData(), shadowOf(fragment.getActivity()).getNextStartedActivity()
                .getData());
    }

    @Test
    public void fontItemPreviewsAndWritesTheCaptionStyle() throws Exception {
        PreferenceFragment list = (PreferenceFragment) open("SHOW_SUBTITLE_SETTINGS",
                "SubtitleSettingsFragment");
        UserSetting setting = UserSetting.getInstance(list.getActivity());
        // Custom caption values are switched on before the font item is opened.
        setting.writeAsync("is_enabled_subtitle_custom_values_prefs", true);
        idle();
        Preference font = list.findPreference(list.getString(R.string.pref_key_sbt_font_style));
        font.getOnPreferenceClickListener().onPreferenceClick(font);
        idle();
        Fragment item = list.getFragmentManager().findFragmentByTag("SubitleSettingsItemFragment");
        SurfaceView preview = (SurfaceView) item.getView().findViewById(R.id.subtitle_text_view);
        SurfaceHolder holder = preview.getHolder();
        // Each registered callback is called by hand to deliver the surface creation the preview
        // waits for.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder()
                .getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        ListView choices = (ListView) item.getView().findViewById(R.id.subtitle_selection_list);
        // ListView positions count header views first, so the row is the enum ordinal plus the
        // header count; for example, ordinal 2 with one header would be position 3.
        int casual = SubtitleConstants.Font.CASUAL.ordinal() + choices.getHeaderViewsCount();

        choices.performItemClick(null, casual, casual);
        // the preview shows the choice; only OK writes it
        assertEquals(SubtitleConstants.Font.CASUAL,
                ((SubtitleSetting) field(item, "mSubtitleSetting")).getFont());
        // The choice so far lives only in the item's own copy; the stored caption style stays
        // DEFAULT until OK is pressed.
        assertEquals(SubtitleConstants.Font.DEFAULT, setting.getSubtitleSetting().getFont());
        item.getView().findViewById(R.id.ok_button).performClick();
        idle();

        assertEquals(SubtitleConstants.Font.CASUAL, setting.getSubtitleSetting().getFont());
    }

    @Test
    public void vuSettingsWifiAndStorageLocationSwitchesWriteUserSetting() throws Exception {
        // a device with an SD card beside its internal storage
        StorageManager storage = RuntimeEnvironment.getApplication()
                .getSystemService(StorageManager.class);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("sd",
                tmp.newFolder("sdcard"), "SD card", UserHandle.CURRENT, "mounted")
                .setIsRemovable(true).build());
        // The screen opens on a device that has a removable, mounted SD volume besides internal
        // storage.
        PreferenceFragment fragment = (PreferenceFragment) open("SHOW_VU_SETTINGS",
                "VUSettingsFragment");
        UserSetting setting = UserSetting.getInstance(fragment.getActivity());

        // Switching mobile data off for trailers and for purchases is accepted and, as asserted
        // below, stores both as restricted to Wi-Fi.
        assertTrue(change(fragment, R.string.pref_key_vu_mobile_usage_for_trailers, false));
        assertTrue(change(fragment, R.string.pref_key_vu_mobile_usage_for_purchases, false));

        // Turning this switch off is expected to make shouldAskVUStorageLocation return false.
        assertTrue(change(fragment, R.string.pref_key_ask_vu_storage_location, false));

        assertFalse(setting.shouldAskVUStorageLocation());
        assertTrue(setting.isVUUserPreviewRestrictedToWifi());
        assertTrue(setting.isVUUserCommercialRestrictedToWifi());
    }
}
