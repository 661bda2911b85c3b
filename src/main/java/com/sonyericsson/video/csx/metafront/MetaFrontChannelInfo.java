package com.sonyericsson.video.csx.metafront;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel information.
 */
public class MetaFrontChannelInfo {

    /** Channel id */
    private final String mChannelId;
    /** Input source */
    private final String mInput;
    /** Language code list */
    private final List<String> mEditorialLanguagesCode = new ArrayList<String>();
    /** Origin country list */
    private final List<String> mOriginCountriesCode = new ArrayList<String>();
    /** N8 alternative name */
    private final String mAltnamesN8;
    /** Full alternative name */
    private final String mAltnamesFull;
    /** Alternative name list*/
    private final List<String> mAltnamesAlt = new ArrayList<String>();
    /** Signal name list */
    private final List<String> mSignals = new ArrayList<String>();
    /** GN channel ID  */
    private final String mGnChannelId;
    /** Channel copyright */
    private final String mCopyright;
    /** Channel number */
    private final String mChNum;
    /** Channel logo url */
    private final String mLogoUrl;

    /**
     * Lists are copied into this object's own lists with addAll. Later builder adds or clear()
     * leave it unchanged, while string fields are shared references.
     */
    private MetaFrontChannelInfo(final Builder builder) {
        mChannelId = builder.mChannelId;
        mInput = builder.mInput;
        // The builder lists are created on declaration and never reassigned, so addAll never gets
        // null.
        mEditorialLanguagesCode.addAll(builder.mEditorialLanguagesCode);
        mOriginCountriesCode.addAll(builder.mOriginCountriesCode);
        mAltnamesN8 = builder.mAltnamesN8;
        mAltnamesFull = builder.mAltnamesFull;
        mAltnamesAlt.addAll(builder.mAltnamesAlt);
        mSignals.addAll(builder.mSignals);
        mGnChannelId = builder.mGnChannelId;
        mCopyright = builder.mCopyright;
        mChNum = builder.mChNum;
        mLogoUrl = builder.mLogoUrl;
    }

    /**
     * Get channel ID.
     *
     * @return The channel ID
     */
    public String getChannelId() {
        return mChannelId;
    }

    /**
     * Gets channel input.
     *
     * @return the channel input
     */
    public String getInput() {
        return mInput;
    }

    /**
     * Gets editorial language code list.
     *
     * @return The editorial language code list.
     */
    public List<String> getEditorialLanguagesCode() {
        // Returns the internal list itself, not a copy. Changes made by the caller show up in this
        // object.
        return mEditorialLanguagesCode;
    }

    /**
     * Gets origin country code list.
     *
     * @return The origin country code list.
     */
    public List<String> getOriginCountriesCode() {
        return mOriginCountriesCode;
    }

    /**
     * Gets N8 alt name.
     *
     * @return The N8 alt name.
     */
    public String getAltnamesN8() {
        return mAltnamesN8;
    }

    /**
     * Gets full alt name.
     *
     * @return The full alt name.
     */
    public String getAltnamesFull() {
        return mAltnamesFull;
    }

    /**
     * Gets alt name list.
     *
     * @return The alt name list
     */
    public List<String> getAltnamesAlt() {
        // Like the other list getters, this hands out the internal list.
        return mAltnamesAlt;
    }

    /**
     * Gets signal name list.
     *
     * @return The signal name list.
     */
    public List<String> getSignals() {
        return mSignals;
    }

    /**
     * Gets GN channel ID.
     *
     * @return The GN channel ID
     */
    public String getGnChannelId() {
        return mGnChannelId;
    }

    /**
     * Gets channel copyright.
     *
     * @return The channel copyright
     */
    public String getCopyright() {
        return mCopyright;
    }

    /**
     * Gets channel number.
     *
     * @return The channel number
     */
    public String getChNum() {
        return mChNum;
    }

    /**
     * Gets channel logo url.
     *
     * @return The channel logo url
     */
    public String getLogoUrl() {
        return mLogoUrl;
    }

    /**
     * Builder class of {@link MetaFrontChannelInfo}.
     */
    static class Builder {

        /** Channel id */
        private String mChannelId;
        /** Input source */
        private String mInput;
        /** Language code list */
        private List<String> mEditorialLanguagesCode = new ArrayList<String>();
        /** Origin country list */
        private List<String> mOriginCountriesCode = new ArrayList<String>();
        /** N8 alternative name */
        private String mAltnamesN8;
        /** Full alternative name */
        private String mAltnamesFull;
        /** Alternative name list*/
        private List<String> mAltnamesAlt = new ArrayList<String>();
        /** Signal  */
        private List<String> mSignals = new ArrayList<String>();
        /** GN channel ID  */
        private String mGnChannelId;
        /** Channel copyright */
        private String mCopyright;
        /** Channel number */
        private String mChNum;
        /** Channel logo url */
        private String mLogoUrl;

        /**
         * Package-private; all lists start empty and all strings null.
         */
        Builder() {
        }

        /**
         * Sets channel ID.
         *
         * @param channelId The channel ID to be set
         */
        public void setChannelId(final String channelId) {
            mChannelId = channelId;
        }

        /**
         * Sets channel input.
         *
         * @param input The channel input to be set
         */
        public void setInput(final String input) {
            mInput = input;
        }

        /**
         * Adds editorial language code to list.
         *
         * @param editorialLanguagesCode The editorial language code to be added
         */
        public void addEditorialLanguagesCode(final String editorialLanguagesCode) {
            // No filtering: null values and duplicates are both stored in order.
            mEditorialLanguagesCode.add(editorialLanguagesCode);
        }

        /**
         * Adds origin country code to list.
         *
         * @param originCountriesCode The origin country code to be added
         */
        public void addOriginCountriesCode(final String originCountriesCode) {
            // No filtering: null values and duplicates are both stored in order.
            mOriginCountriesCode.add(originCountriesCode);
        }

        /**
         * Sets N8 alt name.
         *
         * @param altnamesN8 The N8 alt name to be set
         */
        public void setAltnamesN8(final String altnamesN8) {
            mAltnamesN8 = altnamesN8;
        }

        /**
         * Sets full alt name.
         *
         * @param altnamesFull The full alt name to be set
         */
        public void setAltnamesFull(final String altnamesFull) {
            mAltnamesFull = altnamesFull;
        }

        /**
         * Adds alt name to list.
         *
         * @param altnamesAlt The alt name to be added
         */
        public void addAltnamesAlt(final String altnamesAlt) {
            // No filtering: null values and duplicates are both stored in order.
            mAltnamesAlt.add(altnamesAlt);
        }

        /**
         * Adds signal name to list.
         *
         * @param signal The signal name to be added
         */
        public void addSignal(final String signal) {
            // No filtering: null values and duplicates are both stored in order.
            mSignals.add(signal);
        }

        /**
         * Sets GN channel ID.
         *
         * @param gnChannelId The GN channel ID to be set
         */
        public void setGnChannelId(final String gnChannelId) {
            mGnChannelId = gnChannelId;
        }

        /**
         * Sets channel copyright.
         *
         * @param copyright The channel copyright to be set
         */
        public void setCopyright(final String copyright) {
            mCopyright = copyright;
        }

        /**
         * Sets channel number.
         *
         * @param chNum The channel number to be set
         */
        public void setChNum(final String chNum) {
            mChNum = chNum;
        }

        /**
         * Sets channel logo url.
         *
         * @param logoUrl The channel logo url to be set
         */
        public void setLogUrl(final String logoUrl) {
            // Stores the value returned by getLogoUrl.
            mLogoUrl = logoUrl;
        }

        /**
         * Builds the MetaFrontChannelInfo object.
         *
         * @return Built MetaFrontChannelInfo object.
         */
        public MetaFrontChannelInfo build() {
            // Each call takes a fresh snapshot, so the builder can build several objects while
            // values are added between calls.
            return new MetaFrontChannelInfo(this);
        }

        /**
         * Clears all set parameter.
         */
        public void clear() {
            // Lists are emptied in place rather than replaced. Objects already built are
            // unaffected because they hold their own copies.
            mChannelId = null;
            mInput = null;
            mEditorialLanguagesCode.clear();
            mOriginCountriesCode.clear();
            mAltnamesN8 = null;
            mAltnamesFull = null;
            mAltnamesAlt.clear();
            mSignals.clear();
            mGnChannelId = null;
            mCopyright = null;
            mChNum = null;
            mLogoUrl = null;
        }
    }
}
