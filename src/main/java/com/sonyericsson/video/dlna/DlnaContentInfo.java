package com.sonyericsson.video.dlna;

import android.content.Context;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.DateFormatter;
import com.sonyericsson.video.common.VideoTypeChecker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * DLNA content info class.<br>
 * This class keeps and provides DLNA related content information.<br>
 * Each value should be the same as the value of its server.<br>
 *
 */
public final class DlnaContentInfo {

    /**
     * The Builder of the DlnaContentInfo class.<br>
     */
    static final class Builder {
        /**
         * Values passed to the constructor are final. Duration and the DTCP-IP fields are optional
         * and default to 0 or null.
         */
        private final Context mContext;
        private final String mTitle;
        private final String mClass;
        private final String mMimeType;
        private final String mPath;
        private final String mItemId;
        private final boolean mIsLive;
        private final String mRecordedTime;
        private final String mThumbnailUri;
        private int mDuration;
        private String mPlayerType;
        private String mBroadcaster;
        private String mChannelNumber;
        private String mDownloadMimeType;

        /**
         * Constructor.<br>
         *
         * @param context  the context
         * @param title  title of the content
         * @param cls  class of the content
         * @param mimeType mime type
         * @param path path of the content
         * @param itemId id of the content
         * @param isLive true when it is a live streaming
         * @param recordedTime recording time
         * @param thumbnailUri URI of the thumbnail
         * @param downloadMimeType mime type for download
         */
        Builder(Context context, String title, String cls,
                String mimeType, String path, String itemId,
                boolean isLive, String recordedTime, String thumbnailUri,
                String downloadMimeType) {
            this.mContext = context;
            this.mTitle = title;
            this.mClass = cls;
            this.mMimeType = mimeType;
            this.mPath = path;
            this.mItemId = itemId;
            this.mIsLive = isLive;
            this.mRecordedTime = recordedTime;
            this.mThumbnailUri = thumbnailUri;
            this.mDownloadMimeType = downloadMimeType;
        }

        /**
         * This method sets optional attribute duration.<br>
         *
         * @param duration  duration of the content.
         * @return Builder class instance
         */
        Builder setDuration(int duration) {
            mDuration = duration;
            return this;
        }

        /**
         * This method sets optional DtcpIp content information.<br>
         *
         * @param playerType player type of the content
         * @param broadcaster  content broadcaster
         * @param channelNumber channel number of the content
         * @return Builder class instance
         */
        Builder setDtcpContentInfo(String playerType, String broadcaster, String channelNumber) {
            mPlayerType = playerType;
            mBroadcaster = broadcaster;
            mChannelNumber = channelNumber;
            return this;
        }

        /**
         * Build and return DlnaContentInfo instance.<br>
         * Do not modify data of this Builder after this method call.<br>
         *
         * @return DlnaContentInfo instance
         */
        DlnaContentInfo build() {
            return new DlnaContentInfo(this);
        }
    }

    /**
     * Copies every field, optional ones included, into a new Builder. A changed copy can be built
     * while this instance stays unchanged.
     */
    public Builder buildUpon() {
        Builder ret = new Builder(
                          mContext,
                          mTitle,
                          mClass,
                          mMimeType,
                          mPath,
                          mItemId,
                          mIsLive,
                          mRecordedTime,
                          mThumbnailUri,
                          mDownloadMimeType
                          );
        ret
        .setDuration(mDuration)
        .setDtcpContentInfo(
                mPlayerType,
                mBroadcaster,
                mChannelNumber);
        return ret;
    }

    private final Context mContext;
    private final String mTitle;
    private final String mClass;
    private final String mMimeType;
    private final String mPath;
    private final String mItemId;
    private final boolean mIsLive;
    private final String mRecordedTime;
    private final String mThumbnailUri;
    private final int mDuration;
    private final String mChannelNumber;
    private final String mPlayerType;
    private final String mBroadcaster;
    private final String mDownloadMimeType;

    private DlnaContentInfo(Builder builder) {
        this.mContext = builder.mContext;
        this.mTitle = builder.mTitle;
        this.mClass = builder.mClass;
        this.mMimeType = builder.mMimeType;
        this.mPath = builder.mPath;
        this.mItemId = builder.mItemId;
        this.mIsLive = builder.mIsLive;
        this.mDuration = builder.mDuration;
        this.mRecordedTime = builder.mRecordedTime;
        this.mThumbnailUri = builder.mThumbnailUri;
        this.mPlayerType = builder.mPlayerType;
        this.mBroadcaster = builder.mBroadcaster;
        this.mChannelNumber = builder.mChannelNumber;
        this.mDownloadMimeType = builder.mDownloadMimeType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getCls() {
        return mClass;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public String getPath() {
        return mPath;
    }

    public String getItemId() {
        return mItemId;
    }

    public boolean isLive() {
        return mIsLive;
    }

    public int getDuration() {
        return mDuration;
    }

    public String getRecordedTime() {
        return mRecordedTime;
    }

    public String getThumbnailUri() {
        return mThumbnailUri;
    }

    public String getBroadcaster() {
        return mBroadcaster;
    }

    public String getPlayerType() {
        return mPlayerType;
    }

    public String getChannelNumber() {
        return mChannelNumber;
    }

    /**
     * Empty or null gives the default text. Otherwise the number is filled into the channel
     * string, e.g. "5" into the channel text.
     */
    public String getChannelNumberForView() {
        return TextUtils.isEmpty(mChannelNumber) ? mContext
                .getString(R.string.mv_default_video_title_txt) : mContext.getString(
                        R.string.mv_dlna_channel_txt, mChannelNumber);
    }

    public String getRecordedTimeForView() {
        // Null or empty gives null rather than a default text.
        return TextUtils.isEmpty(mRecordedTime) ? null : formatRecordedTime(mRecordedTime);
    }

    public boolean isDtcpStreamContent() {
        return VideoTypeChecker.isDtcpIpContent(mMimeType);
    }

    public boolean isDtcpDownloadContent() {
        return VideoTypeChecker.isDtcpIpContent(mDownloadMimeType);
    }

    /**
     * Live content counts as DTCP-IP even when neither MIME type is DTCP-IP.
     */
    public boolean isDtcpContent() {
        return isDtcpStreamContent() || isDtcpDownloadContent() || isLive();
    }

    /**
     * First tries a date-time with a 'T' separator, shown as date and time. Then it tries a date
     * alone, shown as a date only. Any other text gives the default value. parse only needs a
     * matching prefix, so trailing text after the seconds still matches the first pattern.
     */
    private String formatRecordedTime(String recordedTime) {
        Date date;
        try {
            // A new formatter is made on each call, since SimpleDateFormat instances are not
            // thread-safe.
            SimpleDateFormat sourceDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // The source text is read as UTC.
            sourceDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = sourceDateFormat.parse(recordedTime);
            return DateFormatter.formatDateAndTime(mContext, date);
        } catch (ParseException parseException) {
            try {
                // Reached when the value has no time part, or no time part in the first pattern's
                // form.
                SimpleDateFormat sourceDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                sourceDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                date = sourceDateFormat.parse(recordedTime);
                return DateFormatter.formatDate(mContext, date);
            } catch (ParseException e) {
                return DateFormatter.getDateDefaultValue();
            }
        }
    }
}
