package com.sonyericsson.video.metadata.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Model for all metadata connected to video content.
 */
public abstract class WorkMetadata implements Parcelable, Cloneable {

    static final String LOG_TAG = "WorkMetadata";

    private String mTitle = null;
    private String mSynopsis = null;
    private String mPosterUrl = null;
    private String mPosterPath = null;
    /**
     * Unlike actors and directors, genres start as null and are created by the first addGenre().
     */
    private List<String> mGenres;
    private List<ContributorMetadata> mActors = new LinkedList<ContributorMetadata>();
    private List<ContributorMetadata> mDirectors = new LinkedList<ContributorMetadata>();
    private int mYear;
    private String mProviderWorkId = null;
    private long mTimestamp;
    private int mHasMetadata;
    private boolean mOpened;
    private int mWorkId;
    private String mFilename = null;

    /**
     * Creates a new empty WorkMetadata object, this will not create a valid object on its own.
     */
    public WorkMetadata() {
        // Only this constructor sets the id to -1. The title and year constructor leaves it at 0.
        mWorkId = -1;
    }

    /**
     * Creates a new WorkMetadata object, this will not create a valid object on its own.
     *
     * @param title Of work
     * @param year Of work
     */
    public WorkMetadata(String title, int year) {
        mTitle = title;
        mYear = year;
    }

    /**
     * Reads the fields in exactly the order writeToParcel() writes them, so a change to one must
     * be made in the other as well. Filename, poster path and the opened flag are not in the
     * parcel, so they keep their defaults.
     */
    static WorkMetadata createFromParcel(WorkMetadata workMetadata, Parcel source) {
        workMetadata.setWorkId(source.readInt());
        workMetadata.setProviderWorkId(source.readString());
        workMetadata.setTitle(source.readString());
        workMetadata.setYear(source.readInt());
        workMetadata.setSynopsis(source.readString());
        workMetadata.setPosterUrl(source.readString());
        workMetadata.setHasMetadata(source.readInt());

        // readStringList() fills a list supplied by the caller, so one is created first.
        final List<String> genres = new LinkedList<String>();
        source.readStringList(genres);
        workMetadata.setGenres(genres);

        // The ContributorMetadata class loader lets the parceled contributors be instantiated.
        // setActors() appends, and the list is empty on a freshly constructed object.
        Parcelable[] actors =
                source.readParcelableArray(ContributorMetadata.class.getClassLoader());
        workMetadata.setActors(actors);

        Parcelable[] directors =
                source.readParcelableArray(ContributorMetadata.class.getClassLoader());
        workMetadata.setDirectors(directors);

        workMetadata.setTimestamp(source.readLong());

        return workMetadata;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of the writes below is the wire format read back by createFromParcel().
        // Contributors are written as typed arrays because the reader uses readParcelableArray().
        dest.writeInt(mWorkId);
        dest.writeString(mProviderWorkId);
        dest.writeString(mTitle);
        dest.writeInt(mYear);
        dest.writeString(mSynopsis);
        dest.writeString(mPosterUrl);
        dest.writeInt(mHasMetadata);

        dest.writeStringList(mGenres);

        dest.writeParcelableArray(mActors.toArray(new ContributorMetadata[mActors.size()]),
                0);

        dest.writeParcelableArray(mDirectors.toArray(new ContributorMetadata[mDirectors.size()]),
                0);

        dest.writeLong(mTimestamp);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone() copies references only, so the lists are rebuilt below to keep the clone
        // independent of this object.
        WorkMetadata metadata = (WorkMetadata)super.clone();
        // Create a deep copy of the interesting fields

        // Strings are immutable, only copy list structure
        if (mGenres != null) {
            metadata.mGenres = new LinkedList<String>(mGenres);
        }

        if (mActors != null) {
            LinkedList<ContributorMetadata> actors =
                    new LinkedList<ContributorMetadata>();
            // Each contributor is cloned, not just the list, so an edit to a contributor in one
            // copy does not show in the other.
            for (ContributorMetadata actor :mActors) {
                actors.add((ContributorMetadata)actor.clone());
            }
            metadata.mActors = actors;
        }

        if (mDirectors != null) {
            LinkedList<ContributorMetadata> directors =
                    new LinkedList<ContributorMetadata>();
            for (ContributorMetadata director :mDirectors) {
                directors.add((ContributorMetadata)director.clone());
            }
            metadata.mDirectors = directors;
        }

        return metadata;
    }

    /**
     * Copies parameters from another WorkMetadata object
     *
     * @param target WorkMetadata to copy from
     */
    public void copy(WorkMetadata target) {
        // Copies every field except mOpened.
        mTitle = target.getTitle();
        mYear = target.getYear();
        mSynopsis = target.getSynopsis();
        mPosterUrl = target.getPosterUrl();
        mPosterPath = target.getPosterPath();
        // The genre list is shared with the target, not copied, so adding a genre to either object
        // shows in both.
        mGenres  = target.getGenres();

        List<ContributorMetadata> tmpContributors = target.getActors();
        // A null list on the target leaves this object's current actors in place. Otherwise they
        // are replaced by clones.
        if (tmpContributors != null) {
            mActors = new LinkedList<ContributorMetadata>();
            for (ContributorMetadata actor: tmpContributors) {
                try {
                    mActors.add((ContributorMetadata)actor.clone());
                } catch (CloneNotSupportedException e) {
                    Log.w("SemcVideoPlayer", e.getMessage());
                }
            }
        }

        tmpContributors = target.getDirectors();
        if (tmpContributors != null) {
            mDirectors = new LinkedList<ContributorMetadata>();
            for (ContributorMetadata director: tmpContributors) {
                try {
                    mDirectors.add((ContributorMetadata)director.clone());
                } catch (CloneNotSupportedException e) {
                    Log.w("SemcVideoPlayer", e.getMessage());
                }
            }
        }
        mTimestamp = target.getTimestamp();
        mHasMetadata = target.getHasMetadata();
        mWorkId = target.getWorkId();
        mProviderWorkId = target.getProviderWorkId();
        mFilename = target.getFilename();
    }

    /**
     * Setter for title of this work
     *
     * @param title Title of this work
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Getter for title of this work
     *
     * @return The title of this work
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Setter for id of this work
     *
     * @param workId id of this work
     */
    public void setWorkId(int workId) {
        mWorkId = workId;
    }

    /**
     * Getter for id of this work
     *
     * @return The id given to this work by the database
     */
    public int getWorkId() {
        return mWorkId;
    }

    /**
     * Setter for provider id of this work
     *
     * @param id of this work given by the provider
     */
    public void setProviderWorkId(String id) {
        mProviderWorkId = id;
    }

    /**
     * Getter for provider id of this work
     *
     * @return The id given to this work by the content metadata provider
     *         null if unset
     */
    public String getProviderWorkId() {
        return mProviderWorkId;
    }

    /**
     * Setter for the production year
     *
     * @param year Year of work production
     */
    public void setYear(int year) {
        mYear = year;
    }

    /**
     * Getter for year of this work
     *
     * @return The production year of this work, 0 if unset
     */
    public int getYear() {
        return mYear;
    }

    /**
     * Setter for synopsis text
     *
     * @param synopses A synopsis for this work
     */
    public void setSynopsis(String synopses) {
        mSynopsis = synopses;
    }

    /**
     * Getter for synopsis text
     *
     * @return The synopsis text for this work.
     */
    public String getSynopsis() {
        return mSynopsis;
    }

    /**
     * Getter for poster url
     *
     * @return The poster url for this work, null if not available.
     */
    public String getPosterUrl() {
        return mPosterUrl;
    }

    /**
     * Setter for poster url
     *
     * @param posterUrl Url for poster
     */
    public void setPosterUrl(String posterUrl) {
        mPosterUrl = posterUrl;
    }

    /**
     * Setter for the poster path on device
     *
     * @param posterPath local path to poster
     */
    public void setPosterPath(String posterPath) {
        mPosterPath = posterPath;
    }

    /**
     * Getter for poster path on device
     *
     * @return String containing local path to poster
     */
    public String getPosterPath() {
        return mPosterPath;
    }

    /**
     * Add a genre to the existing Genre list
     *
     * @param genre Genre for this work
     */
    public void addGenre(String genre) {
        if (mGenres == null) {
            mGenres = new LinkedList<String>();
        }
        mGenres.add(genre);
    }

    /**
     * Getter for all genres for this work
     *
     * @return A list of genres for this work
     */
    public List<String> getGenres() {
        return mGenres;
    }

    /**
     * Setter for genres
     *
     * @param genres List of genres for this work
     */
    public void setGenres(List<String> genres) {
        this.mGenres = genres;
    }

    /**
     * Setter for actors
     *
     * @param actor that acted in this work
     */
    public void addActor(ContributorMetadata actor) {
        if (mActors == null) {
            mActors = new LinkedList<ContributorMetadata>();
        }
        mActors.add(actor);
    }

    /**
     * Getter for number of contributions for this content
     *
     * @return Number of contributions for this content
     */
    public int getContributorSize() {
        // A null list counts as 0. Example: 3 actors and 1 director give 4.
        int size = 0;
        if (mActors != null) {
            size += mActors.size();
        }
        if (mDirectors != null) {
            size += mDirectors.size();
        }
        return size;
    }

    /**
     * Getter for all actors that acted in this work.
     *
     * @return A list of ContributorMetadata
     */
    public List<ContributorMetadata> getActors() {
        return mActors;
    }

    /**
     * Setter for actors
     *
     * @param actors Parcelable objects to be added as actors
     */
    public void setActors(Parcelable[] actors) {
        // Appends to the current actors rather than replacing them. A null array throws
        // NullPointerException, and an element that is not a ContributorMetadata throws
        // ClassCastException.
        for (Parcelable cm : actors) {
            addActor((ContributorMetadata)cm);
        }
    }

    /**
     * Getter for all directors that directed this work
     *
     * @return A list of ContributorMetadata
     */
    public List<ContributorMetadata> getDirectors() {
        return mDirectors;
    }

    /**
     * Setter for directors
     *
     * @param director for this work
     */
    public void addDirector(ContributorMetadata director) {
        if (mDirectors == null) {
            mDirectors = new LinkedList<ContributorMetadata>();
        }
        mDirectors.add(director);
    }

    /**
     * Setter for directors
     *
     * @param directors Parcelable objects to be added as directors
     */
    public void setDirectors(Parcelable[] directors) {
        // Same rules as setActors(): it appends, and the array must not be null.
        for (Parcelable cm : directors) {
            addDirector((ContributorMetadata)cm);
        }
    }

    /**
     * Setter for timestamp
     *
     * @param timestamp when this work was updated
     */
    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    /**
     * Getter for timestamp
     *
     * @return When this work was updated
     */
    public long getTimestamp() {
        return mTimestamp;
    }

    /**
     * Setter for if a work has been filled with metadata or not
     *
     * @param hasMetadata Flag if a work has been filled with metadata or not
     */
    public void setHasMetadata(int hasMetadata) {
        mHasMetadata = hasMetadata;
    }

    /**
     * Getter for if a work has been filled with metadata or not
     *
     * @return Flag if a work has been filled with metadata or not
     */
    public int getHasMetadata() {
        return mHasMetadata;
    }

    /**
     * Setter for if a work has been opened to play or not.
     *
     * @param opened Flag if a work has been opened to play or not
     */
    public void setOpened(boolean opened) {
        mOpened = opened;
    }

    /**
     * Getter for if a work has been opened to play or not
     *
     * @return opened Flag if a work has been opened to play or not
     */
    public boolean getOpened() {
        return mOpened;
    }

    /**
     * Setter for the filename of work
     *
     * @param filename name of file
     */
    public void setFilename(String filename) {
        mFilename = filename;
    }

    /**
     * Getter for the filename of work
     *
     * @return name of file
     */
    public String getFilename() {
        return mFilename;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        // Opens the banner that subclasses close after adding their own lines.
        buffer.append(" == Metadata printout =========================================================\n");
        buffer.append("    Work info\n");
        buffer.append("       WorkId        : " + mWorkId + "\n");
        buffer.append("       Title         : " + mTitle + "\n");
        buffer.append("       Title in file : " + mFilename + "\n");
        buffer.append("       ProviderWorkId: " + mProviderWorkId + "\n");
        buffer.append("       HasMetadata   : " + mHasMetadata + "\n");
        buffer.append("       Synopsis      : " + mSynopsis + "\n");
        buffer.append("       Poster path   : " + mPosterPath + "\n");
        buffer.append("       Poster url    : " + mPosterUrl + "\n");

        return buffer.toString();
    }

    /**
     * Sorts WorkMetadata whose title matches the specified title (ignoring case)
     * before those that don't match.
     * Otherwise WorkMetadata is sorted by year with NEWEST FIRST.
     */
    public static class NewestWorkFirstComparator implements Comparator<WorkMetadata>,
    Serializable {

        private static final long serialVersionUID = -8421283544092972658L;

        private final String mWorkTitle;


        /**
         * workTitle must not be null, because compare() calls equalsIgnoreCase() on it.
         */
        public NewestWorkFirstComparator(String workTitle) {
            mWorkTitle = workTitle;
        }

        @Override
        public int compare(WorkMetadata first, WorkMetadata second) {

            Integer yearSecond = second.getYear();
            Integer yearFirst = first.getYear();

            // Comparing second to first reverses natural order, so newer years come first.
            // Example: years 2001 and 2005 give a positive result, so the 2005 work sorts first.
            int compare = yearSecond.compareTo(yearFirst);

            // A null work title never matches. When both or neither match, the year order above
            // stands.
            boolean firstMatch = mWorkTitle.equalsIgnoreCase(first.getTitle());
            boolean secondMatch = mWorkTitle.equalsIgnoreCase(second.getTitle());

            if (firstMatch && !secondMatch) {
                compare = -1;
            } else if (!firstMatch && secondMatch) {
                compare = 1;
            }

            return compare;
        }
    }
}
