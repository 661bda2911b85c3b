/*
 * Queues the checks to run before playback into a PreProcessTaskManager, adding them in a fixed
 * order. The first-play check is always added. The play-anywhere check is added when its factory
 * returns a task. The stamina-mode check is added only when the video player service is not to be
 * attached. DTCP-IP playable checks are added only for DTCP-IP playlists.
 */
package com.sonyericsson.video.player;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;

/**
 * An utility class for setup PreProcessTask list.
 */
public class PlayerPreProcessTaskSetuper {
    /**
     * Only the static addTasks is meant to be used, so no instance is ever created.
     */
    private PlayerPreProcessTaskSetuper() {
    }

    static void addTasks(final PreProcessTaskManager preProcessTaskManager,
            final Activity activity, final PlaylistSeed playlistSeed,
            final String mimeType, final Bundle savedState,
            final IFirstPlayCheckListener listener, final boolean isPlayingOnDevice,
            final boolean shouldAttachVideoPlayerService) {
        // Only these three arguments are checked here. mimeType, savedState and listener go
        // unchecked to the first-play task factory.
        if (preProcessTaskManager == null || activity == null || playlistSeed == null) {
            throw new IllegalArgumentException("Params should not be null.");
        }

        // Add "first play check" task.
        final IPreProcessTask firstPlayTask =
                FirstPlayCheckTaskFactory
                .createTask(activity, playlistSeed, mimeType, savedState, listener);

        preProcessTaskManager.add(firstPlayTask);

        // Add "play anywhere check" task.
        final IPreProcessTask playAnywhereCheckTask =
                PlayAnywhereCheckTaskFactory.createTask(activity);
        // The factory may return null, and then no play-anywhere task is queued.
        if (playAnywhereCheckTask != null) {
            preProcessTaskManager.add(playAnywhereCheckTask);
        }

        // Add "power saving mode check" task.
        if (!shouldAttachVideoPlayerService) {
            final IPreProcessTask powerSaveModeTask =
                    new StaminaModeCheckTask(activity);
            preProcessTaskManager.add(powerSaveModeTask);
        }

        // Add "DTCP-IP playable check" task.
        final PlaylistSeedParams playlistParams = playlistSeed.getParams();
        // The cast relies on every DTCP-IP playlist carrying DtcpIpContentPlaylistSeedParams;
        // other params of this type would throw ClassCastException.
        if (playlistParams.getType() == PlaylistSeed.PLAYLIST_TYPE_DTCP_IP_CONTENT) {
            // Add for DTCP-IP
            final List<IPreProcessTask> dtcpIpCheckTasks =
                    DtcpIpPlayableCheckTaskCreator.createTasks(activity,
                            (DtcpIpContentPlaylistSeedParams) playlistParams);
            // A null list adds nothing. Otherwise each task is added in list order, after the
            // tasks above.
            if (dtcpIpCheckTasks != null) {
                for (IPreProcessTask dtcpIpCheckTask : dtcpIpCheckTasks) {
                    preProcessTaskManager.add(dtcpIpCheckTask);
                }
            }
        }
    }
}
