package com.sonyericsson.video.player.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.metadata.common.ChannelInfoMetadata;
import com.sonyericsson.video.metadata.common.StreamMetadata;
import com.sonyericsson.video.metadata.common.VideoMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * VideoPlayerControllerListenerNotifier class is Notifier for
 * listener which is called from VideoPlayerService.
 */
public class VideoPlayerControllerListenerNotifier {

    /**
     * Built by the builder and then changed in place by addListener and removeListener, so the
     * builder must return a mutable list. Every access locks on this list itself, and
     * notifications iterate over a copy from getAllListeners.
     */
    private final List<VideoPlayerControllerListener> mListeners;
    /**
     * Starts as true. While it is false, every notify method returns without calling any listener;
     * only forceNotifyOnRelease ignores it.
     */
    private boolean mIsEnable = true;

    /**
     * Constructor.
     */
    public VideoPlayerControllerListenerNotifier() {
        // The notifier's own lock is taken on the built list, so other code that shares this list
        // needs the same lock to stay consistent.
        VideoPlayerControllerListenerListBuilder builder
                = new VideoPlayerControllerListenerListBuilder();
        mListeners = builder.build();
    }

    /**
     * Set to Notifier enable.
     * @param enable flag{@code true} is enable,
     *               flag{@code false} is disable.
     */
    void setEnable(final boolean enable) {
        // This only gates later notifications. Listeners stay registered while the notifier is
        // disabled, and no missed events are replayed when it is enabled again.
        mIsEnable = enable;
    }

    /**
     * Add VideoPlayerControllerListener.
     * @param listener the listener to be added.
     */
    void addListener(final VideoPlayerControllerListener listener) {
        // A null listener is silently ignored. A duplicate, judged by equals(), is added only
        // once, so each listener gets each event a single time.
        if (listener != null) {
            synchronized (mListeners) {
                if (!mListeners.contains(listener)) {
                    mListeners.add(listener);
                }
            }
        }
    }

    /**
     * Remove VideoPlayerControllerListener.
     * @param listener the listener to be removed.
     */
    void removeListener(final VideoPlayerControllerListener listener) {
        // Null or unregistered listeners are a no-op. With no duplicates in the list, one remove()
        // detaches the listener fully.
        if (listener != null) {
            synchronized (mListeners) {
                mListeners.remove(listener);
            }
        }
    }

    /**
     * Notifies video controller that playback is ready.
     * @param metadata video metadata.
     * @param subtitle true if subtitle is available.
     * @param closedCaption true if closed caption is available.
     * @param sessionId audio session id.
     * @param duration duration (ms).
     */
    void notifyOnPlaybackReady(VideoMetadata metadata, boolean subtitle,
            boolean closedCaption, int sessionId, int duration) {
        if (mIsEnable) {
            // Iterating a snapshot lets a listener add or remove listeners from inside its
            // callback without a ConcurrentModificationException. It also keeps the lock free
            // while remote calls run. A listener added during dispatch misses this event.
            List<VideoPlayerControllerListener> listeners = getAllListeners();
            // The try wraps the whole loop. A RemoteException from one listener ends delivery to
            // the rest of the snapshot for this event, and it is only logged, never rethrown.
            // Other exceptions are not caught and reach the caller.
            try {
                for (VideoPlayerControllerListener listener : listeners) {
                    listener.onPlaybackReady(metadata, subtitle, closedCaption,
                            sessionId, duration);
                }
            } catch (RemoteException e) {
                Logger.e("Notification is failed. " + e.getMessage());
            }
        }
    }

    /**
     * Notifies the controller that playback has started.
     */
    void notifyOnPlaybackStarted() {
        if (mIsEnable) {
            List<VideoPlayerControllerListener> listeners = getAllListeners();
            try {
                for (VideoPlayerControllerListener listener : listeners) {
                    listener.onPlaybackStarted();
                }
            } catch (RemoteException e) {
                Logger.e("Notification is failed. " + e.getMessage());
            }
        }
    }

    /**
     * Notifies the controller that playback has been paused.
     */
    void notifyOnPlaybackPaused() {
        if (mIsEnable) {
            // Taking the snapshot inside the try changes nothing, because getAllListeners throws
            // no RemoteException.
            try {
                List<VideoPlayerControllerListener> listeners = getAllListeners();
                for (VideoPlayerControllerListener listener : listeners) {
                    listener.onPlaybackPaused();
                }
            } catch (RemoteException e) {
                Logger.e("Notification is failed. " + e.getMessage());
            }
        }
    }

    /**
     * Notifies the controller that buffering is needed.
     */
    void notifyOnBuffering() {
        if (mIsEnable) {
            List<VideoPlayerControllerListener> listeners = getAllListeners();
            try {
                for (VideoPlayerControllerListener listener : listeners) {
                    listener.onBuffering();
                }
            } catch (RemoteException e) {
                Logger.e("Notification is failed. " + e.getMessage());
            }
        }
    }

    /**
     * Notifies the controller that unrecoverable error has occurred during playback.
     * @param extras error info.
     */
    void notifyOnPlaybackError(Bundle extras) {
        if (mIsEnable) {
            try {
                List<VideoPlayerControllerListener> listeners = getAllListeners();
                for (VideoPlayerControllerListener listener : listeners) {
                    listener.onPlaybackError(extras);
                }
            } catch (RemoteException e) {
                Logger.e("Notification is failed. " + e.getMessage());
            }
        }
    }

    /**
     * Notifies the controller that playback progress was updated.
     * @param playHead playhead (ms).
     */
    void notifyOnProgressUpdated(int playHead) {
        if (mIsEnable) {
            List<VideoPlayerControllerListener> listeners = getAllListeners();
            try {
                for (VideoPlayerControllerListener listener : listeners) {
                    listener.onProgressUpdated(playHead);
                }
            } catch (RemoteException e) {
                Logger.e("Notification is failed. " + e.getMessage());
            }
        }
    }

    /**
     * Notifies the controller that loading video has started.
     */
    void notifyOnLoadingVideo() {
        if (mIsEnable) {
            List<VideoPlayerControllerListener> listeners = getAllListeners();
            try {
                for (VideoPlayerControllerListener listener : listeners) {
                    listener.onLoadingVideo();
                }
            } catch (RemoteException e) {
                Logger.e("Notification is failed. " + e.getMessage());
            }
        }
    }

    /**
     * Notifies the controller that video size was changed.
     * @param width video width.
     * @param height video height.
     */
    void notifyOnVideoSizeChanged(int width, int height) {
        if (mIsEnable) {
            List<VideoPlayerControllerListener> listeners = getAllListeners();
            try {
                for (VideoPlayerControllerListener listener : listeners) {
                    listener.onVideoSizeChanged(width, height);
                }
            } catch (RemoteException e) {
                Logger.e("Notification is failed. " + e.getMessage());
            }
        }
    }

    /**
     * Notifies the controller that duration was changed.
     * @param duration duration(ms).
     */
    void notifyOnDurationChanged(int duration) {
        if (mIsEnable) {
            List<VideoPlayerControllerListener> listeners = getAllListeners();
            try {
                for (VideoPlayerControllerListener listener : listeners) {
                    listener.onDurationChange(duration);
                }
            } catch (RemoteException e) {
                Logger.e("Notification is failed. " + e.getMessage());
            }
        }
    }

    /**
     * Notifies the controller that playback is finished.
     */
    void notifyOnPlaybackFinished() {
        if (mIsEnable) {
            List<VideoPlayerControllerListener> listeners = getAllListeners();
            try {
                for (VideoPlayerControllerListener listener : listeners) {
                    listener.onPlaybackFinished();
                }
            } catch (RemoteException e) {
                Logger.e("Notification is failed. " + e.getMessage());
            }
        }
    }

    /**
     * Notifies the controller that current download position was updated.
     * @param playableRange current download position [0-100]
     */
    void notifyOnPlayableRangeUpdated(int playableRange) {
        // The value is passed on unchanged. Nothing here clamps it to the documented 0 to 100
        // range.
        if (mIsEnable) {
            List<VideoPlayerControllerListener> listeners = getAllListeners();
            try {
                for (VideoPlayerControllerListener listener : listeners) {
                    listener.onPlayableRangeUpdated(playableRange);
                }
            } catch (RemoteException e) {
                Logger.e("Notification is failed. " + e.getMessage());
            }
        }
    }

    /**
     * Notifies the controller that Stream metadata request is completed.
     * @param stream Stream data.
     */
    void notifyOnRequestStreamMetadataCompleted(StreamMetadata stream) {
        if (mIsEnable) {
            List<VideoPlayerControllerListener> listeners = getAllListeners();
            try {
                for (VideoPlayerControllerListener listener : listeners) {
                    listener.onRequestStreamMetadataCompleted(stream);
                }
            } catch (RemoteException e) {
                Logger.e("Notification is failed. " + e.getMessage());
            }
        }
    }

    /**
     * Notifies the controller before the download start, or after the download complete.
     * @param what the license download event.
     */
    void notifyOnDownloadLicense(int what) {
        if (mIsEnable) {
            List<VideoPlayerControllerListener> listeners = getAllListeners();
            try {
                for (VideoPlayerControllerListener listener : listeners) {
                    listener.onDownloadLicense(what);
                }
            } catch (RemoteException e) {
                Logger.e("Notification is failed. " + e.getMessage());
            }
        }
    }

    /**
     * Notifies the controller that video controller has started changing track.
     */
    void notifyOnTrackChangeStarted() {
        if (mIsEnable) {
            List<VideoPlayerControllerListener> listeners = getAllListeners();
            try {
                for (VideoPlayerControllerListener listener : listeners) {
                    listener.onTrackChangeStarted();
                }
            } catch (RemoteException e) {
                Logger.e("Notification is failed. " + e.getMessage());
            }
        }
    }

    /**
     * Notifies video controller that a new track is started to play.
     * @param metadata next video metadata.
     */
    void notifyOnTrackChanged(VideoMetadata metadata) {
        if (mIsEnable) {
            List<VideoPlayerControllerListener> listeners = getAllListeners();
            try {
                for (VideoPlayerControllerListener listener : listeners) {
                    listener.onTrackChanged(metadata);
                }
            } catch (RemoteException e) {
                Logger.e("Notification is failed. " + e.getMessage());
            }
        }
    }

    /**
     * Notifies the controller that playback windings has started.
     * @param playRate The set playback rate. 1.0 is normal speed.
     * @param forward true if playback windings to forward, false if rewind.
     */
    void notifyOnStartWinding(float playRate, boolean forward) {
        // Rate and direction are forwarded as given, with no check on sign or range.
        if (mIsEnable) {
            List<VideoPlayerControllerListener> listeners = getAllListeners();
            try {
                for (VideoPlayerControllerListener listener : listeners) {
                    listener.onStartWinding(playRate, forward);
                }
            } catch (RemoteException e) {
                Logger.e("Notification is failed. " + e.getMessage());
            }
        }
    }

    /**
     * Notifies the controller that playback windings has been stopped.
     */
    void notifyOnStopWinding() {
        if (mIsEnable) {
            List<VideoPlayerControllerListener> listeners = getAllListeners();
            try {
                for (VideoPlayerControllerListener listener : listeners) {
                    listener.onStopWinding();
                }
            } catch (RemoteException e) {
                Logger.e("Notification is failed. " + e.getMessage());
            }
        }
    }

    /**
     * Notifies the controller that playback windings is executing.
     */
    void notifyOnWinding() {
        if (mIsEnable) {
            List<VideoPlayerControllerListener> listeners = getAllListeners();
            try {
                for (VideoPlayerControllerListener listener : listeners) {
                    listener.onWinding();
                }
            } catch (RemoteException e) {
                Logger.e("Notification is failed. " + e.getMessage());
            }
        }
    }

    /**
     * Notifies the controller that metadata has been changed.
     * @param metadata updated metadata.
     */
    void notifyOnMetadataUpdated(VideoMetadata metadata) {
        if (mIsEnable) {
            List<VideoPlayerControllerListener> listeners = getAllListeners();
            try {
                for (VideoPlayerControllerListener listener : listeners) {
                    listener.onMetadataUpdated(metadata);
                }
            } catch (RemoteException e) {
                Logger.e("Notification is failed. " + e.getMessage());
            }
        }
    }

    /**
     * Notifies the controller that info has been received.
     * @param what The type of info has been received.
     * @param extra An extra code.
     */
    void notifyOnInfo(int what, int extra) {
        if (mIsEnable) {
            List<VideoPlayerControllerListener> listeners = getAllListeners();
            try {
                for (VideoPlayerControllerListener listener : listeners) {
                    listener.onInfo(what, extra);
                }
            } catch (RemoteException e) {
                Logger.e("Notification is failed. " + e.getMessage());
            }
        }
    }

    /**
     * Notifies the controller that video size has been requested.
     * @param width The requested video width.
     * @param height The requested video height.
     */
    void notifyOnRequestVideoSize(int width, int height) {
        if (mIsEnable) {
            List<VideoPlayerControllerListener> listeners = getAllListeners();
            try {
                for (VideoPlayerControllerListener listener : listeners) {
                    listener.onRequestVideoSize(width, height);
                }
            } catch (RemoteException e) {
                Logger.e("Notification is failed. " + e.getMessage());
            }
        }
    }

    /**
     * Notifies the controller that seek was stopped.
     * @param position seek position.
     */
    void notifyOnStopSeek(int position) {
        if (mIsEnable) {
            List<VideoPlayerControllerListener> listeners = getAllListeners();
            try {
                for (VideoPlayerControllerListener listener : listeners) {
                    listener.onStopSeek(position);
                }
            } catch (RemoteException e) {
                Logger.e("Notification is failed. " + e.getMessage());
            }
        }
    }

    /**
     * Notifies the controller that channel info request is completed.
     * @param channelInfo metadata.
     */
    void notifyRequestOnChannelInfoCompleted(List<ChannelInfoMetadata> channelInfo) {
        if (mIsEnable) {
            List<VideoPlayerControllerListener> listeners = getAllListeners();
            try {
                for (VideoPlayerControllerListener listener : listeners) {
                    listener.onRequestChannelInfoCompleted(channelInfo);
                }
            } catch (RemoteException e) {
                Logger.e("Notification is failed. " + e.getMessage());
            }
        }
    }

    /**
     * Notifies the controller that video controller has started changing channel.
     */
    void notifyChannelSwitchStarted() {
        if (mIsEnable) {
            List<VideoPlayerControllerListener> listeners = getAllListeners();
            try {
                for (VideoPlayerControllerListener listener : listeners) {
                    listener.onChannelSwitchStarted();
                }
            } catch (RemoteException e) {
                Logger.e("Notification is failed. " + e.getMessage());
            }
        }
    }

    /**
     * Notifies the controller that video controller has switched channel.
     * @param metadata Channel metadata.
     */
    void notifyChannelSwitched(VideoMetadata metadata) {
        if (mIsEnable) {
            List<VideoPlayerControllerListener> listeners = getAllListeners();
            try {
                for (VideoPlayerControllerListener listener : listeners) {
                    listener.onChannelSwitched(metadata);
                }
            } catch (RemoteException e) {
                Logger.e("Notification is failed. " + e.getMessage());
            }
        }
    }

    /**
     * Notifies the controller that channel alert has been received.
     * @param info alert info.
     */
    void notifyOnAlert(Bundle info) {
        if (mIsEnable) {
            List<VideoPlayerControllerListener> listeners = getAllListeners();
            try {
                for (VideoPlayerControllerListener listener : listeners) {
                    listener.onAlert(info);
                }
            } catch (RemoteException e) {
                Logger.e("Notification is failed. " + e.getMessage());
            }
        }
    }

    /**
     * Notifies the controller that a chapter skip was executed.
     * @param currentChapterNum current chapter number.
     */
    void notifyChapterSkipped(int currentChapterNum) {
        if (mIsEnable) {
            List<VideoPlayerControllerListener> listeners = getAllListeners();
            try {
                for (VideoPlayerControllerListener listener : listeners) {
                    listener.onChapterSkipped(currentChapterNum);
                }
            } catch (RemoteException e) {
                Logger.e("Notification is failed. " + e.getMessage());
            }
        }
    }

    /**
     * Notifies the controller that playback will release,
     * regardless of whether the notifier is enabled.
     */
    void forceNotifyOnRelease() {
        // No mIsEnable check here, so release still reaches every registered listener after
        // setEnable(false). As elsewhere, one RemoteException stops delivery to the listeners
        // after it.
        List<VideoPlayerControllerListener> listeners = getAllListeners();
        try {
            for (VideoPlayerControllerListener listener : listeners) {
                listener.onRelease();
            }
        } catch (RemoteException e) {
            Logger.e("Notification is failed. " + e.getMessage());
        }
    }

    /**
     * Notifies the controller that playback flash has completed.
     * @param msec The requested msec seek .
     * @param fastforward Whether fastforward or rewind.
     *
     */
    void notifyOnFlashCompleted(int msec, boolean fastforward) {
        if (mIsEnable) {
            List<VideoPlayerControllerListener> listeners = getAllListeners();
            try {
                for (VideoPlayerControllerListener listener : listeners) {
                    listener.onFlashCompleted(msec, fastforward);
                }
            } catch (RemoteException e) {
                Logger.e("Notification is failed. " + e.getMessage());
            }
        }
    }

    /**
     * Notifies the controller that MediaPlaybackControl has changed.
     *
     * @param mediaPlaybackControl The current media playback control
     *
     */
    void notifyOnMediaPlaybackControlAction(int mediaPlaybackControl) {
        if (mIsEnable) {
            List<VideoPlayerControllerListener> listeners = getAllListeners();
            try {
                for (VideoPlayerControllerListener listener : listeners) {
                    listener.onMediaPlaybackControlAction(mediaPlaybackControl);
                }
            } catch (RemoteException e) {
                Logger.e("Notification is failed. " + e.getMessage());
            }
        }
    }

    /**
     * Checks whether the listener exists or not.
     * @return Returns {@code true} if listener is empty. {@code false} if not.
     */
    boolean isListenerEmpty() {
        // Locks on the same object as addListener and removeListener, so the answer reflects a
        // finished add or remove. It can still be stale by the time the caller acts on it.
        synchronized (mListeners) {
            return mListeners.isEmpty();
        }
    }

    /**
     * Copies under the lock and returns a fresh list each call, so callers iterate without holding
     * the lock. An empty registry gives an empty list, and the notify loop then does nothing.
     */
    private List<VideoPlayerControllerListener> getAllListeners() {
        List<VideoPlayerControllerListener> listeners = new ArrayList<VideoPlayerControllerListener>();
        synchronized (mListeners) {
            listeners.addAll(mListeners);
        }
        return listeners;
    }
}
