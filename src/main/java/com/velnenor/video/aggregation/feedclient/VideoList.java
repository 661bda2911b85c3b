package com.velnenor.video.aggregation.feedclient;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of FeedVideo objects.
 */
public class VideoList {
    /**
     * The single Bundle key for the video array; create and getByteArray must use the same key.
     */
    private static final String VIDEO_LIST = "video_list";

    private final List<FeedVideo> mVideoList;

    /**
     * The constructor of an VideoList.
     */
    public VideoList() {
        mVideoList = new ArrayList<FeedVideo>();
    }

    /**
     * Constructor.
     * <p>
     * The constructor takes a list of FeedVideos and creates a VideoList.
     *
     * @param videoList The video list
     */
    public VideoList(List<FeedVideo> videoList) {
        // Elements are copied into a new list, so later changes to the caller's list don't affect
        // this one. videoList must not be null.
        mVideoList = new ArrayList<FeedVideo>();

        for (FeedVideo video : videoList) {
            mVideoList.add(video);
        }
    }

    /**
     * Adds a video to the list.
     *
     * @param video the video to add to the list
     */
    public void addVideo(FeedVideo video) {
        mVideoList.add(video);
    }

    /**
     * Returns a VideoList instance containing the videos stored in the
     * given marshalled bundle.
     *
     * @param byteArray the marshalled bundle represented as a byte array
     * @return a VideoList instance containing the videos stored in the
     *         bundle, or null if the bundle holds no video list
     */
    public static VideoList create(byte[] byteArray) {
        VideoList videoList = null;
        // byteArray must not be null, or reading its length throws NullPointerException.
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(byteArray, 0, byteArray.length);
        parcel.setDataPosition(0);
        Bundle bundle = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        if (bundle != null) {
            // FeedVideo is not a framework class. The bundle needs its class loader before the
            // first read so it can rebuild the entries.
            bundle.setClassLoader(FeedVideo.class.getClassLoader());
            Parcelable[] list = bundle.getParcelableArray(VIDEO_LIST);
            if (list != null) {
                videoList = new VideoList();
                for (Parcelable parcel1 : list) {
                    // Every element under the key must be a FeedVideo, or this cast throws
                    // ClassCastException.
                    FeedVideo video = (FeedVideo)parcel1;
                    videoList.addVideo(video);
                }
            }
        }
        return videoList;
    }

    /**
     * Returns a copy of the list of videos.
     *
     * @return the list of videos, empty if the instance doesn't contain any
     *         videos
     */
    public List<FeedVideo> getVideoList() {
        // The copy keeps callers from changing the internal list, but the FeedVideo objects
        // themselves are shared.
        return new ArrayList<FeedVideo>(mVideoList);
    }

    /**
     * Returns the current VideoList instance as a byte array. May be used for
     * serialization of the instance.
     *
     * @return the VideoList instance as a byte array, or null if there are no
     *         videos stored in the object
     */
    public byte[] getByteArray() {
        // An empty list gives null rather than bytes, so check this result for null before passing
        // it to create.
        if (mVideoList.size() == 0) {
            return null;
        }
        Parcelable[] videoArray = new Parcelable[mVideoList.size()];
        for (int i = 0; i < mVideoList.size(); i++) {
            FeedVideo video = mVideoList.get(i);
            videoArray[i] = video;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArray(VIDEO_LIST, videoArray);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        byte[] byteArray = parcel.marshall();
        parcel.recycle();
        return byteArray;
    }
}
