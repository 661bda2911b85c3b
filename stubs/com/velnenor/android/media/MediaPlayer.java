// Stand-in for the vendor DASH media framework's player: plays what the platform player plays,
// and reports a representation change with its statistics when representations are selected.
package com.velnenor.android.media;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class MediaPlayer extends android.media.MediaPlayer {

    public interface OnRepresentationChangedListener {
        void onRepresentationChanged(MediaPlayer mediaPlayer, Statistics statistics);
    }

    public static class Statistics {
        private final int mLinkSpeed;
        private final String mVideoUri;
        private final String mServerIP;

        Statistics(int linkSpeed, String videoUri, String serverIP) {
            mLinkSpeed = linkSpeed;
            mVideoUri = videoUri;
            mServerIP = serverIP;
        }

        public int getLinkSpeed() {
            return mLinkSpeed;
        }

        public String getVideoUri() {
            return mVideoUri;
        }

        public String getServerIP() {
            return mServerIP;
        }
    }

    private OnRepresentationChangedListener mListener;
    private Uri mUri;

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        mUri = uri;
        super.setDataSource(context, uri);
    }

    public void setOnRepresentationChangedListener(OnRepresentationChangedListener listener) {
        mListener = listener;
    }

    public void selectRepresentations(int adaptationSetIndex, int[] representationIndexes) {
        if (mListener != null) {
            mListener.onRepresentationChanged(this, getStatistics());
        }
    }

    /** No link speed is measured here, so it reads 0. */
    public Statistics getStatistics() {
        String serverIp = null;
        if (mUri != null && mUri.getHost() != null) {
            try {
                serverIp = InetAddress.getByName(mUri.getHost()).getHostAddress();
            } catch (UnknownHostException e) {
                serverIp = null;
            }
        }
        return new Statistics(0, mUri == null ? null : mUri.toString(), serverIp);
    }
}
