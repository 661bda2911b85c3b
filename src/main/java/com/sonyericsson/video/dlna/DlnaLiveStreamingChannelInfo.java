/*
 * Carries one live streaming channel in final fields that the nested Builder fills one setter at a
 * time; build() can be called again after more setter calls, each time giving a new object. The
 * private constructor and package-private Builder mean only code in this package can create
 * instances, while the getters are public. toString lists every field for logs.
 */
package com.sonyericsson.video.dlna;

/**
 * Class for channel information.
 */
public class DlnaLiveStreamingChannelInfo {

    /**
     * Immutable snapshot: every field is copied from the builder once, in the constructor.
     */
    private final String mObjectId;
    private final String mThumbnail;
    private final String mItemClass;
    private final String mMime;
    private final String mTitle;
    private final String mData;
    private final String mGenre;
    /**
     * The only non-text field; an int cannot be null, so it is 0 rather than null when unset.
     */
    private final int mSeekType;
    private final String mBroadcastStation;
    private final String mChannelNumber;
    private final String mLiveProgram;
    /**
     * Host and port stay as the text given to the builder; nothing checks that the port is numeric
     * or in range, so "abc" passes through unchanged.
     */
    private final String mHost;
    private final String mPort;

    /**
     * Field-by-field copy, so later setter calls on the same builder never change objects that
     * were already built.
     */
    private DlnaLiveStreamingChannelInfo(final Builder builder) {
        mObjectId = builder.mObjectId;
        mThumbnail = builder.mThumbnail;
        mItemClass = builder.mItemClass;
        mMime = builder.mMime;
        mTitle = builder.mTitle;
        mData = builder.mData;
        mGenre = builder.mGenre;
        mSeekType = builder.mSeekType;
        mBroadcastStation = builder.mBroadcastStation;
        mChannelNumber = builder.mChannelNumber;
        mLiveProgram = builder.mLiveProgram;
        mHost = builder.mHost;
        mPort = builder.mPort;
    }

    /**
     * Each getter returns the stored value unchanged, null for a text field the builder never set.
     */
    public String getObjectId() {
        return mObjectId;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public String getItemClass() {
        return mItemClass;
    }

    public String getMime() {
        return mMime;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getData() {
        return mData;
    }

    public String getGenre() {
        return mGenre;
    }

    /**
     * 0 when the builder's setSeekType was never called.
     */
    public int getSeekType() {
        return mSeekType;
    }

    public String getBroadcastStation() {
        return mBroadcastStation;
    }

    public String getChannelNumber() {
        return mChannelNumber;
    }

    public String getLiveProgram() {
        return mLiveProgram;
    }

    public String getHost() {
        return mHost;
    }

    public String getPort() {
        return mPort;
    }

    /**
     * Gets the channel info as string.
     *
     * @return The string of channel info.
     */
    @Override
    public String toString() {

        // One tab-indented "name : value" line per field; null fields print as "null".
        StringBuffer str = new StringBuffer();

        // Labels are padded so the values line up in one column; they are literal text, so
        // renaming a field leaves its old label here.
        str.append("\tmObjectId          : " + mObjectId + "\n");
        str.append("\tmThumbnail         : " + mThumbnail + "\n");
        str.append("\tmItemClass         : " + mItemClass + "\n");
        str.append("\tmMime              : " + mMime + "\n");
        str.append("\tmTitle             : " + mTitle + "\n");
        str.append("\tmData              : " + mData + "\n");
        str.append("\tmGenre             : " + mGenre + "\n");
        // Printed as a decimal number, 0 when never set.
        str.append("\tmSeekType          : " + mSeekType + "\n");
        str.append("\tmBroadcastStation  : " + mBroadcastStation + "\n");
        str.append("\tmChannelNumber     : " + mChannelNumber + "\n");
        str.append("\tmLiveProgram       : " + mLiveProgram + "\n");
        str.append("\tmHost              : " + mHost + "\n");
        str.append("\tmPort              : " + mPort + "\n");

        return str.toString();
    }

    /**
     * Builder for channel info object.
     */
    static class Builder {
        /**
         * Builder fields start as null, and mSeekType as 0; with no reset method, a reused builder
         * keeps every value until a setter replaces it.
         */
        private String mObjectId;

        private String mThumbnail;

        private String mItemClass;

        private String mMime;

        private String mTitle;

        private String mData;

        private String mGenre;

        private int mSeekType;

        private String mBroadcastStation;

        private String mChannelNumber;

        private String mLiveProgram;

        private String mHost;

        private String mPort;

        /**
         * Setters accept any value, null included, without checks; the last call before build()
         * wins.
         */
        public void setObjectId(final String id) {
            mObjectId = id;
        }

        public void setThumbnail(final String thumbnail) {
            mThumbnail = thumbnail;
        }

        public void setItemClass(final String itemClass) {
            mItemClass = itemClass;
        }

        public void setMime(final String mime) {
            mMime = mime;
        }

        public void setTitle(final String title) {
            mTitle = title;
        }

        public void setData(final String data) {
            mData = data;
        }

        public void setGenre(final String genre) {
            mGenre = genre;
        }

        /**
         * Any int is stored, negative values included.
         */
        public void setSeekType(final int type) {
            mSeekType = type;
        }

        public void setBroadcastStation(final String station) {
            mBroadcastStation = station;
        }

        public void setChannelNumber(final String number) {
            mChannelNumber = number;
        }

        public void setLiveProgram(final String program) {
            mLiveProgram = program;
        }

        public void setHost(final String host) {
            mHost = host;
        }

        public void setPort(final String port) {
            mPort = port;
        }

        /**
         * Builds the channel info based on the inputted data.
         *
         * @return The new channel info data object.
         */
        public DlnaLiveStreamingChannelInfo build() {
            // Does not clear the builder, so the same values can be built again or changed for the
            // next object.
            return new DlnaLiveStreamingChannelInfo(this);
        }
    }
}
