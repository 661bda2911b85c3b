/*
 * The store's version of the SD-unavailable dialog. It carries the caller's arguments and attaches
 * a store listener built from the hosting activity while its view exists.
 */
package com.sonyericsson.video.vu.storage;

import android.app.DialogFragment;
import android.os.Bundle;

import com.sonyericsson.video.storage.SDUnavailableDialogFragment;
import com.sonyericsson.video.vu.VUStorageDialogListener;

/**
 * The dialog shown when the default storage, the SD card, is not available for a download.
 */
public final class VUSDUnavailableDialogFragment extends SDUnavailableDialogFragment {

    public static DialogFragment newInstance(Bundle arguments) {
        DialogFragment fragment = new VUSDUnavailableDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is built from the activity, so it is set once the activity is created. It
        // is cleared in onDestroyView so that it does not outlive the view.
        setListener(VUStorageDialogListener.create(getActivity()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setListener(null);
    }
}
