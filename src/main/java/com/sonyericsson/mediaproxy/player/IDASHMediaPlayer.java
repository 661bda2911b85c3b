/*
 * DASH-specific player operations: representation selection per adaptation set, metrics access and
 * the MPD file.
 */
package com.sonyericsson.mediaproxy.player;

public interface IDASHMediaPlayer {

    void selectRepresentations(int adaptationSetIndex, int[] representationIndexes);

    IAbsMetrics getAbsMetrics();

    String getMpdFile();

}
