/*
 * Bundles what a player controller view needs: URI, controller wrapper, capability, listener,
 * online and on-device flags, intent extra metadata, resume parameters and video metadata.
 * Instances are made only through the nested Builder. Each of its setters stores one value and
 * returns the builder for chaining, and build() copies the builder's current values into a new
 * object that exposes them through getters alone.
 */
package com.sonyericsson.video.player;

import android.net.Uri;

import com.sonyericsson.video.metadata.common.VideoMetadata;

/**
 * Player information for PlayerControllerView.
 */
public class PlayerControllerInfo {
    private Uri mUri;
    private VideoPlayerControllerWrapper mController;
    private Capability mCapability;
    private IPlayerControllerViewListener mListener;
    private boolean mIsOnline;
    private boolean mIsPlayingOnDevice;
    private IntentExtraMetadata mExtraMetadata;
    private PlayerResumeParams mPlayerResumeParams;
    private VideoMetadata mVideoMetadata;

    /**
     * Private, so Builder.build() is the only way to create an instance; any field the builder
     * never set stays null or false here.
     */
    private PlayerControllerInfo(Builder builder) {
        this.mUri = builder.mUri;
        this.mController = builder.mController;
        this.mCapability = builder.mCapability;
        this.mListener = builder.mListener;
        this.mIsOnline = builder.mIsOnline;
        this.mIsPlayingOnDevice = builder.mIsPlayingOnDevice;
        this.mExtraMetadata = builder.mExtraMetadata;
        this.mPlayerResumeParams = builder.mPlayerResumeParams;
        this.mVideoMetadata = builder.mVideoMetadata;
    }

    public Uri getUri() {
        return mUri;
    }

    public VideoPlayerControllerWrapper getVideoPlayerControllerWrapper() {
        return mController;
    }

    public Capability getCapability() {
        return mCapability;
    }

    public IPlayerControllerViewListener getIPlayerControllerViewListener() {
        return mListener;
    }

    public boolean getIsOnline() {
        return mIsOnline;
    }

    public boolean getIsPlayingOnDevice() {
        return mIsPlayingOnDevice;
    }

    public IntentExtraMetadata getExtraMetadata() {
        return mExtraMetadata;
    }

    public PlayerResumeParams getPlayerResumeParams() {
        return mPlayerResumeParams;
    }

    public VideoMetadata getVideoMetadata() {
        return mVideoMetadata;
    }

    /**
     * Builder for PlayerControllerInfo.
     */
    public static class Builder {
        /**
         * These mirror the outer fields and stay null or false until a setter is called.
         */
        private Uri mUri;
        private VideoPlayerControllerWrapper mController;
        private Capability mCapability;
        private IPlayerControllerViewListener mListener;
        private boolean mIsOnline;
        private boolean mIsPlayingOnDevice;
        private IntentExtraMetadata mExtraMetadata;
        private PlayerResumeParams mPlayerResumeParams;
        private VideoMetadata mVideoMetadata;

        /**
         * Setters accept null and do no validation; the last value set wins.
         */
        public Builder setUri(Uri mUri) {
            this.mUri = mUri;
            return this;
        }

        public Builder setVideoPlayerControllerWrapper(VideoPlayerControllerWrapper mController) {
            this.mController = mController;
            return this;
        }

        public Builder setCapability(Capability mCapability) {
            this.mCapability = mCapability;
            return this;
        }

        public Builder setPlayerControllerViewListener(IPlayerControllerViewListener mListener) {
            this.mListener = mListener;
            return this;
        }

        public Builder setIsOnline(boolean mIsOnline) {
            this.mIsOnline = mIsOnline;
            return this;
        }

        public Builder setIsPlayingOnDevice(boolean mIsPlayingOnDevice) {
            this.mIsPlayingOnDevice = mIsPlayingOnDevice;
            return this;
        }

        public Builder setExtraMetadata(IntentExtraMetadata mExtraMetadata) {
            this.mExtraMetadata = mExtraMetadata;
            return this;
        }

        public Builder setPlayerResumeParams(PlayerResumeParams mPlayerResumeParams) {
            this.mPlayerResumeParams = mPlayerResumeParams;
            return this;
        }

        public Builder setVideoMetadata(VideoMetadata mVideoMetadata) {
            this.mVideoMetadata = mVideoMetadata;
            return this;
        }

        /**
         * Each call creates a new instance from the builder's current values, so one builder can
         * produce several objects. Later setter calls do not change objects already built, though
         * object values such as the URI are shared by reference.
         */
        public PlayerControllerInfo build() {
            return new PlayerControllerInfo(this);
        }

    }

}
