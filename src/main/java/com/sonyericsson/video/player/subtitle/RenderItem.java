package com.sonyericsson.video.player.subtitle;

import android.graphics.RectF;

import com.sonyericsson.video.player.subtitle.model.Style;

/**
 * The rendering item class.
 */
class RenderItem {

    private final String mText;
    private final RectF mRect;
    private final Style.RenderParams mParam;

    /**
     * Initialize rendering string.
     *
     * @param text text
     * @param rect container rect
     * @param param text rendering parameters
     */
    RenderItem(String text, RectF rect, Style.RenderParams param) {

        // Every argument is checked, so the getters never return null.
        if (text == null) {
            throw new IllegalArgumentException("String must not be null.");
        }
        if (rect == null) {
            throw new IllegalArgumentException("RectF must not be null.");
        }
        if (param == null) {
            throw new IllegalArgumentException("RenderParams must not be null.");
        }

        mText = text;
        // The rect is stored by reference, so later changes made by the caller show through
        // getRect().
        mRect = rect;
        mParam = param;
    }

    /**
     * Gets rendering string.
     *
     * @return the string
     */
    String getText() {
        return mText;
    }

    /**
     * Get RectF.
     *
     * @return the RectF
     */
    RectF getRect() {
        return mRect;
    }

    /**
     * Get rendering parameters.
     *
     * @return the parameters
     */
    Style.RenderParams getRenderParams() {
        return mParam;
    }

}
