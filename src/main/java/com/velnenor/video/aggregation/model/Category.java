/*
 * Describes one category and converts it to and from a byte array through Android's Parcel.
 * getByteArray puts this instance into a Bundle under a fixed key and marshals it. create
 * unmarshals that Bundle and reads the same key back, which goes through CREATOR to the private
 * Parcel constructor. writeToParcel and that constructor must handle the fields in the same order.
 * Each nested list or link is written as a length-prefixed byte array produced by its own
 * getByteArray. Instances come either from the public all-fields constructor or from the Builder.
 */
package com.velnenor.video.aggregation.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>
 * Category objects expose getters for all the meta data related to the selected category.
 * </p>
 */
public class Category implements Parcelable {
    /**
     * Bundle key used by both getByteArray and create, so the two must agree on it.
     */
    private static final String CATEGORY = "category";

    /**
     * The Bundle uses this when it reads a Category back, which routes to the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format and must match Category(Parcel) exactly. The id uses
     * writeString while the other strings use writeValue, so the reader has to mirror each call in
     * kind as well as in order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeValue(mLang);
        dest.writeValue(mName);
        dest.writeValue(mDescription);
        // Each nested object is written as an int length followed by its bytes. A null object, or
        // one whose getByteArray returns null, becomes length 0 with no data bytes.
        writeByteArray(dest, mLogos);
        writeByteArray(dest, mSmallLogos);
        writeByteArray(dest, mActions);
        writeByteArray(dest, mBannersLink);
        writeByteArray(dest, mItemsLink);
    }

    private void writeByteArray(Parcel dest, ImageList imageList) {
        byte[] imageArray = new byte[0];
        if (imageList != null) imageArray = imageList.getByteArray();
        // An empty list serializes to null
        if (imageArray == null) imageArray = new byte[0];
        dest.writeInt(imageArray.length);
        dest.writeByteArray(imageArray);
    }

    /**
     * Uses the same length-prefixed layout as the list overloads; a null link is written as length
     * 0.
     */
    private void writeByteArray(Parcel dest, Link link) {
        byte[] linkArray = new byte[0];
        if (link != null) linkArray = link.getByteArray();
        dest.writeInt(linkArray.length);
        dest.writeByteArray(linkArray);
    }

    private void writeByteArray(Parcel dest, IntentList actionList) {
        byte[] actionArray = new byte[0];
        if (actionList != null) actionArray = actionList.getByteArray();
        // An empty list serializes to null
        if (actionArray == null) actionArray = new byte[0];
        dest.writeInt(actionArray.length);
        dest.writeByteArray(actionArray);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. A length-0 block yields an
     * empty array, which ImageList.create and IntentList.create turn back into null, so absent
     * lists survive the round trip as null.
     */
    private Category(Parcel source) {
        mId = source.readString();
        mLang = (String) source.readValue(String.class.getClassLoader());
        mName = (String) source.readValue(String.class.getClassLoader());
        mDescription = (String) source.readValue(String.class.getClassLoader());
        mLogos = ImageList.create(readByteArray(source));
        mSmallLogos = ImageList.create(readByteArray(source));
        mActions = IntentList.create(readByteArray(source));
        mBannersLink = Link.create(readByteArray(source));
        mItemsLink = Link.create(readByteArray(source));
    }

    /**
     * Allocates exactly the length given by the prefix that writeByteArray wrote, then fills the
     * array; a prefix of 0 gives an empty array. The Parcel must be positioned on a length prefix,
     * so these calls must follow the write order.
     */
    private byte[] readByteArray(Parcel source) {
        int length = source.readInt();
        byte[] array = new byte[length];
        source.readByteArray(array);
        return array;
    }

    public Category(String lang, String id, String name,
                    String description,
                    ImageList logos,
                    ImageList smallLogos, IntentList actions,
                    Link bannersLink,
                    Link itemsLink) {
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

    private Category(Builder builder) {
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

    private final String mLang;

    private final String mId;

    private final String mName;

    private final String mDescription;

    private final ImageList mLogos;

    private final ImageList mSmallLogos;

    private final IntentList mActions;

    private final Link mBannersLink;

    private final Link mItemsLink;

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
     * Reverses getByteArray: it rebuilds the Bundle from the raw bytes and takes the Category out
     * under CATEGORY. The class loader is set before getParcelable so the Bundle can find
     * Category's CREATOR. A null byteArray is not checked and fails at byteArray.length.
     */
    public static Category create(byte[] byteArray) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(byteArray, 0, byteArray.length);
        // Rewinds to the start so the Bundle is read from the first marshalled byte.
        parcel.setDataPosition(0);

        Bundle bundle = Bundle.CREATOR.createFromParcel(parcel);
        // The Parcel goes back to the pool once the Bundle has been built from it.
        parcel.recycle();
        if (bundle == null) return null;

        bundle.setClassLoader(Category.class.getClassLoader());
        return bundle.getParcelable(CATEGORY);
    }

    /**
     * Wraps this object in a Bundle and marshals it; writing the Bundle calls this Category's
     * writeToParcel. The returned bytes are the input that create expects.
     */
    public byte[] getByteArray() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(CATEGORY, this);

        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        byte[] byteArray = parcel.marshall();
        parcel.recycle();
        return byteArray;
    }

    /**
     * Only the id is required up front. Every other field may be left null, and build() performs
     * no checks.
     */
    public static class Builder {

        private final String mId;

        private String mLang;

        private String mName;

        private String mDescription;

        private ImageList mLogos;

        private ImageList mSmallLogos;

        private IntentList mActions;

        private Link mBannersLink;

        private Link mItemsLink;

        public Builder(String id) {
            mId = id;
        }

        public Builder setLang(String lang) {
            mLang = lang;
            return this;
        }

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public Builder setLogos(ImageList logos) {
            mLogos = logos;
            return this;
        }

        public Builder setSmallLogos(ImageList smallLogos) {
            mSmallLogos = smallLogos;
            return this;
        }

        public Builder setActions(IntentList actions) {
            mActions = actions;
            return this;
        }

        public Builder setBannersLink(Link bannersLink) {
            mBannersLink = bannersLink;
            return this;
        }

        public Builder setItemsLink(Link itemsLink) {
            mItemsLink = itemsLink;
            return this;
        }

        public Category build() {
            return new Category(this);
        }
    }
}
