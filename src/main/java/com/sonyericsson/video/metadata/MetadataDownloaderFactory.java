package com.sonyericsson.video.metadata;

import android.content.Context;

import com.sonyericsson.video.common.Language;
import com.sonyericsson.video.metadata.download.MetadataDownloader;
import com.sonyericsson.video.metadata.gracenote.GraceNoteMetadataDownloader;
import com.sonyericsson.video.metadata.vu.VUMetaDataExtractor;

/**
 * Determines which MetaDataDownloader to initialize.
 */
public class MetadataDownloaderFactory {

    /**
     * Gets the metadata downloader.
     *
     * @param context The context.
     * @return MetadataDownloader
     */
    public static MetadataDownloader getMetadataDownloader(Context context) {
        // The downloader gets the current language code from Language, so fetched text follows the
        // device language.
        String language = Language.getISO3Code();
        return new GraceNoteMetadataDownloader(context, language);
    }

    /**
     * Gets the VU metadata downloader.
     *
     * @param context The context.
     * @return MetadataDownloader
     */
    public static MetadataDownloader getVUMetadataDownloader(Context context) {
        // VU metadata uses its own extractor instead of the online downloader.
        return new VUMetaDataExtractor(context);
    }
}
