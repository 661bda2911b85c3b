package com.sonyericsson.video.player;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.sonyericsson.video.common.JsonKey;
import com.sonyericsson.video.metadata.common.VideoUriConverter;

import java.io.IOException;

/**
 * The container for information to Create a Playlist.<br>
 */
public abstract class PlaylistSeedParams {

    /**
     * The constructor with arguments.
     *
     * @param uri The Uri of the content
     * @param mimeType The MIME type of the content
     * @param title The title of the content
     * @param data The data to be temporarily used by the content
     * @param startPosition The setting position that start the content
     *            from beginning
     * @param databaseId The current playing point of the content of database ID
     */
    protected PlaylistSeedParams(final Uri uri, final String mimeType, final String title,
            final String data, final int startPosition, final int databaseId) {

        mUri = uri;
        mMimeType = mimeType;
        mTitle = title;
        mData = data;
        mStartPosition = startPosition;
        mDatabaseId = databaseId;
    }

    /**
     * The constructor with initialized object.<br>
     * The order of reading is shared by a parent.<br>
     * Construct the object based on the parcel that are passed in first.
     *
     * @param source The writing source that contains the original object
     */
    protected PlaylistSeedParams(Parcel source) {

        // Reads in the same order writeToParcel writes, after CREATOR has consumed the leading
        // type int; subclasses read their own fields after this. A null or empty string gives a
        // null Uri.
        String uriStr = source.readString();
        if (TextUtils.isEmpty(uriStr)) {
            mUri = null;
        } else {
            mUri = Uri.parse(uriStr);
        }

        mMimeType = source.readString();
        mTitle = source.readString();
        mData = source.readString();
        mStartPosition = source.readInt();
        mDatabaseId = source.readInt();
    }

    /**
     * The constructor.<br>
     * Construct an object from a given JsonReader.
     * @param reader the JsonReader
     * @param converter the converter
     * @throws IOException when failed read data
     */
    protected PlaylistSeedParams(JsonReader reader, VideoUriConverter converter) throws IOException {

        // Reads the remaining members of an object whose first member was already consumed. It
        // stops at the object's end and leaves endObject to the caller.
        if (reader == null || converter == null) {
            throw new IllegalArgumentException("Arguments must not be null!");
        }

        String name = null;

        Uri uri = null;
        String title = null;
        String mimeType = null;
        String data = null;
        // Absent keys default to start position 0 and database ID -1. updateStartPosition treats
        // -1 as unset.
        int position = 0;
        int dataBaseId = -1;

        while (reader.hasNext()) {

            name = JsonKey.nextName(reader);

            if ("mUri".equals(name)) {

                // writePlaylistSeedParams stores the Uri in relative form, and it is resolved back
                // to absolute here. An empty value gives a null Uri.
                String nextUri = JsonKey.nextString(reader);
                if (TextUtils.isEmpty(nextUri)) {
                    uri = null;
                } else {
                    uri = Uri.parse(converter.getAbsoluteUri(nextUri));
                }

            } else if ("mTitle".equals(name)) {

                title = JsonKey.nextString(reader);

            } else if ("mMimeType".equals(name)) {

                mimeType = JsonKey.nextString(reader);

            } else if ("mData".equals(name)) {

                data = JsonKey.nextString(reader);

            } else if ("mPosition".equals(name)) {

                position = JsonKey.nextInt(reader);

            } else if ("mDatabaseId".equals(name)) {

                dataBaseId = JsonKey.nextInt(reader);

            } else {

                // Unknown keys are skipped so that the loop always reaches the end of the object.
                reader.skipValue();

            }

        }

        /* Set the value */
        mUri = uri;
        mMimeType = mimeType;
        mTitle = title;
        mData = data;
        mStartPosition = position;
        mDatabaseId = dataBaseId;
    }

    /**
     * Get the type ID.<br>
     *
     * @return the type ID
     */
    public abstract int getType();

    /**
     * Returns The Online feature.
     *
     * @return true if this is a online content
     */
    public abstract boolean isOnlineContent();

    /**
     * Returns The Rotation handling process.
     *
     * @return true if rotation is allowed
     */
    public abstract boolean isAllowRotation();

    /**
     * Give the permission/prohibition of screen capture.
     * @param context The application's environment
     * @return true if screen capture is allowed
     */
    public abstract boolean isScreenCaptureAllowed(Context context);

    /**
     * Returns whether the content can sequence playing.<br>
     *
     * @return true if sequence play
     */
    public abstract boolean canSequencePlay();

    public void writeToParcel(Parcel dest, int flags) {

        // Type goes first so that CREATOR can choose the subclass before any field is read. The
        // field order must match the Parcel constructor.
        dest.writeInt(getType()); // type
        // A null Uri is written as a null string and read back as null.
        dest.writeString(mUri == null ? null : mUri.toString());
        dest.writeString(mMimeType);
        dest.writeString(mTitle);
        dest.writeString(mData);
        dest.writeInt(mStartPosition);
        dest.writeInt(mDatabaseId);
    }

    /**
     * @return The Uri. This value can be null.
     */
    public Uri getUri() {
        return mUri;
    }

    /**
     * @return The MIME type
     */
    public String getMimeType() {
        return mMimeType;
    }

    /**
     * @return The title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * @return The data to be temporarily used
     */
    public String getData() {
        return mData;
    }

    /**
     * @return The setting position that start the content from beginning
     */
    public int getStartPosition() {
        return mStartPosition;
    }

    /**
     * @return The current playing point of the content of database ID
     */
    public int getDataBaseId() {
        return mDatabaseId;
    }

    /**
     * Sets the start position and the database ID.<br>
     * If the -1 was set to the newStartPosition, not set.<br>
     *
     * @param newStartPosition The setting position that start the content from
     *            beginning
     * @param originalDatabaseId The database ID
     */
    public void setStartPosition(final int newStartPosition,
            final int originalDatabaseId) {

        // -1 means keep the current start position. The database ID is replaced in every case.
        if (newStartPosition != -1) {
            mStartPosition = newStartPosition;
        }
        mDatabaseId = originalDatabaseId;
    }

    /**
     * Update the position and the data the current position.<br>
     * Not updating DatabaseId and Data if the current value is -1 or empty<br>
     *
     * @param position The position
     * @param databaseId The database ID
     * @param data The data to be temporarily used
     */
    public void updateStartPosition(int position, int databaseId, String data) {

        // Params whose database ID is -1 keep -1; an ID is only replaced here, never added.
        if (mDatabaseId != -1) {
            mDatabaseId = databaseId;
        }

        // Data is replaced only when some is already set; null or empty data stays as it is.
        if (!TextUtils.isEmpty(mData)) {
            mData = data;
        }

        // The position is always replaced, including with -1.
        mStartPosition = position;
    }

    /**
     * Create a playlist from PlaylistSeed information.<br>
     *
     * @param context The context used to process if necessary
     * @return The Created Playlist
     */
    public abstract IPlaylist createPlaylist(Context context);

    /**
     * When are actually overridden in subclasses, save the values to write the
     * PlaylistSeedParams in JsonWriter.<br>
     * There is no need to call the beginObject in this method, and end in
     * JsonWriter.<br>
     * Write the Uri to the type at the head.
     *
     * @param writer The JsonWriter to write
     * @param converter The VideoUriConverter
     * @throws IOException when failed write data
     */
    public void writePlaylistSeedParams(JsonWriter writer, VideoUriConverter converter)
            throws IOException {

        // A null or empty Uri is written as JSON null; otherwise it goes out in the converter's
        // relative form. "mType" must be the first member written, because readPlaylistSeed looks
        // for it only in the first position.
        String uriStr = null;
        if (mUri != null) {
            if (!TextUtils.isEmpty(mUri.toString())) {
                uriStr = converter.getRelativeUri(mUri.toString());
            }
        }

        /* Write the type of the playlist */
        writer.name("mType").value(getType());

        /* Writing the URI */
        writer.name("mUri").value(uriStr);

        /* Writing the title */
        writer.name("mTitle").value(mTitle);

        /* Writing the MIME type */
        writer.name("mMimeType").value(mMimeType);

        /* Writing the data to be temporarily used */
        writer.name("mData").value(mData);

        /* Writing the position */
        writer.name("mPosition").value(mStartPosition);

        /* Writing the database ID */
        writer.name("mDatabaseId").value(mDatabaseId);
    }

    /**
     * Determine whether the seeds forming Playlist.<br>
     *
     * @param params The PlaylistSeedParams to compare
     * @return true if this is same seed params
     */
    final boolean isSameSeedParams(PlaylistSeedParams params) {
        // A null argument never matches.
        if (null == params) {
            return false;
        }

        Uri uri = getUri();
        String mimeType = getMimeType();
        String title = getTitle();
        String data = getData();
        int pos = getStartPosition();
        int id = getDataBaseId();

        // Type is compared before isSameSeedParamsImpl runs, so implementations can cast params to
        // their own class.
        return (getType() == params.getType()
                && isSameUri(uri, params.getUri())
                && isSameString(mimeType, params.getMimeType())
                && isSameString(title, params.getTitle())
                && isSameString(data, params.getData())
                && (pos == params.getStartPosition())
                && (id == params.getDataBaseId())
                && isSameSeedParamsImpl(params));
    }

    /**
     * Determine whether the seeds forming Playlist.<br>
     * This method is called by #isSameSeedParams after the null check and
     * the check of the common parameters.
     *
     * @param params The PlaylistSeedParams to compare
     * @return true if this is same seed params
     */
    abstract protected boolean isSameSeedParamsImpl(PlaylistSeedParams params);

    /**
     * Determine if the specified uri are the same.
     * @param uri1 The uri to compare
     * @param uri2 The uri to compare
     * @return true if same
     */
    protected boolean isSameUri(Uri uri1, Uri uri2) {
        // Two null URIs count as the same.
        if (uri1 == null && uri2 == null) {
            return true;
        } else if (uri1 == null || uri2 == null) {
            return false;
        } else {
            return uri1.equals(uri2);
        }
    }

    /**
     * Determine if the specified string are the same.
     * @param str1 The string to compare
     * @param str2 The string to compare
     * @return true if same
     */
    protected boolean isSameString(String str1, String str2) {
        // Two nulls match, and a null never matches a non-null string.
        return (str1 == null && str2 == null) || (str1 != null && str1.equals(str2));
    }

    /**
     * The Uri of this content.
     */
    private final Uri mUri;
    /**
     * The MIME type of this content.
     */
    private final String mMimeType;
    /**
     * The title of this content.
     */
    private final String mTitle;
    /**
     * The data to be temporarily used
     */
    private String mData;
    /**
     * The setting position that start the content from beginning.
     */
    private int mStartPosition;
    /**
     * The database Id.
     */
    private int mDatabaseId;
}
