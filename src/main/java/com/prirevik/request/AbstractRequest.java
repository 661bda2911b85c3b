package com.prirevik.request;

import com.prirevik.utils.AbstractRecyclable;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Abstract base class for requests.
 */
public abstract class AbstractRequest extends AbstractRecyclable implements Request, Runnable {
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    private AtomicReference<Object> userData = new AtomicReference<Object>(null);
    private AtomicReference<RequestManager> requestManager = new AtomicReference<RequestManager>(null);

    protected AbstractRequest() {
    }

    /**
     * Initializes the request.
     * @param requestManager A request manager, must not be null.
     * @param group Optional: Add request to a group.
     * @param userData Optional user data.
     * @throws NullPointerException If requestManager is null.
     */
    protected void init(RequestManager requestManager, Object group, Object userData) {
        // Checked before super.init() so a null manager throws before any recycled state is reset.
        if (requestManager == null) {
            throw new NullPointerException("requestManager must not be null");
        }

        super.init();

        // Instances are recycled, so a reused request would otherwise start out cancelled.
        cancelled.set(false);
        this.userData.set(userData);
        this.requestManager.set(requestManager);

        if (group == null) {
            this.requestManager.get().addRequest(this);
        } else {
            this.requestManager.get().addRequest(this, group);
        }
    }

    @Override
    protected void deinit() {
        // Drops references so a pooled request holds no user data or manager. After this, the
        // handleRequest* methods throw NullPointerException because requestManager.get() returns
        // null.
        userData.set(null);
        requestManager.set(null);
        super.deinit();
    }

    /**
     * Cancels the request. The underlying request might have been already been executed. The listener can receive
     * callbacks even after the request has been cancelled.
     */
    @Override
    public void cancel() {
        cancelled.set(true);
    }

    /**
     * Returns the cancel status of this request.
     *
     * @return boolean True if the request has been cancelled, otherwise False.
     */
    @Override
    public boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * Getter for the user data object.
     */
    @Override
    public Object getUserData() {
        return userData.get();
    }

    /**
     * Override and call for a downloader request.
     */
    protected void handleRequestCompleted() {
        // Valid only between init and deinit, since it needs the manager that init set.
        requestManager.get().removeRequest(this);
        recycle();
    }

    /**
     * Override and call for a downloader request.
     */
    protected void handleRequestCancelled() {
        requestManager.get().removeRequest(this);
        recycle();
    }

    /**
     * Override and call for a downloader request.
     */
    protected void handleRequestFailed(Throwable exception) {
        requestManager.get().removeRequest(this);
        recycle();
    }
}
