/*
 * Carries the result of a streaming request across processes: an error code, HTTP status, licence
 * download code, stream and beacon URLs, locale, account ids, play permission, resume position and
 * track choices. A Builder fills a private instance field by field. writeToParcel and the Parcel
 * constructor move the fields in the same fixed order, and CREATOR rebuilds the object on the
 * receiving side. equals compares every field, while hashCode uses three of them.
 */
package com.draratro.snei.vu.vuplugin.absmanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Result of the store service's streaming calls: the error, the streaming parameters and the
 * licence download status.
 */
public class AbsServiceInfo implements Parcelable {

    private int mErrorCode;
    private int mHttpStatus;
    private int mLicenseDownloadMDSErrorCode;
    private String mMpdUrl;
    private String mLine;
    private String mBeaconToken;
    private String mBeaconUrl;
    private String mCountryCode;
    private String mLanguageCode;
    private String mAccountId;
    private String mHashedAccountId;
    private boolean mAllowPlay;
    private long mPosition;
    private long mAudioTrackIndex;
    private long mTextTrackIndex;

    /**
     * Builds an AbsServiceInfo.
     */
    public static class Builder {
        /**
         * One instance per Builder: build returns this same object each time. Setters called after
         * build change the info already handed out.
         */
        private final AbsServiceInfo mInfo = new AbsServiceInfo();

        public void setErrorCode(int errorCode) {
            mInfo.mErrorCode = errorCode;
        }

        public void setHttpStatus(int httpStatus) {
            mInfo.mHttpStatus = httpStatus;
        }

        public void setLicenseDownloadMDSErrorCode(int code) {
            mInfo.mLicenseDownloadMDSErrorCode = code;
        }

        public void setMpdUrl(String mpdUrl) {
            mInfo.mMpdUrl = mpdUrl;
        }

        public void setLine(String line) {
            mInfo.mLine = line;
        }

        public void setBeaconToken(String beaconToken) {
            mInfo.mBeaconToken = beaconToken;
        }

        public void setBeaconUrl(String beaconUrl) {
            mInfo.mBeaconUrl = beaconUrl;
        }

        public void setCountryCode(String countryCode) {
            mInfo.mCountryCode = countryCode;
        }

        public void setLanguageCode(String languageCode) {
            mInfo.mLanguageCode = languageCode;
        }

        public void setAccountId(String accountId) {
            mInfo.mAccountId = accountId;
        }

        public void setHashedAccountId(String hashedAccountId) {
            mInfo.mHashedAccountId = hashedAccountId;
        }

        public void setAllowPlay(boolean allowPlay) {
            mInfo.mAllowPlay = allowPlay;
        }

        public void setPosition(long position) {
            mInfo.mPosition = position;
        }

        public void setAudioTrackIndex(long index) {
            mInfo.mAudioTrackIndex = index;
        }

        public void setTextTrackIndex(long index) {
            mInfo.mTextTrackIndex = index;
        }

        public AbsServiceInfo build() {
            return mInfo;
        }
    }

    /**
     * Private, so instances come only from the Builder or from CREATOR.
     */
    private AbsServiceInfo() {
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getHttpStatus() {
        return mHttpStatus;
    }

    public int getLicenseDownloadMDSErrorCode() {
        return mLicenseDownloadMDSErrorCode;
    }

    public String getMpdUrl() {
        return mMpdUrl;
    }

    public String getLine() {
        return mLine;
    }

    public String getBeaconToken() {
        return mBeaconToken;
    }

    public String getBeaconUrl() {
        return mBeaconUrl;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getLanguageCode() {
        return mLanguageCode;
    }

    public String getHashedAccountId() {
        return mHashedAccountId;
    }

    public long getPosition() {
        return mPosition;
    }

    public long getAudioTrackIndex() {
        return mAudioTrackIndex;
    }

    public long getTextTrackIndex() {
        return mTextTrackIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AbsServiceInfo)) {
            return false;
        }
        AbsServiceInfo other = (AbsServiceInfo) o;
        // Strings are compared with Objects.equals, so two nulls count as equal.
        return mErrorCode == other.mErrorCode && mHttpStatus == other.mHttpStatus
                && mLicenseDownloadMDSErrorCode == other.mLicenseDownloadMDSErrorCode
                && Objects.equals(mMpdUrl, other.mMpdUrl) && Objects.equals(mLine, other.mLine)
                && Objects.equals(mBeaconToken, other.mBeaconToken)
                && Objects.equals(mBeaconUrl, other.mBeaconUrl)
                && Objects.equals(mCountryCode, other.mCountryCode)
                && Objects.equals(mLanguageCode, other.mLanguageCode)
                && Objects.equals(mAccountId, other.mAccountId)
                && Objects.equals(mHashedAccountId, other.mHashedAccountId)
                && mAllowPlay == other.mAllowPlay && mPosition == other.mPosition
                && mAudioTrackIndex == other.mAudioTrackIndex
                && mTextTrackIndex == other.mTextTrackIndex;
    }

    @Override
    public int hashCode() {
        // Hashes only the MPD URL, beacon token and position. equals compares all three, so equal
        // objects get equal hashes. Objects.hash accepts nulls.
        return Objects.hash(mMpdUrl, mBeaconToken, mPosition);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match AbsServiceInfo(Parcel).
        dest.writeInt(mErrorCode);
        dest.writeInt(mHttpStatus);
        dest.writeInt(mLicenseDownloadMDSErrorCode);
        dest.writeString(mMpdUrl);
        dest.writeString(mLine);
        dest.writeString(mBeaconToken);
        dest.writeString(mBeaconUrl);
        dest.writeString(mCountryCode);
        dest.writeString(mLanguageCode);
        dest.writeString(mAccountId);
        dest.writeString(mHashedAccountId);
        // A Parcel carries the boolean as an int, 1 for true and 0 for false.
        dest.writeInt(mAllowPlay ? 1 : 0);
        dest.writeLong(mPosition);
        dest.writeLong(mAudioTrackIndex);
        dest.writeLong(mTextTrackIndex);
    }

    /**
     * Reads in exactly the write order. A field moved or added in one method but not the other
     * shifts every later read.
     */
    private AbsServiceInfo(Parcel in) {
        mErrorCode = in.readInt();
        mHttpStatus = in.readInt();
        mLicenseDownloadMDSErrorCode = in.readInt();
        mMpdUrl = in.readString();
        mLine = in.readString();
        mBeaconToken = in.readString();
        mBeaconUrl = in.readString();
        mCountryCode = in.readString();
        mLanguageCode = in.readString();
        mAccountId = in.readString();
        mHashedAccountId = in.readString();
        // Any nonzero int is read as true.
        mAllowPlay = in.readInt() != 0;
        mPosition = in.readLong();
        mAudioTrackIndex = in.readLong();
        mTextTrackIndex = in.readLong();
    }

    /**
     * Parcelable needs this public static CREATOR field so the receiving side can rebuild the
     * object from a Parcel.
     */
    public static final Parcelable.Creator<AbsServiceInfo> CREATOR =
            new Parcelable.Creator<AbsServiceInfo>() {
                @Override
                public AbsServiceInfo createFromParcel(Parcel in) {
                    return new AbsServiceInfo(in);
                }

                @Override
                public AbsServiceInfo[] newArray(int size) {
                    return new AbsServiceInfo[size];
                }
            };
}
