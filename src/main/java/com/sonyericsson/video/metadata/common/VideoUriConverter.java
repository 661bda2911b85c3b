package com.sonyericsson.video.metadata.common;

import android.content.Context;
import android.text.TextUtils;

import com.sonyericsson.video.vuplugin.device.Storage;
import com.sonyericsson.video.vuplugin.device.StorageUtil;
import com.sonyericsson.video.common.PlatformApi;

import java.util.ArrayList;
import java.util.List;

/**
 * An utility class for converting database URIs between absolute and relative path.
 */
public class VideoUriConverter {

    /**
     * Markers that stand in for a storage root in relative form. relativeStoragePath maps each
     * storage type to one marker, and getStorageTypeFromRelativeUri maps it back.
     */
    private static final String EXTERNAL_USB_RELATIVE_PATH = "@:relative_usb";

    private static final String EXTERNAL_CARD_RELATIVE_PATH = "@:relative_external";

    private static final String UNKNOWN_RELATIVE_PATH = "@:relative_unknown";

    private static final String INTERNAL_RELATIVE_PATH = "@:relative_internal";

    /**
     * Never null; empty when volume types are not supported.
     */
    private List<Storage> mStorageList;

    /**
     * Constructor.
     *
     * @param context
     *            The Context.
     */
    public VideoUriConverter(final Context context) {
        // Without volume type support the list stays empty, and every conversion returns its input
        // unchanged.
        if (PlatformApi.STORAGE_MANAGER.isGetVolumeTypeSupport()) {
            StorageUtil storageUtils = new StorageUtil(context);
            mStorageList = storageUtils.getSupportedStorageList();
        } else {
            mStorageList = new ArrayList<Storage>();
        }
    }

    /**
     * Convert the heading absolute path in a SQL selection string to a relative form.
     *
     * @param selection
     *            The SQL selection string for the query
     * @return The converted selection string where heading absolute paths are relative
     */
    public String convertRelativeSelection(final String selection) {
        if (!TextUtils.isEmpty(selection)) {
            String convertedSelection = selection;
            // Each storage in list order replaces only the first occurrence of its path, which
            // replaceFirst treats as a regular expression. For example, "/storage/sdcard1" of type
            // EXTERNAL_CARD turns "uri='/storage/sdcard1/a.mp4'" into
            // "uri='@:relative_external/a.mp4'".
            for (Storage storage : mStorageList) {
                convertedSelection = convertedSelection.replaceFirst(storage.getStoragePath(),
                        relativeStoragePath(storage.getStorageType()));
            }
            return convertedSelection;
        }
        return selection;
    }

    /**
     * Convert the heading absolute path in a SQL selection argument to a relative form.
     *
     * @param selectionArgs
     *            The arguments (if any) for the SQL selection string
     * @return The converted selection arguments where heading absolute paths are relative
     */
    public String[] convertRelativeSelectionArgs(final String[] selectionArgs) {
        // The array is changed in place and the same array is returned; a null array or null
        // element stays null.
        if (selectionArgs != null) {
            for (int i = 0; i < selectionArgs.length; i++) {
                selectionArgs[i] = convertRelativeSelection(selectionArgs[i]);
            }
        }
        return selectionArgs;
    }

    /**
     * Convert the heading absolute path of an Uri to a relative form.
     *
     * @param absoluteUri
     *            The absolute path uri
     * @return The relative path uri if possible, or the input if not
     */
    public String getRelativeUri(final String absoluteUri) {
        String relativeUri = absoluteUri;
        if (!TextUtils.isEmpty(absoluteUri)) {
            // With "/storage/sdcard1" of type EXTERNAL_CARD, "/storage/sdcard1/Movies/a.mp4"
            // becomes "@:relative_external/Movies/a.mp4".
            Storage storage = getStorageFromAbsoluteUri(absoluteUri);
            if (storage != null) {
                String relativeStoragePath = relativeStoragePath(storage.getStorageType());
                relativeUri = absoluteUri.replaceFirst(storage.getStoragePath(), relativeStoragePath);
            }
        }
        return relativeUri;
    }

    /**
     * Convert the heading relative path of an Uri to an absolute form.
     *
     * @param relativeUri
     *            The relative path Uri
     * @return The absolute path Uri if possible, or the input if not
     */
    public String getAbsoluteUri(final String relativeUri) {
        String absoluteUri = relativeUri;
        if (!TextUtils.isEmpty(relativeUri)) {
            // The marker gives the type, and the first storage of that type supplies the absolute
            // root; the input is returned unchanged if no storage of that type is present.
            Storage.StorageType storageType = getStorageTypeFromRelativeUri(relativeUri);
            Storage storage = getStorageFromRelativeUri(storageType);
            if (storage != null) {
                String relativeStoragePath = relativeStoragePath(storage.getStorageType());
                absoluteUri = relativeUri.replaceFirst(relativeStoragePath, storage.getStoragePath());
            }
        }
        return absoluteUri;
    }

    private Storage getStorageFromAbsoluteUri(final String absoluteUri) {
        for (Storage storage : mStorageList) {
            String storagePath = storage.getStoragePath();
            // Matches the path anywhere in the string, not only at its start; the first storage in
            // list order wins.
            if (absoluteUri.contains(storagePath)) {
                return storage;
            }
        }
        return null;
    }

    private Storage getStorageFromRelativeUri(final Storage.StorageType storageType) {
        for (Storage storage : mStorageList) {
            if (storage.getStorageType() == storageType) {
                return storage;
            }
        }
        return null;
    }

    private Storage.StorageType getStorageTypeFromRelativeUri(final String relativePath) {
        // Checked in this order, so a string holding several markers resolves to the first type
        // tested; a string with no known marker gives UNKNOWN.
        if (relativePath.contains(INTERNAL_RELATIVE_PATH)) {
            return Storage.StorageType.INTERNAL;
        } else if (relativePath.contains(EXTERNAL_CARD_RELATIVE_PATH)) {
            return Storage.StorageType.EXTERNAL_CARD;
        } else if (relativePath.contains(EXTERNAL_USB_RELATIVE_PATH)) {
            return Storage.StorageType.EXTERNAL_USB;
        }
        return Storage.StorageType.UNKNOWN;
    }

    private String relativeStoragePath(final Storage.StorageType storageType) {
        if (storageType == Storage.StorageType.INTERNAL) {
            return INTERNAL_RELATIVE_PATH;
        } else if (storageType == Storage.StorageType.EXTERNAL_CARD) {
            return EXTERNAL_CARD_RELATIVE_PATH;
        } else if (storageType == Storage.StorageType.EXTERNAL_USB) {
            return EXTERNAL_USB_RELATIVE_PATH;
        }
        return UNKNOWN_RELATIVE_PATH;
    }
}
