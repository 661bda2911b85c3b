package com.sonyericsson.video.database;

import com.sonyericsson.video.common.Logger;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * FutureTask class for asynchronous writing
 * to the video database.
 *
 */
public class VideoMetadataSetTask extends FutureTask<Boolean> {

	private IVideoMetadataListener mTaskListener = null;

	/**
	 * Constructor
	 * @param callable task to run
	 * @param list listener to notify after task is done
	 */
	public VideoMetadataSetTask (Callable<Boolean> callable,
			IVideoMetadataListener list) {
		super(callable);
		mTaskListener = list;
	}

	@Override
	protected void done() {
		// A cancelled task reports nothing. Otherwise an interrupted or failed write is logged and
		// reported as false, so the listener hears once per finished task.
		if (!isCancelled()) {
			boolean success = false;
			try {
				// get() does not block here because done() runs only after the task completes.
				success = get().booleanValue();
			} catch (InterruptedException e) {
				Logger.e(e.getMessage());
			} catch (ExecutionException e) {
				Logger.e(e.getMessage());
			}
			mTaskListener.onVideoMetadataSet(success);
		}
	}
}
