/*
 * Carries one media-button flag, whether winding is allowed, as a Parcelable so it can be passed
 * through a Parcel; instances come from Builder or from CREATOR reading a parcel.
 */
package com.sonyericsson.video.player.controller;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Media button control.
 */
public class MediaButtonControl implements Parcelable {

    /**
     * This field is needed for Android to be able to create new objects,
     * individually or as arrays.
     */
    public static final Parcelable.Creator<MediaButtonControl> CREATOR =
            new Parcelable.Creator<MediaButtonControl>() {

                @Override
                public MediaButtonControl createFromParcel(Parcel source) {
                    return new MediaButtonControl(source);
                }

                @Override
                public MediaButtonControl[] newArray(int size) {
                    return new MediaButtonControl[size];
                }
            };

    private final boolean mIsEnableWinding;

    private MediaButtonControl(boolean isEnableWinding) {
        mIsEnableWinding = isEnableWinding;
    }

    /**
     * Reads back the one-element boolean array written by writeToParcel, so the array length here
     * must match what is written there.
     */
    private MediaButtonControl(Parcel source) {
        boolean[] boolArray = new boolean[1];
        source.readBooleanArray(boolArray);
        mIsEnableWinding = boolArray[0];
    }

    public boolean isEnableWinding() {
        return mIsEnableWinding;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        boolean[] boolArray = createBoolArray();
        dest.writeBooleanArray(boolArray);
    }

    /**
     * Wrapping the flag in an array lets writeToParcel use writeBooleanArray, which the parcel
     * constructor mirrors.
     */
    private boolean[] createBoolArray() {
        boolean[] boolArray = {
            mIsEnableWinding
        };
        return boolArray;
    }

    /**
     * Media button control builder.
     */
    public static class Builder {

        /**
         * Winding is enabled unless the builder is told otherwise.
         */
        private boolean mIsEnableWinding = true;

        public Builder() {
        }

        public Builder setIsEnableWinding(boolean enable) {
            mIsEnableWinding = enable;
            return this;
        }

        public MediaButtonControl build() {
            return new MediaButtonControl(mIsEnableWinding);
        }
    }
}
