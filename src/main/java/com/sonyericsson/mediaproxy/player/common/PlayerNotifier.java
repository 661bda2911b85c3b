/*
 * Queues player events on a Handler and hands each one to whichever listener is registered at the
 * moment the message is handled. Each notify method packs an event code and up to two ints into a
 * Message. EventHandler.handleMessage switches on that code and calls the matching listener,
 * passing the IPlayer given to the constructor as the source. Listener fields are shared between
 * the setter callers and the handler thread. Because delivery is asynchronous, a listener set or
 * replaced after a notify call but before handling is the one that gets the event, and clear()
 * both drops the listeners and discards queued events.
 */
package com.sonyericsson.mediaproxy.player.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.sonyericsson.mediaproxy.player.IPlayer;
import com.sonyericsson.mediaproxy.player.IPlayer.OnAutoPausedListener;
import com.sonyericsson.mediaproxy.player.IPlayer.OnAutoStartedListener;
import com.sonyericsson.mediaproxy.player.IPlayer.OnBufferingUpdateListener;
import com.sonyericsson.mediaproxy.player.IPlayer.OnCompletionListener;
import com.sonyericsson.mediaproxy.player.IPlayer.OnErrorListener;
import com.sonyericsson.mediaproxy.player.IPlayer.OnInfoListener;
import com.sonyericsson.mediaproxy.player.IPlayer.OnPreparedListener;
import com.sonyericsson.mediaproxy.player.IPlayer.OnSeekCompleteListener;
import com.sonyericsson.mediaproxy.player.IPlayer.OnVideoSizeChangedListener;

public class PlayerNotifier {
    /**
     * These codes travel as Message.what and each one needs a matching case in handleMessage; any
     * other code falls to the default branch, which logs it and drops it.
     */
    private static final int EVENT_ERROR = 0;
    private static final int EVENT_COMPLETION = 1;
    private static final int EVENT_VIDEO_SIZE_CHANGED = 2;
    private static final int EVENT_SEEK_COMPLETE = 3;
    private static final int EVENT_BUFFERING_UPDATE = 4;
    private static final int EVENT_INFO = 5;
    private static final int EVENT_PREPARED = 6;
    private static final int EVENT_STARTED = 7;
    private static final int EVENT_PAUSED = 8;

    /**
     * This is null only when no Looper could be found at construction. In that case every notify
     * method and postRunnable return without doing anything.
     */
    private final EventHandler mEventHandler;

    /**
     * Each listener is read when its message is handled on the handler's thread, not when notify
     * was called. A null listener means the event is discarded.
     */
    private OnErrorListener mOnErrorListener;
    private OnCompletionListener mOnCompletionListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnInfoListener mOnInfoListener;
    private OnPreparedListener mOnPreparedListener;
    private OnAutoStartedListener mOnAutoStartedListener;
    private OnAutoPausedListener mOnAutoPausedListener;

    private class EventHandler extends Handler {
        /**
         * This player is passed as the first argument of every listener callback.
         */
        private final IPlayer mIp;

        private EventHandler(IPlayer ip, Looper looper) {
            super(looper);
            mIp = ip;
        }

        @Override
        public void handleMessage(Message msg) {
            // listeners are read once so a concurrent clear() cannot null them mid-call
            switch (msg.what) {
            case EVENT_ERROR: {
                OnErrorListener errorListener = mOnErrorListener;
                if (errorListener != null) {
                    // arg1 and arg2 carry the what and extra values given to notifyError,
                    // unchanged.
                    errorListener.onError(mIp, msg.arg1, msg.arg2);
                }
                break;
            }
            case EVENT_COMPLETION: {
                OnCompletionListener compListener = mOnCompletionListener;
                if (compListener != null) {
                    compListener.onCompletion(mIp);
                }
                break;
            }
            case EVENT_VIDEO_SIZE_CHANGED: {
                OnVideoSizeChangedListener sizeListener = mOnVideoSizeChangedListener;
                if (sizeListener != null) {
                    sizeListener.onVideoSizeChanged(mIp, msg.arg1, msg.arg2);
                }
                break;
            }
            case EVENT_SEEK_COMPLETE: {
                OnSeekCompleteListener seekListener = mOnSeekCompleteListener;
                if (seekListener != null) {
                    seekListener.onSeekComplete(mIp);
                }
                break;
            }
            case EVENT_BUFFERING_UPDATE: {
                OnBufferingUpdateListener bufferListener = mOnBufferingUpdateListener;
                if (bufferListener != null) {
                    // Only arg1 (the percent) is forwarded; notifyBufferingUpdate always sets arg2
                    // to 0.
                    bufferListener.onBufferingUpdate(mIp, msg.arg1);
                }
                break;
            }
            case EVENT_INFO: {
                OnInfoListener infoListener = mOnInfoListener;
                if (infoListener != null) {
                    infoListener.onInfo(mIp, msg.arg1, msg.arg2);
                }
                break;
            }
            case EVENT_PREPARED: {
                OnPreparedListener preparedListener = mOnPreparedListener;
                if (preparedListener != null) {
                    // No payload travels with EVENT_PREPARED, so the second argument is always
                    // null.
                    preparedListener.onPrepared(mIp, null);
                }
                break;
            }
            case EVENT_STARTED: {
                OnAutoStartedListener startedListener = mOnAutoStartedListener;
                if (startedListener != null) {
                    startedListener.onAutoStarted(mIp);
                }
                break;
            }
            case EVENT_PAUSED: {
                OnAutoPausedListener pausedListener = mOnAutoPausedListener;
                if (pausedListener != null) {
                    pausedListener.onAutoPaused(mIp);
                }
                break;
            }
            // An unknown code is logged rather than thrown, so a stray message does not raise an
            // exception on the looper thread.
            default:
                Log.e(Constants.LOG_TAG, PlayerNotifier.class.getSimpleName()
                        + " Unknown message type " + msg.what);
            }
            // Runs after every case, including unknown codes. The base Handler.handleMessage does
            // nothing, so this adds no behaviour.
            super.handleMessage(msg);
        }
    }

    /**
     * Throws IllegalArgumentException for a null player. Callbacks are bound to the Looper of the
     * thread that calls this constructor.
     */
    public PlayerNotifier(IPlayer player) {
        if (player == null) {
            throw new IllegalArgumentException("player parameter cannot be null!");
        }
        // make sure working on the constructing thread
        Looper looper = Looper.myLooper();
        // myLooper() is null on a thread that never prepared a Looper, such as a plain worker
        // thread. In that case callbacks are delivered on the main thread instead.
        if (looper == null) {
            // fall back to the main thread Looper
            looper = Looper.getMainLooper();
        }
        // Covers the case where even getMainLooper() returned null; the notifier then stays inert
        // for its whole life, because mEventHandler is final.
        if (looper != null) {
            mEventHandler = new EventHandler(player, looper);
        } else {
            mEventHandler = null;
        }
    }

    /**
     * Nulls every listener, then discards queued events and posted runnables so nothing sent
     * earlier reaches a callback. A message already being handled is not stopped, but it only
     * calls a listener it had already read into a local.
     */
    public void clear() {
        mOnErrorListener = null;
        mOnCompletionListener = null;
        mOnVideoSizeChangedListener = null;
        mOnSeekCompleteListener = null;
        mOnBufferingUpdateListener = null;
        mOnInfoListener = null;
        mOnPreparedListener = null;
        mOnAutoStartedListener = null;
        mOnAutoPausedListener = null;
        // remove all pending messages and callbacks
        if (mEventHandler != null) {
            // A null token matches every pending message and Runnable on this handler.
            mEventHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Only one listener per event type is kept: each setter replaces the previous one, and passing
     * null stops delivery of that event.
     */
    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        mOnVideoSizeChangedListener = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnAutoStartedListener(OnAutoStartedListener l) {
        mOnAutoStartedListener = l;
    }

    public void setOnAutoPausedListener(OnAutoPausedListener l) {
        mOnAutoPausedListener = l;
    }

    /**
     * Returns as soon as the message is queued. The info listener later receives what and extra as
     * arg1 and arg2, in the order the notifications were sent.
     */
    public void notifyInfo(final int what, final int extra) {
        if (mEventHandler != null) {
            // obtainMessage takes a Message from the shared pool rather than allocating a new one.
            Message m = mEventHandler.obtainMessage(EVENT_INFO, what, extra);
            mEventHandler.sendMessage(m);
        }
    }

    public void notifyBufferingUpdate(final int percent) {
        if (mEventHandler != null) {
            // The second int slot is unused for buffering events and is filled with 0.
            Message m = mEventHandler.obtainMessage(EVENT_BUFFERING_UPDATE, percent, 0);
            mEventHandler.sendMessage(m);
        }
    }

    /**
     * Events with no data use the single-argument obtainMessage form, which leaves arg1 and arg2
     * at 0.
     */
    public void notifySeekComplete() {
        if (mEventHandler != null) {
            Message m = mEventHandler.obtainMessage(EVENT_SEEK_COMPLETE);
            mEventHandler.sendMessage(m);
        }
    }

    public void notifyVideoSizeChanged(final int width, final int height) {
        if (mEventHandler != null) {
            Message m = mEventHandler.obtainMessage(EVENT_VIDEO_SIZE_CHANGED, width, height);
            mEventHandler.sendMessage(m);
        }
    }

    public void notifyCompletion() {
        if (mEventHandler != null) {
            Message m = mEventHandler.obtainMessage(EVENT_COMPLETION);
            mEventHandler.sendMessage(m);
        }
    }

    public void notifyError(final int what, final int extra) {
        if (mEventHandler != null) {
            Message m = mEventHandler.obtainMessage(EVENT_ERROR, what, extra);
            mEventHandler.sendMessage(m);
        }
    }

    public void notifyPrepared() {
        if (mEventHandler != null) {
            Message m = mEventHandler.obtainMessage(EVENT_PREPARED);
            mEventHandler.sendMessage(m);
        }
    }

    /**
     * sendEmptyMessage queues a Message carrying only the code, the same as the obtainMessage and
     * sendMessage pair used by the other notify methods.
     */
    public void notifyStarted() {
        if (mEventHandler != null) {
            mEventHandler.sendEmptyMessage(EVENT_STARTED);
        }
    }

    public void notifyPaused() {
        if (mEventHandler != null) {
            mEventHandler.sendEmptyMessage(EVENT_PAUSED);
        }
    }

    /**
     * Runs r on the same thread as the listeners, after any events already queued. clear() removes
     * it if it has not run yet.
     */
    public void postRunnable(Runnable r) {
        if (mEventHandler != null) {
            mEventHandler.post(r);
        }
    }

}
