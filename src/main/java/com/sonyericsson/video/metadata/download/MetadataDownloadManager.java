package com.sonyericsson.video.metadata.download;

import com.sonyericsson.video.metadata.common.ContributorMetadata;
import com.sonyericsson.video.metadata.common.Metadata;
import com.sonyericsson.video.metadata.common.MetadataUtils;
import com.sonyericsson.video.metadata.common.MovieMetadata;
import com.sonyericsson.video.metadata.common.SeriesMetadata;
import com.sonyericsson.video.metadata.common.WorkMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs downloads and searches through one {@link MetadataDownloader}.
 */
public class MetadataDownloadManager {

    /** Returned by downloadMetadata when the stored metadata needs no download. */
    public static final int RESULT_UP_TO_DATE = 1;

    private final MetadataDownloader mDownloader;

    public MetadataDownloadManager(MetadataDownloader downloader) {
        if (downloader == null) {
            throw new IllegalArgumentException("downloader must not be null");
        }
        mDownloader = downloader;
    }

    /**
     * Downloads metadata and contributors into the given object.
     *
     * @param metadata the metadata to fill; its title is the search key.
     * @param checkNeeded true to skip items whose metadata was already looked up.
     * @return 0 when downloaded, 1 when no download was needed or nothing matched, else a
     *         DownloadUtils.RESULT_* error.
     */
    public int downloadMetadata(Metadata metadata, boolean checkNeeded) {
        if (metadata == null) {
            return DownloadUtils.RESULT_FAILED;
        }
        if (checkNeeded && metadata.getDatabaseId() >= 0 && !MetadataUtils
                .isDownloadNeeded(mDownloader.mContext.getContentResolver(), metadata)) {
            return RESULT_UP_TO_DATE;
        }
        int result = mDownloader.downloadMetadata(metadata);
        if (result == DownloadUtils.RESULT_SUCCESS) {
            mDownloader.downloadContributors(metadata);
        } else if (result == DownloadUtils.RESULT_NO_MATCH) {
            // Looked up without a match: stamp it so it is not searched again.
            metadata.setHasMetadata(0);
            metadata.setMetadataTimestamp(System.currentTimeMillis());
        }
        return result;
    }

    /**
     * @return the hits for the title, best first, or null on failure.
     */
    public List<Metadata> search(String title, int expectedType) {
        return mDownloader.search(title, expectedType);
    }

    /**
     * @param series true to return series, false for movies.
     * @return the hits as works, best first, or null on failure.
     */
    public List<WorkMetadata> search(String title, boolean series) {
        List<Metadata> hits = mDownloader.search(title, 0);
        if (hits == null) {
            return null;
        }
        List<WorkMetadata> works = new ArrayList<WorkMetadata>();
        for (Metadata hit : hits) {
            WorkMetadata work = series ? new SeriesMetadata(hit.getTitle(), hit.getYear())
                    : new MovieMetadata(hit.getTitle(), hit.getYear());
            work.setProviderWorkId(hit.getProviderId());
            work.setSynopsis(hit.getSynopsis());
            work.setPosterUrl(hit.getPosterUrl());
            work.setGenres(hit.getGenres());
            work.setHasMetadata(hit.getHasMetadata());
            for (ContributorMetadata actor : hit.getActors()) {
                work.addActor(actor);
            }
            for (ContributorMetadata director : hit.getDirectors()) {
                work.addDirector(director);
            }
            works.add(work);
        }
        return works;
    }
}
