/*
 * Holds one purchasable video offer whose fields never change after construction; it is assembled
 * through the nested Builder, which collects scalar attributes and appends entitlement, audio and
 * subtitle lists until build() passes itself to the private constructor. The constructor copies
 * each list and, when the builder's capability flag is false, rewrites MPEG-DASH SD entitlements
 * into SD ones. Numeric sales-type and annotation codes are stored raw and turned into the nested
 * enums only when their getters are called. AudioInfo is parcelled field by field, and dump()
 * writes every field and nested item to the debug log.
 */
package com.velnenor.video.contentplugin;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class Sku {
    private final String mSkuId;
    private final String mResolution;
    private final long mSize;
    private final long mAvailabilityStartDate;
    private final long mAvailabilityEndDate;
    private final long mExpirationAbsolute;
    private final long mFirstPlayExpiration;
    private final long mCountUntilExpiration;
    private final boolean mDownloadable;
    private final long mPrice;
    private final String mTranslatedPrice;
    private final long mDuration;
    private final long mSalesType;
    private final long mTimeUntilExpiration;
    private final long mSkuType;
    /**
     * Bit mask decoded by AnnotationType.getType; the raw value is also exposed unchanged by
     * getAnnotation.
     */
    private final long mAnnotation;
    private final long mAspectRatio;
    /**
     * Entitlements after the MPEG-DASH rewrite in getSkuEntitlementList. The three lists are fresh
     * ArrayLists owned by this object, so later builder changes do not reach them, but the getters
     * hand out these same mutable lists.
     */
    private final List<SkuEntitlement> mSkuEntitlementList;
    private final List<AudioInfo> mAudioLanguageList;
    private final List<String> mSubtitleLanguageList;

    private Sku(Builder builder) {
        mSkuId                   = builder.mSkuId;
        mResolution              = builder.mResolution;
        mSize                    = builder.mSize ;
        mAvailabilityStartDate   = builder.mAvailabilityStartDate;
        mAvailabilityEndDate     = builder.mAvailabilityEndDate;
        mExpirationAbsolute      = builder.mExpirationAbsolute;
        mFirstPlayExpiration     = builder.mFirstPlayExpiration;
        mCountUntilExpiration    = builder.mCountUntilExpiration;
        mDownloadable            = builder.mDownloadable;
        mPrice                   = builder.mPrice;
        mTranslatedPrice         = builder.mTranslatedPrice;
        mDuration                = builder.mDuration;
        mSalesType               = builder.mSalesType;
        mTimeUntilExpiration     = builder.mTimeUntilExpiration;
        mSkuType                 = builder.mSkuType;
        mAnnotation              = builder.mAnnotation;
        mAspectRatio             = builder.mAspectRatio;
        // The entitlement list goes through the rewrite step instead of a plain copy, so its
        // contents can differ from what was passed to setSkuEntitlement.
        mSkuEntitlementList      = getSkuEntitlementList(builder);
        mAudioLanguageList       = new ArrayList<AudioInfo>(builder.mAudioLanguageList);
        mSubtitleLanguageList    = new ArrayList<String>(builder.mSubtitleLanguageList);
    }

    /**
     * Copies the builder's entitlements and, only when setAbsCapability(false) was called (the
     * flag defaults to true), removes every MPEG_DASH_SD entry, inserting a VIDEO_SD copy of it in
     * its place unless the list already holds a VIDEO_SD entry. Example: [MPEG_DASH_SD a,
     * MPEG_DASH_SD b] becomes [VIDEO_SD copy of a], because b is dropped once a's copy exists;
     * [VIDEO_SD c, MPEG_DASH_SD d] becomes [VIDEO_SD c]. The order of the other entries is kept.
     */
    private List<SkuEntitlement> getSkuEntitlementList(Builder builder) {
        List<SkuEntitlement> skuEntitlementList = new ArrayList<SkuEntitlement>(builder.mSkuEntitlementList);
        if (!builder.mAbsCapability) {
            ListIterator<SkuEntitlement> iterator = skuEntitlementList.listIterator();
            while (iterator.hasNext()) {
                SkuEntitlement skuEntitlement = iterator.next();
                if (skuEntitlement.getDrmtype() == SkuEntitlement.DrmType.MPEG_DASH_SD) {
                    // Removing first means the containsDrmType check below sees the list without
                    // this entry.
                    iterator.remove();
                    // Replace with a VIDEO_SD entitlement only if no VIDEO_SD entitlement exists yet
                    if (!containsDrmType(skuEntitlementList, SkuEntitlement.DrmType.VIDEO_SD)) {
                        skuEntitlement = skuEntitlement.buildUpon().setDrmType(SkuEntitlement.DrmType.VIDEO_SD.id()).build();
                        // ListIterator.add inserts before the cursor, so the next call to next()
                        // skips the new VIDEO_SD entry and it is never examined again.
                        iterator.add(skuEntitlement);
                    }
                }
            }

        }
        return skuEntitlementList;
    }

    /**
     * Linear scan comparing each entry's decoded DrmType; an empty list gives false.
     */
    private boolean containsDrmType(List<SkuEntitlement> skuEntitlementList, SkuEntitlement.DrmType drmType) {
        for (SkuEntitlement skuEntitlement : skuEntitlementList) {
            if (skuEntitlement.getDrmtype() == drmType) {
                return true;
            }
        }
        return false;
    }

    public String getSkuId() {
        return mSkuId;
    }

    public String getResolution() {
        return mResolution;
    }

    public long getSize() {
        return mSize;
    }

    public long getAvailabilityStartDate() {
        return mAvailabilityStartDate;
    }

    public long getAvailabilityEndDate() {
        return mAvailabilityEndDate;
    }

    public long getExpirationAbsolute() {
        return mExpirationAbsolute;
    }

    public long getFirstPlayExpiration() {
        return mFirstPlayExpiration;
    }

    public long getCountUntilExpiration() {
        return mCountUntilExpiration;
    }

    public boolean isDownloadable() {
        return mDownloadable;
    }

    public long getPrice() {
        return mPrice;
    }

    public String getTranslatedPrice() {
        return mTranslatedPrice;
    }

    public long getDuration() {
        return mDuration;
    }

    /**
     * Returns the SalesType if the type is between UNKNOWN and FREE, otherwise UNKNOWN.
     *
     * @return SalesType that is restricted between SalesType.UNKNOWN and SalesType.FREE and
     * SalesType.UNKNOWN if other values.
     * @see #getExtendedSalesType()
     */
    public SalesType getSalesType() {
        // The stored long is narrowed to int before the lookup; for example a stored 2 gives BUY
        // and a stored 9 gives UNKNOWN.
        return SalesType.getSalesType((int)mSalesType);
    }

    /**
     * Returns SalesType.FREE if the price is zero, the SalesType if the price is positive,
     * otherwise SalesType.UNKNOWN.
     *
     * @return SalesType that matches service type and price, or UNKNOWN otherwise.
     * @see #getSalesType()
     */
    public SalesType getExtendedSalesType() {
        // Price wins over the stored code: price 0 gives FREE even if the code is 2, price 500
        // with code 1 gives RENT, and any negative price gives UNKNOWN without looking at the
        // code.
        return SalesType.getSalesType((int) mSalesType, mPrice);
    }

    public long getTimeUntilExpiration() {
        return mTimeUntilExpiration;
    }

    public long getSkuType() {
        return mSkuType;
    }

    public long getAnnotation() {
        return mAnnotation;
    }

    public AnnotationType getAnnotationType() {
        // Decoded on every call from the raw mask; see AnnotationType.getType for which constant
        // wins when several bits are set.
        return AnnotationType.getType(mAnnotation);
    }

    public long getAspectRatio() {
        return mAspectRatio;
    }

    public List<SkuEntitlement> getSkuEntitlementInfos() {
        return mSkuEntitlementList;
    }

    /**
     * Builds a new list with one decoded DrmType per entitlement, in the same order, so duplicates
     * stay. Changes to it do not affect this Sku, and with no entitlements the result is an empty
     * list.
     */
    public List<SkuEntitlement.DrmType> getDrmtypes() {
        final List<SkuEntitlement.DrmType> drmTypes = new ArrayList<SkuEntitlement.DrmType>();
        if (mSkuEntitlementList != null && !mSkuEntitlementList.isEmpty()) {
            for (SkuEntitlement skuEnt : mSkuEntitlementList) {
                drmTypes.add(skuEnt.getDrmtype());
            }
        }

        return drmTypes;
    }

    public List<AudioInfo> getAudioInfo() {
        return mAudioLanguageList;
    }

    public List<String> getSubtitle() {
        return mSubtitleLanguageList;
    }

    /**
     * Writes each scalar field, then every entitlement, audio entry and subtitle in order, to the
     * debug log; the sales type is logged both as its enum name and its id.
     */
    public void dump() {
        android.util.Log.d("Sku info", "mSkuId: " + mSkuId);
        android.util.Log.d("Sku info", "mResolution: " + mResolution);
        android.util.Log.d("Sku info", "mSize: " + mSize);
        android.util.Log.d("Sku info", "mAvailabilityStartDate: " + mAvailabilityStartDate);
        android.util.Log.d("Sku info", "mAvailabilityEndDate: " + mAvailabilityEndDate);
        android.util.Log.d("Sku info", "mExpirationAbsolute: " + mExpirationAbsolute);
        android.util.Log.d("Sku info", "mFirstPlayExpiration: " + mFirstPlayExpiration);
        android.util.Log.d("Sku info", "mCountUntilExpiration: " + mCountUntilExpiration);
        android.util.Log.d("Sku info", "mDownloadable: " + mDownloadable);
        android.util.Log.d("Sku info", "mPrice: " + mPrice);
        android.util.Log.d("Sku info", "mTranslatedPrice" + mTranslatedPrice);
        android.util.Log.d("Sku info", "mDuration: " + mDuration);
        android.util.Log.d("Sku info", "mSalesType: " + mSalesType);
        android.util.Log.d("Sku info", "SalesType: " + getSalesType() + " - " + getSalesType().id());
        android.util.Log.d("Sku info", "mTimeUntilExpiration: " + mTimeUntilExpiration);
        android.util.Log.d("Sku info", "mSkuType: " + mSkuType);
        android.util.Log.d("Sku info", "mAnnotation: " + mAnnotation);
        android.util.Log.d("Sku info", "mAspectRatio: " + mAspectRatio);
        for (SkuEntitlement se : mSkuEntitlementList)
            se.dump();
        for (AudioInfo au : mAudioLanguageList)
            au.dump();
        for (String s : mSubtitleLanguageList)
            android.util.Log.d("Sku info", "subtitle: " + s);
    }

    /**
     * Language and type pair for one audio track; createFromParcel and writeToParcel must keep the
     * same field order, string then long.
     */
    public static class AudioInfo implements Parcelable {

        private final String mLanguage;
        private final long mType;
        /**
         * Parcel creator
         */
        public static final Parcelable.Creator<AudioInfo> CREATOR = new Parcelable.Creator<AudioInfo>() {
            @Override
            public AudioInfo createFromParcel(Parcel source) {
                return new AudioInfo(source);
            }

            @Override
            public AudioInfo[] newArray(int size) {
                return new AudioInfo[size];
            }
        };

        public AudioInfo (final String language, final long type) {
            mLanguage = language;
            mType = type;
        }

        /**
         * Reads in the exact order writeToParcel writes; reordering either side would misread the
         * parcel.
         */
        public AudioInfo (Parcel source) {
            mLanguage = source.readString();
            mType     = source.readLong();
        }

        public String getLanguage () {
            return mLanguage;
        }

        public long getType () {
            return mType;
        }

        @Override
        public int describeContents () {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mLanguage);
            dest.writeLong(mType);
        }

        public void dump() {
            android.util.Log.d("Sku info", "lang = " + mLanguage + ", type = " + mType);
        }
    }


    /**
     * Collects values for a Sku; scalar fields left unset stay null or zero. build() may be called
     * repeatedly, each call producing a separate Sku from the builder's current state.
     */
    public static final class Builder {
        private final String mSkuId;
        private String mResolution;
        private long mSize;
        private long mAvailabilityStartDate;
        private long mAvailabilityEndDate;
        private long mExpirationAbsolute;
        private long mFirstPlayExpiration;
        private long mCountUntilExpiration;
        private boolean mDownloadable;
        private long mPrice;
        private String mTranslatedPrice;
        private long mDuration;
        private long mSalesType;
        private long mTimeUntilExpiration;
        private long mSkuType;
        private long mAnnotation;
        private long mAspectRatio;
        private List<SkuEntitlement> mSkuEntitlementList = new ArrayList<SkuEntitlement>();
        private List<AudioInfo> mAudioLanguageList = new ArrayList<AudioInfo>();
        private List<String> mSubtitleLanguageList = new ArrayList<String>();
        private boolean mAbsCapability = true;

        /**
         * TextUtils.isEmpty rejects both null and the empty string, so every built Sku has a
         * non-empty id.
         */
        public Builder(String skuId) {
            if(TextUtils.isEmpty(skuId))
                throw new IllegalArgumentException("Params not allowed to be null");
            mSkuId = skuId;
        }

        public Builder setResolution(String resolution) {
            mResolution = resolution;
            return this;
        }

        public Builder setSize(long size) {
            mSize = size;
            return this;
        }

        public Builder setAvailabilityStartDate(long availabilityStartDate) {
            mAvailabilityStartDate = availabilityStartDate;
            return this;
        }

        public Builder setAvailabilityEndDate(long availabilityEndDate) {
            mAvailabilityEndDate = availabilityEndDate;
            return this;
        }

        public Builder setExpirationAbsolute(long expirationAbsolute) {
            mExpirationAbsolute = expirationAbsolute;
            return this;
        }

        public Builder setFirstPlayExpiration(long firstPlayExpiration) {
            mFirstPlayExpiration = firstPlayExpiration;
            return this;
        }

        public Builder setCountUntilExpiration(long countUntilExpiration) {
            mCountUntilExpiration = countUntilExpiration;
            return this;
        }

        public Builder setDownloadable(boolean downloadable) {
            mDownloadable = downloadable;
            return this;
        }

        public Builder setPrice(long price) {
            mPrice = price;
            return this;
        }

        public Builder setTranslatedPrice(String translatedPrice) {
            mTranslatedPrice = translatedPrice;
            return this;
        }

        public Builder setDuration(long duration) {
            mDuration = duration;
            return this;
        }

        public Builder setSalesType(long salesType) {
            mSalesType = salesType;
            return this;
        }

        public Builder setTimeUntilExpiration(long timeUntilExpiration) {
            mTimeUntilExpiration = timeUntilExpiration;
            return this;
        }

        public Builder setSkuType(long skuType) {
            mSkuType = skuType;
            return this;
        }

        public Builder setAnnotation(long annotation) {
            mAnnotation = annotation;
            return this;
        }

        public Builder setAspectRatio(long aspectRatio) {
            mAspectRatio = aspectRatio;
            return this;
        }

        /**
         * Appends to the accumulated list rather than replacing it, so two calls combine both
         * lists; a null argument makes addAll throw NullPointerException. setAudioLanguage and
         * setSubtitleLanguage behave the same way.
         */
        public Builder setSkuEntitlement(List<SkuEntitlement> skuEntitlementList) {
            mSkuEntitlementList.addAll(skuEntitlementList);
            return this;
        }

        public Builder setAudioLanguage(List<AudioInfo> audioInfoList) {
            mAudioLanguageList.addAll(audioInfoList);
            return this;
        }

        public Builder setSubtitleLanguage(List<String> subtitleList) {
            mSubtitleLanguageList.addAll(subtitleList);
            return this;
        }

        /**
         * Defaults to true; passing false makes build() convert MPEG_DASH_SD entitlements as
         * described at getSkuEntitlementList.
         */
        public Builder setAbsCapability(boolean capability) {
            mAbsCapability = capability;
            return this;
        }


        public Sku build() {
            return new Sku(this);
        }
    }

    /**
     * The different types of annotations of a SKU.
     */
    public enum AnnotationType {
        /**
         * The sku has been purchased before.
         */
        ALREADY_PURCHASED(0x80000000L),
        /**
         * The content was previously purchased but not currently.
         */
        PREVIOUSLY_PURCHASED(0x40000000L),
        /**
         * The content has never been purchased before.
         */
        NOT_PURCHASED(0x00L),
        /**
         * The annotation type is unknown.
         */
        UNKNOWN(-1);

        private final long mMaskValue;

        AnnotationType(long value) {
            mMaskValue = value;
        }

        /**
         * Walks the constants in declaration order and returns the first whose mask bits are all
         * set in value. ALREADY_PURCHASED is checked before PREVIOUSLY_PURCHASED, so 0xC0000000
         * gives ALREADY_PURCHASED and 0x40000000 gives PREVIOUSLY_PURCHASED. NOT_PURCHASED has
         * mask zero, so any value lacking both high bits, such as 5, gives it.
         */
        static AnnotationType getType(long value) {
            AnnotationType type = UNKNOWN;
            for (AnnotationType a : AnnotationType.values()) {
                if ((a.mMaskValue & value) == a.mMaskValue) {
                    type = a;
                    break;
                }
            }
            return type;
        }
    }

    /**
     * All the different types of sales types.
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
         * Overload used by getExtendedSalesType: price 0 maps straight to FREE, a positive price
         * defers to the code lookup, and a negative price falls through to UNKNOWN.
         */
        private static SalesType getSalesType(int typeValue, long price) {
            SalesType ret = UNKNOWN;
            if (price == 0) {
                ret = FREE;
            } else if (price > 0) {
                ret = getSalesType(typeValue);
            }
            return ret;
        }

        /**
         * Linear search over values() by id; no match leaves UNKNOWN.
         */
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
}
