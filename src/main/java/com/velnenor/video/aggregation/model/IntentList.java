/*
 * Keeps an ordered list of Intents and converts it to and from a marshalled Bundle that holds a
 * Parcelable array under a fixed key. Like ImageList, an empty list gives null bytes, and null or
 * empty bytes give a null list.
 */
package com.velnenor.video.aggregation.model;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The IntentList is used to enable you to get a list of alternative actions available
 * for the specific range of resource you are requesting.
 */
public class IntentList {

    private static final String INTENT_LIST = "intent_list";

    private final List<Intent> mIntentList;

    public IntentList() {
        mIntentList = new ArrayList<Intent>();
    }

    /**
     * There is no null check; whatever is passed is appended as is.
     */
    public void addIntent(Intent intent) {
        mIntentList.add(intent);
    }

    public static IntentList create(byte[] byteArray) {
        if (byteArray == null || byteArray.length <= 0) return null;
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(byteArray, 0, byteArray.length);
        parcel.setDataPosition(0);

        Bundle bundle = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        if (bundle == null) return null;

        // Returns null when the key is absent, in which case create also returns null.
        Parcelable[] parcelableArray = bundle.getParcelableArray(INTENT_LIST);

        if (parcelableArray != null) {
            IntentList intentList = new IntentList();
            for (Parcelable parcelable : parcelableArray) {
                // Each element is cast to Intent, so any other Parcelable type in the array throws
                // ClassCastException.
                intentList.addIntent((Intent) parcelable);
            }
            return intentList;
        }

        return null;
    }

    /**
     * Returns a copy of the list; the Intent objects themselves are shared.
     */
    public List<Intent> getIntentList() {
        return new ArrayList<Intent>(mIntentList);
    }

    public byte[] getByteArray() {
        // Returns null for an empty list, which Category.writeByteArray then writes as length 0.
        if (mIntentList.size() == 0) return null;
        Parcelable[] parcelables = new Parcelable[mIntentList.size()];
        for (int i = 0; i < mIntentList.size(); i ++) {
            Intent intent = mIntentList.get(i);
            parcelables[i] = intent;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArray(INTENT_LIST, parcelables);

        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        byte[] byteArray = parcel.marshall();
        parcel.recycle();
        return byteArray;
    }
}
