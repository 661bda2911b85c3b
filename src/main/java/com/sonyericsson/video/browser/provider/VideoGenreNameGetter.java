/*
 * Maps aggregation Genre values to display strings. Every string is loaded from resources once in
 * the constructor into final fields, so a locale change needs a new instance to show new text.
 */
package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.content.res.Resources;

import com.sonyericsson.video.R;
import com.velnenor.video.aggregation.model.Genre;

/**
 * This class gets display names of Genre enums.
 */
public class VideoGenreNameGetter {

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
     * Constructor.
     * @param context The Context.
     */
    public VideoGenreNameGetter(Context context) {
        // A null context is rejected before any resource is read.
        super();

        if (context == null) {
            throw new IllegalArgumentException("parameter must not be null");
        }

        Resources res = context.getResources();
        mActionSF = res.getString(R.string.mv_my_stream_genre_action_sf_txt);
        mDramaComedy = res.getString(R.string.mv_my_stream_genre_drama_comedy_txt);
        mKids = res.getString(R.string.mv_my_stream_genre_kids_txt);
        mEducation = res.getString(R.string.mv_my_stream_genre_education_txt);
        mHorrorSuspense = res.getString(R.string.mv_my_stream_genre_horror_suspense_txt);
        mScienceTechnology = res.getString(R.string.mv_my_stream_genre_science_technology_txt);
        mDocumentary = res.getString(R.string.mv_my_stream_genre_documentary_txt);
        mSports = res.getString(R.string.mv_my_stream_genre_sports_txt);
        mNews = res.getString(R.string.mv_my_stream_genre_news_txt);
        mMusic = res.getString(R.string.mv_my_stream_genre_music_txt);
        mGames = res.getString(R.string.mv_my_stream_genre_games_txt);
    }

    /**
     * Get Genre name.
     * @param genre The Genre enum.
     * @return the display name of the Genre.
     */
    public String getGenreName(Genre genre) {
        String ret = null;
        // A null genre throws NullPointerException in the switch; a genre with no case below gives
        // null.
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
            // Constant spelled as Genre declares it.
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
                // Do nothing.
                break;
        }
        return ret;
    }
}
