/*
 * Holds one program's metadata in a read-only object that is put together step by step by the
 * nested Builder and then frozen with build(). The builder collects the id, title, image
 * attribution and any number of airings, and takes its three image URLs from fields inherited from
 * MetaFrontInfoBuilder. build() copies the airing list, so one builder can be cleared and reused
 * for the next program without changing objects it has already built. Each Airing is a fixed
 * record of one broadcast: its start time, duration, channel id and channel name.
 */
package com.sonyericsson.video.csx.metafront;

import java.util.ArrayList;
import java.util.List;

public class MetaFrontProgramInfo {
    private final String mProgramId;
    private final String mTitle;
    private final String mSmallImageUrl;
    private final String mMediumImageUrl;
    private final String mLargeImageUrl;
    private final String mImageAttribution;
    private final List<Airing> mAirings;

    /**
     * Mutable and reusable: call the setters and addAiring, then build(), then clear() before
     * collecting the next program.
     */
    static class Builder extends MetaFrontInfoBuilder {
        private String mProgramId;
        private String mTitle;
        private String mImageAttribution;
        private List<Airing> mAirings;

        public Builder() {
            mAirings = new ArrayList<Airing>();
        }

        public void setProgramId(final String programId) {
            mProgramId = programId;
        }

        public void setTitle(final String title) {
            mTitle = title;
        }

        public void setImageAttribute(String imageAttribute) {
            mImageAttribution = imageAttribute;
        }

        /**
         * Airings are kept in the order they are added, and duplicates are kept.
         */
        public void addAiring(final String startTime, final int duration,
                final String channelId, final String channelName) {
            mAirings.add(new Airing(startTime, duration, channelId, channelName));
        }

        public MetaFrontProgramInfo build() {
            return new MetaFrontProgramInfo(this);
        }

        /**
         * super.clear() comes first so the fields held by MetaFrontInfoBuilder, such as the image
         * URLs, are reset along with the ones here.
         */
        @Override
        public void clear() {
            super.clear();
            mProgramId = null;
            mTitle = null;
            mImageAttribution = null;
            // The list is emptied in place rather than replaced; built objects are not affected
            // because each one holds its own copy.
            mAirings.clear();
        }
    }

    public static class Airing {
        private final String mStartTime;
        private final int mDuration;
        private final String mChannelId;
        private final String mChannelName;

        public Airing(final String startTime, final int duration,
                final String channelId, final String channelName) {
            mStartTime = startTime;
            mDuration = duration;
            mChannelId = channelId;
            mChannelName = channelName;
        }

        public String getStartTime() {
            return mStartTime;
        }

        public int getDuration() {
            return mDuration;
        }

        public String getChannelId() {
            return mChannelId;
        }

        public String getChannelName() {
            return mChannelName;
        }
    }

    /**
     * The image URL fields are read from the builder's inherited fields; any value never set stays
     * null.
     */
    private MetaFrontProgramInfo(final Builder builder) {
        mProgramId = builder.mProgramId;
        mTitle = builder.mTitle;
        mSmallImageUrl = builder.mSmallImageUrl;
        mMediumImageUrl = builder.mMediumImageUrl;
        mLargeImageUrl = builder.mLargeImageUrl;
        mImageAttribution = builder.mImageAttribution;
        // Copying the list keeps this object's airings fixed, even if the builder later adds more
        // airings or is cleared.
        mAirings = new ArrayList<Airing>(builder.mAirings);
    }

    public String getProgramId() {
        return mProgramId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSmallImageUrl() {
        return mSmallImageUrl;
    }

    public String getMediumImageUrl() {
        return mMediumImageUrl;
    }

    public String getLargeImageUrl() {
        return mLargeImageUrl;
    }

    public String getImageAttribution() {
        return mImageAttribution;
    }

    public List<Airing> getAirings() {
        return mAirings;
    }
}
