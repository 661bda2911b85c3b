/*
 * Chooses audio and subtitle streams for adaptive streaming playback, using the position monitor
 * and the per-period selection kept in the track info holder. Track lists are built at the
 * bookmark position, while selected indices and reselection use the current position.
 * updateStreamIndex turns a saved selection, by index or by language, into per-type stream
 * indices, once when the engine is prepared and again on each selectTrack call. selectTrack then
 * compares every period's selection before and after that update, and tells the engine which
 * adaptation sets to select or deselect. Subtitle changes in the current period are also reported
 * to the listener.
 */
package com.sonyericsson.video.player.controller;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.mediaproxy.player.IPlayer;
import com.sonyericsson.mediaproxy.player.SelectedTrack;
import com.sonyericsson.mediaproxy.player.StreamInfo;
import com.sonyericsson.mediaproxy.player.TrackInfo;
import com.sonyericsson.mediaproxy.player.common.TrackSelectionUtil;
import com.sonyericsson.video.player.abs.AbsTrackInfo;
import com.sonyericsson.video.player.abs.MpdOthersParamInfo;
import com.sonyericsson.video.player.abs.TrackInfoHolder;
import com.sonyericsson.video.player.engine.IMediaPlayerEngine;
import com.sonyericsson.video.player.subtitle.SubtitleTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Handles ABS track information and data source and other information.
 */
class AbsTrackSelectionManager extends TrackSelectionManager {

    private final PositionMonitor mPositionMonitor;

    private final TrackInfoHolder mTrackInfoHolder;

    private final IMediaPlayerEngine mMediaPlayerEngine;

    private final SubtitleTrackChangeListener mListener;

    /**
     * Create new instance with the specified parameters.
     *
     * @param context The {@link Context} object.
     * @param mediaPlayerEngine IMediaPlayerEngine
     * @param originUri The path to be played by {@link IMediaPlayerEngine}.
     * @param positionMonitor The {@link PositionMonitor} object.
     * @param trackInfoHolder The {@link TrackInfoHolder} object.
     * @param listener The {@link SubtitleTrackChangeListener} object.
     */
    AbsTrackSelectionManager(Context context, IMediaPlayerEngine mediaPlayerEngine, Uri originUri,
            PositionMonitor positionMonitor, TrackInfoHolder trackInfoHolder,
            SubtitleTrackChangeListener listener) {
        super(context, mediaPlayerEngine, originUri, listener);
        // Both are dereferenced without further checks by the methods below.
        if (positionMonitor == null || trackInfoHolder == null) {
            throw new IllegalArgumentException("parameters cannot be null.");
        }
        mPositionMonitor = positionMonitor;
        mTrackInfoHolder = trackInfoHolder;
        mMediaPlayerEngine = mediaPlayerEngine;
        mListener = listener;
    }

    @Override
    boolean isSubtitleEnabled() {
        // Reports disabled both when no subtitle is selected and when the current period has only
        // forced-display subtitles, because getSelectedTrackIndex returns -1 in both cases.
        return getSelectedTrackIndex(IPlayer.StreamType.Subtitle) != -1;
    }

    @Override
    boolean isTrackExist(IPlayer.StreamType streamType) {
        if (streamType == null) {
            throw new IllegalArgumentException("streamType cannot be null.");
        }
        return mTrackInfoHolder.isTrackExist(streamType);
    }

    @Override
    public TrackInfo[] getTrackInfo() {
        // Tracks are listed at the bookmark position, the same position prepareMediaPlayerEngine
        // selects at, so the list matches the initial selection.
        int position = mPositionMonitor.getBookMarkPosition();
        int audioCnt = mTrackInfoHolder.getNumOfStreams(IPlayer.StreamType.Audio, position);
        int subtitleCnt = mTrackInfoHolder.getNumOfStreams(IPlayer.StreamType.Subtitle, position);

        int count = audioCnt + subtitleCnt;
        TrackInfo[] infos;
        if (count == 0) {
            infos = TrackInfo.EMPTY_ARRAY;
        } else {
            List<TrackInfo> list = new ArrayList<TrackInfo>(count);

            int i;
            // Audio entries come first and subtitle entries follow, which is the combined
            // numbering updateSubtitleIndex undoes by subtracting the audio count; with 2 audio
            // and 3 subtitle streams, list index 3 is subtitle stream 1.
            for (i = 0; i < audioCnt; i++) {
                StreamInfo info = mTrackInfoHolder.getStreamInfo(IPlayer.StreamType.Audio, i,
                        position);
                // A missing stream info is skipped, so the returned array can be shorter than
                // count.
                if (info != null) {
                    // 2: audio track type
                    list.add(new TrackInfo(2, info.getLanguage(),
                            null));
                }
            }
            for (i = 0; i < subtitleCnt; i++) {
                StreamInfo info = mTrackInfoHolder
                        .getStreamInfo(IPlayer.StreamType.Subtitle, i, position);
                if (info != null) {
                    // 3: timed text track type
                    list.add(new TrackInfo(3,
                            info.getLanguage(), SubtitleTypes.SUBTITLE_TYPE_TTML.toString()));
                }
            }
            infos = list.toArray(new TrackInfo[list.size()]);
        }
        return infos;
    }

    @Override
    int getSelectedTrackIndex(IPlayer.StreamType streamType) {
        if (streamType == null) {
            throw new IllegalArgumentException("streamType cannot be null.");
        }

        int index = -1;
        int currentPosition = mPositionMonitor.getCurrentPosition();
        // For subtitles in a period that holds only forced-display subtitles, -1 is returned
        // without asking the holder for a selection.
        if (!IPlayer.StreamType.Subtitle.equals(streamType) ||
                !mTrackInfoHolder.isSubtitleForceDisplayOnly(currentPosition)) {
            index = mTrackInfoHolder.getSelectedIndex(streamType, currentPosition);
        }
        return index;
    }

    @Override
    void selectTrack(IPlayer.StreamType streamType, final int index) {
        if (streamType == null) {
            throw new IllegalArgumentException("streamType cannot be null.");
        }

        // The old maps are fetched before updateStreamIndex re-selects at the current position and
        // the new ones after it, so selectTracks can compare each period's selection.
        final Map<String, AbsTrackInfo> oldSelectAudioTrackInfoList = mTrackInfoHolder
                .getAllPeriodSelectAudioTrackInfoMap();
        final Map<String, AbsTrackInfo> oldSelectSubtitleTrackInfoList = mTrackInfoHolder
                .getAllPeriodSelectSubtitleTrackInfoMap();
        updateStreamIndex(mPositionMonitor.getCurrentPosition());
        final Map<String, AbsTrackInfo> newSelectAudioTrackInfoList = mTrackInfoHolder
                .getAllPeriodSelectAudioTrackInfoMap();
        final Map<String, AbsTrackInfo> newSelectSubtitleTrackInfoList = mTrackInfoHolder
                .getAllPeriodSelectSubtitleTrackInfoMap();
        // Audio is reconciled before subtitles, and each call walks all periods.
        selectTracks(oldSelectAudioTrackInfoList, newSelectAudioTrackInfoList,
                IPlayer.StreamType.Audio);
        selectTracks(oldSelectSubtitleTrackInfoList, newSelectSubtitleTrackInfoList,
                IPlayer.StreamType.Subtitle);
    }

    @Override
    void prepareMediaPlayerEngine() {
        // Initial selection uses the bookmark position, matching the position getTrackInfo lists
        // tracks at.
        updateStreamIndex(mPositionMonitor.getBookMarkPosition());
    }

    private void updateStreamIndex(int playPosition) {
        SelectedTrack audio = getSavedAudioTrack();
        SelectedTrack subtitle = getSavedSubtitleTrack();
        // Audio languages are read once and also passed to the subtitle update, which needs the
        // audio count to map a combined index to a subtitle index.
        String[] audioLanguages = getStreamLanguages(IPlayer.StreamType.Audio, playPosition);
        updateAudioIndex(audioLanguages, audio, playPosition);
        updateSubtitleIndex(audioLanguages, subtitle, playPosition);
    }

    private void updateAudioIndex(String[] audioLanguages, SelectedTrack audio, int position) {
        // With no audio streams nothing is selected.
        if (audioLanguages.length > 0) {
            int audioIndex = -1;
            if (SelectedTrack.Type.INDEX.equals(audio.getType())) {
                audioIndex = audio.getIndex();
                // An out-of-range saved index, such as 5 with three audio streams, is discarded.
                if (audioIndex < 0 || audioIndex >= audioLanguages.length) {
                    audioIndex = -1;
                }
            } else if (SelectedTrack.Type.LANGUAGE.equals(audio.getType())) {
                audioIndex = TrackSelectionUtil.findTrackIndex(audioLanguages, audio.getLanguage());
            }
            // Any miss, including an unknown selection type or an unmatched language, falls back
            // to the first audio stream, so some audio is selected whenever streams exist.
            if (audioIndex == -1) {
                audioIndex = 0;
            }
            mTrackInfoHolder.selectStream(IPlayer.StreamType.Audio, audioIndex, position);
        }
    }

    private void updateSubtitleIndex(String[] audioLanguages, SelectedTrack subtitle, int position) {
        String[] subtitleLanguages = getStreamLanguages(IPlayer.StreamType.Subtitle, position);
        if (subtitleLanguages.length > 0) {
            int subtitleIndex = -1;
            if (SelectedTrack.Type.INDEX.equals(subtitle.getType())) {
                subtitleIndex = subtitle.getIndex();
                // Saved indices use the combined audio-then-subtitle numbering of getTrackInfo, so
                // only values from the audio count up to audio count plus subtitle count,
                // exclusive, are accepted; with 2 audio and 3 subtitle streams, 3 becomes subtitle
                // 1 and 1 is rejected.
                if (subtitleIndex < audioLanguages.length ||
                        subtitleIndex >= audioLanguages.length + subtitleLanguages.length) {
                    subtitleIndex = -1;
                }
                if (subtitleIndex != -1) {
                    subtitleIndex -= audioLanguages.length;
                }
            } else if (SelectedTrack.Type.LANGUAGE.equals(subtitle.getType())) {
                subtitleIndex = TrackSelectionUtil.findTrackIndex(subtitleLanguages,
                        subtitle.getLanguage());
            }
            // Unlike audio there is no fallback, so -1 reaches the holder when nothing matched or
            // the selection type is neither index nor language.
            mTrackInfoHolder.selectStream(IPlayer.StreamType.Subtitle, subtitleIndex, position);
        }
    }

    private String[] getStreamLanguages(IPlayer.StreamType type, int position) {
        int count = mTrackInfoHolder.getNumOfStreams(type, position);
        // The array length equals the stream count and a missing info leaves a null entry, so
        // array positions stay aligned with stream indices.
        String[] ret = new String[count];
        for (int i = 0; i < count; i++) {
            StreamInfo info = mTrackInfoHolder.getStreamInfo(type, i, position);
            if (info != null) {
                ret[i] = info.getLanguage();
            }
        }
        return ret;
    }

    private void selectTracks(Map<String, AbsTrackInfo> oldSelectTrackInfoList,
            Map<String, AbsTrackInfo> newSelectTrackInfoList, IPlayer.StreamType type) {
        List<MpdOthersParamInfo.Period> periodList = mTrackInfoHolder.getAllPeriod();
        String currentPeriod = mTrackInfoHolder.getCurrentPeriod(mPositionMonitor
                .getCurrentPosition());
        // A null or empty period is normalized to an empty string so the equals calls below cannot
        // throw on null.
        if (TextUtils.isEmpty(currentPeriod)) {
            currentPeriod = "";
        }
        for (MpdOthersParamInfo.Period period : periodList) {
            AbsTrackInfo oldAbsTrackInfo = oldSelectTrackInfoList.get(period.getId());
            AbsTrackInfo newAbsTrackInfo = newSelectTrackInfoList.get(period.getId());
            // Period newly selected: the engine is told to select the new adaptation set.
            if (oldAbsTrackInfo == null && newAbsTrackInfo != null) {
                // Subtitle listeners are notified before the engine call, and only when this
                // period is the current one.
                if (IPlayer.StreamType.Subtitle.equals(type)) {
                    notifySubtitleChanged(currentPeriod.equals(period.getId()));
                }
                mMediaPlayerEngine.selectTrack(newAbsTrackInfo.getAdaptationSetIndex());
            } else if (oldAbsTrackInfo != null && newAbsTrackInfo == null) {
                if (IPlayer.StreamType.Subtitle.equals(type)) {
                    notifySubtitleChanged(currentPeriod.equals(period.getId()));
                }
                mMediaPlayerEngine.deselectTrack(oldAbsTrackInfo.getAdaptationSetIndex());
            } else if (oldAbsTrackInfo != null && newAbsTrackInfo != null) {
                // A changed adaptation set is handled by selecting the new one only, while an
                // unchanged subtitle set sends the force-display notification instead.
                if (oldAbsTrackInfo.getAdaptationSetIndex() != newAbsTrackInfo
                        .getAdaptationSetIndex()) {
                    if (IPlayer.StreamType.Subtitle.equals(type)) {
                        notifySubtitleChanged(currentPeriod.equals(period.getId()));
                    }
                    mMediaPlayerEngine.selectTrack(newAbsTrackInfo.getAdaptationSetIndex());
                } else if (IPlayer.StreamType.Subtitle.equals(type)) {
                    notifySubtitleForceDisplayChange(currentPeriod.equals(period.getId()));
                }
            }
        }
    }

    /**
     * notify only for current period.
     *
     * @param isCurrentPeriod true if current period.
     */
    private void notifySubtitleChanged(boolean isCurrentPeriod) {
        if (isCurrentPeriod) {
            mListener.onSubtitleChange();
        }
    }

    /**
     * notify only for current period.
     *
     * @param isCurrentPeriod true if current period.
     */
    private void notifySubtitleForceDisplayChange(boolean isCurrentPeriod) {
        if (isCurrentPeriod) {
            mListener.onSubtitleForceDisplayChange();
        }
    }
}
