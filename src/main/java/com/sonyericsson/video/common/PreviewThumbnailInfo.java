package com.sonyericsson.video.common;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * A relation of Thumbnail storage Uri &amp; query parameters wrapper class.<br>
 * The thumbnailQueryUri is return(thumbnailColumn) of query(projections, selections).<br>
 * it contain Queryable Uri.<br>
 * selections are Queryable to thumbnailQueryUri.<br>
 * projections are Queryable column of one thumbnail.<br>
 * thumbnailColumn column is thumbnail uri.<br>
 */
public class PreviewThumbnailInfo implements Parcelable {

    private Uri mThumbnailQueryUri;

    private String[] mProjections;

    private String mSelections;

    private String mThumbnailColumn;

    /**
     * A factory Method.<br>
     * @param thumbnailQueryUri Uri that is return(thumbnailColumn) of query().<br>
     * thumbnailQueryUri contain Queryable Uri.<br>
     * @param projections column that is returned by query().<br>
     * @param selection column name and value that is returned by query().<br>
     * @param thumbnailColumn column that is returned by query().<br>
     * @return {@link PreviewThumbnailInfo}.<br>
     * @throws IllegalArgumentException if any param is null.<br>
     */
    public static PreviewThumbnailInfo newInstance(
            Uri thumbnailQueryUri, String[] projections, String selection,
            String thumbnailColumn) {
        return new PreviewThumbnailInfo(thumbnailQueryUri, projections, selection,
                thumbnailColumn);
    }

    private PreviewThumbnailInfo(
            Uri thumbnailQueryUri, String[] projections, String selections,
            String thumbnailColumn) {
        // All four values are required, but empty strings and empty arrays are accepted.
        if (thumbnailQueryUri == null || projections == null || selections == null
                || thumbnailColumn == null) {
            throw new IllegalArgumentException("params must not be null.");
        }
        mThumbnailQueryUri = thumbnailQueryUri;
        // The caller's array is stored as is, not copied.
        mProjections = projections;
        mSelections = selections;
        mThumbnailColumn = thumbnailColumn;
    }

    public PreviewThumbnailInfo(Parcel in) {
        // Fields are read in the same order writeToParcel writes them: uri string, projections,
        // selections, thumbnail column. Changing one side without the other mixes up the values.
        // Unlike newInstance, this constructor does no null checks.
        mThumbnailQueryUri = Uri.parse(in.readString());
        mProjections = in.createStringArray();
        mSelections = in.readString();
        mThumbnailColumn = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor. mThumbnailQueryUri is non-null for
        // instances built by newInstance.
        dest.writeString(mThumbnailQueryUri.toString());
        dest.writeStringArray(mProjections);
        dest.writeString(mSelections);
        dest.writeString(mThumbnailColumn);
    }

    public static final Parcelable.Creator<PreviewThumbnailInfo> CREATOR =
            new Parcelable.Creator<PreviewThumbnailInfo>() {
        @Override
        public PreviewThumbnailInfo createFromParcel(Parcel in) {
            return new PreviewThumbnailInfo(in);
        }

        @Override
        public PreviewThumbnailInfo[] newArray(int size) {
            return new PreviewThumbnailInfo[size];
        }
    };

    /**
     * get thumbnail query uri.
     * @return thumbnail query uri.
     */
    public Uri getQueryUri() {
        return mThumbnailQueryUri;
    }

    /**
     * get query selections.
     * @return  query selections.
     */
    public String getSelections() {
        return mSelections;
    }

    /**
     * get copy of query projection.
     * @return query projection.
     */
    public String[] getProjections() {
        // Returns a copy, so changes a caller makes to the result do not reach the stored
        // projections.
        return Arrays.copyOf(mProjections, mProjections.length);
    }

    /**
     * get the column name of the thumbnail uri.
     * @return thumbnail column name.
     *         for example, when return value is "thumb_uri",
     *         thumbnail uri is obtained by query(queryUri,projections,selections)'s
     *         cursor.getColumnIndex("thumb_uri").
     */
    public String getThumbnailColumn() {
        return mThumbnailColumn;
    }
}
