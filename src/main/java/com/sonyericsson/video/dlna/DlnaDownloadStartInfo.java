/*
 * Carries the authority, device id, device name, item id and DTCP-IP flag needed to start a DLNA
 * download through an Android Parcel. Instances come either from create, using a metadata getter,
 * or from CREATOR, reading a parcel. writeToParcel and the parcel constructor must use the same
 * order: four strings, then a one-element boolean array.
 */
package com.sonyericsson.video.dlna;

import android.os.Parcel;
import android.os.Parcelable;

import com.sonyericsson.video.common.IMetadataGetter;

/**
 * Parcelable information to start a DLNA download.
 *
 */
public class DlnaDownloadStartInfo implements Parcelable {
    /**
     * Parcel Creator Object.
     */
    public static final Parcelable.Creator<DlnaDownloadStartInfo> CREATOR =
            new Parcelable.Creator<DlnaDownloadStartInfo>() {
        @Override
        public DlnaDownloadStartInfo createFromParcel(final Parcel source) {
            // A null parcel is rejected here with IllegalArgumentException, before the private
            // constructor tries to read from it.
            if (source == null) {
                throw new IllegalArgumentException("source should be not null.");
            }
            return new DlnaDownloadStartInfo(source);
        }

        @Override
        public DlnaDownloadStartInfo[] newArray(final int size) {
            return new DlnaDownloadStartInfo[size];
        }
    };

    private final String mAuthority;
    private final String mDeviceId;
    private final String mDeviceName;
    private final String mItemId;
    private final boolean mIsDtcpIp;

    /**
     * Creates new instance.
     *
     * @param authority The authority
     * @param deviceId The DLNA device id
     * @param deviceName The DLNA device name
     * @param getter The metadata getter
     * @return newly created {@link DlnaDownloadStartInfo}
     */
    public static DlnaDownloadStartInfo create(final String authority, final String deviceId,
            final String deviceName, final IMetadataGetter getter) {
        // Only the item id and the DTCP-IP flag come from the getter, so getter must not be null;
        // the other three values are stored as passed.
        return new DlnaDownloadStartInfo(authority, deviceId, deviceName, getter.getItemId(),
                getter.isDtcpIp());
    }

    private DlnaDownloadStartInfo(final String authority, final String deviceId,
            final String deviceName, final String itemId,
            final boolean isDtcpip) {
        mAuthority = authority;
        mDeviceId = deviceId;
        mDeviceName = deviceName;
        mItemId = itemId;
        mIsDtcpIp = isDtcpip;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; reordering either side would
     * shift every value.
     */
    private DlnaDownloadStartInfo(final Parcel source) {
        mAuthority = source.readString();
        mDeviceId = source.readString();
        mDeviceName = source.readString();
        mItemId = source.readString();
        // The flag is read into a one-element array because writeToParcel writes it as a
        // one-element array; the sizes must match.
        boolean[] temp = new boolean[1];
        source.readBooleanArray(temp);
        mIsDtcpIp = temp[0];
    }

    String getAuthority() {
        return mAuthority;
    }

    String getItemId() {
        return mItemId;
    }

    String getDeviceId() {
        return mDeviceId;
    }

    String getDeviceName() {
        return mDeviceName;
    }

    boolean isDtcpIp() {
        return mIsDtcpIp;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the fields are only strings and a boolean, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mAuthority);
        dest.writeString(mDeviceId);
        dest.writeString(mDeviceName);
        dest.writeString(mItemId);
        // Wrapping the flag in an array mirrors the read at the constructor.
        dest.writeBooleanArray(new boolean[] {mIsDtcpIp});
    }
}
