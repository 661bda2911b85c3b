package com.sonyericsson.video.common;

import android.app.Fragment;
import android.view.KeyEvent;

/**
 * Super class for Video Fragments.
 */
public abstract class VideoFragment extends Fragment {

    /**
     * Handles Key Down events.
     * @param keyCode The value in event.getKeyCode().
     * @param event Description of the key event
     * @return true if this event was handled, false otherwise
     */
    public abstract boolean onKeyDown(int keyCode, KeyEvent event);

    /**
     * Handles Key Up events.
     * @param keyCode The value in event.getKeyCode().
     * @param event Description of the key event
     * @return true if this event was handled, false otherwise
     */
    public abstract boolean onKeyUp(int keyCode, KeyEvent event);

}
