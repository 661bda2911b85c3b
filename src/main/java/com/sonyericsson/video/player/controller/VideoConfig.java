package com.sonyericsson.video.player.controller;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Configuration for video playback.
 */
public final class VideoConfig implements Parcelable {

    /**
     * Required by Parcelable. Instances are rebuilt through the private Parcel constructor.
     */
    public static final Parcelable.Creator<VideoConfig> CREATOR = new Parcelable.Creator<VideoConfig>() {

        @Override
        public VideoConfig createFromParcel(Parcel source) {
            return new VideoConfig(source);
        }

        @Override
        public VideoConfig[] newArray(int size) {
            return null;
        }
    };


    /**
     * Must equal the number of flags in createBoolArray. readBooleanArray throws when the parcel's
     * array length differs from this size.
     */
    private static final int BOOL_ARRAY_SIZE = 7;

    private final int mVideoDurationFromStart;
    private final int mVideoDurationFromEnd;
    private final boolean mSetMute;
    private final boolean mKeepScreenOn;
    private final boolean mUpdateBookmark;
    private final boolean mRegisterReceivers;
    private final boolean mShouldFinishOnCompletion;
    private final boolean mNeedToLockBitmapManager;
    private final boolean mIsEnableSoundEnhance;

    private VideoConfig(int videoDurationConstraintForStart,
            int videoDurationConstraintForEnd,
            boolean shouldSetMute,
            boolean keepScreenOnWhilePlaying,
            boolean shouldUpdateBookmark,
            boolean shouldRegisterReceivers,
            boolean shouldFinishOnCompletion,
            boolean needToLockBitmapManager,
            boolean isEnableSoundEnhance) {
        // Negative constraints are clamped, e.g. -500 becomes 0, so the constraint getters never
        // return a negative value.
        mVideoDurationFromStart = videoDurationConstraintForStart < 0 ? 0 : videoDurationConstraintForStart;
        mVideoDurationFromEnd = videoDurationConstraintForEnd < 0 ? 0 : videoDurationConstraintForEnd;
        mSetMute = shouldSetMute;
        mKeepScreenOn = keepScreenOnWhilePlaying;
        mUpdateBookmark = shouldUpdateBookmark;
        mRegisterReceivers = shouldRegisterReceivers;
        mShouldFinishOnCompletion = shouldFinishOnCompletion;
        mNeedToLockBitmapManager = needToLockBitmapManager;
        mIsEnableSoundEnhance = isEnableSoundEnhance;
    }

    /**
     * Reads in the exact order writeToParcel writes: start, end, then the flag array. Reordering
     * either side shifts every value that follows.
     */
    private VideoConfig(Parcel source) {
        mVideoDurationFromStart = source.readInt();
        mVideoDurationFromEnd = source.readInt();
        boolean[] boolArray = new boolean[BOOL_ARRAY_SIZE];
        source.readBooleanArray(boolArray);
        // These indexes follow the order in createBoolArray. Adding a flag means changing both
        // places and BOOL_ARRAY_SIZE.
        mSetMute = boolArray[0];
        mKeepScreenOn = boolArray[1];
        mUpdateBookmark = boolArray[2];
        mRegisterReceivers = boolArray[3];
        mShouldFinishOnCompletion = boolArray[4];
        mNeedToLockBitmapManager = boolArray[5];
        mIsEnableSoundEnhance = boolArray[6];
    }

    /**
     * Gets duration min diff from end of the video.
     *
     * @return duration
     */
    public int getConstraintForEnd() {
        return mVideoDurationFromEnd;
    }

    /**
     * Gets duration min diff from start of the video.
     *
     * @return duration
     */
    public int getConstraintForStart() {
        return mVideoDurationFromStart;
    }

    /**
     * If true video shall be muted
     *
     * @return true if video muted
     */
    public boolean isMute() {
        return mSetMute;
    }

    /**
     * Returns the keep screen on while playing option.
     *
     * @return keep screen on while playing.
     */
    public boolean keepScreenOn() {
        return mKeepScreenOn;
    }

    /**
     * Returns if should update bookmark.
     *
     * @return should update bookmark.
     */
    public boolean updateBookmark() {
        return mUpdateBookmark;
    }

    /**
     * Returns if should register receivers.
     *
     * @return should register receivers.
     */
    public boolean registerReceivers() {
        return mRegisterReceivers;
    }

    /**
     * Returns if should finish on completion.
     *
     * @return should finish on completion.
     */
    public boolean shouldFinishOnCompletion() {
        return mShouldFinishOnCompletion;
    }

    /**
     * Returns if need to lock bitmap manager.
     *
     * @return should need to lock bitmap manager.
     */
    public boolean needToLockBitmapManager() {
        return mNeedToLockBitmapManager;
    }

    /**
     * Returns if sound enhance is enable.
     *
     * @return isEnableSoundEnhance
     */
    public boolean isEnableSoundEnhance() {
        return mIsEnableSoundEnhance;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mVideoDurationFromStart);
        dest.writeInt(mVideoDurationFromEnd);
        boolean[] boolArray = createBoolArray();
        dest.writeBooleanArray(boolArray);
    }

    private boolean[] createBoolArray() {
        // The order here defines the parcel layout of the flags, and the Parcel constructor reads
        // them back by position.
        boolean[] boolArray = new boolean[] {
                mSetMute,
                mKeepScreenOn,
                mUpdateBookmark,
                mRegisterReceivers,
                mShouldFinishOnCompletion,
                mNeedToLockBitmapManager,
                mIsEnableSoundEnhance
        };
        return boolArray;
    }

    public static class Builder {

        /**
         * Defaults are no time constraints, not muted, and every other option on. Negative
         * durations set here are clamped to 0 by the constructor.
         */
        private int mVideoDurationFromStart = 0;
        private int mVideoDurationFromEnd = 0;
        private boolean mSetMute = false;
        private boolean mKeepScreenOn = true;
        private boolean mUpdateBookmark = true;
        private boolean mRegisterReceivers = true;
        private boolean mShouldFinishOnCompletion = true;
        private boolean mNeedToLockBitmapManager = true;
        private boolean mIsEnableSoundEnhance = true;

        /**
         * Sets video duration constraint can be played from start of video.
         *
         * @param duration
         */
        public Builder setVideoDurationFromStart(int duration) {
            mVideoDurationFromStart = duration;
            return this;
        }

        /**
         * Sets video duration constraint can be played from end of video.
         *
         * @param duration
         */
        public Builder setVideoDurationFromEnd(int duration) {
            mVideoDurationFromEnd = duration;
            return this;
        }

        /**
         * Sets if the audio have to be mute.
         *
         * @param setMute
         */
        public Builder setMute(boolean setMute) {
            mSetMute = setMute;
            return this;
        }

        /**
         * Sets if the screen have to stay on during playing the video.
         *
         * @param keepScreenOn
         */
        public Builder setKeepScreenOn(boolean keepScreenOn) {
            mKeepScreenOn = keepScreenOn;
            return this;
        }

        /**
         * Sets if the bookmark have to be save.
         *
         * @param updateBookmark
         */
        public Builder setUpdateBookmark(boolean updateBookmark) {
            mUpdateBookmark = updateBookmark;
            return this;
        }

        /**
         * Sets if the receivers have to be registered.
         *
         * @param registerReceivers
         */
        public Builder setRegisterReceivers(boolean registerReceivers) {
            mRegisterReceivers = registerReceivers;
            return this;
        }

        /**
         * Sets if the window have to be finish after the video have finish.
         *
         * @param shouldFinishOnCompletion
         */
        public Builder setShouldFinishOnCompletion(boolean shouldFinishOnCompletion) {
            mShouldFinishOnCompletion = shouldFinishOnCompletion;
            return this;
        }

        /**
         * Sets if need to lock bitmap manager while playing.
         *
         * @param needToLockBitmapManager
         */
        public Builder setNeedToLockBitmapManager(boolean needToLockBitmapManager) {
            mNeedToLockBitmapManager = needToLockBitmapManager;
            return this;
        }

        /**
         * Sets if sound enhance have to be enabled.
         *
         * @param isEnableSoundEnhance
         */
        public Builder setIsEnableSoundEnhance(boolean isEnableSoundEnhance) {
            mIsEnableSoundEnhance = isEnableSoundEnhance;
            return this;
        }

        /**
         * Creates a VideoConfig based on this Builder.
         *
         * @return builded VideoConfig
         */
        public VideoConfig build() {
            // The argument order must match the private constructor. The flags are all booleans,
            // so swapping two of them still compiles.
            return new VideoConfig(mVideoDurationFromStart, mVideoDurationFromEnd, mSetMute,
                    mKeepScreenOn, mUpdateBookmark, mRegisterReceivers, mShouldFinishOnCompletion,
                    mNeedToLockBitmapManager, mIsEnableSoundEnhance);
        }
    }
}
