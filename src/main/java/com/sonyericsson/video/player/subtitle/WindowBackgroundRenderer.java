/*
 * A static renderer hook with an empty body that does nothing.
 */
package com.sonyericsson.video.player.subtitle;

class WindowBackgroundRenderer {

    static void set(TextRenderer textRenderer, RendererInfoGetter infoGetter) {
    }

}
