/*
 * Streams one HTTP resource into a local file, resuming from the bytes already on disk, and
 * reports progress to a listener. prepareDownload must run first. It chooses a full or ranged GET,
 * retries network failures, checks the status code, records the total length and opens the file
 * for writing or appending. downloadFile then copies the body in 4096-byte blocks until end of
 * stream, pause or cancel, and always closes both streams, so each new download needs
 * prepareDownload again. Total length, thresholds and listener calls apply only to files ending in
 * .mnvtmp, where a box scan of the written file tells when media data has started.
 */
package com.sonyericsson.video.vuplugin.coreservice.downloader;

import android.content.Context;
import android.text.TextUtils;

import com.sonyericsson.video.vuplugin.Logger;
import com.sonyericsson.video.vuplugin.VUError;
import com.sonyericsson.video.vuplugin.config.VUQueryParameters;
import com.sonyericsson.video.vuplugin.coreservice.HttpHelper;
import com.sonyericsson.video.vuplugin.coreservice.TaskStatus;
import com.sonyericsson.video.vuplugin.device.Storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;

/**
 * Downloads data of specified HTTP URL.
 */
public class DLFileDownloader {
    /**
     * Response header holding the number of bytes still to come; the range start is added to it to
     * get the full size.
     */
    private static final String CONTENT_LENGTH = "Content-length";
    /**
     * Attempts per openHttpStream call; only a network-connection failure moves on to the next
     * attempt.
     */
    private static final int MAX_HTTP_RETRY_COUNT = 3;
    /**
     * Destination file; its length decides resume and the starting counters, and the box scan
     * rereads it; cleared by closeOutputStream.
     */
    private File mContentFile;
    /**
     * Full size in bytes: Content-length plus the range start, so a resumed download still holds
     * the total. Keeps its previous value when the header is absent or the file is not .mnvtmp.
     */
    private long mContentLength;
    /**
     * Bytes that must be on disk, together with an mdat box, before the listener is told enough
     * has arrived to start streaming.
     */
    private long mWatchingThresholdSize;
    private InputStream mInputStream;
    private FileOutputStream mOutputStream;
    /**
     * Bytes to write between listener calls, set in doPrepareDownload from mContentLength.
     */
    private long mProgressSize;

    private final OnDownloadSizeListener mListener;
    private final Storage.StorageType mStorageType;
    /**
     * Latches true once the scan finds mdat, so later blocks skip reparsing the file.
     */
    private boolean mMdatExist;
    private Context mContext;

    /**
     * Computed in int arithmetic, 262144000 and 524288000 bytes, both within int range.
     */
    private static final long PROGRESS_INTERVAL_250M = 250 * 1024 * 1024;
    private static final long PROGRESS_INTERVAL_500M = 500 * 1024 * 1024;
    /**
     * Floor for the streaming threshold; for a 100 MiB file 1.5% is only 1.5 MiB, so the 2 MiB
     * floor applies.
     */
    private static final long MINIMUM_THRESHOLD_SIZE = 2 * 1024 * 1024;
    private static final float PERCENTAGE_OF_THRESHOLD = 1.5f / 100.0f;

    /**
     * Notifies each block size being downloaded.
     */
    public interface OnDownloadSizeListener {
        /**
         * Callback method.
         *
         * @param contentSize Whole content file size
         * @param downloadSize Downloaded file size
         * @param enoughSize Downloaded data to start streaming
         */
        public void OnDownloadSize(long contentSize, long downloadSize, boolean enoughSize);
    }

    /**
     * Constructs instance of {@link DLFileDownloader}.
     *
     * @param listener Callback notify each block size being downloaded
     * @param storageType Internal or external stroge
     * @param context Context
     */
    public DLFileDownloader(OnDownloadSizeListener listener, Storage.StorageType storageType,
            Context context) {
        // The listener may be null; writeToLocalFile checks it before each notification.
        mListener = listener;
        mStorageType = storageType;
        mContext = context;
    }

    /**
     * Prepares downloading remote data to local storage
     *
     * @param localFilePath Local content file path
     * @param storagePath Storage dir path
     * @param contentUrl Remote URL to get contents
     * @param countryCode Country code
     * @param task Task status
     * @return Error code
     */
    public VUError prepareDownload(String localFilePath, String storagePath, String contentUrl, String countryCode, TaskStatus task) {
        if (localFilePath == null || storagePath == null || contentUrl == null
                || countryCode == null || task == null) {
            throw new IllegalArgumentException("args cannot be null");
        }
        return doPrepareDownload(localFilePath, storagePath, contentUrl, countryCode, task);
    }

    /**
     * Package-level entry without the null checks. A non-empty existing file means resume, with a
     * ranged request near its end; otherwise the whole resource is requested. Only on success is
     * the progress step computed and the file opened, in append mode when resuming.
     */
    VUError doPrepareDownload(String localFilePath, String storagePath, String contentUrl, String countryCode, TaskStatus task) {
        VUError result = VUError.SUCCESS;
        boolean resume;
        mContentFile = new File(localFilePath);
        if (mContentFile.exists() && mContentFile.length() > 0) {
            result = openHttpStreamWithFileSize(contentUrl, countryCode, task);
            resume = true;
        } else {
            result = openHttpStream(0, contentUrl, countryCode, task);
            resume = false;
        }

        if (result == VUError.SUCCESS) {
            // Example: a 100 MiB total gives a 1% step of about 1 MiB. If no length was parsed the
            // step is 0, and every block notifies.
            mProgressSize = getProgressSize(mContentLength);
            result = openOutputStream(resume, storagePath);
        }
        return result;
    }

    /**
     * Does nothing while a stream is already open. Makes sure path/VIDEO exists first. Append mode
     * keeps the bytes a resume builds on.
     */
    private VUError openOutputStream(boolean resume, String path) {
        VUError result = VUError.SUCCESS;
        if (mOutputStream == null) {
            String videoDirPath = path + File.separator + "VIDEO";
            result = FolderMaker.make(videoDirPath, mStorageType);
            if (VUError.SUCCESS.equals(result)) {
                try {
                    mOutputStream = new FileOutputStream(mContentFile, resume);
                } catch (IOException e) {
                    result = VUError.ERROR_UNKNOWN_WHILE_DOWNLOAD;
                    Logger.e("IOException occurred at openOutputStream()");
                }
            }
        }
        return result;
    }

    private VUError openHttpStreamWithFileSize(String requestUrl, String countryCode, TaskStatus task) {
        VUError result;
        // Starting at length-1 keeps the range inside the resource even when the file is already
        // complete, where a range starting at the length would get 416. Example: 1000 bytes on
        // disk sends Range bytes=999-.
        result = openHttpStream(mContentFile.length() - 1, requestUrl, countryCode, task);
        if (result == VUError.SUCCESS) {
            try {
                // The first byte repeats the last one already on disk and is dropped here so
                // appended data lines up. End of stream at this point is treated as a network
                // error.
                if (mInputStream.read() == -1) {
                    result = VUError.ERROR_NETWORK_CONNECTION;
                }
            } catch (IOException e) {
                Logger.e("IOException at HTTP access in openHttpStreamWithFileSize");
                result = VUError.ERROR_NETWORK_CONNECTION;
            }
        }
        return result;
    }

    /**
     * Adds the query parameters and sets Range only for a positive start. Cancellation is checked
     * before each of up to three GETs. Success or any non-network error ends the loop at once,
     * while a network error or null result waits 100 ms and tries again. On success the body
     * stream is kept in mInputStream and the connection stays open.
     */
    private VUError openHttpStream(long startPoint, String requestUrl, String countryCode, TaskStatus task) {
        VUError result = VUError.SUCCESS;
        HttpHelper.Result httpResult = null;
        HttpHelper helper = new HttpHelper();
        HashMap<String, String> headers = new HashMap<String, String>();
        String requestUri = VUQueryParameters.addQueryParameters(
                requestUrl, countryCode);
        if (0 < startPoint) {
            headers.put("Range", "bytes=" + startPoint + "-");
        }
        Logger.d(String.format(Locale.US, "Execute HTTP URI: %s", requestUri));
        for (int i = 0; i < MAX_HTTP_RETRY_COUNT; i++) {
            if (task.isCancelled()) {
                result = VUError.CANCELED;
                break;
            }
            result = VUError.SUCCESS;
            httpResult = helper.httpRequestGet(mContext, requestUri, headers);
            if (null != httpResult) {
                result = analyzeStatusCode(startPoint, httpResult);
                // Failed responses are disconnected; a successful one stays open so its body can
                // be read.
                if (result != VUError.SUCCESS && null != httpResult.getConnection()) {
                    httpResult.getConnection().disconnect();
                }
                if (result != VUError.ERROR_NETWORK_CONNECTION) {
                    break;
                }
            } else {
                result = VUError.ERROR_NETWORK_CONNECTION;
            }

            try {
                // This wait also runs after the last failed attempt, before the loop ends.
                Thread.sleep(100);
            } catch (InterruptedException ie) {
                Logger.e("InterruptedException occurred while waiting. " + ie.getMessage());
                // Restores the interrupt flag for the caller and reports the interrupt as a
                // cancel.
                Thread.currentThread().interrupt();
                result = VUError.CANCELED;
                break;
            }
        }

        if (result == VUError.SUCCESS && null != httpResult && null != httpResult.getConnection()) {
            try {
                mInputStream = httpResult.getConnection().getInputStream();
            } catch (IOException e) {
                result = VUError.ERROR_NETWORK_CONNECTION;
                Logger.e("IOException occurred at getContent()");
            }
        }

        return result;
    }

    /**
     * A matching status is success, and for .mnvtmp files the total is then derived. Example: a
     * range from 999 with Content-length 9001 gives a total of 10000. A 404 maps to not-found, and
     * any other mismatch maps to a network error, which the caller retries.
     */
    private VUError analyzeStatusCode(long startPoint, HttpHelper.Result httpResult) {
        VUError result;
        int statusCode = httpResult.getResponseCode();
        // 200 OK, or 206 Partial Content when resuming from an offset
        if (statusCode != (0 < startPoint ? 206 : 200)) {
            if (statusCode == 404) {
                result = VUError.ERROR_CONTENT_NOT_FOUND;
            } else if (statusCode == 416 || statusCode == 200) {
                // 416 means the requested range lies past the server's end of the resource; 200
                // to a range request means the server ignored the range.
                result = VUError.ERROR_OVERWRITE;
            } else {
                result = VUError.ERROR_NETWORK_CONNECTION;
            }
        } else {
            if (isContent(mContentFile.getAbsolutePath())) {
                String length = httpResult.getConnection().getHeaderField(CONTENT_LENGTH);
                if (!TextUtils.isEmpty(length)) {
                    mContentLength = Long.parseLong(length) + startPoint;
                    decideWatchingThresholdSize(mContentLength);
                }
            }
            result = VUError.SUCCESS;
        }
        return result;
    }

    /**
     *  Executes downloading of content.
     *
     * @param taskStatus Task status
     * @return Error code
     */
    public VUError downloadFile(TaskStatus taskStatus) {
        // Streams are closed whatever the outcome, pause included, so continuing later goes back
        // through prepareDownload.
        VUError result = VUError.SUCCESS;
        result = writeToLocalFile(taskStatus);
        closeOutputStream();
        return result;
    }

    /**
     * Both counters start at the current file length, which already includes the bytes being
     * appended to, so on a resume the first block can trigger a notification. Pause and cancel are
     * polled before every read. End of stream is an error only for .mnvtmp files whose byte count
     * differs from the total.
     */
    private VUError writeToLocalFile(TaskStatus task) {
        byte[] buffer = new byte[4096];
        int readResult;
        // mContentFile must be set, so prepareDownload has to come first.
        long totalReadResult = mContentFile.length();
        long notificationIntervalSize = totalReadResult;
        VUError result = VUError.SUCCESS;

        if (null == mOutputStream) {
            Logger.e("mOutputStream is null");
            result = VUError.ERROR_UNKNOWN_WHILE_DOWNLOAD;
            return result;
        }

        while (true) {
            if (task.isPaused()) {
                result = VUError.PAUSED;
                break;
            }

            if (task.isCancelled()) {
                result = VUError.CANCELED;
                break;
            }

            try {
                readResult = mInputStream.read(buffer, 0, buffer.length);
            } catch (IOException e) {
                Logger.e("IOException occurred at writeToLocalFile() read");
                result = VUError.ERROR_UNKNOWN_WHILE_DOWNLOAD;
                break;
            }

            if (readResult == -1) {
                if (isContent(mContentFile.getAbsolutePath()) && !isDownloaded(mContentLength, totalReadResult)) {
                    Logger.w("download incompleted: " + totalReadResult + " of " + mContentLength);
                    result = VUError.ERROR_NETWORK_CONNECTION;
                }
                break;
            } else {
                try {
                    mOutputStream.write(buffer, 0, readResult);
                    mOutputStream.flush();

                    totalReadResult += readResult;
                    notificationIntervalSize += readResult;

                    if (isContent(mContentFile.getAbsolutePath())) {
                        if (!mMdatExist) {
                            try {
                                // The scan rereads the file from its start after every block until
                                // mdat is seen. The parser closes the channel it is given.
                                mMdatExist = MediaFileBoxParser
                                        .isMdatExist(new FileInputStream(mContentFile).getChannel());
                            } catch (ParseException e) {
                                Logger.e("ParseException occurred", e);
                            }
                        }
                        if (null != mListener && notificationIntervalSize >= mProgressSize) {
                            mListener.OnDownloadSize(mContentLength, totalReadResult,
                                    mMdatExist && mWatchingThresholdSize < totalReadResult);
                            // Counting restarts at zero, so later calls are spaced by at least
                            // mProgressSize bytes.
                            notificationIntervalSize = 0;
                        }
                    }
                } catch (IOException e) {
                    Logger.e("IOException occurred at writeToLocalFile() write");
                    result = VUError.ERROR_UNKNOWN_WHILE_DOWNLOAD;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Only the text after the last dot counts and must equal .mnvtmp exactly: "a.mnvtmp" matches,
     * while "a.mnvtmp.part" and "a.MNVTMP" do not.
     */
    private boolean isContent(String localFilePath) {
        boolean result = false;
        if (localFilePath == null) {
            return result;
        }

        int extensionPos = localFilePath.lastIndexOf(".");
        if (extensionPos != -1
                && localFilePath.substring(extensionPos).equals(".mnvtmp")) {
            result = true;
        }
        return result;
    }

    private void decideWatchingThresholdSize(long contentSize) {
        // The product is truncated toward zero before the floor check, for example 1.5% of 100 MiB
        // gives 1572864, below the 2 MiB floor.
        mWatchingThresholdSize = (long) (contentSize * PERCENTAGE_OF_THRESHOLD);
        if (mWatchingThresholdSize < MINIMUM_THRESHOLD_SIZE) {
            mWatchingThresholdSize = MINIMUM_THRESHOLD_SIZE;
        }
    }

    /**
     * Closes the output and input streams.
     *
     * @return Error status
     */
    public VUError closeOutputStream() {
        VUError result = VUError.SUCCESS;
        // Output close errors are returned; input close errors are only logged.
        if (null != mOutputStream) {
            try {
                mOutputStream.close();
                mOutputStream = null;
            } catch (IOException e) {
                Logger.e("IOException occurred at closedStream()");
                result = VUError.ERROR_UNKNOWN_WHILE_DOWNLOAD;
            }
        }
        if (null != mInputStream) {
            try {
                mInputStream.close();
            } catch (IOException e) {
                Logger.e("IOException occurred at closedStream()");
            }
            mInputStream = null;
        }
        // With the file cleared, downloadFile can't run again until prepareDownload sets it.
        mContentFile = null;
        return result;
    }

    /**
     * Returns whole size of data
     *
     * @return Whole content size in bytes
     */
    public long getContentLength() {
        return mContentLength;
    }

    private long getProgressSize(long contentLength) {
        // Example: 400 MiB falls in the 0.5% band, so 400 MiB / 100 * 0.5 gives 2 MiB.
        return (long) (contentLength / (float) 100 * getProgressInterval());
    }

    /**
     * Reads the mContentLength field, not getProgressSize's argument; at the one call the two are
     * equal.
     */
    private float getProgressInterval() {
        float result;

        if (mContentLength < PROGRESS_INTERVAL_250M) {
            result = 1.0f; //Less than 250MByte, 1% interval
        } else if (mContentLength < PROGRESS_INTERVAL_500M) {
            result = 0.5f;  //Between 250MByte and 500MByte, 0.5% interval
        } else {
            result = 0.1f;  //Larger than 500MByte, 0.1% interval
        }
        return result;
    }

    private boolean isDownloaded(long contentSize, long downloadedSize) {
        // Exact equality, so either too few or too many bytes counts as incomplete.
        return contentSize == downloadedSize;
    }
}
