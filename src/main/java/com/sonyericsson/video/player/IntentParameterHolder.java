/*
 * Keeps a private copy of a launch Intent and adjusts it before playback. A start-download action
 * that was not relaunched from history is rewritten to point at a store item, with a fixed mime
 * type and a bundle of download extras. A DTCP-IP item that has no playlist gets one built from
 * the incoming intent. setInitParameter must run before putExtra or removeExtra, which otherwise
 * throw IllegalStateException, and clear drops the copy so getIntent returns null again.
 */
package com.sonyericsson.video.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.vu.VUContentType;
import com.sonyericsson.video.vu.VUDownloadIntentHelper;
import com.velnenor.video.contentplugin.VideoContentPlugin;

/**
 * Holding Intent parameter.
 */
public class IntentParameterHolder {

    private final Context mContext;

    /**
     * Null until setInitParameter runs and again after clear; putExtra and removeExtra test it to
     * reject calls made out of order.
     */
    private Intent mIntent;

    /**
     * Construction.
     *
     * @param context the context.
     */
    public IntentParameterHolder(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Params is null");
        }
        mContext = context;
    }

    /**
     * Clear.
     */
    public void clear() {
        mIntent = null;
    }

    /**
     * Set init parameter.
     *
     * @param intent the intent.
     */
    public void setInitParameter(final Intent intent) {
        if (intent == null) {
            throw new IllegalArgumentException("Params is null");
        }
        // Working on a copy keeps later edits from reaching the caller's intent. The class loader
        // lets Parcelable extras of this app's own types, such as a playlist seed, be unpacked
        // from the copy.
        mIntent = new Intent(intent);
        mIntent.setExtrasClassLoader(getClass().getClassLoader());
        // Read from the caller's intent; the download branch may replace both, and the playlist
        // check below uses whichever values remain.
        Uri data = intent.getData();
        String mimeType = intent.getType();

        // VU ACTION_START_DOWNLOAD
        if (isActionStartDownload(intent)) {
            String productId = intent.getStringExtra("com.sonyericsson.video.extra.PRODUCT_ID");
            // The product id is passed on as read, so a missing extra gives a null id here.
            data = VideoContentPlugin.Items.Detail.getUri(
                    "com.draratro.snei.vu.vuplugin.storeprovider.StoreProvider", productId);
            mimeType = "video/vnd.sony.mnv";
            mIntent.setDataAndType(data, mimeType);
            Bundle extras = createDownloadExtras(intent);
            mIntent.putExtra("DOWNLOAD_EXTRA", extras);
        }

        // If there are settings for a playlist, the playlist cannot be overwritten
        if (!mIntent.hasExtra("playlist_seed")) {
            // If it is DLNA content and there are no settings for a playlist
            if (VideoTypeChecker.isDtcpIpContent(mimeType)) {
                // The seed is built from the caller's intent, not from the adjusted copy.
                PlaylistSeed seed = PlaylistSeed.createDtcpIpContentPlaylistSeed(intent);
                mIntent.putExtra("playlist_seed", seed);
            } else if (data == null) {
                // Reached only when there is no playlist seed, the type is not DTCP-IP and there
                // is no data URI. The intent is still kept and nothing is thrown, so the caller
                // carries on with it.
                showToast(R.string.video_playback_error_generic_failure_txt);
            }
        }
    }

    /**
     * Put extra data to intent.
     *
     * @param key the extra name.
     * @param given the extra value.
     * @return the result of {@link Intent#putExtra(String, boolean)}
     */
    public Intent putExtra(final String key, final boolean given) {
        // Intent.putExtra returns the intent itself, so this returns the held copy, which allows
        // chained calls.
        if (mIntent == null) {
            throw new IllegalStateException("Not call init");
        }
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Params is null");
        }
        return mIntent.putExtra(key, given);
    }

    /**
     * Remove extra data from intent.
     *
     * @param key the extra name.
     */
    public void removeExtra(final String key) {
        if (mIntent == null) {
            throw new IllegalStateException("Not call init");
        }
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Params is null");
        }
        mIntent.removeExtra(key);
    }

    private boolean isActionStartDownload(final Intent intent) {
        boolean actionStartDownload = false;
        if (intent != null && "com.sonyericsson.video.action.START_DOWNLOAD".equals(intent.getAction())) {
            // A task restored from the recent-apps list carries
            // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY. Such a relaunch is not treated as a new
            // download, so with that bit set this returns false and the intent is kept unchanged.
            actionStartDownload = (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0;
        }
        return actionStartDownload;
    }

    private Bundle createDownloadExtras(final Intent intent) {
        Bundle bundle = intent.getExtras();
        // Missing keys fall back to defaults: empty id and title, streaming not available and
        // expiration 0.
        String id = bundle.getString("com.sonyericsson.video.extra.CONTENT_ID", "");
        String title = bundle.getString("android.intent.extra.TITLE", "");
        boolean streamingAvailable = bundle.getBoolean("com.sonyericsson.video.extra.STREAMING_AVAILABLE",
                false);
        long expiration = bundle.getLong("com.sonyericsson.video.extra.EXPIRATION", 0);
        Bundle extras = VUDownloadIntentHelper.getDownloadExtras(id, title, streamingAvailable, expiration);
        // add ContentType
        extras.putSerializable("vu_content_type",
                VUContentType.Available);
        return extras;
    }

    /**
     * Uses the context given to the constructor and shows the string for the given resource id for
     * a long duration.
     */
    private void showToast(final int resId) {
        Toast.makeText(mContext, mContext.getResources().getString(resId),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Gets the intent.
     * @return the intent.
     */
    public Intent getIntent() {
        // Returns the held copy itself, so changes made by the caller alter the state here; it is
        // null before setInitParameter and after clear.
        return mIntent;
    }
}
