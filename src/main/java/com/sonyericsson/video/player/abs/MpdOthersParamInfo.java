/*
 * Holds values read from an MPD manifest that belong to the whole presentation rather than to one
 * representation: frame rate, periods with durations, a protection flag, total length, base URL
 * and Marlin content IDs grouped by content type. The package-private Builder collects them step
 * by step, and build() moves its fields into the object, whose fields are all final.
 * getMarlinContentId then picks one ID from the grouped map, preferring the video group.
 */
package com.sonyericsson.video.player.abs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MpdOthersParamInfo {
    private static final String VIDEO_CONTENT_TYPE = "video";

    private final float mFrameRate;
    /**
     * The constructor assigns the builder's own list by reference, so periods added to the builder
     * after build() also appear here.
     */
    private final List<Period> mPeriod;
    private final boolean mContentProtection;
    private final long mTotalLength;
    private final String mBaseUrl;
    /**
     * Keys are content types such as "video"; each list keeps IDs in insertion order without
     * duplicates, as addMarlinContentId enforces.
     */
    private final Map<String, List<String>> mMarlinContentIdListMap;

    private MpdOthersParamInfo(Builder builder) {
        mFrameRate = builder.mFrameRate;
        mPeriod = builder.mPeriod;
        mContentProtection = builder.mContentProtection;
        mTotalLength = builder.mTotalLength;
        mBaseUrl = builder.mBaseUrl;
        mMarlinContentIdListMap = builder.mMarlinContentIdListMap;
    }

    public float getFrameRate() {
        return mFrameRate;
    }

    public List<Period> getPeriod() {
        return mPeriod;
    }

    public boolean isContentProtection() {
        return mContentProtection;
    }

    public long getTotalLength() {
        return mTotalLength;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    /**
     * Returns the first video ID if the video group has one. Otherwise it returns the first ID of
     * the first non-empty group in HashMap iteration order, which is unspecified. It returns null
     * when no group holds an ID. For example, {"audio": [a1], "video": [v1, v2]} gives v1, while
     * {"audio": [a1]} gives a1.
     */
    public String getMarlinContentId() {
        String contentId = null;
        if (!mMarlinContentIdListMap.isEmpty()) {
            // At first search video.
            List<String> videoIdList = mMarlinContentIdListMap.get(VIDEO_CONTENT_TYPE);
            if (videoIdList != null && !videoIdList.isEmpty()) {
                contentId = videoIdList.get(0);
            } else {
                // not found video, search other.
                for (List<String> idList : mMarlinContentIdListMap.values()) {
                    if (!idList.isEmpty()) {
                        contentId = idList.get(0);
                        break;
                    }
                }
            }
        }
        return contentId;
    }

    /**
     * Only setFrameRate and addPeriod return the builder for chaining; the other setters return
     * nothing.
     */
    static class Builder {
        private float mFrameRate;
        private final List<Period> mPeriod = new ArrayList<Period>();
        private boolean mContentProtection;
        private long mTotalLength;
        private String mBaseUrl;
        private final Map<String, List<String>> mMarlinContentIdListMap
                = new HashMap<String, List<String>>();

        Builder setFrameRate(float frameRate) {
            mFrameRate = frameRate;
            return this;
        }

        Builder addPeriod(String periodId, long duration) {
            mPeriod.add(new Period(periodId, duration));
            return this;
        }

        void setContentProtection(boolean protection) {
            mContentProtection = protection;
        }

        void setTotalLength(long totalLength) {
            mTotalLength = totalLength;
        }

        void setBaseUrl(String baseUrl) {
            mBaseUrl = baseUrl;
        }

        /**
         * Creates the list for a new content type on first use and ignores an ID already present
         * for that type, so repeated manifest entries leave a single copy.
         */
        void addMarlinContentId(String contentType, String marlinContentId) {
            List<String> idList = mMarlinContentIdListMap.get(contentType);
            if (idList == null) {
                idList = new ArrayList<String>();
                mMarlinContentIdListMap.put(contentType, idList);
            }
            if (!idList.contains(marlinContentId)) {
                idList.add(marlinContentId);
            }
        }

        MpdOthersParamInfo build() {
            return new MpdOthersParamInfo(this);
        }
    }

    /**
     * One period's ID and duration, kept in the order in which addPeriod was called.
     */
    public static class Period {
        private final String mId;
        private final long mDuration;

        Period(String id, long duration) {
            mId = id;
            mDuration = duration;
        }

        public String getId() {
            return mId;
        }

        public long getDuration() {
            return mDuration;
        }
    }
}
