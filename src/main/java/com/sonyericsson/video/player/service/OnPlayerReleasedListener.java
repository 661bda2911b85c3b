/*
 * Callback interface whose single method reports that a player was released.
 */
package com.sonyericsson.video.player.service;

interface OnPlayerReleasedListener {
    void onReleased();
}
