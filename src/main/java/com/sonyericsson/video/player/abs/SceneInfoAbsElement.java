/*
 * Describes one period's thumbnail track: imageCount images at times startTime + interval × k in
 * timescale units. Each image's URL is the base URL plus the file name, with $Time$ replaced by
 * that time. A start offset and stride set by setCalculateParams select a subset: available index
 * i maps to whole image addend × i + offset, and the URL, play-position and closest-index methods
 * all go through this mapping. Play positions are converted to milliseconds as × 1000 / timescale.
 * Both factories return null for invalid values, and the parcel read and write must keep the same
 * field order.
 */
package com.sonyericsson.video.player.abs;

import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;

class SceneInfoAbsElement {
    private static final int HASH_PRIMARY_SEED = 17;

    private static final int HASH_MULTIPLIER = 31;

    private static final int DEFAULT_ADDEND = 1;

    /**
     * Added after the last image's time in getDuration, giving the last image 15 s of its own on
     * the timeline.
     */
    private static final int PLAY_DURATION_FROM_LAST_IMAGE = 15 * 1000;

    private static final String EMPTY_STRING = "";

    private static final String TIME_IDENTIFIER = "$Time$";

    /**
     * A file name equal to this text is used as the whole URL, with no base URL and no time
     * substitution.
     */
    private static final String BASE_FILENAME_NULL = "null";
    private static final int MILLISECOND = 1000;

    private final int mWidth;

    private final int mHeight;

    private final String mPeriodId;

    private final String mBaseUrl;

    private final String mBaseFileName;

    /**
     * Start time and interval are in timescale units. They become milliseconds only when a play
     * position is computed.
     */
    private final int mStartTime;

    private final int mInterval;

    /**
     * Counts every image in the track, whatever the skip settings.
     */
    private final int mImageCount;

    private final int mTimescale;

    private final int mPeriodDuration;

    private final int mHashCode;

    /**
     * First whole image kept under the current skip interval. Together with mAddend, it is the
     * only mutable state, and both are left out of equals, hashCode and the parcel.
     */
    private int mStartOffset;

    private int mAddend = DEFAULT_ADDEND;

    private SceneInfoAbsElement(String periodId,
                               String baseUrl,
                               String baseFileName,
                               int startTime,
                               int interval,
                               int imageCount,
                               int timescale,
                               int width,
                               int height,
                               int periodDuration) {

        mPeriodId = periodId;
        mBaseUrl = baseUrl;
        mBaseFileName = baseFileName;
        mStartTime = startTime;
        mInterval = interval;
        mImageCount = imageCount;
        mTimescale = timescale;
        mWidth = width;
        mHeight = height;
        mPeriodDuration = periodDuration;

        mHashCode = calcHashCode();
    }

    /**
     * Create SceneInfoAbsElement from SceneTrackInfo.
     * @param sceneTrackInfo a scene track info.
     * @param baseUrl a base url.
     * @return A sceneInfoAbsElement or null in case we didn't get any scene info for one of reason.
     * It is the caller's responsibility to check for null and handle it properly,
     * for example it can mean to silently skip this entry.
     */
    public static SceneInfoAbsElement newInstance(SceneTrackInfo sceneTrackInfo,
                                                  String baseUrl) {
        if (null == sceneTrackInfo) {
            throw new IllegalArgumentException("sceneTrackInfo not allowed to be null.");
        }
        if (TextUtils.isEmpty(baseUrl)) {
            throw new IllegalArgumentException("baseUrl not allowed to be null or empty.");
        }
        SceneInfoAbsElement ret = null;

        String periodId = sceneTrackInfo.getPeriodId();
        // A missing period ID becomes empty so that equals and calcHashCode can call methods on
        // it.
        if (null == periodId) {
            periodId = EMPTY_STRING;
        }
        String baseFileName = sceneTrackInfo.getBaseFileName();
        if (TextUtils.isEmpty(baseFileName)) {
            return ret;
        }
        int startTime = sceneTrackInfo.getStartTime();
        if (startTime < 0) {
            return ret;
        }
        int interval = sceneTrackInfo.getInterval();
        if (interval < 0) {
            return ret;
        }
        // The first image is added to the repeat count; for example, repeat count 9 gives 10
        // images.
        int imageCount = sceneTrackInfo.getRepeatCount() + 1;
        if (imageCount <= 0) {
            return ret;
        }
        int timescale = sceneTrackInfo.getTimeScale();
        if (timescale <= 0) {
            return ret;
        }
        int periodDuration = sceneTrackInfo.getPeriodDuration();
        if (periodDuration <= 0) {
            return ret;
        }
        RepresentationInfo repInfo = sceneTrackInfo.getRepresentationInfo();
        if (repInfo == null) {
            return ret;
        }
        int width = repInfo.getWidth();
        if (width <= 0) {
            return ret;
        }
        int height = repInfo.getHeight();
        if (height <= 0) {
            return ret;
        }

        ret = new SceneInfoAbsElement(periodId,
                                    baseUrl,
                                    baseFileName,
                                    startTime,
                                    interval,
                                    imageCount,
                                    timescale,
                                    width,
                                    height,
                                    periodDuration);
        return ret;
    }

    /**
     * Create SceneInfoAbsElement from Parcel.
     * @param source a source Parcel.
     * @return A SceneInfoAbsElement or null in case we didn't get any scene info for one of reason.
     * It is the caller's responsibility to check for null and handle it properly,
     * for example it can mean to silently skip this entry.
     */
    public static SceneInfoAbsElement newInstanceFromParcel(Parcel source) {
        if (null == source) {
            throw new IllegalArgumentException("source not allowed to be null.");
        }
        SceneInfoAbsElement ret = null;
        // Reads must follow the field order of writeToParcel exactly.
        String periodId = source.readString();
        String baseUrl = source.readString();
        String baseFileName = source.readString();
        int startTime = source.readInt();
        int interval = source.readInt();
        int imageCount = source.readInt();
        int timescale = source.readInt();
        int width = source.readInt();
        int height = source.readInt();
        int periodDuration = source.readInt();

        if (!TextUtils.isEmpty(baseUrl)
                && !TextUtils.isEmpty(baseFileName)
                && startTime >= 0
                && interval >= 0
                && imageCount > 0
                && timescale > 0
                && width > 0
                && height > 0
                && periodDuration > 0) {

            ret = new SceneInfoAbsElement(periodId,
                                        baseUrl,
                                        baseFileName,
                                        startTime,
                                        interval,
                                        imageCount,
                                        timescale,
                                        width,
                                        height,
                                        periodDuration);
        }
        return ret;
    }

    public Uri getNearestImageUri(int playPosition) {
        // A play position before the first kept image gives -1, which getImageUri rejects with
        // IllegalArgumentException.
        int index = getClosestIndex(playPosition);
        return getImageUri(index);
    }

    public Uri getImageUri(int index) {
        if (index < 0 || index >= getAvailableImageCount()) {
            throw new IllegalArgumentException("index is invalid.");
        }
        // For example, offset 1, addend 2, startTime 0 and interval 5000 map index 2 to whole
        // image 5 and time 25000. That value replaces $Time$ in timescale units, not milliseconds.
        int actualIndex = mAddend * index + mStartOffset;
        int position = mStartTime + mInterval * actualIndex;
        String url;
        if (BASE_FILENAME_NULL.equals(mBaseFileName)) {
            url = mBaseFileName;
        } else {
            url = mBaseUrl + mBaseFileName;
            url = url.replace(TIME_IDENTIFIER, Integer.toString(position));
        }
        return Uri.parse(url);
    }

    public int getPlayPosition(int index) {
        if (index < 0 || index >= getAvailableImageCount()) {
            throw new IllegalArgumentException("index is invalid.");
        }
        int actualIndex = mAddend * index + mStartOffset;
        // Long arithmetic keeps interval × index × 1000 from overflowing int before the division.
        // With timescale 1000, the example above gives 25000 ms.
        long ret = (mStartTime + (long)mInterval * actualIndex) * MILLISECOND / mTimescale;
        return (int) ret;
    }

    public int getClosestIndex(int playPosition) {
        if (playPosition < 0) {
            throw new IllegalArgumentException("playPosition is invalid.");
        }
        // Scans kept images in time order and stops at the first one later than playPosition,
        // returning the index before it. For example, images at 0, 5000, 10000 and 15000 ms with
        // position 12000 give 2. A position after all images gives the last index, and one before
        // the first gives -1.
        int ret = getAvailableImageCount() - 1;
        for (int i = 0; i <= ret; i++) {
            int actualIndex = mAddend * i + mStartOffset;
            long pos = (mStartTime + (long)mInterval * actualIndex) * MILLISECOND / mTimescale;
            if (playPosition < pos) {
                ret = i - 1;
                break;
            }
        }
        return ret;
    }

    public int getWholeImageCount() {
        return mImageCount;
    }

    public int getAvailableImageCount() {
        // Counts the whole indices offset, offset + addend, and so on below imageCount. For
        // example, 10 images, offset 1 and addend 2 give (10 - 1 - 1) / 2 + 1 = 5.
        return (mImageCount - mStartOffset - 1) / mAddend + 1;
    }

    /**
     * Get a duration for show all images in SceneInfoAbsElement.
     * @return A duration (msec).
     */
    public int getDuration() {
        // Uses every image regardless of skip settings: the last image's time in ms plus 15 s. For
        // example, startTime 0, interval 5000, timescale 1000 and 10 images give 45000 + 15000 =
        // 60000.
        long duration = (mStartTime + (long)mInterval * (mImageCount - 1)) * MILLISECOND
                / mTimescale + PLAY_DURATION_FROM_LAST_IMAGE;
        return (int) duration;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setCalculateParams(int offset, int addend) {
        // The offset must name an existing whole image and the addend must be at least 1.
        // SceneInfoAbs.setSkipInterval calls this for each element in order.
        if (offset < 0 || offset >= mImageCount) {
            throw new IllegalArgumentException("Invalid offset parameter.");
        }
        if (addend < DEFAULT_ADDEND) {
            throw new IllegalArgumentException("Invalid addend parameter.");
        }
        mStartOffset = offset;
        mAddend = addend;
    }

    /**
     * Writes object to dst.
     * @param dest Parcel
     */
    public void writeToParcel(Parcel dest) {
        if (null == dest) {
            throw new IllegalArgumentException("dst not allowed to be null.");
        }

        // This order is the read order in newInstanceFromParcel; the skip offset and stride are
        // not written.
        dest.writeString(mPeriodId);
        dest.writeString(mBaseUrl);
        dest.writeString(mBaseFileName);
        dest.writeInt(mStartTime);
        dest.writeInt(mInterval);
        dest.writeInt(mImageCount);
        dest.writeInt(mTimescale);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(mPeriodDuration);
    }

    @Override
    public boolean equals(Object that) {
        if (that == this) {
            return true;
        }
        if (!(that instanceof SceneInfoAbsElement)) {
            return false;
        }
        SceneInfoAbsElement other = (SceneInfoAbsElement) that;
        // Compares only the fields taken from the manifest, not the skip offset or stride,
        // matching calcHashCode.
        if (!mPeriodId.equals(other.mPeriodId)
                || !mBaseUrl.equals(other.mBaseUrl)
                || !mBaseFileName.equals(other.mBaseFileName)
                || mStartTime != other.mStartTime
                || mInterval != other.mInterval
                || mImageCount != other.mImageCount
                || mTimescale != other.mTimescale
                || mWidth != other.mWidth
                || mHeight != other.mHeight
                || mPeriodDuration != other.mPeriodDuration) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return mHashCode;
    }

    /**
     * Folds the same fields that equals compares, using seed 17 and multiplier 31. The constructor
     * caches the result because all of these fields are final.
     */
    private int calcHashCode() {
        int result = HASH_PRIMARY_SEED;
        result = HASH_MULTIPLIER * result + mPeriodId.hashCode();
        result = HASH_MULTIPLIER * result + mBaseUrl.hashCode();
        result = HASH_MULTIPLIER * result + mBaseFileName.hashCode();
        result = HASH_MULTIPLIER * result + mStartTime;
        result = HASH_MULTIPLIER * result + mInterval;
        result = HASH_MULTIPLIER * result + mImageCount;
        result = HASH_MULTIPLIER * result + mTimescale;
        result = HASH_MULTIPLIER * result + mWidth;
        result = HASH_MULTIPLIER * result + mHeight;
        result = HASH_MULTIPLIER * result + mPeriodDuration;
        return result;
    }

    /**
     * Raw period duration, which SceneInfoAbs sums into its cap on play positions. Unlike
     * getDuration, it does not depend on image times.
     */
    int getPeriodDuration() {
        return mPeriodDuration;
    }

}
