package com.sonyericsson.video.player;

import com.sonyericsson.video.playanywhere.MediaRouteManagerWrapper;

/**
 * Implemented by activities that give player parts their MediaRouteManagerWrapper.
 */
public interface MediaRouteManagerWrapperAccessable {

    /**
     * Get MediaRouteManagerWrapper.
     *
     * @return the manager wrapper.
     */
    MediaRouteManagerWrapper getMediaRouteManagerWrapper();

}
