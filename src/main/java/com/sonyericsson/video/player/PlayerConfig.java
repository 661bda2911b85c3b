/*
 * Holds one mutable static flag, false by default.
 */
package com.sonyericsson.video.player;

class PlayerConfig {
    public static boolean FINISH_ON_PLAYBACK_FINISH = false;
}
