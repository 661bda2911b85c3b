package com.sonyericsson.video.player;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.player.service.VideoPlayerServiceConnectionHandler;

/**
 * Activity should implement this interface if it want to use
 * {@link VideoPlayerServiceConnectionHandler}
 */
public interface PlayerServiceHandleable {
    /**
     * Get the {@link VideoPlayerServiceConnectionHandler} in this fragment.
     * @return The {@link VideoPlayerServiceConnectionHandler} instance.
     */
    VideoPlayerServiceConnectionHandler getServiceConnectionHandler();

    /**
     * Accessor class to make easy to access {@link PlayerServiceHandleable}
     * methods.
     */
    class Accessor {

        /**
         * Returns null when activity is null or does not implement PlayerServiceHandleable. A
         * ClassCastException is only logged, so callers must handle null.
         */
        public static VideoPlayerServiceConnectionHandler get(final Object activity) {
            VideoPlayerServiceConnectionHandler ret = null;
            try {
                if (activity != null) {
                    ret = ((PlayerServiceHandleable)activity).getServiceConnectionHandler();
                }
            } catch (ClassCastException e) {
                Logger.e("Activity does not implement PlayServiceHandleable");

            }
            return ret;
        }
    }
}
