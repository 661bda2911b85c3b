/*
 * Holds the public constants for the ABS player package: role and accessibility attribute values
 * for subtitle and audio tracks, the bracket characters placed around accessibility text, the
 * stereo channel value, a content file name, a beacon marker, and "line" names paired with test
 * and live extra strings. The class has only static fields and no declared constructor, so it is
 * used through its static fields.
 */
package com.sonyericsson.video.player.abs;

public class AbsConst {

    /** SubTitle role subtitle. */
    public static final String SUBTITLE_MPD_ROLE_SUBTITLE = "subtitle";

    /** SubTitle role commentary. */
    public static final String SUBTITLE_MPD_ROLE_COMMENTARY = "commentary";

    /** SubTitle role defaultEnabled. */
    public static final String SUBTITLE_MPD_ROLE_DEFAULTENABLED = "defaultEnabled";

    /** SubTitle role forcedSubtitle. */
    public static final String SUBTITLE_MPD_ROLE_FORCED = "forcedSubtitle";

    /** SubTitle CC accessibility sdh. */
    public static final String SUBTITLE_CC_MPD_ACCESSIBILITY_SDH = "sdh";

    /** SubTitle CC accessibility caption. */
    public static final String SUBTITLE_CC_MPD_ACCESSIBILITY_CAPTION = "caption";

    /** SubTitle CC accessibility easyReader. */
    public static final String SUBTITLE_CC_MPD_ACCESSIBILITY_EASYREADER = "easyReader";

    /** Audio role main. */
    public static final String AUDIO_MPD_ROLE_MAIN = "main";

    /** Audio role commentary. */
    public static final String AUDIO_MPD_ROLE_COMMENTARY = "commentary";

    /** Audio role dub. */
    public static final String AUDIO_MPD_ROLE_DUB = "dub";

    /** Audio accessibility audioDescription. */
    public static final String AUDIO_MPD_ACCESSIBILITY_AUDIODESCRIPTION = "audioDescription";

    /** SubTitle and Audio  Accessibility Start. */
    public static final String ACCESSIBILITY_START_CHARACTER = "(";

    /** SubTitle and Audio  Accessibility End. */
    public static final String ACCESSIBILITY_END_CHARACTER = ")";

    /** Audio Stereo. */
    public static final String AUDIOCHANNELCONFIGURATION_STEREO = "2";

    /**
     * File name kept as a plain relative name with no directory part.
     */
    public static final String RIGHT_CONTENT_PATH = "stream.mnv";

    public static final String MGMT_LINE = "mgmt";

    /**
     * Negative int marker; it cannot be confused with a zero-based index.
     */
    public static final int BEACON_NOT_TRACK_SELECT = -1;

    /**
     * Each line name below is followed by its test and live extra strings, all grouped under the
     * same prefix.
     */
    public static final String D1_NP_LINE = "d1-np";
    /**
     * Built from two concatenated literals; the resulting value contains an embedded newline
     * character, which must be kept when the string is edited.
     */
    public static final String D1_TEST_EXTRA = "veqq0A3eigaD9MvFJxKplrXaOIqpwOSJSvFmoQaZP5CBpyD4eA7"
            + "OBhcCD2GqBNl1xLOCpsuObY1N\nDgRUOeHfTtooFr7Cw5nBftndUZ+ibrE=";
    public static final String D1_LIVE_EXTRA = "AUGR7uZUBbLrLNbsjotVQ/AFJ3gKAMxjvi4zn1gKKnf1Jr"
            + "bOEPBVKMzF7BxkQ1V6hhHCTWZw3Dot\nl3CCsuvRVr+cHXrkotqycGaUfbkaAFE=";
    public static final String E1_NP_LINE = "e1-np";
    public static final String E1_TEST_EXTRA = "qBB5593P9ZU0sKzF6LnWN4UjND4ircvmB0d9P838Za9dKQk"
            + "9K3fxdxq1FSdmRGwN4c8FQLoMvIvn\nE8IrKUJyM+utjH4p4l64AR+7hsAXZMk=";
    public static final String E1_LIVE_EXTRA = "dnlKos+D84/fjyd5rOoZYYOeRmFfFCPonQIGA8ijzMbia"
            + "dsaYiQzinztfB/NVWUPhIn+6alLOB6Y\n9kibPhmK6EGupDHQfu8BTQbzckO4/wY=";

    public static final String E2_NP_LINE = "e2-np";
    public static final String E2_TEST_EXTRA =
            "fPzOxzRCmfXnHTMocSF31RJASJlYo3h2Xm7Y0E6mrmbs"
            + "7t0+TNFukkWwkiXxqmKAvqjbjpLAGUNV\nrPA1u9KfchyNEeh0JEz+nlBdYe9/2KE=";
    public static final String E2_LIVE_EXTRA =
            "fPzOxzRCmfXnHTMocSF31RJASJlYo3h2Xm7Y0E6mrmbs"
            + "7t0+TNFukkWwkiXxqmKAvqjbjpLAGUNV\nrPA1u9KfchyNEeh0JEz+nlBdYe9/2KE=";

    /**
     * The np group is the only one whose test value is the short literal "Dummy" and has no
     * embedded newline.
     */
    public static final String NP_LINE = "np";
    public static final String NP_TEST_EXTRA = "Dummy";
    public static final String NP_LIVE_EXTRA = "7FNdnDgoE8MhHB/loUxrredspMrRotwxPukGGJ8R"
            + "+GvNVpRWmjF7v5+hNFgJoPWQkJ7p2Q2CRxIK\nQbZ/FT4ZXZ1OUEmXkJn1mmutaZPrnVs=";
}
