/*
 * Starts an action token job: it asks the session's MediaDrm for an offline key request, using
 * init data built from the process parameters. If the request parses as JSON, it pushes a
 * ProvideKeyResponseJob, which then runs next. Otherwise it records an error and pushes a
 * termination report.
 */
package com.velnenor.android.media.marlindrmlicenseservice.job;

import android.media.MediaDrm;
import android.media.NotProvisionedException;

import com.velnenor.android.media.marlindrmlicenseservice.InitDataCreater;
import com.velnenor.android.media.marlindrmlicenseservice.RequestParser;

/**
 * First step of an action token: asks the DRM engine for its first request and queues the job
 * that sends it.
 */
public class GetKeyRequestJob extends StackableJob {

    private static final String MIME_TYPE = "application/vnd.marlin.drm.actiontoken+xml";
    private static final int INTERNAL_ERROR = -4;

    @Override
    public boolean executeNormal() {
        try {
            // The init data is the JSON from InitDataCreater, holding "type" plus every process
            // parameter. MIME_TYPE goes in as the mime type.
            MediaDrm.KeyRequest keyRequest = mJobManager.getMediaDrm().getKeyRequest(
                    mJobManager.getSessionId(),
                    InitDataCreater.getActionTokenJsonFormat(mJobManager.getParameters()),
                    MIME_TYPE, MediaDrm.KEY_TYPE_OFFLINE, null);
            // A null request gives the parser null data; parse() then returns false and the
            // failure path below is taken.
            RequestParser parser = new RequestParser(keyRequest == null ? null : keyRequest.getData());
            if (parser.parse()) {
                // The job manager runs the most recently pushed job first, so this one runs
                // straight after the current job.
                mJobManager.pushJob(new ProvideKeyResponseJob(parser));
                return true;
            }
        } catch (NotProvisionedException e) {
            // failure below
        } catch (IllegalStateException e) {
            // failure below
        }
        // Returning false makes the manager mark the process failed. The DrmFeedbackJob(4) pushed
        // here runs next through executeAfterEarlierFailure and reports state 4 with status false,
        // along with ERROR_DETAIL.
        mJobManager.addParameter("ERROR_DETAIL", INTERNAL_ERROR);
        mJobManager.pushJob(new DrmFeedbackJob(4));
        return false;
    }
}
