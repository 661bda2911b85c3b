package com.sonyericsson.video.dlna;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sonyericsson.video.common.UriParameterizable;
import com.sonyericsson.video.common.UriParameterizableHelper;

/**
 * A class that holds the device's information.
 *
 *  Caution: {@code DeviceInfo} SHOULD be an immutable class.
 *  Never add mutable method or field to this class.
 */
public class DeviceInfo implements Parcelable, UriParameterizable {

    /**
     * Query parameter names shared by appendToUri and the Uri constructor. Renaming one stops URIs
     * written with the old name from being read back.
     */
    private static final String KEY_DEVICE_ID = "DeviceId";

    private static final String KEY_DEVICE_NAME = "DeviceName";

    private static final String KEY_DEVICE_ICON_URI = "DeviceIconUri";

    private static final String KEY_IS_DTCP_SUPPORT = "IsDtcpSupport";

    private static final String KEY_PRESENTATION_URI = "PresentationUri";

    private static final String KEY_MAC_ADDRESS = "MacAddress";

    private static final String KEY_SSID = "SSID";

    private static final String KEY_LAST_BROWSED = "LastBrowsed";
    private static final String KEY_LAST_PLAYED  = "LastPlayed";

    /**
     * time that not set, some data can have it as a default time value
     */
    public static final long TIME_NOT_VALID = 0; // this is because of the definition of DB.


    /**
     * public CREATOR field required for a {@link Parcelable} class.
     */
    public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel source) {
            return new DeviceInfo(source);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    /**
     * static creator that used to generate {@code DeviceInfo} that needs to be described
     * by URI.
     */
    public static final UriParameterizable.Creator<DeviceInfo> URI_PARAMETERIZABLE_CREATOR
        = new UriParameterizable.Creator<DeviceInfo>() {
            @Override
            public DeviceInfo createFromUri(Uri uri) {
                return new DeviceInfo(uri);
            }

    };

    /**
     * {@code String} that holds the device id.
     * The id is used to uniquely identify the device.
     */
    private final String mDeviceId;

    /**
     * {@code String} that holds the name of device.
     * The name is used to provide readable device name for the user.
     */
    private final String mDeviceName;

    /**
     * {@code String} That holds the icon URI that indicate the location in the local device
     */
    private final Uri mDeviceIconUri;

    /**
     * {@code boolean} value that indicate whether the device support DTCP or not
     */
    private final boolean mIsDtcpSupport;

    /**
     * {@code String} That holds the URI which is used to get device's product image.
     */
    private final Uri mPresentationUri;

    /**
     * May be null. Only the device id and name are checked, and only by Builder.
     */
    private final String mMacAddress;

    private final String mSSID;

    /**
     * time the device was last browsed, {@code TIME_NOT_VALID} if this value is not valid.
     */
    private final long mLastBrowsed;
    /**
     * time the player for the device was last used to play after device selection.
     * {@code TIME_NOT_VALID} if this value is not valid.
     */
    private final long mLastPlayed;


    /**
     * Only this path guarantees a non-empty id and name. The Parcel and Uri constructors check
     * nothing.
     */
    private DeviceInfo(Builder builder) {
        this.mDeviceId      = builder.mDeviceId;
        this.mDeviceName    = builder.mDeviceName;
        this.mSSID          = builder.mSSID;
        this.mDeviceIconUri = builder.mDeviceIconUri;
        this.mIsDtcpSupport = builder.mIsDtcpSupport;
        this.mPresentationUri = builder.mPresentationUri;
        this.mMacAddress    = builder.mMacAddress;

        this.mLastBrowsed = builder.mLastBrowsed;
        this.mLastPlayed = builder.mLastPlayed;
    }

    /**
     * The read order must match writeToParcel exactly: id, name, icon, DTCP flag, presentation
     * URI, MAC, SSID, last browsed, last played.
     */
    private DeviceInfo(Parcel src) {
        mDeviceId = src.readString();
        mDeviceName = src.readString();
        mDeviceIconUri = src.readParcelable(Uri.class.getClassLoader());
        // Any non-zero int counts as true. writeToParcel writes only 1 or 0.
        mIsDtcpSupport = (src.readInt() == 0) ? false : true;
        mPresentationUri = src.readParcelable(Uri.class.getClassLoader());
        mMacAddress = src.readString();
        mSSID = src.readString();

        mLastBrowsed = src.readLong();
        mLastPlayed = src.readLong();
    }

    /**
     * A missing parameter gives a null string or URI, false for DTCP, and TIME_NOT_VALID for the
     * times. The id and name can come out null here.
     */
    private DeviceInfo(Uri uri) {
        mDeviceId        = uri.getQueryParameter(KEY_DEVICE_ID);
        mDeviceName      = uri.getQueryParameter(KEY_DEVICE_NAME);
        mDeviceIconUri   = UriParameterizableHelper.toUri(uri, KEY_DEVICE_ICON_URI);
        mIsDtcpSupport   =
            uri.getBooleanQueryParameter(KEY_IS_DTCP_SUPPORT, false);
        mPresentationUri = UriParameterizableHelper.toUri(uri, KEY_PRESENTATION_URI);
        mMacAddress = uri.getQueryParameter(KEY_MAC_ADDRESS);
        mSSID = uri.getQueryParameter(KEY_SSID);

        mLastBrowsed = UriParameterizableHelper.toLong(uri, KEY_LAST_BROWSED, TIME_NOT_VALID);
        mLastPlayed = UriParameterizableHelper.toLong(uri, KEY_LAST_PLAYED, TIME_NOT_VALID);
    }

    /**
     * Get device id of the Device.
     *
     * @return device id of the Device.
     */
    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * Get device name of the device.
     *
     * @return device name.
     */
    public String getDeviceName() {
        return mDeviceName;
    }

    /**
     * Get ssid of this device info.
     * ssid is described on wi-fi spec.
     *
     * @return ssid string of this device info.
     */
    public String getSSID() {
        return mSSID;
    }

    /**
     * Get the URI of device icon.  This URI is the location in the local device.
     *
     * @return the URI of device icon.
     */
    public Uri getDeviceIconUri() {
        return mDeviceIconUri;
    }

    /**
     * check whether the device support DTCP or not.
     *
     * @return true if it's supported, false otherwise.
     */
    public boolean isDtcpSupport() {
        return mIsDtcpSupport;
    }

    /**
     * get presentation URI for the device.
     * This URI gives access to device's product image.
     *
     * @return presentation URI.
     */
    public Uri getPresentationUri() {
        return mPresentationUri;
    }

    /**
     * get MAC address of the device
     *
     * @return mac address device has
     */
    public String getMacAddress() {
        return mMacAddress;
    }

    /**
     * get history browsed time
     *
     * @return history browsed time
     */
    public long getLastBrowsedTime() {
        return mLastBrowsed;
    }

    /**
     * get history played time
     *
     * @return history played time
     */
    public long getLastPlayedTime() {
        return mLastPlayed;
    }

    /**
     * Build a new {@code Builder} object for this instance.
     *
     * @return a new instance of {@code Builder} class.
     */
    public Builder buildUpon() {
        // The Builder constructor throws on an empty id or name. An instance read from a Uri or
        // Parcel without them makes this method throw.
        Builder ret = new Builder(mDeviceId, mDeviceName);
        ret.setDeviceIconUri(mDeviceIconUri);
        ret.setDtcpSupport(mIsDtcpSupport);
        ret.setLastBrowsedTime(mLastBrowsed);
        ret.setLastPlayedTime(mLastPlayed);
        ret.setMacAddress(mMacAddress);
        ret.setPresentationUri(mPresentationUri);
        ret.setSSID(mSSID);

        return ret;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeString(mDeviceId);
        dest.writeString(mDeviceName);
        dest.writeParcelable(mDeviceIconUri, flags);
        dest.writeInt((mIsDtcpSupport == true) ? 1 : 0);
        dest.writeParcelable(mPresentationUri, flags);
        dest.writeString(mMacAddress);
        dest.writeString(mSSID);

        dest.writeLong(mLastBrowsed);
        dest.writeLong(mLastPlayed);
    }

    @Override
    public void appendToUri(Uri.Builder builder) {
        // Null values are skipped, so the Uri constructor reads them back as null.
        UriParameterizableHelper.appendIfNotNull(builder, KEY_DEVICE_ID, mDeviceId);
        UriParameterizableHelper.appendIfNotNull(builder, KEY_DEVICE_NAME, mDeviceName);
        UriParameterizableHelper.appendIfNotNull(builder, KEY_DEVICE_ICON_URI, mDeviceIconUri);
        // Always appended as "true" or "false", so the Uri constructor never falls back to its
        // default for this key.
        builder.appendQueryParameter(KEY_IS_DTCP_SUPPORT, String.valueOf(mIsDtcpSupport));
        UriParameterizableHelper.appendIfNotNull(builder, KEY_PRESENTATION_URI, mPresentationUri);
        UriParameterizableHelper.appendIfNotNull(builder, KEY_MAC_ADDRESS, mMacAddress);
        UriParameterizableHelper.appendIfNotNull(builder, KEY_SSID, mSSID);

        // The times are always written, even when TIME_NOT_VALID. For example LastBrowsed=0 reads
        // back as 0.
        builder.appendQueryParameter(KEY_LAST_BROWSED, String.valueOf(mLastBrowsed));
        builder.appendQueryParameter(KEY_LAST_PLAYED, String.valueOf(mLastPlayed));
    }

    /**
     * A {@code Builder} class to build an immutable instance of {@link DeviceInfo}.
     * Some properties of this builder is not optional, so it must be specified.
     */
    public static class Builder {
        /**
         * Id and name are final and set only in the constructor. Every other field can be changed
         * any number of times before build().
         */
        private final String mDeviceId;
        private final String mDeviceName;
        private Uri mDeviceIconUri;
        private boolean mIsDtcpSupport;
        private Uri mPresentationUri;
        private String mMacAddress;
        private String mSSID;
        /**
         * Times that are never set stay TIME_NOT_VALID, so DeviceHistoryUpdater leaves them out of
         * the stored values.
         */
        private long mLastBrowsed = TIME_NOT_VALID;
        private long mLastPlayed = TIME_NOT_VALID;

        /**
         * create {@code Builder} object with not-empty {@code deviceId} and {@code deviceName}.
         *
         * @param deviceId id of the device to build
         * @param deviceName name of the device to build
         */
        public Builder(String deviceId, String deviceName) {
            // Null and empty strings are both rejected.
            if (TextUtils.isEmpty(deviceName)
                 || TextUtils.isEmpty(deviceId)) {
                throw new IllegalArgumentException("Neither deviceName nor deviceId can be null");
            }
            this.mDeviceId = deviceId;
            this.mDeviceName = deviceName;
        }

        /**
         * set SSID of SoftAP.
         * @param ssid string of ssid
         * @return this Builder class.
         */
        public Builder setSSID(String ssid) {
            this.mSSID = ssid;
            return this;
        }

        /**
         * set device icon uri for the device.
         *
         * @param deviceIconUri uri of device icon.
         * @return this Builder class
         */
        public Builder setDeviceIconUri(Uri deviceIconUri) {
            this.mDeviceIconUri = deviceIconUri;

            return this;
        }

        /**
         * set if dtcp support or not.
         *
         * @param isDtcpSupport true if it supports dtcp, false otherwise.
         * @return this Builder class
         */
        public Builder setDtcpSupport(boolean isDtcpSupport) {
            this.mIsDtcpSupport = isDtcpSupport;

            return this;
        }

        /**
         * set presentation uri of device.
         *
         * @param uri uri of presentation.
         * @return this Builder class
         */
        public Builder setPresentationUri(Uri uri) {
            this.mPresentationUri = uri;

            return this;
        }

        /**
         * set mac address of device.
         *
         * @param macAddress of Soft AP of device.
         * @return this Builder class.
         */
        public Builder setMacAddress(String macAddress) {
            this.mMacAddress = macAddress;
            return this;
        }

        /**
         * set the time of the last time of selection that led to the browse screen
         *
         * @param time the time of the last history
         * @return this Builder class
         */
        public Builder setLastBrowsedTime(long time) {
            mLastBrowsed = time;

            return this;
        }

        /**
         * set the time of the last time of selection that led to the player screen
         *
         * @param time the time of the last history
         * @return this Builder class
         */
        public Builder setLastPlayedTime(long time) {
            mLastPlayed = time;

            return this;
        }

        /**
         * build an instance of {@link DeviceInfo}.
         *
         * @return built {@code DeviceInfo} object.
         */
        public DeviceInfo build() {
            // Each call returns a new instance. No other field is validated, and the builder can
            // be reused afterwards.
            return new DeviceInfo(this);
        }
    }
}
