package com.sonyericsson.video.player.subtitle;

import android.content.Context;

/**
 * Adds no behaviour of its own. All rendering comes from TextRendererBase.
 */
class TextRenderer extends TextRendererBase {
    /**
     * Constructor.
     *
     * @param context The context, must not be null.
     */
    TextRenderer(final Context context) {
        super(context);
    }

}
