package com.sonyericsson.video.common;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * This class holds vertex points of the content with a desired order.
 * Order of this vertexes:
 *          left_top     ----     right_top
 *
 *
 *          left_bottom  ----     right_bottom
 *
 */
public class VideoRect {

    /**
     * All four vertices are fixed at construction. Later changes to the source Rect are not seen.
     */
    private final Point mLeftTop;
    private final Point mRightTop;
    private final Point mLeftBottom;
    private final Point mRightBottom;

    /**
     * Constructor.
     * @param rect is used for initialization of VideoRect
     */
    public VideoRect(final Rect rect) {
        if (rect == null) {
            throw new IllegalArgumentException("rect must not be null");
        }
        // Coordinates are copied as given. For a Rect with left greater than right, the left
        // vertices lie to the right.
        mLeftTop = new Point(rect.left, rect.top);
        mRightTop = new Point(rect.right, rect.top);
        mLeftBottom = new Point(rect.left, rect.bottom);
        mRightBottom = new Point(rect.right, rect.bottom);
    }

    /**
     * Gets the left top vertex of the video rect.
     * @return the left top vertex of the video rect.
     */
    public Point getLeftTop() {
        // Returns the held Point itself, so a caller that changes its fields changes this
        // VideoRect too.
        return mLeftTop;
    }

    /**
     * Gets the right top vertex of the video rect.
     * @return the right top vertex of the video rect.
     */
    public Point getRightTop() {
        return mRightTop;
    }

    /**
     * Gets the left bottom vertex of the video rect.
     * @return the left bottom vertex of the video rect.
     */
    public Point getLeftBottom() {
        return mLeftBottom;
    }

    /**
     * Gets the right bottom vertex of the video rect.
     * @return the right bottom vertex of the video rect.
     */
    public Point getRightBottom() {
        return mRightBottom;
    }
}
