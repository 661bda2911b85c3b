/*
 * Serves browser list columns from DLNA item metadata instead of from the wrapped cursor's own
 * columns. Only string columns are derived: titles, sub texts, thumbnail scale and font type are
 * built from the metadata getter, partly through BrowserValueCreator and MetadataFormatter. Every
 * int and long column reads as -1 and every blob as null. Whether an item is a container, DTCP-IP
 * or live content decides which text each column gets.
 */
package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.database.Cursor;
import android.widget.ImageView;

import com.sonyericsson.video.common.IMetadataGetter;

/**
 * Basic cursor to get data from DLNA metadata.
 */
class DlnaItemCursorBase extends BrowserItemsCursorWrapper {

    private final Context mContext;
    private final IMetadataGetter mMetadataGetter;

    /**
     * Creates a new instance of the {@code DlnaItemCursorBase}.
     *
     * @param context
     *            the context to use.
     * @param cursor
     *            the underlying cursor.
     * @param metaDataGetter
     *            the metadata getter to get values from.
     */
    DlnaItemCursorBase(final Context context, final Cursor cursor, final IMetadataGetter metaDataGetter) {
        super(cursor, null);
        mContext = context;
        mMetadataGetter = metaDataGetter;
    }

    @Override
    int getIntImpl(final ColumnName columnName) {
        // Returns -1 for every int column, because no numeric column is derived from the metadata
        // here.
        return -1;
    }

    @Override
    long getLongImpl(final ColumnName columnName) {
        return -1;
    }

    @Override
    byte[] getBlobImpl(final ColumnName columnName) {
        // Returns null for every blob column.
        return null;
    }

    @Override
    String getStringImpl(final ColumnName columnName) {
        // Stays null for any column not handled below and for any case whose condition fails.
        String ret = null;
        switch (columnName) {

            case SUB_TEXT1:
                ret = mMetadataGetter.getTVStation();
                break;
            case SUB_TEXT2:
                // A container gets no play-time text, so SUB_TEXT2 stays null for it.
                if (!mMetadataGetter.isContainer()) {
                    ret = BrowserValueCreator.createPlayTimeText(mContext, mMetadataGetter);
                }
                break;
            case SUB_TEXT1_FOR_LIST:
                ret = mMetadataGetter.getRecordedStartEndDate();
                break;
            case SUB_TEXT2_FOR_LIST:
                if (!mMetadataGetter.isContainer()) {
                    ret = getSubText2ForList();
                }
                break;
            case THUMBNAIL_SCALE_FOR_LIST:
                ret = getThumbnailScaleForList();
                break;
            case FONT_TYPE:
                // Only DTCP-IP or live items get "font_type_arib"; for all other items this column
                // returns null.
                if (mMetadataGetter.isDtcpIp() || mMetadataGetter.isLiveContent()) {
                    ret = "font_type_arib";
                }
                break;
            default:
                break;
        }
        return ret;
    }

    private String getSubText2ForList() {
        final String text;
        // Live content is checked before DTCP-IP, so an item that is both gets station and channel
        // text, not station and play time.
        boolean isLiveContent = mMetadataGetter.isLiveContent();
        if (isLiveContent) {
            text = MetadataFormatter.createStationNameAndChannelText(mContext, mMetadataGetter);
        } else if (mMetadataGetter.isDtcpIp()) {
            text = MetadataFormatter.createStationNameAndPlayTimeText(mContext, mMetadataGetter);
        } else {
            text = BrowserValueCreator.createPlayTimeText(mContext, mMetadataGetter);
        }
        return text;
    }

    private String getThumbnailScaleForList() {
        final String scale;
        if (mMetadataGetter.isContainer()) {
            // Returns the enum constant's name, so callers receive "CENTER" for containers and
            // "FIT_CENTER" for all other items.
            scale = ImageView.ScaleType.CENTER.name();
        } else {
            scale = ImageView.ScaleType.FIT_CENTER.name();
        }
        return scale;
    }
}
