package com.sonyericsson.video.player.subtitle.model;

/**
 * Root of timed text tag data. A subtitle has only one {@link TimedTextRoot}.
 */
public class TimedTextRoot extends TimedTextItem {
    /** Rect specified with video resolution */
    public final ParsedRect rect = new ParsedRect();

    /** Head tag */
    public TimedTextHead head;
    /** Body tag */
    public TimedTextContents body;

    /**
     * Profile of TTML.
     */
    public final Profile profile;

    /**
     * Constructor.
     *
     * @param startedTime startedTime of subtitle request
     * @param duration duration of subtitle request
     * @param offset offset before this period started
     * @param frameRate frame rate of video
     */
    public TimedTextRoot(final int startedTime, final int duration, final int offset, final float frameRate) {
        // The root has no parent item.
        super(null);
        this.profile = new Profile(startedTime, duration, offset, frameRate);
    }

    /**
     * Find {@link TimedTextItem} with id attribute from all children.
     * If it is not found there, the head tag is searched.
     *
     * @param id id to be found
     * @return {@link TimedTextItem} if id is found. null if id is not found.
     */
    @Override
    TimedTextItem find(String id) {
        // Children are searched before the head, so an id found in the body hides a head item with
        // the same id.
        TimedTextItem item = super.find(id);
        if (item == null && head != null) {
            item = head.find(id);
        }
        return item;
    }

    @Override
    protected void dump(int level) {
        dump("tt", level);
        super.dump(level + 1);
        dump("rect=" + "(" + rect.x + ","
                            + rect.y + "-"
                            + rect.w + ","
                            + rect.h + ")", level + 1);
        // These read the raw fields, not the getters, so an attribute absent from the document
        // prints as "null" instead of its fallback.
        dump("startedTime=" + profile.mStartedTime, level + 1);
        dump("duration=" + profile.mDuration, level + 1);
        dump("frameRateOfVideo=" + profile.mFrameRateOfVideo, level + 1);
        dump("frameRate=" + profile.frameRate, level + 1);
        dump("subFrameRate=" + profile.subFrameRate, level + 1);
        dump("tickRate=" + profile.tickRate, level + 1);
        int cellResolutionColumn = profile.cellResolutionColumn;
        int cellResolutionRow = profile.cellResolutionRow;
        dump("cellResolution=(" + cellResolutionColumn + "," + cellResolutionRow + ")", level + 1);
        if (head != null) {
            head.dump(level + 1);
        }
        if (body != null) {
            body.dump(level + 1);
        }
    }

    /**
     * Profile of TTML.
     */
    public static class Profile {
        private final int mStartedTime;
        private final int mDuration;
        private final int mPeriodStartOffsetTime;
        private final float mFrameRateOfVideo;
        /** cellResolution of tt element. default = 32*15 */
        public int cellResolutionColumn = 32;
        /** cellResolution of tt element. default = 32*15*/
        public int cellResolutionRow = 15;
        /** frame rate given by the document; null falls back to the video frame rate */
        public Float frameRate;

        public Integer subFrameRate;

        public Integer tickRate;

        /**
         * Private, so a Profile only comes into being with its TimedTextRoot.
         */
        private Profile(final int startedTime, final int duration, final int periodStartOffset, float frameRate) {
            this.mStartedTime = startedTime;
            this.mDuration = duration;
            this.mPeriodStartOffsetTime = periodStartOffset;
            this.mFrameRateOfVideo = frameRate;
        }

        /**
         * A frame rate given by the document wins over the video's frame rate.
         */
        public float getFrameRate() {
            return frameRate != null ? frameRate : mFrameRateOfVideo;
        }

        public int getSubFrameRate() {
            // With no subFrameRate attribute each frame counts as one sub-frame.
            return subFrameRate != null ? subFrameRate : 1;
        }

        public int getTickRate() {
            // Falls back to subFrameRate, then 1. Example: no tickRate and subFrameRate 4 gives 4;
            // neither attribute gives 1.
            return tickRate != null ? tickRate :
                    subFrameRate != null ? subFrameRate : 1;
        }

        public int getStartedTime() {
            return mStartedTime;
        }

        public int getDuration() {
            return mDuration;
        }

        public int getPeriodStartOffsetTime() {
            return mPeriodStartOffsetTime;
        }
    }
}
