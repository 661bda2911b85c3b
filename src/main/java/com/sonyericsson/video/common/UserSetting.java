/*
 * Keeps one in-memory copy of the app's user preferences for the whole process. The copy is loaded
 * once from a private SharedPreferences store on a background AsyncTask, and each change is
 * written back with apply(). getInstance creates the single instance, and its constructor starts
 * the load. The load holds the instance lock while it migrates older stored data, registers for
 * change callbacks and copies the stored values into fields, so the synchronized getters and
 * writers wait until it is done. Write methods check the key against a fixed list, update the
 * in-memory field, then persist it, most of them only if the store is open. When loading ends, a
 * latch is released for ensureLoaded callers and first-load listeners run on the main thread;
 * later store changes are forwarded by key to registered UserSettingListeners.
 */
package com.sonyericsson.video.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.sonyericsson.video.vuplugin.device.Storage;
import com.sonyericsson.video.settings.MoviesDebugSetting;
import com.sonyericsson.video.vu.VUSupportLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A Class to handle UserSetting.
 */
public class UserSetting implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The single instance, created on the first getInstance call while sLock is held.
     */
    private static UserSetting sInstance;
    /**
     * Guards only the creation of sInstance; the settings fields are guarded by the instance's own
     * monitor instead.
     */
    private static Object sLock = new Object();
    /**
     * Stored int recording which migration steps the current store has already been through.
     */
    private static final String KEY_USER_PREFERENCES_VERSION = "key_user_preferences_version";
    /**
     * Target store version; migrateIfNeed brings any older store up to it, with one step for each
     * version below it.
     */
    private static final int USER_PREFERENCES_VERSION = 3;

    private final Context mContext;
    private final List<UserSettingListener> mUserSettingListenerList =
            new ArrayList<UserSettingListener>();
    private final List<OnFirstLoadedListener> mOnFirstLoadedListenerList =
            new ArrayList<OnFirstLoadedListener>();
    /**
     * Created with a count of one and released once, in onPostExecute, after the values have been
     * read; ensureLoaded blocks on it.
     */
    private final CountDownLatch mReadWaitLatch;
    /**
     * Null until the background load opens the store; most write methods check this before
     * persisting.
     */
    private SharedPreferences mSharedPrefs;
    /**
     * Each change assigns a new instance built from the current one through buildUpon or update,
     * rather than changing this one in place.
     */
    private SubtitleSetting mSubtitleSetting = new SubtitleSetting.Builder().build();
    /**
     * Replaced the same way as mSubtitleSetting, by building a new setting with one value changed.
     */
    private MoviesDebugSetting mDebugSetting = new MoviesDebugSetting.Builder().build();
    /**
     * Grid zoom level per root Uri, filled from a JSON string during the load and rewritten as a
     * whole by writeBrowserGridZoomLevelAsync.
     */
    private final Map<Uri, Integer> mBrowserGridZoomLevels = new HashMap<Uri, Integer>();
    /**
     * Holds 0 before loading finishes, then the stored page id, or -1 when nothing is stored.
     */
    private int mBrowserTabPageId;

    private boolean mFirstTimeDisclaimerShown;
    private boolean mOnlineMode;
    private boolean mStreamingVideoDialogNotShowAgain;
    private boolean mWOLNotificationDialogNotShowAgain;
    private boolean mIsBannerHidden;
    private boolean mIsVUAvailable;
    private boolean mIsVUUserPreviewRestrictedToWifi;
    private boolean mIsVUUserCommercialRestrictedToWifi;
    private boolean mIsWifiDialogForPurchaseNotShowAgain;
    private boolean mIsUserLearnedDrawer;
    private boolean mIsVUWelcomeBannerNotShowAgain;
    private boolean mIsPreviewDisable;
    private boolean mAskVUStorageLocation;
    private int mVUStorageLocation;
    private String mVUBirthday;
    /**
     * Set in onLoaded on the main thread, after mIsUserSettingLoaded; it decides whether
     * addFirstLoadListener calls back at once.
     */
    private boolean mIsLoaded;
    /**
     * Set inside readValues while the background load holds the instance lock; isLoaded reports
     * this flag, so it can be true before first-load listeners have run.
     */
    private boolean mIsUserSettingLoaded;
    /**
     * Play mode and sort types are kept as enum constant names and turned back into enums with
     * valueOf in the getters.
     */
    private String mPlayMode;
    private String mFolderSortType;
    private String mCameraSortType;
    private String mOdekakeSortType;
    private boolean mIsBackgroundPlay;
    private boolean mIsChannelSetting;
    private boolean mIsStaminaModeDialogNotShowAgain;
    private long mHideBannerUntilTime;
    /**
     * Holds one of the UpdateBannerShowSetting codes, NONE by default, as
     * mCustomizationBannerShowSetting does.
     */
    private int mUpdateBannerShowSetting;
    private int mCustomizationBannerShowSetting;
    private boolean mIsNetworkUsageAccepted;
    private boolean mIsNetworkUsageNotShowAgain;
    private boolean mIsOpenPlayerControllerExpand;
    private boolean mIsVULinkAvailable;
    private boolean mIsFirstTimeWelcomeScreenShown;
    private boolean mIsPermissionDuidReadProviderGranted;
    private boolean mIsMyStreamStopAnnounceDone;

    /**
     * Called once the initial load has finished, either from onLoaded or, for listeners added
     * later, through a main-thread Handler post.
     */
    public static interface OnFirstLoadedListener {
        public void onFirstLoaded(UserSetting userSetting);
    }

    /**
     * Receives only the changed key; the new value has to be read back through the getters.
     */
    public static interface UserSettingListener {
        public void onSharedPreferenceChanged(String key);
    }

    /**
     * Private, so instances come only from getInstance. The latch is assigned before readAsync
     * starts the task, so onPostExecute always finds it.
     */
    private UserSetting(final Context context) {
        mReadWaitLatch = new CountDownLatch(1);
        mContext = context;
        readAsync();
    }

    /**
     * A method to get the UserSetting single instance.
     *
     * @param context the application Context.
     * @return UserSetting the UserSetting instance.
     */
    public static UserSetting getInstance(final Context context) {
        // A null context is rejected even when the instance already exists and the argument would
        // be ignored.
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null!");
        }
        // Only the first caller's context is kept; later calls return the same instance whatever
        // context they pass.
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new UserSetting(context);
            }
            return sInstance;
        }
    }

    /**
     * Starts the one-time load; it is called only from the constructor, so the store is read once
     * per instance.
     */
    private void readAsync() {
        new AsyncTask<Object, Void, Object>() {
            @Override
            protected Object doInBackground(final Object... params) {
                // Holding the instance lock for the whole load makes every synchronized getter and
                // write method wait until all fields are read. A write that ran before this block
                // found mSharedPrefs null, so its value was kept only in memory, and readValues
                // then replaces it with the stored value.
                synchronized (UserSetting.this) {
                    // The store is opened on the worker thread, so its disk read and the getX
                    // calls below block this thread instead of the caller of getInstance.
                    mSharedPrefs = mContext.getSharedPreferences("USER_PREFERENCES",
                            Context.MODE_PRIVATE);
                    // Migration runs before readValues so that fields come from values that have
                    // already been rewritten; for example, a camera sort of "ADDED" is changed
                    // before it is copied into mCameraSortType.
                    migrateIfNeed(mSharedPrefs);
                    // Registered only after the migration edits are applied, so later changes to
                    // the store reach onSharedPreferenceChanged.
                    mSharedPrefs.registerOnSharedPreferenceChangeListener(UserSetting.this);
                    readValues(mSharedPrefs);
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Object result) {
                // onPostExecute runs on the main thread after doInBackground returns, so the latch
                // opens and first-load listeners run only after the fields are set.
                mReadWaitLatch.countDown();
                onLoaded();
                super.onPostExecute(result);
            }

            // Copies each stored value into its field and supplies the default used when the key
            // is absent. The keys here must match the ones the write methods store under, or
            // written values would not be read back.
            private void readValues(final SharedPreferences pref) {
                mFirstTimeDisclaimerShown =
                        pref.getBoolean("first_time_disclaimer_shown_prefs", false);
                mOnlineMode = pref.getBoolean("online_mode_prefs", false);
                mStreamingVideoDialogNotShowAgain = pref.getBoolean(
                        "streaming_video_dialog_not_show_again_prefs", false);
                mWOLNotificationDialogNotShowAgain = pref.getBoolean(
                        "wol_notification_dialog_not_show_again_prefs", false);
                mIsBannerHidden = pref.getBoolean("is_banner_hidden_prefs", false);
                mIsVUAvailable = pref.getBoolean("is_vu_available_prefs", false);
                mIsVUUserPreviewRestrictedToWifi = pref.getBoolean(
                        "is_vu_user_preview_restricted_to_wifi_prefs", false);
                mIsVUUserCommercialRestrictedToWifi = pref.getBoolean(
                        "is_vu_user_commercial_restricted_to_wifi_prefs", false);
                mIsWifiDialogForPurchaseNotShowAgain = pref.getBoolean(
                        "wifi_for_purchase_dialog_not_show_again_prefs", false);
                mIsUserLearnedDrawer =
                        pref.getBoolean("user_learned_drawer_prefs", false);
                mIsVUWelcomeBannerNotShowAgain = pref.getBoolean(
                        "is_vu_welcome_banner_not_show_again_prefs", false);
                mHideBannerUntilTime = pref.getLong("hide_update_banner_until_time_prefs", 0);
                mUpdateBannerShowSetting = pref.getInt("update_banner_show_setting_prefs",
                        UpdateBannerShowSetting.NONE);
                mCustomizationBannerShowSetting = pref.getInt(
                        "customization_banner_show_setting_prefs", UpdateBannerShowSetting.NONE);
                // Defaults to true, unlike the other flags, so shouldAskVUStorageLocation reports
                // true until false is written.
                mAskVUStorageLocation = pref.getBoolean(
                        "should_ask_vu_storage_location_prefs", true);
                // The location is kept as the int from Storage.StorageType.toInt, and is
                // INTERNAL's value when nothing is stored.
                mVUStorageLocation =
                        pref.getInt("vu_storage_location_prefs", Storage.StorageType.INTERNAL.toInt());
                // Null when nothing is stored; writeStringAsync rejects null, so once set it
                // cannot be cleared through this class.
                mVUBirthday =
                        pref.getString("vu_birthday_prefs", null);
                mIsPreviewDisable = pref.getBoolean("is_preview_disable_prefs", false);
                mPlayMode = pref.getString("play_mode_prefs",
                        PlayMode.PLAY_MODE_ONE.toString());
                mFolderSortType = pref.getString("folder_sort_type_prefs",
                        SortType.TITLE.toString());
                mCameraSortType = pref.getString("camera_sort_type_prefs",
                        SortType.DATE_ADDED_DESC.toString());
                mOdekakeSortType = pref.getString("odekake_sort_type_prefs",
                        SortType.DATE_ADDED_DESC.toString());
                mIsBackgroundPlay = pref.getBoolean("is_background_play_prefs", false);
                mIsChannelSetting = pref.getBoolean("channel_setting_prefs", false);
                mIsStaminaModeDialogNotShowAgain = pref.getBoolean(
                        "stamina_mode_dialog_not_show_again_prefs", false);
                readBrowserGridZoomLevels(pref);
                // builder.read takes the subtitle values from the store into a copy of the current
                // setting, which then replaces the field.
                SubtitleSetting.Builder builder = mSubtitleSetting.buildUpon();
                builder.read(pref);
                mSubtitleSetting = builder.build();
                MoviesDebugSetting.Builder debugBuilder = mDebugSetting.buildUpon();
                // Missing debug values get the literal defaults passed here, whereas
                // resetDebugSetting restores the builder's own defaults in memory.
                debugBuilder.setFeedApiEnv(
                        pref.getString("debug_feed_api_env_prefs", "api"));
                debugBuilder.setNpEnv(pref.getString("vu_debug_np_env_prefs", "e1-np"));
                debugBuilder.setCountry(pref.getString("vu_debug_country_prefs", ""));
                debugBuilder.setIgnoreGeoFilter(
                        pref.getBoolean("vu_debug_ignore_geofilter_prefs", true));
                debugBuilder.setIsGTMDevContainer(pref.getBoolean("debug_gtm_dev_container_prefs", false));
                // A missing genre filter set is passed on as null.
                debugBuilder.setGenreFilters(pref.getStringSet("debug_genre_filter_prefs", null));
                debugBuilder.setMyStreamVideoQuality(pref.getString("debug_mystreaming_video_quality_prefs",
                        MoviesDebugSetting.DEFAULT_MY_STREAM_VIDEO_QUALITY));
                mDebugSetting = debugBuilder.build();
                // When the key is absent, network usage counts as accepted exactly when
                // Customization.showDataUsageWarning returns false.
                mIsNetworkUsageAccepted = pref.getBoolean("is_network_usage_accepted_prefs",
                        !Customization.showDataUsageWarning(mContext));
                mIsNetworkUsageNotShowAgain = pref.getBoolean("is_network_usage_not_show_again_prefs",
                        false);
                mIsOpenPlayerControllerExpand = pref.getBoolean("is_open_player_controller_expand_prefs",
                        false);
                // When the key is absent, the default is the result of
                // VUSupportLevel.isFullSupport for this context.
                mIsVULinkAvailable = pref.getBoolean("is_vu_link_available_prefs",
                        VUSupportLevel.isFullSupport(mContext));
                // Set before the last few fields are read, but still inside the instance lock, so
                // the synchronized isLoaded cannot observe it until the whole read has finished.
                mIsUserSettingLoaded = true;
                mBrowserTabPageId = pref.getInt("browser_tab_page_id_prefs", -1);
                mIsFirstTimeWelcomeScreenShown =
                        pref.getBoolean("first_time_welcome_screen_shown_prefs", false);
                mIsPermissionDuidReadProviderGranted =
                        pref.getBoolean("is_permission_duid_read_provider_deny_prefs", false);
                mIsMyStreamStopAnnounceDone =
                        pref.getBoolean("is_my_stream_stop_announce_done_prefs", false);

            }

            // Rebuilds the zoom map from the stored JSON text; a missing or empty string leaves
            // the map empty after the clear.
            private void readBrowserGridZoomLevels(final SharedPreferences pref) {
                mBrowserGridZoomLevels.clear();
                String levelString = pref.getString(
                        "browser_grid_zoom_levels_prefs", null);
                if (!TextUtils.isEmpty(levelString)) {
                    try {
                        // Stored as a flat array of alternating uri and zoom level.
                        JSONArray jsonArray = new JSONArray(levelString);
                        // Halving rounds down, so a trailing element without a partner is ignored:
                        // a length of 5 gives 2 pairs, read from indices 0 to 3.
                        int size = jsonArray.length() / 2;
                        for (int i = 0; i < size; i++) {
                            String key = jsonArray.getString(i * 2);
                            int value = jsonArray.getInt((i * 2) + 1);
                            // Pairs whose key comes back null are skipped rather than mapped.
                            if (key != null) {
                                mBrowserGridZoomLevels.put(Uri.parse(key), value);
                            }
                        }
                    } catch (JSONException e) {
                        // On a parse error, pairs already put stay in the map and the rest are
                        // dropped; the load carries on with the other fields.
                        Logger.e("cannot read browser grid zoom levels. " + e.getMessage());
                    }
                }
            }

            // Runs each step whose version is above the stored one, in order, through a single
            // editor. A missing version reads as -1, so an unversioned store runs all three steps;
            // a store at 1 runs only the version 2 and 3 steps; a store at 3 runs none.
            private void migrateIfNeed(SharedPreferences pref) {
                int version = pref.getInt(KEY_USER_PREFERENCES_VERSION, -1);
                SharedPreferences.Editor editor = pref.edit();
                if (version < 1) {
                    migrateValuesFrom0(pref, editor);
                }
                if (version < 2) {
                    migrateValuesFrom1(editor);
                }
                if (version < 3) {
                    editor.remove("browser_grid_zoom_level_prefs");
                }
                // A stored version above 3 also fails this test and is overwritten with 3 without
                // any step running.
                if (version != USER_PREFERENCES_VERSION) {
                    editor.putInt(KEY_USER_PREFERENCES_VERSION, USER_PREFERENCES_VERSION);
                }
                // apply updates the in-memory store at once, so readValues, which runs next, sees
                // the migrated values; the disk write follows later.
                editor.apply();
            }

            /**
             * Migrates values stored with preferences version 0.
             */
            private void migrateValuesFrom0(SharedPreferences pref, SharedPreferences.Editor editor) {
                // Resets the three banner keys to the same defaults readValues uses for them.
                editor.putBoolean("is_vu_welcome_banner_not_show_again_prefs", false);
                editor.putInt("update_banner_show_setting_prefs", UpdateBannerShowSetting.NONE);
                editor.putLong("hide_update_banner_until_time_prefs", 0);
                // Reads from the store, not the editor, because the editor's changes are visible
                // only after apply.
                String cameraSort = pref.getString("camera_sort_type_prefs", SortType.DATE_ADDED_DESC.toString());
                // "ADDED" is rewritten so that getCameraSortType, which passes the stored text to
                // SortType.valueOf, receives DATE_ADDED_DESC instead.
                if ("ADDED".equals(cameraSort)) {
                    editor.putString("camera_sort_type_prefs", SortType.DATE_ADDED_DESC.toString());
                }
            }

            /**
             * Migrates values stored with preferences version 1.
             */
            private void migrateValuesFrom1(SharedPreferences.Editor editor) {
                // Clears the disclaimer flag for any store below version 2, so
                // isFirstTimeDisclaimerShown reads false after migration.
                editor.putBoolean("first_time_disclaimer_shown_prefs", false);
            }

        }.execute();
    }

    /**
     * Write boolean value asynchronous.
     *
     * @param key The key.
     * @param data The boolean data to be write.
     */
    public synchronized void writeAsync(final String key, final boolean data) {
        // Each key in the chain maps to one field; a key that matches none of them throws before
        // anything is changed or stored.
        if ("first_time_disclaimer_shown_prefs".equals(key)) {
            mFirstTimeDisclaimerShown = data;
        } else if ("online_mode_prefs".equals(key)) {
            mOnlineMode = data;
        } else if ("streaming_video_dialog_not_show_again_prefs".equals(key)) {
            mStreamingVideoDialogNotShowAgain = data;
        } else if ("is_banner_hidden_prefs".equals(key)) {
            mIsBannerHidden = data;
        } else if ("is_vu_available_prefs".equals(key)) {
            mIsVUAvailable = data;
        } else if ("is_vu_user_preview_restricted_to_wifi_prefs".equals(key)) {
            mIsVUUserPreviewRestrictedToWifi = data;
        } else if ("is_vu_user_commercial_restricted_to_wifi_prefs".equals(key)) {
            mIsVUUserCommercialRestrictedToWifi = data;
        } else if ("wifi_for_purchase_dialog_not_show_again_prefs".equals(key)) {
            mIsWifiDialogForPurchaseNotShowAgain = data;
        } else if ("user_learned_drawer_prefs".equals(key)) {
            mIsUserLearnedDrawer = data;
        } else if ("should_ask_vu_storage_location_prefs".equals(key)) {
            mAskVUStorageLocation = data;
        } else if ("wol_notification_dialog_not_show_again_prefs".equals(key)) {
            mWOLNotificationDialogNotShowAgain = data;
        } else if ("is_vu_welcome_banner_not_show_again_prefs".equals(key)) {
            mIsVUWelcomeBannerNotShowAgain = data;
        } else if ("vu_debug_ignore_geofilter_prefs".equals(key)) {
            // Debug flags live inside mDebugSetting, so they are changed by building a new setting
            // with the one value replaced.
            mDebugSetting = mDebugSetting.buildUpon().setIgnoreGeoFilter(data).build();
        } else if ("is_preview_disable_prefs".equals(key)) {
            mIsPreviewDisable = data;
        } else if ("is_background_play_prefs".equals(key)) {
            mIsBackgroundPlay = data;
        } else if ("channel_setting_prefs".equals(key)) {
            mIsChannelSetting = data;
        } else if ("stamina_mode_dialog_not_show_again_prefs".equals(key)) {
            mIsStaminaModeDialogNotShowAgain = data;
        } else if ("is_network_usage_accepted_prefs".equals(key)) {
            mIsNetworkUsageAccepted = data;
        } else if ("is_network_usage_not_show_again_prefs".equals(key)) {
            mIsNetworkUsageNotShowAgain = data;
        } else if ("is_open_player_controller_expand_prefs".equals(key)) {
            mIsOpenPlayerControllerExpand = data;
        } else if ("is_vu_link_available_prefs".equals(key)) {
            mIsVULinkAvailable = data;
        } else if (mSubtitleSetting.isUpdate(key)) {
            mSubtitleSetting = mSubtitleSetting.update(key, data);
        } else if ("debug_gtm_dev_container_prefs".equals(key)) {
            mDebugSetting = mDebugSetting.buildUpon().setIsGTMDevContainer(data).build();
        } else if ("first_time_welcome_screen_shown_prefs".equals(key)) {
            mIsFirstTimeWelcomeScreenShown = data;
        } else if ("is_permission_duid_read_provider_deny_prefs".equals(key)) {
            mIsPermissionDuidReadProviderGranted = data;
        } else if ("is_my_stream_stop_announce_done_prefs".equals(key)) {
            mIsMyStreamStopAnnounceDone = data;
        } else {
            throw new IllegalArgumentException("writeAsync(" + key + ") does not supported!");
        }
        // With a loaded store, apply queues the write, and the change can reach
        // UserSettingListeners through onSharedPreferenceChanged.
        if (mSharedPrefs == null) {
            Logger.w("SharePref is not prepared. just ignore writeAsync(" + key + ")");
        } else {
            mSharedPrefs.edit().putBoolean(key, data).apply();
        }
    }

    /**
     * Write PlayMode asynchronous.
     *
     * @param key The key.
     * @param data The PlayMode to be written.
     */
    public synchronized void writePlayModeAsync(final String key, final PlayMode data) {
        // Only play_mode_prefs is accepted; any other key throws without changing anything.
        if ("play_mode_prefs".equals(key)) {
            mPlayMode = data.toString();
            // Unlike writeAsync, there is no check that mSharedPrefs is set, so call this only
            // after loading has finished, with a non-null data.
            mSharedPrefs.edit().putString(key, mPlayMode).apply();
        } else {
            throw new IllegalArgumentException("writePlayModeAsync(" + key + ") does not supported!");
        }
    }

    /**
     * Write Sort type asynchronous.
     *
     * @param key The key.
     * @param data The SortType to be written.
     */
    public synchronized void writeSortTypeAsync(final String key, final SortType data) {
        // Each sort key has its own field, and the enum is stored by name, so getSortType with the
        // same key reads it back. As in writePlayModeAsync, mSharedPrefs and data must be non-null
        // here.
        if ("folder_sort_type_prefs".equals(key)) {
            mFolderSortType = data.toString();
            mSharedPrefs.edit().putString(key, mFolderSortType).apply();
        } else if ("camera_sort_type_prefs".equals(key)) {
            mCameraSortType = data.toString();
            mSharedPrefs.edit().putString(key, mCameraSortType).apply();
        } else if ("odekake_sort_type_prefs".equals(key)) {
            mOdekakeSortType = data.toString();
            mSharedPrefs.edit().putString(key, mOdekakeSortType).apply();
        } else {
            throw new IllegalArgumentException("writePlayModeAsync(" + key + ") does not supported!");
        }
    }

    /**
     * Write Color asynchronous.
     *
     * @param key The key.
     * @param data The Color data to be write.
     */
    public synchronized void writeColorAsync(final String key, final SubtitleConstants.Color data) {
        // Null is rejected before isUpdate, so a call with an unknown key and null data fails with
        // this message rather than the unsupported-key one.
        if (data == null) {
            throw new IllegalArgumentException("null color ist not allowed!");
        }
        if (mSubtitleSetting.isUpdate(key)) {
            mSubtitleSetting = mSubtitleSetting.update(key, data);
            if (mSharedPrefs == null) {
                Logger.w("SharePref is not prepared. just ignore writeAsync(" + key + ")");
            } else {
                // Stored as the enum constant name, the same text form the other subtitle writers
                // use.
                mSharedPrefs.edit().putString(key, data.name()).apply();
            }
        } else {
            throw new IllegalArgumentException("writeColorAsync(" + key + ") does not supported!");
        }
    }

    /**
     * Write Opacity asynchronous.
     *
     * @param key The key.
     * @param data The Opacity data to be write.
     */
    public synchronized void writeOpacityAsync(final String key, final SubtitleConstants.Opacity data) {
        // Unlike the other subtitle writers, this one accepts null: the setting is updated with
        // null and the stored key is removed, so a later read of the store finds no opacity value
        // at all.
        if (mSubtitleSetting.isUpdate(key)) {
            mSubtitleSetting = mSubtitleSetting.update(key, data);
            if (mSharedPrefs == null) {
                Logger.w("SharePref is not prepared. just ignore writeAsync(" + key + ")");
            } else if (data != null) {
                mSharedPrefs.edit().putString(key, data.name()).apply();
            } else {
                mSharedPrefs.edit().remove(key).apply();
            }
        } else {
            throw new IllegalArgumentException("writeOpacityAsync(" + key + ") does not supported!");
        }
    }

    /**
     * Write PenSize asynchronous.
     *
     * @param key The key.
     * @param data The PenSize data to be write.
     */
    public synchronized void writePenSizeAsync(final String key, final SubtitleConstants.PenSize data) {
        // Same order as writeColorAsync: null check, key check, in-memory update, then persist if
        // the store is open.
        if (data == null) {
            throw new IllegalArgumentException("PenSize cannot be null!");
        }
        if (mSubtitleSetting.isUpdate(key)) {
            mSubtitleSetting = mSubtitleSetting.update(key, data);
            if (mSharedPrefs == null) {
                Logger.w("SharePref is not prepared. just ignore writeAsync(" + key + ")");
            } else {
                mSharedPrefs.edit().putString(key, data.name()).apply();
            }
        } else {
            throw new IllegalArgumentException("writePenSizeAsync(" + key + ") does not supported!");
        }
    }

    /**
     * Write Font asynchronous.
     *
     * @param key The key.
     * @param data The Font data to be write.
     */
    public synchronized void writeFontAsync(final String key, final SubtitleConstants.Font data) {
        if (data == null) {
            throw new IllegalArgumentException("Font cannot be null!");
        }
        if (mSubtitleSetting.isUpdate(key)) {
            mSubtitleSetting = mSubtitleSetting.update(key, data);
            if (mSharedPrefs == null) {
                Logger.w("SharePref is not prepared. just ignore writeAsync(" + key + ")");
            } else {
                mSharedPrefs.edit().putString(key, data.name()).apply();
            }
        } else {
            throw new IllegalArgumentException("writeFontAsync(" + key + ") does not supported!");
        }
    }

    /**
     * Write EdgeType asynchronous.
     *
     * @param key The key.
     * @param data The EdgeType data to be write.
     */
    public synchronized void writeEdgeTypeAsync(final String key, final SubtitleConstants.EdgeType data) {
        if (data == null) {
            throw new IllegalArgumentException("EdgeType cannot be null!");
        }
        if (mSubtitleSetting.isUpdate(key)) {
            mSubtitleSetting = mSubtitleSetting.update(key, data);
            if (mSharedPrefs == null) {
                Logger.w("SharePref is not prepared. just ignore writeAsync(" + key + ")");
            } else {
                mSharedPrefs.edit().putString(key, data.name()).apply();
            }
        } else {
            throw new IllegalArgumentException("writeEdgeTypeAsync(" + key + ") does not supported!");
        }
    }

    /**
     * Records the zoom level for one root, and rewrites the whole map to the store only when the
     * level differs from the one held before.
     */
    public synchronized void writeBrowserGridZoomLevelAsync(Uri rootUri, int level) {
        Integer oldLevel = mBrowserGridZoomLevels.put(rootUri, level);
        // oldLevel is unboxed for the comparison; for example, setting 2 where 2 is already held
        // writes nothing, while setting 3 rewrites the whole entry list.
        if (oldLevel == null || oldLevel != level) {
            // Serialised as alternating uri and level, the flat layout that
            // readBrowserGridZoomLevels parses. HashMap order is arbitrary, but the reader depends
            // only on each pair staying adjacent.
            JSONArray jsonArray = new JSONArray();
            for (Map.Entry<Uri, Integer> entry : mBrowserGridZoomLevels.entrySet()) {
                jsonArray.put(entry.getKey().toString());
                jsonArray.put(entry.getValue().intValue());
            }
            // No null check on mSharedPrefs, so this must run after loading has finished. rootUri
            // must be non-null, or toString above throws.
            mSharedPrefs.edit().putString("browser_grid_zoom_levels_prefs",
                    jsonArray.toString()).apply();
        }
    }

    /**
     * Write int asynchronous.
     *
     * @param key The key.
     * @param data The integer data to be write.
     */
    public synchronized void writeIntAsync(final String key, final int data) {
        // Unknown keys throw before any field or stored value changes.
        if ("vu_storage_location_prefs".equals(key)) {
            mVUStorageLocation = data;
        } else if ("update_banner_show_setting_prefs".equals(key)) {
            mUpdateBannerShowSetting = data;
        } else if ("customization_banner_show_setting_prefs".equals(key)) {
            mCustomizationBannerShowSetting = data;
        } else if ("browser_tab_page_id_prefs".equals(key)) {
            mBrowserTabPageId = data;
        } else {
            throw new IllegalArgumentException("writeIntAsync(" + key + ") does not supported!");
        }
        // Before loading, only the field changes, as in writeAsync.
        if (mSharedPrefs == null) {
            Logger.w("SharePref is not prepared. just ignore writeIntAsync(" + key + ")");
        } else {
            mSharedPrefs.edit().putInt(key, data).apply();
        }
    }

    /**
     * Write long asynchronous.
     *
     * @param key The key.
     * @param data The long data to be write.
     */
    public synchronized void writeLongAsync(final String key, final long data) {
        // Only the banner hide time is accepted as a long.
        if ("hide_update_banner_until_time_prefs".equals(key)) {
            mHideBannerUntilTime = data;
        } else {
            throw new IllegalArgumentException("writeIntAsync(" + key + ") does not supported!");
        }
        if (mSharedPrefs == null) {
            Logger.w("SharePref is not prepared. just ignore writeLongAsync(" + key + ")");
        } else {
            mSharedPrefs.edit().putLong(key, data).apply();
        }
    }

    /**
     * Write string asynchronous.
     *
     * @param key The key.
     * @param data The string data to be write.
     */
    public synchronized void writeStringAsync(final String key, final String data) {
        // Null is rejected before the key check, so this path never stores a null string.
        if (data == null) {
            throw new IllegalArgumentException("data cannot be null!");
        }
        // The birthday is kept as the caller's text without parsing or checking.
        if ("vu_birthday_prefs".equals(key)) {
            mVUBirthday = data;
        } else if ("debug_feed_api_env_prefs".equals(key)) {
            mDebugSetting = mDebugSetting.buildUpon().setFeedApiEnv(data).build();
        } else if ("vu_debug_np_env_prefs".equals(key)) {
            mDebugSetting = mDebugSetting.buildUpon().setNpEnv(data).build();
        } else if ("vu_debug_country_prefs".equals(key)) {
            mDebugSetting = mDebugSetting.buildUpon().setCountry(data).build();
        } else if ("debug_mystreaming_video_quality_prefs".equals(key)) {
            mDebugSetting = mDebugSetting.buildUpon().setMyStreamVideoQuality(data).build();
        } else {
            throw new IllegalArgumentException("writeStringAsync(" + key + ") does not supported!");
        }
        if (mSharedPrefs == null) {
            Logger.w("SharePref is not prepared. just ignore writeStringAsync(" + key + ")");
        } else {
            mSharedPrefs.edit().putString(key, data).apply();
        }
    }

    /**
     * Write string set {@link Set} asynchronous.
     *
     * @param key The key.
     * @param data The string data to be write.
     */
    public synchronized void writeStringSetAsync(final String key, final Set<String> data) {
        if (data == null) {
            throw new IllegalArgumentException("data cannot be null!");
        }
        // Only the debug genre filter key is accepted as a string set.
        if ("debug_genre_filter_prefs".equals(key)) {
            mDebugSetting = mDebugSetting.buildUpon().setGenreFilters(data).build();
        } else {
            throw new IllegalArgumentException("writeStringAsync(" + key + ") does not supported!");
        }
        if (mSharedPrefs == null) {
            Logger.w("SharePref is not prepared. just ignore writeStringAsync(" + key + ")");
        } else {
            mSharedPrefs.edit().putStringSet(key, data).apply();
        }
    }

    /**
     * All DebugSetting preferences are removed from storage, Java objects are reset to default.
     */
    public synchronized void resetDebugSetting() {
        // Unlike the write methods, nothing changes in memory if the store is not open yet.
        if (mSharedPrefs == null) {
            Logger.w("SharePref is not prepared. just ignore resetDebugSetting()");
        } else {
            // The seven debug keys are removed in one apply, so a later read of the store finds
            // none of them.
            SharedPreferences.Editor editor = mSharedPrefs.edit();
            editor.remove("debug_feed_api_env_prefs");
            editor.remove("vu_debug_np_env_prefs");
            editor.remove("vu_debug_country_prefs");
            editor.remove("vu_debug_ignore_geofilter_prefs");
            editor.remove("debug_gtm_dev_container_prefs");
            editor.remove("debug_genre_filter_prefs");
            editor.remove("debug_mystreaming_video_quality_prefs");
            editor.apply();
            // Memory is reset to the builder's defaults, which need not match the literal defaults
            // readValues passes for missing keys.
            mDebugSetting = new MoviesDebugSetting.Builder().build();
        }
    }

    /**
     * Waits until UserSetting has been loaded.
     *
     * @return true if the UserSetting has been loaded from file; false if interrupted
     */
    public boolean ensureLoaded() {
        // Returns true once the latch opens; if the waiting thread is interrupted, it returns
        // false while the load may still be running.
        boolean result = false;
        try {
            // The latch is released only in onPostExecute on the main thread, so this returns only
            // after the main thread has run that step.
            mReadWaitLatch.await();
            result = true;
        } catch (InterruptedException e) {
            /* don't care */
        }
        return result;
    }

    /**
     * Reports mIsUserSettingLoaded, which is set during the background read, so it can be true
     * before onLoaded has notified first-load listeners.
     */
    public synchronized boolean isLoaded() {
        return mIsUserSettingLoaded;
    }

    public synchronized boolean isPreviewDisable() {
        return mIsPreviewDisable;
    }

    public synchronized boolean isFirstTimeDisclaimerShown() {
        return mFirstTimeDisclaimerShown;
    }

    public synchronized boolean isPermissionDuidReadProviderGranted() {
        return mIsPermissionDuidReadProviderGranted;
    }

    public synchronized boolean isOnlineMode() {
        return mOnlineMode;
    }

    /**
     * True only when online mode is on and network usage has been accepted.
     */
    public synchronized boolean isGracenoteEnabled() {
        return mOnlineMode && mIsNetworkUsageAccepted;
    }

    public synchronized boolean isBannerHidden() {
        return mIsBannerHidden;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored text is not the name of a PlayMode
     * constant.
     */
    public synchronized PlayMode getPlayMode() {
        return PlayMode.valueOf(mPlayMode);
    }

    public synchronized SortType getFolderSortType() {
        return SortType.valueOf(mFolderSortType);
    }

    public synchronized SortType getCameraSortType() {
        return SortType.valueOf(mCameraSortType);
    }

    public synchronized SortType getOdekakeSortType() {
        return SortType.valueOf(mOdekakeSortType);
    }

    /**
     * Maps a sort key to its field, using the same keys as writeSortTypeAsync; any other key
     * throws.
     */
    public synchronized SortType getSortType(final String key) {
        final SortType sortType;
        if ("folder_sort_type_prefs".equals(key)) {
            sortType = SortType.valueOf(mFolderSortType);
        } else if ("camera_sort_type_prefs".equals(key)) {
            sortType = SortType.valueOf(mCameraSortType);
        } else if ("odekake_sort_type_prefs".equals(key)) {
            sortType = SortType.valueOf(mOdekakeSortType);
        } else {
            throw new IllegalArgumentException("Invalid pref key");
        }
        return sortType;
    }

    public synchronized boolean isBackgroundPlay() {
        return mIsBackgroundPlay;
    }

    public synchronized boolean isStreamingVideoDialogNotShowAgain() {
        return mStreamingVideoDialogNotShowAgain;
    }

    public synchronized boolean isWOLNotificationDialogNotShowAgain() {
        return mWOLNotificationDialogNotShowAgain;
    }

    public synchronized boolean isVUAvailable() {
        return mIsVUAvailable;
    }

    public synchronized SubtitleSetting getSubtitleSetting() {
        return mSubtitleSetting;
    }

    public synchronized MoviesDebugSetting getDebugSetting() {
        return mDebugSetting;
    }

    public synchronized boolean isSetupChannelSetting() {
        return mIsChannelSetting;
    }

    public synchronized boolean isStaminaModeDialogNotShowAgain() {
        return mIsStaminaModeDialogNotShowAgain;
    }

    public synchronized boolean isVUUserPreviewRestrictedToWifi() {
        return mIsVUUserPreviewRestrictedToWifi;
    }

    public synchronized boolean isVUUserCommercialRestrictedToWifi() {
        return mIsVUUserCommercialRestrictedToWifi;
    }

    public synchronized boolean isWifiDialogForPurchaseNotShowAgain() {
        return mIsWifiDialogForPurchaseNotShowAgain;
    }

    public synchronized boolean isVUWelcomeBannerNotShowAgain() {
        return mIsVUWelcomeBannerNotShowAgain;
    }

    public synchronized long getHideBannerUntilTime() {
        return mHideBannerUntilTime;
    }

    public synchronized int getUpdateBannerShowSetting() {
        return mUpdateBannerShowSetting;
    }

    public synchronized int getBrowserTabPageId() {
        return mBrowserTabPageId;
    }

    public synchronized int getCustomizationBannerShowSetting() {
        return mCustomizationBannerShowSetting;
    }

    public synchronized boolean shouldAskVUStorageLocation() {
        return mAskVUStorageLocation;
    }

    public synchronized int getVUStorageLocation() {
        return mVUStorageLocation;
    }

    public synchronized String getVUBirthday() {
        return mVUBirthday;
    }

    /**
     * Returns -1 for a root with no recorded level, including before loading has filled the map.
     */
    public synchronized int getBrowserGridZoomLevel(Uri rootUri) {
        Integer offset = mBrowserGridZoomLevels.get(rootUri);
        return offset == null ? -1 : offset.intValue();
    }

    public synchronized boolean isUserLearnedDrawer() {
        return mIsUserLearnedDrawer;
    }

    public synchronized boolean isNetworkUsageAccepted() {
        return mIsNetworkUsageAccepted;
    }

    public synchronized boolean isNetworkUsageNotShowAgain() {
        return mIsNetworkUsageNotShowAgain;
    }

    public synchronized boolean isOpenPlayerControllerExpand() {
        return mIsOpenPlayerControllerExpand;
    }

    public synchronized boolean isVULinkAvailable() {
        return mIsVULinkAvailable;
    }

    public synchronized boolean isFirstTimeWelcomeScreenShown() {
        return mIsFirstTimeWelcomeScreenShown;
    }

    public synchronized boolean isMyStreamStopAnnounceDone() {
        return mIsMyStreamStopAnnounceDone;
    }

    /**
     * Play mode kind.
     */
    public enum PlayMode {
        /**
         * Constants are stored by name, so renaming one makes values already stored fail valueOf.
         */
        PLAY_MODE_ONE,
        PLAY_MODE_SEQUENTIAL,
        PLAY_MODE_SEQUENTIAL_REPEAT,
        PLAY_MODE_ONE_REPEAT;

        /**
         * Enum.valueOf throws IllegalArgumentException for an unknown name and
         * NullPointerException for null.
         */
        public static PlayMode getPlayMode(String playModeString) {
            return valueOf(playModeString);
        }
    }

    /**
     * Int codes stored for the banner show settings; NONE is the default both in readValues and in
     * the version 0 migration.
     */
    public static class UpdateBannerShowSetting {
        public static final int NONE = 0;
        public static final int NOT_SHOW_AGAIN = 1;
        public static final int HIDE_UNTIL_TIME = 2;
    }

    /**
     * Called by SharedPreferences for changes to the store, including this class's own apply
     * calls; it only forwards the key.
     */
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences,
            final String key) {
        notifyOnSharedPreferenceChanged(sharedPreferences, key);
    }

    /**
     * Copies the listener list under its own lock and calls the listeners outside it. A listener
     * may then add or remove listeners during the callback without a
     * ConcurrentModificationException, and a slow listener does not block registration.
     */
    private void notifyOnSharedPreferenceChanged(final SharedPreferences sharedPreferences,
            final String key) {
        final List<UserSettingListener> userSettingListenerListTemp;
        synchronized (mUserSettingListenerList) {
            userSettingListenerListTemp = new ArrayList<UserSettingListener>(mUserSettingListenerList);
        }
        for (UserSettingListener listener : userSettingListenerListTemp) {
            listener.onSharedPreferenceChanged(key);
        }
    }

    /**
     * Runs once, on the main thread, from onPostExecute. The flag and the snapshot are taken under
     * the instance lock that addFirstLoadListener also uses, so each listener is called either
     * here or by its own post, never both.
     */
    private void onLoaded() {
        final List<OnFirstLoadedListener> firstLoadedListenerListTemp;
        synchronized (this) {
            mIsLoaded = true;
            firstLoadedListenerListTemp = new ArrayList<OnFirstLoadedListener>(
                    mOnFirstLoadedListenerList);
        }
        for (OnFirstLoadedListener listener : firstLoadedListenerListTemp) {
            // addFirstLoadListener accepts null, so null entries can be in the list and are
            // skipped here.
            if (listener != null) {
                listener.onFirstLoaded(this);
            }
        }
    }

    /**
     * Registers a listener that is notified when a stored preference value changes.
     *
     * @param setListenerData the listener.
     */
    public void addListener(UserSettingListener setListenerData) {
        // Uses the list's own monitor, not the instance lock, so registration does not wait for
        // the background load.
        synchronized (mUserSettingListenerList) {
            mUserSettingListenerList.add(setListenerData);
        }
    }

    public void removeListener(UserSettingListener setListenerData) {
        synchronized (mUserSettingListenerList) {
            mUserSettingListenerList.remove(setListenerData);
        }
    }

    /**
     * Listener to get the load completed event. The callback is delivered on the main thread;
     * if loading has already finished it is posted immediately.
     *
     * @param setListenerData the listener.
     */
    public void addFirstLoadListener(final OnFirstLoadedListener setListenerData) {
        // Listeners stay in the list after being called; removeFirstLoadListener is the only way
        // to drop them.
        final boolean execute;
        // Reading mIsLoaded and adding the listener under one lock pairs with onLoaded: a listener
        // added before loading ends joins onLoaded's snapshot, and one added after sees execute
        // true and is posted. This block waits while the background load holds the instance lock.
        synchronized (this) {
            execute = mIsLoaded;
            mOnFirstLoadedListenerList.add(setListenerData);
        }
        if (execute && setListenerData != null) {
            // A Handler on the main looper makes late listeners receive the callback on the main
            // thread, as onLoaded's listeners do, and never from inside the caller's stack.
            final Handler handler = new Handler(mContext.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    setListenerData.onFirstLoaded(UserSetting.this);
                }
            });
        }
    }

    /**
     * Takes the instance lock, so it waits for the load; removal does not cancel a call already
     * captured in onLoaded's snapshot or already posted.
     */
    public void removeFirstLoadListener(final OnFirstLoadedListener setListenerData) {
        synchronized (this) {
            mOnFirstLoadedListenerList.remove(setListenerData);
        }
    }
}
