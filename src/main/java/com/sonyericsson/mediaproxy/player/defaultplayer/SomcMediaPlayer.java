package com.sonyericsson.mediaproxy.player.defaultplayer;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.sonyericsson.mediaproxy.player.IAbsMetrics;
import com.sonyericsson.mediaproxy.player.IDASHMediaPlayer;
import com.sonyericsson.mediaproxy.player.MetricsManager;
import com.velnenor.android.media.MediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/**
 * {@link AndroidMediaPlayer} over the vendor DASH player, with the DASH calls of
 * {@link IDASHMediaPlayer}.
 */
public class SomcMediaPlayer extends AndroidMediaPlayer implements IDASHMediaPlayer {

    private static final String TAG = "MediaProxyPlayer";

    private final MediaPlayer mDashPlayer;

    private final MetricsManager mMetricsManager;

    private Uri mUri;

    private String mMpdFile;

    /**
     * The custom format parameters ask the device's post-processing for its image enhancer; the
     * player here has none, so they are not applied.
     */
    public SomcMediaPlayer(Map<String, Integer> customMediaFormatParams) {
        this(new MediaPlayer());
    }

    private SomcMediaPlayer(MediaPlayer player) {
        super(player);
        mDashPlayer = player;
        mMetricsManager = new MetricsManager(player);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        mUri = uri;
        mMpdFile = null;
        super.setDataSource(context, uri);
        mMetricsManager.prepare();
    }

    @Override
    public void reset() {
        mMetricsManager.release();
        mUri = null;
        mMpdFile = null;
        super.reset();
    }

    @Override
    public void release() {
        mMetricsManager.release();
        super.release();
    }

    @Override
    public void selectRepresentations(int adaptationSetIndex, int[] representationIndexes) {
        mDashPlayer.selectRepresentations(adaptationSetIndex, representationIndexes);
    }

    @Override
    public IAbsMetrics getAbsMetrics() {
        return mMetricsManager;
    }

    /**
     * The manifest of the current source, read once from its http(s) form ("vuabs" and
     * "vuabss" stand for "http" and "https"); null when it cannot be read.
     */
    @Override
    public String getMpdFile() {
        if (mMpdFile == null && mUri != null) {
            String url = mUri.toString().replaceFirst("^vuabs", "http");
            try {
                InputStream in = new URL(url).openStream();
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0;) {
                        out.write(buf, 0, n);
                    }
                    mMpdFile = out.toString("UTF-8");
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                Log.w(TAG, "Cannot read MPD: " + e.getMessage());
            }
        }
        return mMpdFile;
    }
}
