/*
 * Builds and sends intents for DLNA items: playback of plain content, playback of DTCP-IP content,
 * Wake-on-LAN broadcasts, and download broadcasts. Both playback methods hand the intent to a
 * PlayerTransitionManager only when some activity can resolve it. They then return SUCCESS, and
 * otherwise ERROR_ACTIVITY_UNAVAILABLE. DTCP-IP playback chooses by platform version between an
 * explicit external player with flat extras and the app's own START_PLAYBACK action with a
 * playlist seed. Live item ids carry a parent id and an object id, separated by SEPARATOR_SYMBOL
 * and followed by METADATA_SYMBOL.
 */
package com.sonyericsson.video.dlna;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.IntentHelper;
import com.sonyericsson.video.player.DtcpIpContentPlaylistSeedParams;
import com.sonyericsson.video.player.PlayerTransitionManager;
import com.sonyericsson.video.player.PlaylistSeed;
import com.velnenor.mediacontent.ContentPlugin;

/**
 * All members are static, so the class is used without creating instances.
 */
public final class DlnaIntentHelper {

    /** No error occurred. */
    public static final int SUCCESS = 0;
    /** An error occurred due to unsupported format. */
    public static final int ERROR_UNSUPPORTED = -1;
    /** An error occurred due to no activity available. */
    public static final int ERROR_ACTIVITY_UNAVAILABLE = -2;

    /** Add this intent extra to start download with toast. */
    static final String EXTRA_SHOW_TOAST = "show_toast";

    /**
     * Separator symbol used by the Id of live content.
     */
    public static final String SEPARATOR_SYMBOL = "{&}";
    /**
     * This marks where the object id inside a live item id ends.
     */
    private static final String METADATA_SYMBOL = "/metadata";

    /**
     * The device segment of a content URI's path is at index 1. For example, path /a/dev/b splits
     * into [a, dev, b], giving "dev".
     */
    private static final int PATH_IDX_DEVICE_ID = 1;

    /**
     * Start DLNA non-DTCP-IP content playback.
     *
     * @param activity The activity invoking the transition request.
     * @param contentUri The non-DTCP-IP content Uri.
     * @param path The content path.
     * @param title content title.
     * @param mimeType non-DTCP-IP content mime type.
     * @param extras The optional bundle.
     * @param transitionManager The player transition manager.
     * @return the result status.
     * @throws IllegalArgumentException if we get a null parameter.
     */
    public static int startRemoteContentPlayback(Activity activity, Uri contentUri, String path,
            String title, String mimeType, Bundle extras,
            PlayerTransitionManager transitionManager) {
        // mimeType, path, title and extras may be null; only these three are required.
        if (activity == null || contentUri == null || transitionManager == null) {
            throw new IllegalArgumentException("parameters are not allowed to be null");
        }

        // The seed describes a playlist of just this one item.
        PlaylistSeed seed = PlaylistSeed.createDlnaPullOneContentPlaylistSeed(
                contentUri, title, path);
        Intent intent = new Intent("com.sonyericsson.video.action.START_PLAYBACK");
        intent.setDataAndType(contentUri, mimeType);
        intent.putExtra("playlist_seed", seed);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra("internal_launch", true);
        // Only the thumbnail and the resume flag are copied from extras. getBoolean returns false
        // when the resume key is absent, so playback then starts without resuming.
        if (extras != null) {
            ImageResource imageResource = extras.getParcelable("key_thumbnail_image_resource");
            if (imageResource != null) {
                intent.putExtra("key_thumbnail_image_resource", imageResource);
            }
            final boolean resumePlay = extras.getBoolean("com.sonyericsson.video.extra.RESUME_PLAY");
            intent.putExtra("com.sonyericsson.video.extra.RESUME_PLAY", resumePlay);

        }

        // The result starts as the failure code and changes only after a successful hand-off.
        int result = ERROR_ACTIVITY_UNAVAILABLE;
        // Checking that the intent resolves first means the transition manager is only asked to
        // start something that exists.
        if (IntentHelper.isIntentAvailable(activity, intent)) {
            transitionManager.start(activity, intent);
            result = SUCCESS;
        }
        return result;
    }

    /**
     * Start DLNA DTCP-IP content playback.
     *
     * @param activity The activity invoking the transition request.
     * @param contentUri The DTCP-IP content Uri.
     * @param metadataGetter The {@link DlnaItemMetadataGetter}.
     * @param transitionManager The player transition manager.
     * @param resumePlay <code>true</code> if DLNA Video should be continuing
     *            played, otherwise <code>false</code>.
     * @param deviceName The device ID name.
     * @return the result status.
     * @throws IllegalArgumentException if we get a null parameter.
     */
    public static int startDtcpIpContentPlayback(Activity activity, Uri contentUri,
            DlnaItemMetadataGetter metadataGetter,
            PlayerTransitionManager transitionManager,
            boolean resumePlay,
            String deviceName) {
        if (activity == null || contentUri == null || metadataGetter == null
                || transitionManager == null) {
            throw new IllegalArgumentException("parameters are not allowed to be null");
        }

        // deviceName is used only by the pre-KitKat branch of createPlaybackIntent.
        Intent intent = createPlaybackIntent(contentUri, metadataGetter, resumePlay, deviceName);

        int result = ERROR_ACTIVITY_UNAVAILABLE;
        if (IntentHelper.isIntentAvailable(activity, intent)) {
            transitionManager.start(activity, intent);
            result = SUCCESS;
        }

        return result;
    }

    /**
     * Broadcasts Wake On LAN Intent.
     *
     * @param context The Application Context.
     * @param macAddress The MAC Address of device.
     * @throws IllegalArgumentException if we get a null parameter or zero macAddress length.
     */
    public static void broadcastWakeOnLanIntent(Context context, String macAddress) {
        // A null context or an empty or null address is rejected before anything is broadcast.
        if (context == null || TextUtils.isEmpty(macAddress)) {
            throw new IllegalArgumentException("context is null nor macAddress empty!");
        }
        Intent intent = new Intent("com.sonyericsson.dlna.intent.action.SEND_WOL");
        intent.putExtra("com.sonyericsson.dlna.intent.extra.MAC_ADDRESS", macAddress);
        // The broadcast reports no result, so the caller cannot learn whether any receiver handled
        // it.
        context.sendBroadcast(intent);
    }

    private static String getServerUdn(Uri cdsUri) {
        // At least two path segments are required; with fewer, get(1) throws
        // IndexOutOfBoundsException.
        return cdsUri.getPathSegments().get(PATH_IDX_DEVICE_ID);
    }

    private static String getLiveParentId(String id) {
        // The id must contain SEPARATOR_SYMBOL. For example, "P{&}O/metadata" yields "P".
        return id.substring(0, id.indexOf(SEPARATOR_SYMBOL));
    }

    private static String getLiveObjectId(String id) {
        // The object id starts after the three-character separator and ends before
        // METADATA_SYMBOL. For "P{&}O/metadata", the separator is at 1, so the start is 4 and the
        // end is 5, giving "O". Both symbols must be present.
        String liveObjectId = id.substring(id.indexOf(SEPARATOR_SYMBOL)
                + SEPARATOR_SYMBOL.length(), id.indexOf(METADATA_SYMBOL));
        return liveObjectId;
    }

    static void startDtcpIpContentDownload(String authority, String deviceId, String itemId,
            Context context) {
        // The toast is shown here and showToast is false. The media download passes true, so there
        // the extra asks the receiver to show it.
        Intent intent = createContentDownloadIntent(authority, deviceId, itemId, context, false);
        Toast.makeText(context, R.string.mv_toast_download_to_tv_transfer_folder_txt,
                Toast.LENGTH_LONG).show();
        context.sendBroadcast(intent);
    }

    static void startMediaContentDownload(String authority, String deviceId, String itemId,
            Context context) {
        // No local toast is shown here; the EXTRA_SHOW_TOAST flag set to true asks for one
        // instead.
        Intent intent = createContentDownloadIntent(authority, deviceId, itemId, context, true);
        context.sendBroadcast(intent);
    }

    private static Intent createPlaybackIntent(Uri contentUri,
            DlnaItemMetadataGetter metadataGetter, boolean resumePlay, String deviceName) {
        Intent intent;
        // Before KitKat, playback goes to an explicit external player component. From KitKat on,
        // it goes through the app's own playback action.
        if (!DeviceProperty.isKitKatOrLater()) {
            intent = new Intent("com.sonyericsson.dlna.dtcpipplayer.action.VIEW");
            ComponentName component = new ComponentName("com.sonyericsson.dlna.dtcpplayer",
                    "com.sonyericsson.dlna.dtcpplayer.DtcpPlayerActivity");
            intent.setComponent(component);

            intent.setDataAndType(metadataGetter.getFileUri(), metadataGetter.getMimeType());
            intent.putExtra("com.sonyericsson.dlna.dtcpipplayer.extra.DTCPPLAYER_TYPE",
                    metadataGetter.getPlayerType());
            intent.putExtra("com.sonyericsson.dlna.dtcpipplayer.extra.VIDEO_TITLE",
                    metadataGetter.getTitle());
            intent.putExtra("com.sonyericsson.dlna.dtcpipplayer.extra.BROADCASTER_NAME",
                    metadataGetter.getTVStation());
            intent.putExtra("com.sonyericsson.dlna.dtcpipplayer.extra.CHANNEL_NUMBER",
                    metadataGetter.getChannel());
            intent.putExtra("com.sonyericsson.dlna.dtcpipplayer.VIDEO_MIMETYPE",
                    metadataGetter.getMimeType());
            intent.putExtra("com.sonyericsson.dlna.dtcpipplayer.VIDEO_DURATION",
                    metadataGetter.getDuration());
            intent.putExtra("com.sonyericsson.dlna.dtcpipplayer.SEEK_TYPE",
                    metadataGetter.getSeekType());
            intent.putExtra("com.sonyericsson.dlna.dtcpipplayer.extra.RECORD_TIME",
                    metadataGetter.getRawRecordedDate());
            intent.putExtra("com.sonyericsson.dlna.dtcpipplayer.DTCP1HOST", metadataGetter.getHost());
            intent.putExtra("com.sonyericsson.dlna.dtcpipplayer.DTCP1PORT", metadataGetter.getPort());
            intent.putExtra("com.sonyericsson.dlna.dtcpipplayer.extra.GENRE", metadataGetter.getGenre());
            intent.putExtra("com.sonyericsson.dlna.dtcpipplayer.BDR_NAME", deviceName);
            intent.putExtra("com.sonyericsson.dlna.dtcpipplayer.extra.CHAPTER_INFO_URL",
                    metadataGetter.getChapterInfoUrl());
            // Both live ids come from the item id, so on this branch the item id must contain both
            // symbols even when the item is not live.
            intent.putExtra("com.sonyericsson.dlna.dtcpipplayer.extra.LIVE_PARENT_ID",
                    getLiveParentId(metadataGetter.getItemId()));
            intent.putExtra("com.sonyericsson.dlna.dtcpipplayer.extra.LIVE_SERVER_UDN",
                    getServerUdn(contentUri));
            intent.putExtra("com.sonyericsson.dlna.dtcpipplayer.extra.LIVE_OBJECT_ID",
                    getLiveObjectId(metadataGetter.getItemId()));
            intent.putExtra("internal_launch", true);
        } else {
            // The seed carries the URI, the metadata getter, the live parent id and the server id.
            // Only the parent id is parsed, so this branch needs just SEPARATOR_SYMBOL in the item
            // id.
            DtcpIpContentPlaylistSeedParams dtcpIpContentPlaylistSeedParams =
                    new DtcpIpContentPlaylistSeedParams(contentUri, metadataGetter,
                            getLiveParentId(metadataGetter.getItemId()),
                            getServerUdn(contentUri));
            PlaylistSeed seed = PlaylistSeed.createDtcpIpContentPlaylistSeed(
                    dtcpIpContentPlaylistSeedParams);
            intent = new Intent("com.sonyericsson.video.action.START_PLAYBACK");
            intent.setDataAndType(contentUri, metadataGetter.getMimeType());
            intent.putExtra("playlist_seed", seed);
            intent.putExtra(Intent.EXTRA_TITLE, metadataGetter.getTitle());
            intent.putExtra("internal_launch", true);
            intent.putExtra("dtcp_ip_record_date", metadataGetter.getRawRecordedDate());
            intent.putExtra("dtcp_ip_station_name", metadataGetter.getTVStation());
            // The resume choice comes from the caller's resumePlay argument, not from any extras.
            intent.putExtra("com.sonyericsson.video.extra.RESUME_PLAY", resumePlay);
        }
        return intent;
    }

    private static Intent createContentDownloadIntent(String authority, String deviceId,
            String itemId, Context context, boolean showToast) {
        // The download URI is built from the authority, the "video" segment, the device id and the
        // item id.
        Uri uri = ContentPlugin.Items.getUri(authority, "video", deviceId, itemId);
        Intent intent = new Intent("com.velnenor.mediacontent.intent.action.DOWNLOAD");
        intent.setData(uri);
        intent.putExtra("authority", authority);
        intent.putExtra("device_id", deviceId);

        // The authority must resolve to an installed content provider. The intent is then limited
        // to that provider's package, so only that package receives the broadcast.
        ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, 0);
        intent.setPackage(info.packageName);

        intent.putExtra(EXTRA_SHOW_TOAST, showToast);
        return intent;
    }
}
