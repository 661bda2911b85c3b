package com.sonyericsson.video.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.Customization;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.ShareManager;
import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.player.abs.AbsUtils;
import com.sonyericsson.video.vu.VUUtils;

/**
 * Factory which creates the Capabilty instance.
 */
public final class CapabilityFactory {

    /**
     * Creates the Capability instance.
     *
     * @param context The context
     * @param intent The intent
     * @param remotePlayback True if the playback request is from remote player
     * @param playlistSeed The {@link PlaylistSeed}.
     * @return The Capability instance.
     */
    public static Capability createCapability(Context context, Intent intent, boolean remotePlayback,
            PlaylistSeed playlistSeed) {
        // Every title comes from a string resource, so a null context is rejected before any
        // builder work starts.
        if (context == null) {
            throw new IllegalArgumentException("Context not allowed to be null.");
        }
        Capability.Builder builder = null;
        // Computed before the action dispatch so a null intent yields false and the mini player
        // stays off.
        boolean isMiniPlayerEnable = isMiniPlayerEnable(intent);
        if (intent != null) {
            String action = intent.getAction();
            // ACTION_VIEW shares the normal path with the two start actions. Any action not listed
            // here reaches the exception below.
            if ("com.sonyericsson.video.action.START_PLAYBACK".equals(action)
                    || "com.sonyericsson.video.action.START_PLAYBACK_WITH_DETAIL".equals(action)
                    || Intent.ACTION_VIEW.equals(action)) {
                builder = createNormalCapability(context, intent, remotePlayback,
                        playlistSeed, isMiniPlayerEnable);
            } else if ("com.sonyericsson.video.action.PROGRESSIVE_PLAYBACK".equals(action)
                    || "com.sonyericsson.video.action.PROGRESSIVE_PLAYBACK_WITH_DETAIL"
                    .equals(action)) {
                builder = createProgressiveDownloadCapability(
                        context.getString(R.string.play_vu_progressive), intent);
            } else if ("com.sonyericsson.video.action.ABS_STREAMING_PLAYBACK".equals(action)
                    || "com.sonyericsson.video.action.SHOW_VU_DETAIL_ABS".equals(action)) {
                builder = createAbsCapability(context.getString(R.string.play_vu_streaming), intent);
            } else if ("com.sonyericsson.video.action.START_VU_PREVIEW_PLAYBACK".equals(action)
                    || "com.sonyericsson.video.action.START_VU_PREVIEW_PLAYBACK_WITH_DETAIL".equals(action)) {
                builder = createVUPreviewCapability(
                        context.getString(R.string.play_vu_preview), intent);
            } else if ("com.sonyericsson.dlna.dtcpipplayer.action.VIEW".equals(action)) {
                builder = createDtcpIpCapability(intent, context, playlistSeed,
                        isMiniPlayerEnable);
            } else {
                // Unknown actions throw. A null return from this method means only that a chosen
                // creator rejected the content.
                throw new IllegalArgumentException("Unsupported Action.");
            }
        } else {
            // With no intent there is no uri, seed or context passed on, so sharing is left at the
            // builder default.
            builder = createLocalCapability(context.getString(R.string.play_local),
                    null, null, null, isMiniPlayerEnable);
        }
        // The progressive, ABS and DTCP creators return null when the content does not match, and
        // that null is returned instead of a Capability.
        Capability capability = null;
        if (builder != null) {
            capability = builder.build();
        }
        return capability;
    }

    /**
     * Creates the normal content Capability instance.
     *
     * @param context The context
     * @param intent The intent
     * @param remotePlayback True if the playback request is from remote player
     * @param playlistSeed The {@link PlaylistSeed}.
     * @param isMiniPlayerEnable True if the mini player is possible.
     * @return The Capability.Builder instance.
     */
    private static Capability.Builder createNormalCapability(Context context, Intent intent,
            boolean remotePlayback, PlaylistSeed playlistSeed, boolean isMiniPlayerEnable) {
        Capability.Builder builder = null;
        Uri uri = getUri(intent, playlistSeed);
        String mimeType = getMimeType(intent, playlistSeed);
        boolean dlnaPull = isDlnaPull(playlistSeed);

        // The online branches apply only to non-remote requests. A remote request with an online
        // scheme or a DLNA pull seed goes to the push branch.
        if (!remotePlayback && (dlnaPull
                || VideoTypeChecker.isOnlineContent(intent.getScheme()))) {
            String productId = null;
            if (playlistSeed != null) {
                PlaylistSeedParams seedParams = playlistSeed.getParams();
                // Only type 2 params are cast to VUContentPlaylistSeedParams. Any other type
                // leaves productId null. getParams() is assumed non-null for a non-null seed.
                if (seedParams.getType() == PlaylistSeed.PLAYLIST_TYPE_VU_CONTENT) {
                    productId = ((VUContentPlaylistSeedParams)seedParams).getProductId();
                }
            }

            // A non-empty product id wins over DLNA pull, so such a seed plays as a VU preview
            // even when isDlnaPull is true.
            if (!TextUtils.isEmpty(productId)) {
                builder = createVUPreviewCapability(
                        context.getString(R.string.play_vu_preview), intent);
            } else if (dlnaPull) {
                builder = createDlnaPullCapability(context.getString(R.string.play_streaming), uri,
                        playlistSeed, isMiniPlayerEnable);
            } else {
                builder = createStreamingCapability(context.getString(R.string.play_streaming),
                        intent, context, isMiniPlayerEnable);
            }
        } else if (remotePlayback) {
            // VU, VU progressive and ABS content never get the mini player, even when the intent
            // requested it.
            boolean enableMiniPlayer = !VUUtils.isVUContent(uri, mimeType)
                    && !VUUtils.isVUProgressiveDLContents(uri)
                    && !AbsUtils.isAbsContent(intent.getData())
                    && isMiniPlayerEnable;
            builder = createDlnaPushCapability(context.getString(R.string.play_local), context,
                    playlistSeed, dlnaPull, enableMiniPlayer);
        } else if (VUUtils.isVUProgressiveDLContents(uri)) {
            builder = createProgressiveDownloadCapability(
                    context.getString(R.string.play_vu_progressive), intent);
        } else if (AbsUtils.isAbsContent(intent.getData())) {
            builder = createAbsCapability(context.getString(R.string.play_vu_streaming), intent);
        } else if (VUUtils.isVUContent(uri, mimeType)) {
            builder = createVUCapability(context.getString(R.string.play_vu_local));
        } else if (getPlaylistSeedType(playlistSeed) == 1) {
            if (isDtcpIpContent(playlistSeed, intent.getType())) {
                builder = createSequentialCapability(
                        context.getString(R.string.play_dtcpip_local), isMiniPlayerEnable);
            } else {
                builder = createSequentialCapability(
                        context.getString(R.string.play_local), isMiniPlayerEnable);
            }
        } else if (isDtcpIpContent(playlistSeed, intent.getType())) {
            builder = createDtcpIpCapability(intent, context, playlistSeed, isMiniPlayerEnable);
        } else {
            builder = createLocalCapability(
                    context.getString(R.string.play_local), intent, playlistSeed, context,
                    isMiniPlayerEnable);
        }
        return builder;
    }

    private static int getPlaylistSeedType(final PlaylistSeed playlistSeed) {
        // -1 stands for "no seed" and matches none of the type values compared against.
        int type = -1;
        if (playlistSeed != null) {
            type = playlistSeed.getParams().getType();
        }
        return type;
    }

    private static void setTrickPlay(final Capability.Builder builder, Uri uri,
            PlaylistSeed playlistSeed) {
        // A non-empty data string from the seed overrides the uri argument.
        String urlStr = null;
        if (playlistSeed != null) {
            PlaylistSeedParams seedParams = playlistSeed.getParams();
            urlStr = seedParams.getData();
        }
        if (!TextUtils.isEmpty(urlStr)) {
            uri = Uri.parse(urlStr);
        }
        if (uri != null) {
            String scheme = uri.getScheme();
            // Trick play is only ever switched on, for a "dlna" scheme before M. In every other
            // case the builder default stays.
            if ("dlna".equals(scheme) && !DeviceProperty.isMOrLater()) {
                builder.setIsEnableTrickPlay(true);
            }
        }
    }

    /**
     * Creates the DTCP1+ content Capability instance.
     *
     * @param intent The intent
     * @param context The context
     * @param playlistSeed The {@link PlaylistSeed}.
     * @param enableMiniPlayer True if the mini player is possible.
     * @return The Capability.Builder instance.
     */
    private static Capability.Builder createDtcpIpCapability(Intent intent, Context context,
            PlaylistSeed playlistSeed, boolean enableMiniPlayer) {
        Capability.Builder builder = null;
        // Falls back to the seed in the "playlist_seed" extra when the caller had none. The intent
        // must be non-null on this path.
        if (playlistSeed == null) {
            playlistSeed = (PlaylistSeed) intent
                    .getParcelableExtra("playlist_seed");
        }

        // When this test fails the builder stays null, and createCapability then returns null.
        if (playlistSeed != null && isDtcpIpContent(playlistSeed, intent.getType())) {
            IDtcpIpPlayableParams playableParams = null;
            String playerType = null;
            if (playlistSeed.getParams() instanceof IDtcpIpPlayableParams) {
                playableParams = (IDtcpIpPlayableParams)playlistSeed.getParams();
                playerType = playableParams.getDtcpIpPlayerType();
            }
            // playerType stays null when the params do not implement IDtcpIpPlayableParams, which
            // leads to the streaming branch.
            if ("com.sonyericsson.dlna.dtcpipplayer.DTCPPLAYER_LOCAL".equals(playerType)) {
                builder = createDtcpIpLocalCapability(
                        context.getString(R.string.play_dtcpip_local),
                        playlistSeed.getParams().canSequencePlay());
            } else if ("com.sonyericsson.dlna.dtcpipplayer.DTCPPLAYER_LIVE".equals(playerType)) {
                builder = createDtcpIpLiveCapability(context.getString(R.string.play_dtcpip_live));
            } else {
                // Only a duration above 0 selects the oikake title. A duration of 0, a negative
                // duration or missing playable params uses the plain streaming title.
                if (playableParams == null || playableParams.getDuration() <= 0) {
                    builder = createDtcpIpStreamingCapability(
                            context.getString(R.string.play_dtcpip_streaming));
                } else {
                    builder = createDtcpIpStreamingCapability(
                            context.getString(R.string.play_dtcpip_oikake));
                }
            }
            // Remote access turns sec flash off after the creator has set it. This overrides the
            // true set for local and streaming.
            if (playableParams != null && playableParams.isRemoteAccess()) {
                builder.setIsEnableSecFlash(false);
            }
            /*
             * Sets updatable playable range (seekbar max time).
             */
            if (playableParams != null
                    && playableParams.getDuration() != -1L) {
                builder.setIsPlayableRangeUpdatable(true);
            }
            // None of the DTCP creators set the mini player, so this call alone decides it.
            builder.setIsMiniPlayerEnable(enableMiniPlayer);
        } else {
            Logger.e("Unsupported Content.");
        }
        return builder;
    }

    /**
     * Creates the {@link Capability} for the DTCP1+ local capability.
     *
     * @param title Title of the content.
     * @param sequence True if sequence play is possible.
     * @return The DTCP local capability.
     */
    private static Capability.Builder createDtcpIpLocalCapability(String title,
            boolean sequence) {
        Capability.Builder builder = new Capability.Builder(title);
        builder.setIsSharable(false);
        builder.setIsEnableSecFlash(true);
        if (sequence) {
            // USER play mode is forced only when sequence play is possible. Otherwise the builder
            // default applies.
            builder.setForcePlayMode(Capability.ForcePlayMode.USER);
        }
        return builder;
    }

    /**
     * Creates the {@link Capability} for the DTCP1+ streaming capability.
     *
     * @param title The title.
     * @return The {@link Capability}.
     */
    private static Capability.Builder createDtcpIpStreamingCapability(String title) {
        Capability.Builder builder = createOnlineCapability(title);
        // Overrides the winding that createOnlineCapability enabled. Setter order matters here
        // because the later call wins.
        builder.setIsEnableWinding(false);
        builder.setIsSharable(false);
        builder.setIsEnableSecFlash(true);
        return builder;
    }

    /**
     * Creates the {@link Capability} for DTCP LIVE playback.
     *
     * @param title the title.
     * @return The {@link Capability}.
     */
    private static Capability.Builder createDtcpIpLiveCapability(String title) {
        Capability.Builder builder = createOnlineCapability(title);
        // Live differs from streaming: sec flash is off and channel switching is on.
        builder.setIsEnableWinding(false);
        builder.setIsSharable(false);
        builder.setIsEnableSecFlash(false);
        builder.setIsEnableChannelSwitch(true);
        return builder;
    }

    /**
     * Creates the {@link Capability} for the VU progressive download playback.
     *
     * @param title The title.
     * @param intent The intent.
     * @return The {@link Capability}.
     */
    private static Capability.Builder createProgressiveDownloadCapability(String title,
            Intent intent) {
        Capability.Builder builder = null;
        // Returns null for intents that are not VU progressive content. The caller turns that into
        // a null Capability.
        if (!VUUtils.isVUProgressiveDLContentsFromIntent(intent)) {
            Logger.e("Unsupported Content.");
        } else {
            builder = new Capability.Builder(title);
            // Buffering is on but winding is off. Seeking follows every drag, and the playable
            // range grows as data arrives.
            builder.setIsEnableBuffering(true);
            builder.setIsEnableWinding(false);
            builder.setIsPlayableRangeUpdatable(true);
            builder.setIsSeekEveryDrag(true);
            builder.setShowVULogo(true);
            builder.setIsEnableBackgroundPlayback(false);
            builder.setUsesNetwork(true);
            builder.setIsSharable(false);
            builder.setIsEnableSecFlash(true);
            // The mini player is always off here, whatever the intent asked for.
            builder.setIsMiniPlayerEnable(false);
        }
        return builder;
    }

    /**
     * Create the {@link Capability} for ABS Streaming.
     *
     * @param title The title.
     * @param intent The intent.
     * @return The {@link Capability}.
     */
    private static Capability.Builder createAbsCapability(String title, Intent intent) {
        Capability.Builder builder = null;
        if (!AbsUtils.isAbsContent(intent.getData())) {
            Logger.e("Unsupported Content.");
        } else {
            // The product id is read only to decide whether details can be shown.
            String productId = intent.getStringExtra("com.sonyericsson.video.extra.PRODUCT_ID");
            builder = createOnlineCapability(title);
            builder.setIsEnableWinding(false);
            builder.setShowVULogo(true);
            builder.setIsEnableBackgroundPlayback(false);
            builder.setIsDisableSeekInside(true);
            builder.setUsesNetwork(true);
            builder.setIsSharable(false);
            builder.setIsEnableSecFlash(true);
            // Overrides the false set by createOnlineCapability. Details are shown only when the
            // product id is non-empty.
            builder.setIsAbleToShowDetail(!TextUtils.isEmpty(productId));
            builder.setIsMiniPlayerEnable(false);
        }
        return builder;
    }

    /**
     * Creates the Capability instance for online contents.
     *
     * @param title The title.
     * @return The Capability.Builder instance.
     */
    private static Capability.Builder createOnlineCapability(String title) {
        // Shared base for the online creators. They adjust fields after this call, so their later
        // setters take precedence.
        Capability.Builder builder = new Capability.Builder(title);
        builder.setIsEnableBuffering(true);
        builder.setIsEnableWinding(true);
        builder.setIsEnableSecFlash(true);
        builder.setIsSeekEveryDrag(false);
        builder.setUsesNetwork(true);
        builder.setIsAbleToShowDetail(false);
        return builder;
    }

    /**
     * Creates the Capability instance for VU Preview contents.
     *
     * @param title The title
     * @param intent The intent
     * @return The Capability.Builder instance.
     */
    private static Capability.Builder createVUPreviewCapability(String title,
            Intent intent) {
        Capability.Builder builder = createOnlineCapability(title);
        builder.setShowVULogo(true);
        builder.setIsAbleToShowDetail(false);
        // Previews always repeat one item. The intent argument is not read.
        builder.setForcePlayMode(Capability.ForcePlayMode.PLAY_MODE_ONE_REPEAT);
        builder.setIsEnableBackgroundPlayback(false);
        builder.setUsesNetwork(true);
        builder.setIsEnableSecFlash(true);
        builder.setIsSharable(false);
        builder.setIsMiniPlayerEnable(false);
        return builder;
    }

    /**
     * Creates the Capability instance for the DLNA push contents.
     *
     * @param title The title.
     * @param context The context.
     * @param playlistSeed The {@link PlaylistSeed}.
     * @param isDlnaPull True if the content is DLNA pull content.
     * @param isMiniPlayerEnable True if the mini player is possible.
     * @return The Capability.Builder instance.
     */
    private static Capability.Builder createDlnaPushCapability(String title, Context context,
            PlaylistSeed playlistSeed, boolean isDlnaPull, boolean isMiniPlayerEnable) {
        Capability.Builder builder = new Capability.Builder(title);
        builder.setIsEnableWinding(false);
        builder.setIsSeekEveryDrag(true);
        builder.setIsDisableSeekEveryDragInPlaying(true);
        // For DLNA pull, sec flash and detail are withheld and sharing is left at the builder
        // default.
        builder.setIsEnableSecFlash(!isDlnaPull);
        builder.setForcePlayMode(Capability.ForcePlayMode.USER);
        builder.setIsAbleToShowDetail(!isDlnaPull);
        // Sharing is decided from the seed uri only for non-pull content.
        if (!isDlnaPull) {
            setIsSharable(builder, playlistSeed, context);
        }
        // Edit movie is set off explicitly, unlike the local and sequential capabilities.
        builder.setIsEnableEditMovie(false);
        builder.setIsMiniPlayerEnable(isMiniPlayerEnable);
        return builder;
    }

    /**
     * Creates the Capability instance for VU contents.
     *
     * @param title The title.
     * @return The Capability.Builder instance.
     */
    private static Capability.Builder createVUCapability(String title) {
        Capability.Builder builder = new Capability.Builder(title);
        builder.setShowVULogo(true);
        builder.setIsEnableBackgroundPlayback(false);
        builder.setIsSharable(false);
        builder.setIsEnableSecFlash(true);
        builder.setIsMiniPlayerEnable(false);
        return builder;
    }

    /**
     * Creates the Capbility instance for local contents.
     *
     * @param title The title.
     * @param intent The intent
     * @param playlistSeed The play list seed
     * @param context The context
     * @param isMiniPlayerEnable True if the mini player is possible.
     * @return The Capability.Builder instance.
     */
    private static Capability.Builder createLocalCapability(String title, Intent intent,
            PlaylistSeed playlistSeed, Context context, boolean isMiniPlayerEnable) {
        Capability.Builder builder = new Capability.Builder(title);
        builder.setForcePlayMode(Capability.ForcePlayMode.USER);
        builder.setIsEnableSceneSearch(true);
        // Called with a null seed and context when there is no intent; it then leaves sharing at
        // the default.
        setIsSharable(builder, playlistSeed, context);
        builder.setIsEnableSecFlash(true);
        builder.setIsEnableSmallApp(true);
        builder.setIsEnableEditMovie(true);
        builder.setIsMiniPlayerEnable(isMiniPlayerEnable);
        return builder;
    }

    /**
     * Creates the Capbility instance for sequence playing.
     *
     * @param title The title.
     * @param isMiniPlayerEnable True if the mini player is possible.
     * @return The Capability.Builder instance.
     */
    private static Capability.Builder createSequentialCapability(String title,
            boolean isMiniPlayerEnable) {
        Capability.Builder builder = new Capability.Builder(title);
        builder.setForcePlayMode(Capability.ForcePlayMode.USER);
        builder.setIsEnableSceneSearch(true);
        // Sequential playback is always sharable, unlike local playback, which checks the seed
        // uri.
        builder.setIsSharable(true);
        builder.setIsEnableSecFlash(true);
        builder.setIsEnableSmallApp(true);
        builder.setIsEnableEditMovie(true);
        builder.setIsMiniPlayerEnable(isMiniPlayerEnable);
        return builder;
    }

    /**
     * Creates the Capability instance for DLNA Pull contents.
     *
     * @param title The title.
     * @param uri The uri.
     * @param playlistSeed The {@link PlaylistSeed}.
     * @param isMiniPlayerEnable True if the mini player is possible.
     * @return The Capability.Builder instance.
     */
    private static Capability.Builder createDlnaPullCapability(String title, Uri uri,
            PlaylistSeed playlistSeed, boolean isMiniPlayerEnable) {
        Capability.Builder builder = createOnlineCapability(title);
        // Trick play is applied before the overrides below. None of them touch trick play.
        setTrickPlay(builder, uri, playlistSeed);
        builder.setIsSharable(false);
        builder.setIsEnableSecFlash(false);
        builder.setIsMiniPlayerEnable(isMiniPlayerEnable);
        return builder;
    }

    /**
     * Creates the Capability instance for streaming contents.
     *
     * @param title The title.
     * @param intent The intent.
     * @param context The context.
     * @param isMiniPlayerEnable True if the mini player is possible.
     * @return The Capability.Builder instance.
     */
    private static Capability.Builder createStreamingCapability(String title, Intent intent,
            Context context, boolean isMiniPlayerEnable) {
        Capability.Builder builder = createOnlineCapability(title);
        // Sharing is decided only when the customization allows it. Otherwise the builder default
        // stays.
        if (Customization.enableShareInStreaming(context)) {
            builder.setIsSharable(ShareManager.isUriSharable(context, intent.getData()));
        }
        builder.setIsEnableSmallApp(true);
        builder.setIsEnableSecFlash(true);
        builder.setIsMiniPlayerEnable(isMiniPlayerEnable);
        return builder;
    }

    /**
     * Check if it is DLNA pull content or not.
     *
     * @param playlistSeed The {@link PlaylistSeed}.
     * @return True if DLNA pull, false otherwise.
     */
    private static boolean isDlnaPull(PlaylistSeed playlistSeed) {
        // Type 3 is what this class treats as DLNA pull. A null seed is never pull.
        return playlistSeed != null
                && playlistSeed.getParams().getType() == PlaylistSeed.PLAYLIST_TYPE_DLNA_PULL_ONE_CONTENT;
    }

    /**
     * Check if it is DTCP1+ content or not.
     *
     * @param playlistSeed The seed.
     * @param type The MIME type.
     * @return True if DTCP1+ content, false otherwise.
     */
    private static boolean isDtcpIpContent(PlaylistSeed playlistSeed, String type) {
        // A null seed is never DTCP, even with the "application/x-dtcp1" MIME type. Otherwise any
        // one of these is enough: type 4 or 8, that MIME type, or odekake content at the seed uri.
        return (playlistSeed != null
                && (playlistSeed.getParams().getType() == PlaylistSeed.PLAYLIST_TYPE_DTCP_IP_CONTENT
                || playlistSeed.getParams().getType() == PlaylistSeed.PLAYLIST_TYPE_ODEKAKE_SEQUENCE
                || "application/x-dtcp1".equals(type) || VideoTypeChecker.isOdekakeContent(playlistSeed
                        .getParams().getUri())));
    }

    /**
     * Sets the share manager.
     *
     * @param builder The Capability.Builder.
     * @param playlistSeed The Playlist Seed.
     * @param context The context.
     */
    private static void setIsSharable(Capability.Builder builder, PlaylistSeed playlistSeed,
            Context context) {
        // A null seed, null uri or null context leaves the builder's sharable setting untouched.
        if (playlistSeed != null) {
            Uri uri = playlistSeed.getParams().getUri();
            if (uri != null && context != null) {
                builder.setIsSharable(ShareManager.isUriSharable(context, uri));
            }
        }
    }

    /**
     * Retrieves the uri.
     *
     * @param intent The intent
     * @param playlistSeed The seed
     * @return The uri
     */
    private static Uri getUri(Intent intent, PlaylistSeed playlistSeed) {
        // The intent data wins. The seed uri is only a fallback. The intent must be non-null here.
        Uri uri = intent.getData();
        if (uri == null && playlistSeed != null) {
            uri = playlistSeed.getParams().getUri();
        }
        return uri;
    }

    /**
     * Retrieves the MIME type.
     *
     * @param intent The intent
     * @param playlistSeed The seed
     * @return The MIME type.
     */
    private static String getMimeType(Intent intent, PlaylistSeed playlistSeed) {
        String mimeType = intent.getType();
        // An empty string falls back to the seed as well, not only null.
        if (TextUtils.isEmpty(mimeType) && playlistSeed != null) {
            mimeType = playlistSeed.getParams().getMimeType();
        }
        return mimeType;
    }


    /**
     * Checks if the miniplayer is possible.
     *
     * @param intent The Intent from external application.
     * @return True if the mini player is possible.
     */
    private static boolean isMiniPlayerEnable(final Intent intent) {
        // A missing "internal_launch" extra counts as false.
        return intent != null && intent.getBooleanExtra("internal_launch", false);
    }

    /**
     * Static factory only; never instantiated.
     */
    private CapabilityFactory() {
    }
}
