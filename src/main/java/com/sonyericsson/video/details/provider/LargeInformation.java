package com.sonyericsson.video.details.provider;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Information class for large information. It can contains multi title/description
 * pairs.
 */
public class LargeInformation implements Parcelable {

    private final List<String> mTitleList = new ArrayList<String>();
    private final List<String> mDescriptionList = new ArrayList<String>();
    private int mBGColor = 0;

    /**
     * Constructor for LargeInformation.
     * @param title Title for this information
     * @param description Description for this information.
     * @throws IllegalArgumentException if any argument is null.
     */
    LargeInformation(String title, String description) {
        if (title == null || description == null) {
            throw new IllegalArgumentException("parameters are not allowed to be null");
        }

        mTitleList.add(title);
        mDescriptionList.add(description);
    }

    /**
     * Constructor for LargeInformation.
     * @param data byte array should have an array of LargeInformation data.
     */
    public LargeInformation(byte[] data) {
        // Null data leaves no entries, a count of 0 and a background color of 0.
        if (data != null) {
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the position at the end, so it must be reset before reading.
            parcel.setDataPosition(0);
            initFromParcel(parcel);
            parcel.recycle();
        }
    }

    LargeInformation(Parcel parcel) {
        if (parcel != null) {
            initFromParcel(parcel);
        }
    }

    /**
     * The read order must match writeToParcel: titles, then descriptions, then color.
     */
    private void initFromParcel(Parcel parcel) {
        if (parcel != null) {
            parcel.readStringList(mTitleList);
            parcel.readStringList(mDescriptionList);
            mBGColor = parcel.readInt();
        }
    }

    /**
     * Add additional information for this large Information view.
     * @param title Additional title for this information.
     * @param description Additional description for this information.
     * @throws IllegalArgumentException if any argument is null.
     */
    void addAdditionalInformation(String title, String description) {
        if (title == null || description == null) {
            throw new IllegalArgumentException("parameters are not allowed to be null");
        }

        mTitleList.add(title);
        mDescriptionList.add(description);
    }

    /**
     * Get the number of information this large information item has.
     * @return the number of information this large information item has.
     */
    public int getCount() {
        return mTitleList.size();
    }

    /**
     * Get the title string on the specified index.
     * @param index index attempting to get title from.
     * @return the title string.
     */
    public String getTitle(int index) {
        // An index outside 0..getCount()-1 throws IndexOutOfBoundsException. getDescription below
        // behaves the same.
        return mTitleList.get(index);
    }

    /**
     * Get the description string of specified index.
     * @param index
     *            index attempting to get description from.
     * @return the description string.
     */
    public String getDescription(int index) {
        return mDescriptionList.get(index);
    }

    /**
     * Returns the background color of the information.
     *
     * @return the background color of the information.
     */
    public int getBGColor() {
        return mBGColor;
    }

    /**
     * Sets the background color of the information.
     *
     * @param bgColor the background color of the information
     */
    public void setBGColor(int bgColor) {
        mBGColor = bgColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(mTitleList);
        dest.writeStringList(mDescriptionList);
        dest.writeInt(mBGColor);
    }

    /**
     * Required by Parcelable. It rebuilds through the Parcel constructor, which uses the same read
     * order.
     */
    public static final Creator<LargeInformation> CREATOR
            = new Creator<LargeInformation>() {

        @Override
        public LargeInformation createFromParcel(Parcel source) {
            return new LargeInformation(source);
        }

        @Override
        public LargeInformation[] newArray(int size) {
            return new LargeInformation[size];
        }
    };

    /**
     * These bytes are the format that LargeInformation(byte[]) reads back.
     */
    byte[] getByteArray() {
        Parcel parcel = Parcel.obtain();
        LargeInformation.this.writeToParcel(parcel, 0);
        byte[] array = parcel.marshall();
        parcel.recycle();
        return array;
    }
}
