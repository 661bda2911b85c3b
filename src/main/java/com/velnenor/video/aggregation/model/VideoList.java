package com.velnenor.video.aggregation.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * List of {@link Video}. Provides helper methods for serializing the list to
 * and from a byte array.
 */
public class VideoList {

    private static final String VIDEO_LIST = "video_list";
    private final List<Video> mVideoList = new ArrayList<Video>();

    public VideoList() {
    }

    /**
     * Copies the elements so later changes to the caller's list do not show here. A null list
     * throws NullPointerException.
     */
    public VideoList(List<Video> videoList) {
        for (Video video : videoList) {
            mVideoList.add(video);
        }
    }

    public void addVideo(Video video) {
        mVideoList.add(video);
    }

    /**
     * Provide VideoList instance from array of bytes provided by getByteArray method
     *
     * @param blob Input byte array to create instance from
     * @return VideoList Instance with prepopulated values or null if failed
     */
    public static VideoList create(byte[] blob) {
        VideoList list = null;
        // A null or empty blob gives null. Since getByteArray returns null for an empty list, an
        // empty list never comes back as an empty VideoList.
        if (blob != null && blob.length > 0) {
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(blob, 0, blob.length);
            parcel.setDataPosition(0);
            Bundle bundle = Bundle.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            if (bundle != null) {
                // Needed so the array entries can be recreated as Video objects.
                bundle.setClassLoader(Video.class.getClassLoader());
                Parcelable[] rawVideoList = bundle.getParcelableArray(VIDEO_LIST);
                if (rawVideoList != null) {
                    list = new VideoList();
                    for (Parcelable value : rawVideoList) {
                        // Assumes every entry in the array is a Video; anything else throws
                        // ClassCastException.
                        Video video = (Video) value;
                        list.addVideo(video);
                    }
                }
            }
        }

        return list;
    }

    public List<Video> getVideoList() {
        // Returns a copy, so callers cannot change this list.
        return new ArrayList<Video>(mVideoList);
    }

    /**
     * @return Byte array with serialized videos, or null if the list is empty
     */
    public byte[] getByteArray() {
        byte[] array = null;
        // An empty list produces null rather than an empty byte array.
        if (mVideoList.size() != 0) {
            Parcelable[] videoArray = new Parcelable[mVideoList.size()];
            for (int i = 0; i < mVideoList.size(); i++) {
                Video video = mVideoList.get(i);
                videoArray[i] = video;
            }

            Bundle bundle = new Bundle();
            bundle.putParcelableArray(VIDEO_LIST, videoArray);

            Parcel parcel = Parcel.obtain();
            bundle.writeToParcel(parcel, 0);
            array = parcel.marshall();

            parcel.recycle();
        }

        return array;
    }
}
