/*
 * Removes DRM licenses for video content, sending each request either to a DlsController (for
 * content VUUtils recognises) or to the platform DrmManagerClient (for other local files). VU
 * files are removed in offline mode keyed by their path, while ABS streams are removed in
 * streaming mode keyed by a content id through removeAbsRights. Both back-ends are created on
 * first use and kept until release(), which frees them and clears the context. When the
 * DrmManagerClient reports removed rights, the listener deletes the matching MediaStore files row
 * by its _data path.
 */
package com.sonyericsson.video.drm;

import android.content.ContentResolver;
import android.content.Context;
import android.database.DatabaseUtils;
import android.drm.DrmInfoEvent;
import android.drm.DrmManagerClient;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.draratro.snei.vu.vuplugin.drm.DlsController;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.player.abs.AbsUtils;
import com.sonyericsson.video.vu.VUUtils;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Class for handling the rights of a protected video.
 */
public class DeleteLicenseManager {

    /**
     * Compared with the number of MediaStore rows deleted in onInfo; any count other than exactly
     * one, including zero, is logged as a warning.
     */
    private static final int SUCCESS = 1;

    private Context mContext;
    private DlsController mDlsController;
    private DrmManagerClient mDrmClient;

    /**
     * Constructor.
     *
     * @param context The Context.
     * @throws IllegalArgumentException thrown if context is null.
     */
    public DeleteLicenseManager(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context not allowed to be null.");
        }
        mContext = context;
    }

    /**
     * Removes DRM rights of specified content.
     *
     * @param uri Specified content uri.
     * @return true if removing rights was very success, else false.
     */
    public boolean removeRights(final Uri uri) {
        // release() clears mContext, so after release this returns false instead of creating new
        // back-ends.
        if (mContext == null) {
            return false;
        }

        // ABS content is refused here because its license is keyed by a content id, which only
        // removeAbsRights accepts.
        if (AbsUtils.isAbsContent(uri)) {
            return false;
        }

        // Both branches pass the uri's file path, so a uri without a path reaches the back-ends
        // with a null key.
        if (VUUtils.isVUContent(uri, null)) {
            // for Marlin.
            return removeVURights(DlsController.ContentMode.OFFLINE, uri.getPath());
        } else {
            // for non-Marlin.
            return removeNonVURights(uri.getPath());
        }
    }

    /**
     * Removes license of ABS.
     *
     * @param marlinContentId Content Id remove rights.
     * @return true if removing rights was very success, else false.
     */
    public boolean removeAbsRights(final String marlinContentId) {
        return removeVURights(DlsController.ContentMode.STREAMING, marlinContentId);
    }

    /**
     * Release all resources.
     */
    public void release() {
        mContext = null;
        if (mDlsController != null) {
            mDlsController.destroy();
            mDlsController = null;
        }
        if (mDrmClient != null) {
            callReleaseResources();
            mDrmClient = null;
        }
    }

    /**
     * Called only when mDlsController is null, so one controller is built and then reused until
     * release(); init() must run before removeRights is used.
     */
    private void initDlsController() {
        mDlsController = new DlsController(mContext);
        mDlsController.init();
    }

    private void initDrmManagerClient() {
        // The listener is attached at creation so that later rights-removal events update
        // MediaStore.
        mDrmClient = new DrmManagerClient(mContext);
        mDrmClient.setOnInfoListener(new DrmManagerListener(mContext));
    }

    private boolean removeVURights(final DlsController.ContentMode mode, final String key) {
        if (mDlsController == null) {
            initDlsController();
        }
        boolean ret = mDlsController.removeRights(mode, key);
        return ret;
    }

    private boolean removeNonVURights(final String path) {
        boolean ret = false;
        if (mDrmClient == null) {
            initDrmManagerClient();
        }
        // A path with no file behind it returns false without asking the client; otherwise success
        // means the client returned ERROR_NONE.
        if (new File(path).exists()) {
            int result = mDrmClient.removeRights(path);
            ret = (result == DrmManagerClient.ERROR_NONE);
        }
        return ret;
    }

    private void callReleaseResources() {
        // Jelly Bean and later have the public release(); older levels reach releaseResources() by
        // reflection, where any failure is only logged and release() still drops the client.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mDrmClient.release();
        } else {
            // Older platforms only offer the hidden releaseResources() method.
            try {
                Method m = mDrmClient.getClass().getMethod("releaseResources");
                m.invoke(mDrmClient);
            } catch (Exception e) {
                Logger.e("callReleaseResources() thrown : ", e);
            }
        }
    }

    private static class DrmManagerListener implements DrmManagerClient.OnInfoListener {
        private final Context mContext;

        private DrmManagerListener(final Context context) {
            mContext = context;
        }

        @Override
        public void onInfo(final DrmManagerClient client, final DrmInfoEvent event) {
            if (event.getType() == DrmInfoEvent.TYPE_REMOVE_RIGHTS) {
                ContentResolver cr = mContext.getContentResolver();
                // The event message is used as the file path and quoted with sqlEscapeString, so a
                // quote inside the path cannot break the _data selection.
                int result = cr.delete(MediaStore.Files.getContentUri("external"), "_data="
                        + DatabaseUtils.sqlEscapeString(event.getMessage()), null);
                if (result != SUCCESS) {
                    Logger.w("onInfo() delete failed. result = " + result);
                }
            }
        }
    }
}
