package com.sonyericsson.video.metadata.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Extends WorkMetadata with Series specific support
 */
public class SeriesMetadata extends WorkMetadata {

    /**
     * Creator used by parcel
     */
    public static final Parcelable.Creator<WorkMetadata> CREATOR
    = new Parcelable.Creator<WorkMetadata>() {
        @Override
        public WorkMetadata[] newArray(int size) {
            return new SeriesMetadata[size];
        }

        // Only the WorkMetadata fields are in the parcel. The recreated series has no episode
        // list, so getEpisodes() returns null.
        @Override
        public WorkMetadata createFromParcel(Parcel source) {
            SeriesMetadata seriesMetadata = new SeriesMetadata();
            return WorkMetadata.createFromParcel(seriesMetadata, source);
        }
    };

    private LinkedList<EpisodeMetadata> mEpisodes;

    /**
     * Creates a new empty SeriesMetadata object
     */
    public SeriesMetadata() {
    }

    /**
     * Creates a new SeriesMetadata object
     *
     * @param title Of work
     * @param year Of work
     */
    public SeriesMetadata(String title, int year) {
        super(title, year);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone() copies the base lists deeply but leaves mEpisodes pointing at this
        // object's list. The episode list is rebuilt below, and a null list stays null.
        SeriesMetadata metadata = (SeriesMetadata)super.clone();
        // Create a deep copy of the episodes
        if (mEpisodes != null) {
            LinkedList<EpisodeMetadata> episodes = new LinkedList<EpisodeMetadata>();
            for (EpisodeMetadata episode : mEpisodes) {
                episodes.add((EpisodeMetadata)episode.clone());
            }
            metadata.mEpisodes = episodes;
        }
        return metadata;
    }

    /**
     * Copies parameters from another SeriesMetadata object
     *
     * @param target Series to copy from
     * @throws CloneNotSupportedException When cloning fails
     */
    public void copy(SeriesMetadata target) throws CloneNotSupportedException {
        super.copy(target);

        // The result always has a non-null list, which is empty when the target has no episodes.
        // Each episode is cloned, so later changes to either list do not reach the other.
        LinkedList<EpisodeMetadata> episodes = target.mEpisodes;
        // Copy these deeper since they might change
        this.mEpisodes = new LinkedList<EpisodeMetadata>();
        if (episodes != null) {
            for (EpisodeMetadata episode :episodes) {
                this.mEpisodes.add((EpisodeMetadata)episode.clone());
            }
        }

    }

    /**
     * Setter for episodes entry
     *
     * @param episodeMetadata metadata for a new episode
     */
    public void addEpisode(EpisodeMetadata episodeMetadata) {
        // The list is created lazily, so it stays null until the first episode is added or copy()
        // runs.
        if (mEpisodes == null) {
            mEpisodes = new LinkedList<EpisodeMetadata>();
        }
        mEpisodes.add(episodeMetadata);
    }

    /**
     * Getter for the list of episodes
     *
     * @return A list of episodes
     */
    public List<EpisodeMetadata> getEpisodes() {
        // Returns the internal list itself, not a copy. It may be null.
        return mEpisodes;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(super.toString());

        if (mEpisodes != null) {
            Iterator<EpisodeMetadata> itr = mEpisodes.iterator();
            while (itr.hasNext()) {
                EpisodeMetadata current = itr.next();
                buffer.append("       Episode info\n");
                buffer.append("         Title  : " + current.getEpisodeTitle() + "\n");
                buffer.append("         Season : " + current.getSeason() + "\n");
                buffer.append("         Episode: " + current.getEpisode() + "\n");
                buffer.append("         Uri    : " + current.getUri() + "\n");
            }
        }

        buffer.append(" == Metadata printout =========================================================\n");
        return buffer.toString();
    }
}
