/*
 * Watches storage removal broadcasts and ends playback when the storage holding the current video
 * goes away. register and unregister bind the receiver to the activity for the eject, unmounted,
 * bad-removal and removed actions with a file data scheme. onReceive passes matching actions to
 * onMediaUnavailable. That method resolves the video URI from the "playlist_seed" extra, or from
 * intent data when there is no seed, and decides whether the removed mount affects it. On a match
 * it sets a one-shot flag, shows a toast and calls onFinish. The owner can suppress all handling
 * once its instance state has been saved.
 */
package com.sonyericsson.video.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.sonyericsson.video.R;

import java.io.File;
import java.io.IOException;

/**
 * Receive a broadcast of Storage removed.
 */
public class StorageBroadcastReceiver extends BroadcastReceiver {

    public interface Listener {
        /**
         * Called when playback should finish because the storage was removed.
         */
        public void onFinish();
    }

    private final Activity mActivity;
    private final Listener mListener;
    private final Intent mIntentParameter;
    /**
     * While this is true, every removal broadcast is ignored. The owner must set it and clear it
     * through setSavedInstanceStateCalled.
     */
    private boolean mIsSavedInstanceStateCalled = false;
    /**
     * One-shot flag. Once it is set, later broadcasts return early, so the toast and onFinish
     * happen at most once per receiver instance; nothing shown here resets it.
     */
    private boolean mStorageRemove;
    private final PlayerFragmentController mFragmentController;

    /**
     * Only activity must be non-null. listener and fragmentController may be null, and a null
     * intentParameter makes the lookups fall back to the activity's own intent.
     */
    public StorageBroadcastReceiver(Activity activity, Listener listener, Intent intentParameter,
            PlayerFragmentController fragmentController) {
        if (activity == null) {
            throw new IllegalArgumentException("Param is null");
        }
        mActivity = activity;
        mListener = listener;
        mIntentParameter = intentParameter;
        mFragmentController = fragmentController;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(Intent.ACTION_MEDIA_EJECT)
                || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
                || action.equals(Intent.ACTION_MEDIA_REMOVED)) {
            onMediaUnavailable(intent);
        }
    }

    public void register() {
        IntentFilter storageFilter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
        storageFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        storageFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        storageFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Because of the file data scheme, only broadcasts whose data is a file URI match. The
        // path of that URI is the mount point compared against below.
        storageFilter.addDataScheme("file");
        mActivity.registerReceiver(this, storageFilter);
    }

    public void unregister() {
        mActivity.unregisterReceiver(this);
    }

    public void setSavedInstanceStateCalled(boolean isSavedInstanceStateCalled) {
        mIsSavedInstanceStateCalled = isSavedInstanceStateCalled;
    }

    private void onMediaUnavailable(Intent intent) {
        if (mIsSavedInstanceStateCalled) {
            return;
        }

        if (mStorageRemove) {
            return;
        }

        PlaylistSeed seed = getPlaylistSeed();
        // Online content never lives on local storage, so removal events are ignored for it.
        if (isOnlineContent(seed)) {
            return;
        }

        Uri videoUri = getVideoUri(seed);
        if (videoUri == null || TextUtils.isEmpty(videoUri.getScheme())) {
            // Nothing to check
            return;
        }

        Uri intentUri = intent.getData();
        if (intentUri == null) {
            return;
        }

        // A content URI path cannot be compared with a mount path, so the player fragment is asked
        // instead. If there is no fragment, the video is treated as affected.
        if (ContentResolver.SCHEME_CONTENT.equals(videoUri.getScheme())) {
            PlayerFragment playerFragment = (mFragmentController != null) ? mFragmentController
                    .getPlayerFragment() : null;
            if (playerFragment == null
                    || playerFragment.isUnmountedContents(intentUri.getPath())) {
                mStorageRemove = true;
                showStorageRemovedError();
                if (mListener != null) {
                    mListener.onFinish();
                }
            }
        } else {
            if (TextUtils.isEmpty(intentUri.getScheme())) {
                return;
            }

            // The canonical path resolves "..", and symbolic links where the platform supports
            // that, before the prefix test. An IOException becomes IllegalArgumentException and
            // propagates out of onReceive.
            String videoPath = getCanonicalPath(videoUri);
            boolean isSameStorage = false;
            if (!TextUtils.isEmpty(videoPath)) {
                isSameStorage = videoUri.getScheme().equals(intentUri.getScheme())
                        && isOnStorage(videoPath, intentUri.getPath());
            }

            if (isSameStorage) {
                mStorageRemove = true;
                showStorageRemovedError();
                if (mListener != null) {
                    mListener.onFinish();
                }
            }
        }
    }

    /**
     * Whether the path is the mount path or lies below it: /storage/x/a.mp4 is on /storage/x,
     * /storage/xy/a.mp4 is not.
     */
    static boolean isOnStorage(String path, String mountPath) {
        // The separator is added only when missing, so "/storage/x" and "/storage/x/" give the
        // same prefix. The path equal to the mount also counts.
        return path.equals(mountPath) || path.startsWith(
                mountPath.endsWith(File.separator) ? mountPath : mountPath + File.separator);
    }

    private PlaylistSeed getPlaylistSeed() {
        Intent intent = (mIntentParameter != null)
                ? mIntentParameter
                : mActivity.getIntent();
        // Returns null when the extra is absent. Both callers accept a null seed.
        return intent.getParcelableExtra("playlist_seed");
    }

    private boolean isOnlineContent(PlaylistSeed seed) {
        return (seed != null && seed.getParams().isOnlineContent());
    }

    private Uri getVideoUri(PlaylistSeed seed) {
        Uri uri;
        if (seed != null) {
            uri = seed.getParams().getUri();
        } else {
            Intent intent = (mIntentParameter != null)
                    ? mIntentParameter
                    : mActivity.getIntent();
            uri = intent.getData();
        }
        return uri;
    }

    private void showStorageRemovedError() {
        int res;
        // The message depends on whether the primary external storage is removable, not on which
        // volume the broadcast named.
        if (Environment.isExternalStorageRemovable()) {
            res = R.string.no_memory_card;
        } else {
            res = R.string.no_usb_storage;
        }
        showToast(res);
    }

    private void showToast(int resId) {
        Toast.makeText(mActivity.getApplicationContext(),
                mActivity.getResources().getString(resId),
                Toast.LENGTH_LONG).show();
    }

    private String getCanonicalPath(Uri uri) {
        String path = uri.getPath();
        File file = new File(path);
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("illegal uri");
        }
    }
}
