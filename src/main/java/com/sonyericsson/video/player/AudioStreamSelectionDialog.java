/*
 * Audio variant of StreamSelectionDialog. The StreamMetadata travels in the arguments bundle, and
 * the list is filled with every audio stream it reports. The row whose stream matches the selected
 * audio index is checked. A choice is broadcast with type "audio" and the chosen index. The dialog
 * counts as changeable only when the metadata reports an extra audio track.
 */
package com.sonyericsson.video.player;

import android.content.Intent;
import android.os.Bundle;

import com.sonyericsson.video.R;
import com.sonyericsson.video.metadata.common.StreamData;
import com.sonyericsson.video.metadata.common.StreamMetadata;

import java.util.List;

/**
 * A dialog for audio stream selection.
 */
public class AudioStreamSelectionDialog extends StreamSelectionDialog {

    private int mDefaultIndex;
    public static AudioStreamSelectionDialog newInstance(StreamMetadata strMdata) {
        AudioStreamSelectionDialog dialog = new AudioStreamSelectionDialog();
        final Bundle args = new Bundle();
        args.putParcelable("streammetadata", strMdata);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected String getType() {
        return "audio";
    }

    @Override
    protected String getTitle() {
        return getString(R.string.audio_track_header);
    }

    @Override
    protected boolean isChangeable(StreamMetadata data) {
        return data.hasExtraAudioTrack();
    }

    @Override
    protected void makeShowingItems(StreamMetadata data, List<StreamData> showingItems) {
        // List position i holds getAudioData(i), but setupListView matches rows by each item's
        // getIndex() rather than by position.
        final int streamcount = data.getAudioStreamCount();
        for(int i = 0; i < streamcount; ++i){
            showingItems.add(data.getAudioData(i));
        }
    }

    @Override
    protected void sendChangeIntent(int index) {
        final Intent intent = new Intent();
        intent.setAction(StreamSelectionDialog.CALLBACK_ACTION_NAME);
        intent.putExtra("type", "audio");
        intent.putExtra("selected_index", index);
        getActivity().sendBroadcast(intent);
    }

    @Override
    protected void setupListView(StreamMetadata data, List<StreamData> showingItems) {
        mDefaultIndex = data.getSelectedAudioIndex();
        // Stays -1 when no enabled item carries the selected index, and -1 is then passed to
        // setItemChecked. If several enabled items match, the last one wins because the loop does
        // not break.
        int listIndex = -1;
        for (int i = 0; i < showingItems.size(); ++i) {
            if (showingItems.get(i).isEnabled() &&  showingItems.get(i).getIndex() == mDefaultIndex) {
                listIndex = i;
            }
        }
        getListView().setItemChecked(listIndex, true);
    }

    @Override
    protected int getDefaultIndex() {
        return mDefaultIndex;
    }

}
