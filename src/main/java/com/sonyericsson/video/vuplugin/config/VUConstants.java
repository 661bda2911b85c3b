/*
 * Fixed HTTP settings in milliseconds and counts: a 90,000 ms timeout, two retries and 3,000 ms
 * between retries.
 */
package com.sonyericsson.video.vuplugin.config;

public class VUConstants {

    public static final int HTTP_TIMEOUT = 1000 * 90;

    public static final int HTTP_RETRY_TIMES = 2;

    public static final long HTTP_RETRY_WAITING_TIME = 3000;

}
