package com.sonyericsson.video.player.controller;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contains video file data.
 */
public final class VideoData implements Parcelable {

    private final int mDuration;
    private final int mWidth;
    private final int mHeight;
    private final boolean mIsLiveContent;
    private final boolean mIsOnlineContent;
    private final int mBookmark;
    private final String mTitle;
    private final String mMimeType;
    private final Uri mContentUri;
    private final int mAudioSessionId;
    private boolean mIsExternalUri;

    /**
     * Constructor that declares each final field specifically.
     *
     * @param duration Duration of the video in milli seconds.
     * @param width Width of the video.
     * @param height Height of the video.
     * @param isLiveContent True if it is a live content.
     * @param isOnlineContent True if it is an online content.
     * @param bookmark The bookmark time where to continue playing in milli seconds.
     * @param title The title text which to be displayed at ActionBar.
     * @param mimeType The mime type of content.
     * @param contentUri The content uri.
     * @param audioSessionId The audio session id used by the video player.
     * @param isExternalUri True if it is an external uri otherwise false.
     */
    public VideoData(final int duration, final int width, final int height,
            final boolean isLiveContent,
            final boolean isOnlineContent, final int bookmark,
            final String title, final String mimeType, final Uri contentUri,
            final int audioSessionId, final boolean isExternalUri) {

        // Values are stored as given and nothing is checked. Title, mime type and Uri may be empty
        // or null, as in the fallback object the controller builds.
        mDuration = duration;
        mWidth = width;
        mHeight = height;
        mIsLiveContent = isLiveContent;
        mIsOnlineContent = isOnlineContent;
        mBookmark = bookmark;
        mTitle = title;
        mMimeType = mimeType;
        mContentUri = contentUri;
        mAudioSessionId = audioSessionId;
        mIsExternalUri = isExternalUri;
    }

    /**
     * @return the duration of the video in milli seconds.
     */
    public int getDuration() {
        return mDuration;
    }

    /**
     * @return the width of the video.
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * @return the height of the video.
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * @return <code>true</code> if it is a live content, <code>false</code> otherwise.
     */
    public boolean isLiveContent() {
        return mIsLiveContent;
    }

    /**
     * @return <code>true</code> if it is an online content, <code>false</code> otherwise.
     */
    public boolean isOnlineContent() {
        return mIsOnlineContent;
    }

    /**
     * @return the bookmark time where to continue playing in milli seconds.
     */
    public int getBookmark() {
        return mBookmark;
    }

    /**
     * @return the title for the content.This is the file name of the content.
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * @return mime type of the content.
     */
    public String getMimeType() {
        return mMimeType;
    }

    /**
     * @return the {@link Uri} to the content.If there is no content the Uri will be null.
     */
    public Uri getContentUri() {
        return mContentUri;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * @return the audio sessions id which controller uses.
     */
    public int getAudioSessionId() {
        return mAudioSessionId;
    }

    /**
     * Field order here is the wire format: three ints, then a boolean array of live, online and
     * external flags, then bookmark, title, mime type, the Uri as a string, and the audio session
     * id. Anything that reads the parcel must read in the same order and parse the Uri back from
     * its string.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(mDuration);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        // The three flags travel as one array, so a reader must read an array of length three in
        // this order.
        boolean[] booleanData = {mIsLiveContent, mIsOnlineContent, mIsExternalUri};
        dest.writeBooleanArray(booleanData);
        dest.writeInt(mBookmark);
        dest.writeString(mTitle);
        dest.writeString(mMimeType);
        dest.writeString(mContentUri != null ? mContentUri.toString() : null);
        dest.writeInt(mAudioSessionId);
    }

    /**
     * @return <code>true</code> if it's an external content, <code>false</code> otherwise.
     */
    public boolean isExternalUri() {
        return mIsExternalUri;
    }
}
