/*
 * Builds the checks that run before DTCP-IP playback: none for the local player type, and
 * otherwise a secured-network check followed by a download check, in that order.
 */
package com.sonyericsson.video.player;

import android.app.Activity;

import com.sonyericsson.video.dlna.DtcpIpPlayableCheckTask;

import java.util.ArrayList;
import java.util.List;

/**
 * factory class for DtcpIpPlayableCheckTask
 */
/* package */final class DtcpIpPlayableCheckTaskCreator {

    /* package */static List<IPreProcessTask> createTasks(Activity activity, DtcpIpContentPlaylistSeedParams event) {
        List<IPreProcessTask> tasks = null;
        // For the local player type this returns null, not an empty list, so callers must handle
        // null.
        if (ExDtcpPlayerIntents.DTCPPLAYER_LOCAL.equals(event.getDtcpIpPlayerType())) {
            return tasks;
        }
        tasks = new ArrayList<IPreProcessTask>();
        tasks.add(new DtcpIpPlayableCheckTask(activity, DtcpIpPlayableCheckTask.Type.SECURED_NETWORK));
        tasks.add(new DtcpIpPlayableCheckTask(activity, DtcpIpPlayableCheckTask.Type.IS_DOWNLOAD));
        return tasks;
    }

}
