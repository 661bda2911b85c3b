package com.sonyericsson.video.dlna;

/**
 * Interface for retrieving chapter information. Abstracts the various sources which chapter
 * information can come from.
 */
public interface IChapterInfoRetriever {

    /**
     * Fetch the chapter information.
     * @return an array of chapter information where the first chapter point starts from the first
     * element.
     */
    int[] getChapterInfo();
}
