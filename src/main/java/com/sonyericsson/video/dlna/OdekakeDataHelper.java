/*
 * Builds the query pieces and display resources for downloaded ("odekake") recordings held in
 * DtcpIpStore. It supplies a fixed column projection, selections on download_state, and sort
 * orders translated from the user's MediaStore-style setting into the downloads table's column
 * names. createSequencePlaylistSeed combines these into a playlist over downloaded items only. A
 * genre string is matched against a string-array resource to pick a thumbnail drawable, returned
 * either as a decoded Bitmap or as a marshalled ImageResource parcel. Download error codes map to
 * user-facing messages; every member is static and the private constructor prevents instances.
 */
package com.sonyericsson.video.dlna;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sonyericsson.dtcpctrl.DtcpIpStore;
import com.sonyericsson.video.R;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.player.PlaylistSeed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class OdekakeDataHelper {

    /**
     * Selection for downloaded items.
     */
    public final static String DOWNLOADED_ITEMS_SELECTION = "download_state='5'";

    /**
     * Selection for not downloaded items.
     */
    public final static String DOWNLOADABLE_SELECTION =
            "download_state='2' OR "
                    + "download_state='3' OR "
                    + "download_state='4' OR "
                    + "download_state='6' OR "
                    + "download_state='7'";

    /**
     * @see MediaStore.Video.VideoColumns#DEFAULT_SORT_ORDER
     */
    private static final String ODEKAKE_DEFAULT_SORT_ORDER = MediaStore.Video.VideoColumns.TITLE
            + " COLLATE NOCASE";

    /**
     * @see MediaStore.Video.VideoColumns#DEFAULT_SORT_ORDER
     */
    private static final String ODEKAKE_DATE_ADDED_SORT_ORDER_ASC =
            " IS NULL ASC , download_date ASC"; // ascending

    /**
     * @see MediaStore.Video.VideoColumns#DEFAULT_SORT_ORDER
     */
    private static final String ODEKAKE_DATE_ADDED_SORT_ORDER_DESC =
            " IS NULL DESC , download_date DESC"; // descending

    /**
     * Prefixes durations without hours with "00:" so that odekake durations sort correctly.
     */
    private static final String ODEKAKE_DURATION_SORT_ORDER =
            "strftime('%H:%M:%f', (case when duration glob '*:*:*' then duration"
                    + " else '00:'||duration end))";

    // @formatter:off
    private final static List<String> ODEKAKE_DEFAULT_PROJECTION = Collections.unmodifiableList(
            Arrays.asList(
                    "_id",
                    "filepath",
                    "licensepath",
                    "mimetype",
                    "bdr_uri",
                    MediaStore.Video.VideoColumns.TITLE,
                    "record_date",
                    "duration",
                    "is_already_watched",
                    "download_state",
                    "filesize",
                    "channel",
                    "station_name",
                    "genre",
                    "device_name",
                    "odf_filesize",
                    "arib_object_type",
                    "download_date",
                    "resume_point",
                    "result_code"
            ));
    // @formatter:on

    /**
     * Constructor.
     */
    private OdekakeDataHelper() {
        // Do nothing.
    }

    /**
     * Returns default projection.
     *
     * @return default projection.(non-null)
     */
    public static String[] getDefaultProjection() {
        // The list is unmodifiable, so each call copies it into a fresh array that the caller may
        // alter freely.
        return ODEKAKE_DEFAULT_PROJECTION.toArray(
                new String[ODEKAKE_DEFAULT_PROJECTION.size()]);
    }

    /**
     * Creates {@link PlaylistSeed} for odekake sequence playback.
     *
     * @param context {@link Context}
     * @return {@link PlaylistSeed}
     */
    public static PlaylistSeed createSequencePlaylistSeed(final Context context) {
        UserSetting settings = UserSetting.getInstance(context);
        // The stored setting is phrased in MediaStore column names, so it must pass through
        // convertSortOrder before it can be used against the downloads table.
        String sortOrder = settings.getOdekakeSortType().getSortOrder();
        // DOWNLOADED_ITEMS_SELECTION limits the playlist to rows whose download_state is 5; the
        // selection has no placeholders, so its argument array is null.
        return PlaylistSeed.createOdekakeSequencePlaylistSeed(
                DtcpIpStore.EXTERNAL_CONTENT_URI,
                getDefaultProjection(),
                DOWNLOADED_ITEMS_SELECTION, null,
                convertSortOrder(sortOrder),
                0,
                -1);
    }

    /**
     * Fill in the genre thumbnail byte array.
     *
     * @param context {@link Context}
     * @param genre The genre string
     * @return outByteArray byte array of {@link ImageResource}
     */
    public static byte[] getGenreThumbnail(Context context, String genre) {
        Parcelable imageResource;
        Parcel p;
        byte[] outByteArray;
        // The id is always a drawable: the default genre image when nothing matches or the genre
        // is empty.
        int resourceId = getGenreThumbnailResourceId(context, genre);
        imageResource = new ImageResource.Builder().setImageResId(resourceId)
                .build();
        // A pooled Parcel must be recycled after use; marshall copies its bytes out first, so the
        // returned array stays valid after recycle.
        p = Parcel.obtain();
        imageResource.writeToParcel(p, 0);
        outByteArray = p.marshall();
        p.recycle();
        return outByteArray;
    }

    /**
     * Load genre thumbnail for the specified Odekake data.
     *
     * @param context {@link Context}
     * @param dataUri The data uri to load the genre of corresponding Odekake
     * @return Bitmap if the genre is found, null otherwise
     */
    public static Bitmap loadOdekakeGenreThumbnail(final Context context, final Uri dataUri) {
        Cursor cursor = null;
        try {
            ContentResolver provider = context.getContentResolver();
            String[] projection = {
                "genre" /* See getDefaultProjection */
            };
            // The store row is found by comparing its filepath column with the path part of
            // dataUri.
            String selection = "filepath = ?";
            String[] selectionArgs = {
                dataUri.getPath()
            };
            // This overload takes a sort order and a cancellation signal, both null here.
            cursor = provider.query(DtcpIpStore.EXTERNAL_CONTENT_URI, projection,
                    selection, selectionArgs, null, null);
            // Only the first matching row is used; with no row the method falls through and
            // returns null.
            if (cursor != null && cursor.moveToFirst()) {
                // A null or empty genre still yields the default drawable from
                // getGenreThumbnailResourceId.
                String genre = CursorHelper.getString(cursor, "genre");
                int genreResourceId = getGenreThumbnailResourceId(context, genre);
                if (genreResourceId != -1) {
                    return BitmapFactory.decodeResource(context.getResources(), genreResourceId);
                }
            }
        } finally {
            // Runs on both return paths and on exceptions, so the cursor is closed in every case.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Get the resource id of the genre thumbnail.
     *
     * @param context {@link Context}
     * @param genre The genre string
     * @return Resource Id of the thumbnail
     */
    public static int getGenreThumbnailResourceId(Context context, String genre) {
        // Null is rejected up front because the resources of context are needed even for the
        // default drawable.
        if (context == null) {
            throw new IllegalArgumentException("context is not allowed to be null");
        }
        // Holds the string resource id of the matched genre entry, or -1 when none matched, which
        // leads to the default drawable.
        int resId = -1;
        if (!TextUtils.isEmpty(genre)) {
            // For "drama,movie" only "drama" is used; for ",movie" the first token is empty, and
            // an empty token is contained in every entry, so the first array entry matches.
            String[] genreArray = genre.split(",");
            // Only the first of comma separated genres is matched
            TypedArray resIds = context.getResources().obtainTypedArray(R.array.odekake_genres);
            for (int i = 0; i < resIds.length(); i++) {
                String s = resIds.getString(i);
                // Matching is by containment and stops at the first hit, so the order of entries
                // in odekake_genres decides which genre wins.
                if (s.contains(genreArray[0])) {
                    // The entries refer to genre string resources; their ids are what the switch
                    // below compares against.
                    resId = resIds.getResourceId(i, -1);
                    break;
                }
            }
            // TypedArray is a pooled resource and must be recycled once the lookup is done.
            resIds.recycle();
        }

        int resourceId = R.drawable.mv_grid_genre_default_image_icn;
        // Several genres share one image: hobby and welfare show the documentary image, talk show
        // the news image, theater/art and variety the entertainment image.
        switch (resId) {
            case R.string.mv_genre_animation_txt:
                resourceId = R.drawable.mv_grid_genre_animation_image_icn;
                break;
            case R.string.mv_genre_documentary_txt:
            case R.string.mv_genre_hobby_txt:
            case R.string.mv_genre_welfare_txt:
                resourceId = R.drawable.mv_grid_genre_documentary_image_icn;
                break;
            case R.string.mv_genre_drama_txt:
                resourceId = R.drawable.mv_grid_genre_tv_series_image_icn;
                break;
            case R.string.mv_genre_movie_txt:
                resourceId = R.drawable.mv_grid_genre_movie_image_icn;
                break;
            case R.string.mv_genre_music_txt:
                resourceId = R.drawable.mv_grid_genre_music_image_icn;
                break;
            case R.string.mv_genre_news_txt:
            case R.string.mv_genre_talk_show_txt:
                resourceId = R.drawable.mv_grid_genre_news_image_icn;
                break;
            case R.string.mv_genre_sports_txt:
                resourceId = R.drawable.mv_grid_genre_sports_image_icn;
                break;
            case R.string.mv_genre_theater_art_txt:
            case R.string.mv_genre_variety_txt:
                resourceId = R.drawable.mv_grid_genre_entertainment_image_icn;
                break;
        }

        return resourceId;
    }

    /**
     * Get the error message corresponding to the error code.
     *
     * @param context {@link Context}
     * @param errorCode The error code of the download error
     * @return Error message
     */
    public static String getErrorMessage(final Context context, final int errorCode) {
        if (context == null) {
            throw new IllegalArgumentException("context is not allowed to be null");
        }
        // Any code not listed below, for example 3, keeps this unknown-reason message.
        String message = context.getString(R.string.mv_tv_transfer_failed_unknow_reason_txt);
        switch (errorCode) {
            case 2:
                message = context.getString(R.string.mv_tv_transfer_failed_file_already_waiting_txt);
                break;
            case 6:
                message = context.getString(R.string.mv_tv_transfer_failed_memory_full_txt);
                break;
            case 7:
                message = context.getString(R.string.mv_tv_transfer_failed_file_large_txt);
                break;
            case 12:
                message = context.getString(R.string.mv_tv_transfer_failed_wifi_discon_txt);
                break;
        }
        return message;
    }

    /**
     * Converts the sort order to fit the downloads table.
     *
     * @param sortOrder the sort order to convert.
     * @return converted sort order.
     */
    public static String convertSortOrder(String sortOrder) {
        // Null, or an order naming none of the checked columns, falls back to a case-insensitive
        // title sort.
        if (sortOrder != null) {
            // Checks run in this order and the first column found decides the conversion, so an
            // order naming several columns is converted only for the first one tested.
            if (sortOrder.contains(MediaStore.Video.VideoColumns.TITLE)) {
                // The title column has the same name in both tables, so the order comes back
                // unchanged.
                return sortOrder.replaceFirst(MediaStore.Video.VideoColumns.TITLE,
                        MediaStore.Video.VideoColumns.TITLE);

            } else if (sortOrder.contains(MediaStore.Video.VideoColumns.DATE_ADDED)) {
                return convertDateAddedSortOrder(sortOrder);

            } else if (sortOrder.contains("file_size")) {
                // "file_size DESC" becomes "filesize DESC", the downloads table's column name.
                return sortOrder.replaceFirst("file_size",
                        "filesize");

            } else if (sortOrder.contains(MediaStore.Video.VideoColumns.DURATION)) {
                // Stored durations may lack an hours part; the replacement expression pads them
                // with "00:", so "45:30" compares as "00:45:30" against "01:10:00".
                return sortOrder.replaceFirst(MediaStore.Video.VideoColumns.DURATION,
                        ODEKAKE_DURATION_SORT_ORDER);

            } else if (sortOrder.contains("record_date")) {
                // record_date is spelled the same in the downloads table and is kept as is.
                return sortOrder.replaceFirst("record_date",
                        "record_date");
            }
        }
        // Default title order for null or unrecognised input.
        return ODEKAKE_DEFAULT_SORT_ORDER;
    }

    /**
     * Generates {@link MediaStore.Video.Media#DATE_ADDED} sort order for odekake.
     *
     * @param sortOrder {@link MediaStore.Video.Media#DATE_ADDED} sort order.
     * @return {@link MediaStore.Video.Media#DATE_ADDED} sort order for odekake.
     */
    private static String convertDateAddedSortOrder(final String sortOrder) {
        // Traced: "date_added DESC" becomes "download_date DESC", then "download_date IS NULL DESC
        // , download_date DESC".
        String convertedSortOrder = sortOrder.replaceFirst(
                MediaStore.Video.VideoColumns.DATE_ADDED,
                "download_date");
        // In the descending form rows without a download date sort first; the ascending form puts
        // them last, because IS NULL yields 1 for them.
        if (convertedSortOrder.contains("DESC")) {
            convertedSortOrder = convertedSortOrder.replaceFirst("DESC",
                    ODEKAKE_DATE_ADDED_SORT_ORDER_DESC);

        } else if (convertedSortOrder.contains("ASC")) {
            convertedSortOrder = convertedSortOrder.replaceFirst("ASC",
                    ODEKAKE_DATE_ADDED_SORT_ORDER_ASC);
        }
        // When neither direction word is present, only the column name has been swapped.
        return convertedSortOrder;
    }
}
