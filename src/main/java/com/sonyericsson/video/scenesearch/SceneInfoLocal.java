package com.sonyericsson.video.scenesearch;

import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;

import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.metadata.common.VideoMetadata;

/**
 * Provides locally generated scene search/thumbnail informations.
 * This class adapts the local contents, including locally downloaded media,
 * to {@link SceneInfo} interface.
 *
 * Note that this generates informations by 10 second interval.
 */
public class SceneInfoLocal implements SceneInfo {

    /** Scene separating interval (in milliseconds). */
    private static final int SEPARATE_DURATION = 10000;

    /** Minimum duration to generate scene search informations (in milliseconds). */
    private static final int MINIMUM_PLAY_DURATION = 90000;

    /** Maximum allowed width to generate thumbnail. */
    private static final int MAX_THUMBNAIL_WIDTH = 240;

    /**
     * Default value to adapt the scene.
     * Basically, the scene should be shown all, so addend should be 1.
     */
    private static final int DEFAULT_ADDEND = 1;

    private static final int HASH_PRIMARY_SEED = 17;

    private static final int HASH_MULTIPLIER = 31;

    /** Number of scenes. */
    private final int mNumOfScene;

    /** Content location Uri. */
    private final Uri mUri;

    /** Scene thumnail image's width. */
    private final int mWidth;

    /** Scene thumnail image's height. */
    private final int mHeight;

    /** Number of skipped scenes. */
    private int mAddend;

    /** Hash code for this object. */
    private final int mHashCode;

    private SceneInfoLocal(final int numOfScene, final Uri uri, final int width, final int height) {
        mAddend = DEFAULT_ADDEND;
        mNumOfScene = numOfScene;
        mUri = uri;
        mWidth = width;
        mHeight = height;
        // The hash is computed once. This is consistent because all four fields it uses are final.
        // mAddend is left out of both hashCode and equals.
        mHashCode = calcHashCode();
    }

    /**
     * Generates SceneSearchInfoLocal from VideoMetadata.
     *
     * @param metadata current playing video's metadata.
     * @param duration duration in milliseconds.
     * @return SceneSearchInfoLocal.
     *         If some of parameters are invalid, this returns null.
     */
    public static SceneInfoLocal newInstanceFromVideoMetadata(final VideoMetadata metadata, final int duration) {
        SceneInfoLocal ret = null;

        if (metadata == null) {
            throw new IllegalArgumentException("metadata not allowed to be null.");
        }

        if (!isThumbnailGeneratable(metadata, duration)) {
            return ret;
        }

        // Ceiling division, so a trailing partial interval still gets a scene. 95000 ms gives 9
        // full scenes plus 5000 ms, so 10 scenes; 90000 ms gives exactly 9.
        int numOfScene = duration / SEPARATE_DURATION;
        if (duration % SEPARATE_DURATION > 0) {
            numOfScene++;
        }
        ret = new SceneInfoLocal(numOfScene, metadata.getUri(), MAX_THUMBNAIL_WIDTH, calcThumbnailHeight(metadata));

        return ret;
    }

    /**
     * Returns whether thumbnail able to generate or not.
     *
     * @param metadata current playing video's metadata.
     * @param duration duration in milliseconds.
     * @return true if the thumbnail could be generated otherwise false.
     */
    private static boolean isThumbnailGeneratable(final VideoMetadata metadata, final int duration) {
        // Needs at least 90 s of content, a URI and positive dimensions. Positive dimensions also
        // keep calcThumbnailHeight() from dividing by zero.
        if (duration < MINIMUM_PLAY_DURATION
                || !canCreateThumbnail(metadata)
                || metadata.getUri() == null
                || duration < 0
                || metadata.getWidth() <= 0
                || metadata.getHeight() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns the image can generate thumbnails or not.
     *
     * @param metadata video meta data.
     * @return true if a thumbnail can be generated from video image, otherwise false.
     */
    private static boolean canCreateThumbnail(final VideoMetadata metadata) {
        if (VideoTypeChecker.isOdekakeContent(metadata.getUri())) {
            return false;
        }
        return true;
    }

    /**
     * Calculates thumbnail height.
     *
     * @param metadata current playing video's metadata.
     * @return thumbnail height.
     */
    private static int calcThumbnailHeight(final VideoMetadata metadata) {
        final double aspectRatio = (double)metadata.getWidth() / metadata.getHeight();
        // The height keeps the source aspect ratio at a fixed width of 240. For example, 1920x1080
        // gives 240 / 1.777 = 135, and 640x480 gives 240 / 1.333 = 180.
        final int height = (int)Math.round(MAX_THUMBNAIL_WIDTH / aspectRatio);
        return height;
    }

    /**
     * Generates SceneSearchInfoLocal from Parsel.
     *
     * @param source Parsel object.
     * @return SceneSearchInfoLocal.
     *         If some of parameters are invalid, this returns null.
     */
    public static SceneInfoLocal newInstanceFromParcel(final Parcel source) {
        final SceneInfoLocal ret;

        if (source == null)
            throw new IllegalArgumentException("source not allowed to be null.");

        // The read order must match writeToParcel(): int, string, int, int. mAddend is not stored,
        // so a restored instance starts with a skip interval of 1.
        final int numOfScene = source.readInt();
        final String uriString = source.readString();
        final int width = source.readInt();
        final int height = source.readInt();

        // Unlike the metadata path, a width or height of 0 is accepted here.
        if (numOfScene <= 0
                || TextUtils.isEmpty(uriString)
                || width < 0
                || height < 0)
            ret = null;
        else
            ret = new SceneInfoLocal(numOfScene, Uri.parse(uriString), width, height);

        return ret;
    }

    @Override
    public Type getType() {
        return Type.Video;
    }

    @Override
    public Uri getUri(final int number) {
        // Every scene shares the content URI; the number is ignored.
        return mUri;
    }

    @Override
    public int getPlayPosition(final int number) {
        // The bound is the reduced count after skipping, so number indexes the skipped list, not
        // the whole list.
        if (number < 0 || number >= getCount(false))
            throw new IllegalArgumentException("index is invalid.");

        return calcPlayPositionByIndex(number);
    }

    @Override
    public int getClosestIndex(final int playPosition) {
        if (playPosition < 0)
            throw new IllegalArgumentException("playPosition is invalid.");

        return calcIndexByPlayPosition(playPosition);
    }

    @Override
    public int getCount(final boolean isWhole) {
        int ret;
        if (isWhole) {
            ret = mNumOfScene;
        } else {
            // Ceiling of mNumOfScene / mAddend. For example, 10 scenes with addend 3 gives 4.
            // mAddend must be positive; 0 throws ArithmeticException.
            ret = mNumOfScene / mAddend;
            if (mNumOfScene % mAddend > 0) {
                ret++;
            }
        }
        return ret;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public void setSkipInterval(final int addend) {
        // Not validated. This changes getCount(false) and play positions, but not equals or
        // hashCode.
        mAddend = addend;
    }

    /**
     * Write this instance into parcel.
     *
     * @param dest The Parcel in which the object should be written.
     */
    public void writeToParcel(final Parcel dest) {
        if (dest == null)
            throw new IllegalArgumentException("dst not allowed to be null.");

        // mUri is non-null for every constructed instance, because both factories reject a missing
        // URI.
        dest.writeInt(mNumOfScene);
        dest.writeString(mUri.toString());
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
    }

    @Override
    public boolean equals(final Object that) {
        boolean ret;
        if (that == this) {
            ret = true;
        } else {
            if (!(that instanceof SceneInfoLocal))
                ret = false;
            else {
                final SceneInfoLocal other = (SceneInfoLocal)that;
                ret = (mNumOfScene == other.mNumOfScene
                        && mUri.equals(other.mUri)
                        && mWidth == other.mWidth
                        && mHeight == other.mHeight);
            }
        }
        return ret;
    }

    @Override
    public int hashCode() {
        return mHashCode;
    }

    /**
     * Calculate hash code for this object.
     *
     * @return calculated hash code
     */
    private int calcHashCode() {
        int result = HASH_PRIMARY_SEED;
        result = HASH_MULTIPLIER * result + mNumOfScene;
        result = HASH_MULTIPLIER * result + mUri.hashCode();
        result = HASH_MULTIPLIER * result + mWidth;
        result = HASH_MULTIPLIER * result + mHeight;
        return result;
    }

    /**
     * Calculates play position by scene index.
     *
     * @param index index to find its position.
     * @return a play position that corresponds to the index.
     */
    private int calcPlayPositionByIndex(final int index) {
        // Each visible index steps over mAddend intervals. Index 2 with addend 3 gives 2 * 10000 *
        // 3 = 60000 ms.
        return index * SEPARATE_DURATION * mAddend;
    }

    /**
     * Calculates scene index by play position.
     *
     * @param playPosition play position to find its index.
     * @return an index that corresponds to the play position.
     */
    private int calcIndexByPlayPosition(final int playPosition) {
        // Scans down from the last visible scene and returns the first one starting at or before
        // playPosition, which is the scene containing it. With addend 1, 25000 gives index 2.
        // Positions past the end map to the last index, and the result is never negative.
        final int imageCount = getCount(false) - 1;
        int ret = imageCount;
        for (int i = imageCount; i >= 0; i--) {
            int time = calcPlayPositionByIndex(i);
            if (playPosition >= time) {
                ret = i;
                break;
            }
        }
        return ret;
    }

}
