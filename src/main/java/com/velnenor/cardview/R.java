package com.velnenor.cardview;

public final class R {

    public static final class color {
        public static final int highlight_color = 0x7f100040;

        public static final int white_theme_highlight_color = 0x7f100092;
    }

    public static final class drawable {
        public static final int gridview_focused = 0x7f020067;

        public static final int item_selector = 0x7f020068;

        public static final int white_theme_item_selector = 0x7f020163;
    }
}
