package com.sonyericsson.video.metadata.common;

import android.net.Uri;

/**
 * Metadata for one episode of a series
 */
public final class EpisodeMetadata implements Cloneable {

    /**
     * Fields are set once in the constructor and there are no setters, so an instance never
     * changes after it is created.
     */
    private final int mSeason;
    private final int mEpisode;
    private final Uri mUri;
    private final String mTitle;

    /**
     * Creates metadata for one episode
     *
     * @param uri Uri of episode
     * @param season The season
     * @param episode The episode
     * @param title Of episode
     */
    public EpisodeMetadata(Uri uri, int season, int episode, String title) {
        mSeason = season;
        mEpisode = episode;
        mUri = uri;
        mTitle = title;
    }

    /**
     * A shallow copy is enough because every field is final, and String and Uri are immutable, so
     * the clone can share them.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Gets season for this episode
     *
     * @return season
     */
    public int getSeason() {
        return mSeason;
    }

    /**
     * Getter for episode title
     *
     * @return title
     */
    public String getEpisodeTitle() {
        return mTitle;
    }

    /**
     * Gets episode number
     *
     * @return episode number
     */
    public int getEpisode() {
        return mEpisode;
    }

    /**
     * Getter for episode uri
     *
     * @return uri
     */
    public Uri getUri() {
        return mUri;
    }
}
