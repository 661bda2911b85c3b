/*
 * Builds a list of metadata objects from the search-hit children of one XML results element. parse
 * walks the direct children through DownloadUtils.loopChildTags. For each child named by the hit
 * tag, prepareCurrentMetadata appends a fresh target to mOutputMetadata, and the per-hit parser
 * fills it. Each hit's result code decides whether the target is kept and whether the walk stops.
 * On success the list is sorted, and in single-data mode the winner is copied into the caller's
 * metadata. getResults returns the same list, so it is filled only after parse.
 */
package com.sonyericsson.video.metadata.download;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.metadata.common.Metadata;
import com.sonyericsson.video.metadata.common.VideoMetadata;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser for XML parsing of results
 */
public class BasicResultsParser implements MetadataDownloader.ResultsParser {
    /**
     * Picks what prepareCurrentMetadata builds for each hit: -1 clones the input metadata, 0
     * creates a new VideoMetadata, and any other value yields null, which parse reports as
     * RESULT_FAILED.
     */
    private final int mExpectedMetadataType;
    private final List<Metadata> mOutputMetadata = new ArrayList<Metadata>();
    private final String mSearchHitTag;
    private final MetadataDownloader.MetadataParser mSearchHitParser;
    private final Metadata mInputMetadata;
    private final String mExpectedTitle;

    /**
     * Inits a BasicResultsParser object
     *
     * @param resultParser parser details for parsing each hit
     * @param searchHitTag search hit tag for multiple data search queries
     * @param expectedMetadataType metadata type (not applicable for single data queries)
     * @param expectedTitle expected title
     */
    public BasicResultsParser(final MetadataDownloader.MetadataParser resultParser,
            final String searchHitTag, final int expectedMetadataType,
            final String expectedTitle) {
        mSearchHitParser = resultParser;
        mSearchHitTag = searchHitTag;
        mExpectedMetadataType = expectedMetadataType;
        mInputMetadata = null;
        mExpectedTitle = expectedTitle;
    }

    /**
     * Inits a BasicResultsParser object
     *
     * @param resultParser parser details for parsing each hit
     * @param searchHitTag search hit tag for multiple data search queries
     * @param inputMetadata metadata object for single data queries
     * @param expectedTitle expected title
     */
    public BasicResultsParser(final MetadataDownloader.MetadataParser resultParser,
            final String searchHitTag, final Metadata inputMetadata, final String expectedTitle) {
        mSearchHitParser = resultParser;
        mSearchHitTag = searchHitTag;
        mInputMetadata = inputMetadata;
        // -1 selects single-data mode: hits work on clones, and parse copies the best one back
        // into inputMetadata.
        mExpectedMetadataType = -1;
        mExpectedTitle = expectedTitle;
    }

    /**
     * @return parsed output metadata
     */
    @Override
    public List<Metadata> getResults() {
        return mOutputMetadata;
    }

    /*
     * @return metadata to fill in with current parsing
     */
    private Metadata prepareCurrentMetadata() {
        Metadata current = null;
        switch (mExpectedMetadataType) {
            case -1:
                try {
                    // A clone keeps the caller's object untouched until parse copies the winning
                    // hit into it.
                    current = (Metadata)mInputMetadata.clone();
                } catch (CloneNotSupportedException e) {
                    Logger.w(e.getMessage());
                }
                break;

            case 0:
                current = new VideoMetadata(null, null);
                break;

            default:
                break;
        }
        // The target is listed before the hit is parsed, so parse can remove it when the per-hit
        // result rejects it.
        mOutputMetadata.add(current);
        return current;
    }

    /*
     * @see com.sonyericsson.video.metadata.download.MetadataDownloader.ResultsParser#parse(org.
     * xmlpull.v1.XmlPullParser)
     */
    @Override
    public int parse(final XmlPullParser parser) throws XmlPullParserException, IOException {
        DownloadUtils.XmlTask parsing = new DownloadUtils.XmlTask() {
            @Override
            public void performTask(final XmlPullParser xmlParser) throws IOException,
                    XmlPullParserException {
                // Set on the first child, so children that contain no hit give RESULT_NO_MATCH.
                if (mTaskOutput == null) {
                    mTaskOutput = DownloadUtils.RESULT_NO_MATCH;
                }
                String name = xmlParser.getName();
                if (mSearchHitTag.equals(name)) {
                    Metadata currentMetadata = prepareCurrentMetadata();
                    if (currentMetadata != null) {
                        int result = mSearchHitParser.parse(
                                xmlParser, currentMetadata);
                        // FAILED or NO_MATCH drops this hit and sets mFinished, which
                        // loopChildTags checks after the next event. SUCCESS keeps the hit and
                        // keeps looping. INVALID drops only this hit and leaves the earlier
                        // output. For example, SUCCESS, INVALID, SUCCESS leaves two entries and
                        // returns SUCCESS.
                        switch (result) {
                            case DownloadUtils.RESULT_FAILED:
                            case DownloadUtils.RESULT_NO_MATCH:
                                mOutputMetadata.remove(currentMetadata);
                                mTaskOutput = result;
                                mFinished = true;
                                break;
                            case DownloadUtils.RESULT_SUCCESS:
                                mTaskOutput = result;
                                break;
                            case DownloadUtils.RESULT_INVALID:
                                mOutputMetadata.remove(currentMetadata);
                                break;
                            default:
                                break;
                        }
                    } else {
                        // A null target comes from a failed clone or an unsupported type.
                        mTaskOutput = DownloadUtils.RESULT_FAILED;
                        mFinished = true;
                    }
                }
            }
        };

        DownloadUtils.loopChildTags(parser, parsing);
        // No child tags means no search hits
        int output = parsing.mTaskOutput == null ? DownloadUtils.RESULT_NO_MATCH
                : (Integer)parsing.mTaskOutput;
        // Output is SUCCESS only if the last recorded hit succeeded and was kept, so the list is
        // not empty here.
        if (output == DownloadUtils.RESULT_SUCCESS) {
            // sort the results
            Collections.sort(mOutputMetadata, new Metadata.NewestMetadataFirstComparator(
                    mExpectedTitle));
            if (mExpectedMetadataType == -1) {
                Metadata result = mOutputMetadata.get(0);
                // The best hit's data goes into the caller's own object, which then replaces the
                // clone at index 0.
                mInputMetadata.copy(result);
                mOutputMetadata.set(0, mInputMetadata);
            }
        }
        return output;
    }
}
