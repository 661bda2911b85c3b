/*
 * Creates a PlaybackStatusSender only for non-VU playback, and only when PermissionChecker reports
 * the playback state permission as available. Otherwise it returns null, so callers must check.
 * The capability must not be null, since it is read first.
 */
package com.sonyericsson.video.player.service;

import android.content.Context;

import com.sonyericsson.video.common.PermissionChecker;
import com.sonyericsson.video.player.Capability;
import com.sonyericsson.video.player.PlaylistSeed;

final class PlaybackStatusSenderFactory {
    static PlaybackStatusSender create(Context context, PlaylistSeed playlistSeed,
            Capability capability) {
        PlaybackStatusSender ret = null;
        boolean isVUplayback = capability.showVULogo();
        if (!isVUplayback) {
            if (PermissionChecker.isAvailable(context, PlaybackStateIntents.PERMISSION)) {
                ret = new PlaybackStatusSender(context, playlistSeed);
            }
        }
        return ret;
    }

    private PlaybackStatusSenderFactory() {
    }

}
