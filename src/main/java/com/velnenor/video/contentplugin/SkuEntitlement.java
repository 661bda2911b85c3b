/*
 * Describes one DRM entitlement of a Sku (content id, preview URL, resolution and numeric codes),
 * built through the nested Builder or read back from a Parcel. Numeric DRM and sales codes are
 * stored raw and decoded into the nested DrmType and SalesType enums by the getters. buildUpon
 * copies every field into a fresh Builder so a changed variant can be made, which Sku uses to turn
 * MPEG-DASH SD entitlements into SD ones. Parcelling writes the decoded enum ids rather than the
 * raw codes, so unrecognised codes come back as zero.
 */
package com.velnenor.video.contentplugin;

import android.os.Parcel;
import android.os.Parcelable;

public class SkuEntitlement implements Parcelable {
    private final String  mContentId;
    private final String  mPreviewUrl;
    private final String  mResolution;
    private final long mDrmtype;
    private final long    mSalesType;
    private final long    mPlatformIds;
    private final long    mRuntime;
    private final long    mAspectRatio;
    private final long    mSize;

    /**
     * Creates the parcel.
     */
    public static final Creator<SkuEntitlement> CREATOR = new Creator<SkuEntitlement>() {
        public SkuEntitlement createFromParcel(Parcel source) {
            return new SkuEntitlement(source);
        }

        public SkuEntitlement[] newArray(int size) {
            return new SkuEntitlement[size];
        }
    };

    /**
     * Private, so instances come only from Builder.build() or the Parcel constructor; no field is
     * validated, so unset strings stay null.
     */
    private SkuEntitlement(Builder builder){
        mContentId   = builder.mContentId;
        mPreviewUrl  = builder.mPreviewUrl;
        mResolution  = builder.mResolution;
        mDrmtype     = builder.mDrmtype;
        mSalesType   = builder.mSalesType;
        mPlatformIds = builder.mPlatformIds;
        mRuntime     = builder.mRuntime;
        mAspectRatio = builder.mAspectRatio;
        mSize        = builder.mSize;
    }

    /**
     * Field order must mirror writeToParcel: three strings, then six longs.
     */
    public SkuEntitlement(Parcel source) {
        mContentId   = source.readString();
        mPreviewUrl  = source.readString();
        mResolution  = source.readString();
        mDrmtype     = source.readLong();
        mSalesType   = source.readLong();
        mPlatformIds = source.readLong();
        mRuntime     = source.readLong();
        mAspectRatio = source.readLong();
        mSize        = source.readLong();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * DRM and sales codes go through their enums before writing, so a stored drm code of 7 is
     * written as 0 (UNKNOWN) and a sales code of 9 as 0; the parcelled copy then differs from the
     * original.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getContentId());
        dest.writeString(getPreviewUrl());
        dest.writeString(getResolution());
        dest.writeLong(getDrmtype().id());
        dest.writeLong(getSalesType().id());
        dest.writeLong(getPlatformIds());
        dest.writeLong(getRuntime());
        dest.writeLong(getAspectRatio());
        dest.writeLong(getSize());
    }

    public String getContentId() {
        return mContentId;
    }

    public String getPreviewUrl() {
        return mPreviewUrl;
    }

    public String getResolution() {
        return mResolution;
    }

    /**
     * Narrows the code to int and maps 6 to VIDEO_SD, 16 to MPEG_DASH_SD and anything else to
     * UNKNOWN; Sku compares these results with ==.
     */
    public DrmType getDrmtype() {
        return DrmType.getDrmType((int) mDrmtype);
    }

    /**
     * Returning the SalesType of the entitlement
     * @return The SalesType of the entitlement
     */
    public SalesType getSalesType() {
        return SalesType.getSalesType((int)mSalesType);
    }

    /**
     * Returns FREE if the selling price is zero, the SalesType of the entitlement if the
     * price is positive, otherwise UNKNOWN.
     * @param sellingPrice Price of the SKU as it is selling right now (zero means its free)
     * @return Possibly corrected sales type of the entitlement
     */
    public SalesType getSalesType(final long sellingPrice) {
        // The price is narrowed to int before the sign test; for example type 2 with price 250
        // gives BUY, and price 0 gives FREE.
        return SalesType.getSalesType((int)mSalesType, (int)sellingPrice);
    }

    public long getPlatformIds() {
        return mPlatformIds;
    }

    public long getRuntime() {
        return mRuntime;
    }

    public long getAspectRatio() {
        return mAspectRatio;
    }

    public long getSize() {
        return mSize;
    }

    /**
     * Seeds a new Builder with all nine fields; changes to the builder do not touch this instance,
     * and build() yields a separate object.
     */
    public Builder buildUpon(){
        Builder builder = new Builder();
        builder.setContentId(mContentId);
        builder.setPreviewUrl(mPreviewUrl);
        builder.setResolution(mResolution);
        builder.setDrmType(mDrmtype);
        builder.setSalesType(mSalesType);
        builder.setPlatformIds(mPlatformIds);
        builder.setRuntime(mRuntime);
        builder.setAspectRatio(mAspectRatio);
        builder.setSize(mSize);

        return builder;
    }

    public void dump() {
        android.util.Log.d("SkuEntitlement info", "mContentId: " + mContentId);
        android.util.Log.d("SkuEntitlement info", "mPreviewUrl: " + mPreviewUrl);
        android.util.Log.d("SkuEntitlement info", "mResolution: " + mResolution);
        android.util.Log.d("SkuEntitlement info", "mDrmtype: " + mDrmtype);
        android.util.Log.d("SkuEntitlement info", "mSalesType: " + mSalesType);
        android.util.Log.d("SkuEntitlement info", "SalesType: " + getSalesType() + " - " + getSalesType().id());
        android.util.Log.d("SkuEntitlement info", "mPlatformIds: " + mPlatformIds);
        android.util.Log.d("SkuEntitlement info", "mRuntime: " + mRuntime);
        android.util.Log.d("SkuEntitlement info", "mAspectRatio: " + mAspectRatio);
        android.util.Log.d("SkuEntitlement info", "mSize: " + mSize);
    }

    /**
     * Every field starts as null or zero, so an empty build() decodes to DrmType.UNKNOWN and
     * SalesType.UNKNOWN.
     */
    public static final class Builder {
        private String mContentId;
        private String mPreviewUrl;
        private String mResolution;
        private long mDrmtype;
        private long mSalesType;
        private long mPlatformIds;
        private long mRuntime;
        private long mAspectRatio;
        private long mSize;

        public Builder() {
        }

        public Builder setContentId(String contentId) {
            mContentId = contentId;
            return this;
        }

        public Builder setPreviewUrl(String previewUrl) {
            mPreviewUrl = previewUrl;
            return this;
        }

        public Builder setResolution(String resolution) {
            mResolution = resolution;
            return this;
        }

        public Builder setDrmType(long drmType) {
            mDrmtype = drmType;
            return this;
        }

        public Builder setSalesType(long salesType) {
            mSalesType = salesType;
            return this;
        }

        public Builder setPlatformIds(long platformIds) {
            mPlatformIds = platformIds;
            return this;
        }

        public Builder setRuntime(long runtime) {
            mRuntime = runtime;
            return this;
        }

        public Builder setAspectRatio(long aspectRatio) {
            mAspectRatio = aspectRatio;
            return this;
        }

        public Builder setSize(long size) {
            mSize = size;
            return this;
        }

        public SkuEntitlement build() {
            return new SkuEntitlement(this);
        }
    }
    /**
     * A separate type from Sku.SalesType although it holds the same constants and ids; a value of
     * one cannot be passed where the other is expected.
     */
    public enum SalesType {
        /**
         * The sales type could not be determined, possibly because it is not a known/supported sales type.
         */
        UNKNOWN(0),
        /**
         * Rental of the content.
         */
        RENT(1),
        /**
         * Buy the content.
         */
        BUY(2),
        /**
         * The content is for free.
         */
        FREE(3);
        private int mTypeValue = 0;

        public int id() {
            return mTypeValue;
        }

        /**
         * Price 0 gives FREE regardless of code, a positive price looks up the code, and a
         * negative one stays UNKNOWN.
         */
        private static SalesType getSalesType(int typeValue, int price) {
            SalesType ret = UNKNOWN;
            if (price == 0) {
                ret = FREE;
            } else if (price > 0) {
                ret = getSalesType(typeValue);
            }
            return ret;
        }

        private static SalesType getSalesType(int typeValue) {
            SalesType ret = UNKNOWN;
            for (SalesType salesType : values()) {
                if (typeValue == salesType.id()) {
                    ret = salesType;
                    break;
                }
            }
            return ret;
        }

        SalesType(int typeValue) {
            mTypeValue = typeValue;
        }
    }

    public enum DrmType {
        /**
         * Unknown Drm type
         */
        UNKNOWN(0),
        /**
         * SD DRM type.
         */
        VIDEO_SD(6),
        /**
         * MPEG-DASH SD DRM type.
         */
        MPEG_DASH_SD(16) ;
        private int mTypeValue = 0;

        public int id() {
            return mTypeValue;
        }

        /**
         * Linear search by id over the three constants; for example 16 gives MPEG_DASH_SD, while 0
         * or 5 give UNKNOWN.
         */
        private static DrmType getDrmType(int typeValue) {
            DrmType ret = UNKNOWN;
            for (DrmType drmType : values()) {
                if (typeValue == drmType.id()) {
                    ret = drmType;
                    break;
                }
            }
            return ret;
        }

        DrmType(int typeValue) {
            mTypeValue = typeValue;
        }
    }

}
