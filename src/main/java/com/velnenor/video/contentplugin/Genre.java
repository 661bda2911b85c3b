/*
 * Wraps a list of genre names so it can be written to a Parcel and stored as a byte blob.
 * getGenreList turns such a blob back into a plain list by replaying it through CREATOR.
 */
package com.velnenor.video.contentplugin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * List of genre names, stored as a parcelled blob in a plugin row.
 */
public class Genre implements Parcelable {

    private final List<String> mGenreList = new ArrayList<String>();

    public Genre(List<String> genreList) {
        if (genreList == null) {
            throw new IllegalArgumentException("Parameter is not allowed to be null");
        }
        mGenreList.addAll(genreList);
    }

    public Genre(Parcel source) {
        // Appends the parcelled names to the still-empty field list, so the Parcel must hold the
        // list writeToParcel wrote.
        source.readStringList(mGenreList);
    }

    /**
     * @param blob the marshalled {@link Genre}.
     * @return the genre names.
     */
    public static List<String> getGenreList(byte[] blob) {
        if (blob == null) {
            throw new IllegalArgumentException();
        }
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(blob, 0, blob.length);
        // unmarshall leaves the read position at the end of the data; without rewinding to 0,
        // nothing would be read.
        parcel.setDataPosition(0);
        Genre genre = CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Copies the names before returning, so the caller gets its own list rather than the
        // Genre's field.
        return new ArrayList<String>(genre.mGenreList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(mGenreList);
    }

    public static final Creator<Genre> CREATOR = new Creator<Genre>() {

        @Override
        public Genre createFromParcel(Parcel source) {
            return new Genre(source);
        }

        @Override
        public Genre[] newArray(int size) {
            return new Genre[size];
        }
    };
}
