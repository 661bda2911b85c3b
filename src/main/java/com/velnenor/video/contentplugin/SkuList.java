/*
 * Stores a list of Sku objects as one Parcel blob. writeToParcel writes a count followed by each
 * SKU's fields one by one, and the Parcel constructor reads them back in the same order through
 * Sku.Builder. getList unmarshalls a blob and returns the decoded SKUs. The stream carries no
 * names or tags, so writer and reader must stay in step field for field; an extra or reordered
 * field shifts every value after it.
 */
package com.velnenor.video.contentplugin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * List of {@link Sku}, stored as a parcelled blob in a plugin row.
 */
public class SkuList implements Parcelable {

    private final List<Sku> mSkuList = new ArrayList<Sku>();

    public SkuList(List<Sku> skuList) {
        if (skuList == null) {
            throw new IllegalArgumentException("Parameter is not allowed to be null");
        }
        mSkuList.addAll(skuList);
    }

    public SkuList(Parcel source) {
        // The leading count says how many SKU records follow; for a list of two SKUs the blob
        // begins with the int 2, followed by two records.
        int size = source.readInt();
        for (int i = 0; i < size; i++) {
            // Each read call consumes the next value, so the builder chain must follow the
            // writer's order exactly; downloadable comes back from an int, as true for any
            // non-zero value.
            Sku.Builder builder = new Sku.Builder(source.readString())
                    .setResolution(source.readString())
                    .setSize(source.readLong())
                    .setAvailabilityStartDate(source.readLong())
                    .setAvailabilityEndDate(source.readLong())
                    .setExpirationAbsolute(source.readLong())
                    .setFirstPlayExpiration(source.readLong())
                    .setCountUntilExpiration(source.readLong())
                    .setDownloadable(source.readInt() != 0)
                    .setPrice(source.readLong())
                    .setTranslatedPrice(source.readString())
                    .setDuration(source.readLong())
                    .setSalesType(source.readLong())
                    .setTimeUntilExpiration(source.readLong())
                    .setSkuType(source.readLong())
                    .setAnnotation(source.readLong())
                    .setAspectRatio(source.readLong());
            // The entitlement, audio and subtitle lists follow the scalar fields and are read into
            // fresh lists before being attached to the builder.
            List<SkuEntitlement> entitlements = new ArrayList<SkuEntitlement>();
            source.readTypedList(entitlements, SkuEntitlement.CREATOR);
            List<Sku.AudioInfo> audio = new ArrayList<Sku.AudioInfo>();
            source.readTypedList(audio, Sku.AudioInfo.CREATOR);
            List<String> subtitles = new ArrayList<String>();
            source.readStringList(subtitles);
            mSkuList.add(builder.setSkuEntitlement(entitlements).setAudioLanguage(audio)
                    .setSubtitleLanguage(subtitles).build());
        }
    }

    /**
     * @param blob the marshalled {@link SkuList}.
     * @return the SKUs.
     */
    public static List<Sku> getList(byte[] blob) {
        if (blob == null) {
            throw new IllegalArgumentException();
        }
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(blob, 0, blob.length);
        parcel.setDataPosition(0);
        SkuList skuList = CREATOR.createFromParcel(parcel);
        // The Parcel is recycled once decoding is done; the returned list is a copy, not the
        // SkuList's own field.
        parcel.recycle();
        return new ArrayList<Sku>(skuList.mSkuList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        dest.writeInt(mSkuList.size());
        for (Sku sku : mSkuList) {
            dest.writeString(sku.getSkuId());
            dest.writeString(sku.getResolution());
            dest.writeLong(sku.getSize());
            dest.writeLong(sku.getAvailabilityStartDate());
            dest.writeLong(sku.getAvailabilityEndDate());
            dest.writeLong(sku.getExpirationAbsolute());
            dest.writeLong(sku.getFirstPlayExpiration());
            dest.writeLong(sku.getCountUntilExpiration());
            // Writes the boolean as 1 or 0, the int that the constructor turns back into a
            // boolean.
            dest.writeInt(sku.isDownloadable() ? 1 : 0);
            dest.writeLong(sku.getPrice());
            dest.writeString(sku.getTranslatedPrice());
            dest.writeLong(sku.getDuration());
            // Writes the sales type's id as a long; the constructor reads that long and passes it
            // to setSalesType.
            dest.writeLong(sku.getSalesType().id());
            dest.writeLong(sku.getTimeUntilExpiration());
            dest.writeLong(sku.getSkuType());
            dest.writeLong(sku.getAnnotation());
            dest.writeLong(sku.getAspectRatio());
            dest.writeTypedList(sku.getSkuEntitlementInfos());
            dest.writeTypedList(sku.getAudioInfo());
            dest.writeStringList(sku.getSubtitle());
        }
    }

    public static final Creator<SkuList> CREATOR = new Creator<SkuList>() {

        @Override
        public SkuList createFromParcel(Parcel source) {
            return new SkuList(source);
        }

        @Override
        public SkuList[] newArray(int size) {
            return new SkuList[size];
        }
    };
}
