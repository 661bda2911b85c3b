package com.sonyericsson.mediaproxy.player.serviceplayer;

import com.sonyericsson.mediaproxy.playerservice.IPlayerService;

/**
 * Listener told when the bound player service goes away.
 */
public interface ServicePlayerServiceListener {

    void onPlayerDisconnected(IPlayerService playerService);
}
