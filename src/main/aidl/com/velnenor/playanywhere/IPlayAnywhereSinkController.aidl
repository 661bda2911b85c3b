// Stand-in for the outside play-anywhere app's sink controller contract (called members only).
package com.velnenor.playanywhere;

import android.net.Uri;
import com.velnenor.playanywhere.IPlayAnywhereCallback;

interface IPlayAnywhereSinkController {
    void setContentUri(in Uri uri, int position);
    void switchHqMode();
    void registerCallback(IPlayAnywhereCallback callback, String packageName);
    void unregisterCallback(IPlayAnywhereCallback callback, String packageName);
}
