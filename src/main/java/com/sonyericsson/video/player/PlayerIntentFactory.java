package com.sonyericsson.video.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sonyericsson.video.common.Constants;
import com.sonyericsson.video.vu.VUContentType;
import com.sonyericsson.video.vu.VUDownloadIntentHelper;
import com.sonyericsson.video.vu.VUStoreProviderHelper;
import com.velnenor.video.contentplugin.Sku;
import com.velnenor.video.contentplugin.VideoContentPlugin;

import java.io.File;

/**
 * Utility class for creating the Intent instance to start the PlayerActivity.
 */
public class PlayerIntentFactory {
    /**
     * Prefix of the action constants below, e.g. ACTION_SHOW_CONTRIBUTOR_DETAIL becomes
     * "com.sonyericsson.video.action.SHOW_CONTRIBUTOR_DETAIL".
     */
    private static final String ACTION_BASE = "com.sonyericsson.video.action";

    public static final String ACTION_SHOW_VU_DETAIL_ABS
            = ACTION_BASE + ".SHOW_VU_DETAIL_ABS";

    public static final String ACTION_SHOW_VU_DETAIL_WITHOUT_PREVIEW
            = ACTION_BASE + ".SHOW_VU_DETAIL_WITHOUT_PREVIEW";

    public static final String ACTION_SHOW_CONTRIBUTOR_DETAIL
            = ACTION_BASE + ".SHOW_CONTRIBUTOR_DETAIL";

    public static final String KEY_ADD_TO_BACK_STACK = "key_add_to_back_stack";

    public static final String MINI_PLAYER_MODE = "mini_player";
    public static final String FULL_PLAYER_MODE = "full_player";

    public static final String KEY_START_PLAYER_MODE = "key_start_player_mode";

    public static final String ACTION_START_PLAYBACK_WITH_DETAIL
            = ACTION_BASE + ".START_PLAYBACK_WITH_DETAIL";

    public static final String ACTION_SHOW_VU_DETAIL_AVAILABLE
            = ACTION_BASE + ".SHOW_VU_DETAIL_AVAILABLE";

    public static final String ACTION_SWITCH_PLAYER_TO_DETAIL_ONLY
            = ACTION_BASE + ".SWITCH_PLAYER_TO_DETAIL_ONLY";

    public static final String KEY_REPLACE_FRAGMENT = "key_replace_fragment";

    public static final String KEY_CHECK_REMOTE_PLAYBACK = "key_check_remote_playback";

    public static final String MIME_TYPE = "video/mp4";

    /**
     * Create the playable Intent for Video Unlimited contents playback.
     * vu_content_type may be included in the extras.
     *
     * @param context The application context.
     * @param url The VU contents file url.
     * @param mimeType The content mimeType.
     * @param title The contents title.
     * @param artist The contents artist, could be null.
     * @param thumbUri The thumbnail uri, could be null.
     * @param authority The productDB authority.
     * @param sizeInBytes The contents sizeInBytes.
     * @param extras The extras, could be null.
     * @return The Intent for start VU playback.
     */
    public static Intent createVUPlaybackIntent(Context context, String url, String mimeType,
            String title, String artist, String thumbUri, String authority,
            long sizeInBytes, Bundle extras) {

        // Only url and mimeType are required. The other arguments are passed on as given, and
        // extras may be null.
        if (url == null || mimeType == null) {
            throw new IllegalArgumentException("Null parameter is not allowed");
        }

        Intent i = new Intent("com.sonyericsson.video.action.START_PLAYBACK");
        Uri uri = Uri.parse(url);
        PlaylistSeed seed = PlaylistSeed.createVUContentPlaylistSeed(uri, mimeType, title,
                artist, thumbUri, authority, sizeInBytes);
        i.setDataAndType(uri, mimeType);
        i.putExtra("playlist_seed", seed);
        // Caller extras go in after "playlist_seed", so a matching key in extras overrides it.
        // "internal_launch" is set last, so it is always true.
        if (extras != null) {
            i.putExtras(extras);
        }
        i.putExtra("internal_launch", true);
        return i;
    }

    /**
     * Create the playable Intent for Video Unlimited contents detail page.
     *
     * @param title The title of the contents.
     * @param productId The productId of the contents.
     * @param videoFile The Uri of the playing file.
     * @return The Intent for show VU contents detail.
     */
    public static Intent createVUDetailIntent(String title, String productId, String videoFile) {
        Intent intent = new Intent(
                "com.sonyericsson.video.action.START_VU_PREVIEW_PLAYBACK_WITH_DETAIL");
        // Uri.parse throws NullPointerException for a null videoFile.
        intent.setDataAndType(Uri.parse(videoFile), MIME_TYPE);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra("com.sonyericsson.video.extra.PRODUCT_ID", productId);
        return intent;
    }

    /**
     * Create the playable Intent for showing contributor contents playback with detail page.
     *
     * @param contentUri The contributor contents Uri.
     * @return The Intent for show contributor contents detail.
     */
    public static Intent createContributorIntent(Uri contentUri) {
        Intent intent = new Intent(ACTION_SHOW_CONTRIBUTOR_DETAIL);
        intent.setData(contentUri);
        return intent;
    }

    /**
     * Create the playable Intent for progressive download playback.
     *
     * @param url The VU progressive download file url.
     * @param title The contents title.
     * @param expectedFileSize The expected file size.
     * @param contentId The VU contentId of the progressive download content.
     * @return The Intent for start VU playback.
     */
    public static Intent createProgDLPlaybackIntent(String url, String title,
            long expectedFileSize, String contentId) {

        Intent i = new Intent("com.sonyericsson.video.action.PROGRESSIVE_PLAYBACK");
        Uri uri = Uri.fromFile(new File(url));
        i.setDataAndType(uri, "video/vnd.sony.mnv");
        i.putExtra(Intent.EXTRA_TITLE, title);
        i.putExtra("com.sonyericsson.video.extra.SIZE", expectedFileSize);
        i.putExtra("internal_launch", true);
        i.putExtra("com.sonyericsson.video.extra.CONTENT_ID", contentId);
        // The enum value is stored as a Serializable extra.
        i.putExtra("vu_content_type",
                VUContentType.Available);
        return i;
    }

    /**
     * Create the Intent for progressive download playback with detail page.
     *
     * @param progDLIntent The VU progressive download file playback Intent.
     * @return The Intent for start progressive download playback with detail page.
     */
    public static Intent createProgDLPlaybackWithDetailIntent(Intent progDLIntent) {
        if (progDLIntent == null) {
            throw new IllegalArgumentException("progDLIntent are not allowed to be null");
        }

        // Only a progressive playback intent is accepted. The copy keeps its data, type and
        // extras, and only the action changes.
        if (!"com.sonyericsson.video.action.PROGRESSIVE_PLAYBACK".equals(progDLIntent.getAction())) {
            throw new IllegalArgumentException(
                    "the action of progDLIntent is not "
                    + "com.sonyericsson.video.action.PROGRESSIVE_PLAYBACK");
        }
        Intent i = new Intent(progDLIntent);
        i.setAction("com.sonyericsson.video.action.PROGRESSIVE_PLAYBACK_WITH_DETAIL");
        return i;
    }

    /**
     * Create the playable Intent for Video Unlimited contents detail page.
     *
     * @param context The context.
     * @param contentId The VU contentId.
     * @param productId The VU productId.
     *
     * @return The Intent for show VU contents detail.
     */
    public static Intent createVUDetailIntentWithoutPreview(Context context,
            String contentId, String productId) {
        String authority = VUStoreProviderHelper.getProviderAuthority(context);
        final Uri uri = VideoContentPlugin.Items.Detail
                .getUri(authority, productId);
        Intent intent = new Intent(ACTION_SHOW_VU_DETAIL_WITHOUT_PREVIEW);
        intent.putExtra("com.sonyericsson.video.extra.PRODUCT_ID", productId);
        // Explicit component, so the intent resolves only to PlayerActivity.
        intent.setComponent(new ComponentName("com.sonyericsson.video",
                "com.sonyericsson.video.player.PlayerActivity"));
        intent.setData(uri);
        intent.putExtra("bg_color",
                Constants.DEFAULT_BACKGROUND_COLOR);
        return intent;
    }

    /**
     * Gets the extras for showing detail for VU content type available.
     *
     * @param productId The productId
     * @param fileId The fileId
     * @param downloadExtras The downloadExtras to start VU download
     * @return The extras for show detail available.
     */
    public static Bundle getShowDetailAvailableExtras(String productId, String fileId,
            Bundle downloadExtras) {
        Bundle extras = new Bundle();
        // Null or empty ids are left out instead of being stored as empty strings. downloadExtras
        // is stored even when null.
        if (!TextUtils.isEmpty(productId)) {
            extras.putString("com.sonyericsson.video.extra.PRODUCT_ID", productId);
        }
        if (!TextUtils.isEmpty(fileId)) {
            extras.putString("com.sonyericsson.video.extra.FILE_ID", fileId);
        }
        extras.putInt("bg_color",
                Constants.DEFAULT_BACKGROUND_COLOR);
        extras.putBundle("DOWNLOAD_EXTRA", downloadExtras);
        return extras;
    }

    /**
     * Create the VU detail page Intent for the VU contents available in the external storage.
     *
     * @param context The context.
     * @param contentId The VU contentId.
     * @param productId The VU productId.
     * @param fileId The VU fileId.
     * @param title The VU contents title.
     *
     * @return The Intent for show VU contents detail.
     */
    public static Intent createShowDetailIntent(Context context,
            String contentId, String productId, String fileId, String title) {
        if (context == null) {
            throw new IllegalArgumentException("Null context is not allowed");
        }
        // At least one of productId or fileId must be non-empty.
        if (TextUtils.isEmpty(productId) && TextUtils.isEmpty(fileId)) {
            throw new IllegalArgumentException("Input valid product id or file id");
        }

        Intent intent = new Intent(ACTION_SHOW_VU_DETAIL_AVAILABLE);
        String authority = VUStoreProviderHelper.getProviderAuthority(context);
        intent.setData(VideoContentPlugin.Items.Detail
                .getUri(authority, productId));
        // "vu_content_type" goes into the nested download bundle, not the top-level extras.
        Bundle downloadExtras = VUDownloadIntentHelper.getDownloadExtras(contentId, title,
                false, 0L);
        downloadExtras.putSerializable("vu_content_type",
                VUContentType.Available);
        Bundle extras = getShowDetailAvailableExtras(productId, fileId, downloadExtras);
        // Added after the detail extras are built, so only this intent gets "internal_launch".
        extras.putBoolean("internal_launch", true);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Create the Intent for put Detail page to top without Stop playback.
     *
     * @param productId The productId.
     * @param title The movie title.
     * @return The Intent for put Detail page to top without Stop playback.
     */
    public static Intent createSwitchPlayerToDetailOnly(String productId, String title) {
        Intent intent = new Intent(ACTION_SWITCH_PLAYER_TO_DETAIL_ONLY);
        intent.putExtra("com.sonyericsson.video.extra.PRODUCT_ID", productId);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        return intent;
    }

    /**
     * Create the purchase intent instance factory method.
     *
     * @param productId The VU productID.
     * @param skuId The VU skuID.
     * @param vuTimeUntilExpiration Time until expiration.
     * @param vuFirstPlayExpiration First play expiration.
     * @param price The price.
     * @param salesType The sales type.
     *
     * @return The purchase intent.
     */
    public static Intent createVUPurchaseIntent(String productId, String skuId,
            long vuTimeUntilExpiration, long vuFirstPlayExpiration, long price,
            Sku.SalesType salesType) {

        // Empty ids are rejected as well as null ones. salesType must be non-null because toString
        // is called on it.
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(skuId)) {
            throw new IllegalArgumentException("parameters are not allowed to be null");
        }

        Intent intent = new Intent("com.draratro.snei.vu.action.PURCHASE");
        intent.putExtra("PRODUCT_ID", productId);
        intent.putExtra("SKU_ID", skuId);
        intent.putExtra("KEY_VU_TIME_UNTIL_EXPIRATION",
                vuTimeUntilExpiration);
        intent.putExtra("KEY_VU_FIRST_PLAY_EXPIRATION",
                vuFirstPlayExpiration);
        intent.putExtra("PRICE", price);
        intent.putExtra("KEY_VU_SALES_TYPE", salesType.toString());
        // setFlags replaces any earlier flags before CLEAR_TASK is added. CLEAR_TASK only takes
        // effect together with NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Creates an intent for creating a Toast with the specified properties.
     *
     * @param res The resource ID for the toast text.
     * @param duration The duration of the toast.
     * @return The Intent
     */
    public static Intent createToastIntent(int res, int duration) {
        Intent intent = new Intent("com.sonyericsson.video.action.SHOW_TOAST");
        // res is a string resource id; the receiver of the intent builds the toast.
        intent.putExtra("show_toast_string_id", res);
        intent.putExtra("show_toast_duration", duration);
        return intent;
    }
}
