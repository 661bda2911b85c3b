package com.draratro.snei.vu.vuplugin.coreservice.downloader;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.config.VUQueryParameters;
import com.draratro.snei.vu.vuplugin.coreservice.HttpHelper;
import com.draratro.snei.vu.vuplugin.coreservice.TaskStatus;
import com.draratro.snei.vu.vuplugin.device.Storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;

/**
 * Download content data from server
 *
 */
public class DLFileDownloader {

	/* Section internal define */
	private static final String CONTENT_LENGTH = "Content-length";

	/**
	 * Byte sizes for choosing the progress interval: 256000 * 1024 = 262,144,000 and 512000 * 1024
	 * = 524,288,000. Both products still fit in int arithmetic.
	 */
	private static final long PROGRESS_INTERVAL_250M = 256000 * 1024;
	private static final long PROGRESS_INTERVAL_500M = 512000 * 1024;
	/**
	 * 1.5 / 100 = 0.015. This is the share of the content that must be downloaded before it is
	 * reported as watchable.
	 */
	private static final float PERCENTAGE_OF_THRESHOLD = (float) 1.5 / 100;
	/**
	 * Lower bound on the watchable threshold: 2048 * 1024 = 2,097,152 bytes.
	 */
	private static final long MINIMUM_THRESHOLD_SIZE = 2048 * 1024;

	private final OnDownloadSizeListener mListener;
	private final Storage.StorageType mStorageType;

	private Context mContext = null;
	private FileOutputStream mOutputStream;
	private InputStream mInputStream;
	private File mContentFile;
	private long mContentLength;
	private long mProgressSize;
	private boolean mMdatExist;
	private long mWatchingThresholdSize;

	public DLFileDownloader(OnDownloadSizeListener listener, Storage.StorageType storageType, Context context) {
		mListener = listener;
		mStorageType = storageType;
		mContext = context;
	}

	/**
	 * Pepare to download content from server
	 *
	 * @param localFilePath
	 *            to be saved.
	 * @param folderPath
	 *            to be saved.
	 * @param ticket
	 *            URL of the content.
	 * @param authid
	 *            country code added to the query parameters.
	 * @param taskStatus
	 *            to be checked for exiting the download operation on interrupt.
	 * @return VUError status to notify.
	 */
	public VUError prepareDownload(String localFilePath, String folderPath, String ticket, String authid, TaskStatus taskStatus) {
		// All five arguments are required. A null throws instead of returning a VUError.
		if (null == localFilePath || null == folderPath || null == ticket || null == authid || null == taskStatus) {
			throw new IllegalArgumentException("args cannot be null");
		}
		return doPrepareDownload(localFilePath, folderPath, ticket, authid, taskStatus);
	}

	/**
	 * Prepare to download content.
	 *
	 * @param localFilePath
	 *            to be saved.
	 * @param folderPath
	 *            to be saved.
	 * @param ticket
	 *            URL of the content.
	 * @param authid
	 *            country code added to the query parameters.
	 * @param taskStatus
	 *            to be checked for exiting the download operation on interrupt.
	 * @return VUError status to notify.
	 */
	VUError doPrepareDownload(String localFilePath, String folderPath, String ticket, String authid, TaskStatus taskStatus) {

		boolean fileExistOnUri = false;

		VUError result = VUError.SUCCESS;
		mContentFile = new File(localFilePath);

		// A non-empty local file means a resumed download. The request starts inside the file, and
		// the output stream is later opened in append mode.
		if (mContentFile.exists() && mContentFile.length() > 0) {
			fileExistOnUri = true;
			result = openHttpStreamWithFileSize(ticket, authid, taskStatus);
		} else {
			result = openHttpStream(0, ticket, authid, taskStatus);
		}

		// Open output stream
		if (result == VUError.SUCCESS) {
			// Must run after the HTTP stream is opened, because mContentLength is only set while
			// the response status is analyzed.
			mProgressSize = getProgressSize(mContentLength);

			result = openOutputStream(fileExistOnUri, folderPath);
		}
		return result;
	}

	/**
	 * Open output stream.
	 *
	 * @param append
	 * @return VUError status to notify.
	 */
	private VUError openOutputStream(boolean append, String folderPath) {

		VUError result = VUError.SUCCESS;

		// An already open stream is reused. closeOutputStream() nulls it, so the next prepare
		// opens a new one.
		if (null == mOutputStream) {
			// Creates the VIDEO subfolder of folderPath. The output file itself is always
			// mContentFile from localFilePath.
			folderPath += File.separator + "VIDEO";
			result = FolderMaker.make(folderPath, mStorageType);

			if(VUError.SUCCESS.equals(result)) {
				try {
					mOutputStream = new FileOutputStream(mContentFile, append);
				} catch (final IOException e) {
					result = VUError.ERROR_UNKNOWN_WHILE_DOWNLOAD;
					Logger.e("IOException occurred at " + "openOutputStream()");
				}
			}
		}
		return result;
	}

	/**
	 * Open inputstream from the last byte of the local file and read that 1 byte.
	 *
	 * Returns ERROR_NETWORK_CONNECTION if reading failed.
	 *
	 * @param ticket
	 *            to be accessed.
	 * @param taskStatus
	 *            to be checked.
	 * @return VUError status to notify.
	 */
	private VUError openHttpStreamWithFileSize(String ticket, String authid, TaskStatus taskStatus) {

		// Requests from the last byte already on disk and reads that one byte to confirm the
		// server still has data there. The byte is discarded, so later reads continue exactly at
		// the local file length. Example: 400 local bytes give "Range: bytes=399-".
		VUError result = openHttpStream(mContentFile.length() - 1, ticket, authid, taskStatus);

		if (result == VUError.SUCCESS) {
			try {
				if (this.mInputStream.read() == -1) {
					result = VUError.ERROR_NETWORK_CONNECTION;
				}
			} catch (final IOException e) {
				Logger.e("IOException at HTTP access in " + "openHttpStreamWithFileSize");
				result = VUError.ERROR_NETWORK_CONNECTION;
			}
		}
		return result;
	}

	/**
	 * Open input stream.
	 *
	 * Retries the request up to 3 times on network errors.
	 *
	 * @param fileSize position to start the download from
	 * @param ticket of content to be downloaded
	 * @param taskStatus
	 * @return VUError status to notify.
	 */
	private VUError openHttpStream(long fileSize, String ticket, String authid, TaskStatus taskStatus) {
		VUError result = VUError.SUCCESS;

		HttpHelper.Result httpResult = null;
		HttpHelper httpHelper = new HttpHelper();
		HashMap<String, String> httpHeader = new HashMap<>();

		String httpUri = VUQueryParameters.addQueryParameters(ticket, authid);

		// A start of 0 sends no Range header. So a one-byte local file requests the whole content,
		// and the byte skipped is the first one.
		if (fileSize > 0) {
			httpHeader.put("Range", "bytes=" + fileSize + "-");
		}

		Logger.d(String.format(Locale.US, "Execute HTTP URI: %s", httpUri));

		// Up to three attempts, with cancellation checked before each one. Only
		// ERROR_NETWORK_CONNECTION from the status code leads to another attempt, after a 100 ms
		// pause.
		for (int i=0; i<3; i++) {
			if (taskStatus.isCancelled()) {
				result = VUError.CANCELED;
				break;
			} else {
				result = VUError.SUCCESS;
			}

			httpResult = httpHelper.httpRequestGet(mContext, httpUri, httpHeader);

			if (httpResult != null) {
				result = analyzeStatusCode(fileSize, httpResult);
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
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Logger.e("InterruptedException occurred while waiting. " + e.getMessage());
				Thread.currentThread().interrupt();
				result = VUError.CANCELED;
				break;
			}
		}

		// The input stream is only taken from a successful response. Otherwise mInputStream keeps
		// its previous value.
		if (result == VUError.SUCCESS && null != httpResult) {
			if (null != httpResult.getConnection()) {
				try {
					mInputStream = httpResult.getConnection().getInputStream();
				} catch (final IOException e) {
					result = VUError.ERROR_NETWORK_CONNECTION;
					Logger.e("IOException occurred at " + "getContent()");
				}
			}
		}

		return result;
	}

	/**
	 * Analyze status code from server.
	 *
	 * @param fileSize Range start position of the HTTP request.
	 * @param httpResult returned by the server.
	 * @return error code.
	 */
	private VUError analyzeStatusCode(long fileSize, HttpHelper.Result httpResult) {
		VUError result;
		int statusCode = httpResult.getResponseCode();

		// 206 Partial Content is accepted only when a Range header was sent. 200 is accepted only
		// when no Range header was sent.
		if ((fileSize == 0 && statusCode == HttpURLConnection.HTTP_OK) || (fileSize > 0 && statusCode == HttpURLConnection.HTTP_PARTIAL)) {

			// Keep the length of response content
			if (isContent(mContentFile.getAbsolutePath())) {

				String headerField = httpResult.getConnection().getHeaderField(CONTENT_LENGTH);
				if (!TextUtils.isEmpty(headerField)) {

					// Content-length covers only the requested range, so the start offset is added
					// back. Example: total 1000, Range from 399, header 601, giving 1000.
					mContentLength = Long.parseLong(headerField) + fileSize;

					// Decide threshold size to notify as watchable
					decideWatchingThresholdSize(mContentLength);
				}
			}
			result = VUError.SUCCESS;

		} else if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
			result = VUError.ERROR_CONTENT_NOT_FOUND;

		} else if(statusCode == 416 || statusCode == HttpURLConnection.HTTP_OK) {
			// Requested range not satisfiable, or the Range header was ignored
			result = VUError.ERROR_OVERWRITE;
		} else {
			result = VUError.ERROR_NETWORK_CONNECTION;
		}
		return result;
	}

	/**
	 * Start downloading the content to local uri
	 *
	 * - write the InputStream to content file
	 * - notify when the download size reach threshold
	 * - check the several flags(cancel, pause..) and close resource.
	 *
	 * @param taskStatus for cancelling operation
	 * @return VUError status to notify.
	 */
	public VUError downloadFile(TaskStatus taskStatus) {
		VUError result = VUError.SUCCESS;

		result = writeToLocalFile(taskStatus);

		// The input and output streams are closed and mContentFile cleared on every outcome.
		// prepareDownload must therefore run again before another downloadFile.
		closeOutputStream();

		return result;
	}

	/**
	 * Read the downloading data and write to local uri.
	 *
	 * - Notify when the download size reach threshold.
	 *
	 * @param taskStatus to check cancel or pause.
	 * @return VUError status to notify.
	 */
	private VUError writeToLocalFile(TaskStatus taskStatus) {
		int readResult = 0;
		byte[] buffer = new byte[4096];
		// Both counters start at the bytes already on disk, so progress and completeness refer to
		// the whole content, not just this session.
		long temp = mContentFile.length();	// file size in previous
		long downloadedSize = mContentFile.length();
		// splitSize counts bytes since the last notification. Starting it at the resumed size
		// lets a resumed download report on its first chunk.
		long splitSize = downloadedSize;

		VUError result = VUError.SUCCESS;

		if (null != mOutputStream) {
			while(true) {
				if (taskStatus.isPaused()) {
					result = VUError.PAUSED;
					break;
				}

				if (taskStatus.isCancelled()) {
					result = VUError.CANCELED;
					break;
				}

				try {
					readResult = mInputStream.read(buffer, 0, 4096);
				} catch (final IOException e) {
					Logger.e("IOException occurred at writeToLocalFile() read");
					result = VUError.ERROR_UNKNOWN_WHILE_DOWNLOAD;
					break;
				}

				// End of stream is a success only if the byte count equals mContentLength; a short
				// ".mnvtmp" file is reported as a network error. Other files end with SUCCESS at
				// any size.
				if (readResult == -1) {
					if (isContent(mContentFile.getAbsolutePath())) {
						if (!isDownloaded(mContentLength, downloadedSize)) {
							Logger.w("download incompleted: " + downloadedSize + " of " + mContentLength);
							result = VUError.ERROR_NETWORK_CONNECTION;
						}
					}
					break;
				}
				try {
					mOutputStream.write(buffer, 0, readResult);
					mOutputStream.flush();
					temp += readResult;
					downloadedSize += readResult;
					splitSize += readResult;

					if (isContent(mContentFile.getAbsolutePath())) {

						// Decide currently downloaded file was playable
						if (!mMdatExist) {
							FileInputStream stream;
							try {
								stream = new FileInputStream(mContentFile);
								try {
									mMdatExist = MediaFileBoxParser
											.isMdatExist(stream.getChannel());
								} finally {
									stream.close();
								}
							} catch (final ParseException e) {
								Logger.e("ParseException occurred", e);
							}
						}

						// Notify download size at regular intervals
						if (null != mListener && splitSize >= mProgressSize) {
							mListener.OnDownloadSize(mContentLength, temp,
									mMdatExist
											&& mWatchingThresholdSize < downloadedSize);
							splitSize = 0;
						}
					}
				} catch (final IOException e) {
					Logger.e("IOException occurred at writeToLocalFile() write");
					result = VUError.ERROR_UNKNOWN_WHILE_DOWNLOAD;
					break;
				}
			}
		} else {
			Logger.e("mOutputStream is null");
			result = VUError.ERROR_UNKNOWN_WHILE_DOWNLOAD;
		}
		return result;
	}

	/**
	 * Decide if the name is for a content file.
	 *
	 * @param fullPath is local uri of the stored content file.
	 * @return boolean decission.
	 */
	private boolean isContent(String fullPath) {
		boolean result = false;

		// Only the exact, case-sensitive extension ".mnvtmp" counts. A null path is never content.
		if (null == fullPath) {
			result = false;
		} else {
			int extensionPosition;
			extensionPosition = fullPath.lastIndexOf(".");
			if (extensionPosition != -1
					&& fullPath.substring(extensionPosition).equals(
							".mnvtmp")) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Decide mWatchingThresholdSize.
	 *
	 * mWatchingThresholdSize : downloaded size after which the file is watchable
	 *
	 * @param contentLength is the file on local uri
	 */
	private void decideWatchingThresholdSize(long contentLength) {

		// Example: 1,000,000,000 bytes give 15,000,000. 100,000,000 bytes give 1,500,000, which is
		// raised to the 2,097,152 minimum.
		mWatchingThresholdSize = (long)(PERCENTAGE_OF_THRESHOLD * contentLength);

		if (mWatchingThresholdSize < MINIMUM_THRESHOLD_SIZE) {
			mWatchingThresholdSize = MINIMUM_THRESHOLD_SIZE;
		}
	}

	/**
	 * Flush by closing output stream.
	 *
	 * @return status to notify.
	 */
	public VUError closeOutputStream() {
		VUError result = VUError.SUCCESS;

		if (null != mOutputStream) {
			try {
				mOutputStream.close();
				mOutputStream = null;
			} catch (final IOException e) {
				Logger.e("IOException occurred at closedStream()");
				result = VUError.ERROR_UNKNOWN_WHILE_DOWNLOAD;
			}
		}

		if (null != mInputStream) {
			try {
				mInputStream.close();
			} catch (final IOException e) {
				Logger.e("IOException occurred at closedStream()");
			}
			mInputStream = null;
		}

		// Cleared even if close fails, so the instance needs a new prepareDownload before reuse.
		mContentFile = null;

		return result;
	}

	/**
	 * Returns content length
	 *
	 * @return mContentLength
	 */
	public long getContentLength() {
		return mContentLength;
	}

	/**
	 * Callback interface for notify downloaded size.
	 */
	public interface OnDownloadSizeListener {

		/**
		 * Notify the following information.
		 *
		 * @param contentSize
		 *            content size.
		 * @param downloadedSize
		 *            downloaded size.
		 * @param watchable
		 *            downloaded file is watchable or not.
		 */
		void OnDownloadSize(long contentSize, long downloadedSize, boolean watchable);
	}

	/**
	 * Returns progress size
	 *
	 * @param contentLength
	 */
	private long getProgressSize(long contentLength) {
		// Bytes between notifications. Examples: 100,000,000 at 1% gives 1,000,000; 300,000,000 at
		// 0.5% gives 1,500,000; 1,000,000,000 at 0.1% gives 1,000,000. The interval is chosen from
		// mContentLength, not from the argument.
		return (long)(contentLength / 100f * getProgressInterval());
	}

	/**
	 * Returns progress Interval based on the content size
	 *
	 * @return progress Interval per 100%
	 */
	private float getProgressInterval() {

		if (mContentLength < PROGRESS_INTERVAL_250M) {
			return 1f;
		} else if (mContentLength < PROGRESS_INTERVAL_500M) {
			return 0.5f;
		} else {
			return 0.1f;
		}
	}

	/**
	 * Decide if fileSize is equal downloadSize.
	 *
	 * @param contentSize size from http response (Content-length).
	 * @param downloadSize size from http access.
	 * @return flag to notify download decission.
	 */
	private boolean isDownloaded(long contentSize, long downloadSize) {
		// Exact match only, so a count larger than the header value also counts as incomplete.
		return contentSize == downloadSize;
	}
}
