package com.sonyericsson.mediaproxy.player;

/**
 * Resources
 */
public final class R {
    public static final class string {
        /**
         * the application name
         */
        public static final int app_name = 0x7f090038;
    }
}
