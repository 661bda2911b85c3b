package com.sonyericsson.video.history.provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.video.aggregation.model.GenreList;

/**
 * Extra parameters for PlaybackHistoryInfoExtras such as last updated, date taken, station name,
 * record date, copyright, expire date, genres or streaming type.
 *
 */
public class PlaybackHistoryInfoExtras implements Parcelable {

    public static final Parcelable.Creator<PlaybackHistoryInfoExtras> CREATOR
    = new Parcelable.Creator<PlaybackHistoryInfoExtras>() {

        @Override
        public PlaybackHistoryInfoExtras[] newArray(int size) {
            return new PlaybackHistoryInfoExtras[size];
        }

        @Override
        public PlaybackHistoryInfoExtras createFromParcel(Parcel source) {
            return new PlaybackHistoryInfoExtras(source);
        }
    };

    /**
     * Streaming type.
     *
     */
    public enum StreamingType {
        /* Do not change the ID! The ids must be stable */
        INVALID(0),
        /**
         * These ids are written into stored extras, so an existing id must never be reused for
         * another type.
         */
        MYSTREAM(1),
        VU_PREVIEW(2),;

        private final int mId;

        private StreamingType(int id) {
            mId = id;
        }

        /**
         * Get the StreamingType ID.
         * <b>This ID must be kept stable!</b>
         * @return The ID.
         */
        public int getId() {
            return mId;
        }

        /**
         * Overloads the generated valueOf(String). An id with no matching constant maps to
         * INVALID, so stored data carrying an unknown id reads back as INVALID instead of failing.
         */
        public static StreamingType valueOf(int streamingTypeId) {
            StreamingType value = INVALID;
            for (StreamingType streamingType : values()) {
                if (streamingType.getId() == streamingTypeId) {
                    value = streamingType;
                    break;
                }
            }
            return value;
        }
    }

    private final long mLastUpdated;
    private final long mDateTaken;
    private final String mStationName;
    private final String mRecordDate;
    private final String mCopyright;
    private final long mExpireDate;
    private final StreamingType mStreamingType;
    private final GenreList mGenres;

    /**
     * Get PlaybackHistoryInfoExtras instance from Byte array for wrapping extras.
     * @param data Byte array to create PlaybackHistoryInfoExtras.
     * @return An instance of PlaybackHistoryInfoExtras, or null if data is null.
     */
    public static PlaybackHistoryInfoExtras createInstance(byte[] data) {
        PlaybackHistoryInfoExtras extras = null;
        if (data != null) {
            // Returns null for null data. unmarshall leaves the read position at the end of the
            // data, so it must be reset to 0 before reading; otherwise every read would start past
            // the data.
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            extras = CREATOR.createFromParcel(parcel);
            parcel.recycle();
        }
        return extras;
    }

    /**
     * Get last updated timestamp.
     * @return Date last updated.
     */
    public long getLastUpdated() {
        return mLastUpdated;
    }

    /**
     * Get date taken.
     * @return Date taken.
     */
    public long getDateTaken() {
        return mDateTaken;
    }

    /**
     * Get station name.
     * @return Station name.
     */
    public String getStationName() {
        return mStationName;
    }

    /**
     * Get record date.
     * @return Record date.
     */
    public String getRecordDate() {
        return mRecordDate;
    }

    /**
     * Get copyright.
     * @return Copyright.
     */
    public String getCopyright() {
        return mCopyright;
    }

    /**
     * Get expire date timestamp.
     * Defaults to 0.
     * @return Expire date.
     */
    public long getExpireDate() {
        return mExpireDate;
    }

    /**
     * Get Streaming type.
     * @return Streaming type.
     */
    public StreamingType getStreamingType() {
        return mStreamingType;
    }

    /**
     * Get genres.
     * @return Genres.
     */
    public GenreList getGenres() {
        return mGenres;
    }

    /**
     * A Builder for PlaybackHistoryInfoExtras.
     */
    public static class Builder {
        private long mLastUpdated;
        private long mDateTaken;
        private String mStationName;
        private String mRecordDate;
        private String mCopyright;
        private long mExpireDate;
        private StreamingType mStreamingType;
        private GenreList mGenres;

        /**
         * Creates an instance of {@link Builder}.
         */
        public Builder() {
            // Defaults for values never set: -1 for both timestamps, 0 for the expire date,
            // INVALID for the streaming type; the strings and genres stay null.
            mLastUpdated = -1;
            mDateTaken = -1;
            mExpireDate = 0;
            mStreamingType = StreamingType.INVALID;
        }

        /**
         * Set last updated.
         * @param dateLastUpdated Date last updated.
         */
        public Builder setLastUpdated(long dateLastUpdated) {
            mLastUpdated = dateLastUpdated;
            return this;
        }

        /**
         * Set date taken.
         * @param dateTaken Date taken.
         */
        public Builder setDateTaken(long dateTaken) {
            mDateTaken = dateTaken;
            return this;
        }

        /**
         * Set station name.
         * @param stationName Station name.
         */
        public Builder setStationName(String stationName) {
            mStationName = stationName;
            return this;
        }

        /**
         * Set record date.
         * @param recordDate Record date.
         */
        public Builder setRecordDate(String recordDate) {
            mRecordDate = recordDate;
            return this;
        }

        /**
         * Set copyright.
         * @param copyright Copyright.
         */
        public Builder setCopyright(String copyright) {
            mCopyright = copyright;
            return this;
        }

        /**
         * Set expire date.
         * @param expireDate Expire date.
         */
        public Builder setExpireDate(long expireDate) {
            mExpireDate = expireDate;
            return this;
        }

        /**
         * Set streaming type.
         * @param streamingType Streaming type.
         */
        public Builder setStreamingType(StreamingType streamingType) {
            mStreamingType = streamingType;
            return this;
        }

        /**
         * Set genres.
         * @param genres Genres.
         */
        public Builder setGenres(GenreList genres) {
            mGenres = genres;
            return this;
        }

        /**
         * Build PlaybackHistoryInfoExtras instance as per set values.
         * @return The build PlaybackHistoryInfoExtras instance.
         */
        public PlaybackHistoryInfoExtras build() {
            return new PlaybackHistoryInfoExtras(this);
        }
    }

    private PlaybackHistoryInfoExtras(Builder builder) {
        mLastUpdated = builder.mLastUpdated;
        mDateTaken = builder.mDateTaken;
        mStationName = builder.mStationName;
        mRecordDate = builder.mRecordDate;
        mCopyright = builder.mCopyright;
        mExpireDate = builder.mExpireDate;
        mStreamingType = builder.mStreamingType;
        mGenres = builder.mGenres;
    }

    private PlaybackHistoryInfoExtras(Parcel in) {
        mLastUpdated = in.readLong();
        mDateTaken = in.readLong();
        mStationName = in.readString();
        mRecordDate = in.readString();
        mCopyright = in.readString();
        mExpireDate = in.readLong();
        mStreamingType = StreamingType.valueOf(in.readInt());
        // Genres are always present in the stream as a size-prefixed byte array, possibly empty,
        // because writeByteArray writes one even when there are no genres.
        byte[] data = readByteArray(in);
        mGenres = GenreList.create(data);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor field for
        // field, or every later value is read from the wrong position.
        dest.writeLong(mLastUpdated);
        dest.writeLong(mDateTaken);
        dest.writeString(mStationName);
        dest.writeString(mRecordDate);
        dest.writeString(mCopyright);
        dest.writeLong(mExpireDate);
        // A null streaming type is written as the INVALID id, so after a round trip it reads back
        // as INVALID, never null.
        if (mStreamingType != null) {
            dest.writeInt(mStreamingType.getId());
        } else {
            dest.writeInt(StreamingType.INVALID.getId());
        }
        writeByteArray(dest, mGenres);
    }

    /**
     * Get byte array of PlaybackHistoryInfoExtras for putting it into BLOB type of database.
     * @return byte[] Byte array of PlaybackHistoryInfoExtras values.
     */
    public byte[] getByteArray() {
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        byte[] data = parcel.marshall();
        parcel.recycle();
        return data;
    }

    /**
     * Reads the int size written by writeByteArray and then the array itself. Parcel.readByteArray
     * needs a destination exactly as long as the stored array, which is why the size is written
     * separately. For three genre bytes the layout is the int 3, followed by the array Parcel
     * writes for those three bytes.
     */
    private byte[] readByteArray(Parcel parcel) {
        final int size = parcel.readInt();
        byte[] data = new byte[size];
        parcel.readByteArray(data);
        return data;
    }

    private void writeByteArray(Parcel parcel, GenreList genres) {
        int size = 0;
        // Null genres, or genres whose getByteArray gives null, are written as a zero-length array
        // so the reader always finds a size followed by an array.
        byte[] data = new byte[size];
        if (genres != null) {
            byte[] tmpData = genres.getByteArray();
            if (tmpData != null) {
                data = tmpData;
            }
        }
        size = data.length;
        parcel.writeInt(size);
        parcel.writeByteArray(data);
    }
}
