package com.sonyericsson.video.metadata.common;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.sonyericsson.video.common.Logger;

import java.io.Serializable;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class is a data container class for the metadata of a video. It has not
 * support for notifications or other functionality. Access to the fields is
 * done through the getters/setters or though the database cursors
 */
public class Metadata implements Parcelable, Cloneable {

    /**
     * The database id
     */
    private int mDatabaseId = -1;

    /**
     * The "unique" id of the provider
     */
    private String mProviderId = null;

    /**
     * The title of the video
     */
    private String mTitle = null;

    /**
     * The year of the video
     */
    private int mYear;

    /**
     * The video width
     */
    private int mWidth = -1;

    /**
     * The video height
     */
    private int mHeight = -1;

    /**
     * The video synopsis
     */
    private String mSynopsis = null;

    /**
     * The url to the poster
     */
    private String mPosterUrl = null;

    /**
     * The local path to the poster
     */
    private String mPosterPath = null;

    /**
     * The time stamp of the metadata
     */
    private long mMetadataTimestamp;

    /**
     * The provider state for the metadata (i.e. provider specific)
     */
    private int mHasMetadata;

    /**
     * List of Strings representing the genres for a video
     */
    private List<String> mGenres = null;

    /**
     * List of the actors for a video
     */
    private List<ContributorMetadata> mActors = new LinkedList<ContributorMetadata>();

    /**
     * List of the directors for a video
     */
    private List<ContributorMetadata> mDirectors = new LinkedList<ContributorMetadata>();

    /**
     * A class to sort metadata based on title and then on year. Matches with
     * complete title will be first, then newest matches
     */
    public static class NewestMetadataFirstComparator implements
            Comparator<Metadata>, Serializable {
        /**
         * Title match outranks year. A case-insensitive full match of the expected title sorts
         * before any non-match, whatever the year. Among entries that all match, or all don't, the
         * newest year comes first. For example, with "Alien" expected, Alien/1979 sorts before
         * Aliens/1986. Alien/2003 sorts before Alien/1979.
         */
        private static final long serialVersionUID = -8421283544092972658L;

        private final String mExpectedTitle;

        /**
         * Creates a comparator that sorts on year
         * @param title The expected title to be found. Will influence the
         *            sorting if a video has the same complete title
         */
        public NewestMetadataFirstComparator(String title) {
            mExpectedTitle = title;
        }

        @Override
        public int compare(Metadata object1, Metadata object2) {
            int older;
            int newer;
            newer = object2.getYear();
            older = object1.getYear();
            // Comparing object2's year to object1's gives descending order. For object1 = 1979 and
            // object2 = 2003 the result is positive, so object1 sorts after object2.
            int res = Integer.valueOf(newer).compareTo(Integer.valueOf(older));
            // The expected title must be non-null, or this call throws. A metadata with a null
            // title never counts as a match, since equalsIgnoreCase(null) is false.
            boolean t1 = mExpectedTitle.equalsIgnoreCase(object1.getTitle());
            boolean t2 = mExpectedTitle.equalsIgnoreCase(object2.getTitle());
            // Only a one-sided match overrides the year result. When both or neither match, the
            // year ordering stands.
            if (t1 && !t2) {
                res = -1;
            } else if (!t1 && t2) {
                res = 1;
            }
            return res;
        }
    }

    /**
     * protected constructor to prevent instantiations
     * up to inheriting classes
     */
    protected Metadata() {
    }

    /**
     * Default constructor
     * @param title The video title
     */
    public Metadata(String title) {
        mDatabaseId = -1;
        mTitle = title;
    }

    /**
     * Fill the passed Metadata object from the passed Parcel
     * @param metadata The object to fill
     * @param source The parcel to read the data from.
     */
    static Metadata createFromParcel(Metadata metadata, Parcel source) {
        // The caller passes the instance to fill, so any Metadata object, including a subclass,
        // can be populated. The parcel is left positioned just after the directors. The read order
        // must mirror writeToParcel exactly: id, provider id, title, year, synopsis, poster url,
        // has-metadata, timestamp, width, height, genres, actors, directors.
        metadata.setDatabaseId(source.readInt());
        metadata.setProviderId(source.readString());
        metadata.setTitle(source.readString());
        metadata.setYear(source.readInt());
        metadata.setSynopsis(source.readString());
        metadata.setPosterUrl(source.readString());
        metadata.setHasMetadata(source.readInt());
        metadata.setMetadataTimestamp(source.readLong());
        metadata.setWidth(source.readInt());
        metadata.setHeight(source.readInt());

        // readStringList fills the list it is given. A fresh list is passed, so the genres are
        // never null after unparceling.
        LinkedList<String> genreList = new LinkedList<String>();
        source.readStringList(genreList);
        metadata.setGenres(genreList);
        // setActors and setDirectors append rather than replace. On a freshly built object the
        // lists start empty, so the result holds exactly the parceled contributors. The
        // ContributorMetadata class loader lets the array elements be found and recreated.
        metadata
                .setActors(source
                        .readParcelableArray(ContributorMetadata.class
                                .getClassLoader()));
        metadata.setDirectors(source
                .readParcelableArray(ContributorMetadata.class
                        .getClassLoader()));
        return metadata;
    }

    /**
     * Used with CREATOR in order to create Metadata
     */
    public static final Creator<Metadata> CREATOR = new Creator<Metadata>() {
        @Override
        public Metadata[] newArray(int size) {
            return new Metadata[size];
        }

        @Override
        public Metadata createFromParcel(Parcel source) {
            // The protected no-arg constructor is enough here because every parceled field is set
            // from the source.
            Metadata metadata = new Metadata();
            return Metadata.createFromParcel(metadata, source);
        }
    };

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the parcel layout. Every write here has a read in the same position in
        // createFromParcel, so add, remove or reorder fields on both sides together.
        dest.writeInt(mDatabaseId);
        dest.writeString(mProviderId);
        dest.writeString(mTitle);
        dest.writeInt(mYear);

        dest.writeString(mSynopsis);
        dest.writeString(mPosterUrl);

        dest.writeInt(mHasMetadata);
        dest.writeLong(mMetadataTimestamp);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);

        dest.writeStringList(mGenres);

        // The lists are written as typed arrays so they come back through readParcelableArray.
        // Each element is written with flags 0.
        dest.writeParcelableArray(mActors.toArray(
                new ContributorMetadata[mActors.size()]),
                0);
        dest.writeParcelableArray(mDirectors.toArray(
                new ContributorMetadata[mDirectors.size()]),
                0);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies references only. The lists are then replaced with new ones so the
        // clone can be changed without affecting this object. Contributors are cloned one by one,
        // while genre strings are shared because Strings are immutable.
        Metadata metadata = (Metadata)super.clone();
        if (mGenres != null) {
            metadata.mGenres = new LinkedList<String>(mGenres);
        }
        if (mActors != null) {
            LinkedList<ContributorMetadata> actors = new LinkedList<ContributorMetadata>();
            for (ContributorMetadata actor : mActors) {
                actors.add((ContributorMetadata)actor.clone());
            }
            metadata.mActors = actors;
        }
        if (mDirectors != null) {
            LinkedList<ContributorMetadata> directors = new LinkedList<ContributorMetadata>();
            for (ContributorMetadata director : mDirectors) {
                directors.add((ContributorMetadata)director.clone());
            }
            metadata.mDirectors = directors;
        }
        return metadata;
    }

    /**
     * Copy the passed metadata to this object. Actors and directors are
     * cloned, the genre list is shared
     * @param metadata The metadata to copy data from
     */
    public void copy(Metadata metadata) {
        // Unlike clone, this shares the genre list by reference, so changing one object's genres
        // changes the other's. Actors and directors are replaced only when the source list is
        // non-null. Otherwise this object's current lists are kept.
        mDatabaseId = metadata.getDatabaseId();
        mProviderId = metadata.getProviderId();
        mTitle = metadata.getTitle();
        mYear = metadata.getYear();
        mWidth = metadata.getWidth();
        mHeight = metadata.getHeight();
        mSynopsis = metadata.getSynopsis();
        mPosterUrl = metadata.getPosterUrl();
        mPosterPath = metadata.getPosterPath();
        mMetadataTimestamp = metadata.getTimestamp();
        mHasMetadata = metadata.getHasMetadata();
        mGenres = metadata.getGenres();

        List<ContributorMetadata> actors = metadata.getActors();
        if (actors != null) {
            mActors = new LinkedList<ContributorMetadata>();
            for (ContributorMetadata actor : actors) {
                try {
                    mActors.add((ContributorMetadata)actor.clone());
                } catch (CloneNotSupportedException e) {
                    // ContributorMetadata implements Cloneable, so this is not expected to happen.
                    // If it did, that contributor would be logged and left out of the copy.
                    Logger.w(e.getMessage());
                }
            }
        }

        List<ContributorMetadata> directors = metadata.getDirectors();
        if (directors != null) {
            mDirectors = new LinkedList<ContributorMetadata>();
            for (ContributorMetadata director : directors) {
                try {
                    mDirectors.add((ContributorMetadata)director.clone());
                } catch (CloneNotSupportedException e) {
                    Logger.w(e.getMessage());
                }
            }
        }
    }

    /**
     * Flattens the metadata into ContentValues with fixed column keys. The "poster" key takes the
     * local path, not the url. Lists are spread over indexed keys plus a count key.
     */
    protected ContentValues toContentValues() {
        ContentValues metadata = new ContentValues();

        metadata.put("_id", mDatabaseId);
        metadata.put("title", mTitle);
        metadata.put("year", mYear);
        metadata.put("synopsis", mSynopsis);
        metadata.put("poster", mPosterPath);

        metadata.put("metadata_timestamp", mMetadataTimestamp);
        metadata.put("has_metadata", mHasMetadata);

        metadata.put("provider_id", mProviderId);
        metadata.put("height", mHeight);
        metadata.put("width", mWidth);

        List<String> genres = getGenres();
        if (genres != null) {
            int size = genres.size();
            // The count and indexed genre keys are added only for a non-empty list. A missing
            // key_genre_count therefore means no genres.
            if (size > 0) {
                loadGenresValues(genres, size, metadata);
            }
        }

        int contributorSize = getContributorSize();
        if (contributorSize > 0) {
            loadContributorsValues(contributorSize, metadata);
        }
        return metadata;
    }

    /**
     * Load genres values
     * @param genres The genre list
     * @param size The size of the list
     * @param metadata The ContentValues where the genres will be added
     */
    private void loadGenresValues(List<String> genres, int size, ContentValues metadata) {
        // Example: genres [Drama, Comedy] give key_genre_count = 2, genre_name0 = Drama and
        // genre_name1 = Comedy.
        metadata.put("key_genre_count", size);

        final String genreNameAttribute = "genre_name";
        for (int i = 0; i < size; i++) {
            metadata.put(genreNameAttribute + i, genres.get(i));
        }
    }

    /**
     * Load contributors values
     * @param size The size of the contributors
     * @param metadata The ContentValues where the contributors will be added
     */
    private void loadContributorsValues(int size, ContentValues metadata) {
        // The count covers actors plus directors, and contributor_type is 0 for an actor and 1 for
        // a director. Example: 2 actors and 1 director give key_contributor_count = 3. Indexes 0
        // and 1 are actors with type 0, and index 2 is the director with type 1.
        metadata.put("key_contributor_count", size);

        final String contributorNameAttribute = "contributor_name";
        final String contributorTypeAttribute = "contributor_type";
        final String contributorThumbnailAttribute = "contributor_thumbnail";
        final String contributorIdAttribute = "contributor_id";

        List<ContributorMetadata> actors = getActors();
        List<ContributorMetadata> directors = getDirectors();

        // If actors is null this stays 0, so the directors then start at index 0.
        int nbrOfActors = 0;
        if (actors != null) {
            nbrOfActors = actors.size();
            for (int i = 0; i < nbrOfActors; i++) {
                metadata.put(contributorNameAttribute + i, actors.get(i).getName());
                metadata.put(contributorTypeAttribute + i, 0);
                metadata.put(contributorThumbnailAttribute + i, actors.get(i).getThumbnail());
                metadata.put(contributorIdAttribute + i, actors.get(i).getId());
            }
        }

        // Directors are numbered after the actors
        if (directors != null) {
            int nbrOfDirectors = directors.size();
            for (int i = 0; i < nbrOfDirectors; i++) {
                metadata.put(contributorNameAttribute + (i + nbrOfActors), directors.get(i).getName());
                metadata.put(contributorTypeAttribute + (i + nbrOfActors), 1);
                metadata.put(contributorThumbnailAttribute + (i + nbrOfActors), directors.get(i).getThumbnail());
                metadata.put(contributorIdAttribute + (i + nbrOfActors), directors.get(i).getId());
            }
        }
    }

    /**
     * Set the video title
     * @param title The video title
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Returns the video title
     * @return The video title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Set the video id in the database
     * @param id The video id in the database
     */
    public void setDatabaseId(int id) {
        mDatabaseId = id;
    }

    /**
     * Returns the video id in the database
     * @return The video id in the database
     */
    public int getDatabaseId() {
        return mDatabaseId;
    }

    /**
     * Set the id of the metadata provider for the video
     * @param providerId The id of the metadata provider for the video
     */
    public void setProviderId(String providerId) {
        mProviderId = providerId;
    }

    /**
     * Returns the id of the metadata provider for the video
     * @return The id of the metadata provider for the video
     */
    public String getProviderId() {
        return mProviderId;
    }

    /**
     * Set the year of the video
     * @param year The year of the video
     */
    public void setYear(int year) {
        mYear = year;
    }

    /**
     * Returns the year of the video
     * @return The year of the video
     */
    public int getYear() {
        return mYear;
    }

    /**
     * Set the video synopsis
     * @param synopsis The video synopsis
     */
    public void setSynopsis(String synopsis) {
        mSynopsis = synopsis;
    }

    /**
     * Returns the video synopsis
     * @return The video synopsis
     */
    public String getSynopsis() {
        return mSynopsis;
    }

    /**
     * Set the url of the video poster
     * @param posterUrl The url of the video poster
     */
    public void setPosterUrl(String posterUrl) {
        mPosterUrl = posterUrl;
    }

    /**
     * Returns the url of the video poster
     * @return The url of the video poster
     */
    public String getPosterUrl() {
        return mPosterUrl;
    }

    /**
     * Set the local path of the video poster
     * @param posterPath The local path of the video poster
     */
    public void setPosterPath(String posterPath) {
        mPosterPath = posterPath;
    }

    /**
     * Returns the local path of the video poster
     * @return The local path of the video poster
     */
    public String getPosterPath() {
        return mPosterPath;
    }

    /**
     * Add a genre for the video
     * @param genre The video genre
     */
    public void addGenre(String genre) {
        // The genre list is created lazily and stays null until the first genre is added or set.
        if (mGenres == null) {
            mGenres = new LinkedList<String>();
        }
        mGenres.add(genre);
    }

    /**
     * Set the genres for the video
     * @param genres list of genres for the video
     */
    public void setGenres(List<String> genres) {
        mGenres = genres;
    }

    /**
     * Get the genres for the video
     * @return list of genres for the video
     */
    public List<String> getGenres() {
        return mGenres;
    }

    /**
     * Set the width of the video
     * @param width The width of the video
     */
    public void setWidth(int width) {
        mWidth = width;
    }

    /**
     * Gets the width of the video
     * @return The width of the video
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Set the height of the video
     * @param height The height of the video
     */
    public void setHeight(int height) {
        mHeight = height;
    }

    /**
     * Get the height of the video
     * @return The height of the video
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * Add the actors to the video
     * @param actorsList Actors associated with the video
     */
    public void setActors(Parcelable[] actorsList) {
        // The given contributors are appended to the existing actors, not used in their place.
        // Every element must be a ContributorMetadata, or the cast throws ClassCastException.
        for (Parcelable contributor : actorsList) {
            addActor((ContributorMetadata)contributor);
        }
    }

    /**
     * Add an actor to the video
     * @param actor Actor associated with the video
     */
    public void addActor(ContributorMetadata actor) {
        if (mActors == null) {
            mActors = new LinkedList<ContributorMetadata>();
        }
        mActors.add(actor);
    }

    /**
     * Get the videos actors
     * @return List of actors associated with the video
     */
    public List<ContributorMetadata> getActors() {
        return mActors;
    }

    /**
     * A null list counts as zero. toContentValues writes contributor keys only when this sum is
     * positive.
     */
    public int getContributorSize() {
        int contributorSize = 0;
        if (mActors != null) {
            contributorSize += mActors.size();
        }
        if (mDirectors != null) {
            contributorSize += mDirectors.size();
        }
        return contributorSize;
    }

    /**
     * Add the directors to the video
     * @param directorsList Directors associated with the video
     */
    public void setDirectors(Parcelable[] directorsList) {
        // The given contributors are appended to the existing directors. Every element must be a
        // ContributorMetadata, or the cast throws ClassCastException.
        for (Parcelable contributor : directorsList) {
            addDirector((ContributorMetadata)contributor);
        }
    }

    /**
     * Add a director to the video
     * @param director Director associated with the video
     */
    public void addDirector(ContributorMetadata director) {
        if (mDirectors == null) {
            mDirectors = new LinkedList<ContributorMetadata>();
        }
        mDirectors.add(director);
    }

    /**
     * Get the videos directors
     * @return List of directors associated with the video
     */
    public List<ContributorMetadata> getDirectors() {
        return mDirectors;
    }

    /**
     * Set the last time stamp of the metadata
     * @param timestamp The last time stamp of the metadata
     */
    public void setMetadataTimestamp(long timestamp) {
        mMetadataTimestamp = timestamp;
    }

    /**
     * Returns The last time stamp of the metadata
     * @return The last time stamp of the metadata
     */
    public long getTimestamp() {
        return mMetadataTimestamp;
    }

    /**
     * Set the provider state for the video
     * @param hasMetadata the provider state for the video
     */
    public void setHasMetadata(int hasMetadata) {
        mHasMetadata = hasMetadata;
    }

    /**
     * Returns the provider state for the video
     * @return the provider state for the video
     */
    public int getHasMetadata() {
        return mHasMetadata;
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer
                .append(" == Metadata printout =========================================================\n");
        appendMetadata(stringBuffer);
        stringBuffer
                .append(" ==============================================================================\n");
        return stringBuffer.toString();
    }

    /**
     * Append all the video metadata to the StringBuffer passed as parameter
     * @param stringBuffer The String buffer receiving the metadata
     */
    protected void appendMetadata(StringBuffer stringBuffer) {
        // Subclasses can override this to add their own fields between the banner lines of
        // toString. Genres, contributors and the timestamp are not printed here.
        stringBuffer.append("\tid:           " + mDatabaseId + "\n");
        stringBuffer.append("\tTitle:        " + mTitle + "\n");
        stringBuffer.append("\tHasMetadata:  " + mHasMetadata + "\n");
        stringBuffer.append("\tProvider Id:  " + mProviderId + "\n");
        stringBuffer.append("\tWidth:         " + mWidth + "\n");
        stringBuffer.append("\tHeight:        " + mHeight + "\n");
        stringBuffer.append("\tSynopsis:     " + mSynopsis + "\n");
        stringBuffer.append("\tYear:         " + mYear + "\n");
        stringBuffer.append("\tPoster path:  " + mPosterPath + "\n");
        stringBuffer.append("\tPoster url:   " + mPosterUrl + "\n");
    }
}
