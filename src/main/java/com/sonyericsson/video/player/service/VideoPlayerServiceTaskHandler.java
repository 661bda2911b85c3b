package com.sonyericsson.video.player.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handles player service tasks.
 * This handler will execute tasks in own thread.
 * The onPostExecute of the task will be called in main thread.
 */
class VideoPlayerServiceTaskHandler extends Handler {
    private static final int MESSAGE_NORMAL = 0;
    private static final int MESSAGE_STOP_SERVICE = 1;
    private final MainHandler mMainHandler;

    VideoPlayerServiceTaskHandler(Context context, Looper looper) {
        super(looper);
        mMainHandler = new MainHandler(context);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        PlayerServiceTask task = (PlayerServiceTask) msg.obj;
        // execute() runs on this handler's looper thread. onPostExecute() is posted to the main
        // looper only when execute() returns true, and the message code is carried over.
        if (task.execute()) {
            mMainHandler.obtainMessage(msg.what, task).sendToTarget();
        }
    }

    /**
     * Sends task.
     * The task will be handled in oder.
     * @param task {@link PlayerServiceTask} the task.
     */
    void sendTask(PlayerServiceTask task) {
        // All tasks share one looper, so they execute one at a time in the order sent.
        obtainMessage(MESSAGE_NORMAL, task).sendToTarget();
    }

    /**
     * Removes stop service task.(MESSAGE_STOP_SERVICE)
     */
    void removeStopServiceTask() {
        // Only pending messages with this code are dropped; tasks sent with MESSAGE_NORMAL stay
        // queued.
        removeMessages(MESSAGE_STOP_SERVICE);
    }

    private static class MainHandler extends Handler {

        private MainHandler(Context context) {
            super(context.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PlayerServiceTask task = (PlayerServiceTask) msg.obj;
            task.onPostExecute();
        }

    }
}
