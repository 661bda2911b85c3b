/*
 * Immutable channel record built through its nested Builder, which holds language, id, name,
 * description and the items link and copies them into FeedChannel on build(). No field is checked,
 * so any of them, the id included, may be null.
 */
package com.velnenor.video.aggregation.feedclient;

public class FeedChannel {

    private final String mLang;
    private final String mId;
    private final String mName;
    private final String mDescription;
    private final Link mItemsLink;

    /**
     * Public, so a channel can also be made by passing a Builder directly instead of calling
     * build(); the result is the same.
     */
    public FeedChannel(Builder builder) {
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
         * The id is fixed at construction; the other fields are set by chained setters in any
         * order.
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

        public Builder setItemsLink(Link itemsLink) {
            mItemsLink = itemsLink;
            return this;
        }

        public FeedChannel build() {
            return new FeedChannel(this);
        }
    }

}
