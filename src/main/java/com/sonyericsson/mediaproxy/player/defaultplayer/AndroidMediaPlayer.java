/*
 * Adapts the platform MediaPlayer to the IMediaPlayer interface by forwarding calls to one wrapped
 * player instance. Listener setters install platform callbacks that pass this adapter instead of
 * the platform player, so clients only ever deal with IMediaPlayer. Speed and metadata calls are
 * resolved by reflection through getMethod, and they quietly do nothing when the method is missing
 * or the invocation fails. Track and subtitle data are converted into the proxy's own TrackInfo
 * and SubtitleData types. Bandwidth estimator and representation selector setters accept their
 * argument and ignore it.
 */
package com.sonyericsson.mediaproxy.player.defaultplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.Metadata;
import android.media.SubtitleData;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.sonyericsson.mediaproxy.player.IMediaPlayer;
import com.sonyericsson.mediaproxy.player.TrackInfo;
import com.velnenor.android.media.BandwidthEstimator;
import com.velnenor.android.media.RepresentationSelector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class is a wrapper class for Android MediaPlayer class in supported
 * devices for implementing {@link IMediaPlayer} interface.
 */
public class AndroidMediaPlayer implements IMediaPlayer {
    private static final String UNDEFINED_LANGUAGE_CODE = "und";
    /**
     * The platform player that all forwarded calls reach. It is final, so each wrapper is tied to
     * exactly one player for its whole life, and release() ends that player's usefulness for this
     * wrapper.
     */
    private final MediaPlayer mPlayer;

    public AndroidMediaPlayer() {
        super();
        // A newly constructed platform player starts in its idle state, so a data source must be
        // set before prepare or play.
        mPlayer = new MediaPlayer();
    }

    /**
     * Lets a subclass inject an existing player. No null check is made here, so a null argument
     * only fails at the first forwarded call.
     */
    protected AndroidMediaPlayer(MediaPlayer player) {
        mPlayer = player;
    }

    @Override
    public void play() throws IllegalStateException {
        mPlayer.start();
    }

    @Override
    public void pause() throws IllegalStateException {
        mPlayer.pause();
    }

    @Override
    public void stop() throws IllegalStateException {
        mPlayer.stop();
    }

    @Override
    public void release() {
        mPlayer.release();
    }

    @Override
    public void reset() {
        mPlayer.reset();
    }

    @Override
    public void prepare() throws IOException, IllegalStateException {
        mPlayer.prepare();
    }

    @Override
    public void prepareAsync() throws IOException, IllegalStateException {
        mPlayer.prepareAsync();
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        mPlayer.seekTo(msec);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        mPlayer.setDataSource(path);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException,
            SecurityException, IllegalStateException {
        mPlayer.setDataSource(context, uri);
    }

    @Override
    public void setDataSource(String path, long offset, long length) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {
        // The file is opened only to obtain a descriptor. The platform reads the byte range
        // starting at offset, so offset 1024 with length 4096 selects bytes 1024 through 5119.
        final File file = new File(path);
        final FileInputStream inputStream = new FileInputStream(file);

        // Closing in finally releases the stream whether setDataSource succeeds or throws.
        try {
            mPlayer.setDataSource(inputStream.getFD(), offset, length);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        mPlayer.setDisplay(holder);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) throws IllegalStateException {
        mPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setPlaySpeed(float speed) throws IllegalStateException {
        // The method is looked up by reflection, so on a player without setSpeed(float) this call
        // is a no-op. Invocation failures are swallowed too, including an exception thrown inside
        // setSpeed, so callers get no signal that the speed was not applied.
        final Method method = getMethod("setSpeed", float.class);
        if (method != null) {
            try {
                method.invoke(mPlayer, speed);
            } catch (IllegalArgumentException e) {
                // Do nothing
            } catch (IllegalAccessException e) {
                // Do nothing
            } catch (InvocationTargetException e) {
                // Do nothing
            }
        }
    }

    @Override
    public void setVideoScalingMode(int mode) throws IllegalStateException, IllegalArgumentException {
        mPlayer.setVideoScalingMode(mode);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setAudioStreamType(int streamType) {
        mPlayer.setAudioStreamType(streamType);
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        // The wrapper is installed even when listener is null, and it then simply does nothing.
        // Each callback reports this adapter rather than mp.
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                if (listener != null) {
                    listener.onPrepared(AndroidMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {
                // Returning false when no listener is set tells the platform that the info event
                // was not handled.
                return listener != null ? listener.onInfo(AndroidMediaPlayer.this, what, extra) : false;
            }
        });
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mp) {
                if (listener != null) {
                    listener.onCompletion(AndroidMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(final MediaPlayer mp, final int what, final int extra) {
                // Returning false for a null listener makes the platform treat the error as
                // unhandled, and Android then goes on to invoke the completion listener.
                return listener != null ? listener.onError(AndroidMediaPlayer.this, what, extra)
                        : false;
            }
        });
    }

    @Override
    public void setOnBufferingUpdatedListener(final OnBufferingUpdateListener listener) {
        mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
                if (listener != null) {
                    listener.onBufferingUpdate(AndroidMediaPlayer.this, percent);
                }
            }
        });
    }

    @Override
    public void setOnSeekCompletedListener(final OnSeekCompleteListener listener) {
        mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(final MediaPlayer mp) {
                if (listener != null) {
                    listener.onSeekComplete(AndroidMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
                if (listener != null) {
                    listener.onVideoSizeChanged(AndroidMediaPlayer.this, width, height);
                }
            }
        });
    }

    @Override
    public void setOnSubtitleDataListener(final OnSubtitleDataListener listener) {
        // The catch covers platforms where the subtitle listener class does not exist.
        // Registration then silently does nothing and no subtitles are delivered.
        try {
            mPlayer.setOnSubtitleDataListener(new MediaPlayer.OnSubtitleDataListener() {
                @Override
                public void onSubtitleData(final MediaPlayer mp, final SubtitleData data) {
                    if (listener != null) {
                        // A null event or an empty payload is converted to null, so the client
                        // listener must accept a null SubtitleData.
                        listener.onSubtitleData(AndroidMediaPlayer.this, convertSubtitleData(data));
                    }
                }
            });
        } catch (NoClassDefFoundError e) {
            // Subtitle data listener is not available on this platform
        }
    }

    @Override
    public void selectTrack(int index) throws IllegalStateException {
        mPlayer.selectTrack(index);
    }

    @Override
    public void deselectTrack(int index) throws IllegalStateException {
        mPlayer.deselectTrack(index);
    }

    @Override
    public TrackInfo[] getTrackInfo() throws IllegalStateException {
        MediaPlayer.TrackInfo[] infos = mPlayer.getTrackInfo();
        // Conversion turns a null platform array into an empty array, so callers never receive
        // null from this method.
        return convertTrackInfos(infos);
    }

    @Override
    public int getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mPlayer.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    @Override
    public int getAudioSessionId() {
        return mPlayer.getAudioSessionId();
    }

    @Override
    public Object getMetadata(boolean update_only, boolean apply_filter) {
        com.sonyericsson.mediaproxy.player.Metadata metadata = null;
        // When the method is missing, returns null, or throws during invocation, this method
        // returns null rather than a Metadata object.
        final Method method = getMethod("getMetadata", boolean.class, boolean.class);
        if (method != null) {
            try {
                Metadata androidMetaData = (Metadata) method
                        .invoke(mPlayer, update_only, apply_filter);
                if (androidMetaData != null) {
                    // Both capabilities default to true, so an absent key counts as allowed. For
                    // example, metadata holding only key 4 set to false yields canSeek false and
                    // canPause true.
                    boolean canSeek = true;
                    boolean canPause = true;

                    // Metadata key 4: seek available
                    if (androidMetaData.has(4)) {
                        canSeek = androidMetaData.getBoolean(4);
                    }
                    // Metadata key 1: pause available
                    if (androidMetaData.has(1)) {
                        canPause = androidMetaData.getBoolean(1);
                    }
                    metadata = new com.sonyericsson.mediaproxy.player.Metadata(canSeek, canPause);
                }
            } catch (IllegalArgumentException e) {
                // Do nothing
            } catch (IllegalAccessException e) {
                // Do nothing
            } catch (InvocationTargetException e) {
                // Do nothing
            }
        }
        return metadata;
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    public void setBandwidthEstimator(BandwidthEstimator bandwidthEstimator) {
        // Not supported
    }

    @Override
    public void setRepresentationSelector(RepresentationSelector representationSelector) {
        // Not supported
    }

    @Override
    public void setOnTimedTextListener(MediaPlayer.OnTimedTextListener listener) {
        // The platform listener is passed straight through, so unlike the other listeners it
        // receives the platform player rather than this adapter.
        mPlayer.setOnTimedTextListener(listener);
    }

    @Override
    public void addTimedTextSource(String path, String mimeType) {
        try {
            // IO and runtime failures are swallowed, so a bad path or an unsupported MIME type is
            // dropped without telling the caller.
            mPlayer.addTimedTextSource(path, mimeType);
        } catch (IOException e) {
            // Do nothing
        } catch (RuntimeException e) {
            // Do nothing
        }
    }

    private Method getMethod(String methodName, Class<?>... parameterTypes) {
        // The runtime class of the wrapped player is searched for a public method, including
        // inherited ones, so a method added by an injected subclass is also found.
        final Class<?> cls = mPlayer.getClass();
        Method method = null;
        try {
            // Returns null instead of throwing when no method matches the name and parameter
            // types.
            method = cls.getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            // Do nothing
        } catch (IllegalArgumentException e1) {
            // Do nothing
        }
        return method;
    }

    @TargetApi(19)
    private TrackInfo[] convertTrackInfos(MediaPlayer.TrackInfo[] infos) {
        TrackInfo[] trackInfos;
        if (infos == null) {
            // A null platform array yields the shared empty array instead of a new allocation.
            trackInfos = TrackInfo.EMPTY_ARRAY;
        } else {
            int count = infos.length;
            trackInfos = new TrackInfo[count];
            for (int i = 0; i < infos.length; i++) {
                // These defaults remain for a null entry, giving type 0, a null language and MIME
                // "unknown". Non-null entries with no language get the undefined code instead.
                String mimeType = "unknown";
                int trackType = 0;
                String language = null;

                if (infos[i] != null) {
                    trackType = infos[i].getTrackType();
                    language = infos[i].getLanguage();
                    if (TextUtils.isEmpty(language)) {
                        // Default specified in ISO 639-2 in case language of track is unknown
                        language = UNDEFINED_LANGUAGE_CODE;
                    }

                    // The MIME type is read only from API 19 up, where TrackInfo.getFormat exists.
                    // Below that level, or when the format has no MIME key, "unknown" is kept.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        MediaFormat format = infos[i].getFormat();
                        if (format != null && format.containsKey(MediaFormat.KEY_MIME)) {
                            mimeType = format.getString(MediaFormat.KEY_MIME);
                        }
                    }
                }
                trackInfos[i] = new TrackInfo(trackType, language, mimeType);
            }
        }
        return trackInfos;
    }

    private com.sonyericsson.mediaproxy.player.SubtitleData convertSubtitleData(
            SubtitleData data) {
        // Returns null for a null event or an empty payload. Otherwise it passes the payload
        // together with its length, so a 12-byte payload is reported with length 12.
        return (data != null && data.getData() != null && data.getData().length > 0) ?
                new com.sonyericsson.mediaproxy.player.SubtitleData(data.getTrackIndex(),
                    data.getStartTimeUs(), data.getDurationUs(), data.getData(),
                    data.getData().length) : null;
    }
}
