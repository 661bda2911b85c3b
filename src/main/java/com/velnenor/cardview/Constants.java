/*
 * Shared card view constants: text sizes and colors, ARGB panel and highlight colors, and
 * smallest-width thresholds.
 */
package com.velnenor.cardview;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public interface Constants {

    int CATEGORY_NAME_TEXT_SIZE = 33;

    int PANEL_BACKGROUND_COLOR = 0xc01f1f1f;

    int IMAGE_PANEL_BACKGROUND_COLOR = 0xFFFAFAFA;

    int HIGHLIGHT_COLOR = 0x4dffffff;

    int CATEGORY_NAME_TEXT_COLOR = 0xFFFFFFFF;

    /**
     * Indices into TEXT_COLOR and WHITE_THEME_TEXT_COLOR: 0 selects the title color and 1 the sub
     * text color; each list holds three entries.
     */
    int TEXT_INDEX_TITLE = 0;

    int TEXT_INDEX_SUB = 1;

    float TEXT_SIZE_RATIO = 0.75f;

    float TITLE_TEXT_SIZE = 1.4f;

    List<Integer> TEXT_COLOR = Collections.unmodifiableList(Arrays.asList(
            0xFFFFFFFF,
            0xFFB0B0B0,
            0xFFB0B0B0));

    int PHABLET_SMALLEST_WIDTH = 540;

    int TABLET_SMALLEST_WIDTH = 600;

    int WHITE_THEME_HIGHLIGHT_COLOR = 0x1f000000;

    List<Integer> WHITE_THEME_TEXT_COLOR = Collections.unmodifiableList(Arrays.asList(
            0xde000000,
            0x8a000000,
            0x8a000000));
}
