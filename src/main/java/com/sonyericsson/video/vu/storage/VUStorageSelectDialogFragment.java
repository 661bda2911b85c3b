/*
 * A storage selection dialog that builds its arguments through the base class's createArguments
 * and preselects internal or external storage. It attaches a listener from VUStorageDialogListener
 * once its activity exists and detaches it when its view is destroyed.
 */
package com.sonyericsson.video.vu.storage;

import android.app.DialogFragment;
import android.os.Bundle;

import com.sonyericsson.video.storage.StorageSelectDialogFragment;
import com.sonyericsson.video.vu.VUStorageDialogListener;

/**
 * The dialog to select storage.
 */
public final class VUStorageSelectDialogFragment extends StorageSelectDialogFragment {

    public static final String FRAGMENT_TAG = "VUStorageSelectDialogFragment";

    /**
     * Validates the default storage before any fragment is created, so a bad value never yields a
     * half-built dialog.
     */
    public static DialogFragment newInstance(long internalTotalSize, long internalAvailableSize,
            long externalTotalSize, long externalAvailableSize,
            long downloadSize, int defaultStorage, Bundle arguments) {
        // 0: internal storage, 1: external storage
        if(defaultStorage != 0 &&
           defaultStorage != 1) {
            throw new IllegalArgumentException("Storage should be internal or external.");
        }

        DialogFragment fragment = new VUStorageSelectDialogFragment();
        Bundle args = createArguments(
                internalTotalSize, internalAvailableSize,
                externalTotalSize, externalAvailableSize,
                downloadSize, arguments);
        fragment.setArguments(args);
        ((VUStorageSelectDialogFragment)fragment).setSelectedStorage(defaultStorage);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is created here because VUStorageDialogListener.create needs the activity;
        // this also re-attaches it after the fragment is recreated.
        setListener(VUStorageDialogListener.create(getActivity()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the fragment keeps no activity-bound listener once its view is gone.
        setListener(null);
    }
}
