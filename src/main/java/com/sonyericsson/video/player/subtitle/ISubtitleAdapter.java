package com.sonyericsson.video.player.subtitle;

/**
 * Adapter class to the text data obtained by MediaPlayer.
 */

public interface ISubtitleAdapter {
    /**
     * Release the resources.
     */
    public void clear();

    /**
     * Get the DataType
     * @return the type of the subtitle data.
     */
    public SubtitleData.Type getDataType();

    /**
     * Get the subtitle item.
     *
     * @param index : media player or support lib id.
     * @return null if no subtitle has come.
     */
    public SubtitleData getSubtitleData(final int index);

    /**
     * Judging if the language of the subtitle item is Closed Caption.
     *
     * @param index : media player or support lib id
     * @return support lib language type is Closed Caption type.
     */
    public boolean isClosedCaptionSubtitle(int index);
}
