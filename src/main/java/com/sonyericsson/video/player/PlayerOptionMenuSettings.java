package com.sonyericsson.video.player;

/**
 * Option menu settings.
 */
public final class PlayerOptionMenuSettings extends PlayerOptionMenuSettingsBase {
}
