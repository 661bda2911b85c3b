package com.sonyericsson.video.vu;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.metadata.MetadataRetriever;

/**
 * Get VU Thumbnail representing Bitmap
 */
@SuppressWarnings("PMD.AvoidDuplicateLiterals")
public final class VUThumbnailExtractor {

    /**
     * Notify results from asynchronous thumbnail retrieval
     */
    public interface RequestVUBitmapListener {

        /**
         * Method called when Bitmap extraction was finished by another thread
         *
         * @param bitmap  thumbnail representing Bitmap or null if errors
         * @param tag tag Object to be passed to the listener
         */
        void onRequestResult(Bitmap bitmap, Object tag);
    }

    /**
     * Requests the thumbnail representing Bitmap.
     *
     * @param contentsPath  Path for VU file to extract as Bitmap
     * @param listener      Callback interface for the results
     * @param tag           tag Object to be passed to the listener
     */
    public void requestVUBitmap(String contentsPath,
            RequestVUBitmapListener listener, Object tag) {
        // Only the tag may be null.
        if (contentsPath == null || listener == null) {
            throw new IllegalArgumentException("path or listener should not be null");
        }

        final RequestVUBitmapTask task = new RequestVUBitmapTask(contentsPath, listener, tag);
        try {
            // If execute throws IllegalStateException, it is only logged and the listener is never
            // called.
            task.execute();
        } catch (IllegalStateException stateException) {
            Logger.e("requestVUBitmap() IllegalStateException");
        }
    }

    /**
     * Static, so the task holds no reference to the extractor, only to its own path, listener and
     * tag.
     */
    private static final class RequestVUBitmapTask extends AsyncTask<Void, Void, Bitmap> {
        private final String mContentsPath;
        private final RequestVUBitmapListener mListener;
        private final Object mObject;

        public RequestVUBitmapTask(String contentsPath, RequestVUBitmapListener listener,
                Object tag) {
            mContentsPath = contentsPath;
            mListener = listener;
            mObject = tag;
        }

        @Override
        protected Bitmap doInBackground(Void... obj) {
            // Runs on a background thread. Whatever getBitmap returns, including null, is passed
            // to the listener.
            final MetadataRetriever retriever = new MetadataRetriever();
            return retriever.getBitmap(mContentsPath);
        }

        @Override
        protected void onPostExecute(Bitmap resultBmp) {
            // Runs on the main thread. It is not called if the task is cancelled.
            mListener.onRequestResult(resultBmp, mObject);
        }
    }
}
