package com.sonyericsson.video.metadata.download;

import android.content.Context;

import com.sonyericsson.video.metadata.common.Metadata;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base of the metadata sources: an online lookup service or a local extractor.
 */
public abstract class MetadataDownloader {

    /**
     * Parses a list of search hits.
     */
    public interface ResultsParser {
        /**
         * @return the metadata parsed so far.
         */
        List<Metadata> getResults();

        /**
         * @param parser a parser positioned on the element holding the hits.
         * @return a DownloadUtils.RESULT_* code.
         */
        int parse(XmlPullParser parser) throws XmlPullParserException, IOException;
    }

    /**
     * Parses one hit into a metadata object.
     */
    public interface MetadataParser {
        /**
         * @param parser a parser positioned on the hit's start tag.
         * @param metadata the object to fill.
         * @return a DownloadUtils.RESULT_* code.
         */
        int parse(XmlPullParser parser, Metadata metadata) throws XmlPullParserException,
                IOException;
    }

    protected final Context mContext;

    public MetadataDownloader(Context context) {
        mContext = context;
    }

    /**
     * @return the address of the lookup service, or null for a local source.
     */
    protected abstract String getDownloadUrl();

    /**
     * Searches for a title.
     *
     * @param title the title to search for.
     * @param expectedType the metadata type of the hits (0: video).
     * @return the hits, best first, or null on failure.
     */
    protected abstract List<Metadata> search(String title, int expectedType);

    /**
     * Fills the given metadata with the best match for its title.
     *
     * @return a DownloadUtils.RESULT_* code.
     */
    protected abstract int downloadMetadata(Metadata metadata);

    /**
     * Fills the contributors of already downloaded metadata.
     *
     * @return a DownloadUtils.RESULT_* code.
     */
    protected abstract int downloadContributors(Metadata metadata);
}
