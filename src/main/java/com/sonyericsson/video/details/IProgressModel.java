package com.sonyericsson.video.details;

/**
 * Describes the interface for the progress models for the vu details view
 */
interface IProgressModel {

    /**
     * Called when resources needed by the model should be initialized
     */
    void init();

    /**
     * Called when resources needed by model should be released
     */
    void destroy();

    /**
     * Get the current progress info from the model of interest.
     * @return ProgressInfo object that contains is enabled flag and the progress value
     * if it is enabled.
     */
    ProgressInfo getProgressInfo();

    /**
     * Listener interface to be implemented by the clients that notifies when the value of the
     * progress bar is loaded.
     */
    interface OnLoadFinishedListener {

        /**
         * Called when the progress bar value was loaded and is available from the model.
         */
        void onLoadFinished();

    }

}
