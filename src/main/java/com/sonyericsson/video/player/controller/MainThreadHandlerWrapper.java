package com.sonyericsson.video.player.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Wrapper for {@link Handler} object.
 */
class MainThreadHandlerWrapper {

    private final Handler mMainThreadHandler;

    /**
     * Once an error has been sent this stays true for the life of the wrapper. Every other send is
     * then dropped, so nothing follows the error to the main thread.
     */
    private boolean mIsError;

    /**
     * Create an instance with the specified parameter.<br>
     *
     * @param handler The Handler object.
     */
    MainThreadHandlerWrapper(Handler handler) {
        mMainThreadHandler = handler;
    }

    /**
     * Sends error message.
     *
     * @param what The message id.
     * @param bundle The Bundle.
     */
    void sendErrorMessage(int what, Bundle bundle) {
        // Not gated by mIsError, so each call sends another error message.
        Message msg = mMainThreadHandler.obtainMessage(what);
        msg.setData(bundle);
        msg.sendToTarget();
        mIsError = true;
    }

    /**
     * Remove any pending posts of messages with code 'what' that are in the message queue
     *
     * @param what The message id.
     */
    void removeMessages(int what) {
        // Removal is not gated, so pending messages can still be cleared after an error.
        mMainThreadHandler.removeMessages(what);
    }

    /**
     * Sends a Message containing only the what value.
     *
     * @param what The message id.
     */
    void sendEmptyMessage(int what) {
        // Dropped silently after an error. The caller gets no indication.
        if (!mIsError) {
            mMainThreadHandler.sendEmptyMessage(what);
        }
    }

    /**
     * Sends a Message containing the Object data.
     *
     * @param what The message id.
     * @param obj The following data.
     */
    void sendMessageWithObject(int what, Object obj) {
        if (!mIsError) {
            Message sendMsg = mMainThreadHandler.obtainMessage(what, obj);
            sendMsg.sendToTarget();
        }
    }

    /**
     * Sends a Message containing the Bundle data.
     *
     * @param what The message id.
     * @param bundle The following data.
     */
    void sendMessageWithBundle(int what, Bundle bundle) {
        if (!mIsError) {
            Message message = mMainThreadHandler.obtainMessage(what);
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    /**
     * Sends a Message containing the ints param.
     *
     * @param what The message id.
     * @param arg1 The following int param.
     * @param arg2 The following int param.
     */
    void sendMessageWithArgs(int what, int arg1, int arg2) {
        if (!mIsError) {
            Message msg = mMainThreadHandler.obtainMessage(what);
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.sendToTarget();
        }
    }
}
