package com.sonyericsson.video.player.subtitle;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.sonyericsson.video.common.SubtitleConstants;

/**
 * Renderer information used by the renderer and {@link RegionLayouter}.
 */
interface RendererInfoGetter {

    /**
     * Get current rendering position.
     *
     * @return the current rendering position
     */
    int getRenderedPosition();

    /**
     * Get painter object for calculating text width.
     *
     * @return the paint object for calculating text width
     */
    Paint getPaint();

    /**
     * Get custom font type face.
     *
     * @return the custom font type face
     */
    Typeface getCustomTypeface();

    /**
     * Get rendered width.
     * @return the rendered width.
     */
    int getRenderedWidth();

    /**
     * Get rendered height.
     * @return the rendered height.
     */
    int getRenderedHeight();

    /**
     * Get content width. This may be different from video width.
     *
     * @return the content width
     */
    int getContentWidth();

    /**
     * Get content height. This may be different from video height.
     *
     * @return the content height
     */
    int getContentHeight();

    /**
     * Get root extent width.
     *
     * @return the root extent width
     */
    float getRootWidth();

    /**
     * Get root extent height.
     *
     * @return the root extent height
     */
    float getRootHeight();

    /**
     * Get CellResolution for x.
     *
     * @return the value of CellResolution for x
     */
    int getCellResolutionColumn();

    /**
     * Get CellResolution for y.
     *
     * @return the value of CellResolution for y
     */
    int getCellResolutionRow();

    /**
     * Get user style font scale.
     *
     * @return the user style font scale.
     */
    float getFontScale();

    /**
     * Caption fill (foreground) color.
     *
     * @return caption fill (foreground) color
     */
    SubtitleConstants.Color getFgColor();

    /**
     * Caption fill (foreground) opacity.
     *
     * @return caption fill (foreground) opacity
     */
    SubtitleConstants.Opacity getFgOpacity();

    /**
     * Caption bg (background) color.
     *
     * @return caption bg (background) color
     */
    SubtitleConstants.Color getBgColor();

    /**
     * Caption bg (background) opacity.
     *
     * @return caption bg (background) opacity
     */
    SubtitleConstants.Opacity getBgOpacity();

    /**
     * Window bg color.
     *
     * @return window bg color
     */
    SubtitleConstants.Color getWindowBgColor();

    /**
     * Window bg opacity.
     *
     * @return window bg opacity
     */
    SubtitleConstants.Opacity getWindowBgOpacity();

    /**
     * Character edge color.
     *
     * @return character edge color
     */
    SubtitleConstants.Color getEdgeColor();

    /**
     * Character edge type.
     *
     * @return character edge type
     */
    SubtitleConstants.EdgeType getEdgeType();

}
