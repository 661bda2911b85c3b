/*
 * Supplies browser column values for a playback-history entry of DTCP-IP recorded content. Title,
 * TV station, recording dates and play time come from the metadata getter and the file URI from
 * BrowserValueCreator, while thumbnail, intent and icon blobs are copied from the history cursor's
 * current row. The context menu has a single play-from-beginning entry and no sub-text icons are
 * shown.
 */
package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.database.Cursor;
import android.widget.ImageView;

import com.sonyericsson.video.common.CursorHelper;

class PlaybackHistoryDtcpIpMetadataTranslator extends PlaybackHistoryMetadataTranslator {

    private final Context mContext;

    private final Cursor mCursor;

    private final PlaybackHistoryMetadataGetter mMetadataGetter;

    PlaybackHistoryDtcpIpMetadataTranslator(Context context, Cursor cursor,
            PlaybackHistoryMetadataGetter metadataGetter) {
        if (context == null || cursor == null) {
            throw new IllegalArgumentException("Arguments are not allowed to be null.");
        }
        mContext = context;
        mCursor = cursor;
        mMetadataGetter = metadataGetter;
    }

    @Override
    String getTitle1() {
        return mMetadataGetter.getTitle();
    }

    @Override
    String getContentType() {
        return mMetadataGetter.getMimeType();
    }

    @Override
    String getContentUri() {
        return BrowserValueCreator.createFileUri(mMetadataGetter);
    }

    /**
     * Fit-center in both layouts, matching the list scale OdekakeVideoCursor uses for its rows.
     */
    @Override
    String getThumbnailScale() {
        return ImageView.ScaleType.FIT_CENTER.name();
    }

    @Override
    String getThumbnailScaleForList() {
        return ImageView.ScaleType.FIT_CENTER.name();
    }

    @Override
    String getSubText1() {
        return mMetadataGetter.getTVStation();
    }

    @Override
    String getSubText2() {
        return BrowserValueCreator.createPlayTimeText(mContext, mMetadataGetter);
    }

    @Override
    String getSubText1ForList() {
        return mMetadataGetter.getRecordedStartEndDate();
    }

    /**
     * The list's second line joins station name and play time through MetadataFormatter, as
     * OdekakeVideoCursor does for downloaded rows.
     */
    @Override
    String getSubText2ForList() {
        return MetadataFormatter.createStationNameAndPlayTimeText(mContext, mMetadataGetter);
    }

    /**
     * Same font type string that OdekakeVideoCursor returns for its rows.
     */
    @Override
    String getFontType() {
        return "font_type_arib";
    }

    @Override
    byte[] getThumbnail() {
        return CursorHelper.getBlob(mCursor, "thumbnail");
    }

    @Override
    byte[] getIntent() {
        return CursorHelper.getBlob(mCursor, "intent");
    }

    @Override
    byte[] getContentTypeIcon() {
        return CursorHelper.getBlob(mCursor, "icon");
    }

    @Override
    byte[] getContextMenuInfo() {
        // Starts from an empty menu info and adds only play from beginning through the inherited
        // addPlayFromBeginningMenu, so unlike the local-file history entry no delete item is
        // offered.
        BrowserContextMenuInfo info = new BrowserContextMenuInfo();
        addPlayFromBeginningMenu(mContext, info);
        return BrowserValueCreator.createByteArrayFrom(info);
    }

    @Override
    byte[] getSubTextIcon1() {
        // Not shown.
        return null;
    }

    @Override
    byte[] getSubTextIcon2() {
        // Not shown.
        return null;
    }

    @Override
    byte[] getSubTextIcon1ForList() {
        // Not shown.
        return null;
    }

    @Override
    byte[] getSubTextIcon2ForList() {
        // Not shown.
        return null;
    }

}
