// Stand-in for the outside Wi-Fi display service's listener contract (called members only).
package com.velnenor.tvout.wifidisplay.playbackcontrol;

oneway interface OnPlaybackModeChangedListener {
    void onChanged(int resultCode, int playbackMode);
}
