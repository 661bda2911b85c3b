package com.sonyericsson.video.vu;

import android.app.Activity;
import android.os.Bundle;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.storage.StorageDialogListener;

/**
 * A class to unload application from listening the storage selection dialog.
 * And the class calls some methods of VUServiceClient if needed.
 */
public class VUStorageDialogListener implements StorageDialogListener {

    private static final String KEY_CONTENT_ID = "key_content_id";

    private static final String KEY_CONTENT_URL = "key_content_url";

    private static final String KEY_FILE_ID = "key_file_id";

    private static final String KEY_TITLE = "key_title";

    private final VUServiceClient mVUServiceClient;

    /**
     * Create a instance of VUStorageDialogListener.
     * This instance can be only created by activity which implements VUServiceClientAccessible.
     *
     * @param activity Activity to handle the dialog result. Cannot be null.
     *                 This instance should implement VUServiceClientAccessible.
     * @return VUStorageDialogListener instance. Null if the Activity does not
     *         implements VUServiceClientAccessible.
     */
    public static VUStorageDialogListener create(Activity activity) {
        VUServiceClient vuServiceClient = null;
        // Returns null, not an exception, for activities without VUServiceClientAccessible or with
        // a null client.
        if (activity instanceof VUServiceClientAccessible) {
            vuServiceClient = ((VUServiceClientAccessible)activity).getVUServiceClient();
        } else {
            Logger.e("Can not access VUServiceClient.");
        }
        return (vuServiceClient == null)
                ? null : new VUStorageDialogListener(vuServiceClient);
    }

    /**
     * Constructor.
     *
     * @param serviceClient The instance of VUServiceClient. Cannot be null.
     */
    public VUStorageDialogListener(VUServiceClient serviceClient) {
        if (serviceClient == null) {
            throw new IllegalArgumentException("VUServiceClient should not be null.");
        }
        mVUServiceClient = serviceClient;
    }

    @Override
    public void onSelected(Bundle args, int storage, boolean isSetAsDefaultStorage,
            boolean isNeverShowAgain) {
        // All four keys from createArguments are required. A Bundle missing any of them makes the
        // selection a silent no-op.
        if (args != null
                && args.containsKey(KEY_CONTENT_ID) && args.containsKey(KEY_CONTENT_URL)
                && args.containsKey(KEY_FILE_ID) && args.containsKey(KEY_TITLE)) {
            int storageType = convStorageType(storage);
            String contentId = args.getString(KEY_CONTENT_ID);
            String title = args.getString(KEY_TITLE);
            String contentUrl = args.getString(KEY_CONTENT_URL);
            String fileId = args.getString(KEY_FILE_ID);

            // 1. Set the key to show the dialog or not.
            // 2. Set default storage type.
            // 3. Start download
            mVUServiceClient.setDownloadStorageSelectable(!isNeverShowAgain);
            // The default storage keeps the raw dialog value, while startDownload gets the
            // converted storage type.
            if (isSetAsDefaultStorage) {
                mVUServiceClient.setDownloadDefaultStorage(storage);
            }
            mVUServiceClient.startDownload(contentId, title, contentUrl, fileId, storageType);
        }
    }

    /**
     * Create a Bundle instance that is used in the argument method of Dialog.
     *
     * @param downloadInfo Info for download. Cannot be null.
     * @return A Bundle instance.
     */
    static Bundle createArguments(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            throw new IllegalArgumentException("Parameters are null.");
        }
        // These keys must match the containsKey checks in onSelected. A null value still adds its
        // key, so the check passes.
        Bundle arguments = new Bundle();
        arguments.putString(KEY_CONTENT_ID, downloadInfo.getContentId());
        arguments.putString(KEY_CONTENT_URL, downloadInfo.getDownloadContentUrl());
        arguments.putString(KEY_FILE_ID, downloadInfo.getFileId());
        arguments.putString(KEY_TITLE, downloadInfo.getTitle());

        return arguments;
    }

    /**
     * Only 1 maps to external. Every other value, including unknown ones, means internal storage.
     */
    private int convStorageType(int storage) {
        int ret = DownloadManager.STORAGE_INTERNAL;
        // Storage 1 is the SD card.
        if (storage == 1) {
            ret = DownloadManager.STORAGE_EXTERNAL;
        }
        return ret;
    }
}
