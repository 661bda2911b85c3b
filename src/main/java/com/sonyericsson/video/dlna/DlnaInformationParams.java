/*
 * Immutable carrier of one DLNA item's location (authority, device id, item id), display text
 * (title, station, channel, formatted duration, recorded time) and two flags (DTCP-IP, live).
 * create() fills it from an IMetadataGetter, and the dialog creator reads it back out of Intent
 * extras. Parcelling writes eight strings in a fixed order followed by one two-element boolean
 * array. The Parcel constructor must read in exactly that order, or every later field shifts. The
 * getters are package-private, so only code in this package reads the values.
 */
package com.sonyericsson.video.dlna;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.sonyericsson.video.common.IMetadataGetter;
import com.sonyericsson.video.common.StringConverter;

/**
 * Class for storing information used to build certain information strings.
 */
public class DlnaInformationParams implements Parcelable {

    /** {@link Parcelable} implementation. */
    public static final Parcelable.Creator<DlnaInformationParams> CREATOR
    = new Parcelable.Creator<DlnaInformationParams>() {

        @Override
        public DlnaInformationParams createFromParcel(Parcel source) {
            // A null parcel is rejected outright rather than being read.
            if (source == null) {
                throw new IllegalArgumentException("source should be not null.");
            }
            return new DlnaInformationParams(source);
        }

        @Override
        public DlnaInformationParams[] newArray(int size) {
            // The returned array has only null slots, as Parcelable.Creator expects.
            return new DlnaInformationParams[size];
        }
    };

    /**
     * These three ids are what the dialog creator later uses to query the item again.
     */
    private final String mAuthority;
    private final String mDeviceId;
    private final String mItemId;
    private final String mTitle;
    private final String mTVStation;
    private final String mChannelNumber;
    /**
     * This holds display text already formatted by StringConverter, not a numeric length.
     */
    private final String mDuration;
    /**
     * This is filled from getRecordedStartEndDate.
     */
    private final String mRecordedTime;
    /**
     * These two flags are parcelled together as one boolean array rather than as separate values.
     */
    private final boolean mIsDtcpIp;
    private final boolean mIsLive;

    /**
     * Create DlnaInformationParams(s) from {@link IMetadataGetter}.
     *
     * @param context the {@link Context}.
     * @param authority the authority portion of the URI of starting content.
     * @param deviceId the device ID portion of the URI of starting content.
     * @param metadataGetter the {@link IMetadataGetter}.
     * @return The DLNA information.
     * @throws IllegalArgumentException if we get a null parameters.
     */
    public static DlnaInformationParams create(Context context, String authority, String deviceId,
            IMetadataGetter metadataGetter) {
        // Only the context and the getter are checked, so authority and deviceId may be null and
        // are stored as given.
        if (context == null || metadataGetter == null) {
            throw new IllegalArgumentException("params must not be null");
        }
        // Only the duration is converted here; every other getter value is stored as returned.
        return new DlnaInformationParams(
                authority,
                deviceId,
                metadataGetter.getItemId(),
                metadataGetter.getTitle(),
                metadataGetter.getTVStation(),
                metadataGetter.getChannel(),
                StringConverter.convertPlayTime(context, metadataGetter.getDuration()),
                metadataGetter.getRecordedStartEndDate(),
                metadataGetter.isDtcpIp(),
                metadataGetter.isLiveContent());
    }

    private DlnaInformationParams(String authority, String deviceId,
            String itemId, String title, String tvStation, String channelNumber,
            String duration, String recordedTime, boolean isDtcpIp, boolean isLive) {
        mAuthority = authority;
        mDeviceId = deviceId;
        mItemId = itemId;
        mTitle = title;
        mTVStation = tvStation;
        mChannelNumber = channelNumber;
        mDuration = duration;
        mRecordedTime = recordedTime;
        mIsDtcpIp = isDtcpIp;
        mIsLive = isLive;
    }

    /**
     * The reads mirror writeToParcel: eight strings in field order, then the flags.
     */
    private DlnaInformationParams(Parcel source) {
        mAuthority = source.readString();
        mDeviceId = source.readString();
        mItemId =source.readString();
        mTitle = source.readString();
        mTVStation = source.readString();
        mChannelNumber = source.readString();
        mDuration = source.readString();
        mRecordedTime = source.readString();
        // The array must have length 2 to match what writeToParcel writes. Index 0 is the DTCP-IP
        // flag and index 1 is the live flag.
        boolean[] bool = new boolean[2];
        source.readBooleanArray(bool);
        mIsDtcpIp = bool[0];
        mIsLive = bool[1];
    }

    String getAuthority() {
        return mAuthority;
    }

    String getDeviceId() {
        return mDeviceId;
    }

    String getItemId() {
        return mItemId;
    }

    String getTitle() {
        return mTitle;
    }

    String getTVStation() {
        return mTVStation;
    }

    String getChannelNumber() {
        return mChannelNumber;
    }

    String getDuration() {
        return mDuration;
    }

    String getRecordedTime() {
        return mRecordedTime;
    }

    boolean isDtcpIp() {
        return mIsDtcpIp;
    }

    boolean isLive() {
        return mIsLive;
    }

    @Override
    public int describeContents() {
        // Zero is returned because the parcel carries only strings and booleans, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order requires the same change in the Parcel constructor.
        dest.writeString(mAuthority);
        dest.writeString(mDeviceId);
        dest.writeString(mItemId);
        dest.writeString(mTitle);
        dest.writeString(mTVStation);
        dest.writeString(mChannelNumber);
        dest.writeString(mDuration);
        dest.writeString(mRecordedTime);
        // Indexes 0 and 1 match the order the Parcel constructor unpacks.
        boolean[] bool = new boolean[2];
        bool[0] = mIsDtcpIp;
        bool[1] = mIsLive;
        dest.writeBooleanArray(bool);
    }
}
