// Stand-in for the outside Wi-Fi display service's playback control contract (called members only).
package com.velnenor.tvout.wifidisplay.playbackcontrol;

import com.velnenor.tvout.wifidisplay.playbackcontrol.OnPlaybackModeChangedListener;

interface IWfdPlaybackController {
    void registerPlaybackListener(OnPlaybackModeChangedListener listener);
    void unregisterPlaybackListener(OnPlaybackModeChangedListener listener);
    void setPlaybackMode(int mode);
}
