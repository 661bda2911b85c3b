package com.sonyericsson.video.settings;

/**
 * Interface for accessing transition manager
 */
interface SettingsTransitionManagerAccessible {
    /**
     * Get provider of transition manager
     *
     * @return The transition manager
     */
    SettingsTransitionManager getSettingsTransitionManager();
}
