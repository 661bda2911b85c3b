/*
 * Implements IMetadataGetter by passing every call shown here unchanged to a wrapped getter
 * supplied at construction. No value is converted, cached or copied on the way. Because the class
 * is abstract, a subclass must be instantiated, and that subclass can override single forwarders
 * to change one value while the rest pass through.
 */
package com.sonyericsson.video.browser.provider;

import android.net.Uri;
import android.os.Bundle;

import com.sonyericsson.video.common.IMetadataGetter;

/**
 * The meta data getter used when creating history context menu info. This meta data getter is just mapping
 * methods to the wrapped meta data getter.
 */
abstract class HistoryContextMenuMetadataTranslator implements IMetadataGetter {

    /**
     * Assigned only in the constructor and never null afterwards, so each forwarder below
     * dereferences it without checking.
     */
    private IMetadataGetter mMetadataGetter;

    /**
     * Creates a new instance of the {@code HistoryContextMenuMetadataTranslator}.
     *
     * @param metadataGetter the meta data to translate.
     */
    HistoryContextMenuMetadataTranslator(final IMetadataGetter metadataGetter) {
        // A null argument is rejected here with IllegalArgumentException, so the failure happens
        // at construction rather than as a NullPointerException on a later getter call.
        if (metadataGetter == null) {
            throw new IllegalArgumentException("parameter must not be null");
        }
        mMetadataGetter = metadataGetter;
    }

    @Override
    public int getVideoDbId() {
        // The video database id and the database id are two separate values, and each is forwarded
        // from its own method.
        return mMetadataGetter.getVideoDbId();
    }

    @Override
    public int getDatabaseId() {
        return mMetadataGetter.getDatabaseId();
    }

    @Override
    public Uri getDeleteUri() {
        return mMetadataGetter.getDeleteUri();
    }

    @Override
    public String getDeleteSelection() {
        return mMetadataGetter.getDeleteSelection();
    }

    @Override
    public String getTitle() {
        return mMetadataGetter.getTitle();
    }

    @Override
    public int getPlayedTimestamp() {
        return mMetadataGetter.getPlayedTimestamp();
    }

    /**
     * Both bookmark calls pass straight through, so the null flag and the bookmark value always
     * come from the same wrapped getter.
     */
    @Override
    public boolean isBookmarkNull() {
        return mMetadataGetter.isBookmarkNull();
    }

    @Override
    public long getFileSize() {
        return mMetadataGetter.getFileSize();
    }

    @Override
    public int getDuration() {
        return mMetadataGetter.getDuration();
    }

    @Override
    public int getBookmark() {
        return mMetadataGetter.getBookmark();
    }

    @Override
    public Uri getFileUri() {
        return mMetadataGetter.getFileUri();
    }

    @Override
    public String getMimeType() {
        return mMetadataGetter.getMimeType();
    }

    @Override
    public long getDateAdded() {
        return mMetadataGetter.getDateAdded();
    }

    @Override
    public boolean hasMetadata() {
        return mMetadataGetter.hasMetadata();
    }

    @Override
    public String getProductId() {
        return mMetadataGetter.getProductId();
    }

    @Override
    public long getExpireDateLong() {
        return mMetadataGetter.getExpireDateLong();
    }

    @Override
    public String getGenre() {
        return mMetadataGetter.getGenre();
    }

    @Override
    public String getTVStation() {
        return mMetadataGetter.getTVStation();
    }

    @Override
    public String getChannel() {
        return mMetadataGetter.getChannel();
    }

    @Override
    public String getRecordedStartEndDate() {
        return mMetadataGetter.getRecordedStartEndDate();
    }

    @Override
    public String getRawRecordedDate() {
        return mMetadataGetter.getRawRecordedDate();
    }

    @Override
    public Uri getInfoUri() {
        return mMetadataGetter.getInfoUri();
    }

    @Override
    public Uri getContentUri() {
        return mMetadataGetter.getContentUri();
    }

    @Override
    public Bundle getDownloadExtra() {
        // The Bundle reference comes straight from the wrapped getter.
        // DlnaValueCreator.createDownloadIntent puts a parcelable into this Bundle, so that change
        // lands in whatever object the wrapped getter returned.
        return mMetadataGetter.getDownloadExtra();
    }

    @Override
    public boolean isContainer() {
        // These flags are what DlnaItemCursorBase uses to pick its sub texts, thumbnail scale and
        // font type.
        return mMetadataGetter.isContainer();
    }

    @Override
    public boolean isDtcpIp() {
        return mMetadataGetter.isDtcpIp();
    }

    @Override
    public boolean isLiveContent() {
        return mMetadataGetter.isLiveContent();
    }

    @Override
    public boolean isDownloadable() {
        return mMetadataGetter.isDownloadable();
    }

    @Override
    public String getItemId() {
        return mMetadataGetter.getItemId();
    }
}
