package com.sonyericsson.video.metadata.common;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.Language;
import com.sonyericsson.video.player.abs.Mpd;
import com.sonyericsson.video.player.abs.MpdOthersParamInfo;
import com.sonyericsson.video.player.abs.TrackInfoUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stream metadata: information about subtitles,
 * audio tracks, closed captions.
 */
public final class StreamMetadata implements Parcelable {
    /**
     * Built without an Mpd, there is one entry per given language, in input order. Built with an
     * Mpd, there is one entry per distinct display language across all periods.
     */
    private final StreamData[] mSubtitleListDataArray;
    private final StreamData[] mAudioListDataArray;

    private final int mSelectedSubtitleIndex;
    private final int mSelectedAudioIndex;
    private final boolean mHasClosedCaptionTrack;

    private final boolean mHasClosedCaptionFile;
    private final boolean mClosedCaptionFileEnabled;
    private final boolean mHasSrt;
    private final boolean mIsAbsContent;

    /** To enable parcelable you must recreate a CREATOR. */
    public static final Parcelable.Creator<StreamMetadata> CREATOR = new Parcelable.Creator<StreamMetadata>() {
        @Override
        public StreamMetadata[] newArray(int size) {
            return new StreamMetadata[size];
        }

        @Override
        public StreamMetadata createFromParcel(Parcel source) {
            if (source == null) {
                throw new IllegalArgumentException("source should not be null!");
            }
            return new StreamMetadata(source);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the parcel constructor exactly. The StreamData elements
        // go through writeArray and come back through readArray.
        dest.writeArray(mSubtitleListDataArray);
        dest.writeArray(mAudioListDataArray);
        dest.writeInt(mSelectedSubtitleIndex);
        dest.writeInt(mSelectedAudioIndex);
        // Booleans are written as 1 or 0 and read back as != 0.
        dest.writeInt(mHasClosedCaptionTrack ? 1 : 0);
        dest.writeInt(mHasClosedCaptionFile ? 1 : 0);
        dest.writeInt(mClosedCaptionFileEnabled ? 1 : 0);
        dest.writeInt(mHasSrt ? 1 : 0);
        dest.writeInt(mIsAbsContent ? 1 : 0);
    }

    private StreamMetadata(Builder builder) {
        // Both setSelectedAudioTrack and setSelectedSubtitleTrack must be called before build,
        // even with empty arrays. Otherwise build throws here.
        if (builder.mAudioLanguages == null || builder.mSubtitleLanguages == null) {
            throw new IllegalStateException("audio and subtitle languages must not be null.");
        }
        mSubtitleListDataArray = createSubtitleListData(builder.mContext, builder.mSubtitleLanguages,
                builder.mMpd, builder.mIsAbsContent, builder.mHasSrt);
        mAudioListDataArray = createAudioListData(builder.mContext, builder.mAudioLanguages,
                builder.mMpd, builder.mIsAbsContent);
        mSelectedSubtitleIndex = builder.mSelectedSubtitleIndex;
        mSelectedAudioIndex = builder.mSelectedAudioIndex;
        mHasClosedCaptionTrack = builder.mHasClosedCaptionTrack;
        mHasClosedCaptionFile = builder.mHasClosedCaptionFile;
        mClosedCaptionFileEnabled = builder.mClosedCaptionFileEnabled;
        mHasSrt = builder.mHasSrt;
        mIsAbsContent = builder.mIsAbsContent;
    }

    private StreamMetadata(Parcel source) {
        // readArray returns Object[], so the elements are copied into a StreamData[]. A direct
        // cast of the returned array would fail.
        Object[] subtitleListData = source.readArray(StreamData.class.getClassLoader());
        Object[] audioListData = source.readArray(StreamData.class.getClassLoader());
        mSubtitleListDataArray = Arrays.asList(subtitleListData).toArray(new StreamData[subtitleListData.length]);
        mAudioListDataArray = Arrays.asList(audioListData).toArray(new StreamData[audioListData.length]);
        mSelectedSubtitleIndex = source.readInt();
        mSelectedAudioIndex = source.readInt();
        mHasClosedCaptionTrack = source.readInt() != 0;
        mHasClosedCaptionFile = source.readInt() != 0;
        mClosedCaptionFileEnabled = source.readInt() != 0;
        mHasSrt = source.readInt() != 0;
        mIsAbsContent = source.readInt() != 0;
    }

    /**
     * Get number of subtitle streams.
     *
     * @return Get number of subtitle streams.
     */
    public final int getSubtitleStreamCount() {
        return mSubtitleListDataArray.length;
    }

    /**
     * Get number of audio streams.
     *
     * @return number of audio streams.
     */
    public final int getAudioStreamCount() {
        return mAudioListDataArray.length;
    }

    /**
     * Get current selected subtitle index.
     *
     * @return The selected subtitle index.
     */
    public final int getSelectedSubtitleIndex() {
        return mSelectedSubtitleIndex;
    }

    /**
     * Get current selected audio index.
     *
     * @return The selected audio index.
     */
    public final int getSelectedAudioIndex() {
        return mSelectedAudioIndex;
    }

    /**
     * Get subtitle stream.
     *
     * @param index The index of the stream data.
     * @return The data of the subtitle stream.
     */
    public final StreamData getSubtitleData(int index) {
        // An index outside 0..getSubtitleStreamCount()-1 throws ArrayIndexOutOfBoundsException.
        return mSubtitleListDataArray[index];
    }

    /**
     * Get audio stream.
     *
     * @param index The index of the stream data.
     * @return The data of the audio stream.
     */
    public final StreamData getAudioData(int index) {
        return mAudioListDataArray[index];
    }

    /**
     * Whether the video has subtitle tracks.
     *
     * @return Whether the video has subtitles.
     */
    public boolean hasSubtitles() {
        return mSubtitleListDataArray.length >= 1;
    }

    /**
     * Whether the video has extra audio track.
     *
     * @return Whether the video has extra audio track.
     */
    public boolean hasExtraAudioTrack() {
        // Needs two entries, because a single audio track is not an extra track. Subtitles need
        // only one.
        return mAudioListDataArray.length >= 2;
    }

    /**
     * Whether or not closed caption are embedded into the video track
     *
     * @return true if CC stream is the same as video stream
     */
    public boolean hasClosedCaptionTrack() {
        return mHasClosedCaptionTrack;
    }

    /**
     * whether or not closed caption file exist
     *
     * @return true if a CC file exist
     */
    public boolean hasClosedCaptionFile() {
        return mHasClosedCaptionFile;
    }

    /**
     * Whether or not CC is enabled
     *
     * @return true if CC is enabled
     */
    public boolean isClosedCaptionFileEnabled() {
        return mClosedCaptionFileEnabled;
    }

    /**
     * Whether or not the video has an srt subtitle
     *
     * @return true if the video has an srt subtitle, otherwise false
     */
    public boolean hasSrt() {
        return mHasSrt;
    }

    /**
     * Whether the video is ABS content or not.
     *
     * @return true if ABS content, otherwise false.
     */
    public boolean isAbsContent() {
        return mIsAbsContent;
    }

    private static StreamData[] createAudioLangListData(Context context, String[] langs,boolean isAbsContent) {
        StreamData[] listdata = new StreamData[langs.length];
        for (int i = 0; i < langs.length; i++) {
			String dispLang = langs[i];
			// ABS content keeps the given strings unchanged. Other content is converted to display
			// names.
			if(!isAbsContent){
				dispLang = convertToDisplayLanguage(context, langs[i], i, langs.length,
							false,
							false);
			}
			// Every entry is enabled, and its index equals its position in langs.
			listdata[i] = new StreamData(dispLang, true, i);
        }
        return listdata;
    }

    private static StreamData[] createSubtitleLangListData(Context context, String[] langs,boolean isAbsContent,boolean hasSrt) {
        StreamData[] listdata = new StreamData[langs.length];
        for (int i = 0; i < langs.length; i++) {
			String dispLang = langs[i];
			if(!isAbsContent){
				dispLang = convertToDisplayLanguage(context, langs[i], i, langs.length,
							true,
							hasSrt);
			}
			listdata[i] = new StreamData(dispLang, true, i);
        }
        return listdata;
    }

    /**
     * With an Mpd, langs only marks which display languages are enabled. isAbsContent and hasSrt
     * are then ignored.
     */
    private static StreamData[] createAudioListData(Context context, String[] langs,Mpd mpd,boolean isAbsContent){
        return (mpd == null) ?
            createAudioLangListData(context,langs,isAbsContent) :
            createListDataFromAllDisplayLangs(langs, extractAllAudioLanguagesSetFromMpd(context,mpd));
    }

    private static StreamData[] createSubtitleListData(Context context, String[] langs,Mpd mpd,boolean isAbsContent,boolean hasSrt){
        return (mpd == null) ?
            createSubtitleLangListData(context,langs,isAbsContent,hasSrt) :
            createListDataFromAllDisplayLangs(langs, extractAllSubtitleLanguagesSetFromMpd(context,mpd));
    }

    private static Set<String> extractAllAudioLanguagesSetFromMpd(Context context,Mpd mpd){
        List<MpdOthersParamInfo.Period> periodList = mpd.getMpdOthersParamInfo().getPeriod();
        // A TreeSet removes languages repeated across periods and sorts them in natural string
        // order. The resulting list is therefore alphabetical, not in track order.
        Set<String> allLangsSet = new TreeSet<>();
        for (MpdOthersParamInfo.Period period : periodList){
            List<String> audiolangs= TrackInfoUtil.getUnitPeriodDisplayString(context, TrackInfoUtil.getAvailableAudioTrack(mpd.getAudioTrackInfo()),period.getId());
            allLangsSet.addAll(audiolangs);
        }
        return allLangsSet;
    }

    private static Set<String> extractAllSubtitleLanguagesSetFromMpd(Context context,Mpd mpd){
        List<MpdOthersParamInfo.Period> periodList = mpd.getMpdOthersParamInfo().getPeriod();
        Set<String> allLangsSet = new TreeSet<>();
        for (MpdOthersParamInfo.Period period : periodList){
            List<String> subtitlelangs= TrackInfoUtil.getUnitPeriodSubtitleDisplayString(context, mpd.getSubtitleTrackInfo(),period.getId());
            allLangsSet.addAll(subtitlelangs);
        }
        return allLangsSet;
    }

    /**
     * Each display language gets enabled=true and the index of its first equal entry in
     * currentLangs, or false and -1 if none. Example: currentLangs {"English","French"}, set
     * {"English","German"} gives English (true, 0) and German (false, -1). Matching uses equals,
     * so currentLangs must already be in display form.
     */
    private static StreamData[] createListDataFromAllDisplayLangs(String[] currentLangs,Set<String> allLangsSet){
        StreamData[] listData = new StreamData[allLangsSet.size()];
        int count = 0;
        for(String data : allLangsSet){
            boolean isEnabled = false;
            int index = -1;
            for (int i = 0; i < currentLangs.length; i++){
                if(currentLangs[i].equals(data)){
                    isEnabled = true;
                    index = i;
                    break;
                }
            }
            listData[count] = new StreamData(data, isEnabled, index);
            count++;
        }
        return listData;
    }

    private static String convertToDisplayLanguage(Context context, String language, int position, int streamCount, boolean isSubtitle, boolean hasSrt) {
        String displayLanguage;
        // "und" is the ISO 639 code for undetermined. Such streams get a label built from their
        // position instead of a language name.
        if ("und".equals(language)) {
            // Only the last subtitle stream, and only when an srt is present, is labeled as the
            // personal subtitle. Example: three subtitle streams with hasSrt, "und" at position 2
            // gives the personal subtitle text, while "und" at position 0 gives the track label
            // followed by " 1".
            if (isSubtitle && hasSrt && position == streamCount - 1) {
                displayLanguage = context.getString(R.string.mv_dialog_body_personal_subtitle_txt);
            } else {
                displayLanguage = context.getString(R.string.track) + " " + (position + 1);
            }
        } else {
            // Any code other than "und" goes to Language as an ISO three-letter code.
            displayLanguage = Language.convertToLanguageNameFromIso3(language);
        }
        return displayLanguage;
    }

    /**
     * Builder for the StreamMetadata.
     */
    public static class Builder {
        private final Context mContext;
        private Mpd mMpd;
        private String[] mSubtitleLanguages;
        private String[] mAudioLanguages;

        /**
         * Both indices stay 0, and the closed caption track flag stays false, if their setters are
         * not called.
         */
        private int mSelectedSubtitleIndex;
        private int mSelectedAudioIndex;
        private boolean mHasClosedCaptionTrack;

        private final boolean mHasClosedCaptionFile;
        private final boolean mClosedCaptionFileEnabled;
        private final boolean mHasSrt;
        private final boolean mIsAbsContent;

        /**
         * Creates an instance.
         *
         * @param context The context.
         * @param closedCaption Whether the video has closed caption file.
         * @param closedCaptionEnabled Whether the closed caption is enabled.
         * @param srt Whether the video has an srt subtitle.
         * @param isAbsContent Whether the video is ABS content or not.
         */
        public Builder(Context context, boolean closedCaption, boolean closedCaptionEnabled, boolean srt,boolean isAbsContent) {
            // Only the context is checked. The language arrays are checked in build.
            if (context == null) {
                throw new IllegalArgumentException("parameters should not be null!");
            }
            mContext = context;
            mHasClosedCaptionFile = closedCaption;
            mClosedCaptionFileEnabled = closedCaptionEnabled;
            mHasSrt = srt;
            mIsAbsContent = isAbsContent;
        }

        /**
         * Sets the selected audio track.
         *
         * @param audioLangs The audio languages.
         * @param selectedAudioIndex The selected audio track index.
         * @return The builder.
         */
        public Builder setSelectedAudioTrack(String[] audioLangs, int selectedAudioIndex) {
            // The array is copied, so later changes by the caller do not affect the built
            // metadata. A null array throws NullPointerException here rather than in build.
            mAudioLanguages = Arrays.copyOf(audioLangs, audioLangs.length);
            mSelectedAudioIndex = selectedAudioIndex;
            return this;
        }

        /**
         * Sets the selected subtitle track.
         *
         * @param subtitleLangs The subtitle languages.
         * @param selectedSubtitleIndex The selected subtitle track index.
         * @return The builder.
         */
        public Builder setSelectedSubtitleTrack(String[] subtitleLangs, int selectedSubtitleIndex) {
            mSubtitleLanguages = Arrays.copyOf(subtitleLangs, subtitleLangs.length);
            mSelectedSubtitleIndex = selectedSubtitleIndex;
            return this;
        }

        /**
         * Sets if CC is embedded in the video track.
         *
         * @param hasClosedCaptionTrack true if CC is embedded in the video
         *            track.
         * @return The builder.
         */
        public Builder setHasClosedCaptionTrack(boolean hasClosedCaptionTrack) {
            mHasClosedCaptionTrack = hasClosedCaptionTrack;
            return this;
        }

        /**
         * The mpd used for parsing.
         *
         * @param mpd The {@link Mpd} class.
         * @return The builder.
         */
        public Builder setMpd(Mpd mpd){
            mMpd = mpd;
            return this;
        }

        /**
         * Builds the meta data.
         *
         * @return The metadata.
         */
        public StreamMetadata build() {
            // The display strings are computed at this point, using the stored context and the Mpd
            // set so far.
            return new StreamMetadata(this);
        }
    }
}
