package com.sonyericsson.video.browser.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.PluginManager;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.metadata.provider.Video;
import com.sonyericsson.video.security.PermissionDuidReadChecker;
import com.sonyericsson.video.vu.VUAvailableChecker;
import com.sonyericsson.video.vu.VUSupportLevel;

import java.util.ArrayList;

/**
 * Contains logics to update the visibility of Category.
 */
class CategoryListUpdater {

    /**
     * Selection query to obtain downloaded VU contents.
     */
    private static final String VU_DL_SELECTION = "mime_type = ?";

    /**
     * Projection to obtain downloaded VU contents.
     */
    private static final String[] VU_DL_PROJECTION = {
            "_id",
    };

    /**
     * Parameter for VU_DL_SELECTION.
     */
    private static final String[] VU_DL_SELECTION_ARGS = {
            "video/vnd.sony.mnv",
    };

    /**
     * Only static methods are used, so no instance is ever created.
     */
    private CategoryListUpdater() {
    }

    /**
     * Update the visibility of each VU category.
     * @param context the context
     */
    static void updateVUCategoriesVisibility(final Context context) {
        // Reject a null context here, before the asynchronous check starts, because the callback
        // uses it later.
        if (context == null) {
            throw new IllegalArgumentException("parameters cannot be null or empty");
        }

        VUAvailableChecker vuChecker = new VUAvailableChecker(context);
        // The result arrives in a callback, so the provider updates happen some time after this
        // method returns.
        vuChecker.checkAvailabilityAsync(UserSetting.getInstance(context),
                new VUAvailableChecker.OnGetAvailableCallback() {

                    @Override
                    public void onGetAvailable(boolean available) {
                        // The full-support level is read when the callback fires, not when the
                        // check starts.
                        boolean vuFeature = VUSupportLevel.isFullSupport(context);
                        // VU counts as available only if the checker reports it and the DUID read
                        // permission is also granted.
                        updateVUCategoriesVisibility(context, available
                                && PermissionDuidReadChecker.isPermissionGranted(context), vuFeature);
                    }

                });
    }

    /**
     * Update visibility of Devices in the app drawer, based on the availability of the home_media
     * plugin.
     * @param context The context.
     * @param handler A Handler running on main thread.
     */
    static void updateDevicesVisibility(final Context context,
            final Handler handler) {
        // The plugin manager is created on the calling thread, but the authority is only looked up
        // in the background.
        final PluginManager pm = PluginManager.newInstance(context);
        // Post to the main-thread handler so the AsyncTask is created and executed from the UI
        // thread.
        handler.post(new Runnable() {

            @Override
            public void run() {
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        final String authority = pm.getPluginAuthority("home_media");
                        // A null or empty authority means the plugin is absent, and Devices is
                        // then hidden.
                        final boolean isAvailable = !TextUtils.isEmpty(authority);

                        ArrayList<ContentProviderOperation> updates = new ArrayList<
                                ContentProviderOperation>();
                        updates.add(createDrawerVisibilityOperation(context,
                                R.integer.browser_preset_id_devices,
                                R.integer.browser_preset_drawer_sort_order_devices,
                                isAvailable));

                        // Provider errors are only logged by doUpdate, so a failed batch leaves
                        // the old visibility in place.
                        doUpdate(context.getContentResolver(), updates);
                        return null;
                    }
                }.execute();
            }
        });
    }

    /**
     * Update visibility of Odekake folder.
     * @param context The context.
     * @param handler A Handler running on main thread.
     */
    static void updateOdekakeFolderVisibility(final Context context, final Handler handler) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        // One flag drives both the movies home entry and the TV transfer folder,
                        // so they are always shown or hidden together.
                        final boolean available = DtcpipChecker.isDtcpEnabled(context);

                        ArrayList<ContentProviderOperation> updates = new ArrayList<
                                ContentProviderOperation>();
                        updates.add(createMoviesHomeVisibilityOperation(context,
                                R.integer.browser_preset_id_odekake_video, available));
                        updates.add(createFolderVisibilityOperation(context,
                                R.integer.browser_folder_type_tv_transfer, available));

                        doUpdate(context.getContentResolver(), updates);
                        return null;
                    }
                }.execute();
            }
        });
    }

    /**
     * Update visibility of Channel.
     * @param context The context.
     * @param handler A Handler running on main thread.
     */
    static void updateChannelVisibility(final Context context, final Handler handler) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        boolean isAvailable = isChannelAvailable(context);
                        // Runs on the background thread; callers of the sync variant must also
                        // keep it off the main thread, because it does provider I/O.
                        updateChannelVisibilitySync(context, isAvailable);
                        return null;
                    }
                }.execute();
            }
        });
    }

    static boolean isChannelAvailable(Context context) {
        return MyStreamAvailabilityChecker.isAvailable(context);
    }

    /**
     * Update visibility of Channel.
     * @param context The context.
     * @param isAvailable {@code true} to show Channel.
     */
    static void updateChannelVisibilitySync(Context context, boolean isAvailable) {
        // This is a single operation on the collections table, matched by the channel type id.
        ArrayList<ContentProviderOperation> updates = new ArrayList<ContentProviderOperation>();
        updates.add(createCollectionVisibilityOperation(context,
                R.integer.browser_preset_type_id_channel,
                isAvailable));
        doUpdate(context.getContentResolver(), updates);
    }

    /**
     * Update the visibility of each VU category.
     * @param context The context
     * @param available True if VU is available and the permission is granted.
     * @param isVuFeatureAvailable True if VU Feature is enabled.
     */
    private static void updateVUCategoriesVisibility(final Context context,
            boolean available, boolean isVuFeatureAvailable) {
        if (context != null) {
            ArrayList<ContentProviderOperation> updates =
                    new ArrayList<ContentProviderOperation>();
            // Feature off hides the my-videos group. Feature on with VU available shows it.
            // Feature on without VU leaves the decision to the downloaded-content count.
            if (isVuFeatureAvailable) {
                if (available) {
                    updates.add(createDrawerVisibilityOperation(context,
                            R.integer.browser_preset_id_vu_my_videos_group,
                            R.integer.browser_preset_drawer_sort_order_my_videos_group,
                            true));
                    updates.add(createMoviesHomeVisibilityOperation(context,
                            R.integer.browser_preset_id_top_vu_my_videos, true));
                } else {
                    // This starts its own task, and its result is applied in a separate, later
                    // batch. The batch built here then carries no my-videos operations.
                    checkNumOfDownloadedContents(context);
                }
            } else {
                updates.add(createDrawerVisibilityOperation(context,
                        R.integer.browser_preset_id_vu_my_videos_group,
                        R.integer.browser_preset_drawer_sort_order_my_videos_group,
                        false));
            }

            // The store shortcut is moved into the others group before its visibility is set, in
            // the same batch.
            if (!isVuFeatureAvailable) {
                updates.add(createDrawerGroupIdOperation(context,
                        R.integer.browser_preset_id_shortcut_store,
                        R.integer.browser_preset_group_id_others));
            }
            // The store shortcut and new releases depend only on availability and the VU link
            // setting, not on the feature level.
            updates.add(createDrawerVisibilityOperation(context,
                    R.integer.browser_preset_id_shortcut_store,
                    R.integer.browser_preset_drawer_sort_order_shortcut_store,
                        available && isVULinkAvailable(context)));

            updates.add(createMoviesHomeVisibilityOperation(context,
                    R.integer.browser_preset_id_vu_new_release,
                    available && isVULinkAvailable(context)));

            // Applied off the calling thread so the callback does not block on the provider.
            doUpdateInBackground(context.getContentResolver(), updates);
        }
    }

    /**
     * Creates operation of app drawer group id.
     *
     * @param context The context.
     * @param idRes The resource id of the string of category id.
     * @param groupId The resource id of group id.
     * @return The operation.
     */
    private static ContentProviderOperation createDrawerGroupIdOperation(Context context,
            int idRes, int groupId) {

        Resources res = context.getResources();
        return ContentProviderOperation
                .newUpdate(BrowserUris.Default.getCategoriesUri())
                .withValue("group_id", res.getInteger(groupId))
                .withSelection("_id=?", new String[] {
                    res.getString(idRes),
                }).build();
    }

    /**
     * Creates operation of app drawer visibility.
     *
     * @param context The context.
     * @param idRes The resource id of the string of category id.
     * @param showSortOrderResId The resource id of sort order.
     * @param show Show or not in app drawer.
     * @return The operation.
     */
    private static ContentProviderOperation createDrawerVisibilityOperation(Context context,
            int idRes, int showSortOrderResId, boolean show) {

        Resources res = context.getResources();
        // A hidden entry gets the not-show preset in place of its sort order. Showing it again
        // restores the order from resources.
        int orderInMenu = show ? showSortOrderResId : R.integer.browser_preset_drawer_not_show;

        return ContentProviderOperation
                .newUpdate(BrowserUris.Default.getCategoriesUri())
                .withValue("order_in_menu", res.getInteger(orderInMenu))
                .withSelection("_id=?", new String[] {
                    res.getString(idRes),
                }).build();
    }

    /**
     * Creates operation of movies home visibility.
     *
     * @param context The context.
     * @param idRes The resource id of the string of category id.
     * @param show Show or not in movies home.
     * @return The operation.
     */
    private static ContentProviderOperation createMoviesHomeVisibilityOperation(Context context,
            int idRes, boolean show) {

        Resources res = context.getResources();
        // The availability column stores 1 for shown and 0 for hidden.
        int available = show ? 1 : 0;

        return ContentProviderOperation
                .newUpdate(BrowserUris.Default.getCategoriesUri())
                .withValue("availability", available)
                .withSelection("_id=?", new String[] {
                    res.getString(idRes),
                }).build();
    }

    /**
     * Creates operation of folder visibility.
     *
     * @param context The context.
     * @param idRes The resource id of the string of type.
     * @param show Show or not.
     * @return The operation.
     */
    private static ContentProviderOperation createFolderVisibilityOperation(Context context,
            int idRes, boolean show) {

        Resources res = context.getResources();
        int available = show ? 1 : 0;

        // Matched by type rather than _id, so every folder of that type changes together.
        return ContentProviderOperation
                .newUpdate(FolderStore.getFolderStoreUri())
                .withValue("availability", available)
                .withSelection("type=?", new String[] {
                    res.getString(idRes),
                }).build();
    }

    /**
     * Creates operation of collection visibility.
     *
     * @param context The context.
     * @param idRes The resource id of the string of type id.
     * @param show Show or not.
     * @return The operation.
     */
    private static ContentProviderOperation createCollectionVisibilityOperation(Context context,
            int idRes, boolean show) {

        Resources res = context.getResources();
        int available = show ? 1 : 0;

        return ContentProviderOperation
                .newUpdate(BrowserUris.getCollectionsUri())
                .withValue("availability", available)
                .withSelection("_id=?", new String[] {
                    res.getString(idRes)
                }).build();
    }

    /**
     * Check the number of downloaded contents.
     *
     * It updates the visibility after checking is done, decided
     * by the total number of downloaded contents.
     *
     * @param context The context
     */
    private static void checkNumOfDownloadedContents(final Context context) {
        if (context != null) {
            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... params) {
                    ContentResolver contentResolver = context.getContentResolver();
                    // Counts local videos of the VU mime type. A null cursor counts as zero, which
                    // hides the entries.
                    Cursor cursor = contentResolver.query(Video.CONTENT_URI,
                            VU_DL_PROJECTION, VU_DL_SELECTION,
                            VU_DL_SELECTION_ARGS, null);

                    int ret = 0;
                    if (cursor != null) {
                        try {
                            ret = cursor.getCount();
                        } finally {
                            // Closed in finally so the cursor is released even if getCount throws.
                            cursor.close();
                        }
                    }

                    return ret;
                }

                @Override
                protected void onPostExecute(Integer numOfContents) {
                    if (numOfContents != null) {
                        // For example, zero downloads hides both the group and the top entry,
                        // while one or more shows both.
                        boolean isShow = numOfContents > 0;
                        ArrayList<ContentProviderOperation> updates =
                                new ArrayList<ContentProviderOperation>();
                        updates.add(createDrawerVisibilityOperation(context,
                                R.integer.browser_preset_id_vu_my_videos_group,
                                R.integer.browser_preset_drawer_sort_order_my_videos_group,
                                isShow));
                        updates.add(createMoviesHomeVisibilityOperation(context,
                                R.integer.browser_preset_id_top_vu_my_videos,
                                isShow));

                        // onPostExecute runs on the main thread, so the batch is pushed back to
                        // the background.
                        doUpdateInBackground(context.getContentResolver(), updates);
                    }
                }
            }.execute();
        }
    }

    /**
     * Applies the operations to BrowserProvider in background.
     *
     * @param cr ContentResolver.
     * @param updates list of ContentProviderOperation.
     */
    private static void doUpdateInBackground(final ContentResolver cr,
            final ArrayList<ContentProviderOperation> updates) {

        AsyncTask.execute(new Runnable() {

            @Override
            public void run() {
                doUpdate(cr, updates);
            }
        });
    }

    /**
     * Applies the operations to BrowserProvider.
     *
     * @param cr ContentResolver.
     * @param updates list of ContentProviderOperation.
     */
    private static void doUpdate(ContentResolver cr,
            ArrayList<ContentProviderOperation> updates) {
        try {
            // Every operation is sent in one batch to this authority. Any exception is logged and
            // swallowed, so callers get no failure signal.
            cr.applyBatch("com.sonyericsson.video.browser.provider.BrowserProvider", updates);
        } catch (Exception e) {
            Logger.e("applyBatch error " + e);
        }
    }

    /**
     * @param context the context
     * @return returns vu link availability.
     */
    private static boolean isVULinkAvailable(Context context) {

        UserSetting setting = UserSetting.getInstance(context);

        return setting.isVULinkAvailable();
    }

}
