// Stand-in for the outside play-anywhere app's callback contract (called members only).
package com.velnenor.playanywhere;

import android.net.Uri;

oneway interface IPlayAnywhereCallback {
    void onDeviceFound(boolean found);
    void onDeviceConnection(int sinkId, int state, boolean isLocal);
    void onHqPushAvailable(boolean available, in Uri uri, int playlistPosition);
}
