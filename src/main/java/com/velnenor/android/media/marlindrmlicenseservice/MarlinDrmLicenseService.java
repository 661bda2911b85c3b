/*
 * A bound Android service that exposes a binder interface for DRM licence work. Token handling is
 * queued as background jobs that are tracked by process id. Rights queries and rights removal run
 * synchronously against MediaDrm. Jobs live in a LongSparseArray shared by binder threads; every
 * access locks on that array, and each job removes its own entry through a finish callback. For
 * rights calls, a key set id comes from either a content id in the parameters or a media file's
 * video-track IPMP data. It is restored into a fresh MediaDrm session, which is then queried or
 * cleared, and the session is closed and the MediaDrm released before returning.
 */
package com.velnenor.android.media.marlindrmlicenseservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;
import android.media.UnsupportedSchemeException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;
import android.util.LongSparseArray;

import com.velnenor.android.media.MetaData;
import com.velnenor.android.media.MetaDataParser;
import com.velnenor.android.media.MetaDataParserFactory;
import com.velnenor.android.media.marlindrmlicenseservice.job.DrmFeedbackJob;
import com.velnenor.android.media.marlindrmlicenseservice.job.GetKeyRequestJob;
import com.velnenor.android.os.storage.StorageManagerExt;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class MarlinDrmLicenseService extends Service {

    /**
     * Set to the base context in onCreate and handed to JobManager and StorageManagerExt; it is
     * null until onCreate has run.
     */
    private Context mContext = null;

    /**
     * Running jobs keyed by their process id. Binder calls arrive on several threads, so every
     * read and write synchronizes on this array.
     */
    private LongSparseArray<JobManager> mJobs = new LongSparseArray<JobManager>();

    /**
     * Licence directory relative to a storage root; it is appended after the root and a "/"
     * separator.
     */
    private static final String LICENSE_DIRECTORY = "MLN_ROOT/LICENSE/";

    /**
     * Extension that replaces the content file's own extension when naming its licence file.
     */
    private static final String LICENSE_EXTENTION = "MNL";

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same stub instance, so all clients share one job map.
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getBaseContext();
        // Run the service thread at background priority
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate the service after killing it; all work is driven through
        // the binder.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binder methods run on the binder thread pool, which is why the job map is guarded.
     */
    private final IMarlinDrmLicenseService.Stub mBinder = new IMarlinDrmLicenseService.Stub() {

        // Builds a JobManager with a feedback job followed by a key-request job, registers it,
        // starts it, and returns its process id. The caller uses that id with setCallbackListener
        // and cancelSession.
        @Override
        public long handleActionToken(Uri uri, Bundle parameters,
                IMarlinDrmLicenseServiceCallback callbackHandler)
                throws RemoteException {
            // Make JobManager instance.
            JobManager jm =
                    new JobManager(mContext, null, parameters, callbackHandler, 0);
            // Push job to jobManager.
            jm.pushJob(new DrmFeedbackJob(2));
            jm.pushJob(new GetKeyRequestJob());
            // Add this job to queue
            synchronized (MarlinDrmLicenseService.this.mJobs) {
                // The entry is added before the finish callback is registered and before start, so
                // the removal in isDone can never run ahead of this insertion.
                mJobs.put(jm.getProcessId(), jm);
            }
            // After this callback fires, lookups for the id return null, and the lookup methods
            // below report false.
            jm.registerOnFinishCallback(jm.new JobManagerFinishCallback() {
                void isDone(long processID) {
                    synchronized (MarlinDrmLicenseService.this.mJobs) {
                        mJobs.remove(processID);
                    }
                }
            });
            jm.start();
            return jm.getProcessId();
        }

        // Returns true only when cb is non-null, processId is nonzero, and the job is still in the
        // map. In that case the job's callback handler is replaced by cb.
        @Override
        public boolean setCallbackListener(long processId,
                IMarlinDrmLicenseServiceCallback cb,
                Bundle parameters)
                        throws RemoteException {
            boolean ret = false;

            if (cb != null) {
                if (processId != 0) {
                    JobManager jm;
                    synchronized (MarlinDrmLicenseService.this.mJobs) {
                        jm = mJobs.get(Long.valueOf(processId));
                    }
                    if (jm != null) {
                        jm.setCallbackHandler(cb);
                        ret = true;
                    }
                }
            }
            return ret;
        }

        // True means only that the job was found and asked to prepare a cancel. Its map entry
        // stays until the finish callback removes it.
        @Override
        public boolean cancelSession(long processId) throws RemoteException {
            boolean ret = false;
            JobManager jm;
            synchronized (MarlinDrmLicenseService.this.mJobs) {
                jm = mJobs.get(Long.valueOf(processId));
            }
            if (jm != null) {
                jm.prepareCancel();
                ret = true;
            }
            return ret;
        }

        // Exactly one key source is used: a CONTENT_ID parameter or the file path. Giving both
        // returns null, and giving neither also returns null. The result is null on any caught
        // failure, otherwise the translated key status from convertMap.
        public Map<String, String> acquireRightsInfo(Uri filepath, Bundle parameters)
                throws RemoteException {
            MediaDrm mediaDrm = null;
            byte[] sessionId = null;
            byte[] keySetId = null;
            Map<String, String> ret = null;
            String contentId = null;

            try {
                if (parameters != null) {
                    // A content id and a file path must not be given together
                    if (parameters.containsKey("CONTENT_ID") && filepath != null) {
                        Log.d("MarlinDrmLicenseService", "input value is illegal");
                        return ret;
                    }
                    contentId = parameters.getString("CONTENT_ID");
                }

                if (contentId != null && !contentId.isEmpty()) {
                    keySetId = getPSSHInfo(contentId, parameters);
                }

                if (keySetId == null && filepath != null) {
                    keySetId = getIPMPInfo(filepath, parameters);
                }

                if (keySetId != null) {
                    // A new MediaDrm and session are created per call; the stored keys are loaded
                    // into the session from the key set id before querying.
                    mediaDrm = new MediaDrm(Constants.MBB_UUID);
                    sessionId = mediaDrm.openSession();
                    restoreKeys(mediaDrm, sessionId, keySetId);
                    ret = queryKeyStatus(mediaDrm, sessionId);
                }
            } catch (ResourceBusyException rbe) {
                // Failures leave the result unset
            } catch (UnsupportedSchemeException use) {
                // Failures leave the result unset
            } catch (NotProvisionedException npe) {
                // Failures leave the result unset
            } catch (IllegalStateException ise) {
                // Failures leave the result unset
            } catch (IllegalArgumentException iae) {
                // Failures leave the result unset
            } finally {
                // The session is closed only if it was opened, and close errors are swallowed so
                // that release still runs whenever a MediaDrm was created.
                if (mediaDrm != null) {
                    if (sessionId != null) {
                        try {
                            mediaDrm.closeSession(sessionId);
                        } catch (IllegalStateException ise) {
                            // ignored
                        } catch (IllegalArgumentException iae) {
                            // ignored
                        }
                    }
                    mediaDrm.release();
                }
            }
            return ret;
        }

        // Uses the same source selection as acquireRightsInfo, then restores and removes the keys.
        // The result is true only if removal completed without a caught exception.
        public boolean removeRights(Uri filepath, Bundle parameters) throws RemoteException {
            MediaDrm mediaDrm = null;
            byte[] sessionId = null;
            byte[] keySetId = null;
            boolean ret = false;
            String contentId = null;

            try {
                if (parameters != null) {
                    // A content id and a file path must not be given together
                    if (parameters.containsKey("CONTENT_ID") && filepath != null) {
                        Log.d("MarlinDrmLicenseService", "input value is illegal");
                        return ret;
                    }
                    contentId = parameters.getString("CONTENT_ID");
                }

                if (contentId != null && !contentId.isEmpty()) {
                    keySetId = getPSSHInfo(contentId, parameters);
                }

                if (keySetId == null && filepath != null) {
                    keySetId = getIPMPInfo(filepath, parameters);
                }

                if (keySetId != null) {
                    mediaDrm = new MediaDrm(Constants.MBB_UUID);
                    sessionId = mediaDrm.openSession();
                    restoreKeys(mediaDrm, sessionId, keySetId);
                    removeKeys(mediaDrm, sessionId);
                    ret = true;
                }
            } catch (ResourceBusyException rbe) {
                // Failures leave the result unset
            } catch (UnsupportedSchemeException use) {
                // Failures leave the result unset
            } catch (NotProvisionedException npe) {
                // Failures leave the result unset
            } catch (IllegalStateException ise) {
                // Failures leave the result unset
            } catch (IllegalArgumentException iae) {
                // Failures leave the result unset
            } finally {
                if (mediaDrm != null) {
                    if (sessionId != null) {
                        try {
                            mediaDrm.closeSession(sessionId);
                        } catch (IllegalStateException ise) {
                            // ignored
                        } catch (IllegalArgumentException iae) {
                            // ignored
                        }
                    }
                    mediaDrm.release();
                }
            }
            // The licence file is deleted only after DRM cleanup succeeded, and only for file-path
            // requests; content-id requests leave files alone.
            if (filepath != null && ret == true) {
                removeLicenseFile(filepath);
            }

            return ret;
        }
    };

    /**
     * A null drm throws IllegalArgumentException, which the callers' catch blocks turn into a
     * failed result.
     */
    private void restoreKeys(MediaDrm drm, byte[] sessionId, byte[] licenseResponse) {
        if (drm == null) {
            throw new IllegalArgumentException();
        }

        drm.restoreKeys(sessionId, licenseResponse);
    }

    private HashMap<String, String> queryKeyStatus(MediaDrm drm, byte[] sessionId) {

        if (drm == null) {
            throw new IllegalArgumentException();
        }

        return convertMap(drm.queryKeyStatus(sessionId));
    }

    /**
     * Translates the DRM key-status map into display names, copying only the keys it knows.
     * "license validity" is always present: "valid" or "expired" is copied, and any other status
     * or a missing status becomes "invalid". For example, {license.status=revoked, mbb.etime=T}
     * becomes {license validity=invalid, license expiry time=T}.
     */
    private HashMap<String, String> convertMap(HashMap<String, String> srcMap) {

        HashMap<String, String> dstMap = new HashMap<String, String>();
        if (srcMap.containsKey("license.status")) {
            if ("valid".equals(srcMap.get("license.status")) ||
                    "expired".equals(srcMap.get("license.status"))) {

                dstMap.put("license validity", srcMap.get("license.status"));
            } else {

                dstMap.put("license validity", "invalid");
            }
        }

        if (srcMap.containsKey("mbb.stime")) {

            dstMap.put("license start time", srcMap.get("mbb.stime"));
        }

        if (srcMap.containsKey("mbb.etime")) {

            dstMap.put("license expiry time", srcMap.get("mbb.etime"));
        }

        if (srcMap.containsKey("mbb.p.atime")) {

            dstMap.put("license available time", srcMap.get("mbb.p.atime"));
        }

        if (srcMap.containsKey("mbb.p.time.1st.use")) {

            dstMap.put("Play: Time of first use", srcMap.get("mbb.p.time.1st.use"));
        }

        if (srcMap.containsKey("mbb.p.etime.1st.use")) {

            dstMap.put("Play: Expiry time after first use", srcMap.get("mbb.p.etime.1st.use"));
        }

        if (srcMap.containsKey("mbb.p.trusted.time")) {

            dstMap.put("Play: Trusted Current Time", srcMap.get("mbb.p.trusted.time"));
        }

        // This covers a source map with no license.status key, so callers can rely on the validity
        // entry.
        if (!dstMap.containsKey("license validity")) {

            dstMap.put("license validity", "invalid");
        }
        return dstMap;
    }

    private void removeKeys(MediaDrm drm, byte[] sessionId) {
        if (drm == null) {
            throw new IllegalArgumentException();
        }

        drm.removeKeys(sessionId);
    }

    /**
     * Returns the external card volume path, or "" when the lookup throws FileNotFoundException;
     * the error is logged.
     */
    private String getSdPath() {
        StorageManagerExt sm = new StorageManagerExt(mContext);

        String sdPath = "";
        try {
            sdPath = sm.getVolumePath(StorageManagerExt.StorageType.EXTERNAL_CARD);
        } catch (FileNotFoundException e) {
            Log.e("MarlinDrmLicenseService", "getSdPath() FileNotFoundException : " + e.getMessage());
        }

        return sdPath;
    }

    /**
     * Maps a content file to its licence file under the storage root that holds it and deletes
     * that file if present. For example, <internal root>/Movies/a.b.mp4 maps to <internal
     * root>/MLN_ROOT/LICENSE/a.b.MNL, because only the text after the last dot is replaced. A file
     * name with no dot simply gets ".MNL" appended.
     */
    private void removeLicenseFile(Uri path) {
        String licenseFileName = null;
        File licenseFile = null;
        String licensePath = null;
        int postionOfFullPath = 0;

        if (path != null) {
            String contentPath = path.getPath();
            String intStoragepath = Environment.getExternalStorageDirectory().getPath();
            String extStoragepath = getSdPath();
            String contentFileName = path.getLastPathSegment();

            if (contentFileName.lastIndexOf(".") == -1) {
                // if contentFileName does not contain .{extention}
                licenseFileName = contentFileName + "." + LICENSE_EXTENTION;
            } else {
                // if contentFileName does contain .{extention}
                postionOfFullPath = contentFileName.lastIndexOf(".");
                String pathWithoutExt = contentFileName.substring(0, postionOfFullPath);
                licenseFileName = pathWithoutExt + "." + LICENSE_EXTENTION;
            }

            // The internal root is tested first. A path under neither root returns without
            // deleting anything.
            if (contentPath.startsWith(intStoragepath) == true) {
                licensePath = intStoragepath + "/" + LICENSE_DIRECTORY + licenseFileName;
            } else if (contentPath.startsWith(extStoragepath) == true) {
                licensePath = extStoragepath + "/" + LICENSE_DIRECTORY + licenseFileName;
            } else {
                return;
            }

            licenseFile = new File(licensePath);
            if (licenseFile.exists()) {
                licenseFile.delete();
            }
        }
    }

    /**
     * Scans every track, and for each video track that has mime and ipmp entries it builds init
     * data from its length-prefixed IPMP bytes. If several tracks qualify, the last one wins.
     * Returns null when no parser is created or no track qualifies, and releases the parser after
     * the scan.
     */
    private byte[] getIPMPInfo(Uri path, Bundle parameters) {
        byte[] initData = null;
        MetaDataParser parser = MetaDataParserFactory.create(path.getPath());

        if (parser != null) {
            for (int i = 0; i < parser.getTrackCount(); i++) {
                MetaData format = parser.getTrackMetaData(i);
                if (format.containsKey("mime") == true &&
                        format.containsKey("ipmp") == true) {
                    if (format.getString("mime").startsWith("video/")) {
                        // For a 20-byte IPMP buffer, the prefix is 00 00 00 14 in big-endian
                        // order, which gives 24 bytes in total.
                        byte[] combinedBytes = format.getByteBuffer("ipmp");
                        // Prefix the IPMP data with its length
                        combinedBytes = Utility.combineBytes(
                                Utility.intToBytes(combinedBytes.length),
                                combinedBytes);
                        initData = InitDataCreater.getIPMPJsonFormat(combinedBytes, path, parameters);
                    }
                }
            }
            parser.release();
        }
        return initData;
    }

    /**
     * Returns null for an empty content id; otherwise it returns the init data built from the id
     * and parameters.
     */
    private byte[] getPSSHInfo(String contentId, Bundle parameters)  {
        byte[] initData = null;
        if (!contentId.isEmpty()) {
            initData = InitDataCreater.getPSSHJsonFormat(contentId, parameters);
        }
        return initData;
    }
}
