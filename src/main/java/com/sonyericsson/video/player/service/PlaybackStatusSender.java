/*
 * Turns player callbacks into broadcasts about playback state that only receivers holding a
 * permission can get. Each callback either updates cached state through updateVideoMetadata or
 * sends one broadcast. Every send builds an intent with getBroadcastIntent, fills its extras
 * through getExtrasBundle into one reused Bundle, and delivers it through sendBroadcast only when
 * some receiver resolves for it. Receiver lookups for progress updates come from a cache that is
 * refreshed each time playback starts, and progress broadcasts are limited to one per second.
 * destroy resets the cached state.
 */
package com.sonyericsson.video.player.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.player.PlaylistSeed;
import com.sonyericsson.video.player.PlaylistSeedParams;
import com.sonyericsson.video.player.VUContentPlaylistSeedParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PlaybackStatusSender extends VideoPlayerControllerListenerWrapper {

    /**
     * Last known values. updateVideoMetadata keeps an old value whenever new metadata lacks one,
     * and clears these values when given null.
     */
    private String mTitle = null;
    private Uri mUri = null;
    private String mMimeType = null;
    private int mPosition;
    private int mDuration;
    private String mThumbUri = null;
    private final Context mContext;
    /**
     * Wall-clock time of the last progress broadcast. Because it starts at 0, the first progress
     * update is sent at once.
     */
    private long mLastSendPositionTime;
    private static final long POSITION_SEND_INTERVAL = 1000;
    /**
     * Download size from VU seeds, added to the start info at READY. It stays 0 for other seeds.
     */
    private long mFileSize;
    private Bundle mStartPlayBackInfo;
    /**
     * Receiver availability per action string. Only silent sends read it.
     */
    private final Map<String, Boolean> mIsBroadcastAvailableMap =
            new HashMap<String, Boolean>();
    /**
     * Reused extras bundle. Clearing it between sends does not touch earlier intents, because
     * Intent.putExtras copies the entries into the intent.
     */
    private final Bundle mBundle = new Bundle();

    /**
     * Throws IllegalArgumentException if the context or seed is null. Title and MIME type come
     * from the seed, so broadcasts sent before READY still carry them. For VU content, the cast
     * depends on the type check just before it.
     */
    PlaybackStatusSender(Context context, PlaylistSeed startPlaySeed) {
        if (context == null || startPlaySeed == null) {
            throw new IllegalArgumentException("paramters cannot be null");
        }

        PlaylistSeedParams params = startPlaySeed.getParams();
        mContext = context;
        mTitle = params.getTitle();
        mMimeType = params.getMimeType();

        if (params.getType() == PlaylistSeed.PLAYLIST_TYPE_VU_CONTENT) {
            VUContentPlaylistSeedParams vuParams = (VUContentPlaylistSeedParams) params;
            String productId = vuParams.getProductId();
            // Start playback info exists only when a product ID is present. Otherwise READY
            // carries no EXTRA_START_PLAYBACK_INFO.
            if (!TextUtils.isEmpty(productId)) {
                mStartPlayBackInfo = new Bundle();
                mStartPlayBackInfo.putString("com.sonyericsson.video.extra.PRODUCT_ID", productId);
            }

            long fileSize = vuParams.getProgressiveDLFileSize();
            if (fileSize > -1) {
                mFileSize = fileSize;
            }
        }
    }

    /**
     * Resets the cached state through updateVideoMetadata(null), then drops the availability
     * cache, the start info and the shared extras.
     */
    void destroy() {
        updateVideoMetadata(null);
        mIsBroadcastAvailableMap.clear();
        mStartPlayBackInfo = null;
        mBundle.clear();
    }

    @Override
    public void onPlaybackReady(VideoMetadata metadata, boolean hasSubtitle,
            boolean hasClosedCaption, int audioSessionId, int duration) {
        // The duration from the callback is assigned after the metadata update, so it overrides
        // any duration taken from the metadata.
        updateVideoMetadata(metadata);
        mDuration = duration;
        sendPlaybackReadyStatus();
    }

    @Override
    public void onPlaybackStarted() {
        sendPlaybackStartedStatus();
    }

    @Override
    public void onPlaybackPaused() {
        sendPlaybackPausedStatus();
    }

    @Override
    public void onProgressUpdated(int pos) {
        // The position is always stored, but a broadcast is considered only when it changed.
        // Repeated equal positions send nothing.
        int lastPos = mPosition;
        mPosition = pos;
        if (lastPos != pos) {
            sendProgressUpdatedStatus();
        }
    }

    @Override
    public void onBuffering() {
        sendBufferingStatus();
    }

    @Override
    public void onPlaybackError(Bundle bundle) {
        // A null error bundle sends nothing.
        if (bundle != null) {
            sendPlaybackErrorStatus(bundle);
        }

    }

    @Override
    public void onTrackChangeStarted() {
        // Clears the cached state, including start playback info, so a READY after a track change
        // no longer carries that info.
        updateVideoMetadata(null);
    }

    @Override
    public void onTrackChanged(VideoMetadata metadata) {
        updateVideoMetadata(metadata);
    }

    @Override
    public void onMetadataUpdated(VideoMetadata metadata) {
        updateVideoMetadata(metadata);
    }

    @Override
    public void onPlaybackFinished() {
        sendPlaybackFinishedStatus();
    }

    /**
     * Sends the broadcast if any receiver is available for it.
     * @param context the context
     * @param intent the intent
     * @param isSilent whether to use the cached receiver availability.
     * @return whether a receiver was available.
     */
    protected boolean sendBroadcast(Context context, Intent intent, boolean isSilent) {
        boolean isSuccess;
        // A silent send reads or fills the cache instead of querying PackageManager on every send.
        // A non-silent send queries every time.
        if (isSilent) {
            isSuccess = isBroadcastAvailableCache(context, mIsBroadcastAvailableMap,
                    intent);
        } else {
            isSuccess = isBroadcastAvailable(context, intent);
        }
        if (isSuccess) {
            // Only receivers holding PlaybackStateIntents.PERMISSION get the broadcast.
            context.sendBroadcast(intent, PlaybackStateIntents.PERMISSION);
        }
        return isSuccess;
    }

    private void updateVideoMetadata(VideoMetadata metadata) {
        // Only non-empty values replace stored ones. A duration of -1 counts as unknown and keeps
        // the previous value.
        if (metadata != null) {
            String title = metadata.getTitle();
            if (!TextUtils.isEmpty(title)) {
                mTitle = title;
            }
            Uri uri = metadata.getUri();
            if (uri != null) {
                mUri = uri;
            }
            String mimeType = metadata.getMimeType();
            if (!TextUtils.isEmpty(mimeType)) {
                mMimeType = mimeType;
            }
            int duration = metadata.getDuration();
            if (duration > -1) {
                mDuration = duration;
            }
            String thumbUri = metadata.getPosterUrl();

            // The poster URL is kept as the thumbnail only when the MIME type, new or previous, is
            // video/vnd.sony.mnv. mMimeType has already been updated above.
            if ("video/vnd.sony.mnv".equals(mMimeType) && !TextUtils.isEmpty(thumbUri)) {
                mThumbUri = thumbUri;
            }
        } else {
            // Null metadata resets everything, including position and start info. mFileSize and
            // the availability cache are kept.
            mTitle = null;
            mUri = null;
            mMimeType = null;
            mPosition = 0;
            mDuration = 0;
            mThumbUri = null;
            mStartPlayBackInfo = null;
        }
    }

    private void sendPlaybackReadyStatus() {
        // Position is passed as -1, so it is left out. READY is the only status that sends the
        // thumbnail, file size and start info.
        Intent intent = getBroadcastIntent(PlaybackStateIntents.ACTION_PLAYBACK_READY,
                mUri,
                mMimeType,
                getExtrasBundle(
                        -1,
                        mDuration,
                        mThumbUri,
                        mFileSize,
                        mStartPlayBackInfo));
        sendBroadcast(mContext, intent, false);
    }

    private void sendPlaybackStartedStatus() {
        // Refreshes the cached availability of progress receivers at each start. Silent progress
        // sends reflect only what was found at the latest start.
        setBroadcastAvailableCache(mIsBroadcastAvailableMap);
        Intent intent = getBroadcastIntent(PlaybackStateIntents.ACTION_PLAYBACK_STARTED,
                mUri,
                mMimeType,
                getExtrasBundle(
                        mPosition,
                        mDuration,
                        null,
                        -1,
                        null));
        sendBroadcast(mContext, intent, false);
    }

    private void sendPlaybackPausedStatus() {
        Intent intent = getBroadcastIntent(PlaybackStateIntents.ACTION_PLAYBACK_PAUSED,
                mUri,
                mMimeType,
                getExtrasBundle(
                        mPosition,
                        mDuration,
                        null,
                        -1,
                        null));
        sendBroadcast(mContext, intent, false);
    }

    private void sendProgressUpdatedStatus() {
        long currentTime = System.currentTimeMillis();
        // Limits progress sends. For example, with the last send at 5000 ms, an update at 5600 is
        // dropped and one at 6000 is sent, since 5000 + 1000 <= 6000.
        if (mLastSendPositionTime + POSITION_SEND_INTERVAL <= currentTime) {
            mLastSendPositionTime = currentTime;
            Intent intent = getBroadcastIntent(PlaybackStateIntents.ACTION_PLAYBACK_PROGRESS,
                    mUri,
                    mMimeType,
                    getExtrasBundle(
                            mPosition,
                            mDuration,
                            null,
                            -1,
                            null));
            // A silent send uses the cached lookup, so there is no receiver query on every
            // progress tick.
            sendBroadcast(mContext, intent, true);
        }
    }

    private void sendBufferingStatus() {
        Intent intent = getBroadcastIntent(PlaybackStateIntents.ACTION_PLAYBACK_BUFFERING,
                mUri,
                mMimeType,
                getExtrasBundle(
                        mPosition,
                        mDuration,
                        null,
                        -1,
                        null));
        sendBroadcast(mContext, intent, false);
    }

    private void sendPlaybackErrorStatus(Bundle bundle) {
        // The error bundle may name the content that failed, and its URI replaces the stored one.
        // The error broadcast leaves out both position and duration.
        Parcelable parcelable = bundle.getParcelable("content_uri");
        if (parcelable != null) {
            mUri = (Uri) parcelable;
        }

        Intent intent = getBroadcastIntent(PlaybackStateIntents.ACTION_PLAYBACK_ERROR,
                mUri,
                mMimeType,
                getExtrasBundle(
                        -1,
                        -1,
                        null,
                        -1,
                        null));

        sendBroadcast(mContext, intent, false);
    }

    private void sendPlaybackFinishedStatus() {
        Intent intent = getBroadcastIntent(PlaybackStateIntents.ACTION_PLAYBACK_FINISHED,
                mUri,
                mMimeType,
                getExtrasBundle(
                        -1,
                        mDuration,
                        null,
                        -1,
                        null));
        sendBroadcast(mContext, intent, false);
    }

    /**
     * Sets data and type together. With both null, the intent carries neither and only its action
     * and extras describe it.
     */
    private Intent getBroadcastIntent(String action, Uri uri, String mimeType, Bundle extras) {
        Intent intent = new Intent(action);
        intent.setDataAndType(uri, mimeType);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /**
     * Always writes VERSION and the current title. Passing -1 for position or duration, or null
     * for thumbnail or start info, leaves that key out. The file size is written into the passed
     * start-info bundle itself, and only when that bundle exists and the size is not -1. For
     * example, a VU seed with size 0 gets SIZE 0.
     */
    private Bundle getExtrasBundle(int pos, int duration, String thumbUri, long fileSize,
            Bundle startPlayBackinfo) {
        mBundle.clear();
        mBundle.putInt(PlaybackStateIntents.EXTRA_VERSION,
                PlaybackStateIntents.VERSION);
        mBundle.putString(Intent.EXTRA_TITLE, mTitle);
        if (pos != -1) {
            mBundle.putInt(PlaybackStateIntents.EXTRA_PLAYBACK_POSITION, pos);
        }

        if (duration != -1) {
            mBundle.putInt(PlaybackStateIntents.EXTRA_DURATION, duration);
        }
        if (thumbUri != null) {
            mBundle.putString(PlaybackStateIntents.EXTRA_THUMBNAIL, thumbUri);
        }
        if (startPlayBackinfo != null) {
            if (fileSize > -1) {
                startPlayBackinfo.putLong("com.sonyericsson.video.extra.SIZE", fileSize);
            }
            mBundle.putBundle(PlaybackStateIntents.EXTRA_START_PLAYBACK_INFO, startPlayBackinfo);
        }
        return mBundle;
    }

    /**
     * Only the progress action is cached here. The cache is cleared first, so answers from an
     * earlier start are dropped.
     */
    private void setBroadcastAvailableCache(Map<String, Boolean> cache) {
        cache.clear();
        Intent intent = getBroadcastIntent(PlaybackStateIntents.ACTION_PLAYBACK_PROGRESS, mUri,
                mMimeType, null);
        cache.put(PlaybackStateIntents.ACTION_PLAYBACK_PROGRESS, isBroadcastAvailable(
                mContext, intent));
    }

    private boolean isBroadcastAvailableCache(Context context, Map<String, Boolean> cache,
            Intent intent) {
        boolean isSuccess;
        // A missing key, for example a progress send before any start, triggers a query, and its
        // answer is stored for later silent sends.
        if (cache.containsKey(intent.getAction())) {
            isSuccess = cache.get(intent.getAction());
        } else {
            isSuccess = isBroadcastAvailable(mContext, intent);
            cache.put(intent.getAction(), isSuccess);
        }
        return isSuccess;
    }

    private boolean isBroadcastAvailable(Context context, Intent intent) {
        boolean isAvailable = false;
        PackageManager pm = context.getPackageManager();
        try {
            // Available means at least one receiver resolves. Any exception is logged and counted
            // as no receiver.
            List<ResolveInfo> resoluteInfos = pm.queryBroadcastReceivers(intent, 0);
            if (resoluteInfos != null && !resoluteInfos.isEmpty()) {
                isAvailable = true;
            }
        } catch (Exception e) {
            Logger.e("queryBroadcastReceivers :" + e.getMessage());
        }

        return isAvailable;
    }

    /**
     * Logs the intent's action, data, type, version and title. Position, duration, thumbnail and
     * start info are printed only when present.
     */
    private void dump(Intent intent) {
        Logger.d("sendBroadcast Intent");
        Logger.d(" action: " + intent.getAction());
        Logger.d(" data: " + intent.getDataString());
        Logger.d(" type: " + intent.getType());
        Logger.d(" VERSION: " + intent.getIntExtra(PlaybackStateIntents.EXTRA_VERSION, -1));
        Logger.d(" TITLE: " + intent.getStringExtra(Intent.EXTRA_TITLE));

        int pos = intent.getIntExtra(PlaybackStateIntents.EXTRA_PLAYBACK_POSITION,
                -1);
        if (pos != -1) {
            Logger.d(" PLAYBACK_POSITION: " + pos);
        }
        int duration = intent.getIntExtra(PlaybackStateIntents.EXTRA_DURATION, -1);
        if (duration != -1) {
            Logger.d(" DURATION: " + duration);
        }
        String thumbnail = intent.getStringExtra(PlaybackStateIntents.EXTRA_THUMBNAIL);
        if (thumbnail != null) {
            Logger.d(" THUMBNAIL: " + thumbnail);
        }
        Bundle startPlaybackInfo = intent
                .getBundleExtra(PlaybackStateIntents.EXTRA_START_PLAYBACK_INFO);
        if (startPlaybackInfo != null) {
            Logger.d(" START_PLAYBACK_INFO: " + startPlaybackInfo);
        }
    }

}
