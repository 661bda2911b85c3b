/*
 * Mutable, ordered collection of FeedImage objects that can be turned into bytes and back.
 * getByteArray puts the images in a Bundle as a Parcelable array under the key image_list and
 * marshals it, returning null when the list is empty. create unmarshals such bytes and rebuilds
 * the list, returning null when no array is found.
 */
package com.velnenor.video.aggregation.feedclient;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ImageList {

    private static final String IMAGE_LIST = "image_list";
    private final List<FeedImage> mImageList = new ArrayList<FeedImage>();

    public ImageList() {
        super();
    }

    /**
     * Copies the given elements, so later changes to that list do not affect this one; a null list
     * throws NullPointerException.
     */
    public ImageList(List<FeedImage> imageList) {
        super();
        for (FeedImage feedImage : imageList) {
            mImageList.add(feedImage);
        }
    }

    public void addImage(FeedImage image) {
        mImageList.add(image);
    }

    public static ImageList create(byte[] byteArray) {
        ImageList imageList = null;
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(byteArray, 0, byteArray.length);
        parcel.setDataPosition(0);
        Bundle bundle = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        if (bundle != null) {
            // The class loader must be set before reading so the Bundle can resolve FeedImage's
            // CREATOR; each element is then cast back to FeedImage.
            bundle.setClassLoader(FeedImage.class.getClassLoader());
            Parcelable[] parcelableArray = bundle.getParcelableArray(IMAGE_LIST);
            if (parcelableArray != null) {
                imageList = new ImageList();
                for (Parcelable item : parcelableArray) {
                    FeedImage image = (FeedImage) item;
                    imageList.addImage(image);
                }
            }
        }
        return imageList;
    }

    public List<FeedImage> getImageList() {
        // Returns a copy, so callers cannot add or remove images here except through addImage.
        return new ArrayList<FeedImage>(mImageList);
    }

    public byte[] getByteArray() {
        byte[] returnArray;
        if (mImageList.size() == 0) {
            returnArray = null;
        } else {
            Parcelable[] parcelableArray = new Parcelable[mImageList.size()];
            for (int i = 0; i < mImageList.size(); i++) {
                FeedImage image = mImageList.get(i);
                parcelableArray[i] = image;
            }
            Bundle bundle = new Bundle();
            bundle.putParcelableArray(IMAGE_LIST, parcelableArray);
            Parcel parcel = Parcel.obtain();
            bundle.writeToParcel(parcel, 0);
            returnArray = parcel.marshall();
            parcel.recycle();
        }
        return returnArray;
    }
}
