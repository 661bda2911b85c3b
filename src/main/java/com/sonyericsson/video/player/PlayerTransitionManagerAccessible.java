package com.sonyericsson.video.player;

import com.sonyericsson.video.common.Logger;

/**
 * Helper for static access to get {@link PlayerTransitionManager} instance.
 *
 */
public interface PlayerTransitionManagerAccessible {
    /**
     * Gets the {@link PlayerTransitionManager} instance.
     *
     * @return the playerTransitionManager.
     */
    public PlayerTransitionManager getPlayerTransitionManager();

    /** Static helper for access. */
    public static class Accessor {
        /**
         * Gets the TransitionManager instance of the owner activity.
         *
         * @param activity The owner activity.
         * @return the transition manager instance for the PlayerFragment, or null.
         */
        public static PlayerTransitionManager get(Object activity) {
            // Null and hosts not implementing the interface both return null, and the cast failure
            // is logged rather than thrown, so callers must check for null.
            PlayerTransitionManager manager = null;
            if (activity != null) {
                try {
                    PlayerTransitionManagerAccessible accessible =
                            (PlayerTransitionManagerAccessible) activity;
                    manager = accessible.getPlayerTransitionManager();
                } catch (ClassCastException e) {
                    Logger.e("Activity does not implement PlayerTransitionManagerAccessible");
                }
            }
            return manager;
        }
    }
}
