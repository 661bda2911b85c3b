/*
 * Base class for jobs driven by a JobManager. Each job receives the manager through setJobManager
 * and reaches the shared MediaDrm, session, context and parameter map through it. Subclasses
 * implement executeNormal, and executeAfterEarlierFailure is an empty hook unless overridden. Two
 * helpers are provided: one queries a registration state through a short-lived MediaDrm session,
 * and one writes a string to a file as UTF-8.
 */
package com.velnenor.android.media.marlindrmlicenseservice.job;

import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;
import android.media.UnsupportedSchemeException;

import com.velnenor.android.media.marlindrmlicenseservice.Constants;
import com.velnenor.android.media.marlindrmlicenseservice.InitDataCreater;
import com.velnenor.android.media.marlindrmlicenseservice.JobManager;
import com.velnenor.android.media.marlindrmlicenseservice.RequestParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;

public abstract class StackableJob {

    protected static final String REGISTERED_STATE_NOT_REGISTERED = "Not Registered";

    protected static final String REGISTERED_STATE_ALREADY_REGISTERED = "Already Registered";

    protected static final String REGISTERED_STATE_REGISTERED_BY_ANOTHER = "Registered by others";

    /**
     * Null until setJobManager is called, so it must be set before any job method that uses it
     * runs.
     */
    protected JobManager mJobManager = null;

    public void setJobManager(JobManager jobManager) {
        mJobManager = jobManager;
    }

    public abstract boolean executeNormal();

    /**
     * Does nothing by default; subclasses override it to react when an earlier job failed.
     */
    public void executeAfterEarlierFailure() {
        return;
    }

    /**
     * Checks the registered state.
     *
     * @param account
     *            The account
     * @param domain
     *            The domain
     * @return The registered state
     */
    protected String checkRegisteredState(final String account, final String domain) {
        String state = null;
        MediaDrm mediaDrm = null;
        byte[] sessionId = null;
        HashMap<String, String> options = null;

        // Missing arguments return null, the same value every query failure returns, so callers
        // cannot tell the two apart.
        if (account == null || domain == null) {
            // Invalid parameter
            return state;
        }

        try {
            // Opens a separate MediaDrm instance and session rather than the manager's, so the
            // job's own session is not touched; the finally block releases both.
            mediaDrm = new MediaDrm(Constants.MBB_UUID);
            sessionId = mediaDrm.openSession();
            // The property query travels as the init data of an offline key request, and the state
            // comes back inside the request data, which RequestParser reads.
            MediaDrm.KeyRequest keyRequest = mediaDrm.getKeyRequest(
                    sessionId,
                    InitDataCreater
                            .getPropertyJsonFormat(
                                    "registered_state",
                                    account, domain),
                    "application/vnd.marlin.drm.metadata.property",
                    MediaDrm.KEY_TYPE_OFFLINE,
                    options);
            RequestParser parser = new RequestParser(keyRequest.getData());
            if (parser.parse()) {
                state = parser.getProperty();
            }
        } catch (ResourceBusyException e) {
            // ignore
        } catch (UnsupportedSchemeException e) {
            // ignore
        } catch (NotProvisionedException e) {
            // ignore
        } catch (IllegalStateException e) {
            // ignore
        } catch (IllegalArgumentException e) {
            // ignore
        } finally {
            // The session is closed before the instance is released. Errors from closeSession are
            // swallowed so that release still runs.
            if (mediaDrm != null) {
                if (sessionId != null) {
                    try {
                        mediaDrm.closeSession(sessionId);
                    } catch (IllegalStateException e) {
                        // ignore
                    } catch (IllegalArgumentException e) {
                        // ignore
                    }
                }
                mediaDrm.release();
            }
        }
        return state;
    }

    /**
     * Returns false for null or empty data or on an IOException; otherwise any existing file is
     * replaced.
     */
    protected boolean writeToFile(String data, String path) {
        boolean ret = true;

        File filePath = new File(path);

        if (data == null || data.isEmpty()) {
            ret = false;
        } else {
            if (filePath.exists()) {
                // A failed delete is ignored, because FileOutputStream truncates an existing file
                // anyway.
                if (!filePath.delete()) {
                    // ignore
                }
            }

            Writer fw = null;
            try {
                fw = new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8");
                fw.write(data);
                // Closed here and again in finally; closing a Writer a second time has no effect.
                fw.close();
            } catch (IOException e) {
                ret = false;
            } finally {
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        }
        return ret;
    }
}
