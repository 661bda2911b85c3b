package com.sonyericsson.video.metadata.common;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Container class for channel info metadata
 */
public class ChannelInfoMetadata implements Parcelable {
    /**
     * The video uri
     */
    private final Uri mUri;
    /**
     * The broadcast channel number
     */
    private final String mChannelNumber;
    /**
     * The broadcast station
     */
    private final String mBroadcastStation;
    /**
     * The title of the video
     */
    private final CharSequence mTitle;

    /**
     * Constructor
     * @param uri The video uri
     * @param channelNumber The broadcast channel number
     * @param broadcastStation The broadcast station
     * @param title The video title
     */
    public ChannelInfoMetadata(Uri uri, String channelNumber, String broadcastStation,
            CharSequence title) {
        mUri = uri;
        mChannelNumber = channelNumber;
        mBroadcastStation = broadcastStation;
        mTitle = title;
    }

    /**
     * Constructor used by CREATOR
     * @param source The parcel to create the object from.
     */
    public ChannelInfoMetadata(Parcel source) {
        // Fields are read in the same order writeToParcel writes them: uri, channel number,
        // station, title. Any change must be made on both sides, or every later field is read from
        // the wrong position.
        mUri = Uri.CREATOR.createFromParcel(source);
        mChannelNumber = source.readString();
        mBroadcastStation = source.readString();
        mTitle = source.readCharSequence();
    }

    /**
     * Returns the video uri
     * @return The video uri
     * @see #mUri
     */
    public Uri getUri() {
        return mUri;
    }

    /**
     * Returns the broadcast channel number
     * @return The broadcast channel number
     * @see #mChannelNumber
     */
    public String getChannelNumber() {
        return mChannelNumber;
    }

    /**
     * Returns the broadcast station
     * @return The broadcast station
     * @see #mBroadcastStation
     */
    public String getBroadcastStation() {
        return mBroadcastStation;
    }

    /**
     * Returns the title of the video
     * @return The title of the video
     * @see #mTitle
     */
    public CharSequence getTitle() {
        return mTitle;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The static Uri.writeToParcel is paired with Uri.CREATOR in the Parcel constructor, so
        // the uri is written and read in one matching format.
        Uri.writeToParcel(dest, mUri);
        dest.writeString(mChannelNumber);
        dest.writeString(mBroadcastStation);
        dest.writeCharSequence(mTitle);
    }

    /**
     * Used with CREATOR in order to create ChannelInfoMetadata
     */
    public static final Creator<ChannelInfoMetadata> CREATOR =
        new Creator<ChannelInfoMetadata>() {
        @Override
        public ChannelInfoMetadata[] newArray(int size) {
            return new ChannelInfoMetadata[size];
        }

        @Override
        public ChannelInfoMetadata createFromParcel(Parcel source) {
            // A null parcel is rejected here with a clear message instead of failing inside the
            // constructor.
            if (source == null) {
                throw new IllegalArgumentException("source should not be null!");
            }
            return new ChannelInfoMetadata(source);
        }
    };
}
