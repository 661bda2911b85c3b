/*
 * Holds a channel's language, id, name, description and items link as immutable fields. All of
 * them are set in one step from the nested Builder.
 */
package com.velnenor.video.aggregation.model;

/**
 * Channel object holds metadata related to a specific channel.
 */

public class Channel {

    private final String mLang;

    private final String mId;

    private final String mName;

    private final String mDescription;

    private final Link mItemsLink;

    /**
     * Public, so callers can pass a Builder here instead of calling build(); both paths give the
     * same result. The builder's values are read as they are at this moment, and the Link
     * reference is shared, not copied.
     */
    public Channel(Builder builder) {
        mLang = builder.mLang;
        mId = builder.mId;
        mName = builder.mName;
        mDescription = builder.mDescription;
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

    public Link getItemsLink() {
        return mItemsLink;
    }

    public static class Builder {

        private final String mId;

        private String mLang;

        private String mName;

        private String mDescription;

        private Link mItemsLink;

        /**
         * The id is the only value taken up front. build() accepts any combination of null fields,
         * including a null id.
         */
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

        public Builder setItemsLink(Link link) {
            mItemsLink = link;
            return this;
        }

        public Channel build() {
            return new Channel(this);
        }
    }
}
