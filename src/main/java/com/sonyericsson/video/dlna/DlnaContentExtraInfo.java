package com.sonyericsson.video.dlna;

import android.content.Context;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.StringConverter;

/**
 * DLNA content extra information class.<br>
 * The values can be null when the content is obtained from any data source which does not support
 * the value.
 *
 */
public final class DlnaContentExtraInfo {

    /**
     * The Builder of the DlnaContentExtraInfo class.<br>
     */
    static final class Builder {
        /**
         * Context, size and downloadable flag are required. The DTCP-IP fields stay null, 0 or
         * false unless setDtcpContentInfo is called.
         */
        private final Context mContext;
        private final long mSize;
        private final boolean mIsDownloadable;
        private String mTitle;
        private String mRecordedTime;
        private String mStationName;
        private String mGenre;
        private String mDtcp1host;
        private String mDtcp1port;
        private String mSeekType;
        private int mDownloadableCount;
        private String mDownloadPath;
        private String mChapterInfoURL;
        private boolean mIsRecording;

        /**
         * Constructor.
         *
         * @param context  the context
         * @param size  size of the content
         * @param isDownloadable downloadable
         */
        Builder(Context context, long size, boolean isDownloadable) {
            mContext = context;
            mSize = size;
            mIsDownloadable = isDownloadable;
        }

        /**
         * Set the values for DTCP-IP content only.
         *
         * @param title  title
         * @param recordedTime recording time
         * @param stationName broadcast station
         * @param genre  genre of the content
         * @param dtcp1host  DTCP-IP host
         * @param dtcp1port  DTCP-IP port
         * @param seekType  type of the seek
         * @param downloadableCount  content downloadable count
         * @param downloadPath  Downloading path
         * @param chapterInfoURL  chapter info url
         * @param isRecording whether recording or not
         * @return Builder class instance
         */
        Builder setDtcpContentInfo(String title, String recordedTime, String stationName,
                String genre, String dtcp1host, String dtcp1port, String seekType,
                int downloadableCount, String downloadPath, String chapterInfoURL, boolean isRecording) {
            // This replaces every DTCP-IP field at once. A second call overwrites all of them,
            // including those passed as null.
            mTitle = title;
            mRecordedTime = recordedTime;
            mStationName = stationName;
            mGenre = genre;
            mDtcp1host = dtcp1host;
            mDtcp1port = dtcp1port;
            mSeekType = seekType;
            mDownloadableCount = downloadableCount;
            mDownloadPath = downloadPath;
            mChapterInfoURL = chapterInfoURL;
            mIsRecording = isRecording;
            return this;
        }

        /**
         * Build and return DlnaContentExtraInfo instance.<br>
         * Do not modify data of this Builder after this method call.<br>
         *
         * @return DlnaContentExtraInfo instance
         */
        DlnaContentExtraInfo build() {
            // Field values are copied into the new instance's final fields, so later Builder
            // changes do not reach it.
            return new DlnaContentExtraInfo(this);
        }
    }

    /**
     * Kept for the lifetime of the instance to resolve the default display strings in the ForView
     * getters.
     */
    private final Context mContext;

    private final long mSize;
    private final boolean mIsDownloadable;

    private final String mTitle;
    private final String mRecordedTime;
    private final String mStationName;
    private final String mGenre;
    private final String mDtcp1host;
    private final String mDtcp1port;
    private final String mSeekType;
    private final int mDownloadableCount;
    private final String mDownloadPath;
    private final String mChapterInfoURL;
    private final boolean mIsRecording;

    private DlnaContentExtraInfo(Builder builder) {
        mContext = builder.mContext;

        mSize = builder.mSize;

        mTitle = builder.mTitle;
        mRecordedTime = builder.mRecordedTime;
        mStationName = builder.mStationName;
        mGenre = builder.mGenre;
        mDtcp1host = builder.mDtcp1host;
        mDtcp1port = builder.mDtcp1port;
        mSeekType = builder.mSeekType;
        mDownloadableCount = builder.mDownloadableCount;
        mDownloadPath = builder.mDownloadPath;
        mIsDownloadable = builder.mIsDownloadable;
        mChapterInfoURL = builder.mChapterInfoURL;
        mIsRecording = builder.mIsRecording;
    }

    /**
     * Returns DTCP1 port.
     *
     * @return DTCP1 port
     */
    public String getDtcp1port() {
        // Held as a string as read from the data source. It may be null.
        return mDtcp1port;
    }

    /**
     * Returns DTCP1 host.
     *
     * @return DTCP1 host
     */
    public String getDtcp1host() {
        return mDtcp1host;
    }

    /**
     * Returns the size of the content.
     *
     * @return the size of the content
     */
    public long getSize() {
        return mSize;
    }

    /**
     * Returns the size of the content.<br>
     * If getSize() returns number larger than 0, the number of the size will be converted to
     * localized format of String.<br>
     * Otherwise returns default String.
     *
     * @return the size of the content
     */
    public String getSizeForView() {
        // Example: a size of 0 or less gives the default text. A positive size is formatted for
        // the current locale. The factory uses 0 when the size is unknown.
        return mSize > 0 ? StringConverter.convertSizeSecondDecimalAlign(mContext, mSize) : mContext
                .getString(R.string.mv_default_video_title_txt);
    }

    /**
     * Returns the title of the content.
     *
     * @return the title of the content
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Returns the recorded time of the content.<br>
     * This value may be null when the item hasn't recorded time.
     *
     * @return the recorded time
     */
    public String getRecordedTime() {
        return mRecordedTime;
    }

    /**
     * Returns the broadcast station of the content.
     *
     * @return the broadcast station
     */
    public String getStationName() {
        return mStationName;
    }

    /**
     * Returns the genre of the content.
     *
     * @return the genre
     */
    public String getGenre() {
        return mGenre;
    }

    /**
     * Returns the genre of the content.<br>
     * If getGenre() returns a non-empty String, this method will return the String.<br>
     * Otherwise returns default String.
     *
     * @return the genre of the content
     */
    public String getGenreForView() {
        // A genre that is null or empty gives the default text.
        return TextUtils.isEmpty(mGenre) ? mContext.getString(R.string.mv_default_video_title_txt)
                : mGenre;
    }

    /**
     * Returns the seek type.
     *
     * @return the seek type
     */
    public String getSeekType() {
        return mSeekType;
    }

    /**
     * Returns the number of times that it can be downloaded.
     *
     * @return number of times that it can be downloaded
     */
    public int getDownloadableCount() {
        // The factory uses 0 when the count is not available. A value of 1 makes the download task
        // ask for confirmation.
        return mDownloadableCount;
    }

    /**
     * Returns the number of times that it can be downloaded.<br>
     * When the count is not larger than 0, returns default String.
     *
     * @return the downloadable count
     */
    public String getDownloadableCountForView() {
        // Example: 2 gives "2", while 0 or -1 give the default text. The already-downloaded
        // message shows this value.
        return (mDownloadableCount > 0) ? Integer.toString(mDownloadableCount) : mContext
                .getString(R.string.mv_default_video_title_txt);
    }

    /**
     * Returns the download path.
     *
     * @return the download path
     */
    public String getDownloadPath() {
        return mDownloadPath;
    }

    /**
     * Returns whether the content is downloadable or not.
     *
     * @return True if the content is downloadable
     */
    public boolean isDownloadable() {
        return mIsDownloadable;
    }

    /**
     * Returns chapter info url.
     *
     * @return chapter info url
     */
    public String getChapterInfoURL() {
        return mChapterInfoURL;
    }

    /**
     * Returns whether the content is being recorded or not.
     *
     * @return the content is being recorded
     */
    public boolean isRecording() {
        return mIsRecording;
    }
}
