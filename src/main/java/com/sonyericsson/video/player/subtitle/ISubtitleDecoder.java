package com.sonyericsson.video.player.subtitle;

/**
 * Extracts the text data from the bytes given by MediaPlayer.
 *
 */
public interface ISubtitleDecoder {
    /**
     * Extract the text data from the bytes given by MediaPlayer.
     *
     * @param data the bytes what MediaPlayer had.
     * @param start the displayed timing. (Unit:msec)
     * @param duration the duration to display the text data. (Unit:msec)
     * @param delay the delay time. (Unit:msec)
     * @param vWidth the width of the renderer.
     * @param vHeight the height of the renderer.
     * @return extracted data.
     */
    public SubtitleData decode(final byte[] data,
            final long start, final long duration, final long delay,
            final int vWidth, final int vHeight);
}
