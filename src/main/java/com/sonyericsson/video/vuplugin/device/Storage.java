package com.sonyericsson.video.vuplugin.device;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

/**
 * VU Storage Info.
 * <p>
 * Contains the storage related information.<br/>
 * </p>
 */
public class Storage implements Parcelable {
    /**
     * Storage types.
     */
    public enum StorageType {
        /** Internal storage type. */
        INTERNAL(0x0),
        /** External card storage type. */
        EXTERNAL_CARD(0x1),
        /** External usb storage type. */
        EXTERNAL_USB(0x2),
        /** Unknown storage type. */
        UNKNOWN(0x4);

        private int mTypeInt;

        private StorageType(int i) {
            this.mTypeInt = i;
        }

        /**
         * Storage type value.
         * @return type value
         */
        public int toInt() {
            return mTypeInt;
        }

        /**
         * Storage type value defined by int.
         *
         * @param value storage type value
         * @return type value
         */
        public static StorageType fromInt(int value) {
            // Any value that matches no code, for example 3 or -1, yields UNKNOWN rather than
            // throwing.
            StorageType ret = UNKNOWN;
            for (StorageType type : StorageType.values()) {
                if (value == type.toInt()) {
                    ret = type;
                    break;
                }
            }
            return ret;
        }
    }

    public enum StorageState {
        MOUNTED, MOUNTED_READ_ONLY, UNMOUNTED, UNKNOWN
    }

    /**
     * Storage builder.
     *
     * <p>
     * Build pattern for Storage object.<br/>
     * </p>
     */
    public static class Builder {
        /** Storage path. */
        private String mStoragePath;
        /** Storage description. */
        private String mDescription;
        /** Storage type. */
        private StorageType mStorageType = StorageType.UNKNOWN;
        /** Is primary storage. */
        private boolean mIsPrimary = false;
        /** Is removable storage. */
        private boolean mIsRemovable = false;

        /**
         * Set storage path.
         *
         * @param storagePath storage path
         */
        public void setStoragePath(String storagePath) {
            this.mStoragePath = storagePath;
            // The primary flag is only set here, so it always follows the last path given to the
            // builder.
            mIsPrimary = setPrimary(storagePath);
        }

        /**
         * Set storage description.
         *
         * @param description storage description
         */
        public void setDescription(String description) {
            this.mDescription = description;
        }

        /**
         * Set storage type.
         *
         * @param storageType storage type
         */
        public void setStorageType(StorageType storageType) {
            mStorageType = storageType;
        }

        /**
         * Set is removable storage.
         *
         * @param isRemovable is removable storage
         */
        public void setRemovable(boolean isRemovable) {
            mIsRemovable = isRemovable;
        }

        /**
         * Builds storage object.
         *
         * @return Storage object
         */
        public Storage build() {
            return new Storage(this);
        }

        /**
         * Exact string comparison with no path normalisation, so "/mnt/sdcard/" does not match
         * "/mnt/sdcard". A null mountPoint yields false.
         */
        private boolean setPrimary(String mountPoint) {
            boolean ret = false;
            String primaryPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            if (primaryPath != null && primaryPath.equals(mountPoint)) {
                ret = true;
            }

            return ret;
        }
    }

    /**
     * Values are copied at build time, so later builder changes do not affect this Storage.
     */
    private Storage(Builder builder) {
        mStoragePath = builder.mStoragePath;
        mDescription = builder.mDescription;
        mStorageType = builder.mStorageType;
        mIsPrimary = builder.mIsPrimary;
        mIsRemovable = builder.mIsRemovable;
    }

    /**
     * Get path.
     *
     * @return path of Mass Storage.
     */
    public String getStoragePath() {
        return mStoragePath;
    }

    /**
     * Get Storage State.
     *
     * @return Storage State.
     */
    public StorageState getStorageState() {
        StorageState ret = StorageState.UNKNOWN;
        // Non-removable storage is reported MOUNTED without touching the filesystem. Removable
        // storage is checked live on every call.
        if (!mIsRemovable) {
            ret = StorageState.MOUNTED;
        } else {
            File dir = new File(mStoragePath);
            boolean isRead = dir.canRead();
            boolean isWrite = dir.canWrite();
            // Write access without read access counts as UNMOUNTED.
            if (isRead && isWrite) {
                ret = StorageState.MOUNTED;
            } else if (isRead && !isWrite) {
                ret = StorageState.MOUNTED_READ_ONLY;
            } else {
                ret = StorageState.UNMOUNTED;
            }
        }
        return ret;
    }

    /**
     * Get total internal/external storage size.
     *
     * @return total storage size.
     */
    public long getTotalStorageSize() {
        long totalSize = 0;
        // getStorageState is evaluated up to twice, and each time may check the path on disk.
        // Unmounted storage reports 0.
        if (StorageState.MOUNTED == getStorageState() ||
                StorageState.MOUNTED_READ_ONLY == getStorageState()) {
            StatFs stats = new StatFs(mStoragePath);
            long blockSize = stats.getBlockSize();
            long totalBlocks = stats.getBlockCount();
            // blockSize is widened to long before multiplying, so large volumes do not overflow
            // int. For example, 1,000,000 blocks of 4096 bytes gives 4,096,000,000.
            totalSize = totalBlocks * blockSize;
        }
        return totalSize;
    }

    /**
     * Get available internal/external storage size.
     *
     * @return available storage size
     */
    public long getAvailableStorageSize() {
        long availableSize = 0;
        if (StorageState.MOUNTED == getStorageState() ||
                StorageState.MOUNTED_READ_ONLY == getStorageState()) {
            StatFs stats = new StatFs(mStoragePath);
            long blockSize = stats.getBlockSize();
            // Counts only the blocks available to applications, which can be fewer than the free
            // blocks.
            long availableBlocks = stats.getAvailableBlocks();
            availableSize = availableBlocks * blockSize;
        }
        return availableSize;
    }

    /**
     * Get type of storage.
     *
     * @return type of connected Mass Storage.
     */
    public StorageType getStorageType() {
        return mStorageType;
    }

    public String getStorageDescription() {
        return mDescription;
    }

    /**
     * Check if the storage is removable or not.
     *
     * @return true if the storage is removable, otherwise false
     */
    public boolean isRemovable() {
        return mIsRemovable;
    }

    /**
     * Check if the storage is primary or not.
     *
     * @return true if the storage is primary, otherwise false
     */
    public boolean isPrimary() {
        return mIsPrimary;
    }

    /**
     * @return validity of the storage
     * @hide
     */
    boolean isValid() {
        // Only the path is checked. Type may still be UNKNOWN and the description may be null.
        return (!TextUtils.isEmpty(mStoragePath));
    }

    /** Storage path. */
    private final String mStoragePath;
    /** Storage type. */
    private final StorageType mStorageType;
    /** Is primary storage. */
    private final boolean mIsPrimary;
    /** Is removable storage. */
    private final boolean mIsRemovable;
    /** Storage description. */
    private final String mDescription;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in Storage(Parcel).
        dest.writeString(mStoragePath);
        dest.writeInt(mStorageType.ordinal());
        dest.writeString(mDescription);
        dest.writeInt(mIsPrimary ? 1 : 0);
        dest.writeInt(mIsRemovable ? 1 : 0);
    }

    public static final Parcelable.Creator<Storage> CREATOR =
            new Parcelable.Creator<Storage>() {
                @Override
                public Storage createFromParcel(Parcel in) {
                    return new Storage(in);
                }

                @Override
                public Storage[] newArray(int size) {
                    return new Storage[size];
                }
            };

    private Storage(Parcel in) {
        mStoragePath = in.readString();
        mStorageType = StorageType.fromInt(in.readInt());
        mDescription = in.readString();
        // Any non-zero int reads as true.
        mIsPrimary = (in.readInt() == 0) ? false : true;
        mIsRemovable = (in.readInt() == 0) ? false : true;
    }
}
