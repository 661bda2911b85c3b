package com.sonyericsson.video.loader;

/**
 * An ObserverController is used when Observer component is used.
 */
public abstract class ObserverController {
    /**
     * This method is called when a ContentObserver starts or restarts observation.
     */
    protected abstract void init();

    /**
     * This method is called when a ContentObserver no longer need observation.
     */
    protected abstract void destroy();

    /**
     * Null until setListener is called, so subclasses must check getListener for null before
     * notifying.
     */
    private ObservationListener mListener;

    /**
     * Register a ObservationListener.
     */
    void setListener(final ObservationListener listener) {
        // Only one listener is kept. A later call replaces the earlier one.
        mListener = listener;
    }

    /**
     * Get a ObservationListener.
     * @return ObservationListener object.
     */
    protected ObservationListener getListener() {
        return mListener;
    }

    /**
     * An interface to notify observation status.
     */
    interface ObservationListener {
        /**
         * Resume observation. ContentObserver will register a listener.
         * @param force true if perform an immediate load. false perform a load with some delay.
         */
        void onResumeObservation(final boolean force);
        /**
         * Suspend observation. ContentObserver will unregister a listener.
         */
        void onSuspendObservation();
    }
}
