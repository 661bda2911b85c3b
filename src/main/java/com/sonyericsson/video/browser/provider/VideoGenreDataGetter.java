/*
 * Maps Genre values to localized display names and to thumbnail drawables. The constructor reads
 * every genre label from the context's resources once into final fields, and getGenreName returns
 * the cached label. getGenreThumbnailResourceId needs no cached state: it maps several genres onto
 * shared images and falls back to a default image.
 */
package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.content.res.Resources;

import com.sonyericsson.video.R;
import com.velnenor.video.aggregation.model.Genre;

public class VideoGenreDataGetter {

    private final String mActionSF;
    private final String mDramaComedy;
    private final String mKids;
    private final String mEducation;
    private final String mHorrorSuspense;
    private final String mScienceTechnology;
    private final String mDocumentary;
    private final String mSports;
    private final String mNews;
    private final String mMusic;
    private final String mGames;

    /**
     * All labels are resolved here, once, so later lookups never touch resources; they keep the
     * locale the context had at construction.
     */
    public VideoGenreDataGetter(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("parameter must not be null");
        }
        Resources resources = context.getResources();
        mActionSF = resources.getString(R.string.mv_my_stream_genre_action_sf_txt);
        mDramaComedy = resources.getString(R.string.mv_my_stream_genre_drama_comedy_txt);
        mKids = resources.getString(R.string.mv_my_stream_genre_kids_txt);
        mEducation = resources.getString(R.string.mv_my_stream_genre_education_txt);
        mHorrorSuspense = resources.getString(R.string.mv_my_stream_genre_horror_suspense_txt);
        mScienceTechnology = resources
                .getString(R.string.mv_my_stream_genre_science_technology_txt);
        mDocumentary = resources.getString(R.string.mv_my_stream_genre_documentary_txt);
        mSports = resources.getString(R.string.mv_my_stream_genre_sports_txt);
        mNews = resources.getString(R.string.mv_my_stream_genre_news_txt);
        mMusic = resources.getString(R.string.mv_my_stream_genre_music_txt);
        mGames = resources.getString(R.string.mv_my_stream_genre_games_txt);
    }

    /**
     * Returns the cached label for each listed genre and null for any other value. A null genre
     * throws NullPointerException, because a switch on a null enum does.
     */
    public String getGenreName(Genre genre) {
        String ret = null;
        switch (genre) {
            case ACTION_SF:
                ret = mActionSF;
                break;
            case DRAMA_COMEDY:
                ret = mDramaComedy;
                break;
            case KIDS:
                ret = mKids;
                break;
            case EDUCATION:
                ret = mEducation;
                break;
            case HORROR_SUSPENSE:
                ret = mHorrorSuspense;
                break;
            case SCEIENCE_TECHNOLOGY:
                ret = mScienceTechnology;
                break;
            case DOCUMENTARY:
                ret = mDocumentary;
                break;
            case SPORTS:
                ret = mSports;
                break;
            case NEWS:
                ret = mNews;
                break;
            case MUSIC:
                ret = mMusic;
                break;
            case GAMES:
                ret = mGames;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Starts from the default image and replaces it for listed genres. ACTION_SF, HORROR_SUSPENSE
     * and SCEIENCE_TECHNOLOGY share the movie image, KIDS and GAMES share the animation image, and
     * EDUCATION and DOCUMENTARY both get the documentary image. A null genre throws
     * NullPointerException from the switch.
     */
    public int getGenreThumbnailResourceId(Genre genre) {
        int ret = R.drawable.mv_grid_genre_default_image_icn;
        switch (genre) {
            case ACTION_SF:
            case HORROR_SUSPENSE:
            case SCEIENCE_TECHNOLOGY:
                ret = R.drawable.mv_grid_genre_movie_image_icn;
                break;
            case DRAMA_COMEDY:
                ret = R.drawable.mv_grid_genre_tv_series_image_icn;
                break;
            case KIDS:
            case GAMES:
                ret = R.drawable.mv_grid_genre_animation_image_icn;
                break;
            case EDUCATION:
                ret = R.drawable.mv_grid_genre_documentary_image_icn;
                break;
            case DOCUMENTARY:
                ret = R.drawable.mv_grid_genre_documentary_image_icn;
                break;
            case SPORTS:
                ret = R.drawable.mv_grid_genre_sports_image_icn;
                break;
            case NEWS:
                ret = R.drawable.mv_grid_genre_news_image_icn;
                break;
            case MUSIC:
                ret = R.drawable.mv_grid_genre_music_image_icn;
                break;
            default:
                break;
        }
        return ret;
    }
}
