package com.sonyericsson.video.metadata.common;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.sonyericsson.video.scenesearch.SceneInfo;
import com.sonyericsson.video.scenesearch.factory.SceneInfoFactory;

import java.util.Arrays;

/**
 * Metadata for a single video.
 */
public class VideoMetadata extends Metadata implements Parcelable, Cloneable {
    /**
     * -1 marks an unset int or long field and 0 an unset date; toContentValues leaves fields
     * holding these values out.
     */
    private String mMimeType;
    private int mDuration = -1;
    private int mBookmark = -1;
    private long mFileSize = -1;
    private boolean mIsLiveContent = false;
    private boolean mIsCameraContent;
    private boolean mIsPodcastContent;
    private boolean mIsPreloadContent;

    private Uri mUri = null;
    private long mLastPlayedTimestamp = -1;
    /**
     * mFirstExpiration, mExpireDate, mExpireDateLong, mUnavailableTimestamp and mType are never
     * written to a parcel, so an unparcelled copy holds their defaults.
     */
    private long mFirstExpiration;
    private String mExpireDate;
    private long mExpireDateLong;
    private long mUnavailableTimestamp = -1;
    private long mDateLastAccessed = 0;

    /**
     * The date when a video is taken.
     */
    private long mDateTaken = 0;

    private Uri mContentUri = null;

    private Uri mMediaStoreUri = null;

    private Type mType;

    /**
     * Always a private copy or null: setChapterInfo and getChapterInfo both copy the array, so no
     * caller can change it in place.
     */
    private int[] mChapterInfo;
    private SceneInfo mSceneInfo;
    private ChannelInfoMetadata mChannelInfo;
    /**
     * The parent path.
     */
    private String mParentPath;

    /**
     * The track number of the video in current album.
     */
    private int mTrackNumber = -1;

    private int mNumOfAllTracks = -1;

    private long mDateAdded = 0;

    private boolean mIsDrmContent;

    private int mCameraFileType = -1;

    // Metadata for dtcp-ip contents
    private String mDtcpIpRecordDate;
    private String mDtcpIpStationName;
    private String mDtcpIpGenre;

    /**
     * The type of metadata.
     */
    public enum Type {
        /** The metadata type is none */
        NONE,
        /** The type is online */
        ONLINE,
        /** The type is internal */
        INTERNAL,
        /** The type is external */
        EXTERNAL,
        /** The type is progdl */
        PROGDL,
        /** The type is odekake */
        ODEKAKE
    };

    /**
     * Creates an empty metadata.
     */
    public VideoMetadata() {
    }

    /**
     * Ctor.
     * @param uri  The Uri to the database entry.
     * @param title The title of the video.
     */
    public VideoMetadata(final Uri uri, final String title) {
        super(title);
        mUri = uri;
    }

    /**
     * Creates a copy of the metadata existing in a parcel.
     * @param parcel   The parcel containing a metadata.
     * @param metadata The new metadata that should hold the data found in the parcel.
     * @return The metadata passed to this method filled with data from the parcel.
     */
    static VideoMetadata createFromParcel(VideoMetadata metadata, Parcel parcel) {
        // Fields must be read in exactly the order writeToParcel writes them, with the superclass
        // part first; a field added or moved in one method must match in the other, or every later
        // value is read from the wrong bytes.
        Metadata.createFromParcel(metadata, parcel);
        metadata.setBookmark(parcel.readInt());
        metadata.setDuration(parcel.readInt());
        metadata.setFileSize(parcel.readLong());
        metadata.setMimeType(parcel.readString());
        metadata.setPlayTimeStamp(parcel.readLong());
        // Booleans travel as ints, 1 for true and 0 for false; any non-zero value reads back as
        // true.
        metadata.setIsLiveContent(parcel.readInt() != 0);
        metadata.setDateLastAccessed(parcel.readLong());
        metadata.setDateTaken(parcel.readLong());
        // The static Uri.writeToParcel writes a marker for null, so a null Uri reads back as null
        // rather than failing.
        metadata.setUri(Uri.CREATOR.createFromParcel(parcel));
        metadata.setContentUri(Uri.CREATOR.createFromParcel(parcel));
        metadata.setMediaStoreUri(Uri.CREATOR.createFromParcel(parcel));
        metadata.setParentPath(parcel.readString());
        metadata.setTrackNumber(parcel.readInt());
        metadata.setNumOfAllTracks(parcel.readInt());
        metadata.setIsCameraContent(parcel.readInt() != 0);
        metadata.setIsPodcastContent(parcel.readInt() != 0);
        metadata.setIsPreloadContent(parcel.readInt() != 0);
        metadata.setIsDrmContent(parcel.readInt() != 0);
        metadata.setDateAdded(parcel.readLong());

        // -1 means the array was null. A length of 0 gives an empty array, which stays distinct
        // from null. readIntArray needs an array of exactly the length writeIntArray wrote, so the
        // length is sent ahead of the elements.
        int chapterNum = parcel.readInt();
        if (chapterNum > -1) {
            int[] chapterInfo = new int[chapterNum];
            parcel.readIntArray(chapterInfo);
            metadata.setChapterInfo(chapterInfo);
        }
        SceneInfo readSceneInfo = SceneInfoFactory.createFromParcel(parcel);
        metadata.setSceneInfo(readSceneInfo);
        // Read with the class loader of ChannelInfoMetadata so the concrete class can be found; a
        // null written by writeParcelable reads back as null.
        ChannelInfoMetadata channelInfo = (ChannelInfoMetadata)parcel.readParcelable(
                ChannelInfoMetadata.class.getClassLoader());
        metadata.setChannelInfo(channelInfo);
        metadata.setCameraFileType(parcel.readInt());
        metadata.setDtcpIpRecordDate(parcel.readString());
        metadata.setDtcpIpStationName(parcel.readString());
        metadata.setDtcpIpGenre(parcel.readString());
        return metadata;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format that createFromParcel reads back field by field.
        super.writeToParcel(dest, flags);
        dest.writeInt(mBookmark);
        dest.writeInt(mDuration);
        dest.writeLong(mFileSize);
        dest.writeString(mMimeType);
        dest.writeLong(mLastPlayedTimestamp);
        dest.writeInt(mIsLiveContent ? 1 : 0);
        dest.writeLong(mDateLastAccessed);
        dest.writeLong(mDateTaken);
        Uri.writeToParcel(dest, mUri);
        Uri.writeToParcel(dest, mContentUri);
        Uri.writeToParcel(dest, mMediaStoreUri);
        dest.writeString(mParentPath);
        dest.writeInt(mTrackNumber);
        dest.writeInt(mNumOfAllTracks);
        dest.writeInt(mIsCameraContent ? 1 : 0);
        dest.writeInt(mIsPodcastContent ? 1 : 0);
        dest.writeInt(mIsPreloadContent ? 1 : 0);
        dest.writeInt(mIsDrmContent ? 1 : 0);
        dest.writeLong(mDateAdded);
        // A null array is written as length -1 with no elements, so the reader knows to skip
        // readIntArray.
        if (mChapterInfo != null) {
            dest.writeInt(mChapterInfo.length);
            dest.writeIntArray(mChapterInfo);
        } else {
            dest.writeInt(-1);
        }
        SceneInfoFactory.writeToParcel(mSceneInfo, dest);
        dest.writeParcelable(mChannelInfo, flags);
        // Written in the same order as createFromParcel reads them
        dest.writeInt(mCameraFileType);
        dest.writeString(mDtcpIpRecordDate);
        dest.writeString(mDtcpIpStationName);
        dest.writeString(mDtcpIpGenre);
    }

    /**
     * Parcelling starts from an empty metadata, so every field not in the parcel keeps its
     * constructor default.
     */
    public static final Parcelable.Creator<VideoMetadata> CREATOR =
        new Parcelable.Creator<VideoMetadata>() {
        public VideoMetadata createFromParcel(Parcel source) {

            VideoMetadata metadata = new VideoMetadata();
            return VideoMetadata.createFromParcel(metadata, source);
        }

        // The returned array holds only nulls.
        public VideoMetadata[] newArray(int size) {
            return new VideoMetadata[size];
        }
    };

/**
 * Copies the values of the given metadata into this one.
 *
 * @param metadata Metadata object which should be copied.
 */
    public void copy(VideoMetadata metadata) {
            // Uri, SceneInfo and ChannelInfoMetadata references are shared with the source, not
            // duplicated; the chapter array is copied because getChapterInfo returns a copy.
            // mMediaStoreUri, mType and the expiry fields are not copied and keep this object's
            // values.
            super.copy(metadata);
            mBookmark = metadata.getBookmark();
            mDuration = metadata.getDuration();
            mFileSize = metadata.getFileSize();
            mMimeType = metadata.getMimeType();
            mLastPlayedTimestamp = metadata.getPlayTimeStamp();
            mUri = metadata.getUri();
            mUnavailableTimestamp = metadata.getUnavailableTimestamp();
            mDateLastAccessed = metadata.getDateLastAccessed();
            mDateTaken = metadata.getDateTaken();
            mContentUri = metadata.getContentUri();
            mIsLiveContent = metadata.isLiveContent();
            mSceneInfo = metadata.getSceneInfo();
            mParentPath = metadata.getParentPath();
            mTrackNumber = metadata.getTrackNumber();
            mNumOfAllTracks = metadata.getNumOfAllTracks();
            mIsCameraContent = metadata.isCameraContent();
            mIsPodcastContent = metadata.isPodcastContent();
            mIsPreloadContent = metadata.isPreloadContent();
            mIsDrmContent = metadata.isDrmContent();
            mDateAdded = metadata.getDateAdded();
            mChapterInfo = metadata.getChapterInfo();
            mChannelInfo = metadata.mChannelInfo;
            mCameraFileType = metadata.getCameraFileType();
            mDtcpIpRecordDate = metadata.getDtcpIpRecordDate();
            mDtcpIpStationName = metadata.getDtcpIpStationName();
            mDtcpIpGenre = metadata.getDtcpIpGenre();
    }

    @Override
    protected ContentValues toContentValues() {
         ContentValues values = super.toContentValues();

        // Unset values are left out rather than written, so an update built from these values
        // leaves the stored column as it was.
        if (mDuration != -1) {
            values.put("duration", mDuration);
        }
        if (mBookmark != -1) {
            values.put("bookmark", mBookmark);
        }
        if (mFileSize != -1) {
            values.put("file_size", mFileSize);
        }
        if (mMimeType != null) {
            values.put("mime_type", mMimeType);
        }
        // Only the path part is stored; the scheme and authority are dropped.
        if (mUri != null) {
            values.put("uri", mUri.getPath());
        }
        if (mLastPlayedTimestamp != -1) {
            values.put("played_timestamp", mLastPlayedTimestamp);
        }
        // expire_date is always written. A null is replaced by "" and stored back into the field,
        // so getExpireDate returns "" after this call.
        if (mExpireDate == null) {
            mExpireDate = "";
        }
        values.put("expire_date", mExpireDate);
        values.put("expire_date_long", mExpireDateLong);
        // Written even when it still holds -1.
        values.put("unavailable_timestamp", mUnavailableTimestamp);
        if (mDateLastAccessed != 0) {
            values.put("date_last_accessed", mDateLastAccessed);
        }
        if (mParentPath != null) {
            values.put("parent", mParentPath);
        }
        if (mDateAdded != 0) {
            values.put("date_added", mDateAdded);
        }
        return values;
    }

    /**
     * Sets the mime type of the metadata.
     * @param mimeType The mime type to be set.
     */
    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    /**
     * @return The mime type for this video.
     */
    public String getMimeType() {
        return mMimeType;
    }

    /**
     * Sets the duration of the metadata.
     * @param duration The duration to be set.
     */
    public void setDuration(int duration) {
        mDuration = duration;
    }

    /**
     * Duration, -1 if it is undefined.
     * @return Duration for this video
     */
    public int getDuration() {
        return mDuration;
    }

    /**
     * Sets the file size of the metadata.
     * @param fileSize length of the video file
     */
    public void setFileSize(long fileSize) {
        mFileSize = fileSize;
    }

    /**
     * @return length of the video file
     */
    public long getFileSize() {
        return mFileSize;
    }

    /**
     * Sets the bookmark of the metadata.
     * @param bookmark Absolute bookmark value,
     * -1 if undefined ( resume from start )
     */
    public void setBookmark(int bookmark) {
        mBookmark = bookmark;
    }

    /**
     * Absolute bookmark value, -1 if undefined ( resume from start ).
     * @return Bookmark for this video
     */
    public int getBookmark() {
        return mBookmark;
    }

    /**
     * Sets uri for this media
     * @param uri  the uri for this video
     */
    public void setUri(Uri uri) {
        mUri = uri;
    }

    /**
     * @return the uri for this video
     */
    public Uri getUri() {
        return mUri;
    }

    /**
     * Sets content uri for this media.
     * @param uri Content uri for this video.
     */
    public void setContentUri(Uri uri) {
        mContentUri = uri;
    }

    /**
     * @return Content uri for this video.
     */
    public Uri getContentUri() {
        return mContentUri;
    }

    /**
     * -1 means no play time is known.
     */
    public void setPlayTimeStamp(long played) {
        mLastPlayedTimestamp = played;
    }

    /**
     * Playing timestamp, -1 if undefined.
     * @return Last played timestamp for this video
     */
    public long getPlayTimeStamp() {
        return mLastPlayedTimestamp;
    }

    /**
     * Sets whether this media is live content.
     * @param isLiveContent whether this media is live content.
     */
    public void setIsLiveContent(boolean isLiveContent) {
        mIsLiveContent = isLiveContent;
    }

    /**
     * @return Whether this media is live content.
     */
    public boolean isLiveContent() {
        return mIsLiveContent;
    }

    public void setUnavailableTimestamp(long unavailableTimestamp) {
        mUnavailableTimestamp = unavailableTimestamp;
    }

    public long getUnavailableTimestamp() {
        return mUnavailableTimestamp;
    }

    /**
     * Sets the time when this media was last accessed.
     * @param dateLastAccessed
     */
    public void setDateLastAccessed(final long dateLastAccessed) {
        mDateLastAccessed = dateLastAccessed;
    }

    /**
     * @return The time when this media was last accessed.
     */
    public long getDateLastAccessed() {
        return mDateLastAccessed;
    }

    /**
     * Sets the time, when the video was taken.
     */
    public void setDateTaken(final long dateTaken) {
        mDateTaken = dateTaken;
    }

    /**
     * @return The time, when the video was taken.
     */
    public long getDateTaken() {
        return mDateTaken;
    }

    /**
     * Sets the type of the metadata.
     * @param type The type to be set.
     */
    public void setType(Type type) {
        mType = type;
    }

    /**
     * @return The type for this video.
     */
    public Type getType() {
        return mType;
    }

    public void setMediaStoreUri(Uri uri) {
        mMediaStoreUri = uri;
    }

    public Uri getMediaStoreUri() {
        return mMediaStoreUri;
    }

    /**
     * Sets the SceneInfo data for this metadata.
     * @param sceneInfo
     */
    public void setSceneInfo(final SceneInfo sceneInfo) {
        mSceneInfo = sceneInfo;
    }

    /**
     * @return The SceneInfo data.
     */
    public SceneInfo getSceneInfo() {
        return mSceneInfo;
    }

    /**
     * Sets the parent path to this metadata.
     * @param path The path to be set.
     */
    public void setParentPath(final String path) {
        mParentPath = path;
    }

    /**
     * @return The parent path of this metadata.
     */
    public String getParentPath() {
        return mParentPath;
    }

    /**
     * Sets the track number to this metadata.
     * @param trackNumber The track number to be set.
     */
    public void setTrackNumber(final int trackNumber) {
        mTrackNumber = trackNumber;
    }

    /**
     * @return The track number of this metadata.
     */
    public int getTrackNumber() {
        return mTrackNumber;
    }

    /**
     * Sets the max track number to this metadata.
     * @param numOfAllTracks The max track number to be set.
     */
    public void setNumOfAllTracks(final int numOfAllTracks) {
        mNumOfAllTracks = numOfAllTracks;
    }

    /**
     * @return The max track number of this metadata.
     */
    public int getNumOfAllTracks() {
        return mNumOfAllTracks;
    }

    /**
     * Sets a flag to indicate whether it is camera content.
     * @param isCameraContent The flag to be set.
     */
    public void setIsCameraContent(final boolean isCameraContent) {
        mIsCameraContent = isCameraContent;
    }

    /**
     * @return Whether it is camera content.
     */
    public boolean isCameraContent() {
        return mIsCameraContent;
    }

    /**
     * Sets a flag to indicate whether it is podcast.
     * @param isPodcastContent The flag to be set.
     */
    public void setIsPodcastContent(final boolean isPodcastContent) {
        mIsPodcastContent = isPodcastContent;
    }

    /**
     * @return Whether it is podcast.
     */
    public boolean isPodcastContent() {
        return mIsPodcastContent;
    }

    /**
     * Sets a flag to indicate whether it is preload content.
     * @param isPreloadContent The flag to be set.
     */
    public void setIsPreloadContent(final boolean isPreloadContent) {
        mIsPreloadContent = isPreloadContent;
    }

    /**
     * @return Whether it is preload content.
     */
    public boolean isPreloadContent() {
        return mIsPreloadContent;
    }

    /**
     * Sets whether it is drm content or not
     * @param isDrmContent
     */
    public void setIsDrmContent(final boolean isDrmContent) {
        mIsDrmContent = isDrmContent;
    }

    /**
     * @return Whether it is drm content.
     */
    public boolean isDrmContent() {
        return mIsDrmContent;
    }

    public void setDateAdded(final long dateAdded) {
        mDateAdded = dateAdded;
    }

    public long getDateAdded() {
        return mDateAdded;
    }

    /**
     * Adds this class's fields after the superclass lines; chapter, scene and channel info are not
     * listed.
     */
    @Override
    protected void appendMetadata(StringBuffer stringBuffer) {
        super.appendMetadata(stringBuffer);
        stringBuffer.append("\tUri:           ").append(mUri).append("\n");
        stringBuffer.append("\tDuration:      ").append(mDuration).append("\n");
        stringBuffer.append("\tBookmark:      ").append(mBookmark).append("\n");
        stringBuffer.append("\tFile Size:     ").append(mFileSize).append("\n");
        stringBuffer.append("\tMime type:     ").append(mMimeType).append("\n");
        stringBuffer.append("\tUnavailable timestamp    : ").append(mUnavailableTimestamp)
                .append("\n");
        stringBuffer.append("\tDateLastAccessed: ").append(mDateLastAccessed).append("\n");
        stringBuffer.append("\tDateTaken:     ").append(mDateTaken).append("\n");
        stringBuffer.append("\tExpire Date:   ").append(mExpireDate).append("\n");
        stringBuffer.append("\tLast played:   ").append(mLastPlayedTimestamp).append("\n");
        stringBuffer.append("\tIsLiveContent: ").append(mIsLiveContent).append("\n");
        stringBuffer.append("\tContent Uri:   ").append(mContentUri).append("\n");
        stringBuffer.append("\tType:          ").append(mType).append("\n");
        stringBuffer.append("\tMediaStore Uri:").append(mMediaStoreUri).append("\n");
        stringBuffer.append("\tParent Id:     ").append(mParentPath).append("\n");
        stringBuffer.append("\tTrack number:  ").append(mTrackNumber).append("\n");
        stringBuffer.append("\tAll tracks:    ").append(mNumOfAllTracks).append("\n");
        stringBuffer.append("\tIsCameraContent:    ").append(mIsCameraContent).append("\n");
        stringBuffer.append("\tIsPodcastContent:    ").append(mIsPodcastContent).append("\n");
        stringBuffer.append("\tIsPreloadContent:    ").append(mIsPreloadContent).append("\n");
        stringBuffer.append("\tIsDrmContent:    ").append(mIsDrmContent).append("\n");
        stringBuffer.append("\tDateAdded:    ").append(mDateAdded).append("\n");
        stringBuffer.append("\tCameraFileType: ").append(mCameraFileType).append("\n");
        stringBuffer.append("\tDtcpIpRecordDate: ").append(mDtcpIpRecordDate).append("\n");
        stringBuffer.append("\tDtcpIpStationName: ").append(mDtcpIpStationName).append("\n");
        stringBuffer.append("\tDtcpIpGenre: ").append(mDtcpIpGenre).append("\n");
    }

    /**
     * Set expire date for this media.
     * @param expireDate expire date for this media
     */
    public void setExpireDate(final String expireDate) {
        mExpireDate = expireDate;
    }

    /**
     * @return Expire date for this video.
     */
    public String getExpireDate() {
        return mExpireDate;
    }

    /**
     * Set long expire date for this media.
     * @param expireDateLong expire date for this media
     */
    public void setExpireDateLong(final long expireDateLong) {
        mExpireDateLong = expireDateLong;
    }

    /**
     * @return Long expire date for this video.
     */
    public long getExpireDateLong() {
        return mExpireDateLong;
    }

    /**
     * @param firstExpiration the first expiration.
     */
    public void setFirstExpiration(long firstExpiration) {
        mFirstExpiration = firstExpiration;
    }

    /**
     * @return the first expiration.
     */
    public long getFirstExpiration() {
        return mFirstExpiration;
    }

    /**
     * Set chapter information.
     * @param chapterInfo chapter information.
     */
    public void setChapterInfo(int[] chapterInfo) {
        // Copies the array so later changes to the caller's array don't reach this object.
        if (chapterInfo != null) {
            mChapterInfo = Arrays.copyOf(chapterInfo, chapterInfo.length);
        } else {
            mChapterInfo = null;
        }
    }

    /**
     * @return a copy of the chapter information.
     */
    public int[] getChapterInfo() {
        // Returns a fresh copy on each call; changing it has no effect on this metadata.
        return (mChapterInfo != null) ? Arrays.copyOf(mChapterInfo, mChapterInfo.length) : null;
    }

    /**
     * @return ChannelInfoMetadata.
     */
    public ChannelInfoMetadata getChannelInfo() {
        return mChannelInfo;
    }

    public void setChannelInfo(ChannelInfoMetadata channelInfo) {
        mChannelInfo = channelInfo;
    }

    /**
     * @return CameraFileType
     */
    public int getCameraFileType() {
        return mCameraFileType;
    }

    /**
     * Sets camera file type.
     *
     * @param cameraFileType
     */
    public void setCameraFileType(final int cameraFileType) {
        mCameraFileType = cameraFileType;
    }

    /**
     * @return DTCP/IP record date
     */
    public String getDtcpIpRecordDate() {
        return mDtcpIpRecordDate;
    }

    /**
     * Sets DTCP/IP record date
     *
     * @param dtcpIpRecordDate
     */
    public void setDtcpIpRecordDate(final String dtcpIpRecordDate) {
        mDtcpIpRecordDate = dtcpIpRecordDate;
    }

    /**
     * @return DTCP/IP station name
     */
    public String getDtcpIpStationName() {
        return mDtcpIpStationName;
    }

    /**
     * Sets DTCP/IP station name
     *
     * @param dtcpIpStationName
     */
    public void setDtcpIpStationName(final String dtcpIpStationName) {
        mDtcpIpStationName = dtcpIpStationName;
    }

    /**
     * @return DTCP/IP genre
     */
    public String getDtcpIpGenre() {
        return mDtcpIpGenre;
    }

    /**
     * Sets DTCP/IP genre
     *
     * @param dtcpIpGenre
     */
    public void setDtcpIpGenre(final String dtcpIpGenre) {
        mDtcpIpGenre = dtcpIpGenre;
    }
}
