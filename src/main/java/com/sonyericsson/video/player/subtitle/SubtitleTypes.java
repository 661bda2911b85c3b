package com.sonyericsson.video.player.subtitle;

/**
 * Subtitle mime types.
 */
public enum SubtitleTypes {
    /**
     * subtitle/grap-text type.
     */
    SUBTITLE_TYPE_GRAP_TEXT("subtitle/grap-text"),
    /**
     * video/x-dvd-subpicture is VOBSUB subtitle type.
     */
    SUBTITLE_TYPE_TEXT_VOBSUB("video/x-dvd-subpicture"),
    /**
     * application/ttml+xml is XML based.
     */
    SUBTITLE_TYPE_TTML("application/ttml+xml"),
    /**
     * application/x-subrip is SRT.
     */
    SUBTITLE_TYPE_SUBRIP("application/x-subrip"),
    /**
     * text/3gpp-tt is 3GPP timed text.
     */
    SUBTITLE_TYPE_3GPP("text/3gpp-tt"),
    /**
     * unknown type subtitle.
     */
    SUBTITLE_TYPE_UNKNOWN("unknown");

    private final String mimeType;

    private SubtitleTypes(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public String toString() {
        // This returns the MIME string rather than the constant name, so concatenation yields e.g.
        // "application/x-subrip".
        return mimeType;
    }
}
