package com.sonyericsson.video.vu;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the download-related information.
 */
final class DownloadInfoMap {
    /**
     * All access is synchronized on this instance. Stored objects are shared with whoever put
     * them.
     */
    private final Map<String, DownloadInfo> mDownloadMap =
            new HashMap<String, DownloadInfo>();

    /**
     * Gets the downloaded content info from memory.
     * @param contentId id which corresponds to the content.
     * @return The downloaded content info.
     */
    synchronized DownloadInfo get(final String contentId) {
        DownloadInfo info = mDownloadMap.get(contentId);
        // Returns a copy; changes to it reach the map only by putting it back.
        return (info != null) ? info.copyFrom() : null;
    }

    /**
     * Puts downloaded content info and its content ID into memory.
     * @param contentId id which corresponds to the content.
     * @param info The downloaded content info.
     * @return The original content info.
     */
    synchronized DownloadInfo put(final String contentId, final DownloadInfo info) {
        // Stores the given object itself, not a copy. Returns the previous stored instance or
        // null.
        return mDownloadMap.put(contentId, info);
    }

    /**
     * Removes the downloaded content info with the specified content ID.
     * @param contentId id which corresponds to the content.
     * @return The removed content info.
     */
    synchronized DownloadInfo remove(final String contentId) {
        // Returns the stored instance itself, not a copy.
        return mDownloadMap.remove(contentId);
    }

    /**
     * Gets downloaded content info with all content IDs of them.
     * @return The downloaded content info with all the content IDs.
     */
    synchronized Map<String, DownloadInfo> getAll() {
        Map<String, DownloadInfo> map = new HashMap<String, DownloadInfo>();
        Collection<DownloadInfo> all = mDownloadMap.values();
        for (DownloadInfo info : all) {
            DownloadInfo copyInfo = info.copyFrom();
            // Keys of the result come from each info's content id, not from the stored map keys.
            map.put(copyInfo.getContentId(), copyInfo);
        }
        return map;
    }

    /**
     * Clears all the data.
     */
    synchronized void clear() {
        mDownloadMap.clear();
    }

    /**
     * Checks if map is empty.
     * @return True if empty, false otherwise.
     */
    synchronized boolean isEmpty() {
        return mDownloadMap.isEmpty();
    }

    /**
     * Checks whether the content ID is included or not.
     * @param contentId The contentId to query.
     * @return True if content ID is included, false otherwise.
     */
    synchronized boolean containsKey(final String contentId) {
        return mDownloadMap.containsKey(contentId);
    }
}
