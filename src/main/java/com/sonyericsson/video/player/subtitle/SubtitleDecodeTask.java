package com.sonyericsson.video.player.subtitle;

import android.os.AsyncTask;

/**
 * AsyncTask to decode encoded subtitle data
 */
public class SubtitleDecodeTask extends AsyncTask<Void, Void, SubtitleData> {
    private final com.sonyericsson.mediaproxy.player.SubtitleData mSubtitleData;

    private final int mWidth;

    private final int mHeight;

    private ISubtitleDecoder mDecoder;

    private final SubtitleDecodeTask.OnDecodeCompleteListener mListener;

    private final long mStartOffset;

    /**
     * Listener interface for SubtitleDecodeTask
     */
    public static interface OnDecodeCompleteListener {
        /**
         * Set callback method when decode is complete
         * 
         * @param data Decoded data
         */
        public void onDecodeComplete(SubtitleData data);
    }

    /**
     * Constructor
     * 
     * @param subtitleData SubtitleData to be decoded
     * @param width Width of video
     * @param height Height of video
     * @param startOffset The start position offset
     * @param decoder Decoder
     * @param listener Listener
     */
    public SubtitleDecodeTask(com.sonyericsson.mediaproxy.player.SubtitleData subtitleData,
            int width, int height, long startOffset, ISubtitleDecoder decoder,
            SubtitleDecodeTask.OnDecodeCompleteListener listener) {
        // Only subtitleData and listener are checked. The decoder is used unchecked in
        // doInBackground.
        if (subtitleData == null || listener == null) {
            throw new IllegalArgumentException("Arguments are not allowed to be null!");
        }
        mSubtitleData = subtitleData;
        mWidth = width;
        mHeight = height;
        mDecoder = decoder;
        mListener = listener;
        mStartOffset = startOffset;
    }

    /**
     * Decode encoded subtitle
     * 
     * @param data data to decode
     * @return decoded SubtitleData
     */
    @Override
    protected SubtitleData doInBackground(Void... data) {
        // Integer division truncates microseconds to milliseconds, so 1,500,999 µs becomes 1500
        // ms.
        long startTime = mSubtitleData.getStartTimeUs() / 1000;
        long duration = mSubtitleData.getDurationUs() / 1000;
        // Runs on a background thread. The decoder instance comes from the adapter and may be
        // shared by several tasks.
        return mDecoder.decode(mSubtitleData.getData(), startTime, duration, mStartOffset,
                mWidth, mHeight);
    }

    /**
     * SubtitleData decode complete listener
     * 
     * @param subtitleData decoding result
     */
    @Override
    protected void onPostExecute(SubtitleData subtitleData) {
        // AsyncTask calls this on the UI thread. A null result is passed on unchanged.
        mListener.onDecodeComplete(subtitleData);
    }

}
