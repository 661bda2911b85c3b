package com.sonyericsson.video.metadata.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data of a single audio or subtitle stream: its language, whether it is
 * enabled and its index.
 */
public final class StreamData implements Parcelable {

    /** To enable parcelable you must recreate a CREATOR. */
    public static final Parcelable.Creator<StreamData> CREATOR
            = new Parcelable.Creator<StreamData>() {

        @Override
        public StreamData[] newArray(int size) {
            return new StreamData[size];
        }

        @Override
        public StreamData createFromParcel(Parcel source) {
            return new StreamData(source);
        }
    };

    private final String mLanguage;
    private final boolean mIsEnabled;
    private final int mIndex;

    /**
     * Constructor.
     *
     * @param lang The stream language.
     * @param isEnabled The stream enabled.
     * @param index The stream index.
     */
    public StreamData(String lang, boolean isEnabled, int index) {
        // The parcel constructor does not repeat this check.
        if (lang == null) {
            throw new IllegalArgumentException("lang should not be null!");
        }
        mLanguage = lang;
        mIsEnabled = isEnabled;
        mIndex = index;
    }

    /**
     * The read order must match writeToParcel: string, one-element boolean array, then int.
     */
    private StreamData(Parcel source) {
        mLanguage = source.readString();
        // Sized to match the single-element array that writeToParcel writes, which
        // readBooleanArray fills in place.
        boolean[] enables = new boolean[1];
        source.readBooleanArray(enables);
        mIsEnabled = enables[0];
        mIndex = source.readInt();
    }

    /**
     * Get track language
     *
     * @return The stream language.
     */
    public final String getLanguage() {
        return mLanguage;
    }

    /**
     * Get track is enabled
     *
     * @return true if the stream is enabled, otherwise false.
     */
    public final boolean isEnabled() {
        return mIsEnabled;
    }

    /**
     * Get track index
     *
     * @return The stream index.
     */
    public final int getIndex() {
        return mIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLanguage);
        dest.writeBooleanArray(new boolean[] {
            mIsEnabled
        });
        dest.writeInt(mIndex);
    }

}
