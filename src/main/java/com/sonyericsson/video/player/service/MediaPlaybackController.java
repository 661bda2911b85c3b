/*
 * Abstract bridge that reports video playback state and metadata to media controls outside the
 * player, with subclasses choosing the platform mechanism. getController returns a
 * RemoteControlClientWrapper before Lollipop and a MediaSessionWrapper from Lollipop on.
 * updateMetadata stores the position through updateCurrentPosition, resolves a display title, and
 * starts a LoadThumbnailTask whose callback comes from the subclass's createBitmapManagerCallback
 * and publishes the title and image. The STATE_ constants have the same numeric values as the
 * framework's PlaybackState states, and subclasses translate them in setPlaybackState.
 */
package com.sonyericsson.video.player.service;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.bitmapmanager.BitmapManager;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.player.PlaylistSeed;
import com.sonyericsson.video.player.controller.MediaButtonEventReceiver;

import java.util.Locale;

/**
 * Give a way to control the media playback from another devices connected to a device.
 */
public abstract class MediaPlaybackController {
    /**
     * State early in buffering process
     */
    public static final int STATE_BUFFERING = 6;

    /**
     * State when an error has occurred.
     */
    public static final int STATE_ERROR = 7;

    /**
     * State while fast forwarding
     */
    public static final int STATE_FAST_FORWARDING = 4;

    /**
     * State when no playback state has been set.
     */
    public static final int STATE_NONE = 0;

    /**
     * State while media playback is paused
     */
    public static final int STATE_PAUSED = 2;

    /**
     * State immediately after music play has started
     * and before play is completed.
     */
    public static final int STATE_PLAYING = 3;

    /**
     * State while media playback is rewinding
     */
    public static final int STATE_REWINDING = 5;

    /**
     * State while skipping to next media in playlist
     */
    public static final int STATE_SKIPPING_TO_NEXT = 10;

    /**
     * State while skipping to previous media in playlist
     */
    public static final int STATE_SKIPPING_TO_PREVIOUS = 9;

    /**
     * State immediately after music play has stopped
     * and before music play has started.
     */
    public static final int STATE_STOPPED = 1;

    /**
     * Points at MediaButtonEventReceiver; it is built once in the constructor and becomes the
     * explicit target of the media button PendingIntent.
     */
    protected final ComponentName mReceiverComponentName;

    /**
     * Package-private, so only same-package subclasses are created, normally through
     * getController.
     */
    MediaPlaybackController(Context context) {
        mReceiverComponentName = new ComponentName(context, MediaButtonEventReceiver.class);
    }

    /**
     * The position is stored before the thumbnail load starts, so a callback that reads it
     * publishes the value passed here; the duration argument is the value handed to
     * updateCurrentPosition.
     */
    void updateMetadata(Context context, VideoMetadata videoMetadata, PlaylistSeed playlistSeed,
            int duration, ImageResource imageRes, VideoFrameThumbnailLoader thumbnailLoader) {
        updateCurrentPosition(duration);
        String title = getTitle(context, videoMetadata, playlistSeed);
        // With no metadata or an empty title, no load task is started, so the subclass callback
        // and its metadata update never run for this call.
        if (videoMetadata != null && !TextUtils.isEmpty(title)) {
            LoadThumbnailTask task = new LoadThumbnailTask(context,
                    createBitmapManagerCallback(title), false);
            task.setThumbnailLoader(thumbnailLoader);
            // Runs asynchronously with the video URI and image resource; the thumbnail loader is
            // attached first so the task can use it when needed.
            task.execute(videoMetadata.getUri(), imageRes);
        }
    }

    abstract void updateCurrentPosition(int duration);

    abstract BitmapManager.Callback createBitmapManagerCallback(String title);

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls return the same PendingIntent,
     * updated in place, instead of creating new ones.
     */
    protected PendingIntent getMediaButtonReceiverIntent(Context context) {
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(mReceiverComponentName);
        return PendingIntent.getBroadcast(context.getApplicationContext(), 0, mediaButtonIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * A non-empty playlist title wins; otherwise live content gets the upper-cased streaming_live
     * text, online-scheme URIs the upper-cased streaming text, and local content its own title. If
     * both arguments are null the result is null.
     */
    private String getTitle(Context context, VideoMetadata videoMetadata,
            PlaylistSeed playlistSeed) {
        String title = null;
        if (playlistSeed != null) {
            title = playlistSeed.getParams().getTitle();
            if (!TextUtils.isEmpty(title)) {
                return title;
            }
        }
        if (videoMetadata != null) {
            if (videoMetadata.isLiveContent()) {
                title = context.getResources().getText(R.string.streaming_live)
                        .toString()
                        .toUpperCase(Locale.getDefault());
            } else if (VideoTypeChecker.isOnlineContent(videoMetadata.getUri().getScheme())) {
                title = context.getResources().getText(R.string.streaming)
                        .toString()
                        .toUpperCase(Locale.getDefault());
            } else {
                title = videoMetadata.getTitle();
            }
        }
        return title;
    }

    /**
     * Subclass choice depends only on the platform level; the holder is passed through for
     * forwarding control actions.
     */
    static public MediaPlaybackController getController(Context context,
            VideoPlayerControllerHolder controllerHolder) {
        if(!DeviceProperty.isLollipopOrLater()) {
            return new RemoteControlClientWrapper(context, controllerHolder);
        } else {
            return new MediaSessionWrapper(context, controllerHolder);
        }
    }

    public abstract void setPlaybackState(int state, int currentPosition, float playSpeed);

    public abstract void setCurrentPosition(int currentPosition);

    public abstract void register(AudioManager audioManager);

    public abstract void unregister(AudioManager audioManager);

    public abstract void release();

    /**
     * Called by a subclass after it has pushed new metadata, so it can refresh its playback state.
     */
    interface OnUpdateMetadataListener {
        void onUpdateMediaPlaybackControlMetadata();
    }
}
