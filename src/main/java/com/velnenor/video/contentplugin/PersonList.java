package com.velnenor.video.contentplugin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * List of {@link Person}. Can be used to retrieve
 * and store lists of persons.
 */
public class PersonList implements Parcelable {

    private final List<Person> mPersonList = new ArrayList<Person>();

    /**
     * Build the list by supplying a list rather than adding
     * {@link Person}s to it one-by-one.
     *
     * @param personList List of {@link Person}.
     */
    public PersonList(List<Person> personList) {
        // The elements are copied, so later changes to the caller's list do not affect this one.
        if (personList == null) {
            throw new
                    IllegalArgumentException("Parameter is not allowed to be null");
        }
        mPersonList.addAll(personList);
    }

    /**
     * Returns the list of persons.
     *
     * @param blob the array containing the {@link PersonList} object.
     * @return a list of {@link com.velnenor.video.contentplugin.Person}.
     */
    public static List<Person> getList(byte[] blob) {
        // An empty array is not rejected here; only null is.
        if (blob == null) {
            throw new IllegalArgumentException();
        }

        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(blob, 0, blob.length);
            parcel.setDataPosition(0);

            PersonList personList = PersonList.CREATOR.createFromParcel(parcel);
            return new ArrayList<Person>(personList.mPersonList);
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout is the count followed by name and role pairs. readFromParcel must read in this
        // same order.
        dest.writeInt(mPersonList.size());
        for (Person person : mPersonList) {
            dest.writeString(person.getName());
            dest.writeString(person.getRole());
        }
    }

    private void readFromParcel(Parcel source) {
        int size = source.readInt();
        for (int i = 0; i < size; i++) {
            // Java evaluates arguments left to right, so the name is read before the role,
            // matching the write order.
            Person person = new Person(source.readString(), source.readString());
            mPersonList.add(person);
        }
    }

    public static final Creator<PersonList> CREATOR = new Creator<PersonList>() {

        @Override
        public PersonList createFromParcel(Parcel source) {
            return new PersonList(source);
        }

        @Override
        public PersonList[] newArray(int size) {
            return null;
        }
    };

    /**
     * Used by CREATOR; adds the entries read from the parcel to the empty list.
     */
    public PersonList(Parcel source) {
        readFromParcel(source);
    }
}
