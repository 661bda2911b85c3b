package com.sonyericsson.video.player.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.sonyericsson.mediaproxy.player.IPlayer;
import com.sonyericsson.mediaproxy.player.IPlayer.StreamType;
import com.sonyericsson.mediaproxy.player.SelectedTrack;
import com.sonyericsson.mediaproxy.player.TrackInfo;
import com.sonyericsson.mediaproxy.player.common.TrackSelectionUtil;
import com.sonyericsson.video.common.Constants;
import com.sonyericsson.video.metadata.common.StreamMetadata;
import com.sonyericsson.video.player.abs.TrackInfoHolder;
import com.sonyericsson.video.player.engine.IMediaPlayerEngine;
import com.sonyericsson.video.player.engine.TrackSelectionCallback;

/**
 * Helper class to manages track selection and storing
 * the selection in shared preferences.
 */
class TrackSelectionManager extends SettingManager {

    /**
     * Path of the file whose tracks were saved last. Audio and subtitle saves both overwrite this
     * one key.
     */
    static final String TRACK_URI_PREFS = "track_uri_prefs";

    /**
     * Shared preferences key for the selected audio track.
     */
    static final String AUDIO_TRACK_INDEX_PREFS = "audio_index_prefs";

    /**
     * Shared preferences key for the selected audio track language.
     */
    static final String AUDIO_TRACK_LANG_PREFS = "audio_stream_language_prefs";

    /**
     * Shared preferences key for the selected subtitle track.
     */
    static final String SUBTITLE_TRACK_INDEX_PREFS = "subtitle_index_prefs";

    /**
     * Shared preferences key for the selected subtitle track language.
     */
    static final String SUBTITLE_TRACK_LANG_PREFS = "subtitle_stream_language_prefs";

    private final IMediaPlayerEngine mMediaPlayerEngine;
    private final Uri mUri;
    private final SubtitleTrackChangeListener mListener;
    /**
     * -1 means no track of that type is selected. Otherwise these are indexes within the type, not
     * within the whole track array.
     */
    private int mAudioTrack = -1;
    private int mSubtitleTrack = -1;

    /**
     * Interface for a listener that should be notified when the subtitle track changes.
     */
    interface SubtitleTrackChangeListener {

        /**
         * Called when the subtitle track is about to change.
         */
        void onSubtitleChange();

        /**
         * Called when the forced display of subtitles changes.
         */
        void onSubtitleForceDisplayChange();
    }

    /**
     * Engine callback. Each selected global index is turned into an index within its stream type
     * and cached.
     */
    private final TrackSelectionCallback mCallback = new TrackSelectionCallback() {

        @Override
        public void onTrackSelected(SelectedTrack[] selectedTracks, TrackInfo[] trackInfo) {
            SelectedTrack selectedTrack;
            int index;
            for (int i = 0; i < selectedTracks.length; i++) {
                selectedTrack = selectedTracks[i];
                index = selectedTrack.getIndex();
                // An index of -1 marks a type with nothing selected. An index past the end of
                // trackInfo is ignored.
                if (index != -1 && trackInfo != null && trackInfo.length > index) {
                    IPlayer.StreamType type = TrackSelectionUtil.getStreamType(trackInfo[index].getTrackType());
                    index = getStreamIndex(trackInfo, index);
                    setSelectedTrackIndex(type, index);
                }
            }
        }
    };

    TrackSelectionManager(Context context, IMediaPlayerEngine mediaPlayerEngine, Uri uri, SubtitleTrackChangeListener listener) {
        super(context);
        if (mediaPlayerEngine == null) {
            throw new IllegalArgumentException("mediaPlayerEngine cannot be null.");
        }
        if (uri == null) {
            throw new IllegalArgumentException("uri cannot be null.");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null.");
        }
        mMediaPlayerEngine = mediaPlayerEngine;
        mUri = uri;
        mListener = listener;
    }

    /**
     * Create an instance of TrackSelectionManager. Return AbsTrackSelectionManager if {@code infoHolder} is not null.
     *
     * @param infoHolder the TrackInfoHolder instance, may be null
     * @param listener the {@code SubtitleTrackChangeListener} instance for subtitle track change
     * @return TrackSelectionManager or AbsTrackSelectionManager instance
     */
    static TrackSelectionManager create(Context context, IMediaPlayerEngine mediaPlayerEngine, Uri uri,
            PositionMonitor monitor, TrackInfoHolder infoHolder, SubtitleTrackChangeListener listener) {
        // A non-null holder picks the subclass, which also takes the position monitor.
        if (infoHolder == null) {
            return new TrackSelectionManager(context, mediaPlayerEngine, uri, listener);
        } else {
            return new AbsTrackSelectionManager(context, mediaPlayerEngine, uri, monitor, infoHolder, listener);
        }
    }

    /**
     * Prepare media player engine.
     */
    void prepareMediaPlayerEngine() {
        // Reset first so that indexes cached for an earlier file are not kept across this prepare.
        clear();

        SelectedTrack audio = getSavedAudioTrack();
        SelectedTrack subtitle = getSavedSubtitleTrack();
        mMediaPlayerEngine.prepare(audio, subtitle, mCallback);
    }

    /**
     * Prepare media player engine with the duration to seek after prepare is invoked.
     * @param msec the offset in msec to seek to upon preparation
     */
    void prepareMediaPlayerEngine(int msec) {
        clear();

        SelectedTrack audio = getSavedAudioTrack();
        SelectedTrack subtitle = getSavedSubtitleTrack();
        mMediaPlayerEngine.prepareAndSeek(audio, subtitle, msec, mCallback);
    }

    /**
     * Prepare media player engine asynchronously.
     */
    void prepareAsyncMediaPlayerEngine() {
        clear();

        SelectedTrack audio = getSavedAudioTrack();
        SelectedTrack subtitle = getSavedSubtitleTrack();
        mMediaPlayerEngine.prepareAsync(audio, subtitle, mCallback);
    }

    /**
     * Returns true if one subtitle track is selected.
     *
     * @return {@code true} if one subtitle track is selected, otherwise {@code false}
     */
    boolean isSubtitleEnabled() {
        return (mSubtitleTrack != -1);
    }

    /**
     * Check whether the selection track is exist on the video file.
     *
     * @param streamType the stream type to look for
     * @return true, if it is exists, otherwise false.
     */
    boolean isTrackExist(StreamType streamType) {
        if (streamType == null) {
            throw new IllegalArgumentException("streamType cannot be null.");
        }
        TrackInfo[] trackInfo = getTrackInfo();
        StreamType type;
        for (int i = 0; i < trackInfo.length; i++) {
            type = TrackSelectionUtil.getStreamType(trackInfo[i].getTrackType());
            if (streamType == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Store the track selection to prevent it from being lost when exiting the app.
     *
     * @param streamType Audio or Subtitle.
     * @param selectedTrackIndex A sequence number of whole track.
     */
    void storeTrack(StreamType streamType, int selectedTrackIndex) {
        if (streamType == null) {
            throw new IllegalArgumentException("streamType cannot be null.");
        }
        storeTrack(streamType, selectedTrackIndex, getTrackInfo());
    }

    /**
     * Gets the track info object from the underlying media player engine.
     * @return the track info array
     */
    TrackInfo[] getTrackInfo() {
        return mMediaPlayerEngine.getTrackInfo();
    }

    /**
     * Gets the currently selected track.
     * @param builder Stream metadata Builder object.
     */
    void getSelectedTrack(StreamMetadata.Builder builder) {
        if (builder == null) {
            throw new IllegalArgumentException("builder cannot be null.");
        }
        TrackInfo[] infos = getTrackInfo();

        String[] audioLanguages = getTrackLanguages(infos, StreamType.Audio);
        int selectedSelectedAudioTrackIndex = getSelectedTrackIndex(StreamType.Audio);
        builder.setSelectedAudioTrack(audioLanguages, selectedSelectedAudioTrackIndex);
        // Reading the selection also persists it, so the state last shown survives leaving the
        // app.
        storeTrack(StreamType.Audio, selectedSelectedAudioTrackIndex, infos);

        String[] subtitleLanguages = getTrackLanguages(infos, StreamType.Subtitle);
        int selectedSubtitleTrackIndex = getSelectedTrackIndex(StreamType.Subtitle);
        builder.setSelectedSubtitleTrack(subtitleLanguages, selectedSubtitleTrackIndex);
        storeTrack(StreamType.Subtitle, selectedSubtitleTrackIndex, infos);
    }

    /**
     * Returns the index within the type, or -1 if none. Types other than Audio and Subtitle always
     * give 0.
     */
    int getSelectedTrackIndex(StreamType streamType) {
        if (streamType == null) {
            throw new IllegalArgumentException("streamType cannot be null.");
        }
        int track = 0;
        switch (streamType) {
            case Audio:
                track = mAudioTrack;
                break;

            case Subtitle:
                track = mSubtitleTrack;
                break;

            default:
                break;
        }
        return track;
    }

    /**
     * Select audio, subtitle or video track.
     * @param streamType Audio, Subtitle or Video
     * @param selectedTrackIndex A sequence number of whole track.
     */
    void selectTrack(StreamType streamType, int selectedTrackIndex) {
        if (streamType == null) {
            throw new IllegalArgumentException("streamType cannot be null.");
        }
        // The listener is told before any check, so it fires even when the file has no subtitle
        // tracks.
        if (streamType == StreamType.Subtitle) {
            mListener.onSubtitleChange();
        }

        TrackInfo[] trackInfo = getTrackInfo();
        // There is nothing to select or deselect, and the cached index stays as it was.
        if (getNumOfTrack(trackInfo, streamType) == 0) {
            return;
        }

        // Both -1 and an index past the last track of this type give -1.
        int targetTrackIndex = getTrackInfoIndex(trackInfo, streamType, selectedTrackIndex);
        if (targetTrackIndex == -1) {
            // Only subtitles can be turned off; deselect the currently active one, if any
            if (streamType == StreamType.Subtitle) {
                int currentTrackIndexWithinType = getSelectedTrackIndex(streamType);
                int currentTrackGlobalIndex = getTrackInfoIndex(trackInfo, streamType, currentTrackIndexWithinType);
                if (currentTrackGlobalIndex != -1) {
                    mMediaPlayerEngine.deselectTrack(currentTrackGlobalIndex);
                }
                setSelectedTrackIndex(streamType, -1);
            }
        } else {
            // The engine takes the global index, while the cache keeps the index within the type.
            mMediaPlayerEngine.selectTrack(targetTrackIndex);
            setSelectedTrackIndex(streamType, selectedTrackIndex);
        }
    }

    /**
     * Counts the tracks of the given type. An empty array gives 0.
     */
    static int getNumOfTrack(TrackInfo[] trackInfo, StreamType streamType) {
        if (trackInfo == null || streamType == null) {
            throw new IllegalArgumentException("parameters cannot be null.");
        }
        int count = 0;

        for (int i = 0; i < trackInfo.length; i++) {
            StreamType type = TrackSelectionUtil.getStreamType(trackInfo[i].getTrackType());
            if (streamType == type) {
                count++;
            }
        }
        return count;
    }

    /**
     * Gets the index in trackInfo array of the given track, based on the stream type and the
     * index within that stream type.
     *
     * @param trackInfo the whole set of tracks
     * @param streamType the type of stream to look for
     * @param streamTypeIndex the index within the stream type
     * @return the index of a track in trackInfo array
     */
    static int getTrackInfoIndex(TrackInfo[] trackInfo, StreamType streamType, int streamTypeIndex) {
        if (trackInfo == null || streamType == null) {
            throw new IllegalArgumentException("parameters cannot be null.");
        }
        // This is the inverse of getStreamIndex. For [video, audio, subtitle, audio], Audio index
        // 1 gives 3, and Audio index 2 gives -1.
        int subIndex = 0;
        int targetIndex = -1;
        if (streamTypeIndex != -1) {
            StreamType type;
            for (int i = 0; i < trackInfo.length; i++) {
                type = TrackSelectionUtil.getStreamType(trackInfo[i].getTrackType());
                if (streamType == type) {
                    if (subIndex == streamTypeIndex) {
                        targetIndex = i;
                        break;
                    }
                    subIndex++;
                }
            }
        }
        return targetIndex;
    }

    /**
     * Converts a global index into the index within its own type. For [video, audio, subtitle,
     * audio], index 3 gives 1 and index 2 gives 0. The caller must keep index below
     * trackInfo.length.
     */
    private static int getStreamIndex(TrackInfo[] trackInfo, int index) {
        int resultIndex = -1;
        if (index != -1) {
            StreamType typeSelected = TrackSelectionUtil.getStreamType(trackInfo[index].getTrackType());

            resultIndex = 0;
            for (int i = 0; i < index; i++) {
                StreamType type = TrackSelectionUtil.getStreamType(trackInfo[i].getTrackType());
                if (typeSelected == type) {
                    resultIndex++;
                }
            }
        }
        return resultIndex;
    }

    private static String[] getTrackLanguages(TrackInfo[] trackInfo, StreamType streamType) {
        String[] streams;
        // The counting pass sizes the array exactly. The fill pass then writes the languages in
        // track order.
        int count = getNumOfTrack(trackInfo, streamType);
        if (count == 0) {
            streams = Constants.EMPTY_STRING_ARRAY;
        } else {
            streams = new String[count];
            int i = 0;
            for (TrackInfo info : trackInfo) {
                StreamType type = TrackSelectionUtil.getStreamType(info.getTrackType());
                if (streamType == type) {
                    streams[i++] = info.getLanguage();
                }
            }
        }
        return streams;
    }

    int[] getTrackTypes(TrackInfo[] trackInfo, StreamType streamType) {
        int[] streams;
        int count = getNumOfTrack(trackInfo, streamType);
        if (count == 0) {
            streams = Constants.EMPTY_INT_ARRAY;
        } else {
            streams = new int[count];
            int i = 0;
            for (TrackInfo info : trackInfo) {
                StreamType type = TrackSelectionUtil.getStreamType(info.getTrackType());
                if (streamType == type) {
                    streams[i++] = info.getTrackType();
                }
            }
        }
        return streams;
    }

    String[] getTrackMimeTypes(TrackInfo[] trackInfo, StreamType streamType) {
        String[] streams;
        int count = getNumOfTrack(trackInfo, streamType);
        if (count == 0) {
            streams = Constants.EMPTY_STRING_ARRAY;
        } else {
            streams = new String[count];
            int i = 0;
            for (TrackInfo info : trackInfo) {
                StreamType type = TrackSelectionUtil.getStreamType(info.getTrackType());
                if (streamType == type) {
                    streams[i++] = info.getMimeType();
                }
            }
        }
        return streams;
    }

    protected void setSelectedTrackIndex(StreamType streamType, int index) {
        switch (streamType) {
            case Audio:
                mAudioTrack = index;
                break;

            case Subtitle:
                mSubtitleTrack = index;
                break;

            default:
                break;
        }
    }

    /**
     * selectedIndex is within the type, but the saved index is the global position i. For [video,
     * audio, subtitle, audio] and Audio index 1, index 3 is saved with that track's language. A
     * selectedIndex of -1 saves "OFF" with -1, but only if the file has at least one track of that
     * type. An index past the last track of the type saves nothing.
     */
    private void storeTrack(StreamType streamType, int selectedIndex, TrackInfo[] infos) {
        int index = -1;
        int length = infos.length;
        TrackInfo track;
        StreamType type;
        for (int i = 0; i < length; i++) {
            track = infos[i];
            type = TrackSelectionUtil.getStreamType(track.getTrackType());
            if (streamType == type) {
                index++;
                if (index == 0 && selectedIndex == -1) {
                    saveTrack(streamType, -1, "OFF");
                    break;
                }
                if (index == selectedIndex) {
                    String language = track.getLanguage();
                    saveTrack(streamType, i, language);
                    break;
                }
            }
        }
    }

    SelectedTrack getSavedAudioTrack() {
        return getSavedTrack(AUDIO_TRACK_INDEX_PREFS, AUDIO_TRACK_LANG_PREFS);
    }

    SelectedTrack getSavedSubtitleTrack() {
        return getSavedTrack(SUBTITLE_TRACK_INDEX_PREFS, SUBTITLE_TRACK_LANG_PREFS);
    }

    /**
     * If the file path matches the one saved last, the track is restored by its saved global
     * index. If no path is saved, or the file differs, the track is restored by language, so a
     * chosen language carries over to other videos.
     */
    private SelectedTrack getSavedTrack(String indexPrefs, String langPrefs) {
        SharedPreferences prefs = getSharedPreference();
        String uriString = prefs.getString(TRACK_URI_PREFS, null);
        SelectedTrack selectedTrack;
        if (uriString == null) {
            selectedTrack = new SelectedTrack(prefs.getString(langPrefs, null));
        } else {
            Uri prefsUri = Uri.parse(uriString);
            if (mUri.getPath().equals(prefsUri.getPath())) {
                selectedTrack = new SelectedTrack(prefs.getInt(indexPrefs, -1));
            } else {
                selectedTrack = new SelectedTrack(prefs.getString(langPrefs, null));
            }
        }
        return selectedTrack;
    }

    private void saveTrack(StreamType streamType, int index, String iso3lang) {
        SharedPreferences prefs = getSharedPreference();
        SharedPreferences.Editor edit = prefs.edit();
        switch (streamType) {
            case Audio:
                edit.putString(TRACK_URI_PREFS, mUri.getPath());
                edit.putInt(AUDIO_TRACK_INDEX_PREFS, index);
                edit.putString(AUDIO_TRACK_LANG_PREFS, iso3lang);
                break;

            case Subtitle:
                edit.putString(TRACK_URI_PREFS, mUri.getPath());
                edit.putInt(SUBTITLE_TRACK_INDEX_PREFS, index);
                edit.putString(SUBTITLE_TRACK_LANG_PREFS, iso3lang);
                break;

            default:
                break;
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        edit.apply();
    }

    /**
     * Clear saved track.
     */
    void clear() {
        mAudioTrack = -1;
        mSubtitleTrack = -1;
    }
}
