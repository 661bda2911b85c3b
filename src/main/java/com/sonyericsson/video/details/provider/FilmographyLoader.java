/*
 * Queries a content provider for the works of one contributor and presents each returned row as a
 * list item. openCursor runs the query, keeping only rows whose title is not null, and wraps the
 * result in a DetailsCursorWrapper that exposes LIST_ITEM_PROJECTION instead of the raw columns.
 * The wrapper's overrides build the title, subtitle and sub_text strings from the current row of
 * the wrapped cursor through the private create* helpers. Every other column reads as null or 0.
 */
package com.sonyericsson.video.details.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.details.PropertyBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Query Helper for FilmographyContents.
 */
class FilmographyLoader {
    /**
     * Columns read from the provider; createTitle, createSubtitle and createSubInfo use only the
     * title, series_title, video_production_type and date_original_release columns of these.
     */
    private static final String[] FILMOGRAPHY_PROJECTION = new String[] {
            "_id",
            "contributor_id",
            "title",
            "series_title",
            "video_production_type",
            "date_original_release",
            "id",
    };

    private static final String FILMOGRAPHY_SELECTION =
            "title IS NOT NULL";

    /**
     * Columns the returned cursor exposes to its readers. Only title, subtitle and sub_text can
     * hold a non-null string.
     */
    private static final String[] LIST_ITEM_PROJECTION = new String[] {
            "title",
            "subtitle",
            "thumbnail",
            "thumbnail_scale",
            "action_intent",
            "sub_text",
            "icon",
            "background_color",
    };

    /**
     * Prepended to every title createTitle returns, including the default title.
     */
    private static final String TITLE_PREFIX = "- ";

    private final Context mContext;
    private final String mContributorId;
    private final String mIso3CountryCode;

    /**
     * Creates a FilmographyLoader.
     *
     * @param context the context.
     * @param contributorId the contributor id
     * @param iso3CountryCode the ISO3 country code
     */
    FilmographyLoader(Context context, String contributorId, String iso3CountryCode) {
        mContext = context;
        mContributorId = contributorId;
        mIso3CountryCode = iso3CountryCode;
    }

    /**
     * Returns a cursor with FilmographyContents.
     *
     * @return Filmography Contents cursor. It may be null if fail to open cursor.
     */
    Cursor openCursor() {
        Cursor filmographyCursor = null;
        try {
            String[] countryAry = new String[] {
                mIso3CountryCode,
            };
            // Any exception from the query is caught and logged, leaving the cursor null, so
            // callers must handle a null result.
            filmographyCursor = mContext.getContentResolver().query(
                    getVideoContributorDetailUri(mContributorId),
                    FILMOGRAPHY_PROJECTION,
                    FILMOGRAPHY_SELECTION,
                    countryAry,
                    null);
        } catch (Exception e) {
            Logger.e("Fail to load related contents" + e.getMessage());
        }

        if (filmographyCursor != null) {
            // Each getter override receives a column name from LIST_ITEM_PROJECTION and computes
            // its value from the row the wrapped cursor is on, rather than reading a stored value.
            filmographyCursor = new DetailsCursorWrapper(
                    LIST_ITEM_PROJECTION, filmographyCursor) {
                        @Override
                        String getStringImpl(String columnName) {
                            String result = null;
                            // Columns other than title, subtitle and sub_text fall through and
                            // return null, for example thumbnail and action_intent.
                            if ("title".equals(columnName)) {
                                result = createTitle(getWrappedCursor());
                            } else if ("subtitle".equals(
                                    columnName)) {
                                result = createSubtitle(getWrappedCursor());
                            } else if ("sub_text".equals(columnName)) {
                                result = createSubInfo(getWrappedCursor());
                            }
                            return result;
                        }

                        @Override
                        byte[] getBlobImpl(String columnName) {
                            return null;
                        }

                        @Override
                        long getLongImpl(String columnName) {
                            return 0;
                        }

                        @Override
                        int getIntImpl(String columnName) {
                            // This returns 0 for every column, background_color included.
                            int bgColor = 0;
                            if ("background_color".equals(columnName)) {
                                bgColor = 0;
                            }
                            return bgColor;
                        }

                        @Override
                        float getFloatImpl(String columnName) {
                            return 0;
                        }
            };
        }
        return filmographyCursor;
    }

    /**
     * Creates a URI for VideoContributorDetails.
     *
     * @param gnid The Contributor Id.
     * @return Uri to the VideoContributorsDetails.
     */
    private Uri getVideoContributorDetailUri(String gnid) {
        Uri resultUri = new Uri.Builder()
         .scheme(ContentResolver.SCHEME_CONTENT)
         .authority("com.sonyericsson.video.csx.metafront.metafrontprovider")
         .appendEncodedPath("video_contributor_detail_works")
         .appendEncodedPath(gnid)
         .build();
        return resultUri;
    }

    private String createTitle(Cursor cursor) {
        String title = CursorHelper.getString(
                cursor, "title");
        String seriesTitle = CursorHelper.getString(
                cursor, "series_title");

        String item;
        // The series title takes priority. With series_title "Show" and title "Ep 1" the result is
        // "- Show"; with only title "Film" it is "- Film"; with both empty it is the prefix plus
        // the default video title string.
        if (!TextUtils.isEmpty(seriesTitle)) {
            item = TITLE_PREFIX + seriesTitle;
        } else if (!TextUtils.isEmpty(title)) {
            item = TITLE_PREFIX + title;
        } else {
            String name = mContext.getString(R.string.mv_default_video_title_txt);
            item = TITLE_PREFIX + name;
        }
        return item;
    }

    private String createSubtitle(Cursor cursor) {
        String title = CursorHelper.getString(
                cursor, "title");
        String seriesTitle = CursorHelper.getString(
                cursor, "series_title");

        String subtitle = null;
        // A subtitle appears only when createTitle has used the series title, so the episode title
        // is not lost. Series "Show" with title "Ep 1" gives "Ep 1"; if either value is empty the
        // result is null.
        if (!TextUtils.isEmpty(seriesTitle) && !TextUtils.isEmpty(title)) {
            subtitle = title;
        }
        return subtitle;
    }

    private String createSubInfo(Cursor cursor) {
        String videoProductionType = CursorHelper.getString(
                cursor, "video_production_type");
        String dateOriginalRelease
                = CursorHelper.getString(
                        cursor, "date_original_release");

        String subInfo;
        // When both values are empty the default video title string is used, so sub_text is never
        // null.
        if (TextUtils.isEmpty(videoProductionType)
                && TextUtils.isEmpty(dateOriginalRelease)) {
            subInfo = mContext.getString(R.string.mv_default_video_title_txt);
        } else {
            // Production type comes before release date, and empty values are skipped. If only the
            // type is set, the list holds that one entry.
            List<String> subText = new ArrayList<String>();
            if (!TextUtils.isEmpty(videoProductionType)) {
                subText.add(videoProductionType);
            }
            if (!TextUtils.isEmpty(dateOriginalRelease)) {
                subText.add(dateOriginalRelease);
            }
            subInfo = PropertyBuilder.getCommaDividedString(subText);
        }
        return subInfo;
    }
}
