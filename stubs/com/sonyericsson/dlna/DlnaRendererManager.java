// Stand-in for the outside DLNA library's renderer manager: keeps its listeners and tells each
// new one the renderer count (none are found on this machine).
package com.sonyericsson.dlna;

import java.util.ArrayList;
import java.util.List;

public class DlnaRendererManager {

    public interface IDlnaRendererListener {
        void onRendererCountChanged(int count);
    }

    private final List<IDlnaRendererListener> mListeners = new ArrayList<IDlnaRendererListener>();
    private int mCount;

    DlnaRendererManager() {
    }

    public synchronized void addDlnaRendererListener(IDlnaRendererListener listener) {
        mListeners.add(listener);
        listener.onRendererCountChanged(mCount);
    }

    public synchronized void removeDlnaRendererListener(IDlnaRendererListener listener) {
        mListeners.remove(listener);
    }
}
