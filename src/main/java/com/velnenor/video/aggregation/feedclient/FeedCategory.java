/*
 * Describes a feed category and turns it into bytes and back. writeToParcel and the private Parcel
 * constructor must keep the same field order: id, then lang, name and description as values, then
 * five length-prefixed blobs for logos, small logos, actions and the two links. Each blob comes
 * from that type's getByteArray and is rebuilt by its create. getByteArray wraps this object in a
 * Bundle under the key category and marshals it; create reverses that and returns null when there
 * is no Bundle.
 */
package com.velnenor.video.aggregation.feedclient;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class FeedCategory implements Parcelable {

    /**
     * Bundle key shared by getByteArray and create; changing it means create no longer finds
     * categories stored under the old key.
     */
    private static final String CATEGORY = "category";

    private final String mLang;
    private final String mId;
    private final String mName;
    private final String mDescription;
    private final ImageList mLogos;
    private final ImageList mSmallLogos;
    private final IntentList mActions;
    private final Link mBannersLink;
    private final Link mItemsLink;

    @Override
    public int describeContents() {
        return 0;
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The id uses writeString while the other strings use writeValue, so the reader must use
        // readString for it and readValue for the rest, in this exact order.
        out.writeString(mId);
        out.writeValue(mLang);
        out.writeValue(mName);
        out.writeValue(mDescription);
        writeByteArray(out, mLogos);
        writeByteArray(out, mSmallLogos);
        writeByteArray(out, mActions);
        writeByteArray(out, mBannersLink);
        writeByteArray(out, mItemsLink);
    }

    /**
     * A null list is written as a zero-length blob, just like a list whose getByteArray returns
     * null.
     */
    private void writeByteArray(Parcel out, ImageList imageList) {
        byte[] array = new byte[0];
        if (imageList != null) {
            // An empty image list has no byte representation
            byte[] listBytes = imageList.getByteArray();
            if (listBytes != null) {
                array = listBytes;
            }
        }
        // The explicit length lets readByteArray allocate an array of the right size before
        // Parcel.readByteArray, which expects the sizes to match; writeByteArray adds its own
        // length as well.
        out.writeInt(array.length);
        out.writeByteArray(array);
    }

    private void writeByteArray(Parcel out, Link link) {
        byte[] array = new byte[0];
        if (link != null) {
            array = link.getByteArray();
        }
        out.writeInt(array.length);
        out.writeByteArray(array);
    }

    private void writeByteArray(Parcel out, IntentList actions) {
        byte[] array = new byte[0];
        if (actions != null) {
            array = actions.getByteArray();
        }
        out.writeInt(array.length);
        out.writeByteArray(array);
    }

    public static final Parcelable.Creator<FeedCategory> CREATOR =
            new Parcelable.Creator<FeedCategory>() {

        @Override
        public FeedCategory createFromParcel(Parcel in) {
            return new FeedCategory(in);
        }

        @Override
        public FeedCategory[] newArray(int size) {
            return new FeedCategory[size];
        }
    };

    private FeedCategory(Parcel in) {
        mId = in.readString();
        // The String class loader is passed so readValue can resolve the stored type; the cast
        // expects a String or null to have been written.
        mLang = (String) in.readValue(String.class.getClassLoader());
        mName = (String) in.readValue(String.class.getClassLoader());
        mDescription = (String) in.readValue(String.class.getClassLoader());
        // Blobs are read back in the order they were written; zero-length blobs from null fields
        // reach create as empty arrays.
        mLogos = ImageList.create(readByteArray(in));
        mSmallLogos = ImageList.create(readByteArray(in));
        mActions = IntentList.create(readByteArray(in));
        mBannersLink = Link.create(readByteArray(in));
        mItemsLink = Link.create(readByteArray(in));
    }

    private byte[] readByteArray(Parcel in) {
        // Reads the length written by writeByteArray, then fills exactly that many bytes.
        byte[] array = new byte[in.readInt()];
        in.readByteArray(array);
        return array;
    }

    /**
     * Public constructor for callers who have every value at hand; nulls are stored as they are.
     */
    public FeedCategory(String lang, String id, String name, String description, ImageList logos,
            ImageList smallLogos, IntentList actions, Link bannersLink, Link itemsLink) {
        mLang = lang;
        mId = id;
        mName = name;
        mDescription = description;
        mLogos = logos;
        mSmallLogos = smallLogos;
        mActions = actions;
        mBannersLink = bannersLink;
        mItemsLink = itemsLink;
    }

    private FeedCategory(Builder builder) {
        mLang = builder.mLang;
        mId = builder.mId;
        mName = builder.mName;
        mDescription = builder.mDescription;
        mLogos = builder.mLogos;
        mSmallLogos = builder.mSmallLogos;
        mActions = builder.mActions;
        mBannersLink = builder.mBannersLink;
        mItemsLink = builder.mItemsLink;
    }

    public String getLang() {
        return mLang;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public ImageList getLogos() {
        return mLogos;
    }

    public ImageList getSmallLogos() {
        return mSmallLogos;
    }

    public IntentList getActions() {
        return mActions;
    }

    public Link getBannersLink() {
        return mBannersLink;
    }

    public Link getItemsLink() {
        return mItemsLink;
    }

    /**
     * Inverse of getByteArray. The bytes are loaded into a pooled Parcel, which is rewound to
     * position zero so the Bundle is read from the start. The Parcel is released once the Bundle
     * has been read. The class loader is set before getParcelable so the Bundle can find
     * FeedCategory's CREATOR. A null array throws NullPointerException at array.length.
     */
    public static FeedCategory create(byte[] array) {
        FeedCategory feedCategory = null;
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(array, 0, array.length);
        parcel.setDataPosition(0);
        Bundle bundle = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        if (bundle != null) {
            bundle.setClassLoader(FeedCategory.class.getClassLoader());
            feedCategory = bundle.getParcelable(CATEGORY);
        }
        return feedCategory;
    }

    /**
     * The Bundle is marshalled rather than this object directly, so that create can look the
     * category up by key; the Parcel is recycled once its bytes are copied.
     */
    public byte[] getByteArray() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(CATEGORY, this);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        byte[] parcelBytes = parcel.marshall();
        parcel.recycle();
        return parcelBytes;
    }

    /**
     * Package-private builder; build() performs no checks, so any field, including id, may be
     * null.
     */
    static class Builder {
        private String mLang;
        private final String mId;
        private String mName;
        private String mDescription;
        private ImageList mLogos;
        private ImageList mSmallLogos;
        private IntentList mActions;
        private Link mBannersLink;
        private Link mItemsLink;

        Builder(String id) {
            mId = id;
        }

        Builder setLang(String lang) {
            mLang = lang;
            return this;
        }

        Builder setName(String name) {
            mName = name;
            return this;
        }

        Builder setDescription(String description) {
            mDescription = description;
            return this;
        }

        Builder setLogos(ImageList logos) {
            mLogos = logos;
            return this;
        }

        Builder setSmallLogos(ImageList smallLogos) {
            mSmallLogos = smallLogos;
            return this;
        }

        Builder setActions(IntentList actions) {
            mActions = actions;
            return this;
        }

        Builder setBannersLink(Link link) {
            mBannersLink = link;
            return this;
        }

        Builder setItemsLink(Link link) {
            mItemsLink = link;
            return this;
        }

        FeedCategory build() {
            return new FeedCategory(this);
        }
    }
}
