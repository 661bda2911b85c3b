package com.sonyericsson.video.player;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.playanywhere.PlayAnywhereConnectionHandler;

/**
 * Indicates the activity may use the PlayAnywhere function.
 */
public interface PlayAnywhereHandleable {

    /**
     * Retrieve a PlayAnywhereConnectionHandler object from the activity.
     *
     * @return a PlayAnywhereConnectionHandler object.
     */
    PlayAnywhereConnectionHandler getPlayAnywhereConnectionHandler();

    /**
     * Accessor for activities that could use the PlayAnywhere function.
     */
    class Accessor {

        /**
         * Gets PlayAnywhereHandleable.
         *
         * @param object the activity.
         * @return the PlayAnywhereHandleable object.
         */
        public static PlayAnywhereHandleable getHandleable(final Object object) {
            PlayAnywhereHandleable handleable = null;
            // A null object gives null without logging.
            if (object != null) {
                try {
                    // An object not implementing the interface logs an error and gives null
                    // instead of throwing.
                    handleable = (PlayAnywhereHandleable)object;
                } catch (ClassCastException e) {
                    Logger.e("Activity does not implement PlayAnywhereHandleable");
                }
            }
            return handleable;
        }
    }
}
