/*
 * Serves browser data through one content provider authority, mixing local SQLite tables
 * (collection, category, folder, category_locale) with cursors built on top of other providers.
 * onCreate opens the database helper and rewrites the presets when the stored locale differs. It
 * then creates one ObserverProxy per upstream URI on a main-thread Handler and registers
 * user-setting listeners. Each query is routed first by its UriMatcher code, then by the type or
 * category id compared with PresetIdHolder values, and the chosen cursor receives the matching
 * proxies. Whether the network-dependent managers exist, and whether dynamic categories are
 * queried, depends on network-usage acceptance. applyBatch runs all operations in a single
 * database transaction.
 */
package com.sonyericsson.video.browser.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sonyericsson.dtcpctrl.DtcpIpStore;
import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.portal.provider.shortcut.ShortcutAppAvailability;
import com.sonyericsson.video.browser.provider.cursor.SafeNotifyMergeCursor;
import com.sonyericsson.video.common.PlatformApi;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.contentplugin.PluginProvider;
import com.sonyericsson.video.history.provider.PlaybackHistoryUris;
import com.sonyericsson.video.metadata.provider.vu.VUMediaStore;
import com.sonyericsson.video.vu.VUStoreProviderHelper;
import com.velnenor.video.aggregation.AggregationStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Provides collections, categories, items, banners and menu entries for the video browser.
 */
public class BrowserProvider extends ContentProvider {
    /**
     * Compared with the row id returned by insertWithOnConflict, which SQLiteDatabase sets to -1
     * when the insert fails; in that case the insert methods return a null URI.
     */
    private static final long INVALID_ID = -1;

    /**
     * Maps URIs of this provider's authority to the MATCH_ codes below, and answers NO_MATCH (-1)
     * for anything else. In the patterns, "#" matches only a numeric path segment.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Codes returned by sUriMatcher. Each of query, insert, update and delete compares them in an
     * if-chain and throws IllegalArgumentException for any code it does not handle, so every
     * operation serves only a subset of these codes.
     */
    private static final int MATCH_COLLECTIONS = 1;
    private static final int MATCH_CATEGORIES = 2;
    private static final int MATCH_ITEMS = 3;
    private static final int MATCH_CHILD_ITEMS = 4;
    private static final int MATCH_FOLDER_STORE = 5;
    private static final int MATCH_BANNERS = 6;
    private static final int MATCH_BANNER_ITEM = 7;
    private static final int MATCH_VU_TV_SERIES = 8;
    private static final int MATCH_MENU = 9;
    private static final int MATCH_ACCOUNT_INFO = 10;
    private static final int MATCH_EXTENSION_APP = 11;

    /**
     * Used by queryInternalMemory so that only folder rows whose availability column is 1 are
     * listed.
     */
    private static final String FOLDER_SELECTION = "availability = 1";

    /**
     * Appended by buildSelectionWithVULocalSelection when network usage is not accepted, so that
     * only rows with a local_video_id other than -1 are returned.
     */
    private static final String VU_LOCAL_SELECTION = "local_video_id<>-1";

    /**
     * Used by queryCollections only when the caller passes a null projection.
     */
    private static final String[] DEFAULT_COLLECTION_PROJECTION = new String[] {
        "_id",
        "title",
        "availability",
        "categories_uri",
        "no_item_text",
        "no_item_description",
        "screen_event_info"
    };

    /**
     * Default columns for the menu and extension_app queries when the projection is null; the
     * shortcut cursor factories receive this array and build rows with these columns.
     */
    private static final String[] DEFAULT_MENU_PROJECTION = {
        "_id",
        "title",
        "group_id",
        "availability",
        "icon",
        "intent",
        "restricted_offline_access",
        "component_name",
        "track_event_info"
    };

    /**
     * Sent to the VUMediaStore video URI by queryVUMyVideos in place of the caller's projection;
     * the caller's columns are never forwarded there.
     */
    private static final String[] VU_MY_VIDEOS_PROJECTION = {
        "_id",
        "class_id",
        "title",
        "display_thumbnail",
        "duration",
        "bookmark",
        "date_expiration",
        "played_timestamp",
        "local_video_id",
        "_data",
        "date_added",
        "first_play_expiration",
        "abs_id",
        "first_playing",
        "num_of_dl_items",
        "size",
        "product_id",
        "tv_season_order",
        "tv_series",
        "tv_episode_number",
        "title"
    };

    /**
     * Columns requested from the feed channel items URI before the rows are wrapped by
     * CustomizedCategoryItemCursor.
     */
    private static final String[] CHANNEL_ITEMS_DEFAULT_PROJECTION = {
        "_id",
        "images",
        "videos",
        "actions",
        "title",
        "last_updated",
        "copyright_holder",
        "category",
        "genres"
    };

    /**
     * Columns read from the folder table both for the internal memory list and for the lookup of a
     * single child folder by _id.
     */
    private static final String[] FOLDER_PROJECTION = {
        "_id",
        "path",
        "title",
        "num_of_contents",
        "thumbnail",
        "poster_paths",
        "intent",
        "type",
        "availability",
        "track_event_info",
        "number_of_available_contents"
    };

    /**
     * Columns requested from the plugin provider's banner URI before VUBannerCursor wraps the
     * rows.
     */
    private static final String[] BANNER_PROJECTION = {
        "_id",
        "class",
        "class_id",
        "thumbnail",
        "_data",
        "action",
        "mime_type"
    };

    static {
        // The code reads the first "#" of a types path as the type id (UriIdParser.getFirstId),
        // the second as the category id (getSecondId) and the third as the child folder or banner
        // id (getThirdId), as the query and delete branches show.
        sUriMatcher.addURI("com.sonyericsson.video.browser.provider.BrowserProvider",
                "collections", MATCH_COLLECTIONS);
        sUriMatcher.addURI("com.sonyericsson.video.browser.provider.BrowserProvider",
                "types/#/categories", MATCH_CATEGORIES);
        sUriMatcher.addURI("com.sonyericsson.video.browser.provider.BrowserProvider",
                "types/#/categories/#/items", MATCH_ITEMS);
        sUriMatcher.addURI("com.sonyericsson.video.browser.provider.BrowserProvider",
                "types/#/categories/#/child/#/items", MATCH_CHILD_ITEMS);
        sUriMatcher.addURI("com.sonyericsson.video.browser.provider.BrowserProvider",
                "folder", MATCH_FOLDER_STORE);
        sUriMatcher.addURI("com.sonyericsson.video.browser.provider.BrowserProvider",
                "types/#/categories/#/banners", MATCH_BANNERS);
        sUriMatcher.addURI("com.sonyericsson.video.browser.provider.BrowserProvider",
                "types/#/categories/#/banners/#", MATCH_BANNER_ITEM);
        sUriMatcher.addURI("com.sonyericsson.video.browser.provider.BrowserProvider",
                "vu_tv_series", MATCH_VU_TV_SERIES);
        sUriMatcher.addURI("com.sonyericsson.video.browser.provider.BrowserProvider",
                 "menu", MATCH_MENU);
        sUriMatcher.addURI("com.sonyericsson.video.browser.provider.BrowserProvider",
                 "account_info", MATCH_ACCOUNT_INFO);
        sUriMatcher.addURI("com.sonyericsson.video.browser.provider.BrowserProvider",
                 "extension_app", MATCH_EXTENSION_APP);
    }

    /**
     * Holds the SQLite database behind every local table read and write, including the transaction
     * opened in applyBatch.
     */
    private BrowserDatabaseHelper mDatabaseHelper;

    /**
     * Each proxy is built in onCreate for one upstream URI on mUpdateHandler and is handed to the
     * cursors created for that source. mDtcpIpStoreObserver stays null when the DTCP-IP store API
     * is absent; queryOdekakeVideo returns null in that case before it would use the proxy.
     */
    private ObserverProxy mVUProviderObserver;
    private ObserverProxy mCategoryObserver;
    private ObserverProxy mMenuObserver;
    private ObserverProxy mMediaStoreObserver;
    private ObserverProxy mDtcpIpStoreObserver;
    private ObserverProxy mDlnaItemsStoreObserver;
    private ObserverProxy mFolderStoreObserver;
    private ObserverProxy mHistoryObserver;
    private ObserverProxy mTopItemsObserver;

    /**
     * Created in onCreate. It is refreshed by queryInternalMemory before each read of the folder
     * table, builds the internal memory cursor and returns the contents of a child folder.
     */
    private FolderStoreUpdater mFolderStoreUpdater;

    /**
     * Created only by setupDynamicCategoryManager, so it is null until network usage has been
     * accepted. While it is null, item queries for the channel type return null. shutdown stops it
     * and clears the field.
     */
    private MyStreamManager mMyStreamManager;
    private AccountInfoObserver mAccountInfoObserver;
    /**
     * Built in onCreate with mAccountInfoObserver and shared by the service category, menu, item
     * and banner queries, so all customized cursors read the same account state.
     */
    private CustomizedCategoryCursorFactory mCustomizedCategoryCursorFactory;
    private TopItemsUpdater mTopItemsUpdater;

    // Main handler
    private Handler mUpdateHandler;

    /**
     * Non-null only while network usage is accepted. It is created in onCreate or by the settings
     * listener, and the listener shuts it down and sets it to null when acceptance is withdrawn.
     * It is passed, possibly null, to the customized cursor factory.
     */
    private DynamicCategoryManager mCustomizationCategoryManager;

    /**
     * Last channel availability applied by updateChannelVisibilitySync. It starts as false, so the
     * first collections query that finds channels available performs a synchronous update, while a
     * query that finds them unavailable changes nothing.
     */
    private boolean mIsChannelAvailable;

    /**
     * Reacts only to the three preference keys that change which categories may be shown; any
     * other key is ignored. For those keys it re-evaluates the customized categories first, then
     * the VU category visibility and the channel visibility.
     */
    private final UserSetting.UserSettingListener mUserSettingListener =
            new UserSetting.UserSettingListener() {

        @Override
        public void onSharedPreferenceChanged(String key) {
            if ("is_network_usage_accepted_prefs".equals(key)
                    || "is_vu_link_available_prefs".equals(key)
                    || "is_permission_duid_read_provider_deny_prefs".equals(key)) {
                // The context is read once and shared by both CategoryListUpdater calls; the
                // channel update also receives the main handler.
                Context context = getContext();
                updateCustomizedCategoriesVisibility();
                CategoryListUpdater.updateVUCategoriesVisibility(context);
                CategoryListUpdater.updateChannelVisibility(context, mUpdateHandler);
            }
        }

        // When network usage is accepted, the manager is created if it is missing and asked to
        // notify. When acceptance is withdrawn, an existing manager still notifies before it is
        // shut down, so that observers of its URIs re-query. The field is then cleared, and later
        // queries see the manager as absent.
        private void updateCustomizedCategoriesVisibility() {
            boolean isAbleToQueryCustomizedCategory = getUserSetting().isNetworkUsageAccepted();

            if (isAbleToQueryCustomizedCategory) {
                setupDynamicCategoryManager();
                mCustomizationCategoryManager.doNotify();
            } else if (mCustomizationCategoryManager != null) {
                mCustomizationCategoryManager.doNotify();
                mCustomizationCategoryManager.shutdown();
                mCustomizationCategoryManager = null;
            }
        }

    };

    /**
     * Startup order matters here: the database helper is needed by isLocaleChanged and the preset
     * writer, and the handler must exist before the visibility updates, the observers and the
     * folder updater, all of which receive it. Returning true reports that the provider loaded.
     */
    @Override
    public boolean onCreate() {
        mDatabaseHelper = new BrowserDatabaseHelper(getContext());

        // isLocaleChanged also records the current locale. Presets are deleted only when the
        // stored locale differs or none was stored yet, while write runs on every start.
        if (isLocaleChanged(Locale.getDefault().toString())) {
            BrowserPresetWriter.delete(this);
        }
        BrowserPresetWriter.write(this);

        // Created on the thread that runs onCreate, which for a content provider is the main
        // thread; the observers, the folder updater and the visibility updates use this handler.
        mUpdateHandler = new Handler();

        // Computes category visibility once at start; onConfigurationChanged repeats this after a
        // locale change.
        updateCategoriesVisibility(mUpdateHandler);

        // Each proxy pairs the handler, the resolver and one watched URI. The cursors built in the
        // query paths receive these proxies, so changes at the source reach clients through the
        // cursors.
        ContentResolver cr = getContext().getContentResolver();
        mVUProviderObserver = new ObserverProxy(
                mUpdateHandler,
                cr,
                VUMediaStore.Video.CONTENT_URI);
        mCategoryObserver = new ObserverProxy(
                mUpdateHandler,
                cr,
                BrowserUris.Default.getCategoriesUri());
        mMenuObserver = new ObserverProxy(
                mUpdateHandler,
                cr,
                BrowserUris.getMenuUri());
        mMediaStoreObserver = new ObserverProxy(
                mUpdateHandler,
                cr,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

        // The DTCP-IP observer is created only when the platform API reports the store as
        // available; otherwise its field stays null.
        if (PlatformApi.DTCPIP_STORE.isAvailable()) {
            mDtcpIpStoreObserver = new ObserverProxy(
                    mUpdateHandler,
                    cr,
                    DtcpIpStore.EXTERNAL_CONTENT_URI);
        }
        mDlnaItemsStoreObserver = new ObserverProxy(
                mUpdateHandler,
                cr,
                getDlnaStoreUri());
        mFolderStoreObserver = new ObserverProxy(
                mUpdateHandler,
                cr,
                FolderStore.getFolderStoreUri());
        mHistoryObserver = new ObserverProxy(
                mUpdateHandler,
                cr,
                PlaybackHistoryUris.getHistoryUri());

        // Watches the items URI of the top items preset category, the same URI under which the top
        // items query is made.
        mTopItemsObserver = new ObserverProxy(
                mUpdateHandler,
                cr,
                BrowserUris.Default.getItemsUri(PresetIdHolder.getInstance(getContext())
                        .getTopItems()));

        // Shared by the customized cursor factory, the stream manager, the VU banner cursor and
        // the account_info query and update paths.
        mAccountInfoObserver = new AccountInfoObserver();

        mCustomizedCategoryCursorFactory = new CustomizedCategoryCursorFactory(
                getContext(),
                mAccountInfoObserver);

        // Setting changes for the network, VU link and permission keys are handled from here on;
        // shutdown removes this listener.
        getUserSetting().addListener(mUserSettingListener);
        // This one-shot listener removes itself after its first call, so VU category visibility is
        // recomputed exactly once, when settings finish loading.
        getUserSetting().addFirstLoadListener(new UserSetting.OnFirstLoadedListener() {

            @Override
            public void onFirstLoaded(UserSetting setting) {
                CategoryListUpdater.updateVUCategoriesVisibility(getContext());
                getUserSetting().removeFirstLoadListener(this);
            }

        });

        // Stopped in shutdown; it serves the top items query.
        mTopItemsUpdater = new TopItemsUpdater(getContext());

        //Create FolderStoreUpdater
        mFolderStoreUpdater = new FolderStoreUpdater(this, mUpdateHandler);

        // The dynamic category and stream managers exist from the start only when network usage is
        // already accepted; otherwise the settings listener creates them later.
        if (isAbleToQueryCustomizedCategory()) {
            setupDynamicCategoryManager();
        }

        return true;
    }

    /**
     * Builds an authority-only content URI with no path; mDlnaItemsStoreObserver watches it.
     */
    private Uri getDlnaStoreUri() {
        Uri uri = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("com.velnenor.dlna.provider.cds")
               .build();

        return uri;
    }

    /**
     * Safe to call repeatedly: each manager is created only when its field is null, so calls from
     * the settings listener reuse existing instances. The dynamic category manager is given the
     * Service categories URI and the menu URI to notify.
     */
    private void setupDynamicCategoryManager() {
        if (mCustomizationCategoryManager == null) {
            Uri[] notifyUris = new Uri[2];
            notifyUris[0] = BrowserUris.Service.getCategoriesUri();
            notifyUris[1] = BrowserUris.getMenuUri();
            mCustomizationCategoryManager = new DynamicCategoryManager(
                    getContext(),
                    notifyUris,
                    null);
        }
        if (mMyStreamManager == null) {
            mMyStreamManager = new MyStreamManager(getContext(),
                    mCustomizedCategoryCursorFactory,
                    mAccountInfoObserver);
        }
    }

    /**
     * Stops the top items updater, detaches the settings listener, then stops the optional
     * managers if they exist. The stream manager field is cleared, while the dynamic category
     * manager field keeps its reference.
     */
    @Override
    public void shutdown() {
        mTopItemsUpdater.shutdown();
        getUserSetting().removeListener(mUserSettingListener);
        if (mCustomizationCategoryManager != null) {
            mCustomizationCategoryManager.shutdown();
        }
        if (mMyStreamManager != null) {
            mMyStreamManager.shutdown();
            mMyStreamManager = null;
        }
        super.shutdown();
    }

    /**
     * No MIME type is reported for any URI.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Forwards to the cancellable overload with a null CancellationSignal.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return query(uri, projection, selection, selectionArgs, sortOrder, null);
    }

    /**
     * Dispatches on the matcher code. Every non-null result gets the request URI as its
     * notification URI, so a client cursor reloads when notifyChange is sent for that URI, as
     * update does after changing rows. A null result, for example from an unknown type id, is
     * returned without one.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder,
            CancellationSignal cancellationSignal) {
        Cursor ret;
        int match = sUriMatcher.match(uri);
        if (match == MATCH_COLLECTIONS) {
            // Channel availability is checked synchronously before the collection table is read,
            // so the returned rows already reflect any change in availability.
            updateChannelVisibilitySync();
            ret = queryCollections(projection, selection, selectionArgs, sortOrder,
                    cancellationSignal);
        } else if (match == MATCH_CATEGORIES) {
            ret = queryCategories(uri, projection, selection, selectionArgs, sortOrder,
                    cancellationSignal);
        } else if (match == MATCH_ITEMS) {
            ret = queryCategoryItems(uri, projection, selection, selectionArgs, sortOrder,
                    cancellationSignal);
        } else if (match == MATCH_CHILD_ITEMS) {
            // The second path id is passed as the category and the third as the child folder; only
            // the internal memory category supports children.
            ret = queryCategoryChildItems(
                    UriIdParser.getSecondId(uri),
                    UriIdParser.getThirdId(uri),
                    selection, selectionArgs, sortOrder, cancellationSignal);
        } else if (match == MATCH_BANNERS) {
            // The banner category comes from the second id of "types/#/categories/#/banners".
            final long categoryId = UriIdParser.getSecondId(uri);
            ret = queryBanner(categoryId, projection, selection, selectionArgs, sortOrder,
                    cancellationSignal);
        } else if (match == MATCH_VU_TV_SERIES) {
            // Ignores the projection, selection and sort order and returns the cursor from
            // VUTvShowsCursorCreator.
            ret = queryVUTvSeries();
        } else if (match == MATCH_MENU) {
            ret = queryMenu(uri, projection, selectionArgs, cancellationSignal);
        } else if (match == MATCH_ACCOUNT_INFO) {
            ret = mAccountInfoObserver.createAccountInfoCursor();
        } else if (match == MATCH_EXTENSION_APP) {
            ret = queryExtensionApp(projection, selection, selectionArgs, sortOrder,
                    cancellationSignal);
        } else {
            // Also reached by the folder and banner-item URIs, which query does not serve.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (ret != null) {
            ret.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return ret;
    }

    /**
     * No notifyChange is sent here. The vu_tv_series, item and folder branches all return null, so
     * only collection and category inserts yield a URI.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri ret = null;
        int match = sUriMatcher.match(uri);
        if (match == MATCH_COLLECTIONS) {
            ret = insertCollections(values);
        } else if (match == MATCH_CATEGORIES) {
            ret = insertCategories(values);
        } else if (match == MATCH_ITEMS) {
            ret = insertCategoryId(uri, values);
        } else if (match == MATCH_FOLDER_STORE) {
            ret = insertFolderStore(values);
        } else if (match == MATCH_VU_TV_SERIES) {
            //Nothing to do
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return ret;
    }

    /**
     * Sends notifyChange on the same URI only when at least one row or entry is reported as
     * changed, so an update that changes nothing leaves observers untouched.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int ret;
        int match = sUriMatcher.match(uri);
        if (match == MATCH_COLLECTIONS) {
            ret = updateCollections(values, selection, selectionArgs);
        } else if (match == MATCH_CATEGORIES) {
            ret = updateCategories(values, selection, selectionArgs);
        } else if (match == MATCH_FOLDER_STORE) {
            ret = updateFolder(values, selection, selectionArgs);
        } else if (match == MATCH_ACCOUNT_INFO) {
            ret = updateAccountInfo(values);
        } else if (match == MATCH_EXTENSION_APP) {
            ret = updateExtensionAppAvailability(values, selectionArgs);
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (ret > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return ret;
    }

    /**
     * Unlike update, no notifyChange is sent after a delete. The vu_tv_series branch leaves the
     * count at 0.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int ret = 0;
        int match = sUriMatcher.match(uri);
        if (match == MATCH_COLLECTIONS) {
            ret = deleteCollections(selection, selectionArgs);
        } else if (match == MATCH_CATEGORIES) {
            ret = deleteCategories(selection, selectionArgs);
        } else if (match == MATCH_ITEMS) {
            ret = deleteCategoryId(uri, selection, selectionArgs);
        } else if (match == MATCH_FOLDER_STORE) {
            ret = deleteFolderStore(selection, selectionArgs);
        } else if (match == MATCH_VU_TV_SERIES) {
            //Nothing to do
        } else if (match == MATCH_BANNER_ITEM) {
            ret = deleteBanner(UriIdParser.getSecondId(uri),
                    UriIdParser.getThirdId(uri),
                    selection, selectionArgs);
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return ret;
    }

    /**
     * Runs super.applyBatch, which calls this provider's insert, update and delete, inside one
     * transaction on the helper's writable database, so those table writes commit together. If any
     * operation throws, setTransactionSuccessful is skipped and endTransaction rolls every write
     * back. Account and extension app updates do not write to this database, so the rollback does
     * not cover them.
     */
    @Override
    public ContentProviderResult[] applyBatch(
        ArrayList<ContentProviderOperation> operations)
        throws OperationApplicationException {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        db.beginTransaction();
        ContentProviderResult[] result;
        try {
            result = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * When the new locale differs from the stored one, the presets are deleted and rewritten, and
     * visibility is then computed again for the rewritten categories.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (isLocaleChanged(newConfig.locale.toString())) {
            BrowserPresetWriter.delete(this);
            BrowserPresetWriter.write(this);
            updateCategoriesVisibility(mUpdateHandler);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Updates categories visibility.
     * @param mainHandler The handler.
     */
    private void updateCategoriesVisibility(Handler mainHandler) {
        // Applies VU, device, optional DTCP-IP folder and channel visibility in turn; the folder
        // update runs only when the platform API exists.
        Context context = getContext();
        CategoryListUpdater.updateVUCategoriesVisibility(context);
        CategoryListUpdater.updateDevicesVisibility(context, mainHandler);
        if (PlatformApi.DTCPIP_STORE.isAvailable()) {
            CategoryListUpdater.updateOdekakeFolderVisibility(context, mainHandler);
        }
        CategoryListUpdater.updateChannelVisibility(context, mainHandler);
    }

    /**
     * Falls back to DEFAULT_COLLECTION_PROJECTION for a null projection; the selection, arguments
     * and sort order are passed through unchanged.
     */
    private Cursor queryCollections(String[] projection, String selection,
            String[] selectionArgs, String sortOrder,
            CancellationSignal cancellationSignal) {

        final SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("collection");
        return qb.query(db,
                projection == null ? DEFAULT_COLLECTION_PROJECTION : projection,
                selection, selectionArgs,
                null, null, sortOrder,
                null, cancellationSignal);
    }

    /**
     * The first path id picks the default, channel or service category source. Any other type id
     * leaves the result null.
     */
    private Cursor queryCategories(Uri uri, String[] projection, String selection,
            String[] selectionArgs,
            String sortOrder, CancellationSignal cancellationSignal) {
        Cursor ret = null;
        final long typeId = UriIdParser.getFirstId(uri);

        if (typeId == PresetIdHolder.getInstance(getContext()).getTypeDefault()) {
            ret = queryDefaultCategories(uri, projection, selection, selectionArgs, sortOrder,
                    cancellationSignal);
        } else if (typeId == PresetIdHolder.getInstance(getContext()).getTypeChannel()) {
            ret = queryChannelCategories(uri, projection, selection, selectionArgs, sortOrder,
                    cancellationSignal);
        } else if (typeId == PresetIdHolder.getInstance(getContext()).getTypeService()) {
            ret = queryServiceCategories(uri, projection, selection, selectionArgs, sortOrder,
                    cancellationSignal);
        }
        return ret;
    }

    private Cursor queryDefaultCategories(Uri uri, String[] projection,
            String selection,
            String[] selectionArgs, String sortOrder,
            CancellationSignal cancellationSignal) {
        // category_ids is a comma-separated list of ids; for example "?category_ids=4, 9"
        // restricts the result to _id IN (4,9).
        String categoryIds = uri.getQueryParameter("category_ids");
        return queryPresetCategoryCursorWrapper(uri, projection, selection, categoryIds,
                selectionArgs, sortOrder, null,
                cancellationSignal);
    }

    private Cursor queryChannelCategories(Uri uri, String[] projection,
            String selection,
            String[] selectionArgs, String sortOrder,
            CancellationSignal cancellationSignal) {
        // Channel categories ignore the projection, selection and sort order; the cursor is built
        // from the context alone.
        return ChannelCategoryCursor.create(getContext(), cancellationSignal);
    }

    private Cursor queryServiceCategories(Uri uri, String[] projection,
            String selection,
            String[] selectionArgs, String sortOrder,
            CancellationSignal cancellationSignal) {
        // The manager may be null here when network usage is not accepted.
        return mCustomizedCategoryCursorFactory
                .createCustomizedCategoryCursor(uri, cancellationSignal, true,
                        mCustomizationCategoryManager);
    }

    @SuppressWarnings("unused")
    private boolean isQueryForTop(String selection) {
        // Matches any selection containing show_in_top = 1 with optional spaces around "="; for
        // example "a=2 AND show_in_top =1" returns true, and an empty or null selection returns
        // false.
        return !TextUtils.isEmpty(selection) && selection.matches(".*show_in_top\\s*=\\s*1.*");
    }

    /**
     * Queries the preset categories and wraps the result in a PresetCategoryCursorWrapper.
     * @param uri            - the categories uri
     * @param projection     - the projection
     * @param selection      - selection statement not including category ids and availability
     * @param categoryIds    - category ids joined by ","
     * @param selectionArgs  - arguments of selection
     * @param sortOrder      - sort order
     * @param customizedCategoryCursor - customized category cursor
     * @param cancellationSignal       - cancellation signal
     * @return The cursor.
     */
    private Cursor queryPresetCategoryCursorWrapper(Uri uri, String[]projection,
            String selection, String categoryIds, String[] selectionArgs, String sortOrder,
            Cursor customizedCategoryCursor,
            CancellationSignal cancellationSignal) {

        // The caller's selection is wrapped and extended with id and availability filters. For
        // example, selection "show_in_top = 1" with ids "4,9" becomes "(show_in_top = 1) AND _id
        // IN (4,9) AND availability = 1". With no ids the result is "(show_in_top = 1) AND
        // availability = 1".
        selection = buildSelectionWithParameters(
                selection,
                categoryIds);

        final SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("category");

        Cursor categoryCursor = qb.query(
                db,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder,
                null,
                cancellationSignal);

        // The wrapper receives the user settings and mCategoryObserver along with the raw rows;
        // the customized category cursor parameter is not used.
        Cursor wrapper = new PresetCategoryCursorWrapper(
                categoryCursor, getUserSetting(), mCategoryObserver);
        return wrapper;
    }

    private Cursor queryMenu(Uri uri, String[] projection, String[] selectionArgs,
            CancellationSignal cancellationSignal) {

        // Ordering is
        // 1. static
        // 2. first shortcut
        // 3. dynamic
        // 4. shortcuts from the second one
        // 5. last items

        boolean needObserver = true;
        List<Cursor> list = new ArrayList<Cursor>();

        // The same projection, defaulted here when null, is shared by every section so that the
        // merged cursor has one column layout.
        projection = projection == null ? DEFAULT_MENU_PROJECTION : projection;

        // Static items
        Cursor staticCursor = createStaticMenuCursor(projection, selectionArgs, cancellationSignal);
        if (staticCursor != null) {
            list.add(staticCursor);
        }

        // first and second shortcuts
        Cursor onlyFirst = ShortcutCategoryCursorFactory.createShortcutCursor(getContext(),
                projection, true);
        if (onlyFirst != null) {
            if (onlyFirst.moveToFirst()) {
                // Got it
                list.add(onlyFirst);
            } else {
                onlyFirst.close();
            }
        }

        // Dynamic items. Do notify for them if static items is not available
        Cursor dynamicCursor = createDynamicMenuCursor(uri, projection, cancellationSignal,
                staticCursor == null ? needObserver : false);
        if (dynamicCursor != null) {
            list.add(dynamicCursor);
        }

        // With false, the shortcuts from the second one onward form the fourth section; an empty
        // result is closed and skipped, as for the first shortcut.
        Cursor fromSecond = ShortcutCategoryCursorFactory.createShortcutCursor(getContext(),
                projection, false);
        if (fromSecond != null) {
            if (fromSecond.moveToFirst()) {
                // Got it
                list.add(fromSecond);
            } else {
                fromSecond.close();
            }
        }

        // last items
        Cursor lastItemsCursor = new LastCategoryItemsCursor(getContext(), projection);
        // A constructor never yields null, so the last items section is always added.
        if (lastItemsCursor != null) {
            list.add(lastItemsCursor);
        }

        // SafeNotifyMergeCursor joins the sections in list order. The list always holds at least
        // the last items cursor, so merged is never null here.
        SafeNotifyMergeCursor merged = null;
        if (list.size() > 0) {
            Cursor[] cursors = new Cursor[list.size()];
            merged = new SafeNotifyMergeCursor(list.toArray(cursors));
        }

        return merged;
    }

    /*
     * create dynamic category menu cursor
     */
    private Cursor createDynamicMenuCursor(Uri uri, String[] projection,
            CancellationSignal cancellationSignal,
            boolean needObserver) {

        // Dynamic categories
        Cursor dynamicMenuCursor = null;

        // Stays null when network usage is not accepted or the factory gives nothing; in that case
        // queryMenu adds no dynamic section.
        Cursor customizedCategoryCursor = null;

        if (isAbleToQueryCustomizedCategory()) {
            customizedCategoryCursor = mCustomizedCategoryCursorFactory
                    .createCustomizedCategoryMenuCursor(
                            uri, cancellationSignal,
                            mCustomizationCategoryManager);
        }

        if (customizedCategoryCursor != null) {

            // Passing a proxy array ties the dynamic section to mMenuObserver; passing null leaves
            // it without an observer.
            if (needObserver) {
                // Need notify
                ObserverProxy[] proxys = new ObserverProxy[1];
                proxys[0] = mMenuObserver;
                dynamicMenuCursor = ShortcutCategoryCursorFactory
                        .createDynamicMenuCursor(customizedCategoryCursor, projection, proxys);
            } else {
                dynamicMenuCursor = ShortcutCategoryCursorFactory.
                        createDynamicMenuCursor(customizedCategoryCursor, projection, null);
            }
        }

        return dynamicMenuCursor;
    }

    /*
     * create static category menu cursor
     */
    private Cursor createStaticMenuCursor(String[] projection, String[] selectionArgs,
            CancellationSignal cancellationSignal) {

        // Reads the whole category table, with all columns, for the static menu.
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("category");

        final Resources res = getContext().getResources();

        // Static categories
        String selection =
                "order_in_menu!="
                + res.getInteger(R.integer.browser_preset_drawer_not_show);

        // Order by group id then menu order
        String sortOrder = "group_id ASC,order_in_menu ASC";

        // Rows whose order_in_menu equals the resource value browser_preset_drawer_not_show are
        // excluded. The rest are sorted by group_id, then by order_in_menu.
        final SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor categoryCursor = qb.query(db, null, selection,
                selectionArgs, null, null, sortOrder, null,
                cancellationSignal);

        Cursor staticCursor = null;
        if (categoryCursor == null) {
            // Do nothing;
        } else {
            // An empty category cursor is closed and null is returned. A non-empty one is wrapped
            // with the category and menu observers, and if the wrapper itself has no rows it is
            // closed and null is returned. queryMenu relies on this null to decide where the menu
            // observer goes.
            if (categoryCursor.moveToFirst()) {
                ObserverProxy[] proxys = new ObserverProxy[2];
                proxys[0] = mCategoryObserver;
                proxys[1] = mMenuObserver;
                staticCursor = ShortcutCategoryCursorFactory.createStaticMenuCursor(getContext(),
                        categoryCursor, projection,
                        proxys);
                if (!staticCursor.moveToFirst()) {
                    // Close an empty one
                    staticCursor.close();
                    staticCursor = null;
                }
            } else {
                // Close an empty one
                categoryCursor.close();
            }
        }
        return staticCursor;
    }

    private Cursor queryExtensionApp(String[] projection, String selection,
            String[] selectionArgs, String sortOrder,
            CancellationSignal cancellationSignal) {
        // The sort order and the cancellation signal are not passed to the factory; only the
        // projection, selection and arguments are.
        String[] menuProjection = projection == null ? DEFAULT_MENU_PROJECTION : projection;
        Cursor extensionAppCursor = ShortcutCategoryCursorFactory.createExtensionAppCursor(
                getContext(),
                menuProjection,
                selection, selectionArgs);
        return extensionAppCursor;
    }

    private Cursor queryCategoryItems(Uri uri, String[] projection,
            String selection,
            String[] selectionArgs, String sortOrder,
            CancellationSignal cancellationSignal) {
        Cursor ret = null;
        // The first path id picks the source for the category's items. The channel type depends on
        // mMyStreamManager, so it returns null until network usage is accepted, and an unknown
        // type returns null.
        final long typeId = UriIdParser.getFirstId(uri);

        if (typeId == PresetIdHolder.getInstance(getContext()).getTypeDefault()) {
            ret = queryDefaultCategoryItems(uri, projection, selection, selectionArgs, sortOrder,
                    cancellationSignal);
        } else if (typeId == PresetIdHolder.getInstance(getContext()).getTypeChannel()) {
            if (mMyStreamManager != null) {
                ret = mMyStreamManager.query(
                        uri,
                        projection,
                        selection,
                        selectionArgs,
                        sortOrder,
                        cancellationSignal);
            }
        } else if (typeId == PresetIdHolder.getInstance(getContext()).getTypeService()) {
            ret = queryServiceCategoryItems(uri, projection, selection, selectionArgs, sortOrder,
                    cancellationSignal);
        } else {
            // Do nothing
        }

        return ret;
    }

    private Cursor queryDefaultCategoryItems(Uri uri, String[] projection,
            String selection,
            String[] selectionArgs, String sortOrder,
            CancellationSignal cancellationSignal) {
        // The second path id is checked against each preset id in turn. Both VU My Videos presets
        // use the same query, and any id that is not a preset falls through to the dynamic
        // category items.
        final long categoryId = UriIdParser.getSecondId(uri);
        Cursor ret;
        if (categoryId == PresetIdHolder.getInstance(getContext()).getTopItems()) {
            ret = queryTopItems(cancellationSignal);
        } else if (categoryId == PresetIdHolder.getInstance(getContext()).getTopVUMyVideos()) {
            ret = queryVUMyVideos(selection, selectionArgs, sortOrder, cancellationSignal);
        } else if (categoryId == PresetIdHolder.getInstance(getContext()).getVUNewRelease()) {
            ret = VUNewReleaseCursor.create(getContext(), cancellationSignal);
        } else if (categoryId == PresetIdHolder.getInstance(getContext()).getVUMyVideos()) {
            ret = queryVUMyVideos(selection, selectionArgs, sortOrder,
                    cancellationSignal);
        } else if (categoryId == PresetIdHolder.getInstance(getContext()).getInternalMemory()) {
            ret = queryInternalMemory(cancellationSignal);
        } else if (categoryId == PresetIdHolder.getInstance(getContext()).getCameraVideo()) {
            ret = queryCameraVideo(sortOrder, cancellationSignal);
        } else if (categoryId == PresetIdHolder.getInstance(getContext()).getVUTvShow()) {
            ret = queryVUTvShows(selection, selectionArgs, sortOrder,
                    cancellationSignal);
        } else if (categoryId == PresetIdHolder.getInstance(getContext()).getOdekakeVideo()) {
            ret = queryOdekakeVideo(selection, sortOrder, cancellationSignal);
        } else if (categoryId == PresetIdHolder.getInstance(getContext()).getDlna()) {
            ret = queryDlnaItem(uri, sortOrder, cancellationSignal);
        } else if (categoryId == PresetIdHolder.getInstance(getContext()).getHistory()) {
            ret = queryHistoryVideo(getContext(), selection, sortOrder, cancellationSignal);
        } else {
            ret = queryDynamicCategoryItems(categoryId, cancellationSignal);
        }
        return ret;
    }

    private Cursor queryChannelCategoryItems(Uri uri, String[] projection,
            String selection,
            String[] selectionArgs, String sortOrder,
            CancellationSignal cancellationSignal) {
        final long channelId = UriIdParser.getSecondId(uri);

        // A null selection is replaced by the factory's age-limited selection; a caller's
        // selection is used as given.
        selection =
                selection == null ?
                        mCustomizedCategoryCursorFactory.createLimitedAgeSelection() :
                            selection;

        final ContentResolver resolver = getContext().getContentResolver();
        Cursor rawCursor = resolver.query(
                AggregationStore.getFeedChannelItemsUri(String.valueOf(channelId)),
                CHANNEL_ITEMS_DEFAULT_PROJECTION,
                selection,
                null,
                sortOrder,
                cancellationSignal);

        // The raw cursor is passed on even when it is null; the channel id is given as a string.
        return CustomizedCategoryItemCursor.create(getContext(), rawCursor,
                String.valueOf(channelId));
    }

    private Cursor queryServiceCategoryItems(Uri uri, String[] projection,
            String selection,
            String[] selectionArgs, String sortOrder,
            CancellationSignal cancellationSignal) {

        // Service categories use the same dynamic feed lookup as unknown default category ids,
        // keyed by the second path id.
        final long categoryId = UriIdParser.getSecondId(uri);
        return queryDynamicCategoryItems(categoryId, cancellationSignal);
    }

    private Cursor queryCategoryChildItems(long categoryId, long childId, String selection,
            String[] selectionArgs,
            String sortOrder, CancellationSignal cancellationSignal) {
        // Only the internal memory category has child folders; any other category id throws
        // IllegalArgumentException.
        if (categoryId == PresetIdHolder.getInstance(getContext()).getInternalMemory()) {
            return queryChildOfInternalMemory(categoryId, childId, sortOrder, cancellationSignal);
        }
        throw new IllegalArgumentException("Unsupported category ID:" + categoryId);
    }

    private Cursor queryTopItems(CancellationSignal cancellationSignal) {

        // The top items updater receives mTopItemsObserver inside a list, so the cursor it returns
        // is tied to the top items URI.
        List<ObserverProxy> proxyList = new ArrayList<ObserverProxy>();
        proxyList.add(mTopItemsObserver);

        return mTopItemsUpdater.query(proxyList, cancellationSignal);
    }

    private Cursor queryVUMyVideos(String selection, String[] selectionArgs, String sortOrder,
            CancellationSignal cancellationSignal) {
        final ContentResolver cr = getContext().getContentResolver();
        // Without network usage acceptance, the query is limited to videos with a local copy. For
        // example, "duration>0" becomes "(duration>0) AND local_video_id<>-1", and a null
        // selection becomes just "local_video_id<>-1".
        selection = !getUserSetting().isNetworkUsageAccepted()
                ? buildSelectionWithVULocalSelection(selection)
                        : selection;

        final Cursor rawCursor = cr.query(VUMediaStore.Video.CONTENT_URI,
                VU_MY_VIDEOS_PROJECTION,
                selection,
                selectionArgs,
                sortOrder,
                cancellationSignal);

        Cursor ret = null;
        // When the VU provider gives no cursor, null is returned rather than an empty wrapper.
        if (rawCursor != null) {
            ret = new VUContentCursor(getContext(), rawCursor, mVUProviderObserver);
        }
        return ret;
    }

    private String buildSelectionWithVULocalSelection(String original) {
        // An empty original returns the local filter alone; otherwise the original is wrapped in
        // parentheses so that its OR terms cannot escape the AND.
        return TextUtils.isEmpty(original) ? VU_LOCAL_SELECTION : "(" + original + ")" + " AND "
                + VU_LOCAL_SELECTION;
    }

    private Cursor queryVUTvShows(String selection, String[] selectionArgs, String sortOrder,
            CancellationSignal cancellationSignal) {
        // The selection, arguments, sort order and cancellation signal are ignored; the TV series
        // cursor is wrapped together with the VU provider observer.
        final Cursor rawCursor = queryVUTvSeries();
        return rawCursor == null ? null : new VUTvShowsCursor(getContext(),
                rawCursor, mVUProviderObserver);
    }

    private Cursor queryDynamicCategoryItems(long categoryId, CancellationSignal cancellationSignal) {
        Cursor cursor = null;
        // Returns null when network usage is not accepted; otherwise it builds the feed category
        // items URI from the decimal category id.
        boolean isAbleToQueryCustomizedCategory = isAbleToQueryCustomizedCategory();
        if (isAbleToQueryCustomizedCategory) {
            final Uri uri = AggregationStore.getFeedCategoryItemsUri(String.valueOf(categoryId));
            cursor = mCustomizedCategoryCursorFactory.createCustomizationCategoryItemsCursor(
                    uri,
                    cancellationSignal,
                    categoryId);
        }
        return cursor;
    }

    private Cursor queryInternalMemory(CancellationSignal cancellationSignal) {

        // The folder store updater runs before every read of the folder table, so the read follows
        // whatever it writes.
        mFolderStoreUpdater.update();

        final SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("folder");
        // Folders are sorted by type, then by title without regard to case, and filtered by
        // FOLDER_SELECTION; the caller's sort order is not used.
        String sortOrder = "type ASC, LOWER(title) ASC";
        Cursor folderCursor = qb.query(db, FOLDER_PROJECTION, FOLDER_SELECTION, null, null,
                null, sortOrder, null, cancellationSignal);

        Cursor ret = null;
        if (folderCursor != null) {
            ret = mFolderStoreUpdater.createInternalMemoryCursor(getContext(), folderCursor,
                    mFolderStoreObserver);
        }
        return ret;
    }

    private Cursor queryCameraVideo(String sortOrder, CancellationSignal cancellationSignal) {
        // The caller's sort order is forwarded, and the MediaStore observer is attached so that
        // changes in external video media refresh the cursor.
        return CameraVideoCursor.create(getContext(), sortOrder, cancellationSignal,
                mMediaStoreObserver);
    }

    private Cursor queryOdekakeVideo(String selection, String sortOrder,
            CancellationSignal cancellationSignal) {
        // Returns null when the DTCP-IP store API is unavailable, which is exactly the case in
        // which mDtcpIpStoreObserver was never created.
        return !PlatformApi.DTCPIP_STORE.isAvailable() ? null : new OdekakeVideoCursor.Builder(
                getContext())
        .setSelection(selection)
        .setSortOrder(sortOrder)
        .setCancellationSignal(cancellationSignal)
        .createPlaylistSeed()
        .setObserverProxy(mDtcpIpStoreObserver)
        .build();
    }

    private Cursor queryDlnaItem(Uri uri, String sortOrder,
            CancellationSignal cancellationSignal) {

        // The full request URI is passed on, so the DLNA cursor sees the category path and any
        // query parameters.
        return DlnaItemCursor.create(getContext(),
                uri, sortOrder,
                cancellationSignal,
                mDlnaItemsStoreObserver);
    }

    /**
     * Query playback history items from the playback history provider
     * @param context           the context
     * @param selection         A filter declaring which rows to return, formatted as an SQL WHERE
     *                          clause (excluding the WHERE itself). Passing null will return all
     *                          rows for the given URI.
     * @param sortOrder         How to order the rows, formatted as an SQL ORDER BY clause
     *                          (excluding the ORDER BY itself). Passing null will use the default
     *                          sort order,
     *                          which may be unordered.
     * @param cancellationSignal A signal to cancel the operation in progress, or null if none. If
     *                          the operation is canceled, then OperationCanceledException will be
     *                          thrown when the query is executed.
     * @return Cursor instance
     */
    private Cursor queryHistoryVideo(Context context, String selection, String sortOrder,
            CancellationSignal cancellationSignal) {

        Uri uri = PlaybackHistoryUris.getHistoryUri();
        // The resolver comes from getContext(), while the context argument is used only for the
        // wrapping cursor; the projection and selection arguments are null.
        Cursor c = getContext().getContentResolver().query(uri, null, selection, null, sortOrder,
                cancellationSignal);

        // When the history provider returns null, this method returns null instead of a wrapper.
        return c != null ? new PlaybackHistoryItemCursor(context,
                c, mHistoryObserver) : null;
    }

    private Cursor queryChildOfInternalMemory(long categoryId, long childId, String sortOrder,
            CancellationSignal cancellationSignal) {

        Cursor cursor = null;
        final SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("folder");
        // Looks up a single folder row by its numeric _id; because childId is a long, the clause
        // is always a plain number comparison.
        Cursor folderIdCursor = qb.query(db, FOLDER_PROJECTION,
                "_id = " + childId,
                null, null, null, null, null, cancellationSignal);
        if (folderIdCursor == null) {
            // Do nothing
        } else {
            // Contents are queried only when the folder row exists. The row cursor is closed in
            // the finally block in every case, so queryContents must read what it needs before
            // returning.
            try {
                if (folderIdCursor.moveToFirst()) {
                    cursor = mFolderStoreUpdater.queryContents(folderIdCursor, sortOrder,
                            cancellationSignal);
                }
            } finally {
                folderIdCursor.close();
            }
        }
        return cursor;
    }

    private Cursor queryBanner(long categoryId, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {

        Cursor ret;
        // The top header category shows history banners, the VU new release category shows plugin
        // banners, and every other id uses the dynamic feed banners.
        if (categoryId == PresetIdHolder.getInstance(getContext()).getTopHeader()) {
            ret = queryTopItemsBanner(cancellationSignal);

        } else if (categoryId == PresetIdHolder.getInstance(getContext()).getVUNewRelease()) {
            ret = queryVuNewReleaseBanner(cancellationSignal);

        } else {
            ret = queryDynamicCategoryBannerCursor(categoryId, cancellationSignal);
        }
        return ret;
    }

    private Cursor queryVUTvSeries() {
        return VUTvShowsCursorCreator.createCursor(this);
    }

    private Cursor queryTopItemsBanner(CancellationSignal cancellationSignal) {
        return HistoryBannerCursor.create(getContext(),
                cancellationSignal,
                mHistoryObserver);
    }

    private Cursor queryDynamicCategoryBannerCursor(
            long categoryId,
            CancellationSignal cancellationSignal) {
        // The feed banner URI is keyed by the decimal category id; the factory receives a null
        // projection.
        final Uri uri = AggregationStore.getFeedCategoryBannersUri(String.valueOf(categoryId));
        return mCustomizedCategoryCursorFactory.createCustomizationCategoryBannerCursor(
                uri,
                null,
                cancellationSignal,
                categoryId);
    }

    private Cursor queryVuNewReleaseBanner(CancellationSignal cancellationSignal) {
        ContentResolver cr = getContext().getContentResolver();
        // The banner URI is built on the authority that VUStoreProviderHelper reports for this
        // context. The rows are tagged with the VU new release category id, and the account
        // observer is passed along.
        String authority = VUStoreProviderHelper.getProviderAuthority(getContext());
        final Cursor rawCursor = cr.query(PluginProvider.getBannerUri(authority),
                BANNER_PROJECTION, null, null, null, cancellationSignal);
        Cursor ret = null;
        if (rawCursor != null) {
            ret = VUBannerCursor.create(getContext(), rawCursor,
                    PresetIdHolder.getInstance(getContext()).getVUNewRelease(),
                    mAccountInfoObserver);

        }
        return ret;
    }

    private Uri insertCollections(ContentValues values) {
        Uri ret = null;
        // CONFLICT_REPLACE deletes any row that conflicts on a unique key and inserts the new one.
        // On success the URI is the collections URI with the new row id appended, for example
        // ".../collections/12".
        long id = mDatabaseHelper.getWritableDatabase().insertWithOnConflict(
                "collection", null,
                values, SQLiteDatabase.CONFLICT_REPLACE);
        if (id != INVALID_ID) {
            ret = BrowserUris.getCollectionsUri().buildUpon()
                    .appendPath(String.valueOf(id)).build();
        }
        return ret;
    }

    private Uri insertCategories(ContentValues values) {
        Uri ret = null;
        // Same replace semantics as for collections, but the returned URI is the default items URI
        // of the new category rather than a category URI.
        long id = mDatabaseHelper.getWritableDatabase().insertWithOnConflict(
                "category", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        if (id != INVALID_ID) {
            ret = BrowserUris.Default.getItemsUri(id);
        }
        return ret;
    }

    @SuppressWarnings("unused")
    private Uri insertCategoryId(Uri uri, ContentValues values) {
        // Not Support
        return null;
    }

    private Uri insertFolderStore(ContentValues values) {
        // The row id is discarded and null is returned whether or not the insert succeeds.
        mDatabaseHelper.getWritableDatabase()
                .insert("folder", null, values);
        return null;
    }

    private int updateCollections(ContentValues values, String selection,
            String[] selectionArgs) {
        return mDatabaseHelper.getWritableDatabase()
                .update("collection", values, selection,
                        selectionArgs);
    }

    private int updateCategories(ContentValues values, String selection,
            String[] selectionArgs) {
        return mDatabaseHelper.getWritableDatabase()
                .update("category", values,
                        selection, selectionArgs);
    }

    /**
     * Each selection argument is a component name, and the one availability value from values is
     * applied to each of them. For example, arguments {"a/.A", "b/.B"} with availability 0 give
     * two ShortcutAppAvailability.set calls, and the count returned is 2, so update notifies. Null
     * arguments return 0.
     */
    private int updateExtensionAppAvailability(ContentValues values, String[] selectionArgs) {
        if (selectionArgs == null) {
            return 0;
        }
        for (int i = 0; i < selectionArgs.length; i++) {
            String componentName = selectionArgs[i];
            int availability = values.getAsInteger("availability");
            ShortcutAppAvailability.set(getContext(), componentName, availability);
        }
        return selectionArgs.length;
    }

    private int deleteCollections(String selection, String[] selectionArgs) {
        return
                mDatabaseHelper.getWritableDatabase()
                .delete("collection", selection, selectionArgs);
    }

    private int deleteCategories(String selection, String[] selectionArgs) {
        return
                mDatabaseHelper.getWritableDatabase()
                .delete("category", selection, selectionArgs);
    }

    @SuppressWarnings("unused")
    private int deleteCategoryId(Uri uri, String selection,
            String[] selectionArgs) {
        // Not Support
        return 0;
    }

    private int deleteFolderStore(String selection, String[] selectionArgs) {
        return mDatabaseHelper.getWritableDatabase()
                .delete("folder", selection, selectionArgs);
    }

    private String buildSelectionWithParameters(
            String orgSelection, String categoryIds) {

        // Builds the extra clauses in a fixed order: the id filter only when ids were given, then
        // the availability filter every time.
        List<String> selectionStatements = new ArrayList<String>();

        if (!TextUtils.isEmpty(categoryIds)) {

            selectionStatements.add("_id IN (" + toIdList(categoryIds) + ")");
        }

        selectionStatements.add("availability = 1");

        return concatSelections(orgSelection, selectionStatements);

    }

    private String toIdList(String categoryIds) {
        // Splits on commas, trims each part and re-emits it through Long.parseLong, so only
        // numbers reach the SQL. For example, " 4, 09" becomes "4,9". A part that is not a number
        // throws NumberFormatException to the caller of the query.
        StringBuilder builder = new StringBuilder();
        for (String id : categoryIds.split(",")) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(Long.parseLong(id.trim()));
        }
        return builder.toString();
    }

    private boolean containsCategory(String categoryIds, final long categoryId) {
        boolean found = false;
        if (!TextUtils.isEmpty(categoryIds)) {
            // The split tolerates spaces around commas, and parts that fail to parse are skipped.
            // For example, with "3, x ,7" and categoryId 7 the result is true, while an empty or
            // null list gives false.
            String[] ids = categoryIds.split("\\s*,\\s*");

            if (ids != null) {
                for (String id : ids) {
                    Long parseId = null;
                    try {
                        parseId = Long.parseLong(id);
                    } catch (NumberFormatException e) {
                        // Do nothing
                    }
                    if (parseId != null && parseId.longValue() == categoryId) {
                        found = true;
                        break;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Concat all selections.
     * @param orig the origin selection. Will be combined with ().
     * @param selectionStatements Can be empty or null. The elements cannot be null or empty.
     * @return The selection
     */
    private String concatSelections(String orig, List<String> selectionStatements) {

        // For example, orig "a=1" with statements ["b=2"] gives "(a=1) AND b=2", and an empty orig
        // gives "b=2". When the list is null or empty, orig is returned unchanged, even if it is
        // null.
        if (selectionStatements != null && selectionStatements.size() > 0) {

            StringBuilder builder = new StringBuilder();

            if (!TextUtils.isEmpty(orig)) {
                builder.append("(");
                builder.append(orig);
                builder.append(")");
            }

            for (String statement : selectionStatements) {

                if (builder.length() > 0) {
                    builder.append(" AND ");
                }

                builder.append(statement);
            }

            orig = builder.toString();
        }

        return orig;
    }

    /**
     * Judge if the locale needs to be updated, and update db if so.
     * @param newLocale The new locale
     * @return true if locale will be updated.
     */
    private boolean isLocaleChanged(String newLocale) {
        // Besides reporting a change, this records the new locale in the same step. If the table
        // has no row, the locale is inserted and true is returned, which triggers a preset rewrite
        // on first run. A null cursor returns false.
        boolean ret = false;

        final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("category_locale");

        Cursor cursor = qb.query(db, null, null, null, null, null, null);
        if (cursor == null) {
            // Do nothing
        } else {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Only the first row's locale column is compared. The comparison is done on
                    // the new locale string, so a null stored value counts as a change.
                    String oldLocale = cursor.getString(
                            cursor.getColumnIndex("locale"));
                    if (!newLocale.equals(oldLocale)) {
                        updateLocale(db, newLocale);
                        ret = true;
                    }
                } else {
                    insertLocale(db, newLocale);
                    ret = true;
                }
            } finally {
                cursor.close();
            }
        }

        return ret;
    }

    private void updateLocale(SQLiteDatabase db, String newLocale) {
        ContentValues values = new ContentValues();
        values.put("locale", newLocale);

        // The null where clause updates every row of category_locale.
        db.update("category_locale", values, null, null);
    }

    private void insertLocale(SQLiteDatabase db, String newLocale) {
        ContentValues values = new ContentValues();
        values.put("locale", newLocale);

        db.insert("category_locale", null, values);
    }

    private int deleteBanner(long categoryId, long bannerId, String selection,
            String[] selectionArgs) {
        int ret = 0;
        // Only VU new release banners are deleted, by banner id, through VUBannerCursor; other
        // categories are left alone. The count returned is 0 in every case.
        if (categoryId == PresetIdHolder.getInstance(getContext()).getVUNewRelease()) {
            VUBannerCursor.deleteBanner(getContext(), bannerId);
        }

        return ret;
    }

    private int updateAccountInfo(ContentValues values) {
        if (values == null) {
            return 0;
        }

        // Keys missing from values keep the observer's current sign-in type, id and date of birth,
        // so a partial update changes only the given fields. For example, values holding only
        // "dob" leave the sign-in type and id as they are.
        final int currentSigninType = mAccountInfoObserver.getSigninType();
        int newSigninType = currentSigninType;
        if (values.containsKey("signin_type")) {
            newSigninType = values
                    .getAsInteger("signin_type");
        }
        String newSignInId = mAccountInfoObserver.getSigninId();
        if (values.containsKey("signin_id")) {
            newSignInId = values
                    .getAsString("signin_id");
        }
        String newDob = mAccountInfoObserver.getDob();
        if (values.containsKey("dob")) {
            newDob = values.getAsString("dob");
        }

        mAccountInfoObserver.update(newSigninType, newSignInId, newDob);

        // Reports one changed entry whenever values is non-null, so update sends notifyChange on
        // the account_info URI.
        return 1;
    }

    private UserSetting getUserSetting() {
        // Fetched from UserSetting on every call rather than stored in a field.
        return UserSetting.getInstance(getContext());
    }

    private boolean isAbleToQueryCustomizedCategory() {
        // The single gate for every customized or dynamic category query, and the same test the
        // settings listener applies.
        return getUserSetting().isNetworkUsageAccepted();
    }

    private int updateFolder(ContentValues values, String selection, String[] selectionArgs) {
        // Plain folder table update. Because update notifies on a positive count, observers of the
        // folder URI are told of the change.
        return mDatabaseHelper.getWritableDatabase().update(
                "folder", values, selection, selectionArgs);
    }

    private void updateChannelVisibilitySync() {
        Context context = getContext();
        // The synchronous visibility update runs only when availability differs from the cached
        // value, so repeated collections queries without a change do no work.
        boolean isAvailable = CategoryListUpdater.isChannelAvailable(context);
        if (mIsChannelAvailable != isAvailable) {
            mIsChannelAvailable = isAvailable;
            CategoryListUpdater.updateChannelVisibilitySync(context, isAvailable);
        }
    }
}
