/*
 * Adapts the history context menu translator for entries backed by local files: deletion targets
 * the external MediaStore video table, with rows selected by the file URI that the base class
 * exposes.
 */
package com.sonyericsson.video.browser.provider;

import android.net.Uri;
import android.provider.MediaStore;

import com.sonyericsson.video.common.DeleteUtils;

class HistoryLocalFileContextMenuMetadataTranslator extends HistoryContextMenuMetadataTranslator {

    public HistoryLocalFileContextMenuMetadataTranslator(final PlaybackHistoryMetadataGetter
            metadataGetter) {
        super(metadataGetter);
    }

    @Override
    public Uri getDeleteUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public String getDeleteSelection() {
        return DeleteUtils.createLocalFileDeleteSelection(getFileUri());
    }

}
