package com.sonyericsson.video.player.engine.states;

import android.content.Context;
import android.net.Uri;

/**
 * The data source of the MediaPlayer.
 */
public class DataSource {

    private final Context mContext;

    private final Uri mUri;

    private final long mFileSize;

    private final long mDuration;

    private final String mMimeType;

    /**
     * Values are copied at build time, so later changes to the builder do not affect a built
     * DataSource.
     */
    private DataSource(final Builder builder) {
        mContext = builder.mContext;
        mUri = builder.mUri;
        mFileSize = builder.mFileSize;
        mDuration = builder.mDuration;
        mMimeType = builder.mMimeType;
    }

    /**
     * Gets the URI.
     * @return The URI.
     */
    public Uri getUri() {
        return mUri;
    }

    /**
     * Gets the context.
     * @return The context.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Gets the size of the file.
     * @return The size of the file.
     */
    public long getFileSize() {
        return mFileSize;
    }

    /**
     * Gets the duration.
     * @return The duration.
     */
    public long getDuration() {
        return mDuration;
    }

    /**
     * Gets the MIME type of the file.
     * @return The MIME type.
     */
    public String getMimeType() {
        return mMimeType;
    }

    /**
     * The builder of the DataSource.
     */
    public static class Builder {
        private final Context mContext;

        private final Uri mUri;

        /**
         * -1 stands for an unknown size when setFileSize is never called. Duration defaults to 0
         * and MIME type to null, so an unset duration looks the same as zero.
         */
        private long mFileSize = -1;

        private long mDuration;

        private String mMimeType;

        /**
         * Constructs an object of the Builder.
         * @param context The context.
         * @param uri The URI.
         */
        public Builder(final Context context, final Uri uri) {
            mContext = context;
            mUri = uri;
        }

        /**
         * Sets the file size.
         * @param fileSize The file size.
         * @return The builder of the DataSource.
         */
        public Builder setFileSize(final long fileSize) {
            mFileSize = fileSize;
            return this;
        }

        /**
         * Sets the duration.
         * @param duration The duration.
         * @return The builder of the DataSource.
         */
        public Builder setDuration(final long duration) {
            mDuration = duration;
            return this;
        }

        /**
         * Sets the MIME type of the file.
         * @param mimeType The MIME type of the file.
         * @return The builder of the DataSource.
         */
        public Builder setMimeType(final String mimeType) {
            mMimeType = mimeType;
            return this;
        }

        /**
         * Creates an object of the DataSource.
         * @return An object of the DataSource.
         */
        public DataSource build() {
            // Nulls are checked here, not in the Builder constructor. A Builder with null values
            // can be configured but never built.
            if (mContext == null || mUri == null) {
                throw new IllegalArgumentException(
                        "DataSource can not be created with null values.");
            }
            return new DataSource(this);
        }
    }
}
