package com.sonyericsson.video.browser;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler class that specific for the purpose of loading huge data asynchronously.
 */
/*package*/ class LoadHandler extends Handler {

    /**
     * Runs on the callback looper, so deliverResult and the listener run on that thread rather
     * than on the load thread.
     */
    private static class CallbackHandler extends Handler {

        /**
         * CallbackHandler constructor.
         * @param looper The looper to process the message coming from this handler.
         */
        CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int msgId = msg.what;
            if (msgId == MESSAGE_ID_RESULT) {
                // A result message always carries the LoadTask that was loaded.
                LoadTask<?> task = (LoadTask<?>) msg.obj;
                task.deliverResult();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Both handlers use these ids, and each handler reacts to only one of them.
     */
    private static int MESSAGE_ID_LOAD = 0;
    private static int MESSAGE_ID_RESULT = 1;

    private CallbackHandler mCallbackHandler;

    /**
     * Creates a LoadHandler instance.
     *
     * @param loadLooper The looper used to process messages loading resource in background.
     * @param callbackLooper The looper used to receive call back from load task.
     * @return The instance of LoadHandler.
     */
    public static LoadHandler create(Looper loadLooper, Looper callbackLooper) {
        if (loadLooper == null || callbackLooper == null) {
            throw new IllegalArgumentException("loopers cannot be null!");
        }
        return new LoadHandler(loadLooper, callbackLooper);
    }

    /**
     * LoadHandler constructor.
     *
     * @param loadLooper The looper used to process messages loading resource in background.
     * @param callbackLooper The looper used to receive call back from load task.
     */
    private LoadHandler(Looper loadLooper, Looper callbackLooper) {
        super(loadLooper);
        // The callback handler is bound to callbackLooper, so results come back on that looper's
        // thread.
        mCallbackHandler = new CallbackHandler(callbackLooper);
    }

    /**
     * Executes a load task. It will be processed in the load looper.
     * After the load task is processed, deliverResult method will be invoked.
     *
     * @param task The load task to be executed.
     */
    /*package*/ void execute(LoadTask<?> task) {
        if (task == null) {
            throw new IllegalArgumentException("Null task is not allowed");
        }
        // Tasks queue on the load looper and run one at a time, in the order they were sent.
        Message message = obtainMessage(MESSAGE_ID_LOAD, task);
        message.sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        final int msgId = msg.what;
        if (msgId == MESSAGE_ID_LOAD) {
            LoadTask<?> task = (LoadTask<?>) msg.obj;
            // The result message is sent only after doInBackground returns. If doInBackground
            // throws, no result is delivered.
            task.doInBackground();
            Message message = mCallbackHandler.obtainMessage(MESSAGE_ID_RESULT, task);
            message.sendToTarget();
        }
        super.handleMessage(msg);
    }

    /**
     * The load task. This class specifies method to load resource, and deliver the
     * resource to it's client.
     *
     * @param <D> The loaded resource type.
     */
    /*package*/ static abstract class LoadTask<D> {
        /**
         * The field holds loaded data. The reason why it's volatile is to
         * avoid caching issue when get the loaded data.
         */
        protected volatile D mResult;
        /**
         * The listener is not checked for null here, and deliverResult calls it unconditionally.
         */
        private final OnLoadCompleteListener<D> mListener;

        /**
         * LoadTask constructor. LoadTask will deliver the loaded data to the listener.
         *
         * @param listener The callback method to receive the loaded resource.
         */
        /*package*/ LoadTask(OnLoadCompleteListener<D> listener) {
            mListener = listener;
        }

        /**
         * Performs the load work in the background process. Notice: after the work is performed,
         * output it's result using setResult method, otherwise null value will be packed to
         * call back listeners.
         */
        abstract void doInBackground();

        /**
         * Sets the result. it's up to the client to pass valid parameter. LoadTask will
         * not check the parameter.
         *
         * @param result The result of the load work.
         */
        void setResult(D result) {
            // Written on the load thread and read on the callback thread; volatile makes the write
            // visible there.
            mResult = result;
        }

        /**
         * Deliver the result to it's listener, which was set when the task was created.
         */
        void deliverResult() {
            // The result is cleared after delivery. A task executed again delivers null unless
            // doInBackground sets a new result.
            mListener.onLoadComplete(mResult);
            // Make sure garbage collecting can reclaim the data if required.
            mResult = null;
        }
    }

    /**
     * The listener used to receive the loaded data.
     *
     * @param <D> The listener type.
     */
    /*package*/ static interface OnLoadCompleteListener<D> {
        /**
         * Handle the loaded data.
         *
         * @param result The loaded data.
         */
        public void onLoadComplete(D result);
    }
}
