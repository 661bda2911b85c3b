package com.sonyericsson.video.browser;

/**
 * Suspendable for update services of browser
 */
public interface UpdateSuspendable {

    /**
     * suspends update
     */
    void suspend();

    /**
     * resumes update
     */
    void resume();

}
