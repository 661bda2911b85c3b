// Stand-in for the outside DLNA library's factory.
package com.sonyericsson.dlna;

import android.content.Context;

public final class DlnaFactory {

    private DlnaFactory() {
    }

    public static DlnaRendererManager createDlnaRendererManager(Context context) {
        return new DlnaRendererManager();
    }
}
