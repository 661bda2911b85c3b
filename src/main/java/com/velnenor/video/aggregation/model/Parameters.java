/*
 * Holds two lists of feed-link parameter names, required and optional, and carries them across a
 * Parcel. The constructor copies both lists, so later changes to the caller's lists do not reach
 * this object, while getRequires hands out the internal list itself.
 */
package com.velnenor.video.aggregation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameter names a feed link requires and accepts.
 */
public class Parameters implements Parcelable {

    private final List<String> mRequires;
    private final List<String> mOptions;

    public Parameters(List<String> requires, List<String> options) {
        mRequires = new ArrayList<String>(requires);
        mOptions = new ArrayList<String>(options);
    }

    public List<String> getRequires() {
        return mRequires;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(mRequires);
        dest.writeStringList(mOptions);
    }

    public static final Creator<Parameters> CREATOR = new Creator<Parameters>() {
        @Override
        public Parameters createFromParcel(Parcel source) {
            // Reads the two lists in the order writeToParcel wrote them; swapping them would turn
            // required names into optional ones.
            return new Parameters(source.createStringArrayList(), source.createStringArrayList());
        }

        @Override
        public Parameters[] newArray(int size) {
            return new Parameters[size];
        }
    };
}
