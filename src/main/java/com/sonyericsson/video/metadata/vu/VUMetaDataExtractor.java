/*
 * Fills a VideoMetadata for a VU video from the device rather than from a download: getDownloadUrl
 * and search return null and downloadContributors reports success without doing anything.
 * downloadMetadata sets the expiry date text and value from ExpireDrmAccessor, the title from
 * MetadataRetriever, and the duration and size from the MediaStore row whose data column equals
 * the file path.
 */
package com.sonyericsson.video.metadata.vu;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.sonyericsson.video.metadata.MetadataRetriever;
import com.sonyericsson.video.metadata.common.Metadata;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.metadata.download.DownloadUtils;
import com.sonyericsson.video.metadata.download.MetadataDownloader;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * This class extracts metadata of VU content.
 */
public class VUMetaDataExtractor extends MetadataDownloader {
    /**
     * Constructor
     * @param context context
     */
    public VUMetaDataExtractor(Context context) {
        super(context);
    }

    @Override
    protected String getDownloadUrl() {
        return null;
    }

    @Override
    protected List<Metadata> search(String title, int expectedType) {
        return null;
    }

    @Override
    protected int downloadMetadata(Metadata m) {
        // The caller must pass a VideoMetadata, or the cast throws ClassCastException.
        VideoMetadata metadata = (VideoMetadata)m;

        // Expire Date
        Uri uri = metadata.getUri();
        ExpireLicenseInfo expirInfo = getExpireDrm(uri.toString());
        long expiredate = expirInfo.getExpiryTime();
        // An expiry below 1 (including the default 0) or any error gives empty text, yet the raw
        // value is still stored below, so callers can see 0 or a negative number.
        if (expiredate < 1 || expirInfo.getErrorCode() != 0) {
            metadata.setExpireDate("");
        } else {
            metadata.setExpireDate(getExpireDateString(expiredate));
        }
        metadata.setExpireDateLong(expiredate);

        // Title
        String path = uri.getPath();
        // The title is replaced only when the retriever returns one.
        String title = getTitle(path);
        if (title != null) {
            metadata.setTitle(title);
        }

        // Duration/FileSize
        setFileInfo(metadata, path);
        // Reports success whether or not the title or file lookups found anything.
        return DownloadUtils.RESULT_SUCCESS;
    }

    @Override
    protected int downloadContributors(Metadata m) {
        return DownloadUtils.RESULT_SUCCESS;
    }

    private void setFileInfo(VideoMetadata metadata, String path) {
        Cursor c = null;
        final String[] projection = new String[] {
                MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.Video.VideoColumns.SIZE
        };
        try {
            // sqlEscapeString quotes the path and doubles single quotes, so a name like "it's.mp4"
            // does not break the selection.
            c = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection, MediaStore.Video.VideoColumns.DATA + "="
                            + DatabaseUtils.sqlEscapeString(path), null, null);
            // Only the first matching row is read; with no match, duration and size keep their
            // previous values.
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                int duration = c.getInt(c.getColumnIndex(
                        MediaStore.Video.VideoColumns.DURATION));
                metadata.setDuration(duration);
                long size = c.getLong(c.getColumnIndex(MediaStore.Video.VideoColumns.SIZE));
                metadata.setFileSize(size);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Joins the device's locale date format and time format with a space.
     */
    private String getExpireDateString(long dateValue) {
        Date date = new Date();
        date.setTime(dateValue);
        DateFormat dFormatter = android.text.format.DateFormat.getDateFormat(mContext);
        DateFormat tFormatter = android.text.format.DateFormat.getTimeFormat(mContext);
        String str = dFormatter.format(date) + " " + tFormatter.format(date);
        return str;
    }

    public ExpireLicenseInfo getExpireDrm(String path) {
        ExpireDrmAccessor exrm = new ExpireDrmAccessor(mContext);
        ExpireLicenseInfo ret = exrm.getExpireLicenseInfo(path);
        return ret;
    }

    public String getTitle(String path) {
        MetadataRetriever retriever = new MetadataRetriever();
        return retriever.getTitle(path);
    }
}
