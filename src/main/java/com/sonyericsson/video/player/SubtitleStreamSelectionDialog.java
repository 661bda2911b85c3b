/*
 * Supplies the subtitle-specific parts of a stream selection dialog. The list is first filled with
 * the metadata's subtitle streams. setupListView then appends an optional closed-caption row and
 * an "off" row, and checks the row that matches the current selection. sendChangeIntent broadcasts
 * the chosen item ID with type "subtitle", and adds a closed-caption flag only after setupListView
 * has added a closed-caption row. mDefaultIndex, mClosedCaptionIndex and mOffPosition are set in
 * setupListView and read afterwards by sendChangeIntent and getDefaultIndex.
 */
package com.sonyericsson.video.player;

import android.content.Intent;
import android.os.Bundle;

import com.sonyericsson.video.R;
import com.sonyericsson.video.metadata.common.StreamData;
import com.sonyericsson.video.metadata.common.StreamMetadata;

import java.util.List;

/**
 * SubtitleStreamSelectionDialog
 */
public class SubtitleStreamSelectionDialog extends StreamSelectionDialog {
    /**
     * Sentinel meaning no closed-caption row exists; -2 keeps it apart from -1, the item ID of the
     * "off" row.
     */
    private static final int CLOSED_CAPTION_DEFAULT_INDEX = -2;
    /**
     * Nothing shown sets this to false, so setupListView appends the "off" row on each call.
     */
    private boolean mHasNoSelectItem = true;
    private int mDefaultIndex = -1;
    private int mClosedCaptionIndex = CLOSED_CAPTION_DEFAULT_INDEX;
    /**
     * List position of the "off" row; it stays 0 until setupListView assigns it.
     */
    private int mOffPosition;

    /**
     * newInstance
     * @param metadata StreamMetadata
     * @return SubtitleStreamSelectionDialog
     */
    public static SubtitleStreamSelectionDialog newInstance(StreamMetadata metadata) {
        SubtitleStreamSelectionDialog fragment = new SubtitleStreamSelectionDialog();
        Bundle args = new Bundle();
        // The metadata travels in the fragment arguments, so it survives the fragment being
        // recreated.
        args.putParcelable("streammetadata", metadata);
        fragment.setArguments(args);
        return fragment;
    }

   /**
    * getType
    * @return String
    */
    @Override
    protected String getType() {
        return "subtitle";
    }

    /**
     * getTitle
     * @return title
     */
    @Override
    protected String getTitle() {
        return getString(R.string.subtitles_header);
    }

    /**
     * isChangeable
     * @param metadata StreamMetadata
     * @return true if changeable
     */
    @Override
    protected boolean isChangeable(StreamMetadata metadata) {
        // A closed-caption file alone is enough, because setupListView adds a row for it even when
        // there are zero subtitle streams.
        return metadata.hasSubtitles() || metadata.hasClosedCaptionFile();
    }

    /**
     * makeShowingItems
     * @param metadata StreamMetadata
     * @param items StreamData
     */
    @Override
    protected void makeShowingItems(StreamMetadata metadata, List<StreamData> items) {
        int streamcount = metadata.getSubtitleStreamCount();
        // Rows follow stream order, but a row's own index can differ from its position, which is
        // why setupListView compares getIndex with the selected subtitle index.
        for (int i = 0; i < streamcount; i++) {
            items.add(metadata.getSubtitleData(i));
        }
    }

    /**
     * sendChangeIntent
     * @param itemID int
     */
    @Override
    protected void sendChangeIntent(int itemID) {
        final Intent intent = new Intent();
        intent.setAction(CALLBACK_ACTION_NAME);
        intent.putExtra("type", "subtitle");
        intent.putExtra("selected_index", itemID);
        // The flag is true only when the chosen ID equals the closed-caption row's ID. For
        // example, with two subtitle streams that row has ID 2, so choosing 2 sends true and
        // choosing -1 ("off") sends false.
        if (mClosedCaptionIndex != CLOSED_CAPTION_DEFAULT_INDEX) {
            intent.putExtra("closed_caption_enable", itemID == mClosedCaptionIndex);
        }
        getActivity().sendBroadcast(intent);
    }

    /**
     * setupListView
     * @param metadata StreamMetadata
     * @param items StreamData
     */
    @Override
    protected void setupListView(StreamMetadata metadata, List<StreamData> items) {
        int defaultPosition = -1;
        for (int i = 0; i < items.size(); i++) {
            // There is no break, so when several enabled rows match, the last one wins; disabled
            // rows are never preselected.
            if (items.get(i).isEnabled() && items.get(i).getIndex() == metadata.getSelectedSubtitleIndex()) {
                defaultPosition = i;
            }
        }
        // Holds the selected subtitle index, not a list position, unless a later step overrides
        // it.
        mDefaultIndex = metadata.getSelectedSubtitleIndex();
        if (metadata.hasClosedCaptionFile()) {
            // The closed-caption row's ID equals its position, which is the number of subtitle
            // rows before it; three streams give position and ID 3.
            mClosedCaptionIndex = items.size();
            items.add(new StreamData(getString(R.string.mvp_closed_caption_txt), true, mClosedCaptionIndex));
            // An enabled closed-caption file overrides any matching subtitle stream as the
            // default.
            if (metadata.isClosedCaptionFileEnabled()) {
                defaultPosition = mClosedCaptionIndex;
                mDefaultIndex = mClosedCaptionIndex;
            }
        }
        if (mHasNoSelectItem) {
            // With three subtitles plus a closed-caption row, the "off" row lands at position 4
            // and carries item ID -1.
            mOffPosition = items.size();
            items.add(new StreamData(getString(R.string.subtitles_off),true, -1));
        }
        // Falls back to the "off" row when no enabled subtitle matched and no closed-caption file
        // is enabled.
        if (defaultPosition == -1) {
            defaultPosition = mOffPosition;
            mDefaultIndex = mOffPosition;
        }
        // Checking is done by list position, and it runs only after every row has been added so
        // the target row exists.
        getListView().setItemChecked(defaultPosition, true);
    }

    /**
     * getDefaultIndex
     * @return int
     */
    @Override
    protected int getDefaultIndex() {
        return mDefaultIndex;
    }
}
