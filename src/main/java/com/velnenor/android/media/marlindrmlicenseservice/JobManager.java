/*
 * Runs one licence process. Its state is shared with the jobs: they push follow-up jobs through
 * pushJob, read the MediaDrm, session id and parameters through the getters, and report through
 * report(). start() launches a worker thread that waits on mIdHandedOut, then runs runJobs.
 * runJobs opens the session, drains the stack, closes the session and calls the finish callback.
 * Parameters live in a private Bundle that jobs add to, and every report sends a fresh copy of it.
 */
package com.velnenor.android.media.marlindrmlicenseservice;

import android.content.Context;
import android.media.MediaDrm;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.velnenor.android.media.marlindrmlicenseservice.job.DrmFeedbackJob;
import com.velnenor.android.media.marlindrmlicenseservice.job.StackableJob;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs one licence process on its own thread: opens a DRM session, then pops and runs the pushed
 * jobs, last pushed first. After a job fails, the rest only get executeAfterEarlierFailure. A
 * cancel ends the process with a CANCELED report. The jobs begin only once the caller has been
 * handed the process id (the first getProcessId() after start()), so that no report reaches a
 * caller before it knows the id.
 */
public class JobManager {

    private static final int STATE_CANCELED = 3;
    private static final int STATE_PROCESS_TERMINATED = 4;
    private static final int INTERNAL_ERROR = -4;
    /**
     * Static and atomic, so managers created on any thread get distinct ids, counting up from 1.
     */
    private static final AtomicLong sNextProcessId = new AtomicLong(1);

    private final Context mContext;
    private final Bundle mParameters;
    private final long mProcessId = sNextProcessId.getAndIncrement();
    /**
     * Guarded by this instance's lock, through pushJob and popJob.
     */
    private final Deque<StackableJob> mJobs = new ArrayDeque<StackableJob>();
    /**
     * These three are volatile because the service's threads write them while the worker thread
     * reads them.
     */
    private volatile IMarlinDrmLicenseServiceCallback mCallback;
    private volatile boolean mIsCanceled;
    private volatile boolean mIsStarted;
    /**
     * Released once; it keeps the worker from running jobs until the id has been handed out.
     */
    private final CountDownLatch mIdHandedOut = new CountDownLatch(1);
    private JobManagerFinishCallback mFinishCallback;
    private MediaDrm mMediaDrm;
    private byte[] mSessionId;

    /** Told when the process has ended. */
    public abstract class JobManagerFinishCallback {
        abstract void isDone(long processID);
    }

    public JobManager(Context context, Uri uri, Bundle parameters,
            IMarlinDrmLicenseServiceCallback callback, int processType) {
        mContext = context;
        // The manager keeps its own Bundle, so addParameter never writes into the caller's.
        mParameters = parameters != null ? new Bundle(parameters) : new Bundle();
        mCallback = callback;
    }

    public synchronized void pushJob(StackableJob job) {
        // The job is given its manager before it can be popped and run.
        job.setJobManager(this);
        // push and poll both work on the head, so the order is last in, first out. If A is pushed
        // and then B, B runs first, and a job pushed while another runs goes next.
        mJobs.push(job);
    }

    private synchronized StackableJob popJob() {
        return mJobs.poll();
    }

    public long getProcessId() {
        // A call before start() releases nothing. Once the latch is at zero, later calls do not
        // change it.
        if (mIsStarted) {
            mIdHandedOut.countDown();
        }
        return mProcessId;
    }

    void registerOnFinishCallback(JobManagerFinishCallback callback) {
        mFinishCallback = callback;
    }

    void setCallbackHandler(IMarlinDrmLicenseServiceCallback callback) {
        mCallback = callback;
    }

    void prepareCancel() {
        mIsCanceled = true;
    }

    void start() {
        mIsStarted = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If interrupted while waiting, the thread ends without opening a session,
                    // running any job or calling the finish callback.
                    mIdHandedOut.await();
                } catch (InterruptedException e) {
                    return;
                }
                runJobs();
            }
        }, "JobManager-" + mProcessId).start();
    }

    public Context getContext() {
        return mContext;
    }

    public MediaDrm getMediaDrm() {
        return mMediaDrm;
    }

    public byte[] getSessionId() {
        return mSessionId;
    }

    public Bundle getParameters() {
        return mParameters;
    }

    public void addParameter(String key, int value) {
        mParameters.putInt(key, value);
    }

    public void addParameter(String key, String value) {
        mParameters.putString(key, value);
    }

    public String getStringParameter(String key) {
        return mParameters.getString(key);
    }

    /** Reports the state and this process's parameters to the caller's callback. */
    public boolean report(int state, boolean status) {
        // Read once into a local, so a concurrent setCallbackHandler cannot swap the callback
        // between the null check and the call.
        IMarlinDrmLicenseServiceCallback callback = mCallback;
        try {
            // A new Bundle per report gives the callback a snapshot that later addParameter calls
            // do not change.
            return callback != null
                    && callback.onProgressReport(mProcessId, state, status, new Bundle(mParameters));
        } catch (RemoteException e) {
            return false;
        }
    }

    private void runJobs() {
        boolean failed = false;
        try {
            // Any exception from creating the MediaDrm or opening the session leaves mSessionId
            // null, which is handled just below.
            mMediaDrm = new MediaDrm(Constants.MBB_UUID);
            mSessionId = mMediaDrm.openSession();
        } catch (Exception e) {
            // no DRM engine for the scheme: handled below
        }
        if (mSessionId == null) {
            failed = true;
            addParameter("ERROR_DETAIL", INTERNAL_ERROR);
            // Pushed after failed is set, so this job runs first and gets
            // executeAfterEarlierFailure.
            pushJob(new DrmFeedbackJob(STATE_PROCESS_TERMINATED));
        }
        for (StackableJob job = popJob(); job != null; job = popJob()) {
            // Cancellation is checked before each job. Jobs still on the stack when it is seen are
            // never run.
            if (mIsCanceled) {
                report(STATE_CANCELED, false);
                break;
            }
            if (failed) {
                job.executeAfterEarlierFailure();
            } else {
                // A single false result switches every later job to executeAfterEarlierFailure.
                failed = !job.executeNormal();
            }
        }
        // Reached on success, failure and cancel alike, so the session is closed and the MediaDrm
        // released in every case.
        if (mMediaDrm != null) {
            if (mSessionId != null) {
                mMediaDrm.closeSession(mSessionId);
            }
            mMediaDrm.release();
        }
        if (mFinishCallback != null) {
            mFinishCallback.isDone(mProcessId);
        }
    }
}
