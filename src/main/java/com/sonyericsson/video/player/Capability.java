package com.sonyericsson.video.player;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.player.abs.AbsUtils;
import com.sonyericsson.video.vu.VUUtils;

/**
 * VideoCapability.
 */
public class Capability implements Parcelable {

    /**
     * Must equal the number of entries built in createBoolArray (18 now). Parcel.readBooleanArray
     * throws when the length written differs from this size, so a flag added or removed without
     * updating this breaks unparcelling.
     */
    private static final int BOOLEAN_ARRAY_SIZE = 18;
    private final boolean mIsSeekEveryDrag;
    private final boolean mIsEnableWinding;
    private final boolean mIsEnableBuffering;
    private final boolean mIsPlayableRangeUpdatable;
    private final boolean mShowVULogo;
    private final boolean mIsAbleToShowDetail;
    private final boolean mIsDisableSeekEveryDragInPlaying;
    private final boolean mIsEnableBackgroundPlayback;
    private final boolean mIsEnableSceneSearch;
    private final boolean mIsEnableTrickPlay;
    private final boolean mIsDisableSeekInside;
    private final boolean mUsesNetwork;
    private final boolean mIsSharable;
    private final boolean mIsEnableChannelSwitch;
    private final boolean mIsEnableSecFlash;
    private final boolean mIsEnableSmallApp;
    private final boolean mIsEnableEditMovie;
    private final boolean mIsMiniPlayerEnable;
    private final ForcePlayMode mForcePlayMode;
    private final String mTag;

    /**
     * Constructor with receiving all mandatory values.
     * @param tag identify capability mode is used for.
     * @param isSeekEveryDrag If true, seek during dragging.
     * @param isEnableWinding If true, show winding feature.
     * @param isEnableBuffering If true, need buffering feature.
     * @param isPlayableRangeUpdatable its true most cases. except online content.
     * @param showVULogo show VU logo in title, its true most cases. except Live VU.
     * @param isAbleToShowDetail show info/detail title menu.
     * @param playMode forcePlayMode
     * @param isEnableSceneSearch for a seek bar
     * @param isDisableSeekInside for key event
     */
    private Capability(final String tag, final boolean isSeekEveryDrag,
            final boolean isEnableWinding, final boolean isEnableBuffering,
            final boolean isPlayableRangeUpdatable, final boolean showVULogo,
            final boolean isAbleToShowDetail, final boolean isDisableSeekEveryDragInPlaying,
            final ForcePlayMode playMode, final boolean isEnableToBackgroundPlayback,
            final boolean isEnableSceneSearch, final boolean isEnableTrickPlay,
            final boolean isDisableSeekInside, final boolean usesNetwork,
            final boolean isSharable, final boolean isEnableChannelSwitch,
            final boolean isEnableSecFlash, final boolean isEnableSmallApp,
            final boolean isEnableEditMovie, final boolean isMiniPlayerEnable) {
        mTag = tag;
        mIsSeekEveryDrag = isSeekEveryDrag;
        mIsEnableWinding = isEnableWinding;
        mIsEnableBuffering  = isEnableBuffering;
        mIsPlayableRangeUpdatable = isPlayableRangeUpdatable;
        mShowVULogo = showVULogo;
        mIsAbleToShowDetail = isAbleToShowDetail;
        mIsDisableSeekEveryDragInPlaying = isDisableSeekEveryDragInPlaying;
        mForcePlayMode = playMode;
        mIsEnableBackgroundPlayback = isEnableToBackgroundPlayback;
        mIsEnableSceneSearch = isEnableSceneSearch;
        mIsEnableTrickPlay = isEnableTrickPlay;
        mIsDisableSeekInside = isDisableSeekInside;
        mUsesNetwork = usesNetwork;
        mIsSharable = isSharable;
        mIsEnableChannelSwitch = isEnableChannelSwitch;
        mIsEnableSecFlash = isEnableSecFlash;
        mIsEnableSmallApp = isEnableSmallApp;
        mIsEnableEditMovie = isEnableEditMovie;
        mIsMiniPlayerEnable = isMiniPlayerEnable;
    }

    /**
     * @param source Parcel.
     */
    private Capability(final Parcel source) {
        // Read order must mirror writeToParcel: tag first, then the flag array, then the play mode
        // name. Any reordering on one side only misreads every later value.
        mTag = source.readString();
        final boolean[] boolArray = new boolean[BOOLEAN_ARRAY_SIZE];
        source.readBooleanArray(boolArray);
        // Indexes 0 to 17 follow the element order in createBoolArray. Inserting a flag there
        // shifts every later index, so both places must change together.
        mIsSeekEveryDrag = boolArray[0];
        mIsEnableWinding = boolArray[1];
        mIsEnableBuffering = boolArray[2];
        mIsPlayableRangeUpdatable = boolArray[3];
        mShowVULogo = boolArray[4];
        mIsAbleToShowDetail = boolArray[5];
        mIsDisableSeekEveryDragInPlaying = boolArray[6];
        mIsEnableBackgroundPlayback = boolArray[7];
        mIsEnableSceneSearch = boolArray[8];
        mIsEnableTrickPlay = boolArray[9];
        mIsDisableSeekInside = boolArray[10];
        mUsesNetwork = boolArray[11];
        mIsSharable = boolArray[12];
        mIsEnableChannelSwitch = boolArray[13];
        mIsEnableSecFlash = boolArray[14];
        mIsEnableSmallApp = boolArray[15];
        mIsEnableEditMovie = boolArray[16];
        mIsMiniPlayerEnable = boolArray[17];
        // The play mode travels as its constant name, so valueOf throws IllegalArgumentException
        // if the name is unknown on the reading side. Renaming a constant breaks reading parcels
        // written with the old name.
        mForcePlayMode = ForcePlayMode.valueOf(source.readString());
    }

    /**
     * Get tag to identify the capability.
     * @return tag.
     */
    public String getTag() {
        return mTag;
    }

    /**
     * @return If true, seek during dragging.
     */
    public boolean isSeekEveryDrag() {
        return mIsSeekEveryDrag;
    }

    /**
     * @return If true, winding feature should be shown.
     */
    public boolean isEnableWinding() {
        return mIsEnableWinding;
    }

    /**
     * @return If true, buffering feature should be shown.
     */
    public boolean isEnableBuffering() {
        return mIsEnableBuffering;
    }

    /**
     * Returns true if playableRange should be updated on the way. (In case of streaming)
     * @return true, if playable range is updatable on the way.
     */
    public boolean isPlayableRangeUpdatable() {
        return mIsPlayableRangeUpdatable;
    }

    /**
     * Returns true if VU logo should be appeared.
     * @return true, if VU is available.
     */
    public boolean showVULogo() {
        return mShowVULogo;
    }

    /**
     * Returns true if detail info(title) menu should be appeared.
     * @param videoMetadata has uri
     * @return true, if detail info(title) menu should be appeared.
     */
    public boolean isAbleToShowDetail(final VideoMetadata videoMetadata) {
        boolean ret = mIsAbleToShowDetail;
        // With a null metadata or a false flag, the configured flag is returned unchanged. Only a
        // true flag can be turned off here.
        if (mIsAbleToShowDetail && videoMetadata != null) {
            Uri uri = videoMetadata.getUri();
            // Content counts as outside every known source only when all six tests hold: not ABS,
            // not VU, not online by scheme, not camera, not Odekake, and a database id of -1. One
            // matching source is enough to keep the detail menu.
            boolean isOutboxContent = !AbsUtils.isAbsContent(uri)
                    && !VUUtils.isVUContent(uri, videoMetadata.getMimeType())
                    && !VideoTypeChecker.isOnlineContent(uri.getScheme())
                    && !videoMetadata.isCameraContent()
                    && !VideoTypeChecker.isOdekakeContent(uri)
                    && (videoMetadata.getDatabaseId() == -1);
            // The detail menu is hidden only for such content, even when the flag is true.
            ret = !isOutboxContent;
        }
        return ret;
    }

    /**
     * @return true if seek during dragging should be disabled in Playing status.
     */
    public boolean isDisableSeekEveryDragInPlaying() {
        return mIsDisableSeekEveryDragInPlaying;
    }

    /**
     * @return use playMode which set in menu
     */
    public boolean isEnablePlayMode() {
        // PLAY_MODE_ONE and PLAY_MODE_ONE_REPEAT both return false here, because the mode is
        // forced and the menu setting is ignored.
        return mForcePlayMode == ForcePlayMode.USER;
    }

    /**
     * @return playMode setting
     */
    public ForcePlayMode getForcePlayMode() {
        return mForcePlayMode;
    }

    /**
     * @return true if Background Playback should be enable
     */
    public boolean isEnableBackgroundPlayback() {
        return mIsEnableBackgroundPlayback;
    }

    /**
     * @return If true, SceneSearch Icon should be shown.
     */
    public boolean isEnableSceneSearch() {
        return mIsEnableSceneSearch;
    }

    /**
     * @return If true, Trickplay should be enable
     */
    public boolean isEnableTrickPlay() {
        return mIsEnableTrickPlay;
    }

    /**
     * @return true if seek inside should be disabled
     */
    public boolean isDisableSeekInside() {
        return mIsDisableSeekInside;
    }

    /**
     * @return true if application uses network.
     */
    public boolean usesNetwork() {
        return mUsesNetwork;
    }

    /**
     * @return true if files is sharable.
     */
    public boolean isSharable() {
        return mIsSharable;
    }

    /**
     * @return true if big eye(stop at once) and ChannelSwicth should be enable.
     */
    public boolean isEnableChannelSwitch() {
        return mIsEnableChannelSwitch;
    }

    /**
     * @return true if sec flash should be enable
     */
    public boolean isEnableSecFlash() {
        return mIsEnableSecFlash;
    }

    /**
     * @return true if small app should be enable
     */
    public boolean isEnableSmallApp() {
        return mIsEnableSmallApp;
    }

    /**
     * @return true if edit movie should be enable
     */
    public boolean isEnableEditMovie() {
        return mIsEnableEditMovie;
    }

    /**
     * @return true if MiniPlayer should be enabled.
     */
    public boolean isMiniPlayerEnable() {
        return mIsMiniPlayerEnable;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The tag is written first and read first. A Capability made by the Builder always has a
        // non-empty tag, but the Parcel constructor does not check it again.
        dest.writeString(mTag);
        // All 18 flags go as one array rather than one value each, so their positions in
        // createBoolArray are the wire format.
        boolean[] boolArray = createBoolArray();
        dest.writeBooleanArray(boolArray);
        // The play mode must be non-null here; setForcePlayMode accepts null, and toString on it
        // would throw during parcelling.
        dest.writeString(mForcePlayMode.toString());
    }

    /**
     * Make Builder based on current Capability.
     * @return Builder which has same capability parameters.
     */
    public Builder buildUpon() {
        // Every field is copied so that build() on the result gives an equal capability. A new
        // field must be added here, in the Builder, in build(), in both constructors and in
        // createBoolArray, or it silently falls back to the Builder default.
        final Builder builder = new Builder(mTag);
        builder.setIsSeekEveryDrag(mIsSeekEveryDrag)
               .setIsEnableWinding(mIsEnableWinding)
               .setIsEnableBuffering(mIsEnableBuffering)
               .setIsPlayableRangeUpdatable(mIsPlayableRangeUpdatable)
               .setShowVULogo(mShowVULogo)
               .setIsAbleToShowDetail(mIsAbleToShowDetail)
               .setIsDisableSeekEveryDragInPlaying(mIsDisableSeekEveryDragInPlaying)
               .setForcePlayMode(mForcePlayMode)
               .setIsEnableBackgroundPlayback(mIsEnableBackgroundPlayback)
               .setIsEnableSceneSearch(mIsEnableSceneSearch)
               .setIsEnableTrickPlay(mIsEnableTrickPlay)
               .setIsDisableSeekInside(mIsDisableSeekInside)
               .setUsesNetwork(mUsesNetwork)
               .setIsSharable(mIsSharable)
               .setIsEnableChannelSwitch(mIsEnableChannelSwitch)
               .setIsEnableSecFlash(mIsEnableSecFlash)
               .setIsEnableSmallApp(mIsEnableSmallApp)
               .setIsEnableEditMovie(mIsEnableEditMovie)
               .setIsMiniPlayerEnable(mIsMiniPlayerEnable);
        return builder;
    }

    private boolean[] createBoolArray() {
        // This element order is the parcel layout used by the Parcel constructor. The play mode
        // and tag are not part of the array.
        final boolean[] boolArray = {
                mIsSeekEveryDrag, mIsEnableWinding, mIsEnableBuffering, mIsPlayableRangeUpdatable,
                mShowVULogo, mIsAbleToShowDetail, mIsDisableSeekEveryDragInPlaying,
                mIsEnableBackgroundPlayback, mIsEnableSceneSearch, mIsEnableTrickPlay,
                mIsDisableSeekInside, mUsesNetwork, mIsSharable, mIsEnableChannelSwitch,
                mIsEnableSecFlash, mIsEnableSmallApp, mIsEnableEditMovie, mIsMiniPlayerEnable
        };
        return boolArray;
    }

    /**
     * ForcePlayMode means playMode which should be forced instead of the user setting.
     */
    public enum ForcePlayMode {
        /**
         * Use playMode which user selected in menu
         */
        USER,
        /**
         * Force playMode: single
         */
        PLAY_MODE_ONE,
        /**
         * Force playMode: repeat single
         */
        PLAY_MODE_ONE_REPEAT
    }

    /**
     * Fields left unset keep these defaults. Seek every drag, winding, show detail, background
     * playback and mini player start true, the play mode starts as PLAY_MODE_ONE, and every other
     * flag starts false.
     */
    public static class Builder {
        private final String mTag;
        private boolean mIsSeekEveryDrag = true;
        private boolean mIsEnableWinding = true;
        private boolean mIsEnableBuffering;
        private boolean mIsPlayableRangeUpdatable;
        private boolean mShowVULogo;
        private boolean mIsAbleToShowDetail = true;
        private boolean mIsDisableSeekEveryDragInPlaying;
        /**
         * Callers that want the menu setting to apply must set USER explicitly, since the default
         * forces single play.
         */
        private ForcePlayMode mForcePlayMode = ForcePlayMode.PLAY_MODE_ONE;
        private boolean mIsEnableBackgroundPlayback = true;
        private boolean mIsEnableSceneSearch;
        private boolean mIsEnableTrickPlay;
        private boolean mIsDisableSeekInside;
        private boolean mUsesNetwork;
        private boolean mIsSharable;
        private boolean mIsEnableChannelSwitch;
        private boolean mIsEnableSecFlash;
        private boolean mIsEnableSmallApp;
        private boolean mIsEnableEditMovie = false;
        private boolean mIsMiniPlayerEnable = true;

        /**
         * Builder of Capability.
         * @param tag identifier of capability. must not be null or empty.
         */
        public Builder(final String tag) {
            // TextUtils.isEmpty covers both null and "", so an empty tag is rejected as well as a
            // null one.
            if (TextUtils.isEmpty(tag)) {
                throw new IllegalArgumentException("Capability tag should not be null");
            }
            mTag = tag;
        }

        /**
         * Set isSeekEveryDrag value. if true, seek will trigger during seekBar dragging.
         * @param isSeekEveryDrag value
         * @return Builder
         */
        public Builder setIsSeekEveryDrag(final boolean isSeekEveryDrag) {
            mIsSeekEveryDrag = isSeekEveryDrag;
            return this;
        }

        /**
         * Set isEnableWinding value. if true, winding feature will show in player.
         * @param isEnableWinding value
         * @return Builder
         */
        public Builder setIsEnableWinding(final boolean isEnableWinding) {
            mIsEnableWinding = isEnableWinding;
            return this;
        }

        /**
         * Set isEnableBuffering value. if true, buffering feature will show in player.
         * @param isEnableBuffering value
         * @return Builder
         */
        public Builder setIsEnableBuffering(final boolean isEnableBuffering) {
            mIsEnableBuffering = isEnableBuffering;
            return this;
        }


        /**
         * Sets if playableRange should be updated on the way. (In case of streaming)
         * @param isPlayableRangeUpdatable value
         * @return Builder
         */
        public Builder setIsPlayableRangeUpdatable(final boolean isPlayableRangeUpdatable) {
            mIsPlayableRangeUpdatable = isPlayableRangeUpdatable;
            return this;
        }

        /**
         * Sets if VU logo should be appeared.
         * @param showVULogo true, if VU is available.
         * @return Builder
         */
        public Builder setShowVULogo(final boolean showVULogo) {
            mShowVULogo = showVULogo;
            return this;
        }

        /**
         * Sets if detail info(title) menu should be appeared.
         * @param isAbleToShowDetail true, if detail info(title) menu should be appeared.
         * @return Builder
         */
        public Builder setIsAbleToShowDetail(final boolean isAbleToShowDetail) {
            mIsAbleToShowDetail = isAbleToShowDetail;
            return this;
        }

        /**
         * Sets if seek during dragging should be disabled in Playing status.
         * @param isDisable true, if seek during dragging should be disabled in Playing status.
         * @return Builder
         */
        public Builder setIsDisableSeekEveryDragInPlaying(final boolean isDisable) {
            mIsDisableSeekEveryDragInPlaying = isDisable;
            return this;
        }

        /**
         * Sets forcePlayMode
         * @param playMode forcePlayMode
         * @return Builder
         */
        public Builder setForcePlayMode(final ForcePlayMode playMode) {
            mForcePlayMode = playMode;
            return this;
        }

        /**
         * Sets if Background Playback should be able to enable
         * @param enable true, if Background Playback should be ebable
         * @return Builder
         */
        public Builder setIsEnableBackgroundPlayback(final boolean enable) {
            mIsEnableBackgroundPlayback = enable;
            return this;
        }

        /**
         * Sets if SceneSearch should be appeared.
         * @param enable true, if SceneSearch is available.
         * @return Builder
         */
        public Builder setIsEnableSceneSearch(final boolean enable) {
            mIsEnableSceneSearch = enable;
            return this;
        }

        /**
         * Sets if TricKplay should be appeared.
         * @param enable true, if Trickplay is available.
         * @return Builder
         */
        public Builder setIsEnableTrickPlay(final boolean enable) {
            mIsEnableTrickPlay = enable;
            return this;
        }

        /**
         * Sets if seek inside should be disabled
         * @param isDisable true, if seek inside should be disabled
         * @return Builder
         */
        public Builder setIsDisableSeekInside(final boolean isDisable) {
            mIsDisableSeekInside = isDisable;
            return this;
        }

        /**
         * Sets this application uses network.
         * @param useNetwork true if this application uses network.
         * @return Builder
         */
        public Builder setUsesNetwork(final boolean useNetwork) {
            mUsesNetwork = useNetwork;
            return this;
        }

        /**
         * Sets files sharable.
         * @param enable true if this application shares the files with other application.
         * @return Builder
         */
        public Builder setIsSharable(final boolean enable) {
            mIsSharable = enable;
            return this;
        }

        /**
         * Sets if big eye(stop at once) and ChannelSwicth should be appeared.
         * @param enable true, if ChannelSwicth is available.
         * @return Builder
         */
        public Builder setIsEnableChannelSwitch(final boolean enable) {
            mIsEnableChannelSwitch = enable;
            return this;
        }

        /**
         * Sets sec flash
         * @param enable true, if sec flash is available.
         * @return Builder
         */
        public Builder setIsEnableSecFlash(final boolean enable) {
            mIsEnableSecFlash = enable;
            return this;
        }

        /**
         * Sets if small app should be enabled.
         * @param enable true, if small app is available.
         * @return Builder
         */
        public Builder setIsEnableSmallApp(final boolean enable) {
            mIsEnableSmallApp = enable;
            return this;
        }

        /**
         * Sets if edit movie should be enabled.
         * @param enable true, if edit movie is available.
         * @return Builder
         */
        public Builder setIsEnableEditMovie(final boolean enable) {
            mIsEnableEditMovie = enable;
            return this;
        }

        /**
         * Sets if MiniPlayer should be enabled.
         * @param enable true, if MiniPlayer is available.
         * @return Builder
         */
        public Builder setIsMiniPlayerEnable(final boolean enable) {
            mIsMiniPlayerEnable = enable;
            return this;
        }

        /**
         * @return Capability
         */
        public Capability build() {
            // The arguments are positional and nearly all boolean, so swapping two of them still
            // compiles. The order must match the private constructor exactly, with the play mode
            // between the seek-in-playing flag and the background playback flag.
            return new Capability(mTag, mIsSeekEveryDrag, mIsEnableWinding, mIsEnableBuffering,
                    mIsPlayableRangeUpdatable, mShowVULogo, mIsAbleToShowDetail,
                    mIsDisableSeekEveryDragInPlaying, mForcePlayMode,
                    mIsEnableBackgroundPlayback, mIsEnableSceneSearch, mIsEnableTrickPlay,
                    mIsDisableSeekInside, mUsesNetwork, mIsSharable,
                    mIsEnableChannelSwitch, mIsEnableSecFlash, mIsEnableSmallApp,
                    mIsEnableEditMovie, mIsMiniPlayerEnable);
        }
    }

    public static final Parcelable.Creator<Capability> CREATOR =
            new Parcelable.Creator<Capability>() {

                @Override
                public Capability createFromParcel(final Parcel source) {
                    // Delegates to the Parcel constructor, which reads values in the order
                    // writeToParcel wrote them.
                    return new Capability(source);
                }

                @Override
                public Capability[] newArray(final int size) {
                    // never create
                    return null;
                }

            };
}
