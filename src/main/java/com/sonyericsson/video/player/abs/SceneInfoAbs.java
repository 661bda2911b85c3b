/*
 * Joins the thumbnail images of several MPD periods into one scene-search sequence with a single
 * image index and a single play-position timeline. Each period is a SceneInfoAbsElement. A global
 * image index is split into an element index and a local index by summing available image counts.
 * A global play position is split by summing the elements' getDuration values. Instances come only
 * from newInstanceFromMpd or newInstanceFromParcel, and both construct only with at least one
 * element, so the list is never empty. setSkipInterval pushes one stride into every element and
 * changes every index-based answer afterwards.
 */
package com.sonyericsson.video.player.abs;

import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.scenesearch.SceneInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SceneInfoAbs implements SceneInfo {
    private static final int DEFAULT_ADDEND = 1;

    private static final int INVALID_INDEX = -1;

    private static final int INVALID_PLAY_POSITION = -1;

    /**
     * Order matters, because every offset computation sums the elements that come before a given
     * one.
     */
    private final List<SceneInfoAbsElement> mSceneInfoAbsElements;

    /**
     * Sum of the elements' period durations; getPlayPosition caps its results at this value.
     */
    private final int mTotalDuration;

    /**
     * Computed once in the constructor from the elements. An element's hash leaves out its skip
     * settings, so setSkipInterval does not change this value.
     */
    private int mHashCode;

    /**
     * Create SceneInfoAbs from MPD abstraction.
     * @param mpd a MPD abstraction.
     * @return A SceneInfoAbs or null in case we didn't get any scene info for one of the reasons:
     * Missing base URL.
     * It is the caller's responsibility to check for null and handle it properly,
     * in most cases meaning silently do nothing.
     */
    public static SceneInfoAbs newInstanceFromMpd(Mpd mpd) {
        if (null == mpd) {
            throw new IllegalArgumentException("mpd not allowed to be null.");
        }
        // Stays null when the MPD has no others-info, the base URL is empty, there are no scene
        // tracks, or every track fails element validation.
        SceneInfoAbs ret = null;
        MpdOthersParamInfo othersInfo = mpd.getMpdOthersParamInfo();
        if (othersInfo != null) {
            String baseUrl = othersInfo.getBaseUrl();
            if (!TextUtils.isEmpty(baseUrl)) {
                List<SceneTrackInfo> infoList = mpd.getSceneTrackInfo();
                if (infoList != null && infoList.size() != 0) {
                    List<SceneInfoAbsElement> elementsList =
                                                         new ArrayList<SceneInfoAbsElement>();
                    for (int i = 0; i < infoList.size(); i++) {
                        SceneInfoAbsElement element = SceneInfoAbsElement
                                .newInstance(infoList.get(i), baseUrl);
                        // skip entries without valid scene info
                        if (element != null) {
                            elementsList.add(element);
                        }
                    }
                    if (!elementsList.isEmpty()) {
                        ret = new SceneInfoAbs(elementsList);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Create SceneInfoAbs from Parcel.
     * @param source a Parcel object.
     * @return A SceneInfoAbs or null in case we didn't get any scene info for one of the reasons:
     * Missing base URL.
     * It is the caller's responsibility to check for null and handle it properly,
     * in most cases meaning silently do nothing.
     */
    public static SceneInfoAbs newInstanceFromParcel(Parcel source) {
        if (null == source) {
            throw new IllegalArgumentException("source not allowed to be null.");
        }
        SceneInfoAbs ret = null;
        // The element count is written first by writeToParcel; zero or a negative value gives
        // null.
        int numOfElement = source.readInt();
        if (numOfElement > 0) {
            List<SceneInfoAbsElement> elementsList
                                          = new ArrayList<SceneInfoAbsElement>();
            for (int i = 0; i < numOfElement; i++) {
                SceneInfoAbsElement element
                                       = SceneInfoAbsElement.newInstanceFromParcel(source);
                // Unlike the MPD path, one unreadable element rejects the whole parcel instead of
                // being skipped.
                if (element == null) {
                    Logger.e("Create SceneInfoAbsElement from Parcel error.");
                    return ret;
                }
                elementsList.add(element);
            }
            // Skip settings are not part of the parcel, so each rebuilt element starts with stride
            // 1 and offset 0 until setSkipInterval is called again.
            ret = new SceneInfoAbs(elementsList);
        }
        return ret;
    }

    private SceneInfoAbs(List<SceneInfoAbsElement> elementsList) {
        mSceneInfoAbsElements = elementsList;
        mHashCode = calcHashCode();

        int totalDuration = 0;
        for (SceneInfoAbsElement info : mSceneInfoAbsElements) {
            totalDuration += info.getPeriodDuration();
        }
        mTotalDuration = totalDuration;
    }

    @Override
    public SceneInfo.Type getType() {
        return SceneInfo.Type.Image;
    }

    @Override
    public Uri getUri(int index) {
        if (index < 0 || index >= getCount(false)) {
            throw new IllegalArgumentException("index is invalid.");
        }

        // The index is global across elements. For example, with available counts 4 and 5, index 6
        // falls in element 1 at local index 2.
        int elementIndex = findElementIndexByImageIndex(index);
        SceneInfoAbsElement element = mSceneInfoAbsElements.get(elementIndex);
        return element.getImageUri(calcPartialIndex(index));
    }

    @Override
    public int getPlayPosition(int index) {
        if (index < 0 || index >= getCount(false)) {
            throw new IllegalArgumentException("index is invalid.");
        }
        int elementIndex = findElementIndexByImageIndex(index);
        SceneInfoAbsElement element = mSceneInfoAbsElements.get(elementIndex);
        // add offset with elementIndex
        int pos = element.getPlayPosition(calcPartialIndex(index));
        // The offset is the sum of getDuration over earlier elements, and each of those includes
        // 15 s after its last image. The cap below uses the sum of period durations instead, so a
        // result at or above that sum is logged and replaced by it.
        pos += calcDurationOffset(elementIndex);
        if (pos >= mTotalDuration) {
            Logger.e("Value of the 'MPD:All Period duration' is different "
                    + "from 'MPD:segmentTimeline total time'.");
            pos = mTotalDuration;
        }
        return pos;
    }

    @Override
    public int getClosestIndex(int playPosition) {
        if (playPosition < 0) {
            throw new IllegalArgumentException("playPosition is invalid.");
        }
        // A local result of -1 means the position precedes the element's first kept image. Adding
        // the offset then lands on the previous element's last image. For example, counts 4 and 5
        // with local -1 in element 1 give 3.
        int elementIndex = findElementIndexByPlayPosition(playPosition);
        SceneInfoAbsElement element = mSceneInfoAbsElements.get(elementIndex);
        int ret = element.getClosestIndex(calcPartialPlayPosition(playPosition));
        return ret + calcImageIndexOffset(elementIndex);
    }

    @Override
    public int getCount(boolean isWhole) {
        int ret = 0;
        // With isWhole, every image of each element is counted; otherwise only the images kept by
        // the current skip interval are counted.
        if (isWhole) {
            for (SceneInfoAbsElement element : mSceneInfoAbsElements) {
                ret += element.getWholeImageCount();
            }
        } else {
            for (SceneInfoAbsElement element : mSceneInfoAbsElements) {
                ret += element.getAvailableImageCount();
            }
        }
        return ret;
    }

    @Override
    public int getWidth() {
        // The first element supplies the size for all elements; the factories guarantee the list
        // is non-empty.
        SceneInfoAbsElement element = mSceneInfoAbsElements.get(0);
        return element.getWidth();
    }

    @Override
    public int getHeight() {
        SceneInfoAbsElement element = mSceneInfoAbsElements.get(0);
        return element.getHeight();
    }

    @Override
    public void setSkipInterval(int addend) {
        if (addend < DEFAULT_ADDEND) {
            throw new IllegalArgumentException("Invalid addend parameter.");
        }
        // Carries the stride across element boundaries by choosing each start offset so the gap
        // from the previous element's last kept image stays equal to addend. For example, addend 3
        // over 8 images from offset 0 keeps 0, 3 and 6. One image remains after 6, so the next
        // element starts at offset 1 and the steps run 6, 7, next 0, next 1. setCalculateParams
        // throws if an offset reaches an element's image count.
        int nextOffset = 0;
        for (SceneInfoAbsElement element : mSceneInfoAbsElements) {
            element.setCalculateParams(nextOffset, addend);
            int lastWholeIndex = nextOffset + (element.getAvailableImageCount() - 1) * addend;
            int numOfRemainItem = element.getWholeImageCount() - lastWholeIndex - 1;
            nextOffset = addend - numOfRemainItem - 1;
        }
    }

    /**
     * Writes object to dst.
     * @param dest the Parcel in which the object should be written
     */
    public void writeToParcel(Parcel dest) {
        if (null == dest) {
            throw new IllegalArgumentException("dst not allowed to be null.");
        }

        // The count comes first so that newInstanceFromParcel knows how many elements to read.
        // Each element then writes its fields in a fixed order, without its skip offset or stride.
        dest.writeInt(mSceneInfoAbsElements.size());
        for (SceneInfoAbsElement element : mSceneInfoAbsElements) {
            element.writeToParcel(dest);
        }
    }

    @Override
    public boolean equals(Object that) {
        if (that == this) {
            return true;
        }
        if (!(that instanceof SceneInfoAbs)) {
            return false;
        }
        SceneInfoAbs other = (SceneInfoAbs) that;
        // The comparison depends on order, and it ignores skip settings because element equals
        // does.
        if (mSceneInfoAbsElements.size() != other.mSceneInfoAbsElements.size()) {
            return false;
        }
        for (int i = 0; i < mSceneInfoAbsElements.size(); i++) {
            if (!mSceneInfoAbsElements.get(i).equals(other.mSceneInfoAbsElements.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return mHashCode;
    }

    private int calcHashCode() {
        return Arrays.hashCode(mSceneInfoAbsElements.toArray());
    }

    /**
     * Only the elements before the last are tested. Any index beyond them maps to the last
     * element, so callers check the range first.
     */
    private int findElementIndexByImageIndex(int index) {
        int ret = mSceneInfoAbsElements.size() - 1;
        int totalImageCount = 0;
        for (int i = 0; i < mSceneInfoAbsElements.size() - 1; i++) {
            SceneInfoAbsElement element = mSceneInfoAbsElements.get(i);
            totalImageCount += element.getAvailableImageCount();
            if (index < totalImageCount) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * Element i covers global positions from its first image up to where the next element's first
     * image falls. Both bounds are shifted by the summed getDuration of earlier elements. A
     * position that falls in no range, such as one before the first image, maps to the last
     * element.
     */
    private int findElementIndexByPlayPosition(int playPosition) {
        int ret = mSceneInfoAbsElements.size() - 1;
        int totalDuration = 0;
        for (int i = 0; i < mSceneInfoAbsElements.size() - 1; i++) {
            SceneInfoAbsElement current = mSceneInfoAbsElements.get(i);
            SceneInfoAbsElement next = mSceneInfoAbsElements.get(i + 1);
            int startPlayPosition = current.getPlayPosition(0) + totalDuration;
            int endPlayPosition = next.getPlayPosition(0) + current.getDuration() + totalDuration;
            if (playPosition >= startPlayPosition && playPosition < endPlayPosition) {
                ret = i;
                break;
            }
            totalDuration += current.getDuration();
        }
        return ret;
    }

    /**
     * Subtracts the available counts of earlier elements; the result stays -1 when the index lies
     * beyond all of them.
     */
    private int calcPartialIndex(int index) {
        int ret = INVALID_INDEX;
        int totalImageCount = 0;
        for (SceneInfoAbsElement element : mSceneInfoAbsElements) {
            if (index < totalImageCount + element.getAvailableImageCount()) {
                ret = index - totalImageCount;
                break;
            }
            totalImageCount += element.getAvailableImageCount();
        }
        return ret;
    }

    /**
     * Uses the same ranges as findElementIndexByPlayPosition and subtracts the summed durations of
     * the elements before the match. With no match it subtracts the durations of all elements
     * except the last, which matches the fallback to the last element. For example, a
     * first-element duration of 60000 and position 70000 give 10000.
     */
    private int calcPartialPlayPosition(int playPosition) {
        int ret = INVALID_PLAY_POSITION;
        int totalDuration = 0;

        for (int i = 0; i < mSceneInfoAbsElements.size() - 1; i++) {
            SceneInfoAbsElement current = mSceneInfoAbsElements.get(i);
            SceneInfoAbsElement next = mSceneInfoAbsElements.get(i + 1);
            int startPlayPosition = current.getPlayPosition(0) + totalDuration;
            int endPlayPosition = next.getPlayPosition(0) + current.getDuration() + totalDuration;
            if (playPosition >= startPlayPosition && playPosition < endPlayPosition) {
                ret = playPosition - totalDuration;
                break;
            }
            totalDuration += current.getDuration();
        }

        if (ret == INVALID_PLAY_POSITION) {
            ret = playPosition - totalDuration;
        }
        return ret;
    }

    /**
     * Number of available images before the element, which turns a local index into a global one.
     */
    private int calcImageIndexOffset(int elementIndex) {
        int ret = 0;
        for (int i = 0; i < elementIndex; i++) {
            SceneInfoAbsElement current = mSceneInfoAbsElements.get(i);
            ret += current.getAvailableImageCount();
        }
        return ret;
    }

    /**
     * Start of the element on the global timeline, equal to the summed getDuration of earlier
     * elements.
     */
    private int calcDurationOffset(int elementIndex) {
        int ret = 0;
        for (int i = 0; i < elementIndex; i++) {
            SceneInfoAbsElement current = mSceneInfoAbsElements.get(i);
            ret += current.getDuration();
        }
        return ret;
    }

}
