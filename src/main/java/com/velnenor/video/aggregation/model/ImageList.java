/*
 * Keeps an ordered, growable list of Image objects and converts it to and from a marshalled Bundle
 * that holds a Parcelable array under a fixed key. An empty list serializes to null, and null or
 * empty bytes deserialize to null. As a result, an empty ImageList comes back from a round trip as
 * null rather than as an object.
 */
package com.velnenor.video.aggregation.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ImageList {

    private final List<Image> mImageList;

    public ImageList() {
        mImageList = new ArrayList<Image>();
    }

    /**
     * Copies the elements one by one, so later changes to the caller's list do not affect this
     * one. A null argument throws.
     */
    public ImageList(List<Image> imageList) {
        mImageList = new ArrayList<Image>();
        for (Image image : imageList) {
            mImageList.add(image);
        }
    }

    public void addImage(Image image) {
        mImageList.add(image);
    }

    private static final String IMAGE_LIST = "image_list";

    public static ImageList create(byte[] byteArray) {
        if (byteArray == null || byteArray.length <= 0) return null;
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(byteArray, 0, byteArray.length);
        parcel.setDataPosition(0);

        Bundle bundle = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        if (bundle == null) return null;

        // Image's class loader lets the Bundle find Image.CREATOR when it unparcels the array.
        bundle.setClassLoader(Image.class.getClassLoader());
        Parcelable[] parcelableArray = bundle.getParcelableArray(IMAGE_LIST);

        if (parcelableArray != null) {
            ImageList imageList = new ImageList();
            for (Parcelable parcelable : parcelableArray) {
                // Each element is cast to Image, so any other Parcelable type in the array throws
                // ClassCastException.
                imageList.addImage((Image) parcelable);
            }
            return imageList;
        }

        return null;
    }

    /**
     * Returns a copy; adding to it does not change this list, though the Image objects are shared.
     */
    public List<Image> getImageList() {
        return new ArrayList<Image>(mImageList);
    }

    public byte[] getByteArray() {
        // Returns null rather than an empty array; Category.writeByteArray maps that null to
        // length 0.
        if (mImageList.size() == 0) return null;
        Parcelable[] parcelables = new Parcelable[mImageList.size()];
        for (int i = 0; i < mImageList.size(); i ++) {
            Image image = mImageList.get(i);
            parcelables[i] = image;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArray(IMAGE_LIST, parcelables);

        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        byte[] byteArray = parcel.marshall();
        parcel.recycle();
        return byteArray;
    }
}
