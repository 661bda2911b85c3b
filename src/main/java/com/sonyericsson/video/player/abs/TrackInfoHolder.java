/*
 * Tracks, for every period of a parsed Mpd, the audio and subtitle choices a viewer sees and which
 * one is selected. It mirrors each choice as a period id plus adaptation set id in a
 * TrackSelectingInfo that the package reads back through getAudioInfo, getSubtitleInfo and
 * getVideoInfo. prepare must run first: it builds per-period display lists, picks a starting audio
 * and then a subtitle for the period at the resume position, and copies those picks to every other
 * period. Public queries turn a playback position into a period id through the Mpd and read the
 * per-period maps; most of them log and return 0, null or false before prepare. selectStream
 * changes the pick for the current period and repeats the copy, with audio settled before
 * subtitles because subtitle defaults and forced picks depend on the selected audio language.
 */
package com.sonyericsson.video.player.abs;

import android.content.Context;
import android.text.TextUtils;

import com.sonyericsson.mediaproxy.player.IPlayer.StreamType;
import com.sonyericsson.mediaproxy.player.StreamInfo;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.player.abs.MpdOthersParamInfo.Period;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class holding trackinfo
 */
public class TrackInfoHolder {
    /**
     * Per-period chosen adaptation set ids for audio, subtitle and video; the selection paths
     * below write here, and the package-private getters read it back.
     */
    private final TrackSelectingInfo mTrackSelectingInfo;
    private final Context mContext;
    /**
     * Per period id, display strings and adaptation set ids that the code indexes with the same
     * position, so entry i of getString() names entry i of getAdaptationSetId(). Audio lists come
     * only from the tracks TrackInfoUtil reports as available, subtitle lists from all subtitle
     * tracks. Both maps stay null until prepare, which isPrepared relies on.
     */
    private Map<String, TrackDisplayStringInfo> mAudioDisplayInfoMap;
    private Map<String, TrackDisplayStringInfo> mSubtitleDisplayInfoMap;
    /**
     * Position of the selected entry in the period's display list; for subtitles -1 means off.
     * These maps are created once and prepare does not clear them, it only overwrites entries.
     */
    private Map<String, Integer> mAudioSelectedIndexMap = new HashMap<String, Integer>();
    private Map<String, Integer> mSubtitleSelectedIndexMap = new HashMap<String, Integer>();
    /**
     * Per period, one closed-caption flag per subtitle entry, read by isClosedCaptionSubtitle at
     * the selected subtitle index.
     */
    private Map<String, List<Boolean>> mIsClosedCaptionSubtitleMap;
    private Mpd mMpd;
    /**
     * True for a period when its subtitle was picked automatically to match the audio language
     * rather than chosen by the user; prepare sets every period to false before selecting.
     */
    private Map<String, Boolean> mIsSubtitleForceDisplayOnlyMap =
            new HashMap<String, Boolean>();

    /**
     * Keeps only the context; the maps stay null until prepare, so isPrepared reports false until
     * then.
     */
    TrackInfoHolder(Context context) {
        mContext = context;
        mTrackSelectingInfo = new TrackSelectingInfo();
    }

    /**
     * Builds all per-period state from mpd and selects starting tracks. audioTrackIndex and
     * textTrackIndex index the Mpd's full track lists, not the per-period display lists, and -1
     * means no preference. Throws IllegalArgumentException when resumePosition maps to no period,
     * when an index is at or past the list size, or when a period has no default audio. Because
     * mMpd and the maps are assigned before those checks, a throw still leaves isPrepared true.
     */
    void prepare(Mpd mpd, long resumePosition, int audioTrackIndex, int textTrackIndex) {
        mMpd = mpd;
        mAudioDisplayInfoMap = new HashMap<String, TrackDisplayStringInfo>();
        mSubtitleDisplayInfoMap = new HashMap<String, TrackDisplayStringInfo>();
        mIsClosedCaptionSubtitleMap = new HashMap<String, List<Boolean>>();
        // Each period gets an entry in every map even when it has no tracks of a kind, so later
        // lookups by a known period id find a value.
        for (Period period : mMpd.getMpdOthersParamInfo().getPeriod()) {
            String pid = period.getId();

            // The availability filter is applied here, so a track it drops never appears in any
            // audio display map; prepare later uses that to route such a requested index to
            // downmixAudioTrack.
            List<AbsTrackInfo> availableList = TrackInfoUtil.getAvailableAudioTrack(
                    mMpd.getAudioTrackInfo());
            TrackDisplayStringInfo audio = new TrackDisplayStringInfo(
                    TrackInfoUtil.getUnitPeriodDisplayString(mContext, availableList, pid),
                            TrackInfoUtil.getAdaptationSetId(availableList, pid));
            mAudioDisplayInfoMap.put(pid, audio);

            TrackDisplayStringInfo subtitle = new TrackDisplayStringInfo(
                    TrackInfoUtil.getUnitPeriodSubtitleDisplayString(
                            mContext,
                            mMpd.getSubtitleTrackInfo(),
                            pid),
                    TrackInfoUtil.getAdaptationSetId(mMpd.getSubtitleTrackInfo(), pid));

            mSubtitleDisplayInfoMap.put(pid, subtitle);
            mIsClosedCaptionSubtitleMap.put(
                    pid,
                    TrackInfoUtil.getUnitPeriodClosedCaptionSubtitle(
                                    mMpd.getSubtitleTrackInfo(), pid));


            // Starts every period as not forced-only; isSubtitleForceDisplayOnly unboxes these
            // values, so every period id needs an entry.
            mIsSubtitleForceDisplayOnlyMap.put(pid, false);
        }

        // Only the period at resumePosition takes the caller's indexes; every other period is
        // derived from it afterwards.
        String currentPid = mMpd.getCurrentPeriodId(resumePosition);
        if (currentPid == null) {
            throw new IllegalArgumentException("Position or MPD is illegal!");
        }

        // With no audio tracks at all nothing is selected and audio indexes stay absent, so
        // getSelectedIndex reports 0 for audio.
        if (mMpd.getAudioTrackInfo().size() > 0) {
            // For example, with 3 audio tracks an index of 3 throws here, while 2 goes on to the
            // checks below.
            if (mMpd.getAudioTrackInfo().size() <= audioTrackIndex) {
                throw new IllegalArgumentException("Illegal beacon audio index.");
            } else if (audioTrackIndex != -1) {
                // A track present in the Mpd but missing from its period's available list fails
                // this check; downmixAudioTrack then looks for an available track of the same
                // language.
                if (isAvailableAudioIndex(audioTrackIndex)) {
                    selectAudioBeaconTrack(currentPid, audioTrackIndex);
                } else {
                    downmixAudioTrack(currentPid, audioTrackIndex);
                }
            } else {
                selectAudioDefaultTrack(currentPid);
            }
            // Runs after the current period has an audio index, which setAudioOtherTrack requires
            // or it throws.
            setAudioOtherTrack(currentPid);
        }

        if (mMpd.getSubtitleTrackInfo().size() > 0) {
            if (mMpd.getSubtitleTrackInfo().size() <= textTrackIndex) {
                throw new IllegalArgumentException("Illegal beacon subtiel index.");
            } else if (textTrackIndex == -1) {
                int selectindex = findSubtitleIndexSameAsAudio(currentPid);
                if (selectindex != -1) {
                    setSelectSubtitleTrack(
                            currentPid,
                            mSubtitleDisplayInfoMap.get(currentPid).getAdaptationSetId()
                                    .get(selectindex),
                            selectindex,
                            true);
                } else {
                    selectSubtitleDefaultTrack(currentPid);
                }
            } else {
                // A track missing from its period's display map, or one from another period, ends
                // in the default subtitle instead.
                if (isAvailableSubtitleIndex(textTrackIndex)) {
                    selectSubtitleBeaconTrack(currentPid, textTrackIndex);
                } else {
                    selectSubtitleDefaultTrack(currentPid);
                }
            }
            // Copies the subtitle choice to the other periods; it reads the audio picks that
            // setAudioOtherTrack made, so the audio block must run first.
            setSubtitleOtherTrack(currentPid);
        }
    }

    /**
     * Get the number of audio or subtitle streams.
     * @param type Type of stream, audio or subtitle.
     * @param currentPosition Current playing position.
     * @return The number of Audio or Subtitle otherwise 0.
     */
    public int getNumOfStreams(StreamType type, long currentPosition) {
        // Counts display entries of the period at currentPosition; stream types other than audio
        // and subtitle give 0.
        if (!isPrepared()) {
            Logger.e("getNumOfStreams call illegal timing");
            return 0;
        }

        String currentPid = mMpd.getCurrentPeriodId(currentPosition);

        if (currentPid == null) {
            Logger.e("getNumOfStreams currentPid null");
            return 0;
        }

        TrackDisplayStringInfo obj = findDisplayStringInfo(type, currentPid);
        return (obj != null) ? obj.getString().size() : 0;
    }

    /**
     * Get the currently selected stream index.
     * @param type Type of stream, audio or subtitle.
     * @param currentPosition Current play position.
     * @return The Index of Audio or Subtitle streams otherwise 0.
     */
    public int getSelectedIndex(StreamType type, long currentPosition) {
        if (!isPrepared()) {
            Logger.e("getSelectedIndex call illegal timing");
            return 0;
        }

        String currentPid = mMpd.getCurrentPeriodId(currentPosition);

        if (currentPid == null) {
            Logger.e("getStreamInfo currentPid null");
            return 0;
        }

        // For subtitles the value can be -1 when subtitles are off, unlike the 0 returned for
        // missing data.
        if (type.equals(StreamType.Audio)) {
            Integer audioIndex = mAudioSelectedIndexMap.get(currentPid);
            if (audioIndex == null) {
                Logger.e("getStreamInfo audioIndex null");
                return 0;
            }
            return audioIndex;
        } else if (type.equals(StreamType.Subtitle)) {
            Integer subtitleIndex = mSubtitleSelectedIndexMap.get(currentPid);
            if (subtitleIndex == null) {
                Logger.e("getStreamInfo subtitleIndex null");
                return 0;
            }
            return subtitleIndex;
        }

        return 0;
    }

    /**
     * Get the StreamInfo for a given stream index.
     * @param type Type of stream, audio or subtitle.
     * @param index Requested stream index.
     * @param currentPosition Current play position.
     * @return StreamInfo for the given stream index otherwise null.
     */
    public StreamInfo getStreamInfo(StreamType type, int index, long currentPosition) {
        if (!isPrepared()) {
            Logger.e("getStreamInfo call illegal timing");
            return null;
        }

        String currentPid = mMpd.getCurrentPeriodId(currentPosition);

        if (currentPid == null) {
            Logger.e("getStreamInfo currentPid null");
            return null;
        }

        TrackDisplayStringInfo obj = findDisplayStringInfo(type, currentPid);
        // index must lie within 0 to getNumOfStreams minus one for the same position, otherwise
        // List.get throws IndexOutOfBoundsException.
        return (obj != null) ? new StreamInfo(obj.getString().get(index)) : null;
    }

    /**
     * Select an audio or subtitle stream.
     * @param type Type of stream, audio or subtitle.
     * @param index Requested stream index. -1 to turn of subtitle, only applicable for subtitle.
     * @param currentPosition Current play position.
     */
    public void selectStream(StreamType type, int index, long currentPosition) {
        if (!isPrepared()) {
            Logger.e("selectStream call illegal timing");
            return;
        }

        // Unlike the getters, a position outside every period throws instead of returning.
        String currentPid = mMpd.getCurrentPeriodId(currentPosition);

        if (currentPid == null) {
            throw new IllegalArgumentException("currentPid should not be null.");
        }

        // Yields 0 when no index is stored, so selecting index 0 in that state is skipped unless
        // the period is forced-only.
        int oldindex = getSelectedIndex(type, currentPosition);

        // Re-selecting the current index still goes through when the period's subtitle is
        // forced-only; for subtitles that turns an automatic pick into a user pick, since
        // selectStreamSubtitle stores non-negative indexes with the forced flag false.
        if (oldindex != index || isSubtitleForceDisplayOnly(currentPid)) {
            if (type.equals(StreamType.Audio)) {
                selectStreamAudio(index, currentPid);
            } else if (type.equals(StreamType.Subtitle)) {
                selectStreamSubtitle(index, currentPid);
            }
        }
    }

    /**
     * Audio has no off state: -1 is ignored, as is any index at or beyond the period's adaptation
     * set count, leaving the previous pick.
     */
    private void selectStreamAudio(int index, String currentPid) {
        if (index != -1) {
            TrackDisplayStringInfo audioInfo = mAudioDisplayInfoMap.get(currentPid);

            if (index < audioInfo.getAdaptationSetId().size()) {
                mAudioSelectedIndexMap.put(currentPid, index);
                mTrackSelectingInfo.setAudio(new TrackSelectingInfo.Period(
                        currentPid, audioInfo.getAdaptationSetId().get(index)));

                // Propagation comes before the subtitle re-pick, so other periods already carry
                // the new audio when their subtitles are re-evaluated.
                setAudioOtherTrack(currentPid);

                // If subtitles are off (-1) or forced only, changing the audio language re-picks
                // the forced subtitle that matches the new language. If no subtitle matches and
                // the old one was forced only, subtitles go back to plain "off".
                Integer currentIndex = mSubtitleSelectedIndexMap.get(currentPid);
                // A null index means no subtitle was ever selected for this period, for example
                // when the Mpd has no subtitle tracks.
                if (currentIndex != null && (currentIndex == -1
                        || mIsSubtitleForceDisplayOnlyMap.get(currentPid))) {
                    int subtitleIndex = findSubtitleIndexSameAsAudio(currentPid);
                    if (subtitleIndex != -1) {
                        setSelectSubtitleTrack(
                                currentPid,
                                mSubtitleDisplayInfoMap.get(currentPid)
                                        .getAdaptationSetId().get(subtitleIndex),
                                subtitleIndex,
                                true);
                        setSubtitleOtherTrack(currentPid);
                    } else if (mIsSubtitleForceDisplayOnlyMap.get(currentPid)) {
                        setSelectSubtitleTrack(currentPid, "", -1, false);
                        setSubtitleOtherTrack(currentPid);
                    }
                }
            }
        }
    }
    /**
     * Does nothing when the period has no subtitle entry in the map.
     */
    private void selectStreamSubtitle(int index, String currentPid) {
        TrackDisplayStringInfo subtitleInfo = mSubtitleDisplayInfoMap.get(currentPid);
        if (subtitleInfo != null) {
            // Turning subtitles off still keeps a subtitle in the audio's language when one
            // exists, stored as forced-only; only without such a match does it become plain off,
            // with an empty adaptation set id and index -1.
            if (index == -1) {
                int selectindex = findSubtitleIndexSameAsAudio(currentPid);
                if (selectindex == -1) {
                    setSelectSubtitleTrack(currentPid, "", -1, false);
                    setSubtitleOtherTrack(currentPid);
                } else {
                    setSelectSubtitleTrack(currentPid,
                            subtitleInfo.getAdaptationSetId().get(selectindex),
                            selectindex,
                            true);
                    setSubtitleOtherTrack(currentPid);
                }
            } else {
                // A user pick, stored with the forced flag false. The index is not range-checked,
                // so an out-of-range value throws from get.
                setSelectSubtitleTrack(currentPid,
                        subtitleInfo.getAdaptationSetId().get(index),
                        index,
                        false);
                setSubtitleOtherTrack(currentPid);
            }
        }
    }

    /**
     * Find the subtitle index which has the same language as audio.
     */
    private int findSubtitleIndexSameAsAudio(String pid) {
        // Returns the first subtitle entry whose language prefix equals that of the selected audio
        // entry, or -1 when any input is missing or empty. Example: audio "English (5.1)" gives
        // "English " with its trailing space; subtitles ["Japanese", "English (CC)"] give prefixes
        // "Japanese" and "English ", so the result is 1. A subtitle entry "English" without
        // parentheses would not match.
        int ret = -1;
        Integer audioIndex = mAudioSelectedIndexMap.get(pid);
        if (audioIndex == null) {
            return ret;
        }

        TrackDisplayStringInfo audioInfo = mAudioDisplayInfoMap.get(pid);
        if (audioInfo == null) {
            return ret;
        }

        List<String> audioLangs = audioInfo.getString();
        if (audioLangs.size() == 0) {
            return ret;
        }

        String audioLang = audioLangs.get(audioIndex);
        if (TextUtils.isEmpty(audioLang)) {
            return ret;
        }

        audioLang = getLanguageSubstring(audioLang);

        TrackDisplayStringInfo subtitleInfo = mSubtitleDisplayInfoMap.get(pid);
        if (subtitleInfo == null) {
            return ret;
        }

        List<String> subtitleLangs = subtitleInfo.getString();

        for (int i = 0; i < subtitleLangs.size(); i++) {
            String subtitleLang = subtitleLangs.get(i);
            if (TextUtils.isEmpty(subtitleLang)) {
                continue;
            }
            String lang = getLanguageSubstring(subtitleLang);
            if (lang.equals(audioLang)) {
                ret = i;
                break;
            }
        }

        return ret;

    }

    /**
     * Cuts at the first "(" without trimming, so trailing spaces stay; a string without "(" is
     * returned whole, and one starting with "(" yields the empty string.
     */
    private String getLanguageSubstring(String src) {
        String ret = src;
        int index = src.indexOf("(");
        if (index != -1) {
            ret = src.substring(0, index);
        }
        return ret;
    }

    /**
     * Reads back what the select methods stored for the period.
     */
    TrackSelectingInfo.Period getAudioInfo(String periodId) {
        return mTrackSelectingInfo.getAudio(periodId);
    }

    TrackSelectingInfo.Period getSubtitleInfo(String periodId) {
        return mTrackSelectingInfo.getSubtitle(periodId);
    }

    TrackSelectingInfo.Period getVideoInfo(String periodId) {
        return mTrackSelectingInfo.getVideo(periodId);
    }

    /**
     * Get all Period.
     * @return List Period
     */
    public List<Period> getAllPeriod() {
        // Not guarded by isPrepared; mMpd is only set in prepare, so calling this earlier fails
        // with NullPointerException.
        return mMpd.getMpdOthersParamInfo().getPeriod();
    }

    /**
     * Get Current Period
     * @return String Period ID
     */
    public String getCurrentPeriod(int currentPosition) {
        // The int position is widened to long for the Mpd lookup, which can return null when no
        // period covers it.
        return mMpd.getCurrentPeriodId(currentPosition);
    }

    /**
     * Get period information for audio
     * @return Map PeriodId, AbsInof
     */
    public Map<String, AbsTrackInfo> getAllPeriodSelectAudioTrackInfoMap() {
        // Resolves each period's stored audio pick to its track; unlike the list variant, periods
        // with no resolved track are kept with a null value.
        Map<String, AbsTrackInfo> allPeriodTrackList = new HashMap<String, AbsTrackInfo>();
        List<Period> periodList = mMpd.getMpdOthersParamInfo().getPeriod();
        for (Period periodInfo : periodList) {
            AbsTrackInfo select = TrackInfoUtil.getSelectedTrack(mMpd.getAudioTrackInfo(),
                    getAudioInfo(periodInfo.getId()));
            allPeriodTrackList.put(periodInfo.getId(), select);
        }
        return allPeriodTrackList;
    }

    /**
     * Get period information for subtitle
     * @return Map PeriodId, AbsInof
     */
    public Map<String, AbsTrackInfo> getAllPeriodSelectSubtitleTrackInfoMap() {
        Map<String, AbsTrackInfo> allPeriodTrackList = new HashMap<String, AbsTrackInfo>();
        List<Period> periodList = mMpd.getMpdOthersParamInfo().getPeriod();
        for (Period periodInfo : periodList) {
            AbsTrackInfo select = TrackInfoUtil.getSelectedTrack(mMpd.getSubtitleTrackInfo(),
                    getSubtitleInfo(periodInfo.getId()));
            allPeriodTrackList.put(periodInfo.getId(), select);
        }
        return allPeriodTrackList;
    }

    /**
     * Get period information for audio
     * @return List AbsTrackInfo
     */
    List<AbsTrackInfo> getAllPeriodSelectAudioTrackInfo() {
        // Same lookup as the map variant but drops null results, so the list can be shorter than
        // the period list; its order follows the Mpd's periods.
        List<AbsTrackInfo> allPeriodSelectTrackList = new ArrayList<AbsTrackInfo>();
        List<Period> periodList = mMpd.getMpdOthersParamInfo().getPeriod();
        for (Period periodInfo : periodList) {
            AbsTrackInfo select = TrackInfoUtil.getSelectedTrack(mMpd.getAudioTrackInfo(),
                    getAudioInfo(periodInfo.getId()));
            if (select != null) {
                allPeriodSelectTrackList.add(select);
            }
        }
        return allPeriodSelectTrackList;
    }

    /**
     * Get period information for subtitle
     * @return List AbsTrackInfo
     */
    List<AbsTrackInfo> getAllPeriodSelectSubtitleTrackInfo() {
        List<AbsTrackInfo> allPeriodSelectTrackList = new ArrayList<AbsTrackInfo>();
        List<Period> periodList = mMpd.getMpdOthersParamInfo().getPeriod();
        for (Period periodInfo : periodList) {
            AbsTrackInfo select = TrackInfoUtil.getSelectedTrack(mMpd.getSubtitleTrackInfo(),
                    getSubtitleInfo(periodInfo.getId()));
            if (select != null) {
                allPeriodSelectTrackList.add(select);
            }
        }
        return allPeriodSelectTrackList;
    }

    /**
     * Get period information for video
     * @return List AbsTrackInfo
     */
    List<AbsTrackInfo> getAllPeriodSelectVideoTrackInfo() {
        // Video has no user choice: each call writes the first adaptation set id of every period
        // into mTrackSelectingInfo as that period's video pick, then resolves it. Periods with no
        // video adaptation set, or a null first id, add nothing.
        List<AbsTrackInfo> allPeriodSelectTrackList = new ArrayList<AbsTrackInfo>();
        List<Period> periodList = mMpd.getMpdOthersParamInfo().getPeriod();
        for (Period periodInfo : periodList) {
            AbsTrackInfo select = null;

            List<String> aids = TrackInfoUtil.getAdaptationSetId(
                    mMpd.getVideoTrackInfo(), periodInfo.getId());
            if (aids.size() != 0 && aids.get(0) != null) {
                TrackSelectingInfo.Period selectVideoPeriod =
                        new TrackSelectingInfo.Period(periodInfo.getId(), aids.get(0));
                mTrackSelectingInfo.setVideo(selectVideoPeriod);
                select = TrackInfoUtil.getSelectedTrack(mMpd.getVideoTrackInfo(),
                    getVideoInfo(periodInfo.getId()));
            }
            if (select != null) {
                allPeriodSelectTrackList.add(select);
            }
        }
        return allPeriodSelectTrackList;
    }


    /**
     * index addresses the Mpd's full audio list, so a track from another period cannot serve this
     * one and the default is taken instead. The stored index is the track's position in the
     * display list, found by adaptation set id.
     */
    private void selectAudioBeaconTrack(String currentPid, int index) {
        AbsTrackInfo audio = mMpd.getAudioTrackInfo().get(index);
        if (currentPid.equals(audio.getPeriodId())) {
            mTrackSelectingInfo.setAudio(new TrackSelectingInfo.Period(
                    audio.getPeriodId(),
                    audio.getAdaptationSetId()));
            setAudioSelectedIndex(audio.getPeriodId(), audio.getAdaptationSetId());
        } else {
            selectAudioDefaultTrack(currentPid);
        }
    }

    /**
     * Selects the default among available tracks for pid; with none it throws, which reaches
     * callers of prepare, setAudioOtherTrack and the downmix fallback.
     */
    private void selectAudioDefaultTrack(String pid) {
        List<AbsTrackInfo> availableList = TrackInfoUtil.getAvailableAudioTrack(
                mMpd.getAudioTrackInfo());
        AbsTrackInfo audio = TrackInfoUtil.getDefaultTrack(availableList, pid);
        if (audio == null) {
            throw new IllegalArgumentException("Illegal selectAudioDefaultTrack.");
        }
        mTrackSelectingInfo.setAudio(new TrackSelectingInfo.Period(
                audio.getPeriodId(),
                audio.getAdaptationSetId()));
        setAudioSelectedIndex(audio.getPeriodId(), audio.getAdaptationSetId());
    }

    /**
     * A requested subtitle counts as a user pick, so the forced flag is false even if the track
     * matches the audio language.
     */
    private void selectSubtitleBeaconTrack(String currentPid, int index) {
        AbsTrackInfo subtitle = mMpd.getSubtitleTrackInfo().get(index);
        if (currentPid.equals(subtitle.getPeriodId())) {
            setSelectSubtitleTrack(
                    subtitle.getPeriodId(),
                    subtitle.getAdaptationSetId(),
                    getSubtitleSelectedIndex(subtitle.getPeriodId(), subtitle.getAdaptationSetId()),
                    false);
        } else {
            selectSubtitleDefaultTrack(currentPid);
        }
    }

    /**
     * Tries a default-enabled subtitle first, then a forced subtitle tied to the audio track
     * currently selected for pid, so the audio pick for pid must already be stored. Either result
     * is stored with the forced flag false; finding neither turns subtitles off.
     */
    private void selectSubtitleDefaultTrack(String pid) {
        AbsTrackInfo subtitle =
                TrackInfoUtil.getSubtitleDefaultEnabledTrack(mMpd.getSubtitleTrackInfo(), pid);
        if (subtitle == null) {
            subtitle =
                    TrackInfoUtil.getForcedSubtitleWithAudioTrack(
                            mMpd.getSubtitleTrackInfo(),
                            pid,
                            TrackInfoUtil.getSelectedTrack(
                                    mMpd.getAudioTrackInfo(),
                                    getAudioInfo(pid)));
        }
        if (subtitle != null) {
            setSelectSubtitleTrack(
                    subtitle.getPeriodId(),
                    subtitle.getAdaptationSetId(),
                    getSubtitleSelectedIndex(subtitle.getPeriodId(), subtitle.getAdaptationSetId()),
                    false);
        } else {
            setSelectSubtitleTrack(pid, "", -1, false);
        }
    }

    /**
     * Stores nothing when either id is null, the period is unknown or aid is not in the display
     * list, leaving any earlier index in place.
     */
    private void setAudioSelectedIndex(String pid, String aid) {
        if (pid != null && aid != null) {
            TrackDisplayStringInfo audioInfo = mAudioDisplayInfoMap.get(pid);
            if (audioInfo != null) {
                int index = audioInfo.getAdaptationSetId().indexOf(aid);
                if (index != -1) {
                    mAudioSelectedIndexMap.put(pid, index);
                }
            }
        }
    }

    /**
     * Gives -1 when aid is not in the period's list, the same value that means off in the subtitle
     * index map.
     */
    private int getSubtitleSelectedIndex(String pid, String aid) {
        int index = -1;
        if (pid != null && aid != null) {
            TrackDisplayStringInfo subInfo = mSubtitleDisplayInfoMap.get(pid);
            if (subInfo != null) {
                index = subInfo.getAdaptationSetId().indexOf(aid);
            }
        }
        return index;
    }

    private TrackDisplayStringInfo findDisplayStringInfo(StreamType type, String pid) {
        if (type.equals(StreamType.Audio)) {
            return mAudioDisplayInfoMap.get(pid);
        } else if (type.equals(StreamType.Subtitle)) {
            return mSubtitleDisplayInfoMap.get(pid);
        } else {
            return null;
        }
    }

    /**
     * Relies on prepare assigning mMpd and both display maps; nothing sets them back to null
     * afterwards.
     */
    private boolean isPrepared() {
        if (mMpd == null || mAudioDisplayInfoMap == null || mSubtitleDisplayInfoMap == null) {
            return false;
        }
        return true;
    }

    /**
     * Copies the current period's selected display string to each other period by exact string
     * match, falling back to that period's default. Example: current pick "English (5.1)"; a
     * period listing ["Japanese", "English (5.1)"] gets index 1, while one listing only "English"
     * gets its default. Throws when the current period has no audio index yet.
     */
    void setAudioOtherTrack(String currentPid) {
        TrackDisplayStringInfo currentPeriodInfo = mAudioDisplayInfoMap.get(currentPid);
        Integer currentPeriodIndex = mAudioSelectedIndexMap.get(currentPid);
        if (currentPeriodInfo == null || currentPeriodIndex == null) {
            throw new IllegalArgumentException("Illegal get HashMap");
        }
        int numOfTracks = currentPeriodInfo.getString().size();
        String currentPeriodSelectItem = currentPeriodInfo.getString().get(currentPeriodIndex);
        for (Period period : mMpd.getMpdOthersParamInfo().getPeriod()) {
            if (!currentPid.equals(period.getId())) {
                if (numOfTracks == 0) {
                    selectAudioDefaultTrack(period.getId());
                } else if (!setAudioSameTrackItem(currentPeriodSelectItem, period.getId())) {
                    selectAudioDefaultTrack(period.getId());
                }
            }
        }
    }

    /**
     * First exact match wins; returns false without changing anything when no entry matches.
     * Throws for null input or a period absent from the map.
     */
    boolean setAudioSameTrackItem(String selectTrackItem, String pid) {
        if (selectTrackItem == null || pid == null) {
            throw new IllegalArgumentException("input parameter should not be null.");
        }
        boolean result = false;
        TrackDisplayStringInfo currentAudio = mAudioDisplayInfoMap.get(pid);
        if (currentAudio == null) {
            throw new IllegalArgumentException("Illegal get HashMap");
        }
        for (int i = 0; i < currentAudio.getString().size(); i++) {
            if (selectTrackItem.equals(currentAudio.getString().get(i))) {
                TrackSelectingInfo.Period selectAudioPeriod =
                        new TrackSelectingInfo.Period(pid, currentAudio.getAdaptationSetId().get(i));
                mTrackSelectingInfo.setAudio(selectAudioPeriod);
                setAudioSelectedIndex(pid, currentAudio.getAdaptationSetId().get(i));
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * With no subtitles in the current period, each other period takes its default and, when that
     * leaves it off, a forced audio-language match. When the current period is forced-only or off,
     * each other period gets only a forced match or off, never a user pick. Otherwise the selected
     * display string is copied by exact match, falling back to the default. Throws when the
     * current period has no subtitle index.
     */
    void setSubtitleOtherTrack(String currentPid) {
        TrackDisplayStringInfo currentPeriodInfo = mSubtitleDisplayInfoMap.get(currentPid);
        Integer currentPeriodIndex = mSubtitleSelectedIndexMap.get(currentPid);
        if (currentPeriodInfo == null || currentPeriodIndex == null) {
            throw new IllegalArgumentException("Illegal get HashMap");
        }
        int numOfTracks = currentPeriodInfo.getString().size();
        if (numOfTracks == 0) {
            for (Period period : mMpd.getMpdOthersParamInfo().getPeriod()) {
                if (!currentPid.equals(period.getId())) {
                    selectSubtitleDefaultTrack(period.getId());
                    Integer selectIndex = mSubtitleSelectedIndexMap.get(period.getId());
                    if (selectIndex == null || selectIndex == -1) {
                        setForceDisplayTrack(period.getId());
                    }
                }
            }
            return;
        } else if (mIsSubtitleForceDisplayOnlyMap.get(currentPid)) {
            setForceDisplayOtherTrack(currentPid);
            return;
        } else if (currentPeriodIndex.intValue() == -1) {
            setForceDisplayOtherTrack(currentPid);
            return;
        }

        String selectTrackItem = currentPeriodInfo.getString().get(currentPeriodIndex);

        for (Period period : mMpd.getMpdOthersParamInfo().getPeriod()) {
            if (!currentPid.equals(period.getId())) {
                if (!setSubtitleSameTrackItem(selectTrackItem, period.getId())) {
                    selectSubtitleDefaultTrack(period.getId());
                }
            }
        }
    }

    /**
     * Applies the forced audio-language rule to every period except currentPid, in the Mpd's
     * period order.
     */
    private void setForceDisplayOtherTrack(String currentPid) {
        for (Period period : mMpd.getMpdOthersParamInfo().getPeriod()) {
            String pid = period.getId();
            if (!currentPid.equals(pid)) {
                setForceDisplayTrack(pid);
            }
        }
    }

    /**
     * Chooses the subtitle matching that period's audio language as forced-only, or plain off with
     * an empty adaptation set id when none matches.
     */
    private void setForceDisplayTrack(String pid) {
        int textTrackIndex = findSubtitleIndexSameAsAudio(pid);
        if (textTrackIndex != -1) {
            setSelectSubtitleTrack(
                    pid,
                    mSubtitleDisplayInfoMap.get(pid).getAdaptationSetId().get(textTrackIndex),
                    textTrackIndex,
                    true);
        } else {
            setSelectSubtitleTrack(pid, "", -1, false);
        }
    }

    /**
     * Same matching rule as setAudioSameTrackItem; a match is stored as a user pick with the
     * forced flag false.
     */
    private boolean setSubtitleSameTrackItem(String selectTrackItem, String pid) {
        if (selectTrackItem == null || pid == null) {
            throw new IllegalArgumentException("input parameter should not be null.");
        }
        boolean result = false;
        TrackDisplayStringInfo currentSubtitle = mSubtitleDisplayInfoMap.get(pid);
        if (currentSubtitle == null) {
            throw new IllegalArgumentException("Illegal get HashMap");
        }
        for (int i = 0; i < currentSubtitle.getString().size(); i++) {
            if (selectTrackItem.equals(currentSubtitle.getString().get(i))) {
                setSelectSubtitleTrack(pid,
                        currentSubtitle.getAdaptationSetId().get(i),
                        getSubtitleSelectedIndex(pid, currentSubtitle.getAdaptationSetId().get(i)),
                        false);
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * pid must be one of the periods prepare saw; a missing entry unboxes null and throws
     * NullPointerException.
     */
    boolean isSubtitleForceDisplayOnly(String pid) {
        return mIsSubtitleForceDisplayOnlyMap.get(pid);
    }

    /**
     * Apart from the reset in prepare, the only writer of subtitle selection state: it keeps a
     * period's TrackSelectingInfo entry, index and forced flag in step, so subtitle changes should
     * go through here.
     */
    private void setSelectSubtitleTrack(
            String pid, String adaptId, int selectIndex, boolean isForceDisplay) {
        mTrackSelectingInfo.setSubtitle(new TrackSelectingInfo.Period(pid, adaptId));
        mSubtitleSelectedIndexMap.put(pid, selectIndex);
        mIsSubtitleForceDisplayOnlyMap.put(pid, isForceDisplay);
    }

    /**
     * Hands out the live map itself, so changes made by a caller alter this holder's state.
     */
    Map<String, Boolean> getSubtitleForceDisplayOnly() {
        return mIsSubtitleForceDisplayOnlyMap;
    }

    /**
     * Check if selected StreamType is exist.
     * @param streamType StreamType to check.
     * @return ture if selected StreamType is exist.
     */
    public boolean isTrackExist(StreamType streamType) {
        // Checks the Mpd's whole track list across all periods, not just the current one; other
        // stream types give false.
        boolean result = false;
        if (!isPrepared()) {
            return result;
        }

        if (mMpd == null) {
            return result;
        }

        if (StreamType.Subtitle.equals(streamType)) {
            if (mMpd.getSubtitleTrackInfo().size() > 0) {
                result = true;
            } else {
                result = false;
            }
        } else if (StreamType.Audio.equals(streamType)) {
            if (mMpd.getAudioTrackInfo().size() > 0) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Check if selected position subtitle is forced display only or not
     * @param position Selected position.
     * @return ture if selected position subtitle is forced display only.
     */
    public boolean isSubtitleForceDisplayOnly(int position) {
        // Returns false when the position maps to no period, that is a null or empty id.
        boolean result = false;
        if (!isPrepared()) {
            return result;
        }

        String periodId = mMpd.getCurrentPeriodId(position);
        if (!TextUtils.isEmpty(periodId)) {
            result = mIsSubtitleForceDisplayOnlyMap.get(periodId);
        }
        return result;
    }

    /**
     * Get selected AbsTrackInfo with StreamType and position.
     * @param streamType StreamType to check.
     * @param position Selected position.
     * @return AbsTrackInfo if current position is in the specified StreamType
                    track list ,otherwise null.
     */
    public AbsTrackInfo getCurrentPeriodUserSelectTrack(StreamType streamType, int position) {
        // For subtitles, null is returned when the current period is off or forced-only, so only a
        // user-chosen subtitle is reported. Otherwise the track whose period id equals the
        // position's period is returned, or null when none does.
        if (!isPrepared()) {
            return null;
        }

        List<AbsTrackInfo> allPeriodTrackInfo = null;

        if (StreamType.Audio.equals(streamType)) {
            allPeriodTrackInfo = getAllPeriodSelectAudioTrackInfo();
        } else if (StreamType.Subtitle.equals(streamType)) {
            allPeriodTrackInfo = getAllPeriodSelectSubtitleTrackInfo();
            if (isSelectOff(mMpd.getCurrentPeriodId(position))) {
                return null;
            }
        } else {
            return null;
        }

        String currentPeriodId = mMpd.getCurrentPeriodId(position);
        for (AbsTrackInfo info : allPeriodTrackInfo) {
            if (info.getPeriodId().equals(currentPeriodId)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Get selected RepresentationInfo with position.
     * @param position Selected position.
     * @return RepresentationInfo if current position is video track list ,otherwise null.
     */
    public List<RepresentationInfo> getCurrentPeriodVideoRepresentationInfo(int position) {
        // Goes through getAllPeriodSelectVideoTrackInfo, so each call also rewrites the video pick
        // of every period. Null when no video track belongs to the position's period.
        if (!isPrepared()) {
            return null;
        }

        String currentPeriodId = mMpd.getCurrentPeriodId(position);
        List<RepresentationInfo> representationList = null;
        List<AbsTrackInfo> allPeriodVideoTrackInfo = getAllPeriodSelectVideoTrackInfo();
        for (AbsTrackInfo info : allPeriodVideoTrackInfo) {
            if (info.getPeriodId().equals(currentPeriodId)) {
                representationList = info.getRepresentation();
                break;
            }
        }
        return representationList;
    }

    private boolean isAvailableAudioIndex(int audioIndex) {
        AbsTrackInfo audio = mMpd.getAudioTrackInfo().get(audioIndex);
        return isAvailableIndex(audio.getPeriodId(), audio.getAdaptationSetId(),
                mAudioDisplayInfoMap);
    }

    private boolean isAvailableSubtitleIndex(int subtitleIndex) {
        AbsTrackInfo subtitle = mMpd.getSubtitleTrackInfo().get(subtitleIndex);
        return isAvailableIndex(subtitle.getPeriodId(), subtitle.getAdaptationSetId(),
                mSubtitleDisplayInfoMap);

    }

    /**
     * True only when the period has display info that lists aid; since the audio map holds only
     * available tracks, this also tells whether an audio track passed the availability filter.
     */
    private boolean isAvailableIndex(String pid, String aid,
            Map<String, TrackDisplayStringInfo> displayInfoMap) {
        TrackDisplayStringInfo stringInfo = displayInfoMap.get(pid);
        if (stringInfo == null || stringInfo.getAdaptationSetId().indexOf(aid) == -1) {
            Logger.w("Invalid index is selected");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Used when the requested audio track is not available: takes the first available track of the
     * same period with an equal language, else the default. A track from another period goes
     * straight to the default.
     */
    private void downmixAudioTrack(String pid, int audioIndex) {
        AbsTrackInfo audio = mMpd.getAudioTrackInfo().get(audioIndex);
        if (pid.equals(audio.getPeriodId())) {
            List<AbsTrackInfo> availableList = TrackInfoUtil.getAvailableAudioTrack(
                    mMpd.getAudioTrackInfo());
            for (AbsTrackInfo info : availableList) {
                if (audio.getPeriodId().equals(info.getPeriodId())
                        && audio.getLang().equals(info.getLang())) {
                    mTrackSelectingInfo.setAudio(new TrackSelectingInfo.Period(info.getPeriodId(),
                            info.getAdaptationSetId()));
                    setAudioSelectedIndex(info.getPeriodId(), info.getAdaptationSetId());
                    return;
                }
            }
            Logger.w("downmix failed");
            selectAudioDefaultTrack(pid);
        } else {
            Logger.w("Invalid index is selected");
            selectAudioDefaultTrack(pid);
        }
    }

    /**
     * Off when no subtitle was ever selected (empty map), when the period's index is -1, or when
     * its subtitle is only forced.
     */
    private boolean isSelectOff(String pid) {
        boolean result = false;
        if (mSubtitleSelectedIndexMap.isEmpty()) {
            result = true;
        } else if (mSubtitleSelectedIndexMap.get(pid) == -1) {
            result = true;
        } else {
            result = isSubtitleForceDisplayOnly(pid);
        }
        return result;
    }

    /**
     * A -1 index, meaning off, gives false; a forced-only pick counts, because it stores a real
     * index. A period without a flag list also gives false.
     */
    boolean isClosedCaptionSubtitle(int position) {
        if (!isPrepared()) {
            Logger.e("isClosedCaptionSubtitle is called before calling prepare.");
            return false;
        }
        String currentPid = mMpd.getCurrentPeriodId(position);
        List<Boolean> isClosedCaptionSubtitleProfilelist =
                mIsClosedCaptionSubtitleMap.get(currentPid);
        if (isClosedCaptionSubtitleProfilelist != null) {
            int selectedIndex = getSelectedIndex(StreamType.Subtitle, position);
            if (selectedIndex < 0) {
                return false;
            }
            return isClosedCaptionSubtitleProfilelist.get(selectedIndex);
        } else {
            return false;
        }
    }
}
