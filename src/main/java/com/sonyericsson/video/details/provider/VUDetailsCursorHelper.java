package com.sonyericsson.video.details.provider;

import android.database.Cursor;
import android.text.TextUtils;

import com.sonyericsson.video.common.CursorHelper;
import com.velnenor.video.contentplugin.Genre;
import com.velnenor.video.contentplugin.Person;
import com.velnenor.video.contentplugin.PersonList;
import com.velnenor.video.contentplugin.Sku;
import com.velnenor.video.contentplugin.SkuEntitlement;
import com.velnenor.video.contentplugin.SkuList;

import java.util.Iterator;
import java.util.List;

/**
 * A helper class for reading content details from a {@link Cursor}.
 */
final class VUDetailsCursorHelper {

    private VUDetailsCursorHelper() {
    }

    /**
     * Gets the product id.
     *
     * @param cursor The {@link Cursor}.
     * @return The product id. If the product id is not found, it returns null.
     */
    static String getProductId(Cursor cursor) {
        return CursorHelper.getString(cursor, "product_id");
    }

    /**
     * Gets the title of the requested content.
     *
     * @param cursor The {@link Cursor}.
     * @return The title of the requested content. If the title is not found in the cursor,
     *         null is returned.
     */
    static String getTitle(Cursor cursor) {
        return CursorHelper.getString(cursor, "title");
    }

    /**
     * Gets the tv episode number of the requested content.
     *
     * @param cursor The {@link Cursor}.
     * @return The tv episode number. -1 if tv episode number is
     *         not set in the provider.
     */
    static long getTVEpisodeNumber(Cursor cursor) {
        return CursorHelper.getLong(cursor, "tv_episode_number", -1L);
    }

    /**
     * Gets the tv season name of the requested content.
     *
     * @param cursor The {@link Cursor}.
     * @return The tv season name.
     */
    static String getTVSeasonName(Cursor cursor) {
        return CursorHelper.getString(cursor, "tv_season");
    }

    /**
     * Gets the tv season of the requested content.
     *
     * @param cursor The {@link Cursor}.
     * @return The tv season.
     */
    static long getTVSeasonOrder(Cursor cursor) {
        return CursorHelper.getLong(cursor, "tv_season_order", -1L);
    }

    /**
     * Gets the tv series of the requested content.
     *
     * @param cursor The {@link Cursor}.
     * @return The tv series name.
     */
    static String getTVSeriesName(Cursor cursor) {
        return CursorHelper.getString(cursor, "tv_series");
    }

    /**
     * Gets the thumbnail uri of the requested content.
     *
     * @param cursor The {@link Cursor}.
     * @return The thumbnail uri.
     */
    static String getThumbnailUri(Cursor cursor) {
        return CursorHelper.getString(cursor, "thumbnail");
    }

    /**
     * Gets the release year of the requested content.
     *
     * @param cursor The {@link Cursor}.
     * @return The release year.
     */
    static long getReleaseYear(Cursor cursor) {
        // A missing year defaults to 0, not -1 as the TV fields do.
        return CursorHelper.getLong(cursor, "year", 0L);
    }

    /**
     * Gets the rating image url of the requested content.
     *
     * @param cursor The {@link Cursor}.
     * @return The rating image url.
     */
    static String getRatingImageUrl(Cursor cursor) {
        return CursorHelper.getString(cursor, "rating_image");
    }

    /**
     * Gets the legal of the requested content.
     *
     * @param cursor The {@link Cursor}.
     * @return The legal.
     */
    static String getLegal(Cursor cursor) {
        // Never returns null: a missing value becomes an empty string.
        String ret = CursorHelper.getString(cursor, "legal");
        if (ret == null) {
            ret = "";
        }

        return ret;
    }

    /**
     * Gets the description of the requested content.
     *
     * @param cursor The {@link Cursor}.
     * @return The description.
     */
    static String getDescription(Cursor cursor) {
        // Falls back to short_description when description is null or empty. The result is never
        // null.
        String ret = CursorHelper.getString(cursor, "description");
        if (TextUtils.isEmpty(ret)) {
            ret = CursorHelper.getString(cursor, "short_description");
        }

        if (ret == null) {
            ret = "";
        }

        return ret;
    }

    /**
     * Gets the copy right info of the requested content.
     *
     * @param cursor The {@link Cursor}.
     * @return The copy right info.
     */
    static String getCopyRight(Cursor cursor) {
        return CursorHelper.getString(cursor, "copy_right");
    }

    /**
     * Gets the genre list of the requested content.
     *
     * @param cursor The {@link Cursor}.
     * @return The genres.
     */
    static List<String> getGenre(Cursor cursor) {
        List<String> ret = null;

        // Returns null when the blob is absent. The list is decoded only from a blob that is
        // present.
        byte[] bytes = CursorHelper.getBlob(cursor, "genre");
        if (bytes != null) {
            ret = Genre.getGenreList(bytes);
        }

        return ret;
    }

    /**
     * Gets the sku list of the requested content.
     *
     * @param cursor The {@link Cursor}.
     * @return The sku list.
     */
    static List<Sku> getSku(Cursor cursor) {
        List<Sku> ret = null;

        // Returns null when the blob is absent. Otherwise SKUs with an UNKNOWN DRM type are
        // removed before returning, so no caller sees them.
        byte[] bytes = CursorHelper.getBlob(cursor, "sku");
        if (bytes != null) {
            ret = SkuList.getList(bytes);

            Iterator<Sku> iterator = ret.iterator();
            while (iterator.hasNext()) {
                Sku sku = iterator.next();

                List<SkuEntitlement.DrmType> types = sku.getDrmtypes();

                if (types.contains(SkuEntitlement.DrmType.UNKNOWN)) {
                    // Removal goes through the iterator, which avoids a
                    // ConcurrentModificationException during the loop.
                    iterator.remove();
                }
            }
        }

        return ret;
    }

    /**
     * Gets the file size of the requested content.
     *
     * @param cursor The {@link Cursor}.
     * @return The file size, or -1 if not found.
     */
    static long getSize(Cursor cursor) {
        // Decodes the SKU blob again on each call. The first SKU with a positive size wins, and
        // SKUs dropped for UNKNOWN DRM are never considered.
        List<Sku> list = getSku(cursor);

        if (list != null) {
            for (Sku sku : list) {
                long size = sku.getSize();
                if (size > 0) {
                    return size;
                }
            }
        }

        return -1;
    }

    /**
     * Gets duration time of the requested content.
     *
     * @param cursor The {@link Cursor}.
     * @return The duration time, or -1 if not found.
     */
    static long getDuration(Cursor cursor) {
        List<Sku> list = getSku(cursor);

        if (list != null) {
            for (Sku sku : list) {
                // Follows the same rule as getSize: the first positive duration is returned, else
                // -1. Zero and negative values are skipped.
                long size = sku.getDuration();
                if (size > 0) {
                    return size;
                }
            }
        }

        return -1;
    }

    /**
     * Gets the cast of the requested content.
     *
     * @param cursor The {@link Cursor}.
     * @return The cast.
     */
    static List<Person> getCast(Cursor cursor) {
        List<Person> ret = null;

        // Returns null when the blob is absent.
        byte[] bytes = CursorHelper.getBlob(cursor, "cast");
        if (bytes != null) {
            ret = PersonList.getList(bytes);
        }

        return ret;
    }

    /**
     * Gets the crew of the requested content.
     *
     * @param cursor The {@link Cursor}.
     * @return The crew.
     */
    static List<Person> getCrew(Cursor cursor) {
        List<Person> ret = null;

        // Returns null when the blob is absent.
        byte[] bytes = CursorHelper.getBlob(cursor, "crew");
        if (bytes != null) {
            ret = PersonList.getList(bytes);
        }

        return ret;
    }

    /**
     * Gets the score of the requested content.
     *
     * @param cursor The {@link Cursor}.
     * @return The score.
     */
    static float getRatingScore(Cursor cursor, float defaultValue) {

        // Unlike the other getters, this one lets the caller choose the fallback score.
        return CursorHelper.getFloat(cursor, "score", defaultValue);
    }

    /**
     * Gets the TV Network name/Company name.
     * @param cursor The {@link Cursor}.
     * @return The TV Network name/Company name.
     */
    static String getCompanyName(Cursor cursor) {
        // tv_network takes precedence, and company is used when it is null or empty. The result
        // can still be null or empty.
        String company = CursorHelper.getString(cursor, "tv_network");
        if (TextUtils.isEmpty(company)) {
            company = CursorHelper.getString(cursor, "company");
        }
        return company;
    }
}
