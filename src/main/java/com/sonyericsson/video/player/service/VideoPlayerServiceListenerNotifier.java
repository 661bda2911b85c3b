package com.sonyericsson.video.player.service;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;

/**
 * Notifies the listeners.
 */
public class VideoPlayerServiceListenerNotifier {
    private final VideoPlayerServiceListenerHolder mListenerHolder =
            new VideoPlayerServiceListenerHolder();

    VideoPlayerServiceListenerNotifier() {
    }

    /**
     * Adds {@link VideoPlayerServiceListener}.
     * @param listener {@link VideoPlayerServiceListener}
     */
    void addListener(VideoPlayerServiceListener listener) {
        mListenerHolder.add(listener);
    }

    /**
     * Removes {@link VideoPlayerServiceListener}.
     * @param listener {@link VideoPlayerServiceListener}.
     */
    void removeListener(VideoPlayerServiceListener listener) {
        mListenerHolder.remove(listener);
    }

    /**
     * Is {@link VideoPlayerServiceListener} empty.
     * @return <code>true</code> if {@link VideoPlayerServiceListener} is empty.
     */
    boolean isListenerEmpty() {
        return mListenerHolder.isEmpty();
    }

    /**
     * Removes all {@link VideoPlayerServiceListener}.
     */
    void clearListeners() {
        mListenerHolder.clear();
    }

    /**
     * Notifies {@link VideoPlayerServiceListener} that created {@link VideoPlayerController}.
     * @param listener {@link VideoPlayerServiceListener}.
     * @param controller {@link VideoPlayerController}.
     * @param controllerListener {@link VideoPlayerControllerListener}.
     * @see VideoPlayerServiceListener#onCreated
     */
    void notifyOnCreated(VideoPlayerServiceListener listener,
            VideoPlayerController controller, VideoPlayerControllerListener controllerListener) {
        // Only listeners still held by the holder are notified, so a listener removed before
        // creation finished gets no callback.
        if (listener != null && controller != null && !isDetached(listener)) {
            try {
                if (controllerListener != null) {
                    // The controller listener is handed to the controller before the service
                    // listener receives the controller. If this throws RemoteException, onCreated
                    // is skipped as well.
                    controller.notifyOnCreated(controllerListener);
                }
                listener.onCreated(controller);
            } catch (RemoteException e) {
                //  Nothing to do.
            }
        }
    }

    /**
     * Notifies {@link VideoPlayerServiceListener} that create error.
     * @param listener {@link VideoPlayerServiceListener}.
     * @param info information of create error.
     * @see VideoPlayerServiceListener#onCreateError
     */
    void notifyOnCreateError(VideoPlayerServiceListener listener, Bundle info) {
        // A null info Bundle is passed through unchanged; only the listener is checked.
        if (listener != null && !isDetached(listener)) {
            try {
                listener.onCreateError(info);
            } catch (RemoteException e) {
                //  Nothing to do.
            }
        }
    }

    /**
     * Notifies {@link VideoPlayerServiceListener} that attached {@link VideoPlayerController}.
     * @param listener {@link VideoPlayerServiceListener}.
     * @param controller {@link VideoPlayerController}.
     * @see VideoPlayerServiceListener#onAttached
     */
    void notifyOnAttached(VideoPlayerServiceListener listener,
            VideoPlayerController controller) {
        if (listener != null && controller != null && !isDetached(listener)) {
            try {
                listener.onAttached(controller);
            } catch (RemoteException e) {
                //  Nothing to do.
            }
        }
    }

    /**
     * Notifies {@link VideoPlayerServiceListener} that attach error.
     * @param listener {@link VideoPlayerServiceListener}.
     * @see VideoPlayerServiceListener#onAttachError
     */
    void notifyOnAttachError(VideoPlayerServiceListener listener) {
        if (listener != null && !isDetached(listener)) {
            try {
                listener.onAttachError();
            } catch (RemoteException e) {
                //  Nothing to do.
            }
        }
    }

    /**
     * Notifies {@link VideoPlayerServiceListener} that changed {@link VideoPlayerController}.
     * @param listener {@link VideoPlayerServiceListener}.
     * @param controller {@link VideoPlayerController}.
     * @see VideoPlayerServiceListener#onChanged
     */
    void notifyOnChanged(VideoPlayerServiceListener listener, VideoPlayerController controller) {
        // No detached check here: every held listener except the caller is told of the change.
        if (listener != null && controller != null) {
            List<VideoPlayerServiceListener> listeners = mListenerHolder.getAll();
            for (VideoPlayerServiceListener l : listeners) {
                // The caller is excluded by reference identity, not equals().
                if (l != listener) {
                    // Each listener gets its own try, so one dead remote listener does not stop
                    // the rest from being notified.
                    try {
                        //  Does not notify the calling listener.
                        l.onChanged(controller);
                    } catch (RemoteException e) {
                        //  Nothing to do.
                    }
                }
            }
        }
    }

    /**
     * Is detached listener.
     * @param listener {@link VideoPlayerServiceListener}.
     * @return <code>true</code> if listener is detached.
     */
    private boolean isDetached(VideoPlayerServiceListener listener) {
        // Membership uses List.contains(), i.e. equals(), unlike the identity check in
        // notifyOnChanged.
        List<VideoPlayerServiceListener> listeners = mListenerHolder.getAll();
        return !listeners.contains(listener);
    }
}
