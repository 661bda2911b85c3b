package com.velnenor.video.aggregation.feedclient;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class used to parse and save a list of intent objects.
 */
public class IntentList {
    /**
     * The single Bundle key for the intent array; create and getByteArray must use the same key.
     */
    private static final String INTENT_LIST = "intent_list";

    private final List<Intent> mIntentList;

    /**
     * The constructor of an IntentList.
     */
    public IntentList() {
        mIntentList = new ArrayList<Intent>();
    }

    /**
     * Adds an intent object to the list.
     *
     * @param intent the intent to add to the list
     */
    public void addIntent(Intent intent) {
        mIntentList.add(intent);
    }

    /**
     * Returns an IntentList instance containing the intents stored in the
     * given marshalled bundle.
     *
     * @param byteArray the marshalled bundle represented as a byte array
     * @return an IntentList instance containing the intents stored in the
     *         bundle, or null if the bundle holds no intent list
     */
    public static IntentList create(byte[] byteArray) {
        // byteArray must not be null, or reading its length throws NullPointerException.
        IntentList intentList = null;
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(byteArray, 0, byteArray.length);
        // unmarshall leaves the read position at the end, so rewind it before the Bundle is read
        // from the start.
        parcel.setDataPosition(0);
        Bundle bundle = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        if (bundle != null) {
            Parcelable[] list = bundle.getParcelableArray(INTENT_LIST);
            if (list != null) {
                intentList = new IntentList();
                for (Parcelable parcelable : list) {
                    // Every element under the key must be an Intent, or this cast throws
                    // ClassCastException.
                    Intent intent = (Intent)parcelable;
                    intentList.addIntent(intent);
                }
            }
        }
        return intentList;
    }

    /**
     * Returns a copy of the list of intents.
     *
     * @return the list of intents, empty if the instance doesn't contain any
     *         intents
     */
    public List<Intent> getIntentList() {
        return new ArrayList<Intent>(mIntentList);
    }

    /**
     * Returns the current IntentList instance as a byte array. May be used for
     * serialization of the instance.
     *
     * @return the IntentList instance as a byte array, or null if there are no
     *         intents stored in the object
     */
    public byte[] getByteArray() {
        // An empty list gives null rather than bytes, so check this result for null before passing
        // it to create.
        if (mIntentList.size() == 0) {
            return null;
        }
        Parcelable[] intentArray = new Parcelable[mIntentList.size()];
        for (int i = 0; i < mIntentList.size(); i++) {
            Intent intent = mIntentList.get(i);
            intentArray[i] = intent;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArray(INTENT_LIST, intentArray);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        byte[] byteArray = parcel.marshall();
        parcel.recycle();
        return byteArray;
    }

}
